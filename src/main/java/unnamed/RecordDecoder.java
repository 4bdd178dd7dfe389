/*
 * Skips over four consecutive encoded strings and returns how many bytes they took; fields of 3,
 * 4, 5 and 6 bytes return 18, and the decoded values are not kept.
 */
package unnamed;

public final class RecordDecoder {

  /**
   * Holds only the most recent field and is reused for its length.
   */
  private EncodedField tempfield;

  public final int decode(final byte[] data, final int len, final int offset) {
    int pos = 0;
    this.tempfield = StringCodec.decodeString(data, len, offset);
    pos += this.tempfield.length;
    final int lenAfterFirst = len - this.tempfield.length;
    this.tempfield = StringCodec.decodeString(data, lenAfterFirst, offset + pos);
    pos += this.tempfield.length;
    final int lenAfterSecond = lenAfterFirst - this.tempfield.length;
    this.tempfield = StringCodec.decodeString(data, lenAfterSecond, offset + pos);
    pos += this.tempfield.length;
    this.tempfield = StringCodec.decodeString(data, lenAfterSecond - this.tempfield.length, offset + pos);
    pos += this.tempfield.length;
    return pos;
  }

  public RecordDecoder() {
    this.tempfield = new EncodedField();
  }

}
