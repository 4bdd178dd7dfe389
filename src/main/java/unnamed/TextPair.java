/*
 * Encodes first and then second into buffer. The second string starts at offset plus the bytes the
 * first one used, and its room is reduced by that count. Returns the total number of bytes
 * written.
 */
package unnamed;

public final class TextPair {
  public String first;
  public String second;
  private EncodedField encodedField = new EncodedField();

  public final int encode(byte[] buffer, int room, int offset) {
    int position = 0;
    encodedField.length = StringCodec.encodeString(
        buffer,
        first,
        room,
        offset);
    position += encodedField.length;
    encodedField.length = StringCodec.encodeString(
        buffer,
        second,
        room - encodedField.length,
        position + offset);
    position += encodedField.length;
    return position;
  }
}
