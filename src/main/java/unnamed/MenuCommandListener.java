/*
 * Handles key events for a file browser's selectable entries. On key code 15 with state 0 from an
 * IconPanel, it flips the panel's check mark and adjusts the browser's selected count. The count
 * is kept between 0 and the browser's file count. It then refreshes the browser header and sets
 * the canvas menu item to the browser's add command.
 */
package unnamed;

final class MenuCommandListener implements KeyListener
{
    private final FileBrowser browser;

    MenuCommandListener(FileBrowser menu)
    {
        this.browser = menu;
    }

    public final boolean handle(Component source, int key, int state)
    {
        // Other sources, keys or states return false so that the event can be handled elsewhere.
        if (source != null && source instanceof IconPanel && key == 15 && state == 0)
        {
            IconPanel panel;

            if ((panel = (IconPanel)source).isChecked())
            {
                panel.setChecked(false);

                // The guard keeps the selected count from going below zero.
                if (FileBrowser.getSelectedCount(this.browser) > 0)
                {
                    FileBrowser.decrementSelectedCount(this.browser);
                }
            }
            else
            {
                panel.setChecked(true);

                if (FileBrowser.getSelectedCount(this.browser) < FileBrowser.getFileCount(this.browser))
                {
                    FileBrowser.incrementSelectedCount(this.browser);
                }
            }

            FileBrowser.updateHeader(this.browser);

            MainCanvas.getInstance().setMenuItem(FileBrowser.getCmdAdd(this.browser));

            return true;
        }
        else
        {
            return false;
        }
    }
}
