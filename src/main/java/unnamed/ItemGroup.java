package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A visual component that organizes and displays a set of visual components.
 */
public final class ItemGroup extends LayoutNode {
    /** Child component collection */
    private ImageWidget[] items;
    /** Horizontal position of the child components relative to the upper left corner of this component */
    private int[] offsetsX;
    /** Vertical position of the child components relative to the upper left corner of this component */
    private int[] offsetsY;
    /** Actual width and height of Group */
    private int width;
    private int height;
    /** Horizontal and vertical alignment of Group */
    private int alignX = 1;
    private int alignY = 1;

    public ItemGroup(ImageWidget[] items, //
                                      int[] offsetsX, int[] offsetsY) {
        this.items = items;
        this.offsetsX = offsetsX;
        this.offsetsY = offsetsY;
        // Calculate actual size
        int x0 = 0, x1 = 0, y0 = 0, y1 = 0;
        // Offsets may be negative; the box always includes the origin since the bounds start at 0.
        for (int i = 0; i < this.items.length; i++) {
            x0 = Math.min(x0, this.offsetsX[i]);
            x1 = Math.max(x1, this.offsetsX[i] + this.items[i].getMinWidth());
            y0 = Math.min(y0, this.offsetsY[i]);
            y1 = Math.max(y1, this.offsetsY[i] + this.items[i].getMinHeight());
        }
        width = x1 - x0;
        height = y1 - y0;
        setWidth(width);
        setHeight(height);
    }

    protected final void paintContent(Graphics g, final int x, final int y, final int state, final Rect clip) {
        try {
            int drawX = x;
            int drawY = y;

            // Adjust horizontal position: 1 centers, 2 aligns right
            switch (alignX) {
                case 1:
                    // Any other alignment value keeps left or top placement.
                    drawX += (getWidth() - width) >> 1;
                    break;
                case 2:
                    drawX += (getWidth() - width);
                    break;
            }
            // Adjust vertical position: 1 centers, 2 aligns bottom
            switch (alignY) {
                case 1:
                    drawY += (getHeight() - height) >> 1;
                    break;
                case 2:
                    drawY += (getHeight() - height);
                    break;
            }
            // Draw sub-component group
            for (int i = 0; i < items.length; i++) {
                items[i].render(g, drawX + offsetsX[i], //
                                drawY + offsetsY[i], state, clip);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final int getMinWidth() {
        return width;
    }

    public final int getMinHeight() {
        return height;
    }

    // ===================== LayoutNode implementation =====================

    public final Rect getClip() {
        return null;
    }

    public final boolean doLayout() {
        return true;
    }
}
