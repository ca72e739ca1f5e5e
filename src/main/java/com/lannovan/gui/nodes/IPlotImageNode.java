/*
 * Offsets, width, height and the aspect-ratio flag of an image, each with a getter and a setter.
 */
package com.lannovan.gui.nodes;

/**
 * Accessors a plot image node exposes; PlotImageNodeBase maps property names onto these.
 */
public interface IPlotImageNode
{
	double getXOffset();

	void setXOffset(double _value);

	double getYOffset();

	void setYOffset(double _value);

	double getWidth();

	void setWidth(double _value);

	double getHeight();

	void setHeight(double _value);

	boolean getAspectRatio();

	void setAspectRatio(boolean _value);

}
