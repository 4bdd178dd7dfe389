package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Now-playing row: elapsed time, a bar filled to the played share, and the track length. It asks
 * for a repaint each time the shown second changes.
 */
public final class MusicProgressBar extends Component {
    private static final int BAR_HEIGHT = 6;
    private final TextPainter style = new TextPainter(null, ColorPalette.TEXT_COLOR);
    private final FillableBox track = new FillableBox(ColorPalette.getColor(ColorPalette.BOTTOM_COLOR));
    private final FillableBox fill = new FillableBox((int[]) null);
    /**
     * Starts at -1 so the first bounds check normally differs and asks for a paint.
     */
    private long shownSecond = -1;

    public MusicProgressBar() {
        fill.setGradientColors(ColorPalette.getColor(ColorPalette.GRADIENT_START), ColorPalette.getColor(ColorPalette.GRADIENT_END), false);
        track.setHeight(BAR_HEIGHT);
        fill.setHeight(BAR_HEIGHT);
    }

    /**
     * Microseconds as m:ss; a negative value (no player) shows 0:00.
     */
    private static String formatTime(long micros) {
        // E.g. 125,000,000 microseconds is 125 seconds, shown as 2:05.
        long seconds = micros < 0 ? 0 : micros / 1000000L;
        long s = seconds % 60;
        return new StringBuffer().append(seconds / 60).append(s < 10 ? ":0" : ":").append(s).toString();
    }

    protected final void paintContent(Graphics g, int x, int y, Rect clip) {
        MusicPlayer player = MusicPlayer.getInstance();
        long elapsed = player.getElapsed();
        long duration = player.getDuration();
        // Kept at paint time so computeBounds can tell when the next second begins.
        shownSecond = elapsed / 1000000L;
        String left = formatTime(elapsed);
        String right = formatTime(duration);
        int w = getContentWidth();
        int h = getContentHeight();
        // Each time gets 4 pixels of padding; the right text is drawn 4 in from its slot, so it
        // ends flush with the right edge.
        int leftWidth = style.font.stringWidth(left) + 4;
        int rightWidth = style.font.stringWidth(right) + 4;
        g.setClip(clip.x, clip.y, clip.width, clip.height);
        // Shift binds looser than minus, so the text is centred at (h - fontHeight) / 2.
        style.drawText(g, left, x, y + (h - style.font.getHeight() >> 1), getState());
        style.drawText(g, right, x + w - rightWidth + 4, y + (h - style.font.getHeight() >> 1), getState());
        int barWidth = w - leftWidth - rightWidth;
        int barY = y + (h - BAR_HEIGHT >> 1);
        track.setWidth(barWidth);
        track.render(g, x + leftWidth, barY, getState(), clip);
        if (duration > 0 && elapsed > 0) {
            // Multiplied as long before dividing, so nothing overflows or rounds early; elapsed is
            // capped so the fill never passes the track. E.g. 60 of 240 seconds on 100 pixels
            // fills 25.
            int played = (int) (barWidth * Math.min(elapsed, duration) / duration);
            if (played > 0) {
                fill.setWidth(played);
                fill.render(g, x + leftWidth, barY, getState(), clip);
            }
        }
    }

    protected final Rect computeBounds() {
        if (MusicPlayer.getInstance().getElapsed() / 1000000L != shownSecond) {
            // A new second returns the whole row for repainting; null means nothing changed.
            return new Rect(getAbsoluteX(), getAbsoluteY(), getWidth(), getHeight());
        }
        return null;
    }

    public final int getPreferredHeight() {
        return Math.max(style.font.getHeight(), BAR_HEIGHT);
    }

    public final int getPreferredWidth() {
        return -1;
    }

    protected final boolean onStateChange(int state) {
        return false;
    }

    public final boolean processKey(int keyCode, int action) {
        return false;
    }
}
