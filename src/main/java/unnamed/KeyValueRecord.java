/*
 * Holds an int code and two strings, converted to and from bytes in DataInput/DataOutput order:
 * code, then value, then key, each string in modified UTF-8 with a two-byte length prefix.
 * Equality and hashing use only the key, so records that share a key but differ in code or value
 * compare equal and collide in hash tables.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class KeyValueRecord implements ByteSource {
    private int code;
    private String key;
    private String value;

    public KeyValueRecord() {
    }

    public KeyValueRecord(int nCmd, String data) {
        key = data;
        code = nCmd;
    }

    /**
     * nCmd is ignored: this constructor always sets code to 8 and leaves both strings null.
     */
    public KeyValueRecord(int nCmd) {
        super();
        code = 8;
    }

    public final void setValue(String newValue) {
        value = newValue;
    }

    public final String getValue() {
        return value;
    }

    public final void setKey(String newKey) {
        key = newKey;
    }

    public final String getKey() {
        return key;
    }

    public final int getCode() {
        return code;
    }

    public final void readFrom(byte[] packet) throws IOException {
        ByteArrayInputStream bInputStream = null;
        DataInputStream dInputStream = null;
        try {
            bInputStream = new ByteArrayInputStream(packet);
            dInputStream = new DataInputStream(bInputStream);
            code = dInputStream.readInt();
            // Value is read before key, matching the order toBytes writes them.
            value = dInputStream.readUTF();
            key = dInputStream.readUTF();
        } catch (IOException ioe) {
            // IOExceptions, including EOFException from a short packet, escape unchecked through
            // rethrow; fields read before the failure keep their new values.
            throw rethrow(ioe);
        } catch (Exception ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                if (dInputStream != null) dInputStream.close();
            } catch (Exception e) {
            }
            try {
                if (bInputStream != null) bInputStream.close();
            } catch (Exception e) {
            }
        }
    }

    public final byte[] toBytes() {
        ByteArrayOutputStream bOutputStream = null;
        DataOutputStream dOutputStream = null;
        byte[] temp;
        try {
            bOutputStream = new ByteArrayOutputStream();
            dOutputStream = new DataOutputStream(bOutputStream);
            dOutputStream.writeInt(code);
            // writeUTF throws NullPointerException for a null string, which falls to the generic
            // catch, so toBytes returns null when value or key is null.
            dOutputStream.writeUTF(value);
            dOutputStream.writeUTF(key);
            temp = bOutputStream.toByteArray();
        } catch (IOException ioe) {
            throw rethrow(ioe);
        } catch (Exception ioe) {
            ioe.printStackTrace();
            return null;
        } finally {
            try {
                if (dOutputStream != null) dOutputStream.close();
            } catch (Exception e) {
            }
            try {
                if (bOutputStream != null) bOutputStream.close();
            } catch (Exception e) {
            }
        }
        return temp;
    }

    public final int hashCode() {
        // A null key hashes to 87.
        return 87 + ((key != null) ? key.hashCode() : 0);
    }

    public final boolean equals(Object other) {
        if ((other == null) || !(other instanceof KeyValueRecord)) return false;
        KeyValueRecord item = (KeyValueRecord) other;
        return key == null ? item.key == null : key.equals(item.key);
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
