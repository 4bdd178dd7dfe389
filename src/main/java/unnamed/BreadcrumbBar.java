/*
 * Draws a row of text labels separated by arrow images, like a path, and hides leading labels
 * behind a "..." when the row is wider than the content area. addItem, removeLast and
 * truncateToFirst edit two parallel Vectors, one of labels and one of their x offsets kept as
 * decimal strings, and each edit runs relayout. relayout picks the first label to show and, when
 * width is left over, builds widened copies that paintContent draws instead of the stored labels.
 * saveState and restoreState hand those Vectors out and take them back.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BreadcrumbBar extends Component
{
    private static TextPainter defaultFont;
    /**
     * Upper bound on a label's width, five times the font height, set once in the static block.
     */
    private static int maxItemWidth;
    private final ImageWidget leftArrow;
    private final ImageWidget rightArrow;
    /**
     * Labels of every added item, in order; offsets holds, at the same index, the x of each label
     * measured from the bar's left edge, so both Vectors must always be changed together.
     */
    private Vector items;
    private Vector offsets;
    private final ScrollingLabel ellipsis;
    /**
     * Index of the first label drawn; 0 means everything fits and no ellipsis is drawn. relayout
     * recomputes it on every edit.
     */
    private int firstVisible;
    /**
     * Widened copies of the items from firstVisible on, with their shifted offsets in
     * visibleOffsets; empty unless relayout widened some label, in which case paintContent draws
     * these instead.
     */
    private Vector visibleItems;
    private Vector visibleOffsets;
    
    public final Object saveState() {
        // Slots hold the item Vector, the offset Vector and firstVisible as a string.
        final Object[] state = { null, null, "" };
        // New Vectors hold the same label objects, so later edits to the bar's own Vectors do not
        // change the saved lists.
        state[0] = new Vector();
        state[1] = new Vector();
        for (int i = 0; i < this.items.size(); ++i) {
            ((Vector)state[0]).addElement(this.items.elementAt(i));
            ((Vector)state[1]).addElement(this.offsets.elementAt(i));
        }
        state[2] = new StringBuffer().append(this.firstVisible).append("").toString();
        return state;
    }
    
    public final void restoreState(final Object saved) {
        if (saved != null) {
            final Object[] state = (Object[])saved;
            // The saved Vectors become the live ones; relayout then resets firstVisible and
            // recomputes it from the widths, replacing the parsed value.
            this.items = (Vector)state[0];
            this.offsets = (Vector)state[1];
            this.firstVisible = Integer.parseInt((String)state[2]);
            this.relayout();
        }
    }
    
    static {
        BreadcrumbBar.defaultFont = new TextPainter(null, ColorPalette.defaultTextColor);
        BreadcrumbBar.maxItemWidth = FontUtil.getFontHeight(BreadcrumbBar.defaultFont.font) * 5;
    }
    
    public BreadcrumbBar() {
        this.items = new Vector();
        this.offsets = new Vector();
        this.firstVisible = 0;
        this.visibleItems = new Vector();
        this.visibleOffsets = new Vector();
        this.setFocusable(false);
        // The left arrow serves as the style and sets the bar's preferred size and every label's
        // height.
        this.leftArrow = ResourceManager.getCachedBitmap("navigation_01", false);
        this.setStyle(this.leftArrow);
        this.rightArrow = ResourceManager.getCachedBitmap("navigation_02", true);
        this.ellipsis = new ScrollingLabel("...", BreadcrumbBar.defaultFont);
        this.ellipsis.setWidth(BreadcrumbBar.defaultFont.font.stringWidth("..."));
        this.ellipsis.setHeight(this.leftArrow.getHeight());
    }
    
    protected final Rect computeBounds() {
        // Only labels from firstVisible on are checked, and any of them with bounds causes an
        // invalidate; no bounds are returned.
        for (int i = this.firstVisible; i < this.items.size(); ++i) {
            if (((ScrollingLabel)this.items.elementAt(i)).getBounds() != null) {
                this.invalidate();
            }
        }
        return null;
    }
    
    public final boolean processKey(final int key, final int type) {
        return false;
    }
    
    public final int getPreferredWidth() {
        return this.leftArrow.getWidth();
    }
    
    public final int getPreferredHeight() {
        return this.leftArrow.getHeight();
    }
    
    protected final boolean onStateChange(final int key) {
        return false;
    }
    
    protected final void paintContent(final Graphics graphics, final int x, final int y, final Rect clip) {
        try {
            int startX = x;
            if (this.firstVisible > 0) {
                this.ellipsis.render(graphics, x + 1, y, this.getState(), clip);
                this.rightArrow.render(graphics, x + 1 + this.ellipsis.getWidth(), y, this.getState(), clip);
                // Shifts the x position so the first visible item lands just after the "..." and
                // the arrow. For example, an ellipsis of 12, an arrow of 8 and an offset of 60
                // give x - 39.
                startX = x + (this.ellipsis.getWidth() + 1 + this.rightArrow.getWidth()) - Integer.parseInt((String)this.offsets.elementAt(this.firstVisible));
            }
            // With no widened copies, drawing starts at firstVisible in the stored lists; the
            // copies already begin at that item, so they are drawn from index 0.
            int first = 0;
            Vector labels;
            if (this.visibleItems.size() == 0) {
                first = this.firstVisible;
                labels = this.items;
            }
            else {
                labels = this.visibleItems;
            }
            Vector labelOffsets;
            if (this.visibleItems.size() == 0) {
                labelOffsets = this.offsets;
            }
            else {
                labelOffsets = this.visibleOffsets;
            }
            // Offsets in both lists are measured from item 0, so adding them to the shifted startX
            // places labels the same way in either case.
            for (int i = first; i < labels.size(); ++i) {
                if (i > first) {
                    // The separator sits in the gap before each label after the first one drawn,
                    // at that label's offset minus the arrow width minus 1.
                    this.rightArrow.render(graphics, startX + Integer.parseInt((String)labelOffsets.elementAt(i)) - this.rightArrow.getWidth() - 1, y, this.getState(), clip);
                }
                ((ScrollingLabel)labels.elementAt(i)).render(graphics, startX + Integer.parseInt((String)labelOffsets.elementAt(i)), y, this.getState(), clip);
            }
        }
        catch (Exception ex) {
            // Any failure, such as an unparsable offset, ends drawing for this frame and is only
            // printed.
            ex.printStackTrace();
        }
    }
    
    private ScrollingLabel createItem(final String text, final int width) {
        final ScrollingLabel scrollingLabel = new ScrollingLabel(text, BreadcrumbBar.defaultFont);
        // Text wider than the set width is cut and ends in "..".
        scrollingLabel.setEllipsis("..");
        scrollingLabel.enableTruncation(true);
        scrollingLabel.setWidth(width);
        scrollingLabel.setHeight(this.leftArrow.getHeight());
        return scrollingLabel;
    }
    
    public final void addItem(final String text) {
        if (text != null) {
            // Null text adds nothing. The width is the text width capped at maxItemWidth.
            final ScrollingLabel item = this.createItem(text, Math.min(BreadcrumbBar.maxItemWidth, BreadcrumbBar.defaultFont.font.stringWidth(text)));
            int next = 1;
            if (this.items.size() > 0) {
                // Each offset is the previous offset plus the previous label width, the arrow
                // width and 1. For example, an offset of 1 and a width of 40 with an 8-wide arrow
                // give 50; the first item gets 1.
                next = 1 + Integer.parseInt((String)this.offsets.elementAt(this.offsets.size() - 1)) + this.rightArrow.getWidth() + ((ScrollingLabel)this.items.elementAt(this.items.size() - 1)).getWidth();
            }
            this.items.addElement(item);
            this.offsets.addElement(new StringBuffer().append("").append(next).toString());
            this.relayout();
        }
    }
    
    public final void removeLast() {
        if (this.items.size() > 0) {
            this.items.removeElementAt(this.items.size() - 1);
            this.offsets.removeElementAt(this.offsets.size() - 1);
            this.relayout();
        }
    }
    
    public final void truncateToFirst(final int n) {
        // Keeps only the first item; with zero or one item nothing changes and relayout is not
        // run.
        if (this.items.size() > 0 && this.items.size() > 1) {
            while (this.items.size() > 1) {
                this.items.removeElementAt(this.items.size() - 1);
                this.offsets.removeElementAt(this.offsets.size() - 1);
            }
            this.relayout();
        }
    }
    
    // Hides leading items until the bar fits, then spreads the remaining width over the trailing items
    private void relayout() {
        final Vector<String> extras = new Vector<String>();
        this.firstVisible = 0;
        this.visibleItems.removeAllElements();
        this.visibleOffsets.removeAllElements();
        // With one item or none nothing is hidden or widened, and paintContent falls back to the
        // stored lists.
        if (this.offsets.size() > 1) {
            // Right edge of the last label.
            int next = Integer.parseInt((String)this.offsets.elementAt(this.offsets.size() - 1)) + ((ScrollingLabel)this.items.elementAt(this.items.size() - 1)).getWidth();
            if (next >= this.getContentWidth()) {
                ++this.firstVisible;
                int fitted;
                // Width needed when the items before firstVisible are replaced by the ellipsis, an
                // arrow and 1; firstVisible grows until this fits. For example, a right edge of
                // 190 in a width of 160, with ellipsis 12 and arrow 8: offset 50 at index 1 gives
                // 161, still too wide; offset 100 at index 2 gives 111, which fits.
                for (fitted = next + this.ellipsis.getWidth() + this.rightArrow.getWidth() + 1 - Integer.parseInt((String)this.offsets.elementAt(this.firstVisible)); fitted >= this.getContentWidth(); fitted = next + this.ellipsis.getWidth() + this.rightArrow.getWidth() + 1 - Integer.parseInt((String)this.offsets.elementAt(this.firstVisible))) {
                    ++this.firstVisible;
                }
                next = fitted;
            }
            // Spare width after the shown labels; only a positive amount widens anything.
            int leftover = this.getContentWidth() - next;
            if (leftover > 0) {
                int remaining = leftover;
                boolean widened = false;
                // Walks from the last shown label backwards, giving each the overflow it reports
                // up to what is left, so later labels are served first. For example, 30 spare with
                // wants of 20 for the last label and 25 for the one before gives 20 and 10.
                for (int i = this.items.size() - 1; i >= this.firstVisible; --i) {
                    final int wanted = ((ScrollingLabel)this.items.elementAt(i)).getTextOverflow();
                    if (remaining <= 0 || wanted <= 0) {
                        extras.addElement("0");
                    }
                    else {
                        widened = true;
                        if (wanted >= remaining) {
                            extras.addElement(new StringBuffer().append("").append(remaining).toString());
                            remaining = 0;
                        }
                        else {
                            extras.addElement(new StringBuffer().append("").append(wanted).toString());
                            remaining -= wanted;
                        }
                    }
                }
                // Copies are built only if some label was widened; otherwise visibleItems stays
                // empty.
                if (widened) {
                    for (int index = this.firstVisible, shift = 0; index < this.items.size(); ++index) {
                        final ScrollingLabel label = (ScrollingLabel)this.items.elementAt(index);
                        // The extras were collected in reverse order, so this maps item index
                        // back to its entry.
                        final String extra = extras.elementAt(this.items.size() - 1 - index);
                        ScrollingLabel shown;
                        if (Integer.parseInt(extra) == 0) {
                            shown = label;
                        }
                        else {
                            // A new label is made so the stored one keeps its own width for later
                            // relayouts.
                            shown = this.createItem(label.getText(), label.getWidth() + Integer.parseInt(extra));
                        }
                        this.visibleItems.addElement(shown);
                        // Each label moves right by the sum of the extras given to the labels
                        // before it.
                        this.visibleOffsets.addElement(new StringBuffer().append("").append(Integer.parseInt((String)this.offsets.elementAt(index)) + shift).toString());
                        shift += Integer.parseInt(extra);
                    }
                }
            }
        }
    }
}
