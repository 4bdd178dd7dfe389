package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The online screen against the server stand-in: list pages, paging, search, playing a song, and
 * the mended play flag.
 */
public class OnlineListsTest {
    /**
     * One shared singleton screen; each test first climbs back to the root, so the page one test
     * leaves open does not affect the next.
     */
    private static PlaylistScreen screen;

    /** The headless device of UiFrameworkTest, then MediaTestEnv (server stand-in, dispatcher). */
    @BeforeClass
    public static void setUp() throws Exception {
        UiFrameworkTest.device();
        MediaTestEnv.init();
        screen = PlaylistScreen.getInstance();
        MainCanvas.getInstance().setMainPanel(screen);
    }

    /** Fires the root entry at the index and waits for the page it opens. */
    private static ScrollableList openRoot(int index) throws Exception {
        backToRoot();
        screen.getBodyPanel().setFocus(index);
        return fire();
    }

    private static void backToRoot() {
        // A last index above 0 means a list page is open; command 2013 goes back one level, so the
        // loop ends at the root.
        while (screen.getLastIndex() > 0) {
            screen.onSelect(2013);
        }
    }

    /** Sends command 2014 (play the focused row, as fire does) and waits for the page it opens. */
    private static ScrollableList fire() throws Exception {
        return await(2014);
    }

    private static ScrollableList await(int command) throws Exception {
        final ScrollableList before = screen.getBodyPanel();
        screen.onSelect(command);
        return loaded(before);
    }

    /** A page other than before is shown and its loading message is gone. */
    private static ScrollableList loaded(final ScrollableList before) throws Exception {
        assertTrue("page loaded", MediaTestEnv.waitFor(10000, new MediaTestEnv.Check() {
            public boolean ok() {
                // Checks both a new body list and no sub panel, the sub panel being where the
                // loading message is shown.
                return screen.getBodyPanel() != before && MainCanvas.getInstance().getSubPanel() == null;
            }
        }));
        return screen.getBodyPanel();
    }

    private static String name(ScrollableList list, int i) {
        return ((SongInfo) list.itemAt(i).getTag()).getDisplayTitle();
    }

    @Test
    public void rootPageAndListPages() throws Exception {
        backToRoot();
        ScrollableList root = screen.getBodyPanel();
        assertEquals("search entry, four lists, downloads", 6, root.itemCount());
        assertTrue(root.itemAt(0) instanceof TextInputScreen);

        ScrollableList categories = openRoot(2);
        assertEquals(3, categories.itemCount());
        assertTrue(categories.itemAt(0) instanceof ImageLabel);
        categories.setFocus(1);
        ScrollableList artists = fire();
        assertEquals("the first artist of Folk", "The Lantern Rowers", name(artists, 0));
        ScrollableList songs = fire();
        assertEquals(2, songs.itemCount());
        assertTrue(songs.itemAt(0) instanceof TwoLineListItem);
        // Going back needs no wait: the previous page is shown again at once, as the next line
        // checks.
        screen.onSelect(2013);
        assertEquals("back to the artists", "The Lantern Rowers", name(screen.getBodyPanel(), 0));
    }

    @Test
    public void pagingToTheNextPage() throws Exception {
        ScrollableList first = openRoot(1);
        assertEquals("ten songs a page", 10, first.itemCount());
        // Command 2018 moves to page 2 and 2017 back to page 1: twelve songs split 10 and 2.
        ScrollableList second = await(2018);
        assertEquals("twelve songs: two on page 2", 2, second.itemCount());
        assertEquals(10, await(2017).itemCount());
    }

    @Test
    public void randomSongsAndAnotherBatch() throws Exception {
        ScrollableList batch = openRoot(3);
        assertTrue(batch.itemCount() > 0);
        assertTrue(await(2015).itemCount() > 0);
    }

    private static ScrollableList search(String text) throws Exception {
        SearchBoxListener box = new SearchBoxListener();
        final ScrollableList before = screen.getBodyPanel();
        // The first command of the box starts the search; the TextBox allows up to 30 characters
        // with constraints 0, which is TextField.ANY.
        box.handleCommand(box.getCommands()[0], new TextBox("", text, 30, 0));
        return loaded(before);
    }

