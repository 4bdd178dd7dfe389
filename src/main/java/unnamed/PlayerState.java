package unnamed;

/**
 * Player state packet.
 * packetID 0x0068
 */
public final class PlayerState extends AbstractPacket {

    private SongInfo source;
    private String format = "2";
    private String extra = "";
    public int index = -1;

    public PlayerState() {
        // Packet id 104 matches 0x0068 in the class comment.
        width = 104;
        kind = 1;
        format = "2";
        extra = "";
        index = -1;
    }

    /** Set source record */
    public final void setSource(SongInfo source) {
        this.source = source;
    }

    /** Get source record */
    public final SongInfo getSource() {
        return source;
    }

    /** Reset */
    public final void reset() {
        // Info and user are taken from the current session at reset time, not at encode time.
        info = UserSession.getInstance().getInfo();
        user = UserSession.getInstance().userName;
        start = 0;
        end = 0;
    }

    /** Encode into a CAP packet */
    public final void encodeBody(StringCodec protocol) {
        super.fillHeader(protocol);
        // Title, song name and artist go out as in the lyric query;
        // source must be set before encoding or this line throws.
        String title = source.getDisplayTitle();
        String name = source.getName();
        protocol.request.songQuery.fieldA = title;
        protocol.request.songQuery.fieldB = name;
        protocol.request.songQuery.fieldC = source.getArtist();
        protocol.request.songQuery.fieldD = format;
        protocol.request.songQuery.fieldE = extra;
    }
}
