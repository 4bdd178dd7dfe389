/*
 * Unchecked exception thrown when decoding fails, for example on a too-short buffer.
 */
package unnamed;

public final class ProtocolException extends RuntimeException {
    public ProtocolException() {
    }

    public ProtocolException(String msg) {
        super(msg);
    }
}
