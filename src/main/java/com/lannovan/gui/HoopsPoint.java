package com.lannovan.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * A point in hoops coordinate space, where the y value is offset
 * from the bottom of the component rather than from the top as in
 * the AWT. This class adds methods for converting between a Point
 * in AWT coordinates and a HoopsPoint.
 * NOTE: This is a mutable class.
 */
public class HoopsPoint implements HoopsConstants
{
	/**
	 * Origin x.
	 */
	private static final float DEFAULT_X	= 0.f;

	/**
	 * Origin y.
	 */
	private static final float DEFAULT_Y	= 0.f;

	/**
	 * The X position of this instance.
	 */
	private float							x				= DEFAULT_X;

	/**
	 * The Y position of this instance.
	 */
	private float							y				= DEFAULT_Y;

	/**
	 * Construct a HoopsPoint referencing the hoops origin.
	 */
	public HoopsPoint()
	{
	}

	/**
	 * Construct a HoopsPoint at (x,y) in Hoops space.
	 */
	public HoopsPoint(float x, float y)
	{
		setX(x);
		setY(y);
	}

	/**
	 * Construct a HoopsPoint at (x,y) in Hoops space.
	 */
	public HoopsPoint(double x, double y)
	{
		this((float) x, (float) y);
	}

	/**
	 * Construct a HoopsPoint that is equivalent to the
	 * provided HoopsPoint.
	 */
	public HoopsPoint(HoopsPoint p)
	{
		this(p.getX(), p.getY());
	}

	/**
	 * Set the X position, always use this function. Note that
	 * this class is mutable.
	 * @param x the new X position.
	 */
	public void setX(float x)
	{
		this.x = x;
	}

	/**
	 * Set the Y position, always use this function. Note that
	 * this class is mutable.
	 * @param y the new Y position.
	 */
	public void setY(float y)
	{
		this.y = y;
	}

	/**
	 * Returns the X position.
	 * @return the X position.
	 */
	public float getX()
	{
		return x;
	}

	/**
	 * Returns the Y position.
	 * @return the Y position.
	 */
	public float getY()
	{
		return y;
	}

	/**
	 * Returns the String representation of this HoopsPoint object's
	 * values.
	 * @return a String representing this HoopsPoint object's values.
	 */
	public String toString()
	{
		StringBuffer details = new StringBuffer();
		String contents = null;
		details.append("(" + getClass().getName() + ")");
		details.append("[");
		details.append(paramString());
		details.append("]");
		return details.toString();
	}

	/**
	 * Returns the parameter string representing the state of this
	 * point. This method is intended to be used only for debugging
	 * purposes, and the content and format of the returned string
	 * may vary between implementations. The returned string may be empty
	 * but may not be <code>null</code>.
	 * @return  the parameter string of this point.
	 */
	public String paramString()
	{
		StringBuffer params = new StringBuffer();
		params.append("x=" + getX());
		params.append(",y=" + getY());
		return (params.toString());
	}

	/**
	 * Return a HoopsPoint in the coordinate system of the hoops
	 * document, that is equivalent to the provided AWT point on
	 * the provided AWT Component.
	 * @param c the AWT Component referenced by p.
	 * @param p the position in the component space.
	 * @return an equivalent point in hoops space.
	 */
	public static HoopsPoint toHoops(Component c, Point p)
	{
		// The point must be in the same space as c.getBounds(), i.e. the parent's, because the
		// bounds' location is subtracted during conversion.
		return (toHoops(c.getBounds(), (int) p.getX(), (int) p.getY()));
	}

	/**
	 * Return a HoopsPoint in the coordinate system of the hoops
	 * document, that is equivalent to the provided (x,y) position
	 * scaled to the bounds of the provided AWT Component.
	 * @param c the AWT Component to reference.
	 * @param x the X position in the document space.
	 * @param y the Y position in the document space.
	 * @return an equivalent point in hoops space.
	 */
	public static HoopsPoint toHoops(Component c, float x, float y)
	{
		// Float coordinates are truncated to whole pixels before conversion.
		return (toHoops(c.getBounds(), (int) x, (int) y));
	}

	/**
	 * Return a HoopsPoint in the coordinate system of the hoops
	 * document, that is equivalent to the provided (x,y) position
	 * scaled to be bounded by the provided Rectangle.
	 * @param r the Rectangle to reference.
	 * @param x the X position in the document space.
	 * @param y the Y position in the document space.
	 * @return an equivalent point in hoops space.
	 */
	public static HoopsPoint toHoops(Rectangle r, int x, int y)
	{
		// Maps the rectangle onto -1..1 on both axes with y flipped. Example: r=(0,0,200,100), AWT
		// (50,25) gives cy=75, nx=0.25, ny=0.75, hence Hoops (-0.5,0.5). A zero width or height
		// divides by zero and yields Infinity or NaN, not an exception.
		int cx = x;
		int cy = y;
		
		/* convert to normalised coordinates */
		Point loc = r.getLocation();
		Dimension size = r.getSize();
		
		// flip y so that it is measured from the bottom
		cy -= (int) loc.getY();
		cy = (int) size.getHeight() - cy;
		cy += (int) loc.getY();
		float nx = ((float) cx - (float) loc.getX()) / (float) size.getWidth();
		float ny = ((float) cy - (float) loc.getY()) / (float) size.getHeight();

		/* convert to HOOPS units */
		float hx = (nx * HOOPS_WINDOW_WIDTH) + HOOPS_WINDOW_LEFT;
		float hy = (ny * HOOPS_WINDOW_HEIGHT) + HOOPS_WINDOW_BOTTOM;

		return new HoopsPoint(hx, hy);
	}

	/**
	 * Return a new Point in the coordinate system of the provided
	 * AWT Component that is equivalent to the provided HoopsPoint on
	 * the provided AWT Component.
	 * @param p the HoopsPoint to reference.
	 * @param c the AWT Component to reference.
	 * @return an equivalent point in the AWT reference frame.
	 */
	public static Point toAwt(HoopsPoint p, Component c)
	{
		
		return (toAwt(p.getX(), p.getY(), c.getBounds()));
	}

	/**
	 * Return a new Point in the coordinate system of the provided
	 * Rectangle that is equivalent to the provided (x,y) position in the 
	 * HoopsPoint reference system on the provided Rectangle. 
	 * @param x the X position in hoops space.
	 * @param y the Y position in hoops space.
	 * @param r the reference Rectangle.
	 * @return an equivalent point in the AWT reference frame.
	 */
	public static Point toAwt(float x, float y, Rectangle r)
	{
		// Inverse of toHoops. Example: (-0.5,0.5) on r=(0,0,200,100) gives (50,75) before the flip
		// and (50,25) after. Casts truncate toward zero, so a round trip can move a point by one
		// pixel.
		float hx = x;
		float hy = y;

		/* convert to normalised coordinates */
		float nx = (hx - HOOPS_WINDOW_LEFT) / HOOPS_WINDOW_WIDTH;
		float ny = (hy - HOOPS_WINDOW_BOTTOM) / HOOPS_WINDOW_HEIGHT;

		/* convert to screen units */
		Point loc = r.getLocation();
		Dimension size = r.getSize();
		int cx = ((int) (nx * (float) size.getWidth())) + (int) loc.getX();
		int cy = ((int) (ny * (float) size.getHeight())) + (int) loc.getY();
		// flip y so that it is measured from the top
		cy -= (int) loc.getY();
		cy = (int) size.getHeight() - cy;
		cy += (int) loc.getY();

		return (new Point(cx, cy));
	}
}
