/*
 * A client-wide lazy singleton that draws and caches 48-pixel swatch icons for the fill patterns.
 * getIcon looks up the pattern and colour pair, resolves the colour through HoopsColourFactory,
 * draws the swatch once with draw, and keeps the icon. Later calls return the same icon. Both
 * getCache and getIcon are synchronized, so the map is never used by two threads at once.
 */
package com.lannovan.guido;

import com.lannovan.gui.HoopsColourFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The fill patterns of the graphics (the face patterns "solid", "##", "||", "==", "//", "\\",
 * "::", "&lt;&gt;&lt;&gt;" and "[][]"), with a swatch icon of each as the pattern fields and the
 * pattern chooser show them. Icons are drawn once for each pattern and colour and kept. One
 * cache serves the client.
 */
public class PatternCache
{
	/**
	 * 48 divided by a step of 8 gives six cells along each side of the swatch.
	 */
	private static final int SIZE = 48;
	private static final int STEP = 8;

	/**
	 * The Java literal "\\\\" is two backslashes, which is the same string that draw tests for.
	 */
	private static final String[] PATTERNS = {
		"solid", "##", "||", "==", "//", "\\\\", "::", "<><>", "[][]"
	};

	private static PatternCache cache = null;

	private HashMap<String, Icon> icons = new HashMap<String, Icon>();

	private PatternCache()
	{
	}

	/**
	 * @return the cache of the client
	 */
	public static synchronized PatternCache getCache()
	{
		// Created on first use; the method is synchronized, so only one instance is ever made.
		if (cache == null)
		{
			cache = new PatternCache();
		}
		return cache;
	}

	/**
	 * @return the pattern names, in the order the chooser shows them
	 */
	public Vector<String> getPatternNames()
	{
		// Returns a new Vector each time, so callers can change it without affecting the cache.
		Vector<String> names = new Vector<String>();
		for (int i = 0; i < PATTERNS.length; i++)
		{
			names.add(PATTERNS[i]);
		}
		return names;
	}

	/**
	 * @param pattern the pattern name; one the graphics don't know is drawn as an empty swatch
	 * @param colour the colour the pattern is drawn in (a colour of the server's palette); black
	 *	when empty or unknown
	 * @return a swatch of the pattern
	 */
	public synchronized Icon getIcon(String pattern, String colour)
	{
		// One icon is stored for each pattern and colour pair.
		String key = pattern + "\n" + colour;
		Icon icon = icons.get(key);
		if (icon == null)
		{
			Color ink = null;
			if (colour != null && colour.length() > 0)
			{
				ink = HoopsColourFactory.getColour(colour);
			}
			// Uses black when the colour is null, empty or unknown to the factory.
			icon = new ImageIcon(draw(pattern, (ink == null) ? Color.black : ink));
			icons.put(key, icon);
		}
		return icon;
	}

	private static BufferedImage draw(String pattern, Color ink)
	{
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, SIZE, SIZE);
		g.setColor(ink);
		g.setStroke(new BasicStroke(1.5f));
		// "solid" is matched without regard to case, but every other pattern must match exactly. A
		// solid swatch is filled completely, and no later branch matches it.
		if (pattern.equalsIgnoreCase("solid"))
		{
			g.fillRect(0, 0, SIZE, SIZE);
		}
		// i runs from -48 to 88 in steps of 8, so diagonal lines that start left of the image
		// still cover its corners. Lines that fall outside the image are clipped. "##" takes both
		// the vertical and the horizontal branch.
		for (int i = -SIZE; i < 2 * SIZE; i += STEP)
		{
			if (pattern.equals("||") || pattern.equals("##"))
			{
				g.drawLine(i, 0, i, SIZE);
			}
			if (pattern.equals("==") || pattern.equals("##"))
			{
				g.drawLine(0, i, SIZE, i);
			}
			if (pattern.equals("//"))
			{
				g.drawLine(i, SIZE, i + SIZE, 0);
			}
			if (pattern.equals("\\\\"))
			{
				g.drawLine(i, 0, i + SIZE, SIZE);
			}
		}
		for (int x = 0; x < SIZE; x += STEP)
		{
			for (int y = 0; y < SIZE; y += STEP)
			{
				// Draws a 2x2 dot starting 3 px into each 8x8 cell.
				if (pattern.equals("::"))
				{
					g.fillRect(x + STEP / 2 - 1, y + STEP / 2 - 1, 2, 2);
				}
				else if (pattern.equals("[][]") && ((x + y) / STEP) % 2 == 0)
				{
					// Fills a cell when (x+y)/8 is even. For example, cell (8,0) gives 1 and is
					// left white, while cell (8,8) gives 2 and is filled, which makes a
					// checkerboard.
					g.fillRect(x, y, STEP, STEP);
				}
				else if (pattern.equals("<><>"))
				{
					// Draws a diamond through the midpoints of the cell's four sides.
					int c = STEP / 2;
					g.drawPolygon(new Polygon(new int[] { x + c, x + STEP, x + c, x },
						new int[] { y, y + c, y + STEP, y + c }, 4));
				}
			}
		}
		// The grey frame is drawn last so it lies over the pattern. SIZE-1 is needed because
		// drawRect covers width+1 pixels. A pattern name not listed here gives only the white
		// field and this frame.
		g.setColor(Color.gray);
		g.drawRect(0, 0, SIZE - 1, SIZE - 1);
		g.dispose();
		return image;
	}
}
