package unnamed;

public final class LengthDecoder
{
    private EncodedField state;

    public LengthDecoder()
    {
        this.state = new EncodedField();
    }

    /**
     * Skips three consecutive encoded strings and returns the total bytes they occupy, starting at
     * offset.
     */
    public final int decodeLength(byte[] data, int length, int offset)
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
