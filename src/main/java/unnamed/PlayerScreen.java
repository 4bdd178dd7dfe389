/*
 * Shows the user's playlists as a scrollable index and, once one is opened, the songs inside it,
 * and turns menu commands and key presses into changes to those lists and to the music player. The
 * field state picks the mode: 1 shows the index, 2 shows the songs of currentPlayList, and 3 hands
 * every command to a FileBrowser. Opening a list pushes a bookmark onto navigationStack holding
 * the index row's focus, and going back pops it so focus returns to that row. Commands reach
 * PlayerMenu first, and only the ones it leaves unhandled are acted on here. getInstance must run
 * before any other member, because it creates the list, the menu link and the row listeners that
 * every other method uses.
 */
package unnamed;

import com.tencent.mqqmusic.MQQMusic;

import java.util.Stack;
import java.util.Vector;

/**
 * Built only through getInstance, so every widget field stays null until that call has finished
 * wiring the screen.
 */
public final class PlayerScreen extends ContentPanel implements EventHandler {
	private ScrollableList list;
	/**
	 * Attached to each playlist row by loadPlayLists.
	 */
	private KeyListener playListRowListener;
	/**
	 * Attached to each song row by loadSongs and updateItem, and called directly with key code 15
	 * by command 4110 to act on the focused song.
	 */
	private KeyListener songRowListener;
	/**
	 * Handed to PlaylistManager.showPicker for command 4126, then driven by hand with key code 15
	 * when command 4127 confirms a pick.
	 */
	private KeyListener selectionListener;

	private BreadcrumbBar breadcrumb;
	private PlayerMenu playerMenu;
	/**
	 * Each item's number is the command id that onSelect switches on, so two items with the same
	 * id do the same thing and differ only in label.
	 */
	private MenuItem backItem = new MenuItem(TextResources.getText("m035"),
			4119);
	private MenuItem playItem = new MenuItem(TextResources.getText("m001"),
			4110);
	private MenuItem scanItem = new MenuItem(
			TextResources.getText("m061"), 4010);
	private MenuItem addToListItem = new MenuItem(TextResources.getText("m052"),
			4126);
	private MenuItem addFilesItem = new MenuItem(TextResources.getText("m064"),
			4124);
	/**
	 * Same id 4124 as addFilesItem; buildMenuItems offers this label when the native list has no
	 * songs (context 3).
	 */
	private MenuItem addFilesToEmptyItem = new MenuItem(TextResources.getText("m059"),
			4124);
	private MenuItem deleteFileItem = new MenuItem(TextResources.getText("m065"),
			4111);
	private MenuItem removeItem = new MenuItem(TextResources.getText("m066"),
			4113);
	private MenuItem songInfoItem = new MenuItem(TextResources.getText("m067"),
			4114);
	private MenuItem clearItem = new MenuItem(
			TextResources.getText("m068"), 4118);
	/**
	 * Opens a submenu whose entries send 4113 (remove from this list) and 4111 (delete the file,
	 * after a confirmation).
	 */
	private MenuItem deleteItem = new MenuItem(
			TextResources.getText("m069"), 4127, new MenuItem[] { removeItem,
					deleteFileItem });
	private MenuItem addFromLibraryItem = new MenuItem(TextResources.getText("m064"),
			4116);
	private MenuItem addFromLibraryToEmptyItem = new MenuItem(TextResources.getText("m059"),
			4116);
	private MenuItem pickItem = new MenuItem(
			TextResources.getText("m058"), 4127);
	private MenuItem openItem = new MenuItem(TextResources.getText("m050"),
			4001);
	private MenuItem newListItem = new MenuItem(TextResources.getText("m074"),
			4003);
	private MenuItem renameListItem = new MenuItem(TextResources.getText("m075"),
			4004);
	private MenuItem deleteListItem = new MenuItem(TextResources.getText("m076"),
			4005);
	private TrackView trackView;
	private static PlayerScreen instance;

	/**
	 * Holds IndexedLabel bookmarks: label is the opened list's key and width is the focus index
	 * the index view had. loadPlayLists pops one and then empties the stack, so only one level of
	 * depth is ever restored.
	 */
	private Stack navigationStack = new Stack();
	/**
	 * Set by openPlayList; code in state 2 and in mode 3 reads its key without a null check.
	 */
	private KeyValueRecord currentPlayList;
	/**
	 * Screen mode: 1 shows the playlist index, 2 shows the songs of currentPlayList, 3 hands
	 * commands to browser until restorePreviousState runs.
	 */
	private byte state = 1;
	/**
	 * Replaced by a new FileBrowser on each call to enterPendingState.
	 */
	private FileBrowser browser;
	// state to return to when the pending action finishes
	private byte previousState = state;

	/**
	 * Flips on each tip display so the two tip texts take turns.
	 */
	private boolean tipShown = false;

