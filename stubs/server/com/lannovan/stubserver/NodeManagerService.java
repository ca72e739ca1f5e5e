/*
 * Stand-in for the native server (which can't be had): its "NodeManager" service, for the
 * stand-in server StubServer.
 */
package com.lannovan.stubserver;

import com.lannovan.data.DataBuffer;
import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the server's "NodeManager" service (see selection.NodeManager). A request
 * <code>id\nop\nrequest</code> (request: DataValue text with property, interface, data, value,
 * index) is answered <code>id\nvalue</code> from the nodes the SELECTION messages carried (see
 * SelectionService): a node's data is its locator lines (the data the client's node gives back)
 * followed by its properties, lines <code>name=value</code>, an array property's elements being
 * separated by '|', each <code>elementName:value</code> or just a value (then also its name); a
 * request names the node whose locator equals its data. The value over all the selected nodes
 * is that of the nodes of the list changed last that have the property, "" when they differ.
 * A value the client sets is kept. What is not found is answered "".
 */
public class NodeManagerService implements Service {

    private static final String SERVICE = "NodeManager";

    private StubServer server;
    // values set by the client: node data -> property -> value
    private Map<String, Map<String, String>> setValues = new HashMap<String, Map<String, String>>();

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
        server.log(SERVICE, "in", message);
        String[] f = message.split("\n", 3);
        String value = "";
        try {
            DataBuffer request = DataBuffer.parseString(f[2]);
            value = answer(f[1], request);
        } catch (Exception e) {
            server.log(SERVICE, "error", e.toString());
        }
        String reply = f[0] + "\n" + value;
        server.log(SERVICE, "out", reply);
        channel.send(Language.stringToBytes(reply));
    }

    private String answer(String op, DataBuffer request) {
        String property = request.getStringValue("property");
        Integer index = request.getIntegerValue("index");
        if (op.equals("A")) {
            String common = null;
            for (String node : SelectionService.nodes(server, true)) {
                if (!has(node, property)) {
                    continue;
                }
                String v = value(property(node, property), index);
                if (common == null) {
                    common = v;
                } else if (!common.equals(v)) {
                    return "";
                }
            }
            return (common == null) ? "" : common;
        }
        String node = find(request.getStringValue("data"));
        if (node == null) {
            return "";
        }
        if (op.equals("S")) {
            String v = request.getStringValue("value");
            Map<String, String> values = setValues.get(node);
            if (values == null) {
                values = new HashMap<String, String>();
                setValues.put(node, values);
            }
            v = (v == null) ? "" : v;
            if (index != null && index.intValue() >= 0) {
                // set one element of the array property
                String[] elements = property(node, property).split("\\|", -1);
                if (index.intValue() >= elements.length) {
                    return "";
                }
                String e = elements[index.intValue()];
                elements[index.intValue()] = (e.indexOf(':') < 0) ? v : e.substring(0, e.indexOf(':') + 1) + v;
                values.put(property, String.join("|", elements));
                return v;
            }
            values.put(property, v);
            return v;
        }
        String v = property(node, property);
        if (op.equals("G")) {
            return value(v, index);
        }
        if (op.equals("C")) {
            return (v.length() == 0) ? "0" : String.valueOf(v.split("\\|").length);
        }
        if (op.equals("N")) {
            String e = element(v, index);
            return (e.indexOf(':') < 0) ? e : e.substring(0, e.indexOf(':'));
        }
        return "";
    }

    private String find(String data) {
        if (data == null) {
            return null;
        }
        for (String node : SelectionService.nodes(server, false)) {
            if (locator(node).equals(data)) {
                return node;
            }
        }
        return null;
    }

    /** The node's lines before its first property line. */
    private static String locator(String node) {
        int end = 0;
        for (String line : node.split("\n", -1)) {
            if (line.indexOf('=') >= 0) {
                return node.substring(0, Math.max(0, end - 1));
            }
            end += line.length() + 1;
        }
        return node;
    }

    private boolean has(String node, String property) {
        Map<String, String> values = setValues.get(node);
        if (values != null && values.containsKey(property)) {
            return true;
        }
        for (String line : node.split("\n")) {
            if (line.startsWith(property + "=")) {
                return true;
            }
        }
        return false;
    }

    private String property(String node, String property) {
        Map<String, String> values = setValues.get(node);
        if (values != null && values.containsKey(property)) {
            return values.get(property);
        }
        for (String line : node.split("\n")) {
            if (line.startsWith(property + "=")) {
                return line.substring(property.length() + 1);
            }
        }
        return "";
    }

    /** The element (name:value) of an array property, the whole value when index is none. */
    private static String element(String value, Integer index) {
        if (index == null || index.intValue() < 0) {
            return value;
        }
        String[] elements = value.split("\\|");
        return (index.intValue() < elements.length) ? elements[index.intValue()] : "";
    }

    /** The value, or the value part of its element when index is one. */
    private static String value(String value, Integer index) {
        if (index == null || index.intValue() < 0) {
            return value;
        }
        String element = element(value, index);
        return element.substring(element.indexOf(':') + 1);
    }

    public void channelClosed(SSIPChannel channel, String reason) {
    }
}
