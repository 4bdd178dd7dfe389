/*
 * Saves, off the calling thread, whatever the given SettingsForm reports as changed: the network
 * mode asynchronously, then play info, then the settings, each only if its changed flag is set.
 */
package unnamed;

final class ShutdownTask extends Thread
{

  ShutdownTask(SettingsForm settingsForm)
  {
    this.settingsForm = settingsForm;
  }

  public final void run()
  {
    if(SettingsForm.getNetworkChanged(settingsForm))
      NetworkMode.saveAsync(true);
    if(SettingsForm.getPrefsChanged(settingsForm))
      MusicPlayer.getInstance().savePlayInfo();
    if(SettingsForm.getSettingsChanged(settingsForm))
    	 SettingsForm.getSettings(settingsForm).save();
  }

  private final SettingsForm settingsForm;
}
