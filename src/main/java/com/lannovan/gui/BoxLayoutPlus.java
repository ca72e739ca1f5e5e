/*
 * Keeps its own copy of the axis given to BoxLayout's constructor and returns it from
 * getLayoutAxis. The axis never changes after construction.
 */
package com.lannovan.gui;

import java.awt.Container;

import javax.swing.BoxLayout;

/**
 * A BoxLayout that tells its axis, so that a container can work out, for example, its baseline
 * from the first component of a horizontal line.
 */
public class BoxLayoutPlus extends BoxLayout
{
	private int axis;

	public BoxLayoutPlus(Container target, int axis)
	{
		super(target, axis);
		this.axis = axis;
	}

	/**
	 * @return the axis given to the constructor, e.g. BoxLayout.X_AXIS
	 */
	public int getLayoutAxis()
	{
		return axis;
	}
}
