/*
 * Steps over four encoded strings in buf, starting at offset, and returns their total byte length.
 * Only that length is kept.
 */
package unnamed;

/**
 * Decodes a CAP record of four string fields and returns its length.
 */
public final class ShortRecordDecoder {
    private EncodedField reader = new EncodedField();

    public final int decode(byte[] buf, int left, int offset) {
        int len = 0;
        // Each field is read at offset + len with left bytes remaining, so every field begins
        // right after the one before it.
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
        return len;
    }
}
