/*
 * Reserves blank space of a fixed size in a menu item: paintIcon draws nothing, and the width and
 * height given to the constructor are all the icon reports.
 */
package com.lannovan.guido;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A blank icon given to menu items that have none, so their texts line up with the texts of
 * items that have an icon. It carries no image name.
 */
public class EmptyMenuIcon implements Icon
{
	private int width;
	private int height;

	public EmptyMenuIcon(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	public void paintIcon(Component c, Graphics g, int x, int y)
	{
		// nothing to paint
	}

	public int getIconWidth()
	{
		return width;
	}

	public int getIconHeight()
	{
		return height;
	}
}
