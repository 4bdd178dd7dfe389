package unnamed;

/**
 * Every instance has fixed dimensions of 202 by 101; the no-argument form leaves the task null.
 */
public final class DownloadTaskMessage extends ListEntry
{
    private DownloadTask task;

    public DownloadTaskMessage()
    {
        this.width = 202;
        this.height = 101;
    }

    /**
     * The task is stored as given, with no null check, so getTask can return null on this path
     * too.
     */
    public DownloadTaskMessage(DownloadTask task)
    {
        this.width = 202;
        this.height = 101;

        this.task = task;
    }

    public final DownloadTask getTask()
    {
        return this.task;
    }
}
