package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Length-prefixed string codec. Each field is a 4-byte length written by ByteWriter, followed by
 * the UTF-8 bytes.
 */
public final class StringCodec
{
    public CapPacket header;
    public ProtocolStack body;
    
    public StringCodec() {
        this.header = new CapPacket();
        this.body = new ProtocolStack();
    }
    
    // Writes a 4-byte length prefix followed by the UTF-8 bytes
    public static int encodeString(final byte[] array, final String s, final int n, final int n2) {
        byte[] array2 = null;
        int n3 = 0;
        try {
            array2 = s.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException ex) {}
        // n is the room left in the buffer. For example, "abc" needs 7 bytes, and anything less
        // throws ProtocolException.
        if (array2.length + 4 > n) {
            throw new ProtocolException("CapProtocolStack:encode_str4 fail: buffersize is too short");
        }
        encodeInt(array, array2.length, n2);
        final int n4 = n2 + 4;
        final byte[] array3 = array2;
        for (int length = array3.length, i = 0; i < length; ++i) {
            array[n4 + i] = array3[i];
        }
        // Returns the total bytes written, such as 7 for "abc".
        return n3 = 4 + array2.length;
    }
    
    public static EncodedField decodeString(final byte[] array, final int n, final int n2) {
        final EncodedField fieldInstance = new EncodedField();
        fieldInstance.length = decodeInt(array, n2);
        // The stored length must be 0 or more and fit in n minus the 4-byte prefix. If decoding
        // fails, value stays unset but the length still advances.
        if (fieldInstance.length < 0 || fieldInstance.length > n - 4) {
            throw new ProtocolException("CapProtocolStack:decode_str4 fail: buffersize is too short");
        }
        try {
            fieldInstance.value = new String(array, n2 + 4, fieldInstance.length, "UTF-8");
        }
        catch (UnsupportedEncodingException ex) {}
        catch (Exception ex2) {}
        // The returned length includes the prefix, so a caller can advance its offset by it
        // directly.
        fieldInstance.length += 4;
        return fieldInstance;
    }
    
    public static void encodeInt(final byte[] array, final int value, final int n) {
        final ByteWriter instance = ByteWriter.create(4);
        instance.writeInt(value);
        final byte[] bytes = instance.toBytes();
        array[n] = bytes[0];
        array[n + 1] = bytes[1];
        array[n + 2] = bytes[2];
        array[n + 3] = bytes[3];
    }
    
    public static int decodeInt(final byte[] array, final int off) {
        return ByteWriter.wrap(array, off, 4).readInt();
    }
}
