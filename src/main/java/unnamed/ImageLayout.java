package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ImageLayout {
    public final int padding;
    public final LayoutNode imageInfo;
    public final int gap;
    public final boolean fixed;

    public ImageLayout(LayoutNode WidgetNode, int gap, boolean fixed, int gapSize) {
        this.padding = gapSize;
        this.imageInfo = WidgetNode;
        this.gap = gap;
        this.fixed = fixed;
        // A missing width or height is filled from the node's minimum.
        if (WidgetNode.getWidth() <= 0) {
            WidgetNode.setWidth(WidgetNode.getMinWidth()); 
        }
        if (WidgetNode.getHeight() <= 0) {
            WidgetNode.setHeight(WidgetNode.getMinHeight());
        }
    }

    public final void render(Graphics g, int x, int y, int state, Rect clip) {
        this.imageInfo.render(g, x, y, state, clip);
    }

    public final int getPaddedWidth() {
        // Padding is applied on both sides; for example width 40 with padding 3 gives 46.
        return this.imageInfo.getWidth() + (this.padding << 1);
    }

    public final int getPaddedHeight() {
        return this.imageInfo.getHeight() + (this.padding << 1);
    }
}
