/*
 * Holds, as a lazily created singleton, the menu items, panel skins, paddings and text styles
 * shared across screens. It builds the popup dialogs by stacking components in a ScrollableList
 * that is passed to MainCanvas.showPanel. Menu items carry numeric action ids, which
 * handleMenuAction turns into player, screen, scan and quit actions. Several dialogs built here
 * carry ids that lead back into it, such as exit confirmation leading to quit. onKeyEvent maps
 * shortcut key slots to main menu actions and uses focusedPanelIndex to pair a press with its
 * release. An auto-quit deadline in quitTime is shared with AutoQuitThread.
 */
package unnamed;

import com.tencent.mqqmusic.MQQMusic;

public final class PlayerMenu {

    public final ImageGrid menuIcon;
    public final ButtonBar buttonBar;
    /**
     * The root play-mode item; its four sub-items carry ids 10015 to 10018, which handleMenuAction
     * maps to play modes 0 to 3.
     */
    public MenuItem playModeItem;
    public MenuItem okItem;
    public MenuItem cancelItem;
    public MenuItem exitItem;
    public MenuItem backItem;
    public MenuItem upgradeItem;
    public MenuItem nowPlayingItem;
    private static PlayerMenu instance;
    public final ImageWidget defaultSkin;
    public static final ImageWidget listFocusSkin2;
    public static final ImageWidget listFocusSkin1;
    /**
     * -1 means no auto-quit is pending; the constructor and cancelQuitTime both store it.
     */
    private long quitTime;
    public static TextPainter sharedStyle;
    /**
     * The id returned by showPanelAt for the volume popup, -1 until one is shown. showVolumePopup
     * compares it with the canvas action count to decide whether to reuse the popup.
     */
    private int popupId;
    private static final LayoutBox focusPadding;
    public static final ImageWidget listScrollSkin;
    private ImageWidget panelOneIconSkin;
    public TextPainter textStyle;
    public TextPainter titleStyle;
    private ImageWidget panelOneSkin;
    private ImageWidget panelTwoSkin;
    private ImageWidget panelThreeSkin;
    private LayoutBox panelOnePadding;
    private LayoutBox panelTwoPadding;
    public LayoutBox panelThreePadding;
    /**
     * panelSkins and panelPaddings are parallel arrays indexed by the skin argument of the dialog
     * builders, so only 0, 1 and 2 are valid skins.
     */
    private final ImageWidget[] panelSkins;
    private final LayoutBox[] panelPaddings;
    /**
     * The panel id whose press began the current key gesture, or -1 when none is pending;
     * updateFocus sets and clears it.
     */
    private int focusedPanelIndex;
    /**
     * The ten shortcut labels are read from TextResources once, when the class is initialised.
     */
    public static final String[] shortcutLabels = {
            TextResources.getText("t038"), TextResources.getText("t039"), TextResources.getText("t040"), TextResources.getText("t041"), TextResources.getText("t042"),
            TextResources.getText("t043"), TextResources.getText("t044"), TextResources.getText("t045"), TextResources.getText("t046"), TextResources.getText("t047")
    };

    /**
     * Synchronized so two threads calling at once still end up with a single instance.
     */
    public static synchronized PlayerMenu getInstance() {
        if (PlayerMenu.instance == null) {
            PlayerMenu.instance = new PlayerMenu();
        }
        return PlayerMenu.instance;
    }

    public final void setQuitTime(final long quitTime) {
        this.quitTime = quitTime;
        // A value of 0 or more starts an AutoQuitThread. The thread can read the value back
        // through quitTimeOf. Every non-negative call starts another thread, and -1 starts
        // none.
        if (this.quitTime >= 0L) {
            new AutoQuitThread(this).start();
        }
    }

    /**
     * Storing -1 clears the deadline and, being negative, starts no AutoQuitThread.
     */
    public final void cancelQuitTime() {
        this.setQuitTime(-1L);
    }

    public final long getQuitTime() {
        return this.quitTime;
    }

