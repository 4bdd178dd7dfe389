package unnamed;

public final class ByteSpanReader {
	private EncodedField sizeTracker = new EncodedField();

	/**
	 * Two chained decodes. The second starts the first's length before offset, and the summed
	 * lengths are returned.
	 */
	public final int readSpan(byte[] bytes, int offset, int length) {
		int consumed = 0;
		sizeTracker = StringCodec.decodeString(bytes, offset, length);
		int sum1 = 0 + sizeTracker.length;
		sizeTracker = StringCodec.decodeString(bytes, offset - sizeTracker.length, length + sum1);
		return sum1 + sizeTracker.length;
	}
}
