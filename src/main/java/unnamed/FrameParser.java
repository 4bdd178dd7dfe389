package unnamed;

public final class FrameParser {

	private EncodedField result = new EncodedField();

	/**
	 * Reads three encoded strings in a row and returns the total bytes they used.
	 */
	public final int parseFrame(byte[] data, int remaining, int offset) {
		result = StringCodec.decodeString(data, remaining, offset);
		int pos = 0 + result.length;
		// remaining shrinks while the offset grows by the bytes already consumed; later fields
		// depend on this arithmetic.
		remaining -= result.length;
		result = StringCodec.decodeString(data, remaining, offset + pos);
		pos += result.length;
		remaining -= result.length;
		result = StringCodec.decodeString(data, remaining, offset + pos);
		return pos + result.length;
	}



}
