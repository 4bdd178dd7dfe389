/*
 * Downloads one song into a temporary file, resuming from the file's current size, and reports
 * progress and outcome to a DownloadManager. start opens the file and registers an HTTP request
 * with TaskManager. The request calls back through onStage, onCompleted, onFailed and onTimeout,
 * which lead to finishing, failing or pausing: the request is removed, the file closed and the
 * listener told. The running flag gates those paths, so a task is wound down only once per start.
 * toBytes and deserialize save and restore sizes, state, names, paths and song details so a
 * download can continue later.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DownloadTask implements ByteSource, NodeChangeListener {
    /**
     * State codes: 1 is the initial value, 2 running, 3 set while a response is in progress, 5
     * paused, 6 finished and 7 failed; RETRY_STATE and FINISHED_STATE share 6, so a check against
     * either matches both.
     */
    public static final int FAILED_STATE = 7;
    public static final int FINISHED_STATE = 6;
    public static final int PAUSED_STATE = 5;
    public static final int RETRY_STATE = 6;
    public static final int RUNNING_STATE = 2;
    private FileStore fileStore;
    private String url;
    private DownloadManager listener;
    private int state = 1;
    private long totalSize = 0;
    private long downloadedSize = 0;
    private String taskName = "";
    private String extension = "";
    private String tempPath = "";
    private SongInfo taskInfo;
    private TimedRequest connection;
    /**
     * True from start until the task is finished, paused, failed or completed; the callbacks and
     * wind-down methods do nothing while it is false.
     */
    public boolean running = false;
    /**
     * Counts failed rename attempts for the numbered-suffix retry; start and reset set it back to
     * zero.
     */
    private int renameAttempts = 0;
    private int type;

    public DownloadTask() {}

    public final int getType() {
		return type;
	}

	/**
	 * Type 0 prefers the high-quality address when the song has one and marks the name with a
	 * parenthesized suffix; the name is the title, then "-artist" when an artist is set.
	 */
	public DownloadTask(SongInfo taskInfo, int type) {
        this.taskInfo = taskInfo;
        this.type = type;
        url = taskInfo.getPath();
        if (this.type == 0 && this.taskInfo.getHqUrl() != null) {
            url = taskInfo.getHqUrl();
        }
        StringBuffer name = new StringBuffer(taskInfo.getDisplayTitle());
        if (taskInfo.getArtist() != null) {
            name.append("-").append(taskInfo.getArtist());
        }
        if (this.type == 0) {
            name.append("(\u9ad8)");
        }
        taskName = name.toString();
        // tempPath starts empty, so the constructor always builds the default path: the song
        // directory, the task name and ".tmp".
        if (tempPath.equals("")) {
            tempPath = new StringBuffer().append(FilePathManager.getSongPath()).append(taskName).append(".tmp")
                    .toString();
        }
    }

    public final void setListener(DownloadManager listener) {
        this.listener = listener;
    }

    public final void setState(int state) {
        this.state = state;
    }

    public final int getState() {
        return this.state;
    }

    public final String getTaskName() {
        return taskName;
    }

    public final String getTempPath() {
        return this.tempPath;
    }

    public final void setTempPath(String name) {
        tempPath = name;
    }

    /**
     * Takes the larger of the stored count and the file's current size, so the value does not drop
     * once the file is closed or unreadable; read errors are printed and the last value is
     * returned.
     */
    public final long getDownloadedSize() {
        try {
            if (this.fileStore != null) {
                long size = this.fileStore.fileSize();
                if (size > this.downloadedSize) {
                    this.downloadedSize = size;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (FileNotOpenedException e2) {
            e2.printStackTrace();
        }
        return downloadedSize;
    }

    /**
     * The request's reported length is kept only when positive, so before the response reports a
     * size, or with no connection, the last known total is returned.
     */
    public final long getTotalSize() {
        if (this.connection != null) {
            long size = this.connection.getTotalLength();
            if (size > 0) {
                totalSize = size;
            }
        }
        return totalSize;
    }

    public final SongInfo getTaskInfo() {
        return this.taskInfo;
    }

    public final void start() {
        renameAttempts = 0;
        running = true;
        state = DownloadTask.RUNNING_STATE;
        if (listener != null) {
            state = DownloadTask.RUNNING_STATE;
        }
        if (this.url != null) {
            // The extension keeps its leading dot, e.g. "a/b.mp3" or "a/b.mp3?id=1" gives ".mp3";
            // with no dot in the last part of the address before its query it stays as before.
            String urlPath = this.url.indexOf('?') == -1 ? this.url : this.url.substring(0, this.url.indexOf('?'));
            int index = urlPath.lastIndexOf('.');
            if (index > urlPath.lastIndexOf('/')) {
                extension = urlPath.substring(index, urlPath.length());
            }
        }
        // Rebuilds the default path when a restored or changed task has an empty one.
        if (tempPath.equals("")) {
            tempPath = new StringBuffer().append(FilePathManager.getSongPath()).append(taskName).append(".tmp")
                    .toString();
        }
        // closeStreams drops the file session, so each new start opens a fresh one.
        if (this.fileStore == null) {
            this.fileStore = FileConnectionSupport.createSession();
        }
        try {
            this.fileStore.open(tempPath, 3);
            // A task with bytes already counted keeps its partial file to resume; otherwise any
            // leftover file is deleted and an empty one created, so the download starts at byte 0.
            if (downloadedSize > 0) {
                if (!this.fileStore.exists()) {
                    this.fileStore.create();
                }
            } else {
                if (this.fileStore.exists()) {
                    this.fileStore.delete();
                }
                this.fileStore.create();
            }
            // The file's size becomes the resume offset both for the request and for the output
            // stream, so fetched bytes are appended after what is already on disk.
            long start = this.fileStore.fileSize();
            StringBuffer urlBuffer = new StringBuffer(url);
            // Adds "?" when the URL has no query yet and "&" after an existing one, so the
            // parameters that follow join correctly either way.
            if (url.indexOf("?") == -1) {
                urlBuffer.append("?");
            } else {
                urlBuffer.append("&");
            }
            urlBuffer.append("uid=").append(UserSession.getInstance().userId);
            urlBuffer.append("&module=").append(0);
            urlBuffer.append("&f=2&pf=2");
            urlBuffer.append(new StringBuffer().append("&dir=").append(taskInfo.getNote()).toString());
            HttpRequest request = new HttpRequest(urlBuffer.toString(), null, this, true);
            if (type == 0) {
                request.setHeader("Referer", new StringBuffer().append("http://www.").append(UserSession.getInstance().userId).append(
                        ".com").toString());
            }
            request.setMethod("GET");
            request.setCached(true);
            // resume writing where the partial file ends
            request.setOutputStream(fileStore.openOutputStreamAt(start));
            // On success the method returns here; each of the caught exceptions falls through to
            // the failure steps below.
            connection = TaskManager.getInstance().createTask(request, true, start, -1L);
            return;
        } catch (FileNotOpenedException e) {
            Logger.error(new StringBuffer().append("DownloadTask\uff1astart:1:").append(e.toString()).toString());
        } catch (SecurityException e2) {
            Logger.error(new StringBuffer().append("DownloadTask\uff1astart:2:").append(e2.toString()).toString());
        } catch (IOException e3) {
            Logger.error(new StringBuffer().append("DownloadTask\uff1astart:3:").append(e3.toString()).toString());
        }
        // The temporary file could not be opened or created: the task fails and frees its slot.
        running = false;
        state = DownloadTask.FAILED_STATE;
        if (listener != null) {
            listener.cancelTask(this);
        }
    }

    /**
     * finish, pause and fail each set their state, but only a running task has its request
     * removed, its streams closed and its listener told, so a second call only changes the state.
     */
    public final void finish() {
        state = DownloadTask.FINISHED_STATE;
        if (running) {
            running = false;
            TaskManager.getInstance().removeTask(connection.getRequestIds());
            closeStreams();
            running = false;
            if (listener != null) {
                listener.finishTask(this);
            }
        }
    }

    public final void pause() {
        state = DownloadTask.PAUSED_STATE;
        if (running) {
            TaskManager.getInstance().removeTask(connection.getRequestIds());
            closeStreams();
            running = false;
            if (listener != null) {
                listener.pauseTask(this);
            }
        }
    }

    private void fail() {
        state = DownloadTask.FAILED_STATE;
        if (running) {
            TaskManager.getInstance().removeTask(connection.getRequestIds());
            closeStreams();
            running = false;
            if (listener != null) {
                listener.cancelTask(this);
            }
        }
    }

    /**
     * Closes the output stream the request wrote into and detaches it, then closes the file
     * session and clears it; each caller reaches it inside a running check, after start has set
     * connection.
     */
    private void closeStreams() {
        try {
            this.connection.getOutputStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        connection.setOutputStream(null);
        if (this.fileStore != null) {
            try {
                this.fileStore.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.fileStore = null;
        }
    }

    /**
     * Zeroing downloadedSize makes the next start delete the partial file and download from the
     * beginning.
     */
    public final void reset() {
        totalSize = 0;
        downloadedSize = 0;
        renameAttempts = 0;
    }

    /**
     * Renames the open file to name plus extension; when that throws IOException it tries
     * "name(1).ext", "name(2).ext" and so on, giving up after renameAttempts reaches 5 and returning
     * "".
     */
    private String resolveName(String name, String extension) {
        // Returns "" when no file session is open, so the caller keeps the temporary path; e.g.
        // "Song-Artist" with ".mp3" tries "Song-Artist.mp3", then "Song-Artist(1).mp3" and so on
        // up to "Song-Artist(4).mp3".
        String newName = "";
        if (this.fileStore != null && this.fileStore.isOpen()) {
            try {
                if (renameAttempts == 0) {
                    newName = name + extension;
                    this.fileStore.rename(newName);
                } else {
                    newName = new StringBuffer().append(name).append("(").append(renameAttempts).append(")").append(extension)
                            .toString();
                    this.fileStore.rename(newName);
                }
            } catch (IOException e) {
                // name taken: retry with a numbered suffix, up to 5 attempts
                renameAttempts++;
                if (renameAttempts < 5) {
                    return resolveName(name, extension);
                }
                newName = "";
            } catch (FileNotOpenedException e2) {
                Logger.debug(new StringBuffer().append("DownloadTask\uff1arename:").append(e2.toString()).toString());
                newName = "";
            }
        }
        return newName;
    }

    /**
     * Field order must match deserialize: two longs, the state int, name, url and temp path as UTF
     * strings, the song details, then the type as text; any exception, such as writeUTF on a null
     * url, makes the result null.
     */
    public final byte[] toBytes() {
        DataOutputStream dos = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeLong(totalSize);
            dos.writeLong(downloadedSize);
            dos.writeInt(state);
            dos.writeUTF(taskName);
            dos.writeUTF(url);
            dos.writeUTF(tempPath);
            if (taskInfo != null) {
                taskInfo.write(dos);
            }
            try {
                dos.writeUTF(new StringBuffer().append(type).append("").toString());
            } catch (Exception e2) {
            }
            return baos.toByteArray();
        } catch (Exception e3) {
            e3.printStackTrace();
            return null;
        }
    }

    /**
     * Any restored state other than finished or failed becomes paused, so no task comes back as
     * running.
     */
    public final void deserialize(byte[] data) {
        DataInputStream dis = null;
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);
            // Fields are read in the order toBytes writes them; an exception stops reading, is
            // logged, and leaves the fields read so far in place.
            totalSize = dis.readLong();
            downloadedSize = dis.readLong();
            state = dis.readInt();
            if (state != DownloadTask.FINISHED_STATE && state != DownloadTask.FAILED_STATE) {
                state = DownloadTask.PAUSED_STATE;
            }
            taskName = dis.readUTF();
            url = dis.readUTF();
            tempPath = dis.readUTF();
            taskInfo = new SongInfo();
            taskInfo.read(dis);
            // Equal sizes mark the task complete and point its song at the local file; a task
            // saved before its first response (0 of 0 bytes) is not complete.
            if (totalSize > 0 && downloadedSize == totalSize) {
                taskInfo.setType(3);
                taskInfo.setKey(tempPath);
            }
            try {
                // The type is read as text in its own try, so a missing or non-numeric value
                // leaves the current type unchanged.
                type = Integer.parseInt(dis.readUTF());
            } catch (Exception e) {
            }
        } catch (Exception e2) {
            Logger.debug(new StringBuffer().append("DownloadTask\uff1a").append(e2.toString()).toString());
        }
    }

    public final void onCompleted(HttpRequest request, HttpRequest response) {
        // The file size at completion becomes the downloaded count.
        if (running && fileStore != null) {
            try {
                downloadedSize = fileStore.fileSize();
                state = DownloadTask.FINISHED_STATE;
                // Only a file at least as long as the reported total is renamed and handed on; a
                // total still at 0 passes this check too.
                if (downloadedSize >= getTotalSize()) {
                    running = false;
                    String newName = resolveName(taskName, extension);
                    // a file that could not be renamed keeps its temporary path
                    if (newName.length() > 0) {
                        // Keeps the directory and swaps in the new name: "/songs/A.tmp" renamed to
                        // "A.mp3" becomes "/songs/A.mp3"; a path without '/' becomes just the new
                        // name.
                        tempPath = new StringBuffer().append(tempPath.substring(0, tempPath.lastIndexOf('/') + 1)).append(
                                newName).toString();
                    }
                    // Type 3 with the file path as key points the song at the local file, the same
                    // marking deserialize applies to a restored complete task.
                    taskInfo.setType(3);
                    taskInfo.setKey(tempPath);
                    // The player screen entry is refreshed only when the song is already in the
                    // native list; the song is then added to the playlist in the background.
                    if (NativeSongManager.getNativeList().indexOf(taskInfo) != -1) {
                        PlayerScreen.getInstance().updateItem(PlaylistManager.nativeListName, taskInfo);
                    }
                    PlaylistManager.getInstance().addTrackInBackground(taskInfo);
                    closeStreams();
                    if (listener != null) {
                        listener.finishTask(this);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (FileNotOpenedException e2) {
                e2.printStackTrace();
            }
        }
    }

    public final void onFailed(HttpRequest request, HttpRequest response) {
        if (running) {
            fail();
        }
    }

    /**
     * Stage 3 checks free space: with 1000 bytes left to fetch and 800 free, all downloads
     * pause and this one fails.
     */
    public final boolean onStage(HttpRequest request, HttpRequest response, int stage) {
        // Callbacks for a task that is not running are accepted and ignored.
        if (!running) {
            return true;
        }
        // A missing request or response or a negative stage gives false; every other path returns
        // true.
        if (request == null || response == null || stage < 0) {
            return false;
        }
        switch (stage) {
            case 3:
                state = 3;
                long surplusSpace = -1;
                long downloaded = getDownloadedSize();
                totalSize = getTotalSize();
                try {
                    // If the free space cannot be read, surplusSpace stays -1 and the check below
                    // lets the download go on.
                    surplusSpace = fileStore.availableSize();
                } catch (FileNotOpenedException e) {
                    e.printStackTrace();
                }
                // stop when the remaining bytes no longer fit into the free space
                if (surplusSpace <= 0 || totalSize <= 0 || downloaded <= 0 || totalSize - downloaded <= surplusSpace) {
                    return true;
                }
                PlayerMenu.getInstance().showMessage(1, false, TextResources.getText("t001"),
                        PlayerMenu.getInstance().okItem, null);
                DownloadManager.getInstance().pauseAll(4);
                fail();
                return true;
            case 4:
                state = 3;
                return true;
            default:
                return true;
        }
    }

    /**
     * A timeout pauses the task, keeping the partial file for a later resume, then calls the
     * manager's launchWorker with false.
     */
    public final void onTimeout(HttpRequest request, HttpRequest response) {
        if (running) {
            pause();
            DownloadManager.getInstance().launchWorker(false);
        }
    }

    public final boolean equals(Object obj) {
        // Two tasks are equal when both temp path and url match; hashCode combines the same two
        // fields, so equal tasks hash alike.
        if (obj != null && (obj instanceof DownloadTask)) {
            DownloadTask ti = (DownloadTask) obj;
            if (tempPath.equals(ti.tempPath) && url.equals(ti.url)) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        return (((url != null ? url.hashCode() : 0) + 415) * 83) + (tempPath != null ? tempPath.hashCode() : 0);
    }
}
