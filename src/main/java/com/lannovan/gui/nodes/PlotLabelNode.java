/*
 * Reads and writes the twelve label properties of one plot label node by sending requests to the
 * shared NodeManager instance. Each accessor passes a property name, interface id 17 and the key
 * string built by getData() from the group key, plot number and page number that the constructor
 * parsed. It then blocks for up to 500 ms on the returned future. If the wait is interrupted, the
 * call fails or the time runs out, a getter returns its default value and a setter returns without
 * reporting anything.
 */
package com.lannovan.gui.nodes;

import com.lannovan.selection.NodeManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Concrete node record to define default behaviour.
 * 
 */
public class PlotLabelNode extends PlotLabelNodeBase {

	// String Data constructor
	public PlotLabelNode(String data) {

		// The data string must hold at least three newline-separated lines: group key, plot number
		// and page number, in the same order getData() joins them. For example, "1234\n2\n1"
		// splits into three values. With fewer than three lines, indexing values[1] or values[2]
		// throws ArrayIndexOutOfBoundsException.
		String[] values = data.split("\n");

		// HOOPS and plotting keys
		_groupKey = NodeManager.toLong(values[0]);
		_plot_num = NodeManager.toInteger(values[1]);
		_page_num = NodeManager.toInteger(values[2]);
	}

	// property setters and getters

