/*
 * Supplies OK and Back commands for a search text box and acts on them. OK with non-empty text
 * unwinds the playlist screen's history and opens a search page for the query. Back only refreshes
 * the display.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

public final class SearchBoxListener implements CommandHandler
{
    private Command okCommand;
    private Command cancelCommand;
    private final Command[] commands;
    
    public SearchBoxListener() {
        this.okCommand = new Command(TextResources.getText("m042"), Command.SCREEN, 0);
        this.cancelCommand = new Command(TextResources.getText("m034"), Command.BACK, 1);
        this.commands = new Command[] { this.okCommand, this.cancelCommand };
    }
    
    public final void setListener(final TextInputField textInputField) {
    }
    
    public final Command[] getCommands() {
        return this.commands;
    }
    
    public final void handleCommand(final Command command, final TextBox textBox) {
        if (command == this.okCommand) {
            final String string = textBox.getString();
            // Empty input does nothing at all, not even a display refresh.
            if (string.length() > 0) {
                final PlaylistScreen playlistScreen = PlaylistScreen.getInstance();
                // Pops pages until the last index is 0, so the search page opens directly on top
                // of the first page.
                while (playlistScreen.getLastIndex() != 0) {
                    playlistScreen.goBack();
                }
                // The page title is the t110 text followed by the query in double quotes. The raw
                // query is passed again as its own argument.
                playlistScreen.openPageInSection(30, "SEARCH", new StringBuffer().append(TextResources.getText("t110")).append("\"").append(string).append("\"").toString(), string, "", false);
                MainCanvas.getInstance().refreshDisplay();
            }
        }
        else if (command == this.cancelCommand) {
            MainCanvas.getInstance().refreshDisplay();
        }
    }
}
