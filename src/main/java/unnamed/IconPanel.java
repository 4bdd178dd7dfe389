/*
 * Builds a fixed-height list entry on ImageLabel whose extra behavior depends on mode. Mode 1
 * attaches a badge icon that is visible only while checked. Mode 2 keeps the base title apart from
 * a " (n)" count suffix, so callers read and set the title without the count. A static block
 * preloads list bitmaps and builds two shared borders, and focus changes lock or unlock the bounds
 * and restart the label's scrolling.
 */
package unnamed;

/**
 * List entry that shows a check icon (mode 1) or a title followed by a count (mode 2).
 */
public final class IconPanel extends ImageLabel {
    private ScrollingLabel textLabel;
    private static final int[] ZERO_PADDING;
    private static final int[] PADDING;
    private static final LayoutBox PLAIN_BORDER;
    private static final LayoutBox ICON_BORDER;
    public final int mode;
    private final ImageWidget icon = ResourceManager.getCachedBitmap("panel_three_icon_07", false);
    private boolean checked = false;
    private String baseTitle;
    /**
     * Null until setCount runs; StringBuffer writes a null suffix as "null".
     */
    private String countSuffix;

    static {
        // load the list icons into the bitmap cache
        ResourceManager.getCachedBitmap("list_icon_20", false);
        ResourceManager.getCachedBitmap("list_icon_17", false);
        ResourceManager.getCachedBitmap("list_icon_07", false);
        ResourceManager.getCachedBitmap("panel_three_icon_05", false);
        ResourceManager.getCachedBitmap("list_icon_11", false);
        ZERO_PADDING = new int[]{0, 0, 0, 0};
        PADDING = new int[]{10, 0, 10, 0};
        PLAIN_BORDER = new LayoutBox(ZERO_PADDING, PADDING, null);
        ICON_BORDER = new LayoutBox(ZERO_PADDING, PADDING, PlayerMenu.listFocusSkin1);
    }

    public IconPanel(int mode, int desiredWidth, LayoutBox[] fixedBox, ImageWidget image, ScrollingLabel label) {
        super(0, null, image, label);
        // Of the three borders only the third carries the focus skin; the second slot is empty.
        setBorders(new LayoutBox[]{PLAIN_BORDER, null, ICON_BORDER});
        // Height is the focus skin minimum plus the top and bottom padding entries, which are zero
        // here.
        int height = PlayerMenu.listFocusSkin1.getMinHeight() + ZERO_PADDING[1] + ZERO_PADDING[3];
        setHeight(height);
        textLabel = label;
        textLabel.onFocusGained(true);
        this.mode = mode;
        switch (this.mode) {
            case 1:
                setBadge(icon, 2, true, 3);
                icon.setHeight(height);
                icon.setHidden(!checked);
                break;
            case 2:
                // The text the superclass already holds from the label becomes the base title.
                baseTitle = super.getText();
                break;
        }
        setAlignment(1);
        lockBounds();
    }

    public final boolean processKey(int keyCode, int event) {
        return false;
    }

    /**
     * State 0 locks the bounds and resets the label scroll; any other state unlocks them and
     * restarts focus scrolling; the change is always reported as handled.
     */
    protected final boolean onStateChange(int state) {
        if (state == 0) {
            lockBounds();
            textLabel.resetScroll();
        } else {
            unlockBounds();
            textLabel.onFocusGained(true);
        }
        return true;
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void setChecked(boolean check) {
        // Only mode 1 reacts, and only to a real change, which shows or hides the icon and
        // invalidates the entry.
        if (mode == 1 && checked != check) {
            checked = check;
            icon.setHidden(!checked);
            invalidate();
        }
    }

    public final String getText() {
        if (mode == 2) {
            return baseTitle;
        }
        return super.getText();
    }

    public final void setText(String str) {
        if (mode == 2) {
            if (str == null) {
                str = "";
            }
            baseTitle = str;
            super.setText(new StringBuffer().append(baseTitle).append(countSuffix).toString());
            return;
        }
        super.setText(str);
    }

    public final void setCount(int count) {
        if (mode == 2) {
            // E.g. count 12 with title "Songs" shows "Songs (12)", while getText still returns
            // "Songs".
            countSuffix = new StringBuffer(" (").append(count).append(")").toString();
            super.setText(new StringBuffer().append(baseTitle).append(countSuffix).toString());
        }
    }
}
