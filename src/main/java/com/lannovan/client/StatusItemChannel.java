/*
 * Keeps, under the object's lock, the items registered for each key and the last value the server
 * sent for each key. Server messages go through applyUpdate or applyClear, which change the value
 * cache under the lock and then notify a copy of the key's items outside it. An item's callback
 * can therefore register or unregister items without disturbing the delivery in progress. Messages
 * to the server are sent outside the lock too.
 */
package com.lannovan.client;

import com.lannovan.gui.Messager;
import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;
import com.lannovan.net.SSIPChannelListener;
import com.lannovan.net.SSIPConnection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * The "StatusItem" channel: keeps the status items registered for each key and
 * delivers to them the values the server sends. A status this client sets goes to the
 * server only and reaches the local items as the server hands it back, so the server
 * alone decides a status such as the licence state.
 * <p>
 * Messages, fields separated by '\n':
 * <ul>
 * <li>C&rarr;S <code>R key</code> the first item for the key was registered (the server
 *     answers with the current value), <code>X key</code> the last item for the key is
 *     gone, <code>U key value</code> set, <code>C key</code> clear.</li>
 * <li>S&rarr;C <code>U key value</code> and <code>C key</code>, also as the answer to a
 *     client's accepted <code>U</code> or <code>C</code>.</li>
 * </ul>
 */
public class StatusItemChannel implements SSIPChannelListener {

    private static final String SERVICE = "StatusItem";

    private SSIPChannel channel;

    // the items registered for each key
    private HashMap<String, ArrayList<StatusItem>> items =
            new HashMap<String, ArrayList<StatusItem>>();

    // the last value the server sent for each key, given to items registered later
    private HashMap<String, String> values = new HashMap<String, String>();

    public StatusItemChannel(SSIPConnection connection) {
        channel = connection.connect(SERVICE, this);
    }

    /**
     * Register an item for a key. An item gets the value already known at once; the first
     * item of a key also asks the server for its value.
     */
    public void registerStatusItem(String key, StatusItem item) {
        boolean first;
        String value;
        synchronized (this) {
            ArrayList<StatusItem> list = items.get(key);
            first = (list == null);
            if (first) {
                list = new ArrayList<StatusItem>();
                items.put(key, list);
            }
            list.add(item);
            value = values.get(key);
        }
        if (first) {
            // Sent only for the first item of a key; later items rely on the cached value and on
            // updates the server is already sending.
            send("R\n" + key);
        }
        if (value != null) {
            // An item registered after the server sent a value gets it at once; a first item gets
            // it later, when the server answers R.
            deliver(item, key, value);
        }
    }

    /**
     * Unregister an item. When the last item of a key goes, the server is told it no
     * longer needs to send the key.
     */
    public void unRegisterStatusItem(String key, StatusItem item) {
        boolean last = false;
        synchronized (this) {
            ArrayList<StatusItem> list = items.get(key);
            // list.remove takes one occurrence only, so an item registered twice must be
            // unregistered twice, and X is sent only when the list becomes empty; an unknown item
            // changes nothing.
            if (list != null && list.remove(item) && list.isEmpty()) {
                items.remove(key);
                last = true;
            }
        }
        if (last) {
            send("X\n" + key);
        }
    }

    /**
     * @return a copy of the items registered for key, empty when there are none.
     */
    public synchronized Collection<StatusItem> getCopyOfItemsForKey(String key) {
        ArrayList<StatusItem> list = items.get(key);
        if (list == null) {
            return new ArrayList<StatusItem>();
        }
        return new ArrayList<StatusItem>(list);
    }

    /**
     * Set a status from this client: the server is told, and the local items are
     * notified when it hands the status back. A null value clears the status.
     */
    public void updateStatus(String key, String value) {
        if (value == null) {
            // No local item is touched here; the change reaches them only if the server hands it
            // back.
            send("C\n" + key);
        } else {
            send("U\n" + key + "\n" + value);
        }
    }

    private void send(String message) {
        channel.send(Language.stringToBytes(message));
    }

    private void applyUpdate(String key, String value) {
        synchronized (this) {
            // Cached before delivery, so an item registering during delivery also finds the new
            // value.
            values.put(key, value);
        }
        for (StatusItem item : getCopyOfItemsForKey(key)) {
            deliver(item, key, value);
        }
    }

    private void applyClear(String key) {
        synchronized (this) {
            values.remove(key);
        }
        for (StatusItem item : getCopyOfItemsForKey(key)) {
            try {
                item.clearStatus(key);
            } catch (Throwable t) {
                Messager.debug("status item " + key + " failed to clear: " + t);
            }
        }
    }

    private void deliver(StatusItem item, String key, String value) {
        try {
            item.updateStatus(key, value);
        } catch (Throwable t) {
            Messager.debug("status item " + key + " failed to update: " + t);
        }
    }

    public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
    }

    public void channelMessageIncoming(SSIPChannel channel) {
        byte[] data = channel.recv();
        if (data == null) {
            return;
        }
        // The split limit of 3 keeps newlines inside a value; for example, "U\nlic\nok\nmore" sets
        // lic to "ok\nmore". "U\nlic" has only two fields and is rejected as a bad message, while
        // "C\nlic\nx" still clears lic.
        String[] fields = Language.bytesToString(data).split("\n", 3);
        if (fields[0].equals("U") && fields.length == 3) {
            applyUpdate(fields[1], fields[2]);
        } else if (fields[0].equals("C") && fields.length >= 2) {
            applyClear(fields[1]);
        } else {
            Messager.debug("StatusItemChannel: bad message " + fields[0]);
        }
    }

    public void channelClosed(SSIPChannel channel, String reason) {
        // Only logged: registered items and cached values stay as they are, and later sends still
        // go to this channel.
        Messager.debug("StatusItemChannel closed: " + reason);
    }
}
