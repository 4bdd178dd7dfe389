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
     * Writes the five fields back to back into buffer, starting at offset n2, with n bytes of
     * room. Returns the total bytes written. Example: field lengths 3,4,0,2,1 return 10, and
     * fieldE starts at n2+9.
     */
    public final int parseFields(final byte[] buffer, final int n, final int n2) {
        final int n3 = 0;
        this.codec.length = StringCodec.encodeString(buffer, this.fieldA, n, n2);
        int n4 = n3 + this.codec.length;
        int n5 = n - this.codec.length;
        this.codec.length = StringCodec.encodeString(buffer, this.fieldB, n5, n2 + n4);
        n4 += this.codec.length;
        n5 -= this.codec.length;
        this.codec.length = StringCodec.encodeString(buffer, this.fieldC, n5, n2 + n4);
        n4 += this.codec.length;
        n5 -= this.codec.length;
        this.codec.length = StringCodec.encodeString(buffer, this.fieldD, n5, n2 + n4);
        n4 += this.codec.length;
        n5 -= this.codec.length;
        this.codec.length = StringCodec.encodeString(buffer, this.fieldE, n5, n2 + n4);
        return n4 + this.codec.length;
    }
}
