package unnamed;

/**
 * Hooks a list screen calls for its options menu, default command, events, packet building and
 * header view.
 */
public interface Behavior {

  public ScrollableList getDisplay();

  public MenuItem[] getOptions(Item2 item2, int index, int size);

  public MenuItem getDefaultCommand();

  public void onEvent(int event);

  public boolean handleCommand(ScrollableList list, int index, int found);

  AbstractPacket createPacket(int type, int start, String ids, int oper, Object context);

  public int getPriority();

  public boolean isSticky();

  public boolean isEnabled();

  public LayoutNode createView();
}
