package com.lannovan.gui;

import java.awt.Color;

/**
 * A simple extension to allow us to cache extra colour
 * related information.  For example, the foreground colour
 * corresponding to this colour. Use 'HoopsColourFactory' to
 * manage instantiation and caching of HoopsColours
 * 
 */
public class HoopsColour extends Color
{
	/**
	 * Colour that should be used for the foreground. This may be all black
	 * or all white etc.
	 */
	protected Color foreground;
	
	/**
	 * Create an instance with a known foreground colour
	 */
	public HoopsColour(float r, float g, float b, Color foreground)
	{
		super(r, g, b);
		this.foreground = foreground;
	}
	
	/**
	 * Create an instance and generate a foreground colour. Currently 
	 * generates foreground colour of black or white only.
	 */
	public HoopsColour(float r, float g, float b)
	{
		// The weights sum to 1, and a weighted brightness above 0.5 gets black text. Example: pure
		// green (0,1,0) scores exactly 0.5 and gets white; yellow (1,1,0) scores 0.83 and gets
		// black.
		super(r, g, b);
		// Generate foreground colour
		if ((0.33 * r) + (0.5 * g) + (0.17 * b) > 0.5)
			foreground = Color.black;
		else
			foreground = Color.white;
	}
	
	/**
	 * Return foreground colour
	 */
	public Color getForegroundColour()
	{
		return foreground;
	}
}
