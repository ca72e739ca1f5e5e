/*
 * Combines label text, pen style, font settings (name, height, bold, italic, underline), angle and
 * end caps. Every value except the start and end fill flags can be set.
 */
package com.lannovan.gui.nodes;

/**
 * Accessors a plot label node exposes; PlotLabelNodeBase maps property names onto these.
 */
public interface IPlotLabelNode
{
	String getPenStyle();

	void setPenStyle(String value);

	String getLabelText();

	void setLabelText(String value);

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

	double getAngle();

	void setAngle(double value);

	double getStartSize();

	void setStartSize(double value);

	boolean getStartFill();

	double getEndSize();

	void setEndSize(double value);

	boolean getEndFill();

}
