package unnamed;

public final class PanelWidget extends WrapperWidget {

    public PanelWidget(int textItemId, TextPainter style, int iterations) {
        super(new ScrollingList(textItemId, style, iterations));
    }

    /**
     * Null when there is no content; otherwise it is the ScrollingList set in the constructor.
     */
    public final ScrollingList getScrollingList() {
        LayoutNode content = getContent();
        if (content != null) {
            return (ScrollingList) content;
        }
        return null;
    }
}
