package unnamed;

public final class FavoriteUploadEncoder {
    private ItemList favorites = new ItemList();
    private EncodedField size = new EncodedField();

    /**
     * Layout: two empty strings, then a count byte, then each favorite. The count is cast to a
     * byte, so more than 255 entries would wrap.
     */
    public final int encode(byte buff[], int cmd, int depth) {
        int ofs = 0;
        size.length = StringCodec.encodeString(buff, null, cmd, depth);
        ofs += size.length;
        cmd -= size.length;
        size.length = StringCodec.encodeString(buff, null, cmd, depth + ofs);
        ofs += size.length;
        cmd -= size.length;
        // Needs at least one byte left for the count.
        if (1 > cmd) throw new ProtocolException("CapProtocolStack:UploadFavoriteCS Encode fail: buffersize is too short");
        buff[ofs + depth] = (byte) favorites.size();
        ofs++;
        cmd--;
        int i = 0;
        for (; i < favorites.size(); i++) {
            size.length = ((FavoriteNode) favorites.get(i)).encode(buff, cmd, ofs + depth);
            ofs += size.length;
            cmd -= size.length;
        }
        return ofs;
    }
}
