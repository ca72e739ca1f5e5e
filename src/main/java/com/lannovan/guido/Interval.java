/*
 * Holds one depth interval with its displayed text value, a copy of its starting value, a plotting
 * pattern, a colour and an optional field name. toString lists every field except the pattern.
 */
package com.lannovan.guido;

import java.awt.Color;
import java.util.Vector;

final class Interval
{
	double depth_from;
	double depth_to;
	String field_value = "";
	/**
	 * The constructors set original_value to the first field_value, so it still holds the starting
	 * text after field_value changes.
	 */
	String original_value = "";
	Vector  plotting_pattern;
	Color colour;
    String fieldName = "";
    
    public String toString()
    {
    	return "depth_from="+depth_from+","+
		       "depth_to="+depth_to+","+
		       "field_value="+field_value+","+
		       "original_value="+original_value+","+
		       "colour="+colour+","+
               "fieldName="+fieldName;
    }
    
	public Interval(double depth_from, double depth_to, String field_value, double r, double g, double b, Vector plotting_pattern)
	{
        // This shorter form passes a null fieldName, which replaces the "" default.
        this(depth_from, depth_to, field_value, r, g, b, plotting_pattern, null); 
    }

    public Interval(double depth_from, double depth_to, String field_value, double r, double g, double b, Vector plotting_pattern, String fieldName)
    {
      this.depth_from = depth_from;
      this.depth_to = depth_to;
      this.field_value = field_value;
      this.plotting_pattern = plotting_pattern;
      this.original_value = field_value;
      this.fieldName = fieldName;
    
      // The colour channels are given as fractions, and the AWT float constructor needs each one
      // between 0 and 1, so (1, 0.5, 0) is orange.
      colour = new Color((float)r, (float)g,(float)b);
    }
} // end of class Interval