    private PlayerMenu() {
        // okItem and cancelItem share action 10002, so handleMenuAction closes the open panels for
        // either one.
        this.okItem = new MenuItem(TextResources.getText("m026"), 10002);
        this.cancelItem = new MenuItem(TextResources.getText("m034"), 10002);
        this.exitItem = new MenuItem(TextResources.getText("m027"), 10006);
        this.backItem = new MenuItem(TextResources.getText("m035"), 10020);
        this.upgradeItem = new MenuItem(TextResources.getText("m071"), 10025);
        this.nowPlayingItem = new MenuItem(TextResources.getText("m094"), 10026);
        this.quitTime = -1L;
        this.popupId = -1;
        this.panelOneIconSkin = ResourceManager.getCachedBitmap("panel_one_icon", true);
        this.textStyle = new TextPainter(null, ColorPalette.textColors);
        this.titleStyle = new TextPainter(null, ColorPalette.titleColors);
        this.panelOneSkin = ResourceManager.getCachedBitmap("panel_one", true);
        this.panelTwoSkin = ResourceManager.getCachedBitmap("panel_two", true);
        this.panelThreeSkin = ResourceManager.getCachedBitmap("panel_three", true);
        this.panelOnePadding = new LayoutBox(this.panelOneSkin);
        this.panelTwoPadding = new LayoutBox(null, new int[] { 1, 5, 1, 5 }, this.panelTwoSkin);
        this.panelThreePadding = new LayoutBox(null, new int[] { 3, 10, 3, 10 }, this.panelThreeSkin);
        this.panelSkins = new ImageWidget[] { this.panelOneSkin, this.panelTwoSkin, this.panelThreeSkin };
        this.panelPaddings = new LayoutBox[] { this.panelOnePadding, this.panelTwoPadding, this.panelThreePadding };
        this.focusedPanelIndex = -1;
        this.buttonBar = new ButtonBar();
        this.menuIcon = ResourceManager.getSheetSprite("menu_icon_14");
        this.defaultSkin = ResourceManager.getBackgroundBitmap();
        final MenuItem sub1 = new MenuItem(TextResources.getText("m077"), 10015);
        final MenuItem sub2 = new MenuItem(TextResources.getText("m073"), 10016);
        final MenuItem sub3 = new MenuItem(TextResources.getText("m078"), 10017);
        final MenuItem sub4 = new MenuItem(TextResources.getText("m079"), 10018);
        // The order 10015, 10016, 10017, 10018 matches play modes 0, 1, 2, 3 in handleMenuAction,
        // so the array index equals the mode number, as updatePlayModeItems needs.
        final MenuItem[] simpleSubItems = new MenuItem[4];
        simpleSubItems[0] = sub1;
        simpleSubItems[1] = sub2;
        simpleSubItems[2] = sub3;
        simpleSubItems[3] = sub4;
        this.playModeItem = new MenuItem(TextResources.getText("m080"), 10019, simpleSubItems);
        // Every sub-item of the root menu gets the same sheet icon. updatePlayModeItems then enables only
        // the one whose index matches the current play mode.
        for (int subItemCount = this.playModeItem.getSubItems().length, i = 0; i < subItemCount; ++i) {
            this.playModeItem.getSubItems()[i].setIcon(this.menuIcon);
        }
        // Run once here so the sub-items reflect the player's mode from the start.
        this.updatePlayModeItems();
    }

    public static IconPanel createLabel(final String text, final ImageWidget icon, final boolean withCount) {
        return new IconPanel(withCount ? 2 : 0, 0, null, icon, new ScrollingLabel(text, PlayerMenu.sharedStyle));
    }

    public static IconPanel createLabel(final String text, final ImageWidget icon) {
        return new IconPanel(1, 0, null, icon, new ScrollingLabel(text, PlayerMenu.sharedStyle));
    }

    /**
     * The first line is the display title, with "-" and the artist appended only when the artist
     * is non-blank. With withSize set, a size follows in full-width parentheses. The song is
     * stored as the item's tag so a selection handler can get the SongInfo back.
     */
    public final TwoLineListItem buildSongTitle(final SongInfo songInfo, final ImageWidget imageWidget, final boolean withSize) {
        final StringBuffer sb = new StringBuffer(songInfo.getDisplayTitle());
        if (songInfo.getArtist() != null && !songInfo.getArtist().trim().equals("")) {
            sb.append("-").append(songInfo.getArtist());
        }
        if (withSize) {
            sb.append("\uff08");
            if (songInfo.isLocal()) {
                // Local songs show the high-quality size and others show the length, each shifted
                // right by 10 (divided by 1024) before formatting as size.
                sb.append(formatSize(songInfo.getHqSize() >> 10));
            } else {
                sb.append(formatSize(songInfo.getLength() >> 10));
            }
            sb.append("\uff09");
        }
        // The second line is the t036 label followed by the album, or by the t037 text when the
        // album is null or blank.
        final StringBuffer sb2;
        (sb2 = new StringBuffer(TextResources.getText("t036"))).append((songInfo.getAlbum() != null && !songInfo.getAlbum().trim().equals("")) ? songInfo.getAlbum() : TextResources.getText("t037"));
        final TwoLineListItem twoLineListItem = new TwoLineListItem(sb.toString(), imageWidget, sb2.toString());
        twoLineListItem.setTag(songInfo);
        return twoLineListItem;
    }

