package unnamed;

/*
 * Computes the total length of two consecutive encoded fields in a byte array.
 */
public final class SizeReader 
{
	// *** fields ***
	private EncodedField ef = new EncodedField();
	
	
	/*
	 * Decode string length.
	 */
	public final int decodeLength(byte[] buf, int hLen, int maxLen)
	{	
		// Sums two field lengths; each call's result is added to start and used to widen the next
		// limit.
		int start = 0, left = hLen;		
		
		ef.length = StringCodec.encodeString(buf, null, left, maxLen);
		start += ef.length;
		left -= ef.length;
		
		// The limit grows by the bytes already consumed, e.g. maxLen 10 after a 4-byte field gives
		// 14.
		ef.length = StringCodec.encodeString(buf, null, left, maxLen + start);
		return start += ef.length;
	} // ..
	

} // ..
