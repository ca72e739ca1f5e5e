/*
 * Listens on its own channel, opened by the constructor, and echoes each valid SYNC message back
 * unchanged, id included, so the server can match the answer to its probe. The echo is queued with
 * invokeLater, which puts it behind every event already waiting on the Swing thread.
 */
package com.lannovan.client;

import com.lannovan.gui.Messager;
import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;
import com.lannovan.net.SSIPChannelListener;
import com.lannovan.net.SSIPConnection;

import javax.swing.SwingUtilities;

/**
 * Lets the server wait until the client has caught up: on the "ClientServerSync"
 * channel the server sends <code>SYNC\nid</code>, and the client answers with the same
 * message once every event queued on its event thread before it has been handled.
 */
public class ClientServerSync implements SSIPChannelListener {

    public ClientServerSync(SSIPConnection connection) {
        connection.connect("ClientServerSync", this);
    }

    public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
    }

    public void channelMessageIncoming(final SSIPChannel channel) {
        byte[] data = channel.recv();
        // A null read means no message is ready, and nothing is sent.
        if (data == null) {
            return;
        }
        final String message = Language.bytesToString(data);
        // Anything that doesn't start with SYNC and a newline is logged and left unanswered.
        if (!message.startsWith("SYNC\n")) {
            Messager.debug("ClientServerSync: bad message " + message);
            return;
        }
        // answered from the event thread, after what is queued there now
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                channel.send(Language.stringToBytes(message));
            }
        });
    }

    public void channelClosed(SSIPChannel channel, String reason) {
        Messager.debug("ClientServerSync channel closed: " + reason);
    }
}
