package unnamed;

/**
 * Callbacks of an HttpRequest as HttpCommunicator runs it.
 */
public interface NodeChangeListener {

  void onCompleted(final HttpRequest request, final HttpRequest response);

  void onFailed(final HttpRequest request, final HttpRequest response);

  /**
   * stage is 0 queued, 1 started, 2 connected, 3 headers read (false refuses the body), 4 body read
   * and 5 connection closed; the meaning of the boolean result is otherwise up to the implementation.
   */
  boolean onStage(final HttpRequest request, final HttpRequest response, final int stage);

  void onTimeout(final HttpRequest request, final HttpRequest response);
}
