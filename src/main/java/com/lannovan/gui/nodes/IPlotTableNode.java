/*
 * Pen style and font settings of a table (name, height, bold, italic, underline), each with a
 * getter and a setter.
 */
package com.lannovan.gui.nodes;

/**
 * Accessors a plot table node exposes; PlotTableNodeBase maps property names onto these.
 */
public interface IPlotTableNode
{
	String getPenStyle();

	void setPenStyle(String value);

	String getFontName();

	void setFontName(String value);

	double getHeight();

	void setHeight(double value);

	boolean getBold();

	void setBold(boolean value);

	boolean getItalic();

	void setItalic(boolean value);

	boolean getUnderline();

	void setUnderline(boolean value);

}
