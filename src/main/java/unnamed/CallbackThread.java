package unnamed;

/**
 * The screen argument is not kept; the thread only saves the settings.
 */
final class CallbackThread extends Thread
{
    CallbackThread(PlayerScreen screen)
    {

    }

    public final void run()
    {
        Settings.getInstance().save();
    }
}
