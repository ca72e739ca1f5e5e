/*
 * Represents a group whose values are fetched on demand rather than stored. Each getter and setter
 * sends the property name, GroupNodeBase.INTERFACE_ID and the getData key to the NodeManager
 * singleton, then blocks up to 500 ms on the returned future. The constructor parses the same
 * newline-separated key that getData produces, so a node can be rebuilt from another node's data
 * string.
 */
package com.lannovan.gui.nodes;

import com.lannovan.selection.NodeManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class GroupNode
	extends GroupNodeBase
{
	public GroupNode(String data)
	{
		// Expects at least three lines in the order plot number, page number, group key; fewer
		// lines throw ArrayIndexOutOfBoundsException.
		String[] values = data.split("\n");
		_plot_num = NodeManager.toInteger(values[0]);
		_page_num = NodeManager.toInteger(values[1]);
		_groupKey = NodeManager.toLong(values[2]);
	}

	@Override
	public String getGroupName()
	{
		String  result = "";
		try
		{
			// Interruption, a failed request or a wait beyond 500 ms all leave the empty default,
			// so an empty result may mean either.
			String val = NodeManager.getInstance().getPropertyValue("groupName", GroupNodeBase.INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
			result = val;
		} catch(InterruptedException e) {}
		catch (ExecutionException e) {}
		catch (TimeoutException e) {}
		return result;
	}				
	@Override
	public void setGroupName(String value)
	{
		String  result = "";
		try
		{
			// The reply is kept only in a local, so nothing of the outcome reaches the caller.
			String val = NodeManager.getInstance().setPropertyValue("groupName", GroupNodeBase.INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);
			result = val;
		} catch(InterruptedException e) {}
		catch (ExecutionException e) {}
		catch (TimeoutException e) {}
	}				
	@Override
	public int getItemCount()
	{
		int result = 0;
		try
		{
			String val = NodeManager.getInstance().getPropertyValue("itemCount", GroupNodeBase.INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
			result = NodeManager.toInteger(val);
		} catch(InterruptedException e) {}
		catch (ExecutionException e) {}
		catch (TimeoutException e) {}
		return result;
	}				
	@Override
	public boolean getEditable()
	{
		boolean  result = false;
		try
		{
			String val = NodeManager.getInstance().getPropertyValue("editable", GroupNodeBase.INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS);
			// Converts the text reply with NodeManager.toBoolean; on any failure the result stays
			// false.
			result = NodeManager.toBoolean(val);
		} catch(InterruptedException e) {}
		catch (ExecutionException e) {}
		catch (TimeoutException e) {}
		return result;
	}				
	@Override
	public void setEditable(boolean value)
	{
		boolean  result  = false;
		try
		{
			String val = NodeManager.getInstance().setPropertyValue("editable", GroupNodeBase.INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS);
			result = NodeManager.toBoolean(val);
		} catch(InterruptedException e) {}
		catch (ExecutionException e) {}
		catch (TimeoutException e) {}
	}				
}
