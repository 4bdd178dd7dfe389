package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Singleton that runs HTTP requests on download threads and keeps the started threads so they can
 * be stopped later.
 */
public final class TaskManager {
    private HttpCommunicator cache = new HttpCommunicator(5, 10);
    private static TaskManager instance = new TaskManager();
    private Vector records;

    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }

        return instance;
    }

    private TaskManager() {
        cache.start2();
        records = new Vector();
    }

    public final int indexOf(HttpRequest task) {
        return this.cache.enqueue(task);
    }

    public final TimedRequest createTask(HttpRequest request, boolean enableLogging, long requestId, long callbackId) {
        DownloadThread thread = new DownloadThread(cache);
        TimedRequest timedRequest;
        (timedRequest = new TimedRequest(request.getUrl(), request.getBody(), thread, request.getListener(), true, requestId, callbackId)).setBody(request.getBody());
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
        records.addElement(thread);
        // The thread's position in the records list becomes the id of the request's code list,
        // which removeTask matches against the thread's buffer.
        timedRequest.setThreadIndex(records.indexOf(thread));
        return timedRequest;
    }

    public final void removeAt(int requestIndex) {
        this.cache.cancel(requestIndex);
    }

    public final void removeTask(IdList id) {
        if (id == null) {
            return;
        } else if (id.getId() == -1) {
            return;
        } else {
            for(int i = 0; i < id.toIntArray().length; ++i) {
                this.cache.cancel(id.toIntArray()[i]);
            }

            // Only the first thread whose buffer equals the item is stopped and removed.
            for(int i = 0; i < this.records.size(); ++i) {
                if (((DownloadThread)this.records.elementAt(i)).getBuffer().equals(id)) {
                    ((DownloadThread)this.records.elementAt(i)).stopDownload();
                    this.records.removeElementAt(i);
                    break;
                }
            }

        }
    }

    public static long parseIdFromPath(String path) {
        int start;
        // lastIndexOf gives -1 when there is no '/', so start is never -1; a path with no slash is
        // parsed whole.
        if ((start = path.lastIndexOf(47) + 1) == -1) {
            return -1L;
        } else {
            try {
                return Long.parseLong(path.substring(start));
            } catch (Exception e) {
                // Any parse failure, including an empty tail after a trailing slash, gives -1.
                return -1L;
            }
        }
    }

    public final boolean isAvailable() {
        return this.cache != null ? this.cache.isAnyWorkerBusy() : false;
    }
}
