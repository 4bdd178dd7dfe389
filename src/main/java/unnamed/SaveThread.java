/*
 * Saves the Settings singleton on a separate thread when started.
 */
package unnamed;

final class SaveThread extends Thread {
    SaveThread(PlayerMenu menu) {
    }

    public final void run() {
        Settings.getInstance().save();
    }
}
