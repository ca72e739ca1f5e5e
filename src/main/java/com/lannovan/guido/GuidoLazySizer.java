/*
 * Converts character and line counts into pixels for one component. Metrics shared by all sizers
 * are read once from a fresh JTextField when first needed. Each sizer caches its pixel width and
 * height and computes them again after a setter or setSizeChanged. getPreferredSize starts from
 * the owner's getSuperPreferredSize and replaces only the dimensions given in characters.
 */
package com.lannovan.guido;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;

import javax.swing.JTextField;
import javax.swing.UIManager;

/**
 * Works out the preferred size of a Guido component whose width or height the script gave in
 * characters (setWidth 10, setHeight 2). The pixel size is taken from the text field font and
 * insets, and only when the size is asked for, so it follows the look and feel that is in place
 * when the component is first laid out.
 */
public class GuidoLazySizer
{
	/**
	 * A null insets value marks that none of the three statics has been read. They are static, so
	 * the first measurement serves every sizer and later look and feel changes are not seen.
	 */
	private static Insets insets = null;
	private static int metricsWidth = 0;
	private static int metricsHeight = 0;

	/**
	 * The component sized. Its owner clears this when it is cleaned up, after which the sizer
	 * must no longer be asked for a size.
	 */
	LazySized component;

	/** Width in characters, or 0 or less when the Swing width is kept. */
	private double widthBaseChar = 0;
	/** Height in lines, or 0 or less when the Swing height is kept. */
	private double heightBaseChar = 0;

	private boolean sizeChanged = true;
	private int width = -1;
	private int height = -1;

	public GuidoLazySizer(LazySized owner)
	{
		this.component = owner;
	}

	/**
	 * Reads the text field font metrics and insets once.
	 */
	private static synchronized void initMetrics()
	{
		// The method is synchronized, so only one caller measures and the others find insets
		// already set.
		if (insets == null)
		{
			JTextField field = new JTextField();
			Font font = UIManager.getFont("TextField.font");
			if (font == null)
			{
				font = field.getFont();
			}
			FontMetrics metrics = field.getFontMetrics(font);
			// The width of '0' counts as one character. Math.max(1, ...) keeps the divisions in
			// the getters away from zero.
			metricsWidth = Math.max(1, metrics.charWidth('0'));
			metricsHeight = Math.max(1, metrics.getHeight());
			insets = field.getInsets();
		}
	}

	/**
	 * Return the insets added around a size given in characters (those of a text field).
	 */
	public static Insets getInsets()
	{
		initMetrics();
		// A copy, because Insets is mutable and the shared instance must stay unchanged.
		return (Insets)insets.clone();
	}

	/**
	 * Return the width in pixels of one character.
	 */
	public static int getMetricsWidth()
	{
		initMetrics();
		return metricsWidth;
	}

	/**
	 * Return the height in pixels of one line.
	 */
	public static int getMetricsHeight()
	{
		initMetrics();
		return metricsHeight;
	}

	/**
	 * Mark the size as out of date; it is worked out again on the next getPreferredSize.
	 */
	public void setSizeChanged(boolean changed)
	{
		sizeChanged = changed;
	}

	public void setWidthBaseChar(double x)
	{
		widthBaseChar = x;
		sizeChanged = true;
	}

	/**
	 * Return the width in characters: as set, or else worked out from the current width.
	 */
	public double getWidthBaseChar()
	{
		if (widthBaseChar > 0)
		{
			return widthBaseChar;
		}
		Insets in = getInsets();
		// Reverses getPreferredSize: a width of 74 with insets 2 + 2 and 7-pixel characters gives
		// 10.0.
		return (getPreferredSize().getWidth() - in.left - in.right) / getMetricsWidth();
	}

	public void setHeightBaseChar(double y)
	{
		heightBaseChar = y;
		sizeChanged = true;
	}

	/**
	 * Return the height in lines: as set, or else worked out from the current height.
	 */
	public double getHeightBaseChar()
	{
		if (heightBaseChar > 0)
		{
			return heightBaseChar;
		}
		Insets in = getInsets();
		return (getPreferredSize().getHeight() - in.top - in.bottom) / getMetricsHeight();
	}

	/**
	 * Return the Swing preferred size with the width and height given in characters put in its
	 * place. For example 10 characters of 7 pixels with insets of 2 + 2 give 74 pixels.
	 */
	public Dimension getPreferredSize()
	{
		Dimension size = component.getSuperPreferredSize();
		if (widthBaseChar <= 0 && heightBaseChar <= 0)
		{
			return size;
		}
		// A negative width or height means no size has been worked out yet.
		if (sizeChanged || width < 0 || height < 0)
		{
			Insets in = getInsets();
			// The cast truncates, so 10.5 characters of 7 pixels give 73 pixels plus the insets.
			width = in.left + (int)(widthBaseChar * getMetricsWidth()) + in.right;
			height = in.top + (int)(heightBaseChar * getMetricsHeight()) + in.bottom;
			sizeChanged = false;
		}
		// Only a dimension given in characters replaces the Swing value. For example, width 10
		// with height 0 keeps the Swing height, even though a height was also computed.
		if (widthBaseChar > 0)
		{
			size.width = width;
		}
		if (heightBaseChar > 0)
		{
			size.height = height;
		}
		return size;
	}
}
