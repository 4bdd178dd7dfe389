/*
 * Writes first, second, third and fourth, in that order, as encoded strings into out from offset.
 * Each write is given the space the earlier ones left, and encode returns the total bytes written.
 */
package unnamed;

public final class StringFieldDecoder {

  public String first;

  public String second;

  /**
   * Shared between the four writes; after encode it holds only the fourth field's length.
   */
  private EncodedField cursor;

  public String third;

  public String fourth;

  public final int encode(final byte[] out, final int len, final int offset) {
    int pos = 0;
    this.cursor.length = StringCodec.encodeString(out, this.first, len, offset);
    pos += this.cursor.length;
    final int lenAfterFirst = len - this.cursor.length;
    this.cursor.length = StringCodec.encodeString(out, this.second, lenAfterFirst, offset + pos);
    pos += this.cursor.length;
    final int lenAfterSecond = lenAfterFirst - this.cursor.length;
    this.cursor.length = StringCodec.encodeString(out, this.third, lenAfterSecond, offset + pos);
    pos += this.cursor.length;
    final int lenAfterThird = lenAfterSecond - this.cursor.length;
    this.cursor.length = StringCodec.encodeString(out, this.fourth, lenAfterThird, offset + pos);
    pos += this.cursor.length;
    return pos;
  }

  public StringFieldDecoder() {
    this.cursor = new EncodedField();
  }

}
