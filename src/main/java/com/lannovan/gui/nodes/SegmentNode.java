package com.lannovan.gui.nodes;

import com.lannovan.selection.NodeManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class SegmentNode extends SegmentNodeBase {

	/**
	 * Reads layer, string and segment index from the first three lines; any fourth line is
	 * ignored, so a four-line point data string parses as well. Input that splits into fewer than
	 * three elements throws ArrayIndexOutOfBoundsException.
	 */
	public SegmentNode(String data)
	{
		String[] values = data.split("\n");
		_layerName = values[0];
		_stringName = values[1];
		_segmentIndex = NodeManager.toLong(values[2]);
	}

	@Override
	public String getLayerName() {
		String result = "";
		try {
			// Requested as "layerName", not "layer" as the point node does.
			String val = NodeManager
					.getInstance()
					.getPropertyValue("layerName", SegmentNodeBase.INTERFACE_ID, getData())
					.get(500L, TimeUnit.MILLISECONDS);
			result = val;
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	@Override
	public String getStringID() {
		String result = "";
		try {
			String val = NodeManager
					.getInstance()
					.getPropertyValue("stringID", SegmentNodeBase.INTERFACE_ID, getData())
					.get(500L, TimeUnit.MILLISECONDS);
			result = val;
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	@Override
	public String getSegmentIndexStr() {
		String result = "";
		try {
			// Fetched as text from the server rather than formatted locally from _segmentIndex.
			String val = NodeManager
					.getInstance()
					.getPropertyValue("segmentIndexStr", SegmentNodeBase.INTERFACE_ID, getData())
					.get(500L, TimeUnit.MILLISECONDS);
			result = val;
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	@Override
	public double getLength() {
		// A result of 0.0 after a failure or timeout cannot be told apart from a zero-length
		// segment.
		double result = 0.0;
		try {
			String val = NodeManager
					.getInstance()
					.getPropertyValue("length", SegmentNodeBase.INTERFACE_ID, getData())
					.get(500L, TimeUnit.MILLISECONDS);
			result = NodeManager.toDouble(val);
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
			String val = NodeManager
					.getInstance()
					.getPropertyValue("length2D", SegmentNodeBase.INTERFACE_ID, getData())
					.get(500L, TimeUnit.MILLISECONDS);
			result = NodeManager.toDouble(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	@Override
	public int getPointCount() {
		// Converted with NodeManager.toInteger; a failed lookup reports 0 points.
		int result = 0;
		try {
			String val = NodeManager
					.getInstance()
					.getPropertyValue("pointCount", SegmentNodeBase.INTERFACE_ID, getData())
					.get(500L, TimeUnit.MILLISECONDS);
			result = NodeManager.toInteger(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	@Override
	public boolean getClosed() {
		// Defaults to false, so a timeout or failure reports the segment as not closed.
		boolean result = false;
		try {
			String val = NodeManager
					.getInstance()
					.getPropertyValue("closed", SegmentNodeBase.INTERFACE_ID, getData())
					.get(500L, TimeUnit.MILLISECONDS);
			result = NodeManager.toBoolean(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	@Override
	public String getDirection() {
		String result = "";
		try {
			String val = NodeManager
					.getInstance()
					.getPropertyValue("direction", SegmentNodeBase.INTERFACE_ID, getData())
					.get(500L, TimeUnit.MILLISECONDS);
			result = val;
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	@Override
	public double getArea2D() {
		// Converted like the lengths, with 0.0 left in place when no reply arrives.
		double result = 0.0;
		try {
			String val = NodeManager
					.getInstance()
					.getPropertyValue("area2D", SegmentNodeBase.INTERFACE_ID, getData())
					.get(500L, TimeUnit.MILLISECONDS);
			result = NodeManager.toDouble(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}
}
