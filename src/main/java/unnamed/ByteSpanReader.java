package unnamed;

public final class ByteSpanReader {
	private EncodedField sizeTracker = new EncodedField();

	/**
	 * Two chained decodes. The second gets the bytes the first left, and the summed
	 * lengths are returned.
	 */
	public final int readSpan(byte[] bytes, int remaining, int offset) {
		sizeTracker = StringCodec.decodeString(bytes, remaining, offset);
		int sum1 = 0 + sizeTracker.length;
		sizeTracker = StringCodec.decodeString(bytes, remaining - sizeTracker.length, offset + sum1);
		return sum1 + sizeTracker.length;
	}
}
