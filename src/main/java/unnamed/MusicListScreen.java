package unnamed;

/** Music menu */
public final class MusicListScreen implements Behavior {
    private static MusicListScreen instance = null;

    public static synchronized MusicListScreen getInstance() {
        if (instance == null) {
            instance = new MusicListScreen();
        }
        return instance;
    }

    private MusicListScreen() {
    }

    // ========================== Data Definition ==========================

    private final String[] labels = { //
                                      TextResources.getText("t104"), TextResources.getText("t105"),
        TextResources.getText("t106"), TextResources.getText("t107") };

    /**
     * The four arrays are parallel and indexed by focus position minus one, matching labels.
     */
    private final int[] sizes = { 20, 20, 10, 20 };

    /**
     * An empty name passes an empty string as the page name for the third entry.
     */
    private final String[] names = { "MUSIC-1", "1", "", "2" };

    private final int[] states = { 0, 0, 0, 0 };

    private final static ImageWidget searchIcon = ResourceManager.getCachedBitmap("list_search", true);
    private final static ImageWidget listIcon = ResourceManager.getCachedBitmap("list_icon_09", true);

    public static TextInputScreen menuList;

    /** Current menu commands */
    private MenuItem[] menuItems;

    // ======================== List View ============================

    public final ScrollableList getDisplay() {
        ScrollableList videoList = PlaylistScreen.getInstance().getFrontList();
        // Create the search entry once
        if (menuList == null) {
            menuList = new TextInputScreen(null, 0, 30, new SearchBoxListener());
            // Item backgrounds, normal and focused
            int[] margins = { 0, 0, 0, 0 };
            int[] insets = { 5, 0, 35, 0 }; // {spaceLeft, spaceTop, spaceRight, spaceBottom}
            LayoutBox itemBox = new LayoutBox(margins, insets, null);
            LayoutBox focusItemBox = new LayoutBox(margins, insets, PlayerMenu.listFocusSkin1);
            // Use the search icon as the border
            itemBox.border = searchIcon;
            itemBox.borderInsets = new int[] { 5, 0, 25, 0 };
            focusItemBox.border = searchIcon;
            focusItemBox.borderInsets = new int[] { 5, 0, 25, 0 };
            // Its minimum width matches the focused item skin so the entry lines up with the list.
            menuList.setHeight(PlayerMenu.listFocusSkin1.getMinWidth()); // Same width as the focus item
            LayoutBox[] layoutAttrs = new LayoutBox[] {
                itemBox, null, focusItemBox,
            };
            menuList.setBorders(layoutAttrs);
            // Icon of the search entry
            listIcon.setHorizontalAlign(2);
            listIcon.setWidth(listIcon.getMinHeight() + 5);
            listIcon.setHeight(PlayerMenu.listFocusSkin1.getMinWidth());
            menuList.setMargin(listIcon, 0, true, 5);
            menuList.setAlignment(1);
            menuList.setTitle(TextResources.getText("t108"));
            menuList.getEditor().setHint(TextResources.getText("t167"));
            menuList.getEditor().hintEnabled = false;
        }
        // The search entry is focus index 0, labels are 1 to 4, and the download item is
        // labels.length + 1.
        videoList.addItem(menuList);
        for (int i = 0; i < labels.length; i++) {
            videoList.addItem(PlaylistScreen.getInstance().createLabel(labels[i]));
        }
        videoList.addItem(PlaylistScreen.getInstance().createIconLabel(
            ResourceManager.getCachedBitmap("list_icon_08", false), TextResources.getText("t109")));
        // Focus starts on the first label, not on the search entry.
        videoList.setFocus(1);
        return videoList;
    }

    // ======================== Response Event ============================

    // Menu command
    public final void onEvent(int keyCode) {
    }

    public final AbstractPacket createPacket(int packetId, int seq, String token, int status, Object data) {
        return null;
    }

    public final boolean handleCommand(ScrollableList widget, int key, int event) {
        // Only key 15 with event 0 is handled; other input is left to the caller.
        if (key == 15 && event == 0) {
            int idx = widget.getFocusIndex();
            if (idx == 0) {
                menuList.showEditor();
            }
            else if (idx == labels.length + 1) {
                PlaylistScreen.getInstance().openPageInSection(40, "DOWNLOAD", //
                    TextResources.getText("t109"), null, "", true);
            } else if (idx > 0) {
                idx -= 1;
                PlaylistScreen.getInstance().openPage(sizes[idx], //
                    names[idx], states[idx], labels[idx], null, "", false);
            }
            return true;
        }
        return false;
    }

    public final boolean isSticky(){return true;}

    public final boolean isEnabled() {
        return false;
    }

    public final int getPriority() {
        return 1000;
    }

    public final MenuItem[] getOptions(Item2 target, int playerState, int selIndex) {
        // Built on first request and reused, so the same array is returned every time.
        if (menuItems == null) {
            menuItems = new MenuItem[] {
                PlaylistScreen.openCommand, //
                    PlaylistScreen.recentCommand, //
                    PlayerMenu.getInstance().exitItem, //
            };
        }
        return menuItems;
    }

    public final MenuItem getDefaultCommand() {
        return PlayerMenu.getInstance().nowPlayingItem;
    }

    public final LayoutNode createView() {
        return null;
    }
}
