/*
 * Calls FileBrowser.finishSelection() for the browser it was given, on its own thread.
 */
package unnamed;

final class TargetRunner extends Thread {

    private final FileBrowser target;

    TargetRunner(FileBrowser browser) {
        this.target = browser;
    }

    public final void run() {
        FileBrowser.finishSelection(target);
    }
}
