package com.lannovan.selection;

import com.lannovan.data.DataBuffer;
import com.lannovan.gui.Messager;
import com.lannovan.mlt.Language;
import com.lannovan.net.SSIPChannel;
import com.lannovan.net.SSIPChannelListener;
import com.lannovan.net.SSIPConnection;

import java.util.HashMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * The "NodeManager" channel: reads and writes the properties of the server's nodes (the nodes of
 * the selection lists). A node is named by the interface id of its type and its data (the text
 * the node was created from). Each request answers with a future the callers wait on for a
 * while, falling back to a default; a closed channel answers "".
 * <p>
 * Messages:
 * <ul>
 * <li>C&rarr;S <code>id\nop\nrequest</code>, op <code>G</code> get, <code>S</code> set,
 *     <code>C</code> count of an array property, <code>N</code> name of an array element,
 *     <code>A</code> value over all the selected nodes; the request is DataValue text with
 *     <code>property</code>, <code>interface</code>, <code>data</code>, <code>value</code>
 *     (set) and <code>index</code> (an element of an array property).</li>
 * <li>S&rarr;C <code>id\nvalue</code>: the value (for a set, the value now held).</li>
 * </ul>
 */
public class NodeManager implements SSIPChannelListener
{
	private static final String SERVICE = "NodeManager";

	// how long getAllPropertyValues waits for the server, as the nodes' accessors do
	private static final long ALL_VALUES_TIMEOUT = 500;

	private static NodeManager instance = null;

	private SSIPChannel channel;
	private boolean closed = false;
	private int nextRequest = 1;
	private HashMap<Integer, CompletableFuture<String>> pending =
		new HashMap<Integer, CompletableFuture<String>>();

	/**
	 * Opens the channel; the last one made is the one getInstance returns.
	 */
	public NodeManager(SSIPConnection connection) {
		instance = this;
		channel = connection.connect(SERVICE, this);
	}

	public static NodeManager getInstance() {
		return instance;
	}

	public Future<String> getPropertyValue(String property, int iface, String data) {
		return request("G", property, iface, data, null, -1);
	}

	public Future<String> setPropertyValue(String property, int iface, String data, String value) {
		return request("S", property, iface, data, value, -1);
	}

	/**
	 * Read an element of an array property.
	 */
	public Future<String> getPropertyValue(String property, int index, int iface, String data) {
		return request("G", property, iface, data, null, index);
	}

	/**
	 * Write an element of an array property.
	 */
	public Future<String> setPropertyValue(String property, int index, int iface, String data,
			String value) {
		return request("S", property, iface, data, value, index);
	}

	public Future<String> getArrayPropertyCount(String property, int iface, String data) {
		return request("C", property, iface, data, null, -1);
	}

	public Future<String> getArrayPropertyName(String property, int index, int iface, String data) {
		return request("N", property, iface, data, null, index);
	}

	/**
	 * The value of the property shared by all the nodes selected on the server.
	 * @param arrayIndex The element of an array property, -1 for a plain property
	 * @return the value, "" when they differ, or null when the server did not answer in time
	 */
	public static Object getAllPropertyValues(String property, int arrayIndex) {
		NodeManager manager = getInstance();
		if (manager == null)
			return null;
		try {
			return manager.request("A", property, -1, null, null, arrayIndex)
				.get(ALL_VALUES_TIMEOUT, TimeUnit.MILLISECONDS);
		}
		catch (Exception e) {
			return null;
		}
	}

	private Future<String> request(String op, String property, int iface, String data,
			String value, int index) {
		CompletableFuture<String> result = new CompletableFuture<String>();
		int id;
		synchronized (this) {
			if (closed) {
				result.complete("");
				return result;
			}
			id = nextRequest++;
			pending.put(id, result);
		}
		DataBuffer request = new DataBuffer();
		request.setStringValue("property", property);
		request.setIntegerValue("interface", iface);
		if (data != null)
			request.setStringValue("data", data);
		if (value != null)
			request.setStringValue("value", value);
		if (index >= 0)
			request.setIntegerValue("index", index);
		channel.send(Language.stringToBytes(id + "\n" + op + "\n" + request.getDataValue().toString()));
		return result;
	}

	public void channelAccepted(SSIPChannel ch, byte[] acceptData) {
	}

	public void channelMessageIncoming(SSIPChannel ch) {
		byte[] data = ch.recv();
		if (data == null)
			return;
		String[] fields = Language.bytesToString(data).split("\n", 2);
		CompletableFuture<String> result;
		try {
			synchronized (this) {
				result = pending.remove(Integer.valueOf(fields[0].trim()));
			}
		}
		catch (NumberFormatException e) {
			Messager.debug(this, "bad node reply: " + fields[0]);
			return;
		}
		if (result != null)
			result.complete(fields.length > 1 ? fields[1] : "");
	}

	public void channelClosed(SSIPChannel ch, String reason) {
		HashMap<Integer, CompletableFuture<String>> waiting;
		synchronized (this) {
			closed = true;
			waiting = pending;
			pending = new HashMap<Integer, CompletableFuture<String>>();
		}
		for (CompletableFuture<String> f : waiting.values())
			f.complete("");
	}

	// conversions between property values and their text

	public static String toString(Object value) {
		return (value == null) ? "" : value.toString();
	}

	/**
	 * @return the number, 0 for an empty or malformed text
	 */
	public static double toDouble(String value) {
		try {
			return Double.parseDouble(value.trim());
		}
		catch (Exception e) {
			return 0.0;
		}
	}

	/**
	 * @return the number, 0 for an empty or malformed text; a decimal text is cut to its whole
	 *   part ("3.0" gives 3)
	 */
	public static int toInteger(String value) {
		try {
			return Integer.parseInt(value.trim());
		}
		catch (Exception e) {
			return (int)toDouble(value);
		}
	}

	/**
	 * @return the number, as toInteger gives it, for the long keys and indexes of the nodes
	 */
	public static long toLong(String value) {
		try {
			return Long.parseLong(value.trim());
		}
		catch (Exception e) {
			return (long)toDouble(value);
		}
	}

	/**
	 * @return true for "true" or "1" (case ignored), false otherwise
	 */
	public static boolean toBoolean(String value) {
		if (value == null)
			return false;
		String v = value.trim();
		return v.equalsIgnoreCase("true") || v.equals("1");
	}
}
