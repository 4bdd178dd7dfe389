package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Vertical scrolling container that renders, focuses, and scrolls through multiple list items. */
public class ScrollableList extends AbstractItem {

    // === Item storage ===

    private final Object lock = new Object();

    /**
     * Mutated only under lock in addItem, insertItem, clearItems and removeItem; reads elsewhere
     * take no lock.
     */
    private Vector items = new Vector();

    /**
     * -1 means nothing is focused; otherwise an index into items, shifted by insertItem and
     * removeItem to keep pointing at the same item.
     */
    private int focusIndex = -1;

    public boolean circular = false;

    private int scrollStep = 25;

    public boolean wrapAround = false;

    // === Scrolling ===

    private int pendingScroll = 0;

    /**
     * updateVisibleRange clamps this to the range 0 to max(0, contentHeight - getHeight()).
     */
    private int scrollOffset = 0;

    private LayoutNode emptyView;

    private int emptyHeight, emptyWidth;

    private int contentHeight = 0;

    /**
     * Together with lastVisible this caches the index range being drawn; first 0 and last -1 is an
     * empty range, so the visible-range loops do nothing.
     */
    private int firstVisible = 0;

    private int lastVisible = -1;

    // === Focus and input ===

    private boolean itemFocusEnabled = true;

    // === Custom key codes ===

    private int upKeyCode = -1;

    public static int upPresses = 0;

    private int downKeyCode = -1;

    public static int downPresses = 0;

    private int leftKeyCode = -1;

    public static int leftPresses = 0;

    private int rightKeyCode = -1;

    public static int rightPresses = 0;

    /* ===== Section: Query and access ===== */

    public final int itemCount() {
        return items.size();
    }

    public final Component itemAt(int index) {
        // Out-of-range indexes, including the -1 "no focus" value, return null instead of
        // throwing, so callers only need a null check.
        return (index < 0 || index >= items.size() ? null : (Component) items.elementAt(index));
    }

    public final Component focusedItem() {
        return itemAt(focusIndex);
    }

    private int indexOfItem(Component item) {
        for (int i = 0; i < items.size(); ++i) {
            // Compares with equals and returns the first match, so for duplicate entries only the
            // earliest index is ever found.
            if (items.elementAt(i).equals(item)) {
                return i;
            }
        }
        return -1;
    }

    public final int getFocusIndex() {
        return focusIndex;
    }

    protected final boolean onStateChange(int state) {
        return false;
    }

    public final int getPreferredHeight() {
        return -1;
    }

    public final int getPreferredWidth() {
        return -1;
    }

    /**
     * Returns -1 when no positive width is given or nothing has been laid out yet (contentHeight
     * 0).
     */
    public final int measureHeight(int widthFromParent) {
        if (widthFromParent > 0) {
            setBounds(0, 0, widthFromParent, 0);

            // Return the actual height of this item's content
            if (this.contentHeight > 0) {
                return contentHeight;
            }
        }

        return -1;
    }

    public final void refreshItems() {
        super.refreshItems();

        // Only the cached visible range is refreshed; items scrolled out of view are not touched.
        for (int i = firstVisible; i <= lastVisible; ++i) {
            Component item = itemAt(i);
            if (item != null) item.refreshItems();
        }
    }

    /**
     * Null when no visible item exists, for example on an empty list where lastVisible is -1.
     */
    public Rect computeBounds() {
        Rect settingRegion = null;

        for (int i = firstVisible; i <= lastVisible; ++i) {
            Component item = this.itemAt(i);
            if (item != null) settingRegion = Rect.union(settingRegion, item.getClipBounds());
        }
        return settingRegion;
    }

    /* ===== Section: Scrolling ===== */

    public final int getScrollOffset() {
        return scrollOffset;
    }

    /** Set an Item that this Item should display when there are no sub-Items. */
    public final void setEmptyView(LayoutNode emptyView) {
        this.emptyView = emptyView;
        if (this.emptyView == null) emptyWidth = emptyHeight = 0;
        else {
            emptyHeight = this.emptyView.getMinHeight();
            emptyWidth = this.emptyView.getMinWidth();
        }
    }

