package unnamed;

public final class LengthDecoder
{
    private EncodedField state;

    public LengthDecoder()
    {
        this.state = new EncodedField();
    }

    /**
     * Writes three consecutive encoded strings from null values, starting at offset, and returns
     * the total bytes written.
     */
    public final int encode(byte[] data, int length, int offset)
    {
        int decLength = 0;

        this.state.length = StringCodec.encodeString(data, null, length, offset);
        decLength += this.state.length;
        // The remaining length shrinks after each string so the next one is bounded by what is
        // left.
        length -= this.state.length;

        this.state.length = StringCodec.encodeString(data, null, length, offset + decLength);
        decLength += this.state.length;
        length -= this.state.length;

        this.state.length = StringCodec.encodeString(data, null, length, offset + decLength);
        decLength += this.state.length;

        return decLength;
    }
}
