/*
 * Keeps the device's local music library as one shared static SongList and builds it by walking
 * each file-system root. rescanAll resets the counters and the cancel flag. scanDirectory then
 * recurses through directories and hands each file to addFile, which filters by extension and
 * size, builds a SongInfo and appends it to a fresh list. The shared list is cleared and refilled
 * only after the walk. The genre, artist and album methods read the shared list to give distinct
 * names and matching sub-lists, each with a fallback bucket for songs lacking the value.
 * getInstance must have run first, because only it creates nativeList.
 */
package unnamed;

import com.tencent.mqqmusic.ServerConfig;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.media.Manager;

public final class NativeSongManager
{
    /**
     * Created lazily by getInstance. Its constructor creates nativeList, so every method that
     * reads nativeList directly depends on it existing.
     */
    private static NativeSongManager instance;
    /**
     * Progress counters. rescanAll zeroes both. scanDirectory adds one per directory visited and
     * adds addFile's result, 0 or 1, for each file.
     */
    public static int fileCount;
    public static int directoryCount;
    /**
     * Set by cancelScan, or by a SecurityException when listing roots. Every scan loop checks it
     * and unwinds. rescanAll clears it at both start and end, so a cancel only affects the scan in
     * progress.
     */
    private static boolean cancelled;
    private static SongList nativeList;
    private static Hashtable FILE_EXTENSION_MAP;
    /**
     * Size limit in bytes. When the size check is on, a file must be strictly larger than this to
     * be added.
     */
    private static long FILE_SIZE_THRESHOLD;
    /**
     * Cache of supported extensions joined with "|". It is built on the first successful
     * isSupportedType call and never rebuilt.
     */
    private static String supportedTypes;
    private static boolean scanning;
    /**
     * True while rescanAll runs. It stops addFile from also appending each song to nativeList,
     * because rescanAll merges the collected list into nativeList itself.
     */
    private static boolean rescanning;
    
    static {
        NativeSongManager.FILE_EXTENSION_MAP = new Hashtable();
        NativeSongManager.FILE_SIZE_THRESHOLD = 51200L;
        NativeSongManager.scanning = false;
        NativeSongManager.rescanning = false;
    }
    
    /**
     * expandLimit raises the shared list's cap to the big size limit so a whole-device scan fits.
     */
    private NativeSongManager() {
        (NativeSongManager.nativeList = new SongList("nativelist")).expandLimit(SongList.MAX_SIZE_LIMIT_BIG);
        NativeSongManager.FILE_EXTENSION_MAP.put("mp3", ".mp3");
    }
    
    /**
     * Synchronized so two threads can't both construct an instance and each replace nativeList.
     */
    public static synchronized NativeSongManager getInstance() {
        if (NativeSongManager.instance == null) {
            NativeSongManager.instance = new NativeSongManager();
        }
        return NativeSongManager.instance;
    }
    
    /**
     * Calls load on the shared list. An IOException is printed and logged, not thrown.
     */
    public static void save() {
        try {
            NativeSongManager.nativeList.load();
        }
        catch (IOException ex) {
            ex.printStackTrace();
            Logger.error("NativeSongManager:" + ex.toString());
        }
    }
    
    /**
     * Forces construction first, so unlike the other readers this never returns a null list.
     */
    public static SongList getNativeList() {
        if (NativeSongManager.instance == null) {
            getInstance();
        }
        return NativeSongManager.nativeList;
    }
    
    /**
     * Distinct genre names in first-seen order, compared case-sensitively. An untagged song adds
     * the fallback label. A tagged song whose genre is blank after trimming adds nothing.
     */
    public static String[] getGenres() {
        final Vector<String> vector = new Vector<String>();
        String genre = null;
        for (int i = 0; i < NativeSongManager.nativeList.size(); ++i) {
            final SongInfo song = NativeSongManager.nativeList.getSong(i);
            if (song.getExtraInfo() == null) {
                if (!vector.contains("\u672a\u77e5\u98ce\u683c\u6d41\u6d3e")) {
                    vector.addElement("\u672a\u77e5\u98ce\u683c\u6d41\u6d3e");
                }
            }
            else {
                genre = song.getExtraInfo().getGenreName();
                if (!genre.trim().equals("") && !vector.contains(genre)) {
                    vector.addElement(genre);
                }
            }
        }
        // the "unknown" entry always goes last
        if (vector.contains("\u672a\u77e5\u98ce\u683c\u6d41\u6d3e")) {
            vector.removeElement("\u672a\u77e5\u98ce\u683c\u6d41\u6d3e");
            vector.addElement("\u672a\u77e5\u98ce\u683c\u6d41\u6d3e");
        }
        final String[] array = new String[vector.size()];
        for (int j = 0; j < vector.size(); ++j) {
            array[j] = vector.elementAt(j);
        }
        return array;
    }
    
