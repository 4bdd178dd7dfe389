/*
 * Contract for a source of TextBox commands: it takes a TextInputField listener, lists its
 * commands and handles the one chosen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

public interface CommandHandler
{

    void setListener(TextInputField textField);

    Command[] getCommands();

    void handleCommand(Command command, TextBox associatedBox);
}
