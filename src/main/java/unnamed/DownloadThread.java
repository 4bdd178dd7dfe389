/*
 * Fetches one TimedRequest on its own thread as a series of byte ranges of at most 100 KiB each.
 * startDownload starts run, which builds a range header from the bytes received so far, enqueues
 * the request with the HttpCommunicator, records the returned id and then waits. The synchronized
 * callbacks wake it: while bytes remain another range is sent, otherwise the task is removed and
 * the request's listener is told. setRequest must come before startDownload.
 */
package unnamed;

public final class DownloadThread extends Thread implements NodeChangeListener {
    private HttpCommunicator communicator;
    private TimedRequest request;
    private boolean running;
    private boolean dataReady;
    private int pendingCount;
    private static final int CHUNK_SIZE = 102400; // 100 KiB

    private IdList requestIds;

    public DownloadThread(HttpCommunicator communicator) {
        this.communicator = communicator;
    }

    public final void setRequest(TimedRequest request) {
        this.request = request;
        this.requestIds = request.getRequestIds();
    }

    public final IdList getRequestIds() {
        return requestIds;
    }

    public final void startDownload() {
        this.running = true;
        this.dataReady = true;
        this.start();
    }

    /**
     * The loop holds the monitor except inside wait, so the synchronized callbacks run only while
     * it waits.
     */
    public final synchronized void run() {
        while (running) {
            if (!dataReady) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (dataReady) {
                long start = request.getRangeStart() + request.receivedBytes;
                long end = request.getRangeEnd();

                // No known end means a full piece, so start 0 gives end 102400. With end 250000
                // and start 204800, the sum 307200 is not below the end, so the end stays 250000.
                if (end == -1L) {
                    end = start + CHUNK_SIZE;
                } else if (start + CHUNK_SIZE < end) {
                    end = start + CHUNK_SIZE;
                }

                request.setHeader("range", " bytes=" + start + "-" + end);

                if (MessageHandler.state == 0) {
                    DeviceProfile entry = new DeviceProfile();
                    MessageDispatcher.enqueue(entry);
                }

                request.addRequestId(communicator.enqueue(request));
                StatsCollector.getInstance().recordNetworkActivity();
                dataReady = false;
            }
        }
    }

    public final synchronized void onCompleted(HttpRequest chunk, HttpRequest response) {
        if (running) {
            // Bytes remain, so the finished piece's id is dropped and run sends the next range.
            if (request.receivedBytes < request.getRangeLength()) {
                dataReady = true;
                int[] ids = requestIds.toIntArray();

                if (ids.length > 0) {
                    // Walking the snapshot from the end keeps the indices still to visit in line
                    // with ids after a removal.
                    for (int i = ids.length - 1; i >= 0; --i) {
                        if (ids[i] == chunk.getId()) {
                            requestIds.values.removeElementAt(i);
                        }
                    }
                }

                notifyAll();
            } else {
                // All bytes are in, so the task is removed and the loop stops before the listener
                // is told.
                TaskManager.getInstance().removeTask(requestIds);
                running = false;
                notifyAll();
                request.getTaskListener().onCompleted(chunk, response);
            }
        } else {
            notifyAll();
        }
    }

    public final synchronized void onFailed(HttpRequest chunk, HttpRequest response) {
        if (running) {
            // A negative pendingCount retries from the current offset; otherwise the loop stops.
            if (pendingCount < 0) {
                pendingCount++;
                dataReady = true;
                notifyAll();
                return;
            }
            running = false;
        }

        notifyAll();
        request.getTaskListener().onFailed(chunk, response);
    }

    public final synchronized boolean onStage(HttpRequest chunk, HttpRequest response, int stage) {
        // With no end yet, the Content-Range total seen at stage 3 becomes the end and the total
        // length, capping later pieces.
        if (stage == 3 && running && request.getRangeEnd() == -1L) {
            String range;
            if ((range = response.getHeader("Content-Range")) != null) {
                long total = TaskManager.parseRangeTotal(range);
                request.setRangeEnd(total);
                request.setTotalLength(total);
            }
        }

        return request.getTaskListener().onStage(chunk, response, stage);
    }

    /**
     * Only clears the flag; a thread in wait stays there until a callback calls notifyAll.
     */
    public final synchronized void stopDownload() {
        running = false;
    }

    public final void onTimeout(HttpRequest chunk, HttpRequest response) {
        request.getTaskListener().onTimeout(chunk, response);
    }
}
