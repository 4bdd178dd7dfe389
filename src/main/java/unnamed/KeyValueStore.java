package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * The album-art cache: maps a song's cache key to the name of its image file in the album folder.
 * The map is kept in the record store "albumArt", one record (UTF key, UTF file name) per entry;
 * saving and writing image files run on a FileTaskThread.
 */
public final class KeyValueStore {
    private static final String STORE_NAME = "albumArt";
    private static KeyValueStore instance;
    private final Hashtable entries = new Hashtable();

    private KeyValueStore() {
    }

    /**
     * Created on first use under the class lock, so every caller shares one cache.
     */
    public static synchronized KeyValueStore getInstance() {
        if (instance == null) {
            instance = new KeyValueStore();
        }
        return instance;
    }

    /** Reads the saved entries; a missing or broken store leaves the cache empty. */
    public final void load() {
        RecordStore rs = null;
        try {
            // true creates the store on first run, so an empty cache is a normal start.
            rs = RecordStore.openRecordStore(STORE_NAME, true);
            RecordEnumeration e = rs.enumerateRecords(null, null, false);
            while (e.hasNextElement()) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(e.nextRecord()));
                String key = in.readUTF();
                // Records are read in store order; a repeated key keeps the file name read last.
                entries.put(key, in.readUTF());
            }
        } catch (Exception e) {
            Logger.debug("kvs load:" + e.toString());
        } finally {
            closeStore(rs);
        }
    }

    public final String get(String key) {
        return key == null ? null : (String) entries.get(key);
    }

    /** A new key is appended to the store; a changed one rewrites the whole store. */
    public final void put(String key, String fileName) {
        // Null arguments or an unchanged name do nothing, so no write thread is started.
        if (key == null || fileName == null || fileName.equals(entries.get(key))) {
            return;
        }
        // The map changes at once and the store later on the task thread, so get returns the new
        // name before it is saved.
        boolean replaced = entries.put(key, fileName) != null;
        FileTaskThread task = new FileTaskThread(this, replaced ? (byte) 2 : (byte) 1);
        task.key = key;
        task.fileName = fileName;
        task.start();
    }

    /** Writes the bytes to the file at path (a file:/// URL), replacing it. */
    public final void saveBytes(byte[] data, String path) {
        FileTaskThread task = new FileTaskThread(this, (byte) 3);
        task.setData(data);
        task.setPath(path);
        task.start();
    }

    /** Asks AlbumArtLoader for the art of the packet's song. */
    public final void post(PlayerState request) {
        // Set before queueing, because the dispatcher thread may take the packet at once.
        request.spacing = 1;
        MessageDispatcher.enqueue(request);
    }

    /** Turns fetching album art from the server on or off. */
    public final void setOnline(boolean online) {
        MusicPlayer.getInstance().setOnlineArt(online);
    }

    static void saveEntry(KeyValueStore store, String key, String fileName) {
        // Single saves and full rewrites lock the same object, so one never runs in the middle of
        // the other.
        synchronized (store) {
            RecordStore rs = null;
            try {
                rs = RecordStore.openRecordStore(STORE_NAME, true);
                byte[] rec = encode(key, fileName);
                rs.addRecord(rec, 0, rec.length);
            } catch (Exception e) {
                Logger.debug("kvs save:" + e.toString());
            } finally {
                closeStore(rs);
            }
        }
    }

    static void saveAll(KeyValueStore store) {
        synchronized (store) {
            RecordStore rs = null;
            try {
                // The old store is dropped so no stale records survive; a failure here, such as no
                // store yet, is ignored.
                RecordStore.deleteRecordStore(STORE_NAME);
            } catch (Exception e) {
            }
            try {
                rs = RecordStore.openRecordStore(STORE_NAME, true);
                Enumeration keys = store.entries.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    byte[] rec = encode(key, (String) store.entries.get(key));
                    rs.addRecord(rec, 0, rec.length);
                }
            } catch (Exception e) {
                Logger.debug("kvs saveAll:" + e.toString());
            } finally {
                closeStore(rs);
            }
        }
    }

    static void writeFile(KeyValueStore store, byte[] data, String path) {
        // Null data or a null path writes nothing.
        if (data == null || path == null) {
            return;
        }
        FileStore file = FileConnectionSupport.createSession();
        OutputStream out = null;
        try {
            file.open(path, Connector.READ_WRITE);
            // The file is deleted and created again so the new bytes replace it fully instead of
            // overwriting its start.
            if (file.exists()) {
                file.delete();
            }
            file.create();
            out = file.openOutputStream();
            out.write(data);
            out.flush();
        } catch (Exception e) {
            Logger.debug("kvs write:" + e.toString());
        } finally {
            // Errors on closing are dropped; a failed write has already been logged above.
            try {
                if (out != null) {
                    out.close();
                }
                file.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Layout read back by load: key then value, each as modified UTF-8 with a two-byte length;
     * over 65535 encoded bytes writeUTF throws.
     */
    private static byte[] encode(String key, String value) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(key);
        out.writeUTF(value);
        out.close();
        return bytes.toByteArray();
    }

    private static void closeStore(RecordStore rs) {
        if (rs != null) {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
