/*
 * Stores appended text as chunks of at most 50 characters, each with its style, and in doLayout
 * wraps them into TextLine rows by pixel width, honouring newlines and adding up totalHeight.
 * topRow selects the first visible row; the scroll methods move it within 0..lastTopRow, which
 * computeLastTopRow derives from row heights. paintContent draws rows from topRow until the view
 * height is filled, plus an optional scroll bar positioned in units of 10000.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Lays text out into wrapped rows and shows them from topRow downward; layout
 * is rebuilt in doLayout whenever width or text changes.
 */
public final class TextPager extends LayoutNode {
    private int totalHeight = 0;
    /**
     * lines and lineStyles are parallel: element i of one belongs with element i of the other.
     */
    private Vector lines = new Vector(); // String
    private Vector lineStyles = new Vector(); // TextPainter
    private Vector rows; // TextLine
    private int topRow = 0, lastTopRow = 0;
    private final PaintableItem scrollBar;
    private final Object lock = new Object();
    private int lineGap = 1;
    private String currentLine;
    /**
     * pendingLine collects segments of a row not yet closed, and usedWidth is the width they
     * already take, so the next chunk continues on that row.
     */
    private TextLine pendingLine;
    private int usedWidth;

    public TextPager(String text) {
        this(text, null, null);
    }

    public TextPager(String text, TextPainter style, PaintableItem scrollBar) {
        super();
        this.scrollBar = scrollBar;
        if (text != null) setText(text, style);
    }

    public TextPager(PaintableItem scrollBar) {
        this(null, null, scrollBar);
    }

    public final void setText(String text, TextPainter style) {
        if (text != null && text.length() > 0) {
            if (style == null) style = new TextPainter();
            // Appends rather than replaces: 120 characters become chunks of 50, 50 and 20 with the
            // same style, and layout joins them on shared rows.
            while (text.length() > 50) {
                lines.addElement(text.substring(0, 50));
                lineStyles.addElement(style);
                text = text.substring(50);
            }
            if (text.length() > 0) {
                lines.addElement(text);
                lineStyles.addElement(style);
            }
            invalidateLayout();
        }
    }

    /**
     * Moves one row; true moves toward lastTopRow, and the index stays within 0..lastTopRow.
     */
    public final boolean scrollOneLine(boolean down) {
        if (down) {
            if (topRow < lastTopRow) {
                topRow++;
                invalidateBounds();
                return true;
            }
        } else {
            if (topRow > 0) {
                topRow--;
                invalidateBounds();
                return true;
            }
        }
        return false;
    }

