package com.lannovan.gui.nodes;

import com.lannovan.selection.NodeManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PlotCappedLineNode
	extends PlotCappedLineNodeBase
{
	public PlotCappedLineNode(String data)
	{
		// Reads the group key first, then plot number and page number; GroupNode puts the group
		// key last. At least three lines are required, or ArrayIndexOutOfBoundsException is
		// thrown.
		String[] values = data.split("\n");
		_groupKey = NodeManager.toLong(values[0]);
		_plot_num = NodeManager.toInteger(values[1]);
		_page_num = NodeManager.toInteger(values[2]);
		
	}

	@Override
	public String getPenStyle()
	{
		String  result = "";
		try
		{
			// Blocks the calling thread for up to 500 ms, so reading several properties in a row
			// on one thread can take several times that.
			String val = NodeManager.getInstance().getPropertyValue("penStyle", PlotCappedLineNodeBase.INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
			result = val;
		} catch(InterruptedException e) {}
		catch (ExecutionException e) {}
		catch (TimeoutException e) {}
		return result;
	}			
	@Override
	public void setPenStyle(String value)
	{
		String  result = "";
		try
		{
			// The value is sent as text via NodeManager.toString, and the reply is kept only in a
			// local, so the caller cannot see whether it was applied.
			String val = NodeManager.getInstance().setPropertyValue("penStyle", PlotCappedLineNodeBase.INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);
			result = val;
		} catch(InterruptedException e) {}
		catch (ExecutionException e) {}
		catch (TimeoutException e) {}
	}			
	@Override
	public double getStartSize()
	{
		double result = 0.0;
		try
		{
			String val = NodeManager.getInstance().getPropertyValue("startSize", PlotCappedLineNodeBase.INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
			result = NodeManager.toDouble(val);
		} catch(InterruptedException e) {}
		catch (ExecutionException e) {}
		catch (TimeoutException e) {}
		return result;
	}			
	@Override
	public void setStartSize(double value)
	{
		double result = 0.0;
		try
		{
			// The double goes out as NodeManager.toString text; the parsed reply is dropped when
			// the method ends.
			String val = NodeManager.getInstance().setPropertyValue("startSize", PlotCappedLineNodeBase.INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);
			result = NodeManager.toDouble(val);
		} catch(InterruptedException e) {}
		catch (ExecutionException e) {}
		catch (TimeoutException e) {}
	}			
	@Override
	public boolean getStartFill()
	{
		boolean  result = false;
		try
		{
			// A failed or late reply reads as false, the same as a real false.
			String val = NodeManager.getInstance().getPropertyValue("startFill", PlotCappedLineNodeBase.INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
			result = NodeManager.toBoolean(val);
		} catch(InterruptedException e) {}
		catch (ExecutionException e) {}
		catch (TimeoutException e) {}
		return result;
	}			
	@Override
	public double getEndSize()
	{
		double result = 0.0;
		try
		{
			String val = NodeManager.getInstance().getPropertyValue("endSize", PlotCappedLineNodeBase.INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
			result = NodeManager.toDouble(val);
		} catch(InterruptedException e) {}
		catch (ExecutionException e) {}
		catch (TimeoutException e) {}
		return result;
	}			
	@Override
	public void setEndSize(double value)
	{
		double result = 0.0;
		try
		{
			// Same pattern as setStartSize, for the end cap size.
			String val = NodeManager.getInstance().setPropertyValue("endSize", PlotCappedLineNodeBase.INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);
			result = NodeManager.toDouble(val);
		} catch(InterruptedException e) {}
		catch (ExecutionException e) {}
		catch (TimeoutException e) {}
	}			
	@Override
	public boolean getEndFill()
	{
		boolean  result = false;
		try
		{
			// Same pattern as getStartFill, for the end cap: any failure reads as false.
			String val = NodeManager.getInstance().getPropertyValue("endFill", PlotCappedLineNodeBase.INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
			result = NodeManager.toBoolean(val);
		} catch(InterruptedException e) {}
		catch (ExecutionException e) {}
		catch (TimeoutException e) {}
		return result;
	}			
}
