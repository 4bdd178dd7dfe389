/*
 * Plays a track streamed over HTTP while it downloads. The HTTP download is written to buffer.tmp,
 * and new bytes are copied from it into one of two cache files, each read by its own Player.
 * play() starts the download through onProgress and a PlayerLoopThread that runs run(). While
 * waiting, run() copies fresh data into cache A once enough has arrived and starts it. While
 * playing, it tracks the position and, once the buffer has grown far enough, sets copying and
 * notifies waiters on the static lock. playerUpdate either ends the track near its duration, swaps
 * to the other cache when switchPending is set, or returns to waiting. release wakes all waiters,
 * closes all players, and either keeps the buffer as a local copy or deletes it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class OnlineMusicPlayer extends StreamingPlayer {
    /**
     * Each cache player reads only its own cache file; the inherited player field points at
     * whichever one is active.
     */
    private Player cacheAPlayer = null;
    private Player cacheBPlayer = null;
    private FileStore playCacheA = null;
    private FileStore playCacheB = null;
    private boolean playingCacheA = false;
    /**
     * True while bytes are being moved into a cache; the 102 branch, skipForward and holdForward
     * do nothing while it is set.
     */
    private boolean copying = false;
    /**
     * Set only by release; copyStream checks it between 100 KB chunks and stops early.
     */
    private boolean stopped = false;
    private VolumeControl cacheAVolume;
    private VolumeControl cacheBVolume;
    private TimedRequest task;
    private String extension;
    private String title;
    /**
     * When set, the next waiting pass in run() or an error event swaps to the other cache player
     * instead of recopying into cache A.
     */
    private boolean switchPending = false;
    /**
     * True until the first start; it picks the larger first-start threshold over the 50 KB restart
     * rule.
     */
    private boolean preloading = true;
    /**
     * Like totalLength, a high-water mark that only ever grows, so a failed or smaller size read
     * never lowers it.
     */
    private long bufferedLength = 0L;
    private long totalLength = 0L;
    /**
     * Static, so every instance waits on and notifies the same monitor.
     */
    private static final Object lock = new Object();
    private boolean running = true;
    /** Wall-clock time of the last poll while playing, in milliseconds. */
    private long lastTime;

    /**
     * On any IOException or MediaException, what was opened is released and all three file
     * handles are nulled so play() later refuses to start and releases instead.
     */
    OnlineMusicPlayer(String url, String trackName, PlaybackListener listener) {
        try {
            lastPosition = 0L;
            resumable = true;
            task = null;
            retryCount = 0;
            contentLength = -1L;
            mediaTime = -1L;
            reachedEnd = false;
            switchPending = false;
            copying = false;
            playingCacheA = false;
            stopped = false;
            MusicPlayer.streamEnded = false;
            renameAttempts = 0;
            playState = 100;
            this.eventSink = listener;
            sourceUrl = url;
            // The suffix is looked for in the address without its query part.
            String urlPath = url.indexOf('?') == -1 ? url : url.substring(0, url.indexOf('?'));
            int dotIndex = urlPath.lastIndexOf('.');
            String rootPath;
            // Without a storage root, release() runs before any file is opened.
            if ((rootPath = FilePathManager.getRootPath()) == null || rootPath.equals("")) {
                release();
                return;
            }

            // The cache files reuse the URL's suffix from its last dot, so a URL like ".../a.mp3"
            // or ".../a.mp3?id=1" gives "playCache1.mp3". A URL whose last part has no dot gives no
            // suffix.
            extension = dotIndex > urlPath.lastIndexOf('/') ? urlPath.substring(dotIndex) : "";
            title = trackName;

            StringBuffer filePath;
            (filePath = new StringBuffer(FilePathManager.getSongPath())).append("buffer.tmp");
            fileName = filePath.toString();
            // buffer.tmp receives the raw download; the two cache files only ever get copies of
            // it.
            fileConnection = openConnection(fileName, true);

            StringBuffer cacheAPath;
            (cacheAPath = new StringBuffer(FilePathManager.getSongPath())).append("playCache1");
            cacheAPath.append(extension);
            playCacheA = openConnection(cacheAPath.toString(), true);

            StringBuffer cacheBPath;
            (cacheBPath = new StringBuffer(FilePathManager.getSongPath())).append("playCache2");
            cacheBPath.append(extension);
            playCacheB = openConnection(cacheBPath.toString(), true);

            // Both players are created and realized here, with this as listener so playerUpdate
            // gets their events.
            cacheAPlayer = Manager.createPlayer(cacheAPath.toString());
            cacheAPlayer.addPlayerListener(this);
            cacheAPlayer.realize();
            cacheAVolume = (VolumeControl) cacheAPlayer.getControl("VolumeControl");

            cacheBPlayer = Manager.createPlayer(cacheBPath.toString());
            cacheBPlayer.addPlayerListener(this);
            cacheBPlayer.realize();
            cacheBVolume = (VolumeControl) cacheBPlayer.getControl("VolumeControl");
        } catch (IOException ex) {
            release();
            fileConnection = null;
            playCacheA = null;
            playCacheB = null;
            Logger.debug(ex.toString());
        } catch (MediaException mex) {
            release();
            fileConnection = null;
            playCacheA = null;
            playCacheB = null;
            Logger.debug(mex.toString());
        }
    }

    public final void run() {
        while (resumable) {
            // The free-space check is repeated on every pass; failing it ends the loop after
            // release.
            if (!isBufferSufficient()) {
                release();
                return;
            }


            if (!this.resumable) {
                this.playState = 100;
                return;
            }

            long fileSize;
            switch (playState) {
                case 101:
                case 103:
                    try {
                        // The other cache was filled elsewhere, so playback moves to it without
                        // copying.
                        if (switchPending && playState == 101) {
                            swapPlayer();
                            startPlayback();
                            continue;
                        } else {
                            // If fileSize throws, the size falls back to lastPosition, which
                            // counts as no new data.
                            fileSize = lastPosition;
                            try {
                                fileSize = fileConnection.fileSize();
                            } catch (Exception e) {
                            }


                            if (preloading) {
                                // the first start waits for the buffer limit, but at least 200 KB
                                long bufferLimit;
                                // For example, a buffer limit of 100 KB gives a threshold of
                                // 204800 bytes, while a 300 KB limit gives 307200.
                                long threshold = (bufferLimit = Settings.getInstance().getBufferLimit()) > 200L << 10 ? bufferLimit : 200L << 10;
                                reportProgress(fileSize, threshold);
                                if (playState == 101) {
                                    // lastPosition is 0 only before the first copy; reachedEnd
                                    // lets a file smaller than the threshold start once fully
                                    // downloaded.
                                    if ((fileSize > threshold && lastPosition == 0L) || reachedEnd) {
                                        preloading = false;
                                        copyStream(fileConnection, playCacheA);
                                        // lastPosition marks how much of the buffer has been
                                        // handed to a cache, and later growth is measured from it.
                                        lastPosition = (playCacheA.fileSize());
                                        player = cacheAPlayer;
                                        volumeControl = cacheAVolume;
                                        playingCacheA = true;
                                        startPlayback();
                                        continue;
                                    }
                                }
                            } else {
                                if (!copying) {
                                    if (reachedEnd) {
                                        reportProgress(fileSize, fileSize);
                                    } else {
                                        // For example, fileSize 180000 with lastPosition 150000
                                        // reports 30000 of 51200 bytes.
                                        reportProgress(fileSize - lastPosition, 50L << 10);
                                    }

                                    // later restarts need another 50 KB of new data
                                    if (playState == 101 && (fileSize - lastPosition >= (50L << 10) || reachedEnd)) {
                                        // copying is held true during the copy so seeks and the
                                        // 102 branch leave the cache alone. It is cleared again
                                        // before playback starts.
                                        copying = true;
                                        try {
                                            // Cache A's player is deallocated before its file is
                                            // appended, and startPlayback later brings it back up
                                            // and seeks to mediaTime.
                                            cacheAPlayer.deallocate();
                                        } catch (Exception e) {
                                        }


                                        copyStream(fileConnection, playCacheA);
                                        copying = false;
                                        lastPosition = (playCacheA.fileSize());
                                        player = cacheAPlayer;
                                        volumeControl = cacheAVolume;
                                        playingCacheA = true;
                                        startPlayback();
                                        continue;
                                    }
                                }
                            }
                        }

                    } catch (Exception e) {
                        release();
                    }
                    sleepFor(1000);
                    break;

                case 102:
                    if (!this.resumable) {
                        this.playState = 100;
                        continue;
                    }

                    OnlineMusicPlayer self;
                    (self = this).lastTime = System.currentTimeMillis();
                    try {
                        long curTime;

                        // mediaTime only moves forward and never past contentLength, so a smaller
                        // or out-of-range reading does not rewind the saved position.
                        if ((curTime = self.player.getMediaTime()) > self.mediaTime && curTime <= self.contentLength) {
                            self.mediaTime = curTime;

                        }
                    } catch (Exception ex) {
                    }
                    try {
                        if (!copying && !switchPending) {
                            fileSize = fileConnection.fileSize();
                            Settings settings = Settings.getInstance();
                            long threshold;
                            // Fires when the buffer holds at least the buffer limit beyond what
                            // was copied, or when the download ended with bytes still uncopied.
                            if (fileSize - lastPosition >= (threshold = settings.getBufferLimit())
                                    || (reachedEnd && fileSize != lastPosition)) {
                                // Setting copying before notifying keeps this branch from firing
                                // again until copying is cleared.
                                copying = true;

                                switchPending = false;

                                // wake the loader thread waiting on the lock
                                synchronized (OnlineMusicPlayer.lock) {
                                    try {
                                        OnlineMusicPlayer.lock.notify();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                    // Polls every 500 ms while playing, against 1000 ms in the other states.
                    sleepFor(500);
                    break;
                default:
                    sleepFor(1000);
                    break;
            }
        }
    }

    private boolean isBufferSufficient() {
        try {
            FileStore connection;
            long freeSpace;
            // A missing or closed buffer gives -1, which skips the space check.
            if ((connection = fileConnection) == null || !connection.isOpen()) {
                freeSpace = -1L;
            } else {
                freeSpace = fileConnection.availableSize();
            }
            long remaining = getTotalBytes() - getBufferedBytes();
            // For example, with 2 MB still to download, 6 MB or more free passes; with 5 MB free,
            // message t001 is shown and false is returned.
            if (freeSpace > 0L && remaining > 0L && freeSpace < 3L * remaining) {
                PlayerMenu.getInstance().showMessage(1, false, TextResources.getText("t001"), PlayerMenu.getInstance().okItem, null);
                return false;
            }
            return true;
        } catch (FileNotOpenedException ex1) {
            ex1.printStackTrace();
            return true;
        }
    }

    /**
     * Brings the current player up to STARTED, resumes at mediaTime, and marks state 102. Any
     * MediaException releases everything.
     */
    private void startPlayback() {
        if (player != null) {
            try {
                // Realizing comes first because getControl and prefetch need at least a realized
                // player.
                if (player.getState() == Player.UNREALIZED) {
                    player.realize();
                }


                if (volumeControl == null) {
                    volumeControl = (VolumeControl) player.getControl("VolumeControl");
                }

                if (player.getState() != Player.PREFETCHED) {
                    try {
                        player.prefetch();
                    } catch (Exception ex) {
                    }
                }

                // A saved position resumes the new player where the previous one stopped; 0 or -1
                // starts from the beginning.
                if (mediaTime > 0L) {
                    try {
                        player.setMediaTime(mediaTime);
                    } catch (Exception ex) {
                    }
                }


                setVolume(MusicPlayer.getInstance().getVolume());
                player.start();
                notifyEventSink(0, null);
                playState = 102;
                long realLen;
                // contentLength keeps the largest duration seen, since a cache file's reported
                // duration grows as more data is appended.
                if ((realLen = player.getDuration()) > contentLength) {
                    contentLength = realLen;
                }
                switchPending = false;
                // Clearing both flags lets run() schedule the next copy.
                copying = false;
            } catch (MediaException ex) {
                String exMsg = ex.getMessage() == null ? "" : ex.getMessage().toLowerCase();
                Logger.debug(ex.toString());

                if ((exMsg.indexOf("data source") != -1 && exMsg.indexOf("error") != -1)
                        || exMsg.indexOf("not exist") != -1
                        || (exMsg.indexOf("device") != -1 && exMsg.indexOf("error") != -1)
                        || exMsg.indexOf("not allowed") != -1) {
                }

                release();
            }
        }
    }

    /**
     * Flips between the two cache players. playingCacheA true means the player reads
     * playCache1.
     */
    private void swapPlayer() {
        if (playingCacheA) {
            player = cacheBPlayer;
            volumeControl = cacheBVolume;
            playingCacheA = false;
        } else {
            player = cacheAPlayer;
            volumeControl = cacheAVolume;
            playingCacheA = true;
        }
    }

    /**
     * Appends to target the bytes of source beyond target's current size, in 100 KB chunks. It
     * returns false only on an exception. When target is already as large or larger, nothing is
     * copied and it returns false.
     */
    private boolean copyStream(FileStore source, FileStore target) {
        DataInputStream in = null;
        OutputStream out = null;
        boolean copyOK = false;
        try {
            long sourceSize = (source).fileSize();
            long targetSize = (target).fileSize();
            if (sourceSize > targetSize) {

                // append only the part of the source that the target does not have yet
                byte[] writeBuffer = new byte[100 << 10];
                int bytesRead = 0;
                (in = (source).openDataInputStream()).skip(targetSize);
                out = (target).openOutputStreamAt(targetSize);

                long totalWritten = 0L;
                while ((bytesRead = in.read(writeBuffer, 0, 100 << 10)) != -1 && !stopped) {
                    out.write(writeBuffer, 0, bytesRead);
                    totalWritten += bytesRead;
                    // The loop ends at end of stream, after stopped is set, or once the bytes
                    // written reach sourceSize.
                    if (totalWritten >= sourceSize) {
                        break;
                    }
                }
                // copyOK is also true when stopped cut the copy short.
                copyOK = true;

            }
        } catch (Exception e) {
            copyOK = false;
            Logger.debug("copyFile:Error:" + e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex3) {
                    ex3.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex4) {
                    ex4.printStackTrace();
                }
            }
        }
        return copyOK;
    }

    public final void playerUpdate(Player player, String event, Object eventData) {
        if (event.equals("endOfMedia")) {
            // Player times are in microseconds, so ending within 2 s of the duration counts as the
            // end of the track.
            if (getMediaTime() + 2000000L >= getDuration()) {
                MusicPlayer.streamEnded = true;
                release();
                notifyEventSink(4, null);
                return;
            }
            // Otherwise the cache ran dry before the track ended; 101 makes run() wait for more
            // data and copy again.
            playState = 101;
            notifyEventSink(5, null);
            return;
        }

        if (event.equals("error")) {
            try {
                player.stop();
                player.deallocate();
            } catch (Exception ex) {
            }
            long elapsed;
            // For example, an error 3 s after the last poll adds 3000000 µs, estimating the
            // position reached since it was last read.
            if ((elapsed = (System.currentTimeMillis() - lastTime)) > 0L) {
                mediaTime += elapsed * 1000L;
            }
            if (contentLength > 0L && mediaTime + 2000000L >= contentLength) {
                MusicPlayer.streamEnded = true;
                release();
                notifyEventSink(4, null);
                return;
            }

            // A cache prepared meanwhile takes over at once.
            if (switchPending) {
                swapPlayer();
                startPlayback();
                return;
            }

            playState = 101;
            notifyEventSink(5, null);
            return;
        }
        if (event.equals("deviceUnavailable")) {
            pausePlayback();
        }
    }

    final boolean play() {

        // A null handle means the constructor failed or the storage root was missing.
        if (fileConnection == null || playCacheA == null || playCacheB == null) {
            release();
            return false;
        }
        SongInfo currentTrack = MusicPlayer.getInstance().getCurrentTrack();

        if (!currentTrack.isSingle() && !currentTrack.isFile()) {
            release();
            return false;
        }

        // run() treats 104 like any unlisted state and sleeps 1 s per pass until another state is
        // set.
        playState = 104;
        notifyEventSink(9, null);
        new PlayerLoopThread(this).start();
        onProgress(0L);
        return true;
    }

    final void release() {
        // Clearing resumable first stops the run() loop and any later onProgress call.
        resumable = false;
        running = false;
        mediaTime = 0L;
        contentLength = 0L;
        stopped = true;
        playState = 100;

        notifyEventSink(3, null);
        OnlineMusicPlayer self;
        // self.lock is the static monitor, so notifyAll wakes waiters from every instance.
        synchronized ((self = this).lock) {
            try {
                lock.notifyAll();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Each player is stopped, deallocated and closed in its own try, so a failure on one does
        // not skip the others.
        try {
            self.resumable = false;
            self.playState = 100;

            if (self.player != null) {
                try {
                    self.player.stop();
                    self.player.deallocate();
                    self.player.close();
                } catch (Exception ex) {
                }
                self.player = null;
            }

            if (self.cacheAPlayer != null) {
                try {
                    self.cacheAPlayer.stop();
                    self.cacheAPlayer.deallocate();
                    self.cacheAPlayer.close();
                } catch (Exception ex) {
                }
                self.cacheAPlayer = null;
            }

            if (self.cacheBPlayer != null) {
                try {
                    self.cacheBPlayer.stop();
                    self.cacheBPlayer.deallocate();
                    self.cacheBPlayer.close();
                } catch (Exception ex) {
                }
                self.cacheBPlayer = null;
            }
        } catch (Exception ex) {
            Logger.debug("CommonOnlineThread:releasePlayer:" + ex.toString());
        }


        try {
            if (self.task != null) {
                // Cancels the pending download by its request ids.
                TaskManager.getInstance().removeTask(self.task.getRequestIds());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        try {
            SongInfo currentTrack = MusicPlayer.getInstance().getCurrentTrack();
            // When the download finished and keeping streamed songs is on, buffer.tmp is kept under a free name
            // and the track is switched to that local file. Otherwise buffer.tmp is deleted.
            if (self.reachedEnd && MusicPlayer.getInstance().isKeepStreamed()) {
                // keep the fully downloaded buffer as a local copy of the track
                self.reachedEnd = false;
                // The name from findFreeName, placed under the song path, becomes the track's new
                // key.
                String cacheFileName = self.findFreeName(self.fileConnection, self.title, self.extension);

                currentTrack.setKey(new StringBuffer().append(FilePathManager.getSongPath()).append(cacheFileName).toString());
                currentTrack.setType(3);
                MusicPlayer.getInstance().getPlayList().markDirty(true);
                MusicPlayer.getInstance().getPlayList().saveAsync();
                int indexByKey;
                // The native list item is refreshed only when the track is in that list.
                if ((indexByKey = NativeSongManager.getNativeList().indexOf(currentTrack)) != -1) {
                    PlayerScreen.getInstance().updateItem(PlaylistManager.nativeListName, currentTrack);
                }
                PlaylistManager.getInstance().addTrackInBackground(currentTrack);

            } else {
                self.deleteIfOpen(self.fileConnection);
            }

            // Both cache files are always deleted; then all three handles are closed.
            self.deleteIfOpen(self.playCacheA);
            self.deleteIfOpen(self.playCacheB);
            self.closeQuietly(self.playCacheA);
            self.closeQuietly(self.playCacheB);
            self.closeQuietly(self.fileConnection);

            self.renameAttempts = 0;
        } catch (Exception ex) {
        }
    }

    /**
     * Starts or resumes the HTTP download into buffer.tmp at byte resumeFrom, first dropping any
     * earlier task. An existing outputStream is reused, so resumeFrom only applies to the first
     * open. Once released, no further download is started: a retry then would cancel, by its
     * task id, the download of the song played next.
     */
    final void onProgress(long resumeFrom) {
        if (!resumable) {
            return;
        }
        try {
            HttpRequest timedRequest;
            if (task != null) {
                TaskManager.getInstance().removeTask((task).getRequestIds());
            }
            // Cleared for each new request.
            reachedEnd = false;

            (timedRequest = new HttpRequest(sourceUrl, null, this, true)).setCached(true);

            if (outputStream == null) {
                try {
                    outputStream = (fileConnection.openOutputStreamAt(resumeFrom));
                } catch (Exception ex) {
                    Logger.debug("sendMusicRequest:error:" + ex.toString());
                    release();
                    return;
                }
            }
            timedRequest.setOutputStream(outputStream);
            timedRequest.setMethod("GET");
            String baseUrl = timedRequest.getUrl();

            StringBuffer url = new StringBuffer(120);
            url.append(baseUrl);
            // The extra parameters join with "?" or "&" depending on whether the address already
            // has a query.
            if (baseUrl.indexOf("?") == -1) {
                url.append("?");
            } else {
                url.append("&");
            }
            url.append("uid=").append(UserSession.getInstance().userId);
            MusicPlayer.getInstance().getCurrentTrack();
            url.append("&module=").append(0).append("&f=1");
            url.append("&pf=2");
            url.append("&dir=").append(MusicPlayer.getInstance().getCurrentTrack().getNote());
            timedRequest.setUrl(url.toString());
            // resumeFrom is also given to the task, so the request and the file write start at the
            // same offset.
            task = TaskManager.getInstance().createTask(timedRequest, true, resumeFrom, -1L);
        } catch (Exception e) {
        }
    }


    final long getBufferedBytes() {
        long bufferSize;
        if (fileConnection != null && fileConnection.isOpen()) {
            try {
                // An exception returns 0 for this call only; the stored high-water mark is kept.
                if ((bufferSize = fileConnection.fileSize()) > bufferedLength) {
                    bufferedLength = bufferSize;
                }
            } catch (Exception ex) {
                Logger.debug("getBufferLen error" + ex.toString());
                return 0L;
            }
        }
        return bufferedLength;
    }

    final long getTotalBytes() {
        long bufferSize = 0L;
        if (task != null) {
            bufferSize = task.getTotalLength();
            if (bufferSize > totalLength) {
                totalLength = bufferSize;
            }
        }
        return totalLength;
    }

    // rewinds playback by the given amount
    final void skipBack(long difference) {

        long mediaTime = getMediaTime(); // CURRENT POSITION
        if (player != null) {
            if (getDuration() < 0L || mediaTime < 0L) {
                return;
            }

            // Clamped at 0, so skipping back 5 s from 3 s seeks to 0.
            seekPlayer(mediaTime - difference < 0L ? 0L : mediaTime - difference, true);
        }
    }

    final void skipForward(long difference) {
        long mediaTime = getMediaTime();
        long duration = getDuration();
        // No forward skip while a cache is being filled.
        if (player != null && !copying) {
            if (duration < 0L || mediaTime < 0L) {
                return;
            }

            long target;
            if ((target = (mediaTime + difference)) > duration) {
                target = duration;
            }

            try {
                long cacheSize = 0L;
                if (playingCacheA) {
                    cacheSize = playCacheA.fileSize();
                } else {
                    cacheSize = playCacheB.fileSize();
                }

                if (cacheSize < 0L) {
                    return;
                }

                OnlineMusicPlayer self;
                if ((self = this).playState != 102) {
                    return;
                }

                // seek only inside the part that is already cached
                if (target * 1000L / duration < cacheSize * 1000L / getTotalBytes()) {
                    seekPlayer(target, true);
                }
            } catch (Exception ex) {
                Logger.error("skipForward:error:" + ex.toString());
            }




        }


    }

    private void seekPlayer(long position, boolean doNothing) {
        try {
            // While playing, the player is stopped, prefetched if needed, moved and restarted; in
            // other states only the time is set.
            if (playState == 102) {
                player.stop();
                if (player.getState() != Player.PREFETCHED) {
                    try {
                        player.prefetch();
                        player.realize();
                    } catch (Exception ex) {
                    }
                }


                player.setMediaTime(position);
                player.start();


            } else {
                player.setMediaTime(position);
            }
            // Saved so a later startPlayback resumes here.
            mediaTime = position;
        } catch (Exception ex) {
            Logger.error("CommonOnlineThread:setMediaTime()" + ex.toString());
        }
    }

    final void setVolume(int level) {
        // Player.CLOSED is 0; the control is fetched fresh on each call.
        if (player != null && player.getState() != Player.UNREALIZED && player.getState() != 0
                && (volumeControl = ((VolumeControl) player.getControl("VolumeControl"))) != null) {
            volumeControl.setLevel(level);
        }
    }

    /**
     * The first call while playing pauses into state 106; later calls move only the saved
     * position. A target past the cached part returns to 101, so run() copies more and
     * startPlayback resumes at mediaTime.
     */
    public final void holdForward(long addTime) {
        if (player != null && !copying) {
            if (playState == 102) {
                pauseForSeek();
            }

            if (playState == 106) {
                long mediaTime = getMediaTime();
                long duration;
                if ((duration = getDuration()) < 0L || mediaTime < 0L) {
                    return;
                }

                long target = mediaTime + addTime;
                if (target > duration) {
                    return;
                }

                if (copying) {
                    return;
                }
                try {
                    long cacheSize = 0L;
                    if (playingCacheA) {
                        cacheSize = playCacheA.fileSize();
                    } else {
                        cacheSize = playCacheB.fileSize();
                    }

                    if (cacheSize <= 0L) {
                        return;
                    }

                    if (target * 1000L / duration < cacheSize * 1000L / getTotalBytes()) {
                        // Only the saved position moves; the stopped player keeps its own time
                        // until playback resumes.
                        this.mediaTime += addTime;
                        return;
                    }

                    notifyEventSink(5, null);
                    playState = 101;
                } catch (Exception ex) {
                    Logger.error("longSkipForward:error:" + ex.toString());
                }
            }
        }
    }

    /**
     * The position is saved only when it is positive, so a failed read keeps the previous
     * mediaTime.
     */
    private void pauseForSeek() {
        try {
            if (playState == 102) {
                playState = 106;
                long mediaTime;
                if ((mediaTime = getMediaTime()) > 0L) {
                    this.mediaTime = mediaTime;
                }
                player.stop();
            }
        } catch (Exception ex) {
        }
    }

    public final void holdBack(long addTime) {
        try {
            if (player == null) {
                return;
            }

            if (playState == 102) {
                pauseForSeek();
            }
            if (playState != 106) {
                return;
            }

            // Clamped at 0, so holding back 5 s at 3 s gives 0; a negative mediaTime becomes 0.
            if ((mediaTime) >= 0L) {
                mediaTime = (mediaTime - addTime < 0L ? 0L : mediaTime - addTime);
                return;
            }
            mediaTime = 0L;

        } catch (Exception ex) {
        }
    }

    public final void resumeFromHold() {
        if (playState == 106) {
            resumePlayback();
        }
    }


    /**
     * These static accessors let code outside the class read and change a given instance's private
     * copy state, cache players and cache files.
     */
    static boolean isRunning(OnlineMusicPlayer self) {
        return self.running;
    }

    static Object getLock() {
        return lock;
    }

    static boolean setCopying(OnlineMusicPlayer self, boolean copying) {
        self.copying = copying;
        return copying;
    }

    static boolean isPlayingCacheA(OnlineMusicPlayer self) {
        return self.playingCacheA;
    }

    static Player getCacheBPlayer(OnlineMusicPlayer self) {
        return self.cacheBPlayer;
    }

    static FileStore getPlayCacheB(OnlineMusicPlayer self) {
        return self.playCacheB;
    }

    static boolean copyStream(OnlineMusicPlayer self, FileStore source, FileStore target) {
        return self.copyStream(source, target);
    }

    static boolean setSwitchPending(OnlineMusicPlayer self, boolean pending) {
        // Always sets true, whatever pending is.
        return self.switchPending = true;
    }

    static Player getCacheAPlayer(OnlineMusicPlayer self) {
        return self.cacheAPlayer;
    }

    static FileStore getPlayCacheA(OnlineMusicPlayer self) {
        return self.playCacheA;
    }
}
