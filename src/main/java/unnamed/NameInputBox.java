/*
 * A 15-character text box that names a playlist in one of three modes: create, rename, or create
 * and save. OK validates the name and changes the list through PlaylistManager, refreshing and
 * selecting the entry in PlayerScreen where the mode calls for it. Cancel and every successful
 * path return to the canvas.
 */
package unnamed;

import com.tencent.mqqmusic.MQQMusic;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public final class NameInputBox extends TextBox implements CommandListener {

	public static int MODE_CREATE = 100;
	public static int MODE_RENAME = 101;
	private static int MODE_CREATE_AND_SAVE = 102;
	private final Command cancelCommand = new Command(TextResources
			.getText("m035"), Command.BACK, 2);
	private final Command okCommand = new Command(TextResources
			.getText("m026"), Command.OK, 1);

	private int mode = -1;
	private String originalName = "";


	public NameInputBox(String title, String initialName, int mode) {
		// Constraint 0 is TextBox ANY, so any characters are accepted up to 15.
		super(title, initialName, 15, 0);
		this.mode = mode;
		this.originalName = initialName;
		this.addCommand(this.okCommand);
		this.addCommand(this.cancelCommand);
		this.setCommandListener(this);
	}


	public final void commandAction(Command c, Displayable d) {
		if (c == this.okCommand) {
			String name;
			// An empty name, and in create or rename mode a name already in use, shows the same
			// t082 alert and keeps the box open.
			if ((name = this.getString()) == null || name.equals("")) {
				showError(TextResources.getText("t082"));
				return;
			}
			if (this.mode == MODE_CREATE) {
				if (PlaylistManager.getInstance().containsList(name)) {
					showError(TextResources.getText("t082"));
					return;
				}
				PlaylistManager.getInstance().createCustomList(name);
				PlayerScreen.getInstance().reload();
				// Selects the last entry of the refreshed playlist view.
				PlayerScreen.getInstance().selectItem(PlaylistManager.getInstance().getPlaylists().size() - 1);
				MQQMusic.back2Canvas();
			} else if (this.mode == MODE_RENAME) {
				int index;
				// Renaming to the same name changes nothing and just returns to the canvas.
				if (!this.originalName.equals(name)) {
					if (PlaylistManager.getInstance().containsList(name)) {
						showError(TextResources.getText("t082"));
						return;
					}
					index = PlaylistManager.getInstance().renameList(
							this.originalName, name);
					PlayerScreen.getInstance().reload();
					// The list is refreshed first, then the index that renameList returned is
					// selected.
					PlayerScreen.getInstance().selectItem(index);
				}
				MQQMusic.back2Canvas();
			} else if (this.mode == MODE_CREATE_AND_SAVE) {
				PlaylistManager.getInstance().createCustomList(name);
				SongList list =
						PlaylistManager.getInstance().getSongList(name);
				try {
					// A save failure is ignored and the box still closes.
					list.saveAsync();
				} catch (Exception ignored) {
				}
				MQQMusic.back2Canvas();
			}
		} else if (c == this.cancelCommand) {
			MQQMusic.back2Canvas();
		}
	}

	private static void showError(String text) {
		Alert alert = new Alert("Error", text, null, AlertType.INFO);
		// The alert closes itself after 2000 ms.
		alert.setTimeout(2000);
		MQQMusic.showScreen(alert);
	}
}
