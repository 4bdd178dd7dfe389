/*
 * Saves the settings singleton on a separate thread once start() is called.
 */
package unnamed;

final class SettingsSaveThread extends Thread {

    /** Associated MainMenu main menu */
    SettingsSaveThread(MainMenu owner) {
    }

    public final void run() {
        Settings.getInstance().save();
    }
}