    public static void startScan() {
        // Queued through MessageDispatcher with no listener attached, so nothing is called back
        // for this message.
        final PayloadMessage payloadMessage = new PayloadMessage();
        payloadMessage.spacing = 103;
        payloadMessage.setListener(null);
        MessageDispatcher.enqueue(payloadMessage);
    }

    /**
     * A new VolumeBar popup is shown, right-aligned at y 55, unless a popup panel is open and the
     * canvas action count still equals the stored popupId. In that case the existing one is
     * reused.
     */
    public final void showVolumePopup() {
        if (MainCanvas.getInstance().getPopupPanel() == null || MainCanvas.getInstance().getActionCount() != this.popupId) {
            final VolumeBar instance = VolumeBar.getInstance();
            this.popupId = MainCanvas.getInstance().showPanelAt(true, false, instance, 2, 1, MainCanvas.getInstance().getWidth() - instance.getPreferredWidth(), 55, null, null);
        }
        // Each call schedules the close again for the current popup id, with 700 as the delay
        // argument.
        MainCanvas.getInstance().schedulePanelClose(true, this.popupId, 700);
    }

    /**
     * Bar messages go through the single bar shared by all ContentPanels. Passing the priority
     * lets the bar decide whether the current message is cleared.
     */
    public static void clearBarMessage(final int priority) {
        ContentPanel.getMessageBar().clearIfPriority(priority);
    }

    public static void showBarMessage(final String text, final int priority) {
        // A duration of -1 is passed here; showBarMessageFor lets the caller choose it instead.
        ContentPanel.getMessageBar().show(text, priority, -1);
    }

    public static void showBarMessageFor(final String text, final int priority, final int duration) {
        ContentPanel.getMessageBar().show(text, priority, duration);
    }

