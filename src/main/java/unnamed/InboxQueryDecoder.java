/*
 * Decodes a query-inbox reply from a byte buffer starting at position, where length is the number
 * of bytes available from there. It steps past three 4-byte integers and reads an unsigned count
 * byte. It then reads that many LyricTags records into the message list, each record reporting how
 * many bytes it used, and finally reads two encoded strings. The return value is the total number
 * of bytes consumed. The list is cleared on each call, so it holds only the latest reply.
 */
package unnamed;

public final class InboxQueryDecoder
{
    private ItemList messages;

    private EncodedField reader;

    private int messageCount;

    public InboxQueryDecoder()
    {
        this.messages = new ItemList();

        this.reader = new EncodedField();
    }

    public final int decodeInboxQuery(byte[] data, int length, int position)
    {
        int decPos = 0;

        // Each fixed-size field is checked against the remaining length before it is read, and a
        // short buffer raises ProtocolException.
        if (4 > length)
        {
            throw new ProtocolException("CapProtocolStack:QueryInboxSC Decode fail: buffer is too short");
        }

        StringCodec.decodeInt(data, position);

        decPos += 4;

        length -= 4;

        if (4 > length)
        {
            throw new ProtocolException("CapProtocolStack:QueryInboxSC Decode fail: buffer is too short");
        }

        StringCodec.decodeInt(data, position + decPos);

        decPos += 4;

        length -= 4;

        if (4 > length)
        {
            throw new ProtocolException("CapProtocolStack:QueryInboxSC Decode fail: buffer is too short");
        }

        StringCodec.decodeInt(data, position + decPos);

        decPos += 4;

        length -= 4;

        if (1 > length)
        {
            throw new ProtocolException("CapProtocolStack:QueryInboxSC Decode fail: buffer is too short");
        }

        // The count byte is unsigned, 0 to 255.
        this.messageCount = data[position + decPos] & 0xFF;

        decPos++;

        length--;

        this.messages.clear();

        LyricTags info;

        for (int i = 0; i < this.messageCount; i++)
        {
            info = new LyricTags();

            // Each record gets the remaining length and its absolute offset, and returns the bytes
            // it used, which move both counters on.
            this.reader.length = info.read(data, length, position + decPos);

            this.messages.add(info);

            decPos += this.reader.length;

            length -= this.reader.length;
        }

        this.reader = StringCodec.decodeString(data, length, position + decPos);

        decPos += this.reader.length;

        // length was not reduced after the first string, so the first string's length is taken off
        // here; with no records, both strings begin after the first 13 bytes.
        this.reader = StringCodec.decodeString(data, length - this.reader.length, position + decPos);

        decPos += this.reader.length;

        return decPos;
    }
}
