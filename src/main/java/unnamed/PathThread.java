package unnamed;

/**
 * Browses to the root path, using the back command when preferFirst is set and the OK command
 * otherwise.
 */
final class PathThread extends Thread {
    private final boolean preferFirst;
    private final FileBrowser host;

    PathThread(FileBrowser host, boolean preferFirst) {
        this.host = host;
        this.preferFirst = preferFirst;
    }

    public final void run() {
        FileBrowser.navigate(host, 0, "/", preferFirst ? FileBrowser.getCmdBack(host) : FileBrowser.getCmdOk(host));
    }
}
