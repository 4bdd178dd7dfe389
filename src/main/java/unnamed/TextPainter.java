package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A font with one palette index per item state (0 plain, 1 selected, 2 focused); the index is
 * turned into a colour through ColorPalette.getColor when the text is drawn.
 */
public final class TextPainter {
    /**
     * Read when a painter is built with a null font. Changing it later affects only painters built
     * afterwards.
     */
    public static Font defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    public final Font font;
    public final int[] colors;

    public TextPainter() {
        this(null, ColorPalette.INDEX_3);
    }

    public TextPainter(Font font, int color) {
        // One colour for all three states.
        this(font, new int[] { color, color, color });
    }

    /**
     * A null font takes defaultFont; the array needs an entry for each state that is drawn.
     */
    public TextPainter(Font font, int[] colors) {
        this.font = font == null ? defaultFont : font;
        this.colors = colors;
    }

    public final void drawText(Graphics g, String text, int x, int y, int state) {
        g.setFont(font);
        // A state past the end of the array falls back to entry 0, so a one-entry array draws
        // every state alike. A negative state throws.
        g.setColor(ColorPalette.getColor(colors[state < colors.length ? state : 0]));
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
