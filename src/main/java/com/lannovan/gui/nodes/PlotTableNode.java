/*
 * Represents one plot table as a set of text and pen properties stored behind NodeManager, not in
 * local fields. The constructor decodes a newline-separated identity string into the group key,
 * plot number and page number held by the base class. Every getter and setter rebuilds that
 * identity with getData() and sends a request naming the property and INTERFACE_ID. It then waits
 * at most 500 ms on the returned handle. Getters convert the textual reply to a String, double or
 * boolean, and fall back to a fixed default when the wait is interrupted, fails or times out.
 * Setters send their argument as text and return nothing.
 */
package com.lannovan.gui.nodes;

import com.lannovan.selection.NodeManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PlotTableNode extends PlotTableNodeBase {
	/**
	 * Needs at least three newline-separated lines: group key, plot number, page number. For
	 * example "7\n2\n1" yields key 7, plot 2, page 1. Fewer lines throw
	 * ArrayIndexOutOfBoundsException, and extra lines are ignored.
	 */
	public PlotTableNode(String data) {
		String[] values = data.split("\n");

		_groupKey = NodeManager.toLong(values[0]);
		_plot_num = NodeManager.toInteger(values[1]);
		_page_num = NodeManager.toInteger(values[2]);
	}

	/**
	 * Pen Style
	 */
    public  String getPenStyle()
    {
            // The empty-string default is returned only when the request is interrupted, fails or
            // times out.
            String result = "";
			try {
				String val = NodeManager.getInstance().getPropertyValue("penStyle", PlotTableNodeBase.INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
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
				String val = NodeManager.getInstance().setPropertyValue("penStyle", PlotTableNodeBase.INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);
				result = val;
			} catch (InterruptedException e) {
			} catch (ExecutionException e) {
			} catch (TimeoutException e) {
			}
    }

    /**
     * Font Name
     */
    public  String getFontName()
    {
            // Unlike the other getters, the fallback here is a concrete font name. The grid
            // therefore shows "Courier New" when no reply arrives within 500 ms.
            String result = "Courier New";
			try {
				String val = NodeManager.getInstance().getPropertyValue("fontName", PlotTableNodeBase.INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
				result = val;
			} catch (InterruptedException e) {
			} catch (ExecutionException e) {
			} catch (TimeoutException e) {
			}
            return result;
    }

    /**
     * Font Name
     */
    public  void setFontName(String value)
    {
            String result = "Courier New";
			try {
				// The new font name goes out as text. The call returns after the reply, the 500 ms
				// limit, or a failed request, whichever comes first.
				String val = NodeManager.getInstance().setPropertyValue("fontName", PlotTableNodeBase.INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);
				result = val;
			} catch (InterruptedException e) {
			} catch (ExecutionException e) {
			} catch (TimeoutException e) {
			}
    }

    /**
     * Font Height
     */
    public  double getHeight()
    {
            double result = 0;
			try {
				String val = NodeManager.getInstance().getPropertyValue("height", PlotTableNodeBase.INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
				// The reply text is parsed as a double. When the request does not complete, the
				// default of 0 is returned.
				result = NodeManager.toDouble(val);
			} catch (InterruptedException e) {
			} catch (ExecutionException e) {
			} catch (TimeoutException e) {
			}
            return result;
    }

    /**
     * Font Height
     */
    public  void setHeight(double value)
    {
            double result = 0;
			try {
				String val = NodeManager.getInstance().setPropertyValue("height", PlotTableNodeBase.INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);
				result = NodeManager.toDouble(val);
			} catch (InterruptedException e) {
			} catch (ExecutionException e) {
			} catch (TimeoutException e) {
			}
    }

    /**
     * Is the font bold type?
     */
    public  boolean getBold()
    {
            boolean result = false;
			try {
				String val = NodeManager.getInstance().getPropertyValue("bold", PlotTableNodeBase.INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
				// The reply is parsed by NodeManager.toBoolean. false is returned both for a
				// non-bold font and for a request that did not complete.
				result = NodeManager.toBoolean(val);
			} catch (InterruptedException e) {
			} catch (ExecutionException e) {
			} catch (TimeoutException e) {
			}
            return result;
    }

    /**
     * Is the font bold type?
     */
    public  void setBold(boolean value)
    {
            boolean result = false;
			try {
				// The boolean is sent as text produced by NodeManager.toString(boolean).
				String val = NodeManager.getInstance().setPropertyValue("bold", PlotTableNodeBase.INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);
				result = NodeManager.toBoolean(val);
			} catch (InterruptedException e) {
			} catch (ExecutionException e) {
			} catch (TimeoutException e) {
			}
    }

    /**
     * Is the font italic type?
     */
    public  boolean getItalic()
    {
            boolean result = false;
			try {
				String val = NodeManager.getInstance().getPropertyValue("italic", PlotTableNodeBase.INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
				// Same pattern as getBold: false when the 500 ms wait ends without a result.
				result = NodeManager.toBoolean(val);
			} catch (InterruptedException e) {
			} catch (ExecutionException e) {
			} catch (TimeoutException e) {
			}
            return result;
    }

    /**
     * Is the font italic type?
     */
    public  void setItalic(boolean value)
    {
            boolean result = false;
			try {
				String val = NodeManager.getInstance().setPropertyValue("italic", PlotTableNodeBase.INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);
				result = NodeManager.toBoolean(val);
			} catch (InterruptedException e) {
			} catch (ExecutionException e) {
			} catch (TimeoutException e) {
			}
    }

    /**
     * Is the font underlined?
     */
    public  boolean getUnderline()
    {
            boolean result = false;
			try {
				String val = NodeManager.getInstance().getPropertyValue("underline", PlotTableNodeBase.INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
				// Same pattern as getBold, with false as the result whenever the request does not
				// complete.
				result = NodeManager.toBoolean(val);
			} catch (InterruptedException e) {
			} catch (ExecutionException e) {
			} catch (TimeoutException e) {
			}
            return result;
    }

    /**
     * Is the font underlined?
     */
    public  void setUnderline(boolean value)
    {
            boolean result = false;
			try {
				// Returns after at most 500 ms of waiting, whether or not the change was
				// acknowledged.
				String val = NodeManager.getInstance().setPropertyValue("underline", PlotTableNodeBase.INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);
				result = NodeManager.toBoolean(val);
			} catch (InterruptedException e) {
			} catch (ExecutionException e) {
			} catch (TimeoutException e) {
			}
    }

}