    @Test
    public void searchWithHitsAndWithNone() throws Exception {
        ScrollableList hits = search("moon");
        assertEquals(1, hits.itemCount());
        assertEquals("Paper Moon Parade", name(hits, 0));

        ScrollableList none = search("no such song");
        assertEquals(0, none.itemCount());
        MenuItem[] menu = screen.createMenuItems();
        assertEquals("the empty result offers a new search", 3238, menu[0].getId());
    }

    @Test
    public void fireOnASongPlaysItAndKeepsItInTheHistory() throws Exception {
        ScrollableList hits = search("harbour");
        final SongInfo song = (SongInfo) hits.itemAt(0).getTag();
        // playItem only starts the play; the current track changes later, hence the wait.
        assertTrue(PlaylistScreen.playItem(hits));
        assertTrue("playing", MediaTestEnv.waitFor(10000, new MediaTestEnv.Check() {
            public boolean ok() {
                return song.equals(MusicPlayer.getInstance().getCurrentTrack());
            }
        }));
        // Command 2024 shows the play history as a sub panel, newest song at index 0.
        screen.onSelect(2024);
        ScrollableList history = (ScrollableList) MainCanvas.getInstance().getSubPanel();
        assertEquals(song, history.itemAt(0).getTag());
        // Closes the history panel; loaded() waits for no sub panel, so a panel left open would
        // make later page loads time out.
        PlayerMenu.closePanels();
    }

    /** Waits until no play request is running, then plays the song from the online screen. */
    private static void play(SongInfo song) throws Exception {
        // Waits for the active flag to clear so each play starts after the previous one has
        // finished.
        assertTrue(MediaTestEnv.waitFor(10000, new MediaTestEnv.Check() {
            public boolean ok() {
                return !MusicPlayer.getInstance().active;
            }
        }));
        PlaylistScreen.playSongs(song, false, true);
    }

    /** A play that fails after setting the active flag left it set. */
    @Test
    public void aFailedPlayDoesNotBlockLaterPlays() throws Exception {
        // A null song makes the play fail inside playSongs; the flag must still end clear, or
        // every later play() here times out.
        play(null);
        assertFalse(MusicPlayer.getInstance().active);
    }

    /** Replaying a song from a full history dropped another song. */
    @Test
    public void replayingASongKeepsTwentyInTheHistory() throws Exception {
        SongInfo[] songs = new SongInfo[20];
        // Twenty songs fill the history; they differ only in name and share one stream URL.
        for (int i = 0; i < songs.length; i++) {
            RecordHeader r = new RecordHeader();
            r.streamUrl = "http://music.example:14001/music/s07.wav";
            r.songName = "Take " + i;
            r.songTitle = "Tomas Quillby";
            r.artistName = r.albumName = r.hqUrl = "";
            songs[i] = new SongInfo();
            songs[i].loadFrom(r);
            play(songs[i]);
        }
        // Replaying songs[5] must move it to the front without dropping another, so the count
        // stays 20.
        play(songs[5]);
        screen.onSelect(2024);
        ScrollableList history = (ScrollableList) MainCanvas.getInstance().getSubPanel();
        assertEquals(20, history.itemCount());
        assertEquals(songs[5], history.itemAt(0).getTag());
        PlayerMenu.closePanels();
    }

    /** With the player on the current list but no track in it, a play threw and nothing started. */
    @Test
    public void playingWhileTheCurrentListHasNoTrackStarts() throws Exception {
        SongList current = PlaylistManager.getInstance().getCurrentList();
        current.clear();
        // Plays index 1 of the now empty current list, which leaves no current track, as the next
        // line checks.
        MusicPlayer.getInstance().playList(current, 1, PlaylistManager.recentListName, 0);
        assertNull(MusicPlayer.getInstance().getCurrentTrack());
        RecordHeader r = new RecordHeader();
        r.streamUrl = "http://music.example:14001/music/s07.wav";
        r.songName = "First Play";
        r.songTitle = "Tomas Quillby";
        r.artistName = r.albumName = r.hqUrl = "";
        final SongInfo song = new SongInfo();
        song.loadFrom(r);
        play(song);
        assertTrue("playing", MediaTestEnv.waitFor(10000, new MediaTestEnv.Check() {
            public boolean ok() {
                return song.equals(MusicPlayer.getInstance().getCurrentTrack());
            }
        }));
        PlayerMenu.closePanels();
    }
}
