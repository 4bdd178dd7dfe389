/*
 * Adds the song focused in the panel's body list to the playlist named by the activated menu item,
 * then reports the outcome. Menu panels are closed first. The target list, the song and the add
 * result come from PlaylistManager. The player's track list is refreshed when the target is the
 * list currently playing.
 */
package unnamed;

public final class SongListCommandListener implements KeyListener
{
    private ContentPanel parentPanel;
    
    public SongListCommandListener(final ContentPanel parentPanel) {
        this.parentPanel = parentPanel;
    }
    
    public final boolean handle(final Component item, final int keyCode, final int type) {
        // Acts only for keyCode 15 with type 0. The item must be an ImageLabel whose text is the
        // playlist name.
        if (item != null && keyCode == 15 && type == 0) {
            final String text = ((ImageLabel)item).getText();
            PlayerMenu.getInstance();
            PlayerMenu.closePanels();
            final ScrollableList list;
            Component focusedItem;
            // Nothing is added when the body list is missing, empty or has no focused item, but
            // the event is still consumed by returning true.
            if ((list = this.parentPanel.getBodyPanel()) != null && list.itemCount() > 0 && (focusedItem = list.focusedItem()) != null) {
                final SongList songList = PlaylistManager.getInstance().getSongList(text);
                final SongInfo songInfo = (SongInfo)focusedItem.getTag();
                if (songList != null) {
                    // addTrack returns -1 when the song wasn't added. A list already at
                    // MAX_SIZE_LIMIT gets a message with an OK item, and any other refusal gets a
                    // plain message.
                    final int position = PlaylistManager.getInstance().addTrack(text, songInfo);
                    if (MusicPlayer.getInstance().getPlayList() == songList) {
                        MusicPlayer.getInstance().refreshTracks();
                    }
                    if (position == -1) {
                        if (songList.size() == SongList.MAX_SIZE_LIMIT) {
                            PlayerMenu.getInstance().showMessage(1, false, TextResources.getText("t016"), PlayerMenu.getInstance().okItem, null);
                        }
                        else {
                            PlayerMenu.getInstance().showMessage(0, false, TextResources.getText("t017"), null, null);
                        }
                    }
                    else {
                        PlayerMenu.getInstance().showMessage(0, false, TextResources.getText("t018"), null, null);
                        PlayerScreen.getInstance().updateItem(text, songInfo);
                        if (MusicPlayer.getInstance().getPlayList() == songList) {
                            MusicPlayer.getInstance().refreshTracks();
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }
}
