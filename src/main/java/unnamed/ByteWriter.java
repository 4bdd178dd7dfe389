/*
 * Abstract buffer for writing and reading shorts and ints and exporting the bytes. Both factory
 * methods return a DataBuffer: one of a given size, one over a slice of an existing array.
 */
package unnamed;

public abstract class ByteWriter
{
    /**
     * 创建指定大小的writer
     */
    public static ByteWriter create(int size)
    {
        return new DataBuffer(size);
    }

    /**
     * wraps byte array to create ByteWriter
     */
    public static ByteWriter wrap(final byte[] data, final int offset, final int length)
    {
        return new DataBuffer(data, offset, length); 
    }

    public abstract void writeShort(short value);

    public abstract void writeInt(int value);

    public abstract short readShort();

    public abstract int readInt();

    public abstract byte[] toBytes();
}
