package unnamed;

import javax.microedition.lcdui.Font;

public final class FontUtil {
    public static int getFontHeight(Font font) {
        return font.getHeight();
    }

    /**
     * Width of one wide (CJK) glyph, the widest character a label has to make room for.
     */
    public static int measureWidth(Font font) {
        // Only this one glyph is measured, so every wide glyph is assumed to be this wide.
        return font.stringWidth("\u6b63");
    }
}
