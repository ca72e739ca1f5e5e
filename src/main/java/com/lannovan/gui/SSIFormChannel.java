/*
 * Connects to the "SSIForm" service and turns each message from the server into an action on a
 * form dialog. OPEN builds an SSIGUIFormDialog, records it in dialogs, and runs its open method on
 * a new thread. CLOSE removes and closes every recorded dialog with that id. When a form ends, the
 * dialog calls formFinished, which drops it from the record and sends the RESULT message. Only the
 * channel created last is reachable through the static instance, which getActiveFormDialog reads.
 */
package com.lannovan.gui;

import com.lannovan.data.DataBuffer;
import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;
import com.lannovan.net.SSIPChannelListener;
import com.lannovan.net.SSIPConnection;

import java.util.Vector;

/**
 * The "SSIForm" channel: the forms the server drives. Each request opens an SSIGUIFormDialog,
 * which shows the form with the server's values and hands back what the user entered.
 * <p>
 * Messages, fields separated by '\n':
 * <ul>
 * <li>S&rarr;C <code>OPEN id formName values</code>: open the form script
 *     <code>formName</code> (a resource, e.g. forms/x.tcl) with the input values (DataValue
 *     text); <code>CLOSE id</code>: close it.</li>
 * <li>C&rarr;S <code>RESULT id status values</code>: the form ended with the status (e.g.
 *     "apply", "cancel") and the output values (DataValue text).</li>
 * </ul>
 */
public class SSIFormChannel implements SSIPChannelListener {

    private static final String SERVICE = "SSIForm";

    /**
     * Replaced by each SSIFormCreateChannel call; null until the first call, and then
     * getActiveFormDialog returns null.
     */
    private static SSIFormChannel instance = null;

    private SSIPChannel channel;

    // the dialogs open now, in the order they were opened
    private Vector<SSIGUIFormDialog> dialogs = new Vector<SSIGUIFormDialog>();

    private SSIFormChannel(SSIPConnection connection) {
        // Registering this object as the listener is what routes incoming messages to
        // channelMessageIncoming.
        channel = connection.connect(SERVICE, this);
    }

    /**
     * Open the form channel on the connection.
     */
    public static void SSIFormCreateChannel(SSIPConnection connection) {
        instance = new SSIFormChannel(connection);
    }

    /**
     * @return the server-driven form dialog opened last and still open, or null
     */
    public static SSIGUIFormDialog getActiveFormDialog() {
        // Copied to a local, so a channel created at the same moment cannot change the object
        // between the null check and its use.
        SSIFormChannel ch = instance;
        if (ch == null) {
            return null;
        }
        // Vector synchronizes its own methods on itself, so holding that lock makes the isEmpty
        // check and lastElement one step against a removal by a dialog's thread.
        synchronized (ch.dialogs) {
            return ch.dialogs.isEmpty() ? null : ch.dialogs.lastElement();
        }
    }

    /**
     * Called by a dialog when its form has ended: sends the status and the values to the server.
     */
    public void formFinished(SSIGUIFormDialog dialog, String status, DataBuffer values) {
        // Removed first, so getActiveFormDialog stops returning a dialog that has ended; removing
        // a dialog that CLOSE already dropped does nothing.
        dialogs.remove(dialog);
        // Missing values still leave the fourth field, as an empty string: an id of 7 and a status
        // of cancel are sent as "RESULT\n7\ncancel\n".
        String text = (values == null || values.getDataValue() == null)
                ? "" : values.getDataValue().toString();
        channel.send(Language.stringToBytes("RESULT\n" + dialog.getId() + "\n" + status + "\n" + text));
    }

    public void channelAccepted(SSIPChannel ch, byte[] acceptData) {
    }

    public void channelMessageIncoming(SSIPChannel ch) {
        byte[] data = ch.recv();
        if (data == null) {
            return;
        }
        // The limit of 4 keeps any newlines in the values field inside fields[3]:
        // "OPEN\n7\nforms/x.tcl\nline1\nline2" gives the values "line1\nline2".
        String[] fields = Language.bytesToString(data).split("\n", 4);
        try {
            if (fields[0].equals("OPEN")) {
                // Missing or blank values give an empty DataBuffer instead of a parse.
                DataBuffer input = (fields.length > 3 && fields[3].trim().length() > 0)
                        ? DataBuffer.parseString(fields[3]) : new DataBuffer();
                final SSIGUIFormDialog dialog =
                        new SSIGUIFormDialog(this, Integer.parseInt(fields[1].trim()), fields[2], input);
                // Recorded before its thread starts, so a CLOSE that arrives before open runs
                // still finds it.
                dialogs.add(dialog);
                // the dialog runs its form on a thread of its own, which it may block until the
                // form ends
                new Thread("server form " + fields[2]) {
                    public void run() {
                        dialog.open();
                    }
                }.start();
            } else if (fields[0].equals("CLOSE")) {
                int id = Integer.parseInt(fields[1].trim());
                // Loops over a copy because dialogs are removed during the loop, and it closes
                // every dialog with that id, not only the first.
                for (SSIGUIFormDialog dialog : dialogs.toArray(new SSIGUIFormDialog[0])) {
                    if (dialog.getId() == id) {
                        dialogs.remove(dialog);
                        dialog.close();
                    }
                }
            } else {
                Messager.debug(this, "unknown form message: " + fields[0]);
            }
        } catch (Exception e) {
            // Any failure in handling a message is logged and the message is dropped; the channel
            // keeps running.
            Messager.debug(this, "bad form message: " + fields[0], e);
        }
    }

    public void channelClosed(SSIPChannel ch, String reason) {
        Messager.debug(this, "form channel closed: " + reason);
    }
}
