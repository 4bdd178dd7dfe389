package unnamed;

// Background worker to persist settings
final class BackgroundTask2 extends Thread {
  BackgroundTask2(MainScreen screen) {
  }

  /**
   * Runs off the UI thread so that writing the settings does not block it.
   */
  public final void run() {
    Settings.getInstance().save();
  }
}
