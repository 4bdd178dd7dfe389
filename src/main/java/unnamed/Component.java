/*
 * Base class for widgets that lay themselves out either inside a ScrollableList parent or at
 * bounds given by setBounds. Each widget keeps three nested boxes: the outer box, an inner box
 * inset by the border's margins, and a content box inset further by its padding. One of three
 * LayoutBox borders is used, chosen by state: 0 plain, 1 selected, 2 focused. Painting runs layout
 * lazily, clips against cached absolute bounds, draws the border, and then hands the content box
 * to the subclass's paintContent. Absolute offsets come from the parent chain and are cached until
 * dirtyX or dirtyY marks them stale; a move first merges the old bounds into the MainCanvas dirty
 * region.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Component {
    // x, y, width, height (position and size)
    private int x, y;
    private int width, height;
    /**
     * Set as x or y plus the left or top margin span; contentX and contentY add the padded span on
     * top of these.
     */
    private int innerX, innerY;
    private int innerWidth, innerHeight;
    private int contentX, contentY;
    private int contentWidth, contentHeight;
    // dirty/state flags
    public boolean showsOverlay = true;
    /**
     * A value of zero or less counts as unset, so a parented item takes its parent's content width
     * and a height from its preferred height.
     */
    private int fixedWidth = -1;
    private int fixedHeight = -1;
    /**
     * Indexed by state: 0 plain, 1 selected, 2 focused.
     */
    private final LayoutBox[] borders = new LayoutBox[3];
    private boolean focused = false;
    private boolean isSelected = false;
    private boolean focusable = true;
    /**
     * True when the border in that slot was made empty by getBorders and not set explicitly, so it
     * can be replaced later by an explicit border from another slot.
     */
    private boolean[] autoBorder = new boolean[3];
    private boolean disabled;
    private ScrollableList parent;
    /**
     * Set by setBounds and cleared by setParent, which also resets both fixed dimensions to -1.
     */
    private boolean hasFixedSize = false;
    protected boolean needsLayout = true;
    private boolean needsRelayout = false;
    /**
     * While unlocked, getClipBounds consults the border's content and border bounds and the
     * subclass's computeBounds; while locked, only needsRedraw decides.
     */
    private boolean boundsUnlocked = true;
    /**
     * Set by invalidate and consumed by getClipBounds, which then reports the whole bounds for
     * repaint.
     */
    protected boolean needsRedraw;
    private boolean layoutDirty = false;
    /**
     * When set, bounds and clipBounds are rebuilt the next time they are needed.
     */
    private boolean dirtyBounds = true;
    private Rect bounds;
    private Rect clipBounds;
    /**
     * Stale flags for the cached parent offsets; refreshItems and layout set them.
     */
    protected boolean dirtyX = true;
    private int offsetX = 0;
    protected boolean dirtyY = true;
    private int offsetY = 0;
    // event handlers and layout
    private KeyListener listener;
    private int alignment = 0;
    /**
     * Vertical alignment read by layoutVertical: 0 top, 1 centred, 2 bottom.
     */
    private int verticalAlign = 0;
    // user data
    private Object tag;
    private LayoutNode style;
    /**
     * scrollBar and badge are wrapped around every border by decorateBorder and by their setters.
     */
    private PaintableItem scrollBar;
    public ImageLayout badge;

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public final int getWidth() {
        return width;
    }

    public final int getHeight() {
        return height;
    }

    public final int getInnerWidth() {
        return innerWidth;
    }

    public final int getInnerHeight() {
        return innerHeight;
    }

    public final int getContentWidth() {
        return contentWidth;
    }

    public final int getContentHeight() {
        return contentHeight;
    }

    protected void onPositionChanged() {
    }

    /**
     * The old bounds are merged into the dirty region before y changes, so the vacated area is
     * repainted too.
     */
    public final void setY(int y) {
        boolean changed = false;
        if (this.y != y) {
            MainCanvas.getInstance().mergeDirtyRegion(getBoundsInternal());
            this.y = y;
            changed = true;
        }
        int newInnerY = this.y + getBorders().marginSpan(1);
        if (innerY != newInnerY) {
            innerY = newInnerY;
            changed = true;
        }
        // contentY depends on innerY, so it is recomputed even when only the margin changed.
        layoutVertical();
        // The hooks and the invalidate call run only when the outer or inner y actually moved.
        if (changed) {
            dirtyBounds = true;
            onSizeChanged();
            invalidate();
        }
    }

    protected void onSizeChanged() {
    }

    /**
     * Stores a fixed width and relays out only if the width differs; a value of zero or less
     * returns to the parent-driven width.
     */
    public final void setWidth(int width) {
        if (fixedWidth != width) {
            fixedWidth = width;
            layout();
        }
    }

    public final void setHeight(int height) {
        if (fixedHeight != height) {
            fixedHeight = height;
            layout();
        }
    }

    public abstract int getPreferredHeight();
    public abstract int getPreferredWidth();

    public final boolean isSelected() {
        return isSelected;
    }

    public final boolean isFocusable() {
        return focusable;
    }

    /**
     * Returns the border for the current state. An empty or auto slot borrows an explicitly set
     * border from another slot: focused tries selected and then plain, selected tries focused and
     * then plain, plain tries focused and then selected. If none exists, an empty auto LayoutBox
     * is created once. Example: with only a plain border set, a focused item stores that same box
     * in slot 2 as non-auto.
     */
    public final LayoutBox getBorders() {
        if (focused) {
            if (borders[2] == null || autoBorder[2]) {
                if (borders[1] != null && !autoBorder[1]) {
                    borders[2] = borders[1];
                    autoBorder[2] = false;
                    decorateBorder(2);
                } else if (borders[0] != null && !autoBorder[0]) {
                    borders[2] = borders[0];
                    autoBorder[2] = false;
                    decorateBorder(2);
                } else if (borders[2] == null) {
                    borders[2] = new LayoutBox(null);
                    autoBorder[2] = true;
                    decorateBorder(2);
                }
            }
            return borders[2];
        } else if (isSelected) {
            if (borders[1] == null || autoBorder[1]) {
                if (borders[2] != null && !autoBorder[2]) {
                    borders[1] = borders[2];
                    autoBorder[1] = false;
                    decorateBorder(1);
                } else if (borders[0] != null && !autoBorder[0]) {
                    borders[1] = borders[0];
                    autoBorder[1] = false;
                    decorateBorder(1);
                } else if (borders[1] == null) {
                    borders[1] = new LayoutBox(null);
                    autoBorder[1] = true;
                    decorateBorder(1);
                }
            }
            return borders[1];
        } else {
            if (borders[0] == null || autoBorder[0]) {
                if (borders[2] != null && !autoBorder[2]) {
                    borders[0] = borders[2];
                    autoBorder[0] = false;
                    decorateBorder(0);
                } else if (borders[1] != null && !autoBorder[1]) {
                    borders[0] = borders[1];
                    autoBorder[0] = false;
                    decorateBorder(0);
                } else if (borders[0] == null) {
                    borders[0] = new LayoutBox(null);
                    autoBorder[0] = true;
                    decorateBorder(0);
                }
            }
            return borders[0];
        }
    }

    /**
     * Each setter ignores null, so a null entry keeps that slot's current border; the array needs
     * at least three entries.
     */
    public final void setBorders(LayoutBox[] boxes) {
        if (boxes != null) {
            setPlainBorder(boxes[0]);
            setSelectedBorder(boxes[1]);
            setFocusedBorder(boxes[2]);
        }
    }

    /**
     * Fills content from style only when missing and wraps with scrollBar and badge at most once
     * each, so repeated calls do not stack wrappers.
     */
    private void decorateBorder(int i) {
        if (borders[i] != null) {
            if (borders[i].content == null) {
                borders[i].content = style;
            }
            if (scrollBar != null && borders[i].scrollBar == null) {
                borders[i] = new LayoutBox(borders[i], scrollBar);
            }
            if (badge != null && borders[i].badge == null) {
                borders[i] = new LayoutBox(borders[i], badge);
            }
        }
    }

    public final void setPlainBorder(LayoutBox border) {
        if (border != null) {
            // Layout is marked changed only when the plain border is the one shown, since
            // isSelected is true in both states 1 and 2.
            boolean shouldInvalidate = !isSelected && border.differsFrom(borders[0]);
            borders[0] = border;
            autoBorder[0] = false;
            decorateBorder(0);
            if (shouldInvalidate) {
                onLayoutChanged();
            }
        }
    }

    private void setSelectedBorder(LayoutBox border) {
        if (border != null) {
            // The selected border is shown only in state 1, which means selected but not focused.
            boolean shouldInvalidate = isSelected && !focused && border.differsFrom(borders[1]);
            borders[1] = border;
            autoBorder[1] = false;
            decorateBorder(1);
            if (shouldInvalidate) {
                onLayoutChanged();
            }
        }
    }

    private void setFocusedBorder(LayoutBox border) {
        if (border != null) {
            boolean shouldInvalidate = focused && border.differsFrom(borders[2]);
            borders[2] = border;
            autoBorder[2] = false;
            decorateBorder(2);
            if (shouldInvalidate) {
                onLayoutChanged();
            }
        }
    }

    public final void setFocusable(boolean focusable) {
        if (this.focusable != focusable) {
            // Any selection is dropped before the item becomes unfocusable.
            if (this.focusable && isSelected) {
                setSelected(false);
            }
            this.focusable = focusable;
        }
    }

    /**
     * With a parent, selecting goes through the parent: the parent focuses this item and, if the
     * parent itself is not focused, the parent is selected in turn. Deselecting asks the parent to
     * unfocus only when this item is its focused item. Without a parent, selecting moves straight
     * to state 2 and deselecting moves to state 0.
     */
    public final void setSelected(boolean selected) {
        if (focusable && selected) {
            if (parent == null) {
                setState(2);
                return;
            }
            parent.focusItem(this);
            if (!((Component) parent).focused) {
                parent.setSelected(selected);
                return;
            }
            return;
        }
        if (parent != null) {
            Component focused = parent.focusedItem();
            if (focused != null && focused.equals(this)) {
                parent.unfocus();
                return;
            }
            return;
        }
        setState(0);
    }

    public final boolean isDisabled() {
        return disabled;
    }

    public final void setDisabled(boolean disabled) {
        this.disabled = disabled;
        invalidate();
    }

    public final int getState() {
        if (focused) {
            return 2;
        }
        return isSelected ? 1 : 0;
    }

    /**
     * Returns 0 when nothing changed, 1 when only a repaint is needed, and 2 when the item and its
     * parent were laid out again. A non-focusable item can only move to state 0.
     */
    protected int setState(int state) {
        int result = 0;
        if (getState() != state && (focusable || state == 0)) {
            // onStateChange runs before the flags change, so the subclass still sees the old state
            // through getState.
            boolean wantsLayout = onStateChange(state);
            // borders of the old state, compared with those of the new one
            LayoutBox previousBorders = getBorders();
            focused = (state == 0 || state == 1) ? false : true;
            isSelected = state != 0;
            boolean bordersChanged = previousBorders.differsFrom(getBorders());
            if (wantsLayout | bordersChanged) {
                // The old bounds are marked dirty before layout, because the size may shrink and
                // leave pixels to repaint.
                MainCanvas.getInstance().mergeDirtyRegion(getBoundsInternal());
                layout();
                if (parent != null) {
                    // The parent re-flows from this item onward, since its height may have
                    // changed.
                    parent.layoutFromItem(this);
                }
                result = 2;
            } else {
                result = 1;
            }
            invalidate();
        }
        return result;
    }

    protected abstract boolean onStateChange(int state);

    /**
     * Attaching to a parent discards any fixed size from setBounds, so the parent now drives the
     * size.
     */
    protected final void setParent(ScrollableList parent) {
        if (hasFixedSize) {
            fixedWidth = -1;
            fixedHeight = -1;
            hasFixedSize = false;
        }
        this.parent = parent;
        layout();
    }

    /**
     * Detaches from any parent; layout then uses these coordinates and sizes instead of the
     * parent's.
     */
    public final void setBounds(int x, int y, int fixedWidth, int fixedHeight) {
        this.x = x;
        this.y = y;
        hasFixedSize = true;
        parent = null;
        this.fixedWidth = fixedWidth;
        this.fixedHeight = fixedHeight;
        layout();
    }

    public void onLayoutChanged() {
        needsLayout = true;
    }

    /**
     * Example: width 200, left and right margin spans 10 each give innerWidth 180; padded spans 5
     * each leave 170 in contentWidth. With a parent and no fixed width, the width is the parent's
     * content width.
     */
    protected void layoutWidth() {
        // The parent is used only after it has a positive width, that is, after it has been laid
        // out itself.
        if (parent != null && ((Component) parent).width > 0) {
            width = fixedWidth <= 0 ? ((Component) parent).contentWidth : fixedWidth;
            innerWidth = width - getBorders().marginSpan(0) - getBorders().marginSpan(2);
            // When margins consume the whole width, contentWidth keeps its previous value.
            if (innerWidth <= 0) {
                innerWidth = 0;
                return;
            }
            int available = innerWidth - getBorders().paddedSpan(0) - getBorders().paddedSpan(2);
            getPreferredWidth();
            contentWidth = Math.max(0, available);
            return;
        }
        if (hasFixedSize) {
            if (fixedWidth > 0) {
                width = fixedWidth;
            }
            innerWidth = width - getBorders().marginSpan(0) - getBorders().marginSpan(2);
            contentWidth = innerWidth - getBorders().paddedSpan(0) - getBorders().paddedSpan(2);
        }
    }

    /**
     * With a parent and no fixed height, the content height is the preferred height capped by the
     * parent's content height minus this border's height, and the sizes are then built outward.
     * Example: parent content 100 and border 20 give a cap of 80; a preferred height of 28 gives
     * 28, a preferred height of 120 gives 80, and 0 gives 80. If the parent's content height is 0,
     * the preferred height is used uncapped.
     */
    protected void layoutHeight() {
        if (parent != null && ((Component) parent).width > 0) {
            if (fixedHeight <= 0) {
                int parentHeight = ((Component) parent).contentHeight <= 0 ? 0 : ((Component) parent).contentHeight - getBorders().height();
                int preferredHeight = getPreferredHeight();
                int result = 0;
                if (preferredHeight > 0) {
                    if (parentHeight <= 0) {
                        result = preferredHeight;
                    } else {
                        result = Math.max(0, Math.min(parentHeight, preferredHeight));
                    }
                } else {
                    result = Math.max(0, parentHeight);
                }
                contentHeight = result;
                innerHeight = contentHeight + getBorders().paddedSpan(1) + getBorders().paddedSpan(3);
                height = innerHeight + getBorders().marginSpan(1) + getBorders().marginSpan(3);
                return;
            }
            // A fixed height is worked inward: margins are subtracted to get innerHeight, then
            // padding to get contentHeight.
            height = fixedHeight;
            innerHeight = height - getBorders().marginSpan(1) - getBorders().marginSpan(3);
            if (innerHeight <= 0) {
                innerHeight = 0;
                return;
            }
            getPreferredHeight();
            contentHeight = innerHeight - getBorders().paddedSpan(1) - getBorders().paddedSpan(3);
            return;
        }
        // Without a parent, a non-positive fixed height keeps whatever height was set before.
        if (hasFixedSize) {
            if (fixedHeight > 0) {
                height = fixedHeight;
            }
            innerHeight = height - getBorders().marginSpan(1) - getBorders().marginSpan(3);
            contentHeight = innerHeight - getBorders().paddedSpan(1) - getBorders().paddedSpan(3);
        }
    }

    /**
     * Order matters: horizontal position, then vertical position, then sizes. The content offsets
     * are recomputed last because vertical alignment needs innerHeight and contentHeight from
     * layoutHeight.
     */
    public void layout() {
        boolean hasParent = false;
        // Counts as parented only once the parent has a positive width; before that, an item
        // without a fixed size skips layout entirely.
        if (parent != null && ((Component) parent).width > 0) {
            hasParent = true;
        }
        if (hasParent || hasFixedSize) {
            needsLayout = false;
            // A parented item sits at x 0 in its parent's coordinates, and its absolute position
            // comes from getOffsetX.
            int newX = hasParent ? 0 : x;
            boolean changed = false;
            if (x != newX) {
                MainCanvas.getInstance().mergeDirtyRegion(getBoundsInternal());
                x = newX;
                changed = true;
            }
            int newInnerX = x + getBorders().marginSpan(0);
            if (innerX != newInnerX) {
                innerX = newInnerX;
                changed = true;
            }
            layoutHorizontal();
            if (changed) {
                dirtyBounds = true;
                onPositionChanged();
                invalidate();
            }
            // Recomputes innerY and contentY, because the border may have changed with the state.
            setY(y);
            layoutWidth();
            layoutHeight();
            layoutHorizontal();
            layoutVertical();
        }
        // The caches are marked stale even when layout was skipped, so offsets are re-read from
        // the parent later.
        dirtyBounds = true;
        dirtyX = true;
        dirtyY = true;
    }

    /**
     * x and y are the drawing position of the outer box. Content is drawn at the same offset from
     * contentX and contentY; for example, x 5, this.x 0 and contentX 10 draw the content at 15.
     * Nothing is drawn when the item is disabled or the clip is null.
     */
    public final void paint(Graphics graphics, int x, int y, Rect clip) {
        if (!disabled) {
            if (needsLayout) {
                layout();
            }
            if (clip != null) {
                Rect intersection = Rect.intersect(clip, getBoundsInternal());
                if (intersection != null) {
                    getBorders().paint(graphics, x, y, getState(), intersection, this);
                    // This is the same lazy rebuild as getBoundsInternal; clipBounds must be
                    // current before the intersection below.
                    if (dirtyBounds || dirtyX || dirtyY) {
                        bounds = new Rect(this.x + getOffsetX(), this.y + getOffsetY(), width, height);
                        clipBounds = new Rect(contentX + getOffsetX(), contentY + getOffsetY(), contentWidth, contentHeight);
                        dirtyBounds = false;
                    }
                    Rect result = Rect.intersect(intersection, clipBounds);
                    if (result != null) {
                        paintContent(graphics, x - this.x + contentX, y - this.y + contentY, result);
                    }
                }
            }
        }
    }

    protected abstract void paintContent(Graphics graphics, int x, int y, Rect clip);

    public final void lockBounds() {
        boundsUnlocked = false;
    }

    public final void unlockBounds() {
        boundsUnlocked = true;
    }

    /**
     * Returns the area to repaint. This is the whole bounds when needsRedraw is set, otherwise the
     * subclass's computeBounds limited to the bounds, or null. Any exception is printed and the
     * value reached so far is returned.
     */
    public final Rect getClipBounds() {
        Rect result = null;
        try {
            if (boundsUnlocked) {
                LayoutBox borders = getBorders();
                Rect intersection = null;
                if (borders.content != null) {
                    intersection = Rect.union(null, borders.content.getBounds());
                }
                if (borders.border != null) {
                    intersection = Rect.union(intersection, borders.border.getBounds());
                }
                // If either the content or the border reports bounds, the whole item is repainted.
                if (intersection != null) {
                    needsRedraw = true;
                }
                result = computeBounds();
            }
            if (needsRedraw) {
                needsRedraw = false;
                result = getBoundsInternal();
            } else if (result != null) {
                result = Rect.intersect(result, getBoundsInternal());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    protected abstract Rect computeBounds();

    public void invalidate() {
        needsRedraw = true;
    }

    /**
     * Marks the cached offsets from the parent stale, after the parent moved or scrolled.
     */
    public void refreshItems() {
        dirtyX = true;
        dirtyY = true;
    }

    public void onShown() {
    }

    /**
     * Absolute bounds are rebuilt only when a dirty flag is set; clipBounds is refreshed together
     * with them.
     */
    private Rect getBoundsInternal() {
        if (dirtyBounds || dirtyX || dirtyY) {
            bounds = new Rect(x + getOffsetX(), y + getOffsetY(), width, height);
            clipBounds = new Rect(contentX + getOffsetX(), contentY + getOffsetY(), contentWidth, contentHeight);
            dirtyBounds = false;
        }
        return bounds;
    }

    public final int getAbsoluteX() {
        return x + getOffsetX();
    }

    /**
     * The absolute x of the parent plus its left border span, recomputed only after dirtyX is set.
     */
    private int getOffsetX() {
        if (dirtyX) {
            dirtyX = false;
            offsetX = parent == null ? 0 : parent.getAbsoluteX() + parent.getBorders().span(0);
        }
        return offsetX;
    }

    public final int getAbsoluteY() {
        return y + getOffsetY();
    }

    private int getOffsetY() {
        if (dirtyY) {
            dirtyY = false;
            // The parent's scroll offset is subtracted, so scrolling moves items up. Example:
            // parent absolute y 50, top span 4 and scroll 30 give offsetY 24.
            offsetY = parent == null ? 0 : (parent.getAbsoluteY() + parent.getBorders().span(1)) - parent.getScrollOffset();
        }
        return offsetY;
    }

    public final boolean handleInput(int key, int press) {
        // A disabled item consumes no key, and its listener is not called.
        if (disabled) {
            return false;
        }
        // Keys the item takes are consumed here; only the others reach the listener.
        if (!processKey(key, press)) {
            return listener != null ? listener.handle(this, key, press) : false;
        }
        return true;
    }

    public final void setListener(KeyListener listener) {
        this.listener = listener;
    }

    /**
     * Press codes 0 and 2 count; any other code does not.
     */
    public static boolean isPressOrRepeat(int press) {
        return press == 0 || press == 2;
    }

    public abstract boolean processKey(int key, int press);

    /**
     * contentX changes only with innerX or the left padding, and a change marks the bounds dirty.
     */
    private void layoutHorizontal() {
        int newContentX = innerX + getBorders().paddedSpan(0);
        if (contentX != newContentX) {
            dirtyBounds = true;
            contentX = newContentX;
        }
    }

    /**
     * Example: innerY 10, top padding 2, innerHeight 40, contentHeight 20 and centred alignment
     * give 12 + 10 = 22.
     */
    private void layoutVertical() {
        int i = innerY + getBorders().paddedSpan(1);
        switch (verticalAlign) {
            case 1:
                i += (innerHeight - contentHeight) >> 1;
                break;
            case 2:
                i += innerHeight - contentHeight;
                break;
        }
        if (contentY != i) {
            dirtyBounds = true;
            contentY = i;
        }
    }

    /**
     * Sets the verticalAlign field used by layoutVertical and recomputes contentY at once, without
     * a full layout.
     */
    public final void setAlignment(int alignment) {
        if (this.verticalAlign != alignment) {
            this.verticalAlign = alignment;
            layoutVertical();
        }
    }

    public final void setTag(Object tag) {
        this.tag = tag;
    }

    public final Object getTag() {
        return tag;
    }

    /**
     * Updates the content of existing borders; borders created later receive it through
     * decorateBorder.
     */
    public final void setStyle(LayoutNode style) {
        this.style = style;
        if (borders[0] != null) {
            borders[0].content = style;
        }
        if (borders[1] != null) {
            borders[1].content = style;
        }
        if (borders[2] != null) {
            borders[2].content = style;
        }
    }

    /**
     * Each existing border is rewrapped through its setter, so the rule that the shown border
     * triggers onLayoutChanged still applies.
     */
    protected final void setScrollBar(PaintableItem scrollBar) {
        this.scrollBar = scrollBar;
        if (borders[0] != null && borders[0].scrollBar != this.scrollBar) {
            setPlainBorder(new LayoutBox(borders[0], this.scrollBar));
        }
        if (borders[1] != null && borders[1].scrollBar != this.scrollBar) {
            setSelectedBorder(new LayoutBox(borders[1], this.scrollBar));
        }
        if (borders[2] != null && borders[2].scrollBar != this.scrollBar) {
            setFocusedBorder(new LayoutBox(borders[2], this.scrollBar));
        }
    }

    /**
     * Every call creates a new ImageLayout, so each existing border differs from it and is
     * rewrapped.
     */
    public final void setBadge(LayoutNode node, int edge, boolean fixed, int padding) {
        this.badge = new ImageLayout(node, edge, fixed, padding);
        if (this.borders[0] != null && this.borders[0].badge != this.badge) {
            setPlainBorder(new LayoutBox(this.borders[0], this.badge));
        }
        if (this.borders[1] != null && this.borders[1].badge != this.badge) {
            setSelectedBorder(new LayoutBox(this.borders[1], this.badge));
        }
        if (this.borders[2] != null && this.borders[2].badge != this.badge) {
            setFocusedBorder(new LayoutBox(this.borders[2], this.badge));
        }
    }
}
