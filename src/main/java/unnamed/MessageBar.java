/*
 * Draws a one-line bar of three labels: fixed-width left and right columns and a scrolling center
 * column that shows the current message or, when none is set, a default text. show accepts a
 * message only when its priority is at least the current one, bumps serial and asks MainCanvas to
 * clear it after duration; clearIfSerial clears only if no newer message has replaced it.
 * paintContent draws the center label and records where, and paintBar then draws the side labels
 * at that spot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MessageBar extends Component {
  private final ScrollingLabel leftLabel;
  private final ScrollingLabel rightLabel;
  private final ScrollingLabel centerLabel;
  private final int height;
  private final int innerHeight;
  private static final TextPainter NORMAL_STYLE = new TextPainter(null, ColorPalette.NORMAL_COLOR);
  private static final TextPainter HIGHLIGHT_STYLE = new TextPainter(null,
      ColorPalette.HIGHLIGHT_COLOR);
  private static final TextPainter ALERT_STYLE = new TextPainter(null,
      ColorPalette.ALERT_COLOR);
  private final int[] columnX;
  private String defaultText;
  private String text;
  private int priority = -1;
  private int serial = 0;
  private int lastX;
  private int lastY;
  private Rect lastClip;
  private boolean dirty = false;

  public MessageBar() {
    this(null, NORMAL_STYLE);
  }

  // The argument is not used; this bar always gets a fixed height of 21
  public MessageBar(int height) {
    this(null, NORMAL_STYLE, 21);
  }

  private MessageBar(LayoutBox layout, TextPainter renderInfo) {
    this(null, renderInfo, -1);
  }

  private MessageBar(LayoutBox layout, TextPainter renderInfo, int height) {
    if (layout == null) {
      setPlainBorder(new LayoutBox(null, new int[]{1, 0, 1, 0}, null));
    } else {
      setPlainBorder(layout);
    }

    if (renderInfo == null) {
      renderInfo = new TextPainter();
    }

    // Each side column is three times the width FontUtil.measureWidth gives for the font, plus 2;
    // the center gets the canvas width left after both side columns and the border width.
    int sideColumnWidth = 3 * FontUtil.measureWidth(renderInfo.font) + 2;
    columnX = new int[3];

    // A height of zero or less, as the no-argument constructor passes, means font height plus
    // border height.
    if (height <= 0) {
      this.height = renderInfo.font.getHeight() + getBorders().height();
    } else {
      this.height = height;
    }

    this.innerHeight = this.height - getBorders().height();

    leftLabel = new ScrollingLabel("", renderInfo);
    leftLabel.setAlignX(0);
    leftLabel.setWidth(sideColumnWidth);
    leftLabel.setHeight(innerHeight);
    columnX[0] = 0;

    centerLabel = new ScrollingLabel("", renderInfo);
    centerLabel.setAlignX(1);
    centerLabel.setHeight(innerHeight);
    centerLabel.setWidth(
        MainCanvas.getInstance().getWidth() - sideColumnWidth - sideColumnWidth - getBorders().width());
    centerLabel.setScrollMode(1);
    columnX[1] = sideColumnWidth;

    rightLabel = new ScrollingLabel("", renderInfo);
    rightLabel.setAlignX(2);
    rightLabel.setWidth(sideColumnWidth);
    rightLabel.setHeight(innerHeight);
    // With canvas width 240, side width 20 and border width 0, the center sits at x 20 with width
    // 200 and the right column at x 220.
    columnX[2] = MainCanvas.getInstance().getWidth() - sideColumnWidth - getBorders().width();
  }

  public final void setLeftText(String text) {
    if (!text.equals(leftLabel.getText())) {
      leftLabel.setText(text);
      invalidate();
    }
  }

  public final void setRightText(String text) {
    if (!text.equals(rightLabel.getText())) {
      rightLabel.setText(text);
      invalidate();
    }
  }

  public final void setDefaultText(String text) {
    if (text == null) {
      defaultText = "";
    } else {
      defaultText = text;
    }

    if (this.text == null || this.text.length() == 0) {
      centerLabel.setText(defaultText);
      centerLabel.setFont(HIGHLIGHT_STYLE);
      invalidate();
    }
  }

  /**
   * serial identifies one show call, so a delayed clear for an older message does nothing once a
   * newer one is shown.
   */
  public final void clearIfSerial(int s) {
    if (this.serial == s) {
      show(null, 0, -1);
    }
  }

  public final void clearIfPriority(int p) {
    if (this.priority == p) {
      show(null, 0, -1);
    }
  }

  public final void show(String text, int priority, int duration) {
    // Priority is -1 while nothing is shown, so any message of priority -1 or more is then
    // accepted; a null text always passes and clears the bar.
    if (this.priority <= priority || text == null) {
      serial++;
      this.priority = text == null ? -1 : priority;
      this.text = text;

      if (text != null) {
        MainCanvas.getInstance().scheduleMessageClear(serial, duration);
      }

      if (this.text == null || this.text.length() == 0) {
        setDefaultText(defaultText);
      } else {
        // Priority 90 and above is drawn in the alert style; an empty message above still gets its
        // clear scheduled but shows the default text.
        centerLabel.setFont(priority >= 90 ? ALERT_STYLE : HIGHLIGHT_STYLE);
        centerLabel.setText(this.text);
        invalidate();
      }
    }
  }

  public final int getPreferredHeight() {
    return height;
  }

  protected final void paintContent(Graphics g, int x, int y, Rect clip) {
    lastX = x;
    lastY = y;
    lastClip = clip;
    dirty = true;

    if (getWidth() > 0 && getHeight() > 0) {
      centerLabel.render(g, x + columnX[1], y, getState(), clip);
    }
  }

  public final void paintBar(Graphics g) {
    // dirty is set only by paintContent, so the side labels are drawn once after each center
    // paint, using its coordinates and clip.
    if (dirty && getWidth() > 0 && getHeight() > 0) {
      leftLabel.render(g, lastX + columnX[0], lastY, getState(), lastClip);
      rightLabel.render(g, lastX + columnX[2], lastY, getState(), lastClip);
    }
    dirty = false;
  }

  public final int getPreferredWidth() {
    return MainCanvas.getInstance().getWidth() - getBorders().width();
  }

  protected final boolean onStateChange(int state) {
    return false;
  }

  protected final Rect computeBounds() {
    Rect result = null;
    result = Rect.union(result, leftLabel.getBounds());
    result = Rect.union(result, rightLabel.getBounds());
    return Rect.union(result, centerLabel.getBounds());
  }

  public final boolean processKey(int key, int press) {
    return false;
  }
}