    public final void paintContent(Graphics g, int ox, int oy, Rect clip) {
        if (emptyView != null && items.size() == 0) {
            int h = emptyHeight, w = emptyWidth;
            if (h < 0) h = getHeight();
            if (w < 0) w = getWidth();
            emptyView.setWidth(w);
            emptyView.setHeight(h);

            // The >> 1 halves the leftover space to centre the view; a width of 100 and a view
            // width of 40 place it 30 px in.
            int x = ox + ((getWidth() - emptyView.getWidth()) >> 1);
            int y = oy + ((getHeight() - emptyView.getHeight()) >> 1);
            emptyView.render(g, x, y, 2, clip);
        } else {
            for (int i = firstVisible; i <= lastVisible; ++i) {
                Component item = itemAt(i);
                // Item positions are in content coordinates; subtracting scrollOffset converts
                // them to view coordinates.
                if (item != null) item.paint(g, ox + item.getX(), oy + item.getY() - scrollOffset, clip);
            }
        }
    }

    public final void onShown() {
        super.onShown();

        for (int i = 0; i < items.size(); ++i) {
            Component item = itemAt(i);
            if (item != null) item.onShown();
        }
    }

    public final void layout() {
        super.layout();

        layoutFrom(0);

        // The range reaches two items beyond each side of the visible range; max is exclusive and
        // capped at the item count.
        final int min = Math.max(0, firstVisible - 2), max = Math.min(items.size(), lastVisible + 2);

        for (int i = min; i < max; ++i) {
            Component item = itemAt(i);

            if (item != null) {
                item.layout();

                item.needsLayout = true;
                item.onLayoutChanged();

                item.needsRedraw = true;
                item.invalidate();
            }
        }

        // One step is two fifths of the view height; for a 200 px view, (200 << 1) / 5 = 80 px.
        scrollStep = (getHeight() << 1) / 5;

        // Layout runs again after resetting to the top so the visible range matches offset 0
        // before a focus target is chosen.
        scrollTo(0);

        layoutFrom(0);

        // Has no effect if an item is already focused.
        focusFirstSelectable();
    }

    public final void onLayoutChanged() {
        final int min = Math.max(0, firstVisible - 2), max = Math.min(items.size(), lastVisible + 2);

        for (int i = min; i < max; ++i) {
            Component item = itemAt(i);

            if (item != null) {
                item.needsLayout = true;
                item.onLayoutChanged();
            }
        }
    }

    protected final void markVisibleRedraw() {
        final int min = Math.max(0, firstVisible - 2), max = Math.min(items.size(), lastVisible + 2);

        for (int i = min; i < max; ++i) {
            Component item = itemAt(i);

            if (item != null) {
                item.needsRedraw = true;
                item.invalidate();
            }
        }
    }

    /** Get the total pixel height of this item's content, including all sub-Items.
     *
     * @return  the height of the content in pixels */
    public final int getTotalHeight() {
        return contentHeight;
    }

    /** Lets the superclass change the state; if it did, state 2 is passed on to the focused
     * item, or focuses the first selectable item, and any other state sets the focused item's state
     * to 1. When item focus is disabled the focused item loses focus instead.
     *
     * @param   state   the new state
     * @return  the superclass's result */
    protected final int setState(int state) {
        int result = 0;

        // The focused item is only updated when the superclass reports the state as changed
        // (non-zero).
        if ((result = super.setState(state)) != 0) {
            final Component item = focusedItem();

            if (state == 2) {
                if (itemFocusEnabled) {
                    if (item != null) {
                        item.setState(2);
                    } else {
                        scrollTo(0);
                        focusFirstSelectable();
                    }
                } else {
                    unfocus();
                    scrollTo(0);
                    focusFirstSelectable();
                }
            } else {
                if (item != null) {
                    if (itemFocusEnabled) {
                        item.setState(1);
                    } else unfocus();
                }
            }
        }

        return result;
    }

