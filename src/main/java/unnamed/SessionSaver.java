/*
 * Runs MusicPlayer's savePlayInfo() on its own thread once started.
 */
package unnamed;

final class SessionSaver extends Thread {

    SessionSaver(PlayerMenu menu) {
    }

    public final void run() {
        MusicPlayer.getInstance().savePlayInfo();
    }
}
