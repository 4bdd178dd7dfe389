/*
 * Singleton that chooses which content panel the one MainCanvas shows. start must run first: it
 * keeps the Display, puts a LoginScreen on the canvas and makes the canvas current. showScreen
 * maps indices 0 to 3 to the MainMenu, MainScreen, PlayerScreen and PlaylistScreen instances,
 * filling slots lazily. setScreen swaps the canvas panel and records the old one, so
 * restorePreviousScreen can go back a single step.
 */
package unnamed;

import javax.microedition.lcdui.Display;

public final class AppController {

   private static Display display;
   private MainCanvas screenManager;
   private ContentPanel[]    screens = new ContentPanel[4];
   private int currentScreenIndex = -1; // Initialize to no screen
   
   private LoginScreen       splashScreen;
   private ContentPanel      previousScreen; // store previous screen
   private static AppController instance = new AppController();











   private AppController() {
      screenManager = MainCanvas.getInstance();
   }

   public static AppController getInstance() {
      return instance;
   }

   /**
    * Fills all four slots eagerly with the same instances that showScreen would otherwise fetch
    * lazily.
    */
   public final void initScreens() {

       screens[0] = MainMenu.getInstance();

       screens[1] = MainScreen.getInstance();

       screens[2] = PlayerScreen.getInstance();

       screens[3] = PlaylistScreen.getInstance();
   }

   /**
    * Start app UI with the login screen.
    * 
    */
   public final void start(Display display) {
      AppController.display = display;
      screenManager.setDisplay(AppController.display);
      splashScreen = new LoginScreen();
      screenManager.setMainPanel(splashScreen);
      display.setCurrent(screenManager);
   }

   /**
    * Switch display to the screen with the given index.
    */
   public final void showScreen(int screenIndex) {
      
      PlayerMenu.getInstance();
      PlayerMenu.clearBarMessage(2);
      // An index outside 0 to 3 changes nothing beyond the bar message cleared above.
      if (screenIndex >= 0 && screenIndex < screens.length) {
         // Lazy instantiation
         if (screens[screenIndex] == null) {
            switch (screenIndex) {
               case 0:
                  screens[screenIndex] = MainMenu.getInstance();
                  break;
               case 1:
                  screens[screenIndex] = MainScreen.getInstance();
                  break;
               case 2:
                  screens[screenIndex] = PlayerScreen.getInstance();
                  break;
               case 3:
                  screens[screenIndex] = PlaylistScreen.getInstance();
                  break;
            }
         }
         setScreen(screens[screenIndex]);
         currentScreenIndex = screenIndex;
      }
   }

   public final void showCurrent() {
      display.setCurrent(screenManager);
   }

   /**
    * Display the given panel
    * 
    */
   public final void setScreen(ContentPanel screen) {
      // Recorded before the swap, so the first swap after start records the login panel.
      previousScreen = screenManager.getMainPanel();
      // Leaving the main screen while the backlight setting is on turns off backlight flashing.
      if ((previousScreen instanceof MainScreen) && Settings.getInstance().backlightOn) {
         screenManager.setBacklightFlash(false);
      }
      ContentPanel.getMessageBar().setDefaultText(null);
      screenManager.setMainPanel(screen);
      // The login panel's items are cleared only on the first swap after start.
      if (splashScreen != null) {
         splashScreen.clearItems();
         splashScreen = null;
      }
   }

   /**
    * Returns to the previous screen if available.
    * 
    * @return true if successfully restored, false otherwise
    */
   public final boolean restorePreviousScreen() {
      // One step only: setScreen records the current panel, which is then cleared, so a second
      // call returns false.
      if (previousScreen != null) {
         setScreen(previousScreen);
         previousScreen = null;
         return true; 
      }
      return false;
   }

}
