package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

/**
 * Links a text field to LCDUI commands and a TextBox.
 */
public interface CommandHandler
{

    void setCurrent(TextInputField textField);

    Command[] getCommands();

    void bindCommand(Command command, TextBox associatedBox);
}
