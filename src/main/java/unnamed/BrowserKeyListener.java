/*
 * Reacts to one key event on a file-browser entry by extending or resetting the shared static
 * path, recording the list focus in the browser's history, then starting a LoadThread. Other
 * classes reach the browser through the static getBrowser.
 */
package unnamed;

final class BrowserKeyListener implements KeyListener {

    private final FileBrowser browser;

    BrowserKeyListener(FileBrowser browser) {
        this.browser = browser;
    }

    public final boolean handle(Component source, int keyCode, int event) {
        // Only key code 15 with event 0 and a non-null source is handled; anything else returns
        // false.
        if (source == null || keyCode != 15 || event != 0)
            return false;

        String selected = ((ImageLabel) source).getText();

        // Selecting the last root entry resets the path to /
        if (selected.equals(FileBrowser.getRootNames(browser)[FileBrowser.getRootNames(browser).length - 1])) {
            FileBrowser.currentPath = "/";
        } else {
            FileBrowser.currentPath += selected + "/";
            // A path that began as / loses its leading slash: / plus music gives /music/, which is
            // stored as music/.
            if (FileBrowser.currentPath.startsWith("/") && FileBrowser.currentPath.length() > 1) {
                FileBrowser.currentPath = FileBrowser.currentPath.substring(1);
            }
        }

        IndexedLabel memento = new IndexedLabel(null);
        memento.width = 1;
        memento.height = FileBrowser.getItemList(browser).getFocusIndex();
        FileBrowser.getHistory(browser).push(memento);

        new LoadThread(this).start();
        return true;
    }

    static FileBrowser getBrowser(BrowserKeyListener listener) {
        return listener.browser;
    }
}