    /**
     * Returns true only for 10002, 10004 and 10006; every other id, known or not, gives false.
     */
    public final boolean handleMenuAction(final int actionId) {
        switch (actionId) {
            case 10002: {
                closePanels();
                return true;
            }
            // Reached from the OK item of the exit confirmation built under 10006.
            case 10004: {
                MQQMusic.quitApp();
                return true;
            }
            case 10026: {
                MainMenu.getInstance().setLevel(1);
                AppController.getInstance().showScreen(0);
                return false;
            }
            case 10020: {
                if (!AppController.getInstance().restorePreviousScreen()) {
                    AppController.getInstance().setScreen(MainMenu.getInstance());
                }
                return false;
            }
            // Closes panels, clears the scanning flag and refreshes the player icons if the player
            // is showing. It then takes exactly one follow-up: the online offer dialog, the native
            // playlist view, or resetting the native list.
            case 10022: {
                closePanels();
                NativeSongManager.setScanning(false);
                if (PlayerScreen.getInstance().isMainPanel()) {
                    PlayerScreen.getInstance().updateIcons();
                }
                // The scan flags are cleared before acting so each one is handled only once. The
                // message branch also skips the playlist reset below.
                if (MainMenu.offerOnlineAfterScan) {
                    MainMenu.offerOnlineAfterScan = false;
                    this.showMessage(1, false, TextResources.getText("t021"), new MenuItem(TextResources.getText("m026"), 10023), this.cancelItem);
                    return false;
                }
                if (MainMenu.showMusicAfterScan) {
                    MainMenu.showMusicAfterScan = false;
                    AppController.getInstance().showScreen(2);
                    PlayerScreen.getInstance().openPlayList(PlaylistManager.getInstance().findPlaylist(PlaylistManager.nativeListName), 0);
                    return false;
                }
                final SongList playList;
                // If the player is on the native list, playback restarts from index 0 and the
                // tracks are reloaded before the screen is told the list was removed.
                if ((playList = MusicPlayer.getInstance().getPlayList()) == PlaylistManager.getInstance().getNativeList()) {
                    MusicPlayer.getInstance().setPlayIndex(0);
                    MusicPlayer.getInstance().refreshTracks();
                }
                PlayerScreen.getInstance().onPlayListRemoved(PlaylistManager.nativeListName);
                return false;
            }
            // Reached from the OK item of the dialog shown under 10022 when offerOnlineAfterScan
            // was set.
            case 10023: {
                closePanels();
                AppController.getInstance().showScreen(3);
                return false;
            }
            // Reached from the OK item of showFirstPlayNotice(false). It shows the keep-songs
            // notice only when the current track exists, is not a folder and the player still has
            // that notice due.
            case 10021: {
                closePanels();
                boolean showDialog = false;
                final SongInfo currentTrack;
                if ((currentTrack = MusicPlayer.getInstance().getCurrentTrack()) != null) {
                    showDialog = !currentTrack.isFolder();
                }
                if (showDialog && MusicPlayer.getInstance().isKeepNoticeDue()) {
                    this.showFirstPlayNotice(true);
                }
                return false;
            }
            // Sent by the cancel item of showScanProgress.
            case 10024: {
                NativeSongManager.cancelScan();
                return false;
            }
            case 10025: {
                MQQMusic.doUpdate();
                return false;
            }
            // Each play-mode case bumps one counter chosen by context: the main menu, the player
            // screen in view state 1, or the player screen otherwise. It then sets the mode, here
            // 10017 to mode 2.
            case 10017: {
                if (MainMenu.getInstance().isMainPanel()) {
                    StatsCollector.getInstance().menuCounts[12]++;
                }
                else if (PlayerScreen.getInstance().isMainPanel()) {
                    if (PlayerScreen.getInstance().getViewState() == 1) {
                        StatsCollector.getInstance().menuCounts[67]++;
                    }
                    else {
                        StatsCollector.getInstance().menuCounts[88]++;
                    }
                }
                MusicPlayer.getInstance().setPlayMode(2);
                return false;
            }
            case 10018: {
                if (MainMenu.getInstance().isMainPanel()) {
                    StatsCollector.getInstance().menuCounts[13]++;
                }
                else if (PlayerScreen.getInstance().isMainPanel()) {
                    if (PlayerScreen.getInstance().getViewState() == 1) {
                        StatsCollector.getInstance().menuCounts[68]++;
                    }
                    else {
                        StatsCollector.getInstance().menuCounts[89]++;
                    }
                }
                MusicPlayer.getInstance().setPlayMode(3);
                return false;
            }
            case 10015: {
                if (MainMenu.getInstance().isMainPanel()) {
                    StatsCollector.getInstance().menuCounts[10]++;
                }
                else if (PlayerScreen.getInstance().isMainPanel()) {
                    if (PlayerScreen.getInstance().getViewState() == 1) {
                        StatsCollector.getInstance().menuCounts[65]++;
                    }
                    else {
                        StatsCollector.getInstance().menuCounts[86]++;
                    }
                }
                MusicPlayer.getInstance().setPlayMode(0);
                return false;
            }
            case 10016: {
                if (MainMenu.getInstance().isMainPanel()) {
                    StatsCollector.getInstance().menuCounts[11]++;
                }
                else if (PlayerScreen.getInstance().isMainPanel()) {
                    if (PlayerScreen.getInstance().getViewState() == 1) {
                        StatsCollector.getInstance().menuCounts[66]++;
                    }
                    else {
                        StatsCollector.getInstance().menuCounts[87]++;
                    }
                }
                MusicPlayer.getInstance().setPlayMode(1);
                return false;
            }
            // The counter depends on the button bar's selected index: 3, 4, 5 or any other. A
            // confirmation follows whose OK item sends 10004 and whose cancel item closes panels.
            case 10006: {
                switch (this.buttonBar.getSelectedIndex()) {
                    case 3: {
                        StatsCollector.getInstance().menuCounts[57]++;
                        break;
                    }
                    case 4: {
                        StatsCollector.getInstance().menuCounts[70]++;
                        break;
                    }
                    case 5: {
                        StatsCollector.getInstance().menuCounts[125]++;
                        break;
                    }
                    default: {
                        StatsCollector.getInstance().menuCounts[41]++;
                        break;
                    }
                }
                this.showMessage(1, false, TextResources.getText("t022"), new MenuItem(TextResources.getText("m026"), 10004), this.cancelItem);
                return true;
            }
        }
        return false;
    }

    public final void updatePlayModeItems() {
        final int playMode = MusicPlayer.getInstance().getPlayMode();
        for (int length = this.playModeItem.getSubItems().length, i = 0; i < length; ++i) {
            // Exactly one sub-item, the one at the play mode's index, stays enabled. If the mode is
            // outside 0 to 3, all are disabled.
            if (playMode != i) {
                this.playModeItem.getSubItems()[i].setEnabled(false);
            }
            else {
                this.playModeItem.getSubItems()[i].setEnabled(true);
            }
        }
    }

    /**
     * Static list builder with the narrow focusPadding border; wrapAround lets selection wrap from
     * end to start.
     */
    public static ScrollableList createListPanel() {
        final ScrollableList list;
        (list = new ScrollableList()).setPlainBorder(PlayerMenu.focusPadding);
        list.setScrollBar(new IconScrollBar(PlayerMenu.listScrollSkin, 1));
        list.wrapAround = true;
        return list;
    }

