/*
 * A request tracker that turns AppSettings events into requests and records each one. Every other
 * event is ignored and yields null.
 */
package unnamed;

public final class SearchHandler extends RequestTracker
{
    private static boolean initialized = true;
	
	public SearchHandler()
	{
		// The flag is static and cleared here, so only the first instance constructed runs the
		// reset.
		if(initialized)
		{
			reset();
			cursor = 0;
			initialized = false;
		}
	}
	
	public final ListEntry handle(ListEntry evt)
	{
		if(evt == null)
			return null;
		if(!(evt instanceof AppSettings))
			return null;
		lastEvent = sendRequest((AppSettings)evt, this);
		recordEvent(lastEvent);
		return evt;
	}
	
	public final void onCompleted(HttpRequest sender, HttpRequest node)
	{
		AppSettings.getInstance();
	}
	
	public final void onFailed(HttpRequest sender, HttpRequest node) {}
	
	public final boolean onStage(HttpRequest sender, HttpRequest node, int event)
	{
		return true;
	}
	
	public final void onTimeout(HttpRequest sender, HttpRequest node) {}
}
