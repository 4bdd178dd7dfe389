/*
 * Decodes a reply held in a byte buffer, starting at a given offset. It reads and discards a
 * 4-byte int and two encoded strings, then reads a one-byte count and that many FavoriteNode
 * entries, which replace the contents of favorites. decode returns the number of bytes it
 * consumed, tracked by moving ptr forward and size down together after each field.
 */
package unnamed;

public final class DownloadFavoriteDecoder {

    private ItemList favorites = new ItemList();
    private EncodedField scratch = new EncodedField();
    private int count;

    public final int decode(byte[] data, int size, int offset) {
        int entryLength = 0, ptr = offset;
        // size counts the bytes left from ptr, and each field reduces it by its own length, so
        // later decoders receive only the remaining length.
        if (4 > size) {
            throw new ProtocolException("CapProtocolStack:" +
            		"DownloadFavoriteSC Decode fail: buffer is too short");
        }
        StringCodec.decodeInt(data, ptr);
        ptr += 4;
        size -= 4;
        scratch = StringCodec.decodeString(data, size, ptr);
        ptr += scratch.length;
        size -= scratch.length;
        scratch = StringCodec.decodeString(data, size, ptr);
        ptr += scratch.length;
        size -= scratch.length;
        if (1 > size) {
            throw new ProtocolException("CapProtocolStack:" +
            		"DownloadFavoriteSC Decode fail: buffer is too short");
        }
        // The count byte is unsigned, 0 to 255.
        count = data[ptr] & 0xFF;
        ++ptr;
        --size;

        // Cleared before the loop so favorites holds only the nodes of this reply.
        favorites.clear();
        for (int i = 0; i < count; ++i) {
            FavoriteNode node = new FavoriteNode();
            entryLength = node.decode(data, size, ptr);
            favorites.add(node);
            ptr += entryLength;
            size -= entryLength;
        }
        
        // number of bytes consumed
        return ptr - offset;
    }
}
