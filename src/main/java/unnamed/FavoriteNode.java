/*
 * Serializes a record of five strings, then a one-byte child count and that many StringFieldsCodec
 * children, into a byte buffer, and decode reads the same layout back in the same order. Both
 * methods keep a running total that moves the offset for each field and is subtracted from size,
 * the space still free or unread; the total is what they return. The codec field carries each
 * step's byte length between calls.
 */
package unnamed;

public final class FavoriteNode {
  private String name;
  private String address;
  private String phone;
  private String email;
  private String memo;
  private ItemList children = new ItemList();
  private EncodedField codec = new EncodedField();
  private int childCount;

  public final int encode(byte[] data, int size, int offset) {
    int totalWritten = 0;

    // Each encodeString returns the bytes it wrote, which moves the next field's offset and
    // shrinks the size passed on.
    codec.length = StringCodec.encodeString(data, name, size, offset);
    totalWritten += codec.length;
    size -= codec.length;

    codec.length = StringCodec.encodeString(data, address, size, offset + totalWritten);
    totalWritten += codec.length;
    size -= codec.length;

    codec.length = StringCodec.encodeString(data, phone, size, offset + totalWritten);
    totalWritten += codec.length;
    size -= codec.length;

    codec.length = StringCodec.encodeString(data, email, size, offset + totalWritten);
    totalWritten += codec.length;
    size -= codec.length;

    codec.length = StringCodec.encodeString(data, memo, size, offset + totalWritten);
    totalWritten += codec.length;
    size -= codec.length;

    // One byte must remain for the child count after the five strings.
    if (1 > size) {
      throw new ProtocolException("CapProtocolStack:FavoriteNode Encode fail: buffersize is too short");
    }

    data[offset + totalWritten] = (byte) children.size();
    totalWritten++;
    size--;

    for (int i = 0; i < children.size(); i++) {
      // Every element must be a StringFieldsCodec, as decode stores; anything else fails this
      // cast.
      StringFieldsCodec child = (StringFieldsCodec) children.get(i);
      codec.length = child.encode(data, size, offset + totalWritten);
      totalWritten += codec.length;
      size -= codec.length;
    }

    return totalWritten;
  }

  public final int decode(byte[] data, int size, int offset) {
    int totalRead = 0;

    // decodeString returns a new field holding both the string and its byte length, and it
    // replaces codec.
    codec = StringCodec.decodeString(data, size, offset);
    name = codec.value;
    totalRead += codec.length;
    size -= codec.length;

    codec = StringCodec.decodeString(data, size, offset + totalRead);
    address = codec.value;
    totalRead += codec.length;
    size -= codec.length;

    codec = StringCodec.decodeString(data, size, offset + totalRead);
    phone = codec.value;
    totalRead += codec.length;
    size -= codec.length;

    codec = StringCodec.decodeString(data, size, offset + totalRead);
    email = codec.value;
    totalRead += codec.length;
    size -= codec.length;

    codec = StringCodec.decodeString(data, size, offset + totalRead);
    memo = codec.value;
    totalRead += codec.length;
    size -= codec.length;

    if (1 > size) {
      throw new ProtocolException("CapProtocolStack:FavoriteNode Decode fail: buffer is too short");
    }

    // The count is read as an unsigned byte, as encode writes it.
    childCount = data[offset + totalRead] & 0xFF;
    totalRead++;
    size--;

    // Clearing first makes a repeated decode replace the children instead of appending to them.
    children.clear();
    for (int i = 0; i < childCount; i++) {
      StringFieldsCodec child = new StringFieldsCodec();
      codec.length = child.decode(data, size, offset + totalRead);
      children.add(child);
      totalRead += codec.length;
      size -= codec.length;
    }

    return totalRead;
  }
}
