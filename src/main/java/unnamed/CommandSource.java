package unnamed;

public final class CommandSource
  implements Behavior
{

  public final boolean isEnabled()
  {
    return true;
  }

  private CommandSource()
  {
  }

  /**
   * Only device 15 with action 0 is handled, by playing the list's selection; every other pair
   * returns false so the caller can try other handlers.
   */
  public final boolean handleCommand(ScrollableList list, int deviceId, int action)
  {
    if (deviceId == 15 && action == 0)
      return PlaylistScreen.playItem(list);
    else
      return false;
  }

  public final LayoutNode createView()
  {
    return null;
  }

  public final int getPriority()
  {
    return 10;
  }

  public final boolean isSticky()
  {
    return true;
  }

  public final ScrollableList getDisplay()
  {
    return null;
  }

  public final void onEvent(int event)
  {
  }

  public final MenuItem[] getOptions(Item2 selectedDataItem, int totalItems, int listSizeThreshold)
  {
    // The array is sized in a first pass and filled in a second, so each condition here must match
    // its twin below or the fill overruns or leaves null slots.
    int s = 0;
    if(selectedDataItem != null)
    {
      if(selectedDataItem instanceof IconPanel)
      {
        s++;
      }
      else if(selectedDataItem instanceof TwoLineListItem)
      {
        s += 3;
      }
    }
    if(totalItems > 1)
      s++;
    if(totalItems < listSizeThreshold)
      s++;
    s++;
    // Two slots: the download command and the report item.
    if(selectedDataItem != null)
      s += 2;
    MenuItem ac[] = new MenuItem[s];
    int rand = 0;
    if(selectedDataItem != null)
    {
      if(selectedDataItem instanceof IconPanel)
      {
        ac[rand++] = PlaylistScreen.openCommand;
      }
      else if(selectedDataItem instanceof TwoLineListItem)
      {
        ac[rand++] = PlaylistScreen.getInstance().getPlayCommand();
        ac[rand++] = PlaylistScreen.addToListCommand;
        ac[rand++] = PlaylistScreen.downloadCommand;
      }
    }
    if(totalItems > 1)
      ac[rand++] = PlaylistScreen.prevCommand;
    if(totalItems < listSizeThreshold)
      ac[rand++] = PlaylistScreen.nextCommand;
    ac[rand++] = PlaylistScreen.refreshCommand;
    if(selectedDataItem != null)
    {
      ac[rand++] = PlaylistScreen.downloadsCommand;
      // No increment here; this is the last slot, so rand ends at s - 1.
      ac[rand] = PlayerMenu.getInstance().exitItem;
    }
    return ac;
  }

  public final SettingsRecord createPacket(int op, int argCount, String keyString, int mode, Object listener)
  {
    SettingsRecord req = SettingsRecord.getInstance();
    req.start = op;
    req.end = argCount;
    req.setMode(mode);
    req.setTag(keyString);
    return req;
  }

  public final MenuItem getDefaultCommand()
  {
    return PlaylistScreen.backCommand;
  }

  /**
   * Lazily created on first call; synchronized so concurrent callers share one instance.
   */
  public static synchronized CommandSource getInstance()
  {
    if(instance == null)
      instance = new CommandSource();
    return instance;
  }

  private static CommandSource instance;
}
