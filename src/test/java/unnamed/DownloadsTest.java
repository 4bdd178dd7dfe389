package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** Downloads from the server stand-in in 100 KiB range chunks, the queue and its RMS copy. */
public class DownloadsTest {
    static final String BASE = "http://music.example:14001/music/";

    @BeforeClass
    public static void device() throws Exception {
        MediaTestEnv.init();
    }

    /** An online song as a list row gives it (standard and high quality URLs). */
    static SongInfo song(String id, String title, String artist) {
        return song(BASE, id, title, artist);
    }

    static SongInfo song(String base, String id, String title, String artist) {
        RecordHeader r = new RecordHeader();
        // The standard URL. hqUrl below adds "-hq"; quality 0 in createTask downloads that one, 1
        // the standard file.
        r.streamUrl = base + id + ".wav";
        r.songTitle = title;
        r.artistName = artist;
        r.songName = id;
        r.streamSize = "";
        r.albumName = "";
        r.hqUrl = base + id + "-hq.wav";
        r.hqSize = "";
        SongInfo s = new SongInfo();
        s.loadFrom(r);
        s.setType(1);
        return s;
    }

    static byte[] served(String file) throws Exception {
        // Fetched straight from port 14001 to get the bytes each download must match.
        return read(new URL("http://127.0.0.1:14001/music/" + file).openStream());
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) != -1; ) {
            out.write(b, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static void send(DownloadTask task, int command) {
        DownloadTaskMessage r = new DownloadTaskMessage(task);
        r.spacing = command;
        MessageDispatcher.enqueue(r);
    }

    static File tmp(DownloadTask task) {
        return new File(MediaTestEnv.dir("song"), task.getTaskName() + ".tmp");
    }

    /**
     * A server in front of the stand-in that holds the third range request until opened: two
     * chunks are in the .tmp file and the third is on its way, on a fast machine or a slow one.
     */
    static final class Gate implements HttpHandler {
        final CountDownLatch held = new CountDownLatch(1);
        final CountDownLatch open = new CountDownLatch(1);
        final AtomicInteger requests = new AtomicInteger();
        final String base;

        Gate() throws IOException {
            // Port 0 lets the system pick a free port.
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", this);
            // A cached pool gives each request its own thread, so the held third request does not
            // block others.
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/music/";
        }

        public void handle(HttpExchange ex) throws IOException {
            // The first two requests pass through. Only the third blocks until open is counted
            // down.
            if (requests.incrementAndGet() == 3) {
                held.countDown();
                try {
                    open.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:14001" + ex.getRequestURI()).openConnection();
            c.setRequestProperty("Range", ex.getRequestHeaders().getFirst("Range"));
            byte[] body = read(c.getInputStream());
            ex.getResponseHeaders().set("Content-Type", c.getContentType());
            ex.getResponseHeaders().set("Content-Range", c.getHeaderField("Content-Range"));
            ex.sendResponseHeaders(c.getResponseCode(), body.length);
            ex.getResponseBody().write(body);
            ex.close();
        }
    }

    /** Pauses from the downloads list while the gate holds the third chunk, then opens the gate. */
    static long pauseMidway(final DownloadTask task, Gate gate) throws Exception {
        assertTrue(gate.held.await(10, TimeUnit.SECONDS));
        // Command 7 pauses. States 4 and 5 both count as stopped.
        send(task, 7);
        assertTrue(MediaTestEnv.waitFor(3000, () -> (task.getState() == 4 || task.getState() == 5) && !task.running));
        assertTrue(tmp(task).exists());
        long size = tmp(task).length();
        // Strictly between 0 and the total: a partial file, with the held chunk not yet written.
        assertTrue(size > 0 && size < task.getTotalSize());
        // Opened only after the pause, so the held handler thread can finish.
        gate.open.countDown();
        return size;
    }

    static long resumedFrom(DownloadTask task) throws Exception {
        Field f = DownloadTask.class.getDeclaredField("connection");
        f.setAccessible(true);
        // The range start of the task's current connection shows the byte where it resumed.
        return ((TimedRequest) f.get(task)).getRangeStart();
    }

    @Test
    public void downloadCompletesOverRangeChunks() throws Exception {
        final DownloadTask task = DownloadManager.getInstance().createTask(song("s05", "Salt and Cedar", "The Lantern Rowers"), 1);
        assertTrue(MediaTestEnv.waitFor(20000, () -> task.getState() == 6));
        File done = new File(MediaTestEnv.dir("song"), "Salt and Cedar-The Lantern Rowers.wav");
        assertArrayEquals(served("s05.wav"), Files.readAllBytes(done.toPath()));
        // More than five 100 KiB chunks (512000 bytes), so several range requests were needed.
        assertTrue(done.length() > 5 * 102400);
        assertFalse(tmp(task).exists());
        // A finished task turns into type 3, keyed by the file URL of the saved song.
        assertEquals(3, task.getTaskInfo().getType());
        assertEquals("file:///e/QQMusic/song/Salt and Cedar-The Lantern Rowers.wav", task.getTaskInfo().getKey());
    }

    @Test
    public void pausedDownloadResumesWhereTheTmpFileEnds() throws Exception {
        Gate gate = new Gate();
        final DownloadTask task = DownloadManager.getInstance().createTask(song(gate.base, "s08", "Circuit Bloom", "Ivo Sennet"), 0);
        long size = pauseMidway(task, gate);
        // After 300 ms the length is unchanged, so nothing was written after the pause.
        Thread.sleep(300);
        assertEquals(size, tmp(task).length());
        // Command 8 resumes.
        send(task, 8);
        assertTrue(MediaTestEnv.waitFor(20000, () -> task.getState() == 6));
        // Resumed from the .tmp length, not from 0.
        assertEquals(size, resumedFrom(task));
        File done = new File(MediaTestEnv.dir("song"), task.getTaskName() + ".wav");
        assertArrayEquals(served("s08-hq.wav"), Files.readAllBytes(done.toPath()));
    }

    @Test
    public void queueComesBackPausedFromRmsAndResumes() throws Exception {
        DownloadManager manager = DownloadManager.getInstance();
        Gate gate = new Gate();
        DownloadTask task = manager.createTask(song(gate.base, "s09", "Night Tram", "Ivo Sennet"), 1);
        long size = pauseMidway(task, gate);
        // Put straight into the queue, so it is saved without ever having started.
        DownloadTask unstarted = new DownloadTask(song("s10", "Pixel Rain", "Ivo Sennet"), 1);
        manager.getQueue().add(unstarted);
        manager.flushQueue();
        // Loading replaces the queue entries with new objects read from RMS, hence assertNotSame.
        manager.loadQueue();
        final DownloadTask restored = (DownloadTask) manager.getQueue().get(manager.getQueue().indexOf(task));
        assertNotSame(task, restored);
        // Both a paused and an unstarted task come back in state 5.
        assertEquals(5, restored.getState());
        DownloadTask fresh = (DownloadTask) manager.getQueue().get(manager.getQueue().indexOf(unstarted));
        assertEquals(5, fresh.getState());
        assertEquals(1, fresh.getTaskInfo().getType());
        send(restored, 8);
        assertTrue(MediaTestEnv.waitFor(20000, () -> restored.getState() == 6));
        assertEquals(size, resumedFrom(restored));
        File done = new File(MediaTestEnv.dir("song"), "Night Tram-Ivo Sennet.wav");
        assertArrayEquals(served("s09.wav"), Files.readAllBytes(done.toPath()));
    }

    @Test
    public void forcedStartPutsTheRunningDownloadBackInTheQueue() throws Exception {
        Gate gate = new Gate();
        final DownloadTask first = DownloadManager.getInstance().createTask(song(gate.base, "s01", "Paper Moon Parade", "Mira Lanting"), 0);
        assertTrue(gate.held.await(10, TimeUnit.SECONDS));
        final DownloadTask second = new DownloadTask(song("s02", "Quiet Harbour", "Mira Lanting"), 1);
        // Added by hand, so it needs the manager as listener to be run like a queued task.
        second.setListener(DownloadManager.getInstance());
        DownloadManager.getInstance().getQueue().add(second);
        // Command 1 starts it at once while the first download is held at the gate.
        send(second, 1);
        assertTrue(MediaTestEnv.waitFor(3000, () -> second.getState() != 1));
        // The first task must still finish after the gate opens, so it went back into the queue.
        gate.open.countDown();
        assertTrue(MediaTestEnv.waitFor(20000, () -> second.getState() == 6 && first.getState() == 6));
        assertArrayEquals(served("s01-hq.wav"),
            Files.readAllBytes(new File(MediaTestEnv.dir("song"), first.getTaskName() + ".wav").toPath()));
    }

    /**
     * A download whose .tmp name is taken by a folder, or whose server answers 302 without a
     * Location, fails and frees the queue for the next one.
     */
    @Test
    public void downloadThatCannotGoOnFailsAndTheQueueMovesOn() throws Exception {
        SongInfo blocked = song("s03", "Static Hearts", "Mira Lanting");
        // A folder with a file inside takes the .tmp name, so the temp file cannot be made.
        File folder = tmp(new DownloadTask(blocked, 1));
        assertTrue(new File(folder, "keep").mkdirs());
        final DownloadTask first = DownloadManager.getInstance().createTask(blocked, 1);
        // State 7 is failed. The task must also have stopped running.
        assertTrue(MediaTestEnv.waitFor(5000, () -> first.getState() == 7 && !first.running));

        final AtomicInteger hits = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            hits.incrementAndGet();
            // 302 with no Location and no body.
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        server.start();
        final DownloadTask moved = DownloadManager.getInstance().createTask(
            song("http://127.0.0.1:" + server.getAddress().getPort() + "/music/", "s04", "Rowing Home", "The Lantern Rowers"), 1);
        final DownloadTask next = DownloadManager.getInstance().createTask(song("s06", "Old Mill Road", "Tomas Quillby"), 1);
        assertTrue(MediaTestEnv.waitFor(5000, () -> moved.getState() == 7));
        // Exactly one hit: the failed answer is not retried.
        assertEquals(1, hits.get());
        // The next task still completes, so the queue moved on.
        assertTrue(MediaTestEnv.waitFor(20000, () -> next.getState() == 6));
        server.stop(0);
    }

    /** Records how a request ended: 1 done, 2 failed. */
    static final class Outcome implements NodeChangeListener {
        final AtomicInteger end = new AtomicInteger();
        public void onCompleted(HttpRequest a, HttpRequest b) { end.set(1); }
        public void onFailed(HttpRequest a, HttpRequest b) { end.set(2); }
        public boolean onStage(HttpRequest a, HttpRequest b, int at) { return true; }
        public void onTimeout(HttpRequest a, HttpRequest b) { }
    }

    /** A sink that cannot be written (a full card) fails the ranged download, not reports it done. */
    @Test
    public void failedWriteFailsTheDownload() throws Exception {
        final Outcome outcome = new Outcome();
        HttpRequest request = new HttpRequest(BASE + "s07.wav", null, outcome, true);
        request.setCached(true);
        request.setOutputStream(new OutputStream() {
            // Accepts 50000 bytes, then every write throws.
            int room = 50000;
            public void write(int b) throws IOException {
                if (--room < 0) {
                    throw new IOException("card full");
                }
            }
        });
        TaskManager.getInstance().createTask(request, true, 0, -1L);
        assertTrue(MediaTestEnv.waitFor(20000, () -> outcome.end.get() != 0));
        // 2 is failed: the write error must not be reported as done.
        assertEquals(2, outcome.end.get());
    }

    /** The network mode chosen in the settings while a chunk is on its way stays chosen. */
    @Test
    public void wapChosenMidDownloadStays() throws Exception {
        Gate gate = new Gate();
        final DownloadTask task = DownloadManager.getInstance().createTask(song(gate.base, "s12", "Velvet Signal", "Ivo Sennet"), 1);
        assertTrue(gate.held.await(10, TimeUnit.SECONDS));
        // Switched while the third chunk is held, so the change lands mid-download.
        NetworkMode.setEnabled(true);
        HttpCommunicator.setProxy(true);
        try {
            gate.open.countDown();
            assertTrue(MediaTestEnv.waitFor(20000, () -> task.getState() == 6));
            assertTrue(NetworkMode.isEnabled());
            assertArrayEquals(served("s12.wav"),
                Files.readAllBytes(new File(MediaTestEnv.dir("song"), task.getTaskName() + ".wav").toPath()));
        } finally {
            // Restored in finally so later tests run in the default mode.
            NetworkMode.setEnabled(false);
            HttpCommunicator.setProxy(false);
        }
    }

    /** A finished chunk drops every code of its request from the thread's list, and only those. */
    @Test
    public void chunkCompletionDropsEveryMatchingCode() throws Exception {
        DownloadThread thread = new DownloadThread(new HttpCommunicator(5, 10));
        final TimedRequest request = new TimedRequest(BASE + "s01.wav", null, thread, new Outcome(), true, 0, 500000);
        thread.setRequest(request);
        thread.startDownload();
        // Waits until the started request has registered its own id once.
        assertTrue(MediaTestEnv.waitFor(3000, () -> request.getRequestIds().values.size() == 1));
        Integer code = Integer.valueOf(request.getId());
        // Adds an unrelated 9 and a second copy of the request's own id. Completion must drop both
        // copies and keep 9.
        request.addRequestId(9);
        request.addRequestId(code.intValue());
        thread.onCompleted(request, null);
        assertFalse(request.getRequestIds().values.contains(code));
        assertTrue(request.getRequestIds().values.contains(Integer.valueOf(9)));
        thread.stopDownload();
    }

    /** Sizes in the downloads list and the quality choice: from 1000 K on, megabytes with their tenths. */
    @Test
    public void sizesFromAThousandKShowTheTenthsOfAMegabyte() {
        assertEquals("999K", PlayerMenu.formatSize(999).toString());
        // 1125 K shows 1.0M and 1996 K shows 1.9M: the tenths are cut, not rounded.
        assertEquals("1.0M", PlayerMenu.formatSize(1125).toString());
        assertEquals("1.9M", PlayerMenu.formatSize(1996).toString());
    }
}
