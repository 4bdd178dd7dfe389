package unnamed;

/** Menu covering a SoftKey area or item on the menu */
public final class MenuItem {
    private String label;
    private int id;
    private ImageGrid icon;
    private MenuItem[] subItems;
    /** Menu item is enabled status, default is enabled */
    private boolean enabled = true;

    /** Created with LABEL */
    public MenuItem(String label, int id) {
        init(label, id, null, null);
    }

    /** Create icon + label menu item */
    public MenuItem(String label, int id, ImageGrid icon) {
        init(label, id, null, icon);
    }

    /** Create menu item with submenu */
    public MenuItem(String label, int id, MenuItem[] subItems) {
        init(label, id, subItems, null);
    }

    private void init(String label, int id, MenuItem[] subItems, ImageGrid icon) {
        // A null label is stored as an empty string, so getLabel never returns null.
        if (label == null) {
            this.label = "";
        } else {
            this.label = label;
        }
        this.id = id;
        // Set submenu
        boolean disabled = true;
        if (subItems != null && subItems.length > 0) {
            // An empty submenu array is not stored, leaving subItems null.
            this.subItems = subItems;
            disabled = false;
        }
        // Set menu icon; an item with neither icon nor submenu is disabled
        if (icon == null) {
            this.icon = ResourceManager.getSheetSprite("menu_icon_15");
            if (disabled) {
                enabled = false;
            }
        } else {
            this.icon = icon;
        }
    }

    /** set label */
    public final void setLabel(String newLable) {
        this.label = newLable;
    }

    /** Get icon */
    public final ImageGrid getIcon() {
        return icon;
    }

    /** Set icon */
    public final void setIcon(ImageGrid newIcon) {
        this.icon = newIcon;
    }

    /** Get submenu */
    public final MenuItem[] getSubItems() {
        return subItems;
    }

    public final String getLabel() {
        return label;
    }

    public final int getId() {
        return id;
    }

    public final void setEnabled(boolean status) {
        enabled = status;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
