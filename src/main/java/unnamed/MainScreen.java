/*
 * A singleton player screen that shows the lyric caption bar and handles its menu commands and
 * keys. getInstance builds it once: the title view goes on top, the player button bar at the
 * bottom, and a caption bar fills the space between them inside a circular scrollable list. A
 * lyric search runs in three steps. sendRequest shows a waiting message, records that message's id
 * and sets sendPending. submitResults turns the reply into a result list. Choosing an entry
 * (command 2040) sends a second request built from that entry's tag. computeBounds checks the
 * playback controller's shift on each call and shows the new value on the bar when it changes.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Display;

public final class MainScreen extends ContentPanel {
  private static MainScreen instance;
  private PlayerMenu playerMenu;
  private CaptionBar captionBar;
  private MenuItem lyricsCommand = new MenuItem(TextResources
      .getText("m004"), 2065);
  private MainCanvas canvas = MainCanvas.getInstance();
  /**
   * Starts at the current shift, so computeBounds announces only later changes and not the value
   * already in effect when the screen is built.
   */
  private int cachedDuration = (int) PlaybackController.getInstance()
      .getShift();
  /**
   * formatTime relies on this order: index 0 is a prefix, 1 is the label for positive values, 2 is
   * the label for negative values, 3 is the decimal point and 4 is the suffix.
   */
  private static final String[] unitLabels = { "",
      TextResources.getText("t133"), TextResources.getText("t134"),
      ".", TextResources.getText("t135") };
  private MenuItem[] menuCommands;
  private MenuItem[] menuCommandsShort;
  /**
   * Holds -1 until sendRequest stores the id of its waiting message; isWaitingShown compares it
   * with the canvas action count.
   */
  private int pendingId = -1;
  /**
   * Set by sendRequest and cleared when a result is chosen (2040), so submitResults builds a
   * result list only for a search that is still open.
   */
  public boolean sendPending = false;

  public static synchronized MainScreen getInstance() {
    if (instance == null) {
      // The instance is stored before the rest of the setup, so a nested getInstance call made
      // during setup returns this object instead of building a second one.
      MainScreen screen = new MainScreen();
      instance = screen;
      screen.playerMenu = PlayerMenu.getInstance();
      screen.addHeader(MainTitleView.getInstance());
      screen.addFooter(screen.playerMenu.buttonBar);
      // The height is what remains after the title view and button bar, for example 320 - 30 - 40
      // = 250, so the caption bar fills the body.
      screen.captionBar = new CaptionBar(
          screen.getWidth(),
          screen.getHeight()
              - MainTitleView.getInstance().getHeight()
              - screen.playerMenu.buttonBar.getHeight(),
          8,
          null,
          null);
      screen.captionBar.setPlainBorder(new LayoutBox(new int[] { 0, 4, 0, 4 }, null,
          null));
      ScrollableList list = new ScrollableList();
      list.addItem(screen.captionBar);
      screen.setStyle(screen.playerMenu.defaultSkin);
      screen.setBodyPanel(list);
      screen.lyricsCommand.setIcon(screen.playerMenu.menuIcon);
      list.circular = true;
    }
    return instance;
  }

  private MainScreen() {
  }

  public final void setLyrics(Vector lines) {
    captionBar.lyricPanel.setLyrics(lines);
    if (isMainPanel()) {
      refreshItems();
    }
  }

  public final Rect computeBounds() {
    int duration = (int) PlaybackController.getInstance()
        .getShift();
    // Compared on every bounds computation, so a shift change from any menu command shows up at
    // the next layout.
    if (cachedDuration != duration) {
      cachedDuration = duration;
      String timeLabel = formatTime(cachedDuration);
      PlayerMenu.showBarMessageFor(
          timeLabel,
          2,
          3000);
    }
    return super.computeBounds();
  }

  // Signed value in thousandths, shown with one decimal place; zero gives an empty label.
  private static String formatTime(int value) {
    StringBuffer buffer = new StringBuffer("");
    if (value != 0) {
      buffer.append(unitLabels[0]);
      if (value > 0) {
        buffer.append(unitLabels[1]);
      } else {
        buffer.append(unitLabels[2]);
        value = -value;
      }
      // Tracing -2350: the labels at index 0 and 2 are appended and value becomes 2350, then "2",
      // ".", "3" and label 4 follow. The digit is truncated, not rounded, so 2399 also gives 2.3.
      buffer.append(value / 1000).append(unitLabels[3])
          .append(value % 1000 / 100).append(unitLabels[4]);
    }
    return buffer.toString();
  }

  public final void onActivate() {
    if (Settings.getInstance().backlightOn) {
      canvas.setBacklightFlash(true);
    }
    // Selects slot 3 of the shared button bar each time this screen becomes active.
    playerMenu.buttonBar.setSelectedIndex(3);
    captionBar.lyricPanel.update();
    // The tip is shown only while playerTipCount is below 10 and lyrics are present; processKey
    // increases the count.
    if (Settings.getInstance().playerTipCount < 10) {
      if (!LyricPanel.hasNoLyrics()) {
        PlayerMenu.showBarMessageFor(TextResources
            .getText("t161"), 2, 3000);
      }
    }
  }

  public final void updateLyrics() {
    if (isMainPanel()) {
      captionBar.lyricPanel.update();
    }
  }

  /**
   * Two cached arrays: three entries when LyricPanel.hasNoLyrics() is true, seven otherwise;
   * each is built once and reused, only the toggle's enabled state is refreshed per call.
   */
  public final MenuItem[] createMenuItems() {
    // Refreshed on every call because command 2065 can flip the online-lyrics setting after the
    // arrays are cached.
    lyricsCommand.setEnabled(MusicPlayer.getInstance().isOnlineLyrics());
    // The array is chosen by the lyric state at the time of the call; both arrays share the same
    // lyricsCommand and exitItem objects.
    if (LyricPanel.hasNoLyrics()) {
      if (menuCommandsShort == null) {
        menuCommandsShort = new MenuItem[3];
        menuCommandsShort[0] = new MenuItem(TextResources
            .getText("m082"), 2001);
        menuCommandsShort[1] = lyricsCommand;
        menuCommandsShort[2] = playerMenu.exitItem;
      }
      return menuCommandsShort;
    } else {
      if (menuCommands == null) {
        menuCommands = new MenuItem[7];
        menuCommands[0] = new MenuItem(TextResources.getText("m082"),
            2001);
        menuCommands[1] = new MenuItem(TextResources.getText("m084"),
            2005);
        menuCommands[1].setIcon(ResourceManager.getSheetSprite("menu_icon_17"));
        menuCommands[1].setEnabled(true);
        menuCommands[2] = new MenuItem(TextResources.getText("m085"),
            2010);
        menuCommands[2].setIcon(ResourceManager.getSheetSprite("menu_icon_16"));
        menuCommands[2].setEnabled(true);
        menuCommands[3] = new MenuItem(TextResources.getText("m086"),
            2020);
        menuCommands[4] = new MenuItem(TextResources.getText("m087"),
            2050);
        menuCommands[5] = lyricsCommand;
        menuCommands[6] = playerMenu.exitItem;
      }
      return menuCommands;
    }
  }

  public final MenuItem createMenuItem() {
    return PlayerMenu.getInstance().nowPlayingItem;
  }

  public final void onSelect(int selection) {
    // The player menu gets the id first, and only ids it does not handle reach this switch. Each
    // counted command bumps its own menuCounts slot, from 51 to 56.
    if (!playerMenu.handleMenuAction(selection)) {
      switch (selection) {
        // Opens an input form filled with the current track's title and artist, or empty strings
        // when no track is playing; nothing happens without a display.
        case 2001:
          StatsCollector.getInstance().menuCounts[51]++;
          Display display = canvas.getDisplay();
          if (display != null) {
            SongInfo currentSong = MusicPlayer.getInstance()
                .getCurrentTrack();
            display.setCurrent(new InputForm(
                currentSong == null ? "" : currentSong
                    .getDisplayTitle(),
                currentSong == null ? "" : currentSong
                    .getArtist()));
          }
          break;
        case 2005:
          StatsCollector.getInstance().menuCounts[52]++;
          PlaybackController.getInstance().advance();
          break;
        case 2010:
          StatsCollector.getInstance().menuCounts[53]++;
          PlaybackController.getInstance().rewind();
          break;
        case 2020:
          StatsCollector.getInstance().menuCounts[54]++;
          PlaybackController.getInstance().resetOffset();
          break;
        // 2030 is the confirm command of the dialog that 2050 opens.
        case 2030:
          PlaybackController.getInstance().deleteLyrics();
          PlayerMenu.closePanels();
          break;
        case 2040:
          // The sub-panel is read before closePanels, so it is the result list that was on screen
          // when the entry was chosen.
          Component scrollList = MainCanvas.getInstance().getSubPanel();
          PlayerMenu.closePanels();
          Component focusedItem;
          Object data;
          // The tag is the third element of a result entry, set in submitResults, and it is cast
          // to String here.
          if (scrollList != null
              && scrollList instanceof ScrollableList
              && (data = (focusedItem = ((ScrollableList) scrollList)
                  .focusedItem()).getTag()) != null) {
            String url = (String) data;
            // Clearing the flag stops submitResults from building another result list until
            // sendRequest runs again.
            sendPending = false;
            PlaybackController playController = PlaybackController
                .getInstance();
            playController.reset();
            SyncRequest request = new SyncRequest();
            SongInfo currentSong = MusicPlayer.getInstance()
                .getCurrentTrack();
            request.setSourceData(currentSong);
            request.setMessageText(url);
            // Unlike sendRequest, this request carries message text instead of owner title and
            // artist, and it passes true as the last argument.
            playController.send(
                request,
                103,
                true);
          }
          break;
        case 2050:
          StatsCollector.getInstance().menuCounts[55]++;
          // Asks for confirmation; its confirm item carries 2030, which deletes the lyrics and
          // closes the panels.
          playerMenu.showMessage(
              1,
              false,
              TextResources.getText("t023"),
              new MenuItem(TextResources.getText("m026"), 2030),
              playerMenu.cancelItem);
          break;
        case 2065:
          StatsCollector.getInstance().menuCounts[56]++;
          // Flips the online-lyrics setting, shows a message that joins three texts with the new
          // state, then saves play info asynchronously.
          boolean newState = !MusicPlayer.getInstance()
              .isOnlineLyrics();
          MusicPlayer.getInstance().setOnlineLyrics(
              newState);
          StringBuffer message = new StringBuffer();
          message.append(TextResources.getText("m004"))
              .append(TextResources.getText("t003"))
              .append(
                  newState ? TextResources.getText("t004")
                      : TextResources.getText("t005"));
          playerMenu.showMessage(
              0,
              false,
              message.toString(),
              null,
              null);
          playerMenu.savePlayInfoAsync();
          break;
      }
    }
  }

  /**
   * The id returned for the waiting message is kept so isWaitingShown can tell whether that message is
   * still the one on screen.
   */
  public final void sendRequest(String title, String artist) {
    // The returned id is what isWaitingShown later matches against the canvas action count.
    pendingId = playerMenu.showMessageWithList(
        TextResources.getText("t067"),
        null,
        playerMenu.cancelItem);
    sendPending = true;
    PlaybackController controller = PlaybackController.getInstance();
    SyncRequest request = new SyncRequest();
    SongInfo currentSong = MusicPlayer.getInstance()
        .getCurrentTrack();
    request.setSourceData(currentSong);
    request.setOwner(title, artist);
    controller.send(
        request,
        103,
        false);
  }

  public final boolean processKey(int keyCode, int eventType) {
    // Counts qualifying key presses while playerTipCount is under 10 and starts a background task for
    // each; the increment stops this at ten.
    if (!LyricPanel.hasNoLyrics() && eventType == 0) {
      if (keyCode == 12 || keyCode == 18) {
        if (Settings.getInstance().playerTipCount < 10) {
          Settings.getInstance().playerTipCount++;
          new SettingsSaver(this).start();
        }
      }
    }
    // The base class sees the key first; only keys it leaves unhandled reach the switch.
    boolean handled = super.processKey(keyCode, eventType);
    if (!handled) {
      switch (keyCode) {
        case 14:
          // Keys 14 and 16 switch to screens 0 and 2 on press or repeat. Other event types fall
          // through and return the base class's false.
          if (isPressOrRepeat(eventType)) {
            AppController.getInstance().showScreen(0);
            return true;
          }
          break;
        case 16:
          if (isPressOrRepeat(eventType)) {
            AppController.getInstance().showScreen(2);
            return true;
          }
          break;
        default:
          // Any other unhandled key is mapped to a shortcut slot and passed to the player menu,
          // whose answer is returned as is.
          int iconAction = PlayerMenu.findShortcutSlot(keyCode);
          return playerMenu.onKeyEvent(iconAction, eventType);
      }
    }
    return handled;
  }

  public final boolean isWaitingShown() {
    Component panel = canvas.getSubPanel();
    // All three must hold. Before any sendRequest, pendingId is -1, which needs the action count
    // to be -1 to match.
    return canvas.getActionCount() == pendingId && panel != null
        && !panel.isDisabled();
  }

  /**
   * Returns true when a result list was shown or when the waiting message is no longer current.
   * Returns false while waiting if sendPending is clear or too few items were built.
   */
  public final boolean submitResults(Vector results) {
    if (isWaitingShown()) {
      if (sendPending) {
        ScrollableList list = playerMenu.createPanelView(true);
        try {
          for (int i = 0; i < results.size(); i++) {
            Vector entry = (Vector) results.elementAt(i);
            // Entries whose size is not three are skipped. The label is "first-second", and the
            // third element becomes the item's tag.
            if (entry.size() == 3) {
              StringBuffer displayText = new StringBuffer();
              displayText.append((String) entry.elementAt(0))
                  .append("-").append(
                      (String) entry.elementAt(1));
              IconPanel item = PlayerMenu.createLabel(
                  displayText.toString(),
                  ResourceManager.getCachedBitmap("list_icon_19", true),
                  false);
              item.setTag(entry.elementAt(2));
              list.addItem(item);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        // The list is shown only when it holds more than one item.
        if (list.itemCount() > 1) {
          playerMenu.showCustomPanel(
              true,
              2,
              list,
              new MenuItem(
                  TextResources.getText("m026"),
                  2040),
              playerMenu.cancelItem);
          return true;
        }
      }
      return false;
    }
    return true;
  }

  public final void onClose() {
    // Panels are closed only while the waiting message from sendRequest is still the current one.
    if (isWaitingShown()) {
      PlayerMenu.closePanels();
    }
  }

  private void showDialog() {
    String confirmText = TextResources.getText("t050");
    // Shows message type 1 with only an OK item; onConfirm and onCancel both end here.
    playerMenu.showOnePanel(
        1,
        confirmText,
        playerMenu.okItem,
        null);
  }

  public final void onConfirm() {
    if (isWaitingShown()) {
      TextResources.getText("t097");
      showDialog();
    }
  }

  public final void onCancel() {
    if (isWaitingShown()) {
      TextResources.getText("t050");
      showDialog();
    }
  }
}
