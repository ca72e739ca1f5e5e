/*
 * Pen style and both end sizes can be set, but the start and end fill flags are read-only here.
 */
package com.lannovan.gui.nodes;

/**
 * Accessors a plot capped line node exposes; PlotCappedLineNodeBase maps property names onto these.
 */
public interface IPlotCappedLineNode
{
	String getPenStyle();

	void setPenStyle(String value);

	double getStartSize();

	void setStartSize(double value);

	boolean getStartFill();

	double getEndSize();

	void setEndSize(double value);

	boolean getEndFill();

}
