/*
 * Runs FileBrowser.navigate on its own thread for the owner's browser, with 0, the current path
 * and that browser's OK command.
 */
package unnamed;

final class LoadThread extends Thread {
    private final BrowserKeyListener owner;

    LoadThread(BrowserKeyListener owner) {
        super();
        this.owner = owner;
    }

    public final void run() {
        FileBrowser.navigate(BrowserKeyListener.getBrowser(owner), 0, FileBrowser.currentPath, FileBrowser.getCmdOk(BrowserKeyListener.getBrowser(owner)));
    }
}
