/*
 * Supplies OK and Cancel commands for a TextBox; OK passes the typed string and caret position to
 * the listener when one is set, and both commands return to the canvas display.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

public final class TextBoxListener implements CommandHandler {
  private Command okCommand = new Command(TextResources.getText("m026"), Command.SCREEN, 0);
  private Command cancelCommand = new Command(TextResources.getText("m034"), Command.BACK, 1);
  private TextInputField listener;
  private final Command[] commands = {okCommand, cancelCommand};

  public final void setListener(TextInputField listener) {
    this.listener = listener;
  }

  public final Command[] getCommands() {
    return commands;
  }

  public final void handleCommand(Command cmd, TextBox textBox) {
    // Commands are matched by identity, so only these two instances act and any other command is
    // ignored.
    if (cmd == okCommand) {
      if (listener != null) {
        listener.setText(textBox.getString(), textBox.getCaretPosition());
      }
      MainCanvas.getInstance().refreshDisplay();
    } else if (cmd == cancelCommand) {
      MainCanvas.getInstance().refreshDisplay();
    }
  }
}
