/*
 * Writes the seven public text fields one after another into buf, starting at offset, and returns
 * how many bytes they take. The fields must be set before encode is called.
 */
package unnamed;

/**
 * Encodes seven string fields of a CAP packet.
 */
public final class StringRecordCodec {
    /**
     * The wire order is the declaration order, from firstText to seventhText.
     */
    public String firstText;
    public String secondText;
    public String thirdText;
    public String fourthText;
    public String fifthText;
    public String sixthText;
    public String seventhText;

    private EncodedField scratch = new EncodedField();

    /**
     * Fields are written in declared order and the total
     * byte count is returned.
     */
    public final int encode(byte[] buf, int left, int offset) {
        int len = 0;
        // Each field is written at offset + len, and left shrinks by the bytes it used. For
        // example, a first field of 6 bytes puts the second field at offset + 6 with left - 6
        // bytes to spare.
        scratch.length = StringCodec.encodeString(buf, firstText, left, offset + len);
        len += scratch.length;
        left -= scratch.length;
        scratch.length = StringCodec.encodeString(buf, secondText, left, offset + len);
        len += scratch.length;
        left -= scratch.length;
        scratch.length = StringCodec.encodeString(buf, thirdText, left, offset + len);
        len += scratch.length;
        left -= scratch.length;
        scratch.length = StringCodec.encodeString(buf, fourthText, left, offset + len);
        len += scratch.length;
        left -= scratch.length;
        scratch.length = StringCodec.encodeString(buf, fifthText, left, offset + len);
        len += scratch.length;
        left -= scratch.length;
        scratch.length = StringCodec.encodeString(buf, sixthText, left, offset + len);
        len += scratch.length;
        left -= scratch.length;
        scratch.length = StringCodec.encodeString(buf, seventhText, left, offset + len);
        len += scratch.length;
        left -= scratch.length;
        // The total equals the sum of the seven field lengths, which a caller can use to advance
        // its own offset.
        return len;
    }
}
