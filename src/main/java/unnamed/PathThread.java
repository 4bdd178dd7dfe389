package unnamed;

/**
 * Browses to the root path, using the back command when useBack is set and the OK command
 * otherwise.
 */
final class PathThread extends Thread {
    private final boolean useBack;
    private final FileBrowser host;

    PathThread(FileBrowser host, boolean useBack) {
        this.host = host;
        this.useBack = useBack;
    }

    public final void run() {
        FileBrowser.navigate(host, 0, "/", useBack ? FileBrowser.getCmdBack(host) : FileBrowser.getCmdOk(host));
    }
}
