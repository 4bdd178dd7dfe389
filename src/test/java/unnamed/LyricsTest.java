package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Synced lyrics and album art for the playing song, with the server stand-in. */
public class LyricsTest {

    @BeforeClass
    public static void device() throws Exception {
        MediaTestEnv.init();
        // Creates the menu whose caption bar lineAt reads.
        MainMenu.getInstance();
    }

    /** Starts a local song (title, then artist) through MusicPlayer. */
    static SongInfo play(String title, String artist, int millis) throws Exception {
        // The title becomes the file name; the key's file URL names the same file under the root
        // "e".
        File f = MediaTestEnv.writeWav(new File(MediaTestEnv.dir("song"), title + ".wav"), millis);
        SongInfo song = new SongInfo();
        song.setTitle(title);
        song.setArtist(artist);
        song.setType(3);
        song.setKey("file:///e/QQMusic/song/" + f.getName());
        SongList list = new SongList("lyricstest");
        list.addSong(song);
        MusicPlayer.getInstance().setPlayMode(1);
        MusicPlayer.getInstance().playList(list, 2, "lyricstest", 0);
        return song;
    }

    /** The lyric line the now-playing screen shows after the player is paused at the time. */
    static int lineAt(long micros) throws Exception {
        MusicPlayer player = MusicPlayer.getInstance();
        // Paused first so the elapsed time cannot move between the skip and the panel update.
        player.pause();
        // Times are in microseconds; skipping by the difference lands on micros. At 500000, a
        // target of 12300000 skips 11800000.
        player.skipForward(micros - player.getElapsed());
        Field f = MainMenu.class.getDeclaredField("captionBar");
        f.setAccessible(true);
        LyricPanel panel = ((CaptionBar) f.get(MainMenu.getInstance())).lyricPanel;
        panel.update();
        Field i = LyricPanel.class.getDeclaredField("currentIndex");
        i.setAccessible(true);
        return i.getInt(panel);
    }

    @Test
    public void serverLyricsAreKeptAsLrcAndFollowThePlayingSong() throws Exception {
        // Deleted first so the wait only passes on a new download.
        final File lrc = new File(MediaTestEnv.dir("lrc"), "Old Mill Road-Tomas Quillby.lrc");
        lrc.delete();
        play("Old Mill Road", "Tomas Quillby", 20000);
        assertTrue(MediaTestEnv.waitFor(5000, () -> lrc.length() > 0));
        String text = new String(Files.readAllBytes(lrc.toPath()), "UTF-8");
        assertTrue(text.contains("[00:12.50]Still the road remembers every boot in the mud"));
        assertEquals(0, PlaybackController.getLyricState());
        // The line stamped 00:12.50 is index 2: current at 12.6 s, not yet at 12.3 s.
        assertEquals(1, lineAt(12300000L));
        assertEquals(2, lineAt(12600000L));
        MusicPlayer.getInstance().stop();
    }

    @Test
    public void timingShiftIsKeptInTheLrcFileAndDeleteRemovesIt() throws Exception {
        final File lrc = new File(MediaTestEnv.dir("lrc"), "Lantern Test-Nobody.lrc");
        FileOutputStream out = new FileOutputStream(lrc);
        out.write("[ti:Lantern Test]\n[00:01.00]first line\n[00:03.00]second line\n".getBytes("UTF-8"));
        out.close();
        play("Lantern Test", "Nobody", 5000);
        assertTrue(MediaTestEnv.waitFor(3000, () -> PlaybackController.getLyricState() == 0));
        // Two advances write an offset of 1000, so each adds 500 ms.
        PlaybackController.getInstance().advance();
        PlaybackController.getInstance().advance();
        MusicPlayer.getInstance().stop();
        // With no offset tag in the file, the new one is written first, ahead of the title tag.
        assertTrue(MediaTestEnv.waitFor(3000,
            () -> new String(Files.readAllBytes(lrc.toPath()), "UTF-8").startsWith("[offset:1000]")));
        play("Lantern Test", "Nobody", 5000);
        assertTrue(MediaTestEnv.waitFor(3000, () -> PlaybackController.getLyricState() == 0));
        // The second play reads the shift back from the file.
        assertEquals(1000L, PlaybackController.getInstance().getShift());
        PlaybackController.getInstance().deleteLyrics();
        assertTrue(MediaTestEnv.waitFor(3000, () -> !lrc.exists()));
        MusicPlayer.getInstance().stop();
        PlaybackController.getInstance().reset();
        PlaybackController.getInstance().deleteLyrics();
    }

    @Test
    public void albumArtIsFetchedAndCached() throws Exception {
        final File art = new File(MediaTestEnv.dir("album"), "al4.jpg");
        play("Small Hours", "Tomas Quillby", 3000);
        // The art is cached for this local song under title-artist.
        assertTrue(MediaTestEnv.waitFor(5000, () -> art.length() > 0));
        assertTrue(MediaTestEnv.waitFor(3000,
            () -> "al4.jpg".equals(KeyValueStore.getInstance().get("Small Hours-Tomas Quillby"))));
        // Opened with false, so a missing store throws instead of being created.
        RecordStore rs = RecordStore.openRecordStore("albumArt", false);
        assertTrue(rs.getNumRecords() > 0);
        rs.closeRecordStore();
        MusicPlayer.getInstance().stop();
    }

    @Test
    public void lyricsOfSongAfterSongAllLoad() throws Exception {
        String[][] songs = {{"Paper Moon Parade", "Mira Lanting"}, {"Quiet Harbour", "Mira Lanting"},
            {"Rowing Home", "The Lantern Rowers"}, {"Circuit Bloom", "Ivo Sennet"}};
        for (final String[] s : songs) {
            final File lrc = new File(MediaTestEnv.dir("lrc"), s[0] + "-" + s[1] + ".lrc");
            lrc.delete();
            play(s[0], s[1], 3000);
            // The message names the song whose lyrics did not arrive.
            assertTrue(s[0], MediaTestEnv.waitFor(5000, () -> lrc.length() > 0));
        }
        MusicPlayer.getInstance().stop();
    }

    /** A timing shift rewrites the offset tag in place when a title tag comes before it. */
    @Test
    public void timingShiftKeepsTheTagsBeforeTheOffset() throws Exception {
        final File lrc = new File(MediaTestEnv.dir("lrc"), "Lamp Test-Nobody.lrc");
        FileOutputStream out = new FileOutputStream(lrc);
        out.write("[ti:Lamp Test]\n[offset:200]\n[00:01.00]first line\n".getBytes("UTF-8"));
        out.close();
        play("Lamp Test", "Nobody", 5000);
        assertTrue(MediaTestEnv.waitFor(3000, () -> PlaybackController.getLyricState() == 0));
        PlaybackController.getInstance().advance();
        PlaybackController.getInstance().advance();
        MusicPlayer.getInstance().stop();
        // 200 plus two 500 ms steps is 1200; the title tag and the lyric line are left as they
        // were.
        assertTrue(MediaTestEnv.waitFor(3000, () -> new String(Files.readAllBytes(lrc.toPath()), "UTF-8")
            .equals("[ti:Lamp Test]\n[offset:1200]\n[00:01.00]first line\n")));
    }
}
