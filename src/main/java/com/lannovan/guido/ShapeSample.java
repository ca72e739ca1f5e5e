/*
 * Holds a marker symbol and paints it in black, translated so the shape's origin sits at the
 * component's centre, filled or outlined by the fill flag. The same instance also serves as a list
 * cell renderer. For each cell it copies the cell's sample into itself with setSample and returns
 * itself, so one component paints every row of the list.
 */
package com.lannovan.guido;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A chart marker symbol: its shape (centred on the origin), whether it is filled, its marker name
 * (e.g. "(*)", see VGChartStyleEditor.getShape) and its size. As a component it draws the symbol,
 * in an editor row or as a cell of a symbol list.
 */
public class ShapeSample extends JComponent implements ListCellRenderer
{
  /**
   * Painted without scaling, so the shape's own coordinates are pixels from the component's
   * centre.
   */
  private Shape shape;
  private boolean fill;
  private float symbolSize;

  /**
   * @param shape the marker outline, centred on (0,0)
   * @param fill  true if the shape is filled rather than outlined
   * @param name  the marker name the shape was built from; it is also the component's name
   * @param size  the size the shape was built at
   */
  public ShapeSample(Shape shape, boolean fill, String name, float size)
  {
    this.shape = shape;
    this.fill = fill;
    this.symbolSize = size;
    setName(name);
  }

  public Shape getShape()
  {
    return shape;
  }

  public boolean getFill()
  {
    return fill;
  }

  public float getSymbolSize()
  {
    return symbolSize;
  }

  /** Takes over another sample's symbol, e.g. the one picked in a symbol list. */
  public void setSample(ShapeSample sample)
  {
    shape = sample.getShape();
    fill = sample.getFill();
    symbolSize = sample.getSymbolSize();
    setName(sample.getName());
    repaint();
  }

  public Dimension getPreferredSize()
  {
    return new Dimension(80, 18);
  }

  /** Draws the shape in the middle of the component. */
  public void paintComponent(Graphics g)
  {
    // The hints, colour and translation set below go on a copy of the Graphics, so they don't
    // carry over to other painting; the copy is disposed at the end.
    Graphics2D g2 = (Graphics2D) g.create();
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    if (isOpaque())
    {
      g2.setColor(getBackground());
      g2.fillRect(0, 0, getWidth(), getHeight());
    }
    if (shape != null)
    {
      g2.setColor(Color.black);
      g2.translate(getWidth() / 2.0, getHeight() / 2.0);
      if (fill)
        g2.fill(shape);
      else
        g2.draw(shape);
    }
    g2.dispose();
  }

  /** Shows the ShapeSample held by a list cell. */
  public Component getListCellRendererComponent(JList list, Object value, int index,
                                                boolean isSelected, boolean cellHasFocus)
  {
    if (value instanceof ShapeSample)
      setSample((ShapeSample) value);
    setOpaque(true);
    // Opaque, with the list's selection or plain background, so paintComponent fills the cell
    // before drawing the symbol and a selected row shows highlighted.
    setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
    return this;
  }
}
