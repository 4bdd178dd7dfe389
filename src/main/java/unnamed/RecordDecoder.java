package unnamed;

/**
 * Reads four consecutive encoded strings and returns the bytes consumed; the decoded values are
 * not kept.
 */
public final class RecordDecoder {

  private EncodedField tempfield;

  public final int decode(final byte[] out, final int len, final int offset) {
    int pos = 0;
    this.tempfield = StringCodec.decodeString(out, len, offset);
    pos += this.tempfield.length;
    // Each read gets the remaining length, so len must cover all four strings.
    final int next_pos = len - this.tempfield.length;
    this.tempfield = StringCodec.decodeString(out, next_pos, offset + pos);
    pos += this.tempfield.length;
    final int next_next_pos = next_pos - this.tempfield.length;
    this.tempfield = StringCodec.decodeString(out, next_next_pos, offset + pos);
    pos += this.tempfield.length;
    this.tempfield = StringCodec.decodeString(out, next_next_pos - this.tempfield.length, offset + pos);
    pos += this.tempfield.length;
    return pos;
  }

  public RecordDecoder() {
    this.tempfield = new EncodedField();
  }

}
