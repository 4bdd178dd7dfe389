package unnamed;

import java.util.Enumeration;

import javax.microedition.io.Connector;

/**
 * The storage root and the application's song, lyric and album folders under it, all as file:///
 * URLs ending in '/'. findStorageRoot picks the memory card root (else the first root the device
 * lists) and creates the folders that are missing; until then, or with no root, the root path is
 * null.
 */
public final class FilePathManager {
    private static String rootPath = null;

    public static synchronized void findStorageRoot() {
        try {
            FileStore store = FileConnectionSupport.createSession();
            Enumeration roots = store.listRoots();
            if (roots == null || !roots.hasMoreElements()) {
                return;
            }
            // The memory card (e:, SDCard, Memory card...) is preferred; else the first root.
            String root = (String) roots.nextElement();
            // The loop ends at the first card root. If the first root is already a card, it is
            // kept and no later root is looked at.
            while (roots.hasMoreElements() && !isCard(root)) {
                String next = (String) roots.nextElement();
                if (isCard(next)) {
                    root = next;
                }
            }
            rootPath = "file:///" + root;
            // The app folder comes first because the other three folders sit inside it.
            String[] dirs = {getAppPath(), getSongPath(), getLrcPath(), getAlbumPath()};
            for (int i = 0; i < dirs.length; i++) {
                try {
                    store.open(dirs[i], Connector.READ_WRITE);
                    if (!store.exists()) {
                        store.makeDirectory();
                    }
                } catch (Exception e) {
                    Logger.debug("mkdir:" + dirs[i] + ":" + e.toString());
                }
            }
            store.close();
        } catch (Exception e) {
            Logger.debug("findStorageRoot:" + e.toString());
        }
    }

    private static boolean isCard(String root) {
        String name = root.toLowerCase();
        // The match is by name alone: a root starting with "e" or "sd", or containing "card" in
        // any case. Examples are "E:/", "SDCard/" and "Memory card/".
        return name.startsWith("e") || name.indexOf("card") != -1 || name.startsWith("sd");
    }

    public static String getRootPath() {
        return rootPath;
    }

    private static String getAppPath() {
        // Before findStorageRoot sets a root, the concatenation gives a path that starts with
        // "null".
        return rootPath + Settings.getInstance().getQqMusicDir();
    }

    /** The song folder: downloads, the stream buffer and the play caches. */
    public static String getSongPath() {
        return getAppPath() + Settings.getInstance().getSongDir();
    }

    /** The lyric folder (.lrc files). */
    public static String getLrcPath() {
        return getAppPath() + Settings.getInstance().getLrcDir();
    }

    /** The album art folder (.jpg files). */
    public static String getAlbumPath() {
        return getAppPath() + Settings.getInstance().getAlbumDir();
    }
}
