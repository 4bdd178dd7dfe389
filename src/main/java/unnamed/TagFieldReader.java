package unnamed;

/**
 * Response body of type 1 (song query: lyrics, search hits, album art paths).
 * Layout: str text, str value (each a 4-byte length then UTF-8 bytes).
 */
public final class TagFieldReader {
    public String text;
    public String value;
    private EncodedField field = new EncodedField();

    /**
     * Reads text, then value; returns the bytes consumed.
     */
    public final int parseFields(byte[] buf, int len, int offset) {
        int pos = 0;
        // The 4 bytes are the length prefix. The check runs before each string, so a buffer too
        // short to hold one throws instead of being read past.
        if (4 > len) {
            throw new ProtocolException("CapProtocolStack:TagFieldReader Decode fail: buffer is too short");
        }
        field = StringCodec.decodeString(buf, len, offset + pos);
        text = field.value;
        // The second string starts where the first one ended, so field.length is the full step
        // over the first string, prefix included.
        pos += field.length;
        // From here len counts only the bytes left after the first string, so the second check is
        // made against the remainder.
        len -= field.length;
        if (4 > len) {
            throw new ProtocolException("CapProtocolStack:TagFieldReader Decode fail: buffer is too short");
        }
        field = StringCodec.decodeString(buf, len, offset + pos);
        value = field.value;
        pos += field.length;
        return pos;
    }
}
