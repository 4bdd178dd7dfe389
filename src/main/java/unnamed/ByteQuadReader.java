package unnamed;

public final class ByteQuadReader {
	private EncodedField sizeTracker = new EncodedField();

	/**
	 * Four chained decodes. Each one gets the bytes its predecessors left, and the summed
	 * lengths are returned.
	 */
	public final int readQuad(byte[] bytes, int remaining, int offset) {
		sizeTracker = StringCodec.decodeString(bytes, remaining, offset);
		int sum1 = 0 + sizeTracker.length;
		int remaining1 = remaining - sizeTracker.length;
		sizeTracker = StringCodec.decodeString(bytes, remaining1, offset + sum1);
		int sum2 = sum1 + sizeTracker.length;
		int remaining2 = remaining1 - sizeTracker.length;
		sizeTracker = StringCodec.decodeString(bytes, remaining2, offset + sum2);
		int sum3 = sum2 + sizeTracker.length;
		sizeTracker = StringCodec.decodeString(bytes, remaining2 - sizeTracker.length, offset + sum3);
		return sum3 + sizeTracker.length;
	}
}
