/*
 * Supplies menus and key handling for a list of DownloadTask rows, each wrapped in a Link, shown
 * in the playlist screen's front list. The list is static and shared: getDisplay or
 * initPlaylistStatic fill it from DownloadManager's queue on first use, and enqueue adds later
 * tasks at the top. User actions read the focused row's task, pick a numeric event code and hand a
 * DownloadTaskMessage carrying that code to MessageDispatcher; rows are removed here only on the
 * delete paths. Menus depend on the task's state: states 4, 5 and 7 share one menu, state 6 has
 * its own, and every other state falls to a third.
 */
package unnamed;

public final class DownloadHandler implements Behavior
{
    private static DownloadHandler instance;

    /**
     * Shared by all callers and null until initPlaylist runs; getFocusedTask returns null while it
     * is null.
     */
    private static ScrollableList playlist;
    /**
     * The ids here are the codes onEvent switches on: 7000 sends event 6, 7002 pauses, 7003 asks
     * for delete confirmation and 7004 sends event 8.
     */
    private static MenuItem redownloadItem = new MenuItem(TextResources.getText("m088"),
            7000);

    private static MenuItem pauseItem = new MenuItem(TextResources.getText("m008"),
            7002);

    private static MenuItem deleteItem = new MenuItem(TextResources.getText("m069"),
            7003);

    private static MenuItem downloadItem = new MenuItem(TextResources.getText("m057"),
            7004);

    /**
     * Submenu with two delete paths: child 7001 deletes at once with event 2, while 7007 first
     * asks for confirmation.
     */
    private static MenuItem deleteMenu = new MenuItem(TextResources.getText("m069"),
            7006,
            new MenuItem[] {new MenuItem(TextResources.getText("m092"), 7001), new MenuItem(TextResources.getText("m065"), 7007)});
    /**
     * Each menu array is built on first request and then reused for every row in the same state
     * group.
     */
    private MenuItem[] finishedItems;
    private MenuItem[] defaultItems;
    private MenuItem[] stoppedItems;

    /**
     * Lazy singleton; synchronized so concurrent first calls create only one instance.
     */
    public static synchronized DownloadHandler getInstance()
    {
        if (instance == null)
        {
            instance = new DownloadHandler();
        }
        return instance;
    }

    private DownloadHandler()
    {
    }

    public final ScrollableList getDisplay()
    {
        if (playlist == null)
        {
            initPlaylist();
        }
        return playlist;
    }

    /**
     * Before the list exists, the task is not inserted here; only an InitThread is started.
     * Afterwards each task goes to index 0, so the newest sits on top.
     */
    public static void enqueue(DownloadTask task)
    {
        if (playlist == null)
        {
            InitThread thread = new InitThread();
            thread.start();
        }
        else
        {
            playlist.insertItem(0, new Link(task));
        }
    }

    private static void initPlaylist()
    {
        if (playlist == null)
        {
            // The list is PlaylistScreen's front list, so rows added here appear on that screen.
            playlist = PlaylistScreen.getInstance().getFrontList();
            ItemList queue = DownloadManager.getInstance().getQueue();
            if (queue != null)
            {
                // Each task is inserted at index 0, which reverses queue order: a queue A, B, C
                // becomes rows C, B, A.
                for (int i = 0; i < queue.size(); i++)
                {
                    playlist.insertItem(0, new Link((DownloadTask) queue.get(i)));
                }
            }
            playlist.circular = true;
        }
    }

    /**
     * Returns null when command is null or not a Link; otherwise it returns the cached menu for
     * the task's state group.
     */
    public final MenuItem[] getOptions(Component command, int keyCode, int type)
    {
        if (command != null)
        {
            if (command instanceof Link)
            {
                Link link = (Link) command;
                DownloadTask task = link.model;
                switch (task.getState())
                {
                case 4:
                case 5:
                case 7:
                {
                    if (stoppedItems == null)
                    {
                        stoppedItems = new MenuItem[3];
                        stoppedItems[0] = downloadItem;
                        stoppedItems[1] = deleteItem;
                        stoppedItems[2] = PlayerMenu.getInstance().exitItem;
                    }
                    return stoppedItems;
                }
                case 6:
                {
                    if (finishedItems == null)
                    {
                        finishedItems = new MenuItem[5];
                        finishedItems[0] = PlaylistScreen.getInstance().getPlayCommand();
                        finishedItems[1] = redownloadItem;
                        finishedItems[2] = PlaylistScreen.addToListCommand;
                        finishedItems[3] = deleteMenu;
                        finishedItems[4] = PlayerMenu.getInstance().exitItem;
                    }
                    return finishedItems;
                }
                default:
                {
                    if (defaultItems == null)
                    {
                        defaultItems = new MenuItem[3];
                        defaultItems[0] = pauseItem;
                        defaultItems[1] = deleteItem;
                        defaultItems[2] = PlayerMenu.getInstance().exitItem;
                    }
                    return defaultItems;
                }
                }
            }
        }
        return null;
    }

    public final MenuItem getDefaultCommand()
    {
        return PlaylistScreen.backCommand;
    }