    /**
     * genre must be non-null. Matching ignores case. Songs with no tag or an empty genre match only
     * the fallback label.
     */
    public static SongList getSongsByGenre(final String genre) {
        // Matching songs are appended in nativeList order. The result is a new unnamed list, empty
        // when nothing matches.
        final SongList list = new SongList(null);
        SongInfo song = null;
        if (NativeSongManager.nativeList != null) {
            for (int i = 0; i < NativeSongManager.nativeList.size(); ++i) {
                song = NativeSongManager.nativeList.getSong(i);
                // A song with no tag, or with a tag whose genre is exactly empty, can only be
                // reached through the fallback label.
                if (song.getExtraInfo() == null || song.getExtraInfo().getGenreName().equals("")) {
                    if (genre.equals("\u672a\u77e5\u98ce\u683c\u6d41\u6d3e")) {
                        list.addSong(song);
                    }
                }
                else if (song.getExtraInfo().getGenreName().toLowerCase().equals(genre.toLowerCase())) {
                    list.addSong(song);
                }
            }
        }
        return list;
    }
    
    /**
     * The name comes from the tag artist first, then the trimmed getArtist() value, then the
     * placeholder ServerConfig.unknownArtist. The placeholder is moved last so it shows after the real
     * names.
     */
    public static String[] getArtists() {
        // Names are de-duplicated case-sensitively, so "ABC" and "abc" become two entries.
        // getSongsByArtist would return the songs of both for either name.
        final Vector<String> vector = new Vector<String>();
        for (int i = 0; i < NativeSongManager.nativeList.size(); ++i) {
            final SongInfo song = NativeSongManager.nativeList.getSong(i);
            final String songArtist = song.getArtist();
            String trim;
            if (song.getExtraInfo() == null) {
                if (songArtist != null && (trim = songArtist.trim()).length() > 0) {
                    if (!vector.contains(trim)) {
                        vector.addElement(trim);
                    }
                    continue;
                }
            }
            else {
                final String tagArtist = song.getExtraInfo().getArtist();
                // The tag artist is tested after trimming but stored as it is, whereas the
                // fallback value below is stored trimmed.
                if (tagArtist != null && !tagArtist.trim().equals("")) {
                    if (!vector.contains(tagArtist)) {
                        vector.addElement(tagArtist);
                    }
                    continue;
                }
                if (songArtist != null && (trim = songArtist.trim()).length() > 0) {
                    if (!vector.contains(trim)) {
                        vector.addElement(trim);
                    }
                    continue;
                }
            }
            // Reached only when neither the tag nor the song's own artist gave a non-blank name.
            if (!vector.contains(ServerConfig.unknownArtist)) {
                vector.addElement(ServerConfig.unknownArtist);
            }
        }
        if (vector.contains(ServerConfig.unknownArtist)) {
            vector.removeElement(ServerConfig.unknownArtist);
            vector.addElement(ServerConfig.unknownArtist);
        }
        final String[] array = new String[vector.size()];
        for (int j = 0; j < vector.size(); ++j) {
            array[j] = vector.elementAt(j);
        }
        return array;
    }
    
