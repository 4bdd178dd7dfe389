package unnamed;

/**
 * Every instance has fixed dimensions of 202 by 101; the no-argument form leaves the config null.
 */
public final class SettingsRecord2 extends ListEntry
{
    private DownloadTask config;

    public SettingsRecord2()
    {
        this.width = 202;
        this.height = 101;
    }

    public SettingsRecord2(DownloadTask config)
    {
        this.width = 202;
        this.height = 101;

        this.config = config;
    }

    public final DownloadTask getConfig()
    {
        return this.config;
    }
}
