package unnamed;

public final class RecordParser
{
    public String fieldA;
    public String fieldB;
    public String fieldC;
    public String fieldD;
    public String fieldE;
    private EncodedField codec;
    
    public RecordParser() {
        this.codec = new EncodedField();
    }
    
    /**
     * Writes the five fields back to back into buffer, starting at offset, with room bytes of
     * space. Returns the total bytes written. Example: field lengths 3,4,0,2,1 return 10, and
     * fieldE starts at offset+9.
     */
    public final int encode(final byte[] buffer, final int room, final int offset) {
        final int start = 0;
        this.codec.length = StringCodec.encodeString(buffer, this.fieldA, room, offset);
        int written = start + this.codec.length;
        int left = room - this.codec.length;
        this.codec.length = StringCodec.encodeString(buffer, this.fieldB, left, offset + written);
        written += this.codec.length;
        left -= this.codec.length;
        this.codec.length = StringCodec.encodeString(buffer, this.fieldC, left, offset + written);
        written += this.codec.length;
        left -= this.codec.length;
        this.codec.length = StringCodec.encodeString(buffer, this.fieldD, left, offset + written);
        written += this.codec.length;
        left -= this.codec.length;
        this.codec.length = StringCodec.encodeString(buffer, this.fieldE, left, offset + written);
        return written + this.codec.length;
    }
}
