/*
 * Background worker that waits on the player's shared lock. On each wake-up it copies newly
 * available stream data into whichever cache is not being played, prepares that cache's player and
 * flags a switch. The copying flag is set for the whole pass and cleared in finally. The loop ends
 * once the owner stops running.
 */
package unnamed;

final class PlayerLoopThread extends Thread {

  private final OnlineMusicPlayer owner;

  PlayerLoopThread(OnlineMusicPlayer owner) {
    this.owner = owner;
  }

  public final void run() {
    while (OnlineMusicPlayer.isRunning(owner)) {
      synchronized (OnlineMusicPlayer.getLock()) {
        try {
          OnlineMusicPlayer.getLock().wait();
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
      }
      // Rechecked after waking, so a notify sent during shutdown ends the thread instead of
      // starting a copy.
      if (!OnlineMusicPlayer.isRunning(owner))
        break;
      OnlineMusicPlayer.setCopying(owner, true);
      try {
        // While playCache1's player plays (playingCacheA), B is refilled; otherwise A is. That
        // way the cache being played is never overwritten.
        if (OnlineMusicPlayer.isPlayingCacheA(owner)) {
          try {
            // The idle player is released before its cache is refilled; any exception here is
            // ignored and the copy still runs.
            OnlineMusicPlayer.getCacheBPlayer(owner).deallocate();
          } catch (Exception ignored) {
          }
          // Only a successful copy records the new file size in lastPosition and sets the switch
          // flag; on failure the pass ends with nothing pending.
          if (OnlineMusicPlayer.copyStream(owner, owner.fileConnection, OnlineMusicPlayer.getPlayCacheB(owner))) {
            owner.lastPosition = OnlineMusicPlayer.getPlayCacheB(owner).fileSize();
            try {
              OnlineMusicPlayer.getCacheBPlayer(owner).realize();
              OnlineMusicPlayer.getCacheBPlayer(owner).prefetch();
            } catch (Exception ignored) {
            }
            OnlineMusicPlayer.setSwitchPending(owner, true);
          }
          continue;
        }
        try {
          OnlineMusicPlayer.getCacheAPlayer(owner).deallocate();
        } catch (Exception ignored) {
        }
        if (OnlineMusicPlayer.copyStream(owner, owner.fileConnection, OnlineMusicPlayer.getPlayCacheA(owner))) {
          owner.lastPosition = OnlineMusicPlayer.getPlayCacheA(owner).fileSize();
          try {
            OnlineMusicPlayer.getCacheAPlayer(owner).realize();
            OnlineMusicPlayer.getCacheAPlayer(owner).prefetch();
          } catch (Exception ignored) {
          }
          OnlineMusicPlayer.setSwitchPending(owner, true);
        }
        continue;
      } catch (Exception exception) {
      } finally {
        OnlineMusicPlayer.setCopying(owner, false);
      }
    }
  }
}
