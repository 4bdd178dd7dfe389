package unnamed;

public final class ByteWindowReader {
	private EncodedField sizeTracker = new EncodedField();

	/**
	 * Four encodes are chained. Each one gets the room its predecessor left and starts the
	 * running total after the offset. The result is the sum of all four
	 * lengths.
	 */
	public final int encode(byte[] bytes, int remaining, int offset) {
		sizeTracker.length = StringCodec.encodeString(bytes, null, remaining, offset);
		int sum1 = 0 + sizeTracker.length;
		int remaining1 = remaining - sizeTracker.length;
		sizeTracker.length = StringCodec.encodeString(bytes, null, remaining1, offset + sum1);
		int sum2 = sum1 + sizeTracker.length;
		int remaining2 = remaining1 - sizeTracker.length;
		sizeTracker.length = StringCodec.encodeString(bytes, null, remaining2, offset + sum2);
		int sum3 = sum2 + sizeTracker.length;
		int remaining3 = remaining2 - sizeTracker.length;
		sizeTracker.length = StringCodec.encodeString(bytes, null, remaining3, offset + sum3);
		return sum3 + sizeTracker.length;
	}
}