    /** Updates cached index values of the first and last visible items, depending on the items laid
     * out at the current scroll offset. */
    private void updateVisibleRange() {
        // The index values to calculate
        int first = 0, last = items.size() - 1;

        // Keep scroll offset within the valid range
        int maxOffset = Math.max(0, contentHeight - getHeight());

        // Any clamp below forces a redraw and refresh of the visible items before the range is
        // searched again.
        boolean reinitVisibleRange = false;

        if (scrollOffset > maxOffset) {
            scrollOffset = maxOffset;
            reinitVisibleRange = true;
        }

        if (scrollOffset < 0) {
            scrollOffset = 0;
            reinitVisibleRange = true;
        }

        if (reinitVisibleRange) {
            needsRedraw = false;

            markVisibleRedraw();
            refreshItems();
        }

        //
        // Find the first visible Component
        //

        Component prev = itemAt(firstVisible);

        // If the current first visible item still reaches below the scroll offset, search upwards
        if (prev != null && (prev.getY() + prev.getHeight()) > scrollOffset) {
            first = firstVisible;

            // Walks upwards until an item starting at or above the offset is found; if none is
            // found, first stays at the old firstVisible.
            for (int i = firstVisible; i >= 0; --i) {
                final Component item = itemAt(i);

                if (item != null && item.getY() <= scrollOffset) {
                    first = i;

                    break;
                }
            }
        } else {
            // When the cached index no longer points at an item, the search restarts from the top.
            for (int i = ((prev == null) ? 0 : firstVisible); i < items.size(); ++i) {
                final Component item = itemAt(i);

                if (item != null && (item.getY() + item.getHeight()) > scrollOffset) {
                    first = i;

                    break;
                }
            }
        }

        firstVisible = first;

        //
        // Find the last visible Component
        //

        Component next = itemAt(lastVisible);

        // If the current last visible item starts above the bottom edge, search downwards
        if (next != null && (next.getY() < (scrollOffset + getHeight()))) {
            // Finds the first item whose bottom reaches the bottom edge of the view; if none does,
            // last stays at the final index.
            for (int i = lastVisible; i < items.size(); ++i) {
                final Component item = itemAt(i);

                if (item != null
                        && (item.getY() + item.getHeight()) >= (scrollOffset + getHeight())) {
                    last = i;

                    break;
                }
            }
        }
        // Otherwise search upwards
        else {
            // Without a valid cached index the search starts from the final item.
            for (int i = ((next == null) ? items.size() - 1 : lastVisible); i >= 0; --i) {
                final Component item = itemAt(i);

                if (item != null && (item.getY() < (scrollOffset + getHeight()))) {
                    last = i;

                    break;
                }
            }
        }

        lastVisible = last;
    }

    /** Lays out the given item and all later items again.
     *
     * @param   item    the first Component to lay out */
    public final void layoutFromItem(Component item) {
        layoutFrom(indexOfItem(item));
    }

    /** Invalidates the layout of the given and all later items, and refreshes everything visible to be
     * placed at their new positions.
     *
     * @param   firstInvalid    the index of the first invalid Component */
    private void layoutFrom(int firstInvalid) {
        if (items.size() == 0) {
            contentHeight = 0;
            return;
        }

        // Out-of-range indexes, such as the -1 returned by indexOfItem for an item not in the
        // list, change nothing.
        if (firstInvalid < 0 || firstInvalid >= items.size()) return;

        // Content height resumes at the bottom of the preceding item; one at y 40 with height 20
        // gives 60. The slot before firstInvalid is expected to hold an item.
        contentHeight = (firstInvalid == 0) ? 0 : itemAt(firstInvalid - 1).getY()
                        + itemAt(firstInvalid - 1).getHeight();

        for (int i = firstInvalid; i < items.size(); ++i) {
            final Component item = itemAt(i);

            if (item != null) {
                item.setY(contentHeight);
                contentHeight += item.getHeight();
            }
        }

        //
        // Update the cached scroll info
        //

        updateVisibleRange();
        refreshItems();
    }

    /** Immediately sets the scroll offset to the exact value specified, and lays out any items
     * affected.
     *
     * @param   y   the y-coordinate
     * @return  {@code true} if the scroll offset was changed */
    public final boolean scrollTo(int y) {
        // Converts the absolute target into a delta; at offset 50, a target of 20 gives -30, which
        // scrollBy turns into an upward scroll of 30.
        return scrollBy(true, y - scrollOffset);
    }

