package unnamed;

final class CommandListener2 implements KeyListener {
    private final PlayerScreen controller;

    CommandListener2(PlayerScreen controller) {
        super();
        this.controller = controller;
    }

    public final boolean handle(Item2 item, int cmd, int prompt) {
        // Only command 15 with prompt 0 is handled: it plays the current playlist from the focused
        // list entry.
        if ((cmd == 15) && (prompt == 0)) {
            PlayerScreen.playList(controller, PlayerScreen.currentPlayListOf(controller), PlayerScreen.listOf(controller).getFocusIndex());
            return true;
        }
        return false;
    }
}
