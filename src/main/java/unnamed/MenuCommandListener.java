package unnamed;

final class MenuCommandListener implements KeyListener
{
    private final FileBrowser menu;

    MenuCommandListener(FileBrowser menu)
    {
        this.menu = menu;
    }

    /**
     * Toggles the check mark on an icon panel for key 15 with state 0; any other input is left
     * unhandled.
     */
    public final boolean handle(Item2 source, int key, int state)
    {
        if (source != null && source instanceof IconPanel && key == 15 && state == 0)
        {
            IconPanel source2;

            if ((source2 = (IconPanel)source).isChecked())
            {
                source2.setChecked(false);

                // The selected count is kept between zero and the file count, so repeated toggles
                // cannot push it out of range.
                if (FileBrowser.getSelectedCount(this.menu) > 0)
                {
                    FileBrowser.decrementSelectedCount(this.menu);
                }
            }
            else
            {
                source2.setChecked(true);

                if (FileBrowser.getSelectedCount(this.menu) < FileBrowser.getFileCount(this.menu))
                {
                    FileBrowser.incrementSelectedCount(this.menu);
                }
            }

            FileBrowser.updateHeader(this.menu);

            MainCanvas.getInstance().setMenuItem(FileBrowser.getCmdAdd(this.menu));

            return true;
        }
        else
        {
            return false;
        }
    }
}