	public String getPenStyle() {

		// An empty string is returned whenever the request below is interrupted, fails or takes
		// longer than 500 ms.
		String result = "";
		try {
			// The calling thread (often the property grid's) blocks for up to 500 ms here, so slow
			// replies stall the caller for that long.
			String val = NodeManager.getInstance()
					.getPropertyValue("penStyle", PlotLabelNodeBase.INTERFACE_ID,
							getData()).get(500, TimeUnit.MILLISECONDS);
			result = val;
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	public void setPenStyle(String value) {
		String result = "";
		try{
		// The value is converted with NodeManager.toString and sent with the same name, interface
		// id and key string that the getter uses, so a later getPenStyle reads back this node's
		// value.
		String val = NodeManager
				.getInstance()
				.setPropertyValue("penStyle", PlotLabelNodeBase.INTERFACE_ID,
						getData(), NodeManager.toString(value))
				.get(500, TimeUnit.MILLISECONDS);
		result = val;
		}catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}		
	}

	public String getLabelText() {

			String result = "";
			try{
				String val = NodeManager.getInstance()
						.getPropertyValue("labelText",
								PlotLabelNodeBase.INTERFACE_ID, getData())
						.get(500, TimeUnit.MILLISECONDS);
				// The reply is returned straight from inside the try, which gives the same result
				// as storing it and returning after the catches.
				return val;
			} catch (InterruptedException e) {
			} catch (ExecutionException e) {
			} catch (TimeoutException e) {
			}
			return result;
	}

	public void setLabelText(String value) {
		String result = "";
		try{
		String val = NodeManager
				.getInstance()
				.setPropertyValue("labelText", PlotLabelNodeBase.INTERFACE_ID,
						getData(), NodeManager.toString(value))
				.get(500, TimeUnit.MILLISECONDS);
		result = val;
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}		
	}

	public String getFontName() {
		// Unlike the other string properties, the font name falls back to "Courier New" rather
		// than an empty string when the request does not complete.
		String result = "Courier New";
		try{
			String val = NodeManager.getInstance()
					.getPropertyValue("fontName", PlotLabelNodeBase.INTERFACE_ID,
							getData()).get(500, TimeUnit.MILLISECONDS);
			
			result = val;
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	public void setFontName(String value) {
		String result = "Courier New";
		try{
		// The reply is stored only in a local variable. Callers cannot see it, or learn whether
		// the write completed within 500 ms.
		String val = NodeManager
				.getInstance()
				.setPropertyValue("fontName", PlotLabelNodeBase.INTERFACE_ID,
						getData(), NodeManager.toString(value))
				.get(500, TimeUnit.MILLISECONDS);
		result = val;
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
	}

	public double getHeight() {
		double result = 0.0;
		try{
			String val = NodeManager.getInstance()
					.getPropertyValue("height", PlotLabelNodeBase.INTERFACE_ID,
							getData()).get(500, TimeUnit.MILLISECONDS);
			result = NodeManager.toDouble(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
		
	}

	public void setHeight(double value) {
		double result = 0.0;
		try{
			// The double is sent as text made by NodeManager.toString, and the reply is converted
			// back only into a local variable.
			String val = NodeManager
					.getInstance()
					.setPropertyValue("height", PlotLabelNodeBase.INTERFACE_ID,
							getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);
			result = NodeManager.toDouble(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
	}

	public boolean getBold() {
		boolean result = false;
		try{
			String val;
			val = NodeManager.getInstance()
					.getPropertyValue("bold", PlotLabelNodeBase.INTERFACE_ID,
							getData()).get(500, TimeUnit.MILLISECONDS);
			// The reply is converted by NodeManager.toBoolean; if the request does not complete,
			// false is returned, so a failed read looks the same as "not bold".
			result = NodeManager.toBoolean(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	public void setBold(boolean value) {
		boolean result = false;
		try{
		String val = NodeManager
				.getInstance()
				.setPropertyValue("bold", PlotLabelNodeBase.INTERFACE_ID,
						getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);
		// The converted reply is held only locally, so a caller cannot tell whether the bold flag
		// changed.
		result = NodeManager.toBoolean(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}		
	}

	public boolean getItalic() {
		boolean result = false;
		try{
		String val = NodeManager.getInstance()
				.getPropertyValue("italic", PlotLabelNodeBase.INTERFACE_ID,
						getData()).get(500, TimeUnit.MILLISECONDS);
		// As with bold, false is returned both when italic is off and when the request does not
		// complete.
		result = NodeManager.toBoolean(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	public void setItalic(boolean value) {
		boolean result = false;
		try{
		String val = NodeManager
				.getInstance()
				.setPropertyValue("italic", PlotLabelNodeBase.INTERFACE_ID,
						getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);
		result = NodeManager.toBoolean(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
	}

	public boolean getUnderline() {
		boolean result = false;
		try{
		String val = NodeManager.getInstance()
				.getPropertyValue("underline", PlotLabelNodeBase.INTERFACE_ID,
						getData()).get(500, TimeUnit.MILLISECONDS);
		// As with bold, false is returned both when underline is off and when the request does not
		// complete.
		result = NodeManager.toBoolean(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	public void setUnderline(boolean value) {
		boolean result = false;
		try{
		String val = NodeManager
				.getInstance()
				.setPropertyValue("underline", PlotLabelNodeBase.INTERFACE_ID,
						getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);
		result = NodeManager.toBoolean(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
	}

	public double getAngle() {
		double result = 0.0;
		try{
		String val = NodeManager.getInstance()
				.getPropertyValue("angle", PlotLabelNodeBase.INTERFACE_ID,
						getData()).get(500, TimeUnit.MILLISECONDS);
		// A result of 0.0 can mean either a zero angle or a request that did not complete within
		// 500 ms.
		result = NodeManager.toDouble(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	public void setAngle(double value) {
		double result = 0.0;
		try{
		String val = NodeManager
				.getInstance()
				.setPropertyValue("angle", PlotLabelNodeBase.INTERFACE_ID,
						getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);
		result = NodeManager.toDouble(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
	}

	/**
	 * Read through the "startSize" name. Its grid property in PlotLabelNodeBase appears under the
	 * "Start Symbol" category.
	 */
	public double getStartSize() {
		double result = 0.0;
		try{
		String val = NodeManager.getInstance()
				.getPropertyValue("startSize", PlotLabelNodeBase.INTERFACE_ID,
						getData()).get(500, TimeUnit.MILLISECONDS);
		result = NodeManager.toDouble(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	public void setStartSize(double value) {
		double result = 0.0;
		try{
		String val = NodeManager
				.getInstance()
				.setPropertyValue("startSize",
						PlotLabelNodeBase.INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);
		result = NodeManager.toDouble(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
	}

	/**
	 * This class has no matching setter. The grid property for "startFill" in PlotLabelNodeBase is
	 * marked non-editable and its setValue does nothing.
	 */
	public boolean getStartFill() {
		boolean result = false;
		try{
		String val = NodeManager.getInstance()
				.getPropertyValue("startFill", PlotLabelNodeBase.INTERFACE_ID,
						getData()).get(500, TimeUnit.MILLISECONDS);
		result = NodeManager.toBoolean(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	/**
	 * Mirrors getStartSize for the end marker. A result of 0.0 can mean either a real zero or a
	 * request that did not complete.
	 */
	public double getEndSize() {
		double result = 0.0;
		try{
		String val = NodeManager.getInstance()
				.getPropertyValue("endSize", PlotLabelNodeBase.INTERFACE_ID,
						getData()).get(500, TimeUnit.MILLISECONDS);
		result = NodeManager.toDouble(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}

	public void setEndSize(double value) {
		double result = 0.0;
		try{
		String val = NodeManager
				.getInstance()
				.setPropertyValue("endSize", PlotLabelNodeBase.INTERFACE_ID,
						getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);
		result = NodeManager.toDouble(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
	}

	/**
	 * Read-only like startFill: no setter exists here, and the base class marks the "endFill" grid
	 * property non-editable.
	 */
	public boolean getEndFill() {
		boolean result = false;
		try{
		String val = NodeManager.getInstance()
				.getPropertyValue("endFill", PlotLabelNodeBase.INTERFACE_ID,
						getData()).get(500, TimeUnit.MILLISECONDS);
		result = NodeManager.toBoolean(val);
		} catch (InterruptedException e) {
		} catch (ExecutionException e) {
		} catch (TimeoutException e) {
		}
		return result;
	}
}
