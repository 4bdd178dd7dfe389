/*
 * Decodes a group list reply from data, starting at offset with len bytes left. It reads a 16-byte
 * header of four ints, keeping only total and mode, then skips three strings, then reads an
 * unsigned count byte and that many RecordHeader entries into records. Every fixed-size read first
 * checks the remaining len and throws ProtocolException when too few bytes are left. decode
 * returns the number of bytes consumed.
 */
package unnamed;

public final class QueryGroupListResponse extends BaseWidget {

  public final int decode(final byte[] data, int len, final int offset) {
    int pos = 0;
    if (4 <= len) {
      this.total = StringCodec.decodeInt(data, offset + pos);
      len -= 4;
      pos += 4;
    } else {
      throw new ProtocolException(
          "CapProtocolStack:QueryGroupListSC Decode fail: buffer is too short");
    }
    if (4 <= len) {
      // value is read but not kept
      StringCodec.decodeInt(data, offset + pos);
      len -= 4;
      pos += 4;
    } else {
      throw new ProtocolException(
          "CapProtocolStack:QueryGroupListSC Decode fail: buffer is too short");
    }
    if (4 <= len) {
      // value is read but not kept
      StringCodec.decodeInt(data, offset + pos);
      len -= 4;
      pos += 4;
    } else {
      throw new ProtocolException(
          "CapProtocolStack:QueryGroupListSC Decode fail: buffer is too short");
    }
    if (4 <= len) {
      this.mode = StringCodec.decodeInt(data, offset + pos);
      len -= 4;
      pos += 4;
    } else {
      throw new ProtocolException(
          "CapProtocolStack:QueryGroupListSC Decode fail: buffer is too short");
    }
    // scratch only carries each field's length to advance pos and len; strings of 5, 3 and 2 bytes
    // put the count byte at pos 26.
    this.scratch = StringCodec.decodeString(data, len, offset + pos);
    final int lenAfterFirst = len -= this.scratch.length;
    pos += this.scratch.length;
    this.scratch = StringCodec.decodeString(data, lenAfterFirst, offset + pos);
    final int lenAfterSecond = len -= this.scratch.length;
    pos += this.scratch.length;
    this.scratch = StringCodec.decodeString(data, lenAfterSecond, offset + pos);
    final int lenAfterThird = len -= this.scratch.length;
    pos += this.scratch.length;
    if (1 <= lenAfterThird) {
      // The count byte is unsigned, 0 to 255.
      this.count = data[offset + pos] & 0xFF;
      len -= 1;
      pos += 1;
      // Clearing first means a repeated decode replaces the records rather than appending to them.
      this.records.clear();
      for (int i = 0; i < this.count; ++i) {
        final RecordHeader header = new RecordHeader();
        this.scratch.length = header.parse(data, len, offset + pos);
        this.records.add(header);
        pos += this.scratch.length;
        len -= this.scratch.length;
      }
      return pos;
    }
    throw new ProtocolException(
        "CapProtocolStack:QueryGroupListSC Decode fail: buffer is too short");
  }

}
