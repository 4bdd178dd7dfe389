/*
 * Reads one message from a byte buffer and returns the number of bytes consumed, so the caller can
 * move its offset past the message. The message holds two strings that StringCodec decodes and
 * that are then dropped, a count byte, and that many AlbumRecord entries. Each entry reports how
 * many bytes it spanned.
 */
package unnamed;

public final class HotScDecoder {
  private ItemList entries = new ItemList();
  private EncodedField scratch = new EncodedField();
  private int count;

  public final int decode(byte[] data, int remaining, int start) {
    int n = 0;
    this.scratch = StringCodec.decodeString(data, remaining, start);
    n += this.scratch.length;
    remaining -= this.scratch.length;
    this.scratch = StringCodec.decodeString(data, remaining, start + n);
    n += this.scratch.length;
    remaining -= this.scratch.length;
    if (1 > remaining) {
      throw new ProtocolException("CapProtocolStack:QueryMoreHotSC Decode fail: buffer is too short");
    }
    // The count byte is unsigned, 0 to 255.
    this.count = data[start + n] & 0xFF;
    ++n;
    --remaining;
    // Entries from an earlier decode are discarded before the new ones are added.
    this.entries.clear();
    for (int i = 0; i < this.count; ++i) {
      final AlbumRecord entry = new AlbumRecord();
      this.scratch.length = entry.measureSpan(data, remaining, start + n);
      this.entries.add(entry);
      n += this.scratch.length;
      remaining -= this.scratch.length;
    }
    return n;
  }
}
