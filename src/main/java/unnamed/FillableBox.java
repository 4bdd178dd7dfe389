package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A box filled with one colour or a two-colour gradient, inside optional insets (left, top, right,
 * bottom). A box given only insets stays empty until setGradientColors.
 */
public final class FillableBox extends LayoutNode {
    private final int[] insets;
    private boolean filled;
    private int startColor;
    private int endColor;
    private boolean horizontal;

    public FillableBox(int rgb) {
        this(null);
        setGradientColors(rgb, rgb, false);
    }

    public FillableBox(int[] insets) {
        // Insets are read by index as left, top, right and bottom, so the array needs at least
        // four entries.
        this.insets = insets == null ? ImageUtil.edges(0) : insets;
    }

    /**
     * The gradient runs from left to right when horizontal, else from top to bottom.
     */
    public final void setGradientColors(int startColor, int endColor, boolean horizontal) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.horizontal = horizontal;
        this.filled = true;
        invalidateBounds();
    }

    protected final void paintContent(Graphics g, int x, int y, int state, Rect clip) {
        if (!filled) {
            return;
        }
        int fx = x + insets[0];
        int fy = y + insets[1];
        // When the insets exceed the size, fw or fh is zero or negative, so nothing is filled and
        // the loop does not run.
        int fw = getWidth() - insets[0] - insets[2];
        int fh = getHeight() - insets[1] - insets[3];
        // Equal colours need a single fillRect instead of one line per pixel.
        if (startColor == endColor) {
            g.setColor(startColor);
            g.fillRect(fx, fy, fw, fh);
            return;
        }
        // Line i is given the blend at i/steps, so the last line stops one step short of endColor.
        // With 4 steps from black to 0xFF0000, the reds are 0, 63, 127 and 191.
        int steps = horizontal ? fw : fh;
        for (int i = 0; i < steps; i++) {
            g.setColor(blend(startColor, endColor, i, steps));
            if (horizontal) {
                g.fillRect(fx + i, fy, 1, fh);
            } else {
                g.fillRect(fx, fy + i, fw, 1);
            }
        }
    }

    /**
     * Each channel is blended with integer division, and bits above 24 are dropped. For 0xFF0000
     * to 0x000000 with i 1 and n 4, red is 255 + (-255 * 1 / 4) = 255 - 63 = 192.
     */
    private static int blend(int from, int to, int i, int n) {
        int r = ((from >> 16) & 0xFF) + (((to >> 16) & 0xFF) - ((from >> 16) & 0xFF)) * i / n;
        int gr = ((from >> 8) & 0xFF) + (((to >> 8) & 0xFF) - ((from >> 8) & 0xFF)) * i / n;
        int b = (from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * i / n;
        return (r << 16) | (gr << 8) | b;
    }

    protected final Rect getClip() {
        return null;
    }

    /**
     * The minimum size is the insets alone; the box has no content size of its own.
     */
    public final int getMinHeight() {
        return insets[1] + insets[3];
    }

    public final int getMinWidth() {
        return insets[0] + insets[2];
    }

    public final boolean doLayout() {
        return true;
    }
}
