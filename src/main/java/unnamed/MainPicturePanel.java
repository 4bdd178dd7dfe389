/*
 * Draws a fixed 240-by-128 background bitmap and, over it, either the overlay set through
 * setOverlay or, when no overlay is set, the current album bitmap from ResourceManager. The
 * preferred size reports the same fixed dimensions, and the panel consumes no keys or state
 * changes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class MainPicturePanel extends Component {
  private final ImageWidget background;
  private final int pictureWidth;
  private final int pictureHeight;
  private ImageWidget overlay;

  public MainPicturePanel() {
    this.pictureHeight = 128;
    this.pictureWidth = 240;
    this.background = ResourceManager.getCachedBitmap("main_picture", true);
    // The background is sized 240 by 128. The overlay below also swaps its minimum sizes.
    this.background.setWidth(this.pictureWidth);
    this.background.setHeight(this.pictureHeight);
  }

  /**
   * A null image clears the overlay, so painting falls back to the album bitmap; invalidate runs
   * in both cases.
   */
  public final void setOverlay(ImageWidget img) {
    this.overlay = img;
    if (this.overlay != null) {
      this.overlay.setWidth(img.getMinWidth());
      this.overlay.setHeight(img.getMinHeight());
    }
    this.invalidate();
  }

  public final int getPreferredHeight() { return this.pictureHeight; }

  public final int getPreferredWidth() { return this.pictureWidth; }

  protected final boolean onStateChange(int key) { return false; }

  protected final void paintContent(Graphics g, int x, int y, Rect clip) {
    try {
      this.background.render(g, x, y, this.getState(), clip);
      final ImageWidget albumImg = ResourceManager.getAlbumBitmap();
      if (this.overlay != null) {
        // Both images are drawn at the same spot, 69 pixels right and 13 down from the origin,
        // with state 0 rather than the panel's state.
        this.overlay.render(g, x + 70 - 1, y + 10 + 3, 0, clip);
      } else {
        if (albumImg != null) {
          albumImg.render(g, x + 70 - 1, y + 10 + 3, 0, clip);
        }
      }
    } catch (Exception e) {
      // Drawing errors are printed and otherwise ignored.
      e.printStackTrace();
    }
  }

  protected final Rect computeBounds() { return null; }

  public final boolean processKey(int key, int type) { return false; }
}
