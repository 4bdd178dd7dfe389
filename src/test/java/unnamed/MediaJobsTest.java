package unnamed;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** Playback through MusicPlayer as the program joins it, with the audio stand-in. */
public class MediaJobsTest {

    @BeforeClass
    public static void device() throws Exception {
        MediaTestEnv.init();
        MainMenu.getInstance();
    }

    static SongInfo local(String name, int millis) throws Exception {
        // Local songs here have no artist.
        File f = MediaTestEnv.writeWav(new File(MediaTestEnv.dir("song"), name + ".wav"), millis);
        SongInfo song = new SongInfo();
        song.setTitle(name);
        song.setType(3);
        song.setKey("file:///e/QQMusic/song/" + f.getName());
        return song;
    }

    @Test
    public void localSongPlaysToItsEndAndTheNextStarts() throws Exception {
        final SongInfo one = local("one", 1000);
        final SongInfo two = local("two", 3000);
        SongList list = new SongList("mediatest1");
        list.addSong(one);
        list.addSong(two);
        final MusicPlayer player = MusicPlayer.getInstance();
        player.setPlayMode(1);
        player.playList(list, 2, "mediatest1", 0);
        assertSame(one, player.getCurrentTrack());
        assertEquals(102, player.getPlayerState());
        // 1000 ms at 8000 bytes a second is 8000 data bytes, reported as 1000000 µs.
        assertEquals(1000000L, player.getDuration());
        // The first song lasts 1 s, so three seconds leave room for it to end and the second to
        // start.
        assertTrue(MediaTestEnv.waitFor(3000, () -> player.getCurrentTrack() == two && player.getPlayerState() == 102));
        Thread.sleep(300);
        assertTrue(player.getElapsed() > 0);
        player.stop();
        assertEquals(100, player.getPlayerState());
    }

    @Test
    public void repeatOneModePlaysTheSameSongAgain() throws Exception {
        final SongInfo one = local("three", 800);
        SongList list = new SongList("mediatest2");
        list.addSong(one);
        list.addSong(local("four", 800));
        final MusicPlayer player = MusicPlayer.getInstance();
        player.setPlayMode(0);
        player.playList(list, 2, "mediatest2", 0);
        assertSame(one, player.getNextTrack());
        // Longer than the 800 ms song, so it has ended; elapsed under 800000 µs shows it started
        // over.
        Thread.sleep(1300);
        assertSame(one, player.getCurrentTrack());
        assertEquals(102, player.getPlayerState());
        assertTrue(player.getElapsed() < 800000L);
        player.stop();
        // The player is shared by every test, so the mode is put back.
        player.setPlayMode(1);
    }

    @Test
    public void onlineSongStreamsIntoThePlayCachesAndPlays() throws Exception {
        RecordHeader r = new RecordHeader();
        r.streamUrl = "http://music.example:14001/music/s07.wav";
        r.songTitle = "Small Hours";
        r.artistName = "Tomas Quillby";
        r.songName = "s07";
        // 44 header bytes plus 600000 data bytes: 75 s at 8000 bytes a second, hence the 75000000
        // µs checked below.
        r.streamSize = "600044";
        r.albumName = "Field Notes";
        r.hqUrl = "";
        r.hqSize = "";
        SongInfo song = new SongInfo();
        song.loadFrom(r);
        song.setType(1);
        SongList list = new SongList("mediatest3");
        list.addSong(song);
        final MusicPlayer player = MusicPlayer.getInstance();
        player.playList(list, 2, "mediatest3", 0);
        assertTrue(MediaTestEnv.waitFor(10000, () -> player.getPlayerState() == 102));
        File cache = new File(MediaTestEnv.dir("song"), "playCache1.wav");
        // Once it plays, more than 204800 bytes are in the cache.
        assertTrue(cache.length() > 200 << 10);
        assertEquals(75000000L, player.getDuration());
        long at = player.getElapsed();
        Thread.sleep(500);
        assertTrue(player.getElapsed() > at);
        assertEquals(600044L, player.getTotalBytes());
        // Online songs cache art under album-artist, not title-artist.
        assertTrue(MediaTestEnv.waitFor(5000, () -> "al4.jpg".equals(KeyValueStore.getInstance().get("Field Notes-Tomas Quillby"))));
        player.stop();
        // Stopping removes both the play cache and the download buffer.
        assertFalse(cache.exists());
        assertFalse(new File(MediaTestEnv.dir("song"), "buffer.tmp").exists());
    }

