package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A scroll bar drawn beside a list or text view. A proportional bar gets the visible share of the
 * content, any other the position, both in parts of 10000.
 */
public abstract class PaintableItem {
    private final int thickness;
    private final boolean proportional;
    private int trackLength;
    private int position;

    public PaintableItem(int thickness, boolean proportional) {
        this.thickness = thickness;
        this.proportional = proportional;
    }

    public final boolean isProportional() {
        return proportional;
    }

    /**
     * Width taken beside the content.
     */
    public final int getThickness() {
        return thickness;
    }

    /**
     * Length of the track from the last paintItem.
     */
    public final int getTrackLength() {
        return trackLength;
    }

    public final int getPosition() {
        return position;
    }

    /**
     * Kept before painting so paintProgress and the getters read this call's track and position;
     * offset is not stored.
     */
    public final void paintItem(Graphics g, int x, int y, int state, Rect clip, int trackLength, int offset, int position) {
        this.trackLength = trackLength;
        this.position = position;
        paintProgress(g, x, y, state, clip);
    }

    /**
     * Draws from getTrackLength and getPosition; a position of 5000 is halfway.
     */
    protected abstract void paintProgress(Graphics g, int x, int y, int state, Rect clip);
}
