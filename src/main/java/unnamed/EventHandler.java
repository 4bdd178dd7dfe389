package unnamed;

/**
 * A view told by MusicPlayer when the playing track or the play state of a list changes.
 */
public interface EventHandler {
    void onEvent(SongList playList, SongInfo song);

    void onFinished();
}
