package unnamed;

/**
 * Wraps one ScrollingLabel; getLabel() returns null when no content is set.
 */
public final class TextItem extends WrapperWidget {

    public TextItem(String text) {
        this(new ScrollingLabel(text));
    }

    public TextItem(ScrollingLabel view) {
        super(view);
    }

    public final ScrollingLabel getLabel() {
        LayoutNode child;
        if ((child = getContent()) != null) {
            return (ScrollingLabel) child;
        }
        return null;
    }
}