    /**
     * Same scroll bar and wrapping as createListPanel, but framed with panelThreePadding.
     */
    public final ScrollableList createPanelView(final boolean background) {
        final ScrollableList list;
        (list = new ScrollableList()).setScrollBar(new IconScrollBar(PlayerMenu.listScrollSkin, 1));
        list.wrapAround = true;
        list.setPlainBorder(this.panelThreePadding);
        return list;
    }

    public final int showOnePanel(final int skin, final String text, final MenuItem menuItem, final MenuItem menuItem2) {
        return this.showMultiPanel(skin, new String[] { text }, null, menuItem, menuItem2);
    }

    /**
     * The first line is passed to the PlayerItem constructor and later lines are appended through
     * its entry. skin must be 0 to 2, as it indexes both panelPaddings and panelSkins.
     */
    public final int showMultiPanel(final int skin, final String[] lines, final TextPainter[] styles, final MenuItem menuItem, final MenuItem menuItem2) {
        final ScrollableList list;
        (list = new ScrollableList()).setPlainBorder(this.panelPaddings[skin]);
        final PlayerItem playerItem;
        (playerItem = new PlayerItem((lines.length == 0) ? "" : lines[0], (styles == null || styles.length == 0) ? this.textStyle : styles[0], new IconScrollBar(PlayerMenu.listScrollSkin, 1))).setPlainBorder(new LayoutBox(new int[] { 3, 3, 3, 3 }, new int[] { 3, 3, 3, 3 }, null));
        // fall back to the default style unless a style is given for every line
        final boolean defaultStyle = styles == null || styles.length == 0 || styles.length != lines.length;
        for (int i = 1; i < lines.length; ++i) {
            playerItem.getEntry().setText(lines[i], defaultStyle ? this.textStyle : styles[i]);
        }
        list.addItem(playerItem);
        // The panel is sized to the chosen skin bitmap's width and height.
        return MainCanvas.getInstance().showPanel(false, true, this.panelSkins[skin].getWidth(), this.panelSkins[skin].getHeight(), list, 1, 2, menuItem, menuItem2);
    }

    /**
     * Key-map slots 8, 9, 12 and 13 become the list's up, down, left and right keys. The panel is
     * always sized by skin 2, whatever list is given.
     */
    public final int showCustomPanel(final boolean b, final int n, final ScrollableList list, final MenuItem menuItem, final MenuItem menuItem2) {
        final int[] values = Settings.getInstance().getKeyMap();
        list.setUpKeyCode(values[8]);
        list.setDownKeyCode(values[9]);
        list.setLeftKeyCode(values[12]);
        list.setRightKeyCode(values[13]);
        return MainCanvas.getInstance().showPanel(false, b, this.panelSkins[2].getWidth(), this.panelSkins[2].getHeight(), list, 1, 2, menuItem, menuItem2);
    }

    /**
     * The label sits alone in one item: with dialogFlag it has panelOneIconSkin beside it and is
     * at least as tall as that icon, otherwise it is a plain TextItem. The item is made
     * non-focusable.
     */
    public final int showMessage(final int skin, final boolean dialogFlag, final String text, final MenuItem menuItem, final MenuItem menuItem2) {
        final ScrollingLabel scrollingLabel;
        (scrollingLabel = new ScrollingLabel(text, this.textStyle)).showWidth(false);
        int defaultHeight = TextPainter.defaultFont.getHeight();
        Component item;
        if (dialogFlag) {
            final ImageLabel imageLabel;
            (imageLabel = new ImageLabel(0, null, this.panelOneIconSkin, scrollingLabel)).getBorders().marginSpan(3);
            item = imageLabel;
            defaultHeight = Math.max(defaultHeight, this.panelOneIconSkin.getMinHeight());
        }
        else {
            item = new TextItem(scrollingLabel);
        }
        item.setFocusable(false);
        final boolean noItems = menuItem == null && menuItem2 == null;
        // The scrollable argument is false only for skin 0 with no menu items.
        final int id = this.showPanels(skin, new Component[] { item }, new int[] { defaultHeight }, menuItem, menuItem2, false, skin != 0 || !noItems, true);
        // Skin 0 messages are closed after 2500, with noItems as the first argument of
        // schedulePanelClose.
        if (skin == 0) {
            MainCanvas.getInstance().schedulePanelClose(noItems, id, 2500);
        }
        return id;
    }

