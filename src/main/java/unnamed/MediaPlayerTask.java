package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * MediaPlayerTask controls a javax.microedition.media.Player to play a local file.
 * On platforms without volume control, a file whose name has non-English characters
 * is held open and renamed with a temporary file name before playback, and renamed
 * back when playback stops.
 */
final class MediaPlayerTask extends MediaPlayerThread {
    /** Local file name of the current play file */
    private String path;
    private String resolvedPath;
    /** Saved play position */
    private long mediaTime;
    /** Playing file duration */
    private long duration;
    /** Temporary file name */
    private String tempPrefix = "playingFile";
    /** The real file name of the temporary file rename */
    private String savedName = "";
    private boolean usingTempFile = false;
    private boolean deviceAvailable = true;
    /** Whether the loss of the device paused playback, so its return may resume it. */
    private boolean pausedByDevice = false;

    MediaPlayerTask(String newPath, PlaybackListener listener) {
        path = newPath;
        eventSink = listener;
        duration = -1;
    }

    // Callback from javax.microedition.media.PlayerListener
    public final void playerUpdate(Player player, String event, Object eventData) {
        // End of media leaves the task stopped at 100 and reports event 4 after release, so any
        // temporary file is renamed back first.
        if (event.equals("endOfMedia")) {
            playState = 100;
            release();
            notifyEventSink(4, null);
        } else if (event.equals("deviceUnavailable")) {
            // Losing the device pauses playback first, so the position is saved before
            // deviceAvailable turns false. A pause the user made stays the user's.
            pausedByDevice = playState == 102;
            pausePlayback();
            deviceAvailable = false;
        } else if (event.equals("deviceAvailable")) {
            // On return of the device, resumePlayback sees deviceAvailable still false and prefetches
            // again before resuming; only playback the device loss paused is resumed.
            sleepFor(100);
            if (pausedByDevice) {
                resumePlayback();
            }
            deviceAvailable = true;
        } else if (event.equals("error")) {
            notifyEventSink(4, null);
        }
    }

