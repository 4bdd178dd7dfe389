package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Static flag and version, saved as one StateRecord in the "qqmusicNetStore" record store.
 */
public final class NetworkMode
{
    private static boolean enabled = false;
    private static long version = 1L;

    
    public static void setEnabled(boolean value)
    {
        NetworkMode.enabled = value;
    }

    
    public static boolean isEnabled()
    {
        return enabled;
    }

    
    public static void setVersion(long value)
    {
        NetworkMode.version = value;
    }

    
    public static long getVersion()
    {
        return version;
    }

    
    /**
     * With cache true, the store is written on the calling thread; otherwise NetworkModeSaver is
     * started.
     */
    public static void saveAsync(boolean cache)
    {
        if (cache)
        {
            NetworkMode.store();
        }
        else
        {
            NetworkModeSaver store = new NetworkModeSaver();
            store.start();
        }
    }

    
    private static void store()
    {
        RmsPersist p = new RmsPersist();
        p.open("qqmusicNetStore", true);

        try
        {
            // Errors, including a full store, are only logged, and the store is always closed.
            p.writeItem(new StateRecord(enabled, version));
        }
        catch (RecordStoreFullException rms)
        {
            Logger.error("NetStore:store:" + rms.toString());
        }
        catch (RecordStoreException rms)
        {
            Logger.error("NetStore:store:" + rms.toString());
        }
        finally
        {
            p.close();
        }

    }

    
    public static void load()
    {
        RmsPersist p = new RmsPersist();
        // Opens with create set, so on first use the empty store leaves the defaults: disabled,
        // version 1.
        p.open("qqmusicNetStore", true);
        try
        {
            Vector settingData = p.readAll();

            if (settingData.size() > 0)
            {
                StateRecord h = new StateRecord();
                try
                {
                    h.deserialize((byte[]) settingData.elementAt(0));
                }
                catch (IOException rms)
                {
                    Logger.error("NetStore:getDataFromDB:" + rms.toString());
                }
                // Runs even after a deserialize failure, taking whatever values the record object
                // holds.
                enabled = h.isWapEnabled();
                version = h.getTrafficBytes();
            }
        }
        catch (RecordStoreException rms)
        {
            Logger.error("NetStore:getDataFromDB:" + rms.toString());
        }
        finally
        {
            p.close();
        }
    }

    
    /**
     * Package-level synchronous save.
     */
    static void save()
    {
        store();
    }
}