    public final int showMessageWithList(final String text, final MenuItem menuItem, final MenuItem menuItem2) {
        final ScrollingLabel scrollingLabel;
        (scrollingLabel = new ScrollingLabel(text, this.textStyle)).showWidth(false);
        final TextItem textItem = new TextItem(scrollingLabel);
        final ProcessAnimationPanel processAnimationPanel = new ProcessAnimationPanel();
        // The text line gets the font height and the animation its preferred height; each gets 4
        // more in showPanels.
        return this.showPanels(1, new Component[] { textItem, processAnimationPanel }, new int[] { TextPainter.defaultFont.getHeight(), processAnimationPanel.getPreferredHeight() }, null, menuItem2, false, true, false);
    }

    public final void showWarning() {
        // okItem carries 10002, so confirming just closes the warning.
        this.showOnePanel(1, TextResources.getText("t168"), this.okItem, null);
    }

    /**
     * true shows the three-line keep-songs notice with okItem and clears that due flag. false
     * shows the four-line notice, clears the network-tip flag, and its OK item sends 10021, which
     * may chain to the keep-songs notice.
     */
    public final int showFirstPlayNotice(final boolean keepSongsNotice) {
        int id;
        if (keepSongsNotice) {
            id = this.showMultiPanel(1, new String[] { TextResources.getText("m003"), TextResources.getText("t034"), TextResources.getText("m020") }, new TextPainter[] { this.titleStyle, this.textStyle, this.titleStyle }, this.okItem, null);
            MusicPlayer.getInstance().setKeepNoticeDue(false);
        }
        else {
            id = this.showMultiPanel(1, new String[] { TextResources.getText("t029"), TextResources.getText("t030"), TextResources.getText("t031"), TextResources.getText("m020") }, new TextPainter[] { this.textStyle, this.titleStyle, this.textStyle, this.titleStyle }, new MenuItem(TextResources.getText("m026"), 10021), null);
            MusicPlayer.getInstance().setNetworkTipDue(false);
        }
        // Saved after the flag change so that the cleared flag is what gets persisted.
        this.savePlayInfoAsync();
        return id;
    }

    /**
     * Each call starts a new SessionSaver thread; nothing waits for it.
     */
    public final void savePlayInfoAsync() {
        new SessionSaver(this).start();
    }

    public final int showScanProgress() {
        final ScrollingLabel scrollingLabel;
        (scrollingLabel = new ScrollingLabel(TextResources.getText("t028"), this.textStyle)).showWidth(false);
        final TextItem textItem = new TextItem(scrollingLabel);
        final DualCounterWidget dualCounterWidget = new DualCounterWidget(this.textStyle);
        final ProcessAnimationPanel processAnimationPanel = new ProcessAnimationPanel();
        // The cancel item sends 10024, which handleMenuAction turns into
        // NativeSongManager.cancelScan.
        return this.showPanels(1, new Component[] { textItem, dualCounterWidget, processAnimationPanel }, new int[] { TextPainter.defaultFont.getHeight(), dualCounterWidget.getPreferredHeight(), processAnimationPanel.getPreferredHeight() }, null, new MenuItem(TextResources.getText("m034"), 10024), false, true, false);
    }

    public final int showSleepTimerDialog(final MenuItem menuItem, final MenuItem menuItem2) {
        final ScrollingLabel scrollingLabel;
        (scrollingLabel = new ScrollingLabel(TextResources.getText("t027"), this.textStyle)).showWidth(false);
        final TextItem textItem;
        (textItem = new TextItem(scrollingLabel)).setFocusable(false);
        final InputPanel inputPanel = new InputPanel();
        // The only showPanels call with focusable true; the prompt line above it is set
        // non-focusable.
        return this.showPanels(1, new Component[] { textItem, inputPanel }, new int[] { TextPainter.defaultFont.getHeight(), inputPanel.getPreferredHeight() }, menuItem, menuItem2, true, true, false);
    }

