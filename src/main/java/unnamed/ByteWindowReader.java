package unnamed;

public final class ByteWindowReader {
	private EncodedField sizeTracker = new EncodedField();

	/**
	 * Four decodes are chained. Each one starts its predecessor's length before the previous
	 * offset and widens the length by the running total. The result is the sum of all four
	 * lengths.
	 */
	public final int readWindow(byte[] bytes, int offset, int length) {
		int consumed = 0;
		sizeTracker.length = StringCodec.encodeString(bytes, null, offset, length);
		int sum1 = 0 + sizeTracker.length;
		int pos1 = offset - sizeTracker.length;
		sizeTracker.length = StringCodec.encodeString(bytes, null, pos1, length + sum1);
		int sum2 = sum1 + sizeTracker.length;
		int pos2 = pos1 - sizeTracker.length;
		sizeTracker.length = StringCodec.encodeString(bytes, null, pos2, length + sum2);
		int sum3 = sum2 + sizeTracker.length;
		int pos3 = pos2 - sizeTracker.length;
		sizeTracker.length = StringCodec.encodeString(bytes, null, pos3, length + sum3);
		return sum3 + sizeTracker.length;
	}
}
