package unnamed;

/**
 * Sums the lengths of four consecutive decoded fields; each later field's limit is maxLen plus the
 * bytes consumed so far.
 */
public final class PayloadSizer
{
	// *** fields ***
	private EncodedField ef = new EncodedField();


	/*
	 * Returns the total length of four consecutive encoded fields.
	 */
	public final int decodeLength(byte[] buf, int hLen, int maxLen)
	{
		int start = 0, left = hLen;		
		
		ef = StringCodec.decodeString(buf, left, maxLen);
		start += ef.length;
		left -= ef.length;

		// left shrinks by each field length, so the same buf is decoded with updated remaining and
		// limit values.
		ef = StringCodec.decodeString(buf, left, maxLen + start);
		start += ef.length;
		left -= ef.length;

		ef = StringCodec.decodeString(buf, left, maxLen + start);
		start += ef.length;
		left -= ef.length;

		ef = StringCodec.decodeString(buf, left, maxLen + start);
		return start += ef.length;
	} // ..
	

} // ..
