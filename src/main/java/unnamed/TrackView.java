package unnamed;

public final class TrackView extends ListEntry {
	private MusicPlayer settings;
	private SongInfo track = null;
	private SongList listener3 = null;
	public int width2 = 0;
	public int height2 = 0;
	public String title;

	public TrackView() {
		// Command id 300 identifies this command. The settings are bound to the player singleton
		// at construction.
		width = 300;
		settings = MusicPlayer.getInstance();
	}

	public final void applySettings(PlaybackListener listener) {
		settings.setListener(listener);
	}

	public final void setTrack(SongInfo track) {
		this.track = track;
	}

	public final SongInfo getTrack() {
		return track;
	}

	public final void setListener(SongList listener) {
		this.listener3 = listener;
	}

	public final SongList getListener() {
		return listener3;
	}
}
