package unnamed;

/*
 * Writes two consecutive encoded fields from null values and returns their total length.
 */
public final class SizeReader 
{
	// *** fields ***
	private EncodedField ef = new EncodedField();
	
	
	/*
	 * Encode the two fields.
	 */
	public final int encode(byte[] buf, int room, int offset)
	{	
		// Sums two field lengths; each call's result is added to start and used to move the next
		// offset.
		int start = 0, left = room;		
		
		ef.length = StringCodec.encodeString(buf, null, left, offset);
		start += ef.length;
		left -= ef.length;
		
		// The offset grows by the bytes already written, e.g. offset 10 after a 4-byte field gives
		// 14.
		ef.length = StringCodec.encodeString(buf, null, left, offset + start);
		return start += ef.length;
	} // ..
	

} // ..
