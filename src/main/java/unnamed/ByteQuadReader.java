package unnamed;

public final class ByteQuadReader {
	private EncodedField sizeTracker = new EncodedField();

	/**
	 * Four chained decodes. Note that the last one steps back from pos2 rather than from a third
	 * position.
	 */
	public final int readQuad(byte[] bytes, int offset, int length) {
		int consumed = 0;
		sizeTracker = StringCodec.decodeString(bytes, offset, length);
		int sum1 = 0 + sizeTracker.length;
		int pos1 = offset - sizeTracker.length;
		sizeTracker = StringCodec.decodeString(bytes, pos1, length + sum1);
		int sum2 = sum1 + sizeTracker.length;
		int pos2 = pos1 - sizeTracker.length;
		sizeTracker = StringCodec.decodeString(bytes, pos2, length + sum2);
		int sum3 = sum2 + sizeTracker.length;
		sizeTracker = StringCodec.decodeString(bytes, pos2 - sizeTracker.length, length + sum3);
		return sum3 + sizeTracker.length;
	}
}
