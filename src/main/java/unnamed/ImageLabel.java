package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * List row with an icon beside a scrolling label: mode 2 puts the icon at the right edge, any
 * other mode at the left. The label takes the width the icon leaves.
 */
public class ImageLabel extends Component {
    private static final int GAP = 3;
    private final int mode;
    private ImageWidget image;
    private final ScrollingLabel label;

    public ImageLabel(int mode, LayoutBox[] layouts, ImageWidget image, ScrollingLabel label) {
        this.mode = mode;
        this.image = image;
        // A null label is replaced by an empty one, so label is never null and the methods below
        // need no check.
        this.label = label == null ? new ScrollingLabel("", PlayerMenu.sharedStyle) : label;
        setBorders(layouts);
    }

    public ImageLabel(int mode, ImageWidget image, ScrollingLabel label) {
        this(mode, null, image, label);
    }

    public ImageLabel(ImageWidget image, String text) {
        this(0, null, image, new ScrollingLabel(text, PlayerMenu.sharedStyle));
    }

    public String getText() {
        return label.getText();
    }

    public void setText(String text) {
        label.setText(text);
        invalidate();
    }

    public final ImageWidget getImage() {
        return image;
    }

    public final void setImage(ImageWidget image) {
        this.image = image;
        invalidate();
    }

    private int iconSpace() {
        // With no icon the label gets the whole width; otherwise the icon width plus the 3-pixel
        // gap is taken off.
        return image == null ? 0 : image.getWidth() + GAP;
    }

    /**
     * The row height: the taller of the font and the icon.
     */
    public int getPreferredHeight() {
        return Math.max(label.getMinHeight(), image == null ? 0 : image.getHeight());
    }

    public int getPreferredWidth() {
        return iconSpace() + Math.max(0, label.getMinWidth());
    }

    protected boolean onStateChange(int state) {
        return false;
    }

    protected void paintContent(Graphics g, int x, int y, Rect clip) {
        int state = getState();
        int w = getContentWidth();
        int h = getContentHeight();
        // Sizes are set on every paint, so the label follows any resize. E.g. width 100 and a
        // 16-pixel icon leave the label 81.
        label.setWidth(w - iconSpace());
        label.setHeight(h);
        int labelX = x;
        if (image != null) {
            // Shift binds looser than minus, so this is (h - iconHeight) / 2 and centres the icon
            // vertically.
            int iconY = y + (h - image.getHeight() >> 1);
            // In mode 2 the label keeps x and the icon takes the last pixels of the row.
            if (mode == 2) {
                image.render(g, x + w - image.getWidth(), iconY, state, clip);
            } else {
                image.render(g, x, iconY, state, clip);
                labelX += iconSpace();
            }
        }
        label.render(g, labelX, y, state, clip);
    }

    /**
     * Also the label's scroll tick: reading its bounds advances the scrolling text.
     */
    protected Rect computeBounds() {
        Rect result = label.getBounds();
        if (image != null) {
            result = Rect.union(result, image.getBounds());
        }
        return result;
    }

    public boolean processKey(int keyCode, int action) {
        return false;
    }
}
