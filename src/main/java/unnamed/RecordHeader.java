/*
 * Holds the text fields of one record header, which parse decodes from a byte buffer. Each field
 * is a string read by StringCodec at the position just past the previous field.
 */
package unnamed;

public final class RecordHeader
{
	public String streamUrl;
	public String songTitle;
	public String artistName;
	public String songName;
	public String streamSize;
	public String albumName;
	public String hqUrl;
	public String hqSize;
	private EncodedField retValue = new EncodedField();
	
	/**
	 * Reads consecutive strings; unnamed fields are read only to move past them. Returns total
	 * bytes used, with remaining reduced by each field length.
	 */
	public final int parse(byte[] data, int remaining, int offset)
	{
		int len = 0;
		// Each call decodes at offset + len, with remaining cut by each length. For example, if
		// the first string takes 12 bytes, the second is read at offset + 12 with 12 fewer bytes
		// remaining.
		retValue = StringCodec.decodeString(data, remaining, offset);
		streamUrl = retValue.value;
		len += retValue.length;
		remaining -= retValue.length;
		retValue = StringCodec.decodeString(data, remaining, offset + len);
		songTitle = retValue.value;
		len += retValue.length;
		remaining -= retValue.length;
		retValue = StringCodec.decodeString(data, remaining, offset + len);
		artistName = retValue.value;
		len += retValue.length;
		remaining -= retValue.length;
		retValue = StringCodec.decodeString(data, remaining, offset + len);
		songName = retValue.value;
		len += retValue.length;
		remaining -= retValue.length;
		// The fifth string is decoded only to step past it.
		retValue = StringCodec.decodeString(data, remaining, offset + len);
		len += retValue.length;
		remaining -= retValue.length;
		retValue = StringCodec.decodeString(data, remaining, offset + len);
		streamSize = retValue.value;
		len += retValue.length;
		remaining -= retValue.length;
		retValue = StringCodec.decodeString(data, remaining, offset + len);
		albumName = retValue.value;
		len += retValue.length;
		remaining -= retValue.length;
		retValue = StringCodec.decodeString(data, remaining, offset + len);
		hqUrl = retValue.value;
		len += retValue.length;
		remaining -= retValue.length;
		// The ninth string is skipped in the same way.
		retValue = StringCodec.decodeString(data, remaining, offset + len);
		len += retValue.length;
		remaining -= retValue.length;
		retValue = StringCodec.decodeString(data, remaining, offset + len);
		hqSize = retValue.value;
		len += retValue.length;
		remaining -= retValue.length;
		// The eleventh and twelfth strings are also skipped; the twelfth leaves remaining
		// unchanged because nothing is read after it.
		retValue = StringCodec.decodeString(data, remaining, offset + len);
		len += retValue.length;
		remaining -= retValue.length;
		retValue = StringCodec.decodeString(data, remaining, offset + len);
		len += retValue.length;
		// The result is the sum of all twelve string lengths.
		return len;
	}
}
