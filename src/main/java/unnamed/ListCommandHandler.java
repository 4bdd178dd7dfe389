/*
 * Select-key listener for FileBrowser's top-level category list: it saves the current position,
 * clears the list and opens the chosen category view.
 */
package unnamed;

final class ListCommandHandler implements KeyListener
{
    private final FileBrowser owner;

    ListCommandHandler(FileBrowser browser)
    {
        this.owner = browser;
    }

    /**
     * Handles only a non-null item with keyCode 15 and type 0. The item's tag must be an
     * Integer.
     */
    public final boolean handle(Component item, int keyCode, int type)
    {
        if (item != null && keyCode == 15 && type == 0)
        {
            // History is emptied first, so the entry pushed below ends up as its only entry.
            FileBrowser.getHistory(owner).removeAllElements();
            IndexedLabel state = new IndexedLabel(null);
            state.width = 1;
            // The focus index must be read before clearItems runs below; the IndexedLabel's height
            // field holds it, and width is set to 1.
            state.height = FileBrowser.getItemList(owner).getFocusIndex();
            FileBrowser.getItemList(owner).clearItems();
            FileBrowser.setState(owner, 2);
            int tag = ((Integer) item.getTag()).intValue();
            // index holds the chosen category tag.
            state.index = tag;
            FileBrowser.getHistory(owner).push(state);
            // File mode is turned off before dispatching; only tag 4 turns it back on before
            // refreshing.
            FileBrowser.setFileMode(owner, false);
            // Tags 1 to 5 open albums, artists, genres, file mode or native songs; any other tag
            // leaves the list empty but still returns true.
            switch (tag)
            {
            case 1:
                FileBrowser.showAlbums(owner);
                break;
            case 2:
                FileBrowser.showArtists(owner);
                break;
            case 3:
                FileBrowser.showGenres(owner);
                break;
            case 4:
                FileBrowser.setFileMode(owner, true);
                owner.refresh(false);
                break;
            case 5:
                FileBrowser.populateList(owner, NativeSongManager.getNativeList());
                break;
            default:
                break;
            }
            return true;
        }
        return false;
    }
}
