/*
 * A concrete string node: its constructor parses a two-line text into layer and string name, and
 * its getters fetch each attribute from NodeManager instead of local fields. Each getter sends the
 * attribute name, StringNodeBase's interface ID and the getData key, then waits at most 500 ms on
 * the returned future. On interruption, failure or timeout it returns the type's default: an empty
 * string, 0.0, 0 or false.
 */
package com.lannovan.gui.nodes;

import com.lannovan.selection.NodeManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class StringNode extends StringNodeBase {

	public StringNode(String data) {
		// split drops trailing empty strings, so "L1\nS7" gives layer L1 and string S7. Both
		// "L1\n" and a text with no newline yield one element, and values[1] then throws
		// ArrayIndexOutOfBoundsException. Any lines after the second are ignored.
		String values[] = data.split("\n");
		_layerName = values[0];
		_stringName = values[1];
	}

	@Override
	public String getStringID() {
		String result = "";
        try {
			// Blocks for up to 500 ms. On interruption, failure or timeout the empty string is
			// returned, so a failed lookup looks like an empty ID.
			String val = NodeManager.getInstance().getPropertyValue("stringID",StringNodeBase.INTERFACE_ID,getData()).get(500, TimeUnit.MILLISECONDS);
			result = val;
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	@Override
	public void setStringID(String value) {
		String result = "";
        try {
			// The new value goes through NodeManager.toString before being sent. The reply is kept
			// only in a local variable and every exception is caught, so the caller gets no sign
			// of a failed or timed-out write.
			String val = NodeManager.getInstance().setPropertyValue("stringID",StringNodeBase.INTERFACE_ID,getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);
			result = val;
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
	}

	@Override
	public double getLength() {
		double result = 0.0;
        try {
			String val = NodeManager.getInstance().getPropertyValue("length",StringNodeBase.INTERFACE_ID,getData()).get(500, TimeUnit.MILLISECONDS);
			// A failed or timed-out call leaves 0.0, which a caller cannot tell apart from a real
			// zero length.
			result =  NodeManager.toDouble(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	@Override
	public double getLength2D() {
		double result = 0.0;
        try {
			String val = NodeManager.getInstance().getPropertyValue("length2D",StringNodeBase.INTERFACE_ID,getData()).get(500, TimeUnit.MILLISECONDS);
			result =  NodeManager.toDouble(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	@Override
	public boolean getClosed() {
		boolean result = false;
        try {
			String val = NodeManager.getInstance().getPropertyValue("closed",StringNodeBase.INTERFACE_ID,getData()).get(500, TimeUnit.MILLISECONDS);
			result =  NodeManager.toBoolean(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	@Override
	public int getSegmentCount() {
		int result = 0;
        try {
			// segmentCount is a string-only attribute; SegmentNodeBase accepts no such name.
			String val = NodeManager.getInstance().getPropertyValue("segmentCount",StringNodeBase.INTERFACE_ID,getData()).get(500, TimeUnit.MILLISECONDS);
			result =  NodeManager.toInteger(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	@Override
	public int getPointCount() {
		int result = 0;
        try {
			String val = NodeManager.getInstance().getPropertyValue("pointCount",StringNodeBase.INTERFACE_ID,getData()).get(500, TimeUnit.MILLISECONDS);
			result =  NodeManager.toInteger(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	@Override
	public String getLayerName() {
		String result = "";
        try {
			// The layer comes from NodeManager, not from the _layerName the constructor parsed,
			// although that field is part of the request key.
			String val = NodeManager.getInstance().getPropertyValue("layerName",StringNodeBase.INTERFACE_ID,getData()).get(500, TimeUnit.MILLISECONDS);
			result = val;
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

}
