/*
 * Steps over seven encoded strings in buf, starting at offset, and returns how many bytes they
 * use. Each decoded value is replaced by the next one, so only the byte count comes out.
 */
package unnamed;

/**
 * Decodes a CAP record of seven string fields and returns its length.
 */
public final class SevenFieldDecoder {
    private EncodedField reader = new EncodedField();

    public final int decode(byte[] buf, int left, int offset) {
        int len = 0;
        // Each field starts where the previous one ended, at offset + len, and left shrinks by the
        // same amount. For example, fields of 5 and 3 bytes put the third field at offset + 8.
        reader = StringCodec.decodeString(buf, left, offset + len);
        len += reader.length;
        left -= reader.length;
        reader = StringCodec.decodeString(buf, left, offset + len);
        len += reader.length;
        left -= reader.length;
        reader = StringCodec.decodeString(buf, left, offset + len);
        len += reader.length;
        left -= reader.length;
        reader = StringCodec.decodeString(buf, left, offset + len);
        len += reader.length;
        left -= reader.length;
        reader = StringCodec.decodeString(buf, left, offset + len);
        len += reader.length;
        left -= reader.length;
        reader = StringCodec.decodeString(buf, left, offset + len);
        len += reader.length;
        left -= reader.length;
        // left is not reduced after the last field because nothing is read after it.
        reader = StringCodec.decodeString(buf, left, offset + len);
        len += reader.length;
        return len;
    }
}
