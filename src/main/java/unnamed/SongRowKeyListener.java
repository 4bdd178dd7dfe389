package unnamed;

final class SongRowKeyListener implements KeyListener {
    private final PlayerScreen controller;

    SongRowKeyListener(PlayerScreen controller) {
        super();
        this.controller = controller;
    }

    public final boolean handle(Component item, int keyCode, int type) {
        // Only key code 15 with type 0 is handled: it plays the current playlist from the focused
        // list entry.
        if ((keyCode == 15) && (type == 0)) {
            // Plays from the list's focus when the key arrives; the item argument is not used.
            PlayerScreen.playList(controller, PlayerScreen.currentPlayListOf(controller), PlayerScreen.listOf(controller).getFocusIndex());
            return true;
        }
        return false;
    }
}
