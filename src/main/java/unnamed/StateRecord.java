/*
 * Holds a flag and a traffic byte count and converts them to and from a byte array. toBytes writes
 * the boolean and then the long with DataOutputStream, 9 bytes in all, and deserialize reads them
 * back in the same order. IOExceptions leave both methods unchecked through sneakyThrow; any other
 * exception is printed.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class StateRecord implements ByteSource {

    public StateRecord() {
    }

    public StateRecord(boolean wapEnabled, long trafficBytes) {
        this.wapEnabled = wapEnabled;
        this.trafficBytes = trafficBytes;
    }

    public boolean isWapEnabled() {
        return wapEnabled;
    }

    public long getTrafficBytes() {
        return trafficBytes;
    }

    /**
     * Fewer than 9 bytes raises an EOFException, which is rethrown; by then wapEnabled may already
     * have been replaced.
     */
    public void deserialize(byte[] data) throws IOException {
        DataInputStream dataIn = null;
        ByteArrayInputStream byteIn = null;
        try {
            dataIn = new DataInputStream(byteIn = new ByteArrayInputStream(data));
            wapEnabled = dataIn.readBoolean();
            trafficBytes = dataIn.readLong();
        } catch (IOException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dataIn != null) {
                    dataIn.close();
                }
            } catch (Exception e) {
            }
            try {
                if (byteIn != null) {
                    byteIn.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns null only when a non-IO exception occurs; the array is taken before the finally
     * block closes the streams.
     */
    public byte[] toBytes() {
        ByteArrayOutputStream byteOut = null;
        DataOutputStream dataOut = null;
        try {
            byteOut = new ByteArrayOutputStream();
            dataOut = new DataOutputStream(byteOut);
            dataOut.writeBoolean(wapEnabled);
            dataOut.writeLong(trafficBytes);
            return byteOut.toByteArray();
        } catch (IOException e) {
            throw sneakyThrow(e);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (dataOut != null) {
                    dataOut.close();
                }
            } catch (Exception e) {
            }
            try {
                if (byteOut != null) {
                    byteOut.close();
                }
            } catch (Exception e) {
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so nothing is checked at run time and the original exception
        // propagates as is; the RuntimeException return type lets callers write it after throw.
        throw (T) thrown;
    }

    private boolean wapEnabled;
    private long trafficBytes;

}
