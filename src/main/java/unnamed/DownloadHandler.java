package unnamed;

/**
 * Singleton behavior for the download list. The menu offered depends on the focused task's state.
 */
public final class DownloadHandler implements Behavior
{
    private static DownloadHandler instance;

    /**
     * Static list shared by all callers, built lazily from PlaylistScreen's front list.
     */
    private static ScrollableList playlist;
    private static MenuItem playItem = new MenuItem(TextResources.getText("m088"),
            7000);

    private static MenuItem addItem = new MenuItem(TextResources.getText("m008"),
            7002);

    private static MenuItem deleteItem = new MenuItem(TextResources.getText("m069"),
            7003);

    private static MenuItem renameItem = new MenuItem(TextResources.getText("m057"),
            7004);

    private static MenuItem moreItem = new MenuItem(TextResources.getText("m069"),
            7006,
            new MenuItem[] {new MenuItem(TextResources.getText("m092"), 7001), new MenuItem(TextResources.getText("m065"), 7007)});
    private MenuItem[] listItems;
    private MenuItem[] defaultItems;
    private MenuItem[] mediaItems;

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
     * Never inserts the given task. If the list isn't built yet, InitThread is started instead.
     */
    public static void enqueue(DownloadTask model)
    {
        if (playlist == null)
        {
            InitThread itt = new InitThread();
            itt.start();
        }
        else
        {
            playlist.insertItem(0, new Link(model));
        }
    }

    private static void initPlaylist()
    {
        if (playlist == null)
        {
            playlist = PlaylistScreen.getInstance().getFrontList();
            ItemList q = DownloadManager.getInstance().getQueue();
            if (q != null)
            {
                // Each insert goes to position 0, so the last queued task ends up on top.
                for (int i = 0; i < q.size(); i++)
                {
                    playlist.insertItem(0, new Link((DownloadTask) q.get(i)));
                }
            }
            ((ScrollableList) playlist).circular = true;
        }
    }