    @Test
    public void previousButtonPlaysThePreviousTrack() throws Exception {
        final SongInfo one = local("five", 3000);
        SongList list = new SongList("mediatest4");
        list.addSong(one);
        list.addSong(local("six", 3000));
        list.addSong(local("seven", 3000));
        final MusicPlayer player = MusicPlayer.getInstance();
        player.setPlayMode(1);
        // Starts on the second song, so previous leads to the first.
        player.playList(list, 2, "mediatest4", 1);
        TrackView previous = new TrackView();
        previous.spacing = 104;
        MessageDispatcher.enqueue(previous);
        assertTrue(MediaTestEnv.waitFor(3000, () -> player.getCurrentTrack() == one && player.getPlayerState() == 102));
        player.stop();
    }

    @Test
    public void playingIntoTheCurrentListKeepsItsSongs() throws Exception {
        SongList current = PlaylistManager.getInstance().getCurrentList();
        SongInfo first = local("eight", 2000);
        current.addSong(first);
        int size = current.size();
        SongInfo song = local("nine", 2000);
        MusicPlayer player = MusicPlayer.getInstance();
        // The song goes into the current list and the songs already there stay.
        player.playTrack(song, 1, PlaylistManager.recentListName);
        assertSame(song, player.getCurrentTrack());
        assertEquals(size + 1, current.size());
        assertTrue(current.indexOf(first) != -1);
        player.stop();
    }

    @Test
    public void onlineSongWhoseUrlHasNoDotStillStarts() throws Exception {
        SongInfo song = online("http://localhost:14001/music/s07", "No Dot");
        SongList list = new SongList("mediatest5");
        list.addSong(song);
        MusicPlayer player = MusicPlayer.getInstance();
        player.playList(list, 2, "mediatest5", 0);
        // 100 is the state stop leaves; a URL with no suffix must still get past it.
        assertTrue(player.getPlayerState() != 100);
        player.stop();
    }

    /** Holding the next-song button (level 2) moves the held position 2 s forward, the previous-song button back. */
    @Test
    public void holdingNextSeeksForwardAndHoldingPreviousBack() throws Exception {
        SongList list = new SongList("mediatest6");
        list.addSong(local("ten", 10000));
        final MusicPlayer player = MusicPlayer.getInstance();
        player.playList(list, 2, "mediatest6", 0);
        assertTrue(MediaTestEnv.waitFor(3000, () -> player.getElapsed() > 0));
        MainMenu menu = MainMenu.getInstance();
        menu.handleSelect(2, 2);
        assertTrue(MediaTestEnv.waitFor(3000, () -> player.getPlayerState() == 106 && !player.active));
        final long ahead = player.getElapsed();
        // Elapsed was under 1 s before the hold, so 2 s ahead lands between 2 and 3 s.
        assertTrue(ahead > 2000000L && ahead < 3000000L);
        menu.handleSelect(2, 0);
        // Exact equality: the held position stays put, so the previous button takes off exactly
        // 2000000 µs.
        assertTrue(MediaTestEnv.waitFor(3000, () -> player.getElapsed() == ahead - 2000000L));
        player.stop();
    }

    /**
     * A pause the user made outlasts the device going away and coming back (the audio stand-in
     * sends no device events, so the player's callbacks are made here as a device would), and a
     * song whose player gives no duration resumes where it was paused or held.
     */
    @Test
    public void pausedLocalSongStaysPausedAndResumesWhereItWas() throws Exception {
        local("eleven", 10000);
        MediaPlayerTask task = new MediaPlayerTask("file:///e/QQMusic/song/eleven.wav", null);
        assertTrue(task.play());
        // The strings are the Player event names a device would send.
        task.playerUpdate(task.player, "deviceUnavailable", null);
        assertEquals(103, task.playState);
        task.playerUpdate(task.player, "deviceAvailable", null);
        assertEquals(102, task.playState);
        task.pausePlayback();
        task.playerUpdate(task.player, "deviceUnavailable", null);
        task.playerUpdate(task.player, "deviceAvailable", null);
        assertEquals(103, task.playState);
        Field duration = MediaPlayerTask.class.getDeclaredField("duration");
        duration.setAccessible(true);
        // Forces the path for a player that gives no duration.
        duration.setLong(task, Player.TIME_UNKNOWN);
        task.resumePlayback();
        Thread.sleep(300);
        task.pausePlayback();
        long at = task.getMediaTime();
        // 300 ms of play is over 250000 µs, leaving 50 ms for timing slack.
        assertTrue(at > 250000L);
        task.resumePlayback();
        assertTrue(task.getMediaTime() >= at);
        task.holdForward(1000000L);
        task.resumeFromHold();
        assertTrue(task.getMediaTime() >= at + 1000000L);
        task.release();
    }

