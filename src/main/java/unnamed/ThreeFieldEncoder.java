package unnamed;

public final class ThreeFieldEncoder {
    private EncodedField size = new EncodedField();

    /**
     * Writes three empty length-prefixed strings starting at offset and returns the bytes
     * written.
     */
    public final int encode(byte buf[], int room, int offset) {
        int ofs = 0;
        size.length = StringCodec.encodeString(buf, null, room, offset);
        ofs += size.length;
        room -= size.length;
        size.length = StringCodec.encodeString(buf, null, room, offset + ofs);
        ofs += size.length;
        room -= size.length;
        size.length = StringCodec.encodeString(buf, null, room, offset + ofs);
        ofs += size.length;
        return ofs;
    }
}
