package unnamed;

/**
 * Sums the lengths of four consecutive decoded fields; each later field's offset is offset plus the
 * bytes consumed so far.
 */
public final class PayloadSizer
{
	// *** fields ***
	private EncodedField ef = new EncodedField();


	/*
	 * Returns the total length of four consecutive encoded fields.
	 */
	public final int decodeLength(byte[] buf, int remaining, int offset)
	{
		int start = 0, left = remaining;		
		
		ef = StringCodec.decodeString(buf, left, offset);
		start += ef.length;
		left -= ef.length;

		// left shrinks by each field length, so the same buf is decoded with updated remaining and
		// offset values.
		ef = StringCodec.decodeString(buf, left, offset + start);
		start += ef.length;
		left -= ef.length;

		ef = StringCodec.decodeString(buf, left, offset + start);
		start += ef.length;
		left -= ef.length;

		ef = StringCodec.decodeString(buf, left, offset + start);
		return start += ef.length;
	} // ..
	

} // ..
