/*
 * Forwards SettingsState payloads with opcode 1 as network requests and records each sent request;
 * the first instance created also resets the tracker state.
 */
package unnamed;

public final class FeedHandler extends RequestTracker
{
    /**
     * Starts true and is cleared by the first constructor call, so reset and cursor = 0 happen
     * once per class load.
     */
    private static boolean initialized = true;

    
    public FeedHandler()
    {
        if (initialized)
        {
            reset();
            cursor = 0;
            initialized = false;
        }
    }

    
    /**
     * Null or non-SettingsState payloads give null; any SettingsState is returned unchanged,
     * whether or not its opcode sent a request.
     */
    public final ListEntry handle(ListEntry payload)
    {
        if (payload == null)
            return null;
        if (!(payload instanceof SettingsState))
            return null;
        int opcode = payload.spacing;
        switch (opcode)
        {
        case 0x0001:
            // this is passed as the callback, so the request's outcome comes back through the
            // on-methods below.
            lastEvent = sendRequest((SettingsState) payload, this);
            recordEvent(lastEvent);
            break;
        }
        return payload;
    }

    
    public final void onCompleted(HttpRequest request, HttpRequest response)
    {
        SettingsState state = SettingsState.getInstance();
    }

    
    public final void onFailed(HttpRequest request, HttpRequest response)
    {
        SettingsState state = SettingsState.getInstance();
    }

    
    public final boolean onStage(HttpRequest request, HttpRequest response, int stage)
    {
        return true;
    }

    
    public final void onTimeout(HttpRequest request, HttpRequest response)
    {
        SettingsState state = SettingsState.getInstance();
    }

}
