/*
 * Singleton holding user preferences, the key map and monthly traffic counters, persisted as one
 * binary record in the "setting" store. toBytes writes the fields in a fixed order through
 * DataOutputStream and load reads them back in that same order, so a field added, removed or moved
 * must change in both. The five extra ints sit last, each in its own try, so records that end
 * before them still load. save hands this object to RmsPersist as a ByteSource; load also sets
 * HttpCommunicator.quotaExceeded, and updateMonthly rolls the traffic counters over when the
 * calendar month changes.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class Settings implements ByteSource
{
    public static String CHANNEL_CODE = "ch";

    /** Name of the text resource, /res/<language>.lng. */
    public static String language = "en";

    /**
     * The four directory paths are not in the stored record; only resetDefaults sets them again.
     */
    private String qqMusicDir = "QQMusic/";
    private String lrcDir = "lrc/";
    private String songDir = "song/";
    private String albumDir = "album/";

    public int playerTipCount = 0;

    public int downloadQuality = 0;

    public int tipCount = 0;

    public int hintCount = 0;

    /**
     * Monthly limit in units of 2^20 bytes, which load compares with monthTraffic.
     */
    public int trafficLimitMb = 50;
    /**
     * getBufferLimit shifts the chosen entry left by 10, so the default index 2 yields 200 << 10 =
     * 204800.
     */
    private static final int[] BUFFER_LIMITS_KB = {100, 150, 200, 250, 300};
    /**
     * Index into BUFFER_LIMITS_KB; load caps stored values above 4 at 4.
     */
    private int bufferLimitIndex = 2;

    public boolean setupDone = false;
    public boolean welcomeShown = false;
    /**
     * Set by updateMonthly to the finished month's total, or to 0 when months were skipped.
     */
    private long lastMonthTraffic = 0;

    /**
     * A Calendar.MONTH value from 0 to 11, or -1 before updateMonthly first runs.
     */
    private int lastMonth = -1;
    public long monthTraffic = 0;

    public boolean backlightOn = true;

    public boolean trackInfo = false;
    private static Settings instance = null;
    private int mode = 0;
    /**
     * createDefaultKeyMap gives a 25-slot array, so the map always has 25 entries.
     */
    private int[] keyMap = createDefaultKeyMap();
    /**
     * The five extra ints are stored last, as 4 bytes each.
     */
    public int extraF = 0;
    private int extraJ = 0;
    private int extraK = 0;
    private int extraL = 0;
    private int extraM = 0;
    /** Not stored: the 7-day session check in LoginScreen runs while this is set. */
    public boolean trialEnabled = true;

    
    private Settings()
    {
    }

    
    /**
     * The instance starts with the field defaults; stored values arrive only when load is called.
     */
    public static synchronized Settings getInstance()
    {
        if (instance == null)
            instance = new Settings();

        return instance;
    }

    
    /**
     * Returns the live array, so a caller's writes change the settings directly.
     */
    public final int[] getKeyMap()
    {
        return keyMap;
    }

    
    /**
     * Copies into the existing 25 slots instead of replacing the array. A shorter keys array pads
     * the rest with -1, and extra entries are ignored: with keys of length 3, slots 0 to 2 are
     * copied and 3 to 24 become -1.
     */
    public final void setKeyMap(int[] keys)
    {
        for (int i = 0; i < keyMap.length; i++)
            keyMap[i] = i < keys.length ? keys[i] : -1;
    }

    
    /**
     * Picks slots 0 to 3, 6 to 9, 12 and 13, the ten slots the default map fills with non-negative
     * values. With the default map the result is 5, 0, 7, 9, 2, 8, 1, 4, 3, 6.
     */
    public final int[] getShortcutKeys()
    {
        return new int[]
                        {
                                this.keyMap[0], this.keyMap[1], this.keyMap[2],
                                this.keyMap[3], this.keyMap[6], this.keyMap[7],
                                this.keyMap[8], this.keyMap[9], this.keyMap[12],
                                this.keyMap[13]
                        };
    }

    
    public final int getMode()
    {
        return mode;
    }

    
    /**
     * Refuses the change while ResourceManager is reloading or when the mode is the same;
     * otherwise it stores the mode and starts a resource load. The new mode is not saved here.
     */
    public final boolean setMode(int mode)
    {
        if (ResourceManager.reloading || this.mode == mode)
            return false;
        else
        {
            this.mode = mode;
            ResourceManager.startLoading();
            return true;
        }
    }

    
    /**
     * Runs only when the calendar month differs from lastMonth, or on first use. Each time it
     * runs, it zeroes monthTraffic and the month's bytes, and saves.
     */
    public final void updateMonthly()
    {
        Calendar c = Calendar.getInstance();
        c.setTimeZone(TimeZone.getDefault());
        int currentMonth = c.get(Calendar.MONTH);
        // Calendar.MONTH runs 0 to 11. Going from lastMonth 11 to 0 gives (0 - 11 + 12) % 12 = 1,
        // so the total carries over; a jump from 0 to 2 gives 2, so lastMonthTraffic becomes 0.
        if (lastMonth == -1 || currentMonth != lastMonth)
        {
            // Only a step of exactly one month, December to January included, carries the total
            // (stored plus the month's bytes) over. On first use with January, 0 - (-1) = 1
            // carries the total.
            if ((currentMonth - lastMonth + 12) % 12 == 1)
                lastMonthTraffic = monthTraffic + HttpCommunicator.getTotalBytes();
            else
                lastMonthTraffic = 0;
            monthTraffic = 0;
            lastMonth = currentMonth;
            // HttpCommunicator's counter is zeroed only after it was added into lastMonthTraffic
            // above; swapping these steps would lose the month's bytes.
            HttpCommunicator.setTotalBytes(0);
            save();
        }
    }

    
    public final String getQqMusicDir()
    {
        return this.qqMusicDir;
    }

    
    public final String getLrcDir()
    {
        return this.lrcDir;
    }

    
    public final String getAlbumDir()
    {
        return this.albumDir;
    }

    
    public final String getSongDir()
    {
        return this.songDir;
    }

    
    public final int getBufferLimit()
    {
        return BUFFER_LIMITS_KB[bufferLimitIndex] << 10;
    }

    
    public final long getLastMonthTraffic()
    {
        return this.lastMonthTraffic;
    }

    
    public final long getMonthTraffic()
    {
        return this.monthTraffic;
    }

    
    /**
     * Writes this object through toBytes into the "setting" store, creating the store if needed.
     * On a full store, the store is cleared instead, so nothing is written and the old settings
     * are gone. Other store errors are ignored, and the store is closed in every case.
     */
    public final void save()
    {
        RmsPersist persist = new RmsPersist();
        try
        {
            persist.open("setting", true);
            persist.writeItem(this);
        }
        catch (RecordStoreFullException e)
        {
            try
            {
                persist.clear();
            }
            catch (RecordStoreException e2)
            {
                e2.printStackTrace();
            }
        }
        catch (RecordStoreException e)
        {
            // ignored
        }
        finally
        {
            persist.close();
        }
    }

    
    /**
     * Record layout: six ints, two booleans, two longs, an int, a boolean, an int, the 25 key-map
     * ints, a boolean and five ints, which is 172 bytes with the 25-slot map.
     */
    public final byte[] toBytes()
    {
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try
        {
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeInt(trafficLimitMb);
            dos.writeInt(this.playerTipCount);
            dos.writeInt(this.downloadQuality);
            dos.writeInt(this.tipCount);
            dos.writeInt(this.hintCount);
            dos.writeInt(this.bufferLimitIndex);
            dos.writeBoolean(this.setupDone);
            dos.writeBoolean(this.welcomeShown);
            dos.writeLong(lastMonthTraffic);
            dos.writeLong(this.monthTraffic);
            dos.writeInt(this.lastMonth);
            dos.writeBoolean(trackInfo);
            dos.writeInt(mode);
            for (int i = 0; i < keyMap.length; i++)
            {
                dos.writeInt(keyMap[i]);
            }
            dos.writeBoolean(backlightOn);
            try
            {
                dos.writeInt(extraF);
                dos.writeInt(extraJ);
                dos.writeInt(extraK);
                dos.writeInt(extraL);
                dos.writeInt(extraM);
            }
            catch (Exception ex)
            {
            }
            return baos.toByteArray();
        }
        catch (IOException ioe)
        {
            // An IOException leaves as an unchecked throw; other exceptions are printed and end in
            // the null return below.
            throw Settings.<RuntimeException>rethrowUnchecked(ioe);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (dos != null)
                    dos.close();
            }
            catch (Exception ignore)
            {
            }
            try
            {
                if (baos != null)
                    baos.close();
            }
            catch (Exception ignore)
            {
            }
        }
        return null;
    }

    
    public final void load()
    {
        // When VersionChecker.licensed is set, the stored record is deleted and defaults are
        // restored without reading anything.
        if (VersionChecker.licensed)
        {
            RmsPersist.delete("setting");
            resetDefaults();
            return;
        }
        RmsPersist persist = new RmsPersist();
        try
        {
            if (RmsPersist.exists("setting"))
            {
                // Opened without create, since exists has just confirmed the store.
                persist.open("setting", false);
                Vector settingData = persist.readAll();
                if (settingData.size() > 0)
                {
                    byte[] data = (byte[]) settingData.elementAt(0);

                    ByteArrayInputStream bais = null;
                    DataInputStream dis = null;
                    try
                    {
                        bais = new ByteArrayInputStream(data);
                        dis = new DataInputStream(bais);
                        this.trafficLimitMb = dis.readInt();
                        this.playerTipCount = dis.readInt();
                        this.downloadQuality = dis.readInt();
                        this.tipCount = dis.readInt();
                        this.hintCount = dis.readInt();
                        this.bufferLimitIndex = dis.readInt();
                        // Only the upper bound is checked: a stored 7 becomes 4, and
                        // getBufferLimit then gives 300 << 10.
                        if (bufferLimitIndex >= BUFFER_LIMITS_KB.length)
                            bufferLimitIndex = BUFFER_LIMITS_KB.length - 1;
                        this.setupDone = dis.readBoolean();
                        this.welcomeShown = dis.readBoolean();
                        this.lastMonthTraffic = dis.readLong();
                        this.monthTraffic = dis.readLong();
                        this.lastMonth = dis.readInt();
                        this.trackInfo = dis.readBoolean();
                        mode = dis.readInt();
                        // Reads as many ints as keyMap holds, 25, matching what toBytes wrote.
                        for (int i = 0; i < keyMap.length; i++)
                        {
                            keyMap[i] = dis.readInt();
                        }
                        backlightOn = dis.readBoolean();
                        // A record that ends after backlightOn throws here and is caught, leaving
                        // the extras at their current values.
                        try
                        {
                            extraF = dis.readInt();
                            extraJ = dis.readInt();
                            extraK = dis.readInt();
                            extraL = dis.readInt();
                            extraM = dis.readInt();
                        }
                        catch (Exception e)
                        {
                        }
                    }
                    catch (IOException ioe)
                    {
                        // Rethrown to the outer catch, which clears the store and restores
                        // defaults. Fields read before the failure that resetDefaults does not
                        // set, such as monthTraffic and lastMonth, keep the values read.
                        throw ioe;
                    }
                    catch (Exception e)
                    {
                        // Any other exception is printed, and loading goes on to the quota check
                        // with whatever was read.
                        e.printStackTrace();
                    }
                    finally
                    {
                        try
                        {
                            if (dis != null)
                                dis.close();
                        }
                        catch (Exception ignore)
                        {
                        }
                        try
                        {
                            if (bais != null)
                                bais.close();
                        }
                        catch (Exception ignore)
                        {
                        }
                    }
                    // Compares the traffic total in units of 2^20 against trafficLimitMb. For example,
                    // 52428800 >> 20 = 50, and 50 >= 50 gives true.
                    HttpCommunicator.quotaExceeded = monthTraffic >> 20 >= trafficLimitMb;
                }
                else
                    resetDefaults();
            }
            else
                resetDefaults();
        }
        catch (RecordStoreNotOpenException rse)
        {
            // ignored
        }
        catch (Exception e)
        {
            // Any failure other than a store not being open clears the whole store and then
            // restores defaults.
            try
            {
                persist.clear();
            }
            catch (RecordStoreNotOpenException rse)
            {
                rse.printStackTrace();
            }
            catch (RecordStoreException rse)
            {
                rse.printStackTrace();
            }
            resetDefaults();
        }
        finally
        {
            persist.close();
        }
    }

    
    /**
     * monthTraffic, lastMonth, bufferLimitIndex and the extra ints are left unchanged.
     */
    private void resetDefaults()
    {
        // The directory paths are reset here even though no stored record holds them.
        qqMusicDir = "QQMusic/";
        lrcDir = "lrc/";
        albumDir = "album/";
        songDir = "song/";
        setupDone = false;
        welcomeShown = false;
        lastMonthTraffic = 0;
        trafficLimitMb = 50;
        playerTipCount = 0;
        downloadQuality = 0;
        tipCount = 0;
        hintCount = 0;
        trackInfo = false;
        mode = 0;
        keyMap = createDefaultKeyMap();
        backlightOn = true;
    }

    
    /**
     * A fresh 25-slot array; keyMap itself is left as it is. Slots 14 to 24 of the result are -1.
     */
    public final int[] createDefaultKeyMap()
    {
        int[] defaultMap = new int[] {5, 0, 7, 9, -1, -1, 2, 8, 1, 4, -1, -1, 3, 6};
        int[] result = new int[25];
        for (int i = 0; i < result.length; i++)
            result[i] = i < defaultMap.length ? defaultMap[i] : -1;
        return result;
    }

    // throws a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
