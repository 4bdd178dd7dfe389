/*
 * A stand-in for the program's music server, which cannot be had. It is not part of the program:
 * it serves a small invented catalogue (stubs/catalogue.txt) on 127.0.0.1:14001 so that the
 * program's online jobs can run on this machine. It speaks the protocol as the client code in
 * src/main writes and reads it:
 *   POST /fcgi-bin/proto  request frames (CapPacket.encode), answered with reply frames
 *                         (ProtocolStack.decode): kind 10 session, 0 group lists, 3 search,
 *                         4 random songs, 1 lyrics / lyric search / album art path
 *   POST /feedback        FeedbackForm's form, appended to <data>/feedback.txt
 *   POST /stat            StatUploader's statistics, appended to <data>/stat.txt
 *   GET  /music/<id>.wav, /music/<id>-hq.wav   the songs as generated WAV, with range requests
 *   GET  /art/<key>_<size>.jpg                 album and artist pictures, generated JPEG
 * Everything else gets an HTTP error status. Each request served is logged as one line on stdout.
 *
 * Start: java stubs/java/stubserver/MusicServer.java [port]   (or, after the build,
 *        java -cp target/test-classes stubserver.MusicServer [port]); tests call MusicServer.start(port).
 * Settings (system properties): stub.userType (0 default; 1 or 9 show the upgrade prompts),
 *   stub.catalogue (default stubs/catalogue.txt), stub.data (default target/stubserver),
 *   stub.gzip (replies longer than this many bytes are sent compressed; default 1024, 0 = never).
 * Plain JDK, Java 8 source.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

public final class MusicServer {

    public static final int DEFAULT_PORT = 14001;
    static final String PROTO_PATH = "/fcgi-bin/proto";
    static final String FEEDBACK_PATH = "/feedback";
    static final String STAT_PATH = "/stat";

    /** Frame header values the client writes (AbstractPacket) and the reply repeats. */
    static final int COMMAND = 2;
    static final int VERSION = 63;
    static final int TERMINATOR = 3;
    /** The most records one reply carries; the count goes out in one byte. */
    static final int MAX_RECORDS = 100;
    static final int STD_RATE = 8000;
    static final int HQ_RATE = 16000;

    private static final Map<Integer, MusicServer> RUNNING = new HashMap<Integer, MusicServer>();

    private final Catalogue catalogue;
    private final int port;
    private final int userType;
    private final int gzipOver;
    private final File dataDir;
    private final ServerSocket socket;
    private final AtomicInteger nextUser = new AtomicInteger(10001);
    private final Random random = new Random();

    private MusicServer(int port) throws IOException {
        this.port = port;
        catalogue = Catalogue.load(new File(System.getProperty("stub.catalogue", "stubs/catalogue.txt")));
        userType = Integer.parseInt(System.getProperty("stub.userType", "0").trim());
        gzipOver = Integer.parseInt(System.getProperty("stub.gzip", "1024").trim());
        dataDir = new File(System.getProperty("stub.data", "target/stubserver"));
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", DEFAULT_PORT);
        MusicServer server = new MusicServer(port);
        server.logStart();
        server.acceptLoop();
    }

    /**
     * Starts the stand-in in this JVM on the given port (daemon threads) and returns once it
     * listens. A second call for the same port does nothing; so does a call when another process's
     * stand-in already holds the port.
     */
    public static synchronized void start(int port) throws IOException {
        if (RUNNING.containsKey(Integer.valueOf(port))) {
            return;
        }
        final MusicServer server;
        try {
            server = new MusicServer(port);
        } catch (BindException e) {
            System.out.println("[stub] port " + port + " is in use; using the server already there");
            RUNNING.put(Integer.valueOf(port), null);
            return;
        }
        RUNNING.put(Integer.valueOf(port), server);
        Thread t = new Thread(new Runnable() {
            public void run() {
                server.acceptLoop();
            }
        }, "stub-music-server-" + port);
        t.setDaemon(true);
        t.start();
        server.logStart();
    }

    private void logStart() {
        log("music server stand-in on http://127.0.0.1:" + port + " (" + catalogue.songs.size() + " songs, user type "
                + userType + "); feedback and statistics go to " + dataDir.getPath());
    }

    private void acceptLoop() {
        while (true) {
            final Socket s;
            try {
                s = socket.accept();
            } catch (IOException e) {
                log("accept failed: " + e);
                return;
            }
            Thread t = new Thread(new Runnable() {
                public void run() {
                    handle(s);
                }
            }, "stub-conn");
            t.setDaemon(true);
            t.start();
        }
    }

    // ------------------------------------------------------------------ HTTP

    /** One request per connection; the reply closes it. */
    private void handle(Socket s) {
        Request req = null;
        try {
            s.setSoTimeout(30000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            try {
                req = Request.read(in);
            } catch (HttpError e) {
                reply(out, e.status, "text/plain", null, e.getMessage().getBytes(StandardCharsets.UTF_8));
                log("? ? -> " + e.status + " " + e.getMessage());
                return;
            }
            if (req == null) {
                return;
            }
            req.localAddress = s.getLocalAddress().getHostAddress();
            try {
                route(req, out);
            } catch (HttpError e) {
                reply(out, e.status, "text/plain", null, e.getMessage().getBytes(StandardCharsets.UTF_8));
                log(req.method + " " + req.target + " -> " + e.status + " " + e.getMessage());
            }
        } catch (IOException e) {
            log((req == null ? "?" : req.method + " " + req.target) + " -> connection ended: " + e);
        } finally {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }

    private void route(Request req, OutputStream out) throws IOException {
        String path = req.path;
        if (path.equals(PROTO_PATH) || path.equals(FEEDBACK_PATH) || path.equals(STAT_PATH)) {
            if (!req.method.equals("POST")) {
                throw new HttpError(405, "only POST here");
            }
            if (path.equals(PROTO_PATH)) {
                protocol(req, out);
            } else if (path.equals(FEEDBACK_PATH)) {
                feedback(req, out);
            } else {
                statistics(req, out);
            }
        } else if (path.startsWith("/music/") || path.startsWith("/art/")) {
            if (!req.method.equals("GET")) {
                throw new HttpError(405, "only GET here");
            }
            if (path.startsWith("/music/")) {
                song(req, out);
            } else {
                picture(req, out);
            }
        } else {
            throw new HttpError(404, "no such path: " + path);
        }
    }

    private static void reply(OutputStream out, int status, String type, Map<String, String> headers, byte[] body)
            throws IOException {
        writeHead(out, status, type, headers, body.length);
        out.write(body);
        out.flush();
    }

    private static void writeHead(OutputStream out, int status, String type, Map<String, String> headers, long length)
            throws IOException {
        StringBuilder h = new StringBuilder();
        h.append("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
        h.append("Content-Type: ").append(type).append("\r\n");
        h.append("Content-Length: ").append(length).append("\r\n");
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
            }
        }
        h.append("Connection: close\r\n\r\n");
        out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String reason(int status) {
        switch (status) {
        case 200: return "OK";
        case 206: return "Partial Content";
        case 400: return "Bad Request";
        case 404: return "Not Found";
        case 405: return "Method Not Allowed";
        case 413: return "Payload Too Large";
        case 416: return "Range Not Satisfiable";
        default: return "Error";
        }
    }

    /** The base URL the client reached this server by (the gateway names it in X-Online-Host). */
    private String baseUrl(Request req) {
        String host = req.headers.get("x-online-host");
        if (host == null || host.trim().length() == 0) {
            host = req.headers.get("host");
        }
        if (host == null || host.trim().length() == 0) {
            host = "127.0.0.1:" + port;
        }
        return "http://" + host.trim();
    }

    // ------------------------------------------------------------------ protocol frames

    private void protocol(Request req, OutputStream out) throws IOException {
        Frame f = Frame.parse(req.body);
        Reply r = new Reply(f.kind);
        String note;
        switch (f.kind) {
        case 10:
            note = session(req, f, r);
            break;
        case 0:
            note = groupList(req, f, r);
            break;
        case 3:
            note = search(req, f, r);
            break;
        case 4:
            note = randomSongs(req, f, r);
            break;
        case 1:
            note = songQuery(req, f, r);
            break;
        default:
            throw new HttpError(404, "kind " + f.kind + " is not served");
        }
        byte[] body = r.toBytes();
        int plain = body.length;
        if (gzipOver > 0 && body.length > gzipOver) {
            body = compress(body);
        }
        reply(out, 200, "application/octet-stream", null, body);
        log("POST " + req.target + " kind=" + f.kind + " user=" + f.userName.trim() + " " + note + " -> 200 "
                + body.length + " bytes" + (body.length != plain ? " (gzip of " + plain + ")" : ""));
    }

    /** HttpCommunicator inflates a body that starts with 0x40: 5 bytes skipped, then one GZIP member. */
    private static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        d.writeByte(0x40);
        d.writeInt(data.length);
        GZIPOutputStream z = new GZIPOutputStream(d);
        z.write(data);
        z.finish();
        d.flush();
        return b.toByteArray();
    }

    /**
     * Kind 10 (DeviceProfile: app key, UA, user id, 4 x ""), read by SessionInfo.decode in
     * UserSession.apply's order. A new user id is given when the client has none.
     */
    private String session(Request req, Frame f, Reply r) throws IOException {
        String sentId = f.strings[2].trim();
        String userId = sentId.length() == 0 || sentId.equals("UnknownUserId")
                ? String.valueOf(nextUser.getAndIncrement()) : sentId;
        String userName = f.userName.trim().length() > 0 ? f.userName.trim() : "guest" + userId;
        String base = baseUrl(req);
        String sessionId = Integer.toHexString((userId + System.nanoTime()).hashCode() & 0x7fffffff);
        String message = userType == 9 ? "This version of the player is no longer served. Please upgrade to go on."
                : userType == 1 ? "A newer version of the player is ready." : "Welcome, " + userName + ".";
        // 11 strings: userName, (unread), userId, accountId, accountKey, 2 reserved, userType,
        // loginMessage, adsUrl, reserved
        r.str(userName).str(sessionId).str(userId).str(digits(userId)).str(digits(userId + sessionId))
                .str("").str("").str(String.valueOf(userType)).str(message)
                .str(base + "/s?aid=mu_advs_play&f=usr").str("");
        r.count(0).count(0).count(0).count(0).count(0).count(0);
        r.str(base + "/g/topic_list.jsp?3g_sid=%s&forumId=1425").str(base + "/s?3g_sid=%s&aid=mu_play_od&type=2");
        r.count(0).count(0);
        // 15 strings: reserved, (unread), loginUrl, 2 reserved, (unread), reserved, (unread),
        // 2 reserved, extraParams "a,b,address", extraData "x;okUrl;", nickname, status, serverHost
        String address = req.localAddress + ":" + port;
        r.str("").str("").str(base + "/g/s?3g_sid=%s&aid=nLoginMusic").str("").str("").str("").str("").str("")
                .str("").str("").str("0,0," + address).str("0;" + base + "/s?sid=%s&aid=mu_wo_i_ok;")
                .str("Guest " + userId).str("user||type:" + userType + "||").str(base);
        return "session userId=" + userId + " userType=" + userType + " serverHost=" + base + " extraParams=0,0,"
                + address;
    }

    private static String digits(String s) {
        return String.valueOf((s.hashCode() & 0x7fffffffL) % 1000000000L);
    }

    /**
     * Kind 0 (SettingsRecord: int mode, tag, "", "", ""; start and end from the header). The tag
     * names the list: the root entries of MusicListScreen ("MUSIC-1" all songs, "1" categories,
     * "2" artists), then the paths the rows carry ("cat/<id>" a category's artists, "artist/<id>"
     * an artist's songs). The reply's mode is the row style PlaylistScreen.createSongList uses
     * (1 category rows, 2 artist rows, 3 song rows).
     */
    private String groupList(Request req, Frame f, Reply r) throws IOException {
        String tag = f.strings[0];
        String base = baseUrl(req);
        List<String[]> rows = new ArrayList<String[]>();
        String title;
        int mode;
        if (tag.equals("MUSIC-1")) {
            title = "All songs";
            mode = 3;
            for (Song s : catalogue.songs) {
                rows.add(songRecord(base, s));
            }
        } else if (tag.equals("1")) {
            title = "Categories";
            mode = 1;
            for (String[] c : catalogue.categories) {
                rows.add(labelRecord("cat/" + c[0], c[1], c[0]));
            }
        } else if (tag.equals("2") || tag.startsWith("cat/")) {
            List<String[]> artists;
            if (tag.equals("2")) {
                title = "Artists";
                artists = catalogue.artists;
            } else {
                String[] c = catalogue.category(tag.substring(4));
                if (c == null) {
                    throw new HttpError(404, "no category " + tag);
                }
                title = c[1];
                artists = catalogue.artistsOf(c[0]);
            }
            mode = 2;
            for (String[] a : artists) {
                rows.add(labelRecord("artist/" + a[0], a[1], a[0]));
            }
        } else if (tag.startsWith("artist/")) {
            String[] a = catalogue.artist(tag.substring(7));
            if (a == null) {
                throw new HttpError(404, "no artist " + tag);
            }
            title = a[1];
            mode = 3;
            for (Song s : catalogue.songsOf(a[0])) {
                rows.add(songRecord(base, s));
            }
        } else {
            throw new HttpError(404, "no list named '" + tag + "'");
        }
        int[] slice = page(f, rows.size());
        // int total, int start, int count, int mode, 3 strings, count, records
        r.i32(rows.size()).i32(slice[0]).i32(slice[1] - slice[0]).i32(mode).str(tag).str(title).str("");
        r.records(rows.subList(slice[0], slice[1]));
        return "list tag=" + tag + " mode=" + f.mode + " items " + slice[0] + ".." + slice[1] + " of " + rows.size()
                + " (rows mode " + mode + ")";
    }

    /** The header's start and end (exclusive) indices, clamped to the list and MAX_RECORDS. */
    private static int[] page(Frame f, int total) {
        int start = Math.max(0, Math.min(f.start, total));
        int end = f.end > f.start ? Math.min(f.end, total) : total;
        end = Math.max(start, Math.min(end, start + MAX_RECORDS));
        return new int[] { start, end };
    }

    /** Kind 3 (AppSettings: query, "", "", ""): songs whose title, artist or album hold the query. */
    private String search(Request req, Frame f, Reply r) throws IOException {
        String query = f.strings[0].trim();
        String q = query.toLowerCase(Locale.ROOT);
        List<String[]> rows = new ArrayList<String[]>();
        for (Song s : catalogue.songs) {
            if (s.title.toLowerCase(Locale.ROOT).contains(q) || s.artistName.toLowerCase(Locale.ROOT).contains(q)
                    || s.album.toLowerCase(Locale.ROOT).contains(q)) {
                rows.add(songRecord(baseUrl(req), s));
            }
        }
        int[] slice = page(f, rows.size());
        // laid out as the kind 0 reply (SearchMusicMessage)
        r.i32(rows.size()).i32(slice[0]).i32(slice[1] - slice[0]).i32(3).str(query).str("").str("");
        r.records(rows.subList(slice[0], slice[1]));
        return "search '" + query + "' items " + slice[0] + ".." + slice[1] + " of " + rows.size();
    }

    /**
     * Kind 4 (SettingsState: "0", ""): a random pick of half the catalogue (at most the asked
     * count), in random order.
     */
    private String randomSongs(Request req, Frame f, Reply r) throws IOException {
        List<Song> all = new ArrayList<Song>(catalogue.songs);
        Collections.shuffle(all, random);
        int asked = f.end > f.start ? f.end - f.start : all.size();
        int n = Math.min(Math.min(asked, MAX_RECORDS), Math.max(1, all.size() / 2));
        List<String[]> rows = new ArrayList<String[]>();
        StringBuilder ids = new StringBuilder();
        for (Song s : all.subList(0, Math.min(n, all.size()))) {
            rows.add(songRecord(baseUrl(req), s));
            ids.append(ids.length() == 0 ? "" : ",").append(s.id);
        }
        // int total, int start, int count, int mode, 4 strings, count, records
        r.i32(rows.size()).i32(0).i32(rows.size()).i32(3).str("random").str("").str("").str("");
        r.records(rows);
        return "random " + ids;
    }

    /**
     * Kind 1 (SyncRequest / PlayerState: A title, B name (the song id this server gave), C artist,
     * D "1" lyrics, "0" lyric search, "2" art, E the id of a picked search hit). The reply holds
     * two strings (TagFieldReader): text = the search hits "title#artist#id|..." or the art paths
     * "album|path#artist|path"; value = the LRC text.
     */
    private String songQuery(Request req, Frame f, Reply r) throws IOException {
        String a = f.strings[0].trim();
        String b = f.strings[1].trim();
        String c = f.strings[2].trim();
        String d = f.strings[3].trim();
        String e = f.strings[4].trim();
        String text = "";
        String value = "";
        String note;
        if (d.equals("0")) {
            StringBuilder hits = new StringBuilder();
            Song first = null;
            for (Song s : catalogue.songs) {
                if (s.lyrics.length() > 0 && holds(s.title, a) && holds(s.artistName, c)) {
                    hits.append(hits.length() == 0 ? "" : "|").append(s.title).append('#').append(s.artistName)
                            .append('#').append(s.id);
                    if (first == null) {
                        first = s;
                    }
                }
            }
            text = hits.toString();
            value = first == null ? "" : first.lrc();
            note = "lyric search title='" + a + "' artist='" + c + "' hits=" + text;
        } else if (d.equals("1")) {
            Song s = e.length() > 0 ? catalogue.song(e) : find(a, b, c);
            value = s == null ? "" : s.lrc();
            note = "lyrics for " + (s == null ? "'" + a + "'/'" + c + "': no such song" : s.id)
                    + (s != null && value.length() == 0 ? " (has none)" : "");
        } else if (d.equals("2")) {
            Song s = find(a, b, c);
            if (s != null) {
                text = "album|/art/" + s.albumKey + "_#artist|/art/" + s.artistId + "_";
            }
            note = "art for " + (s == null ? "'" + a + "'/'" + c + "': no such song" : s.id + " " + text);
        } else {
            throw new HttpError(400, "kind 1 with D='" + d + "'");
        }
        r.str(text).str(value);
        return note;
    }

    private static boolean holds(String s, String part) {
        return part.length() == 0 || s.toLowerCase(Locale.ROOT).contains(part.toLowerCase(Locale.ROOT));
    }

    /** By the id the records carry as name, else by title (and artist when given). */
    private Song find(String title, String id, String artist) {
        Song s = catalogue.song(id);
        if (s != null) {
            return s;
        }
        for (Song t : catalogue.songs) {
            if (t.title.equalsIgnoreCase(title) && (artist.length() == 0 || t.artistName.equalsIgnoreCase(artist))) {
                return t;
            }
        }
        return null;
    }

    /**
     * A row that opens the next list (SongInfo.loadFrom; PlaylistScreen.playItem opens its path):
     * 1 path = the next list's tag, 2 the label, 4 name = the id, the rest empty.
     */
    private static String[] labelRecord(String tag, String label, String id) {
        return new String[] { tag, label, "", id, "", "", "", "", "", "", "", "" };
    }

    /**
     * A song row as SongInfo.loadFrom reads it: 1 path = stream URL, 2 title (shown as title),
     * 3 artist, 4 name = song id (file name and key), 5 genre (unread), 6 size of the stream,
     * 7 album, 8 high quality URL, 9 (unread), 10 its size, 11-12 (unread).
     */
    private static String[] songRecord(String base, Song s) {
        return new String[] { base + "/music/" + s.id + ".wav", s.title, s.artistName, s.id, s.categoryId,
            String.valueOf(wavSize(s, STD_RATE)), s.album, base + "/music/" + s.id + "-hq.wav", "",
            String.valueOf(wavSize(s, HQ_RATE)), "", "" };
    }

    // ------------------------------------------------------------------ songs and pictures

    static long wavSize(Song s, int rate) {
        return 44L + (long) rate * s.seconds;
    }

    /** GET /music/<id>.wav or <id>-hq.wav, whole (200) or a range "bytes=a-b" (206). */
    private void song(Request req, OutputStream out) throws IOException {
        String name = req.path.substring("/music/".length());
        if (!name.endsWith(".wav")) {
            throw new HttpError(404, "no such song file " + name);
        }
        name = name.substring(0, name.length() - 4);
        int rate = STD_RATE;
        if (name.endsWith("-hq")) {
            rate = HQ_RATE;
            name = name.substring(0, name.length() - 3);
        }
        Song s = catalogue.song(name);
        if (s == null) {
            throw new HttpError(404, "no such song " + name);
        }
        long total = wavSize(s, rate);
        long from = 0;
        long to = total - 1;
        String range = req.headers.get("range");
        Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Accept-Ranges", "bytes");
        int status = 200;
        if (range != null) {
            range = range.trim();
            int eq = range.indexOf('=');
            int dash = range.indexOf('-');
            // HTTP allows a list of ranges, but only one is read here, so bytes=0-9,20-29 fails to
            // parse and gets 400 instead of those parts or the whole file.
            if (!range.startsWith("bytes") || eq < 0 || dash < eq) {
                throw new HttpError(400, "bad range '" + range + "'");
            }
            try {
                String a = range.substring(eq + 1, dash).trim();
                String b = range.substring(dash + 1).trim();
                if (a.length() == 0) {
                    from = Math.max(0, total - Long.parseLong(b));
                } else {
                    from = Long.parseLong(a);
                    if (b.length() > 0) {
                        to = Math.min(Long.parseLong(b), total - 1);
                    }
                }
            } catch (NumberFormatException e) {
                throw new HttpError(400, "bad range '" + range + "'");
            }
            if (from >= total || from > to) {
                headers.put("Content-Range", "bytes */" + total);
                writeHead(out, 416, "text/plain", headers, 0);
                out.flush();
                log("GET " + req.target + " range " + range + " -> 416 (file has " + total + " bytes)");
                return;
            }
            status = 206;
            headers.put("Content-Range", "bytes " + from + "-" + to + "/" + total);
        }
        writeHead(out, status, "audio/x-wav", headers, to - from + 1);
        byte[] buf = new byte[8192];
        for (long p = from; p <= to; ) {
            int n = (int) Math.min(buf.length, to - p + 1);
            Wav.fill(s, rate, total, p, buf, n);
            out.write(buf, 0, n);
            p += n;
        }
        out.flush();
        log("GET " + req.target + (range != null ? " range " + range : "") + " -> " + status + " bytes " + from + "-"
                + to + "/" + total + " (" + s.id + ", " + s.seconds + " s at " + rate + " Hz)");
    }

    /** GET /art/<album key or artist id>_<size>.jpg: a square picture made for that key. */
    private void picture(Request req, OutputStream out) throws IOException {
        String name = req.path.substring("/art/".length());
        int us = name.lastIndexOf('_');
        if (us < 0 || !name.endsWith(".jpg")) {
            throw new HttpError(404, "no such picture " + name);
        }
        String key = name.substring(0, us);
        String label = catalogue.albumName(key);
        if (label == null && catalogue.artist(key) != null) {
            label = catalogue.artist(key)[1];
        }
        if (label == null) {
            throw new HttpError(404, "no album or artist " + key);
        }
        int size;
        try {
            size = Integer.parseInt(name.substring(us + 1, name.length() - 4));
        } catch (NumberFormatException e) {
            throw new HttpError(404, "no such picture " + name);
        }
        if (size < 16 || size > 240) {
            size = 100;
        }
        byte[] jpeg = Art.jpeg(label, size);
        reply(out, 200, "image/jpeg", null, jpeg);
        log("GET " + req.target + " -> 200 " + jpeg.length + " bytes (" + size + "x" + size + " picture of '" + label
                + "')");
    }

    // ------------------------------------------------------------------ feedback and statistics

    /** FeedbackForm: "feedinfo=..&uid=..&time=YYYY-MM-DD&type=..[&mobile=..][&qq=..]". */
    private void feedback(Request req, OutputStream out) throws IOException {
        String body = new String(req.body, StandardCharsets.UTF_8);
        if (!body.startsWith("feedinfo=") || body.indexOf("&uid=") < 0) {
            throw new HttpError(400, "not a feedback form");
        }
        File file = keep("feedback.txt", body.replace("\r", "\\r").replace("\n", "\\n"));
        reply(out, 200, "text/plain", null, "ok".getBytes(StandardCharsets.UTF_8));
        log("POST " + req.target + " feedback " + field(body, "uid") + " " + field(body, "time") + " ("
                + req.body.length + " bytes) kept in " + file.getPath() + " -> 200");
    }

    /** StatUploader: "user_stat=OS=..\r\nVERSION=63\r\nUID=..\r\n...". */
    private void statistics(Request req, OutputStream out) throws IOException {
        String body = new String(req.body, StandardCharsets.UTF_8);
        if (!body.startsWith("user_stat=")) {
            throw new HttpError(400, "not a statistics upload");
        }
        File file = keep("stat.txt", body.endsWith("\n") ? body.substring(0, body.length() - 1) : body);
        reply(out, 200, "text/plain", null, "ok".getBytes(StandardCharsets.UTF_8));
        int uid = body.indexOf("UID=");
        String who = uid < 0 ? "" : body.substring(uid, Math.max(uid, body.indexOf('\r', uid) < 0
                ? body.length() : body.indexOf('\r', uid)));
        log("POST " + req.target + " statistics " + who + " (" + req.body.length + " bytes) kept in " + file.getPath()
                + " -> 200");
    }

    private static String field(String form, String name) {
        for (String part : form.split("&")) {
            if (part.startsWith(name + "=")) {
                return part;
            }
        }
        return name + "=?";
    }

    private synchronized File keep(String name, String entry) throws IOException {
        dataDir.mkdirs();
        File file = new File(dataDir, name);
        Writer w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
        try {
            w.write("---- " + stamp() + "\n" + entry + "\n");
        } finally {
            w.close();
        }
        return file;
    }

    private static String stamp() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    private void log(String line) {
        System.out.println("[stub " + new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(new Date()) + "] " + line);
        System.out.flush();
    }

    // ------------------------------------------------------------------ parts

    /** An HTTP error status for the request being served. */
    static final class HttpError extends IOException {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    static final class Request {
        String method;
        String target;
        String path;
        String localAddress;
        final Map<String, String> headers = new HashMap<String, String>();
        byte[] body = new byte[0];

        /** Null when the connection closes before a request line. */
        static Request read(InputStream in) throws IOException {
            String line = line(in);
            if (line == null) {
                return null;
            }
            Request r = new Request();
            int sp = line.indexOf(' ');
            int last = line.lastIndexOf(' ');
            if (sp <= 0) {
                throw new HttpError(400, "bad request line");
            }
            r.method = line.substring(0, sp);
            // the target runs to the last space (before "HTTP/1.x"); it may itself hold spaces
            r.target = last > sp && line.substring(last + 1).startsWith("HTTP/") ? line.substring(sp + 1, last)
                    : line.substring(sp + 1);
            String t = r.target;
            if (t.startsWith("http://")) {
                int slash = t.indexOf('/', 7);
                t = slash < 0 ? "/" : t.substring(slash);
            }
            int q = t.indexOf('?');
            r.path = q < 0 ? t : t.substring(0, q);
            String h;
            while ((h = line(in)) != null && h.length() > 0) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    r.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
                }
            }
            String length = r.headers.get("content-length");
            if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                while (true) {
                    String size = line(in);
                    int n;
                    try {
                        n = Integer.parseInt(size.split(";")[0].trim(), 16);
                    } catch (RuntimeException e) {
                        throw new HttpError(400, "bad chunk");
                    }
                    if (n == 0) {
                        while ((h = line(in)) != null && h.length() > 0) {
                        }
                        break;
                    }
                    byte[] chunk = new byte[n];
                    new DataInputStream(in).readFully(chunk);
                    b.write(chunk);
                    line(in);
                    if (b.size() > 1 << 20) {
                        throw new HttpError(413, "body too long");
                    }
                }
                r.body = b.toByteArray();
            } else if (length != null) {
                int n;
                try {
                    n = Integer.parseInt(length);
                } catch (NumberFormatException e) {
                    throw new HttpError(400, "bad Content-Length");
                }
                if (n < 0 || n > 1 << 20) {
                    throw new HttpError(413, "body too long");
                }
                r.body = new byte[n];
                new DataInputStream(in).readFully(r.body);
            }
            return r;
        }

        private static String line(InputStream in) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                if (b.size() > 16384) {
                    throw new HttpError(400, "line too long");
                }
                b.write(c);
            }
            if (c == -1 && b.size() == 0) {
                return null;
            }
            String s = new String(b.toByteArray(), StandardCharsets.UTF_8);
            return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
        }
    }

    /**
     * A request frame as CapPacket.encode writes it: int total length, byte 2, short 63, int kind,
     * str info, str user name, int start, int end, the kind's body, byte 3. A string
     * is an int length and UTF-8 bytes.
     */
    static final class Frame {
        int kind;
        String info;
        String userName;
        int start;
        int end;
        int mode;
        String[] strings;

        static Frame parse(byte[] data) throws HttpError {
            DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data));
            Frame f = new Frame();
            try {
                int length = in.readInt();
                if (length != data.length) {
                    throw new HttpError(400, "frame length " + length + " but " + data.length + " bytes came");
                }
                int command = in.readByte();
                int version = in.readShort();
                if (command != COMMAND || version != VERSION) {
                    throw new HttpError(400, "frame header " + command + "/" + version + ", not 2/63");
                }
                f.kind = in.readInt();
                f.info = str(in);
                f.userName = str(in);
                f.start = in.readInt();
                f.end = in.readInt();
                int n;
                switch (f.kind) {
                case 0:
                    f.mode = in.readInt();
                    n = 4;
                    break;
                case 1:
                    n = 5;
                    break;
                case 3:
                    n = 4;
                    break;
                case 4:
                    n = 2;
                    break;
                case 10:
                    n = 7;
                    break;
                default:
                    n = 0;
                    break;
                }
                f.strings = new String[n];
                for (int i = 0; i < n; i++) {
                    f.strings[i] = str(in);
                }
                if (n == 0) {
                    throw new HttpError(404, "kind " + f.kind + " is not served");
                }
                if (in.readByte() != TERMINATOR || in.available() != 0) {
                    throw new HttpError(400, "frame does not end with its terminator");
                }
            } catch (EOFException e) {
                throw new HttpError(400, "frame too short");
            } catch (HttpError e) {
                throw e;
            } catch (IOException e) {
                throw new HttpError(400, "bad frame: " + e);
            }
            return f;
        }

        private static String str(DataInputStream in) throws IOException {
            int n = in.readInt();
            if (n < 0 || n > in.available()) {
                throw new HttpError(400, "string length " + n + " runs past the frame");
            }
            byte[] b = new byte[n];
            in.readFully(b);
            return new String(b, StandardCharsets.UTF_8);
        }
    }

    /**
     * A reply frame as ProtocolStack.decode reads it: int length, byte, short, int type, int,
     * the type's body, one trailing byte.
     */
    static final class Reply {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        private final DataOutputStream out = new DataOutputStream(bytes);

        Reply(int type) throws IOException {
            out.writeInt(0);
            out.writeByte(COMMAND);
            out.writeShort(VERSION);
            out.writeInt(type);
            out.writeInt(0);
        }

        Reply i32(int v) throws IOException {
            out.writeInt(v);
            return this;
        }

        Reply str(String s) throws IOException {
            byte[] b = s.getBytes(StandardCharsets.UTF_8);
            out.writeInt(b.length);
            out.write(b);
            return this;
        }

        /** A one-byte count, as the client reads list sizes. */
        Reply count(int n) throws IOException {
            out.writeByte(n);
            return this;
        }

        /** A count and the 12-string records (RecordHeader.parse). */
        Reply records(List<String[]> rows) throws IOException {
            count(rows.size());
            for (String[] row : rows) {
                for (String s : row) {
                    str(s);
                }
            }
            return this;
        }

        byte[] toBytes() throws IOException {
            out.writeByte(TERMINATOR);
            byte[] b = bytes.toByteArray();
            int n = b.length;
            b[0] = (byte) (n >>> 24);
            b[1] = (byte) (n >>> 16);
            b[2] = (byte) (n >>> 8);
            b[3] = (byte) n;
            return b;
        }
    }

    static final class Song {
        String id;
        String title;
        String artistId;
        String artistName;
        String album;
        String albumKey;
        String categoryId;
        int seconds;
        final StringBuilder lyrics = new StringBuilder();

        /** The LRC text with its title tags, or "" for a song without lyrics. */
        String lrc() {
            if (lyrics.length() == 0) {
                return "";
            }
            return "[ti:" + title + "]\n[ar:" + artistName + "]\n[al:" + album + "]\n" + lyrics;
        }
    }

    static final class Catalogue {
        final List<String[]> categories = new ArrayList<String[]>();
        final List<String[]> artists = new ArrayList<String[]>();
        final List<Song> songs = new ArrayList<Song>();
        final List<String> albums = new ArrayList<String>();

        static Catalogue load(File file) throws IOException {
            Catalogue c = new Catalogue();
            int n = 0;
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                n++;
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] p = line.split("\\|", -1);
                String where = file + ":" + n + ": ";
                if (p[0].equals("category") && p.length == 3) {
                    c.categories.add(new String[] { p[1], p[2] });
                } else if (p[0].equals("artist") && p.length == 3) {
                    c.artists.add(new String[] { p[1], p[2] });
                } else if (p[0].equals("song") && p.length == 7) {
                    Song s = new Song();
                    s.id = p[1];
                    s.title = p[2];
                    s.artistId = p[3];
                    s.album = p[4];
                    s.categoryId = p[5];
                    String[] ms = p[6].split(":");
                    s.seconds = Integer.parseInt(ms[0]) * 60 + Integer.parseInt(ms[1]);
                    String[] a = c.artist(s.artistId);
                    if (a == null || c.category(s.categoryId) == null) {
                        throw new IOException(where + "unknown artist or category");
                    }
                    s.artistName = a[1];
                    if (!c.albums.contains(s.album)) {
                        c.albums.add(s.album);
                    }
                    s.albumKey = "al" + (c.albums.indexOf(s.album) + 1);
                    c.songs.add(s);
                } else if (p[0].equals("lrc") && p.length == 3) {
                    Song s = c.song(p[1]);
                    if (s == null) {
                        throw new IOException(where + "lyrics of an unknown song");
                    }
                    s.lyrics.append(p[2]).append('\n');
                } else {
                    throw new IOException(where + "not a catalogue record");
                }
            }
            return c;
        }

        String[] category(String id) {
            for (String[] c : categories) {
                if (c[0].equals(id)) {
                    return c;
                }
            }
            return null;
        }

        String[] artist(String id) {
            for (String[] a : artists) {
                if (a[0].equals(id)) {
                    return a;
                }
            }
            return null;
        }

        Song song(String id) {
            for (Song s : songs) {
                if (s.id.equals(id)) {
                    return s;
                }
            }
            return null;
        }

        String albumName(String key) {
            for (Song s : songs) {
                if (s.albumKey.equals(key)) {
                    return s.album;
                }
            }
            return null;
        }

        /** Artists with a song in the category, in catalogue order. */
        List<String[]> artistsOf(String categoryId) {
            List<String[]> list = new ArrayList<String[]>();
            for (String[] a : artists) {
                for (Song s : songs) {
                    if (s.artistId.equals(a[0]) && s.categoryId.equals(categoryId)) {
                        list.add(a);
                        break;
                    }
                }
            }
            return list;
        }

        List<Song> songsOf(String artistId) {
            List<Song> list = new ArrayList<Song>();
            for (Song s : songs) {
                if (s.artistId.equals(artistId)) {
                    list.add(s);
                }
            }
            return list;
        }
    }

    /**
     * The songs' audio: a 44-byte PCM WAV header (mono, 8 bits) and a quiet tune of half-second
     * notes picked from the song id, computed at any byte offset so ranges need no file.
     */
    static final class Wav {
        private static final double[] SCALE = { 261.63, 293.66, 329.63, 392.00, 440.00, 523.25 };

        static void fill(Song s, int rate, long total, long from, byte[] buf, int n) {
            byte[] head = header(rate, total);
            int seed = s.id.hashCode();
            for (int i = 0; i < n; i++) {
                long p = from + i;
                if (p < 44) {
                    buf[i] = head[(int) p];
                    continue;
                }
                long k = p - 44;
                long note = k / (rate / 2);
                double inNote = (k % (rate / 2)) / (double) (rate / 2);
                double freq = SCALE[(int) (((note * 7 + seed) & 0x7fffffff) % SCALE.length)];
                double envelope = Math.min(1.0, Math.min(inNote * 20, (1 - inNote) * 5));
                double v = 24 * envelope * Math.sin(2 * Math.PI * freq * k / rate);
                buf[i] = (byte) (128 + (int) Math.round(v));
            }
        }

        static byte[] header(int rate, long total) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            long data = total - 44;
            ascii(b, "RIFF");
            le(b, data + 36, 4);
            ascii(b, "WAVEfmt ");
            le(b, 16, 4);
            le(b, 1, 2);
            le(b, 1, 2);
            le(b, rate, 4);
            le(b, rate, 4);
            le(b, 1, 2);
            le(b, 8, 2);
            ascii(b, "data");
            le(b, data, 4);
            return b.toByteArray();
        }

        private static void ascii(ByteArrayOutputStream b, String s) {
            byte[] a = s.getBytes(StandardCharsets.US_ASCII);
            b.write(a, 0, a.length);
        }

        private static void le(ByteArrayOutputStream b, long v, int n) {
            for (int i = 0; i < n; i++) {
                b.write((int) (v >>> (8 * i)) & 0xff);
            }
        }
    }

    /** Album and artist pictures: rings in colours taken from the name, as JPEG. */
    static final class Art {
        static byte[] jpeg(String name, int size) throws IOException {
            int h = name.hashCode();
            Color back = Color.getHSBColor(((h & 0xff) / 255f), 0.45f, 0.55f);
            Color ring = Color.getHSBColor((((h >> 8) & 0xff) / 255f), 0.6f, 0.9f);
            BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(back);
            g.fillRect(0, 0, size, size);
            int rings = 3 + ((h >>> 16) & 3);
            for (int i = rings; i > 0; i--) {
                int d = size * i / (rings + 1);
                g.setColor(i % 2 == 0 ? ring : back.darker());
                g.fillOval((size - d) / 2, (size - d) / 2, d, d);
            }
            g.dispose();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            if (!ImageIO.write(img, "jpg", b)) {
                throw new IOException("no JPEG writer");
            }
            return b.toByteArray();
        }
    }
}
