package unnamed;

/**
 * Response body of type 3 (SearchMusicSC), laid out as QueryGroupListSC:
 * int total, int, int, int mode, 3 str, count byte, count x song record (RecordHeader).
 */
public final class SearchMusicMessage extends BaseWidget {

    public final int decodeSearchMusicSC(byte[] buf, int left, int offset) {
        int len = 0;
        if (16 > left) {
            throw new ProtocolException("CapProtocolStack:SearchMusicSC Decode fail: buffer is too short");
        }
        posX = StringCodec.decodeInt(buf, offset);
        posY = StringCodec.decodeInt(buf, offset + 12);
        len += 16;
        left -= 16;
        for (int i = 0; i < 3; i++) {
            colors = StringCodec.decodeString(buf, left, offset + len);
            len += colors.length;
            left -= colors.length;
        }
        if (1 > left) {
            throw new ProtocolException("CapProtocolStack:SearchMusicSC Decode fail: buffer is too short");
        }
        flags = buf[offset + len];
        len++;
        left--;
        layoutParams.clear();
        for (int i = 0; i < flags; i++) {
            RecordHeader record = new RecordHeader();
            colors.length = record.parse(buf, left, offset + len);
            layoutParams.add(record);
            len += colors.length;
            left -= colors.length;
        }
        return len;
    }
}
