/*
 * Runs a singleton screen that browses songs page by page and keeps a back stack of PageLoader
 * objects in pageStack, with the loader on screen held in currentPage. openPage and goBack move
 * through the stack. On the way, saveCurrentPage stores the outgoing loader in pinnedPages or
 * cachedPages so that findPage can reuse it when the same type, url and mode are opened again.
 * showPage either displays a list the loader already holds, through updateView, or shows a loading
 * message and asks the loader to fetch. cancelPendingRequest later closes that message. Keys and
 * menu commands arrive through processKey and onSelect, which count statistics, turn pages, open
 * song info panels, queue downloads and call playSongs. playSongs hands the song to the player and
 * records it at the front of recentSongs.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class PlaylistScreen extends ContentPanel
	implements EventHandler
{
	/**
	 * defaultIcon marks ordinary song rows and highlightIcon marks rows whose SongInfo reports
	 * isLocal; the two panel icons are used for row modes 1 and 2 in createSongList.
	 */
	private final ImageWidget defaultIcon;
	private final ImageWidget panelIconOne;
	private final ImageWidget panelIconTwo;
	private final ImageWidget highlightIcon;

	/**
	 * cancelCommand and okCommand both carry id 2012, so choosing either one reaches
	 * cancelPendingRequest in onSelect.
	 */
	private final MenuItem cancelCommand;

	private final MenuItem okCommand;

	/**
	 * The ids 2013 to 2026 on these shared commands are the case labels onSelect switches on, so
	 * changing an id here also needs a matching change there.
	 */
	public final static MenuItem backCommand = new MenuItem(TextResources.getText("m035"), 2013);

	public final static MenuItem openCommand = new MenuItem(TextResources.getText("m050"), 2014);

	public final static MenuItem refreshCommand = new MenuItem(TextResources.getText("m051"), 2015);

	public final static MenuItem addToListCommand = new MenuItem(TextResources.getText("m052"), 2016);

	/**
	 * The sprites given here are replaced in getInstance by icons taken from key map slots 8 and
	 * 9, the same slot numbers processKey treats as page back and page forward.
	 */
	public final static MenuItem prevCommand = new MenuItem(TextResources.getText("m053"), 2017,
			ResourceManager.getSheetSprite("menu_icon_07"));
	
	public final static MenuItem nextCommand = new MenuItem(TextResources.getText("m054"), 2018,
			ResourceManager.getSheetSprite("menu_icon_09"));

	/**
	 * getPlayCommand relabels this one instance between m001 and m008, so every holder of it sees
	 * the latest label.
	 */
	private final MenuItem playCommand;

	public final static MenuItem downloadCommand = new MenuItem(TextResources.getText("m057"), 2021);

	public final static MenuItem recentCommand = new MenuItem(TextResources.getText("m093"), 2024);

	public final static MenuItem downloadsCommand = new MenuItem(TextResources.getText("t109"), 2026);

	/**
	 * The last element is always the loader on screen after openPage or goBack; element 0 is the
	 * main page pushed in getInstance.
	 */
	private final Vector pageStack;
	/**
	 * This is the size at which saveCurrentPage starts pruning cachedPages, not a hard cap: when
	 * nothing qualifies for removal, the list still grows.
	 */
	private final int maxCacheSize;
	/**
	 * Loaders whose autoLoad is set are stored here and are never removed in this class.
	 */
	private final Vector pinnedPages;
	private final Vector cachedPages;
	
	private PageLoader currentPage;
	private ScrollableList listView;
	private BreadcrumbBar breadcrumb;

	private PlayerMenu playerMenu;
	private static PlaylistScreen instance;
	private KeyListener menuHandler;
	/**
	 * Non-null while a replacing navigation is open; openPage ignores further replacing
	 * navigations until goBack restores and clears it.
	 */
	private Object savedTrail;
	/**
	 * -1 means no loading message is open; any other value is the handle returned by
	 * showMessageWithList.
	 */
	private int loadingMessageId;
	/**
	 * Flips on each hint shown, so the t164 and t165 hints alternate.
	 */
	private boolean hintFlag;
	private static ImageWidget songIcon = ResourceManager.getCachedBitmap("list_icon_06", true);
	private SongList recentSongs;

	/**
	 * instance is assigned before the wiring below runs, so a getInstance call made during setup,
	 * for example from showPage, returns this screen instead of building a second one.
	 */
	public synchronized static PlaylistScreen getInstance()
	{
		if (instance == null) {
		   PlaylistScreen screen;
		   instance = (screen = new PlaylistScreen());
		   screen.playerMenu = PlayerMenu.getInstance();
		   screen.breadcrumb = new BreadcrumbBar();
		   screen.breadcrumb.addItem(TextResources.getText("t049"));
	
		   screen.setStyle(screen.playerMenu.defaultSkin);
		   screen.addFooter(screen.playerMenu.buttonBar);
		   screen.addHeader(MainTitleView.getInstance());
		   screen.addHeader(screen.breadcrumb);

		   // The root loader is type 0, which isPinnedType treats as pinned, with url "main" and
		   // mode 0.
		   screen.currentPage = new PageLoader(0, "main", 0, null, "");
		   screen.currentPage.setRowMode(0);

		   // Pushed before showPage so the stack already holds the page being shown and goBack can
		   // never pop below it from a single openPage.
		   screen.pageStack.addElement(screen.currentPage);
			
		   screen.showPage(screen.currentPage);
		
		   screen.loadHistory();
			
		   screen.menuHandler = new SongListCommandListener(screen);
		   int[] arr;
		   // Slots 8 and 9 of the key map decide which icons the prev and next commands show.
		   PlayerMenu.setMenuIcon((arr = Settings.getInstance().getKeyMap())[8], prevCommand);
		   PlayerMenu.setMenuIcon(arr[9], nextCommand);
		}
		return instance;
	}

	/**
	 * The constructor only loads resources and empty collections; playerMenu, breadcrumb,
	 * currentPage and menuHandler stay null until getInstance sets them.
	 */
	private PlaylistScreen()
	{
		defaultIcon = ResourceManager.getCachedBitmap("list_icon_11", false);
		panelIconOne = ResourceManager.getCachedBitmap("panel_three_icon_01", false);
		panelIconTwo = ResourceManager.getCachedBitmap("panel_three_icon_02", false);
		highlightIcon = ResourceManager.getCachedBitmap("list_icon_08", false);
		cancelCommand = new MenuItem(TextResources.getText("m034"), 2012);
		okCommand = new MenuItem(TextResources.getText("m026"), 2012);
		playCommand = new MenuItem(TextResources.getText("m001"), 2019);
		pageStack = new Vector();
		maxCacheSize = 10;
		pinnedPages = new Vector();
		cachedPages = new Vector();
		savedTrail = null;
		loadingMessageId = -1;
		hintFlag = false;
		recentSongs = new SongList("nethistory");
	}

	/**
	 * Requires at least two entries on pageStack, since after the pop it reads the new top; with
	 * only the main page left, elementAt(-1) throws ArrayIndexOutOfBoundsException.
	 */
	public final void goBack()
	{
		pageStack.removeElementAt(pageStack.size() - 1);
		// currentPage is still the page being left here, so it is the one saved into the caches;
		// showPage then switches currentPage to the new top.
		saveCurrentPage(false);
		showPage((PageLoader)pageStack.elementAt(pageStack.size() - 1));
		if(
			((
			savedTrail != null)
			)
			){
			breadcrumb.restoreState(savedTrail);

			// After showPage, currentPage is the page returned to, so this drops that page from
			// cachedPages unless it is marked keepCache.
			if(
				(currentPage.keepCache == false)
				)cachedPages.removeElement(currentPage);

			savedTrail = null;
		}else breadcrumb.removeLast();
	}

	/**
	 * Opening a page with the same pageType, url and itemIndex as a saved loader reuses that
	 * loader with its list and scroll state, instead of creating a new one.
	 */
	public final void openPage(int pageType, String url, int itemIndex, String label, 
			Object data, String category, boolean replace)
	{
		
		if(
			(savedTrail != null)
			&&(replace != false)
			)return;

		// Normalising null to an empty string keeps the stored url non-null, which findPage relies
		// on when it calls url.equals on each saved loader.
		if(
			(url == null)
			)url = "";

		// This must run before showPage, because applyResult reads listView, which still belongs
		// to the outgoing page until showPage replaces it.
		saveCurrentPage(replace);

		PageLoader target = null;
		// The list searched is chosen by page type (0 or 40), while saveCurrentPage stores by the
		// loader's autoLoad flag, so a pinned-type loader is only found here if it was saved with
		// autoLoad set.
		if(
			(isPinnedType(pageType) != false)
			)target = findPage(pinnedPages, pageType, url, itemIndex);
		else target = findPage(cachedPages, pageType, url, itemIndex);

		// Only a new loader receives data and category; a reused loader keeps the values it was
		// created with, and the arguments are ignored.
		if(
			(target == null)
			)target = new PageLoader(pageType, url, itemIndex, data, category);

		// Pushing before showPage lets getLastIndex report the new page while it loads.
		pageStack.addElement(target);

		showPage(target);

		if(
			(replace != false)
			){
			// A replacing navigation keeps the whole breadcrumb trail in savedTrail and cuts the
			// bar back to its first entry, so goBack can restore the trail later.
			savedTrail = breadcrumb.saveState();
			breadcrumb.truncateToFirst(0);
		}
		// On a replacing navigation the bar is first cut to its first entry, so afterwards it
		// holds that entry plus this label.
		breadcrumb.addItem(label);
	}

	/**
	 * The current page's row mode becomes the new page's itemIndex, which findPage compares with
	 * each saved loader's mode; opening the same url from pages with different row modes therefore
	 * yields separate loaders.
	 */
	public final void openPageInSection(int pageType, String url, String label, 
			Object data, String category, boolean replace)
	{
		int position = currentPage.getRowMode();
		openPage(pageType, url, position, label, data, category, replace);
	}

	/**
	 * 0 means only the main page is on the stack.
	 */
	public final int getLastIndex()
	{
		return pageStack.size() - 1;
	}

	/**
	 * Storage happens only for keepCache pages or during a replacing navigation; otherwise the
	 * state saved by applyResult lives only as long as the loader is still referenced, for example
	 * on pageStack.
	 */
	private void saveCurrentPage(boolean replace)
	{
		currentPage.applyResult(listView, replace);

		if(
			(currentPage.keepCache != false)||
			(replace != false)
			){
			if(
				(currentPage.autoLoad != false)
				){
				if(
					(!pinnedPages.contains(currentPage))
					)pinnedPages.addElement(currentPage);
			}else if(
				(!cachedPages.contains(currentPage))
				){
				// Pruning removes only loaders that are off the stack and not enabled; with ten
				// cached loaders all still stacked, none is removed and the new one makes eleven.
				if(
					(cachedPages.size() >= maxCacheSize)
					){
					Vector pages = cachedPages;
					int i = 0;
					while(i < pages.size()){
						PageLoader pager = (PageLoader)pages.elementAt(i);
						if(
							(!pageStack.contains(pager))&&
							(!pager.enabled)
							)pages.removeElementAt(i);
						i++;
					}
				}
				// New loaders are appended, so the oldest ones are checked first when pruning.
				cachedPages.addElement(currentPage);
			}
		}
	}
	/**
	 * Linear scan that returns the first loader matching all three keys, or null; the url argument
	 * may be empty but pager.url must be non-null.
	 */
	private static PageLoader findPage(Vector pages, int type, String url, int offset)
	{
		int i = 0;
		while(i < pages.size()){
			PageLoader pager = (PageLoader)pages.elementAt(i);
			if(
				(
				(pager.sourceId == type)&&
				(pager.url.equals(url))
				)&&
				(pager.mode == offset)
				)return pager;
			i++;
		}
		return null;
	}

	/**
	 * Page 1 is always accepted even when the page count is 0; other pages must lie in
	 * 1..getPageCount. A forced request for the page already shown is dropped. Example: on page 5
	 * of 5, skip(true) asks for 6 and nothing happens, and requestPage(1, true) on page 1 is also
	 * ignored.
	 */
	private void requestPage(int pageNumber, boolean forced)
	{
		if(
			(
			(pageNumber == 1)||
			(
			(pageNumber >= 1)&&
			(pageNumber <= currentPage.getPageCount())
			)
			)&&
			(
			(pageNumber != currentPage.getCurrentPage())||
			(!forced)
			)
			){

			// The handle of the loading message is kept in loadingMessageId, so
			// cancelPendingRequest can later tell that a request is still pending.
			loadingMessageId = playerMenu.showMessageWithList(TextResources.getText("t066"), null, cancelCommand);

			// Paging state is reset before the request is issued.
			currentPage.resetPaging();
			currentPage.requestPage(loadingMessageId, pageNumber, forced);
		}
	}

	/**
	 * If the loader already holds a list, it is shown at once; otherwise the body is cleared and a
	 * forced request for the loader's current page starts, with the loading message handle passed
	 * so the result can be tied to it.
	 */
	private void showPage(PageLoader loader)
	{
		currentPage = loader;

		if(
			(currentPage.getOrLoadPage() != null)
			)updateView();else{
			
			showPageLabel();
			// Clearing listView makes getPlayCommand, createMenuItems and the command handlers see
			// no list while the page loads.
			listView = null;
			setBodyPanel(listView);
			onShow();
			
			// Source 30 gets the t067 text while loading; every other source gets t066.
			String text = (currentPage.sourceId != 30)?(TextResources.getText("t066")):(TextResources.getText("t067"));
			loadingMessageId = playerMenu.showMessageWithList(text, null, cancelCommand);
			
			currentPage.requestPage(loadingMessageId, currentPage.getCurrentPage(), true);
		}
	}
	/**
	 * Only while the shared hintCount is below 20 and the page has more than one page; hintCount
	 * itself is raised in processKey, not here.
	 */
	private void showHintIfNeeded()
	{
		if(Settings.getInstance().hintCount < 20)
		{
			if(currentPage.getPageCount() > 1)
			{
				String text = TextResources.getText(hintFlag ? "t165" : "t164");
				PlayerMenu.showBarMessageFor(text, 2, 3000);
				hintFlag = !hintFlag;
			}
		}
	}

	/**
	 * Restores the loader's saved scroll and focus on its list, refreshes song icons, and finally
	 * closes any loading message through cancelPendingRequest; with loadingMessageId at -1 that
	 * last step does nothing.
	 */
	public final void updateView()
	{
		showPageLabel();
		
		if(
			(currentPage != null)
			){
			listView = currentPage.getOrLoadPage();
			setBodyPanel(listView);
		
			if(
				(listView != null)
				){
				Component focused;
				boolean adjustIcons;
				ImageWidget iconToUse;
				int i;
			
				// An empty view is installed only when the source supplies one; otherwise the list
				// keeps whatever empty view it had.
				LayoutNode view = currentPage.source.createView();
				
				if(
					((view) != null)
					)listView.setEmptyView(view);
					
				listView.scrollTo(currentPage.getSavedScroll());
				listView.setFocus(currentPage.getSavedFocus());
				
				adjustIcons = false;
				// Icons are refreshed only when the focused row is a TwoLineListItem tagged with a
				// SongInfo; lists of IconPanel rows, such as artist lists, are left untouched.
				if (((focused = listView.focusedItem()) != null) && (focused instanceof TwoLineListItem))
				{
					Object data;
					adjustIcons =
						((data = focused.getTag()) != null) &&
						((data instanceof SongInfo));
				}
				if(
					(adjustIcons != false)
					){
					SongInfo playing = MusicPlayer.getInstance().getCurrentTrack();
					i = 0;
					while(i < listView.itemCount()){
						Component entry;
						if(
							((entry = listView.itemAt(i)) != null)&&
							((entry instanceof TwoLineListItem))
							){
							TwoLineListItem item = (TwoLineListItem)entry;
							iconToUse = defaultIcon;
							
							Object song;
							if(
								(((song = item.getTag()) != null)&&(song != null))&&
								((song instanceof SongInfo))
								){SongInfo info = 
									(SongInfo)song;
								// Precedence is local song first, then the track now playing while
								// the player is in a playing state, else the default icon.
								if(
									(info.isLocal())
									)iconToUse = highlightIcon;
								else if((playing != null)&&(playing.equals(song))&&(PlayerMenu.isPlayingState()))
									iconToUse = TwoLineListItem.getIconForCode(MusicPlayer.getInstance().getPlayerState());
							}
							item.setIcon(iconToUse);
						}
						i++;
					}
				}
				showHintIfNeeded();
			}
			cancelPendingRequest();
		}
		onShow();
	}

	/**
	 * When no song row is focused, the label is left as set by the previous call.
	 */
	public final MenuItem getPlayCommand()
	{
		 Component current;
		 Object data;
		 SongInfo playing;
		if(
			(listView != null)&&
			((current = listView.focusedItem()) != null)&&
			((current instanceof TwoLineListItem))&&
			((data = current.getTag()) != null)&&
			((data instanceof SongInfo))
			){
			if(
				(((playing = MusicPlayer.getInstance().getCurrentTrack()) != null)&&
				(playing.equals(data)))&&
				(!MusicPlayer.getInstance().isIdle())
				)playCommand.setLabel(TextResources.getText("m008"));else{
				playCommand.setLabel(TextResources.getText("m001"));
			}
		}
		return playCommand;
	}

	public final void showNotice()
	{
		playerMenu.showOnePanel(1, TextResources.getText("t050"), okCommand, null);
	}

	public final boolean processKey(int keyType, int actionType)
	{
		boolean handled;

		// Hint counting runs before super.processKey, so qualifying presses count even when the
		// parent consumes them; each one also starts a BackgroundTask.
		if(
			((Settings.getInstance().hintCount < 20)&&(currentPage != null))&&
			(currentPage.getPageCount() > 1)&&
			(actionType == 0)
			){
			if(
				(
				(keyType == 1)||
				(keyType == 3)||
				(keyType == 4)
				)||
				(keyType == 6)
				){
				Settings.getInstance().hintCount++;
				new BackgroundTask(this).start();
			}
		}
		if(
			((handled = super.processKey(keyType, actionType)) == false)
			){
			// Key types 14 and 16 switch whole screens; 16 also resets the main menu to level 0
			// before showing screen 0.
			switch (keyType) {
				case 14: 
					if(
						(isPressOrRepeat(actionType) != false)
						){
						AppController.getInstance().showScreen(2);
						return true;
					}
					break;
				case 16: 
					if(
						(isPressOrRepeat(actionType) != false)
						){
						MainMenu.getInstance().setLevel(0);
						AppController.getInstance().showScreen(0);
						return true;
					}	
					break;
				default: 
					// The page source gets the key before the shortcut table, so a source that
					// handles a key hides any shortcut bound to it.
					if(
						(isMainPanel() != false)&&
						(currentPage.source.handleCommand(listView, keyType, actionType) != false)
						)return true;	
					
					int slot;
					// Slots 8 and 9 step one page back or forward, and slots 12 and 13 jump to the
					// first or last page. Every other slot goes to the playerMenu.
					switch (slot = (PlayerMenu.findShortcutSlot(keyType))) {
						case 8: 
							if(
								(actionType == 0)
								)StatsCollector.getInstance().shortcutCounts[1]++;
							if(
								(actionType == 0)
								){
								skip(false);
								return true;
							}
							break;
						case 9: 
							if(
								(actionType == 0)
								){
								StatsCollector.getInstance().shortcutCounts[4]++;
								skip(true);
								return true;
							}
							break;
						case 12: 
							if(
								(actionType == 0)
								){
								StatsCollector.getInstance().shortcutCounts[3]++;
								if(
									(currentPage != null)
									)requestPage(1, true);
							}
							break;
						case 13: 
							if(
								(actionType == 0)
								){
								StatsCollector.getInstance().shortcutCounts[6]++;
								if(
									(currentPage != null)
									)requestPage(currentPage.getPageCount(), true);
							}
							break;
						default: 
							// The slot number, not the raw key type, is what the player menu
							// receives.
							return (playerMenu.onKeyEvent(slot, actionType));
					}
					// Reached by slots 8 to 13 when actionType is not 0, and after slots 12 and 13
					// act, so those keys report as unhandled.
					return false;
			}
		}
		return handled;
	}

	/**
	 * The player menu gets the first chance at every command; only ids it rejects reach the
	 * switch.
	 */
	public final void onSelect(int commandType)
	{
		if(
			(playerMenu.handleMenuAction(commandType) == false)
			){
			switch (commandType) {
				case 2012: 
					cancelPendingRequest();
					break;
				case 2013: 
					goBack();
					break;
				case 2014: 
				// Open (2014) and play (2019) differ only in the counter they bump; both then send
				// key type 15, action 0 to the source's handleCommand.
				case 2019: 
					if(
						(commandType == 2014)
						)StatsCollector.getInstance().menuCounts[101]++;else{
						switch (currentPage.sourceId){
							case 10: 
								StatsCollector.getInstance().menuCounts[116]++;
								break;
							case 20: 
								StatsCollector.getInstance().menuCounts[109]++;
								break;
							case 30: 
								StatsCollector.getInstance().menuCounts[102]++;
								break;
							case 40: 
								StatsCollector.getInstance().menuCounts[131]++;
								break;
						}
					}
					currentPage.source.handleCommand(listView,15, 0);
					break;

				case 2015: 
					switch (
					(currentPage.sourceId)
					){
						case 10: 
							StatsCollector.getInstance().menuCounts[120]++;
							break;
						case 20: 
							StatsCollector.getInstance().menuCounts[115]++;
							break;
					}
					// The loader is cleared and the current page requested without forcing, so
					// requestPage accepts the same page number and reloads it.
					currentPage.clear();
					requestPage(currentPage.getCurrentPage(), false);
					break;

				case 2016: 
					switch (
					(currentPage.sourceId)
					){
						case 10: 
							StatsCollector.getInstance().menuCounts[119]++;
							break;
						case 20: 
							StatsCollector.getInstance().menuCounts[112]++;
							break;
						case 30: 
							StatsCollector.getInstance().menuCounts[104]++;
							break;
						case 40: 
							StatsCollector.getInstance().menuCounts[135]++;
							break;
					}
					// The picker's confirm command has id 2022, which case 2022 below forwards to
					// menuHandler.
					MenuItem labelSrc = new MenuItem(TextResources.getText("m058"), 2022);
					PlaylistManager.getInstance().showListPicker(labelSrc, playerMenu.cancelItem, menuHandler);
					break;

				case 2017: 
					switch (
					(currentPage.sourceId)
					){
						case 20: 
							StatsCollector.getInstance().menuCounts[113]++;
							break;
						case 30: 
							StatsCollector.getInstance().menuCounts[106]++;
							break;
					}
					skip(false);
					break;

				case 2018: 
					switch (
					(currentPage.sourceId)
					){
						case 20: 
							StatsCollector.getInstance().menuCounts[114]++;
							break;
						case 30: 
							StatsCollector.getInstance().menuCounts[107]++;
							break;
					}
					skip(true);
					break;

				case 2021: 
				{
					Component selected = null;
					switch (
					(currentPage.sourceId)
					){
						case 10: 
							StatsCollector.getInstance().menuCounts[118]++;
							break;
						case 20: 
							StatsCollector.getInstance().menuCounts[111]++;
							break;
						case 30: 
							StatsCollector.getInstance().menuCounts[105]++;
							break;
					}
					// Requires listView to be non-null and any non-null tag on the focused row to
					// be a SongInfo, since the tag is cast without a type check.
					if(
						((selected = listView.focusedItem()) != null)&&
						(selected.getTag() != null)
						)showSongInfo((SongInfo)selected.getTag());		
					break;
				}

				case 2022: 
				{
					// Expects the open sub panel to be a ScrollableList whose focused row is an
					// ImageLabel, as shown by the list picker from case 2016.
					ScrollableList target = (ScrollableList)MainCanvas.getInstance().getSubPanel();
					ImageLabel selectedEntry = (ImageLabel)target.focusedItem();
					menuHandler.handle(selectedEntry, 15, 0);
					break;
				}

				case 2023: 
				{
					Component selected;
					// Plays only when the chosen download task exists and is in state 6, using the
					// task's own info rather than the row's SongInfo.
					PlayerMenu.closePanels();
					if (!(((selected = listView.focusedItem()) != null) && (selected.getTag() != null)))
					break;
					
					SongInfo song = (SongInfo)selected.getTag();
					DownloadTask task;
					if(
						((task = DownloadManager.getInstance().findTask(song, Settings.getInstance().downloadQuality)) != null)&&
						(task.getState() == 6)
						)playSongs(task.getTaskInfo(), true, false);	
					break;
				}

				case 2024: 
				{
					ScrollableList hostList = playerMenu.createPanelView(true);

					ImageWidget listIcon = ResourceManager.getCachedBitmap("list_icon_11", false);
					ImageWidget folderIcon = ResourceManager.getCachedBitmap("panel_three_icon_05", false);
					int idx = 0;
					// Rows show title and artist joined by "-", with the folder icon for entries
					// whose isFolder is true; each row is tagged with its SongInfo for case 2025.
					while(idx < recentSongs.size()){
						IconPanel added;
						ImageWidget usedIcon = recentSongs.getSong(idx).isFolder()?(folderIcon):(listIcon);
						
						String display = recentSongs.getSong(idx).getDisplayTitle() + "-" + recentSongs.getSong(idx).getArtist();
						added = PlayerMenu.createLabel(display, usedIcon, false);

						added.setTag(recentSongs.getSong(idx));
						
						hostList.addItem(added);
						idx++;
					}
					if(
						(hostList.itemCount() > 0)
						){
						playerMenu.showCustomPanel(true, 2, hostList, new MenuItem(TextResources.getText("m001"), 2025), playerMenu.cancelItem);
					}else{
						playerMenu.showMessage(1, false, TextResources.getText("t157"), playerMenu.okItem, null);
					}
					break;
				}

				case 2025: 
				{
					// The panel reference is taken before closePanels runs; its focused row must
					// be non-null, since getTag is called on it directly.
					Component panel = MainCanvas.getInstance().getSubPanel();
					PlayerMenu.closePanels();
					if(
						((panel) != null)&&
						((panel) instanceof ScrollableList)
						){
						Object data = ((ScrollableList)panel).focusedItem().getTag();
						if(
							(data != null)&&
							(data instanceof SongInfo)
							)playSongs((SongInfo)data, true, false);
					}
					break;
				}

				case 2026: 
					StatsCollector.getInstance().menuCounts[126]++;
					// Opens the download list as a replacing navigation with type 40, a type
					// isPinnedType treats as pinned.
					openPageInSection(40, "DOWNLOAD", TextResources.getText("t109"), null, "", true);
					break;

				case 2027:  
				{
					Component panel = MainCanvas.getInstance().getSubPanel();
					// Focus index 1 maps to quality 0 because the first row of the panel is offset
					// by one. A new quality choice also starts a ModeSwitchTask.
					int selection = ((ScrollableList)panel).getFocusIndex() - 1;
					if(
						(Settings.getInstance().downloadQuality != selection)
						){
						Settings.getInstance().downloadQuality = selection;
						new ModeSwitchTask(this).start();
					}
					SongInfo container = (SongInfo)panel.getTag();
					DownloadTask downloadTask;
					// With no task for this song and quality, a new task is queued and t006 shown;
					// a finished task (state 6) offers a dialog whose first choice is id 2023; any
					// other task state shows t008.
					if(
						((downloadTask = DownloadManager.getInstance().findTask(container, Settings.getInstance().downloadQuality)) == null)
						){
						// the stored song is copied when its selection flag (high quality, quality 0)
						// differs from the chosen quality
						if(
							((Settings.getInstance().downloadQuality == 0) == container.isHighQuality())
							)DownloadHandler.enqueue(DownloadManager.getInstance().createTask(container, Settings.getInstance().downloadQuality));else{
							SongInfo copy = new SongInfo();
							container.copyTo(copy);
							copy.setHighQuality(Settings.getInstance().downloadQuality == 0);
							DownloadHandler.enqueue(DownloadManager.getInstance().createTask(copy, Settings.getInstance().downloadQuality));
						}
						playerMenu.showMessage(0, false, TextResources.getText("t006"), null, null);
					} else if(downloadTask.getState() == 6)
						playerMenu.showMessage(1, false, TextResources.getText("t007"), new MenuItem("\u662f", 2023), new MenuItem("\u5426", 10002));
					else
						playerMenu.showMessage(1, false, TextResources.getText("t008"), playerMenu.okItem, null);
					break;
				}

				default: 
					if(
						(isMainPanel() != false)
						)
						{
						// Unmatched ids go to the page source's onEvent, but only while the main
						// panel is active.
						currentPage.source.onEvent(commandType);
						}	
					break;
			}
		}
	}

	/**
	 * Example: on page 3, forward requests page 4 and back requests page 2, both forced;
	 * requestPage rejects results outside 1..page count.
	 */
	private void skip(boolean forward)
	{
		int offset = 1;
		int pageNumber = ((currentPage == null)?
			(1):
			(currentPage.getCurrentPage()));
		if(
			(forward == false)
			)offset = -1;
		requestPage(pageNumber + offset, true);
	}

	/**
	 * Returns null when no page is open; otherwise the source builds the menu from the focused row
	 * (null when there is no list) and the current and total page numbers.
	 */
	public final MenuItem[] createMenuItems()
	{
		 int current;
		 int total;
		 Component selected;
		if(
			(currentPage == null)
			)return null;
		current = currentPage.getCurrentPage();
		total = currentPage.getPageCount();

		selected = null;
		if(
			(listView != null)
			)selected = listView.focusedItem();

		return (currentPage.source.getOptions(selected, current, total));
	}

	/**
	 * Requires currentPage, since it is dereferenced without a null check.
	 */
	public final MenuItem createMenuItem()
	{
		return ((currentPage).source.getDefaultCommand());
	}

	/**
	 * The id is reset before cancelling, so a second call in a row is a no-op.
	 */
	private void cancelPendingRequest()
	{
		if(
			(loadingMessageId != -1)
			){
			loadingMessageId = -1;
			currentPage.cancelRequest();
			PlayerMenu.closePanels();
		}
	}

	/**
	 * Button 5 of the shared button bar is selected each time the screen becomes active.
	 */
	public final void onActivate()
	{
		playerMenu.buttonBar.setSelectedIndex(5);
		showPageLabel();
		showHintIfNeeded();
	}

	private void showPageLabel()
	{
		if(
			(currentPage != null)
			){
			getMessageBar().setDefaultText(currentPage.getPageLabel());
		}
	}

	/**
	 * Types 0 and 40 are looked up in pinnedPages by openPage; every other type uses cachedPages.
	 */
	public static boolean isPinnedType(int pageType)
	{
	   return pageType == 0 || pageType == 40;
	}

	/**
	 * Types 0, 10, 30 and 40 have their own handlers; any other type, such as 20, falls back to
	 * CommandSource.
	 */
	public static Behavior getTypeHandler(int pageType)
	{
		if(
			(pageType == 0)
			)return (MusicListScreen.getInstance());
		if(
			(pageType == 10)
			)return (ModuleProvider.getInstance());
		if(
			(pageType == 30)
			)return (MenuBehavior.getInstance());
		if(
			(pageType == 40)
			)return (DownloadHandler.getInstance());
		return CommandSource.getInstance();
	}

	public final ScrollableList getFrontList()
	{
		return PlayerMenu.createListPanel();
	}

	public final ImageLabel createLabel(String name)
	{
		return PlayerMenu.createLabel(name, songIcon, false);
	}

	public final ImageLabel createIconLabel(ImageWidget icon, String name)
	{
		return PlayerMenu.createLabel(name, icon, false);
	}

	/**
	 * The range is clamped to 0..source.size(); for example, start -2 and end 50 on 30 records
	 * builds rows 0 to 29, and end not above start gives an empty list.
	 */
	public final ScrollableList createSongList(int start, int end, ItemList source, PageLoader page, String category)
	{
		ScrollableList list = PlayerMenu.createListPanel();
		int max = Math.max(0, start);
		int min = Math.min(source.size(), end);
		for (int i = max; i < min; i++) {
			SongInfo song = new SongInfo();
			song.loadFrom((RecordHeader)source.get(i));
			// The note is chosen by the first matching rule: source 30, source 10, url MUSIC-1,
			// row mode 0 (the album), otherwise the category passed in.
			if (page.sourceId == 30) {
				song.setNote("Search");
			} else if (page.sourceId == 10) {
				song.setNote("Random");
			} else if (page.url.equals("MUSIC-1")) {
				song.setNote("MUSIC-1");
			} else if (page.getRowMode() == 0) {
				song.setNote(song.getAlbum());
			} else {
				song.setNote(category);
			}
			// Row modes 0 to 2 add artist rows with per-mode icons, mode 3 adds song rows, and
			// any other mode adds nothing.
			switch (page.getRowMode()) {
				case 0:
				case 1:
				case 2:
				{
					ImageWidget icon;
					if (page.getRowMode() == 2) {
						icon = panelIconTwo;
					} else if (page.getRowMode() == 1) {
						icon = panelIconOne;
					} else {
						icon = songIcon;
					}
					IconPanel item = PlayerMenu.createLabel(song.getTitle(), icon, false);
					item.setTag(song);
					list.addItem(item);
					break;
				}
				case 3:
				{
					// Song rows are typed 1 before the title row is built.
					song.setType(1);
					ImageWidget icon = song.isLocal() ? highlightIcon : defaultIcon;
					list.addItem(playerMenu.buildSongTitle(song, icon, true));
					break;
				}
				default:
					break;
			}
		}
		return list;
	}

	/**
	 * Returns true when an action was taken: an IconPanel song opens a type 20 page for its path,
	 * a TwoLineListItem song shows info if local or plays otherwise, and a Link plays only when
	 * its model is in state 6.
	 */
	public static boolean playItem(ScrollableList list)
	{
		Component selected;
		Object panel;
		int played;
		if(
			((selected = list.focusedItem()) != null)
			){
			played = 0;
			if(
				((selected instanceof IconPanel))
				){IconPanel panelItem = 
					(IconPanel)selected;
				
				if(
					((panel = panelItem.getTag()) != null)&&
					((panel instanceof SongInfo))
					){SongInfo info = 
						(SongInfo)panel;
					
					getInstance().openPageInSection(20, info.getPath(), info.getTitle(), null, info.getNote(), false);
					played = 1;
				}
			}else{SongInfo song;
				if(
					(selected instanceof TwoLineListItem)
					){TwoLineListItem item = 
					(TwoLineListItem)selected;
				
					if(
						((panel = item.getTag()) != null)&&
						(panel instanceof SongInfo)
						){song = 
						(SongInfo)panel;
					
						if(
							(song.isLocal() != false)
							)played = showSongInfo(song) ? 1 : 0;else played = playSongs(song, false, true) ? 1 : 0;						
					}
				}else if(
					(selected instanceof Link)
					){Link entry = 
					(Link)selected;
					
					if(
						(entry.model.getState() == 6)&&
						((panel = entry.getTag()) != null)
					)if(panel instanceof SongInfo)
					{
						SongInfo linkSong = (SongInfo)panel;						
						played = playSongs(linkSong, true, false) ? 1 : 0;
						
					}						
				}
			}
		}else played = 0;
		return played != 0;
	}
	
	/**
	 * Rows are the title, the size from getHqSize, the length row for non-local songs, then a
	 * hint; sizes are shifted right by 10 bits, dividing by 1024. The info is stored as the tag so
	 * that command 2027 can read it, and the method always returns true.
	 */
	private static boolean showSongInfo(SongInfo info) {
		TabSwitcher tabs;
		(tabs = new TabSwitcher()).autoAdvance =
			(true);

		tabs.wrapAround = (true);
		tabs.setPlainBorder(PlayerMenu.getInstance().panelThreePadding);

		StringBuffer sb = new StringBuffer(info.getDisplayTitle());
		if((info.getArtist() != null) && (!info.getArtist().trim().equals("")))
		sb.append("-").append(info.getArtist());
		
		PlayerItem titleItem;
		(titleItem = new PlayerItem(sb.toString() + "\n")).setFocusable(false);
		tabs.addItem(titleItem);

		// Title and hint rows are not focusable, so setFocus below lands on a size row.
		tabs.addItem(new InfoText(TextResources.getText("t170") + " " + PlayerMenu.formatSize(info.getHqSize() >> 10)));
		if(!info.isLocal())
		tabs.addItem(new InfoText(TextResources.getText("t171") + " " + PlayerMenu.formatSize(info.getLength() >> 10)));
		
		PlayerItem hintItem;
		(hintItem = new PlayerItem(TextResources.getText("t169"))).setFocusable(false);
		tabs.addItem(hintItem);

		// Local songs and quality 0 focus the second row, while the other quality focuses the third.
		if(
			(info.isLocal())
			)tabs.setFocus(1);else{
		
		if(
			(Settings.getInstance().downloadQuality == 0)
			)tabs.setFocus(1);else tabs.setFocus(2);
		}
		tabs.setTag(info);

		PlayerMenu.getInstance().showCustomPanel(true, 2, tabs, new MenuItem(TextResources.getText("m057"), 2027), PlayerMenu.getInstance().cancelItem);
		return true;
	}
	
	
	/**
	 * Returns false only when a play is already active; otherwise it returns true, including after
	 * an exception was logged.
	 */
	public static boolean playSongs(SongInfo song,boolean force,boolean addToRecent)
	{
		try{
			MusicPlayer player = null;
			// The active flag blocks a second play request from starting while one is running. It
			// is set here and cleared by CommandDispatcher once the command has run, or below when
			// this method fails.
			if(
					((player = MusicPlayer.getInstance()).active != false)
					)return false;
			
			player.active = true;
			
			// A different playlist in the player always stops playback and then waits 200 ms;
			// force stops playback without the wait.
			int otherList = 0;
			if(
				(MusicPlayer.getInstance().getPlayList() != PlaylistManager.getInstance().getCurrentList())
				)otherList = 1;
			if(
				((force != false)||(otherList != 0))
				){
				MusicPlayer.getInstance().stop();
			}
			
			if(
					(otherList != 0)
					){
					try {
					Thread.sleep(200);
					} catch (Exception e) {
					}
					}
			
			TrackView trackView = new TrackView();
			SongInfo registered;
			
			// A song already registered under the same file name is replaced by the registered
			// object unless that one is a playlist; otherwise this song is registered.
			if(
					((registered = ItemRegistry.lookup(song.getFileName())) != null)&&
					(!registered.isPlaylist())
					)song = registered;
				else ItemRegistry.register(song);
			
			trackView.setTrack(song);
			
			if (addToRecent) {
				// Reads the static instance, so it needs getInstance to have run; any exception
				// here is caught below and clears the active flag.
				instance.addToFront(song);
			}
			
			trackView.listMode = 1;
			
			trackView.listName = PlaylistManager.recentListName;
			
			// Code 100 is sent when the song is already the current track of the current list;
			// code 112 otherwise.
			if(
					(MusicPlayer.getInstance().getPlayList() == PlaylistManager.getInstance().getCurrentList())&&
					(song.equals(MusicPlayer.getInstance().getCurrentTrack()))
					)sendMessage(trackView, 100, null);else sendMessage(trackView, 112, null);
			
			MusicPlayer.getInstance().setView(instance);
		}catch (Exception e) {
			Logger.error("playForSongs:"+e.toString());
			// No command reaches CommandDispatcher after a failure, so the flag is cleared here or
			// every later play would be ignored.
			MusicPlayer.getInstance().active = false;
		}

		return true;

	}
	
	// keeps the 20 most recently played songs, newest first
	private void addToFront(SongInfo song)
	{
		if (song != null) {
			// A song already present is taken out first, so replaying it costs no other entry;
			// trimming to 19 entries before inserting then keeps the history at 20 songs.
			int index = recentSongs.indexOf(song);
			if (index != -1) {
				recentSongs.removeAt(index);
			}
			if (recentSongs.size() >= 20){
				recentSongs.removeAt(19);
			}
			// The change is written out through saveAsync after each call.
			recentSongs.addSongFirst(0, song);
			recentSongs.saveAsync();
		}
	}
	
	/**
	 * The code travels in the entry's spacing field, and the listener is cleared before the entry
	 * is queued on MessageDispatcher.
	 */
	private static void sendMessage(ListEntry entry,
			int code,
			Callback callback)
	{
		entry.spacing = (code);
		entry.setListener(null);
		
		MessageDispatcher.enqueue(entry);
	}

	public final void onFinished()
	{}

	/**
	 * Updates the icon of only the first row whose tag equals the song, and only when the focused
	 * row is a song row; it shows the player-state icon while playing, else the icon for the
	 * song's type.
	 */
	public final void onEvent(SongList player, SongInfo song)
	{
		 ScrollableList panel;
		if(
			(
			((panel = currentPage.getOrLoadPage()) != null)
			)
			){
			boolean found = false;
			Component selected;
			if(
				((selected = panel.focusedItem()) != null)&&
				((selected instanceof TwoLineListItem))
				)found = (selected.getTag() != null)&&((selected.getTag()) instanceof SongInfo);
			if(
				(found != false)
				){
				int i = 0;
				while(i < panel.itemCount()){
					Component entry;
					if(
						((entry = panel.itemAt(i)) != null)
						){
						Object target = entry.getTag();
						if(
							(target != null)&&
							((target instanceof SongInfo))
							){
							if(
								(target.equals(song))
								){
								ImageWidget icon = 
								(null);
								if(
									(PlayerMenu.isPlayingState())
									)icon = TwoLineListItem.getIconForCode(MusicPlayer.getInstance().getPlayerState());else icon = TwoLineListItem.getIconForType(song.getType());		
								((TwoLineListItem)entry).setIcon(icon);
								break;
							}
						}
					}
					i++;
				}
			}
		}
	}

	/**
	 * An IOException is printed and the history stays as constructed.
	 */
	private void loadHistory()
	{
		try
			{
			recentSongs.load();
		}
			catch (IOException e)
			{
			e.printStackTrace();
		}
	}
}