    /**
     * Stacks the items in one list framed by panelSkins[skin] (0 to 2). Each item takes its size plus
     * 4 pixels of span. The return value is the id from MainCanvas.showPanel.
     */
    private int showPanels(final int skin, final Component[] items, final int[] sizes, final MenuItem menuItem, final MenuItem menuItem2, final boolean focusable, final boolean scrollable, final boolean b) {
        // An empty item array or a size array of a different length shows nothing and returns -1.
        if (items.length == 0 || items.length != sizes.length) {
            return -1;
        }
        final ScrollableList list;
        (list = new ScrollableList()).setFocusable(focusable);
        list.circular = scrollable;
        int totalSize = 0;
        for (int i = 0; i < items.length; ++i) {
            items[i].setWidth(this.panelSkins[skin].getMinWidth());
            final int pad;
            // The left and right padding centres the item: with a skin minimum width of 200 and a
            // preferred width of 150, pad = 50 >> 1 = 25. The subtraction binds before the shift.
            items[i].setPlainBorder(new LayoutBox(new int[] { pad = this.panelSkins[skin].getMinWidth() - items[i].getPreferredWidth() >> 1, 2, pad, 2 }, items[i].getBorders().innerSpace, items[i].getBorders().content));
            items[i].setHeight(sizes[i] + 4);
            totalSize += sizes[i] + 4;
            list.addItem(items[i]);
        }
        final int sidePad;
        // Top and bottom padding centre the stack vertically and are clamped at 0. For example, a
        // minimum height of 100 with sizes 16 and 20 gives a total of 44 and a padding of 56 >> 1
        // = 28.
        list.setPlainBorder(new LayoutBox(null, new int[] { 0, sidePad = Math.max(0, this.panelSkins[skin].getMinHeight() - totalSize) >> 1, 0, sidePad }, this.panelSkins[skin]));
        return MainCanvas.getInstance().showPanel(false, b, this.panelSkins[skin].getWidth(), this.panelSkins[skin].getHeight(), list, 1, 2, menuItem, menuItem2);
    }

    public static void closePanels() {
        // The canvas menu is restored first, then the popup is cleared.
        MainCanvas.getInstance().restoreMenu();
        MainCanvas.getInstance().clearPopup();
    }

