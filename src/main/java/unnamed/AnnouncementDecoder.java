/*
 * Parses a message laid out as two strings followed by two lists, each list prefixed by an
 * unsigned count byte: first SizeEncoder items, then LyricTags entries. Each step adds its byte
 * length to totalRead, which moves the offset for the next read, and subtracts it from size, the
 * bytes still unread; the total is returned.
 */
package unnamed;

public final class AnnouncementDecoder {
  private ItemList items = new ItemList();
  private ItemList entries = new ItemList();
  private EncodedField result = new EncodedField();
  private int count;

  public final int decode(byte[] data, int size, int offset) {
    int totalRead = 0;

    result = StringCodec.decodeString(data, size, offset);
    totalRead += result.length;
    size -= result.length;

    result = StringCodec.decodeString(data, size, offset + totalRead);
    totalRead += result.length;
    size -= result.length;

    // A count byte must remain after the two strings; with none left the message is rejected
    // before reading past its end.
    if (1 > size) {
      throw new ProtocolException("CapProtocolStack:OnlineAnnouncementSC Decode fail: buffer is too short");
    }

    // The count byte is unsigned, 0 to 255.
    count = data[offset + totalRead] & 0xFF;
    totalRead++;
    size--;

    // Clearing first makes a repeated decode replace the list rather than append to it.
    items.clear();
    for (int i = 0; i < count; i++) {
      SizeEncoder item = new SizeEncoder();
      result.length = item.decode(data, size, offset + totalRead);
      items.add(item);
      totalRead += result.length;
      size -= result.length;
    }

    if (1 > size) {
      throw new ProtocolException("CapProtocolStack:OnlineAnnouncementSC Decode fail: buffer is too short");
    }

    count = data[offset + totalRead] & 0xFF;
    totalRead++;
    size--;

    entries.clear();
    for (int i = 0; i < count; i++) {
      LyricTags entry = new LyricTags();
      result.length = entry.read(data, size, offset + totalRead);
      entries.add(entry);
      totalRead += result.length;
      size -= result.length;
    }

    return totalRead;
  }
}
