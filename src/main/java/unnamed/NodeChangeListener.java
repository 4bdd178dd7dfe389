package unnamed;

/**
 * Callbacks for changes to a tree of HttpRequest nodes.
 */
public interface NodeChangeListener {

  void onNodeAdded(final HttpRequest parent, final HttpRequest child);

  void onNodeRemoved(final HttpRequest parent, final HttpRequest child);

  /**
   * at_index is the position given for the moved node; the meaning of the boolean result is up to
   * the implementation.
   */
  boolean onNodeMoved(final HttpRequest from, final HttpRequest to, final int at_index);

  void onNodeChanged(final HttpRequest from, final HttpRequest to);
}
