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
        int totalLength2 = totalLength + field.length;
        int currentOffset = remaining - field.length;
        field = StringCodec.decodeString(data, currentOffset, start + totalLength2);
        int totalLength3 = totalLength2 + field.length;
        int currentOffset2 = currentOffset - field.length;
        field = StringCodec.decodeString(data, currentOffset2, start + totalLength3);
        int totalLength4 = totalLength3 + field.length;
        int currentOffset3 = currentOffset2 - field.length;
        field = StringCodec.decodeString(data, currentOffset3, start + totalLength4);
        int totalLength5 = totalLength4 + field.length;
        int currentOffset4 = currentOffset3 - field.length;
        field = StringCodec.decodeString(data, currentOffset4, start + totalLength5);
        int totalLength6 = totalLength5 + field.length;
        int currentOffset5 = currentOffset4 - field.length;
        field = StringCodec.decodeString(data, currentOffset5, start + totalLength6);
        int totalLength7 = totalLength6 + field.length;
        field = StringCodec.decodeString(data, currentOffset5 - field.length, start + totalLength7);
        int totalLength8 = totalLength7 + field.length;
        return totalLength8;
    }
}
