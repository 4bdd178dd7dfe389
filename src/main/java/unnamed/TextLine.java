/*
 * Lays out one row of text made of runs, each with its own TextPainter. addText records the run,
 * its pixel width and the tallest font height seen so far. paint then draws the runs from left to
 * right, each centred vertically within that height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

final class TextLine {
  /**
   * Three parallel vectors, where one index gives a run's text, painter and width.
   */
  private Vector texts;
  private Vector fonts;
  private Vector widths;
  private int totalWidth = 0;
  private int maxHeight = 0;
  private final int y;

  public final int getMaxHeight() { return this.maxHeight; }

  public final int getY() { return this.y; }

  /**
   * The container argument is not stored; only the row position is kept.
   */
  public TextLine(TextPager container, int y) {
    this.y = y;
  }

  /** 添加一段文本到行 */
  public final void addText(String text, TextPainter font) {
    if (this.texts == null) {
      this.texts = new Vector();
      this.fonts = new Vector();
      this.widths = new Vector();
    }
    this.texts.addElement(text);
    this.fonts.addElement(font);
    final int textWidth = font.font.stringWidth(text);
    this.totalWidth += textWidth;
    // The width is stored as a decimal string and parsed back in paint.
    this.widths.addElement(new StringBuffer().append(textWidth).append("").toString());
    this.maxHeight = Math.max(this.maxHeight, font.font.getHeight());
  }

  /** 获取总文本宽度 */
  public final int getTotalWidth() { return this.totalWidth; }

  public final void paint(Graphics g, int x, int y, int state) {
    // A row without runs draws nothing.
    if (this.texts == null || this.texts.size() <= 0) return;
    int offsetX = 0;
    for (int i = 0; i < this.texts.size(); ++i) {
      final TextPainter font = (TextPainter)this.fonts.elementAt(i);
      // Shorter fonts are centred in the row; a 16-pixel font in a 20-pixel row is drawn 2 pixels
      // down.
      font.drawText(g, (String)this.texts.elementAt(i), x + offsetX, y + (this.maxHeight - font.font.getHeight() >> 1), state);
      offsetX += Integer.parseInt((String)this.widths.elementAt(i));
    }
  }
}
