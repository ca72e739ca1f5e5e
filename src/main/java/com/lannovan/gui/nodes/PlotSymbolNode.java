/*
 * Represents one plot symbol as a set of editable properties whose values live behind NodeManager
 * rather than in this object. The constructor decodes a newline-separated identity string into the
 * base class's key, plot number and page number. Each accessor rebuilds that string with getData()
 * and sends a property request tagged with the property name and INTERFACE_ID. It then waits up to
 * 500 ms for the reply. Getters parse the reply into their return type; setters send the value as
 * text and return nothing.
 */
package com.lannovan.gui.nodes;

import com.lannovan.selection.NodeManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PlotSymbolNode extends PlotSymbolNodeBase {
	/**
	 * Expects at least three newline-separated lines: the key, the plot number and the page
	 * number, in the same order getData() writes them. For example "42\n1\n3" splits into
	 * ["42","1","3"]. Fewer than three lines throws ArrayIndexOutOfBoundsException. Lines after
	 * the third are ignored.
	 */
	public PlotSymbolNode(String data) {
		String[] values = data.split("\n");

		_hoopsKey = NodeManager.toLong(values[0]);
		_plot_num = NodeManager.toInteger(values[1]);
		_page_num = NodeManager.toInteger(values[2]);
	}

	/**
	 * Pen Style
	 */
    public  String getPenStyle()
    {
            String result = "";
			try {
				// Blocks the calling thread for at most 500 ms. If the wait is interrupted, the
				// request fails, or it times out, the catch blocks fall through and the
				// empty-string default is returned.
				String val = NodeManager.getInstance().getPropertyValue("penStyle", PlotSymbolNodeBase.INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
				result = val;
			} catch (InterruptedException e) {
			} catch (ExecutionException e) {
			} catch (TimeoutException e) {
			}
            return result;
    }

    /**
     * Pen Style
     */
    public  void setPenStyle(String value)
    {
            String result = "";
			try {
				// The value is sent as text through NodeManager.toString. The method returns when
				// the reply arrives, the 500 ms wait expires, or the request fails.
				String val = NodeManager.getInstance().setPropertyValue("penStyle", PlotSymbolNodeBase.INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);
				result = val;
			} catch (InterruptedException e) {
			} catch (ExecutionException e) {
			} catch (TimeoutException e) {
			}
    }

    /**
     * Size
     */
    public  double getSize()
    {
            double result = 0;
			try {
				String val = NodeManager.getInstance().getPropertyValue("size", PlotSymbolNodeBase.INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
				// On interruption, failure or timeout the parse is skipped and 0 is returned.
				result = NodeManager.toDouble(val);
			} catch (InterruptedException e) {
			} catch (ExecutionException e) {
			} catch (TimeoutException e) {
			}
            return result;
    }

    /**
     * Size
     */
    public  void setSize(double value)
    {
            double result = 0;
			try {
				String val = NodeManager.getInstance().setPropertyValue("size", PlotSymbolNodeBase.INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);
				result = NodeManager.toDouble(val);
			} catch (InterruptedException e) {
			} catch (ExecutionException e) {
			} catch (TimeoutException e) {
			}
    }

    /**
     * Angle of rotation in degrees
     */
    public  double getAngle()
    {
            double result = 0;
			try {
				String val = NodeManager.getInstance().getPropertyValue("angle", PlotSymbolNodeBase.INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
				// As with size, 0 is returned when no reply arrives within 500 ms or the request
				// fails.
				result = NodeManager.toDouble(val);
			} catch (InterruptedException e) {
			} catch (ExecutionException e) {
			} catch (TimeoutException e) {
			}
            return result;
    }

    /**
     * Angle of rotation in degrees
     */
    public  void setAngle(double value)
    {
            double result = 0;
			try {
				String val = NodeManager.getInstance().setPropertyValue("angle", PlotSymbolNodeBase.INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);
				result = NodeManager.toDouble(val);
			} catch (InterruptedException e) {
			} catch (ExecutionException e) {
			} catch (TimeoutException e) {
			}
    }

    /**
     * Is the symbol filled?
     */
    public  boolean getFill()
    {
            boolean result = false;
			try {
				String val = NodeManager.getInstance().getPropertyValue("fill", PlotSymbolNodeBase.INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
				// The default is false when the request does not complete, so an unfilled symbol
				// and a failed read look the same to callers.
				result = NodeManager.toBoolean(val);
			} catch (InterruptedException e) {
			} catch (ExecutionException e) {
			} catch (TimeoutException e) {
			}
            return result;
    }

}
