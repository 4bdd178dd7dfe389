/*
 * Shows a centered one-line caption, chosen from the playback lyric state, while LyricPanel
 * reports no lyrics, and otherwise draws the wrapped LyricPanel. computeBounds refreshes the
 * caption that painting then uses, layout stretches the panel to the bar's own size, and the bar's
 * bounds and preferred size always come from the panel. Keys 12 and 18 drive the playback
 * controller.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CaptionBar extends Component {

    public final LyricPanel lyricPanel;
    private LayoutNode caption;
    private int captionHeight;
    private int captionWidth;
    /**
     * Starts outside the 0–3 states, so the first computeBounds call in lyric mode always builds a
     * caption.
     */
    private int lastMode = -99;

    public CaptionBar(int barH, int chars, int demoH, TextPainter clockPainter, TextPainter capPainter) {
        lyricPanel = new LyricPanel(barH, chars, demoH, null, null);
    }

    /**
     * In lyric mode, rebuilds the caption only when the lyric state changes. A state outside 0–3
     * shows a single space.
     */
    protected final Rect computeBounds() {
        if (LyricPanel.hasNoLyrics()) {
            int mode = PlaybackController.getLyricState();
            if (lastMode != mode) {
                lastMode = mode;
                String txt = " ";
                switch (lastMode) {
                    case 0: txt = TextResources.getText("t136"); break;
                    case 1: txt = TextResources.getText("t137"); break;
                    case 2: txt = TextResources.getText("t138"); break;
                    case 3: txt = TextResources.getText("t136"); break;
                }
                ScrollingLabel lbl = new ScrollingLabel(txt);
                lbl.setAlignX(1);
                caption = lbl;

                if (caption == null) {
                    captionHeight = 0;
                    captionWidth = 0;
                } else {
                    captionHeight = caption.getMinHeight();
                    captionWidth = caption.getMinWidth();
                }

                invalidate();
            }
        }
        return lyricPanel.getBounds();
    }

    public final void layout() {
        super.layout();
        // The panel fills the whole bar and is validated after its size is set, so its own layout
        // sees the new size.
        lyricPanel.setWidth(getWidth());
        lyricPanel.setHeight(getHeight());
        lyricPanel.validateLayout();
    }

    protected final void paintContent(Graphics gfx, int x, int y, Rect info) {
        if (getWidth() > 0 && getHeight() > 0) {
            if (LyricPanel.hasNoLyrics() && caption != null) {
                // A negative measured size falls back to the bar's full size.
                int h = captionHeight >= 0 ? captionHeight : getHeight();
                int w = captionWidth >= 0 ? captionWidth : getWidth();

                caption.setWidth(w);
                caption.setHeight(h);

                // Subtraction binds tighter than >>, so this halves the spare space: a bar width
                // of 100 and a caption width of 40 put the caption 30 pixels in.
                int cx = x + (getWidth() - caption.getWidth() >> 1);
                int cy = y + (getHeight() - caption.getHeight() >> 1);

                // The caption always renders with state 2, while the panel below receives the
                // bar's current state.
                caption.render(gfx, cx, cy, 2, info);
            } else {
                lyricPanel.render(gfx, x, y, getState(), info);
            }
        }
    }

    public final int getPreferredWidth() {
        return lyricPanel.getMinWidth();
    }

    public final int getPreferredHeight() {
        return lyricPanel.getMinHeight();
    }

    public final boolean processKey(int key, int press) {
        // Presses 0 and 2 handle keys 12 (rewind) and 18 (advance). Everything else passes on.
        if (press == 0 || press == 2) {
            if (key == 12) {
                PlaybackController.getInstance().rewind();
                return true;
            }
            if (key == 18) {
                PlaybackController.getInstance().advance();
                return true;
            }
        }
        return false;
    }

    /**
     * Ignores every state change and always returns false.
     */
    protected final boolean onStateChange(int state) {
        return false;
    }
}
