/*
 * List row for a DownloadTask, showing a state icon, the scrolling task name and a percentage.
 * When the row is selected or focused, it grows to a taller row with a progress bar and
 * "downloaded/total" size text. The polled computeBounds keeps the labels current: immediately on
 * a state change, every 6th poll while the task runs, and every 50th poll otherwise. Borders,
 * icons, the size style and the bottom fill are static.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Link extends Component {
    public final DownloadTask model;
    private int extraSpace = 0;
    private final int percentWidth;
    private final ScrollingLabel nameLabel;
    private final ScrollingLabel percentLabel;
    private final ScrollingLabel sizeLabel;
    private final int labelX;
    private final int sizeTextX;
    private int progressWidth;
    /**
     * One colour per state index; the size text is drawn with index 0 over the progress bar and
     * index 2 beyond it.
     */
    private static TextPainter sizeStyle = new TextPainter(null, new int[]{ColorPalette.TEXT_COLOR, ColorPalette.TEXT_COLOR, ColorPalette.DIM_COLOR});
    private boolean showingBytes;
    /**
     * Static, so it is created by the first row with that row's innerWidth.
     */
    private static FillableBox bottomFill;
    private FillableBox progressFill;
    /**
     * Each new row starts its tick counter at a different count, so rows reach multiples of 6 or
     * 50 on different polls.
     */
    private static int instanceCount = 0;
    private int tickCounter;
    /**
     * Starts at 1, so the first poll for a task in any other state refreshes the labels at once.
     */
    private int lastState = 1;
    private long lastLoaded = 0;
    private long lastTotal = 0;
    private static final LayoutBox plainBorder;
    private static final LayoutBox focusBorder;
    private final int plainHeight;
    private final int focusHeight;
    private final int rowHeight;
    private final int rowAreaHeight;
    private final int iconYNormal;
    private final int iconYFocused;
    private final int textYNormal;
    private final int textYFocused;
    private final int bottomRowY;
    /**
     * The focus skin's minimum width less the left and right insets of 10 each; for example, a
     * skin 240 wide gives 220.
     */
    private final int innerWidth = PlayerMenu.listFocusSkin2.getMinWidth() - PADDING_VALUES[0] - PADDING_VALUES[2];
    private static ImageWidget[] listIcons;
    private static final int[] ZERO_PADDING;
    private static final int[] PADDING_VALUES;

    static {
        listIcons = new ImageWidget[]{ResourceManager.getCachedBitmap("list_icon_08", false), ResourceManager.getCachedBitmap("list_icon_15", true), ResourceManager.getCachedBitmap("list_icon_16", true), ResourceManager.getCachedBitmap("list_icon_14", true), ResourceManager.getCachedBitmap("list_icon_18", true)};
        ZERO_PADDING = new int[]{0, 0, 0, 0};
        PADDING_VALUES = new int[]{10, 0, 10, 0};
        plainBorder = new LayoutBox(ZERO_PADDING, PADDING_VALUES, null);
        focusBorder = new LayoutBox(ZERO_PADDING, PADDING_VALUES, PlayerMenu.listFocusSkin2);
    }

    public Link(DownloadTask model) {
        this.model = model;
        setTag(model.getTaskInfo());
        ImageWidget icon = stateIcon();
        setBorders(new LayoutBox[]{plainBorder, null, focusBorder});
        percentWidth = PlayerMenu.sharedStyle.font.stringWidth("100%");
        nameLabel = new ScrollingLabel(model.getTaskName(), PlayerMenu.sharedStyle);
        nameLabel.onFocusGained(true);
        percentLabel = new ScrollingLabel("0%", PlayerMenu.sharedStyle);
        sizeLabel = new ScrollingLabel("0K/0K", sizeStyle);
        showingBytes = false;
        // The label width is what remains after the icon, two 5-pixel gaps and the width of
        // "100%". Example: 220 - 16 - 10 - 30 = 164, which gives labelX 21 and sizeTextX 190.
        int labelWidth = (((innerWidth - icon.getMinWidth()) - 10) - percentWidth);
        labelX = icon.getMinWidth() + 5;
        sizeTextX = labelX + labelWidth + 5;
        nameLabel.setWidth(labelWidth);
        percentLabel.setWidth(percentWidth);
        percentLabel.setAlignX(2);
        sizeLabel.setWidth(innerWidth - 4);
        sizeLabel.setAlignX(2);
        int labelSize = nameLabel.getMinHeight();
        nameLabel.setHeight(labelSize);
        percentLabel.setHeight(labelSize);
        sizeLabel.setHeight(labelSize);
        plainHeight = plainBorder.height();
        focusHeight = focusBorder.height();
        // The collapsed row totals 28 pixels including the plain border; the expanded content area
        // is 42 minus the vertical insets.
        rowHeight = 28 - plainHeight;
        PlayerMenu.listFocusSkin2.setVerticalAlign(0);
        rowAreaHeight = 42 - PADDING_VALUES[1] - PADDING_VALUES[3];
        iconYNormal = (rowHeight - icon.getMinHeight()) >> 1;
        textYNormal = (rowHeight - labelSize) >> 1;
        // 16 pixels are reserved for the bottom row. Example: rowAreaHeight 42 and labelSize 14
        // give freeSpace 12, textYFocused 6, bottomRowY 20 and iconYFocused 7.
        int freeSpace = (rowAreaHeight - labelSize) - 16;
        while (freeSpace - extraSpace < 4 && extraSpace > 0) {
            extraSpace--;
        }
        textYFocused = ((freeSpace - extraSpace) >> 1);
        bottomRowY = textYFocused + labelSize + extraSpace;
        iconYFocused = textYFocused + 1;
        if (progressFill == null) {
            progressFill = new FillableBox(null);
            progressFill.setGradientColors(ColorPalette.getColor(ColorPalette.GRADIENT_START), ColorPalette.getColor(ColorPalette.GRADIENT_END), false);
            progressFill.setHeight(12);
        }
        if (bottomFill == null) {
            bottomFill = new FillableBox(ColorPalette.getColor(ColorPalette.BOTTOM_COLOR));
            bottomFill.setWidth(innerWidth);
            bottomFill.setHeight(14);
        }
        instanceCount++;
        tickCounter = instanceCount;
        updateLabels();
    }

    /**
     * Model state 1 maps to icon 2, states 4 and 5 to icon 1, 6 to icon 4, 7 to icon 3, and every
     * other state to icon 0.
     */
    private ImageWidget stateIcon() {
        switch (model.getState()) {
            case 1:
                return listIcons[2];
            case 4:
            case 5:
                return listIcons[1];
            case 6:
                return listIcons[4];
            case 7:
                return listIcons[3];
            default:
                return listIcons[0];
        }
    }

    protected final void paintContent(Graphics graphics, int x, int y, Rect clip) {
        if (clip != null) {
            // True in both the selected and the focused state, that is, whenever the row is
            // expanded.
            boolean focused = getState() != 0;
            stateIcon().render(graphics, x, y + (focused ? iconYFocused : iconYNormal), getState(), clip);
            nameLabel.render(graphics, x + labelX, y + (focused ? textYFocused : textYNormal), getState(), clip);
            percentLabel.render(graphics, x + sizeTextX, y + (focused ? textYFocused : textYNormal), getState(), clip);
            if (focused) {
                bottomFill.render(graphics, x, y + bottomRowY + 2, 0, clip);
                // The filled part is drawn only when it is wider than 3 pixels. The size text is
                // drawn twice, clipped once to the bar and once to the rest of the row, so each
                // part gets its own colour.
                if (progressWidth > 3) {
                    progressFill.setWidth(progressWidth - 2);
                    progressFill.render(graphics, x + 1, ((y + bottomRowY) + 1) + 2, 0, clip);
                    Rect rowClip = new Rect(x + 2, y + bottomRowY, progressWidth - 3, 16);
                    sizeLabel.render(graphics, x + 2, y + bottomRowY, 0, Rect.intersect(clip, rowClip));
                }
                Rect rowClip = new Rect((x + progressWidth) - 1, y + bottomRowY, (innerWidth - progressWidth) - 1, 16);
                sizeLabel.render(graphics, x + 2, y + bottomRowY, 2, Rect.intersect(clip, rowClip));
            }
        }
    }

    /**
     * Collapsed rows want the row height, and expanded rows want the taller area height.
     */
    public final int getPreferredHeight() {
        if (getState() == 0) {
            return rowHeight;
        }
        return rowAreaHeight;
    }

    public final int getPreferredWidth() {
        return innerWidth;
    }

    /**
     * Fixes the height to the content plus that state's border height. It returns true, so
     * setState always relays out the row and its parent.
     */
    protected final boolean onStateChange(int state) {
        if (state == 0) {
            setHeight(rowHeight + plainHeight);
            showingBytes = false;
            nameLabel.resetScroll();
        } else {
            setHeight(rowAreaHeight + focusHeight);
            showingBytes = true;
            nameLabel.onFocusGained(true);
        }
        return true;
    }

    /**
     * Always returns null, so repaints come only from invalidate through needsRedraw.
     */
    protected final Rect computeBounds() {
        if (model.getState() != lastState) {
            lastState = model.getState();
            updateLabels();
            invalidate();
            return null;
        }
        if (model.running) {
            if (tickCounter % 6 == 0) {
                updateLabels();
            }
        } else if (tickCounter % 50 == 0) {
            updateLabels();
        }
        tickCounter++;
        if (tickCounter > Integer.MAX_VALUE) {
            tickCounter = 0;
        }
        // While expanded, a name label that reports bounds keeps the row repainting on every poll.
        if (showingBytes && nameLabel.getBounds() != null) {
            invalidate();
        }
        return null;
    }

    /**
     * Sizes are reduced to whole KB and the percentage is kept in tenths, capped at 1000. Example:
     * 512 KB of 2048 KB gives 250, so the label shows "25%" and a 220-pixel row has a progress
     * width of 55. Nothing is rebuilt unless a size changed.
     */
    private void updateLabels() {
        long downloaded = model.getDownloadedSize();
        long totalSize = model.getTotalSize();
        if (downloaded != lastLoaded || totalSize != lastTotal) {
            lastLoaded = downloaded;
            lastTotal = totalSize;
            long downloadedKb = downloaded >> 10;
            long totalKb = totalSize >> 10;
            int percent = 0;
            if (totalKb > 0) {
                percent = (int) ((downloadedKb * 1000) / totalKb);
            }
            if (percent > 1000) {
                percent = 1000;
            }
            String percentText = new StringBuffer().append(percent / 10).append("%").toString();
            if (!percentLabel.getText().equals(percentText)) {
                percentLabel.setText(percentText);
            }
            progressWidth = (percent * innerWidth) / 1000;
            StringBuffer sizeText = PlayerMenu.getInstance().formatSize(downloadedKb).append("/");
            // An unknown total of 0 KB or less is shown as "???".
            if (totalKb <= 0) {
                sizeText.append("???");
            } else {
                sizeText.append((Object) PlayerMenu.getInstance().formatSize(totalKb));
            }
            sizeLabel.setText(sizeText.toString());
            invalidate();
        }
    }

    /**
     * No key is taken here, so handleInput passes every key to the listener.
     */
    public final boolean processKey(int key, int press) {
        return false;
    }
}
