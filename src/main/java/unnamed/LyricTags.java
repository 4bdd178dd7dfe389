/*
 * Holds eleven text tags and converts them to and from a byte buffer through StringCodec. write
 * and read walk the same fixed order of fields, artist through extra, so a buffer from write fills
 * the same fields on read only while both orders stay identical. Each codec call returns how many
 * bytes it used; that count moves the next field's offset forward and shrinks the remaining
 * length.
 */
package unnamed;

public final class LyricTags {
    private String artistTag;   // 艺术家标签
    private String albumTag;    // 专辑标签
    private String titleTag;    // 标题标签
    private String lyricTag;    // 歌词标签
    private String timeTag;     // 时间标签
    private String offsetTag;   // 偏移标签
    private String lengthTag;   // 长度标签
    private String creatorTag;  // 创建者标签
    private String editorTag;   // 编辑者标签
    private String versionTag;  // 版本标签
    private String extraTag;    // 额外标签
    /**
     * Scratch holder for the last codec result: write only stores each encoded byte count in its
     * length field, while read replaces it with each decoded result and copies out its value and
     * length.
     */
    private EncodedField reader = new EncodedField();

    /**
     * Encodes the fields back to back from offset, with length as the space left. If the artist
     * tag takes 5 bytes and the album 3, the title is written at offset + 8 with length - 8 left.
     * Returns the sum of all eleven counts; how a null tag is encoded depends on StringCodec.
     */
    public final int write(byte[] data, int length, int offset) {
        int total = 0;
        this.reader.length = StringCodec.encodeString(data, this.artistTag, length, offset);
        total += this.reader.length;
        length -= this.reader.length;
        this.reader.length = StringCodec.encodeString(data, this.albumTag, length, offset + total);
        total += this.reader.length;
        length -= this.reader.length;
        this.reader.length = StringCodec.encodeString(data, this.titleTag, length, offset + total);
        total += this.reader.length;
        length -= this.reader.length;
        this.reader.length = StringCodec.encodeString(data, this.lyricTag, length, offset + total);
        total += this.reader.length;
        length -= this.reader.length;
        this.reader.length = StringCodec.encodeString(data, this.timeTag, length, offset + total);
        total += this.reader.length;
        length -= this.reader.length;
        this.reader.length = StringCodec.encodeString(data, this.offsetTag, length, offset + total);
        total += this.reader.length;
        length -= this.reader.length;
        this.reader.length = StringCodec.encodeString(data, this.lengthTag, length, offset + total);
        total += this.reader.length;
        length -= this.reader.length;
        this.reader.length = StringCodec.encodeString(data, this.creatorTag, length, offset + total);
        total += this.reader.length;
        length -= this.reader.length;
        this.reader.length = StringCodec.encodeString(data, this.editorTag, length, offset + total);
        total += this.reader.length;
        length -= this.reader.length;
        this.reader.length = StringCodec.encodeString(data, this.versionTag, length, offset + total);
        total += this.reader.length;
        length -= this.reader.length;
        this.reader.length = StringCodec.encodeString(data, this.extraTag, length, offset + total);
        // The last count is added only to the returned total, so length is not reduced for it.
        return total + this.reader.length;
    }

    /**
     * Decodes the same sequence from offset, giving each field its decoded value and advancing by
     * the bytes consumed. Returns the total bytes read, which is where a caller would continue
     * after this block.
     */
    public final int read(byte[] data, int length, int offset) {
        int total = 0;
        this.reader = StringCodec.decodeString(data, length, offset);
        this.artistTag = this.reader.value;
        total += this.reader.length;
        length -= this.reader.length;
        this.reader = StringCodec.decodeString(data, length, offset + total);
        this.albumTag = this.reader.value;
        total += this.reader.length;
        length -= this.reader.length;
        this.reader = StringCodec.decodeString(data, length, offset + total);
        this.titleTag = this.reader.value;
        total += this.reader.length;
        length -= this.reader.length;
        this.reader = StringCodec.decodeString(data, length, offset + total);
        this.lyricTag = this.reader.value;
        total += this.reader.length;
        length -= this.reader.length;
        this.reader = StringCodec.decodeString(data, length, offset + total);
        this.timeTag = this.reader.value;
        total += this.reader.length;
        length -= this.reader.length;
        this.reader = StringCodec.decodeString(data, length, offset + total);
        this.offsetTag = this.reader.value;
        total += this.reader.length;
        length -= this.reader.length;
        this.reader = StringCodec.decodeString(data, length, offset + total);
        this.lengthTag = this.reader.value;
        total += this.reader.length;
        length -= this.reader.length;
        this.reader = StringCodec.decodeString(data, length, offset + total);
        this.creatorTag = this.reader.value;
        total += this.reader.length;
        length -= this.reader.length;
        this.reader = StringCodec.decodeString(data, length, offset + total);
        this.editorTag = this.reader.value;
        total += this.reader.length;
        length -= this.reader.length;
        this.reader = StringCodec.decodeString(data, length, offset + total);
        this.versionTag = this.reader.value;
        total += this.reader.length;
        length -= this.reader.length;
        this.reader = StringCodec.decodeString(data, length, offset + total);
        this.extraTag = this.reader.value;
        return total + this.reader.length;
    }
}
