/*
 * Makes blocking requests over the asynchronous Resources channel. Each request gets a fresh id,
 * and its Reply is put into the replies map before the message is sent, so an answer can never
 * arrive before it can be matched. The calling thread then waits on that Reply's monitor until
 * channelMessageIncoming matches the answer by id, or channelClosed finishes every open request.
 * The channel's own lock guards closed, nextId and replies, while each Reply's lock guards its
 * result.
 */
package com.lannovan.client;

import com.lannovan.gui.Messager;
import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;
import com.lannovan.net.SSIPChannelListener;
import com.lannovan.net.SSIPConnection;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The server's resources (configuration scripts, forms, icons...), read and written
 * over the "Resources" channel. Every call waits for the server's answer, which never
 * depends on the event thread; when the channel closes the calls answer as for a
 * missing resource.
 * <p>
 * Messages: C&rarr;S <code>G\nid\nname</code> get, <code>P\nid\nname\n</code>+bytes put,
 * <code>E\nid\nname</code> exists; S&rarr;C <code>id\nOK\n</code>+bytes or
 * <code>id\nNO\nreason</code>.
 */
public class Resources implements SSIPChannelListener {

    private SSIPChannel channel;
    private boolean closed = false;
    private int nextId = 1;
    // the requests waiting for their answer, by id
    private final HashMap<Integer, Reply> replies = new HashMap<Integer, Reply>();

    /**
     * An answer: ok and the bytes, once done.
     */
    private static class Reply {
        boolean done = false;
        boolean ok = false;
        byte[] data = null;
    }

    public Resources(SSIPConnection connection) {
        channel = connection.connect("Resources", this);
    }

    /**
     * @return the resource as text, null when it is missing.
     */
    public String getAsString(String name) {
        byte[] data = getAsBytes(name);
        return (data == null) ? null : Language.bytesToString(data);
    }

    /**
     * @return the resource's bytes, null when it is missing.
     */
    public byte[] getAsBytes(String name) {
        Reply reply = request("G", name, null);
        return reply.ok ? reply.data : null;
    }

    /**
     * Store a resource on the server.
     * @return whether the server stored it
     */
    public boolean put(String name, byte[] data) {
        return request("P", name, data).ok;
    }

    /**
     * @return whether the server has the resource.
     */
    public boolean resourceExists(String name) {
        return request("E", name, null).ok;
    }

    private Reply request(String op, String name, byte[] data) {
        Reply reply = new Reply();
        int id;
        synchronized (this) {
            // After the channel has closed, a request returns a Reply that was never done, with ok
            // false, so get returns null and put and exists return false.
            if (closed) {
                return reply;
            }
            id = nextId++;
            replies.put(id, reply);
        }
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        // Only a put ends the header with a newline, which separates the name from the bytes; for
        // example, request 7 putting "a.png" sends "P\n7\na.png\n" followed by the bytes, while a
        // get sends just "G\n7\na.png".
        byte[] header = Language.stringToBytes(op + "\n" + id + "\n" + name
                + (data != null ? "\n" : ""));
        message.write(header, 0, header.length);
        if (data != null) {
            message.write(data, 0, data.length);
        }
        channel.send(message.toByteArray());

        synchronized (reply) {
            // The loop guards against spurious wake-ups. On interrupt the flag is restored and the
            // Reply is returned as it stands, normally ok false.
            while (!reply.done) {
                try {
                    reply.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        synchronized (this) {
            // Removed after the answer, so the map holds only requests still in flight.
            replies.remove(id);
        }
        return reply;
    }

    private void finish(Reply reply, boolean ok, byte[] data) {
        synchronized (reply) {
            reply.ok = ok;
            reply.data = data;
            // done is set last and under the Reply's lock, so a waiter woken by notifyAll sees ok
            // and data already set.
            reply.done = true;
            reply.notifyAll();
        }
    }

    public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
    }

    public void channelMessageIncoming(SSIPChannel channel) {
        byte[] message = channel.recv();
        if (message == null) {
            return;
        }
        // the header is "id\nOK\n" or "id\nNO\n"; what follows is the resource
        int first = indexOf(message, 0);
        // For example, "12\nOK\nabc" gives first 2 and second 5, so the id is "12", the status is
        // "OK" and the data is "abc". For "12\nNO", second is -1, the status runs to the end and
        // the data is empty.
        int second = (first < 0) ? -1 : indexOf(message, first + 1);
        int end = (second < 0) ? message.length : second;
        Reply reply = null;
        boolean ok = false;
        // A first of 0 (empty id) or -1 (no newline) leaves reply null, so the message is logged
        // and dropped.
        if (first > 0) {
            String id = Language.bytesToString(Arrays.copyOfRange(message, 0, first));
            ok = Language.bytesToString(Arrays.copyOfRange(message, first + 1, end)).equals("OK");
            synchronized (this) {
                try {
                    reply = replies.get(Integer.valueOf(id.trim()));
                } catch (NumberFormatException e) {
                    reply = null;
                }
            }
        }
        if (reply == null) {
            Messager.debug("Resources: answer to no request");
            return;
        }
        byte[] data = (second < 0) ? new byte[0]
                : Arrays.copyOfRange(message, second + 1, message.length);
        if (!ok) {
            // For a refusal, the bytes after the status are the server's reason; they are logged,
            // and the caller receives null data.
            Messager.debug("Resources: " + Language.bytesToString(data));
        }
        finish(reply, ok, ok ? data : null);
    }

    private static int indexOf(byte[] data, int from) {
        for (int i = from; i < data.length; i++) {
            if (data[i] == '\n') {
                return i;
            }
        }
        return -1;
    }

    /**
     * The requests still waiting, and every later one, answer as missing.
     */
    public void channelClosed(SSIPChannel channel, String reason) {
        Messager.debug("Resources channel closed: " + reason);
        HashMap<Integer, Reply> open;
        synchronized (this) {
            // closed is set under the same lock in which requests register, so no request can slip
            // in after the copy is taken and be left waiting forever.
            closed = true;
            open = new HashMap<Integer, Reply>(replies);
        }
        // Replies are finished outside the channel's lock, taking only each Reply's own lock.
        for (Reply reply : open.values()) {
            finish(reply, false, null);
        }
    }
}
