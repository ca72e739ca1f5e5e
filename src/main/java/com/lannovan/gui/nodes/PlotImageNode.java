package com.lannovan.gui.nodes;

import com.lannovan.selection.NodeManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PlotImageNode extends PlotImageNodeBase
{
    public PlotImageNode(String _data)
    {
        super();
        // The input must have at least three newline-separated lines (key, plot, page), matching
        // the order getData produces; otherwise indexing throws.
        String []temp = _data.split("\n");
        _hoopsKey = NodeManager.toLong(temp[0]);
        _plot_num = NodeManager.toInteger(temp[1]);
        _page_num = NodeManager.toInteger(temp[2]);
    }

    /**
     * If the request is interrupted, fails or takes longer than 500 ms, this returns 0.0, which
     * callers cannot tell apart from a real offset of zero.
     */
    public double getXOffset()
    {
    	double result = 0.0;
    	Future<?> future;
		try 
		{
			future = NodeManager.getInstance().getPropertyValue("xOffset", PlotImageNodeBase.INTERFACE_ID, getData());
            // The reply is cast to String. A ClassCastException is not among the caught
            // exceptions, so it would propagate to the caller.
            String item = (String) future.get(500, TimeUnit.MILLISECONDS);
            result = NodeManager.toDouble(item);
		} catch (InterruptedException e) 
		{
		} catch (ExecutionException e) 
		{
		} catch (TimeoutException e) 
		{
		}
    	return result;    	
    }
    
    /**
     * The value is sent as text via NodeManager.toString. The calling thread blocks for up to 500
     * ms, and any failure is swallowed, so a rejected write leaves no trace.
     */
    public void setXOffset(double _value)
    {
    	double result = 0.0;
    	Future<?> future;
		try 
		{
			future = NodeManager.getInstance().setPropertyValue("xOffset", PlotImageNodeBase.INTERFACE_ID, getData(),NodeManager.toString(_value));
            String item = (String) future.get(500, TimeUnit.MILLISECONDS);
            result = NodeManager.toDouble(item);
		} catch (InterruptedException e) 
		{
		} catch (ExecutionException e) 
		{
		} catch (TimeoutException e) 
		{
		}    	
    }
    
    /**
     * Same request pattern as getXOffset, under the "yOffset" name; a failure likewise gives 0.0.
     */
    public double getYOffset()
    {
    	double result = 0.0;
    	Future<?> future;
		try 
		{
			future = NodeManager.getInstance().getPropertyValue("yOffset", PlotImageNodeBase.INTERFACE_ID, getData());
            String item = (String) future.get(500, TimeUnit.MILLISECONDS);
            result = NodeManager.toDouble(item);
		} catch (InterruptedException e) 
		{
		} catch (ExecutionException e) 
		{
		} catch (TimeoutException e) 
		{
		}
    	return result;    	
    }
    
    /**
     * Same write pattern as setXOffset, under the "yOffset" name; failures are silent.
     */
    public void setYOffset(double _value)
    {
    	double result = 0.0;
    	Future<?> future;
		try 
		{
			future = NodeManager.getInstance().setPropertyValue("yOffset", PlotImageNodeBase.INTERFACE_ID, getData(),NodeManager.toString(_value));
            String item = (String) future.get(500, TimeUnit.MILLISECONDS);
            result = NodeManager.toDouble(item);
		} catch (InterruptedException e) 
		{
		} catch (ExecutionException e) 
		{
		} catch (TimeoutException e) 
		{
		}    	    	
    }
    
    /**
     * Reads "width"; if the call fails or times out, it returns 0.0.
     */
    public double getWidth()
    {
    	double result = 0.0;
    	Future<?> future;
		try 
		{
			future = NodeManager.getInstance().getPropertyValue("width", PlotImageNodeBase.INTERFACE_ID, getData());
            String item = (String) future.get(500, TimeUnit.MILLISECONDS);
            result = NodeManager.toDouble(item);
		} catch (InterruptedException e) 
		{
		} catch (ExecutionException e) 
		{
		} catch (TimeoutException e) 
		{
		}
    	return result;    	
    }
    
    public void setWidth(double _value)
    {
    	double result = 0.0;
    	Future<?> future;
		try 
		{
			future = NodeManager.getInstance().setPropertyValue("width", PlotImageNodeBase.INTERFACE_ID, getData(),NodeManager.toString(_value));
            String item = (String) future.get(500, TimeUnit.MILLISECONDS);
            result = NodeManager.toDouble(item);
		} catch (InterruptedException e) 
		{
		} catch (ExecutionException e) 
		{
		} catch (TimeoutException e) 
		{
		}      	
    }
    
    /**
     * Reads "height"; if the call fails or times out, it returns 0.0.
     */
    public double getHeight()
    {
    	double result = 0.0;
    	Future<?> future;
		try 
		{
			future = NodeManager.getInstance().getPropertyValue("height", PlotImageNodeBase.INTERFACE_ID, getData());
            String item = (String) future.get(500, TimeUnit.MILLISECONDS);
            result = NodeManager.toDouble(item);
		} catch (InterruptedException e) 
		{
		} catch (ExecutionException e) 
		{
		} catch (TimeoutException e) 
		{
		}
    	return result;    	
    }
    
    public void setHeight(double _value)
    {
    	double result = 0.0;
    	Future<?> future;
		try 
		{
			future = NodeManager.getInstance().setPropertyValue("height", PlotImageNodeBase.INTERFACE_ID, getData(),NodeManager.toString(_value));
            String item = (String) future.get(500, TimeUnit.MILLISECONDS);
            result = NodeManager.toDouble(item);
		} catch (InterruptedException e) 
		{
		} catch (ExecutionException e) 
		{
		} catch (TimeoutException e) 
		{
		}      	      	
    }
    
    /**
     * On an interrupt, failure or timeout this returns false, so an unreachable node reads as not
     * keeping its aspect ratio.
     */
    public boolean getAspectRatio()
    {
    	boolean result = false;
		try 
		{
			Future<?> future = NodeManager.getInstance().getPropertyValue("aspectRatio", PlotImageNodeBase.INTERFACE_ID, getData());
            String item = (String) future.get(500, TimeUnit.MILLISECONDS);
            result = NodeManager.toBoolean(item);
		} catch (InterruptedException e) 
		{
		} catch (ExecutionException e) 
		{
		} catch (TimeoutException e) 
		{
		}
    	return result;    	
    }
    
    /**
     * The boolean is sent in text form; the caller waits up to 500 ms and gets no signal if the
     * write failed.
     */
    public void setAspectRatio(boolean _value)
    {
    	boolean result = false;
    	Future<?> future;
		try 
		{
			future = NodeManager.getInstance().setPropertyValue("aspectRatio", PlotImageNodeBase.INTERFACE_ID, getData(),NodeManager.toString(_value));
            String item = (String) future.get(500, TimeUnit.MILLISECONDS);
            result = NodeManager.toBoolean(item);
		} catch (InterruptedException e) 
		{
		} catch (ExecutionException e) 
		{
		} catch (TimeoutException e) 
		{
		}      	      	
    }
}
