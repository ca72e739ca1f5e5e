/*
 * Builds every symbol once, in the private constructor reached through getCache, and keeps them in
 * two package fields: a map from name to polylines, and the names in the order they were added.
 * line and circle turn coordinates into point vectors, and add stores one symbol under its name
 * and appends the name to the order.
 */
package com.lannovan.guido;

import com.lannovan.util.FloatPoint;

import java.util.HashMap;
import java.util.Vector;

/**
 * The marker symbols the graphics draw, each by its name as the symbol fields and the symbol
 * chooser use it. A symbol is a Vector of polylines, each a Vector of FloatPoints in symbol units
 * (the symbol fits the square -0.5..0.5 about its centre, y up). One cache serves the client.
 */
public class SymbolCache
{
	/**
	 * Created on the first getCache call; getCache is synchronized so two threads can't both build
	 * it.
	 */
	private static SymbolCache cache = null;

	/** The polylines of each symbol, by name. */
	HashMap<String, Vector<Vector<FloatPoint>>> symbols = new HashMap<String, Vector<Vector<FloatPoint>>>();

	/** The symbol names in the order the chooser shows them. */
	Vector<String> symbolOrder = new Vector<String>();

	private SymbolCache()
	{
		float h = 0.5f;
		// 0.35 puts the diagonal ends about 0.35 × 1.41 ≈ 0.495 from the centre, so x and [] stay
		// within the 0.5 half-width, like the + arms.
		float d = 0.35f;
		add(".", line(-0.05f, 0, 0.05f, 0), line(0, -0.05f, 0, 0.05f));
		add("+", line(-h, 0, h, 0), line(0, -h, 0, h));
		add("x", line(-d, -d, d, d), line(-d, d, d, -d));
		add("*", line(-h, 0, h, 0), line(0, -h, 0, h), line(-d, -d, d, d), line(-d, d, d, -d));
		add("o", circle(h));
		add("[]", line(-d, -d, d, -d, d, d, -d, d, -d, -d));
		add("<>", line(0, -h, h, 0, 0, h, -h, 0, 0, -h));
		add("/\\", line(-h, -d, h, -d, 0, h, -h, -d));
		add("\\/", line(-h, d, h, d, 0, -h, -h, d));
		add("(+)", circle(h), line(-h, 0, h, 0), line(0, -h, 0, h));
		add("(x)", circle(h), line(-d, -d, d, d), line(-d, d, d, -d));
	}

	/**
	 * @return the cache of the client
	 */
	public static synchronized SymbolCache getCache()
	{
		if (cache == null)
		{
			cache = new SymbolCache();
		}
		return cache;
	}

	private void add(String name, Vector<FloatPoint>... lines)
	{
		Vector<Vector<FloatPoint>> segments = new Vector<Vector<FloatPoint>>();
		for (int i = 0; i < lines.length; i++)
		{
			segments.add(lines[i]);
		}
		symbols.put(name, segments);
		symbolOrder.add(name);
	}

	/**
	 * @return the polyline through the points given as x, y pairs
	 */
	private static Vector<FloatPoint> line(float... xy)
	{
		Vector<FloatPoint> points = new Vector<FloatPoint>();
		// Values are read in pairs; an odd trailing value has no partner and is dropped.
		for (int i = 0; i + 1 < xy.length; i += 2)
		{
			points.add(new FloatPoint(xy[i], xy[i + 1]));
		}
		return points;
	}

	/**
	 * @return a closed 24-sided polyline about the centre
	 */
	private static Vector<FloatPoint> circle(float radius)
	{
		Vector<FloatPoint> points = new Vector<FloatPoint>();
		// i runs to 24 inclusive, giving 25 points, the last equal to the first, which closes the
		// ring; point 6, at angle π/2, is about (0, radius).
		for (int i = 0; i <= 24; i++)
		{
			double a = 2 * Math.PI * i / 24;
			points.add(new FloatPoint((float)(radius * Math.cos(a)), (float)(radius * Math.sin(a))));
		}
		return points;
	}
}