    /**
     * Each menu action first bumps its own counter in StatsCollector.menuCounts and then acts; the
     * confirm code 7005 bumps none.
     */
    public final void onEvent(int command)
    {
        switch (command)
        {
        case 7002:
        {
            StatsCollector.getInstance().menuCounts[132]++;
            handlePause();
        }
        break;
        case 7003:
        case 7007:
        {
            if (command == 7003)
                StatsCollector.getInstance().menuCounts[136]++;
            else
                StatsCollector.getInstance().menuCounts[138]++;
            // Only shows a confirmation holding an item with id 7005 and the cancel item; nothing
            // is deleted until 7005 arrives.
            PlayerMenu.getInstance().showMessage(1, false,
                    TextResources.getText("t024"), new MenuItem(TextResources.getText("m026"),
                            7005), PlayerMenu.getInstance().cancelItem);
        }
        break;
        case 7004:
        {
            StatsCollector.getInstance().menuCounts[133]++;
            handleDownload();
        }
        break;
        case 7000:
        {
            StatsCollector.getInstance().menuCounts[134]++;
            DownloadTask task = getFocusedTask();
            if (task != null)
            {
                DownloadTaskMessage message = new DownloadTaskMessage(task);
                sendMessage(message, 6);
            }
        }
        break;
        case 7005:
        {
            // 7005 is the confirm choice: panels close, event 3 is sent for the focused task, then
            // its row is removed.
            PlayerMenu.getInstance().closePanels();
            DownloadTask task = getFocusedTask();
            if (task != null)
            {
                DownloadTaskMessage message = new DownloadTaskMessage(task);
                sendMessage(message, 3);
            }
            // The row at the focus index is removed whether or not a Link was focused.
            int idx = playlist.getFocusIndex();
            playlist.removeItem(idx);
            PlaylistScreen.getInstance().updateView();
        }
        break;
        // 7001 deletes without asking, sending event 2 instead of the 3 used after confirmation.
        case 7001:
        {
            StatsCollector.getInstance().menuCounts[137]++;
            DownloadTask task = getFocusedTask();
            if (task != null)
            {
                DownloadTaskMessage message = new DownloadTaskMessage(task);
                sendMessage(message, 2);
            }
            int idx = playlist.getFocusIndex();
            playlist.removeItem(idx);
            PlaylistScreen.getInstance().updateView();
        }
        break;
        default:
            break;
        }
    }

    /**
     * Sends event 7 only for states 1, 2 and 3; any other state does nothing.
     */
    private void handlePause()
    {
        DownloadTask task = getFocusedTask();
        if (task != null)
        {
            if (task.getState() == 2
                    || task.getState() == 3
                    || task.getState() == 1)
            {
                DownloadTaskMessage message = new DownloadTaskMessage(task);
                sendMessage(message, 7);
            }
        }
    }

    /**
     * Sends event 8 unless the state is 1 or 3. State 2 is not excluded here, so it passes both
     * this check and handlePause's.
     */
    private void handleDownload()
    {
        DownloadTask task = getFocusedTask();
        if (task != null)
        {
            if (!(task.getState() == 3 || task.getState() == 1))
            {
                DownloadTaskMessage message = new DownloadTaskMessage(task);
                sendMessage(message, 8);
            }
        }
    }

    /**
     * The event code is stored in the message's spacing field before queuing; FeedHandler reads
     * that same field as its opcode.
     */
    private static void sendMessage(ListEntry message, int event)
    {
        message.spacing = event;
        MessageDispatcher.enqueue(message);
    }

    /**
     * Reads the static playlist's focused row, returning null when the list is missing, nothing is
     * focused or the row is not a Link.
     */
    private DownloadTask getFocusedTask()
    {
        if (playlist != null)
        {
            Component item = playlist.focusedItem();
            if (item != null)
            {
                if (item instanceof Link)
                {
                    Link link = (Link) item;
                    return link.model;
                }
            }
        }
        return null;
    }

    /**
     * Acts only on keyCode 15 with type 0 on a focused Link. Stopped tasks restart and other
     * active ones pause, and both return false; a finished task returns true only when its
     * SongInfo tag plays. handleDownload and handlePause act on the static playlist's focus, not
     * on list's.
     */
    public final boolean handleCommand(ScrollableList list, int keyCode, int type)
    {
        if (keyCode == 15)
        {
            if (type == 0)
            {
                Component item = list.focusedItem();
                if (item != null)
                {
                    if (item instanceof Link)
                    {
                        Link link = (Link) item;
                        switch (link.model.getState())
                        {
                        case 4:
                        case 5:
                        case 7:
                        {
                            handleDownload();
                        }
                        break;
                        case 6:
                        {
                            Object tag = link.getTag();
                            if (tag != null && tag instanceof SongInfo)
                            {
                                SongInfo song = (SongInfo) tag;
                                if (PlaylistScreen.playSongs(song, true, false))
                                {
                                    return true;
                                }
                            }
                        }
                        break;
                        default:
                            handlePause();
                            break;
                        }
                    }
                }
            }
        }
        return false;
    }

    public final LayoutNode createView()
    {
        return null;
    }

    public final boolean isEnabled()
    {
        return false;
    }

    public final AbstractPacket createPacket(int type, int id, String title, int aspectRatio, Object item)
    {
        return null;
    }

    public final int getPriority()
    {
        // Evaluates to 1000.
        return 10 * 100;
    }

    public final boolean isSticky()
    {
        return true;
    }

    static void initPlaylistStatic()
    {
        DownloadHandler.initPlaylist();
    }

}