    /** Scrolls the contents of this container by an integer number of pixels in a given direction,
     * immediately updating the scroll offset and layout.
     *
     * @param   direction   {@code true} to scroll towards the end of the list, {@code false} towards
     *                      the start
     * @param   amount      the number of pixels to scroll; a negative amount reverses the direction
     * @return  {@code true} if the scroll offset was changed, else {@code false} */
    private boolean scrollBy(boolean direction, int amount) {
        boolean ok = false;

        // Normalises to a positive amount so that only the direction flag decides the sign.
        if (amount < 0) {
            direction = !direction;
            amount *= -1;
        }

        if (amount > 0) {
            if (direction == true) {
                int maxOffset = Math.max(0, contentHeight - getHeight());

                if (scrollOffset != maxOffset) {
                    scrollOffset += amount;

                    // Reaching the end pins lastVisible to the final index before the visible
                    // range is searched again.
                    if (scrollOffset >= maxOffset) {
                        scrollOffset = maxOffset;
                        lastVisible = items.size() - 1;
                    }

                    ok = true;
                }
            } else {
                if (scrollOffset != 0) {
                    scrollOffset -= amount;

                    // Reaching the top likewise pins firstVisible to 0.
                    if (scrollOffset <= 0) {
                        scrollOffset = 0;
                        firstVisible = 0;
                    }

                    ok = true;
                }
            }
        }

        if (ok) {
            //
            // Update first and last visible indexes
            //

            updateVisibleRange();

            //
            // Redraw and refresh
            //

            needsRedraw = false;
            markVisibleRedraw();
            refreshItems();
        }

        return ok;
    }

    /** Scrolls the view up or down a page's worth. With {@code dir} false the first visible item is
     * focused and its bottom edge scrolled to the bottom of the view; with {@code dir} true the last
     * visible item is focused and its top edge scrolled to the top. If neither focus nor offset end
     * up as intended, the item at the other edge is tried.
     *
     * @param   dir     the direction to scroll
     * @return  {@code true} if an update was made */
    public final boolean pageScroll(boolean dir) {
        // With fewer than two items there is nothing to page between.
        if (items.size() < 2) return false;

        // These snapshots decide the return value at the end.
        int offset = scrollOffset, focus = focusIndex;

        if (dir == false) {
            int y = 0;

            //
            // Focus the first visible item
            //

            setFocus(firstVisible);

            //
            // Now scroll so that the item's bottom edge is at the bottom of the view
            //

            y = focusedItem().getY() + focusedItem().getHeight() - getHeight();

            scrollTo(y);

            // Falls back to the opposite edge only when both the focus and the offset missed their
            // targets.
            if (focusIndex != firstVisible && scrollOffset != y) {
                setFocus(lastVisible);

                scrollTo(focusedItem().getY() + focusedItem().getHeight() - getHeight());
            }
        } else {
            int y = 0;

            //
            // Focus the last visible item
            //

            setFocus(lastVisible);

            //
            // Now scroll to the item's top edge
            //

            y = focusedItem().getY();

            scrollTo(y);

            // The same fallback applies in this direction, this time to the first visible item.
            if (focusIndex != lastVisible && scrollOffset != y) {
                //
                // Repeat with the first visible item
                //

                setFocus(firstVisible);

                scrollTo(focusedItem().getY());
            }
        }

        if (offset != scrollOffset || focus != focusIndex) {
            refreshItems();

            return true;
        } else return false;
    }

    /** Scrolls to the very bottom or to the very top.
     *
     * @param   dir {@code true} for the bottom, {@code false} for the top
     * @return  {@code true} if an update was made */
    public final boolean scrollToEdge(boolean dir) {
        if (items.size() < 2) return false;

        int offset = scrollOffset, focus = focusIndex;

        if (dir) {
            //
            // Focus the last item (regardless of whether or not it is focusable) and scroll to its bottom
            // edge
            //

            setFocus(items.size() - 1);

            this.scrollTo(focusedItem().getY() + focusedItem().getHeight() - getHeight());
        } else {
            //
            // Focus the first item and scroll to the top
            //

            setFocus(0);

            this.scrollTo(0);
        }

        if (offset != scrollOffset || focus != focusIndex) {
            refreshItems();

            return true;
        } else return false;
    }

    /** Focuses a specific item in the list, if it is in the list and not already focused.
     *
     * @param   item    the Component to focus */
    public final void focusItem(Component item) {
        setFocus(indexOfItem(item));
    }

    /** Focuses the first <em>focusable</em> visible Component, if nothing is focused and this list is
     * focusable. */
    private void focusFirstSelectable() {
        final int start = firstVisible;

        // Only the visible range is searched; the item's own focus state is set directly, without
        // scrolling.
        if (focusIndex == -1
                && isFocusable()) for (int i = start; i <= lastVisible; ++i) {
            final Component item = itemAt(i);

            if (item != null && item.isFocusable()) {
                focusIndex = i;

                item.setState(2);

                break;
            }
        }
    }

