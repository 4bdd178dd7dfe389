package unnamed;

public final class SizeEncoder {
    private EncodedField size = new EncodedField();

    /**
     * Reads four length-prefixed strings in a row; cmd holds the bytes left and depth the start
     * offset, and the total bytes used are returned.
     */
    public final int encode(byte buff[], int cmd, int depth) {
        int ofs = 0;
        size = StringCodec.decodeString(buff, cmd, depth);
        ofs += size.length;
        cmd -= size.length;
        size = StringCodec.decodeString(buff, cmd, depth + ofs);
        ofs += size.length;
        cmd -= size.length;
        size = StringCodec.decodeString(buff, cmd, depth + ofs);
        ofs += size.length;
        cmd -= size.length;
        size = StringCodec.decodeString(buff, cmd, depth + ofs);
        ofs += size.length;
        return ofs;
    }
}
