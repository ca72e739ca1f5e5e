/*
 * Holds bubble chart points in memory for JFreeChart. addSeries opens a slot, addValue appends an
 * x, y, z triple to it, and the getters read the triples back by series and item index. Every
 * change fires a dataset change event, so listening charts are told after each single point.
 */
package com.lannovan.guido;

import java.util.Vector;

import org.jfree.data.xy.AbstractXYZDataset;
import org.jfree.data.xy.XYSeries;

/**
 * XYZ dataset of a bubble chart, filled point by point from Tcl (setXYZValue). Each series is
 * named by an XYSeries; its points are kept in the order they are added.
 */
public class DefaultXYZDataset extends AbstractXYZDataset
{
  /**
   * Only each XYSeries' key is read here; the point values live in points, at the same index.
   */
  private Vector<XYSeries> series = new Vector<XYSeries>();
  /** x, y and z of each point, one vector per series. */
  private Vector<Vector<double[]>> points = new Vector<Vector<double[]>>();

  /** Adds an empty series; its index is the series count before the call. */
  public void addSeries(XYSeries newSeries)
  {
    // Both vectors grow together, so index i of each refers to the same series.
    series.add(newSeries);
    points.add(new Vector<double[]>());
    fireDatasetChanged();
  }

  public void addValue(int seriesIndex, double x, double y, double z)
  {
    // An index that addSeries has not yet given throws from Vector.elementAt.
    points.elementAt(seriesIndex).add(new double[] { x, y, z });
    fireDatasetChanged();
  }

  @Override
  public int getSeriesCount()
  {
    return series.size();
  }

  @Override
  public Comparable getSeriesKey(int seriesIndex)
  {
    return series.elementAt(seriesIndex).getKey();
  }

  public int getItemCount(int seriesIndex)
  {
    return points.elementAt(seriesIndex).size();
  }

  public Number getX(int seriesIndex, int item)
  {
    return points.elementAt(seriesIndex).elementAt(item)[0];
  }

  public Number getY(int seriesIndex, int item)
  {
    return points.elementAt(seriesIndex).elementAt(item)[1];
  }

  public Number getZ(int seriesIndex, int item)
  {
    return points.elementAt(seriesIndex).elementAt(item)[2];
  }
}
