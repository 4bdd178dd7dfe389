/*
 * A base class for a node that can be drawn, holding its size, its last paint position and whether
 * it is hidden. render skips hidden or zero-sized nodes and runs validateLayout so doLayout can
 * settle the layout. It then records the paint position, clips to the overlap of the node's bounds
 * and the given clip, and hands off to paintContent. Bounds are cached in one Rect that is rebuilt
 * only when position or size changes. getBounds normally clips them with the subclass's getClip,
 * except for one call after setHidden or invalidateBounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class LayoutNode {
    private int x;
    private int y;
    private int width;
    private int height;
    private boolean hidden;
    private boolean boundsDirty;
    private Rect cachedBounds;
    /**
     * Set by setHidden and invalidateBounds; the next getBounds returns the full unclipped bounds
     * once and clears it.
     */
    private boolean boundsPending;
    private boolean layoutDirty;
    
    public LayoutNode(){
        boundsDirty= true;
        boundsPending=false;
        layoutDirty=true;
    }

    public final int getWidth() {
        return width;
    }

    public void setWidth(int newWidth) {
        // Zero or negative sizes are ignored, so a new node keeps width 0, and render skips it
        // until a positive width and height are set.
        if (newWidth > 0 && width != newWidth) {
            width = newWidth;
            boundsDirty = true;
            invalidateLayout();
        }
    }

    public final int getHeight() {
        return height;
    }

    public void setHeight(int newHeight) {
        if (newHeight > 0 && height != newHeight) {
            height = newHeight;
            boundsDirty = true;
            invalidateLayout();
        }
    }

    public final void setHidden(boolean newHidden) {
        if (hidden != newHidden) {
            hidden = newHidden;
            boundsPending = true;
        }
    }

    /**
     * Unlike setHidden, this leaves boundsPending alone, so the next getBounds still clips by
     * getClip.
     */
    public final void setHiddenSilently(boolean newHidden) {
        hidden = newHidden;
    }

    public final void render(Graphics g, int paintX, int paintY, int state, Rect clip) {
        boolean hasVisibleIntersection = true;
        if (hidden) {
            return;
        }

        if (width > 0 && height > 0) {
            validateLayout();
            if (x != paintX) {
                x = paintX;
                boundsDirty = true;
            }
            if (y != paintY) {
                y = paintY;
                boundsDirty = true;
            }

            Rect dirtyArea;
            // With a null clip the position is still recorded, but nothing is painted and the
            // graphics clip is not touched.
            if (clip != null) {
                Rect bounds = computeBounds();
                dirtyArea = clip;
                if (bounds == null || dirtyArea == null) {
                    hasVisibleIntersection = false;
                } else {
                    Rect clipRect = Rect.intersect(bounds, dirtyArea);
                    if (clipRect == null) {
                        hasVisibleIntersection = false;
                    } else {
                        g.setClip(clipRect.x, clipRect.y, clipRect.width, clipRect.height);
                    }
                }
                if (hasVisibleIntersection) {
                    paintContent(g, paintX, paintY, state, clip);
                }
            }
        }
    }

    protected abstract void paintContent(Graphics g, int paintX, int paintY, int state, Rect clip);

    public final Rect getBounds() {
        Rect clip = getClip();
        if (boundsPending) {
            boundsPending = false;
            return computeBounds();
        }
        if (clip == null) {
            return null;
        }
        return Rect.intersect(clip, computeBounds());
    }

    protected abstract Rect getClip();

    private Rect computeBounds() {
        if (boundsDirty) {
            cachedBounds = null;
            boundsDirty = false;
            // Rebuilt from the current x, y, width and height, so a render at a new position
            // invalidates the old rectangle.
            cachedBounds = new Rect(x, y, width, height);
        }
        return cachedBounds;
    }

    public final void invalidateBounds() {
        boundsPending = true;
    }

    public abstract int getMinHeight();

    public abstract int getMinWidth();

    public final void invalidateLayout() {
        layoutDirty = true;
    }

    public final boolean isLayoutDirty() {
        return layoutDirty;
    }

    public abstract boolean doLayout();

    public final void validateLayout() {
        if (layoutDirty) {
            // When doLayout returns false, layoutDirty stays set and layout is tried again on the
            // next validateLayout or render.
            layoutDirty = !doLayout();
        }
    }
}
