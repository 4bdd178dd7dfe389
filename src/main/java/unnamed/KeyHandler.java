/*
 * Key listener for a file browser list that, on key code 15 with action 0, flips the checked state
 * of every IconPanel after the first list item to the opposite of the header item's checked state.
 * It then sets the selected count to the file count or to zero, refreshes the header and the Add
 * menu command, and repaints the list.
 */
package unnamed;

final class KeyHandler implements KeyListener {
    private final FileBrowser fileBrowser;

    KeyHandler(FileBrowser fileBrowser) {
        this.fileBrowser = fileBrowser;
    }

    public final boolean handle(Component item, int keyCode, int action) {
        // Any other key or action is not consumed and falls through.
        if (item == null || keyCode != 15 || action != 0) {
            return false;
        }
        if (FileBrowser.getItemList(this.fileBrowser).itemCount() > 1) {
            boolean isChecked = !FileBrowser.getHeaderItem(this.fileBrowser).isChecked();
            // The loop starts at 1, so the first list item is never toggled here.
            for (int i = 1; i < FileBrowser.getItemList(this.fileBrowser).itemCount(); i++) {
                Component child = FileBrowser.getItemList(this.fileBrowser).itemAt(i);
                if (child != null && (child instanceof IconPanel)) {
                    ((IconPanel) child).setChecked(isChecked);
                }
            }
            if (isChecked) {
                FileBrowser.setSelectedCount(this.fileBrowser, FileBrowser.getFileCount(this.fileBrowser));
            } else {
                FileBrowser.setSelectedCount(this.fileBrowser, 0);
            }
            FileBrowser.updateHeader(this.fileBrowser);
            MainCanvas.getInstance().setMenuItem(FileBrowser.getCmdAdd(this.fileBrowser));
            FileBrowser.getItemList(this.fileBrowser).invalidate();
        }
        // Key 15 is consumed even when the list holds one item or none and nothing changed.
        return true;
    }
}
