/*
 * Lays out a full-screen panel as a vertical stack of an optional header list, a body list, an
 * optional footer list and a message bar, which is shared by every panel. Each change to the
 * header, footer, body or message bar calls rebuildLayout. It clears the children, re-adds them in
 * order and gives the body whatever height the others leave. onShow asks the overridable hooks for
 * menu items and passes them to MainCanvas only when this panel is the canvas's main panel.
 */
package unnamed;

public class ContentPanel extends ScrollableList {

    private ScrollableList headerPanel;
    private ScrollableList bodyPanel;
    private ScrollableList footerPanel;
    private MessageBar messageBar;
    /**
     * One bar is shared by every ContentPanel. getMessageBar creates it on first use, and each new
     * panel's messageBar field starts out pointing at it.
     */
    private static MessageBar sharedMessageBar;
    private MenuItem[] menuItems;
    private MenuItem menuItem;

    public ContentPanel() {
        this(null, null, null, null);
    }

    /**
     * The panel is sized to the whole canvas before rebuildLayout runs, so the body height
     * computed there has a real total height to divide.
     */
    private ContentPanel(final ScrollableList scrollableList, final ScrollableList scrollableList2, final MessageBar messageBar, final ScrollableList scrollableList3) {
        this.setBounds(0, 0, MainCanvas.getInstance().getWidth(), MainCanvas.getInstance().getHeight());
        this.headerPanel = null;
        this.bodyPanel = null;
        this.footerPanel = null;
        this.messageBar = getMessageBar();
        this.rebuildLayout();
    }

    public static MessageBar getMessageBar() {
        if (ContentPanel.sharedMessageBar == null) {
            ContentPanel.sharedMessageBar = new MessageBar(21);
        }
        return ContentPanel.sharedMessageBar;
    }

    public final ScrollableList getBodyPanel() {
        return this.bodyPanel;
    }

    /**
     * Returns 0 once setMessageBar has dropped the bar, so rebuildLayout then hands that space to
     * the body.
     */
    public final int getMessageBarHeight() {
        if (this.messageBar == null) {
            return 0;
        }
        return this.messageBar.getHeight();
    }

    /**
     * The header list is created non-focusable on first use, and the layout is rebuilt so the
     * header's new height is taken from the body.
     */
    public final void addHeader(final Component item) {
        if (this.headerPanel == null) {
            (this.headerPanel = new ScrollableList()).setFocusable(false);
        }
        this.headerPanel.addItem(item);
        this.rebuildLayout();
    }

    /**
     * No relayout is needed here: the item goes into the body list, which rebuildLayout has
     * already added as a child.
     */
    public final void addItem(final Component item) {
        if (this.bodyPanel == null) {
            this.bodyPanel = new ScrollableList();
        }
        this.bodyPanel.addItem(item);
    }

    /**
     * Replaces and re-lays out only when ImageUtil.isSame reports a different list. A null
     * argument ends with a fresh empty body, because rebuildLayout creates one.
     */
    public final void setBodyPanel(final ScrollableList bodyPanel) {
        if (!ImageUtil.isSame(bodyPanel, this.bodyPanel)) {
            this.bodyPanel = null;
            this.bodyPanel = bodyPanel;
            this.rebuildLayout();
        }
    }

    public final void addFooter(final Component item) {
        this.footerPanel = null;
        if (this.footerPanel == null) {
            (this.footerPanel = new ScrollableList()).setFocusable(false);
        }
        this.footerPanel.addItem(item);
        this.rebuildLayout();
    }

    public final void setMessageBar(final MessageBar messageBar) {
        // the given bar is not used; a present bar is only removed
        if (!ImageUtil.isSame(null, this.messageBar)) {
            this.messageBar = null;
            this.rebuildLayout();
        }
    }

    /**
     * Children are re-added top to bottom as header, body, footer and bar. Header and footer
     * heights are first fixed to their content height plus border height, so the body calculation
     * below can subtract them.
     */
    private void rebuildLayout() {
        this.clearItems();
        if (this.headerPanel != null) {
            this.headerPanel.setFocusable(false);
            this.headerPanel.setHeight(this.headerPanel.getTotalHeight() + this.headerPanel.getBorders().height());
            super.addItem(this.headerPanel);
        }
        // rebuildLayout guarantees a body list, so getBodyPanel returns non-null after
        // construction.
        if (this.bodyPanel == null) {
            this.bodyPanel = new ScrollableList();
        }
        super.addItem(this.bodyPanel);
        if (this.footerPanel != null) {
            this.footerPanel.setFocusable(false);
            this.footerPanel.setHeight(this.footerPanel.getTotalHeight() + this.footerPanel.getBorders().height());
            super.addItem(this.footerPanel);
        }
        if (this.messageBar != null) {
            super.addItem(this.messageBar);
        }
        final int bodyHeight;
        // The body gets whatever height is left after the message bar, header and footer. If nothing
        // is left, it keeps its previous span and no relayout is done.
        if ((bodyHeight = this.getHeight() - this.getMessageBarHeight() - ((this.headerPanel == null) ? 0 : this.headerPanel.getHeight()) - ((this.footerPanel == null) ? 0 : this.footerPanel.getHeight())) > 0) {
            // For example, a panel height of 320, a bar height of 20, a header of 40 and no footer
            // give a body height of 260.
            this.bodyPanel.setHeight(bodyHeight);
            this.layout();
        }
        this.refreshItems();
    }

    /**
     * True only when MainCanvas reports this panel as its main panel, compared with equals.
     */
    public final boolean isMainPanel() {
        return MainCanvas.getInstance().getMainPanel().equals(this);
    }

    /**
     * The hooks are called on every show and their results are kept even when this is not the main
     * panel. Only the main panel pushes them to the canvas.
     */
    public final void onShow() {
        this.menuItems = this.createMenuItems();
        this.menuItem = this.createMenuItem();
        if (this.isMainPanel()) {
            MainCanvas.getInstance().setMenuItems(this.menuItems);
            MainCanvas.getInstance().setSelectedItem(this.menuItem);
        }
    }

    /**
     * Hook for subclasses; the default null gives the canvas no menu items.
     */
    public MenuItem[] createMenuItems() {
        return null;
    }

    public MenuItem createMenuItem() {
        return null;
    }

    /**
     * Empty hooks that subclasses override to react to activation and to a selected id.
     */
    public void onActivate() {
    }

    public void onSelect(final int id) {
    }
}
