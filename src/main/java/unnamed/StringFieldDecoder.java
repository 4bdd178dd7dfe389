package unnamed;

/**
 * Writes the four string fields back to back into out and returns the total bytes written.
 */
public final class StringFieldDecoder {

  public String first;

  public String second;

  private EncodedField cursor;

  public String third;

  public String fourth;

  public final int decode(final byte[] out, final int len, final int offset) {
    int pos = 0;
    // Each call gets the space left after the earlier fields, e.g. len 100 and a 30-byte first
    // field leave 70 for the second.
    this.cursor.length = StringCodec.encodeString(out, this.first, len, offset);
    pos += this.cursor.length;
    final int next_pos = len - this.cursor.length;
    this.cursor.length = StringCodec.encodeString(out, this.second, next_pos, offset + pos);
    pos += this.cursor.length;
    final int next_next_pos = next_pos - this.cursor.length;
    this.cursor.length = StringCodec.encodeString(out, this.third, next_next_pos, offset + pos);
    pos += this.cursor.length;
    final int final_next_pos = next_next_pos - this.cursor.length;
    this.cursor.length = StringCodec.encodeString(out, this.fourth, final_next_pos, offset + pos);
    pos += this.cursor.length;
    return pos;
  }

  public StringFieldDecoder() {
    this.cursor = new EncodedField();
  }

}
