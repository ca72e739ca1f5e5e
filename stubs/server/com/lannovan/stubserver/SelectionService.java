/*
 * Stand-in for the native server (which can't be had): its "SELECTION" service, for the
 * stand-in server StubServer.
 */
package com.lannovan.stubserver;

import com.lannovan.data.DataBuffer;
import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the server's "SELECTION" service (see selection.SelectionListManager): accepts
 * the channel; the client sends nothing on it. The command <code>sel raw</code> sends a
 * selection message to the newest client, "\n" and "\r" in it standing for the line break and
 * carriage return, e.g. <code>sel AGraphics\nStringNode\nL1\nS1\nlength=12.5</code>. The nodes
 * the messages carry are kept per list, so that NodeManagerService can answer from them; the
 * server application SET PROPERTY ON SELECTION LIST sets a property of the nodes of a list.
 */
public class SelectionService implements Service {

    private static final String SERVICE = "SELECTION";

    /** Each server's lists: list name to the data of its nodes. */
    private static final Map<StubServer, Map<String, List<String>>> LISTS =
        Collections.synchronizedMap(new WeakHashMap<StubServer, Map<String, List<String>>>());
    /** Each server's list changed last. */
    private static final Map<StubServer, String> LAST_LIST =
        Collections.synchronizedMap(new WeakHashMap<StubServer, String>());

    private StubServer server;

    public static void register(final StubServer server) {
        SSIGUIService.APPS.put("SET PROPERTY ON SELECTION LIST", SelectionService::setProperty);
        server.addCommand("sel", rest -> {
            SSIPChannel channel = server.channel(SERVICE);
            if (channel == null) {
                server.log(SERVICE, "error", "no client for: sel " + rest);
                return;
            }
            String message = rest.replace("\\n", "\n").replace("\\r", "\r");
            try {
                keep(server, message);
            } catch (RuntimeException e) {
                server.log(SERVICE, "error", "nodes not kept: " + e);
            }
            server.log(SERVICE, "out", message);
            channel.send(Language.stringToBytes(message));
        });
    }

    /** Follow the nodes of the lists as the message changes them. */
    private static void keep(StubServer server, String message) {
        if (message.length() == 0) {
            return;
        }
        char op = message.charAt(0);
        String[] f = message.substring(1).split("\n", 4);
        Map<String, List<String>> lists;
        synchronized (LISTS) {
            lists = LISTS.get(server);
            if (lists == null) {
                lists = new HashMap<String, List<String>>();
                LISTS.put(server, lists);
            }
        }
        synchronized (lists) {
            List<String> nodes = lists.get(f[0]);
            if (nodes == null) {
                nodes = new ArrayList<String>();
                lists.put(f[0], nodes);
            }
            switch (op) {
            case 'A':
                nodes.add(message.substring(1).split("\n", 3)[2]);
                break;
            case 'B':
                nodes.clear();
                nodes.add(message.substring(1).split("\n", 3)[2]);
                break;
            case 'I':
                nodes.add(Integer.parseInt(f[1]), f[3]);
                break;
            case 'C':
                nodes.set(Integer.parseInt(f[1]), f[3]);
                break;
            case 'X':
                nodes.clear();
                break;
            case 'L':
                nodes.clear();
                String[] pairs = message.substring(1).split("\n", 2)[1].split("\r");
                for (int i = 1; i < pairs.length; i += 2) {
                    nodes.add(pairs[i]);
                }
                break;
            default:
                return;
            }
            LAST_LIST.put(server, f[0]);
        }
    }

    /**
     * The server application SET PROPERTY ON SELECTION LIST (parameters property, context: the
     * list, value): the property line <code>name=value</code> of each node of the list is set.
     * @return 0, or -1 when a parameter is missing
     */
    static int setProperty(StubServer server, DataBuffer parameters) {
        String property = parameters.getStringValue("property");
        String list = parameters.getStringValue("context");
        String value = parameters.getStringValue("value");
        Map<String, List<String>> lists = LISTS.get(server);
        if (property == null || list == null || value == null || lists == null) {
            return -1;
        }
        synchronized (lists) {
            List<String> nodes = lists.get(list);
            for (int i = 0; nodes != null && i < nodes.size(); i++) {
                List<String> lines = new ArrayList<String>();
                boolean set = false;
                for (String line : nodes.get(i).split("\n", -1)) {
                    if (line.startsWith(property + "=")) {
                        line = property + "=" + value;
                        set = true;
                    }
                    lines.add(line);
                }
                if (!set) {
                    lines.add(property + "=" + value);
                }
                nodes.set(i, String.join("\n", lines));
            }
        }
        return 0;
    }

    /** The data of the nodes of the server's lists, the list changed last first. */
    static List<String> nodes(StubServer server, boolean lastListOnly) {
        List<String> result = new ArrayList<String>();
        Map<String, List<String>> lists = LISTS.get(server);
        if (lists == null) {
            return result;
        }
        synchronized (lists) {
            String last = LAST_LIST.get(server);
            if (last != null && lists.get(last) != null) {
                result.addAll(lists.get(last));
            }
            if (!lastListOnly) {
                for (Map.Entry<String, List<String>> e : lists.entrySet()) {
                    if (!e.getKey().equals(last)) {
                        result.addAll(e.getValue());
                    }
                }
            }
        }
        return result;
    }

    public byte[] open(StubServer server, SSIPChannel channel, byte[] openData) {
        this.server = server;
        return null;
    }

    public void channelAccepted(SSIPChannel channel, byte[] acceptData) {
    }

    public void channelMessageIncoming(SSIPChannel channel) {
        byte[] data = channel.recv();
        if (data != null) {
            server.log(SERVICE, "in", Language.bytesToString(data));
        }
    }

    public void channelClosed(SSIPChannel channel, String reason) {
    }
}