    public final boolean scrollByPage(boolean down) {
        // Page scrolling applies only when the content is taller than the view.
        if (totalHeight > getHeight()) {
            if (rows != null && rows.size() > 0) {
                int oldIndex = topRow;
                TextLine currentLine = (TextLine) rows.elementAt(topRow);
                if (down) {
                    int pos = currentLine.getY();
                    int i = topRow;
                    // Finds the first row starting at least a view height below the top row and
                    // steps back one, never above topRow; with rows every 20 px and height 100,
                    // the row at y 100 is index 5, so topRow becomes 4.
                    for (; i < rows.size(); i++) {
                        TextLine line = (TextLine) rows.elementAt(i);
                        if (line.getY() - pos >= getHeight()) {
                            i = Math.max(i - 1, topRow);
                            break;
                        }
                    }
                    // lastTopRow caps the result, including when the loop ends with i equal to the
                    // row count.
                    topRow = Math.min(i, lastTopRow);
                } else {
                    // Scrolling up measures from the bottom of the current top row and climbs
                    // until a row starts more than a view height above it, then takes the row
                    // below; reaching row 0 goes to the top.
                    int bot = currentLine.getY() + currentLine.getMaxHeight();
                    for (int i = topRow; i >= 0; i--) {
                        if (i == 0) {
                            topRow = 0;
                            break;
                        } else {
                            TextLine line = (TextLine) rows.elementAt(i);
                            if (bot - line.getY() > getHeight()) {
                                topRow = Math.min(i + 1, topRow);
                                break;
                            }
                        }
                    }
                }
                if (oldIndex != topRow) {
                    invalidateBounds();
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    public final boolean scrollToEdge(boolean bottom) {
        if (totalHeight > getHeight()) {
            if (rows != null && rows.size() > 0) {
                int oldIndex = topRow;
                if (bottom) {
                    topRow = lastTopRow;
                } else {
                    topRow = 0;
                }
                if (oldIndex != topRow) {
                    invalidateBounds();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when topRow is within two rows of lastTopRow.
     */
    public final boolean isLastPage(int offset) {
        return topRow + 2 >= lastTopRow;
    }

    protected final void paintContent(Graphics g, int x, int y, int attr, Rect clip) {
        if (rows != null && rows.size() > 0) {
            // Row y values are absolute from layout, so rows are drawn relative to the top row's
            // y.
            int startPos = ((TextLine) rows.elementAt(topRow)).getY();
            int i = topRow, line_y;
            while (i < rows.size()) {
                TextLine current = (TextLine) rows.elementAt(i);
                line_y = current.getY() - startPos;
                // Drawing stops at the first row starting below the view; a partly visible last
                // row is still drawn.
                if (line_y < getHeight()) {
                    current.paint(g, x, y + line_y, attr);
                    i++;
                } else break;
            }
            if (scrollBar != null) {
                if (totalHeight > getHeight()) {
                    if (!scrollBar.isProportional()) {
                        // The last argument is the position in the scrollable range scaled to
                        // 10000: totalHeight 300, height 100, startPos 100 gives 5000. A
                        // proportional bar instead gets the visible fraction, 100 * 10000 / 300 =
                        // 3333.
                        scrollBar.paintItem(g, x + getWidth() - scrollBar.getThickness(), y, attr, clip, getHeight(), startPos, startPos * 10000 / (totalHeight - getHeight()));
                    } else {
                        scrollBar.paintItem(g, x + getWidth() - scrollBar.getThickness(), y, attr, clip, getHeight(), startPos, getHeight() * 10000 / totalHeight);
                    }
                }
            }
        }
    }

    public final Rect getClip() {
        return null;
    }

    /**
     * Adds row heights from the bottom until they exceed the view height; lastTopRow is the row
     * after that point. With five 20 px rows and height 50, the sum passes 50 at row 2, so
     * lastTopRow is 3. If every row fits, it stays 0.
     */
    private void computeLastTopRow() {
        lastTopRow = 0;
        if (rows != null) {
            int accumHeight = 0;
            for (int i = rows.size() - 1; i >= 0; i--) {
                TextLine current = (TextLine) rows.elementAt(i);
                accumHeight += current.getMaxHeight();
                if (accumHeight > getHeight()) {
                    lastTopRow = Math.min(i + 1, rows.size() - 1);
                    break;
                }
            }
        }
    }

    public final int getMinWidth() {
        return -1;
    }

    public final int getMinHeight() {
        // totalHeight is known only after layout at a positive width; otherwise -1 is returned.
        if (getWidth() > 0) {
            validateLayout();
            return totalHeight;
        }
        return -1;
    }

    public final void setWidth(int newWidth) {
        if (getWidth() != newWidth) {
            super.setWidth(newWidth);
            // A new width changes where lines wrap, so layout must be redone.
            invalidateLayout();
        }
    }

    /**
     * Moves currentLine's first cutPos characters into the pending row and drops them plus cutLen
     * more (1 for a newline). The row is closed when text remains or a newline was cut; otherwise
     * it stays open. For "ab\ncd" with cutPos 2 and cutLen 1, "ab" closes a row and currentLine
     * becomes "cd".
     */
    private void commitSegment(int cutPos, int cutLen, TextPainter style) {
        if (cutPos >= 0) {
            if (pendingLine == null) pendingLine = new TextLine(this, totalHeight);
            pendingLine.addText(currentLine.substring(0, cutPos), style);
            currentLine = currentLine.substring(cutPos + cutLen);
            if (currentLine.length() > 0 || cutLen > 0) {
                rows.addElement(pendingLine);
                // Each closed row adds its height plus lineGap; the last open row, added at the
                // end of doLayout, adds no gap.
                totalHeight += pendingLine.getMaxHeight() + lineGap;
                pendingLine = null;
                usedWidth = 0;
            } else {
                // остался хвост
                usedWidth = pendingLine.getTotalWidth();
            }
        }
    }

    public final boolean doLayout() {
        synchronized (lock) {
            // Layout is rebuilt from scratch on every call; rows stays null when there is no text
            // or no width left after the scroll bar.
            rows = null;
            if (lines.size() > 0) {
                int avail = getWidth() - ((scrollBar == null) ? 0 : scrollBar.getThickness());
                if (avail > 0) {
                    rows = new Vector();
                    totalHeight = 0;
                    usedWidth = 0;
                    for (int i = 0; i < lines.size(); i++) {
                        currentLine = null;
                        currentLine = (String) lines.elementAt(i);
                        TextPainter style = (TextPainter) lineStyles.elementAt(i);
                        // Estimates characters per row from the width of one wide CJK glyph, plus
                        // one, as a starting break position.
                        int maxCharsEstimate = avail / style.font.stringWidth("正") + 1;
                        int crPos = currentLine.indexOf("\n");
                        // разбиваем строку по ширине, пока остаток не поместится
                        while (true) {
                            // Closes a row at each newline whose preceding text fits the space
                            // left on the current row.
                            while (crPos != -1 && style.font.stringWidth(currentLine.substring(0, crPos)) <= avail - usedWidth) {
                                commitSegment(crPos, 1, style);
                                crPos = currentLine.indexOf("\n");
                            }
                            // The remainder fits, so it is committed after the loop.
                            if (style.font.stringWidth(currentLine) <= avail - usedWidth) {
                                break;
                            }
                            int breakPos = maxCharsEstimate > currentLine.length() ? currentLine.length() : maxCharsEstimate;
                            // The break grows by two characters while still narrower than the
                            // space left, then the next loop shrinks it until it fits.
                            while (style.font.stringWidth(currentLine.substring(0, breakPos)) < avail - usedWidth) {
                                breakPos += 2;
                                if (breakPos > currentLine.length()) {
                                    breakPos = currentLine.length();
                                    break;
                                }
                            }
                            while (style.font.stringWidth(currentLine.substring(0, breakPos)) > avail - usedWidth) {
                                // When nothing fits, breakPos becomes 0 and committing the empty
                                // segment closes the current row, so the next pass gets a fresh
                                // row.
                                if (--breakPos < 0) {
                                    breakPos = 0;
                                    break;
                                }
                            }
                            // Keeps crPos on the same newline after breakPos characters are cut
                            // from the front.
                            if (crPos != -1) crPos -= breakPos;
                            commitSegment(breakPos, 0, style);
                        }
                        // The rest is committed with cutLen 0, so the row stays open and the next
                        // chunk continues on it.
                        commitSegment(currentLine.length(), 0, style);
                    }

                    // Closes the last open row.
                    if (pendingLine != null) {
                        rows.addElement(pendingLine);
                        totalHeight += pendingLine.getMaxHeight();
                        pendingLine = null;
                    }
                    currentLine = null;
                    computeLastTopRow();
                }
            }
        }
        return true;
    }
}
