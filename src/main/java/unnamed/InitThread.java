/*
 * Runs DownloadHandler's static playlist setup on a separate thread.
 */
package unnamed;

final class InitThread extends Thread
{
    public final void run()
    {
        DownloadHandler.initPlaylistStatic();
    }
}
