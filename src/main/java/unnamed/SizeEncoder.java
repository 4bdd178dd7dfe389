package unnamed;

public final class SizeEncoder {
    private EncodedField size = new EncodedField();

    /**
     * Reads four length-prefixed strings in a row from offset, with remaining bytes left, and
     * returns the total bytes used.
     */
    public final int decode(byte buff[], int remaining, int offset) {
        int ofs = 0;
        size = StringCodec.decodeString(buff, remaining, offset);
        ofs += size.length;
        remaining -= size.length;
        size = StringCodec.decodeString(buff, remaining, offset + ofs);
        ofs += size.length;
        remaining -= size.length;
        size = StringCodec.decodeString(buff, remaining, offset + ofs);
        ofs += size.length;
        remaining -= size.length;
        size = StringCodec.decodeString(buff, remaining, offset + ofs);
        ofs += size.length;
        return ofs;
    }
}