    /**
     * Returns null, not an empty list, for a null or empty name, so callers must check. The name
     * is trimmed and lowercased once, and each source value is compared the same way. For example,
     * " Abc " matches a tag artist "abc".
     */
    public static SongList getSongsByArtist(final String name) {
        if (name == null || name.equals("")) {
            return null;
        }
        final SongList list = new SongList(null);
        final String lowerCase = name.trim().toLowerCase();
        if (NativeSongManager.nativeList != null) {
            for (int i = 0; i < NativeSongManager.nativeList.size(); ++i) {
                final SongInfo songInfo = NativeSongManager.nativeList.getSong(i);
                final SongTag extraInfo = songInfo.getExtraInfo();
                final String songArtist = songInfo.getArtist();
                boolean underPlaceholder = false;
                if (extraInfo == null) {
                    if (songArtist != null) {
                        final String trim = songArtist.trim();
                        if (trim.length() > 0) {
                            if (lowerCase.equals(trim.toLowerCase())) {
                                list.addSong(songInfo);
                                continue;
                            }
                        }
                        else {
                            underPlaceholder = true;
                        }
                    }
                    else {
                        underPlaceholder = true;
                    }
                }
                else {
                    final String tagArtist = extraInfo.getArtist();
                    // A tag artist that doesn't match falls through to the song's own artist, so
                    // either value can select the song.
                    if (tagArtist != null && lowerCase.equals(tagArtist.trim().toLowerCase())) {
                        list.addSong(songInfo);
                        continue;
                    }
                    if (songArtist != null) {
                        final String trim = songArtist.trim();
                        if (trim.length() > 0) {
                            if (lowerCase.equals(trim.toLowerCase())) {
                                list.addSong(songInfo);
                                continue;
                            }
                        }
                        else {
                            underPlaceholder = true;
                        }
                    }
                    else {
                        underPlaceholder = true;
                    }
                }
                // underPlaceholder is set only when no usable fallback value exists, so the
                // placeholder collects exactly the songs that getArtists filed under it.
                if (underPlaceholder && lowerCase.equals(ServerConfig.unknownArtist)) {
                    list.addSong(songInfo);
                }
            }
        }
        return list;
    }
    
    /**
     * Mirrors getArtists: tag album first, then the trimmed getAlbum() value, then
     * ServerConfig.unknownAlbum, which is kept last.
     */
    public static String[] getAlbums() {
        // Same first-seen, case-sensitive de-duplication as getArtists.
        final Vector<String> vector = new Vector<String>();
        for (int i = 0; i < NativeSongManager.nativeList.size(); ++i) {
            final SongInfo song = NativeSongManager.nativeList.getSong(i);
            final String songAlbum = song.getAlbum();
            String trim;
            if (song.getExtraInfo() == null) {
                if (songAlbum != null && (trim = songAlbum.trim()).length() > 0) {
                    if (!vector.contains(trim)) {
                        vector.addElement(trim);
                    }
                    continue;
                }
            }
            else {
                final String tagAlbum = song.getExtraInfo().getAlbum();
                // As in getArtists, a tag album is tested after trimming but stored as it is.
                if (tagAlbum != null && !tagAlbum.trim().equals("")) {
                    if (!vector.contains(tagAlbum)) {
                        vector.addElement(tagAlbum);
                    }
                    continue;
                }
                if (songAlbum != null && (trim = songAlbum.trim()).length() > 0) {
                    if (!vector.contains(trim)) {
                        vector.addElement(trim);
                    }
                    continue;
                }
            }
            // Reached only when neither the tag nor the song's own album gave a non-blank name.
            if (!vector.contains(ServerConfig.unknownAlbum)) {
                vector.addElement(ServerConfig.unknownAlbum);
            }
        }
        if (vector.contains(ServerConfig.unknownAlbum)) {
            vector.removeElement(ServerConfig.unknownAlbum);
            vector.addElement(ServerConfig.unknownAlbum);
        }
        final String[] array = new String[vector.size()];
        for (int j = 0; j < vector.size(); ++j) {
            array[j] = vector.elementAt(j);
        }
        return array;
    }
    
    /**
     * name must be non-null. The matching rules mirror getAlbums, with underPlaceholder marking
     * songs that belong under the placeholder.
     */
    public static SongList getSongsByAlbum(final String name) {
        // Unlike getSongsByArtist, this has no null or empty guard and always returns a list,
        // possibly empty.
        final SongList list = new SongList(null);
        final String lowerCase = name.trim().toLowerCase();
        if (NativeSongManager.nativeList != null) {
            for (int i = 0; i < NativeSongManager.nativeList.size(); ++i) {
                final SongInfo songInfo = NativeSongManager.nativeList.getSong(i);
                final SongTag extraInfo = songInfo.getExtraInfo();
                boolean underPlaceholder = false;
                final String songAlbum = songInfo.getAlbum();
                if (extraInfo == null) {
                    if (songAlbum != null) {
                        final String trim = songAlbum.trim();
                        if (trim.length() > 0) {
                            if (lowerCase.equals(trim.toLowerCase())) {
                                list.addSong(songInfo);
                                continue;
                            }
                        }
                        else {
                            underPlaceholder = true;
                        }
                    }
                    else {
                        underPlaceholder = true;
                    }
                }
                else {
                    final String tagAlbum = extraInfo.getAlbum();
                    // A tag album that doesn't match falls through to the song's own album value.
                    if (tagAlbum != null && lowerCase.equals(tagAlbum.trim().toLowerCase())) {
                        list.addSong(songInfo);
                        continue;
                    }
                    if (songAlbum != null) {
                        final String trim = songAlbum.trim();
                        if (trim.length() > 0) {
                            if (lowerCase.equals(trim.toLowerCase())) {
                                list.addSong(songInfo);
                                continue;
                            }
                        }
                        else {
                            underPlaceholder = true;
                        }
                    }
                    else {
                        underPlaceholder = true;
                    }
                }
                // underPlaceholder is true only when the song's own album is null or blank. The
                // placeholder is compared against the lowercased name.
                if (underPlaceholder && lowerCase.equals(ServerConfig.unknownAlbum)) {
                    list.addSong(songInfo);
                }
            }
        }
        return list;
    }
    
