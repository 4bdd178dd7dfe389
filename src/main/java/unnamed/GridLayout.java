/*
 * Arranges child nodes in a grid with a fixed number of columns, filled row by row, so child i
 * goes to row i / columns and column i % columns. getMinWidth and getMinHeight derive the grid's
 * minimum size from its children's minimums and cache it until the layout is invalidated. doLayout
 * takes the minimum for each column and row, shares the grid's actual width and height out through
 * distribute, gives each child its cell size and stores each child's offset. paintContent then
 * draws every child at those stored offsets. Changes to the child list are synchronized on the
 * list and mark the layout dirty.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GridLayout extends LayoutNode
{
    /**
     * Must be at least 1: with 0, the row loops never advance and doLayout divides by zero.
     */
    private int columns;

    private final Vector children;

    private boolean laidOut;

    /**
     * Pixels left between neighbouring columns and between neighbouring rows; there is no gap on
     * the outer edges.
     */
    private int gap = 5;

    /**
     * When every column or row has a known minimum, leftover space is split evenly among them
     * instead of being left unused.
     */
    private boolean stretch;

    /**
     * x offset of each child relative to the grid origin, indexed like children and rebuilt by
     * doLayout.
     */
    private int[] xOffsets;

    private int[] yOffsets;

    /**
     * Cached minimum height; -1 means unknown, which is also the value for a grid with no
     * children.
     */
    private int preferredHeight;
    private int preferredWidth;

    public GridLayout(int columns)
    {
        this.laidOut = false;
        this.stretch = true;
        this.preferredWidth = -1;
        this.preferredHeight = -1;

        this.children = new Vector();

        this.columns = columns;
    }

    /**
     * Relies on xOffsets and yOffsets from doLayout being as long as the child list; adding a
     * child without laying out again overruns them.
     */
    protected final void paintContent(Graphics g, int x, int y, int state, Rect clip)
    {
        if (this.children.size() > 0 && this.getWidth() > 0 && this.getHeight() > 0)
        {
            for (int i = 0; i < this.children.size(); i++)
            {
                LayoutNode child = (LayoutNode)this.children.elementAt(i);

                child.render(g, x + this.xOffsets[i], y + this.yOffsets[i], state, clip);
            }
        }
    }

    /**
     * Returns the union of all child bounds, or null when the grid has no children.
     */
    protected final Rect getClip()
    {
        Rect clip = null;

        for (int i = 0; i < this.children.size(); i++)
        {
            clip = Rect.union(clip, ((LayoutNode)this.children.elementAt(i)).getBounds());
        }

        return clip;
    }

    /**
     * Sums row heights: each row takes its tallest child, rows after the
     * first add the gap. With gap 5 and rows of 20 and 30 the result is 55.
     */
    public final int getMinHeight()
    {
        // The value is recomputed only while the layout is dirty; otherwise the cached value is
        // returned as it is.
        if (this.children.size() > 0 && this.isLayoutDirty())
        {
            this.preferredHeight = 0;

            for (int row = 0; row < this.children.size(); row = row + this.columns)
            {
                int rowHeight = -1;

                for (int j = row; j < Math.min(row + this.columns, this.children.size()); j++)
                {
                    int childHeight;

                    // A single child with an unknown (negative) minimum height makes the whole
                    // grid height unknown.
                    if ((childHeight = ((LayoutNode)this.children.elementAt(j)).getMinHeight()) < 0)
                    {
                        this.preferredHeight = -1;

                        return this.preferredHeight;
                    }

                    rowHeight = Math.max(childHeight, rowHeight);
                }

                if (rowHeight < 0)
                {
                    this.preferredHeight = -1;

                    return this.preferredHeight;
                }

                if (row > 0)
                {
                    rowHeight += this.gap;
                }

                this.preferredHeight += rowHeight;
            }
        }

        return this.preferredHeight;
    }

    /**
     * Sums the widest child of each column, plus a gap for each column after the first: with gap 5
     * and columns of 40 and 60 the result is 40 + 65 = 105.
     */
    public final int getMinWidth()
    {
        if (this.children.size() > 0 && this.isLayoutDirty())
        {
            this.preferredWidth = 0;

            for (int column = 0; column < this.columns; column++)
            {
                int columnWidth = -1;

                for (int j = column; j < this.children.size(); j = j + this.columns)
                {
                    int childWidth;

                    // Children with an unknown width are skipped here, so a column is unknown only
                    // when all of its children are. This differs from getMinHeight, where one
                    // unknown child is enough.
                    if ((childWidth = ((LayoutNode)this.children.elementAt(j)).getMinWidth()) >= 0)
                    {
                        columnWidth = Math.max(childWidth, columnWidth);
                    }
                }

                if (columnWidth < 0)
                {
                    this.preferredWidth = -1;

                    return this.preferredWidth;
                }

                if (column > 0)
                {
                    columnWidth += this.gap;
                }

                this.preferredWidth += columnWidth;
            }
        }

        return this.preferredWidth;
    }

    /**
     * Returns false and leaves the old offsets in place when there are no children or the grid has
     * no area yet.
     */
    public final boolean doLayout()
    {
        if (this.children.size() > 0 && this.getWidth() > 0 && this.getHeight() > 0)
        {
            this.xOffsets = null;
            this.yOffsets = null;

            this.xOffsets = new int[this.children.size()];
            this.yOffsets = new int[this.children.size()];

            int availWidth;

            // Gaps are removed before sharing out the width: a width of 200 with 3 columns and gap
            // 5 leaves 190. If nothing is left, widths are not set and every x offset stays 0.
            if ((availWidth = this.getWidth() - this.gap * (this.columns - 1)) > 0)
            {
                int[] minColumnWidth = null;

                if (this.children.size() > 0)
                {
                    minColumnWidth = new int[this.columns];

                    for (int col = 0; col < this.columns; col++)
                    {
                        int width = -1;

                        for (int row = col; row < this.children.size(); row = row + this.columns)
                        {
                            int childMinWidth;

                            if ((childMinWidth = ((LayoutNode)this.children.elementAt(row)).getMinWidth()) >= 0)
                            {
                                width = Math.max(childMinWidth, width);
                            }
                        }

                        // -1 marks a column in which no child reports a minimum width, so
                        // distribute treats it as flexible.
                        minColumnWidth[col] = width;
                    }
                }

                int[] colW;

                if ((colW = minColumnWidth) != null)
                {
                    colW = this.distribute(colW, availWidth);

                    if (this.children.size() > 0)
                    {
                        int destX = 0;

                        for (int i = 0; i < this.columns; i++)
                        {
                            for (int j = i; j < this.children.size(); j = j + this.columns)
                            {
                                ((LayoutNode)this.children.elementAt(j)).setWidth(colW[i]);

                                // All children in one column share the same x offset and width.
                                this.xOffsets[j] = destX;
                            }

                            destX += colW[i] + this.gap;
                        }
                    }
                }
            }

            int availHeight;

            // The row count is the child count divided by columns, rounded up; 7 children in 3
            // columns make 3 rows, so 2 gaps are removed from the height.
            if ((availHeight = this.getHeight() - this.gap * (this.children.size() / this.columns + (this.children.size() % this.columns == 0 ? 0 : 1) - 1)) > 0)
            {
                int[] minRowHeight = null;

                if (this.children.size() > 0)
                {
                    minRowHeight = new int[this.children.size() / this.columns + (this.children.size() % this.columns == 0 ? 0 : 1)];

                    for (int i = 0; i < this.children.size(); i = i + this.columns)
                    {
                        int height = -1;

                        for (int j = i; j < Math.min(i + this.columns, this.children.size()); j++)
                        {
                            int childMinHeight;

                            if ((childMinHeight = ((LayoutNode)this.children.elementAt(j)).getMinHeight()) >= 0)
                            {
                                height = Math.max(childMinHeight, height);
                            }
                        }

                        // i advances by whole rows, so i / columns is the row index.
                        minRowHeight[i / this.columns] = height;
                    }
                }

                int[] rowH;

                if ((rowH = minRowHeight) != null)
                {
                    rowH = this.distribute(rowH, availHeight);

                    if (this.children.size() > 0)
                    {
                        int destY = 0;

                        for (int i = 0; i < this.children.size(); i = i + this.columns)
                        {
                            int h = rowH[i / this.columns];

                            for (int j = i; j < Math.min(i + this.columns, this.children.size()); j++)
                            {
                                ((LayoutNode)this.children.elementAt(j)).setHeight(h);

                                this.yOffsets[j] = destY;
                            }

                            // Each row starts below the previous row's assigned height plus the
                            // gap.
                            destY += h + this.gap;
                        }
                    }
                }
            }

            return true;
        }

        return false;
    }

    /**
     * The layout is invalidated only when the gap actually changes.
     */
    public final void setGap(int newValue)
    {
        if (newValue != this.gap)
        {
            this.gap = newValue;

            this.invalidateLayout();
        }
    }

    /**
     * Out-of-range indexes return null rather than throwing.
     */
    public final LayoutNode getChild(int index)
    {
        if (this.children != null && index >= 0 && index < this.children.size())
        {
            return (LayoutNode)this.children.elementAt(index);
        }
        else
        {
            return null;
        }
    }

    public final void addChild(LayoutNode child)
    {
        synchronized(this.children)
        {
            if (child == null)
            {
                // A null child is replaced by an empty box, so the cell still takes its place and
                // later children keep their grid positions.
                child = new FillableBox(ImageUtil.insets(1));
            }

            this.children.addElement(child);

            this.invalidateLayout();
        }
    }

    /**
     * Out-of-range indexes are ignored, and replacing a child with an equal one does nothing.
     */
    public final void setChild(LayoutNode child, int index)
    {
        synchronized(this.children)
        {
            if (index >= 0 && index < this.children.size())
            {
                if (child == null)
                {
                    child = new FillableBox(ImageUtil.insets(1));
                }

                LayoutNode other;

                if ((other = (LayoutNode)this.children.elementAt(index)).equals(child))
                {
                    return;
                }

                // When the minimum sizes match, the new child takes the old cell size and no new
                // layout is needed; otherwise the whole grid is marked dirty.
                if (other.getMinWidth() == child.getMinWidth() && other.getMinHeight() == child.getMinHeight())
                {
                    child.setWidth(other.getWidth());
                    child.setHeight(other.getHeight());
                }
                else
                {
                    this.invalidateLayout();
                }

                this.children.setElementAt(child, index);
            }
        }
    }

    /**
     * Splits size among the entries of partialSizes, where a negative entry marks an unknown
     * minimum. Integer division can leave a few pixels unassigned at the end.
     */
    private int[] distribute(int[] partialSizes, int size)
    {
        int[] newSizes = new int[partialSizes.length];

        int undef = 0;
        int minSize = 0;

        for (int i = 0; i < partialSizes.length; i++)
        {
            if (partialSizes[i] < 0)
            {
                undef++;
            }
            else
            {
                minSize += partialSizes[i];
            }
        }

        // If the known minimums plus one pixel for each unknown entry do not fit, every entry gets
        // an equal share: {100, 120} in 190 becomes {95, 95}.
        if (minSize + undef > size)
        {
            int averageSize = size / newSizes.length;

            for (int i = 0; i < newSizes.length; i++)
            {
                newSizes[i] = averageSize;
            }
        }
        else
        {
            if (undef > 0)
            {
                // Unknown entries share whatever the known minimums leave: {40, -1, 60} in 190
                // becomes {40, 90, 60}.
                int averageSize = (size - minSize) / undef;

                for (int i = 0; i < partialSizes.length; i++)
                {
                    if (partialSizes[i] < 0)
                    {
                        newSizes[i] = averageSize;
                    }
                    else
                    {
                        newSizes[i] = partialSizes[i];
                    }
                }
            }
            else
            {
                int size2 = 0;

                if (this.stretch)
                {
                    // With no unknown entries and stretch on, the leftover is added evenly: {40,
                    // 60} in 190 becomes {85, 105}. With stretch off, the minimums are kept as
                    // they are.
                    size2 = (size - minSize) / partialSizes.length;
                }

                for (int i = 0; i < partialSizes.length; i++)
                {
                    newSizes[i] = partialSizes[i] + size2;
                }
            }
        }

        return newSizes;
    }
}
