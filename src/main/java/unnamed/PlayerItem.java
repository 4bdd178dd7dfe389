/*
 * Wraps a TextPager as the content of this widget; each public constructor builds the pager from
 * its own arguments.
 */
package unnamed;

public final class PlayerItem extends WrapperWidget {

    public PlayerItem(PaintableItem scrollBar) {
        this(new TextPager(scrollBar));
    }

    public PlayerItem(String text, TextPainter style, PaintableItem scrollBar) {
        this(new TextPager(text, style, scrollBar));
    }

    public PlayerItem(String title) {
        this(new TextPager(title));
    }

    private PlayerItem(TextPager entry) {
        super(entry);
    }

    public final TextPager getEntry() {
        LayoutNode c = getContent();
        if (c != null) {
            return (TextPager) c;
        }
        return null;
    }

    public final boolean processKey(int key, int press) {
        // Only press values 0 and 2 are handled. Key 18 scrolls with true and key 12 with false,
        // and the pager's result reports whether the key was used.
        if (press != 0 && press != 2) {
            return false;
        }
        if (key == 12 || key == 18) {
            return this.getEntry().scrollOneLine(key == 18);
        }
        return false;
    }
}
