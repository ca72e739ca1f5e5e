package com.lannovan.gui.nodes;

import com.lannovan.selection.NodeManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Concrete node built from an identity string; the object keeps only that identity, and every
 * property value is fetched or stored through NodeManager on each call.
 */
public class PlotTextNode extends PlotTextNodeBase
{			
	/**
	 * Expects at least three newline-separated lines: key, then plot number, then page number, the
	 * same layout getData produces. For example "42\n1\n3" gives key 42, plot 1, page 3. Fewer
	 * than three lines makes values[1] or values[2] throw ArrayIndexOutOfBoundsException.
	 */
	public PlotTextNode(String data)
	{
		String[] values = data.split("\n");

		_hoopsKey = NodeManager.toLong(values[0]);
		_plot_num = NodeManager.toInteger(values[1]);
		_page_num = NodeManager.toInteger(values[2]);		
	}

	//////////////////////////////////////////////////////////////////////
	/// IPlotTextNode interface 
	//////////////////////////////////////////////////////////////////////

	/// Gets or sets the Text String
	/// 
	public String getText()
	{
		// Stays the empty string if the request is interrupted, fails or gets no answer within 500
		// ms.
		String result = "";

		try {
			// getData supplies the key/plot/page string that identifies this node in the request,
			// and the property name matches one accepted by hasProperty.
			result = NodeManager.getInstance().getPropertyValue("text", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e) { }
		catch (ExecutionException e) { }
		catch (TimeoutException e) { }

		return result;
	}
	/// Gets or sets the Text String
	/// 
	public void setText(String value)
	{
		String result = "";

		try {
			// The value is passed through NodeManager.toString before sending; all three
			// exceptions are caught here, so nothing propagates to the caller.
			result = NodeManager.getInstance().setPropertyValue("text", INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e) { }
		catch (ExecutionException e) { }
		catch (TimeoutException e) { }
	}

	/// Sets specific pen style.
	/// 
	public String getPenStyle()
	{
		String result = "";

		try {
			// The pen style travels as a plain string that is neither parsed nor checked here.
			result = NodeManager.getInstance().getPropertyValue("penStyle", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e) { }
		catch (ExecutionException e) { }
		catch (TimeoutException e) { }

		return result;
	}
	/// Sets specific pen style.
	/// 
	public void setPenStyle(String value)
	{
		String result = "";

		try {
			result = NodeManager.getInstance().setPropertyValue("penStyle", INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e) { }
		catch (ExecutionException e) { }
		catch (TimeoutException e) { }
	}

	/// Sets specific font.
	/// 
	public String getFontName()
	{
		// Unlike the other string getters, a failed or late read yields "Courier New" rather than
		// an empty string.
		String result = "Courier New";

		try {
			result = NodeManager.getInstance().getPropertyValue("fontName", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e) { }
		catch (ExecutionException e) { }
		catch (TimeoutException e) { }

		return result;
	}
	/// Sets specific font.
	/// 
	public void setFontName(String value)
	{
		String result = "Courier New";

		try {
			result = NodeManager.getInstance().setPropertyValue("fontName", INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);
		}
		catch (InterruptedException e) { }
		catch (ExecutionException e) { }
		catch (TimeoutException e) { }
	}

	/// Sets specific font height.
	/// 
	public double getHeight()
	{
		double result = 0.0;

		try {
			result = NodeManager.toDouble(NodeManager.getInstance().getPropertyValue("height", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS));
		}
		catch (InterruptedException e) { }
		catch (ExecutionException e) { }
		catch (TimeoutException e) { }

		return result;
	}
	/// Sets specific font height.
	/// 
	public void setHeight(double value)
	{
		double result = 0.0;

		try {
			// The double is turned into text with NodeManager.toString before sending, so the
			// manager receives its string form rather than a number.
			result = NodeManager.toDouble(NodeManager.getInstance().setPropertyValue("height", INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS));
		}
		catch (InterruptedException e) { }
		catch (ExecutionException e) { }
		catch (TimeoutException e) { }
	}

	
	/// Sets specific font style as Bold.
	/// 
	public boolean getBold()
	{
		boolean result = false;

		try {
			// false is returned both when the flag is off and when the read fails, so callers
			// cannot tell the two cases apart.
			result = NodeManager.toBoolean(NodeManager.getInstance().getPropertyValue("bold", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS));
		}
		catch (InterruptedException e) { }
		catch (ExecutionException e) { }
		catch (TimeoutException e) { }

		return result;
	}
	/// Sets specific font style as Bold.
	/// 
	public void setBold(boolean value)
	{
		boolean result = false;

		try {
			result = NodeManager.toBoolean(NodeManager.getInstance().setPropertyValue("bold", INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS));
		}
		catch (InterruptedException e) { }
		catch (ExecutionException e) { }
		catch (TimeoutException e) { }
	}

	
	/// Sets specific font style as Italic.
	/// 
	public boolean getItalic()
	{
		boolean result = false;

		try {
			result = NodeManager.toBoolean(NodeManager.getInstance().getPropertyValue("italic", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS));
		}
		catch (InterruptedException e) { }
		catch (ExecutionException e) { }
		catch (TimeoutException e) { }

		return result;
	}
	/// Sets specific font style as Italic.
	/// 
	public void setItalic(boolean value)
	{
		boolean result = false;

		try {
			result = NodeManager.toBoolean(NodeManager.getInstance().setPropertyValue("italic", INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS));
		}
		catch (InterruptedException e) { }
		catch (ExecutionException e) { }
		catch (TimeoutException e) { }
	}

	/// Sets specific font style as Underline.
	/// 
	public boolean getUnderline()
	{
		boolean result = false;

		try {
			result = NodeManager.toBoolean(NodeManager.getInstance().getPropertyValue("underline", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS));
		}
		catch (InterruptedException e) { }
		catch (ExecutionException e) { }
		catch (TimeoutException e) { }

		return result;
	}
	/// Sets specific font style as Underline.
	/// 
	public void setUnderline(boolean value)
	{
		boolean result = false;

		try {
			result = NodeManager.toBoolean(NodeManager.getInstance().setPropertyValue("underline", INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS));
		}
		catch (InterruptedException e) { }
		catch (ExecutionException e) { }
		catch (TimeoutException e) { }
	}

	/// Sets angle of text.
	/// 
	public double getAngle()
	{
		double result = 0.0;

		try {
			// Read like height: the reply is parsed to a double, and 0.0 is returned on
			// interruption, failure or timeout.
			result = NodeManager.toDouble(NodeManager.getInstance().getPropertyValue("angle", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS));
		}
		catch (InterruptedException e) { }
		catch (ExecutionException e) { }
		catch (TimeoutException e) { }

		return result;
	}
	/// Sets angle of text.
	/// 
	public void setAngle(double value)
	{
		double result = 0.0;

		try {
			result = NodeManager.toDouble(NodeManager.getInstance().setPropertyValue("angle", INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS));
		}
		catch (InterruptedException e) { }
		catch (ExecutionException e) { }
		catch (TimeoutException e) { }
	}

}
