/*
 * Pen style, size and angle can be set, while the fill flag is read-only here.
 */
package com.lannovan.gui.nodes;

/**
 * Accessors a plot symbol node exposes; PlotSymbolNodeBase maps property names onto these.
 */
public interface IPlotSymbolNode
{
	String getPenStyle();

	void setPenStyle(String value);

	double getSize();

	void setSize(double value);

	double getAngle();

	void setAngle(double value);

	boolean getFill();

}
