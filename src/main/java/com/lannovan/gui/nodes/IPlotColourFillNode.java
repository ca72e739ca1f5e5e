/*
 * Exposes only the pen style, which can be both read and set.
 */
package com.lannovan.gui.nodes;

/**
 * Accessors a plot colour fill node exposes; PlotColourFillNodeBase maps property names onto these.
 */
public interface IPlotColourFillNode
{
	String getPenStyle();

	void setPenStyle(String _value);

}
