package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The m023 form: a friend's number and a message holding the given link, sent as one SMS by
 * SmsSender.
 */
public final class RenameForm extends Form implements CommandListener {
    private Command okCommand = new Command(TextResources.getText("m047"), Command.SCREEN, 0);
    private Command cancelCommand = new Command(TextResources.getText("m035"), Command.BACK, 1);
    private TextField numberField;
    private TextField messageField;

    public RenameForm(String url) {
        super(TextResources.getText("m023"));
        // At most 20 characters, entered as a phone number.
        numberField = new TextField(TextResources.getText("t177"), "", 20, TextField.PHONENUMBER);
        append(numberField);
        // A null url starts the message empty; 160 characters is one SMS.
        messageField = new TextField(TextResources.getText("t178"), url == null ? "" : url, 160, TextField.ANY);
        append(messageField);
        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        if (c.equals(okCommand)) {
            String number = numberField.getString();
            // A blank number shows a two-second alert and returns to this form, which stays open
            // for another try.
            if (number == null || number.trim().length() == 0) {
                Alert alert = new Alert("");
                alert.setString(TextResources.getText("t180"));
                alert.setType(AlertType.CONFIRMATION);
                alert.setTimeout(2000);
                MainCanvas.getInstance().getDisplay().setCurrent(alert, this);
                return;
            }
            // The values reach the SmsSender thread through static fields, so they must be set
            // before start.
            SmsSender.number = number.trim();
            SmsSender.message = messageField.getString();
            new SmsSender().start();
            // The message is shown at once, before the send has finished.
            PlayerMenu.getInstance().showMessage(0, false, TextResources.getText("t179"), null, null);
            MainCanvas.getInstance().refreshDisplay();
        } else if (c.equals(cancelCommand)) {
            // Nothing is sent; the display just goes back.
            MainCanvas.getInstance().refreshDisplay();
        }
    }
}
