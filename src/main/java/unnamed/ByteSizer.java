package unnamed;

/*
 * Computes the total length of four consecutive encoded fields in a byte array.
 */
public final class ByteSizer 
{
	// *** fields ***
	private EncodedField ef = new EncodedField();
	
	// *** methods ***
	public final int decodeLength(byte[] buf, int hLen, int maxLen)
	{	
		int start = 0, left = hLen;		
		
		ef.length = StringCodec.encodeString(buf, null, left, maxLen);
		start += ef.length;
		left -= ef.length;

		ef.length = StringCodec.encodeString(buf, null, left, maxLen + start);
		start += ef.length;
		left -= ef.length;

		ef.length = StringCodec.encodeString(buf, null, left, maxLen + start);
		start += ef.length;
		left -= ef.length;

		ef.length = StringCodec.encodeString(buf, null, left, maxLen + start);
		return start += ef.length;
	} // ..


} // ..
