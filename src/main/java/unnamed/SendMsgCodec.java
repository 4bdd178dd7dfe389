/*
 * Writes one outgoing message into a byte buffer at start and returns the number of bytes written.
 * The message holds two strings encoded from null, a one-byte item count, and then each LyricTags
 * item's own encoding. remaining is passed to every step and reduced after each one.
 */
package unnamed;

public final class SendMsgCodec {
  private ItemList items = new ItemList();
  private EncodedField codec = new EncodedField();

  public final int encode(byte[] data, int remaining, int start) {
    int n = 0;
    this.codec.length = StringCodec.encodeString(data, null, remaining, start);
    n += this.codec.length;
    remaining -= this.codec.length;
    this.codec.length = StringCodec.encodeString(data, null, remaining, start + n);
    n += this.codec.length;
    remaining -= this.codec.length;
    if (1 > remaining) {
      throw new ProtocolException("CapProtocolStack:SendQQMusicMsgCS Encode fail: buffersize is too short");
    }
    // The size is cast to a byte, so only its low eight bits are stored.
    data[n + start] = (byte)this.items.size();
    ++n;
    --remaining;
    for (int i = 0; i < this.items.size(); ++i) {
      this.codec.length = ((LyricTags)this.items.get(i)).write(data, remaining, start + n);
      n += this.codec.length;
      remaining -= this.codec.length;
    }
    return n;
  }
}
