/*
 * A list row that draws an icon and a one-line title when unfocused and, when focused, a taller
 * layout with the title above a second label. The constructor fixes every position once. Labels
 * get textWidth minus the icon width and a 5-pixel gap, unfocused content is centred in 28 pixels
 * less the plain border height, and focused content fits in 42 pixels, with subGap shrunk until 4
 * pixels stay free. onStateChange switches height and label scrolling, and paintContent chooses
 * offsets by getState.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 列表项：未获得焦点时显示图标和标题，获得焦点时再显示副标题
 */
public final class TwoLineListItem extends Component {

    /**
     * Loaded once from the resource cache and shared by every instance; getIconForType and
     * getIconForCode choose among these.
     */
    private final static ImageWidget icon20
            = ResourceManager.getCachedBitmap("list_icon_20", false);
    private final static ImageWidget icon17
            = ResourceManager.getCachedBitmap("list_icon_17", false);
    private final static ImageWidget icon07
            = ResourceManager.getCachedBitmap("list_icon_07", false);
    private final static ImageWidget panelIcon05
            = ResourceManager.getCachedBitmap("panel_three_icon_05", false);
    private final static ImageWidget icon11
            = ResourceManager.getCachedBitmap("list_icon_11", false);

    /**
     * The constructor reduces this while the focused layout would leave fewer than 4 spare pixels,
     * stopping at 0.
     */
    private int subGap = 2; // 标题与副标题间的距离

    private final static int[] noMargins = new int[]{0, 0, 0, 0};
    /**
     * The first and third values, 10 each, are subtracted from the skin width to get textWidth;
     * the second and fourth, both 0, are subtracted from 42 to get the focused content height.
     */
    private final static int[] sidePadding = new int[]{10, 0, 10, 0};

    /**
     * Both borders share the same margins and padding; only the focused one carries a skin.
     */
    private final static LayoutBox plainBorder = new LayoutBox(noMargins, sidePadding, null);
    private final static LayoutBox focusBorder = new LayoutBox(noMargins, sidePadding, PlayerMenu.listFocusSkin2);

    /**
     * Built from the skin's minimum width minus the left and right padding in sidePadding.
     */
    private final int textWidth
            = PlayerMenu.listFocusSkin2.getMinWidth()
            - sidePadding[0] - sidePadding[2];

    /**
     * Border heights, added back to the content heights when onStateChange sets the total height.
     */
    private final int unFocusLayoutHeight, focusLayoutHeight;

    private final ScrollingLabel title;
    private ImageWidget icon;
    private final ScrollingLabel content;
    private final int unFocusContentHeight;
    private final int focusContentHeight;
    private final int iconWidth;

    // layout
    private final int iconY, titleY, contentY, titleIconY, focusIconY;

    public TwoLineListItem(String title, ImageWidget icon, String content) {
        // State 0 uses the plain border and state 2 the focused one; slot 1 is null.
        setBorders(new LayoutBox[]{
            plainBorder, null, focusBorder
        });

        this.title = new ScrollingLabel(title, PlayerMenu.sharedStyle);
        this.title.onFocusGained(true);
        this.content = new ScrollingLabel(content, PlayerMenu.sharedStyle);
        this.content.onFocusGained(true);
        lockBounds();
        // A null icon falls back to panelIcon05, so iconWidth can always be read here; setIcon may
        // later set null, which paintContent checks.
        if (icon == null) {
            this.icon = panelIcon05;
        } else {
            this.icon = icon;
        }
        this.iconWidth = this.icon.getMinWidth();

        // Both labels get the width left after the icon and the 5-pixel gap that paintContent also
        // places between them.
        this.title.setWidth(this.textWidth - this.iconWidth - 5);
        this.content.setWidth(this.textWidth - this.iconWidth - 5);
        int titleHeight = this.title.getMinHeight();
        int contentHeight = this.content.getMinHeight();
        this.title.setHeight(titleHeight);
        this.content.setHeight(contentHeight);
        this.unFocusLayoutHeight = plainBorder.height();
        this.focusLayoutHeight = focusBorder.height();

        // The plain border plus unfocused content always totals 28 pixels. Focused content is 42
        // minus the vertical padding, which is 0, so it stays 42.
        this.unFocusContentHeight = 28 - this.unFocusLayoutHeight;
        this.focusContentHeight = 42 - sidePadding[1] - sidePadding[3];

        // 未获得焦点时图标与标题垂直居中
        this.iconY
                = (this.unFocusContentHeight
                - this.icon.getMinHeight()) >> 1;
        // For example, with 24 pixels of content height and a 16-pixel title, the title starts at
        // (24-16)>>1 = 4.
        this.titleIconY
                = (this.unFocusContentHeight
                - titleHeight) >> 1;
        // With two 18-pixel labels the spare space is 42-36-2 = 4, so subGap stays 2. With two
        // 19-pixel labels it is 42-38-2 = 2, so subGap drops to 0, leaving 4.
        while (this.focusContentHeight - titleHeight - contentHeight - this.subGap < 4 && this.subGap > 0) {
            this.subGap--;
        }
        int spaceY = this.focusContentHeight - titleHeight - contentHeight - this.subGap;
        // Half the spare space goes above the title, clamped to 0 when the labels overflow, and
        // the focused icon aligns with the title top.
        int spaceDiv = (spaceY) >> 1;
        this.titleY = spaceDiv < 0 ? 0 : spaceDiv;
        this.contentY = this.titleY + titleHeight + this.subGap;
        this.focusIconY = this.titleY;
    }

