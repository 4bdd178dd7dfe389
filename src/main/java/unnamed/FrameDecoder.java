package unnamed;

/**
 * Body encoder for request kind 8. No packet class sends kind 8, so it carries no fields and writes
 * an empty body.
 */
public final class FrameDecoder {

    /**
     * Returns the number of bytes written: none.
     */
    public final int encode(byte[] buf, int len, int offset) {
        // buf, len and offset are ignored; nothing is read or written.
        return 0;
    }
}