	/**
	 * The order matters: list and playListRowListener must exist before loadPlayLists fills rows,
	 * and the root breadcrumb goes in after the list is built.
	 */
	public static PlayerScreen getInstance() {
		if (instance == null) {
			instance = new PlayerScreen();
			instance.playerMenu = PlayerMenu.getInstance();
			instance.list = PlayerMenu.createListPanel();
			instance.list.circular = true;
			instance.breadcrumb = new BreadcrumbBar();
			instance.setStyle(instance.playerMenu.defaultSkin);
			instance.addFooter(instance.playerMenu.buttonBar);
			instance.addHeader(MainTitleView.getInstance());
			instance.addHeader(instance.breadcrumb);
			instance.setBodyPanel(instance.list);
			instance.trackView = new TrackView();
			instance.playListRowListener = new MenuKeyListener(instance);
			instance.songRowListener = new SongRowKeyListener(instance);
			instance.selectionListener = new SongListCommandListener(
					instance);
			instance.loadPlayLists();
			instance.breadcrumb.addItem(TextResources.getText("t048"));
		}
		return instance;
	}

	private PlayerScreen() {
	}

	/**
	 * Adds a row for a song only while the songs of the list named listKey are on screen; in any
	 * other case it does nothing.
	 */
	public final void updateItem(String listKey, SongInfo song) {
		PlayerMenu pm = this.playerMenu;
		ScrollableList l = this.list;
		// pos is the item count read on entry, so the row goes at the end unless the list has
		// grown by the time of the comparison below.
		int pos = l.itemCount();
		if (this.state != 2 || song == null || this.currentPlayList == null
				|| !this.currentPlayList.getKey().equals(listKey))
			return;

		ImageWidget iw = TwoLineListItem.getIconForType(song.getType());

		TwoLineListItem tli = pm.buildSongTitle(song, iw, false);
		tli.setListener(this.songRowListener);
		if (pos < this.list.itemCount()) {
			this.list.insertItem(pos, tli);
		} else {
			this.list.addItem(tli);
		}
		this.invalidate();
	}

	public final byte getViewState() {
		return state;
	}

	/**
	 * When the list whose songs are shown is the one named, rebuilds its rows from the key in the
	 * top bookmark and keeps the current focus index, which loadSongs clamps to the new length.
	 */
	public final void onPlayListRemoved(String listKey) {
		if (state == 2 && currentPlayList != null) {
			KeyValueRecord currentList = currentPlayList;
			String currentKey = currentList.getKey();
			if (currentKey.equals(listKey)) {
				Stack stack = this.navigationStack;
				// In state 2 the stack holds the bookmark pushed by openPlayList, so the top
				// element is present.
				IndexedLabel il = (IndexedLabel) stack
						.elementAt(stack.size() - 1);
				this.loadSongs(il.label, this.list.getFocusIndex());
				this.onShow();
				this.invalidate();
			}
		}
	}

	/**
	 * Rebuilds the rows for the current mode; in mode 3 nothing is rebuilt, and onShow and
	 * invalidate still run.
	 */
	public final void reload() {
		if (state == 1) {
			loadPlayLists();
		} else if (state == 2) {
			Stack stack = navigationStack;
			IndexedLabel label = (IndexedLabel) stack.elementAt(stack.size() - 1);
			loadSongs(label.label, list.getFocusIndex());
		}
		onShow();
		invalidate();
	}

	/**
	 * Only the index view moves focus here. Negative indexes are ignored, and large ones clamp to
	 * the last row: with 5 rows, index 9 becomes 4.
	 */
	public final void selectItem(int index) {
		if (state == 1 && index >= 0) {
			if (index >= list.itemCount()) {
				index = list.itemCount() - 1;
			}
			list.setFocus(index);
		}
	}

	/**
	 * Returns the focused row's tag cast to SongInfo, or null when no row is focused or the row
	 * has no tag.
	 */
	private SongInfo getSelectedSong() {
		Component fp = list.focusedItem();
		if (fp != null && fp.getTag() != null) {
			return (SongInfo) fp.getTag();
		}
		return null;
	}