    /** Previewing the next shuffled track again and again (each play mode pick does) never hangs. */
    @Test(timeout = 10000)
    public void shuffleKeepsFindingANextTrack() throws Exception {
        SongList list = new SongList("mediatest7");
        list.addSong(local("twelve", 3000));
        list.addSong(local("thirteen", 3000));
        list.addSong(local("fourteen", 3000));
        MusicPlayer player = MusicPlayer.getInstance();
        player.setPlayMode(1);
        player.playList(list, 2, "mediatest7", 0);
        player.stop();
        // Each setPlayMode(3) picks a next track again; with three songs there is always another,
        // and the timeout turns a hang into a failure.
        for (int i = 0; i < 6; i++) {
            player.setPlayMode(3);
            assertNotSame(player.getCurrentTrack(), player.nextTrack);
        }
        player.setPlayMode(1);
    }

    /** An online song whose address has a query: the cache files keep the suffix, the request keeps the query. */
    @Test
    public void onlineSongWhoseUrlHasAQueryKeepsItsSuffixAndParameters() throws Exception {
        // Port 0 takes a free loopback port; the socket timeout makes accept fail instead of
        // hanging.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            server.setSoTimeout(10000);
            SongInfo song = online("http://127.0.0.1:" + server.getLocalPort() + "/music/s07.wav?from=list", "Query");
            SongList list = new SongList("mediatest8");
            list.addSong(song);
            File cache = new File(MediaTestEnv.dir("song"), "playCache1.wav");
            cache.delete();
            MusicPlayer player = MusicPlayer.getInstance();
            player.playList(list, 2, "mediatest8", 0);
            // The cache file exists as soon as playList returns, before the request is served.
            assertTrue(cache.exists());
            try (Socket s = server.accept()) {
                String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                // The query arrives whole, and the added uid parameter joins it with "&".
                assertTrue(line, line.contains("/music/s07.wav?from=list&uid="));
            }
            player.stop();
        }
    }

    /** A start that fails with a media error without a message releases the stream and its cache files. */
    @Test
    public void onlineStartFailingWithoutAMessageReleasesTheStream() throws Exception {
        OnlineMusicPlayer online = new OnlineMusicPlayer("http://music.example:14001/music/s07.wav", "s07", null);
        Player failing = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] {Player.class}, (p, m, a) -> {
            if (m.getName().equals("start")) {
                throw new MediaException();
            }
            // Any int method answers PREFETCHED and any long 0; boolean methods would throw on the
            // null.
            return m.getReturnType() == int.class ? Player.PREFETCHED : m.getReturnType() == long.class ? (Object) 0L : null;
        });
        // The player's own cache player is closed before being swapped out, so it is not left
        // open.
        Field buffer = OnlineMusicPlayer.class.getDeclaredField("cacheAPlayer");
        buffer.setAccessible(true);
        ((Player) buffer.get(online)).close();
        buffer.set(online, failing);
        OnlineMusicPlayer.setSwitchPending(online, true);
        online.playerUpdate(failing, "error", null);
        assertEquals(100, online.playState);
        assertFalse(new File(MediaTestEnv.dir("song"), "playCache1.wav").exists());
    }

    /** An online song at the given address, as a list page gives it. */
    private static SongInfo online(String url, String title) {
        RecordHeader r = new RecordHeader();
        r.streamUrl = url;
        r.songTitle = title;
        // Chained assignment: every other field is the empty string.
        r.artistName = r.songName = r.streamSize = r.albumName = r.hqUrl = r.hqSize = "";
        SongInfo song = new SongInfo();
        song.loadFrom(r);
        song.setType(1);
        return song;
    }
}
