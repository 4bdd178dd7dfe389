package unnamed;

import java.io.OutputStream;

import javax.microedition.io.Connector;

/**
 * Writes lyrics fetched from the server to their .lrc file (UTF-8) off the caller's thread,
 * replacing any older file, under the loader's file lock.
 */
final class FileWriterThread extends Thread {
    private final LyricLoader owner;
    private final String path;
    private final String text;

    FileWriterThread(LyricLoader owner, String path, String text) {
        this.owner = owner;
        this.path = path;
        this.text = text;
    }

    public final void run() {
        // If either path or text is null, nothing is written and no file is touched.
        if (path == null || text == null) {
            return;
        }
        // The lock is held across delete, create and write, so others holding the loader's lock
        // never see a half-written file.
        synchronized (LyricLoader.getLock(owner)) {
            FileStore store = FileConnectionSupport.createSession();
            OutputStream out = null;
            try {
                store.open(path, Connector.READ_WRITE);
                // The old file is deleted before create, so a shorter text leaves no tail of the
                // earlier lyrics.
                if (store.exists()) {
                    store.delete();
                }
                store.create();
                out = store.openOutputStream();
                out.write(text.getBytes("UTF-8"));
                out.flush();
            } catch (Exception e) {
                Logger.debug("writeLrc:" + e.toString());
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                    store.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