    /* ===== Section: Content modifiers ===== */

    /** Append an item to the end of the item list. */
    public void addItem(Component item) {
        // Appending places the item at the current content end, so no other item needs layout
        // again.
        synchronized (lock) {
            items.addElement(item);
            item.setParent(this);

            item.setY(contentHeight);
            contentHeight += item.getHeight();

            //
            // Update the cached visible range, maybe focus the first visible item
            //

            updateVisibleRange();

            // Auto-focus happens only while the view is at the top and the new item starts within
            // the first screen.
            if (focusIndex == -1
                    && item.isFocusable()
                    && scrollOffset == 0
                    && item.getY() < getHeight())
                focusFirstSelectable();

            refreshItems();
        }
    }

    /** Inserts the given Component at the <em>index</em>'th position of the item list.
     *
     * @param   index   the position to insert at
     * @param   item    the Component to insert */
    public final void insertItem(int index, Component item) {
        // Appending at index == size is delegated to addItem before the lock is taken here;
        // addItem takes the lock itself.
        if (index == items.size()) {
            addItem(item);

            return;
        }

        synchronized (lock) {
            // Any other out-of-range index is ignored.
            if (index < 0 || index >= items.size()) return;

            items.insertElementAt(item, index);

            // An insert at or before the focused index pushes the focused item down by one.
            if (focusIndex != -1 && index <= focusIndex) ++focusIndex;

            item.setParent(this);

            layoutFrom(index);

            if (focusIndex == -1
                    && item.isFocusable()
                    && scrollOffset == 0
                    && item.getY() < getHeight()) focusFirstSelectable();

            refreshItems();
        }
    }

    /** Clears all Item2s from this list, and resets the cached bounds parameters. */
    public final void clearItems() {
        synchronized (lock) {
            items.removeAllElements();

            focusIndex = -1;
            contentHeight = 0;

            firstVisible = 0;
            lastVisible = -1;
            scrollOffset = 0;

            needsRedraw = false;
            markVisibleRedraw();

            refreshItems();
        }
    }

    /** Removes the Component at the given index. */
    public final void removeItem(int index) {
        if (index < 0 || index >= items.size()) return;

        // Removing the only item is the same as clearing the list, which also resets scroll and
        // focus state.
        if (items.size() <= 1) {
            clearItems();

            return;
        }

        synchronized (lock) {
            // Focus is moved off the item being removed first, preferring the next item and using
            // the previous one for the last index.
            if (index == this.focusIndex) {
                if (index < items.size() - 1) focusNext();
                else focusPrevious();
            }

            // Still focused here means no neighbour could take focus, so focus is dropped and
            // reassigned after layout.
            if (index == this.focusIndex) {
                unfocus();

                this.contentHeight -= itemAt(index).getHeight();

                items.removeElementAt(index);

                layoutFrom(index);

                focusFirstSelectable();
            } else {
                this.contentHeight -= itemAt(index).getHeight();

                items.removeElementAt(index);

                // Indexes after the removed one shift down by one.
                if (this.focusIndex > index) --this.focusIndex;

                layoutFrom(index);

                markVisibleRedraw();
            }

            refreshItems();
        }
    }

    /** Removes focus from the currently focused Component. */
    public final void unfocus() {
        Component item = focusedItem();

        // focusIndex is reset only when a focused item exists.
        if (item != null) {
            item.setState(0);

            focusIndex = -1;
        }
    }

    /* ===== Section: Event processing ===== */

    /* ===== Section: Input ===== */

    /** Specifies the key code that scrolls up by a page.
     *
     * @param keyCode the key press code to map */
    public final void setUpKeyCode(int keyCode) {
        upKeyCode = keyCode;
    }

    /** Specifies the key code that scrolls down by a page.
     *
     * @param keyCode the key press code to map */
    public final void setDownKeyCode(int keyCode) {
        downKeyCode = keyCode;
    }

    /** Specifies the key code that jumps to the first item.
     *
     * @param keyCode the key press code to map */
    public final void setLeftKeyCode(int keyCode) {
        leftKeyCode = keyCode;
    }

    /** Specifies the key code that jumps to the last item.
     *
     * @param keyCode the key press code to map */
    public final void setRightKeyCode(int keyCode) {
        rightKeyCode = keyCode;
    }

