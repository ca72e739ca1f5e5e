/*
 * Renderer built on JFreeChart's XYLineAndShapeRenderer that draws one item index differently from
 * the others. setBestID stores the index and fires a change event. The paint and shape lookups
 * then return orange, and a shape scaled by 1.8, for that index.
 */
package com.lannovan.guido;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;

import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;

/**
 * Line and shape renderer that can highlight one item: the variogram marker the mouse is over,
 * which GuidoChartPanel passes in with setBestID.
 */
public class GuidoXYLineAndShapeRenderer extends XYLineAndShapeRenderer
{
  /** Paint of the highlighted item. */
  private static final Paint HIGHLIGHT_PAINT = Color.orange;
  /** The highlighted item's shape is drawn this much larger. */
  private static final double HIGHLIGHT_SCALE = 1.8;

  /** Item index to highlight, -1 for none. */
  private int bestID = -1;

  public GuidoXYLineAndShapeRenderer(boolean lines, boolean shapes)
  {
    super(lines, shapes);
  }

  /**
   * @param id the item to highlight, or -1 for none. A change redraws the chart.
   */
  public void setBestID(int id)
  {
    // Fires only on a real change, so calling again with the same index does not cause a redraw.
    if (id != bestID)
    {
      bestID = id;
      fireChangeEvent();
    }
  }

  @Override
  public Paint getItemPaint(int series, int item)
  {
    // Only the item index is compared, so the same index is highlighted in every series.
    if (item == bestID)
      return HIGHLIGHT_PAINT;
    return super.getItemPaint(series, item);
  }

  @Override
  public Shape getItemShape(int series, int item)
  {
    Shape shape = super.getItemShape(series, item);
    // The scale is taken about (0,0) in the shape's own coordinates, so a shape centred there
    // grows in place; for example, a 6-pixel square becomes 10.8 pixels. A null shape is returned
    // unchanged.
    if (item == bestID && shape != null)
      return AffineTransform.getScaleInstance(HIGHLIGHT_SCALE, HIGHLIGHT_SCALE).createTransformedShape(shape);
    return shape;
  }
}
