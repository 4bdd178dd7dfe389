package unnamed;

/*
 * Writes four consecutive encoded fields from null values and returns their total length.
 */
public final class ByteSizer 
{
	// *** fields ***
	private EncodedField ef = new EncodedField();
	
	// *** methods ***
	public final int encode(byte[] buf, int room, int offset)
	{	
		int start = 0, left = room;		
		
		ef.length = StringCodec.encodeString(buf, null, left, offset);
		start += ef.length;
		left -= ef.length;

		ef.length = StringCodec.encodeString(buf, null, left, offset + start);
		start += ef.length;
		left -= ef.length;

		ef.length = StringCodec.encodeString(buf, null, left, offset + start);
		start += ef.length;
		left -= ef.length;

		ef.length = StringCodec.encodeString(buf, null, left, offset + start);
		return start += ef.length;
	} // ..


} // ..
