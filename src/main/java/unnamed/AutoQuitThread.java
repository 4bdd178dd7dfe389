/*
 * Watches the player menu's quit time in the background. It sleeps 200 ms per tick and reads the
 * clock every 16 ticks, about 3.2 s, quitting the app once that time is reached; a negative time
 * ends the thread.
 */
package unnamed;

import com.tencent.mqqmusic.MQQMusic;

final class AutoQuitThread  extends Thread
{

  AutoQuitThread(PlayerMenu playerMenu)
  {
    this.menu = playerMenu;
    ticks = 0;
  }

  public final void run()
  {
    do
    {
      if(menu.getQuitTime() < 0L)
        break;
      try
      {
        sleep(200L);
      }
      catch(InterruptedException interruptedexception) { }
      ticks++;
      if(ticks > 15)
      {
        ticks = 0;
        if(menu.getQuitTime() >= 0L && System.currentTimeMillis() >= menu.getQuitTime())
        {
          MQQMusic.quitApp();
        }
      }
    } while(true);
  }

  private final PlayerMenu menu;
  private int ticks;
}
