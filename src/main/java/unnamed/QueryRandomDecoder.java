package unnamed;

/**
 * Response packet QueryRandomSC.
 */
public final class QueryRandomDecoder extends BaseWidget {

    /** Decode the CAP packet */
    public final int decode(byte[] buf, int left, int offset) {
        int len = 0;
        // Decode the first parameter
        if (4 > left) {
            throw new ProtocolException("CapProtocolStack:QueryRandomSC Decode fail: buffer is too short");
        }
        total = StringCodec.decodeInt(buf, offset + len);
        left -= 4;
        len += 4;
        // Decode the second parameter
        if (4 > left) {
            throw new ProtocolException("CapProtocolStack:QueryRandomSC Decode fail: buffer is too short");
        }
        // The second and third integers are read only to advance past them.
        StringCodec.decodeInt(buf, offset + len);
        len += 4;
        left -= 4;
        // Decode the third parameter
        if (4 > left) {
            throw new ProtocolException("CapProtocolStack:QueryRandomSC Decode fail: buffer is too short");
        }
        StringCodec.decodeInt(buf, offset + len);
        len += 4;
        left -= 4;
        // Decode the fourth parameter
        if (4 > left) {
            throw new ProtocolException("CapProtocolStack:QueryRandomSC Decode fail: buffer is too short");
        }
        mode = StringCodec.decodeInt(buf, offset + len);
        len += 4;
        left -= 4;
        // Decode the fifth parameter
        scratch = StringCodec.decodeString(buf, left, offset + len);
        len += scratch.length;
        left -= scratch.length;
        // Decode the sixth parameter
        scratch = StringCodec.decodeString(buf, left, offset + len);
        len += scratch.length;
        left -= scratch.length;
        // Decode the seventh parameter
        scratch = StringCodec.decodeString(buf, left, offset + len);
        len += scratch.length;
        left -= scratch.length;
        // Decode the eighth parameter
        scratch = StringCodec.decodeString(buf, left, offset + len);
        len += scratch.length;
        left -= scratch.length;
        // Decode the record count and the records
        if (1 > left) {
            throw new ProtocolException("CapProtocolStack:QueryRandomSC Decode fail: buffer is too short");
        }
        // The count is an unsigned byte, 0 to 255.
        count = buf[offset + len] & 0xFF;
        len++;
        left--;
        // Records from a previous decode are cleared before the new ones are added.
        records.clear();
        for (int i = 0; i < count; i++) {
            RecordHeader record = new RecordHeader();
            scratch.length = record.parse(buf, left, offset + len);
            records.add(record);
            len += scratch.length;
            left -= scratch.length;
        }
        return len;
    }
}
