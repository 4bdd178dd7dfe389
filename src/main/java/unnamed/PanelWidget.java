/*
 * Wrapper widget around a ScrollingList built from rows, style and gap; getScrollingList casts the
 * content back, or returns null when there is none.
 */
package unnamed;

public final class PanelWidget extends WrapperWidget {

    public PanelWidget(int rows, TextPainter style, int gap) {
        super(new ScrollingList(rows, style, gap));
    }

    public final ScrollingList getScrollingList() {
        LayoutNode content = getContent();
        if (content != null) {
            return (ScrollingList) content;
        }
        return null;
    }
}
