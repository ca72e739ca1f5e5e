/*
 * Combines ruler text, units text, the decimal count, pen style, font settings and end caps. Every
 * value except the start and end fill flags can be set; the units text is the value UnitCell
 * offers units for.
 */
package com.lannovan.gui.nodes;

/**
 * Accessors a plot ruler node exposes; PlotRulerNodeBase maps property names onto these.
 */
public interface IPlotRulerNode
{
	String getPenStyle();

	void setPenStyle(String value);

	String getRulerText();

	void setRulerText(String value);

	String getUnitsText();

	void setUnitsText(String value);

	int getDecimals();

	void setDecimals(int value);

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

	double getStartSize();

	void setStartSize(double value);

	boolean getStartFill();

	double getEndSize();

	void setEndSize(double value);

	boolean getEndFill();

}
