/*
 * Text, pen style, font settings and angle, each readable and settable, with no end-cap values
 * unlike labels and rulers.
 */
package com.lannovan.gui.nodes;

/**
 * Accessors a plot text node exposes; PlotTextNodeBase maps property names onto these.
 */
public interface IPlotTextNode
{
	String getText();

	void setText(String value);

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

	double getAngle();

	void setAngle(double value);

}
