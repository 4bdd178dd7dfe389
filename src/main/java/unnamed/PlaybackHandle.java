package unnamed;

/**
 * MusicPlayer's handle on the playing track. Kind 1 streams an online song through
 * OnlineMusicPlayer (its polling thread starts here), kind 2 plays a local file through
 * MediaPlayerTask. Each call goes to the thread method that does that work; times are in
 * microseconds.
 */
final class PlaybackHandle {
    /**
     * Both kinds sit behind this one MediaPlayerThread, so every method below forwards the same
     * way for either kind.
     */
    private final MediaPlayerThread task;

    PlaybackHandle(String locator, String title, long length, int kind, PlaybackListener listener) {
        // Any kind other than 1 takes the local path; only the online player gets the title.
        if (kind == 1) {
            task = new OnlineMusicPlayer(locator, title, listener);
            // Only the online player is started here; the local task is not started by this
            // constructor.
            task.start();
        } else {
            task = new MediaPlayerTask(locator, listener);
        }
    }

    /** Starts playing (online: connects and starts the download); false if it could not. */
    final boolean play() {
        return task.play();
    }

    /** Stops and releases the track. */
    final void stop() {
        task.release();
    }

    /** Pauses. */
    final void pause() {
        task.pausePlayback();
    }

    /** Resumes after a pause. */
    final void resume() {
        task.resumePlayback();
    }

    /** The play state: 100 stopped, 101 waiting for data, 102 playing, 103 paused, 104 connecting, 105 retrying, 106 held for a seek. */
    final int getState() {
        return task.playState;
    }

    final void setLevel(int level) {
        // The level is passed on as given, with no range check here.
        task.setVolume(level);
    }

    /** Skips forward. */
    final void skipForward(long time) {
        task.skipForward(time);
    }

    /** Skips back. */
    final void skipBack(long time) {
        task.skipBack(time);
    }

    /** Moves the held position back (key held down). */
    final void holdBack(long time) {
        task.holdBack(time);
    }

    /** Moves the held position forward (key held down). */
    final void holdForward(long time) {
        task.holdForward(time);
    }

    /** Resumes from the held position (key released). */
    final void resumeFromHold() {
        task.resumeFromHold();
    }

    final long getPosition() {
        return task.getMediaTime();
    }

    final long getDuration() {
        return task.getDuration();
    }

    /** Bytes buffered so far (online). */
    final long getBufferedBytes() {
        return task.getBufferedBytes();
    }

    /** The whole length in bytes (online). */
    final long getTotalBytes() {
        return task.getTotalBytes();
    }
}
