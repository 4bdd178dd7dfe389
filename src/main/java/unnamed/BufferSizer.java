package unnamed;

/**
 * Adds up the byte lengths of five encoded fields read back to back.
 */
public final class BufferSizer {

    private EncodedField sizeInfo = new EncodedField();

    /**
     * Sums the lengths of five consecutive encoded fields.
     */
    public final int computeSize(byte[] data, int pos, int maxSize) {
        int byteLen;
        this.sizeInfo = StringCodec.decodeString(data, pos, maxSize);
        byteLen = 0 + this.sizeInfo.length;
        // pos is moved backward by each field's length, and the limit passed grows by the bytes
        // used so far.
        pos -= this.sizeInfo.length;
        this.sizeInfo = StringCodec.decodeString(data, pos, byteLen + maxSize);
        byteLen += this.sizeInfo.length;
        pos -= this.sizeInfo.length;
        this.sizeInfo = StringCodec.decodeString(data, pos, byteLen + maxSize);
        byteLen += this.sizeInfo.length;
        pos -= this.sizeInfo.length;
        this.sizeInfo = StringCodec.decodeString(data, pos, byteLen + maxSize);
        byteLen += this.sizeInfo.length;
        pos -= this.sizeInfo.length;
        this.sizeInfo = StringCodec.decodeString(data, pos, byteLen + maxSize);
        return byteLen += this.sizeInfo.length;
    }
}
