/*
 * Login splash panel that fills the background, shows /res/login.jpg centred vertically in a list,
 * removes the message bar and starts a StartupThread with itself. It also runs the trial check and
 * exposes it, along with its buffer size, through static accessors that take an instance.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class LoginScreen extends ContentPanel {
   private boolean trialExpired = false;
   private long trialPeriod = 7L * 24L * 60L * 60000L; // 7 days in milliseconds
   private int bufferSize = 10240;

   static {
      new TextPainter(null, ColorPalette.E);
   }

   public LoginScreen() {
      int bgColor = ColorPalette.getColor(ColorPalette.A);
      this.setStyle(new FillableBox(bgColor));

      try {
         ImageWidget logo = new ImageWidget(Image.createImage("/res/login.jpg"));
         // Half the spare height becomes the top border: content 320 and logo 120 give an offset
         // of 100.
         int topOffset = (this.getContentHeight() - logo.getContentHeight()) >> 1; 
         ScrollableList list = new ScrollableList();
         LayoutBox l = new LayoutBox(new int[]{0, topOffset, 0, 0}, null, null);
         list.setPlainBorder(l);
         list.addItem((new ImageItem(logo)));
         this.setBodyPanel(list);
      } catch (IOException e) {
         e.printStackTrace();
      }

      this.setMessageBar((MessageBar)null);
      (new StartupThread(this)).start();
   }

  private boolean focusNext() {
    try {
        if (!Settings.getInstance().trialEnabled) {
            return false;
        }
        
        // A timestamp that isn't a number lands in the catch, which sets the result to false.
        long startTime = Long.parseLong(UserSession.getInstance().timestamp);
        long currentTime = System.currentTimeMillis();
        UserSession session = UserSession.getInstance();
        
        if (startTime == 0L) {
            // First run: mark trial start
            session.timestamp = "" + currentTime;
            UserSession.saveSession();
        } else if (startTime > 0L) {
            // Check if trial period has expired
            long elapsed = currentTime - startTime;
            // After seven days the start time resets to now, so a new period begins, and the flag
            // is set; it stays true for later calls on this instance.
            if (elapsed >= trialPeriod) {
                session.timestamp = "" + currentTime;
                UserSession.saveSession();
                trialExpired = true;
            }
        }
        
    } catch (Exception e) {
        e.printStackTrace();
        trialExpired = false;
    }

    return trialExpired;
}

  static boolean checkTrial(LoginScreen screen) {
    return screen.focusNext();
  }

  static int getBufferSize(LoginScreen screen) {
    return screen.bufferSize;
  }


}
