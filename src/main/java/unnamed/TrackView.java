package unnamed;

public final class TrackView extends ListEntry {
	private MusicPlayer player;
	private SongInfo track = null;
	private SongList playList = null;
	public int trackIndex = 0;
	public int listMode = 0;
	public String listName;

	public TrackView() {
		// Command id 300 identifies this command. The player field is bound to the player singleton
		// at construction.
		width = 300;
		player = MusicPlayer.getInstance();
	}

	public final void setPlaybackListener(PlaybackListener listener) {
		player.setListener(listener);
	}

	public final void setTrack(SongInfo track) {
		this.track = track;
	}

	public final SongInfo getTrack() {
		return track;
	}

	public final void setPlayList(SongList playList) {
		this.playList = playList;
	}

	public final SongList getPlayList() {
		return playList;
	}
}
