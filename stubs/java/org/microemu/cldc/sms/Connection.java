package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * STAND-IN for the phone's SMS sending (sms:// connections). MicroEmulator's own sms Connection
 * returns no connection and no message object, so nothing can be sent through it. This one, put
 * ahead of MicroEmulator on the classpath, sends nothing: send() records the number and the text
 * in {@link #sent} (one String[] {number, text} a message) and prints them on standard output.
 */
public class Connection implements MessageConnection, ClosedConnection {

    /** Every message "sent" in this run, as String[] {number, text}. */
    public static final Vector sent = new Vector();

    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        Connection c = new Connection();
        c.address = name;
        return c;
    }

    public Message newMessage(String type) {
        return newMessage(type, address);
    }

    /**
     * Type is ignored and every message is text. WMA gives a BinaryMessage for binary and rejects
     * unknown types.
     */
    public Message newMessage(String type, String address) {
        Text t = new Text();
        t.address = address;
        return t;
    }

    /**
     * Always 1; WMA counts the segments the payload needs.
     */
    public int numberOfSegments(Message msg) {
        return 1;
    }

    public Message receive() throws IOException {
        throw new IOException("stand-in: receiving is not supported");
    }

    public void send(Message msg) throws IOException {
        String number = msg.getAddress();
        if (number != null && number.startsWith("sms://")) {
            number = number.substring("sms://".length());
        }
        String text = msg instanceof TextMessage ? ((TextMessage) msg).getPayloadText() : null;
        sent.addElement(new String[] {number, text});
        System.out.println("SMS stand-in: to " + number + ": " + text);
    }

    public void setMessageListener(MessageListener l) throws IOException {
    }

    public void close() throws IOException {
    }

    static final class Text implements TextMessage {
        String address;
        String text;
        final Date time = new Date();

        public String getAddress() { return address; }
        public void setAddress(String a) { address = a; }
        public Date getTimestamp() { return time; }
        public String getPayloadText() { return text; }
        public void setPayloadText(String t) { text = t; }
    }
}
