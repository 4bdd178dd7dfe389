/*
 * Pairs a string with a byte count; CapPacket uses only the count as scratch.
 */
package unnamed;

public final class EncodedField {
    public String value;
    public int length;
}
