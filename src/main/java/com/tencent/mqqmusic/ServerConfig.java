package com.tencent.mqqmusic;

/**
 * Server addresses and the fixed strings shown for unknown or failed values. serverIp and
 * serverHost are replaced from the login reply (UserSession.apply).
 */
public final class ServerConfig {

    /** Every protocol request is POSTed here. */
    public static String serverUrl = "http://music.example:14001/fcgi-bin/proto";

    /** Base URL of the album art, from the login reply. */
    public static String serverHost = "";

    /** The WAP gateway address, from the login reply; until then the setting wap.gateway, if given. */
    public static String serverIp = System.getProperty("wap.gateway") != null
            ? System.getProperty("wap.gateway") : "10.0.0.172";

    public static String feedUrl = "http://music.example:14001/feedback";

    public static String userStatUrl = "http://music.example:14001/stat";

    /** Shown before an error number, e.g. "Network error 105". */
    public static String errorPrefix = "Network error";

    /*
     * One placeholder for every unknown tag value: the artist and album lists compare it in lower
     * case, and the album art key compares the defaults against the fallbacks.
     */
    public static String emptyTitle = "unknown";

    /**
     * These eight texts are equal and public. The lower-case and default-against-fallback
     * comparisons described above rely on that, so change them together.
     */
    public static String defaultTitle = "unknown";

    public static String defaultArtist = "unknown";

    public static String defaultAlbum = "unknown";

    public static String defaultGenre = "unknown";

    public static String unknownArtist = "unknown";

    public static String unknownAlbum = "unknown";

    public static String unknownTitle = "unknown";

    /** Shown for a file size that can't be read. */
    public static String unknownSize = "unknown";
}
