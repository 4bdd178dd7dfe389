/*
 * Holds a fixed number of image cells and draws them together relative to a given point. cellCount
 * sets the array length at construction. setCell fills a slot and clearCells empties every slot.
 * paint draws each filled slot whose image is set, shifted by the grid's offsets and by the
 * entry's own column and row values.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ImageGrid
{
    public final String name;
    private int offsetX;
    private int offsetY;
    public final int cellWidth;
    public final int cellHeight;
    private int cellCount;
    private ImageEntry[] cells;
    
    public ImageGrid(final String name, final int offsetX, final int offsetY, final int cellWidth, final int cellHeight, final int cellCount) {
        this.name = name;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.cellCount = cellCount;
        // Every slot starts empty. cellCount never changes afterwards, so clearCells rebuilds an
        // array of the same size.
        this.cells = new ImageEntry[this.cellCount];
    }
    
    public final void clearCells() {
        this.cells = null;
        this.cells = new ImageEntry[this.cellCount];
    }
    
    public final void setCell(final int index, final ImageEntry entry) {
        // An out-of-range index is ignored rather than thrown, and passing null for entry empties
        // that slot.
        if (index < 0 || index >= this.cells.length) {
            return;
        }
        this.cells[index] = entry;
    }
    
    /**
     * Each image is drawn at (x - offsetX + columnIndex, y - offsetY + rowIndex) with anchor 20,
     * which is TOP|LEFT. Example: x=100, offsetX=10, columnIndex=5 gives 95.
     */
    public final void paint(final Graphics graphics, final int x, final int y) {
        if (this.cells != null) {
            for (int i = 0; i < this.cells.length; ++i) {
                if (this.cells[i] != null) {
                    final ImageEntry imageEntry = this.cells[i];
                    final int left = x - this.offsetX;
                    final int top = y - this.offsetY;
                    if (imageEntry.image != null) {
                        graphics.drawImage(imageEntry.image, left + imageEntry.columnIndex, top + imageEntry.rowIndex, 20);
                    }
                }
            }
        }
    }
}
