package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Length-prefixed string codec. Each field is a 4-byte length written by ByteWriter, followed by
 * the UTF-8 bytes.
 */
public final class StringCodec
{
    public CapPacket request;
    public ProtocolStack reply;
    
    public StringCodec() {
        this.request = new CapPacket();
        this.reply = new ProtocolStack();
    }
    
    // Writes a 4-byte length prefix followed by the UTF-8 bytes
    public static int encodeString(final byte[] buffer, final String text, final int room, final int offset) {
        byte[] bytes = null;
        int written = 0;
        try {
            bytes = text.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException ex) {}
        // room is the space left in the buffer. For example, "abc" needs 7 bytes, and anything less
        // throws ProtocolException.
        if (bytes.length + 4 > room) {
            throw new ProtocolException("CapProtocolStack:encode_str4 fail: buffersize is too short");
        }
        encodeInt(buffer, bytes.length, offset);
        final int start = offset + 4;
        final byte[] source = bytes;
        for (int length = source.length, i = 0; i < length; ++i) {
            buffer[start + i] = source[i];
        }
        // Returns the total bytes written, such as 7 for "abc".
        return written = 4 + bytes.length;
    }
    
    public static EncodedField decodeString(final byte[] buffer, final int room, final int offset) {
        final EncodedField field = new EncodedField();
        field.length = decodeInt(buffer, offset);
        // The stored length must be 0 or more and fit in room minus the 4-byte prefix. If decoding
        // fails, value stays unset but the length still advances.
        if (field.length < 0 || field.length > room - 4) {
            throw new ProtocolException("CapProtocolStack:decode_str4 fail: buffersize is too short");
        }
        try {
            field.value = new String(buffer, offset + 4, field.length, "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {}
        catch (Exception ex2) {}
        // The returned length includes the prefix, so a caller can advance its offset by it
        // directly.
        field.length += 4;
        return field;
    }
    
    public static void encodeInt(final byte[] buffer, final int value, final int offset) {
        final ByteWriter writer = ByteWriter.create(4);
        writer.writeInt(value);
        final byte[] bytes = writer.toBytes();
        buffer[offset] = bytes[0];
        buffer[offset + 1] = bytes[1];
        buffer[offset + 2] = bytes[2];
        buffer[offset + 3] = bytes[3];
    }
    
    public static int decodeInt(final byte[] buffer, final int offset) {
        return ByteWriter.wrap(buffer, offset, 4).readInt();
    }
}
