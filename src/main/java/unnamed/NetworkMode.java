/*
 * Holds two static values in memory and moves them to and from a record store. load copies the
 * first stored record into the fields, while save, saveAsync and store write a fresh record from
 * them. The setters change only memory; nothing is stored until one of the save paths runs.
 * Storage errors are logged and swallowed, and the store is closed in every case.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Static WAP flag and traffic total, saved as one StateRecord in the "qqmusicNetStore" record store.
 */
public final class NetworkMode
{
    private static boolean enabled = false;
    private static long totalBytes = 1L;

    
    public static void setEnabled(boolean value)
    {
        NetworkMode.enabled = value;
    }

    
    public static boolean isEnabled()
    {
        return enabled;
    }

    
    public static void setTotalBytes(long value)
    {
        NetworkMode.totalBytes = value;
    }

    
    public static long getTotalBytes()
    {
        return totalBytes;
    }

    
    /**
     * With sync true, the store is written on the calling thread; otherwise NetworkModeSaver is
     * started.
     */
    public static void saveAsync(boolean sync)
    {
        if (sync)
        {
            NetworkMode.store();
        }
        else
        {
            // saveAsync(false) returns without waiting for this thread.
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
            // Writes the current pair as one StateRecord; both catches only log the failure.
            p.writeItem(new StateRecord(enabled, totalBytes));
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
        // total 1.
        p.open("qqmusicNetStore", true);
        try
        {
            Vector settingData = p.readAll();

            // Only the first record is read.
            if (settingData.size() > 0)
            {
                StateRecord h = new StateRecord();
                try
                {
                    // If deserialize throws, the error is logged and the fields are still copied
                    // from h.
                    h.deserialize((byte[]) settingData.elementAt(0));
                }
                catch (IOException rms)
                {
                    Logger.error("NetStore:getDataFromDB:" + rms.toString());
                }
                enabled = h.isWapEnabled();
                totalBytes = h.getTrafficBytes();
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
     * The same synchronous write as saveAsync(true), for callers in this package.
     */
    static void save()
    {
        store();
    }
}
