package unnamed;

final class ShutdownTask extends Thread
{

  ShutdownTask(SettingsForm settingsForm)
  {
    this.settingsForm = settingsForm;
  }

  public final void run()
  {
    // Each part is saved only if its flag shows a change; the checks are independent.
    if(settingsForm.getNetworkChanged())
      NetworkMode.setActive(true);
    if(settingsForm.getPrefsChanged())
      MusicPlayer.getInstance().savePlayInfo();
    if(settingsForm.getSettingsChanged())
    	 settingsForm.getSettings().save();
  }

  private final SettingsForm settingsForm;
}
