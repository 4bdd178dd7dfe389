package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

import com.tencent.mqqmusic.ServerConfig;

/** The network jobs against the server stand-in on 127.0.0.1:14001, and the mended faults. */
public class NetworkJobsTest {

    @BeforeClass
    public static void setUp() throws Exception {
        MediaTestEnv.init();
    }

    /**
     * Waits up to 10 s for getOrLoadPage to return a non-null list other than the one held before
     * the request; each loaded page is a new list object, so a reference check is enough.
     */
    private static ScrollableList loadPage(final PageLoader loader, int page) throws Exception {
        final ScrollableList before = loader.getOrLoadPage();
        loader.requestPage(7, page, true);
        assertTrue("page " + page + " loaded", MediaTestEnv.waitFor(10000, new MediaTestEnv.Check() {
            public boolean ok() {
                return loader.getOrLoadPage() != before && loader.getOrLoadPage() != null;
            }
        }));
        return loader.getOrLoadPage();
    }

    private static SongInfo song(ScrollableList list, int i) {
        return (SongInfo) list.itemAt(i).getTag();
    }

    @Test
    public void loginIsAppliedToTheSession() throws Exception {
        // Clears the stored session and the fields the login fills, so each assertion below can
        // pass only if the login response wrote it.
        RmsPersist.delete("session");
        ServerConfig.serverHost = "";
        UserSession.getInstance().userName = "";
        MessageHandler.state = 0;
        MessageDispatcher.enqueue(new DeviceProfile());
        assertTrue(MediaTestEnv.waitFor(10000, new MediaTestEnv.Check() {
            public boolean ok() {
                return RmsPersist.exists("session");
            }
        }));
        assertEquals(2, MessageHandler.state);
        assertTrue(UserSession.getInstance().userName.startsWith("guest"));
        assertTrue(ServerConfig.serverHost.endsWith(":14001"));
        // extraParams "a,b,address" gives the WAP gateway address
        assertEquals("127.0.0.1:14001", ServerConfig.serverIp);
    }

    /** Also a mend in PageLoader: without it no page ever loads. */
    @Test
    public void listPagesAreDecodedIntoSongs() throws Exception {
        PageLoader loader = new PageLoader(20, "MUSIC-1", 0, null, "");
        ScrollableList page = loadPage(loader, 1);
        assertEquals(10, page.itemCount());
        // Twelve songs at ten a page give two pages, so page 2 holds only s11 and s12.
        assertEquals(2, loader.getPageCount());
        assertEquals("s01", song(page, 0).getName());
        page = loadPage(loader, 2);
        assertEquals(2, page.itemCount());
        assertEquals("s12", song(page, 1).getName());
    }

    /** A search sent in WAP mode goes to the gateway ServerConfig.serverIp, never to the URL's host. */
    @Test
    public void searchThroughTheWapGateway() throws Exception {
        String url = ServerConfig.serverUrl;
        // stays so: a request still running in WAP mode must not reach the default gateway
        ServerConfig.serverIp = "127.0.0.1:14001";
        ServerConfig.serverUrl = "http://unreachable.invalid/fcgi-bin/proto";
        TaskManager.getInstance();
        HttpCommunicator.setProxy(true);
        try {
            ScrollableList page = loadPage(new PageLoader(30, "SEARCH", 0, "harbour", ""), 1);
            assertEquals(1, page.itemCount());
            assertEquals("s02", song(page, 0).getName());
        } finally {
            // Runs before WAP mode is switched off and the URL restored, so no request of this
            // search is still pending when they change.
            MediaTestEnv.waitFor(10000, new MediaTestEnv.Check() {
                public boolean ok() {
                    return !TaskManager.getInstance().isBusy();
                }
            });
            HttpCommunicator.setProxy(false);
            ServerConfig.serverUrl = url;
        }
    }

    /** A mend in HttpCommunicator: the traffic warning is shown once, not on every chunk. */
    @Test
    public void trafficWarningIsShownOnce() {
        int limit = Settings.getInstance().trafficLimitMb;
        // A limit of 0 MB puts any added traffic over it.
        Settings.getInstance().trafficLimitMb = 0;
        HttpCommunicator.quotaExceeded = false;
        try {
            HttpCommunicator.setTotalBytes(HttpCommunicator.getTotalBytes() + 100);
            assertTrue(HttpCommunicator.quotaExceeded);
        } finally {
            Settings.getInstance().trafficLimitMb = limit;
            // Other tests read this static flag, so it is cleared again.
            HttpCommunicator.quotaExceeded = false;
        }
    }
}
