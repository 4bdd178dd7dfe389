/*
 * Drives the player's main screen, a singleton panel that stacks a title line, a two-line info
 * list, a picture panel, a lyric caption bar and a progress bar, and that answers menu actions,
 * key events and playback events. Menu and key input is offered to PlayerMenu first, and what it
 * leaves is handled here, usually by counting the action in StatsCollector and then sending a
 * numbered command through trackView. sendCommand enqueues trackView on MessageDispatcher only
 * while player.active is false, and results come back as onPlaybackEvent calls because getInstance
 * registers this panel as trackView's listener. The level field, 0 to 2, picks which button-bar
 * button the center key acts on, and setLevel keeps the bar, the info list and the hints in step
 * with it. updateHeader and updateNextTrack cache the last text they wrote so unchanged values are
 * not rewritten.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public final class MainMenu extends ContentPanel implements PlaybackListener {
    /**
     * Filled in by getInstance; since the constructor is private and only getInstance calls it,
     * every instance method can rely on player, playerMenu and the widgets being set.
     */
    private MusicPlayer player = null;
    private TrackView trackView = new TrackView();
    private PlayerMenu playerMenu;
    /**
     * Resolved once when the class loads; emptyText stands in for blank album and next-track
     * values, and defaultTitle for a blank title.
     */
    private static final String defaultTitle = TextResources.getText("t112");
    private static final String albumPrefix = TextResources.getText("t036");
    private static final String nextPrefix = TextResources.getText("t113");
    private static final String emptyText = TextResources.getText("t114");
    private MainPicturePanel picturePanel;
    private PanelWidget infoList;
    private CaptionBar captionBar;
    private MusicProgressBar progressBar;
    private TextItem titleLabel = new TextItem(defaultTitle);
    /**
     * Focus level within 0 to 2, starting at the middle value 1; keys 14 and 16 move it through
     * setLevel, and handleSelect dispatches on it.
     */
    private int level = 1;
    private static MainMenu instance;
    /**
     * Both flags are set to true together by the welcome OK action 3165; nothing in this class
     * reads or clears them.
     */
    public static boolean showMusicAfterScan = false;
    public static boolean offerOnlineAfterScan = false;
    /**
     * Kept as fields because createMenuItems changes their label or enabled state on every call,
     * even though the menu array that holds them is built only once.
     */
    private MenuItem playOption = new MenuItem(TextResources.getText("m001"), 3040);
    private MenuItem sleepTimerOption = new MenuItem(TextResources.getText("m002"), 3125);
    private MenuItem keepSongsOption = new MenuItem(TextResources.getText("m003"), 3130);
    private MenuItem lyricsOption = new MenuItem(TextResources.getText("m004"), 3132);
    private MenuItem albumArtOption = new MenuItem(TextResources.getText("m005"), 3134);
    private MenuItem[] menu;
    /**
     * The level at which key 15 went down with action 0; -1 means no press is pending, and it
     * returns to -1 after each action 1 or 3.
     */
    private int pressedLevel = -1;
    /**
     * Last texts written to the widgets; each starts as an empty string, so the first update whose
     * text differs from it writes through.
     */
    private String nextText = "";
    private String titleText = "";
    private String albumText = "";

    /**
     * Builds the panel once under the class lock and returns the same object afterwards. player
     * and playerMenu are assigned before the widgets because later steps read playerMenu's skin,
     * button bar and menu icon.
     */
    public static synchronized MainMenu getInstance() {
        if (instance == null) {
            instance = new MainMenu();
            instance.player = MusicPlayer.getInstance();
            // Registering this panel as the listener is what routes trackView's playback events
            // into onPlaybackEvent.
            instance.trackView.setPlaybackListener(instance);
            instance.playerMenu = PlayerMenu.getInstance();
            instance.titleLabel.setHeight(20);
            instance.titleLabel.getLabel().setFont(new TextPainter(null, ColorPalette.titleColor));
            instance.titleLabel.getLabel().setAlignX(1);
            instance.titleLabel.getLabel().enableTruncation(true);
            instance.titleLabel.setPlainBorder(new LayoutBox(null, new int[]{10, 0, 10, 0}, null));
            instance.infoList = new PanelWidget(1, new TextPainter(null, ColorPalette.infoColor), 1);
            instance.infoList.setHeight(20);
            // Item 0 is the album line and item 1 the next-track line; updateHeader and
            // updateNextTrack write these two indices by number, so the order of these calls must
            // stay.
            instance.infoList.getScrollingList().addItem(new StringBuffer().append(albumPrefix).append(emptyText).toString());
            instance.infoList.getScrollingList().addItem(new StringBuffer().append(nextPrefix).append(emptyText).toString());
            instance.infoList.getScrollingList().setLongPause(5000);
            instance.picturePanel = new MainPicturePanel();
            instance.captionBar = new CaptionBar(instance.getWidth(), 45, 3, null, null);
            instance.captionBar.setPlainBorder(new LayoutBox(new int[]{0, 1, 0, 4}, null, null));
            instance.progressBar = new MusicProgressBar();
            ScrollableList list = new ScrollableList();
            list.circular = false;
            list.addItem(instance.titleLabel);
            list.addItem(instance.infoList);
            list.addItem(instance.picturePanel);
            list.addItem(instance.captionBar);
            list.addItem(instance.progressBar);
            instance.setStyle(instance.playerMenu.defaultSkin);
            instance.addFooter(instance.playerMenu.buttonBar);
            instance.addHeader(MainTitleView.getInstance());
            instance.setBodyPanel(list);
            list.wrapAround = true;
        }
        return instance;
    }

    private MainMenu() {
    }

    /**
     * Refreshes the shared items on every call: the play item's label depends on isIdle, and the
     * four option items are enabled from the sleep timer and player flags, with the sleep timer
     * counted as on when getQuitTime() is 0 or more.
     */
    public final MenuItem[] createMenuItems() {
        playOption.setLabel(player.isIdle() ? TextResources.getText("m001") : TextResources.getText("m008"));
        sleepTimerOption.setEnabled(playerMenu.getQuitTime() >= 0L);
        keepSongsOption.setEnabled(player.isKeepStreamed());
        lyricsOption.setEnabled(player.isOnlineLyrics());
        albumArtOption.setEnabled(player.isOnlineArt());
        // The tree is built on the first call only; later calls return the same array, so the
        // label and enabled changes above show through without rebuilding it.
        if (menu == null) {
            MenuItem[] optionItems = new MenuItem[5];
            sleepTimerOption.setIcon(playerMenu.menuIcon);
            keepSongsOption.setIcon(playerMenu.menuIcon);
            lyricsOption.setIcon(playerMenu.menuIcon);
            albumArtOption.setIcon(playerMenu.menuIcon);
            optionItems[0] = sleepTimerOption;
            optionItems[1] = new MenuItem(TextResources.getText("m016"), 3195);
            optionItems[2] = keepSongsOption;
            optionItems[3] = lyricsOption;
            optionItems[4] = albumArtOption;
            MenuItem[] settingsItems = new MenuItem[3];
            settingsItems[0] = new MenuItem(SettingsForm.categories[0], 3026);
            settingsItems[1] = new MenuItem(SettingsForm.categories[1], 3027);
            settingsItems[2] = new MenuItem(SettingsForm.categories[2], 3028);
            menu = new MenuItem[5];
            menu[0] = playerMenu.playModeItem;
            menu[1] = new MenuItem(TextResources.getText("m018"), 3020, optionItems);
            menu[2] = new MenuItem(TextResources.getText("m020"), 3025, settingsItems);
            // Each of the action ids 3175, 3190, 3180 and 3185 has its own case in onSelect.
            MenuItem[] subItems = {new MenuItem(TextResources.getText("m021"), 3175), new MenuItem(TextResources.getText("m022"), 3190), new MenuItem(TextResources.getText("m023"), 3180),
                    new MenuItem(TextResources.getText("m024"), 3185)};
            MenuItem subMenu = new MenuItem(TextResources.getText("m025"), 3170, subItems);
            menu[3] = subMenu;
            menu[4] = playerMenu.exitItem;
        }
        return menu;
    }

    public final MenuItem createMenuItem() {
        return playerMenu.exitItem;
    }

    /**
     * Opens the SettingsForm for the given category index, and does nothing when the canvas has no
     * display.
     */
    private static void showSettings(int category) {
        Display display;
        if ((display = MainCanvas.getInstance().getDisplay()) != null) {
            display.setCurrent(new SettingsForm(category));
        }
    }

    /**
     * When PlayerMenu handles the action, this method does nothing more, not even invalidate.
     * Otherwise most cases first bump their own slot in StatsCollector.menuCounts and then act.
     */
    public final void onSelect(int actionId) {
        if (!playerMenu.handleMenuAction(actionId)) {
            switch (actionId) {
                case 3026:
                    StatsCollector.getInstance().menuCounts[32]++;
                    showSettings(0);
                    break;
                case 3027:
                    StatsCollector.getInstance().menuCounts[34]++;
                    showSettings(1);
                    break;
                case 3028:
                    StatsCollector.getInstance().menuCounts[36]++;
                    showSettings(2);
                    break;
                case 3040:
                    StatsCollector.getInstance().menuCounts[1]++;
                    togglePlay();
                    break;
                case 3045:
                    StatsCollector.getInstance().menuCounts[3]++;
                    // Does nothing when the play mode reads 100.
                    if (player.getPlayMode() != 100) {
                        sendCommand(trackView, 101, null);
                    }
                    break;
                case 3050:
                    StatsCollector.getInstance().menuCounts[4]++;
                    sendCommand(trackView, 102, null);
                    break;
                case 3055:
                    StatsCollector.getInstance().menuCounts[5]++;
                    sendCommand(trackView, 103, null);
                    break;
                case 3060:
                    StatsCollector.getInstance().menuCounts[7]++;
                    // Cases 3060 and 3065 reuse the center-key logic with option 1: at level 2 it
                    // chooses nextTrack and calls playNext, and at level 0 it sends command 104.
                    handleSelect(1, 2);
                    break;
                case 3065:
                    StatsCollector.getInstance().menuCounts[6]++;
                    handleSelect(1, 0);
                    break;
                case 3070:
                    StatsCollector.getInstance().menuCounts[8]++;
                    volumeUp();
                    break;
                case 3075:
                    StatsCollector.getInstance().menuCounts[9]++;
                    volumeDown();
                    break;
                case 3125:
                    StatsCollector.getInstance().menuCounts[17]++;
                    // Acts as a toggle: a running timer is cancelled with message t002, otherwise
                    // the timer dialog opens, and its OK item carries action 3160.
                    if (playerMenu.getQuitTime() >= 0L) {
                        playerMenu.cancelQuitTime();
                        playerMenu.showMessage(0, false, TextResources.getText("t002"), null, null);
                    } else {
                        playerMenu.showSleepTimerDialog(new MenuItem(TextResources.getText("m026"), 3160), playerMenu.cancelItem);
                    }
                    break;
                case 3130: {
                    StatsCollector.getInstance().menuCounts[19]++;
                    // Flips the flag, shows the item label followed by t003 and then t004 when the
                    // new value is on or t005 when off, and saves the play info asynchronously.
                    boolean on = !player.isKeepStreamed();
                    player.setKeepStreamed(on);
                    playerMenu.showMessage(0, false, new StringBuffer().append(TextResources.getText("m003")).append(TextResources.getText("t003"))
                            .append(on ? TextResources.getText("t004") : TextResources.getText("t005")).toString(), null, null);
                    playerMenu.savePlayInfoAsync();
                    break;
                }
                case 3132: {
                    StatsCollector.getInstance().menuCounts[20]++;
                    boolean on = !player.isOnlineLyrics();
                    player.setOnlineLyrics(on);
                    playerMenu.showMessage(0, false, new StringBuffer().append(TextResources.getText("m004")).append(TextResources.getText("t003"))
                            .append(on ? TextResources.getText("t004") : TextResources.getText("t005")).toString(), null, null);
                    playerMenu.savePlayInfoAsync();
                    break;
                }
                // Reads the current value from the player but writes the flipped value through
                // the key-value store, not through the player object.
                case 3134: {
                    StatsCollector.getInstance().menuCounts[21]++;
                    boolean on = !player.isOnlineArt();
                    KeyValueStore.getInstance().setOnline(on);
                    playerMenu.showMessage(0, false, new StringBuffer().append(TextResources.getText("m005")).append(TextResources.getText("t003"))
                            .append(on ? TextResources.getText("t004") : TextResources.getText("t005")).toString(), null, null);
                    playerMenu.savePlayInfoAsync();
                    break;
                }
                case 3160: {
                    // Sleep timer: the minutes read from the second item of the current sub
                    // panel is taken as minutes. Zero or less does nothing.
                    int minutes;
                    // Requires the current sub panel to be a ScrollableList whose item at index 1
                    // is an InputPanel; any other layout fails the casts.
                    if ((minutes = ((InputPanel) ((ScrollableList) MainCanvas.getInstance().getSubPanel()).itemAt(1)).getMinutes()) > 0) {
                        // The minutes become milliseconds added to now; for example 30 minutes
                        // adds 1,800,000.
                        long until = System.currentTimeMillis() + minutes * 60 * 1000;
                        playerMenu.setQuitTime(until);
                        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                        // Day numbers are counted at UTC+8 (eight hours added to the epoch time),
                        // so the end of a month makes no difference.
                        int dayBefore = (int) ((System.currentTimeMillis() + 28800000L) / 86400000L);
                        calendar.setTime(new Date(until));
                        int dayAfter = (int) ((until + 28800000L) / 86400000L);
                        // Adding 8 to the GMT hour can give 24 to 31, which the modulo below
                        // brings back into 0 to 23; an end time of 17:05 GMT gives hour 25 and is
                        // shown as 01:05.
                        int hour = calendar.get(Calendar.HOUR_OF_DAY) + 8;
                        int minute = calendar.get(Calendar.MINUTE);
                        StringBuffer buffer = new StringBuffer(TextResources.getText("t122"));
                        // When the end time falls on a later UTC+8 day than now, t123 is put in
                        // front of the time.
                        if (dayBefore != dayAfter) {
                            buffer.append(TextResources.getText("t123"));
                        }
                        int hourWrapped;
                        // Hour and minute are padded to two digits, so 7 is written as 07.
                        if ((hourWrapped = hour % 24) < 10) {
                            buffer.append("0");
                        }
                        buffer.append(hourWrapped).append(":");
                        if (minute < 10) {
                            buffer.append("0");
                        }
                        buffer.append(minute).append(TextResources.getText("m027"));
                        playerMenu.showMessage(0, false, buffer.toString(), null, null);
                    }
                    break;
                }
                // Welcome OK: sets both static scan flags and the persisted flag before saving the
                // settings and starting the scan.
                case 3165:
                    showMusicAfterScan = true;
                    offerOnlineAfterScan = true;
                    Settings.getInstance().welcomeShown = true;
                    saveSettings();
                    PlayerMenu.startScan();
                    break;
                case 3175: {
                    StatsCollector.getInstance().menuCounts[37]++;
                    NavigationScreen nav = new NavigationScreen();
                    StringBuffer buffer = new StringBuffer(TextResources.getText("t115"));
                    // Requires the shortcut key array to be at least as long as
                    // PlayerMenu.shortcutLabels.
                    int[] levels = Settings.getInstance().getShortcutKeys();
                    for (int i = 0; i < PlayerMenu.shortcutLabels.length; i++) {
                        // Only slots with a key of 0 or more produce a line; with levels {5, -1},
                        // one line is added: 5, then t116, then the first label.
                        if (levels[i] >= 0) {
                            buffer.append("\n")
                                    .append(new StringBuffer().append(levels[i]).append(TextResources.getText("t116")).toString())
                                    .append(PlayerMenu.shortcutLabels[i]);
                        }
                    }
                    nav.setEntry(TextResources.getText("m021"), buffer.toString());
                    AppController.getInstance().setScreen(nav);
                    break;
                }
                case 3180: {
                    StatsCollector.getInstance().menuCounts[39]++;
                    // Shown directly on the display rather than through AppController, like the
                    // feedback form in case 3190.
                    RenameForm form = new RenameForm(UserSession.getInstance().adsUrl);
                    MainCanvas.getInstance().getDisplay().setCurrent(form);
                    break;
                }
                case 3185: {
                    TextPainter style1 = new TextPainter(null, ColorPalette.dialogColor);
                    TextPainter style2 = new TextPainter(null, ColorPalette.dialogAltColor);
                    StatsCollector.getInstance().menuCounts[40]++;
                    NavigationScreen nav;
                    (nav = new NavigationScreen()).enableLink();
                    // The two texts are paired with the two styles by position, so t117 uses
                    // style1 and t176 uses style2.
                    nav.setEntries(TextResources.getText("m024"), new String[]{TextResources.getText("t117"), TextResources.getText("t176")}, new TextPainter[]{style1, style2});
                    AppController.getInstance().setScreen(nav);
                    break;
                }
                case 3190: {
                    StatsCollector.getInstance().menuCounts[38]++;
                    FeedbackForm feedback = new FeedbackForm();
                    MainCanvas.getInstance().getDisplay().setCurrent(feedback);
                    break;
                }
                case 3195:
                    StatsCollector.getInstance().menuCounts[18]++;
                    NavigationScreen nav = new NavigationScreen();
                    StringBuffer buffer = new StringBuffer(TextResources.getText("t118"));
                    buffer.append(SizeFormatter.format(Settings.getInstance().getLastMonthTraffic(), 0));
                    buffer.append("\n");
                    buffer.append(TextResources.getText("t119"));
                    // This month's figure adds the stored month traffic and
                    // HttpCommunicator.getTotalBytes(), while the third line shows getTotalBytes()
                    // alone.
                    buffer.append(SizeFormatter.format(Settings.getInstance().getMonthTraffic() + HttpCommunicator.getTotalBytes(), 0));
                    buffer.append("\n");
                    buffer.append(TextResources.getText("t120"));
                    buffer.append(SizeFormatter.format(HttpCommunicator.getTotalBytes(), 0));
                    buffer.append("\n\n");
                    buffer.append(TextResources.getText("t121"));
                    nav.setEntry(TextResources.getText("m016"), buffer.toString());
                    AppController.getInstance().setScreen(nav);
                    break;
            }
            // Runs after every case, including codes not matched above, but not when the playerMenu
            // already handled the action.
            invalidate();
        }
    }

    /**
     * Saving runs on its own SettingsSaveThread, so the calling menu or key handler returns at
     * once.
     */
    private void saveSettings() {
        new SettingsSaveThread(this).start();
    }

    public final void showWelcome() {
        // labels and styles are parallel arrays of twelve: even positions take titleStyle and odd
        // positions textStyle, and the "-" entries are shown as literal text.
        String[] labels = {TextResources.getText("t124"), TextResources.getText("t125"), "-", TextResources.getText("t126"), "-", TextResources.getText("t127"), "-", TextResources.getText("t128"),
                TextResources.getText("t129"), TextResources.getText("t130"), TextResources.getText("t131"), TextResources.getText("t132")};
        TextPainter[] styles = {playerMenu.titleStyle, playerMenu.textStyle, playerMenu.titleStyle, playerMenu.textStyle, playerMenu.titleStyle, playerMenu.textStyle, playerMenu.titleStyle, playerMenu.textStyle, playerMenu.titleStyle, playerMenu.textStyle, playerMenu.titleStyle, playerMenu.textStyle};
        // The first button carries 3165, which starts the scan in onSelect; 10004 has no case in
        // this class.
        playerMenu.showMultiPanel(2, labels, styles, new MenuItem(TextResources.getText("m026"), 3165), new MenuItem(TextResources.getText("m027"), 10004));
    }

    /**
     * Keys 12 and 18 step the value, keys 14 and 16 move the level within 0 to 2 and leave the
     * screen past either end, and key 15 selects. Unhandled keys go to the playerMenu by shortcut slot.
     */
    public final boolean processKey(int keyCode, int action) {
        boolean handled;
        // The base panel gets the key first, and a key it handles is not looked at here.
        if (!(handled = super.processKey(keyCode, action))) {
            switch (keyCode) {
                case 12:
                    // For keys 12, 14, 16 and 18, an action that isPressOrRepeat rejects returns
                    // false and never reaches the shortcut lookup at the end.
                    if (isPressOrRepeat(action)) {
                        volumeUp();
                        return true;
                    }
                    return handled;
                case 14:
                    if (isPressOrRepeat(action)) {
                        if (level <= 0) {
                            AppController.getInstance().showScreen(3);
                        } else {
                            setLevel(level - 1);
                        }
                        return true;
                    }
                    return handled;
                case 15: {
                    int currentLevel = level;
                    int proceed = 1;
                    // Press and release are paired by level: action 0 records the level, and a
                    // later 1 or 3 acts only if the level has not changed, so pressing at level 1,
                    // moving to level 2 and releasing does nothing here. Any other action value
                    // goes ahead without this check.
                    if (action == 0) {
                        pressedLevel = currentLevel;
                    } else if (action == 3 || action == 1) {
                        if (pressedLevel != currentLevel) {
                            proceed = 0;
                        }
                        pressedLevel = -1;
                    }
                    if (proceed != 0) {
                        // Shortcut usage is counted per level and action before the selection
                        // runs.
                        switch (level) {
                            case 0:
                                if (action == 1) {
                                    StatsCollector.getInstance().shortcutCounts[14]++;
                                } else if (action == 3) {
                                    StatsCollector.getInstance().shortcutCounts[15]++;
                                }
                                break;
                            case 1:
                                if (action == 0) {
                                    StatsCollector.getInstance().shortcutCounts[13]++;
                                }
                                break;
                            case 2:
                                if (action == 1) {
                                    StatsCollector.getInstance().shortcutCounts[16]++;
                                } else if (action == 3) {
                                    StatsCollector.getInstance().shortcutCounts[17]++;
                                }
                                break;
                        }
                        // The key action value itself is passed on as handleSelect's option.
                        return handleSelect(action, level);
                    }
                    // A dropped release leaves the switch and falls through to the shortcut lookup
                    // with key code 15.
                    break;
                }
                case 16:
                    if (isPressOrRepeat(action)) {
                        if (level >= 2) {
                            AppController.getInstance().showScreen(1);
                        } else {
                            setLevel(level + 1);
                        }
                        return true;
                    }
                    return handled;
                case 18:
                    if (isPressOrRepeat(action)) {
                        volumeDown();
                        return true;
                    }
                    return handled;
            }
            // Keys not handled above, and a dropped key 15 release, are mapped to a shortcut slot
            // and handed to playerMenu, whose answer is returned.
            int iconIndex = PlayerMenu.findShortcutSlot(keyCode);
            return playerMenu.onKeyEvent(iconIndex, action);
        }
        return handled;
    }

    /**
     * option is the key action from processKey, or 1 when called from onSelect. At each level 0
     * only highlights that level's button; at levels 0 and 2, 1 and 3 act and 2 sends 114 or 115
     * and refreshes the lyrics. Level 1 treats 3 like 1 and has no case for 2, which returns
     * false, as does any level outside 0 to 2.
     */
    public final boolean handleSelect(int option, int level) {
        switch (level) {
            case 0:
                if (option == 0) {
                    playerMenu.buttonBar.setHighlightIndex(level);
                } else if (option == 1) {
                    playerMenu.buttonBar.setHighlightIndex(-1);
                    sendCommand(trackView, 104, null);
                } else if (option == 2) {
                    playerMenu.buttonBar.press();
                    sendCommand(trackView, 114, null);
                    captionBar.lyricPanel.update();
                    MainScreen.getInstance().updateLyrics();
                } else if (option == 3) {
                    playerMenu.buttonBar.setHighlightIndex(-1);
                    releasePlayer();
                    // playerTipCount rises by one per release up to 5 and is saved each time; once
                    // it reaches 5, setLevel stops showing hints.
                    if (Settings.getInstance().playerTipCount < 5) {
                        Settings.getInstance().playerTipCount++;
                        saveSettings();
                    }
                }
                invalidate();
                return true;
            case 1:
                if (option == 0) {
                    playerMenu.buttonBar.setHighlightIndex(level);
                    invalidate();
                    return true;
                }
                if (option == 1 || option == 3) {
                    playerMenu.buttonBar.setHighlightIndex(-1);
                    togglePlay();
                    invalidate();
                    return true;
                }
                break;
            case 2:
                if (option == 0) {
                    playerMenu.buttonBar.setHighlightIndex(level);
                } else if (option == 1) {
                    playerMenu.buttonBar.setHighlightIndex(-1);
                    // Chooses nextTrack only when a non-empty playlist exists; with no next track
                    // set, the first song is used.
                    if (player != null && player.getPlayList() != null && player.getPlayList().size() > 0) {
                        if (player.getNextTrack() == null) {
                            player.nextTrack = player.getPlayList().getSong(0);
                        } else {
                            int index;
                            // In play mode 0 the song after the current index is taken, wrapping
                            // past the end: with 4 songs and index 3, index 4 becomes 0. An index
                            // of -1 gives 0, which fails the check and leaves nextTrack as it was,
                            // as do other play modes.
                            if (player.getPlayMode() == 0 && (index = player.getPlayIndex() + 1) > 0) {
                                int wrapped = index < player.getPlayList().size() ? index : 0;
                                player.nextTrack = player.getPlayList().getSong(wrapped);
                            }
                        }
                    }
                    // playNext runs in every case, even when no playlist was found above.
                    playNext();
                } else if (option == 2) {
                    playerMenu.buttonBar.focus();
                    sendCommand(trackView, 115, null);
                    captionBar.lyricPanel.update();
                    MainScreen.getInstance().updateLyrics();
                } else if (option == 3) {
                    playerMenu.buttonBar.setHighlightIndex(-1);
                    releasePlayer();
                    if (Settings.getInstance().playerTipCount < 5) {
                        Settings.getInstance().playerTipCount++;
                        saveSettings();
                    }
                }
                invalidate();
                return true;
        }
        return false;
    }

    /**
     * Level 2 shows the info list with its second line selected, and other levels hide it. The
     * hint panels are shown only while playerTipCount is under five and while playing.
     */
    public final void setLevel(int level) {
        // The level is not range-checked; the callers in this class only pass 0 to 2.
        this.level = level;
        playerMenu.buttonBar.setSelectedIndex(this.level);
        if (this.level == 2) {
            infoList.setDisabled(false);
            infoList.getScrollingList().reset(1);
        } else {
            infoList.setDisabled(true);
        }
        // Channel 2 is cleared first so an older hint disappears even when no new one is shown, as
        // at level 1.
        PlayerMenu.clearBarMessage(2);
        if (Settings.getInstance().playerTipCount < 5 && !player.isIdle()) {
            if (this.level == 2) {
                PlayerMenu.showBarMessageFor(TextResources.getText("t160"), 2, 3000);
            } else if (this.level == 0) {
                PlayerMenu.showBarMessageFor(TextResources.getText("t159"), 2, 3000);
            }
        }
        invalidate();
    }

    private void playNext() {
        sendCommand(trackView, 105, null);
    }

    /**
     * Changes volume in steps of 10 within 0 to 100, starting from the volume reading. For
     * example, 95 gives 100 and 5 gives 0 when lowering.
     */
    public final void volumeUp() {
        int current;
        int next = (current = player.getVolume()) + 10 > 100 ? 100 : current + 10;
        playerMenu.showVolumePopup();
        player.setVolume(next);
    }

    public final void volumeDown() {
        int current;
        int next = (current = player.getVolume()) - 10 < 0 ? 0 : current - 10;
        playerMenu.showVolumePopup();
        player.setVolume(next);
    }

    /**
     * Queues request 116 directly, without the active check that sendCommand applies.
     */
    private void releasePlayer() {
        // Sets the command id on trackView itself and enqueues it, leaving player.active and the
        // entry's listener as they are, unlike sendCommand.
        playerMenu.buttonBar.reset();
        trackView.spacing = 116;
        MessageDispatcher.enqueue(trackView);
        captionBar.lyricPanel.update();
        MainScreen.getInstance().updateLyrics();
    }

    private void togglePlay() {
        sendCommand(trackView, 100, null);
    }

    /**
     * Ignored while another request is active. The flag is set before queueing so that repeated
     * selections cannot queue twice. The command id is passed through the entry's spacing field.
     */
    private void sendCommand(ListEntry entry, int commandId, Callback callback) {
        // While a request is in flight, further commands are dropped, not queued.
        if (player.active) {
            return;
        }
        player.active = true;
        entry.spacing = commandId;
        entry.setListener(null);
        MessageDispatcher.enqueue(entry);
    }

    /**
     * Each event type maps to a message on bar channel 50; types 1 and 8, and any value not
     * listed, change nothing.
     */
    public final void onPlaybackEvent(int eventType, Object data) {
        switch (eventType) {
            case 0:
                PlayerMenu.clearBarMessage(50);
                break;
            case 1:
                break;
            case 2:
                PlayerMenu.clearBarMessage(50);
                break;
            case 3:
                PlayerMenu.clearBarMessage(50);
                break;
            case 4:
                PlayerMenu.clearBarMessage(50);
                // After clearing the message, event 4 asks for the next song through playNext,
                // which is dropped while player.active is true.
                playNext();
                break;
            case 5:
                // Event 5 shows nothing without data, while event 6 then shows its text t095
                // alone.
                if (data != null) {
                    PlayerMenu.showBarMessage(new StringBuffer().append(TextResources.getText("t093")).append(data.toString()).toString(), 50);
                }
                break;
            case 6:
                if (data != null) {
                    PlayerMenu.showBarMessage(new StringBuffer().append(TextResources.getText("t095")).append(data.toString()).toString(), 50);
                    break;
                } else {
                    PlayerMenu.showBarMessage(TextResources.getText("t095"), 50);
                    break;
                }
            case 7:
                // Events 7 and 11 pass a duration of 5000 to showBarMessageFor; the other messages
                // use showBarMessage with no duration.
                PlayerMenu.showBarMessageFor(TextResources.getText("t098"), 50, 5000);
                break;
            case 8:
                break;
            case 9:
                PlayerMenu.showBarMessage(TextResources.getText("t094"), 50);
                break;
            case 11:
                PlayerMenu.showBarMessageFor(TextResources.getText("t097"), 50, 5000);
                break;
            case 12:
                PlayerMenu.clearBarMessage(50);
                break;
        }
    }

    /**
     * Reapplying the current level brings the button bar, the info list and the hint back in step
     * whenever the panel becomes active.
     */
    public final void onActivate() {
        captionBar.lyricPanel.update();
        setLevel(level);
    }

    public final void setImage(Image image) {
        // A null image clears the overlay; otherwise a new ImageWidget wraps the image on each
        // call.
        picturePanel.setOverlay(image == null ? null : new ImageWidget(image));
    }

    /**
     * The album line takes song.getArtist(), and the title is the display title plus "-" and
     * getTitle() when that adds something: display title Song with title Live gives Song-Live, and
     * title Song gives Song.
     */
    public final void updateHeader(SongInfo song) {
        String album = "";
        String titleValue = "";
        if (song != null) {
            album = song.getArtist();
            String artistName;
            String songName = song.getDisplayTitle();
            // getDisplayTitle() must not return null here, since StringBuffer(String) needs a
            // string.
            StringBuffer buffer = new StringBuffer(songName);
            // Adds the song's title only when it is not blank and not already part of the shown title.
            if ((artistName = song.getTitle()) != null && !"".equals(artistName.trim()) && songName.indexOf(artistName) == -1) {
                buffer.append("-").append(artistName);
            }
            if ((titleValue = buffer.toString()).length() == 0) {
                titleValue = defaultTitle;
            }
        }
        // This also covers a null song, which leaves both values empty so that both fall back to
        // their defaults.
        if (titleValue == null || "".equals(titleValue.trim())) {
            titleValue = defaultTitle;
        }
        if (album == null || "".equals(album.trim())) {
            album = emptyText;
        }
        // Rewrites the album line only when the text changed.
        if (!albumText.equals(album)) {
            albumText = album;
            infoList.getScrollingList().setItemText(0, new StringBuffer().append(albumPrefix).append(albumText).toString());
        }
        if (!titleText.equals(titleValue)) {
            titleText = titleValue;
            titleLabel.getLabel().setText(titleText);
        }
        // Invalidates on every call, even when neither text changed.
        invalidate();
    }

    /**
     * Blank or missing titles show emptyText; unlike updateHeader, this method does not invalidate
     * the panel.
     */
    public final void updateNextTrack(SongInfo song) {
        String nextTitle = "";
        if (song != null) {
            nextTitle = song.getDisplayTitle();
        }
        if (nextTitle == null || "".equals(nextTitle.trim())) {
            nextTitle = emptyText;
        }
        if (!nextText.equals(nextTitle)) {
            nextText = nextTitle;
            infoList.getScrollingList().setItemText(1, new StringBuffer().append(nextPrefix).append(nextText).toString());
        }
    }

    /**
     * The screen is redrawn only while it is the main panel (isMainPanel). The
     * screen's items are updated even before the caption bar exists.
     */
    public final void setLyrics(Vector lines) {
        if (captionBar != null) {
            captionBar.lyricPanel.setLyrics(lines);
            if (isMainPanel()) {
                invalidate();
            }
        }
        MainScreen.getInstance().setLyrics(lines);
    }
}