    public boolean processKey(int keyCode, int keyAction) {
        // An empty list consumes no keys.
        if (items.size() <= 0) return false;

        // 如果存在焦点元素，优先让其处理按键
        Component focused = focusedItem();
        // The focused item gets the first chance at every key; it consumes the key by returning
        // true.
        if (focused != null && focused.handleInput(keyCode, keyAction)) {
            return true;
        }

        // 1. 系统键处理 (优先处理系统级导航)
        switch (keyCode) {
            // Key code 12 moves focus back; if the action is not accepted, control falls into the
            // 18 case, which checks the same action again.
            case 12:
                if (isPressOrRepeat(keyAction)) {
                    return focusPrevious();
                }
                // falls through
            case 18:
                if (isPressOrRepeat(keyAction)) {
                    return focusNext();
                }
                break;
        }

        // 2. 动态映射键处理
        if (keyCode == upKeyCode)  // 上方向键
        {
            // Press counters count action 0 only and are static, so they are shared by all lists.
            if (keyAction == 0) {
                upPresses++;  // 记录按下次数
            }

            if (isPressOrRepeat(keyAction)) {

                return pageScroll(false);

            }
        } else if (keyCode == downKeyCode)  // 下方向键
        {
            if (keyAction == 0) {
                downPresses++;
            }

            if (isPressOrRepeat(keyAction)) {

                return pageScroll(true);

            }
        } else if (keyCode == leftKeyCode)  // 左滚动键
        {
            // Edge jumps react only to action 0, not to isPressOrRepeat.
            if (keyAction == 0) {
                leftPresses++;
                return scrollToEdge(false);  // 滚动到顶部
            }
        } else if (keyCode == rightKeyCode)  // 右滚动键
        {
            if (keyAction == 0) {
                rightPresses++;
                return scrollToEdge(true);    // 滚动到底部
            }
        }

        // 3. 其他键未处理
        return false;
    }

    /* ===== Section: Utils ===== */

    /** Focuses the first <em>focusable</em> item above the currently focused item and scrolls to it.
     * If none is found, {@link #scrollBy(boolean,int)} is called to scroll up {@link #scrollStep}
     * pixels; if that fails and {@link #wrapAround} is set, focus wraps to the end of the list. */
    private boolean focusPrevious() {
        int nextIndex = 0;

        // First available item above the currently focused one
        int up = -1;

        //
        // Search for the first focusable item above the currently focused item
        //

        if (focusIndex == -1) nextIndex = lastVisible - 1;
        else nextIndex = focusIndex - 1;

        for (int i = nextIndex; i >= 0; --i) {
            final Component item = itemAt(i);

            if (item != null && item.isFocusable()) {
                up = i;

                break;
            }
        }

        if (up == -1) {
            // Wrap around to the end if nothing could be scrolled and wrapAround is set
            if (!scrollBy(false, scrollStep) && wrapAround) {
                int scrollOffset = this.scrollOffset,
                        focus = focusIndex;

                unfocus();

                int wrapIndex = -1;

                // Find the last focusable Component which overlaps the last page
                for (int i = items.size() - 1; i >= 0; --i) {
                    final Component item = itemAt(i);

                    if (item != null
                            && item.isFocusable()
                            && (item.getY() + item.getHeight() + getHeight() > contentHeight)) {
                        wrapIndex = i;

                        break;
                    }
                }

                if (wrapIndex >= 0) setFocus(wrapIndex);

                scrollTo(Math.max(0, contentHeight - getHeight()));

                // Reports an update if either the offset or the focus changed.
                return (scrollOffset != this.scrollOffset || focus != focusIndex);
            }

            return false;
        }

        //
        // Now we know we have something focusable above the current focus.
        //

        else {
            int max = scrollOffset + getHeight();

            // The distance is measured from the focused item's top, or from the view bottom when
            // nothing is focused.
            if (focusIndex != -1) max = Math.min(max, focusedItem().getY());

            //
            // If the item is at least a page above, scroll by one step instead of moving focus
            //

            Component item = itemAt(up);

            // A target a full page or more away is approached by step scrolling, so content in
            // between is shown first.
            if (item != null && (max - item.getY() - item.getHeight() >= getHeight()))
                return scrollBy(false, scrollStep);

            //
            // Decide whether the previous last visible item should be scrolled into view after
            // focusing
            //

            boolean okToScroll = true;

            Component last = itemAt(lastVisible);

            if (last != null && ((last.getY() + last.getHeight()) > (scrollOffset + getHeight()))) okToScroll = false;

            nextIndex = lastVisible;

            boolean moved = setFocus(up);

            if (okToScroll && nextIndex == lastVisible) {
                if (last != null && last.getY() + last.getHeight() <= scrollOffset + getHeight()) okToScroll = false;
            }

            if (okToScroll && focusedItem() != null && focusedItem().getY() == scrollOffset) okToScroll = false;

            if (okToScroll && scrollIntoView(nextIndex)) {
                scrollFocusIntoView();
            }

            return moved;
        }
    }

