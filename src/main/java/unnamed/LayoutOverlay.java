package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A part drawn by LayoutBox below an item's content area; innerWidth is the item's content width.
 */
public abstract class LayoutOverlay {
    /**
     * innerWidth lets the part match the content width, not the whole item.
     */
    public abstract void render(Graphics g, int x, int y, int state, int innerWidth, Rect clip);
}
