package unnamed;

import java.util.Vector;

/**
 * One worker of HttpCommunicator: takes the first queued request (priority requests sit in front),
 * keeps it in the pending list while it connects, and runs it to completion.
 */
final class TaskRunner extends Thread {
    private final HttpCommunicator owner;
    /** Set by HttpCommunicator.cancel to end the running request early. */
    volatile boolean cancelled = false;
    /** The id of the request being run, -1 when idle. */
    volatile int currentTaskId = -1;
    private volatile boolean busy = false;

    TaskRunner(HttpCommunicator owner) {
        this.owner = owner;
    }

    static boolean isBusy(TaskRunner runner) {
        return runner.busy;
    }

    public final void run() {
        while (HttpCommunicator.isRunning(owner)) {
            HttpRequest request;
            Object lock = HttpCommunicator.getQueueLock();
            synchronized (lock) {
                Vector active = HttpCommunicator.getActiveRequests(owner);
                // A loop, not a single wait, so a wakeup with an empty list waits again. An
                // interrupt ends the worker.
                while (active.size() == 0) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                request = (HttpRequest) active.elementAt(0);
                active.removeElementAt(0);
                // A priority-5 request leaving the list is reported to the owner through
                // decrementPriority.
                if (request.getPriority() == 5) {
                    HttpCommunicator.decrementPriority(owner);
                }
                busy = true;
                // Cleared for each new request, so a cancel aimed at the previous request does not
                // end this one.
                cancelled = false;
                currentTaskId = request.getId();
                // The timestamp is set and the request put in the pending list under the same
                // lock. TaskWatcher then measures the timeout from this moment.
                request.setTimestamp(System.currentTimeMillis());
                HttpCommunicator.getPending(owner).addElement(request);
            }
            try {
                HttpCommunicator.fetchFrom(owner, request, this, false);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            // Reset after every request, including ones that threw.
            currentTaskId = -1;
            busy = false;
        }
    }
}
