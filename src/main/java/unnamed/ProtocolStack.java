/*
 * Decodes one framed message from a byte array. It reads a fixed header, keeps only the message
 * type, hands the body to the decoder field that matches that type, then consumes one trailing
 * byte. Each decoder parses the body into its own state and reports how many bytes it used.
 * Callers read the decoded result through the public decoder fields. Before every header and
 * trailer step the remaining length is checked, and a ProtocolException is thrown if too few bytes
 * are left.
 */
package unnamed;

public final class ProtocolStack {
    public int type;
    public QueryGroupListResponse groupList = new QueryGroupListResponse();
    public TagFieldReader songQuery = new TagFieldReader();
    private ByteSpanReader section2 = new ByteSpanReader();
    public SearchMusicMessage searchResult = new SearchMusicMessage();
    public QueryRandomDecoder randomSongs = new QueryRandomDecoder();
    private FrameParser section5 = new FrameParser();
    private DownloadFavoriteDecoder downloadFavorite = new DownloadFavoriteDecoder();
    private HotScDecoder moreHot = new HotScDecoder();
    private InboxQueryDecoder inbox = new InboxQueryDecoder();
    private BufferSizer section9 = new BufferSizer();
    public SessionInfo session = new SessionInfo();
    private AnnouncementDecoder announcement = new AnnouncementDecoder();
    private SearchRelationMusicDecoder relationMusic = new SearchRelationMusicDecoder();
    /**
     * Bytes consumed by the most recent body decoder; it is overwritten on every decode call.
     */
    private int decodedLength;

    public ProtocolStack() {
        new EncodedField();
    }

    /**
     * Here len is the number of bytes available from offset onward. The header takes 4+1+2+4+4 =
     * 15 bytes and the trailer takes 1, so a message with an empty body needs at least 16. For
     * example, type 12 with len 16 returns 16.
     */
    public final int decode(byte[] buf, int len, int offset) {
        // The cursor read and the remaining count len always move together, so each length check
        // compares against the bytes still unread.
        int read = offset;
        if (4 > len) // data too short
        {
            throw new ProtocolException("CapProtocolStack:packs Decode fail: buffer is too short");
        }
        // This leading 4-byte int is consumed, but its value is not kept.
        StringCodec.decodeInt(buf, read);
        read += 4;
        len -= 4;
        if (1 > len) {
            throw new ProtocolException("CapProtocolStack:packs Decode fail: buffer is too short");
        }
        // A single header byte is skipped without being read.
        int one = 1;
        {
            read += one;
            len -= one;
        }
        if (2 > len) {
            throw new ProtocolException("CapProtocolStack:packs Decode fail: buffer is too short");
        }
        {
            int two = 2;
            // The 2-byte field is read as a short through a wrapper and then discarded; only the
            // cursor advance matters.
            ByteWriter br = ByteWriter.wrap(buf, read, two);
            br.readShort();
            read += two;
            len -= two;
        }
        if (4 > len) {
            throw new ProtocolException("CapProtocolStack:packs Decode fail: buffer is too short");
        }
        // This type value chooses the body decoder below and stays readable afterwards through the
        // public type field.
        this.type = StringCodec.decodeInt(buf, read);
        read += 4;
        len -= 4;
        if (4 > len) {
            throw new ProtocolException("CapProtocolStack:packs Decode fail: buffer is too short");
        }
        // Another 4-byte int is consumed and dropped before the body starts.
        StringCodec.decodeInt(buf, read);
        read += 4;
        len -= 4;
        // Type 12 and any value with no case have no body decoder, so the cursor goes straight to
        // the trailer check.
        switch (this.type) {
            case 0:
                // Each decoder receives the remaining length and the current cursor and returns
                // the bytes it consumed, which then advances both counters.
                decodedLength = this.groupList.decode(buf, len, read);
                read += decodedLength;
                len -= decodedLength;
                break;
            case 1:
                decodedLength = this.songQuery.parseFields(buf, len, read);
                read += decodedLength;
                len -= decodedLength;
                break;
            case 2:
                decodedLength = this.section2.readSpan(buf, len, read);
                read += decodedLength;
                len -= decodedLength;
                break;
            case 3:
                decodedLength = this.searchResult.decodeSearchMusicSC(buf, len, read);
                read += decodedLength;
                len -= decodedLength;
                break;
            case 4:
                decodedLength = this.randomSongs.decode(buf, len, read);
                read += decodedLength;
                len -= decodedLength;
                break;
            case 5:
                decodedLength = this.section5.parseFrame(buf, len, read);
                read += decodedLength;
                len -= decodedLength;
                break;
            case 6:
                decodedLength = this.downloadFavorite.decode(buf, len, read);
                read += decodedLength;
                len -= decodedLength;
                break;
            case 7:
                decodedLength = this.moreHot.decode(buf, len, read);
                read += decodedLength;
                len -= decodedLength;
                break;
            case 8:
                decodedLength = this.inbox.decodeInboxQuery(buf, len, read);
                read += decodedLength;
                len -= decodedLength;
                break;
            case 9:
                decodedLength = this.section9.computeSize(buf, len, read);
                read += decodedLength;
                len -= decodedLength;
                break;
            case 10:
                decodedLength = this.session.decode(buf, len, read);
                read += decodedLength;
                len -= decodedLength;
                break;
            case 11:
                decodedLength = this.announcement.decode(buf, len, read);
                read += decodedLength;
                len -= decodedLength;
                break;
            case 13:
                decodedLength = this.relationMusic.decodeRelationMusic(buf, len, read);
                read += decodedLength;
                len -= decodedLength;
                break;
        }
        // The trailing byte is required; if it is missing the call throws even though the body was
        // already decoded.
        if (1 > len) {
            throw new ProtocolException("CapProtocolStack:packs Decode fail: buffer is too short");
        }
        {
            read += one;
            len -= one;
        }
        // The result is measured from the caller's offset, so the caller can advance its own
        // position by it.
        return read - offset;
    }
}
