/*
 * Produces a byte array form of an object's content.
 */
package unnamed;

public interface ByteSource {
    byte[] toBytes();
}
