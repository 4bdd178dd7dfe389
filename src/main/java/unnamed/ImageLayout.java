/*
 * Wraps a LayoutNode with an edge value, a fixed flag and padding. The constructor gives a node
 * with no positive width or height its minimum size, rendering goes straight to the node, and the
 * padded sizes add padding on both sides.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ImageLayout {
    public final int padding;
    public final LayoutNode node;
    public final int edge;
    public final boolean fixed;

    public ImageLayout(LayoutNode node, int edge, boolean fixed, int padding) {
        this.padding = padding;
        this.node = node;
        this.edge = edge;
        this.fixed = fixed;
        // A missing width or height is filled from the node's minimum.
        if (node.getWidth() <= 0) {
            node.setWidth(node.getMinWidth()); 
        }
        if (node.getHeight() <= 0) {
            node.setHeight(node.getMinHeight());
        }
    }

    public final void render(Graphics g, int x, int y, int state, Rect clip) {
        this.node.render(g, x, y, state, clip);
    }

    /**
     * Padding counts twice (the shift by one doubles it), so width 40 with padding 3 gives 46.
     */
    public final int getPaddedWidth() {
        return this.node.getWidth() + (this.padding << 1);
    }

    public final int getPaddedHeight() {
        return this.node.getHeight() + (this.padding << 1);
    }
}
