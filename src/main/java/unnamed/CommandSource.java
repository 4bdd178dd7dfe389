/*
 * Supplies the playlist screen's behavior as a lazily created singleton. It has a fixed priority
 * of 10, is sticky, and has a key handler that plays the list selection. It also builds the option
 * menu from PlaylistScreen and PlayerMenu commands for the focused item and the current page.
 */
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
   * Only key code 15 with type 0 is handled, by playing the list's selection; every other pair
   * returns false so the caller can try other handlers.
   */
  public final boolean handleCommand(ScrollableList list, int keyCode, int type)
  {
    if (keyCode == 15 && type == 0)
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

  /**
   * Counts the slots first, then fills them in the same order: item commands, previous and next
   * paging, refresh, then downloads and exit when an item is given. An item that is neither an
   * IconPanel nor a TwoLineListItem adds only downloads and exit. Example: a TwoLineListItem on
   * page 2 of 3 gives 3 + 1 + 1 + 1 + 2 = 8 entries.
   */
  public final MenuItem[] getOptions(Component item, int page, int pageCount)
  {
    int size = 0;
    if(item != null)
    {
      if(item instanceof IconPanel)
      {
        size++;
      }
      else if(item instanceof TwoLineListItem)
      {
        size += 3;
      }
    }
    if(page > 1)
      size++;
    if(page < pageCount)
      size++;
    size++;
    if(item != null)
      size += 2;
    // The counting above and the filling below must test the same conditions, or the array is the
    // wrong size for the entries written.
    MenuItem ac[] = new MenuItem[size];
    int index = 0;
    if(item != null)
    {
      if(item instanceof IconPanel)
      {
        ac[index++] = PlaylistScreen.openCommand;
      }
      else if(item instanceof TwoLineListItem)
      {
        ac[index++] = PlaylistScreen.getInstance().getPlayCommand();
        ac[index++] = PlaylistScreen.addToListCommand;
        ac[index++] = PlaylistScreen.downloadCommand;
      }
    }
    if(page > 1)
      ac[index++] = PlaylistScreen.prevCommand;
    if(page < pageCount)
      ac[index++] = PlaylistScreen.nextCommand;
    ac[index++] = PlaylistScreen.refreshCommand;
    if(item != null)
    {
      ac[index++] = PlaylistScreen.downloadsCommand;
      // No increment here; this is the last slot, so index ends at size - 1.
      ac[index] = PlayerMenu.getInstance().exitItem;
    }
    return ac;
  }

  /**
   * Takes the record from SettingsRecord.getInstance and sets its start and end, its mode from
   * sequence, and the url as its tag.
   */
  public final SettingsRecord createPacket(int start, int end, String url, int sequence, Object tag)
  {
    SettingsRecord packet = SettingsRecord.getInstance();
    packet.start = start;
    packet.end = end;
    packet.setMode(sequence);
    packet.setTag(url);
    return packet;
  }

  public final MenuItem getDefaultCommand()
  {
    return PlaylistScreen.backCommand;
  }

  /**
   * Synchronized so that concurrent first calls create only one instance.
   */
  public static synchronized CommandSource getInstance()
  {
    if(instance == null)
      instance = new CommandSource();
    return instance;
  }

  private static CommandSource instance;
}
