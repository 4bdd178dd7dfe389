/*
 * A single shared instance builds the music menu list and reacts to its select key. getDisplay
 * appends to PlaylistScreen's front list, in this order, a search entry, one row per label and a
 * download row. That order fixes the focus indexes that handleCommand maps back to actions. The
 * parallel arrays below supply each label row's page type, url and item index. getOptions builds
 * the options menu on its first call and then reuses it.
 */
package unnamed;

/** Music menu */
public final class MusicListScreen implements Behavior {
    private static MusicListScreen instance = null;

    /**
     * Synchronized, so two threads making the first call at the same time still get a single
     * instance.
     */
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
     * pageTypes, urls and itemIndexes line up with labels by position. handleCommand reads entry
     * idx - 1 for focus index idx, so focus 3 opens page type 10 with url "" under labels[2].
     */
    private final int[] pageTypes = { 20, 20, 10, 20 };

    private final String[] urls = { "MUSIC-1", "1", "", "2" };

    private final int[] itemIndexes = { 0, 0, 0, 0 };

    /**
     * Both icons are static, so they are loaded once, when the class initializes, and every
     * display shares them.
     */
    private final static ImageWidget searchIcon = ResourceManager.getCachedBitmap("list_search", true);
    private final static ImageWidget listIcon = ResourceManager.getCachedBitmap("list_icon_09", true);

    /**
     * Created by the first getDisplay call and reused on later calls. handleCommand calls
     * showEditor on it, so getDisplay must have run first.
     */
    public static TextInputScreen searchBox;

    /** Current menu commands */
    private MenuItem[] menuItems;

    // ======================== List View ============================

    public final ScrollableList getDisplay() {
        ScrollableList list = PlaylistScreen.getInstance().getFrontList();
        // Create the search entry once
        if (searchBox == null) {
            searchBox = new TextInputScreen(null, 0, 30, new SearchBoxListener());
            // Item backgrounds, normal and focused
            int[] margins = { 0, 0, 0, 0 };
            // The right inset of 35 leaves room beside the text for the search icon, whose border
            // insets below reserve 25 on that side.
            int[] insets = { 5, 0, 35, 0 }; // {spaceLeft, spaceTop, spaceRight, spaceBottom}
            LayoutBox itemBox = new LayoutBox(margins, insets, null);
            LayoutBox focusItemBox = new LayoutBox(margins, insets, PlayerMenu.listFocusSkin1);
            // Use the search icon as the border
            itemBox.border = searchIcon;
            itemBox.borderInsets = new int[] { 5, 0, 25, 0 };
            focusItemBox.border = searchIcon;
            focusItemBox.borderInsets = new int[] { 5, 0, 25, 0 };
            searchBox.setHeight(PlayerMenu.listFocusSkin1.getMinHeight()); // Same width as the focus item
            // Three layout entries, with the second left null, handed to the search box as its
            // borders.
            LayoutBox[] layoutAttrs = new LayoutBox[] {
                itemBox, null, focusItemBox,
            };
            searchBox.setBorders(layoutAttrs);
            // Icon of the search entry
            listIcon.setHorizontalAlign(2);
            // Widening by 5 beyond the icon's own width leaves a gap that the right alignment
            // pushes to the icon's left.
            listIcon.setWidth(listIcon.getMinWidth() + 5);
            listIcon.setHeight(PlayerMenu.listFocusSkin1.getMinHeight());
            searchBox.setBadge(listIcon, 0, true, 5);
            searchBox.setAlignment(1);
            searchBox.setTitle(TextResources.getText("t108"));
            searchBox.getEditor().setHint(TextResources.getText("t167"));
            searchBox.getEditor().hintEnabled = false;
        }
        // With four labels the indexes are 0 for search, 1 to 4 for the labels and 5 for the
        // download row, which is labels.length + 1.
        list.addItem(searchBox);
        for (int i = 0; i < labels.length; i++) {
            list.addItem(PlaylistScreen.getInstance().createLabel(labels[i]));
        }
        list.addItem(PlaylistScreen.getInstance().createIconLabel(
            ResourceManager.getCachedBitmap("list_icon_08", false), TextResources.getText("t109")));
        // Focus starts on the first label row, not on the search entry at index 0.
        list.setFocus(1);
        return list;
    }

    // ======================== Response Event ============================

    // Menu command
    public final void onEvent(int event) {
    }

    public final AbstractPacket createPacket(int start, int end, String url, int sequence, Object tag) {
        return null;
    }

    public final boolean handleCommand(ScrollableList list, int keyCode, int type) {
        // Only key 15 with type 0 is handled; other input is left to the caller.
        if (keyCode == 15 && type == 0) {
            int idx = list.getFocusIndex();
            if (idx == 0) {
                searchBox.showEditor();
            }
            else if (idx == labels.length + 1) {
                PlaylistScreen.getInstance().openPageInSection(40, "DOWNLOAD", //
                    TextResources.getText("t109"), null, "", true);
            } else if (idx > 0) {
                // Drops the search entry's slot so that focus 1 reads entry 0 of the parallel
                // arrays.
                idx -= 1;
                PlaylistScreen.getInstance().openPage(pageTypes[idx], //
                    urls[idx], itemIndexes[idx], labels[idx], null, "", false);
            }
            // Key 15 with type 0 is reported as handled whatever the focus index is.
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

    public final MenuItem[] getOptions(Component item, int page, int pageCount) {
        // Built on the first call and cached. The page and item arguments never change the result.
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
