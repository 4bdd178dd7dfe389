package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Passes its size, layout and painting on to a single content node. Key handling is off unless a
 * subclass overrides it.
 */
public abstract class WrapperWidget extends Component {

    private final LayoutNode content;

    public WrapperWidget(LayoutNode content) {
        this.content = content;
    }

    public final LayoutNode getContent() {
        return content;
    }

    protected Rect computeBounds() {
        return content.getBounds();
    }

    public final void layout() {
        super.layout();
        content.validateLayout();
    }

    protected final void layoutWidth() {
        super.layoutWidth();
        // The content follows every size change, so a resize needs no separate layout pass; it gets
        // the content area inside the borders (contentWidth is the horizontal size).
        content.setWidth(getContentWidth());
    }

    protected final void layoutHeight() {
        super.layoutHeight();
        content.setHeight(getContentHeight());
    }

    protected void paintContent(Graphics gfx, int x, int y, Rect info) {
        if (getWidth() > 0 && getHeight() > 0) {
            content.render(gfx, x, y, getState(), info);
        }
    }

    public int getPreferredWidth() {
        return content.getMinWidth();
    }

    public int getPreferredHeight() {
        return content.getMinHeight();
    }

    public boolean processKey(int key, int press) {
        return false;
    }

    protected boolean onStateChange(int state) {
        return false;
    }
}
