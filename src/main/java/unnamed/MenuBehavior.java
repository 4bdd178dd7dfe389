package unnamed;

/**
 * Single shared instance built on first use; the menu item it creates uses event id 3238, which
 * onEvent handles.
 */
public final class MenuBehavior implements Behavior {

  private static MenuBehavior instance;

  private MenuItem searchCommand;

  private String lastText;

  public static synchronized MenuBehavior getInstance() {
    if (instance == null)
      instance = new MenuBehavior();
    return instance;
  }

  private MenuBehavior() {
    searchCommand = new MenuItem(TextResources.getText("m042"), 3238);
  }

  public final ScrollableList getDisplay() {
    return null;
  }

  /**
   * The array is sized first and then filled under the same conditions, so both passes have to
   * change together or the fill will overrun or leave nulls. Example: a remote song with page 2 of
   * 3 gives 2+1+1+1+2 = 7 items.
   */
  public final MenuItem[] getOptions(Component item, int page, int pageCount) {
    int size = 0;
    if (item != null) {
      // The item's data is cast to SongInfo, so any other data type throws ClassCastException
      // here.
      if (!((SongInfo) item.getTag()).isLocal())
        size += 2;
      size++;
    } else {
      size++;
    }
    if (page > 1)
      size++;
    if (page < pageCount)
      size++;
    if (item != null)
      size += 2;
    MenuItem[] items = new MenuItem[size];
    int index = 0;
    if (item != null) {
      if (!((SongInfo) item.getTag()).isLocal()) {
        items[index++] = PlaylistScreen.getInstance().getPlayCommand();
        items[index++] = PlaylistScreen.addToListCommand;
      }
      items[index++] = PlaylistScreen.downloadCommand;
    } else {
      items[index++] = searchCommand;
    }
    if (page > 1)
      items[index++] = PlaylistScreen.prevCommand;
    if (page < pageCount)
      items[index++] = PlaylistScreen.nextCommand;
    if (item != null) {
      items[index++] = PlaylistScreen.downloadsCommand;
      items[index] = PlayerMenu.getInstance().exitItem;
    }
    return items;
  }

  public final MenuItem getDefaultCommand() {
    return PlaylistScreen.backCommand;
  }

  /**
   * Event 3238 counts the action and opens the search box again with the text that createPacket
   * last saw.
   */
  public final void onEvent(int event) {
    switch (event) {
      case 3238:
        StatsCollector.getInstance().menuCounts[108]++;
        MusicListScreen.searchBox.showTextBox(lastText);
        break;
    }
  }

  public final boolean handleCommand(ScrollableList list, int keyCode, int type) {
    if (keyCode == 15 && type == 0)
      return PlaylistScreen.playItem(list);
    return false;
  }

  /**
   * Returns the shared AppSettings object with start and end replaced, not a new packet. A
   * non-null tag must be a String and is kept for onEvent.
   */
  public final AbstractPacket createPacket(int start, int end, String url, int sequence, Object tag) {
    AppSettings packet = AppSettings.getInstance();
    if (tag != null) {
      lastText = (String) tag;
      AppSettings.setQuery(lastText);
    }
    packet.start = start;
    packet.end = end;
    return packet;
  }

  public final int getPriority() {
    return 10;
  }

  public final boolean isSticky() {
    return false;
  }

  public final boolean isEnabled() {
    return false;
  }

  public final LayoutNode createView() {
    ScrollingLabel label;
    (label = new ScrollingLabel(TextResources.getText("t111"))).setAlignX(1);
    return label;
  }
}
