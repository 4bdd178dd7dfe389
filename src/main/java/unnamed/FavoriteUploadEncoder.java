/*
 * Serializes an upload request into buff starting at offset: two strings encoded from null, a
 * single count byte for the favorites list, then each FavoriteNode's own encoding in list order,
 * and returns the total bytes written.
 */
package unnamed;

public final class FavoriteUploadEncoder {
    private ItemList favorites = new ItemList();
    private EncodedField size = new EncodedField();

    public final int encode(byte buff[], int room, int offset) {
        int ofs = 0;
        size.length = StringCodec.encodeString(buff, null, room, offset);
        ofs += size.length;
        room -= size.length;
        size.length = StringCodec.encodeString(buff, null, room, offset + ofs);
        ofs += size.length;
        room -= size.length;
        if (1 > room) throw new ProtocolException("CapProtocolStack:UploadFavoriteCS Encode fail: buffersize is too short");
        // The size is cast to byte, so only its low eight bits are written.
        buff[ofs + offset] = (byte) favorites.size();
        ofs++;
        room--;
        int i = 0;
        for (; i < favorites.size(); i++) {
            size.length = ((FavoriteNode) favorites.get(i)).encode(buff, room, ofs + offset);
            ofs += size.length;
            room -= size.length;
        }
        return ofs;
    }
}