    /**
     * Returns null unless the command is a Link. Each menu array is built once and reused
     * afterwards.
     */
    public final MenuItem[] getOptions(Item2 command, int keyCode, int type)
    {
        if (command != null)
        {
            if (command instanceof Link)
            {
                Link l = (Link) command;
                DownloadTask dm = l.model;
                switch (dm.getState())
                {
                case 4:
                case 5:
                case 7:
                {
                    if (mediaItems == null)
                    {
                        mediaItems = new MenuItem[3];
                        mediaItems[0] = renameItem;
                        mediaItems[1] = deleteItem;
                        mediaItems[2] = PlayerMenu.getInstance().reportItem;
                    }
                    return mediaItems;
                }
                case 6:
                {
                    if (listItems == null)
                    {
                        listItems = new MenuItem[5];
                        listItems[0] = PlaylistScreen.getInstance().getActionCommand();
                        listItems[1] = playItem;
                        listItems[2] = PlaylistScreen.favoriteCommand;
                        listItems[3] = moreItem;
                        listItems[4] = PlayerMenu.getInstance().reportItem;
                    }
                    return listItems;
                }
                default:
                {
                    if (defaultItems == null)
                    {
                        defaultItems = new MenuItem[3];
                        defaultItems[0] = addItem;
                        defaultItems[1] = deleteItem;
                        defaultItems[2] = PlayerMenu.getInstance().reportItem;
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
     * Command IDs come from the menu items above; each handled ID increments its own menuCounts
     * slot.
     */
    public final void onEvent(int command)
    {
        switch (command)
        {
        case 7002:
        {
            StatsCollector.getInstance().menuCounts[132]++;
            handleAdd();
        }
        break;
        case 7003:
        case 7007:
        {
            if (command == 7003)
                StatsCollector.getInstance().menuCounts[136]++;
            else
                StatsCollector.getInstance().menuCounts[138]++;
            // 7003 and 7007 only ask for confirmation; the row is removed when 7005 arrives.
            PlayerMenu.getInstance().showMessage(1, false,
                    TextResources.getText("t024"), new MenuItem(TextResources.getText("m026"),
                            7005), PlayerMenu.getInstance().closeItem);
        }
        break;
        case 7004:
        {
            StatsCollector.getInstance().menuCounts[133]++;
            handleRemove();
        }
        break;
        case 7000:
        {
            StatsCollector.getInstance().menuCounts[134]++;
            DownloadTask dm = getCurrentTrack();
            if (dm != null)
            {
                SettingsRecord2 pi = new SettingsRecord2(dm);
                sendMessage(pi, 6);
            }
        }
        break;
        case 7005:
        {
            PlayerMenu.getInstance().refreshPlayer();
            DownloadTask dm = getCurrentTrack();
            if (dm != null)
            {
                SettingsRecord2 pi = new SettingsRecord2(dm);
                // Sends event 3, then removes the focused row and refreshes the screen.
                sendMessage(pi, 3);
            }
            int idx = playlist.getFocusIndex();
            playlist.removeItem(idx);
            PlaylistScreen.getInstance().updateView();
        }
        break;
        case 7001:
        {
            StatsCollector.getInstance().menuCounts[137]++;
            DownloadTask dm = getCurrentTrack();
            if (dm != null)
            {
                SettingsRecord2 pi = new SettingsRecord2(dm);
                // Sends event 2, then removes the focused row and refreshes the screen.
                sendMessage(pi, 2);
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
     * Sends event 7 only for states 1, 2 and 3.
     */
    private void handleAdd()
    {
        DownloadTask dm = getCurrentTrack();
        if (dm != null)
        {
            if (dm.getState() == 2
                    || dm.getState() == 3
                    || dm.getState() == 1)
            {
                SettingsRecord2 pi = new SettingsRecord2(dm);
                sendMessage(pi, 7);
            }
        }
    }

    /**
     * Sends event 8 for every state except 1 and 3.
     */
    private void handleRemove()
    {
        DownloadTask dm = getCurrentTrack();
        if (dm != null)
        {
            if (!(dm.getState() == 3 || dm.getState() == 1))
            {
                SettingsRecord2 pi = new SettingsRecord2(dm);
                sendMessage(pi, 8);
            }
        }
    }

    private static void sendMessage(ListEntry pi, int event)
    {
        // The event code travels in the spacing field.
        pi.spacing = event;
        MessageDispatcher.enqueue(pi);
    }

    private DownloadTask getCurrentTrack()
    {
        if (playlist != null)
        {
            Item2 c = playlist.focusedItem();
            if (c != null)
            {
                if (c instanceof Link)
                {
                    Link k = (Link) c;
                    return k.model;
                }
            }
        }
        return null;
    }

    /**
     * Acts only on keyCode 15 with type 0. Returns true only when state 6 starts playback; the
     * other branches act but still return false.
     */
    public final boolean handleCommand(ScrollableList item, int command, int type)
    {
        if (command == 15)
        {
            if (type == 0)
            {
                Item2 c = item.focusedItem();
                if (c != null)
                {
                    if (c instanceof Link)
                    {
                        Link k = (Link) c;
                        switch (k.model.getState())
                        {
                        case 4:
                        case 5:
                        case 7:
                        {
                            handleRemove();
                        }
                        break;
                        case 6:
                        {
                            Object obj = k.getTag();
                            if (obj != null && obj instanceof SongInfo)
                            {
                                SongInfo p = (SongInfo) obj;
                                if (PlaylistScreen.playSongs(p, true, false))
                                {
                                    return true;
                                }
                            }
                        }
                        break;
                        default:
                            handleAdd();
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
        return 10 * 100;
    }

    public final boolean isSticky()
    {
        return true;
    }

    /**
     * Package-level entry point to the private initPlaylist.
     */
    static void initPlaylistStatic()
    {
        DownloadHandler.initPlaylist();
    }

}
