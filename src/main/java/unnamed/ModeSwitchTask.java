/*
 * Background thread that saves the settings when run.
 */
package unnamed;

final class ModeSwitchTask extends Thread {

    ModeSwitchTask(PlaylistScreen screen) {
    }

    public final void run() {
        Settings.getInstance().save();
    }
}
