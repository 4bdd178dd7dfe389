/*
 * Runs an endless loop that wakes every 100 ms, asks MainCanvas for the owner's dirty region and
 * repaints the owner's pending clip area. When the owner reports that a repaint is needed, the
 * flag is reset and the pending clip becomes MainCanvas.fullClip. Otherwise the dirty region is
 * merged into the pending clip, which is then bounded by the full clip. All clip state lives in
 * the owner and is reached through static MainCanvas helpers.
 */
package unnamed;

/** Background thread that periodically collects the dirty region of a {@link MainCanvas} and
 * requests a repaint of it. */
final class RepaintThread extends Thread {

    /** Reference to the parent drawing surface */
    private final MainCanvas owner;

    RepaintThread(MainCanvas owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        while (true) {
            try {
                // The 100 ms sleep sets the polling rate. An interrupt is only printed, so the
                // loop keeps running.
                sleep(100);
            } catch (InterruptedException iex) {
                iex.printStackTrace();
            }

            // The dirty region is computed on every tick, even when a full repaint is chosen
            // below.
            Rect redraw = MainCanvas.computeDirtyRegion(this.owner);
            if (MainCanvas.isRepaintNeeded(this.owner)) {
                MainCanvas.clearRepaintNeeded(this.owner, false);

                MainCanvas.setPendingClip(this.owner, MainCanvas.fullClip);
            } else {
                MainCanvas.setPendingClip(this.owner, Rect.union(MainCanvas.getPendingClip(this.owner), redraw));
                if (MainCanvas.getPendingClip(this.owner) != null) {
                    // Intersecting with the full clip keeps the merged area inside the drawable
                    // bounds.
                    MainCanvas.setPendingClip(this.owner, Rect.intersect(MainCanvas.getPendingClip(this.owner), MainCanvas.fullClip));
                }
            }

            // A null pending clip means nothing is dirty, so no repaint is requested.
            if (MainCanvas.getPendingClip(this.owner) != null)
                this.owner.repaint(MainCanvas.getPendingClip(this.owner).x, MainCanvas.getPendingClip(this.owner).y,
                                   MainCanvas.getPendingClip(this.owner).width,
                                   MainCanvas.getPendingClip(this.owner).height);
        }
    }
}
