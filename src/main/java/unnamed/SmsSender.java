/*
 * Sends one text message on its own thread, using the static number and message, which must be set
 * before start(). run discards the outcome code that sendSms returns.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender extends Thread
{
    public static String number;
    public static String message;
    
    public final void run() {
        sendSms(message, SmsSender.number);
    }
    
    /**
     * Returns 0 on success, 1 when permission is denied and 2 on any other failure.
     */
    private static int sendSms(final String text, String address) {
        int result = 0;
        MessageConnection messageConnection = null;
        try {
            if (!address.startsWith("sms://")) {
                address = new StringBuffer().append("sms://").append(address).toString();
            }
            messageConnection = (MessageConnection)Connector.open(address);
            final TextMessage message = (TextMessage)messageConnection.newMessage("text");
            // A null or empty text sends the message with no payload set.
            if (text != null && !text.equals("")) {
                message.setPayloadText(text);
            }
            messageConnection.send(message);
        }
        catch (SecurityException ex) {
            result = 1;
        }
        catch (Exception error) {
            result = 2;
        }
        finally {
            // The connection is closed on every path, and errors from close are ignored.
            if (messageConnection != null) {
                try {
                    messageConnection.close();
                }
                catch (Exception ignored) {}
            }
        }
        return result;
    }
}
