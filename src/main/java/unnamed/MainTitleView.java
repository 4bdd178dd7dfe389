/*
 * Draws the 18-pixel title row: a play-mode icon and a track counter on the left, a busy-warning
 * icon after them when needed, and the canvas title at the right. computeBounds() polls the
 * player, playlist manager, canvas and task manager, keeps what it last showed in fields and calls
 * invalidate() only on a change. paintContent() then draws the cached widgets. One shared instance
 * comes from getInstance().
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MainTitleView extends Component {

    private int iconIndex;
    private String timeString;
    /**
     * Last list size and index turned into counterText, compared on each poll so unchanged values
     * cause no text update.
     */
    private int shownListSize;
    private int shownIndex;
    private ImageWidget selectedIcon;
    private ScrollingLabel timeText;
    private ScrollingLabel counterText;
    /**
     * Whether the player's list was the playlist manager's current list at the last poll; starts
     * true.
     */
    private boolean connected;
    private boolean alertVisible;
    private static MainTitleView instance;
    private ImageWidget warningIcon;
    private ImageWidget[] icons;
    /**
     * Counts computeBounds() calls so the busy check runs only once every 31 calls.
     */
    private int tickCounter;

    public static synchronized MainTitleView getInstance() {
        if (instance == null) {
            instance = new MainTitleView();
        }
        return instance;
    }

    private MainTitleView() {
        iconIndex = 0;
        timeString = "";
        shownListSize = 0;
        shownIndex = 0;
        connected = true;
        alertVisible = false;
        tickCounter = 0;
        this.setHeight(18);
        TextPainter painter = new TextPainter(null, ColorPalette.titleText);
        // Seven icons are indexed directly by the play mode in computeBounds(), so the mode must stay
        // within 0 to 6.
        icons = new ImageWidget[7];
        for (int i = 0; i < 7; i++) {
            // icon files 02 and 03 are swapped
            int iconIndex = i + 1;
            if (iconIndex == 3) {
                iconIndex = 2;
            } else if (iconIndex == 2) {
                iconIndex = 3;
            }
            icons[i] = ResourceManager.getCachedBitmap("main_title_icon_0" + iconIndex, true);
            icons[i].setHeight(18);
        }
        timeText = new ScrollingLabel("00:00", painter);
        timeText.showWidth(false);
        // The width is taken from getMinWidth(), which this label type appears to use as its
        // measured width.
        timeText.setWidth(timeText.getMinWidth());
        timeText.setHeight(18);
        counterText = new ScrollingLabel("", painter);
        counterText.showWidth(false);
        counterText.setWidth(100);
        counterText.setHeight(18);
        selectedIcon = icons[0];
        warningIcon = ResourceManager.getCachedBitmap("main_title_icon_07", false);
        warningIcon.setWidth(warningIcon.getMinWidth());
        warningIcon.setHeight(18);
    }

    /**
     * Compares each piece of polled state with its cached copy, updates only the widgets that
     * differ and collects a single repaint flag.
     */
    protected final Rect computeBounds() {
        boolean needRepaint = false;
        int listSize = MusicPlayer.getInstance().getPlayListSize();
        int playIndex = MusicPlayer.getInstance().getPlayIndex();
        boolean connectedState = MusicPlayer.getInstance().getPlayList() == PlaylistManager.getInstance().getCurrentList();
        if (shownListSize != listSize || shownIndex != playIndex) {
            shownListSize = listSize;
            shownIndex = playIndex;
            // An empty list at index 0 shows no counter; otherwise the 0-based index is shown
            // 1-based, e.g. index 2 of 12 gives "3/12".
            if (shownListSize == 0 && shownIndex == 0) {
                counterText.setText("");
            } else {
                counterText.setText(new StringBuffer().append(shownIndex + 1).append("/").append(shownListSize).toString());
            }
            needRepaint = true;
        }
        // On switching back to the current list the counter is cleared, and because the cached
        // size and index are not reset it stays blank until either of them next changes.
        if (connected != connectedState) {
            connected = connectedState;
            if (connected) {
                counterText.setText("");
                needRepaint = true;
            }
        }
        String title = MainCanvas.getInstance().getTitle();
        if (!title.equals(timeString)) {
            timeString = title;
            timeText.setText(timeString);
            needRepaint = true;
        }
        int playMode = MusicPlayer.getInstance().getPlayMode();
        if (playMode != iconIndex) {
            iconIndex = playMode;
            selectedIcon = icons[iconIndex];
            needRepaint = true;
        }
        // Example: with tickCounter at 30 this call makes it 31, resets it to 0 and queries
        // isBusy(), so the check runs on every 31st call.
        tickCounter++;
        if (tickCounter > 30) {
            tickCounter = 0;
            boolean alert = TaskManager.getInstance().isBusy();
            if (alertVisible != alert) {
                alertVisible = alert;
                needRepaint = true;
            }
        }
        if (needRepaint) {
            invalidate();
        }
        // The change is reported through invalidate(), so no dirty rectangle is returned.
        return null;
    }

    /**
     * Lays out left to right from x = 0: the mode icon at 3, the counter 3 pixels after the icon,
     * and the warning icon 3 pixels after the counter's minimum width. The title is placed so it
     * ends at 237, 3 pixels inside the 240-pixel preferred width.
     */
    protected final void paintContent(Graphics g, int offsetX, int offsetY, Rect clipRect) {
        int x = 0;
        selectedIcon.render(g, x += 3, offsetY, getState(), clipRect);
        x += selectedIcon.getWidth() + 3;
        counterText.render(g, x, offsetY, getState(), clipRect);
        x += counterText.getMinWidth() + 3;
        if (alertVisible) {
            warningIcon.render(g, x, offsetY, getState(), clipRect);
            x += warningIcon.getMinWidth();
        }
        x = 237 - timeText.getMinWidth();
        timeText.render(g, x, offsetY, getState(), clipRect);
    }

    public final int getPreferredHeight() {
        return 18;
    }

    public final int getPreferredWidth() {
        return 240;
    }

    protected final boolean onStateChange(int keyAction) {
        return false;
    }

    public final boolean processKey(int key, int action) {
        return false;
    }
}
