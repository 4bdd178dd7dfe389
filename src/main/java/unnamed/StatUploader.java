/*
 * Thread that reads the stored usage statistics and, once enough text has built up, clears the
 * store and posts a plain-text report. The whole run holds the collector's lock, and records too
 * short to send are left in place for a later run.
 */
package unnamed;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

import com.tencent.mqqmusic.ServerConfig;

final class StatUploader extends Thread
{
    /**
     * The collector whose lock guards this run; it is also passed to StringTriple and HttpRequest.
     */
    private final StatsCollector owner;

    
    StatUploader(StatsCollector collector)
    {
        this.owner = collector;
    }

    
    public final void run()
    {
        // The lock from StatsCollector.getLock is held for the whole read, clear and dispatch.
        synchronized (StatsCollector.getLock(owner))
        {
            // All three start empty, so a missing record or a store error gives a length of 0 and
            // nothing is sent.
            String title = "";
            String artist = "";
            String album = "";
            RmsPersist rms = new RmsPersist();
            // Opened with create, so a first run finds an empty store.
            rms.open("userStat", true);
            try
            {
                Vector v = rms.readAll();
                byte[] data;
                if (v.size() > 0)
                {
                    StringTriple triple = new StringTriple(owner);
                    data = (byte[]) v.elementAt(0);
                    try
                    {
                        // If readFrom throws, the error is printed and the three strings are still
                        // read from triple.
                        triple.readFrom(data);
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    // Despite the names, title holds the earlier reports, artist the later ones
                    // and album the log.
                    title = StringTriple.getEarlierReports(triple);
                    artist = StringTriple.getLaterReports(triple);
                    album = StringTriple.getLog(triple);
                }
            }
            catch (RecordStoreException e)
            {
                e.printStackTrace();
            }
            int len = title.length() + artist.length() + album.length();
            // Under 8 characters in total, the store is only closed and its record is kept.
            if (len >= 8)
            {
                StringBuffer buf = new StringBuffer();
                // The body is "user_stat=" followed directly by the OS, VERSION and UID lines, the
                // earlier and later reports, a "[USE]" line and the log. Every line ends with CRLF
                // except the last.
                buf.append("user_stat=");

                buf.append("OS=").append(Util.getPlatform()).append("\r\n");
                buf.append("VERSION=").append(63).append("\r\n");
                buf.append("UID=").append(UserSession.getInstance().userId).append("\r\n");

                buf.append(title).append("\r\n");
                buf.append(artist).append("\r\n");
                buf.append("[USE]").append("\r\n");
                buf.append(album);

                try
                {
                    // The store is cleared before the request is dispatched, so the statistics are
                    // gone even if the POST later fails.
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
                    // UTF-8 when supported, else the platform default encoding.
                    payload = buf.toString().getBytes("UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    payload = buf.toString().getBytes();
                }
                // A POST to ServerConfig.userStatUrl, handed to PlayerMenu.dispatchCommand to
                // send.
                HttpRequest request = new HttpRequest(ServerConfig.userStatUrl, payload, owner);
                request.setMethod("POST");
                PlayerMenu.getInstance().dispatchCommand(request);
            }
            else
            {
                rms.close();
            }
        }
    }
}
