package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import com.tencent.mqqmusic.ServerConfig;

/**
 * Thread that reads the stored "userStat" record and posts it as a stats request.
 */
final class StatUploader extends Thread
{
    private final StatsCollector owner;

    
    StatUploader(StatsCollector myStat)
    {
        this.owner = myStat;
    }

    
    public final void run()
    {
        // Holds the collector's lock so this thread doesn't overlap with other users of that lock.
        synchronized (StatsCollector.getLock(owner))
        {
            String str1 = "";
            String str2 = "";
            String str3 = "";
            RmsPersist rms = new RmsPersist();
            rms.open("userStat", true);
            try
            {
                Vector v = rms.readAll();
                byte[] data;
                if (v.size() > 0)
                {
                    StringTriple models = new StringTriple(owner);
                    data = (byte[]) v.elementAt(0);
                    try
                    {
                        // A read failure is only printed; the getters below still run on whatever
                        // was read.
                        models.readFrom(data);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    str1 = StringTriple.getTitle(models);
                    str2 = StringTriple.getArtist(models);
                    str3 = StringTriple.getAlbum(models);
                }
            }
            catch (RecordStoreException e)
            {
                e.printStackTrace();
            }
            int len = str1.length() + str2.length() + str3.length();
            // Fewer than 8 characters across the three strings means nothing is sent and the
            // record stays in place.
            if (len >= 8)
            {
                StringBuffer buf = new StringBuffer();
                buf.append("user_stat=");

                buf.append("OS=").append(Util.getPlatform()).append("\r\n");
                buf.append("VERSION=").append(63).append("\r\n");
                buf.append("UID=").append(UserSession.getInstance().userId).append("\r\n");

                buf.append(str1).append("\r\n");
                buf.append(str2).append("\r\n");
                buf.append("[USE]").append("\r\n");
                buf.append(str3);

                try
                {
                    // The record is cleared before sending, so it is gone even if the request
                    // later fails.
                    rms.clear();
                    rms.close();
                }
                catch (RecordStoreNotOpenException e)
                {
                    e.printStackTrace();
                }
                catch (RecordStoreException e)
                {
                    e.printStackTrace();
                }

                byte[] payload;
                try
                {
                    // Falls back to the platform default encoding if UTF-8 is unavailable.
                    payload = buf.toString().getBytes("UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    payload = buf.toString().getBytes();
                }
                HttpRequest session = new HttpRequest(ServerConfig.userStatUrl, payload, owner);
                session.setMethod("POST");
                PlayerMenu.getInstance().dispatchCommand(session);
            }
            else
            {
                rms.close();
            }
        }
    }
}
