/*
 * Moves the window with the mouse: one adapter, registered for both button and motion events,
 * records where the button went down and shifts the window by the drag's offset from that point.
 */
package com.lannovan.gui;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JWindow;

/**
 * An undecorated window (the splash window) that the user can move by dragging it anywhere with
 * the mouse.
 */
public class DraggableWindow extends JWindow
{
	private Point pressPoint = null;

	public DraggableWindow()
	{
		super();
		MouseAdapter dragger = new MouseAdapter()
			{
				public void mousePressed(MouseEvent e)
				{
					pressPoint = e.getPoint();
				}

				public void mouseReleased(MouseEvent e)
				{
					pressPoint = null;
				}

				public void mouseDragged(MouseEvent e)
				{
					if (pressPoint != null)
					{
						Point location = getLocation();
						// Event points are relative to the window, which moves with the mouse, so
						// the press point stays under the cursor: a window at (100,100), pressed
						// at (10,5) and dragged to (14,8), moves to (104,103).
						setLocation(location.x + e.getX() - pressPoint.x, location.y + e.getY() - pressPoint.y);
					}
				}
			};
		addMouseListener(dragger);
		addMouseMotionListener(dragger);
	}
}
