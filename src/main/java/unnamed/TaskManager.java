/*
 * Queues HTTP requests on one shared communicator and runs ranged downloads on their own threads.
 * A single instance is created when the class loads and starts the communicator at once; enqueue
 * and cancel pass straight through to it. createTask copies a request into a ranged TimedRequest,
 * starts a DownloadThread for it and keeps the thread in a list. removeTask later uses that list
 * to cancel the thread's request ids and stop the thread.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class TaskManager {
    private HttpCommunicator communicator = new HttpCommunicator(5, 10);
    private static TaskManager instance = new TaskManager();
    private Vector threads;

    public static TaskManager getInstance() {
        // The field is set during class loading, so this branch only runs if it is null at call
        // time.
        if (instance == null) {
            instance = new TaskManager();
        }

        return instance;
    }

    private TaskManager() {
        communicator.start();
        threads = new Vector();
    }

    public final int enqueue(HttpRequest request) {
        return this.communicator.enqueue(request);
    }

    /**
     * Every copied setting, header and the timeout are set before startDownload, so the request is
     * complete when the thread starts; the thread is added to the list only after starting.
     */
    public final TimedRequest createTask(HttpRequest request, boolean enableLogging, long rangeStart, long rangeEnd) {
        DownloadThread thread = new DownloadThread(communicator);
        TimedRequest timedRequest;
        (timedRequest = new TimedRequest(request.getUrl(), request.getBody(), thread, request.getListener(), true, rangeStart, rangeEnd)).setBody(request.getBody());
        timedRequest.setBufferSizeLimit(request.getBufferSizeLimit());
        timedRequest.setFollowRedirects(request.isFollowRedirects());
        timedRequest.setError(request.getError());
        timedRequest.setCached(request.isCached());
        timedRequest.setExpectedType(request.getExpectedType());
        timedRequest.setOutputStream(request.getOutputStream());
        timedRequest.setPriority(request.getPriority());
        timedRequest.setMethod(request.getMethod());
        Enumeration headerNames = request.getHeaderNames();

        while(headerNames.hasMoreElements()) {
            String headerName = (String)headerNames.nextElement();
            timedRequest.setHeader(headerName, request.getHeader(headerName));
        }

        timedRequest.setTimeout(request.getTimeout());
        thread.setRequest(timedRequest);
        thread.startDownload();
        threads.addElement(thread);
        // The thread's position in the threads list becomes the id of the request's id list,
        // which removeTask matches against the thread's request ids.
        timedRequest.setThreadIndex(threads.indexOf(thread));
        return timedRequest;
    }

    public final void cancel(int requestId) {
        this.communicator.cancel(requestId);
    }

    public final void removeTask(IdList requestIds) {
        if (requestIds == null) {
            return;
        } else if (requestIds.getId() == -1) {
            return;
        } else {
            // Each id in the list is cancelled on the communicator first, and then the matching
            // thread is stopped.
            for(int i = 0; i < requestIds.toIntArray().length; ++i) {
                this.communicator.cancel(requestIds.toIntArray()[i]);
            }

            // Only the first thread whose request ids equal the list is stopped and removed.
            for(int i = 0; i < this.threads.size(); ++i) {
                if (((DownloadThread)this.threads.elementAt(i)).getRequestIds().equals(requestIds)) {
                    ((DownloadThread)this.threads.elementAt(i)).stopDownload();
                    this.threads.removeElementAt(i);
                    break;
                }
            }

        }
    }

    /**
     * Returns the number after the last '/', as in a Content-Range value: "bytes 0-99/1000" gives
     * 1000, "500" gives 500 and a non-numeric tail gives -1. A null range throws, because
     * lastIndexOf is called outside the try.
     */
    public static long parseRangeTotal(String range) {
        int start;
        // lastIndexOf gives -1 when there is no '/', so start is never -1; a value with no slash is
        // parsed whole.
        if ((start = range.lastIndexOf(47) + 1) == -1) {
            return -1L;
        } else {
            try {
                return Long.parseLong(range.substring(start));
            } catch (Exception e) {
                return -1L;
            }
        }
    }

    public final boolean isBusy() {
        // Reports false when there is no communicator, and otherwise whether any of its workers is
        // busy.
        return this.communicator != null ? this.communicator.isAnyWorkerBusy() : false;
    }
}
