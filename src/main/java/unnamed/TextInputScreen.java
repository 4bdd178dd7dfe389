/*
 * Wraps a TextInputField as the content of a widget and edits it in two ways. Under constraints 2
 * (TextField.NUMERIC in MIDP), digit keys are typed straight into the field, while other
 * constraints open a full-screen TextBox holding the field's current text. Commands from that
 * TextBox are routed through commandHandler, whose listener is pointed at the editor each time a
 * box is shown. setTitle must be called before showEditor for its title to be used, since the
 * title is read when the box is built.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class TextInputScreen extends WrapperWidget implements CommandListener {

  private final int maxSize;
  private final int constraints;
  private String title;
  private boolean enabled = false;
  private TextBox textBox;
  private final CommandHandler commandHandler;



  /**
   * Passes null for both field text and handler, so the public constructor installs a
   * TextBoxListener.
   */
  private TextInputScreen(final TextPainter fieldText, final int constraints, final int maxSize) {
    this(null, constraints, maxSize, null);
  }

  /**
   * A null commandHandler is replaced with a TextBoxListener, so commandHandler is never null
   * after construction.
   */
  public TextInputScreen(final TextPainter fieldText, final int constraints, final int maxSize, final CommandHandler commandHandler) {
    super(new TextInputField(fieldText, maxSize));
    this.maxSize = maxSize;
    this.constraints = constraints;
    if (commandHandler == null) {
      this.commandHandler = new TextBoxListener();
    } else {
      this.commandHandler = commandHandler;
    }
  }

  public final void setTitle(final String title) {
    this.title = title;
  }

  public final void showEditor() {
    this.showTextBox(this.getEditor().getText());
  }

  /**
   * Builds a screen with the given constraints and maxSize and no field text.
   */
  public TextInputScreen(final int constraints, final int maxSize) {
    this(null, constraints, maxSize);
  }

  public final TextInputField getEditor() {
    final LayoutNode content;
    return ((content = this.getContent()) != null) ? (TextInputField) content : null;
  }

  protected Rect computeBounds() {
    return (this.getContent() != null) ? this.getEditor().getBounds() : null;
  }

  @Override
  public boolean processKey(final int key, final int action) {
    if (action != 0) {
      return false;
    }
    // Key values 0 to 9 open the TextBox, except under constraints 2, where they are inserted as
    // decimal text; key 7 inserts "7".
    if (key >= 0 && key <= 9) {
      switch (this.constraints) {
      case 2:
        return this.getEditor().insertText(key + "");
      default:
        this.showEditor();
        return true;
      }
    }
    switch (key) {
    case 25:
      return this.getEditor().backspace();
    // Key 15 opens the TextBox under non-numeric constraints and is otherwise ignored, returning
    // false.
    case 15:
      switch (this.constraints) {
      case 2:
        break;
      default:
        this.showEditor();
        return true;
      }
      break;
    // Keys 14 and 16 move the cursor one place left or right of its current position.
    case 14:
      return this.getEditor().moveCursor(this.getEditor().getCursorPos() - 1);
    case 16:
      return this.getEditor().moveCursor(this.getEditor().getCursorPos() + 1);
    }
    return false;
  }

  public final void showTextBox(String text) {
    try {
      final Display display;
      if ((display = MainCanvas.getInstance().getDisplay()) != null) {
        final String textboxTitle;
        if (this.title != null) {
          textboxTitle = this.title;
        } else {
          // fall back to the owner's label text
          String ownerLabel = null;
          if (this.getBorders().content instanceof ScrollingLabel) {
            ownerLabel = ((ScrollingLabel) this.getBorders().content).getText();
          }
          textboxTitle = (ownerLabel != null) ? ownerLabel : "";
        }
        // A new TextBox is built on every call; in MIDP its constructor throws
        // IllegalArgumentException when the text is longer than maxSize or does not fit the
        // constraints, and the catch below only prints it.
        this.textBox = null;
        this.textBox = new TextBox(textboxTitle, (text != null) ? text : "",
            this.maxSize, this.constraints);
        if (this.commandHandler != null) {
          this.commandHandler.setListener(this.getEditor());
          final Command[] commands;
          // The command listener is set only when the handler supplies commands.
          if ((commands = this.commandHandler.getCommands()) != null) {
            for (int i = 0; i < commands.length; ++i) {
              this.textBox.addCommand(commands[i]);
            }
            this.textBox.setCommandListener(this);
          }
        }
        display.setCurrent(this.textBox);
      }
    } catch (final Exception ex) {
      ex.printStackTrace();
    }
  }

  protected final boolean onStateChange(final int key) {
    if (key != this.getState()) {
      // Any change of state restarts the cursor blink; the method always returns false.
      this.getEditor().resetBlink();
    }
    return false;
  }

  @Override
  public void commandAction(final Command command, final Displayable displayable) {
    // Commands are forwarded together with the current TextBox.
    if (this.textBox != null && this.commandHandler != null) {
      this.commandHandler.handleCommand(command, this.textBox);
    }
  }

}
