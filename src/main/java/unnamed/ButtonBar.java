/*
 * Draws a row of six image buttons and tracks which one is selected, highlighted, pressed or
 * focused. Each button picks one of four bitmaps for its state from a grid loaded once in the
 * constructor, and paintContent decides for each button which state wins. The setters change a
 * field and request a repaint only when something changed. computeBounds polls the music player's
 * idle flag on each pass and repaints when it flips, which swaps the art of the second button. Key
 * and state events are not handled here.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ButtonBar extends Component {
    /**
     * Left x offsets, relative to the bar, of the six buttons in drawing order; a selected button
     * is drawn 2 pixels left of its offset.
     */
    private final int[] buttonX = new int[]{4, 42, 80, 124, 162, 200};
    private final ImageWidget mainButton;
    private final ImageWidget[][] buttonImages;
    /**
     * Button drawn with its selected bitmap; it starts on the second button and setSelectedIndex
     * keeps it within 0 to 5.
     */
    private int selectedIndex = 1;
    private boolean pressed = false;
    private boolean focused = false;
    /**
     * Button drawn with its highlight bitmap, or -1 for none; only the first three buttons check
     * it, so values from 3 up show no highlight.
     */
    private int highlightIndex = -1;
    private boolean playerIdle;

    public ButtonBar() {
        this.mainButton = ResourceManager.getCachedBitmap("main_button", true);
        this.setStyle(this.mainButton);
        // Seven rows for six buttons: button 0 uses row 0, button 1 uses row 1 or 2 depending on
        // playerIdle, and button i from 2 up uses row i+1. The columns hold normal, selected,
        // highlight and pressed art, so row 2, column 1 loads main_button_03_02.
        this.buttonImages = new ImageWidget[7][4];

        for(int row = 0; row < this.buttonImages.length; ++row) {
            for(int col = 0; col < this.buttonImages[row].length; ++col) {
                this.buttonImages[row][col] = ResourceManager.getCachedBitmap("main_button_0" + (row + 1) + "_0" + (col + 1), true);
            }
        }

    }

    public final int getPreferredWidth() {
        return this.mainButton.getWidth();
    }

    public final int getPreferredHeight() {
        return this.mainButton.getHeight();
    }

    protected final boolean onStateChange(int state) {
        return false;
    }

    /**
     * Out-of-range values are ignored, and no repaint is requested here even when the value
     * changes.
     */
    public final void setSelectedIndex(int index) {
        if (index >= 0 && index < 6) {
            this.selectedIndex = index;
        }

    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final boolean processKey(int key, int press) {
        return false;
    }

    public final void setHighlightIndex(int index) {
        if (this.highlightIndex != index) {
            this.highlightIndex = index;
            this.invalidate();
        }

    }

    /**
     * Pressed only changes the art of button 0, where it wins over highlight and selection, and it
     * stays set until reset.
     */
    public final void press() {
        if (!this.pressed) {
            this.pressed = true;
            this.invalidate();
        }

    }

    /**
     * Focused only changes the art of button 2, where it wins over highlight and selection, and it
     * stays set until reset.
     */
    public final void focus() {
        if (!this.focused) {
            this.focused = true;
            this.invalidate();
        }

    }

    /**
     * Repaints even when both flags were already clear.
     */
    public final void reset() {
        this.pressed = false;
        this.focused = false;
        this.invalidate();
    }

    protected final void paintContent(Graphics graphics, int x, int y, Rect clip) {
        for(int index = 0; index < 6; ++index) {
            // For each button the state order is pressed or focused first, then highlight, then
            // selection, then normal art; buttons 3 to 5 only have selected and normal art.
            switch (index) {
                case 0:
                    if (this.pressed) {
                        this.buttonImages[index][3].render(graphics, x + this.buttonX[index], y + 7, 0, clip);
                    } else if (this.highlightIndex == 0) {
                        this.buttonImages[index][2].render(graphics, x + this.buttonX[index], y + 7, 0, clip);
                    } else if (index == this.selectedIndex) {
                        // Selected art is drawn at x-2 and y+6 instead of x and y+7, so it sits
                        // two pixels further left and one pixel higher.
                        this.buttonImages[index][1].render(graphics, x + this.buttonX[index] - 2, y + 6, 0, clip);
                    } else {
                        this.buttonImages[index][0].render(graphics, x + this.buttonX[index], y + 7, 0, clip);
                    }
                    break;
                case 1:
                    if (this.highlightIndex == 1) {
                        // Uses row 1 while the player is idle and row 2 otherwise; the choice
                        // follows the playerIdle flag set in computeBounds.
                        this.buttonImages[this.playerIdle ? index : index + 1][2].render(graphics, x + this.buttonX[index], y + 7, 0, clip);
                    } else if (index == this.selectedIndex) {
                        this.buttonImages[this.playerIdle ? index : index + 1][1].render(graphics, x + this.buttonX[index] - 2, y + 6, 0, clip);
                    } else {
                        this.buttonImages[this.playerIdle ? index : index + 1][0].render(graphics, x + this.buttonX[index], y + 7, 0, clip);
                    }
                    break;
                case 2:
                    if (this.focused) {
                        this.buttonImages[index + 1][3].render(graphics, x + this.buttonX[index], y + 7, 0, clip);
                    } else if (this.highlightIndex == 2) {
                        this.buttonImages[index + 1][2].render(graphics, x + this.buttonX[index], y + 7, 0, clip);
                    } else if (index == this.selectedIndex) {
                        this.buttonImages[index + 1][1].render(graphics, x + this.buttonX[index] - 2, y + 6, 0, clip);
                    } else {
                        this.buttonImages[index + 1][0].render(graphics, x + this.buttonX[index], y + 7, 0, clip);
                    }
                    break;
                default:
                    if (index == this.selectedIndex) {
                        this.buttonImages[index + 1][1].render(graphics, x + this.buttonX[index] - 2, y + 6, 0, clip);
                    } else {
                        this.buttonImages[index + 1][0].render(graphics, x + this.buttonX[index], y + 7, 0, clip);
                    }
            }
        }

    }

    protected final Rect computeBounds() {
        boolean idle;
        // The assignment inside the condition fetches the idle state once and stores it for the
        // comparison; the method always returns null, so its effect is this poll and the repaint.
        if ((idle = MusicPlayer.getInstance().isIdle()) != this.playerIdle) {
            this.playerIdle = idle;
            this.invalidate();
        }

        return null;
    }
}
