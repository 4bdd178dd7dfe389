/*
 * A single shared packet that carries a group-list query with a tag, a mode, an artist and an
 * album. The constructor fixes its 103 and 105 ids and starts the mode at -1. reset refreshes the
 * user fields before sending, and encodeBody writes the header and then the list fields into the
 * codec.
 */
package unnamed;

public final class SettingsRecord extends AbstractPacket {
	private int listMode;
	private String tag;
	private String artist;
	private String album;
	private static SettingsRecord instance = null;

	SettingsRecord() {
		width = 103;
		height = 105;
		kind = 0;
		listMode = -1;
		tag = "";
		artist = "";
		album = "";
	}

	public static SettingsRecord getInstance() {
		if (instance == null) {
			instance = new SettingsRecord();
		}
		return instance;
	}

	public final void reset() {
		info = UserSession.getInstance().getInfo();
		user = UserSession.getInstance().userName;
		// The end is the start plus a fixed 50.
		end = start + 50;
	}

	/**
	 * The note is always empty, and artist and album stay empty because this class has no setters
	 * for them.
	 */
	public final void encodeBody(StringCodec codec) {
		super.fillHeader(codec);
		codec.request.groupList.tag = tag;
		codec.request.groupList.mode = listMode;
		codec.request.groupList.note = "";
		codec.request.groupList.artist = artist;
		codec.request.groupList.album = album;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}

	public final void setMode(int mode) {
		this.listMode = mode;
	}
}
