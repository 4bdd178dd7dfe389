package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IconScrollBar extends PaintableItem
{
    private final ImageWidget barIcon;
    private final int barOffsetX;

    
    public IconScrollBar(ImageWidget barObj, int indicatorHeight)
    {
        super(barObj.getMinHeight() + indicatorHeight, false);
        this.barIcon = barObj;
        this.barOffsetX = indicatorHeight;
    }

    
    protected final void paintProgress(Graphics g, int x, int y, int w, Rect clip)
    {
        int range = getWidth() - barIcon.getHeight();
        // getSelectedIndex is taken as parts of 10000. With a range of 200 and 5000, the offset is
        // 100. The offset is capped at range.
        int progressOffset = getSelectedIndex() * range / 10000;
        if (progressOffset > range)
            progressOffset = range;
        barIcon.render(g, x + barOffsetX, y + progressOffset, w, clip);
    }
}
