package unnamed;

import java.util.Vector;

import javax.microedition.io.Connection;

/**
 * Checks the requests that are still connecting once a second. One older than its timeout
 * (HttpRequest.getTimeout(), in seconds, default 50) is marked silent, its connection is closed
 * and its listener gets onTimeout.
 */
final class TaskWatcher extends Thread {
    private final HttpCommunicator owner;

    TaskWatcher(HttpCommunicator owner) {
        this.owner = owner;
    }

    public final void run() {
        while (HttpCommunicator.isRunning(owner)) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            Vector pending = HttpCommunicator.getPending(owner);
            HttpRequest[] requests;
            // The list is copied under its lock. Listener calls and closes then run outside it,
            // and a request removed meanwhile only shows up in the copy.
            synchronized (pending) {
                requests = new HttpRequest[pending.size()];
                pending.copyInto(requests);
            }
            long now = System.currentTimeMillis();
            for (int i = 0; i < requests.length; i++) {
                HttpRequest request = requests[i];
                // Silent requests are skipped, so each one times out once. The timeout is in
                // seconds, so 50 gives 50000 ms. 1000L makes the product a long.
                if (request.isSilent() || now - request.getTimestamp() < request.getTimeout() * 1000L) {
                    continue;
                }
                // Marked silent and dropped from the pending list before the close and the
                // callback, so later passes skip it.
                request.setSilent(true);
                pending.removeElement(request);
                try {
                    // The attachment is the request's open connection, if any. A failing close is
                    // ignored because the request is being dropped anyway.
                    Object connection = request.getAttachment();
                    if (connection != null) {
                        ((Connection) connection).close();
                    }
                } catch (Exception e) {
                }
                try {
                    // A listener error is printed and does not stop the watcher.
                    request.getListener().onTimeout(request, null);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
    }
}