	/**
	 * Clears the songs of the open list but keeps the list itself. If that list is the player's
	 * list, playback is first told to stop with message 101, the header and next-track text are
	 * cleared, and the player's copy is emptied and refreshed. The save runs last, after the
	 * screen has been cleared. Any exception is printed and swallowed.
	 */
	private void deleteCurrentPlayList() {
		SongList songList;
		try {
			songList = PlaylistManager.getInstance().getSongList(
					currentPlayList.getKey());
			if (songList == MusicPlayer.getInstance().getPlayList()) {
				sendMessage(new TrackView(), 101, null);
				MainMenu.getInstance().updateHeader(null);
				MainMenu.getInstance().updateNextTrack(null);
				MusicPlayer.getInstance().getPlayList().clear();
				MusicPlayer.getInstance().refreshTracks();
			}
			songList.clear();
			list.clearItems();
			onShow();
			invalidate();
			songList.saveAsync();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the menu for a context code chosen by createMenuItems. Code 4 and any code without a
	 * case fall to default and return null. Each case sizes its array to exactly the number of
	 * items it assigns.
	 */
	private MenuItem[] buildMenuItems(int context) {
		MenuItem[] result = null;
		int idx = 0;
		switch (context) {
		// Full playlist menu, used for list type 4 (context 1) and for other custom types (context
		// 2); both contexts give the same six items.
		case 1:
			result = new MenuItem[6];
			result[idx++] = openItem;
			result[idx++] = newListItem;
			result[idx++] = renameListItem;
			result[idx++] = deleteListItem;
			result[idx++] = scanItem;
			result[idx++] = playerMenu.exitItem;
			break;
		// List types 1 and 2 get no rename or delete entries.
		case 0:
			result = new MenuItem[4];
			result[idx++] = openItem;
			result[idx++] = newListItem;
			result[idx++] = scanItem;
			result[idx++] = playerMenu.exitItem;
			break;
		case 2:
			result = new MenuItem[6];
			result[idx++] = openItem;
			result[idx++] = newListItem;
			result[idx++] = renameListItem;
			result[idx++] = deleteListItem;
			result[idx++] = scanItem;
			result[idx++] = playerMenu.exitItem;
			break;
		case 5:
			result = new MenuItem[1];
			result[idx++] = addFromLibraryToEmptyItem;
			break;
		case 3:
			result = new MenuItem[1];
			result[idx++] = addFilesToEmptyItem;
			break;
		case 6:
			// offset adds one slot for addToListItem when there is another list to copy into. With
			// 3 lists, context 6 builds 7 items: play, add-to-list, delete, info, clear, add
			// files, exit.
			int offset = 0;
			if (PlaylistManager.getInstance().getListCount() >= 2) {
				offset = 1;
			}
			result = new MenuItem[6 + offset];
			result[idx++] = playItem;
			if (offset == 1) {
				result[idx++] = addToListItem;
			}
			result[idx++] = deleteItem;
			result[idx++] = songInfoItem;
			result[idx++] = clearItem;
			result[idx++] = addFilesItem;
			result[idx++] = playerMenu.exitItem;
			break;
		case 7:
			offset = 0;
			if (PlaylistManager.getInstance().getListCount() >= 2) {
				offset = 1;
			}
			result = new MenuItem[5 + offset];
			result[idx++] = playItem;
			if (offset == 1) {
				result[idx++] = addToListItem;
			}
			result[idx++] = deleteItem;
			result[idx++] = songInfoItem;
			result[idx++] = clearItem;
			result[idx++] = playerMenu.exitItem;
			break;
		case 8:
			offset = 0;
			// Context 8 needs at least 3 lists before it offers add-to-list, while contexts 6 and
			// 7 need 2. With exactly 2 lists, context 8 builds 6 items and has no add-to-list
			// entry.
			if (PlaylistManager.getInstance().getListCount() >= 3) {
				offset = 1;
			}
			result = new MenuItem[6 + offset];
			result[idx++] = playItem;
			if (offset == 1) {
				result[idx++] = addToListItem;
			}
			result[idx++] = deleteItem;
			result[idx++] = songInfoItem;
			result[idx++] = clearItem;
			result[idx++] = addFromLibraryItem;
			result[idx++] = playerMenu.exitItem;
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * In the index view the menu depends on the focused list's type code. In the song view it
	 * depends on whether a song is focused and on whether the open list is the native list, the
	 * recent list or another list.
	 */
	public final MenuItem[] createMenuItems() {
		if (state == 1) {
			Component focused = list.focusedItem();
			if (focused != null && focused.getTag() != null) {
				KeyValueRecord plInfo = (KeyValueRecord) focused.getTag();
				int listType = plInfo.getCode();
				if (!MusicPlayer.getInstance().isIdle()) {
					PlaylistManager.getInstance().getSongList(plInfo.getKey());
					MusicPlayer.getInstance();
				}
				if (listType == 1 || listType == 2) {
					return buildMenuItems(0);
				} else if (listType == 4) {
					return buildMenuItems(1);
				} else {
					return buildMenuItems(2);
				}
			}
		} else if (state == 2) {
			SongInfo selected = getSelectedSong();
			// No focused song means the open list is empty, so the menu offers only a way to fill
			// it.
			if (selected == null && currentPlayList != null) {
				String listKey = currentPlayList.getKey();
				if (listKey.equals(PlaylistManager.nativeListName)) {
					return buildMenuItems(3);
				} else if (listKey.equals(PlaylistManager.recentListName)) {
					return buildMenuItems(4);
				} else {
					return buildMenuItems(5);
				}
			}

			// True only when the player is not idle, is playing this exact SongList object, and
			// its current track equals the focused song; the play entry is then relabeled m008.
			boolean isCurrentTrack = false;
			if (!MusicPlayer.getInstance().isIdle()) {
				SongList activeList = PlaylistManager
						.getInstance().getSongList(
								currentPlayList.getKey());
				if (MusicPlayer.getInstance().getPlayList() == activeList) {
					isCurrentTrack = MusicPlayer.getInstance()
							.getCurrentTrack().equals(selected);
				}
			}

			if (isCurrentTrack) {
				// playItem is a shared field, so its label stays as set here until the next call
				// to createMenuItems.
				playItem.setLabel(TextResources.getText("m008"));
			} else {
				playItem.setLabel(TextResources.getText("m001"));
			}

			String listKey2 = currentPlayList.getKey();
			if (listKey2 != null) {
				if (listKey2.equals(PlaylistManager.nativeListName)) {
					return buildMenuItems(6);
				} else if (listKey2.equals(PlaylistManager.recentListName)) {
					return buildMenuItems(7);
				} else {
					return buildMenuItems(8);
				}
			}
		}
		return null;
	}

	/**
	 * Gives the single soft-key item for the mode: now playing in the index view, back in the song
	 * view, and null in mode 3.
	 */
	public final MenuItem createMenuItem() {
		if (state == 1) {
			return PlayerMenu.getInstance().nowPlayingItem;
		}
		if (state == 2) {
			return this.backItem;
		}
		return null;
	}


	/**
	 * The player menu gets the command first; this screen handles it only when the menu does not
	 * consume it. Mode 3 passes every command on to browser.
	 */
	public final void onSelect(int commandId) {
		if (!playerMenu.handleMenuAction(commandId)) {
			if (state == 1) {
				switch (commandId) {
				case 4001:
					// Each command bumps its own slot in StatsCollector.menuCounts before it acts.
					StatsCollector.getInstance().menuCounts[61]++;
					KeyValueRecord plInfo = getSelectedPlayList();
					if (plInfo != null) {
						openPlayList(plInfo, 0);
					}
					break;
				case 4003:
					StatsCollector.getInstance().menuCounts[62]++;
					// Once there are 20 custom lists, a message appears instead of the name input
					// box.
					if (PlaylistManager.getInstance()
							.getCustomListCount() >= 20) {
						playerMenu.showMessage(
								1,
								false,
								TextResources
										.getText("t014"),
								playerMenu.cancelItem,
								null);
					} else {
						MQQMusic.showScreen(new NameInputBox(
								TextResources.getText("t080"), "",
								NameInputBox.MODE_CREATE));
						return;
					}
					break;
				case 4004:
					StatsCollector.getInstance().menuCounts[63]++;
					KeyValueRecord selectedList = getSelectedPlayList();
					if (selectedList != null) {
						int lt = selectedList.getCode();
						// Types 1 and 2 can't be renamed, and removeSelectedPlayList also refuses
						// to delete them.
						if (lt != 1 && lt != 2) {
							MQQMusic.showScreen(new NameInputBox(
									TextResources.getText("t080"),
									selectedList.getKey(),
									NameInputBox.MODE_RENAME));
							return;
						}
					}
					break;
				case 4005:
					StatsCollector.getInstance().menuCounts[64]++;
					// This dialog's confirm item carries 4006, which comes back through onSelect
					// to removeSelectedPlayList.
					playerMenu.showMessage(1, false,
							TextResources.getText("t010"),
							new MenuItem(
									TextResources.getText("m026"), 4006),
							playerMenu.cancelItem);
					break;
				case 4006:
					removeSelectedPlayList();
					break;
				case 4010:
					StatsCollector.getInstance().menuCounts[69]++;
					PlayerMenu.startScan();
					break;
				default:
					break;
				}
				return;
			}
			if (state == 2) {
				switch (commandId) {
				case 4010:
					StatsCollector.getInstance().menuCounts[90]++;
					PlayerMenu.startScan();
					return;
				case 4110:
					StatsCollector.getInstance().menuCounts[76]++;
					if (list.itemCount() > 0) {
						// Acts as if key code 15 had been pressed on the focused song row.
						songRowListener.handle(list.focusedItem(), 15,
								0);
					}
					return;
				case 4111:
					StatsCollector.getInstance().menuCounts[80]++;
					// Confirmation for deleting the file; confirming sends 4120.
					playerMenu.showMessage(
							1,
							false,
							TextResources.getText("t011"),
							new MenuItem(TextResources.getText("m036"),
									4120),
							new MenuItem(TextResources.getText("m037"),
									10002));
					return;
				case 4113:
					StatsCollector.getInstance().menuCounts[79]++;
					removeSelectedSong();
					return;
				case 4114:
					StatsCollector.getInstance().menuCounts[81]++;
					SongInfo selSong = getSelectedSong();
					if (selSong != null) {
						PayloadMessage nextMsg = new PayloadMessage();
						nextMsg.setPayload(selSong);
						sendMessage(nextMsg, 126, null);
					}
					return;
				case 4116:
					StatsCollector.getInstance().menuCounts[92]++;
					// enterPendingState must run first, because it creates the browser used on the
					// next line. Mode 2 is passed here and mode 3 for 4124.
					enterPendingState((byte) 2);
					browser.showRoots();
					return;
				case 4118:
					StatsCollector.getInstance().menuCounts[85]++;
					playerMenu.showMessage(
							1,
							false,
							TextResources.getText("t012"),
							new MenuItem(
									TextResources.getText("m026"), 4122),
							playerMenu.cancelItem);
					return;
				case 4119:
					// Back: loadPlayLists pops the bookmark, restores the index-row focus and sets
					// state to 1.
					breadcrumb.removeLast();
					loadPlayLists();
					onShow();
					invalidate();
					return;
				case 4120:
					PlayerMenu.closePanels();
					PlayerMenu.closePanels();
					if (list.itemCount() > 0) {
						playerMenu.showMessageWithList(
								TextResources.getText("t013"),
								null, null);
						// The rest of this case keeps the player consistent while the focused song
						// is removed everywhere. If the player is playing this list, the current
						// track is stopped first. After the removal, the play index is moved down
						// by one when the removed song sat before it, so it still points at the
						// same song: with play index 5 and the song removed at 2, it becomes 4.
						// Otherwise the tracks are refreshed.
						int idx = list.getFocusIndex();
						SongInfo si = null;
						Component fp = list.itemAt(idx);
						if (fp != null) {
							Object rawData = fp.getTag();
							if (rawData != null) {
								PayloadMessage removeMsg = new PayloadMessage();
								si = (SongInfo) rawData;
								SongList targetList = PlaylistManager
										.getInstance().getSongList(
												currentPlayList.getKey());
								if (MusicPlayer.getInstance().getPlayList() == targetList) {
									if (MusicPlayer.getInstance()
											.getCurrentTrack() == si) {
										sendMessage(new TrackView(), 101,
												null);
									}
									int removedIdx = MusicPlayer.getInstance()
											.getPlayList().remove(si);
									if (removedIdx >= MusicPlayer
											.getInstance().getPlayIndex()) {
										MusicPlayer.getInstance()
												.refreshTracks();
									} else {
										int newIdx = MusicPlayer.getInstance()
												.getPlayIndex() - 1;
										MusicPlayer.getInstance()
												.setPlayIndex(newIdx);
									}
								} else if (MusicPlayer.getInstance()
										.getCurrentTrack() == si) {
									sendMessage(new TrackView(), 101,
											null);
								}
								// Message 100 carries the removed song. The song is then removed
								// from this list, saved, removed from the other lists and
								// unregistered, in that order.
								removeMsg.setPayload(si);
								sendMessage(removeMsg, 100, null);
								targetList.remove(si);
								// removeTrack saves only the lists it still finds the song in.
								targetList.saveAsync();
								PlaylistManager.getInstance()
										.removeTrack(si);
								ItemRegistry.unregister(si);
							}
							// The row is removed even when it had no tag, and onShow runs once the
							// last row has gone.
							list.removeItem(idx);
							if (list.itemCount() == 0) {
								onShow();
							}
						}
						PlayerMenu.closePanels();
					}
					return;
				case 4122:
					PlayerMenu.closePanels();
					deleteCurrentPlayList();
					return;
				case 4124:
					StatsCollector.getInstance().menuCounts[91]++;
					enterPendingState((byte) 3);
					browser.refresh(true);
					return;
				case 4126:
					StatsCollector.getInstance().menuCounts[78]++;
					PlaylistManager.getInstance();
					// Lets the user choose another list for the focused song; the picker's confirm
					// item sends 4127.
					PlaylistManager.showPicker(
							currentPlayList.getKey(),
							pickItem, playerMenu.cancelItem,
							selectionListener);
					return;
				case 4127:
					// Reads the focused row of the canvas's current sub-panel, which is taken to
					// be a ScrollableList of ImageLabel rows.
					ScrollableList listAdd = (ScrollableList) MainCanvas
							.getInstance().getSubPanel();
					ImageLabel il = (ImageLabel) listAdd.focusedItem();
					selectionListener.handle(il, 15, 0);
					return;
				default:
					return;
				}
			} else if (state == 3) {
				browser.handleCommand(commandId);
				return;
			}
		}
	}

	/**
	 * Returns the focused row's KeyValueRecord, or null when the list is empty or the focused row
	 * has no tag.
	 */
	private KeyValueRecord getSelectedPlayList() {
		KeyValueRecord pl = null;
		if (list.itemCount() > 0) {
			Component li = list.focusedItem();
			if (li != null && li.getTag() != null) {
				pl = (KeyValueRecord) li.getTag();
			}
		}
		return pl;
	}

	/**
	 * Returns from mode 3 to the mode saved by enterPendingState and rebuilds that view.
	 */
	public final void restorePreviousState() {
		state = previousState;
		reload();
	}

	/**
	 * Saves the current mode, switches to mode 3 and creates a new FileBrowser targeting the open
	 * list's SongList. currentPlayList must be set before this runs.
	 */
	private void enterPendingState(byte mode) {
		previousState = state;
		state = 3;
		browser = new FileBrowser(this, mode);
		browser.setTarget(PlaylistManager.getInstance().getSongList(
				currentPlayList.getKey()));
	}

	/**
	 * While fewer than 20 tips have been counted and the list is taller than its view, each first
	 * press of key code 1, 3, 4 or 6 counts a tip and starts a CallbackThread. Keys that
	 * super.processKey does not consume are then mapped: 14 and 16 switch screens, and the
	 * shortcut slots scroll the list.
	 */
	public final boolean processKey(int keyCode, int keyEvent) {
		if (Settings.getInstance().tipCount < 20 && list != null
				&& list.getTotalHeight() > list.getContentHeight()) {
			if (keyEvent == 0) {
				if (keyCode == 1 || keyCode == 3 || keyCode == 4 || keyCode == 6) {
					Settings.getInstance().tipCount++;
					new CallbackThread(this).start();
				}
			}
		}

		if (!super.processKey(keyCode, keyEvent)) {
			switch (keyCode) {
			case 14:
				if (isPressOrRepeat(keyEvent)) {
					MainMenu.getInstance().setLevel(2);
					AppController.getInstance().showScreen(1);
					return true;
				}
				return false;
			case 16:
				if (isPressOrRepeat(keyEvent)) {
					AppController.getInstance().showScreen(3);
					return true;
				}
				return false;
			default:
				int shortcutIdx = PlayerMenu.findShortcutSlot(keyCode);
				switch (shortcutIdx) {
				// Slots 8 and 9 page through the list on press and repeat, but count in the
				// statistics only on the first press.
				case 8:
					if (keyEvent == 0) {
						StatsCollector.getInstance().shortcutCounts[1]++;
					}
					if (!isPressOrRepeat(keyEvent)) {
						return false;
					}
					return list.pageScroll(false);
				// Slots 12 and 13 jump to an edge only on the first press (event 0); other events
				// return false.
				case 12:
					if (keyEvent == 0) {
						StatsCollector.getInstance().shortcutCounts[3]++;
						return list.scrollToEdge(false);
					}
					return false;
				case 9:
					if (keyEvent == 0) {
						StatsCollector.getInstance().shortcutCounts[4]++;
					}
					if (!isPressOrRepeat(keyEvent)) {
						return false;
					}
					return list.pageScroll(true);
				case 13:
					if (keyEvent == 0) {
						StatsCollector.getInstance().shortcutCounts[6]++;
						return list.scrollToEdge(true);
					}
					return false;
				default:
					// Any other slot goes to the player menu's own shortcut handling.
					return playerMenu.onKeyEvent(shortcutIdx, keyEvent);
				}
			}
		}
		return true;
	}

	/**
	 * Only in the index view, resets the song count on each IconPanel row whose mode field is 2
	 * and whose tag is a playlist record; a list that can't be found shows 0.
	 */
	public final void updateIcons() {
		if (state == 1) {
			for (int pos = 0; pos < this.list.itemCount(); pos++) {
				Component item = this.list.itemAt(pos);
				if (item != null && item instanceof IconPanel) {
					IconPanel iw = (IconPanel) item;
					Object rawData = iw.getTag();
					if (iw.mode == 2 && rawData != null
							&& rawData instanceof KeyValueRecord) {
						SongList songList = PlaylistManager.getInstance()
								.getSongList(
										((KeyValueRecord) rawData).getKey());
						iw.setCount(songList == null ? 0 : songList.size());
					}
				}
			}
		}
	}

	public final void onActivate() {
		updateIcons();
		playerMenu.buttonBar.setSelectedIndex(4);
		showTipIfNeeded();
	}

	/**
	 * Alternates between texts t162 and t163 on each call, as long as fewer than 20 tips have been
	 * counted and the list overflows its view.
	 */
	private void showTipIfNeeded() {
		if (Settings.getInstance().tipCount < 20 && list != null
				&& list.getTotalHeight() > list.getContentHeight()) {
			PlayerMenu.showBarMessageFor(tipShown ? TextResources
					.getText("t163") : TextResources.getText("t162"), 2, 3000);
			tipShown = !tipShown;
		}
	}

	/**
	 * Pushes a bookmark before changing state, so that back can restore the index-row focus, then
	 * shows the list's songs with focus on row 0.
	 */
	public final void openPlayList(KeyValueRecord playList, int y) {
		breadcrumb.addItem(playList.getKey());
		IndexedLabel bookmark = new IndexedLabel(null);
		bookmark.height = 1;
		bookmark.width = list.getFocusIndex();
		bookmark.label = playList.getKey();
		navigationStack.push(bookmark);
		currentPlayList = playList;
		state = 2;
		loadSongs(playList.getKey(), 0);
		showTipIfNeeded();
		onShow();
		invalidate();
	}

	/**
	 * Rebuilds the playlist index and restores the focus saved in the top bookmark. The row of the
	 * list the player is using gets an icon for the player state. Other rows get getListIcon(100),
	 * which matches no case and gives list_icon_13. When getPlaylists returns null, the old rows
	 * stay on screen.
	 */
	private void loadPlayLists() {
		int savedFocus = 0;
		if (navigationStack.size() > 0) {
			IndexedLabel il = (IndexedLabel) navigationStack.pop();
			savedFocus = il.width;
		}
		navigationStack.removeAllElements();
		state = 1;
		Vector playLists = PlaylistManager.getInstance().getPlaylists();
		if (playLists != null) {
			int total = playLists.size();
			list.clearItems();
			for (int i = 0; i < total; i++) {
				KeyValueRecord plRec = (KeyValueRecord) playLists
						.elementAt(i);
				boolean notPlaying = PlaylistManager.getInstance()
						.getSongList(plRec.getKey()) != MusicPlayer
						.getInstance().getPlayList();
				IconPanel si = PlayerMenu.createLabel(plRec.getKey(),
						notPlaying ? getListIcon(100) : getListIcon(MusicPlayer.getInstance().getPlayerState()), true);
				SongList songList = PlaylistManager.getInstance()
						.getSongList(plRec.getKey());
				si.setCount(songList == null ? 0 : songList.size());
				si.setListener(playListRowListener);
				si.setTag(plRec);
				list.addItem(si);
			}
		}
		// A saved index at or past the count goes to the last row. An empty list gives -1, which
		// setFocus ignores.
		if (savedFocus >= list.itemCount()) {
			savedFocus = list.itemCount() - 1;
		}
		list.setFocus(savedFocus);
		updateIcons();
	}

	/**
	 * Rebuilds the song rows for listKey and clamps focusHint to the last row. The current track's
	 * row shows the player-state icon only while the list is the player's list and PlayerMenu
	 * reports a playing state. A missing list leaves the rows empty and focus unchanged.
	 */
	private void loadSongs(String listKey, int focusHint) {
		SongList songList = PlaylistManager.getInstance()
				.getSongList(listKey);
		boolean isActive = MusicPlayer.getInstance()
				.getPlayList() == songList;
		list.clearItems();
		if (songList != null) {
			int songCount = songList.size();
			for (int i = 0; i < songCount; i++) {
				SongInfo song = songList.getSong(i);
				if (song != null) {
					ImageWidget iw = TwoLineListItem
							.getIconForType(song.getType());
					if (isActive && MusicPlayer.getInstance().getCurrentTrack() == song && PlayerMenu.isPlayingState()) {
						iw = TwoLineListItem.getIconForCode(MusicPlayer
								.getInstance().getPlayerState());
					}
					TwoLineListItem tl = playerMenu.buildSongTitle(song, iw,
							false);
					tl.setListener(songRowListener);
					list.addItem(tl);
				}
			}
			if (focusHint >= list.itemCount()) {
				focusHint = list.itemCount() - 1;
			}
			list.setFocus(focusHint);
		}
	}

	/**
	 * Deletes the focused custom list; types 1 and 2 are left alone. If the player is using that
	 * list, playback is stopped and the player's list is cleared first. After the reload, focus
	 * moves to the row above the deleted one, and when the first row was deleted, selectItem
	 * ignores -1. Panels are closed even after an exception.
	 */
	private void removeSelectedPlayList() {
		try {
			playerMenu.showMessageWithList(TextResources.getText("t070"),
					null, null);
			KeyValueRecord kvr = getSelectedPlayList();
			if (kvr != null) {
				int typeCode = kvr.getCode();
				if (typeCode != 1 && typeCode != 2) {
					if (MusicPlayer.getInstance().getPlayList() == PlaylistManager
							.getInstance().getSongList(kvr.getKey())) {
						sendMessage(this.trackView, 101, null);
						MusicPlayer.getInstance().getPlayList().clear();
						MusicPlayer.getInstance().refreshTracks();
					}
					int savedIdx = list.getFocusIndex();
					PlaylistManager.getInstance().deleteCustomList(kvr);
					reload();
					selectItem(savedIdx - 1);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		PlayerMenu.closePanels();
	}

	/**
	 * Removes the focused song from the open list only, moving the play index down when needed, as
	 * command 4120 does. Unlike 4120, it leaves other lists, the registry and the file untouched.
	 */
	private void removeSelectedSong() {
		try {
			playerMenu.showMessageWithList(TextResources.getText("t071"),
					null, null);
			SongInfo selected = getSelectedSong();
			if (selected != null) {
				SongList songList = PlaylistManager.getInstance()
						.getSongList(currentPlayList.getKey());
				if (songList == MusicPlayer.getInstance().getPlayList()) {
					if (MusicPlayer.getInstance().getCurrentTrack() == selected) {
						sendMessage(new TrackView(), 101, null);
					}
					int idx = MusicPlayer.getInstance().getPlayList()
							.remove(selected);
					if (idx >= MusicPlayer.getInstance().getPlayIndex()) {
						MusicPlayer.getInstance().refreshTracks();
					} else {
						int newIdx = MusicPlayer.getInstance().getPlayIndex()
								- 1;
						MusicPlayer.getInstance().setPlayIndex(newIdx);
					}
				}
				songList.remove(selected);
				songList.saveAsync();
				int savedIdx = list.getFocusIndex();
				list.removeItem(savedIdx);
				if (list.itemCount() == 0) {
					onShow();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		PlayerMenu.closePanels();
	}

	/**
	 * The message id travels in the listener's spacing field, and its listener is cleared before
	 * it is queued. The ids used are 101 before stopping or switching playback, 109 to start
	 * playing, 100 with a removed song and 126 for song info.
	 */
	private static void sendMessage(ListEntry listener, int msgId,
			Callback callback) {
		listener.spacing = msgId;
		listener.setListener(null);
		MessageDispatcher.enqueue(listener);
	}

	/**
	 * Player states 101, 102, 104, 105 and 106 give list_icon_12, 103 gives list_icon_04, and
	 * every other value gives list_icon_13.
	 */
	private static ImageWidget getListIcon(int playerState) {
		ImageWidget icon = null;
		switch (playerState) {
		case 105:
		case 104:
		case 101:
		case 106:
		case 102:
			icon = ResourceManager.getCachedBitmap("list_icon_12", true);
			break;
		case 103:
			icon = ResourceManager.getCachedBitmap("list_icon_04", true);
			break;
		default:
			icon = ResourceManager.getCachedBitmap("list_icon_13", true);
			break;
		}
		return icon;
	}

	/**
	 * In the index view, updates the icon of the first row whose list is the player's list and
	 * then stops. Errors are logged rather than thrown.
	 */
	public final void onFinished() {
		try {
			if (this.state == 1) {
				for (int i = 0; i < this.list.itemCount(); i++) {
					Component fp = this.list.itemAt(i);
					if (fp != null && fp.getTag() != null) {
						KeyValueRecord plr = (KeyValueRecord) fp.getTag();
						if (PlaylistManager.getInstance().getSongList(
								plr.getKey()) == MusicPlayer.getInstance()
								.getPlayList() && fp instanceof IconPanel) {
							ImageWidget iw = getListIcon(MusicPlayer
									.getInstance().getPlayerState());
							ImageLabel il = (ImageLabel) fp;
							il.setImage(iw);
							this.invalidate();
							return;
						}
					}
				}
			}
		} catch (Exception ex) {
			Logger.error(new StringBuffer().append("P:playListStateChange:")
					.append("e:").append(ex.toString()).toString());
		}
	}

	/**
	 * In the song view, and only for the list being shown, gives the row of currentSong the
	 * player-state icon while playing, or its type icon otherwise. Other rows are not reset here.
	 */
	public final void onEvent(SongList playList, SongInfo currentSong) {
		if (this.state == 2) {
			Object songList = PlaylistManager.getInstance().getSongList(
					this.currentPlayList.getKey());
			if (songList != playList)
				return;

			for (int j = 0; j < this.list.itemCount(); j++) {
				Component aItem = this.list.itemAt(j);
				if (aItem != null && aItem.getTag() != null) {
					SongInfo song = (SongInfo) aItem.getTag();
					if (currentSong == song) {
						ImageWidget iw = TwoLineListItem
								.getIconForType(song.getType());
						if (PlayerMenu.isPlayingState()) {
							iw = TwoLineListItem.getIconForCode(MusicPlayer
									.getInstance().getPlayerState());
						}
						TwoLineListItem tLabel = (TwoLineListItem) aItem;
						tLabel.setIcon(iw);
						return;
					}
				}
			}
		}
	}

	/**
	 * Static accessors that give other code in the package the private fields of a given instance.
	 */
	static KeyValueRecord currentPlayListOf(PlayerScreen instance) {
		return instance.currentPlayList;
	}

	static ScrollableList listOf(PlayerScreen instance) {
		return instance.list;
	}

	/**
	 * Starts playback of a list at trackIndex. An empty or missing list shows message t009 and
	 * does nothing else. When switching away from another list, message 101 is sent first and the
	 * thread sleeps 500 ms before the new list is handed over; an interrupt is only logged.
	 * listMode is 1 for the recent list and 2 for every other list, and message 109 is sent last,
	 * after the track view has been filled in.
	 */
	static void playList(PlayerScreen instance, KeyValueRecord playList,
			int trackIndex) {
		if (playList != null) {
			SongList songList = PlaylistManager.getInstance().getSongList(
					playList.getKey());
			if (songList == null || songList.size() == 0) {
				instance.playerMenu.showMessage(0, true,
						TextResources.getText("t009"),
						null, null);
				return;
			}
			if (songList != MusicPlayer.getInstance().getPlayList()) {
				try {
					sendMessage(instance.trackView, 101,
							null);
					Thread.sleep(500L);
				} catch (InterruptedException ie) {
					Logger.debug(new StringBuffer()
							.append("playPlayList:error:").append(ie.toString())
							.toString());
				}
			}
			if (playList.getKey().equals(PlaylistManager.recentListName)) {
				instance.trackView.listMode = 1;
			} else {
				instance.trackView.listMode = 2;
			}
			MusicPlayer.getInstance().setView(instance);
			instance.trackView.trackIndex = trackIndex;
			instance.trackView.listName = playList.getKey();
			instance.trackView.setPlayList(songList);
			MusicPlayer.getInstance().setView(instance);
			sendMessage(instance.trackView, 109,
					null);
		}
	}
}