    /**
     * Values of 1000 or more are shown as whole units of 1024 plus one decimal digit, and smaller
     * ones as the number plus "K". For example, 1536 gives 1 and 512 * 10 >> 10 = 5, so "1.5M";
     * 1000 gives "0.9M"; 999 gives "999K". The decimal part is below 10240 >> 10, so it is always
     * one digit and charAt(0) takes all of it.
     */
    public static StringBuffer formatSize(final long kb) {
        final StringBuffer sb;
        (sb = new StringBuffer("")).append((kb >= 1000L) ? (String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(String.valueOf(kb >> 10)))).append(".").append((new StringBuffer(String.valueOf(String.valueOf(kb % 1024L * 10L >> 10))).append("").toString().charAt(0)) + "M")))) : (kb + "K"));
        return sb;
    }

    /**
     * While MessageHandler.state is 0, a DeviceProfile message is queued ahead of the request. The
     * return value is the index TaskManager gives the queued request.
     */
    public static int dispatchCommand(final HttpRequest httpRequest) {
        if (MessageHandler.state == 0) {
            MessageDispatcher.enqueue(new DeviceProfile());
        }
        final int index = TaskManager.getInstance().enqueue(httpRequest);
        StatsCollector.getInstance().recordNetworkActivity();
        return index;
    }

    /**
     * True for any player state from 101 to 106, all six listed.
     */
    public static boolean isPlayingState() {
        final int playerState;
        return (playerState = MusicPlayer.getInstance().getPlayerState()) == 101 || playerState == 104 || playerState == 103 || playerState == 102 || playerState == 105 || playerState == 106;
    }

    /**
     * Types 0 and 2 trigger the volume shortcuts; 1 and 3 do not.
     */
    private static boolean isOpenState(final int type) {
        return type == 0 || type == 2;
    }

    /**
     * Type 0 records the panel id and returns true. Types 1 and 3 return true only if the same id
     * was recorded, then clear it; any other type returns true and leaves it unchanged. For
     * example, slot 2 pressed (type 0) records 0, and slot 3 released (type 1) then finds 0, not
     * 2, so it is ignored.
     */
    private boolean updateFocus(final int id, final int type) {
        boolean matched = true;
        if (type == 0) {
            this.focusedPanelIndex = id;
        }
        else if (type == 3 || type == 1) {
            if (this.focusedPanelIndex != id) {
                matched = false;
            }
            this.focusedPanelIndex = -1;
        }
        return matched;
    }

    /**
     * Slots 0, 2 and 3 go to MainMenu.handleSelect with panel ids 1, 0 and 2, but only when
     * updateFocus accepts the event. Any unhandled slot or type returns false.
     */
    public final boolean onKeyEvent(final int slot, final int type) {
        switch (slot) {
            case 0: {
                if (this.updateFocus(1, type)) {
                    if (type == 0) {
                        StatsCollector.getInstance().shortcutCounts[12]++;
                    }
                    return MainMenu.getInstance().handleSelect(type, 1);
                }
                break;
            }
            case 1: {
                // Only a type 0 event toggles the mode between 0 and 1. The counter and background
                // save happen only when setMode reports a change, but true is returned either way.
                if (type == 0) {
                    int toggled;
                    if (Settings.getInstance().getMode() == 1) {
                        toggled = (Settings.getInstance().setMode(0) ? 1 : 0);
                    }
                    else {
                        toggled = (Settings.getInstance().setMode(1) ? 1 : 0);
                    }
                    if (toggled != 0) {
                        StatsCollector.getInstance().shortcutCounts[18]++;
                        new SaveThread(this).start();
                    }
                    return true;
                }
                break;
            }
            case 2: {
                if (this.updateFocus(0, type)) {
                    if (type == 1) {
                        StatsCollector.getInstance().shortcutCounts[7]++;
                    }
                    else if (type == 3) {
                        StatsCollector.getInstance().shortcutCounts[8]++;
                    }
                    return MainMenu.getInstance().handleSelect(type, 0);
                }
                break;
            }
            case 3: {
                if (this.updateFocus(2, type)) {
                    if (type == 1) {
                        StatsCollector.getInstance().shortcutCounts[10]++;
                    }
                    else if (type == 3) {
                        StatsCollector.getInstance().shortcutCounts[11]++;
                    }
                    return MainMenu.getInstance().handleSelect(type, 2);
                }
                break;
            }
            // Type 0 is counted, and types 0 and 2 both change the volume.
            case 7: {
                if (type == 0) {
                    StatsCollector.getInstance().shortcutCounts[9]++;
                }
                if (isOpenState(type)) {
                    MainMenu.getInstance().volumeDown();
                    return true;
                }
                break;
            }
            case 6: {
                if (type == 0) {
                    StatsCollector.getInstance().shortcutCounts[2]++;
                }
                if (isOpenState(type)) {
                    MainMenu.getInstance().volumeUp();
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Only key codes 0 to 9, 23 and 24 are looked up; anything else returns -1 at once. The first
     * key-map slot holding the code wins, so a duplicate code reaches only its lower slot.
     */
    public static int findShortcutSlot(final int keyCode) {
        int slot = -1;
        if (keyCode >= 0 && keyCode <= 9 || keyCode == 23 || keyCode == 24) {
            final int[] values;
            for (int length = (values = Settings.getInstance().getKeyMap()).length, i = 0; i < length; ++i) {
                if (keyCode == values[i]) {
                    slot = i;
                    break;
                }
            }
        }
        return slot;
    }

    /**
     * Key-map slots 8 and 9 are the same ones showCustomPanel uses for up and down; their icons go
     * on the playlist's previous and next commands.
     */
    public final void refreshPlaylistIcons() {
        final int[] values;
        setMenuIcon((values = Settings.getInstance().getKeyMap())[8], PlaylistScreen.prevCommand);
        setMenuIcon(values[9], PlaylistScreen.nextCommand);
    }

    /**
     * Key codes 23, 24 and 0 are remapped to 11 to 12 and 10 first, so they pass the range check
     * below.
     */
    public static void setMenuIcon(int keyCode, final MenuItem menuItem) {
        switch (keyCode) {
            case 23: {
                keyCode = 12;
                break;
            }
            case 24: {
                keyCode = 11;
                break;
            }
            case 0: {
                keyCode = 10;
                break;
            }
        }
        // A negative code or one above 12 disables the item instead of setting an icon.
        if (keyCode <= 0 || keyCode > 12) {
            menuItem.setEnabled(false);
            return;
        }
        // The suffix is two digits, for example 7 becomes "menu_icon_07" and 23 becomes
        // "menu_icon_12".
        final StringBuffer sb = new StringBuffer("menu_icon_");
        if (keyCode < 10) {
            sb.append("0");
        }
        sb.append(keyCode);
        menuItem.setIcon(ResourceManager.getSheetSprite(sb.toString()));
        menuItem.setEnabled(true);
    }

    static long quitTimeOf(final PlayerMenu playerMenu) {
        return playerMenu.quitTime;
    }

    static {
        listFocusSkin2 = ResourceManager.getCachedBitmap("list_focus_02", true);
        listFocusSkin1 = ResourceManager.getCachedBitmap("list_focus_01", true);
        // createLabel uses sharedStyle, which this block sets when the class is initialised,
        // before any static method runs.
        PlayerMenu.sharedStyle = new TextPainter(null, new int[] { ColorPalette.listLabelColor, ColorPalette.listLabelAccentColor, ColorPalette.listLabelAccentColor });
        // Used as the plain border of lists built by createListPanel.
        focusPadding = new LayoutBox(null, new int[] { 0, 2, 0, 1 }, null);
        listScrollSkin = ResourceManager.getCachedBitmap("list_Scroll", true);
    }
}
