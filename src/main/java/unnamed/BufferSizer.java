package unnamed;

/**
 * Adds up the byte lengths of five encoded fields read back to back.
 */
public final class BufferSizer {

    private EncodedField sizeInfo = new EncodedField();

    /**
     * Sums the lengths of five consecutive encoded fields.
     */
    public final int computeSize(byte[] data, int remaining, int offset) {
        int byteLen;
        this.sizeInfo = StringCodec.decodeString(data, remaining, offset);
        byteLen = 0 + this.sizeInfo.length;
        // remaining shrinks by each field's length, and the offset passed grows by the bytes
        // used so far.
        remaining -= this.sizeInfo.length;
        this.sizeInfo = StringCodec.decodeString(data, remaining, byteLen + offset);
        byteLen += this.sizeInfo.length;
        remaining -= this.sizeInfo.length;
        this.sizeInfo = StringCodec.decodeString(data, remaining, byteLen + offset);
        byteLen += this.sizeInfo.length;
        remaining -= this.sizeInfo.length;
        this.sizeInfo = StringCodec.decodeString(data, remaining, byteLen + offset);
        byteLen += this.sizeInfo.length;
        remaining -= this.sizeInfo.length;
        this.sizeInfo = StringCodec.decodeString(data, remaining, byteLen + offset);
        return byteLen += this.sizeInfo.length;
    }
}
