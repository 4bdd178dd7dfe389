package unnamed;

/**
 * A request that also carries a second listener, a start/end time window, a list of codes and a
 * last-access time.
 */
public final class TimedRequest extends HttpRequest {

	private NodeChangeListener listener2;
	private long startTime;
	private long endTime;
	private IdList retryCodes;
	private long lastAccessTime;

	public TimedRequest(String url, byte[] payload, NodeChangeListener mainListener,
						NodeChangeListener altListener, boolean cacheable,
						long startTime, long endTime) {

		super(url, payload, mainListener, cacheable);

		this.listener2 = altListener;

		this.startTime = startTime;
		this.endTime = endTime;

		this.lastAccessTime = 0;
		// The code list starts with -1.
		this.retryCodes = new IdList(-1);
	}

	public final IdList getRetryCodes() {
		return this.retryCodes;
	}

	public final void addRetryCode(int code) {
		this.retryCodes.setId(code);
	}

	public final void addCode(int code) {
		IdList list = this.retryCodes;
		list.values.addElement(new Integer(code));
	}

	public final long getStartTime() {
		return this.startTime;
	}

	public final long getEndTime() {
		return this.endTime;
	}

	public final void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/**
	 * The result can be negative if endTime is set earlier than startTime.
	 */
	public final long getDuration() {
		return this.endTime - this.startTime;
	}

	public final NodeChangeListener getListener2() {
		return this.listener2;
	}

	final void setLastAccessTime(long lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}

	public final long getLastAccessTime() {
		return this.lastAccessTime;
	}
}