    /**
     * Only sets the flag. The running scan sees it at its next check, so a file already in addFile
     * still finishes.
     */
    public static void cancelScan() {
        NativeSongManager.cancelled = true;
    }
    
    /**
     * rescanAll sets this to true and leaves it set. It returns to false only through setScanning.
     */
    public static boolean isScanning() {
        return NativeSongManager.scanning;
    }
    
    public static void setScanning(final boolean scanning) {
        NativeSongManager.scanning = scanning;
    }
    
    public static void rescanAll() {
        if (NativeSongManager.instance == null) {
            getInstance();
        }
        NativeSongManager.scanning = true;
        NativeSongManager.rescanning = true;
        NativeSongManager.directoryCount = 0;
        NativeSongManager.fileCount = 0;
        // Clearing the flag here means a cancelScan made before this call has no effect.
        NativeSongManager.cancelled = false;
        // Results collect in a separate list, so nativeList keeps its old songs until the walk
        // ends.
        final SongList list = new SongList("");
        Enumeration roots;
        try {
            roots = FileConnectionSupport.createSession().listRoots();
        }
        catch (SecurityException ex) {
            // Without file-system permission the scan counts as cancelled. roots stays null,
            // nativeList isn't cleared, and the empty list is merged.
            NativeSongManager.cancelled = true;
            roots = null;
        }
        if (roots != null) {
            final Vector<String> vector = new Vector<String>();
            while (roots.hasMoreElements() && !NativeSongManager.cancelled) {
                final String pathString = roots.nextElement().toString();
                // Keeps each root for which Charsets.hasNonAscii returns false. A null name is
                // kept as well.
                if (pathString == null || !Charsets.hasNonAscii(pathString)) {
                    vector.addElement(pathString);
                }
            }
            // Walks the kept roots from last to first and stops between roots once a cancel is
            // set.
            for (int i = vector.size() - 1; i >= 0 && !NativeSongManager.cancelled; --i) {
                scanDirectory(vector.elementAt(i), "", list, true);
            }
        }
        // Only a scan that ran to the end replaces the old library. After a cancel, the partial
        // results are merged into the existing songs.
        if (!NativeSongManager.cancelled) {
            NativeSongManager.nativeList.clear();
        }
        NativeSongManager.nativeList.mergeFrom(list);
        try {
            // Any exception from saveAsync is ignored, so the in-memory list keeps the merged
            // songs either way.
            NativeSongManager.nativeList.saveAsync();
        }
        catch (Exception ex2) {}
        PlaylistManager.getInstance().resetNativeList();
        // The cancel and rescanning flags are cleared before returning, but scanning is not.
        NativeSongManager.cancelled = false;
        NativeSongManager.rescanning = false;
        System.gc();
    }
    
