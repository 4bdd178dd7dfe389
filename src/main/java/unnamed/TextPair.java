package unnamed;

public final class TextPair {
  public String first;
  public String second;
  private EncodedField encodedField = new EncodedField();

  /**
   * Encodes first, then second right after it, and returns the total byte count; the second call
   * gets the room left after the first.
   */
  public final int readPair(byte[] buffer, int bufferLen, int strLength) {
    int position = 0;
    encodedField.length = StringCodec.encodeString(
        buffer,
        first,
        bufferLen,
        strLength);
    position += encodedField.length;
    encodedField.length = StringCodec.encodeString(
        buffer,
        second,
        bufferLen - encodedField.length,
        position + strLength);
    position += encodedField.length;
    return position;
  }
}
