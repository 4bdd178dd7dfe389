/*
 * List row that pairs a dot icon with a scrolling text label and swaps the dot to show a checked
 * state.
 */
package unnamed;

public final class InfoText extends ImageLabel
{
    private boolean selected = false;
    /**
     * The icons are shared by every row: dot_02 marks checked and dot_01 unchecked.
     */
    private static final ImageWidget dotOnIcon = ResourceManager.getCachedBitmap("dot_02", false);
    private static final ImageWidget dotOffIcon = ResourceManager.getCachedBitmap("dot_01", false);

    private static final int[] zeroInsets = {0, 0, 0, 0};
    private static final int[] paddingValues = {10, 0, 10, 0};
    /**
     * Both styles share the same insets and padding; only the focus style adds a skin.
     */
    private static final LayoutBox normalStyle = new LayoutBox(zeroInsets, paddingValues,
            null);
    private static final LayoutBox focusStyle = new LayoutBox(zeroInsets, paddingValues,
            PlayerMenu.listFocusSkin1);

    
    public InfoText(String text)
    {
        super(0, null, dotOffIcon, new ScrollingLabel(text, PlayerMenu.sharedStyle));
        // Three border slots, the middle one null.
        this.setBorders(new LayoutBox[] {InfoText.normalStyle, null, InfoText.focusStyle});
        // Inset entries 1 and 3 are both 0, so the height equals the focus skin's minimum height.
        this.setHeight(PlayerMenu.listFocusSkin1.getMinHeight() + InfoText.zeroInsets[1]
                + InfoText.zeroInsets[3]);
        this.setAlignment(1);
    }

    
    /**
     * Replaces the image only when the state changes, so repeated calls with the same value do
     * nothing.
     */
    public final void setChecked(boolean selected)
    {
        if (this.selected != selected)
        {
            this.selected = selected;
            setImage(this.selected ? dotOnIcon : dotOffIcon);
        }
    }
}
