package unnamed;

public final class AlbumRecord {
    private EncodedField field;

    public AlbumRecord() {
        field = new EncodedField();
    }

    /**
     * Decodes seven fields, starting at start and moving on by each decoded length while the
     * remaining length shrinks by it. Returns the combined length of all seven.
     */
    public final int measureSpan(byte[] data, int remaining, int start) {
        int totalLength = 0;
        field = StringCodec.decodeString(data, remaining, start);
        totalLength += field.length;
        remaining -= field.length;
        field = StringCodec.decodeString(data, remaining, start + totalLength);
        totalLength += field.length;
        remaining -= field.length;
        field = StringCodec.decodeString(data, remaining, start + totalLength);
        totalLength += field.length;
        remaining -= field.length;
        field = StringCodec.decodeString(data, remaining, start + totalLength);
        totalLength += field.length;
        remaining -= field.length;
        field = StringCodec.decodeString(data, remaining, start + totalLength);
        totalLength += field.length;
        remaining -= field.length;
        field = StringCodec.decodeString(data, remaining, start + totalLength);
        totalLength += field.length;
        field = StringCodec.decodeString(data, remaining - field.length, start + totalLength);
        totalLength += field.length;
        return totalLength;
    }
}