    /**
     * name is relative to dir, and a trailing "/" marks a directory. The method recurses once
     * per directory level and stops as soon as cancelled is set.
     */
    public static void scanDirectory(final String dir, final String name, final SongList list, final boolean checkSize) {
        // Example: dir "e:/" and name "music/" give "e:/music/". That path ends with "/", so it is
        // opened and listed as a directory.
        final String path = new StringBuffer().append(dir).append(name).toString();
        if (NativeSongManager.cancelled) {
            return;
        }
        try {
            if (path.endsWith("/")) {
                ++NativeSongManager.directoryCount;
                // Each directory level opens its own session. It is closed when its entries run
                // out or a cancel is seen.
                final FileStore session = FileConnectionSupport.createSession();
                Enumeration entries = null;
                try {
                    session.open(path, Connector.READ);
                }
                catch (SecurityException ex) {
                    // A directory the app may not read is skipped. An IOException on open falls
                    // through, and the listing attempt below decides.
                    return;
                }
                catch (IOException ex2) {}
                try {
                    entries = session.list("*", false);
                }
                catch (Exception ex3) {
                    // Any failure while listing skips this directory.
                    return;
                }
                if (entries != null) {
                    do {
                        // Checked before each entry, so a cancel stops the loop and still closes
                        // this level's session.
                        if (NativeSongManager.cancelled || !entries.hasMoreElements()) {
                            session.close();
                            return;
                        }
                        scanDirectory(path, entries.nextElement().toString(), list, checkSize);
                    } while (!NativeSongManager.cancelled);
                    session.close();
                }
                else {
                    session.close();
                }
            }
            else if (!NativeSongManager.cancelled) {
                // A file raises fileCount only when addFile actually added it.
                NativeSongManager.fileCount += addFile(list, path, checkSize);
            }
        }
        catch (Exception ex4) {
            // Any other exception in this entry's subtree is printed and swallowed. The parent's
            // loop then goes on to the next sibling.
            ex4.printStackTrace();
        }
    }
    
    /**
     * Returns 1 when a song was added and 0 otherwise. scanDirectory sums this into fileCount.
     */
    public static int addFile(final SongList list, final String path, final boolean checkSize) {
        final int dot = path.lastIndexOf(46);
        final int slash = path.lastIndexOf(47);
        // Requires a '.' after the last '/', with at least one character between them.
        // "e:/music/a.mp3" has slash 8 and dot 10, so it passes. "e:/music/.mp3" has dot 9, which
        // is not above 9, so it returns 0.
        if (dot <= 0 || slash <= 0 || dot <= slash + 1) {
            return 0;
        }
        final String suffix;
        final String extension;
        // The suffix keeps its dot and is lowercased, so ".MP3" becomes ".mp3". That is the form
        // isSupportedType and the extension map expect.
        if ((suffix = path.substring(dot)) == null || !isSupportedType(extension = suffix.toLowerCase())) {
            return 0;
        }
        try {
            boolean bigEnough = true;
            // checkSize turns on the size check, which opens the file to read its length.
            if (checkSize) {
                final FileStore session = FileConnectionSupport.createSession();
                try {
                    session.open(path, Connector.READ);
                }
                catch (SecurityException ex) {
                    path.toLowerCase().indexOf("c:/");
                }
                try {
                    // A file of exactly FILE_SIZE_THRESHOLD bytes is rejected. The session is
                    // closed whether or not fileSize throws.
                    bigEnough = (session.fileSize() > NativeSongManager.FILE_SIZE_THRESHOLD);
                }
                finally {
                    session.close();
                }
            }
            if (bigEnough) {
                final SongInfo song = new SongInfo();
                song.setType(3);
                // The full path becomes the song key, and the base name is the text between the
                // last '/' and the last '.'.
                song.setKey(path);
                final String baseName = path.substring(slash + 1, dot);
                try {
                    // Paths containing either folder marker split the base name at the last '-'.
                    // Example: "Title-Artist" sets title "Title" and artist "Artist". Other paths
                    // use the whole base name as the title.
                    if (path.toLowerCase().indexOf("qqmusic/") == -1 && path.toLowerCase().indexOf("tencent/") == -1) {
                        song.setTitle(baseName);
                    }
                    else {
                        final int dash = baseName.lastIndexOf(45);
                        if (dash > 0) {
                            song.setTitle(baseName.substring(0, dash));
                            song.setArtist(baseName.substring(dash + 1));
                        }
                        else {
                            song.setTitle(baseName);
                        }
                    }
                }
                catch (Exception ex2) {
                    song.setTitle(baseName);
                }
                // Hashtable.contains tests values, not keys. With the constructor's single value
                // ".mp3", only .mp3 files get an ID3 tag read.
                if (NativeSongManager.FILE_EXTENSION_MAP.contains(extension)) {
                    song.setExtraInfo(Id3Reader.readId3(path));
                }
                ItemRegistry.register(song);
                list.addSong(song);
                // During a rescan the song goes only to the caller's list, which rescanAll merges
                // later. Outside a rescan it is also added to nativeList, unless the passed list
                // is nativeList itself, which would add it twice.
                if (!NativeSongManager.rescanning && list != NativeSongManager.nativeList) {
                    NativeSongManager.nativeList.addSong(song);
                }
                return 1;
            }
        }
        catch (FileNotOpenedException ex5) {
            // Open or read failures are printed, and the file is skipped with a result of 0.
            ex5.printStackTrace();
        }
        catch (IOException ex4) {
            ex4.printStackTrace();
        }
        return 0;
    }
    
