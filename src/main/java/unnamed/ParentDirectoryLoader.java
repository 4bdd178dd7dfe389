/*
 * On a separate thread, navigates a FileBrowser to ".." at the given index. It passes the back
 * command when the history is empty and the mode is 3, and the OK command otherwise.
 */
package unnamed;

final class ParentDirectoryLoader extends Thread {
   private final int index;
   private final FileBrowser browser;

   ParentDirectoryLoader(FileBrowser browser, int index) {
      this.browser = browser;
      this.index = index;
   }

   public final void run() {
      boolean atRoot = FileBrowser.getHistory(browser).size() == 0 && FileBrowser.getMode(browser) == 3;
      FileBrowser.navigate(browser, index, "..", atRoot?FileBrowser.getCmdBack(browser):FileBrowser.getCmdOk(browser));
   }
}
