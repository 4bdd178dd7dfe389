/*
 * Single-line editor that keeps text within maxLength and a cursor index, and derives from them a
 * horizontally scrolled view: the text from scrollOffset up to the cursor, a gap for the cursor
 * glyph, then the rest. Edits go through updateText under lock, which truncates and then
 * repositions the cursor, and moveCursorTo recomputes the view. getClip counts calls to drive
 * blinking, and paintContent draws the hint instead of the text in some empty states.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextInputField extends LayoutNode {
    private String text = "";
    private final TextPainter textStyle;
    private int cursorPos;
    private TextPainter cursorStyle;
    private ScrollingLabel hintLabel;
    private TextPainter hintStyle;
    private final int maxLength;
    private final Object lock = new Object();
    private int scrollOffset = 0;
    private String visiblePrefix, visibleSuffix;
    private int cursorX, cursorEndX;
    public boolean hintEnabled = true;
    private int blinkCounter = 0;

    public TextInputField(TextPainter style, int maxLength) {
        super();
        if (style == null) textStyle = new TextPainter(null, ColorPalette.textColor);
        else textStyle = style;
        this.maxLength = maxLength;
        cursorStyle = new TextPainter(null, ColorPalette.textColor);
        hintStyle = new TextPainter(null, ColorPalette.hintColor);
    }

    public final void setHint(String hint) {
        if (hint == null) {
            hintLabel = null;
        } else {
            if (hintLabel == null) {
                hintLabel = new ScrollingLabel(hint, hintStyle);
                hintLabel.setEllipsis("..");
                hintLabel.enableTruncation(true);
            } else hintLabel.setText(hint);
        }
    }

    private void updateText(String aText, int aCursorPos) {
        if (aText == null) aText = "";
        // With maxLength 5, "abcdefg" becomes "abcde".
        if (aText.length() > maxLength) aText = aText.substring(0, maxLength);
        // Unchanged text leaves the cursor where it is, even if aCursorPos differs.
        if (!this.text.equals(aText)) {
            this.text = aText;
            if (aCursorPos == -1) aCursorPos = this.text.length();
            moveCursorTo(aCursorPos, true);
        }
    }

    public final void setText(String text, int cursorPos) {
        synchronized (lock) {
            updateText(text, cursorPos);
        }
    }

    public final String getText() {
        return text;
    }

    public final boolean insertText(String text) {
        synchronized (lock) {
            if (this.text.length() < maxLength) {
                // The length check uses the current text, so a longer insert can pass and is then
                // cut by updateText; the cursor advances by one whatever the length inserted.
                updateText(this.text.substring(0, cursorPos) + text + this.text.substring(cursorPos), cursorPos + 1);
                invalidateBounds();
                return true;
            }
            return false;
        }
    }

    public final boolean backspace() {
        synchronized (lock) {
            String head = text.substring(0, cursorPos);
            int headlen = head.length();
            if (headlen > 0) {
                updateText(head.substring(0, headlen - 1) + text.substring(cursorPos), cursorPos - 1);
                invalidateBounds();
                return true;
            }
            return false;
        }
    }

    protected final void paintContent(Graphics g, int x, int y, int attr, Rect clip) {
        // Empty text shows the hint when hints are disabled or attr is 0; otherwise the empty text
        // and cursor are drawn.
        if (text.length() == 0 && hintLabel != null && (!hintEnabled || attr == 0)) {
            hintLabel.render(g, x, y, attr, clip);
        } else {
            textStyle.drawText(g, visiblePrefix, x, y, attr);
            // The suffix starts after the cursor gap at cursorEndX, leaving room for the cursor
            // glyph.
            textStyle.drawText(g, visibleSuffix, x + cursorEndX, y, attr);
            if (attr == 2) {
                // The cursor shows during the first 7 of the 14 blink steps counted by getClip.
                if (blinkCounter < 7) cursorStyle.drawText(g, "|", x + cursorX, y, attr);
            }
        }
    }


    public final int getCursorPos() {
        return cursorPos;
    }

    public final boolean moveCursor(int cursorPos) {
        return moveCursorTo(cursorPos, false);
    }

    private boolean moveCursorTo(int newPos, boolean force) {
        // Out-of-range positions return false; force recomputes the view even when the position is
        // unchanged.
        if (newPos >= 0 && newPos <= text.length() && (force || cursorPos != newPos)) {
            this.cursorPos = newPos;
            int cursorWid = cursorStyle.font.stringWidth("|");
            if (cursorPos <= scrollOffset) {
                // Moving to or left of the window start keeps one character visible before the
                // cursor: cursor 5 gives scrollOffset 4, cursor 0 gives 0.
                scrollOffset = (cursorPos == 0) ? cursorPos : (cursorPos - 1);
            } else {
                // When moving right, advances the window until the text before the cursor plus the
                // cursor glyph fits the width, but never past the cursor.
                while (scrollOffset < cursorPos && textStyle.font.stringWidth(text.substring(scrollOffset, cursorPos)) > getWidth() - cursorWid)
                    scrollOffset++;
            }
            visiblePrefix = text.substring(scrollOffset, cursorPos);
            cursorX = textStyle.font.stringWidth(visiblePrefix);
            cursorEndX = cursorX + cursorWid;
            visibleSuffix = text.substring(cursorPos);
            resetBlink();
            return true;
        }
        return false;
    }

    public final void resetBlink() {
        blinkCounter = 0;
        invalidateBounds();
    }

    protected final Rect getClip() {
        // Each call advances the blink step; a repaint is requested at step 7, when the cursor
        // hides, and at the wrap after 14, when resetBlink shows it again.
        if(blinkCounter < 14) {
            blinkCounter++;
            if(blinkCounter == 7) invalidateBounds();
        } else resetBlink();
        return null;
    }

    public final int getMinHeight() {
        return textStyle.font.getHeight();
    }

    public final int getMinWidth() {
        return -1;
    }

    public final boolean doLayout() {
        if(text.length() == 0 && hintLabel != null) {
            hintLabel.setWidth(getWidth());
            hintLabel.setHeight(getHeight());
        }
        // Forced so the scroll window is recomputed for a possibly changed width.
        moveCursorTo(cursorPos, true);
        return true;
    }
}
