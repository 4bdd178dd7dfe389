package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.cldc.file.FileSystem;
import org.microemu.microedition.ImplFactory;
import org.microemu.util.MemoryRecordStoreManager;

/** My music: the card scan, playlists kept in RMS, deleting a song's files, two mended faults. */
public class LocalMusicTest {
    /**
     * The temporary card folder; song paths are relative to it and begin with the root folder "e".
     */
    static File card;

    /** RMS in memory, and a temporary folder whose subfolder "e" is the only file system root. */
    @BeforeClass
    public static void device() throws IOException {
        final RecordStoreManager rms = new MemoryRecordStoreManager();
        // Only getRecordStoreManager is answered; any other call returns null, which throws for a
        // method with a primitive return type.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(LocalMusicTest.class.getClassLoader(),
            new Class[] {MicroEmulator.class}, (p, m, a) -> "getRecordStoreManager".equals(m.getName()) ? rms : null));
        card = Files.createTempDirectory("card").toFile();
        // Genre 17 is Rock in the ID3v1 list, which the scan test checks by its name.
        song("e/music/one.mp3", 60000, "Morning Light", "Anna Lee", "First Light", 13);
        song("e/music/two.mp3", 60000, "Night Drive", "The Wires", "Roads", 17);
        Map<String, String> fs = new HashMap<String, String>();
        fs.put("fsRoot", card.getPath());
        new FileSystem().registerImplementation(fs);
    }

    /** A file of the given size ending in an ID3v1 tag. */
    static File song(String path, int size, String title, String artist, String album, int genre) throws IOException {
        File f = new File(card, path);
        f.getParentFile().mkdirs();
        byte[] b = new byte[size];
        // The ID3v1 tag is the last 128 bytes, so size must be at least 128; for 60000, t is
        // 59872.
        int t = size - 128;
        System.arraycopy("TAG".getBytes(), 0, b, t, 3);
        // Title, artist and album get 30 bytes each, at tag offsets 3, 33 and 63. Each must be
        // ASCII and at most 30 characters or it spills into the next field; unused bytes stay
        // zero.
        System.arraycopy(title.getBytes(), 0, b, t + 3, title.length());
        System.arraycopy(artist.getBytes(), 0, b, t + 33, artist.length());
        System.arraycopy(album.getBytes(), 0, b, t + 63, album.length());
        // Offset 127 of the tag is the genre byte.
        b[size - 1] = (byte) genre;
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b);
        }
        return f;
    }

    /**
     * Returns the first song with that display title, or null; callers dereference it, so a
     * missing title fails with a NullPointerException.
     */
    static SongInfo find(SongList list, String title) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getSong(i).getDisplayTitle().equals(title)) return list.getSong(i);
        }
        return null;
    }

    @Test
    public void scanReadsTagsIntoTheNativeListAndKeepsIt() throws Exception {
        NativeSongManager.rescanAll();
        NativeSongManager.setScanning(false); // as the OK of the scan's result dialog (10022) does
        SongList nativeList = NativeSongManager.getNativeList();
        assertEquals(2, nativeList.size());
        SongInfo one = find(nativeList, "Morning Light");
        assertEquals("e/music/one.mp3", one.getKey());
        assertEquals("Anna Lee", one.getExtraInfo().getArtist());
        assertEquals("First Light", one.getExtraInfo().getAlbum());
        assertEquals("Rock-摇滚", find(nativeList, "Night Drive").getExtraInfo().getGenreName());
        assertEquals(1, NativeSongManager.getSongsByArtist("The Wires").size());
        // The native list is saved in the background; the reload below relies on this pause.
        Thread.sleep(500);
        // A list opened under the same store name and loaded again shows what was saved, not what
        // is in memory.
        SongList reloaded = new SongList("nativelist");
        reloaded.load();
        assertEquals(2, reloaded.size());
        assertEquals("First Light", find(reloaded, "Morning Light").getExtraInfo().getAlbum());
    }

    @Test
    public void playlistsSurviveAReloadFromRms() throws Exception {
        PlaylistManager pm = PlaylistManager.getInstance();
        // Reads whatever earlier tests in this JVM left in RMS before adding to it.
        pm.loadPlaylists();
        SongInfo track = new SongInfo();
        track.setKey("e/music/one.mp3");
        track.setTitle("one");
        pm.createCustomList("Road");
        Thread.sleep(1100); // store ids are made from the time to the second
        pm.createCustomList("Spare");
        assertTrue(pm.addTrack("Road", track) >= 0);
        assertEquals(2, pm.renameList("Road", "Trip"));
        pm.deleteCustomList(pm.findPlaylist("Spare"));
        Thread.sleep(500);
        pm.loadPlaylists();
        assertEquals(3, pm.getListCount());
        assertNull(pm.findPlaylist("Road"));
        assertNull(pm.findPlaylist("Spare"));
        SongList trip = pm.getSongList("Trip");
        assertEquals(1, trip.size());
        assertEquals("e/music/one.mp3", trip.getSong(0).getKey());
        pm.removeTrack(track);
        Thread.sleep(500);
        pm.loadPlaylists();
        assertEquals(0, pm.getSongList("Trip").size());
    }

    /** Code 100 deletes the song file and its lyric file (it used to create them). */
    @Test
    public void deleteMessageRemovesTheSongAndItsLyrics() throws Exception {
        // Sets up the folders getLrcPath builds on, so it must come first.
        FilePathManager.findStorageRoot();
        File f = song("e/del/gone.mp3", 1000, "Gone", "Sam Reed", "Evenings", 8);
        SongInfo s = new SongInfo();
        s.setType(3);
        s.setKey("e/del/gone.mp3");
        s.setExtraInfo(Id3Reader.readId3("e/del/gone.mp3"));
        File lrc = new File(card, (FilePathManager.getLrcPath() + "Gone-Sam Reed.lrc").substring("file:///".length()));
        assertTrue(lrc.createNewFile());
        PayloadMessage msg = new PayloadMessage();
        msg.setPayload(s);
        msg.spacing = 100;
        new CommandMessageHandler().handle(msg);
        assertFalse(f.exists());
        assertFalse(lrc.exists());
    }

    /** SongList:71 re-adding a song that is already in a full list evicted index 0. */
    @Test
    public void readdingToAFullListEvictsNothing() {
        SongList list = new SongList(null);
        // Five hundred adds bring the list to the size the test treats as full.
        for (int i = 0; i < 500; i++) {
            SongInfo s = new SongInfo();
            s.setKey("k" + i);
            list.addSong(s);
        }
        SongInfo again = new SongInfo();
        again.setKey("k7");
        // A duplicate key is refused with -1, and the list, including index 0, stays as it was.
        assertEquals(-1, list.addSong(again));
        assertEquals(500, list.size());
        assertEquals("k0", list.getSong(0).getKey());
    }

    /** RmsPersist:170 records of 400 items came back in the wrong order (or not at all). */
    @Test
    public void readAllKeepsTheOrderOfLongLists() throws Exception {
        ByteSource[] items = new ByteSource[1000];
        for (int i = 0; i < items.length; i++) {
            final int n = i;
            // Each item is n as two big-endian bytes, read back by readShort; 999 fits in a short,
            // so the order of all 1000 is checked.
            items[i] = () -> new byte[] {(byte) (n >> 8), (byte) n};
        }
        RmsPersist rms = new RmsPersist();
        rms.open("orderTest", true);
        rms.writeItems(items);
        Vector back = rms.readAll();
        rms.close();
        assertEquals(1000, back.size());
        for (int i = 0; i < 1000; i++) {
            assertEquals(i, new DataInputStream(new ByteArrayInputStream((byte[]) back.elementAt(i))).readShort());
        }
    }

    /** FileStore:419 readAllBytes left its stream open (a second read failed) and kept one short read's zeros. */
    @Test
    public void readAllBytesReadsTheWholeFileAndClosesTheStream() throws Exception {
        byte[] one = Files.readAllBytes(new File(card, "e/music/one.mp3").toPath());
        FileStore store = FileConnectionSupport.createSession();
        store.open("e/music/one.mp3", 1);
        assertArrayEquals(one, store.readAllBytes());
        // The second read only succeeds if the first one closed its stream.
        assertArrayEquals(one, store.readAllBytes());
        store.close();
        // a card whose reads return at most 1000 bytes at a time
        final int[] closed = {0};
        // Starts true, so only a call passing false makes the assertion below hold.
        final boolean[] hidden = {true};
        // Answers only fileSize, setHidden and openInputStream; any other method returns null,
        // which throws where the return type is primitive.
        Object conn = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {javax.microedition.io.file.FileConnection.class}, (p, m, a) -> {
                switch (m.getName()) {
                    case "fileSize": return (long) one.length;
                    case "setHidden": hidden[0] = (Boolean) a[0]; return null;
                    case "openInputStream": return new java.io.FilterInputStream(new ByteArrayInputStream(one)) {
                        public int read(byte[] b, int off, int len) throws IOException {
                            // At most 1000 bytes per read: the 60000-byte file takes 60 reads, and
                            // stopping after one would leave 59000 zero bytes.
                            return super.read(b, off, Math.min(len, 1000));
                        }
                        // Counts rather than closes, so the test sees exactly one close.
                        public void close() { closed[0]++; }
                    };
                    default: return null;
                }
            });
        // Swaps the private field so the store, reused after close, reads through the proxy; the
        // field name must match FileStore.
        java.lang.reflect.Field f = FileStore.class.getDeclaredField("connection");
        f.setAccessible(true);
        f.set(store, conn);
        assertArrayEquals(one, store.readAllBytes());
        assertEquals(1, closed[0]);
        store.setHidden(false); // FileStore:398 marked it hidden whatever the flag
        assertFalse(hidden[0]);
    }

    /** ItemRegistry:27,51 a song without a file name threw on register with an empty name and on unregister. */
    @Test
    public void songsWithoutAFileNameAreSkippedByTheRegistry() {
        SongInfo named = new SongInfo();
        named.setKey("e/music/one.mp3");
        ItemRegistry.register(named);
        SongInfo nameless = new SongInfo();
        // An empty name and a song with no key; neither call may throw.
        ItemRegistry.register("", nameless);
        ItemRegistry.unregister(nameless);
        assertSame(named, ItemRegistry.lookup("e/music/one.mp3"));
    }

    /** NativeSongManager:496 the size check of a rescan left every song file's connection open. */
    @Test
    public void rescanClosesTheFilesItChecks() throws Exception {
        // The implementation keeps its open connections in a list whose size must be the same
        // before and after the rescan.
        Object impl = ImplFactory.getCGFImplementation("file:///e/");
        java.lang.reflect.Field f = impl.getClass().getDeclaredField("openConnection");
        f.setAccessible(true);
        int before = ((List) f.get(impl)).size();
        NativeSongManager.rescanAll();
        NativeSongManager.setScanning(false);
        // At least two, since other tests here may leave more song files on the card.
        assertTrue(NativeSongManager.getNativeList().size() >= 2);
        assertEquals(before, ((List) f.get(impl)).size());
        Thread.sleep(500); // the list is saved in the background
    }

    /** RmsPersist:341 an item that failed to convert wiped the store and wrote an empty record. */
    @Test
    public void aFailedWriteKeepsWhatWasSaved() throws Exception {
        RmsPersist rms = new RmsPersist();
        rms.open("failTest", true);
        rms.writeItems(new ByteSource[] {() -> new byte[] {1}, () -> new byte[] {2}});
        try {
            // The second source returns null, so the write must throw and keep the two records of
            // the first write.
            rms.writeItems(new ByteSource[] {() -> new byte[] {3}, () -> null});
            fail("the failed write was reported as done");
        } catch (javax.microedition.rms.RecordStoreException expected) {
        }
        Vector back = rms.readAll();
        rms.close();
        assertEquals(2, back.size());
        assertArrayEquals(new byte[] {2}, (byte[]) back.elementAt(1));
    }

    /** addSongFirst moves a song already in the list to the front; a song with no file name can be added and found. */
    @Test
    public void songListsMoveASongFirstAndTakeASongWithoutAName() {
        SongList list = new SongList(null);
        for (int i = 0; i < 3; i++) {
            SongInfo s = new SongInfo();
            s.setKey("k" + i);
            list.addSong(s);
        }
        SongInfo again = new SongInfo();
        again.setKey("k2");
        // The new object replaces k2 at index 0 and the others move down one, so the size stays 3.
        assertEquals(0, list.addSongFirst(0, again));
        assertEquals(3, list.size());
        assertSame(again, list.getSong(0));
        assertEquals("k0", list.getSong(1).getKey());
        assertEquals("k1", list.getSong(2).getKey());
        SongInfo blank = new SongInfo();
        assertEquals(3, list.addSong(blank));
        assertEquals(3, list.indexOf(blank));
        // Another keyless song is not found, so keyless songs match by identity.
        assertEquals(-1, list.indexOf(new SongInfo()));
    }
}
