package unnamed;

/**
 * Receives the player's events: 0 started, 1 paused, 2 resumed, 3 released, 4 ended or failed (go
 * on to the next track), 5 buffering, 6 retrying, 7 and 11 network failure, 9 connecting, 12
 * buffer full. data is a status text or null.
 */
public interface PlaybackListener {
    /**
     * Implementations branch on event; data may be null.
     */
    void onPlaybackEvent(int event, Object data);
}
