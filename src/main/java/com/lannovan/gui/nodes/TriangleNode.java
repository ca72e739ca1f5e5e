/*
 * Implements a triangle node whose coordinate and identifier properties are not held locally but
 * are read from and written to the NodeManager singleton on every call. The constructor splits a
 * four-line text key into the layer, triangle number, trisolation and triobject fields of
 * TriangleNodeBase. getData joins those fields back, so every request carries that key together
 * with INTERFACE_ID. Each accessor sends a property name, waits at most 500 ms on the returned
 * future, and converts the reply string with NodeManager's helpers. Any interruption, failure or
 * timeout is caught: getters then return 0, 0.0 or an empty string, and setters return without
 * signalling.
 */
package com.lannovan.gui.nodes;

import com.lannovan.selection.NodeManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class TriangleNode extends TriangleNodeBase
{
	/**
	 * Expects data as at least four newline-separated lines in the order layer, triangle number,
	 * trisolation, triobject, which is the order getData writes them; extra lines are ignored.
	 * String.split drops trailing empty strings, so if the last field is empty the array has fewer
	 * than four elements and values[3] throws ArrayIndexOutOfBoundsException.
	 */
	public TriangleNode(String data)
	{
		String [] values = data.split("\n");
		_layerName = values[0];
		// The second line goes through NodeManager.toInteger, so the triangle number is held as an
		// int even though getTriangleId reports a long.
		_triangle = NodeManager.toInteger(values[1]);
		_trisolation = values[2];
		_triobject = values[3];
	}

	@Override
	public double getX1()
	{
		double result = 0.0;
		try { String val = NodeManager.getInstance().getPropertyValue("x1", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS); result = NodeManager.toDouble(val); }
		catch (InterruptedException ex) {}
		catch (ExecutionException ex) {}
		catch (TimeoutException ex) {}
		return result;
	}
	
	/**
	 * Sends the new value, formatted by NodeManager.toString, as x1 and waits up to 500 ms for the
	 * reply, so the caller is blocked for at most that long; it returns with no signal if the
	 * update fails or times out.
	 */
	@Override
	public void setX1(double value)
	{
		double result = 0.0;
		try { String val = NodeManager.getInstance().setPropertyValue("x1", INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS); result = NodeManager.toDouble(val); }
		catch (InterruptedException ex) {}
		catch (ExecutionException ex) {}
		catch (TimeoutException ex) {}
	}

	/**
	 * Follows the same request-and-wait path as getX1, keyed by y1; for example, a reply that
	 * takes 600 ms trips the TimeoutException branch and 0.0 is returned.
	 */
	@Override
	public double getY1()
	{
		double result = 0.0;
		try { String val = NodeManager.getInstance().getPropertyValue("y1", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS); result = NodeManager.toDouble(val); }
		catch (InterruptedException ex) {}
		catch (ExecutionException ex) {}
		catch (TimeoutException ex) {}
		return result;
	}
	
	@Override
	public void setY1(double value)
	{
		double result = 0.0;
		try { String val = NodeManager.getInstance().setPropertyValue("y1", INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS); result = NodeManager.toDouble(val); }
		catch (InterruptedException ex) {}
		catch (ExecutionException ex) {}
		catch (TimeoutException ex) {}
	}

	/**
	 * The nine coordinate getters differ only in the property name they send. A new vertex
	 * component therefore needs a matching accessor here, plus the same name in hasProperty,
	 * getPropertyValue and getJideProperties of TriangleNodeBase.
	 */
	@Override
	public double getZ1()
	{
		double result = 0.0;
		try { String val = NodeManager.getInstance().getPropertyValue("z1", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS); result = NodeManager.toDouble(val); }
		catch (InterruptedException ex) {}
		catch (ExecutionException ex) {}
		catch (TimeoutException ex) {}
		return result;
	}
	
	@Override
	public void setZ1(double value)
	{
		double result = 0.0;
		try { String val = NodeManager.getInstance().setPropertyValue("z1", INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS); result = NodeManager.toDouble(val); }
		catch (InterruptedException ex) {}
		catch (ExecutionException ex) {}
		catch (TimeoutException ex) {}
	}

	@Override
	public double getX2()
	{
		double result = 0.0;
		try { String val = NodeManager.getInstance().getPropertyValue("x2", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS); result = NodeManager.toDouble(val); }
		catch (InterruptedException ex) {}
		catch (ExecutionException ex) {}
		catch (TimeoutException ex) {}
		return result;
	}
	
	@Override
	public void setX2(double value)
	{
		double result = 0.0;
		try { String val = NodeManager.getInstance().setPropertyValue("x2", INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS); result = NodeManager.toDouble(val); }
		catch (InterruptedException ex) {}
		catch (ExecutionException ex) {}
		catch (TimeoutException ex) {}
	}

	@Override
	public double getY2()
	{
		double result = 0.0;
		try { String val = NodeManager.getInstance().getPropertyValue("y2", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS); result = NodeManager.toDouble(val); }
		catch (InterruptedException ex) {}
		catch (ExecutionException ex) {}
		catch (TimeoutException ex) {}
		return result;
	}
	
	@Override
	public void setY2(double value)
	{
		double result = 0.0;
		try { String val = NodeManager.getInstance().setPropertyValue("y2", INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS); result = NodeManager.toDouble(val); }
		catch (InterruptedException ex) {}
		catch (ExecutionException ex) {}
		catch (TimeoutException ex) {}
	}

	@Override
	public double getZ2()
	{
		double result = 0.0;
		try { String val = NodeManager.getInstance().getPropertyValue("z2", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS); result = NodeManager.toDouble(val); }
		catch (InterruptedException ex) {}
		catch (ExecutionException ex) {}
		catch (TimeoutException ex) {}
		return result;
	}
	
	@Override
	public void setZ2(double value)
	{
		double result = 0.0;
		try { String val = NodeManager.getInstance().setPropertyValue("z2", INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS); result = NodeManager.toDouble(val); }
		catch (InterruptedException ex) {}
		catch (ExecutionException ex) {}
		catch (TimeoutException ex) {}
	}

	@Override
	public double getX3()
	{
		double result = 0.0;
		try { String val = NodeManager.getInstance().getPropertyValue("x3", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS); result = NodeManager.toDouble(val); }
		catch (InterruptedException ex) {}
		catch (ExecutionException ex) {}
		catch (TimeoutException ex) {}
		return result;
	}
	
	@Override
	public void setX3(double value)
	{
		double result = 0.0;
		try { String val = NodeManager.getInstance().setPropertyValue("x3", INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS); result = NodeManager.toDouble(val); }
		catch (InterruptedException ex) {}
		catch (ExecutionException ex) {}
		catch (TimeoutException ex) {}
	}

	@Override
	public double getY3()
	{
		double result = 0.0;
		try { String val = NodeManager.getInstance().getPropertyValue("y3", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS); result = NodeManager.toDouble(val); }
		catch (InterruptedException ex) {}
		catch (ExecutionException ex) {}
		catch (TimeoutException ex) {}
		return result;
	}
	
	@Override
	public void setY3(double value)
	{
		double result = 0.0;
		try { String val = NodeManager.getInstance().setPropertyValue("y3", INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS); result = NodeManager.toDouble(val); }
		catch (InterruptedException ex) {}
		catch (ExecutionException ex) {}
		catch (TimeoutException ex) {}
	}

	@Override
	public double getZ3()
	{
		double result = 0.0;
		try { String val = NodeManager.getInstance().getPropertyValue("z3", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS); result = NodeManager.toDouble(val); }
		catch (InterruptedException ex) {}
		catch (ExecutionException ex) {}
		catch (TimeoutException ex) {}
		return result;
	}
	
	@Override
	public void setZ3(double value)
	{
		double result = 0.0;
		try { String val = NodeManager.getInstance().setPropertyValue("z3", INTERFACE_ID, getData(), NodeManager.toString(value)).get(500, TimeUnit.MILLISECONDS); result = NodeManager.toDouble(val); }
		catch (InterruptedException ex) {}
		catch (ExecutionException ex) {}
		catch (TimeoutException ex) {}
	}

	/**
	 * Converts the reply with NodeManager.toLong and falls back to 0 when the request is
	 * interrupted, fails or times out.
	 */
	@Override
	public long getTriangleId()
	{
		long result = 0;
		try { String val = NodeManager.getInstance().getPropertyValue("triangleId", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS); result = NodeManager.toLong(val); }
		catch (InterruptedException ex) {}
		catch (ExecutionException ex) {}
		catch (TimeoutException ex) {}
		return result;
	}

	/**
	 * Returns the reply string unchanged; the empty-string default is what callers see when no
	 * reply arrives within 500 ms.
	 */
	@Override
	public String getTrisolationId()
	{
		String result = "";
		try { String val = NodeManager.getInstance().getPropertyValue("trisolationId", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS); result = val; }
		catch (InterruptedException ex) {}
		catch (ExecutionException ex) {}
		catch (TimeoutException ex) {}
		return result;
	}

	@Override
	public String getTriobjectId()
	{
		String result = "";
		try { String val = NodeManager.getInstance().getPropertyValue("triobjectId", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS); result = val; }
		catch (InterruptedException ex) {}
		catch (ExecutionException ex) {}
		catch (TimeoutException ex) {}
		return result;
	}

	/**
	 * Fetches the layer through NodeManager like the other getters, rather than returning the
	 * _layerName field that forms part of the request key.
	 */
	@Override
	public String getLayer()
	{
		String result = "";
		try { String val = NodeManager.getInstance().getPropertyValue("layer", INTERFACE_ID, getData()).get(500, TimeUnit.MILLISECONDS); result = val; }
		catch (InterruptedException ex) {}
		catch (ExecutionException ex) {}
		catch (TimeoutException ex) {}
		return result;
	}
}
