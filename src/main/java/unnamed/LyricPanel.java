/*
 * Shows timed lyric lines in a fixed-size panel, keeping the line that matches the playback
 * position highlighted near the middle and drawing its neighbours above and below. setLyrics turns
 * a vector of timed text items into wrapped line blocks stacked at cumulative y positions. update
 * and getClip both read the player's elapsed time plus the controller's shift and move
 * currentIndex to the block whose time range holds it. update moves without animation, while
 * getClip also runs a slide through scrollOffset, which paintContent adds to the current block's
 * position.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LyricPanel extends LayoutNode {
    private LabelLines[] lines;          // 歌词行数组
    private final int viewWidth;             // 面板宽度
    private final int viewHeight;        // 面板高度
    private final int lineSpacing;       // 行间距
    private final TextPainter style;       // 普通文字样式
    private final TextPainter highlightStyle; // 高亮文字样式
    /**
     * Index into lines of the highlighted block; reset to 0 whenever lyrics are replaced.
     */
    private int currentIndex = 0;        // 当前行索引
    private int scrollStart;             // 滚动起始位置
    private int centerY;                 // 居中位置Y
    private int focusLine;               // 聚焦行
    private int padding = 1;             // 内边距
    /**
     * Static, so one flag is shared by all panels and reflects the last setLyrics call on any of
     * them.
     */
    private static boolean noLyrics = true; // 为 true 表示没有可显示的歌词
    /**
     * Extra downward shift, in pixels, of the current block while it slides into place; getClip
     * sets it when advancing one block and lowers it by scrollStep per call until it reaches 0.
     */
    private int scrollOffset;            // 滚动偏移
    private final int scrollStep;        // 滚动步长

    public LyricPanel(int viewWidth, int viewHeight, int lineSpacing, TextPainter style, TextPainter highlightStyle) {
        this.lineSpacing = lineSpacing;
        // Always 3 pixels per call, since Math.max(1, 0) is 1.
        this.scrollStep = 2 + Math.max(1, 0);
        if (style == null) {
            this.style = new TextPainter(null, ColorPalette.TEXT_COLOR);
        } else {
            this.style = style;
        }

        if (highlightStyle == null) {
            this.highlightStyle = new TextPainter(this.style.font, ColorPalette.HIGHLIGHT_COLOR);
        } else {
            // Only the colours of a supplied highlight style are used; the font always comes from
            // the normal style.
            this.highlightStyle = new TextPainter(this.style.font, highlightStyle.colors);
        }

        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.focusLine = 2;
        // Height of focusLine text rows plus spacing. With a 12-pixel font, spacing 4 and
        // viewHeight 100, blockHeight = 2*16+4 = 36, centerY = (100+36)>>1 = 68 because the
        // addition binds before the shift, and scrollStart = 68-36 = 32.
        int blockHeight = this.focusLine * (this.style.font.getHeight() + this.lineSpacing) + this.lineSpacing;
        this.centerY = this.viewHeight + blockHeight >> 1;
        this.scrollStart = this.centerY - blockHeight;
    }

    /**
     * Width and height are reported from the fields the other way round: the minimum width is
     * viewHeight and the minimum height is viewWidth.
     */
    public final int getMinHeight() {
        // The minimum height is the fixed view height passed to the constructor.
        return this.viewHeight;
    }

    public final int getMinWidth() {
        return this.viewWidth;
    }

    // 设置歌词内容
    public final void setLyrics(Vector items) {
        try {
            // The static flag is raised before anything else so that an empty list or a thrown
            // exception leaves "no lyrics" visible through hasNoLyrics.
            noLyrics = true;
            this.lines = null;
            this.currentIndex = 0;
            this.scrollOffset = 0;
            int size;
            if (items == null || (size = items.size()) <= 0) {
                return;
            }

            // Blocks are stacked from y = lineSpacing, each starting where the previous one ended;
            // a null item leaves its slot null and adds no height.
            int lineY = this.lineSpacing;
            this.lines = new LabelLines[size];

            for(int index = 0; index < size; ++index) {
                Object item = items.elementAt(index);
                if (item != null) {
                    FileInfo lrcItem = (FileInfo)item;
                    // The item time is cast to int, and the block wraps its text to viewWidth.
                    LabelLines line = new LabelLines(this, lrcItem.text, this.viewWidth, (int)lrcItem.time, lineY);
                    this.lines[index] = line;
                    lineY += line.getHeight();
                }
            }

            noLyrics = false;
        } catch (Exception e) {
            this.lines = null;
            System.out.println("歌词解析错误 " + e.toString());
            noLyrics = true;

            return;
        } finally {
            // Runs on every exit, including the early return for an empty list and the exception
            // path, so invalidateBounds follows each call.
            this.invalidateBounds();
        }
    }

    public static boolean hasNoLyrics() {
        return noLyrics;
    }

    // 绘制歌词内容
    protected final void paintContent(Graphics graphics, int x, int y, int width, Rect clip) {
        if (this.lines != null) {
            try {
                int currentY;
                // A block with at least focusLine (2) wrapped rows has its bottom placed at
                // centerY, and a shorter block has its top at scrollStart plus lineSpacing. With
                // the numbers above, a short block starts at 36, and a two-row block 32 pixels
                // high also starts at 68-32 = 36, before scrollOffset is added.
                if (this.lines[this.currentIndex].lineCount >= this.focusLine) {
                    currentY = this.centerY - this.lines[this.currentIndex].getHeight() + this.scrollOffset;
                } else {
                    currentY = this.scrollStart + this.lineSpacing + this.scrollOffset;
                }

                this.lines[this.currentIndex].draw(graphics, x, y + currentY, width, true);

                int lineY = currentY;
                // Earlier blocks are drawn upward from the current one, and the loop stops once a
                // block's top is at or above the panel's top edge.
                for(int index = this.currentIndex - 1; index >= 0 && lineY > 0; --index) {
                    lineY -= this.lines[index].getHeight();
                    this.lines[index].draw(graphics, x, y + lineY, width, false);
                }

                int startY = currentY + this.lines[this.currentIndex].getHeight();

                int currentLineY;
                // Later blocks are drawn downward until the next start y reaches viewHeight.
                for(int index = this.currentIndex + 1; index < this.lines.length && startY < this.viewHeight; index++) {
                    currentLineY = startY;
                    startY += this.lines[index].getHeight();
                    this.lines[index].draw(graphics, x, y + currentLineY, width, false);
                }
            } catch (Exception e) {
                System.out.println("歌词绘制错误 " + e.toString());
                return;
            }

        }
    }

    // 更新当前播放行
    public final boolean update() {
        if (this.lines != null) {
            MusicPlayer instance = MusicPlayer.getInstance();
            // The player's elapsed time is divided by 1000 and the controller's shift is added;
            // the sum is compared directly against each line's endTime.
            long position = instance.getElapsed() / 1000L;
            position += (int)PlaybackController.getInstance().getShift();
            return this.selectLine(position);
        } else {
            return false;
        }
    }

    /**
     * Walks currentIndex back while the position is before the current block's time, or forward
     * while it has reached the next block's time, one step at a time. It therefore settles on the
     * last block whose time is not after the position. scrollOffset is zeroed, so the move is
     * shown without animation, and the method returns true only when the index moved.
     */
    private boolean selectLine(long position) {
        try {
            if (this.lines == null) {
                return false;
            } else {
                if (this.currentIndex > 0 && position < this.lines[this.currentIndex].time) {
                    while(this.currentIndex > 0 && position < this.lines[this.currentIndex].time) {
                        --this.currentIndex;
                        this.scrollOffset = 0;
                    }

                    this.invalidateBounds();
                    return true;
                } else {
                    if (this.currentIndex < this.lines.length - 1 && position >= this.lines[this.currentIndex + 1].time) {
                        while(this.currentIndex < this.lines.length - 1 && position >= this.lines[this.currentIndex + 1].time) {
                            ++this.currentIndex;
                            this.scrollOffset = 0;
                        }

                        this.invalidateBounds();
                        return true;
                    }

                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 按播放进度推进歌词滚动动画
    protected final Rect getClip() {
        // Each call takes at most one of four steps and always returns null; with no lyrics set it
        // does nothing.
        if (this.lines != null) {
            try {
                MusicPlayer instance = MusicPlayer.getInstance();
                long position = instance.getElapsed() / 1000L;
                position += (int)PlaybackController.getInstance().getShift();
                int previousLines;

                // Seeking backward snaps to the right block with no animation, as in selectLine.
                if (this.currentIndex > 0 && position < this.lines[this.currentIndex].time) {
                    while(this.currentIndex > 0 && position < this.lines[this.currentIndex].time) {
                        --this.currentIndex;
                        this.scrollOffset = 0;
                    }

                    this.invalidateBounds();
                } else if (this.currentIndex < this.lines.length - 4 && position >= this.lines[this.currentIndex + 4].time) {
                    // When the position is four or more blocks ahead, the index jumps in steps of
                    // four without animation. With increasing times and the position between
                    // blocks 10 and 11 from index 0, it moves to 8 here. The remaining blocks are
                    // then taken by the last branch, one per call, each after scrollOffset is back
                    // at 0.
                    while(this.currentIndex < this.lines.length - 4 && position >= this.lines[this.currentIndex + 4].time) {
                        this.currentIndex += 4;
                        this.scrollOffset = 0;
                    }

                    this.invalidateBounds();
                } else if (this.scrollOffset > 0) {
                    // The slide shrinks by scrollStep (3) pixels per call and is clamped at 0;
                    // while it runs, single-block advances wait.
                    this.scrollOffset -= this.scrollStep;
                    if (this.scrollOffset < 0) {
                        this.scrollOffset = 0;
                    }

                    this.invalidateBounds();
                } else if (this.currentIndex < this.lines.length - 1 && position >= this.lines[this.currentIndex + 1].time) {
                    // When advancing one block, the new offset is the height of the block just
                    // left plus the change in reserved rows times the row pitch, where each block
                    // reserves at least focusLine rows. For example, leaving a 32-pixel two-row
                    // block for a one-row block reserves 2 rows both times, so offset = 32 + 0*16
                    // = 32, which reaches 0 after 11 calls.
                    previousLines = Math.max(this.lines[this.currentIndex].lineCount, this.focusLine);
                    ++this.currentIndex;
                    this.scrollOffset = this.lines[this.currentIndex - 1].getHeight() + (Math.max(this.lines[this.currentIndex].lineCount, this.focusLine) - previousLines) * (this.style.font.getHeight() + this.lineSpacing);
                }

                return null;
            } catch (Exception e) {
                System.out.println("歌词动画错误 " + e.toString());
            }
        }

        return null;
    }

    public final boolean doLayout() {
        return true;
    }

    /**
     * Package-level accessors that let other classes read a given panel's private spacing, padding
     * and style fields.
     */
    static int getPadding(LyricPanel panel) {
        return panel.padding;
    }

    static TextPainter getStyle(LyricPanel panel) {
        return panel.style;
    }

    static TextPainter getHighlightStyle(LyricPanel panel) {
        return panel.highlightStyle;
    }

    static int getSpacing(LyricPanel panel) {
        return panel.lineSpacing;
    }
}
