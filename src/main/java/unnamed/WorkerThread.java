/*
 * A thread whose work depends on a mode: it either starts a download task or writes the download
 * queue while holding the manager's lock.
 */
package unnamed;

final class WorkerThread extends Thread {
	private int mode;
	private DownloadTask task;
	private final DownloadManager owner;

	WorkerThread(DownloadManager owner, int mode) {
		this.owner = owner;
		this.mode = mode;
	}

	final void setTask(DownloadTask task) {
		this.task = task;
	}

	public final void run() {
		switch (mode) {
		case 1:
			// In mode 1, setTask must be called before start; with no task nothing runs, and modes
			// other than 1 and 2 do nothing.
			if (task != null) {
				task.setListener(DownloadManager.peekInstance());
				task.start();
				break;
			}
			break;
		case 2:
			synchronized (DownloadManager.getLock(owner)) {
				DownloadManager.writeQueue(owner);
			}
			break;
		}
	}
}
