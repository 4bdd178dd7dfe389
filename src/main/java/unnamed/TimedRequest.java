package unnamed;

/**
 * A request for a byte range that also carries the task's listener, the ids of its chunk requests
 * and the total length.
 */
public final class TimedRequest extends HttpRequest {

	private NodeChangeListener taskListener;
	private long rangeStart;
	private long rangeEnd;
	private IdList requestIds;
	private long totalLength;

	public TimedRequest(String url, byte[] payload, NodeChangeListener chunkListener,
						NodeChangeListener taskListener, boolean cacheable,
						long rangeStart, long rangeEnd) {

		super(url, payload, chunkListener, cacheable);

		this.taskListener = taskListener;

		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;

		this.totalLength = 0;
		// The id list starts with -1.
		this.requestIds = new IdList(-1);
	}

	public final IdList getRequestIds() {
		return this.requestIds;
	}

	public final void setThreadIndex(int index) {
		this.requestIds.setId(index);
	}

	public final void addRequestId(int id) {
		IdList list = this.requestIds;
		list.values.addElement(new Integer(id));
	}

	public final long getRangeStart() {
		return this.rangeStart;
	}

	public final long getRangeEnd() {
		return this.rangeEnd;
	}

	public final void setRangeEnd(long rangeEnd) {
		this.rangeEnd = rangeEnd;
	}

	/**
	 * The result can be negative if rangeEnd is set earlier than rangeStart.
	 */
	public final long getRangeLength() {
		return this.rangeEnd - this.rangeStart;
	}

	public final NodeChangeListener getTaskListener() {
		return this.taskListener;
	}

	final void setTotalLength(long totalLength) {
		this.totalLength = totalLength;
	}

	public final long getTotalLength() {
		return this.totalLength;
	}
}
