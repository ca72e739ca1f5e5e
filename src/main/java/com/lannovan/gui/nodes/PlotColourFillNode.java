/*
 * A concrete colour-fill node that rebuilds its identity from a newline-separated string. It reads
 * and writes its pen style through NodeManager futures, waiting at most 500 ms for each call.
 */
package com.lannovan.gui.nodes;

import com.lannovan.selection.NodeManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PlotColourFillNode extends PlotColourFillNodeBase
{
    public PlotColourFillNode(String _data)
    {
        super();

        // Expects at least three lines, in the same order getData writes them: key, plot, page.
        // Fewer lines throw ArrayIndexOutOfBoundsException.
        String []temp = _data.split("\n");
        _hoopsKey = NodeManager.toLong(temp[0]);
        _plot_num = NodeManager.toInteger(temp[1]);
        _page_num = NodeManager.toInteger(temp[2]);
    }
    
    public String getPenStyle()
    {
    	String result = "";
    	Future<?> future;
		try 
		{
			// The request carries the property name, this type's INTERFACE_ID and getData(). An
			// interrupt, an execution failure or a timeout leaves the result as the empty string.
			future = NodeManager.getInstance().getPropertyValue("penStyle", PlotColourFillNodeBase.INTERFACE_ID, getData());
            String item = (String) future.get(500, TimeUnit.MILLISECONDS);
            result = item;
		} catch (InterruptedException e) 
		{
		} catch (ExecutionException e) 
		{
		} catch (TimeoutException e) 
		{
		}
    	return result;
    }

    public void setPenStyle(String _value)
    {
    	String result = "";
    	Future<?> future;
		try 
		{
			// Blocks for up to 500 ms. A failure or timeout is caught and ignored, so the caller
			// gets no sign that the new pen style was not applied.
			future = NodeManager.getInstance().setPropertyValue("penStyle", PlotColourFillNodeBase.INTERFACE_ID, getData(),NodeManager.toString(_value));
            String item = (String) future.get(500, TimeUnit.MILLISECONDS);
            result = item;
		} catch (InterruptedException e) 
		{
		} catch (ExecutionException e) 
		{
		} catch (TimeoutException e) 
		{
		}
    }


}
