package unnamed;

import javax.microedition.lcdui.Graphics;

public final class IconScrollBar extends PaintableItem
{
    private final ImageWidget barIcon;
    private final int barOffsetX;

    
    public IconScrollBar(ImageWidget icon, int offsetX)
    {
        // The width reserves room for the icon plus its left offset.
        super(icon.getMinWidth() + offsetX, false);
        this.barIcon = icon;
        this.barOffsetX = offsetX;
    }

    
    protected final void paintProgress(Graphics g, int x, int y, int state, Rect clip)
    {
        int range = getTrackLength() - barIcon.getHeight();
        // getPosition is taken as parts of 10000. With a range of 200 and 5000, the offset is
        // 100. The offset is capped at range.
        int progressOffset = getPosition() * range / 10000;
        if (progressOffset > range)
            progressOffset = range;
        barIcon.render(g, x + barOffsetX, y + progressOffset, state, clip);
    }
}
