/*
 * Serializes one protocol packet into a caller's byte array and returns the number of bytes
 * written. The first four bytes are reserved with zero. The fixed header and the info, user, start
 * and end fields follow, then the kind selects one body encoder to append its bytes. A terminator
 * closes the packet, and its total size is then written back over the reserved bytes. A running
 * position and a remaining budget are carried through every step, and a step throws
 * ProtocolException when too little room is left.
 */
package unnamed;

/**
 * Packet laid out as: 4-byte length, command byte, 2-byte version, 4-byte kind, info, user,
 * start, end, kind-specific body, terminator byte.
 */
public final class CapPacket {
	public byte command;
	public short version;
	public int kind;// packet type
	public String info;
	public String user;
	public int start;
	public int end;
	public byte terminator;
	/**
	 * One body encoder per kind; only the one matching kind is written, and the public ones are
	 * the bodies callers fill in before encoding.
	 */
	public GroupListRequest groupList = new GroupListRequest();
	public RecordParser songQuery = new RecordParser();
	private SendMsgCodec extra = new SendMsgCodec();
	public StringFieldDecoder searchQuery = new StringFieldDecoder();
	public TextPair randomQuery = new TextPair();
	private FavoriteUploadEncoder uploadFavorite = new FavoriteUploadEncoder();
	private ThreeFieldEncoder downloadFavorite = new ThreeFieldEncoder();
	private SizeReader lyric = new SizeReader();
	private FrameDecoder song = new FrameDecoder();
	private ByteWindowReader list = new ByteWindowReader();
	public StringRecordCodec session = new StringRecordCodec();
	private LengthDecoder chart = new LengthDecoder();
	private ByteSizer playlist = new ByteSizer();
	/**
	 * Holds the byte count returned by the most recent string or body encode, which then advances
	 * pos and shrinks len.
	 */
	private EncodedField scratch = new EncodedField();

	public final int encode(byte[] data, int length, int offset) {
		byte[] buffer = data;
		StringCodec.encodeInt(buffer, 0, 0);
		buffer[4] = command;
		// The version goes through ByteWriter and its two bytes are copied to offsets 5 and 6,
		// after the command byte at offset 4.
		ByteWriter writer = ByteWriter.create(2);
		writer.writeShort(version);
		byte[] versionBytes = writer.toBytes();
		buffer[5] = versionBytes[0];
		buffer[6] = versionBytes[1];
		StringCodec.encodeInt(buffer, kind, 7);
		// Info starts at offset 11 with a budget of 1013 bytes shared by everything after it; e.g.
		// 20 bytes of info leave pos 31 and len 993, and 10 bytes of user then leave pos 41 and
		// len 983.
		scratch.length = StringCodec.encodeString(buffer, info, 1013, 11);
		int pos = 11 + scratch.length;
		int len = 1013 - scratch.length;
		scratch.length = StringCodec.encodeString(buffer, user, len, pos);
		pos += scratch.length;
		len -= scratch.length;
		// Start and end each take four bytes of the remaining budget; in the example they land at
		// 41 and 45, leaving pos 49 and len 975.
		if (4 > len) {
			throw new ProtocolException(
					"CapProtocolStack:packc Encode fail: buffer is too short");
		} else {
			StringCodec.encodeInt(buffer, start, pos);
			pos += 4;
			len -= 4;
			if (4 > len) {
				throw new ProtocolException(
						"CapProtocolStack:packc Encode fail: buffer is too short");
			} else {
				StringCodec.encodeInt(buffer, end, pos);
				pos += 4;
				len -= 4;
				// the body layout depends on the packet kind
				switch (kind) {
				case 0:
					scratch.length = groupList.encode(buffer, len, pos);
					pos += scratch.length;
					len -= scratch.length;
					break;
				case 1:
					scratch.length = songQuery.encode(buffer, len, pos);
					pos += scratch.length;
					len -= scratch.length;
					break;
				case 2:
					scratch.length = extra.encode(buffer, len, pos);
					pos += scratch.length;
					len -= scratch.length;
					break;
				case 3:
					scratch.length = searchQuery.encode(buffer, len, pos);
					pos += scratch.length;
					len -= scratch.length;
					break;
				case 4:
					scratch.length = randomQuery.encode(buffer, len, pos);
					pos += scratch.length;
					len -= scratch.length;
					break;
				case 5:
					scratch.length = uploadFavorite.encode(buffer, len, pos);
					pos += scratch.length;
					len -= scratch.length;
					break;
				case 6:
					scratch.length = downloadFavorite.encode(buffer, len, pos);
					pos += scratch.length;
					len -= scratch.length;
					break;
				case 7:
					scratch.length = lyric.encode(buffer, len, pos);
					pos += scratch.length;
					len -= scratch.length;
					break;
				case 8:
					scratch.length = song.encode(buffer, len, pos);
					pos += scratch.length;
					len -= scratch.length;
					break;
				case 9:
					scratch.length = list.encode(buffer, len, pos);
					pos += scratch.length;
					len -= scratch.length;
					break;
				case 10:
					scratch.length = session.encode(buffer, len, pos);
					pos += scratch.length;
					len -= scratch.length;
					break;
				case 11:
					scratch.length = chart.encode(buffer, len, pos);
					pos += scratch.length;
					len -= scratch.length;
					break;
				case 13:
					scratch.length = playlist.encode(buffer, len, pos);
					pos += scratch.length;
					len -= scratch.length;
					break;
				// Kind 12 and any other unlisted value add no body, so the terminator directly
				// follows end.
				default:
					break;
				}
				if (1 > len) {
					throw new ProtocolException(
							"CapProtocolStack:packc Encode fail: buffer is too short");
				} else {
					// With no body the example puts the terminator at 49, then the header and the
					// return value are both 50.
					buffer[pos] = terminator;
					pos++;
					// write the total packet length into the header
					StringCodec.encodeInt(buffer, pos, 0);
				}
			}
		}
		return pos;
	}

}
