/*
 * A fixed-size toggle button that draws a symbol's polylines, each a vector of FloatPoint, scaled
 * into a white square and shows its tooltip text as a caption underneath.
 */
package com.lannovan.guido;

import com.lannovan.util.FloatPoint;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Vector;

import javax.swing.JToggleButton;

/**
 * A button used in the symbol chooser dialog.
 * 
 * 
 */
class LannovanSymbolButton extends JToggleButton {
	Vector segments;

	private final static int buttonSize = 60;
	/**
	 * centre is 30 and scale is 40, so a unit coordinate of 0.5 lands 20 pixels from centre: x 0.5
	 * maps to 50, y 0.5 maps to 10, because y is flipped.
	 */
	private final static int centre = buttonSize / 2;
	private final static int scale = 40;
	private final static int borderSize = 5;
	private final static int fontSize = 20;

	public LannovanSymbolButton(Vector segments) {
		super();
		// All four sizes are pinned to 60 wide by 80 tall, 60 plus a 20-pixel caption strip, so
		// layouts cannot stretch it.
		setSize(new Dimension(buttonSize, buttonSize + fontSize));
		setPreferredSize(new Dimension(buttonSize, buttonSize + fontSize));
		setMaximumSize(new Dimension(buttonSize, buttonSize + fontSize));
		setMinimumSize(new Dimension(buttonSize, buttonSize + fontSize));
		this.segments = segments;

	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		Font oldFont = g.getFont();
		// The caption font is half of fontSize, 10 points.
		Font newFont = oldFont.deriveFont((float) fontSize / 2);
		String text = getToolTipText();
		g.setFont(newFont);
		g.setColor(Color.white);
		// The 52-pixel square starting at 5 spans pixels 5 to 57.
		g.fillRect(borderSize, borderSize, 52, 52);
		g.setColor(Color.black);
		g.drawRect(borderSize, borderSize, 52, 52);
		for (int i = 0; i < segments.size(); i++) {
			Vector seg = (Vector) segments.elementAt(i);
			for (int j = 0; j < seg.size() - 1; j++) {
				FloatPoint first = (FloatPoint) seg.elementAt(j);
				FloatPoint second = (FloatPoint) seg.elementAt(j + 1);
				// Each pair of neighbouring points is joined; adding 0.5 before the int cast
				// rounds non-negative values, so x 0.34 gives 30 + 13.6 + 0.5 = 44.1, drawn at 44.
				// A polyline with one point draws nothing.
				g.drawLine((int) (centre + (first.x * scale) + 0.5),
						(int) (centre - (first.y * scale) + 0.5),
						(int) (centre + (second.x * scale) + 0.5),
						(int) (centre - (second.y * scale) + 0.5));
			}
		}
		// A selected button gets a red caption; otherwise the black set for the outline stays.
		if (this.isSelected())
			g.setColor(Color.red);
		// Subtracting the text bounds' centre x from 30 centres the caption; its baseline sits at
		// 60 + 10 = 70.
		int centreLine = (int) (newFont.getStringBounds(text,
				((Graphics2D) g).getFontRenderContext()).getCenterX());
		g.drawString(text, centre - centreLine, buttonSize + fontSize / 2);
		g.setFont(oldFont);
	}
}
