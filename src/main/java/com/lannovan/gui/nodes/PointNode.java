package com.lannovan.gui.nodes;

import com.lannovan.selection.NodeManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PointNode extends PointNodeBase {

	/**
	 * Expects four newline-separated lines: layer, string, segment index, point index; e.g.
	 * "L1\nS1\n3\n7" sets "L1", "S1", 3 and 7. String.split drops trailing empty strings, so input
	 * such as "L1\nS1\n3\n" yields only three elements and throws ArrayIndexOutOfBoundsException
	 * at values[3].
	 */
	public PointNode(String data)
	{
		String[] values = data.split("\n");
		_layerName = values[0];
		_stringName = values[1];
		_segmentIndex = NodeManager.toLong(values[2]);
		_pointIndex = NodeManager.toLong(values[3]);
	}

	@Override
	public double getX() {
		// Stays 0 when the reply misses the 500 ms limit or the request fails or is interrupted,
		// so a genuine 0 and a failed lookup return the same value.
		double result = 0;
		try {
			String val = NodeManager
					.getInstance()
					.getPropertyValue("x", INTERFACE_ID, getData())
					.get(500L, TimeUnit.MILLISECONDS);
			result = NodeManager.toDouble(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	@Override
	public void setX(double value) {
		double result = 0;
		// The double is formatted with NodeManager.toString before sending; a timeout or failure
		// still lets the method return normally, with nothing reported to the caller.
		try {
			String val = NodeManager
					.getInstance()
					.setPropertyValue("x", INTERFACE_ID, getData(),
							NodeManager.toString(value))
					.get(500L, TimeUnit.MILLISECONDS);
			result = NodeManager.toDouble(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
	}

	@Override
	public double getY() {
		double result = 0;
		try {
			String val = NodeManager
					.getInstance()
					.getPropertyValue("y", INTERFACE_ID, getData())
					.get(500L, TimeUnit.MILLISECONDS);
			result = NodeManager.toDouble(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	@Override
	public void setY(double value) {
		double result = 0;
		try {
			String val = NodeManager
					.getInstance()
					.setPropertyValue("y", INTERFACE_ID, getData(),
							NodeManager.toString(value))
					.get(500L, TimeUnit.MILLISECONDS);
			result = NodeManager.toDouble(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
	}

	@Override
	public double getZ() {
		double result = 0;
		try {
			String val = NodeManager
					.getInstance()
					.getPropertyValue("z", INTERFACE_ID, getData())
					.get(500L, TimeUnit.MILLISECONDS);
			result = NodeManager.toDouble(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	@Override
	public void setZ(double value) {
		double result = 0;
		try {
			String val = NodeManager
					.getInstance()
					.setPropertyValue("z", INTERFACE_ID, getData(),
							NodeManager.toString(value))
					.get(500L, TimeUnit.MILLISECONDS);
			result = NodeManager.toDouble(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
	}

	@Override
	public int getPointID() {
		// Converted with NodeManager.toInteger; on any caught exception the result is 0, the same
		// as a point ID of 0.
		int result = 0;
		try {
			String val = NodeManager
					.getInstance()
					.getPropertyValue("pointID", INTERFACE_ID, getData())
					.get(500L, TimeUnit.MILLISECONDS);
			result = NodeManager.toInteger(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	@Override
	public int getSegmentID() {
		int result = 0;
		try {
			String val = NodeManager
					.getInstance()
					.getPropertyValue("segmentID", INTERFACE_ID, getData())
					.get(500L, TimeUnit.MILLISECONDS);
			result = NodeManager.toInteger(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	@Override
	public String getStringID() {
		// The reply is passed through unchanged; only an exception or timeout leaves the
		// empty-string default.
		String result = "";
		try {
			String val = NodeManager
					.getInstance()
					.getPropertyValue("stringID", INTERFACE_ID, getData())
					.get(500L, TimeUnit.MILLISECONDS);
			result = val;
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	@Override
	public String getLayer() {
		String result = "";
		try {
			String val = NodeManager
					.getInstance()
					.getPropertyValue("layer", INTERFACE_ID, getData())
					.get(500L, TimeUnit.MILLISECONDS);
			result = val;
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	@Override
	public int getDfieldsCount() {
		int result = 0;
		try {
			// Uses getArrayPropertyCount rather than getPropertyValue, and the count arrives as
			// text to be converted; a result of 0 on failure means PointNodeBase.getJideProperties
			// builds no description-field rows.
			result = NodeManager
					.toInteger(NodeManager
							.getInstance()
							.getArrayPropertyCount("dfields", INTERFACE_ID,
									getData())
							.get(500L,
									TimeUnit.MILLISECONDS));
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	@Override
	public String getDfieldsName(int index) {
		// Starts from a synthetic label, e.g. "dfields[2]" for index 2, which is what the caller
		// gets if the name request fails or times out.
		String result = "dfields[" + index + "]";
		try {
			result = NodeManager
					.getInstance()
					.getArrayPropertyName("dfields", index, INTERFACE_ID,
							getData())
					.get(500L, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	@Override
	public String getDfields(int index) {
		String result = "";
		try {
			// The indexed overload of getPropertyValue carries the element index with the request;
			// the index is not range-checked here.
			String val = NodeManager
					.getInstance()
					.getPropertyValue("dfields", index, INTERFACE_ID, getData())
					.get(500L, TimeUnit.MILLISECONDS);
			result = val;
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	@Override
	public void setDfields(int index, String value) {
		String result = "";
		try {
			// Indexed counterpart of setX: the element index and the text value go out in one
			// request, with the same 500 ms wait.
			String val = NodeManager
					.getInstance()
					.setPropertyValue("dfields", index, INTERFACE_ID, getData(),
							NodeManager.toString(value))
					.get(500L, TimeUnit.MILLISECONDS);
			result = val;
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
	}
}
