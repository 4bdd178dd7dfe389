/*
 * Abstract base for a player thread. It holds the Player, its VolumeControl and a play state,
 * declares the seek, hold, pause, volume and size operations that subclasses provide, and reports
 * events to an optional PlaybackListener.
 */
package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

abstract class MediaPlayerThread extends Thread implements PlayerListener {
   Player player;
   VolumeControl volumeControl;
   /**
    * The play state starts at 100, stopped (the states are listed at PlaybackHandle.getState).
    */
   int playState = 100;
   PlaybackListener eventSink;

   /**
    * With no sink set, events are dropped.
    */
   final void notifyEventSink(int event, Object data) {
      if(this.eventSink != null) {
         this.eventSink.onPlaybackEvent(event, data);
      }

   }

   abstract void skipForward(long time);

   abstract void skipBack(long time);

   abstract long getDuration();

   abstract long getTotalBytes();

   abstract long getMediaTime();

   abstract long getBufferedBytes();

   abstract void holdForward(long time);

   abstract void holdBack(long time);

   abstract boolean play();

   abstract void release();

   abstract void resumePlayback();

   abstract void pausePlayback();

   abstract void resumeFromHold();

   /**
    * Any exception, interruption included, is ignored, so the pause may end early without notice.
    */
   static void sleepFor(int millis) {
      try {
         Thread.sleep(millis);
      } catch (Exception e) {
         ;
      }

   }

   abstract void setVolume(int level);
}
