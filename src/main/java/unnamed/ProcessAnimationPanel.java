/*
 * Plays a 13-frame animation. Each computeBounds call counts as a tick and moves the frame on
 * every fourth call, invalidating the panel; paintContent then draws the current frame. The frames
 * are loaded on first use into a static array that all instances share.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProcessAnimationPanel extends Component {
  private static ImageWidget[] frames;
  private int ticks = 0;
  private int frameIndex = 0;

  private static ImageWidget getFrame(int i) {
    if (i < 0 || i >= 13) return null;
    if (frames == null) {
      frames = new ImageWidget[13];
      for (int j = 0; j < 13; ++j) {
        String s;
        // Numbers are padded to two digits, so index j loads the bitmap whose name ends in 01
        // through 13.
        if ((s = new StringBuffer().append(j + 1).append("").toString()).length() == 1) s = new StringBuffer().append("0").append(s).toString();
        frames[j] = ResourceManager.getCachedBitmap(new StringBuffer().append("panel_two_Process_animation_").append(s).toString(), true);
      }
    }
    return frames[i];
  }

  protected final Rect computeBounds() {
    // Ticks count 1, 2, 3 and reset on the fourth call, which moves the frame on. After index 12
    // the frame wraps to 1, so index 0 appears only before the first wrap.
    if (++this.ticks > 3) {
      this.ticks = 0;
      if (++this.frameIndex >= 13) this.frameIndex = 1;
      this.invalidate();
    }
    return null;
  }

  /**
   * Both preferred dimensions come from the first frame.
   */
  public final int getPreferredWidth() { return getFrame(0).getWidth(); }

  public final int getPreferredHeight() { return getFrame(0).getHeight(); }

  protected final boolean onStateChange(int state) { return false; }

  protected final void paintContent(Graphics g, int x, int y, Rect clip) {
    if (getContentWidth() > 0 && getContentHeight() > 0) {
      getFrame(this.frameIndex).render(g, x, y, getState(), clip);
    }
  }

  public final boolean processKey(int key, int press) { return false; }
}
