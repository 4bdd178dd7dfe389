/*
 * Collects user feedback with an optional phone number and a second numeric id, then posts it to
 * the feedback server as a form-encoded body. On OK, text of at least five characters is escaped
 * and joined with the user id, the current GMT date, the platform and any filled numeric fields.
 * The body is encoded as UTF-8 and handed to PlayerMenu for sending; shorter text shows an alert
 * instead. Cancel and a successful send both return to the main display, and the request callbacks
 * do nothing.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import com.tencent.mqqmusic.ServerConfig;

public final class FeedbackForm extends Form implements NodeChangeListener, CommandListener {
    private Command okCommand = new Command(TextResources.getText("m047"), Command.SCREEN, 0);
    private Command cancelCommand = new Command(TextResources.getText("m035"), Command.BACK, 1);
    private TextField feedbackField;
    private TextField mobileField;
    private TextField qqField;
    private Display display = MainCanvas.getInstance().getDisplay();

    public FeedbackForm() {
        super(TextResources.getText("m022"));
        // The feedback text is limited to 200 characters and both numeric fields to 11 digits.
        feedbackField = new TextField(TextResources.getText("t055"), "", 200, TextField.ANY);
        append(this.feedbackField);
        mobileField = new TextField(TextResources.getText("t056"), "", 11, TextField.NUMERIC);
        append(this.mobileField);
        qqField = new TextField(TextResources.getText("t057"), "", 11, TextField.NUMERIC);
        append(this.qqField);
        addCommand(this.okCommand);
        addCommand(this.cancelCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable s) {
        if (c.equals(okCommand)) {
            String feedinfo = feedbackField.getString();
            String mobile = mobileField.getString();
            String qqstr = qqField.getString();
            // Null field contents become "", so the length checks and appends below always work on
            // a string.
            if (feedinfo == null) {
                feedinfo = "";
            }
            if (mobile == null) {
                mobile = "";
            }
            if (qqstr == null) {
                qqstr = "";
            }
            // Shorter feedback, such as "ok", skips the send and shows the alert below.
            if (feedinfo.length() >= 5) {
                StringBuffer content = new StringBuffer("feedinfo=").append(escapeValue(feedinfo)).append("&uid=").append(
                        UserSession.getInstance().userId).append("&time=");
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                calendar.setTime(new Date());
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH) + 1;
                int date = calendar.get(Calendar.DAY_OF_MONTH);
                // The date is GMT and zero-padded, so month 3, day 7 gives "-03-07" after the
                // year.
                StringBuffer dateText = new StringBuffer();
                dateText.append(year);
                dateText.append("-");
                if (month < 10) {
                    dateText.append("0");
                }
                dateText.append(month);
                dateText.append("-");
                if (date < 10) {
                    dateText.append("0");
                }
                dateText.append(date);
                // Every field ends with '&', so there is always exactly one trailing '&' to
                // remove.
                content = content.append(dateText.toString()).append("&type=").append(Util.getPlatform()).append("&");
                if (mobile.length() > 0) {
                    content.append("mobile=").append(mobile).append("&");
                }
                if (qqstr.length() > 0) {
                    content.append("qq=").append(qqstr).append("&");
                }
                // drop the trailing '&'
                String info = content.deleteCharAt(content.length() - 1).toString();
                try {
                    // If UTF-8 is unsupported the error is printed and nothing is sent, yet the
                    // confirmation below is still shown.
                    byte[] bytes = info.getBytes("UTF-8");
                    HttpRequest httpRequest = new HttpRequest(ServerConfig.feedUrl, bytes, this);
                    httpRequest.setMethod("POST");
                    PlayerMenu.getInstance();
                    PlayerMenu.dispatchCommand(httpRequest);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The confirmation appears as soon as the request is dispatched, not when the
                // server answers.
                PlayerMenu.getInstance().showMessage(0, false, TextResources.getText("t015"), null, null);
                MainCanvas.getInstance().refreshDisplay();
                return;
            }
            Alert alert = new Alert("");
            alert.setString(TextResources.getText("t058"));
            alert.setType(AlertType.CONFIRMATION);
            // The alert closes itself after 2000 milliseconds.
            alert.setTimeout(2000);
            display.setCurrent(alert);
        } else if (c.equals(cancelCommand)) {
            MainCanvas.getInstance().refreshDisplay();
        }
    }

    /**
     * Escapes the characters that end or split a form value ('%', '&', '=', '+') as %XX; all
     * other text is sent as it is.
     */
    private static String escapeValue(String s) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' || c == '&' || c == '=' || c == '+') {
                out.append('%').append(Integer.toHexString(c).toUpperCase());
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * The outcome of the post is not used; onStage answers true for every stage.
     */
    public final void onCompleted(HttpRequest source, HttpRequest data) {}

    public final void onFailed(HttpRequest source, HttpRequest handler) {}

    public final boolean onStage(HttpRequest source, HttpRequest handler, int code) {
        return true;
    }

    public final void onTimeout(HttpRequest source, HttpRequest handler) {}
}
