/*
 * Serves per-point labels to a JFreeChart XY renderer. add builds each series' label list one
 * label at a time, clear empties it before the points are reloaded, and generateLabel looks the
 * list up by series key and point index.
 */
package com.lannovan.guido;

import java.util.HashMap;
import java.util.Vector;

import org.jfree.chart.labels.XYItemLabelGenerator;
import org.jfree.data.xy.XYDataset;

/**
 * Item labels given by the chart script: each data point may carry a label after its x and y
 * values ("x=y=label"). Labels are kept per series name, in the order of the points.
 */
public class CustomXYItemLabelGenerator implements XYItemLabelGenerator
{
  /**
   * Keys are series names; generateLabel matches them against String.valueOf of the dataset's
   * series key, so a key that is not a String matches by its text.
   */
  private HashMap<String, Vector<String>> labels = new HashMap<String, Vector<String>>();

  /** Appends the label of the next point of a series. */
  public void add(String seriesName, String label)
  {
    Vector<String> seriesLabels = labels.get(seriesName);
    if (seriesLabels == null)
    {
      seriesLabels = new Vector<String>();
      labels.put(seriesName, seriesLabels);
    }
    // An empty label still takes a place, so the labels of later points keep their positions.
    seriesLabels.add(label);
  }

  /** Forgets the labels of a series, before its points are read again. */
  public void clear(String seriesName)
  {
    labels.remove(seriesName);
  }

  /**
   * The label of the item-th point of the series with this key; null (no label) for a point
   * without one.
   */
  public String generateLabel(XYDataset dataset, int series, int item)
  {
    Vector<String> seriesLabels = labels.get(String.valueOf(dataset.getSeriesKey(series)));
    // An unknown series, or a point past the last label, gets no label.
    if (seriesLabels == null || item < 0 || item >= seriesLabels.size())
      return null;
    String label = seriesLabels.elementAt(item);
    return (label.length() > 0) ? label : null;
  }
}
