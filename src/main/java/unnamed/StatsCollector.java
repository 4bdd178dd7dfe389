package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Collects usage statistics for a session and keeps them in the "userStat" record store.
 * Report sections: GENERAL, MENU, SHORTCUT, LIST.
 */
public final class StatsCollector implements NodeChangeListener {

    /**
     * Guards the single "userStat" record so that saveStats and appendLog never interleave a read
     * and a write. Other classes reach it through getLock.
     */
    private final Object lock = new Object();
    /**
     * This is static, so at most one StatUploader is started per process, even if the instance
     * were replaced.
     */
    private static boolean uploadStarted = false;
    private static StatsCollector instance;

    public String reportHeader;
    private String endStamp;

    private boolean networkOn = false;
    public int[] menuCounts = new int[151];
    public int[] shortcutCounts = new int[31];
    private int activityCount = 0;

    /**
     * This is not synchronized. Two threads calling it for the first time at once could each build
     * an instance.
     */
    public static StatsCollector getInstance() {
        if (instance == null) {
            instance = new StatsCollector();
        }
        return instance;
    }

    private StatsCollector() {
        for (int i = 0; i < menuCounts.length; ++i) menuCounts[i] = 0;
        for (int j = 0; j < shortcutCounts.length; ++j) shortcutCounts[j] = 0;
    }

    /**
     * Reads the stored record, appends a fresh report and writes all three fields back. When
     * nothing is stored yet, or the read fails, the fields start empty and the report is written
     * as the first entry.
     */
    public final void saveStats() {
        synchronized (lock) {
            // This is set before buildReport runs, because the report ends with this same END
            // line.
            endStamp = "END=" + Util.getLocalDateString();

            String oldTitle = "";
            String oldArtist = "";
            String oldAlbum = "";

            RmsPersist rms = new RmsPersist();
            rms.open("userStat", true);

            // The same object that was read is written back, so fields not touched here keep their
            // stored values.
            StringTriple triple = new StringTriple(this);
            try {
                Vector items = rms.readAll();
                if (items.size() > 0) {
                    try {
                        triple.readFrom((byte[]) items.elementAt(0));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    oldTitle = StringTriple.getEarlierReports(triple);
                    oldArtist = StringTriple.getLaterReports(triple);
                    oldAlbum = StringTriple.getLog(triple);
                }
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }

            String record = buildReport();

            // once the first part is full, the second one takes new reports; when both are full they shift
            String archive;
            // Each part is capped at 10240 chars before it stops accepting reports. While the
            // earlier part is under the cap, reports go there. After that they go to the later
            // part. Once both are full, the later part moves into the earlier part and the new
            // report alone starts a fresh later part.
            if (oldTitle.length() >= 10240) {
                if (oldArtist.length() >= 10240) {
                    oldTitle = oldArtist;
                    archive = record;
                } else {
                    archive = oldArtist + record;
                }
            } else {
                oldTitle = oldTitle + record;
                archive = oldArtist;
            }

            StringTriple.setEarlierReports(triple, oldTitle);
            StringTriple.setLaterReports(triple, archive);
            // The log only ever grows, by one END line per save, with no cap.
            StringTriple.setLog(triple, oldAlbum + "\r\n" + endStamp);
            try {
                rms.writeItem(triple);
            } catch (RecordStoreFullException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            } finally {
                rms.close();
            }
        }
    }

    /**
     * Builds one report block, with each line ending in CRLF. Only counters greater than zero are
     * listed, for example "M12=3".
     */
    private String buildReport() {
        final String LB = "\r\n";

        StringBuffer sb = new StringBuffer();
        sb.append(LB);
        sb.append(reportHeader);

        sb.append(LB);
        sb.append("[GENERAL]");
        sb.append(LB);
        sb.append("NET=");
        sb.append(networkOn ? 1 : 0);
        sb.append(LB);

        sb.append("KEY=");
        // Keys stop at the first null entry, so the buffer is read as filled from index 0.
        for (int i = 0; i < MainCanvas.getInstance().keyBuffer.length; ++i) {
            if (MainCanvas.getInstance().keyBuffer[i] == null) break;
            if (i > 0) sb.append(",");
            sb.append(MainCanvas.getInstance().keyBuffer[i]);
        }
        sb.append(LB);

        sb.append("[MENU]");
        sb.append(LB);
        for (int i = 0; i < menuCounts.length; ++i) {
            if (menuCounts[i] > 0) {
                sb.append("M");
                sb.append(i);
                sb.append("=");
                sb.append(menuCounts[i]);
                sb.append(LB);
            }
        }

        sb.append("[SHORTCUT]");
        sb.append(LB);
        // The list's directional press counts are added into fixed shortcut slots each time this
        // runs. Because ScrollableList's counters are not cleared here, a second call in the same
        // session adds them again.
        shortcutCounts[1] += ScrollableList.upPresses;
        shortcutCounts[4] += ScrollableList.downPresses;
        shortcutCounts[3] += ScrollableList.leftPresses;
        shortcutCounts[6] += ScrollableList.rightPresses;
        for (int i = 0; i < shortcutCounts.length; ++i) {
            if (shortcutCounts[i] > 0) {
                sb.append("S");
                sb.append(i);
                sb.append("=");
                sb.append(shortcutCounts[i]);
                sb.append(LB);
            }
        }

        sb.append("[LIST]");
        sb.append(LB);
        sb.append("COUNT=");
        // This can be negative while fewer than the two built-in lists are loaded.
        sb.append(PlaylistManager.getInstance().getCustomListCount());
        sb.append(LB);

        // Depends on saveStats having set endStamp first. Otherwise this line is "null".
        sb.append(endStamp);
        return sb.toString();
    }

    /**
     * Appends a line to the log of the statistics record.
     */
    public final void appendLog(String line) {
        // Same read-modify-write as saveStats, under the same lock. Only the log changes.
        synchronized (lock) {
            String album = "";
            RmsPersist rms = new RmsPersist();
            rms.open("userStat", true);
            StringTriple triple = new StringTriple(this);
            try {
                Vector items = rms.readAll();
                if (items.size() > 0) {
                    try {
                        triple.readFrom((byte[]) items.elementAt(0));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    album = StringTriple.getLog(triple);
                }
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
            album = album + "\r\n" + line;
            StringTriple.setLog(triple, album);
            try {
                rms.writeItem(triple);
            } catch (RecordStoreFullException e) {
                e.printStackTrace();
            } catch (RecordStoreException e) {
                e.printStackTrace();
            } finally {
                rms.close();
            }
        }
    }

    /**
     * Marks the network as used and starts the StatUploader thread once, after more than
     * 2 activities with a known user id or more than 7 activities otherwise.
     */
    public final void recordNetworkActivity() {
        networkOn = true;
        activityCount++;
        if (activityCount > 2 && !uploadStarted) {
            // Compares against the literal placeholder id. A null userId would throw here.
            if (!UserSession.getInstance().userId.equals("UnknownUserId") ||
                    activityCount > 7) {
                uploadStarted = true;
                Thread t = new StatUploader(this);
                t.start();
            }
        }
    }

    public final void onCompleted(HttpRequest parent, HttpRequest child) {
    }

    public final void onFailed(HttpRequest parent, HttpRequest child) {
    }

    public final boolean onStage(HttpRequest parent, HttpRequest child, int newIndex) {
        return true;
    }

    public final void onTimeout(HttpRequest parent, HttpRequest child) {
    }

    /**
     * Lets StatUploader serialise with saveStats and appendLog on the same monitor.
     */
    static Object getLock(StatsCollector collector) {
        return collector.lock;
    }

}
