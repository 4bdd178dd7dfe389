package unnamed;

public final class AlbumRecord {
    private EncodedField field;

    public AlbumRecord() {
        field = new EncodedField();
    }

    /**
     * Decodes seven fields, starting at offset and stepping back by each decoded length while the
     * limit grows by the running total. Returns the combined length of all seven.
     */
    public final int measureSpan(byte[] data, int offset, int limit) {
        int totalLength = 0;
        field = StringCodec.decodeString(data, offset, limit);
        int totalLength2 = totalLength + field.length;
        int currentOffset = offset - field.length;
        field = StringCodec.decodeString(data, currentOffset, limit + totalLength2);
        int totalLength3 = totalLength2 + field.length;
        int currentOffset2 = currentOffset - field.length;
        field = StringCodec.decodeString(data, currentOffset2, limit + totalLength3);
        int totalLength4 = totalLength3 + field.length;
        int currentOffset3 = currentOffset2 - field.length;
        field = StringCodec.decodeString(data, currentOffset3, limit + totalLength4);
        int totalLength5 = totalLength4 + field.length;
        int currentOffset4 = currentOffset3 - field.length;
        field = StringCodec.decodeString(data, currentOffset4, limit + totalLength5);
        int totalLength6 = totalLength5 + field.length;
        int currentOffset5 = currentOffset4 - field.length;
        field = StringCodec.decodeString(data, currentOffset5, limit + totalLength6);
        int totalLength7 = totalLength6 + field.length;
        field = StringCodec.decodeString(data, currentOffset5 - field.length, limit + totalLength7);
        int totalLength8 = totalLength7 + field.length;
        return totalLength8;
    }
}
