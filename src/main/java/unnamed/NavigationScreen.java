/*
 * Shows a titled page of text. A header made of the shared MainTitleView and an icon title bar
 * sits over a scrollable body holding one PlayerItem, whose entry carries the text. setEntry and
 * setEntries fill the title and the text. processKey first lets the base panel try the key, then
 * checks the optional link key, then maps the raw key to a shortcut slot. That slot pages the
 * text, jumps to an edge, or is handed to PlayerMenu, and the page and edge presses are counted in
 * StatsCollector.
 */
package unnamed;

import com.tencent.mqqmusic.MQQMusic;

// =============================================================
// 导航界面
// =============================================================

public final class NavigationScreen extends ContentPanel {
  private PlayerMenu playerMenu = PlayerMenu.getInstance();
  private final TextItem titleBar;
  private final PlayerItem contentList;
  private static final TextPainter defaultStyle = new TextPainter(null, ColorPalette.defaultColor);
  private boolean linkEnabled = false;

  public NavigationScreen() {
    final ImageWidget icon = ResourceManager.getCachedBitmap("navigation_01", false);
    this.titleBar = new TextItem("");
    // The four insets (5, 5, 1, 5) become the list's plain border.
    final LayoutBox layout = new LayoutBox(null, new int[] {5, 5, 1, 5}, null);

    final IconScrollBar listStyle = new IconScrollBar(PlayerMenu.listScrollSkin, 2);
    this.contentList = new PlayerItem(listStyle);
    this.contentList.setPlainBorder(layout);

    this.titleBar.setStyle(icon);
    // The title bar is as high as the icon (its getMinHeight is the height), so the icon sets the
    // height of the header strip.
    this.titleBar.setHeight(icon.getMinHeight());
    this.titleBar.getLabel().setAlignX(1);

    this.addHeader(MainTitleView.getInstance());
    this.addHeader(this.titleBar);

    final ScrollableList body = new ScrollableList();
    body.addItem(this.contentList);
    this.setStyle(this.playerMenu.defaultSkin);
    this.setBodyPanel(body);

    // The list is given the body's width and height only after the body has been attached as the
    // body panel.
    this.contentList.setWidth(body.getWidth());
    this.contentList.setHeight(body.getHeight());
  }

  public final void setEntry(String title, String text) {
    this.titleBar.getLabel().setText(title);
    this.contentList.getEntry().setText(text, defaultStyle);
  }

  /**
   * Lines and styles are paired by index, so styles must be at least as long as lines. Every line
   * goes to setText on the same entry, so whether later lines add to earlier ones or replace them
   * depends on that entry.
   */
  public final void setEntries(String title, String[] lines, TextPainter[] styles) {
    this.titleBar.getLabel().setText(title);
    for (int i = 0; i < lines.length; i++) {
      this.contentList.getEntry().setText(lines[i], styles[i]);
    }
  }

  public final void enableLink() { this.linkEnabled = true; }

  /**
   * Returns null; createMenuItem supplies PlayerMenu's back item instead.
   */
  public final MenuItem[] createMenuItems() { return null; }

  public final MenuItem createMenuItem() { return this.playerMenu.backItem; }

  public final void onSelect(int actionId) {
    this.playerMenu.handleMenuAction(actionId);
  }

  public final boolean processKey(int key, int type) {
    boolean r = super.processKey(key, type);
    if (!r) {
      // The link opens only after enableLink has run, on a press of raw key 15, and only while page
      // 2 is the last one shown.
      if (this.linkEnabled && type == 0 && key == 15 && this.contentList.getEntry().isLastPage(2)) {
        MQQMusic.openBrowser("http://music.example:14001/s?aid=licence");
        return true;
      }
      // Slots 8 and 9 page backward and forward on a press or a repeat. Slots 12 and 13 jump to an
      // edge on a press only. Any other slot goes to PlayerMenu.onKeyEvent.
      final int logicalKey = PlayerMenu.findShortcutSlot(key);
      switch (logicalKey) {
        default:
          return this.playerMenu.onKeyEvent(logicalKey, type);
        case 8:
          // Counts grow only on a press (type 0), so a repeating key keeps scrolling without
          // adding to the statistics.
          if (type == 0) {
            final StatsCollector s = StatsCollector.getInstance();
            s.shortcutCounts[1]++;
          }
          if (isPressOrRepeat(type)) return this.contentList.getEntry().scrollByPage(false);
          break;
        case 9:
          if (type == 0) {
            final StatsCollector s = StatsCollector.getInstance();
            s.shortcutCounts[4]++;
          }
          if (isPressOrRepeat(type)) return this.contentList.getEntry().scrollByPage(true);
          break;
        case 12:
          if (type == 0) {
            final StatsCollector s = StatsCollector.getInstance();
            s.shortcutCounts[3]++;
            return this.contentList.getEntry().scrollToEdge(false);
          }
          break;
        case 13:
          if (type == 0) {
            final StatsCollector s = StatsCollector.getInstance();
            s.shortcutCounts[6]++;
            return this.contentList.getEntry().scrollToEdge(true);
          }
          break;
      }
      // Reached when slot 8 or 9 gets a type that is neither a press nor a repeat, or slot 12 or
      // 13 gets a non-press type; the key is reported as unhandled.
      return false;
    }
    return r;
  }
}
