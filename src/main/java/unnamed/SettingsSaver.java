package unnamed;

// Background worker to persist settings
final class SettingsSaver extends Thread {
  /**
   * The screen argument is not kept.
   */
  SettingsSaver(MainScreen screen) {
  }

  /**
   * Runs off the UI thread so that writing the settings does not block it.
   */
  public final void run() {
    Settings.getInstance().save();
  }
}
