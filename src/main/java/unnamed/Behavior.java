/*
 * Contract for list behaviors: each one supplies menu options and a default command, reacts to
 * events and keys, builds request packets for a range, and creates its view.
 */
package unnamed;

public interface Behavior {

  public ScrollableList getDisplay();

  public MenuItem[] getOptions(Component item, int page, int pageCount);

  public MenuItem getDefaultCommand();

  public void onEvent(int event);

  public boolean handleCommand(ScrollableList list, int keyCode, int type);

  AbstractPacket createPacket(int start, int end, String url, int sequence, Object tag);

  public int getPriority();

  public boolean isSticky();

  public boolean isEnabled();

  public LayoutNode createView();
}
