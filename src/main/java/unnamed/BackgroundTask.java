package unnamed;

/**
 * Saves settings on a separate thread. The constructor argument is unused.
 */
final class BackgroundTask extends Thread
{
    BackgroundTask(final PlaylistScreen playlistScreen) {
    }
    
    public final void run() {
        Settings.getInstance().save();
    }
}
