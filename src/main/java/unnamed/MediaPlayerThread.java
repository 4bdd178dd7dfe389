package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

abstract class MediaPlayerThread extends Thread implements PlayerListener {
   Player player;
   VolumeControl volumeControl;
   /**
    * Volume starts at 100, which is the top of the MIDP VolumeControl range of 0 to 100.
    */
   int volume = 100;
   PlaybackListener eventSink;

   /**
    * A null sink is allowed; events are then dropped quietly.
    */
   final void notifyEventSink(int event, Object data) {
      if(this.eventSink != null) {
         this.eventSink.onPlaybackEvent(event, data);
      }

   }

   abstract void seekTo(long position);

   abstract void setDuration(long duration);

   abstract long getDuration();

   abstract long getLength();

   abstract long getMediaTime();

   abstract long getPosition();

   abstract void setMediaTime2(long time);

   abstract void setLoopCount(long count);

   abstract boolean isPrepared();

   abstract void release();

   abstract void closePlayer();

   abstract void prepare();

   abstract void pause();

   /**
    * An interrupt or any other exception ends the sleep early without being reported, so callers
    * cannot rely on the full delay.
    */
   static void sleepFor(int millis) {
      try {
         Thread.sleep((long)millis);
      } catch (Exception e) {
         ;
      }

   }

   abstract void setVolume(int level);
}
