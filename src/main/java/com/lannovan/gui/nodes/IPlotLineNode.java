/*
 * Exposes only the pen style, readable and settable.
 */
package com.lannovan.gui.nodes;

/**
 * Accessors a plot line node exposes; PlotLineNodeBase maps property names onto these.
 */
public interface IPlotLineNode
{
	String getPenStyle();

	void setPenStyle(String value);

}
