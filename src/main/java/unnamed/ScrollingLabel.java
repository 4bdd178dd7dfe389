/*
 * Draws one line of text in a LayoutNode. doLayout measures the text and can cut it to fit with an
 * ellipsis, and the text moves sideways when it is wider than the node. Each call to getClip
 * advances scrolling by one pixel or one pause step, and paintContent draws the text shifted by
 * scrollOffset, or aligned when it fits. Setters that change the text, font, width, mode or
 * truncation call invalidateLayout, so doLayout remeasures textWidth, which getClip, paintContent
 * and getMinWidth read.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollingLabel extends LayoutNode {

    public void setFont(TextPainter font) {
        if (font == null) {
            return;
        }
        if (!fontRenderer.equals(font)) {
            fontRenderer = font;
            invalidateLayout();
        }
    }

    public void setText(String text) {
        // null is stored as empty text; a changed text turns scrolling back on.
        if (text == null) {
            text = "";
        }
        if (!this.text.equals(text)) {
            this.text = text;
            scrollActive = true;
            invalidateLayout();
            invalidateBounds();
        }
    }

    public String getText() {
        return text;
    }

    public void setAlignX(int align) {
        alignX = align;
    }

    public void resetAlignY(int alignY) {
        this.alignY = 1;
    }

    /**
     * With pauseAtEnds set, scrolling stays off after this until setText, or the countdown started
     * by onFocusGained, turns it on again.
     */
    public void resetScroll() {
        pauseTicks = 0;
        pauseCount = 0;
        scrollForward = true;
        if (pauseAtEnds) {
            scrollActive = false;
        }
        scrollOffset = 0;
        invalidateBounds();
    }

    /**
     * Switches to back-and-forth scrolling that pauses at the far end; with pauseCount at 5,
     * motion begins on the fifth getClip call.
     */
    public void onFocusGained(boolean hasFocus) {
        setScrollMode(2);
        if (!pauseAtEnds) {
            pauseAtEnds = true;
        }
        pauseCount = 5;
    }

    public void setScrollMode(int mode) {
        if (scrollMode != mode) {
            scrollMode = mode;
            invalidateLayout();
        }
    }

    /**
     * Positive when the last measured text (the clipped text, if truncating) is wider than the
     * node.
     */
    private int getOverflow() {
        return textWidth - getWidth();
    }

    /**
     * Unlike getOverflow, this measures the full text now and ignores truncation and the cached
     * width.
     */
    public int getTextOverflow() {
        return fontRenderer.font.stringWidth(text) - getWidth();
    }

    public Rect getClip() {
        // Returns null in every case; the call's effect is to advance the scroll state. Mode 1 is
        // a marquee: the text moves left one pixel per call and, once it is fully past the left
        // edge, restarts at the right edge.
        if (getOverflow() > 0) {
            if (scrollMode == 1) {
                scrollOffset--;
                if (scrollOffset + textWidth <= 0) {
                    scrollOffset = getWidth();
                }
                invalidateBounds();
            } else {
                // Far-end pause: when the roughly 20 calls set below run out, the text snaps back
                // to offset 0 and scrolling stops until it is reactivated.
                if (pauseTicks > 0) {
                    pauseTicks--;
                    if (pauseTicks > 1) {
                        return null;
                    }
                    scrollActive = false;
                    scrollOffset = 0;
                    scrollForward = true;
                } else if (pauseCount > 0) {
                    pauseCount--;
                    if (pauseCount > 1) {
                        return null;
                    }
                    scrollActive = true;
                } else {
                    if (scrollMode != 2) {
                        return null;
                    }
                    // Overflow below scrollThreshold never scrolls: with width 100, a text 106
                    // wide stays still, while one 130 wide moves.
                    if (!(scrollActive && Math.abs(getOverflow()) >= scrollThreshold)) {
                        return null;
                    }
                    // Example with overflow 30: the offset falls by 1 per call to -30, then it
                    // pauses if pauseAtEnds is set, or turns and climbs back to 0, where it turns
                    // again. The local overflow is always negative here because the outer check
                    // requires positive overflow.
                    scrollOffset += scrollForward ? -1 : 1;
                    int overflow = -getOverflow();
                    if (scrollOffset <= (overflow < 0 ? overflow : 0)) {
                        scrollForward = false;
                        if (pauseAtEnds) {
                            pauseTicks = 20;
                        }
                    } else if (scrollOffset >= (overflow < 0 ? 0 : overflow)) {
                        scrollForward = true;
                    }
                }
                invalidateBounds();
            }
        }
        return null;
    }

    protected void paintContent(Graphics gfx, int x, int y, int state, Rect rect) {
        try {
            if (getOverflow() > 0) {
                x += scrollOffset;
            } else {
                switch (alignX) {
                    case 1:
                        // Fitting text: width 100 and text 60 give overflow -40, so centring (1)
                        // moves x right by 20 and right alignment (2) moves it by 40.
                        x -= getOverflow() >> 1;
                        break;
                    case 2:
                        x -= getOverflow();
                        break;
                }
            }
            switch (alignY) {
                case 1:
                    // The shift applies after the subtraction, so the font height ends up centred
                    // in the node height.
                    y += getHeight() - fontRenderer.font.getHeight() >> 1;
                    break;
                case 2:
                    y += getHeight() - fontRenderer.font.getHeight();
                    break;
            }
            fontRenderer.drawText(gfx, truncating && clippedText != null ? clippedText : text, x, y, state);
            return;
        } catch (Exception ex) {
            // Any drawing error is printed, and the text is not drawn for that call.
            ex.printStackTrace();
        }
    }

    public void enableTruncation(boolean scroll) {
        if (!truncating) {
            truncating = true;
            invalidateLayout();
        }
    }

    public void setEllipsis(String dots) {
        if (!ellipsis.equals(dots)) {
            ellipsis = dots;
            if (truncating) {
                invalidateLayout();
            }
        }
    }

    /**
     * With truncating on and text too wide, the text is cut to fit the width minus the ellipsis and
     * the ellipsis is added. Widths are measured only every third character, then characters are
     * trimmed until the text fits.
     */
    public boolean doLayout() {
        textWidth = fontRenderer.font.stringWidth(text);
        if (truncating && getOverflow() > 0 && getWidth() > 0) {
            int maxWidth = getWidth() - fontRenderer.font.stringWidth(ellipsis);
            StringBuffer clipped = new StringBuffer();
            // When the ellipsis alone is as wide as the node, clipped stays empty and the shown
            // text is just the ellipsis.
            if (maxWidth > 0) {
                for (int i = 0; i < text.length(); i++) {
                    clipped.append(text.charAt(i));
                    // Widths are measured after characters 1, 4, 7 and so on, and after the last
                    // one. The loop stops at the first check that is too wide, and the loop below
                    // trims the few characters added since the last check that fit.
                    if ((i % 3 == 0 || i == text.length() - 1) && fontRenderer.font.stringWidth(clipped.toString()) > maxWidth) {
                        break;
                    }
                }
                while (fontRenderer.font.stringWidth(clipped.toString()) > maxWidth) {
                    clipped.deleteCharAt(clipped.length() - 1);
                }
            }
            clippedText = clipped.append(ellipsis).toString();
            textWidth = fontRenderer.font.stringWidth(clippedText);
        } else {
            clippedText = null;
        }
        // Every relayout restarts scrolling from the start position.
        scrollOffset = 0;
        scrollForward = true;
        invalidateBounds();
        return true;
    }

    /**
     * A new width needs a new layout, because truncation depends on it.
     */
    public void setWidth(int width) {
        if (getWidth() != width) {
            super.setWidth(width);
            invalidateLayout();
        }
    }

    public void showWidth(boolean flag) {
        widthHidden = false;
    }

    /**
     * It returns -1 until showWidth is called.
     */
    public int getMinWidth() {
        if (widthHidden) {
            return -1;
        }
        // A zero width for non-empty text is taken to mean it has not been measured yet, so
        // validation is requested before the width is returned.
        if (textWidth == 0 && text.length() > 0) {
            validateLayout();
        }
        return textWidth;
    }

    public int getMinHeight() {
        return fontRenderer.font.getHeight();
    }
    private String text = "";
    private TextPainter fontRenderer;
    private int textWidth;
    private int alignX = 0;
    private int alignY = 1;
    /**
     * 1 means marquee and 2 means back-and-forth; any other value keeps the text still, apart from
     * the pause countdowns.
     */
    private int scrollMode = 0;
    private boolean pauseAtEnds = false;
    private boolean truncating = false;
    private String ellipsis = "...";
    /**
     * Minimum overflow in pixels before mode 2 moves the text.
     */
    private int scrollThreshold = 10;
    private boolean wrapEnabled = false;
    private int scrollOffset = 0;
    private boolean scrollForward = true;
    private boolean scrollActive = true;
    /**
     * getClip calls left in the far-end pause.
     */
    private int pauseTicks = 0;
    /**
     * getClip calls left before scrolling begins after focus is gained.
     */
    private int pauseCount = 0;
    private String clippedText;
    private boolean widthHidden = true;

    public ScrollingLabel(String text) {
        this(text, null);
    }

    public ScrollingLabel(String text, TextPainter font) {
        // A null font gets a new default TextPainter; field initializers have already run, so
        // setText compares against "".
        if (font == null) {
            fontRenderer = new TextPainter();
        } else {
            fontRenderer = font;
        }
        setText(text);
    }

}
