package unnamed;

public final class RecordHeader
{
	public String title;
	public String author;
	public String publisher;
	public String releaseDate;
	public String language;
	public String genre;
	public String description;
	public String copyright;
	private EncodedField retValue = new EncodedField();
	
	/**
	 * Reads consecutive strings; unnamed fields are read only to move past them. Returns total
	 * bytes used, with remaining reduced by each field length.
	 */
	public final int parse(byte[] data, int remaining, int offset)
	{
		int len = 0;
		retValue = StringCodec.decodeString(data, remaining, offset);
		title = retValue.value;
		len += retValue.length;
		remaining -= retValue.length;
		retValue = StringCodec.decodeString(data, remaining, offset + len);
		author = retValue.value;
		len += retValue.length;
		remaining -= retValue.length;
		retValue = StringCodec.decodeString(data, remaining, offset + len);
		publisher = retValue.value;
		len += retValue.length;
		remaining -= retValue.length;
		retValue = StringCodec.decodeString(data, remaining, offset + len);
		releaseDate = retValue.value;
		len += retValue.length;
		remaining -= retValue.length;
		retValue = StringCodec.decodeString(data, remaining, offset + len);
		len += retValue.length;
		remaining -= retValue.length;
		retValue = StringCodec.decodeString(data, remaining, offset + len);
		language = retValue.value;
		len += retValue.length;
		remaining -= retValue.length;
		retValue = StringCodec.decodeString(data, remaining, offset + len);
		genre = retValue.value;
		len += retValue.length;
		remaining -= retValue.length;
		retValue = StringCodec.decodeString(data, remaining, offset + len);
		description = retValue.value;
		len += retValue.length;
		remaining -= retValue.length;
		retValue = StringCodec.decodeString(data, remaining, offset + len);
		len += retValue.length;
		remaining -= retValue.length;
		retValue = StringCodec.decodeString(data, remaining, offset + len);
		copyright = retValue.value;
		len += retValue.length;
		remaining -= retValue.length;
		retValue = StringCodec.decodeString(data, remaining, offset + len);
		len += retValue.length;
		remaining -= retValue.length;
		retValue = StringCodec.decodeString(data, remaining, offset + len);
		len += retValue.length;
		return len;
	}
}