    protected final void paintContent(Graphics g, int x, int y, Rect clip) {
        // Any state other than 0 counts as focused.
        boolean focus = (getState() != 0);
        if (this.icon != null) {
            this.icon.render(g, x, y + (focus ? focusIconY : iconY), getState(), clip);
        }
        this.title.render(g, x + this.iconWidth + 5,
                y + (focus ? this.titleY : this.titleIconY),
                getState(), clip);
        // The second label is drawn only when focused.
        if (focus) {
            this.content.render(g, x + this.iconWidth + 5,
                    y + this.contentY, getState(), clip);
        }
    }

    public final int getPreferredWidth() {
        return this.textWidth;
    }

    /**
     * Returns only the content height, without the border that onStateChange includes.
     */
    public final int getPreferredHeight() {
        return (getState() == 0)
                ? this.unFocusContentHeight
                : focusContentHeight;
    }

    /**
     * When unfocused, the row shrinks to the 28-pixel total, locks its bounds and resets label
     * scrolling. When focused, it grows to 42 plus the focused border and unlocks. It always
     * returns true.
     */
    protected final boolean onStateChange(int state) {
        if (state == 0) {
            super.setHeight(this.unFocusContentHeight + this.unFocusLayoutHeight);
            lockBounds();
            this.title.resetScroll();
            this.content.resetScroll();
        } else {
            super.setHeight(this.focusContentHeight + this.focusLayoutHeight);
            unlockBounds();
            this.title.onFocusGained(true);
            this.content.onFocusGained(true);
        }
        return true;
    }

    /**
     * iconWidth, iconY and the label widths stay as computed from the constructor's icon.
     */
    public final void setIcon(ImageWidget icon) {
        this.icon = icon;
        invalidate();
    }

    /**
     * Returns null in every case.
     */
    protected final Rect computeBounds() {
        // refresh the layout when the icon or a label already has bounds
        if (this.icon != null && this.icon.getBounds() != null) {
            invalidate();
        }
        if (this.title.getBounds() != null) {
            invalidate();
        }
        if (this.content.getBounds() != null) {
            invalidate();
        }
        return null;
    }

    public final boolean processKey(int key, int press) {
        return false;
    }

    /**
     * Type 0 and any unlisted type fall back to the panel icon that the constructor also uses for
     * a null icon.
     */
    public static ImageWidget getIconForType(int type) {
        ImageWidget icon;
        switch (type) {
            case 1:
                icon = icon11;
                break;
            case 2:
                icon = icon11;
                break;
            case 5:
                icon = icon07;
                break;
            default:
                icon = panelIcon05;
        }
        return icon;
    }

    /**
     * Codes 101 to 106 use icon17, except 103, which uses icon20. Code -1 uses icon07, and every
     * other code gets the default panel icon.
     */
    public static ImageWidget getIconForCode(int tag) {
        ImageWidget icon;
        switch (tag) {
            case -1:
                icon = icon07;
                break;
            case 101:
            case 102:
            case 104:
            case 105:
            case 106:
                icon = icon17;
                break;
            case 103:
                icon = icon20;
                break;
            default:
                icon = panelIcon05;
        }
        return icon;
    }
}
