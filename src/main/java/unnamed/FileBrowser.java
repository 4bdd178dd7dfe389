/*
 * Lets the user pick songs and add them to a target SongList, either by walking the device file
 * system through FileStore or by browsing the library grouped by album, artist or genre from
 * NativeSongManager. Every view is drawn into the one ScrollableList and shown through PlayerMenu
 * with a left and right command. A Stack of IndexedLabel entries records each level and its focus
 * so that OK can step back. Listing and adding run from objects started with start(), and the
 * static helpers that take a FileBrowser let code outside the instance read and drive its private
 * state. The static currentPath is shared by all instances and is the prefix of every file key;
 * finishSelection adds the chosen songs, saves and reports how many were added.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

public final class FileBrowser
{
	private final ImageWidget iconFile;
	private final ImageWidget iconAlbum;
	private final ImageWidget iconArtist;
	private final ImageWidget iconGenre;
	/**
	 * Shared by every instance; "/" means the storage roots, and directory paths end with '/',
	 * which the ".." handling in navigate relies on.
	 */
	public static String currentPath = "/";
	private PlayerMenu playerMenu;
	/**
	 * Fixed per instance: 2 and 3 add the select-all header and playable files to directory
	 * listings, 2 also attaches groupListener to group rows, and 1 scans or merges a whole folder
	 * or group on add.
	 */
	private final byte mode;
	private final ImageWidget iconFolder;
	private final ImageWidget iconHeader;
	private SongList target;

	private ScrollableList itemList;
	/**
	 * -1 before any view, 1 while the roots are shown (Open then goes to rootListener), 3 for a
	 * song list; setState writes 2.
	 */
	private int state;
	private MenuItem cmdBack;
	private MenuItem cmdOk;
	private MenuItem cmdAdd;
	private MenuItem cmdCancel;
	private MenuItem cmdOpen;
	/**
	 * IndexedLabel entries: width is the level to return to (1 roots, 2 group list), height the
	 * focus index to restore, index the category (1 album, 2 artist, 3 genre), label the group
	 * name.
	 */
	private Stack history;
	private final String emptyText;
	private final String selectAllText;
	private final String allSelectedText;
	private final String[] rootNames;
	private final ContentPanel owner;
	private KeyListener groupListener;
	private KeyListener rootListener;
	private KeyListener dirListener;
	private KeyListener selectAllListener;
	private KeyListener fileListener;

	private IconPanel headerItem;

	/**
	 * True once refresh starts file-system browsing; it picks the file branch in OK, Open and
	 * finishSelection, and showRoots clears it.
	 */
	private boolean fileMode;

	private Vector selectedFiles;

	// set to true by the cancel command to stop adding files
	private boolean cancelled;

	/**
	 * navigate clears this while it lists and sets it again at the end, so a second call made
	 * during a listing returns without doing anything.
	 */
	private boolean canNavigate;

	/**
	 * Set by navigate when it lists the roots; OK in file mode then goes back to the library roots
	 * instead of loading a parent folder.
	 */
	private boolean atRoot;

	/**
	 * fileCount is the number of song rows counted by updateCounts; selectedCount is moved by the
	 * static helpers, and updateHeader compares the two.
	 */
	private int fileCount = 0;
	private int selectedCount = 0;

	/**
	 * Must be set before finishSelection runs, which adds to, saves and compares this list.
	 */
	final public void setTarget(SongList target)
	{
		this.target = target;
	}

	/**
	 * Command ids 1001 to 1006 are the cases of handleCommand; cmdBack and cmdCancel share a label
	 * but differ in id. Nothing is shown until showRoots or refresh is called.
	 */
	public FileBrowser(ContentPanel owner, byte mode)
	{
		state = -1;
		cmdBack = new MenuItem(TextResources.getText("m034"), 1001);
		cmdOk = new MenuItem(TextResources.getText("m049"), 1002);
		cmdAdd = new MenuItem(TextResources.getText("m059"), 1003);
		cmdCancel = new MenuItem(TextResources.getText("m034"), 1005);

		cmdOpen = new MenuItem(TextResources.getText("m050"), 1006);
		history = new Stack();
		emptyText = TextResources.getText("t154");
		selectAllText = TextResources.getText("t155");
		allSelectedText = TextResources.getText("t156");
		rootNames = new String[]
		{
			TextResources.getText("t087"),
			TextResources.getText("t089"),
			TextResources.getText("t088"),
			TextResources.getText("t091"),
		};
		fileMode = false;
		cancelled = true;
		canNavigate = true;
		atRoot = false;

		playerMenu = PlayerMenu.getInstance();
		this.owner = owner;
		this.mode = mode;
		this.itemList = playerMenu.createPanelView(true);
		this.iconFile = ResourceManager.getCachedBitmap("panel_three_icon_05", false);
		this.iconFolder = ResourceManager.getCachedBitmap("panel_three_icon_06", false);
		this.iconHeader = ResourceManager.getCachedBitmap("list_icon_21", true);
		this.headerItem = PlayerMenu.createLabel(selectAllText, iconHeader);
		selectAllListener = new KeyHandler(this);
		fileListener = new MenuCommandListener(this);
		// This first header is replaced whenever populateList or navigate builds a new header row.
		this.headerItem.setListener(selectAllListener);

		this.iconAlbum = ResourceManager.getCachedBitmap("panel_three_icon_01", true);
		this.iconArtist = ResourceManager.getCachedBitmap("panel_three_icon_02", true);
		this.iconGenre = ResourceManager.getCachedBitmap("panel_three_icon_03", true);

		groupListener = new SelectListener(this);
		rootListener = new ListCommandHandler(this);
		dirListener = new BrowserKeyListener(this);
	}

	/**
	 * Resets history and the selection and shows the four fixed roots; each item's data is the
	 * Integer handed to rootListener.
	 */
	public final void showRoots()
	{

		// With history empty, OK on the roots pops nothing and leaves the view as it is.
		history.removeAllElements();
		itemList.clearItems();
		selectedFiles = new Vector();

		state = 1;
		fileMode = false;

		ImageLabel item1 = PlayerMenu.createLabel(rootNames[0], ResourceManager
			.getCachedBitmap("panel_three_icon_05", true), false);
		item1.setListener(rootListener);
		item1.setTag(new Integer(5));

		ImageLabel item2 = PlayerMenu.createLabel(rootNames[1], ResourceManager
			.getCachedBitmap("panel_three_icon_02", true), false);
		item2.setListener(rootListener);
		item2.setTag(new Integer(2));

		ImageLabel item3 = PlayerMenu.createLabel(rootNames[2], ResourceManager
			.getCachedBitmap("panel_three_icon_01", true), false);
		item3.setListener(rootListener);
		item3.setTag(new Integer(1));

		ImageLabel item4 = PlayerMenu.createLabel(rootNames[3], ResourceManager
			.getCachedBitmap("panel_three_icon_06", true), false);
		item4.setListener(rootListener);
		item4.setTag(new Integer(4));


		itemList.addItem(item1);
		itemList.addItem(item2);
		itemList.addItem(item3);
		itemList.addItem(item4);

		playerMenu.showCustomPanel(false, 2, itemList,
			cmdOpen, cmdBack);
	}

	/**
	 * Switches to file-system browsing; when updateDisplay is set it first shows the empty list
	 * with only Back, then starts PathThread with the same flag.
	 */
	public final void refresh(final boolean updateDisplay)
	{
		fileMode = true;
		if (updateDisplay)
		{
			playerMenu.showCustomPanel(false, 2, itemList,
				null, cmdBack);
		}

		new PathThread(this, updateDisplay).start();
	}

	/**
	 * Dispatches on the MenuItem ids set in the constructor; 1004 closes the panels just as Back
	 * does.
	 */
	public final void handleCommand(final int command)
	{
		switch (command)
		{
			case 1001: // cmdBack
			case 1004:

				PlayerMenu.closePanels();

				if (owner instanceof PlayerScreen)
				{
					PlayerScreen.getInstance().restorePreviousState();
				}
				break;

			case 1002: // cmdOk

				try
				{
					// Library branch: pop one level and rebuild that view from the saved level and
					// category.
					if (!fileMode)
					{
						if (((history.size() > 0)))
						{
							Object value = history.pop();
							if (value != null)
							{
								itemList.clearItems();
								IndexedLabel label = (IndexedLabel) value;
								// IndexedLabel fields are reused here: width holds the level and
								// height the focus index.
								int level = label.width;
								int focus = label.height;
								state = level;
								if (level == 1)
								{
									showRoots();
								}
								else if (level == 2)
								{
									int index = label.index;
									switch (index)
									{
										case 1:
											showAlbums();
											break;
										case 2:
											showArtists();
											break;
										case 3:
											showGenres();
											break;
									}
								}

								// The rebuilt list can be shorter than before; a saved focus of 7
								// in a 5-row list becomes 4.
								if (focus >= itemList.itemCount())
								{
									focus = itemList.itemCount() - 1;
								}
								itemList.setFocus(focus);

							}
						}
					}
					else
					{
						// File branch: the popped entry only gives back the focus, 0 when history
						// is empty.
						int focus = 0;

						if (history.size() > 0)
						{
							IndexedLabel top = (IndexedLabel) history.pop();
							focus = top.height;
						}

						if (atRoot)
						{
							showRoots();
						}
						else
						{
								new ParentDirectoryLoader(this, focus).start();
						}
						itemList.setFocus(focus);
					}
				}
				catch (Exception e)
				{
					Logger.debug("FileBrowser:" + e.toString());
				}
				break;

			case 1003: // cmdAdd
				new TargetRunner(this).start();
				break;

			case 1005: // cmdCancel
				// Stops finishSelection before its next file and stops a running directory scan.
				cancelled = true;
				NativeSongManager.cancelScan();
				PlayerMenu.closePanels();
				break;

			case 1006: // cmdOpen
				Component menuItem = itemList.focusedItem();
				// Open on the select-all header row does nothing.
				if ((menuItem != null) && (!menuItem.equals(headerItem)))
				{
					if (state == 1)
					{
						rootListener.handle(menuItem, 15, 0);
					}
					else
					{
						if (fileMode)
						{
							dirListener.handle(menuItem, 15, 0);
						}
						else
						{
							// On a library group list, Open pushes the focused group under the top
							// entry's category and shows its songs.
							Object topEntry = null;
							if (menuItem instanceof ImageLabel)
							{
								if ((history.size() > 0) && (((topEntry = history
									.elementAt(history.size() - 1)) != null)))
								{
									IndexedLabel top = (IndexedLabel) topEntry;

									String itemText = ((ImageLabel) menuItem)
										.getText();

									pushState(top.index, itemText);
								}
							}
						}
					}
				}
				break;
		}
	}

	/**
	 * Lists every album as a row tagged IndexedLabel(1, name). Mode 1 goes through updateCounts,
	 * so only cmdOk is shown; other modes offer Open and OK.
	 */
	private void showAlbums()
	{
		String[] albums = NativeSongManager.getAlbums();
		for (int i = 0; i < albums.length; i++)
		{
			ImageLabel item = PlayerMenu.createLabel(albums[i], iconAlbum, false);

			if (mode == 2)
			{
				((SelectListener) groupListener).setCategory(1);
				item.setListener(groupListener);
			}
			item.setTag(new IndexedLabel(1, albums[i]));
			itemList.addItem(item);
		}
		if (mode != 1)
		{
			playerMenu.showCustomPanel(false, 2, itemList,
				cmdOpen, cmdOk);
		}
		else
		{
			updateCounts(cmdOk);
		}

		owner.onShow();
		owner.invalidate();

	}

	/**
	 * Same as showAlbums with category 2 and artist names.
	 */
	private void showArtists()
	{

		String[] artists = NativeSongManager.getArtists();

		for (int i = 0; i < artists.length; i++)
		{
			ImageLabel item = PlayerMenu.createLabel(artists[i], iconArtist, false);
			if (mode == 2)
			{
				((SelectListener) groupListener).setCategory(2);
				item.setListener(groupListener);
			}
			item.setTag(new IndexedLabel(2, artists[i]));
			itemList.addItem(item);
		}

		if (mode != 1)
		{
			playerMenu.showCustomPanel(false, 2, itemList,
				cmdOpen, cmdOk);
		}
		else
		{
			updateCounts(cmdOk);
		}

		owner.invalidate();
	}

	/**
	 * Same as showAlbums with category 3 and genre names.
	 */
	private void showGenres()
	{

		String[] genres = NativeSongManager.getGenres();

		for (int i = 0; i < genres.length; i++)
		{
			ImageLabel item = PlayerMenu.createLabel(genres[i], iconGenre, false);
			if (mode == 2)
			{
				((SelectListener) groupListener).setCategory(3);
				item.setListener(groupListener);
			}
			item.setTag(new IndexedLabel(3, genres[i]));
			itemList.addItem(item);
		}
		if (mode != 1)
		{
			playerMenu.showCustomPanel(false, 2, itemList,
				cmdOpen, cmdOk);
		}
		else
		{

			updateCounts(cmdOk);
		}

		owner.invalidate();
	}

	/**
	 * A null list changes nothing. Otherwise row 0 becomes a new select-all header and each
	 * non-null song becomes a row tagged with its SongInfo.
	 */
	private void populateList(SongList songs)
	{
		if (songs != null)
		{
			state = 3;

			int size = songs.size();
			itemList.clearItems();

			headerItem = PlayerMenu.createLabel(selectAllText, iconHeader);
			headerItem.setListener(selectAllListener);
			itemList.addItem(headerItem);

			for (int k = 0; k < size; k++)
			{

				SongInfo song = songs.getSong(k);
				if (song != null)
				{

					StringBuffer displayText = new StringBuffer(song
						.getDisplayTitle());
					if ((song.getArtist() != null)
						&& !(song.getArtist().trim().equals("")))
					{

						// A blank or missing artist is left out; title "Song" with artist "Band"
						// shows "Song-Band".
						displayText.append("-").append(song.getArtist());
					}

					IconPanel item = PlayerMenu.createLabel(displayText.toString(),
						iconFile);
					item.setListener(fileListener);

					item.setTag(song);
					itemList.addItem(item);

				}
			}

			updateCounts(cmdOk);
			owner.invalidate();
		}
	}

	/**
	 * Saves the current focus before clearing, with width 2 so OK returns to the group list; a
	 * category outside 1 to 3 leaves the list empty.
	 */
	private void pushState(int index, String label)
	{
		IndexedLabel entry = new IndexedLabel(null);
		entry.width = 2;
		entry.height = itemList.getFocusIndex();
		entry.label = label;
		entry.index = index;
		history.push(entry);
		itemList.clearItems();

		switch (index)
		{
			case 1:
				SongList albumResult = NativeSongManager.getSongsByAlbum(label);
				populateList(albumResult);
				break;
			case 2:
				SongList artistResult = NativeSongManager.getSongsByArtist(label);
				populateList(artistResult);
				break;
			case 3:
				SongList genreResult = NativeSongManager.getSongsByGenre(label);
				populateList(genreResult);
				break;
		}
	}

	/**
	 * Shows the list with no left command and the given right one, counts the rows tagged with
	 * SongInfo and clears the selection; a header plus three songs gives fileCount 3 and
	 * selectedCount 0.
	 */
	private void updateCounts(MenuItem command)
	{

		playerMenu.showCustomPanel(false, 2, itemList,
			null, command);
		fileCount = 0;
		for (int i = 0; i < itemList.itemCount(); i++)
		{
			Component item = itemList.itemAt(i);
			if ((item != null) && (item instanceof IconPanel))
			{

				Object data = item.getTag();
				if ((data != null) && (data instanceof SongInfo))
				{
					fileCount++;
				}

			}
		}
		selectedCount = 0;
	}

	static MenuItem getCmdBack(FileBrowser browser)
	{
		return browser.cmdBack;
	}

	static MenuItem getCmdOk(FileBrowser browser)
	{
		return browser.cmdOk;
	}

	/**
	 * Moves currentPath to folder (or up one level for ".."), lists it and rebuilds the list,
	 * keeping focus near selIndex; a null command means cmdOk.
	 */
	static void navigate(final FileBrowser owner, final int selIndex, final String folder,
		final MenuItem command)
	{
		if (owner.canNavigate)
		{
			owner.canNavigate = false;
			if (folder.equals(".."))
			{
				int slash;
				// Searching from length-2 skips the trailing slash: "a/b/" finds the slash at 1
				// and becomes "a/", while "a/" finds none and becomes "/".
				if ((slash = currentPath.lastIndexOf('/',
					currentPath.length() - 2)) != -1)
				{

					currentPath = currentPath.substring(0, slash + 1);
				}
				else
				{
					currentPath = "/";
				}

			}
			else
			{
				currentPath = folder;
			}

			MenuItem cmd = command;

			try
			{

				if (cmd == null)
				{
					cmd = owner.cmdOk;
				}
				Enumeration items = null;
				if ("/".equals(currentPath))
				{
					items = FileConnectionSupport.createSession().listRoots();
					owner.atRoot = true;
				}
				else
				{
					owner.atRoot = false;
					FileStore fs = FileConnectionSupport.createSession();
					try
					{
						// The listing is read only when the path opens as a directory; any failure
						// leaves items null, so the old list stays on screen.
						StringBuffer pathBuf = new StringBuffer("file:///")
							.append(currentPath);

						// 1: open read-only
						if ((fs.open(pathBuf.toString(), 1))
							&& (fs.isDirectory()))
						{
							items = fs.list("*", true);
						}
					}
					catch (Exception e)
					{

					}
					finally
					{
						try
						{
							fs.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}

				}
				if (items != null)
				{
					owner.itemList.clearItems();

					if ((owner.mode == 2)
						|| (owner.mode == 3))
					{

						owner.headerItem = PlayerMenu.createLabel(owner.selectAllText,
							owner.iconHeader);
						owner.headerItem.setListener(owner.selectAllListener);
					}

					Vector folders = new Vector();
					Vector files = new Vector();

					while (items.hasMoreElements())
					{
						String item = items.nextElement().toString();
						if (item != null)
						{

							// A trailing '/' marks a directory; at the roots, names for which
							// Charsets.hasNonAscii is true are left out, and shown names lose the
							// slash.
							if (item.endsWith("/"))
							{
								if ((!owner.atRoot) 
										|| (item==null) 
										|| (!Charsets.hasNonAscii(item)))
								{
									IconPanel folderLabel = PlayerMenu.createLabel(item
											.substring(0, item.length() - 1),
											owner.iconFolder, false);

									folderLabel.setListener(owner.dirListener);
									folders.addElement(folderLabel);	
								}

							}
							else
							{

								// Only modes 2 and 3 list files, and only names with an extension
								// that isSupportedType accepts, dot included: "a.mp3" checks
								// ".mp3".
								int lastDot = item.lastIndexOf('.');
								if (lastDot != -1)
								{
									String ext = item.substring(lastDot);

									if ((owner.mode == 2)
											|| (owner.mode == 3))
									{
										if (NativeSongManager.isSupportedType(ext))
										{
											IconPanel label = PlayerMenu.createLabel(item,
												owner.iconFile);

											label.setListener(owner.fileListener);
											SongInfo data = new SongInfo();
											// The key is the full path, currentPath plus name,
											// which finishSelection later hands to addFile.
											data.setKey(currentPath + item);
											data.setType(3);
											data.setTitle(item);
											label.setTag(data);

											files.addElement(label);
										}
									}
								}
							}
						}
					}
					boolean headerAdded = false;
					int foldersLength = folders.size();

					// Other modes list folders only, with the empty-text row when there are none.
					if ((owner.mode != 2)
						&& (owner.mode != 3))
					{

						for (int k = 0; k < foldersLength; k++)
						{
							owner.itemList.addItem((ImageLabel) folders
								.elementAt(k));
						}

						if (foldersLength == 0)
						{
							ImageLabel label = new ImageLabel(null,
								owner.emptyText);
							owner.itemList.addItem(label);
						}
						owner.updateCounts(cmd);

					}
					else
					{
						// Modes 2 and 3 put the header first only when there are files, then
						// folders, then files. Open is offered only when folders exist, and the
						// empty-text row appears only when there are neither files nor folders.
						boolean headerNeeded = folders.size() > 0;
						headerAdded = files.size() > 0;

						if (headerAdded)
						{
							owner.itemList.addItem(owner.headerItem);
						}

						for (int k = 0; k < folders.size(); k++)
						{
							owner.itemList.addItem((ImageLabel) folders
								.elementAt(k));
						}

						for (int k = 0; k < files.size(); k++)
						{
							owner.itemList.addItem((IconPanel) files
								.elementAt(k));
						}

						if (headerAdded)
						{
							owner.updateCounts(cmd);
						}
						else
						{
							if (!headerNeeded)
							{
								ImageLabel label = new ImageLabel(null,
									owner.emptyText);
								owner.itemList.addItem(label);
							}

							owner.playerMenu.showCustomPanel(false,
								2, owner.itemList,
								headerNeeded ? owner.cmdOpen : null,
								cmd);

						}
					}
					if (owner.itemList.itemCount() > 0)
					{
						// Focus is clamped to the last row, so selIndex 9 on a 4-row list focuses
						// row 3.
						int loc = selIndex;
						if (loc >= owner.itemList.itemCount())
						{
							loc = owner.itemList.itemCount() - 1;
						}

						owner.itemList.setFocus(loc);
					}
					owner.owner.invalidate();
				}

			}
			catch (Exception e)
			{
				Logger.error("FileBrowser:" + e.toString());
				// A failed listing undoes the history entry pushed for it, if there is one.
				if (owner.history.size() > 0)
				{
					owner.history.pop();
				}
			}

			// Runs after both success and a caught failure, so navigation is allowed again.
			owner.canNavigate = true;
		}
	}

	/**
	 * Adds songs to target according to fileMode and mode, then saves, closes the panels and shows
	 * the number of songs added.
	 */
	static void finishSelection(final FileBrowser owner)
	{
		try
		{
			int count = 0;

			if (owner.fileMode)
			{
				owner.cancelled = false;

				// Mode 1 scans the folder of the focused row under currentPath; count is the
				// number of files the scan reports.
				if (owner.mode == 1)
				{
					PlayerMenu.closePanels();
					owner.playerMenu.showMessageWithList(TextResources
						.getText("t065"), null, owner.cmdCancel);
					NativeSongManager.directoryCount = 0;
					NativeSongManager.fileCount = 0;
					Component item = owner.itemList.focusedItem();
					// The text stays empty when no row has focus.
					String itemText = "";
					if (item != null)
					{
						itemText = ((ImageLabel) item).getText();
					}
					if (currentPath.equals("/"))
					{
						// The root is passed to the scan as an empty path, and currentPath itself
						// stays empty afterwards.
						currentPath = "";
					}
					NativeSongManager.scanDirectory(currentPath, itemText,
						owner.target, false);
					count=NativeSongManager.fileCount;
				}
				else
				{
					// Other modes gather the checked rows first, then add them one by one, each
					// addFile result adding to count.
					if (owner.selectedFiles != null)
					{
						owner.selectedFiles.removeAllElements();
					}
					else
					{
						owner.selectedFiles = new Vector();
					}

					int i = 0;
					while (i < owner.itemList.itemCount())
					{
						Component item = owner.itemList.itemAt(i);
						if ((item != null) && (item instanceof IconPanel))
						{
							if (((IconPanel) item).isChecked())
							{
								Object data = item.getTag();

								if ((data != null) && (data instanceof SongInfo))
								{
									owner.selectedFiles.addElement(data);
								}

							}
						}
						i++;
					}
					PlayerMenu.closePanels();
					owner.playerMenu.showMessageWithList(TextResources
						.getText("t065"), null, owner.cmdCancel);
					int len = owner.selectedFiles.size();

					if (len > 0)
					{
						i = 0;
						while (i < len)
						{

							// cmdCancel can set cancelled during this loop; the remaining files
							// are then skipped.
							if (!owner.cancelled)
							{
								SongInfo info = (SongInfo) owner.selectedFiles
									.elementAt(i);
								String path = info.getKey();

								count += NativeSongManager.addFile(owner.target,
									"" + path, false);

							}
							else
							{
								// cancelled
								break;
							}
							i++;
						}
					}
				}
			}
			else
			{
				// Library mode 1 merges every song of the focused group under the top entry's
				// category; count is that group's size.
				if (owner.mode == 1)
				{
					if (owner.history.size() > 0)
					{

						IndexedLabel top = (IndexedLabel) owner.history.elementAt(owner.history.size() - 1);

						Component item = owner.itemList.focusedItem();
						SongList sl = null;
						if ((item != null) && (item instanceof ImageLabel))
						{
							String label = ((ImageLabel) item).getText();
							switch (top.index)
							{
								case 1:
									sl = NativeSongManager
										.getSongsByAlbum(label);
									break;

								case 2:
									sl = NativeSongManager
										.getSongsByArtist(label);
									break;
								case 3:
									sl = NativeSongManager
										.getSongsByGenre(label);
									break;
							}
						}
						if (sl != null)
						{
							count = sl.size();
							owner.target.mergeFrom(sl);
						}

					}
				}
				else
				{
					// Other library modes add each checked song row one at a time.
					for (int i = 0; i < owner.itemList.itemCount(); i++)
					{
						Component item = owner.itemList.itemAt(i);
						if ((item != null) && (item instanceof IconPanel))
						{
							if (((IconPanel) item).isChecked())
							{
								Object data = item.getTag();

								if ((data != null) && (data instanceof SongInfo))
								{
									count++;
									owner.target.addSong((SongInfo) data);
								}
							}
						}
					}

				}
			}
			try
			{
				// Saving errors are only printed, so the count is still shown; the native list is
				// saved too when it is a different list.
				owner.target.saveAsync();

				if (owner.target != NativeSongManager.getNativeList())
				{
					NativeSongManager.getNativeList().saveAsync();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			PlayerMenu.closePanels();
			if (owner.owner instanceof PlayerScreen)
			{
				PlayerScreen.getInstance().restorePreviousState();
			}

			owner.playerMenu.showMessage(0, false,
				TextResources.getText("t019") + count
					+ TextResources.getText("t020"), null, null);
			// When the target is the list being played, its tracks are reloaded so the new songs
			// show up.
			if (MusicPlayer.getInstance().getPlayList() == owner.target)
			{
				MusicPlayer.getInstance().refreshTracks();
			}
		}
		catch (Exception e)
		{
			Logger.error("FileBrowser:add:" + e.toString());
		}
	}

	static Stack getHistory(FileBrowser browser)
	{
		return browser.history;
	}

	static byte getMode(FileBrowser browser)
	{
		return browser.mode;
	}

	static ScrollableList getItemList(FileBrowser browser)
	{
		return browser.itemList;
	}

	static int setState(FileBrowser browser, int state)
	{
		return browser.state = 2;
	}

	static boolean setFileMode(FileBrowser browser, boolean fileMode)
	{
		return browser.fileMode = fileMode;
	}

	static void populateList(FileBrowser browser, SongList songs)
	{
		browser.populateList(songs);
	}

	static void showAlbums(FileBrowser browser)
	{
		browser.showAlbums();
	}

	static void showArtists(FileBrowser browser)
	{
		browser.showArtists();
	}

	static void showGenres(FileBrowser browser)
	{
		browser.showGenres();
	}

	static void pushState(FileBrowser browser, int index, String label)
	{
		browser.pushState(index, label);
	}

	static String[] getRootNames(FileBrowser browser)
	{
		return browser.rootNames;
	}

	static IconPanel getHeaderItem(FileBrowser browser)
	{
		return browser.headerItem;
	}

	static int setSelectedCount(FileBrowser browser, int count)
	{
		return browser.selectedCount = count;
	}

	static int getFileCount(FileBrowser browser)
	{
		return browser.fileCount;
	}
	
	/**
	 * Count 0 or below resets the header to unchecked with select-all text, and count at or above
	 * fileCount checks it; with fileCount 3, a count of 2 leaves it as it was.
	 */
	static void updateHeader(FileBrowser browser)
	{

		if (browser.selectedCount <= 0)
		{
			browser.headerItem.setText(browser.selectAllText);
			browser.headerItem.setChecked(false);
			browser.headerItem.invalidate();
		}
		else
		{
			if (browser.selectedCount >= browser.fileCount)
			{
				browser.headerItem.setChecked(true);
				browser.headerItem.setText(browser.allSelectedText);
				browser.headerItem.invalidate();
			}
		}
	}
	
	/**
	 * Returns null while nothing is selected, so the caller gets no Add command.
	 */
	static MenuItem getCmdAdd(FileBrowser browser)
	{
		if (browser.selectedCount > 0)
		{
			return browser.cmdAdd;
		}
		else
		{
			return null;
		}
	}

	static int getSelectedCount(FileBrowser browser)
	{
		return browser.selectedCount;
	}
	
	/**
	 * Postfix form: returns the count before the change.
	 */
	static int decrementSelectedCount(FileBrowser browser)
	{
		return browser.selectedCount--;
	}


	/**
	 * Postfix form: returns the count before the change.
	 */
	static int incrementSelectedCount(FileBrowser browser)
	{
		return browser.selectedCount++;
	}

}