    /**
     * The extension is found by a substring search of the cached "|"-joined list, so it must carry
     * its dot and be lowercase, as addFile passes it. Example: with the cache ".mp3|.wma|", ".mp3"
     * is found and ".ogg" is not.
     */
    public static boolean isSupportedType(final String extension) {
        try {
            if (extension == null || extension.length() == 0) {
                return false;
            }
            if (NativeSongManager.supportedTypes == null) {
                String supportedTypes = null;
                if (NativeSongManager.supportedTypes != null && NativeSongManager.supportedTypes.length() >= 0) {
                    supportedTypes = NativeSongManager.supportedTypes;
                }
                else {
                    // Asks MMAPI which content types the "file" protocol can play. Only types
                    // starting with "audio" are mapped to extension keys, and several types can
                    // map to the same key.
                    final String[] supportedContentTypes = Manager.getSupportedContentTypes("file");
                    final Hashtable<String, String> hashtable = new Hashtable<String, String>();
                    if (supportedContentTypes != null) {
                        for (int i = 0; i < supportedContentTypes.length; ++i) {
                            final String lowerCase = supportedContentTypes[i].trim().toLowerCase();
                            if (lowerCase.startsWith("audio")) {
                                if (lowerCase.endsWith("mp3") || lowerCase.endsWith("mpeg") || lowerCase.endsWith("mpg3") || lowerCase.endsWith("mpeg3")) {
                                    hashtable.put(".mp3", "mp3");
                                }
                                else if (lowerCase.endsWith("wav") || lowerCase.endsWith("basic")) {
                                    hashtable.put(".wav", "wav");
                                }
                                else if (lowerCase.endsWith(".wma")) {
                                    hashtable.put(".wma", "wma");
                                }
                                else if (lowerCase.endsWith("aac") || lowerCase.endsWith("m4a") || lowerCase.endsWith("mp4a-latm")) {
                                    hashtable.put(".aac", "aac");
                                    hashtable.put(".m4a", "m4a");
                                }
                                else if (lowerCase.endsWith("au")) {
                                    hashtable.put(".au", "au");
                                }
                                else if (lowerCase.endsWith("wb")) {
                                    hashtable.put(".awb", "awb");
                                }
                                else if (lowerCase.endsWith("mid") || lowerCase.endsWith("midi")) {
                                    // This single key holds both names, so ".mid" is found through
                                    // the substring search.
                                    hashtable.put(".mid|midi", "mid|midi");
                                }
                                else if (lowerCase.endsWith("xmf")) {
                                    hashtable.put(".xmf", "xmf");
                                }
                                else if (lowerCase.endsWith("seq")) {
                                    hashtable.put(".jts", "jts");
                                }
                                else if (lowerCase.endsWith("amr") || lowerCase.endsWith("amr-web")) {
                                    hashtable.put(".amr", "amr");
                                }
                                else if (lowerCase.endsWith("mp4")) {
                                    hashtable.put(".mp4", "mp4");
                                }
                            }
                        }
                    }
                    // .wma is added whatever the device reports.
                    hashtable.put(".wma", "wma");
                    final StringBuffer sb = new StringBuffer();
                    // Hashtable key order is unspecified, so the order inside the cache can vary.
                    // The substring search doesn't depend on it.
                    final Enumeration<String> keys = hashtable.keys();
                    while (keys.hasMoreElements()) {
                        sb.append(keys.nextElement());
                        sb.append("|");
                    }
                    supportedTypes = sb.toString();
                }
                NativeSongManager.supportedTypes = supportedTypes;
            }
            return NativeSongManager.supportedTypes.indexOf(extension) != -1;
        }
        catch (Exception ex) {
            // Any failure, including one from the MMAPI query, reports the type as unsupported. If
            // it happens before the cache is assigned, the build is retried on the next call.
            return false;
        }
    }
}
