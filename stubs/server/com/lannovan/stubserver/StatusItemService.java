/*
 * Stand-in for the native server (which can't be had): its "StatusItem" service, for the
 * stand-in server StubServer.
 */
package com.lannovan.stubserver;

import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the server's "StatusItem" service (see client.StatusItemChannel):
 * a key to value map. A client's <code>R key</code> is answered with the key's value
 * when there is one, and with <code>false</code> for the licence keys; a client's
 * <code>U</code> and <code>C</code> are stored and handed back to it, except for the
 * licence keys, which are refused. Commands
 * <code>status key value</code> and <code>clear key</code> set a value for the
 * newest client. The licence keys (<code>licensed</code>, <code>license.*</code>) are
 * never sent as true nor cleared.
 */
public class StatusItemService implements Service {

    // the status values of each server
    private static final Map<StubServer, Map<String, String>> values =
            new WeakHashMap<StubServer, Map<String, String>>();

    private StubServer server;

    public static void register(final StubServer server) {
        server.addCommand("status", rest -> {
            String[] words = rest.trim().split("\\s+", 2);
            set(server, words[0], words.length > 1 ? words[1] : "");
        });
        server.addCommand("clear", rest -> set(server, rest.trim(), null));
    }

    private static synchronized Map<String, String> valuesOf(StubServer server) {
        Map<String, String> map = values.get(server);
        if (map == null) {
            map = new HashMap<String, String>();
            values.put(server, map);
        }
        return map;
    }

    private static boolean isLicenceKey(String key) {
        return key.equals("licensed") || key.startsWith("license.");
    }

    /**
     * Set (value not null) or clear a status from the command line and send it to the
     * newest client; refused for the licence keys.
     */
    static void set(StubServer server, String key, String value) {
        if (isLicenceKey(key)) {
            server.log("StatusItem", "refused", "the licence status " + key + " can't be set or cleared");
            return;
        }
        Map<String, String> map = valuesOf(server);
        synchronized (map) {
            if (value == null) {
                map.remove(key);
            } else {
                map.put(key, value);
            }
        }
        SSIPChannel channel = server.channel("StatusItem");
        if (channel == null) {
            server.log("StatusItem", "stored", key + " (no client)");
            return;
        }
        send(server, channel, value == null ? "C\n" + key : "U\n" + key + "\n" + value);
    }

    private static void send(StubServer server, SSIPChannel channel, String message) {
        server.log("StatusItem", "out", message);
        channel.send(Language.stringToBytes(message));
    }

    public byte[] open(StubServer server, SSIPChannel channel, byte[] openData) {
        this.server = server;
        return null;
    }

    public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
    }

    public void channelMessageIncoming(SSIPChannel channel) {
        byte[] data = channel.recv();
        if (data == null) {
            return;
        }
        String message = Language.bytesToString(data);
        Map<String, String> map = valuesOf(server);
        // logged and handled as one step: a command that comes after the "in" line sets its
        // value after the message was answered
        synchronized (map) {
            server.log("StatusItem", "in", message);
            handle(map, channel, message);
        }
    }

    private void handle(Map<String, String> map, SSIPChannel channel, String message) {
        String[] fields = message.split("\n", 3);
        if (fields.length < 2) {
            return;
        }
        String key = fields[1];
        if (fields[0].equals("R")) {
            String value;
            synchronized (map) {
                value = map.get(key);
            }
            if (isLicenceKey(key)) {
                value = "false";
            }
            if (value != null) {
                send(server, channel, "U\n" + key + "\n" + value);
            }
        } else if (fields[0].equals("X")) {
            // the client no longer listens to the key: every value is sent all the same
        } else if (isLicenceKey(key)) {
            // the licence state is the server's: a client can't change it
            server.log("StatusItem", "refused", "the licence status " + key + " can't be set or cleared");
        } else if (fields[0].equals("U") && fields.length == 3) {
            synchronized (map) {
                map.put(key, fields[2]);
            }
            send(server, channel, message);
        } else if (fields[0].equals("C")) {
            synchronized (map) {
                map.remove(key);
            }
            send(server, channel, "C\n" + key);
        }
    }

    public void channelClosed(SSIPChannel channel, String reason) {
    }
}
