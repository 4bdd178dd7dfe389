package unnamed;

public final class DownloadFavoriteDecoder {

    private ItemList playlist = new ItemList();
    private EncodedField u = new EncodedField();
    private int skinType;

    /**
     * Returns the number of bytes consumed starting at offset; size tracks the bytes left.
     */
    public final int decode(byte[] bin, int size, int offset) {
        int size2 = 0, ptr = offset;
        if (4 > size) {
            throw new ProtocolException("CapProtocolStack:" +
            		"DownloadFavoriteSC Decode fail: buffer is too short");
        }
        // The leading 4-byte int is skipped; its value is not used.
        StringCodec.decodeInt(bin, ptr);
        ptr += 4;
        size -= 4;
        u = StringCodec.decodeString(bin, size, ptr);
        ptr += u.length;
        size -= u.length;
        u = StringCodec.decodeString(bin, size, ptr);
        ptr += u.length;
        size -= u.length;
        if (1 > size) {
            throw new ProtocolException("CapProtocolStack:" +
            		"DownloadFavoriteSC Decode fail: buffer is too short");
        }
        // The count byte is unsigned, 0 to 255.
        skinType = bin[ptr] & 0xFF;
        ++ptr;
        --size;

        playlist.clear();
        for (int i = 0; i < skinType; ++i) {
            FavoriteNode category = new FavoriteNode();
            // Each entry reports its own length, which advances the pointer to the next one.
            size2 = category.decode(bin, size, ptr);
            playlist.add(category);
            ptr += size2;
            size -= size2;
        }
        
        // number of bytes consumed
        return ptr - offset;
    }
}