    final boolean play() {
        // Cleared on every call so a previous file's rename state never carries over.
        usingTempFile = false;
        // Use a temporary file on platforms that do not support VolumeControl
        if (!MusicPlayer.volumeSupported) {
            // Check if the folder or file name contains non-English characters
            int mode = 0;
            int idx = path.lastIndexOf('/');
            if (idx != -1) {
                String folder = path.substring(0, idx);
                String file = path.substring(idx + 1);
                // A non-ASCII folder wins over a non-ASCII file name, since only the file can be
                // renamed.
                if (Charsets.hasNonAscii(folder)) {
                    mode = 1;
                } else if (Charsets.hasNonAscii(file)) {
                    mode = 2;
                }
            }
            // If file name contains non-English characters
            if (mode != 0) {
                // If the folder name contains non-English characters, stop and show an error
                if (mode == 1) {
                    release();
                    PlayerMenu.getInstance().showMessage(1,
                                                             false, TextResources.getText("t025"),
                                                             PlayerMenu.getInstance().okItem, null);
                    return false;
                }
                // Open the file to hold it
                FileStore connection = FileConnectionSupport.createSession();
                try {
                    // The connection is opened before the name is built so the rename below acts
                    // on this file.
                    connection.open(path, Connector.READ_WRITE);
                } catch (Exception e) {
                    PlayerMenu.getInstance().showMessage(1,
                                                             false, TextResources.getText("t026") + e.toString(),
                                                             PlayerMenu.getInstance().okItem, null);
                    return false;
                }
                // Build the temporary file name
                idx = path.lastIndexOf('/');
                // Assumes the path has an extension; with no dot, lastIndexOf returns -1 and
                // substring throws.
                String postfix = path.substring(path.lastIndexOf('.'));
                if (idx != -1) {
                    savedName = path.substring(idx + 1);
                    StringBuffer sb = new StringBuffer(path.substring(0, idx + 1));
                    sb.append(tempPrefix);
                    sb.append(postfix);
                    // Change the temporary name if a file with that name exists
                    try {
                        FileStore tempConnection = FileConnectionSupport.createSession();
                        tempConnection.open(sb.toString(), Connector.READ);
                        if (tempConnection.isOpen() && tempConnection.exists()) {
                            // Only one "0" is appended, and the grown prefix is kept for later
                            // calls on this task.
                            tempPrefix = tempPrefix + 0;
                        }
                        tempConnection.close();
                    } catch (Exception ignored) {
                    }
                    // Attempt to rename the file
                    try {
                        connection.rename(tempPrefix + postfix);
                    } catch (IOException e) {
                        resolvedPath = path;
                        usingTempFile = false;
                        // Clearing sb marks the rename as failed, so the original path is played.
                        sb = null;
                        e.printStackTrace();
                    } catch (FileNotOpenedException e) {
                        e.printStackTrace();
                    }
                    // A FileNotOpenedException leaves sb set, so the temporary path is used even
                    // though no rename happened.
                    if (sb != null) {
                        usingTempFile = true;
                        resolvedPath = sb.toString();
                    }
                    try {
                        connection.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        try {
            String locator = path;
            if (usingTempFile) {
                locator = resolvedPath;
            }
            if ((!locator.startsWith("file:///"))
                && (!locator.startsWith("localhost:/"))) {
                locator = "file:///" + locator;
            }
            if (MusicPlayer.platformType == 2)
            {
                // The file extension must use lowercase letters
                String url = locator;
                int length = url.length();
                if (length > 4) {
                    url = url.substring(0, length - 3) + url.substring(length - 3).toLowerCase();
                }
                player = Manager.createPlayer(url);
            } else {
                player = Manager.createPlayer(locator);
            }
            resolvedPath = locator;
            player.realize();
            player.prefetch();
            player.addPlayerListener(this);
            // Set the playback volume
            setVolume(MusicPlayer.getInstance().getVolume());
            player.start();
            duration = player.getDuration();
            notifyEventSink(0, null);
            // Playing state is set only after start succeeds; mediaTime -1 means no saved position
            // yet.
            playState = 102;
            mediaTime = -1;
            return true;
        } catch (Exception e) {
            // Failures during a scan are silent so a scan is not disturbed by playback errors.
            if (!NativeSongManager.isScanning()) {
                sleepFor(10);
                MusicPlayer.getInstance().active = false;
                notifyEventSink(4, null);
            }
        }
        return false;
    }

    /*
     * Pause play.
     */
    final synchronized void pausePlayback() {
        // Only a playing task can pause; other states return without an event.
        if (playState != 102) {
            return;
        }
        try {
            // Remember the play position before stopping
            long current = getMediaTime();
            if (current > 0) {
                mediaTime = current;
            }
            player.stop();
        } catch (Exception ignored) {
        }
        playState = 103;
        notifyEventSink(1, null);
    }

    /** Resume playback. */
    final synchronized void resumePlayback() {
        // Resumes both a normal pause (103) and a seek hold (106).
        if (playState != 103 && playState != 106) {
            return;
        }
        if (player == null) {
            return;
        }
        pausedByDevice = false;
        if (player.getState() == Player.UNREALIZED) {
            try {
                player.realize();
            } catch (MediaException ignored2) {
            }
        }
        if (!deviceAvailable) {
            try {
                player.prefetch();
            } catch (MediaException ignored2) {
            }
        }
        try {
            if ((player.getState() != Player.CLOSED)
                && (player.getState() != Player.UNREALIZED)) {
                // Keep the resume position within the length of the song, when that is known
                if (getDuration() >= 0 && mediaTime > getDuration()) {
                    mediaTime = getDuration();
                }
                if (mediaTime < 0) {
                    mediaTime = 0;
                }
                player.setMediaTime(mediaTime);
            }
        } catch (Exception ignored2) {
        }
        try {
            setVolume(MusicPlayer.getInstance().getVolume());
            player.start();
        } catch (Exception ignored2) {
        }
        playState = 102;
        notifyEventSink(2, null);
    }

    /**
     * Stop playback.
     */
    final void release() {
        try {
            // The close event 3 is sent only when a player existed, but the file rename below
            // still runs.
            if (player != null) {
                player.close();
                player = null;
                playState = 100;
                notifyEventSink(3, null);
            }
            // Finally, if there is a temporary file, rename it back to the original file name
            if (usingTempFile) {
                FileStore connection = FileConnectionSupport.createSession();
                try {
                    connection.open(resolvedPath, Connector.READ);
                    // Renames back to savedName in the same folder; errors are ignored so stopping
                    // never fails.
                    connection.rename(savedName);
                } catch (Exception ignored) {
                } finally {
                    if (connection.isOpen()) {
                        try {
                            connection.close();
                        } catch (Exception ignored) {
                        }
                    }
                }
            }
            mediaTime = -1;
        } catch (Exception ignored) {
        }
    }

    /**
     * Move the play position back by the given time, not before the start.
     */
    final void skipBack(long time) {
        if (player == null) {
            return;
        }
        if (getMediaTime() < 0) {
            return;
        }
        // Example: at 30000 rewinding 10000 seeks to 20000; rewinding 50000 seeks to 0.
        long pos = getMediaTime() - time;
        if (pos < 0) {
            pos = 0;
        }
        seekTo(pos);
    }

    /**
     * Move the play position forward by the given time, unless that passes the end of the media.
     */
    final void skipForward(long time) {
        try {
            if (player == null) {
                return;
            }
            if (getDuration() <= 0) {
                return;
            }
            long length = getDuration();
            long current = getMediaTime();
            long pos = current + time;
            // A forward seek past the end keeps the current position rather than clamping.
            if (pos > length) {
                pos = current;
            }
            seekTo(pos);
        } catch (Exception ignored) {
        }
    }

    /**
     * Set the player time.
     */
    private void seekTo(long pos) {
        try {
            // While playing, the player is stopped around setMediaTime before restarting.
            if (playState == 102) {
                // Stop, set, restart
                player.stop();
                player.setMediaTime(pos);
                player.start();
            } else {
                player.setMediaTime(pos);
            }
            mediaTime = pos;
        } catch (Exception ignored) {
        }
    }

    /**
     * Get the duration of the playing file, or -1 when there is no player.
     */
    final long getDuration() {
        // The cached duration is reset to -1 once the player is gone.
        try {
            if (player == null) {
                duration = -1;
            }
        } catch (Exception ignored) {
            return -1;
        }
        return duration;
    }

    /**
     * Get the play time of the file that is playing, or -1 if it is unknown.
     */
    final long getMediaTime() {
        try {
            if (playState == 102) {
                long current = player.getMediaTime();
                // Keep the saved position if the player reports 0
                if (current > 0) {
                    mediaTime = current;
                }
            }
        } catch (Exception ignored) {
            if (mediaTime > 0) {
                return mediaTime;
            }
            return -1;
        }
        return mediaTime;
    }

    final long getBufferedBytes() {
        return 0;
    }

    final long getTotalBytes() {
        return 0;
    }

    /**
     * Set the player playback volume.
     */
    final void setVolume(int vol) {
        if (player == null) {
            return;
        }
        // The VolumeControl is looked up once and cached; with none, volume is left unchanged.
        if (volumeControl == null) {
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            if (volumeControl != null) {
                volumeControl.setLevel(vol);
            }
        } else {
            volumeControl.setLevel(vol);
        }
    }

    /**
     * Adjust the held playback time of the current media file.
     * @param time is a positive value indicating the playing time increase, which is a negative value indicating the playing time decrease.
     */
    public final void holdForward(long time) {
        try {
            if (player == null) {
                return;
            }
            // The first adjustment moves from playing into the hold state; later ones only shift
            // the held time.
            if (playState == 102) {
                holdForSeek();
            }
            if (playState == 106) {
                // Negative values move back without a lower bound here; resumePlayback clamps to 0 on
                // resume.
                mediaTime += time;
                // The current time should not exceed the total duration, when that is known
                if (getDuration() >= 0 && mediaTime > getDuration()) {
                    mediaTime = getDuration();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Prepare to fast forward, pause the playback, write down the current progress
     */
    private void holdForSeek() {
        try {
            if (playState == 102) {
                // State is set before stopping, so a stop failure still leaves the task held.
                playState = 106;
                long current = getMediaTime();
                // Keep the saved position if the player reports 0
                if (current > 0) {
                    mediaTime = current;
                }
                player.stop();
            }
        } catch (Exception ignored) {
        }
    }

    /** Move the held play position back, not before the start */
    public final void holdBack(long time) {
        try {
            if (player == null) {
                return;
            }
            if (playState == 102) {
                holdForSeek();
            }
            if (playState != 106) {
                return;
            }
            // A held position of -1 (unknown) restarts at 0.
            if (mediaTime >= 0) {
                mediaTime -= time;
                if (mediaTime < 0) {
                    mediaTime = 0;
                }
            } else {
                mediaTime = 0;
            }
        } catch (Exception ignored) {
        }
    }

    /** Resume playback after the position was held for seeking */
    public final void resumeFromHold() {
        if (playState == 106) {
            resumePlayback();
        }
    }
}
