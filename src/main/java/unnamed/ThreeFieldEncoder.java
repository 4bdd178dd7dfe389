package unnamed;

public final class ThreeFieldEncoder {
    private EncodedField size = new EncodedField();

    /**
     * Writes three empty length-prefixed strings starting at offset srcLen and returns the bytes
     * written.
     */
    public final int encode(byte buf[], int cmd, int srcLen) {
        int ofs = 0;
        size.length = StringCodec.encodeString(buf, null, cmd, srcLen);
        ofs += size.length;
        cmd -= size.length;
        size.length = StringCodec.encodeString(buf, null, cmd, srcLen + ofs);
        ofs += size.length;
        cmd -= size.length;
        size.length = StringCodec.encodeString(buf, null, cmd, srcLen + ofs);
        ofs += size.length;
        return ofs;
    }
}
