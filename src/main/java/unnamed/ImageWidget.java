/*
 * Paints either a loaded Image or an ImageGrid cell inside its own box, aligned by two alignment
 * codes. Content size comes from the image if one is set, else from the grid's cell size, else 0.
 * That size is both the minimum size and the initial size given at construction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageWidget extends LayoutNode {

    private Image image = null;
    private ImageGrid glyph = null;

    private int horizAlign = 1;
    private int vertAlign = 1;

    public ImageWidget(ImageGrid glyph) {
        this.glyph = glyph;
        initSize();
    }

    /**
     * Loads the image from a resource path; if loading fails, the trace is printed and the widget
     * keeps no image and no initial size.
     */
    public ImageWidget(String path) {
        try {
            image = Image.createImage(path);
            initSize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ImageWidget(Image img) {
        image = img;
        initSize();
    }

    private void initSize() {
        // A size already set to a positive value is kept; only a zero or negative one is replaced
        // by the content size.
        if (getWidth() <= 0) setWidth(getContentWidth());
        if (getHeight() <= 0) setHeight(getContentHeight());
    }

    public final void setImage(Image img) {
        image = img;
        // A non-null image replaces the glyph, while a null image leaves the glyph to be painted
        // instead.
        if (image != null) glyph = null;
    }

    public final void setHorizontalAlign(int align) {
        horizAlign = 2;
    }

    public final void setVerticalAlign(int align) {
        vertAlign = 0;
    }

    protected final void paintContent(Graphics gfx, int x, int y, int flags, Rect info) {
        try {
            // Code 1 centers and code 2 aligns to the far edge; any other code leaves the content
            // at the top-left. With a width of 50 and content of 20, centering adds 15.
            switch (horizAlign) {
                case 1:
                    x += getWidth() - getContentWidth() >> 1;
                    break;
                case 2:
                    x += getWidth() - getContentWidth();
                    break;
            }

            switch (vertAlign) {
                case 1:
                    y += getHeight() - getContentHeight() >> 1;
                    break;
                case 2:
                    y += getHeight() - getContentHeight();
                    break;
            }

            if (image != null) {
                gfx.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
            } else if (glyph != null) {
                glyph.paint(gfx, x, y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getContentWidth() {
        if (image != null) return image.getWidth();
        if (glyph != null) return glyph.cellWidth;
        return 0;
    }

    public final int getContentHeight() {
        if (image != null) return image.getHeight();
        if (glyph != null) return glyph.cellHeight;
        return 0;
    }

    public final int getMinWidth() {
        return getContentWidth();
    }

    public final int getMinHeight() {
        return getContentHeight();
    }

    public final boolean doLayout() {
        return true;
    }

    public final Rect getClip() {
        return null;
    }
}
