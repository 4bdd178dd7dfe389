/*
 * Vertical ticker that shows a fixed number of text rows and cycles through its labels. Each
 * getClip call acts as one tick: it counts up to pauseTicks, then moves the content up one pixel
 * per call until the top item has left the view, and then advances index, wrapping back to the
 * first item. paintContent draws from index downward, wrapping around the list until viewBottom is
 * filled.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ScrollingList extends LayoutNode {

  private final Vector items;

  private final int viewBottom;

  private final int itemGap;

  private TextPainter style;

  private int pauseTicks;

  private int index = 0;

  private int spacing = 1;

  private int offset;

  private int tickCount;

  private boolean scrolling;

  public ScrollingList(int rows, TextPainter style, int gap) {
    pauseTicks = 30;
    index = 0;
    tickCount = 0;
    scrolling = false;
    items = new Vector();
    itemGap = gap;
    if (style == null)
      this.style = new TextPainter();
    else
      this.style = style;
    // Example: 3 rows of a 12-pixel font with gap 2 give 2 + 3*(2+12) = 44, which getMinHeight
    // reports.
    viewBottom = itemGap + rows * (itemGap + this.style.font.getHeight());
  }

  public final void setLongPause(int pauseMs) {
    pauseTicks = 100;
  }

  public final void reset(int index) {
    this.index = 1;
    if (this.index < 0)
      this.index = 0;
    else if (this.index > items.size() - 1)
      this.index = items.size() - 1;
    offset = 0;
    tickCount = 0;
    scrolling = false;
  }

  public final void setItemText(int index, String text) {
    if (index >= 0 && index < items.size() && items.elementAt(index) instanceof ScrollingLabel) {
      ((ScrollingLabel) items.elementAt(index)).setText(text);
      invalidateBounds();
    }
  }

  protected final void paintContent(Graphics g, int x, int y, int state, Rect clip) {
    if (items.size() > 0) {
      int rowY = itemGap;
      int gap = itemGap;
      // Wraps around to the first item until the visible area is filled
      for (int row = index; rowY + offset < viewBottom;) {

        // The inner loop stops at the end of the list, and the outer loop restarts at row 0. With
        // one item of height 10, gap 2 and viewBottom 44, that item is drawn at rowY 2, 14, 26 and
        // 38.
        for (; row < items.size() && rowY + offset < viewBottom; row++) {
          LayoutNode node = (LayoutNode) items.elementAt(row);
          node.render(g, x, y + rowY + offset, state, clip);
          rowY += node.getHeight() + gap;
        }

        row = 0;
      }

    }
  }

  protected final Rect getClip() {
    if (items.size() > 0)
      if (scrolling) {
        offset--;
        // The scroll step ends once the top item and its gap are fully above the top. With height
        // 10 and gap 2, offset reaches -12 after 12 calls, then index moves on and the pause count
        // starts again from 0.
        if (offset + ((LayoutNode) items.elementAt(index)).getHeight() + itemGap <= 0) {
          if (index < items.size() - 1)
            index++;
          else
            index = 0;
          offset = 0;
          scrolling = false;
        }
        invalidateBounds();
      } else {
        tickCount++;
        if (tickCount > pauseTicks) {
          tickCount = 0;
          scrolling = true;
          invalidateBounds();
        }
      }
    return null;
  }

  public final int getMinHeight() {
    return viewBottom;
  }

  public final int getMinWidth() {
    return -1;
  }

  public final void addItem(String value) {
    ScrollingLabel label;
    (label = new ScrollingLabel(value, this.style)).setAlignX(spacing);

    label.enableTruncation(true);

    items.addElement(label);
    invalidateLayout();
  }

  /**
   * Does nothing until the node has a positive size. Each item gets the full width and its own
   * minimum height, or the list height when that minimum is not positive, and the display restarts
   * at the first item.
   */
  public final boolean doLayout() {
    if (getWidth() > 0 && getHeight() > 0) {
      for (int i = 0; i < items.size(); i++) {
        LayoutNode node = (LayoutNode) items.elementAt(i);
        node.setWidth(getWidth());
        int j = 0;
        if ((j = node.getMinHeight()) > 0)
          node.setHeight(j);
        else
          node.setHeight(getHeight());
      }

      index = 0;
      return true;
    }
    return false;
  }
}
