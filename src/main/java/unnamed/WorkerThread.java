package unnamed;

final class WorkerThread extends Thread {
	private int mode;
	private DownloadTask callback;
	private final DownloadManager owner;

	WorkerThread(DownloadManager owner, int mode) {
		this.owner = owner;
		this.mode = mode;
	}

	final void setCallback(DownloadTask callback) {
		this.callback = callback;
	}

	public final void run() {
		switch (mode) {
		case 1:
			if (callback != null) {
				// Mode 1 starts the download task with the current manager as its listener; a null
				// task does nothing.
				callback.setListener(DownloadManager.peekInstance());
				callback.start();
				break;
			}
			break;
		case 2:
			// Mode 2 saves the queue while holding the manager's lock, so it cannot run at the
			// same time as other holders of that lock.
			synchronized (DownloadManager.getLock(owner)) {
				DownloadManager.writeQueue(owner);
			}
			break;
		}
	}
}