    /** Focuses the first <em>focusable</em> item below the currently focused item and scrolls to it.
     * If none is found, {@link #scrollBy(boolean,int)} is called to scroll down {@link #scrollStep}
     * pixels; if that fails and {@link #wrapAround} is set, focus wraps to the top of the list. */
    private boolean focusNext() {
        int nextIndex = 0;

        // First available item below the currently focused one
        int down = -1;

        int offset = 0;

        //
        // Search for the first focusable item below the currently focused item
        //

        if (focusIndex == -1) nextIndex = firstVisible + 1;
        else nextIndex = focusIndex + 1;

        for (int i = nextIndex; i < items.size(); ++i) {
            final Component item = itemAt(i);

            if (item != null && item.isFocusable()) {
                down = i;

                break;
            }
        }

        if (down == -1) {
            // Wrap around to the top if nothing could be scrolled and wrapAround is set
            if (!scrollBy(true, scrollStep) && wrapAround) {
                int scrollOffset = this.scrollOffset,
                        focus = focusIndex;

                unfocus();
                this.scrollTo(0);
                focusFirstSelectable();

                return (scrollOffset != this.scrollOffset || focus != focusIndex);
            } else {
                return false;
            }
        }

        //
        // Now we know we have something focusable below the current focus.
        //

        else {
            int min = scrollOffset;

            // The distance is measured from the focused item's bottom, or from the view top when
            // nothing is focused.
            if (focusIndex != -1) min = Math.max(min, focusedItem().getY() + focusedItem().getHeight());

            //
            // If the item is at least a page below, scroll by one step instead of moving focus
            //

            Component item = itemAt(down);

            if (item != null && (item.getY() - min >= getHeight())) {
                return scrollBy(true, scrollStep);
            }

            offset = scrollOffset;
            boolean moved = setFocus(down);

            // Remember, down is now the focused item
            item = itemAt(down);

            // If focusing scrolled back up although the item fits below the old offset, restore it
            if (offset > scrollOffset && item != null) {
                Component focusedItem = item;

                if ((focusedItem.getY() + focusedItem.getHeight()) <= (offset + getHeight())) {
                    this.scrollTo(offset);
                }
            }

            return moved;
        }
    }

    /** Sets the Item that is currently focused. If the given index is invalid or already focused,
     * this method does nothing.
     *
     * @param   index   the index of the item in this list
     * @return  {@code true} if the focus was changed */
    public boolean setFocus(int index) {
        // Returns false without unfocusing anything for an invalid index or a repeat of the
        // current one.
        if (index < 0 || index >= items.size() || index == focusIndex) return false;

        unfocus();

        focusIndex = index;

        Component item = focusedItem();

        if (item != null) {
            item.setState(2);

            scrollFocusIntoView();
        }

        return true;
    }

    /** Scrolls so that the given item's bottom edge is within the view if it lies below, or its top
     * edge if it lies above the scroll offset.
     *
     * @param   index   the index of the item to examine
     * @return  {@code true} if the scroll offset was changed */
    private boolean scrollIntoView(int index) {
        final Component item = itemAt(index);

        if (item != null) {
            int min = item.getY();
            int y;

            // Bottom edge first: for an item at y 300 with height 50 in a 200 px view, y = 150, so
            // the view scrolls to 150 if it is above that.
            if ((y = (min + item.getHeight() - getHeight())) > scrollOffset) return scrollTo(y);
            else if (min < scrollOffset) return scrollTo(min);
        }

        return false;
    }

    /** Scrolls the currently-focused item into view.
     *
     * @return  {@code true} if the scroll offset was changed */
    private boolean scrollFocusIntoView() {
        return scrollIntoView(focusIndex);
    }
}
