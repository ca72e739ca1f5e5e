/*
 * Builds JFreeChart charts inside a Swing panel, driven either by Tcl commands or by text command
 * strings that arrive from the client status service or an SSIP channel. Tcl calls pass through
 * cmdProc and processChartMethods, which fill the default datasets and axis settings that
 * drawChart() turns into a single plot chosen by chartType. Status and channel strings go to
 * parseStatusString on the event thread. Its newChart block assembles a multi-dataset plot from
 * nested settings and dataset specs, and the later commands edit the chart held in masterChart.
 * Both paths share the axis fields, the seriesSettings style slots indexed through currentSeries,
 * and the translation caches filled by a blocking TranslationHandler.
 */
package com.lannovan.guido;

import com.jidesoft.docking.DockableFrame;
import com.smg.util.AbstractFileSystemView;
import com.lannovan.client.ClientManager;
import com.lannovan.client.StatusItem;
import com.lannovan.gui.DocumentManager;
import com.lannovan.gui.Messager;
import com.lannovan.mlt.Language;
import com.lannovan.mlt.MLTHandler;
import com.lannovan.net.SSIPChannel;
import com.lannovan.net.SSIPChannelListener;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.Stroke;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.LogAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.IntervalMarker;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.category.AreaRenderer;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.category.LineRenderer3D;
import org.jfree.chart.renderer.category.StackedAreaRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer3D;
import org.jfree.chart.renderer.category.WaterfallBarRenderer;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLine3DRenderer;
import org.jfree.chart.renderer.xy.XYStepAreaRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.statistics.SimpleHistogramBin;
import org.jfree.data.statistics.SimpleHistogramDataset;
import org.jfree.data.xy.AbstractIntervalXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.util.TableOrder;

import tcl.lang.Command;
import tcl.lang.Interp;
import tcl.lang.TclDouble;
import tcl.lang.TclException;
import tcl.lang.TclObject;

/**
 * Represents the chart for charting statistics results.
 */
public class GuidoChart
    extends GuidoPanel
    implements Command, GuidoContainer, StatusItem, SSIPChannelListener
{
  /**
   * Plot kind codes returned by getPlotType and consumed by getPlot and parseDataset. They are
   * used in a separate switch from the chart type codes below, which reuse the same small numbers,
   * and both families share the -1 unknown sentinel.
   */
  private final static int PLOT_TYPE_XY = 0;
  private final static int PLOT_TYPE_CATEGORY = 1;
  /**
   * Returned by getChartType and getPlotType for unrecognised names. drawChart's switch has no
   * case for it, so no chart is built, and the dataset parsers treat it as "no dataset".
   */
  private final static int UNKNOWN_TYPE = -1;

  //category charts
  private final static int BAR_TYPE = 0;
  private final static int BAR_3D_TYPE = 1;
  private final static int AREA_TYPE = 2;
  private final static int LINE_TYPE = 3;
  private final static int WATERFALL_TYPE = 4;
  /**
   * The two multiple-pie types are built whole by ChartFactory in drawChart and have no renderer
   * case in createChart, so they get no renderer when named as a dataset series type.
   */
  private final static int MULTIPLE_PIE_TYPE = 5;
  private final static int MULTIPLE_PIE_3D_TYPE = 6;
  private final static int STACKED_AREA_TYPE = 7;
  private final static int STACKED_BAR_TYPE = 8;
  private final static int STACKED_BAR_3D_TYPE = 9;
  private final static int LINE_3D_TYPE = 10;

  //xy charts
  private final static int AREA_XY_TYPE = 20;
  private final static int LINE_XY_TYPE = 21;
  /**
   * Polar, like the pie and bubble types, is built by ChartFactory in drawChart rather than
   * through the XY createChart.
   */
  private final static int POLAR_TYPE = 22;
  private final static int SCATTER_TYPE = 23;
  private final static int TIME_SERIES_TYPE = 24;
  private final static int STEP_AREA_XY_TYPE = 25;
  private final static int STEP_XY_TYPE = 26;
  private final static int BAR_XY_TYPE = 27;
  /**
   * Histogram is the one XY type whose data is held as SimpleHistogramDataset bins rather than
   * XYSeriesCollection points, both in drawChart and in parseXYDatasetSettings.
   */
  private final static int HISTOGRAM_TYPE = 28;
  private final static int LINE_3D_XY_TYPE = 29;
  private final static int LINE_MARKER_XY_TYPE = 30;

  //pie charts
  private final static int PIE_TYPE = 40;
  private final static int PIE_3D_TYPE = 41;

  //XyZ charts
  private final static int BUBBLE_TYPE = 50;

  /**
   * Chart type code for the Tcl drawChart path. It starts at 0, which is BAR_TYPE, and
   * setChartType fills it through getChartType, so an unknown name stores -1.
   */
  int chartType;
  boolean showLegend;
  /**
   * Whether item labels are shown. It is read whenever renderers are built and flipped by the
   * toggleLabels status command.
   */
  boolean showLabels;
  /**
   * Written by setTiling on the event thread and read back by getTiling.
   */
  boolean tiling;

  /**
   * Enumeration of permitted layout types for how charts are presented to the
   * user. The actual behaviour of these layouts is dependent on their actual
   * use.
   */
  public enum ChartLayout
  {
    original, tiled, tabbed
  };

  /**
   * Presentation style, set on the event thread by setChartPresentationStyle and returned by
   * getChartPresentationStyle; it starts as original.
   */
  ChartLayout layout;

  /**
   * Default datasets filled by the Tcl set*Value commands and read by drawChart(). clearChart
   * replaces all four with empty ones.
   */
  DefaultCategoryDataset defaultCategoryDataset;
  XYSeriesCollection defaultXYDataset;
  DefaultXYZDataset defaultXYZDataset;
  DefaultPieDataset defaultPieDataset;
  /**
   * Caches from raw MLT key to translated text, one map per key kind. Each key therefore costs at
   * most one blocking round trip to the translation service per chart instance.
   */
  private HashMap<String, String> categoryTransMap;
  private HashMap<String, String> seriesTransMap;
  String XAxisLabel;
  String YAxisLabel;
  /**
   * Axis value formats. "date" and "datetime" change how setXYValue parses strings and which
   * tooltips createChart installs, and "date" also selects DateAxis and makes status data values
   * be multiplied by 1000.
   */
  String XAxisType;
  String YAxisType;
  /**
   * Label angle options. "Vertical" rotates labels on either axis, and "45" is recognised only for
   * the category domain axis; null leaves the library defaults.
   */
  String XAxisLabelAngle;
  String YAxisLabelAngle;
  /**
   * Key sent when the SSIP channel is opened and used to identify this chart's documents in
   * DocumentManager when they are removed.
   */
  String handshake;
  boolean XGridVisible;
  boolean YGridVisible;
  boolean displayValues;

  /**
   * Static, so it is shared by every chart. Each constructor resets it to false, so a value set
   * through setSimpleChartContextMenu lasts only until the next chart is created.
   */
  static boolean useSimpleContextMenu = false;
  String chartTitle;

  public GuidoChart()
  {
    super();
    useSimpleContextMenu = false;
    tiling = false;
    layout = ChartLayout.original;
    showLabels = false;
    showLegend = true;
    // clearChart(true) empties the panel and creates the four default datasets. It runs before the
    // maps and style list exist, which works because it touches neither.
    clearChart(true);
    handshake = "";
    chartType = 0;
    categoryTransMap = new HashMap<String, String>();
    seriesTransMap = new HashMap<String, String>();
    // seriesSettings has to exist before setDefaultColours fills its starting slots.
    seriesSettings = new Vector<SeriesSettings>();
    currentSeries = 0;
    handler = new TranslationHandler();
    hiddenLegendStore = null;
    setDefaultColours();
    XAxisType = "Number";
    YAxisType = "Number";
    // Patterns used by setXYValue for the "datetime" and "date" axis formats; a parsed value
    // becomes a millisecond timestamp from Date.getTime().
    dateTimeFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
    XAxisLabelAngle = null;
    YAxisLabelAngle = null;
    XGridVisible = true;
    YGridVisible = true;
    logXAxisScale = GuidoLogAxis.GuidoLogAxisScale.Normal;
    logYAxisScale = GuidoLogAxis.GuidoLogAxisScale.Normal;
    // -1 switches off the slot remapping in getSeriesSetting until a status "type" token supplies
    // a value.
    histogramType = -1;
  }

  public GuidoChart(String handshake)
  {
    this();
    this.handshake = handshake;
    // Opens a BASICSTATSCHART channel carrying the handshake bytes and registers this chart as its
    // listener. The returned channel is stored, and channelAccepted later replaces it with the
    // accepted one.
    channel = ClientManager.getSharedInstance().getConnection()
        .connect("BASICSTATSCHART", handshake.getBytes(), this);
  }

  /**
   * @see Guido Constructor
   */
  public GuidoChart(Interp interp, String name, TclObject body) throws TclException
  {
    this();
    // Lets a Tcl script create the chart as a Jacl object; GuidoObjectHelper processes the name
    // and body.
    GuidoObjectHelper.jaclConstructor(this, interp, name, body);
  }

  /**
   * Walks up the parent chain until it meets a DockableFrame and sets both its tab title and its
   * title. If the chart is not inside one, the walk ends at a null parent and nothing changes.
   */
  private void setTabLabel(String label)
  {
    Container obj = this;
    Container parent = obj.getParent();
    while (!(parent instanceof DockableFrame))
    {
      obj = parent;
      parent = obj.getParent();
      if ( parent == null )
        break;
    }
    if ( parent != null )
    {
      ((DockableFrame)parent).setTabTitle(label);
      ((DockableFrame)parent).setTitle(label);   
    }  
  }
  
  /**
   * Disposes the current chart panel and replaces all four default datasets with empty ones, so
   * values added through Tcl before the call are lost. parseStatusString passes false because
   * drawChart's event-thread task empties the panel itself just before adding the new chart.
   */
  public void clearChart(boolean removeAll)
  {
    if (removeAll)
      removeAll();
    if ( masterChart != null )
      masterChart.dispose();
    masterChart = null;
    defaultCategoryDataset = new DefaultCategoryDataset();
    defaultXYDataset = new XYSeriesCollection();
    defaultPieDataset = new DefaultPieDataset();
    defaultXYZDataset = new DefaultXYZDataset();
  }

  /**
   * Returns the translation of a category key. The TranslationHandler is asked only the first time
   * a key is seen and the answer is cached, and that first call blocks until the translation
   * arrives.
   */
  private String getCategoryTransValue(String category)
  {
    String returnVal = category;
    if (categoryTransMap.containsKey(category))
      returnVal = categoryTransMap.get(category);
    else
    {
      returnVal = handler.getTranslation(category);
      categoryTransMap.put(category, returnVal);
    }
    return returnVal;
  }

  /**
   * Same cache-then-translate scheme as getCategoryTransValue, but kept in the separate series
   * map.
   */
  private String getSeriesTransValue(String series)
  {
    String returnVal = series;
    if (seriesTransMap.containsKey(series))
      returnVal = seriesTransMap.get(series);
    else
    {
      returnVal = handler.getTranslation(series);
      seriesTransMap.put(series, returnVal);
    }
    return returnVal;
  }

  /**
   * Adds or replaces one cell of a category dataset. The series key is translated but the category
   * key is used as given, so a repeated series and category pair overwrites the earlier value.
   */
  public void setCategoryValue(DefaultCategoryDataset categoryDataset,
      String series, String category, double value)
  {
    if (categoryDataset == null)
      categoryDataset = new DefaultCategoryDataset();

    categoryDataset.addValue(value, getSeriesTransValue(series), category);
  }

  /**
   * Sets one pie slice under the translated category name; setting the same category again
   * replaces its value.
   */
  public void setPieValue(String category, double value)
  {
    if (defaultPieDataset == null)
      defaultPieDataset = new DefaultPieDataset();

    defaultPieDataset.setValue(getCategoryTransValue(category), value);
  }

  /**
   * Appends an (x, y, z) point to the series whose translated name matches without regard to case.
   * When none matches, a new series is created at the end of the dataset.
   */
  public void setXYZValue(String seriesMLT, double x, double y, double z)
  {
    int seriesFound = -1;
    String seriesName = getSeriesTransValue(seriesMLT);

    if (defaultXYZDataset == null)
      defaultXYZDataset = new DefaultXYZDataset();

    // Names are compared ignoring case, so "Alpha" and "ALPHA" land in one series that keeps
    // whichever spelling came first.
    for (int i = 0; i < defaultXYZDataset.getSeriesCount(); i++)
    {
      String name = (String)defaultXYZDataset.getSeriesKey(i);
      if (name.equalsIgnoreCase(seriesName))
      {
        seriesFound = i;
        break;
      }
    }
    if (seriesFound < 0)
    {
      // The count is read before addSeries, so it is exactly the index of the series about to be
      // added. With two series present, for example, the new one is index 2.
      seriesFound = defaultXYZDataset.getSeriesCount();
      defaultXYZDataset.addSeries(new XYSeries(seriesName));
    }

    defaultXYZDataset.addValue(seriesFound, x, y, z);
  }

  /**
   * Turns the asynchronous MLT callback into a blocking lookup. getTranslation(key) registers this
   * handler and then waits on a queue that applyTranslatedText fills.
   */
  class TranslationHandler
      implements MLTHandler
  {
    /**
     * Hand-off between the translation callback and the waiting caller. Built without a capacity,
     * it is unbounded, so put never waits for space.
     */
    LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();

    /**
     * Blocks until a translated string is queued. If the wait is interrupted, the initial empty
     * string is returned.
     */
    private String getTranslation()
    {
      String returnVal = "";
      try
      {
        // Wait for the translation to come back.
        returnVal = queue.take();
      }
      catch (InterruptedException e)
      {
      }
      return returnVal;
    }

    /**
     * Callback from the MLT service; it queues the text for the thread waiting in getTranslation.
     */
    public void applyTranslatedText(String msg)
    {
      try
      {
        queue.put(msg);
      }
      catch (InterruptedException e)
      {
      }
    }

    /**
     * One handler serves all lookups and the queue keeps no key with an answer. Lookups therefore
     * have to be made one at a time for each answer to match its key.
     */
    private String getTranslation(String key)
    {
      ClientManager.getMLT().registerMessageTranslation(key, null, this);
      return getTranslation();
    }
  }

  TranslationHandler handler = null;

  /**
   * Seeds four style slots: red, blue with a marker shape, green and yellow, all with a light grey
   * secondary colour. getSeriesSetting wraps back onto these by modulo when more series are drawn.
   */
  private void setDefaultColours()
  {
    SeriesSettings defaultSettings;

    defaultSettings = new SeriesSettings(Color.red, Color.lightGray, null);
    seriesSettings.add(defaultSettings);
    defaultSettings = new SeriesSettings(Color.blue, Color.lightGray,
        VGChartStyleEditor.getShape("(*)", 2.0f));
    seriesSettings.add(defaultSettings);
    defaultSettings = new SeriesSettings(Color.green, Color.lightGray, null);
    seriesSettings.add(defaultSettings);
    defaultSettings = new SeriesSettings(Color.yellow, Color.lightGray, null);
    seriesSettings.add(defaultSettings);
  }

  /**
   * Adds a point from string coordinates, converting each by its axis format. "datetime" and
   * "date" strings become millisecond timestamps through the two formatters, and anything else is
   * parsed as a double.
   */
  public void setXYValue(XYSeriesCollection dataset, String seriesMLT,
      String xValue, String yValue)
  {
    XYSeries series = null;
    String seriesName = getSeriesTransValue(seriesMLT);
    for (int i = 0; i < dataset.getSeriesCount(); i++)
    {
      String name = (String)dataset.getSeriesKey(i);
      if (name.equalsIgnoreCase(seriesName))
      {
        series = dataset.getSeries(i);
        break;
      }
    }
    if (series == null)
    {
      series = new XYSeries(seriesName);
      dataset.addSeries(series);
    }
    // A coordinate that fails to parse stays 0.0 and is reported on standard output. The point is
    // still added, so it appears at zero rather than raising an error.
    double x = 0.0;
    double y = 0.0;
    try
    {
      if (XAxisType.equalsIgnoreCase("datetime"))
      {
        x = dateTimeFormatter.parse(xValue).getTime();
      }
      else if (XAxisType.equalsIgnoreCase("date"))
      {
        x = dateFormatter.parse(xValue).getTime();
      }
      else
        x = Double.parseDouble(xValue);
    }
    catch (Exception e)
    {
    	System.out.println("Unable to parse x axis date value " + xValue);
    }

    try
    {
      if (YAxisType.equalsIgnoreCase("datetime"))
      {
        y = dateTimeFormatter.parse(yValue).getTime();
      }
      else if (YAxisType.equalsIgnoreCase("date"))
      {
        y = dateFormatter.parse(yValue).getTime();
      }
      else
        y = Double.parseDouble(yValue);
    }
    catch (Exception e)
    {
    	System.out.println("Unable to parse Y axis date value " + yValue);
    }


    // With the default XYSeries settings, points stay sorted by x and repeated x values are
    // allowed.
    series.add(x, y);
  }

  /**
   * Numeric variant used by the Tcl setXYValue command and by addXYSeries. Unlike the string
   * variant, it does not translate the series name.
   */
  public void setXYValue(XYSeriesCollection dataset, String seriesName,
      double x, double y)
  {
    XYSeries series = null;
    for (int i = 0; i < dataset.getSeriesCount(); i++)
    {
      String name = (String)dataset.getSeriesKey(i);
      if (name.equalsIgnoreCase(seriesName))
      {
        series = dataset.getSeries(i);
        break;
      }
    }
    if (series == null)
    {
      series = new XYSeries(seriesName);
      dataset.addSeries(series);
    }
    series.add(x, y);
  }

  /**
   * Builds the renderer for one category dataset, attaches the dataset and renderer at
   * dataSetIndex, gives each series a style slot, and installs new domain and range axes at the
   * given axis indices. Types without a case here, such as the multiple-pie types, leave the plot
   * untouched.
   */
  private void createChart(int chartTypeVal, CategoryPlot plot,
      DefaultCategoryDataset dataset, int dataSetIndex, int useDomainAxis,
      int useRangeAxis)
  {
    Object o = null;
    boolean useGradient = false;

    switch (chartTypeVal)
    {
      case BAR_TYPE:
        o = new BarRenderer();
        useGradient = true;
        break;
      case BAR_3D_TYPE:
        o = new BarRenderer3D();
        break;
      case AREA_TYPE:
        o = new AreaRenderer();
        useGradient = true;
        break;
      case LINE_TYPE:
        o = new LineAndShapeRenderer();
        break;
      case WATERFALL_TYPE:
        o = new WaterfallBarRenderer();
        break;
      case STACKED_AREA_TYPE:
        o = new StackedAreaRenderer();
        break;
      case STACKED_BAR_TYPE:
        o = new StackedBarRenderer();
        useGradient = true;
        break;
      case STACKED_BAR_3D_TYPE:
        o = new StackedBarRenderer3D();
        break;
      case LINE_3D_TYPE:
        o = new LineRenderer3D();
        break;
    }
    if (o != null)
    {
      int seriesCount;

      ((CategoryItemRenderer)o)
          .setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
      ((CategoryItemRenderer)o)
          .setItemLabelGenerator(new StandardCategoryItemLabelGenerator());
      ((CategoryItemRenderer)o).setBaseItemLabelsVisible(showLabels);
      // Dataset and renderer share one index, which is how each later dataset on the same plot
      // gets its own renderer and colours.
      plot.setDataset(dataSetIndex, dataset);
      plot.setRenderer(dataSetIndex, (CategoryItemRenderer)o);

      // assign the colours
      seriesCount = dataset.getRowCount();
      if (seriesCount == 0)
        seriesCount = 1;
      for (int idx = 0; idx < seriesCount; idx++)
      {
        // Slots are numbered across all datasets of the plot. currentSeries counts the slots
        // already used, so a second dataset's first series takes the slot after the first
        // dataset's last.
        SeriesSettings serSet = getSeriesSetting(currentSeries + idx);

        if (useGradient)
        {
          GradientPaint gp0 = new GradientPaint(0.0f, 0.0f, serSet.primaryColour, 0.0f, 0.0f,
              serSet.secondaryColour);
          ((CategoryItemRenderer)o).setSeriesPaint(idx, gp0);
        }
        else
          ((CategoryItemRenderer)o).setSeriesPaint(idx, serSet.primaryColour);
      }
      // Advances the shared counter; drawChart and parseStatusString reset it to 0 before each new
      // plot.
      currentSeries += seriesCount;
      // A new domain axis is built for every dataset and set at useDomainAxis. All callers pass 0,
      // so the axis from the last dataset built is the one that remains.
      CategoryAxis domainAxis = new CategoryAxis(XAxisLabel);
      // "Vertical" turns category labels by 90 degrees and "45" by 45, compared ignoring case; any
      // other value keeps the axis default.
      if (XAxisLabelAngle != null)
      {
        if (XAxisLabelAngle.equalsIgnoreCase("Vertical"))
          domainAxis
              .setCategoryLabelPositions(CategoryLabelPositions.UP_90);
        else if (XAxisLabelAngle.equalsIgnoreCase("45"))
          domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_45);
      }
      plot.setDomainAxis(useDomainAxis, domainAxis);

      NumberAxis rangeAxis;
      // Probability plots get a ProbabilityPlotNumberAxis whose auto range need not include zero.
      // Other category charts always include zero, so bars and areas rise from the baseline.
      if (isProbabilityPlot())
      {
        rangeAxis = new ProbabilityPlotNumberAxis(YAxisLabel);
        rangeAxis.setAutoRangeIncludesZero(false);
      }
      else
      {
        rangeAxis = new NumberAxis(YAxisLabel);
        rangeAxis.setAutoRangeIncludesZero(true);
      }
      // Only "Vertical" turns range tick labels vertical; any other non-null value explicitly sets
      // them horizontal.
      if (YAxisLabelAngle != null)
      {
        if (YAxisLabelAngle.equalsIgnoreCase("Vertical"))
          rangeAxis.setVerticalTickLabels(true);
        else
          rangeAxis.setVerticalTickLabels(false);
      }
      plot.setRangeAxis(useRangeAxis, rangeAxis);
      plot.setOrientation(PlotOrientation.VERTICAL);
    }
  }

  /**
   * Maps a running series index to an entry of seriesSettings. When histogramType is set, some
   * types pin series to fixed slots: type 1 always uses slot 1, type 8 always slot 2, type 9 sends
   * index 0 to slot 1 and every other index to slot 2, type 10 moves index 1 to slot 2, and type
   * 12 moves index 0 to slot 2. Other types keep the index.
   */
  private SeriesSettings getSeriesSetting(int idx)
  {
    int datasetIndex = idx;

    // maps the series index onto a style slot according to the histogram type
    if (histogramType >= 0)
    {
      switch (histogramType)
      {
        case 1:
          datasetIndex = 1;
          break;
        case 8:
          datasetIndex = 2;
          break;
        case 9:
          if ((datasetIndex == 0))
            datasetIndex = 1;
          else
            datasetIndex = 2;
          break;
        case 10:
          if (datasetIndex == 1)
            datasetIndex = 2;
          break;
        case 12:
          if(datasetIndex == 0)
            datasetIndex = 2;
          break;
      }
    }

    // Indices past the end wrap by modulo; with the four default slots, index 5 maps to 5 % 4 = 1.
    // The list has to be non-empty here, or the modulo divides by zero.
    if (seriesSettings.size() <= datasetIndex)
      datasetIndex %= seriesSettings.size();

    return seriesSettings.elementAt(datasetIndex);
  }

  /**
   * XY counterpart of the category createChart. It picks a renderer by type and styles each series
   * from its slot (paint, marker shape, stroke, label font). It then sets tooltips, attaches the
   * dataset and renderer at dataSetIndex, and replaces the axes at the given indices. Types with
   * no case here, including polar, pie and bubble, leave the plot unchanged.
   */
  private void createChart(int chartTypeVal, XYPlot plot, XYDataset dataset,
      int dataSetIndex, int useDomainAxis, int useRangeAxis)
  {
    Object o = null;
    boolean useGradient = false;

    switch (chartTypeVal)
    {
      case STEP_XY_TYPE:
        o = new XYStepRenderer();
        break;
      case STEP_AREA_XY_TYPE:
        o = new XYStepAreaRenderer();
        useGradient = true;
        break;
      case AREA_XY_TYPE:
        o = new XYAreaRenderer();
        useGradient = true;
        break;
      case LINE_MARKER_XY_TYPE:
        o = new GuidoXYLineAndShapeRenderer(true, true);
        break;
      case LINE_XY_TYPE:
        o = new GuidoXYLineAndShapeRenderer(true, false);
        break;
      case LINE_3D_XY_TYPE:
        o = new XYLine3DRenderer();
        break;
      case TIME_SERIES_TYPE:
        o = new GuidoXYLineAndShapeRenderer(true, false);
        break;
      case BAR_XY_TYPE:
        o = new XYBarRenderer();
        useGradient = true;
        break;
      case HISTOGRAM_TYPE:
        o = new XYBarRenderer();
        useGradient = true;
        break;
      case SCATTER_TYPE:
        o = new GuidoXYLineAndShapeRenderer(false, true);
        break;
    }
    if (o != null)
    {
      int seriesCount;

      // Read before the loop. As in the category version, an empty dataset still takes one slot,
      // which is the case whenever parseXYDatasetSettings calls this before any series exist.
      seriesCount = dataset.getSeriesCount();
      ((XYItemRenderer)o).setItemLabelGenerator(labelGenerator);
      ((XYItemRenderer)o).setBaseItemLabelsVisible(showLabels);

      if (seriesCount == 0)
        seriesCount = 1;

      // assign the colours
      for (int idx = 0; idx < seriesCount; idx++)
      {
        SeriesSettings serSet = getSeriesSetting(currentSeries + idx);
        if (useGradient)
        {
          GradientPaint gp0 = new GradientPaint(0.0f, 0.0f, serSet.primaryColour, 0.0f, 0.0f,
              serSet.secondaryColour);

          ((XYItemRenderer)o).setSeriesPaint(idx, gp0);
        }
        else
          ((XYItemRenderer)o).setSeriesPaint(idx, serSet.primaryColour);

        // A slot with no symbol clears the series shape. Otherwise the shape is rebuilt through
        // VGChartStyleEditor from the symbol's name and size.
        if (serSet.symbol == null)
          ((XYItemRenderer)o).setSeriesShape(idx, null);
        else
          ((XYItemRenderer)o).setSeriesShape(idx, VGChartStyleEditor.getShape(
              serSet.symbol.getName(), serSet.symbol.getSymbolSize())
              .getShape());
        ((XYItemRenderer)o).setSeriesStroke(idx, serSet.stroke);
        ((XYItemRenderer)o).setItemLabelFont(serSet.font);
        // The label font is set on the whole renderer at each pass, so the last series' slot font
        // is the one left. For the three line-based types, each slot's lines flag decides whether
        // that series draws lines. When the slot has a symbol, shape filling follows the symbol
        // and shapes are shown only for LINE_MARKER_XY_TYPE.
        if ((chartTypeVal == LINE_XY_TYPE) || (chartTypeVal == LINE_MARKER_XY_TYPE) || 
            (chartTypeVal == TIME_SERIES_TYPE))
        {
          ((GuidoXYLineAndShapeRenderer)o).setSeriesLinesVisible(idx, serSet.lines);
          if (serSet.symbol != null)
          {
            ((GuidoXYLineAndShapeRenderer)o).setSeriesShapesFilled(idx, serSet.symbol.getFill());
            ((GuidoXYLineAndShapeRenderer)o).setSeriesShapesVisible(idx, chartTypeVal == LINE_MARKER_XY_TYPE);
          }
        }
      }
      // Moves the shared counter past this dataset's series so the next dataset on the plot picks
      // up fresh slots.
      currentSeries += seriesCount;

      // Date and datetime X axes get the time-series tooltip generator, which formats x as a date;
      // every other format shows plain numbers.
      if (!XAxisType.equalsIgnoreCase("date")
          && !XAxisType.equalsIgnoreCase("datetime"))
        ((XYItemRenderer)o).setBaseToolTipGenerator(new StandardXYToolTipGenerator());
      else
      {
        new StandardXYToolTipGenerator();
        ((XYItemRenderer)o)
            .setBaseToolTipGenerator(StandardXYToolTipGenerator
                .getTimeSeriesInstance());
      }
      plot.setDataset(dataSetIndex, dataset);
      plot.setRenderer(dataSetIndex, (XYItemRenderer)o);

      ValueAxis o1;
      // Only the format "date", ignoring case, gives a DateAxis, and "datetime" falls through to
      // the later branches. A non-Normal log scale yields a GuidoLogAxis, switched to natural logs
      // for LogNatural. Otherwise the axis is a NumberAxis that does not force zero into its
      // range.
      if (XAxisType.equalsIgnoreCase("date"))
        o1 = new DateAxis(XAxisLabel);
      else if (logXAxisScale != GuidoLogAxis.GuidoLogAxisScale.Normal)
      {
        GuidoLogAxis gla = new GuidoLogAxis(XAxisLabel);
        o1 = gla;
        if (logXAxisScale == GuidoLogAxis.GuidoLogAxisScale.LogNatural)
          gla.setLogNatural(true);
      }
      else
      {
        NumberAxis na = new NumberAxis(XAxisLabel);
        na.setAutoRangeIncludesZero(false);
        o1 = na;
      }
      if (XAxisLabelAngle != null)
      {
        if (XAxisLabelAngle.equalsIgnoreCase("Vertical"))
          o1.setVerticalTickLabels(true);
        else
          o1.setVerticalTickLabels(false);
      }
      plot.setDomainAxis(useDomainAxis, o1);

      // The range axis is chosen in priority order: date, then probability plot, then log scale,
      // then a NumberAxis that always includes zero.
      ValueAxis o2;
      if (YAxisType.equalsIgnoreCase("date"))
        o2 = new DateAxis(YAxisLabel);
      else if (isProbabilityPlot())
      {
        ProbabilityPlotNumberAxis ppna = new ProbabilityPlotNumberAxis(
            YAxisLabel);
        ppna.setAutoRangeIncludesZero(false);
        o2 = ppna;
      }
      else if (logYAxisScale != GuidoLogAxis.GuidoLogAxisScale.Normal)
      {
        GuidoLogAxis gla = new GuidoLogAxis(YAxisLabel);
        o2 = gla;
        if (logYAxisScale == GuidoLogAxis.GuidoLogAxisScale.LogNatural)
          gla.setLogNatural(true);
      }
      else
      {
        NumberAxis na = new NumberAxis(YAxisLabel);
        na.setAutoRangeIncludesZero(true);
        o2 = na;
      }
      if (YAxisLabelAngle != null)
      {
        if (YAxisLabelAngle.equalsIgnoreCase("Vertical"))
          o2.setVerticalTickLabels(true);
        else
          o2.setVerticalTickLabels(false);
      }
      plot.setRangeAxis(useRangeAxis, o2);
      plot.setOrientation(PlotOrientation.VERTICAL);
    }
  }
  
  /**
   * Log scale choice for each axis. It is reset to Normal at the start of every parseChartSettings
   * call and filled from its XaxisType and YaxisType keys.
   */
  GuidoLogAxis.GuidoLogAxisScale logXAxisScale;
  GuidoLogAxis.GuidoLogAxisScale logYAxisScale;

  SimpleDateFormat dateTimeFormatter;
  SimpleDateFormat dateFormatter;

  /**
   * The panel currently shown, or null. drawChart and clearChart dispose and replace it, and every
   * status command that edits the live chart acts on it.
   */
  public GuidoChartPanel masterChart;

  /**
   * Legend taken off by the toggleLegend command and kept so the next toggle can put the same
   * object back; null while no legend is stored.
   */
  LegendTitle hiddenLegendStore;

  /**
   * Shared by every XY renderer built here. addXYSeries records one label per point under the
   * series name, clearing that series' earlier labels first.
   */
  CustomXYItemLabelGenerator labelGenerator = new CustomXYItemLabelGenerator();
  /**
   * Axis lower bounds (origin) and upper bounds (extent) from the setOrigin and setExtent
   * commands. Each holds either nothing or exactly [x, y], and once set they are reapplied to
   * every later chart built by newChart.
   */
  Vector<Double> origin = new Vector<Double>();
  Vector<Double> extent = new Vector<Double>();
  /**
   * Code from the status "type" token. It drives getSeriesSetting's slot mapping and the
   * isProbabilityPlot and isScatterDiagram tests; -1 means unset.
   */
  int histogramType;
  
  /**
   * Adds one bin whose count is set directly. The bin includes its start and excludes its end, so
   * adjacent bins such as [0, 1) and [1, 2) do not overlap. SimpleHistogramDataset throws when a
   * new bin overlaps an existing one.
   */
  private void AddHistogramBin(SimpleHistogramDataset ds, double start, 
                               double end, int count)
  {
    SimpleHistogramBin bin = new SimpleHistogramBin(start, end, true, false);
    bin.setItemCount(count);
    ds.addBin(bin);
  }

  /**
   * Builds a single-plot chart from the default datasets according to chartType, for the Tcl
   * drawChart command. The category and XY families go through createChart with dataset, renderer
   * and axis index 0. Pie, multiple pie, polar and bubble types use ChartFactory directly. An
   * unknown type leaves chart null, so nothing is shown.
   */
  private void drawChart()
  {
    JFreeChart chart = null;

    // Resets slot numbering so the first series of the new plot starts at slot 0.
    currentSeries = 0;
    switch (chartType)
    {
      case BAR_TYPE:
      case BAR_3D_TYPE:
      case AREA_TYPE:
      case LINE_TYPE:
      case WATERFALL_TYPE:
      case STACKED_AREA_TYPE:
      case STACKED_BAR_TYPE:
      case STACKED_BAR_3D_TYPE:
      case LINE_3D_TYPE:
      {
        CategoryPlot plot = new CategoryPlot();
        createChart(chartType, plot, defaultCategoryDataset, 0, 0, 0);
        // Category charts take the X flag for domain gridlines and the Y flag for range gridlines.
        plot.setDomainGridlinesVisible(XGridVisible);
        plot.setRangeGridlinesVisible(YGridVisible);

        chart = new JFreeChart(chartTitle, JFreeChart.DEFAULT_TITLE_FONT,
            plot, showLegend());
      }
        break;
      case MULTIPLE_PIE_TYPE:
        // TableOrder.BY_ROW draws one pie per dataset row, each slicing that row's categories.
        chart = ChartFactory.createMultiplePieChart(chartTitle,
            defaultCategoryDataset, TableOrder.BY_ROW, showLegend(), false, false);
        break;
      case MULTIPLE_PIE_3D_TYPE:
        chart = ChartFactory.createMultiplePieChart3D(chartTitle,
            defaultCategoryDataset, TableOrder.BY_ROW, showLegend(), true, false);
        break;
      case AREA_XY_TYPE:
      case LINE_XY_TYPE:
      case LINE_MARKER_XY_TYPE:
      case LINE_3D_XY_TYPE:
      case BAR_XY_TYPE:
      case SCATTER_TYPE:
      case TIME_SERIES_TYPE:
      case STEP_AREA_XY_TYPE:
      case STEP_XY_TYPE:
      {
        XYPlot plot = new XYPlot();
        createChart(chartType, plot, defaultXYDataset, 0, 0, 0);
        plot.setRangeGridlinesVisible(XGridVisible);
        plot.setDomainGridlinesVisible(YGridVisible);

        chart = new JFreeChart(chartTitle, JFreeChart.DEFAULT_TITLE_FONT,
            plot, showLegend());
      }
        break;
      case POLAR_TYPE:
        chart = ChartFactory.createPolarChart(chartTitle, defaultXYDataset,
            showLegend(), true, false);
        break;
      case PIE_TYPE:
        chart = ChartFactory.createPieChart(chartTitle, defaultPieDataset, showLegend(),
            true, false);
        break;
      case PIE_3D_TYPE:
        chart = ChartFactory.createPieChart3D(chartTitle, defaultPieDataset, showLegend(),
            true, false);
        break;
      case BUBBLE_TYPE:
        chart = ChartFactory.createBubbleChart(chartTitle, XAxisLabel,
            YAxisLabel, defaultXYZDataset, PlotOrientation.VERTICAL,
            showLegend(), true, false);
        break;
      case HISTOGRAM_TYPE:
      {
        XYPlot plot = new XYPlot();
        SimpleHistogramDataset ds = new SimpleHistogramDataset("Frequency");
        int[] values = new int[] {
            60, 33, 17, 24, 14,
            9, 5, 5, 3, 0, 
            1, 0, 0, 1 };
        // Fourteen built-in counts are spread evenly over 0 to 10. increment = 10 / 14 ≈ 0.714, so
        // the bins run [0, 0.714), [0.714, 1.429) and so on up to 10.
        double increment = 10.0 / values.length;
        double start = 0.0;
        double end = increment;
        
        // Renderer and axes are attached while the dataset is still empty. configureRangeAxes and
        // configureDomainAxes below then make the axes recompute their ranges from the bins just
        // added.
        createChart(chartType, plot, ds, 0, 0, 0);
        plot.setRangeGridlinesVisible(XGridVisible);
        plot.setDomainGridlinesVisible(YGridVisible);
        // With bin-size adjustment off, each bar's height is the raw count rather than the count
        // divided by the bin width.
        ds.setAdjustForBinSize(false);
        for (int i = 0; i < values.length; i++)
        {
          AddHistogramBin(ds, start, end, values[i]);
          start += increment;
          end += increment;
        }
        plot.configureRangeAxes();
        plot.configureDomainAxes();
        
        chart = new JFreeChart(chartTitle, JFreeChart.DEFAULT_TITLE_FONT,
            plot, showLegend());
      }
        break;
    }
    if (chart != null)
      drawChart(chart);
  }

  /**
   * Wraps the chart in a new mouse-zoomable GuidoChartPanel, disposes the previous panel and makes
   * the new one masterChart at once, then swaps the visible contents on the event thread. Because
   * masterChart changes immediately, status commands handled after this call already edit the new
   * chart, even before it is on screen.
   */
  public void drawChart(final JFreeChart chart)
  {
    if (chart != null)
    {
      final GuidoChartPanel chtPanel = new GuidoChartPanel(chart);
      chtPanel.setBorder(BorderFactory.createEtchedBorder());
      // Mouse drags zoom both axes, and the false argument draws the zoom rectangle as an outline
      // without a fill.
      chtPanel.setMouseZoomable(true, false);
      if ( masterChart != null )
        masterChart.dispose();
      masterChart = chtPanel;

      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          // Runs after the current event finishes. The layout is reset to BorderLayout so the
          // chart fills the whole panel.
          GuidoChart.this.removeAll();
          GuidoChart.this.setLayout(new BorderLayout());
          GuidoChart.this.add(chtPanel, BorderLayout.CENTER);
          // Climbs to the topmost ancestor of the new panel, and the enclosing window is then
          // asked to lay out again so the chart gets its size. windowForComponent is checked
          // before validate because the chart may not be in a window yet.
          Container parent = chtPanel.getParent();
          Container useParent = parent;
          while ( parent != null )
          {
            useParent = parent;
            parent = parent.getParent();
          }
          if ( ( useParent != null ) && ( parent instanceof GuidoForm ) )
            SwingUtilities.windowForComponent(GuidoChart.this).pack();
          else
          if ( SwingUtilities.windowForComponent(GuidoChart.this) != null )
            SwingUtilities.windowForComponent(GuidoChart.this).validate();
          // In the statistics context the new panel's maintainLayout is run with the context name
          // once it is in place.
          if ( (chartContext != null) && chartContext.equals("statistics") )
            masterChart.maintainLayout(chartContext);
        }
      });
    }
    else
      Messager.warning("Unknown Chart Type");
  }


  /**
   * Dispatches any custom commands that have been added to Guido, or
   * signatures that have been overridden.
   *
   * @see GuidoObjectHelper
   */
  public void cmdProc(Interp interp, TclObject argv[]) throws TclException
  {
    // Chart methods are tried first, so they take precedence over generic object, container and
    // callback methods of the same name. The first handler that claims the command ends the
    // dispatch.
    String cmd = argv[1].toString();

    if (processChartMethods(interp, argv) || GuidoObjectHelper.processObjectMethods(interp, argv, this) ||
        GuidoContainerHelper.processContainerMethods(interp, argv, this) ||
        GuidoEventHandler.processCallbackMethods(interp, argv, this))
      return;
    throw new GuidoUnknownMethodException(interp, "GuidoPanel", getName(), cmd);
  }

  public void setLegend(boolean legend)
  {
    showLegend = legend;
  }

  /**
   * Read when each chart is built; toggleLegend keeps it in step with the live chart.
   */
  public boolean showLegend()
  {
    return showLegend;
  }

  /**
   * Any axis name other than X, in any case, sets the Y format.
   */
  public void setAxisType(String axis, String axisType)
  {
    if (axis.equalsIgnoreCase("X"))
      XAxisType = axisType;
    else
      YAxisType = axisType;
  }

  /**
   * The stored labels are read by createChart and by the bubble chart in drawChart.
   * parseXYDatasetSettings and parseCatDatasetSettings also route their XAxisLabel and YAxisLabel
   * keys through here.
   */
  public void setAxisLabel(String axis, String label)
  {
    if (label != "")
      label = handler.getTranslation(label);

    if (axis == "X")
      XAxisLabel = label;
    else
      YAxisLabel = label;
  }

  /**
   * Values are kept as given and interpreted only when createChart builds axes: "Vertical" for
   * either axis, and "45" for the category domain axis.
   */
  public void setAxisLabelAngle(String axis, String angle)
  {
    if (axis.equalsIgnoreCase("X"))
      XAxisLabelAngle = angle;
    else
      YAxisLabelAngle = angle;
  }

  /**
   * An empty axis name sets both grids, "X" or "Y" sets one, and any other name changes neither.
   */
  public void setGridVisible(String axis, boolean visible)
  {
    if ((axis.length() == 0) || axis.equalsIgnoreCase("X"))
      XGridVisible = visible;
    if ((axis.length() == 0) || axis.equalsIgnoreCase("Y"))
      YGridVisible = visible;
  }

  public void setDisplayValues(boolean visible)
  {
    displayValues = visible;
  }

  /**
   * Static, so the choice applies to all charts at once.
   */
  public static void setUseSimpleContextMenu(boolean useSimple)
  {
    useSimpleContextMenu = useSimple;
  }

  public static boolean getUseSimpleContextMenu()
  {
    return useSimpleContextMenu;
  }
  
  /**
   * The title is used by every chart built afterwards. parseChartSettings' title key also writes
   * chartTitle, but directly and without translation.
   */
  public void setChartTitle(String title)
  {
    if (title != "")
      title = handler.getTranslation(title);
    chartTitle = title;
  }

  public String getChartTitle()
  {
    return chartTitle;
  }

  /**
   * Returns whether the layout style of GuidoCharts is set to tiled.
   *
   * @return true if the layout style of GuidoCharts is set to tiles,
   *  otherwise false.
   */
  public boolean getTiling()
  {
    return tiling;
  }

  /**
   * Returns the presentation style of GuidoCharts.
   * @return the presentation style of GuidoCharts.
   */
  public ChartLayout getChartPresentationStyle()
  {
    return layout;
  }

  /**
   * Set whether the layout style of GuidoCharts is set to tiled.
   * @param tiling whether the layout style of GuidoCharts is set to tiles,
   */
  public void setTiling(final boolean tiling)
  {
    // The field is written on the event thread, so a getTiling call made right after this may
    // still return the previous value.
    final GuidoChart theChart = this;
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        theChart.tiling = tiling;
      }
    });
  }

  /**
   * Deferred to the event thread like setTiling, with the same delay before
   * getChartPresentationStyle sees the change.
   */
  public void setChartPresentationStyle(final ChartLayout usedLayout)
  {
    final GuidoChart theChart = this;
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        theChart.layout = usedLayout;
      }
    });
  }

  /**
   * Maps a chart type name, ignoring case, to its code; for example, "3d pie" gives PIE_3D_TYPE
   * (41), and an unlisted name gives UNKNOWN_TYPE (-1). Used for the Tcl setChartType command and
   * for SeriesType keys in dataset settings.
   */
  public int getChartType(String chartTypeStr)
  {
    int chartType;

    if (chartTypeStr.equalsIgnoreCase("Bar"))
      chartType = BAR_TYPE;
    else if (chartTypeStr.equalsIgnoreCase("3D Bar"))
      chartType = BAR_3D_TYPE;
    else if (chartTypeStr.equalsIgnoreCase("Area"))
      chartType = AREA_TYPE;
    else if (chartTypeStr.equalsIgnoreCase("Line"))
      chartType = LINE_TYPE;
    else if (chartTypeStr.equalsIgnoreCase("Waterfall"))
      chartType = WATERFALL_TYPE;
    else if (chartTypeStr.equalsIgnoreCase("Multiple Pie"))
      chartType = MULTIPLE_PIE_TYPE;
    else if (chartTypeStr.equalsIgnoreCase("3D Multiple Pie"))
      chartType = MULTIPLE_PIE_3D_TYPE;
    else if (chartTypeStr.equalsIgnoreCase("Stacked Area"))
      chartType = STACKED_AREA_TYPE;
    else if (chartTypeStr.equalsIgnoreCase("Stacked Bar"))
      chartType = STACKED_BAR_TYPE;
    else if (chartTypeStr.equalsIgnoreCase("3D Stacked Bar"))
      chartType = STACKED_BAR_3D_TYPE;
    else if (chartTypeStr.equalsIgnoreCase("Area XY"))
      chartType = AREA_XY_TYPE;
    else if (chartTypeStr.equalsIgnoreCase("Line XY"))
      chartType = LINE_XY_TYPE;
    else if (chartTypeStr.equalsIgnoreCase("Line Marker XY"))
      chartType = LINE_MARKER_XY_TYPE;
    else if (chartTypeStr.equalsIgnoreCase("Polar"))
      chartType = POLAR_TYPE;
    else if (chartTypeStr.equalsIgnoreCase("Scatter"))
      chartType = SCATTER_TYPE;
    else if (chartTypeStr.equalsIgnoreCase("Time Series"))
      chartType = TIME_SERIES_TYPE;
    else if (chartTypeStr.equalsIgnoreCase("Step Area XY"))
      chartType = STEP_AREA_XY_TYPE;
    else if (chartTypeStr.equalsIgnoreCase("Step XY"))
      chartType = STEP_XY_TYPE;
    else if (chartTypeStr.equalsIgnoreCase("Pie"))
      chartType = PIE_TYPE;
    else if (chartTypeStr.equalsIgnoreCase("3D Pie"))
      chartType = PIE_3D_TYPE;
    else if (chartTypeStr.equalsIgnoreCase("Bubble"))
      chartType = BUBBLE_TYPE;
    else if (chartTypeStr.equalsIgnoreCase("3D Line XY"))
      chartType = LINE_3D_XY_TYPE;
    else if (chartTypeStr.equalsIgnoreCase("Bar XY"))
      chartType = BAR_XY_TYPE;
    else if (chartTypeStr.equalsIgnoreCase("Histogram"))
      chartType = HISTOGRAM_TYPE;
    else if (chartTypeStr.equalsIgnoreCase("3D Line"))
      chartType = LINE_3D_TYPE;
    else
      chartType = UNKNOWN_TYPE;
    return chartType;
  }

  /**
   * Handles the chart-specific Tcl methods and returns false for any other name so cmdProc can try
   * the generic helpers. argv[0] is the object command and argv[1] the method, so a method with
   * one argument needs argv.length 3; a wrong count throws GuidoInvalidSignatureException.
   */
  private boolean processChartMethods(Interp interp, TclObject[] argv) throws TclException
  {
    boolean processed = true;
    String cmd = argv[1].toString();

    if (cmd.equals("setStatusItem"))
    {
      if (argv.length != 3)
        throw new GuidoInvalidSignatureException(interp,
            "setStatusItem", getType(),
            getName(), Guido.getMethodSignature("setStatusItem"));
      setStatusItem(argv[2].toString());
    }
    else if (cmd.equals("drawChart"))
    {
      if (argv.length != 2)
        throw new GuidoInvalidSignatureException(interp,
            "drawChart", getType(),
            getName(), Guido.getMethodSignature("drawChart"));
      drawChart();
    }
    else if (cmd.equals("clearChart"))
      clearChart(true);
    else if (cmd.equals("setChartType"))
    {
      if (argv.length != 3)
        throw new GuidoInvalidSignatureException(interp,
            "setChartType", getType(),
            getName(), Guido.getMethodSignature("setChartType"));
      String chartTypeStr = argv[2].toString();
      // Only stores the code. Nothing is drawn until drawChart is called, and an unknown name
      // stores -1, so drawChart then shows nothing.
      chartType = getChartType(chartTypeStr);
    }
    else if (cmd.equals("setLegend"))
    {
      if (argv.length != 3)
        throw new GuidoInvalidSignatureException(interp,
            "setChartType", getType(),
            getName(), Guido.getMethodSignature("setChartType"));
      setLegend(Guido.stringToBoolean(interp, argv[2].toString()));
    }
    else if (cmd.equals("setXAxisLabel"))
    {
      if (argv.length != 3)
        throw new GuidoInvalidSignatureException(interp,
            "setChartType", getType(),
            getName(), Guido.getMethodSignature("setChartType"));
      setAxisLabel("X", argv[2].toString());
    }
    else if (cmd.equals("setYAxisLabel"))
    {
      if (argv.length != 3)
        throw new GuidoInvalidSignatureException(interp,
            "setChartType", getType(),
            getName(), Guido.getMethodSignature("setChartType"));
      setAxisLabel("Y", argv[2].toString());
    }
    else if (cmd.equals("setXAxisLabelAngle"))
    {
      if (argv.length != 3)
        throw new GuidoInvalidSignatureException(interp,
            "setXAxisLabelAngle", getType(),
            getName(), Guido.getMethodSignature("setXAxisLabelAngle"));
      setAxisLabelAngle("X", argv[2].toString());
    }
    else if (cmd.equals("setYAxisLabelAngle"))
    {
      if (argv.length != 3)
        throw new GuidoInvalidSignatureException(interp,
            "setYAxisLabelAngle", getType(),
            getName(), Guido.getMethodSignature("setYAxisLabelAngle"));
      setAxisLabelAngle("Y", argv[2].toString());
    }
    else if (cmd.equals("setGridVisible"))
    {
      // Two forms are accepted: "setGridVisible bool" sets both grids through the empty axis name,
      // and "setGridVisible axis bool" sets one.
      if (argv.length == 3)
        setGridVisible("", Guido.stringToBoolean(interp, argv[2].toString()));
      else if (argv.length == 4)
        setGridVisible(argv[2].toString(), Guido.stringToBoolean(interp,
            argv[3].toString()));
      else
        throw new GuidoInvalidSignatureException(interp,
            "setGridVisible", getType(),
            getName(), Guido.getMethodSignature("setGridVisible"));
    }
    else if (cmd.equals("setValuesVisible"))
    {
      if (argv.length != 3)
        throw new GuidoInvalidSignatureException(interp,
            "setValuesVisible", getType(),
            getName(), Guido.getMethodSignature("setValuesVisible"));
      setDisplayValues(Guido.stringToBoolean(interp, argv[2].toString()));
    }
    else if (cmd.equals("setSimpleChartContextMenu"))
    {
      if (argv.length != 3)
        throw new GuidoInvalidSignatureException(interp,
            "setSimpleChartContextMenu", getType(),
            getName(), Guido.getMethodSignature("setSimpleChartContextMenu"));
      setUseSimpleContextMenu(Guido.stringToBoolean(interp, argv[2].toString()));
    }
    else if (cmd.equals("setChartTitle"))
    {
      if (argv.length != 3)
        throw new GuidoInvalidSignatureException(interp,
            "setChartType", getType(),
            getName(), Guido.getMethodSignature("setChartType"));
      setChartTitle(argv[2].toString());
    }
    else if (cmd.equals("setCategoryValue"))
    {
      if (argv.length != 5)
        throw new GuidoInvalidSignatureException(interp,
            "setChartType", getType(),
            getName(), Guido.getMethodSignature("setChartType"));
      // Values go into the default datasets read by drawChart(); these commands do not touch a
      // chart built by parseStatusString.
      setCategoryValue(defaultCategoryDataset, argv[2].toString(),
          argv[3].toString(), TclDouble.get(interp, argv[4]));
    }
    else if (cmd.equals("setXYValue"))
    {
      if (argv.length != 5)
        throw new GuidoInvalidSignatureException(interp,
            "setChartType", getType(),
            getName(), Guido.getMethodSignature("setChartType"));
      // Numeric coordinates under an untranslated series name. setXYDateValue passes strings
      // instead so they can be parsed as dates by the current axis formats.
      setXYValue(defaultXYDataset, argv[2].toString(),
          TclDouble.get(interp, argv[3]),
          TclDouble.get(interp, argv[4]));
    }
    else if (cmd.equals("setXAxisFormat"))
    {
      if (argv.length != 3)
        throw new GuidoInvalidSignatureException(interp,
            "setChartType", getType(),
            getName(), Guido.getMethodSignature("setChartType"));
      setAxisType("X", argv[2].toString());
    }
    else if (cmd.equals("setYAxisFormat"))
    {
      if (argv.length != 3)
        throw new GuidoInvalidSignatureException(interp,
            "setChartType", getType(),
            getName(), Guido.getMethodSignature("setChartType"));
      setAxisType("Y", argv[2].toString());
    }
    else if (cmd.equals("setXYDateValue"))
    {
      if (argv.length != 5)
        throw new GuidoInvalidSignatureException(interp,
            "setChartType", getType(),
            getName(), Guido.getMethodSignature("setChartType"));
      // The strings are parsed in setXYValue according to the current axis formats, so
      // setXAxisFormat or setYAxisFormat has to come before the values.
      setXYValue(defaultXYDataset, argv[2].toString(), argv[3].toString(),
          argv[4].toString());
    }
    else if (cmd.equals("setXYZValue"))
    {
      if (argv.length != 6)
        throw new GuidoInvalidSignatureException(interp,
            "setChartType", getType(),
            getName(), Guido.getMethodSignature("setChartType"));
      setXYZValue(argv[2].toString(),
          TclDouble.get(interp, argv[3]),
          TclDouble.get(interp, argv[4]),
          TclDouble.get(interp, argv[5]));
    }
    else if (cmd.equals("setPieValue"))
    {
      if (argv.length != 4)
        throw new GuidoInvalidSignatureException(interp,
            "setChartType", getType(),
            getName(), Guido.getMethodSignature("setChartType"));
      setPieValue(argv[2].toString(),
          TclDouble.get(interp, argv[3]));
    }
    else
      processed = false;
    return processed;
  }

  /**
   * Maps "XY" or "Category", ignoring case, to a plot code; anything else gives -1, for which
   * getPlot returns null.
   */
  private int getPlotType(final String plotType)
  {
    int return_code = 0;

    if (plotType.equalsIgnoreCase("XY"))
      return_code = PLOT_TYPE_XY;
    else if (plotType.equalsIgnoreCase("Category"))
      return_code = PLOT_TYPE_CATEGORY;
    else
      return_code = UNKNOWN_TYPE;
    return return_code;
  }

  /**
   * Splits at the first '=': "a=b=c" gives "a" here and "b=c" from getSecondOfPair, which lets
   * nested key=value specs be peeled one level at a time. Without an '=', both halves are empty.
   */
  public String getFirstOfPair(final String value)
  {
    final int index = value.indexOf("=");
    if (index >= 0)
      return value.substring(0, index);
    else
      return "";
  }

  public String getSecondOfPair(final String value)
  {
    final int index = value.indexOf("=");
    if (index >= 0)
      return value.substring(index + 1);
    else
      return "";
  }

  /**
   * Returns a new empty XYPlot or CategoryPlot, or null for an unknown code, in which case
   * parseStatusString skips building the chart.
   */
  private Plot getPlot(final int plotType)
  {
    Plot return_plot = null;

    switch (plotType)
    {
      case PLOT_TYPE_XY:
        return_plot = new XYPlot();
        break;
      case PLOT_TYPE_CATEGORY:
        return_plot = new CategoryPlot();
        break;
    }
    return return_plot;
  }

  /**
   * Reads '|'-separated key=value chart settings, matching keys ignoring case and ignoring unknown
   * keys. title sets chartTitle as given and chartType picks the plot kind. XaxisType and
   * YaxisType name a log scale and fall back to Normal when the value is not a GuidoLogAxisScale
   * constant. Returns a new empty plot, or null when no valid chartType was given.
   */
  public Plot parseChartSettings(final String settings)
  {
    int plotType = UNKNOWN_TYPE;

    // Reset first so a scale from a previous chart does not carry over when these settings omit
    // it.
    logXAxisScale = GuidoLogAxis.GuidoLogAxisScale.Normal;
    logYAxisScale = GuidoLogAxis.GuidoLogAxisScale.Normal;

    final StringTokenizer strTok = new StringTokenizer(settings, "|");
    while (strTok.hasMoreTokens())
    {
      final String nextToken = strTok.nextToken();
      final String first = getFirstOfPair(nextToken);
      final String second = getSecondOfPair(nextToken);

      if (first.equalsIgnoreCase("title"))
        chartTitle = second;
      else if (first.equalsIgnoreCase("chartType"))
        plotType = getPlotType(second);
      else if (first.equalsIgnoreCase("XaxisType"))
      {
        // Enum.valueOf needs the exact constant name, case included; any other text, including an
        // empty value, falls back to Normal.
        try
        { logXAxisScale = Enum.valueOf(GuidoLogAxis.GuidoLogAxisScale.class, second); }
        catch (Exception e)
        { logXAxisScale = GuidoLogAxis.GuidoLogAxisScale.Normal; }
      }
      else if (first.equalsIgnoreCase("YaxisType"))
      {
        try
        { logYAxisScale = Enum.valueOf(GuidoLogAxis.GuidoLogAxisScale.class, second); }
        catch (Exception e)
        { logYAxisScale = GuidoLogAxis.GuidoLogAxisScale.Normal; }
      }
    }
    return getPlot(plotType);
  }

  /**
   * Configures one XY dataset from '|'-separated key=value settings, creates an empty dataset of
   * the matching kind, and attaches it with its renderer at dataSetIndex. BinWidth and Origin are
   * written into the caller's ChartSettings. Returns null, attaching nothing, when no known
   * SeriesType was given.
   */
  public AbstractIntervalXYDataset parseXYDatasetSettings(final XYPlot plot, final String settingsStr,
                                                  final int dataSetIndex, ChartSettings settings)
  {
    int seriesType = UNKNOWN_TYPE;
    String histName = "";
    
    // default
    setAxisType("X", "Numeric");
    setAxisType("Y", "Numeric");

    StringTokenizer strTok = new StringTokenizer(settingsStr, "|");
    while (strTok.hasMoreTokens())
    {
      String nextToken = strTok.nextToken();
      String first = getFirstOfPair(nextToken);
      String second = getSecondOfPair(nextToken);

      if (first.equalsIgnoreCase("SeriesType"))
        seriesType = getChartType(second);
      else if (first.equalsIgnoreCase("XAxisLabel"))
        setAxisLabel("X", second);
      else if (first.equalsIgnoreCase("YAxisLabel"))
        setAxisLabel("Y", second);
      else if (first.equalsIgnoreCase("XAxisType"))
        setAxisType("X", second);
      else if (first.equalsIgnoreCase("YAxisType"))
        setAxisType("Y", second);
      else if (first.equalsIgnoreCase("Name"))
        histName = second;
      else if (first.equalsIgnoreCase("BinWidth"))
        settings.binWidth = Double.parseDouble(second);
      else if (first.equalsIgnoreCase("Origin"))
        settings.origin = Double.parseDouble(second);
      else
        System.out.println("Unknown XY series setting " + first);
    }
    if (seriesType != UNKNOWN_TYPE)
    {
      XYDataset dataset;
      if (seriesType == HISTOGRAM_TYPE)
      {
        // A histogram series gets a SimpleHistogramDataset keyed by the Name setting. Bin-size
        // adjustment is off, so bar heights are raw counts.
        dataset = new SimpleHistogramDataset(histName);
        ((SimpleHistogramDataset)dataset).setAdjustForBinSize(false);
      }
      else
        dataset = new XYSeriesCollection();
      // createChart runs while the dataset is still empty, so it takes one slot. parseDataset
      // later adds data to this same object, which the plot already holds.
      createChart(seriesType, plot, dataset, dataSetIndex, 0, 0);
      // FORWARD draws dataset 0 first, so datasets added later are painted on top.
      plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
      // Both dataset kinds extend AbstractIntervalXYDataset, so the cast holds; parseDataset tells
      // them apart with instanceof.
      return (AbstractIntervalXYDataset)dataset;
    }
    else
      return null;
  }

  /**
   * Category counterpart of parseXYDatasetSettings. Any recognised SeriesType results in a line
   * renderer, BarWidth is accepted but ignored, and other keys are reported on standard output.
   * Returns the new empty dataset, or null when no known SeriesType was given.
   */
  public DefaultCategoryDataset parseCatDatasetSettings(final CategoryPlot plot, final String settingsStr,
      final int datasetIndex)
  {
    DefaultCategoryDataset catDataset = new DefaultCategoryDataset();
    int seriesType = UNKNOWN_TYPE;
    final StringTokenizer strTok = new StringTokenizer(settingsStr, "|");
    while (strTok.hasMoreTokens())
    {
      final String nextToken = strTok.nextToken();
      final String first = getFirstOfPair(nextToken);
      final String second = getSecondOfPair(nextToken);

      if (first.equalsIgnoreCase("SeriesType"))
        seriesType = getChartType(second);
      else if (first.equalsIgnoreCase("XAxisLabel"))
        setAxisLabel("X", second);
      else if (first.equalsIgnoreCase("YAxisLabel"))
        setAxisLabel("Y", second);
      else if (first.equalsIgnoreCase("BarWidth"))
      {
      }
      else
        System.out.println("Unknown category series setting " + first);
    }
    if (seriesType != UNKNOWN_TYPE)
    {
      createChart(LINE_TYPE, plot, catDataset, datasetIndex, 0, 0);
      plot.setDatasetRenderingOrder(DatasetRenderingOrder.FORWARD);
      return catDataset;
    }
    else
      return null;
  }

  /**
   * Adds bins from '|'-separated "start=end=count" entries and skips empty entries. A missing
   * field throws NoSuchElementException and a bad number throws NumberFormatException, both
   * reaching the caller.
   */
  public void addHistogramSeries(SimpleHistogramDataset ds,
                                 String datasetStr, ChartSettings settings)
  {
    StringTokenizer strTok = new StringTokenizer(datasetStr, "|");
    while (strTok.hasMoreTokens())
    {
      String value = strTok.nextToken();
      if (value.length() > 0)
      {
        StringTokenizer binTok = new StringTokenizer(value, "=");
        String startStr = binTok.nextToken();
        String endStr = binTok.nextToken();
        String valStr = binTok.nextToken();
        AddHistogramBin(ds, Double.parseDouble(startStr),
          Double.parseDouble(endStr), Integer.parseInt(valStr));
      }
    }
  }

  /**
   * Adds points from '|'-separated "x=y=label" entries to the named series; for example,
   * "1.5=20=peak" gives x 1.5, y 20 and label "peak".
   */
  public void addXYSeries(AbstractIntervalXYDataset ds,
      final String seriesName, final String datasetStr)
  {
    StringTokenizer strTok = new StringTokenizer(datasetStr, "|");
    labelGenerator.clear(seriesName);
    while (strTok.hasMoreTokens())
    {
      String value = strTok.nextToken();
      if (value.length() > 0)
      {
        double xVal = 0.0;
        double yVal = 0.0;

        // A value that fails to parse leaves its coordinate at 0.0, and if only y fails, x keeps
        // its parsed value. The point is still added.
        try
        {
          xVal = Double.parseDouble(getFirstOfPair(value));
          yVal = Double.parseDouble(getFirstOfPair(getSecondOfPair(value)));
        }
        catch (NumberFormatException excception)
        {
        }

        // On date axes the value is multiplied by 1000, so 1.5 becomes 1500.0, to match the
        // millisecond scale of DateAxis.
        if (XAxisType.equalsIgnoreCase("date"))
          xVal = xVal * 1000.0;
        if (YAxisType.equalsIgnoreCase("date"))
          yVal = yVal * 1000.0;

        // The cast through Object succeeds only when ds is an XYSeriesCollection; parseDataset
        // checks that before calling here.
        setXYValue((XYSeriesCollection)(Object)ds, seriesName, xVal, yVal);
        // One label is recorded per point, in arrival order, under the series name cleared at the
        // start.
        labelGenerator.add(seriesName, getSecondOfPair(getSecondOfPair(value)));
      }
    }
  }

  /**
   * Adds '|'-separated "category=value" cells to the named series. setCategoryValue translates the
   * series name, and a non-numeric value throws NumberFormatException to the caller.
   */
  public void addCategorySeries(DefaultCategoryDataset catDataset,
      final String seriesName, final String datasetStr)
  {
    StringTokenizer strTok = new StringTokenizer(datasetStr, "|");
    while (strTok.hasMoreTokens())
    {
      final String value = strTok.nextToken();
      if (value.length() > 0)
        setCategoryValue(catDataset, seriesName,
            getFirstOfPair(value), Double.parseDouble(getSecondOfPair(value)));
    }
  }

  /**
   * Fills one dataset from a ':'-separated spec. A "settings=..." token creates the dataset and
   * attaches it at datasetIndex, and every other "name=data" token adds a series to it. The
   * settings token has to come first, because series tokens go to whatever dataset exists at that
   * moment. Plots other than XY and category are ignored.
   */
  public void parseDataset(Plot plot, String datasetSpec, int datasetIndex)
  {
    int plotType = UNKNOWN_TYPE;
    DefaultCategoryDataset catDataset = null;
    AbstractIntervalXYDataset XYDataset = null;
    ChartSettings settings = new ChartSettings();

    if (plot instanceof XYPlot)
      plotType = PLOT_TYPE_XY;
    else if (plot instanceof CategoryPlot)
      plotType = PLOT_TYPE_CATEGORY;
    if (plotType != UNKNOWN_TYPE)
    {
      StringTokenizer strTok = new StringTokenizer(datasetSpec, ":");
      while (strTok.hasMoreTokens())
      {
        String nextToken = strTok.nextToken();
        String first = getFirstOfPair(nextToken);
        String second = getSecondOfPair(nextToken);

        if (first.equalsIgnoreCase("settings"))
        {
          if (plotType == PLOT_TYPE_XY)
            XYDataset = parseXYDatasetSettings((XYPlot)plot, second, datasetIndex, settings);
          else
            catDataset = parseCatDatasetSettings((CategoryPlot)plot, second,
                datasetIndex);
        }
        else
        {
          if (plotType == PLOT_TYPE_XY)
          {    
            // Anything that is not an XYSeriesCollection goes down the histogram path.
            if (XYDataset instanceof XYSeriesCollection)
              addXYSeries(XYDataset, first, second);
            else
              addHistogramSeries((SimpleHistogramDataset)(Object)XYDataset, 
                                 second, settings);
          }   
          else
            addCategorySeries(catDataset, first, second);
        }
      }
    }
  }

  /**
   * Writes the live chart to a PNG file. Either size may be empty, and an empty, zero or negative
   * size keeps the panel's current width or height, while a non-numeric one throws
   * NumberFormatException. A chart has to be showing in masterChart.
   */
  public void saveChart(final String fname, final String xSize, final String ySize)
  {
    int xpixels;
    int ypixels;

    // begin by setting pixel counts from the current chart size
    // then override with the given parameters if they are defined
    // and greater than zero.  Treat unspecified values as default.
    xpixels = getWidth();
    ypixels = getHeight();
    if (xSize.length() > 0)
    {
      final int test = Integer.parseInt(xSize);
      if (test > 0)
        xpixels = test;
    }
    if (ySize.length() > 0)
    {
      final int test = Integer.parseInt(ySize);
      if (test > 0)
        ypixels = test;
    }

    final String filename = fname;
    final int xpix = xpixels;
    final int ypix = ypixels;
    try
    {
      // After saving, reports CHART_SAVED with the title and path, then refreshes the navigator on
      // the file's folder. When the name has no parent part, the server home directory is
      // refreshed instead.
      ChartUtilities.saveChartAsPNG(new File(filename), masterChart.getChart(), xpix, ypix);
      final Vector<String> margs = new Vector<String>();
      margs.add(getChartTitle());
      margs.add(filename);
      Messager.message("CHART_SAVED", margs);
      final ClientManager cm = ClientManager.getSharedInstance();
      File refreshPath = new File(filename).getParentFile();
      if ( refreshPath == null )
      {
        final AbstractFileSystemView afsv = cm.getServerFileSystemView();
        refreshPath = afsv.getHomeDirectory();
      }
      ClientManager.refreshNavigator(refreshPath.getAbsolutePath());
    }
    catch (IOException e)
    {
    }
    catch (OutOfMemoryError oom)
    {
      // An image too large for memory is reported as a warning instead of propagating the error.
      Messager.warning("GST_IMAGE_TOO_LARGE");
    }
  }

  /**
   * Last value delivered to a StatusDefault listener created by retrieveDefault.
   */
  String statusValue;

  /**
   * Looks up a status default by registering a one-shot listener that stores the value in
   * statusValue and then unregisters itself. The method returns statusValue as it stands when
   * registerStatusItem returns. It is the looked-up value only if the update was delivered during
   * that call; otherwise it is whatever an earlier lookup left. Each call registers a new
   * listener.
   */
  public String retrieveDefault(final String field)
  {
    class StatusDefault
        implements StatusItem
    {
      public void updateStatus(String key, String value)
      {
        GuidoChart.this.statusValue = value;
        ClientManager.getSharedInstance().unRegisterStatusItem(field, this);
      }

      public void clearStatus(String key)
      {
      }
    }
    ;
    ClientManager.getSharedInstance().registerStatusItem(field, new StatusDefault());
    return statusValue;
  }

  /**
   * Interprets ';'-separated status commands, and the callers in this class run it on the event
   * thread. "newChart" consumes the tokens up to "end" to build a fresh plot, carrying over series
   * visibility, axis styling and paints from the chart it replaces, then draws it. The other
   * commands act on masterChart, and several take their argument from the next token.
   */
  public void parseStatusString(final String val)
  {
    if (val.length() > 0)
    {
      // Stays true only when no chart is being replaced. The statistics marker change and the
      // variogram slot rebuild are applied only in that case, so a redraw keeps the current slots.
      boolean newChart = true;
      boolean variogram = false;
      // One flag per renderer, which means one per dataset, taken from series 0. It is captured
      // from the old chart or built as variogram defaults, then applied to the new plot.
      Vector<Boolean> visible = new Vector<Boolean>();

      final StringTokenizer strTok = new StringTokenizer(val, ";");
      String function;
      Plot plot;
      String nextToken;
      String first;
      int datasetIndex = 0;
      int numRelations = 0;
      Paint backgroundPaint;
      Paint chartBackgroundPaint;
      Paint outlinePaint;
      Stroke outlineStroke;
      PlotOrientation orientation;
      ValueAxis xAxis;
      ValueAxis yAxis;
      boolean antiAlias;
  
      xAxis = null;
      yAxis = null;
      backgroundPaint = null;
      outlinePaint = null;
      outlineStroke = null;
      orientation = null;
      chartBackgroundPaint = null;
      antiAlias = true;
      
      while (strTok.hasMoreTokens())
      {
        function = strTok.nextToken();
        // Every command restarts slot numbering, so the datasets of a newChart plot are coloured
        // from slot 0 onward.
        currentSeries = 0;
        if (function.equalsIgnoreCase("newChart"))
        {
          plot = null;
          visible.clear();
          // When an XY chart is being replaced, its presentation is captured: per-dataset
          // visibility, axes, plot and chart paints, orientation and anti-aliasing. These are
          // applied to the new chart below.
          if (masterChart != null)
          {
            Plot masterPlot = masterChart.getChart().getPlot();
            newChart = false;
            if (masterPlot instanceof XYPlot)
            {
              int count;
              XYItemRenderer renderer;

              count = 0;
              renderer = ((XYPlot)masterPlot).getRenderer(count);
              while (renderer != null)
              {
                // A null series-visible flag means the renderer never set visibility, which counts
                // as visible.
                visible.add((renderer.getSeriesVisible(0) == null) ? true : renderer
                    .getSeriesVisible(0).booleanValue());
                count++;
                renderer = ((XYPlot)masterPlot).getRenderer(count);
              }
              xAxis = ((XYPlot)masterPlot).getDomainAxis();
              yAxis = ((XYPlot)masterPlot).getRangeAxis();
              backgroundPaint = ((XYPlot)masterPlot).getBackgroundPaint();
              outlinePaint = ((XYPlot)masterPlot).getOutlinePaint();
              outlineStroke = ((XYPlot)masterPlot).getOutlineStroke();
              orientation = ((XYPlot)masterPlot).getOrientation();
              chartBackgroundPaint = masterChart.getChart().getBackgroundPaint();
              antiAlias = masterChart.getChart().getAntiAlias();
            }
          }
          // Consumes the shared tokenizer until "end", so commands after "end" go back to the
          // outer loop. Without "end", the newChart block takes the rest of the string.
          while (strTok.hasMoreTokens())
          {
            nextToken = strTok.nextToken();
            first = getFirstOfPair(nextToken);
            if (first.equalsIgnoreCase("settings"))
            {
              plot = parseChartSettings(getSecondOfPair(nextToken));
            }
            else if (first.equalsIgnoreCase("type"))
            {
              // Ignored unless a settings token has already produced a plot.
              if (plot != null)
                histogramType = Integer.parseInt(getSecondOfPair(nextToken));
            }
            else if (first.equalsIgnoreCase("context"))
            {
              String context = getSecondOfPair(nextToken);

              setContext(context);

              // Only for the first statistics chart: slot 1's marker is replaced using the
              // cdf_marker_style and cdf_marker_size defaults, which fall back to "[]" at size 5.
              if (context.equalsIgnoreCase("statistics") && newChart)
              {
                String cdf_marker_style = "[]";
                float cdf_marker_size = 5.0f;
                boolean cdf_markers_shown = true;

                if (retrieveDefault("cdf_marker_style") != null)
                  cdf_marker_style = retrieveDefault("cdf_marker_style");
                if (retrieveDefault("cdf_marker_size") != null)
                  cdf_marker_size = Float.valueOf(retrieveDefault("cdf_marker_size"));
                if (retrieveDefault("cdf_style") != null)
                  cdf_markers_shown = retrieveDefault("cdf_style").indexOf("Markers") >= 0;

                seriesSettings.elementAt(1).symbol = VGChartStyleEditor
                    .getShape(cdf_marker_style, cdf_marker_size);
              }
            }
            else if (first.equalsIgnoreCase("numberRelations"))
              numRelations = Integer.parseInt(getSecondOfPair(nextToken));
            else if (first.equalsIgnoreCase("chartType"))
            {
              String type = getSecondOfPair(nextToken);
              setType(type);
              // getContext has to be non-null here, so a context token must come before chartType.
              // numberRelations must also come first, because the counts below use it.
              if (getContext().equalsIgnoreCase("variogram"))
              {
                // Default visibility when nothing was captured gives one entry per relation.
                // numRelations = 6, for example, gives [true, false, false, X, true, true], where
                // X is false only for a cross variogram. A list captured from the replaced chart
                // is kept as it is.
                if (visible.size() == 0)
                {
                  visible.add(true);
                  for (int idx = 0; idx < numRelations - 4; idx++)
                    visible.add(false);
 
                  //experimental cross variogram data, hidden for cross variograms
                  visible.add(!type.equalsIgnoreCase("cross variogram"));
                  
                  visible.add(true); 
                  
                  visible.add(true); 
                }
                
                // For the first plain or cross variogram chart, the slots are rebuilt. There are
                // numRelations - 3 slots styled from the curr_* defaults, then green, red and a
                // cyan marker-only slot. numRelations = 6, for example, gives three styled slots
                // plus the three fixed ones.
                if (type.equalsIgnoreCase("") || type.equalsIgnoreCase("cross variogram"))
                {
                  if (newChart)
                  {
                    seriesSettings.clear();

                    String curr_line_style = retrieveDefault("curr_line_style");
                    String curr_marker_style = retrieveDefault("curr_marker_style");
                    String curr_label_font_name = retrieveDefault("curr_label_font_name");
                    // These defaults all have to be available, since parseInt and Float.valueOf
                    // fail on a missing value.
                    int curr_label_font_style = Integer.parseInt(retrieveDefault("curr_label_font_style"));
                    int curr_label_font_size = Integer.parseInt(retrieveDefault("curr_label_font_size"));
                    float curr_marker_size = Float.valueOf(retrieveDefault("curr_marker_size"));
                    float curr_line_weight = Float.valueOf(retrieveDefault("curr_line_weight"));
                    // The colour string is split at every non-digit character, and fields 2, 5 and
                    // 8 are taken as red, green and blue.
                    String tokens[] = retrieveDefault("curr_chart_colour").split("[^0-9]");
                    Color curr_chart_colour = new Color(Integer.parseInt(tokens[2]), Integer.parseInt(tokens[5]), Integer.parseInt(tokens[8]));
                    tokens = retrieveDefault("curr_label_font").split("[^0-9]");
                    // need to parse this font into a font object.
  
                    SeriesSettings defaultSettings = new SeriesSettings(curr_chart_colour, Color.lightGray,
                        VGChartStyleEditor.getShape(curr_marker_style, curr_marker_size));
                    defaultSettings.lines = (retrieveDefault("curr_line_drawing")
                        .indexOf("Lines") >= 0);
                    defaultSettings.font = new Font(curr_label_font_name,
                        curr_label_font_style, curr_label_font_size);
                    // The dash array comes from the line style pattern through
                    // VGChartStyleEditor.patternToDashes, and the width comes from
                    // curr_line_weight.
                    defaultSettings.stroke = new BasicStroke(curr_line_weight,
                        BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0f, VGChartStyleEditor
                            .patternToDashes(curr_line_style), 0.0f);
  
                    // The same SeriesSettings object is added numRelations - 3 times, so these
                    // slots share one instance and a change to one changes them all.
                    for (int idx = 0; idx < numRelations - 3; idx++)
                      seriesSettings.add(defaultSettings);
                    defaultSettings = new SeriesSettings(Color.green, Color.lightGray, null);
                    seriesSettings.add(defaultSettings);
                    defaultSettings = new SeriesSettings(Color.red, Color.lightGray, null);
                    seriesSettings.add(defaultSettings);
                    defaultSettings = new SeriesSettings(Color.cyan, Color.lightGray,
                        VGChartStyleEditor.getShape("(*)", 4.0f));
                    defaultSettings.lines = false;
                    seriesSettings.add(defaultSettings);
                  }
                }
                else if (type.equalsIgnoreCase("all orientations"))
                {
                  // An all-orientations chart also rebuilds the visibility list so it matches the
                  // slots one to one, with every dataset visible.
                  if (newChart)
                  {  
                    visible.clear();
                    seriesSettings.clear();
  
                    Color[] colours = { Color.black, Color.red, Color.blue, Color.green, Color.yellow };
                    String[] markers = { "X", "+", "O", "[*]", "<*>", "/*\\", "\\*/" };
                      
                    // Colours and markers cycle independently, so a colour and marker pairing
                    // repeats only every 35 slots (5 colours × 7 markers). Slot 5, for example,
                    // gets black with the sixth marker.
                    for (int idx = 0; idx < numRelations - 3; idx++)
                    {
                      SeriesSettings defaultSettings = new SeriesSettings(colours[idx % colours.length], Color.lightGray,
                          VGChartStyleEditor.getShape(markers[idx % markers.length], 4.0f));
                      defaultSettings.lines = true;
                      seriesSettings.add(defaultSettings);
                      visible.add(true);
                    }
  
                    SeriesSettings defaultSettings = new SeriesSettings(Color.green, Color.lightGray, null);
                    seriesSettings.add(defaultSettings);
                    visible.add(true);

                    defaultSettings = new SeriesSettings(Color.red, Color.lightGray, null);
                    seriesSettings.add(defaultSettings);
                    visible.add(true);                    

                    defaultSettings = new SeriesSettings(Color.cyan, Color.lightGray,
                        VGChartStyleEditor.getShape("(*)", 4.0f));
                    defaultSettings.lines = false;
                    seriesSettings.add(defaultSettings);
                    visible.add(true);
                  }  
                }                
                
                // Marks the chart as a variogram, so visibility is applied to a new chart even
                // when the renderer count differs from the list size.
                variogram = true;
              }
            }
            else if (first.equalsIgnoreCase("dataset"))
            {
              // Datasets are numbered in the order they appear, starting at 0 for this chart, and
              // each gets its own renderer index.
              if (plot != null)
              {
                parseDataset(plot, getSecondOfPair(nextToken), datasetIndex);
                datasetIndex++;
              }
            }
            else if (first.equalsIgnoreCase("end"))
              break;
            else
              System.out.println("Unknown top level command: " + first);
          }
          // A null plot means no settings token produced one; the command then draws nothing and
          // the old chart stays.
          if (plot != null)
          {
            if (XAxisLabel == "")
              XAxisLabel = "Class";
            if (YAxisLabel == "")
              YAxisLabel = "Frequency";
            // configure*Axes makes the axes recompute their auto ranges from the datasets just
            // attached. The stored extent and origin from earlier setExtent and setOrigin commands
            // then fix the upper and lower bounds and turn auto ranging off.
            if (plot instanceof XYPlot)
            {
              ((XYPlot)plot).configureRangeAxes();
              ((XYPlot)plot).configureDomainAxes();
              
              if (extent.size() == 2)
              {
                ((XYPlot)plot).getDomainAxis().setAutoRange(false);
                ((XYPlot)plot).getDomainAxis().setUpperBound(extent.elementAt(0));
                ((XYPlot)plot).getRangeAxis().setAutoRange(false);
                ((XYPlot)plot).getRangeAxis().setUpperBound(extent.elementAt(1));
              }
              if (origin.size() == 2)
              {
                ((XYPlot)plot).getDomainAxis().setAutoRange(false);
                ((XYPlot)plot).getDomainAxis().setLowerBound(origin.elementAt(0));
                ((XYPlot)plot).getRangeAxis().setAutoRange(false);
                ((XYPlot)plot).getRangeAxis().setLowerBound(origin.elementAt(1));
              }
              ((XYPlot)plot).setDomainGridlinesVisible(XGridVisible);
              ((XYPlot)plot).setRangeGridlinesVisible(YGridVisible);
            }
            JFreeChart chart = new JFreeChart(chartTitle, JFreeChart.DEFAULT_TITLE_FONT, plot,
                showLegend());
            if (chart != null)
            {
              // apply any visibility changes we had beforehand
              if (plot instanceof XYPlot)
              {
                int count;
                XYItemRenderer renderer;
  
                count = 0;
                renderer = ((XYPlot)plot).getRenderer(count);
                while (renderer != null)
                  renderer = ((XYPlot)plot).getRenderer(++count);
                
                // Saved visibility is applied only when the new plot has as many renderers as
                // there are flags, so a changed dataset layout does not receive mismatched flags.
                // A new variogram chart always takes its defaults, as far as entries exist.
                if ((count == visible.size()) || (newChart && variogram))
                {
                  count = 0;
                  renderer = ((XYPlot)plot).getRenderer(count);
                  while (renderer != null)
                  {
                    // Flags are set on series 0 of each renderer. The false notify argument avoids
                    // a change event per renderer before the chart is shown.
                    if (visible.size() > count)
                      renderer.setSeriesVisible(0, visible.elementAt(count), false);
                    count++;
                    renderer = ((XYPlot)plot).getRenderer(count);
                  }
                }
                // Copies label and tick styling from the old axes but not their ranges, so the new
                // axes keep their own scaling.
                if (xAxis != null)
                {
                  ((XYPlot)plot).getDomainAxis().setLabelFont(xAxis.getLabelFont());
                  ((XYPlot)plot).getDomainAxis().setLabelPaint(xAxis.getLabelPaint());
                  ((XYPlot)plot).getDomainAxis().setTickLabelsVisible(
                      xAxis.isTickLabelsVisible());
                  ((XYPlot)plot).getDomainAxis().setTickLabelFont(xAxis.getTickLabelFont());
                  ((XYPlot)plot).getDomainAxis().setTickMarksVisible(xAxis.isTickMarksVisible());
                  ((XYPlot)plot).getDomainAxis().setTickLabelFont(xAxis.getTickLabelFont());
                }
                if (yAxis != null)
                {
                  ((XYPlot)plot).getRangeAxis().setLabelFont(yAxis.getLabelFont());
                  ((XYPlot)plot).getRangeAxis().setLabelPaint(yAxis.getLabelPaint());
                  ((XYPlot)plot).getRangeAxis().setTickLabelsVisible(yAxis.isTickLabelsVisible());
                  ((XYPlot)plot).getRangeAxis().setTickLabelFont(yAxis.getTickLabelFont());
                  ((XYPlot)plot).getRangeAxis().setTickMarksVisible(yAxis.isTickMarksVisible());
                  ((XYPlot)plot).getRangeAxis().setTickLabelFont(yAxis.getTickLabelFont());
                }
              }
              // Outline paint and stroke are copied together with the background, whose presence
              // shows a previous XY plot was captured.
              if (backgroundPaint != null)
              {
                plot.setBackgroundPaint(backgroundPaint);
                plot.setOutlinePaint(outlinePaint);
                plot.setOutlineStroke(outlineStroke);
              }
              if ((orientation != null) && (plot instanceof XYPlot))
              {
                ((XYPlot)plot).setOrientation(orientation);
              }
              if (chartBackgroundPaint != null)
              {
                chart.setBackgroundPaint(chartBackgroundPaint);
              }
              chart.setAntiAlias(antiAlias);
            }
            // When the variogram interval display default is "on", shaded bands mark alternating
            // lag intervals. They start at lag / 2, each is lag wide, and they repeat every 2 ×
            // lag while the start is below upper bound + lag. Lag 10 with upper bound 45, for
            // example, gives [5, 15], [25, 35] and [45, 55]. chartContext has to be set by a
            // context token.
            if (chartContext.equals("variogram") && (plot instanceof XYPlot) &&
                (retrieveDefault("variogram interval display") != null) &&
                retrieveDefault("variogram interval display").equals("on"))
            {
              double lag = Double.parseDouble(retrieveDefault("variogram lag"));
              double lagMax = ((XYPlot)plot).getDomainAxis().getUpperBound();
              for (double idx = (lag / 2.0); idx < (lagMax + lag); idx += lag * 2.0)
              {
                IntervalMarker target = new IntervalMarker(idx, idx + lag);
                // Grey at alpha 128, half transparent, so data under a band stays visible.
                target.setPaint(new Color(188, 188, 188, 128));
                ((XYPlot)plot).addDomainMarker(target);
              }
            }
            // clearChart(false) disposes the old panel and resets the default datasets but leaves
            // the panel contents; drawChart's event-thread task replaces those.
            clearChart(false);
            drawChart(chart);
            // The chart title also becomes the title of an enclosing DockableFrame, if there is
            // one.
            setTabLabel(chartTitle);
          }
        }
        else if (function.equalsIgnoreCase("setStyles"))
        {
        }
        else if (function.equalsIgnoreCase("close"))
        {
          // Removes the document registered under this chart's context and handshake on the event
          // thread. It runs directly when already there, as it is when reached through
          // updateStatus or channelMessageIncoming.
          final Runnable r = new Runnable() {
            public void run()
            {
              DocumentManager.removeDocument(chartContext, handshake);
            }
          };
          if ( SwingUtilities.isEventDispatchThread() )
            r.run();
          else
            SwingUtilities.invokeLater(r);
        }
        else if (function.equalsIgnoreCase("addline"))
        {
          // Takes the next token as "x1@x2@y1@y2@name" and draws one segment from (x1, y1) to (x2,
          // y2) on the current XY chart. It always uses dataset and renderer index 19, so each new
          // line replaces the previous one. Tokens without exactly five parts are ignored.
          nextToken = strTok.nextToken();
          final String[] vals = nextToken.split("@");
          if (vals.length == 5)
          {
            plot = masterChart.getChart().getPlot();
            XYSeriesCollection dataset = new XYSeriesCollection();
            ((XYPlot)plot).setDataset(19, dataset);
            XYSeries series = new XYSeries(vals[4]);
            series.add(Double.parseDouble(vals[0]), Double.parseDouble(vals[2]));
            series.add(Double.parseDouble(vals[1]), Double.parseDouble(vals[3]));
            dataset.addSeries(series);
            XYItemRenderer renderer = new GuidoXYLineAndShapeRenderer(true, false);
            ((XYPlot)plot).setRenderer(19, renderer);
          }
        }
        else if (function.equalsIgnoreCase("setOrigin"))
        {
          // Takes "x,y" as lower bounds, multiplying a value by 1000 when its axis is "date". The
          // pair is stored for later newChart plots and applied to the live XY chart at once. A
          // malformed number throws NumberFormatException here.
          String[] params = strTok.nextToken().split(",");
          
          double xOrigin = Double.parseDouble(params[0]);
          double yOrigin = Double.parseDouble(params[1]);

          if (XAxisType.equalsIgnoreCase("date"))
          {
            xOrigin = xOrigin * 1000.0;
          }
          if (YAxisType.equalsIgnoreCase("date"))
          {
            yOrigin = yOrigin * 1000.0;
          }
          origin.clear();
          origin.add(xOrigin);
          origin.add(yOrigin);
          if ( masterChart != null )
          {
            plot = masterChart.getChart().getPlot();
            if ( plot != null && ( plot instanceof XYPlot ) )
            {
              XYPlot xyplot = (XYPlot)plot;
              xyplot.getDomainAxis().setAutoRange(false);
              xyplot.getDomainAxis().setLowerBound(origin.elementAt(0));
              xyplot.getRangeAxis().setAutoRange(false);
              xyplot.getRangeAxis().setLowerBound(origin.elementAt(1));
            }
          }
        }
        else if (function.equalsIgnoreCase("setExtent"))
        {
          // Upper-bound counterpart of setOrigin. A malformed number is caught, which leaves the
          // stored extent unchanged.
          String[] params = strTok.nextToken().split(",");
          try
          {
            double xOrigin = Double.parseDouble(params[0]);
            double yOrigin = Double.parseDouble(params[1]);

            if (XAxisType.equalsIgnoreCase("date"))
            {
              xOrigin = xOrigin * 1000.0;
            }
            if (YAxisType.equalsIgnoreCase("date"))
            {
              yOrigin = yOrigin * 1000.0;
            }
            extent.clear();
            extent.add(xOrigin);
            extent.add(yOrigin);
            
            if (masterChart != null)
            {
              plot = masterChart.getChart().getPlot();
              if ( plot != null && ( plot instanceof XYPlot ) )
              {
                XYPlot xyplot = (XYPlot)plot;
                xyplot.getDomainAxis().setAutoRange(false);
                xyplot.getDomainAxis().setUpperBound(extent.elementAt(0));
                xyplot.getRangeAxis().setAutoRange(false);
                xyplot.getRangeAxis().setUpperBound(extent.elementAt(1));
              }
            }
          }
          catch (NumberFormatException excception)
          {
          }
        }
        else if (function.equalsIgnoreCase("toggleGrid"))
        {
          if (masterChart != null)
          {
            plot = masterChart.getChart().getPlot();
            if ( plot instanceof XYPlot )
            {
              final XYPlot xyplot = (XYPlot)plot;
              // The stored flags flip at once so later newChart plots follow. The live plot's
              // gridlines are flipped on the event thread from their own current state.
              XGridVisible = !XGridVisible;
              YGridVisible = !YGridVisible;
              SwingUtilities.invokeLater(new Runnable()
              {
                public void run()
                {
                  xyplot.setDomainGridlinesVisible(!xyplot.isDomainGridlinesVisible());
                  xyplot.setRangeGridlinesVisible(!xyplot.isRangeGridlinesVisible());
                }
              });
            }
          }
        }
        else if (function.equalsIgnoreCase("saveChart"))
        {
          // Takes "file[,width[,height]]"; a missing size is passed as an empty string, which
          // saveChart treats as keeping the current size.
          final String[] params = strTok.nextToken().split(",");
          String xSize = "";
          String ySize = "";

          if ( params.length >= 2 )
            xSize = params[1];
          if ( params.length >= 3 )
            ySize = params[2];
          saveChart(params[0], xSize, ySize);
        }
        else if (function.equalsIgnoreCase("scale"))
        {
          // Takes six comma-separated numbers: domain min and max, range min and max, then the
          // domain and range tick sizes. A tick size of 0 or less keeps automatic ticks. Setting
          // an explicit range turns auto ranging off, and parsing happens later on the event
          // thread, so a bad number fails there.
          final String[] vals = strTok.nextToken().split(",");
          final Plot plot2;

          if (vals.length == 6)
          {
            plot2 = masterChart.getChart().getPlot();
            if ( plot2 instanceof XYPlot )
            {
              XYPlot xyplot = (XYPlot)plot2;
              final ValueAxis range = xyplot.getRangeAxis();
              final ValueAxis domain = xyplot.getDomainAxis();
              SwingUtilities.invokeLater(new Runnable()
              {
                public void run()
                {
                  domain.setRange(Double.parseDouble(vals[0]), Double.parseDouble(vals[1]));
                  if (Double.parseDouble(vals[4]) > 0.0)
                  {
                    if (domain instanceof NumberAxis)
                    {
                      ((NumberAxis)domain).setTickUnit(new NumberTickUnit(Double.parseDouble(vals[4])));
                    }
                    else if (domain instanceof LogAxis)
                    {
                      ((LogAxis)domain).setTickUnit(new NumberTickUnit(Double.parseDouble(vals[4])));
                    }
                  }
                  range.setRange(Double.parseDouble(vals[2]), Double.parseDouble(vals[3]));
                  if (Double.parseDouble(vals[5]) > 0.0)
                  {
                    if (range instanceof NumberAxis)
                    {
                      ((NumberAxis)range).setTickUnit(new NumberTickUnit(Double.parseDouble(vals[5])));
                    }
                    else if (range instanceof LogAxis)
                    {
                      ((LogAxis)range).setTickUnit(new NumberTickUnit(Double.parseDouble(vals[5])));
                    }
                  }
                }
              });
            }
          }
        }
        else if (function.equalsIgnoreCase("zoomAll"))
        {
          if (masterChart != null)
          {
            final GuidoChartPanel panel = masterChart;
            SwingUtilities.invokeLater(new Runnable()
            {
              public void run()
              {
                XYPlot xyplot = (XYPlot)GuidoChart.this.masterChart.getChart().getPlot();
                // Returns both axes to their automatic ranges, undoing any zoom or fixed bounds.
                panel.restoreAutoDomainBounds();
                panel.restoreAutoRangeBounds();
              }
            });
          }
        }
        else if (function.equalsIgnoreCase("toggleLegend"))
        {
          if (masterChart != null)
          {
            // Hides the legend by removing it and keeping the object in hiddenLegendStore, and the
            // next toggle restores that same object. showLegend is updated so later charts match.
            final GuidoChartPanel panel = masterChart;
            final LegendTitle hiddenLegend = hiddenLegendStore;
            final JFreeChart chart = panel.getChart();
            SwingUtilities.invokeLater(new Runnable()
            {
              public void run()
              {
                if (chart.getLegend() == null && hiddenLegend != null)
                {
                  chart.addLegend(hiddenLegend);
                  hiddenLegendStore = null;
                  setLegend(true);
                }
                else
                {
                  hiddenLegendStore = chart.getLegend();
                  chart.removeLegend();
                  setLegend(false);
                }
              }
            });
          }
        }
        else if (function.equalsIgnoreCase("lagIntervalsOn"))
        {
          if (masterChart != null)
          {
            plot = masterChart.getChart().getPlot();
            // Adds the same band layout as the variogram interval display in newChart. Running it
            // twice adds a second set of markers.
            double lag = Double.parseDouble(retrieveDefault("variogram lag"));
            double lagMax = ((XYPlot)plot).getDomainAxis().getUpperBound();
            for (double idx = (lag / 2.0); idx < (lagMax + lag); idx += lag * 2.0)
            {
              IntervalMarker target = new IntervalMarker(idx, idx + lag);
              target.setPaint(new Color(188, 188, 188, 128));
              ((XYPlot)plot).addDomainMarker(target);
            }
          }
        }
        else if (function.equalsIgnoreCase("lagIntervalsOff"))
        {
          if (masterChart != null)
          {
            // Removes all domain markers from the live plot, the lag bands included.
            plot = masterChart.getChart().getPlot();
            ((XYPlot)plot).clearDomainMarkers();
          }
        }
        else if (function.equalsIgnoreCase("toggleLabels"))
        {
          if (masterChart != null)
          {
            plot = masterChart.getChart().getPlot();
            // The flag flips once for the whole command. Each renderer then gets its own
            // event-thread task, which installs the shared labelGenerator if the renderer has none
            // and shows or hides its labels.
            final boolean useShowLabels = !showLabels;
            showLabels = useShowLabels;
            if ( plot instanceof XYPlot )
            {
              XYPlot xyplot = (XYPlot)plot;
              int count = 0;
              while (true)
              {
                final XYItemRenderer renderer = xyplot.getRenderer(count);
                if ( renderer == null )
                  break;
                count++;
                SwingUtilities.invokeLater(new Runnable()
                {
                  public void run()
                  {
                    if (renderer.getBaseItemLabelGenerator() == null)
                      renderer.setItemLabelGenerator(labelGenerator);
                    renderer.setBaseItemLabelsVisible(useShowLabels);
                  }
                });
              }
            }
          }
        }
        else if (function.equalsIgnoreCase("toggleLine"))
        {
          // The next token is a renderer index, which here equals a dataset index. Visibility
          // lives on series 0 and flips between shown and hidden, with null counting as shown. A
          // non-numeric token throws NumberFormatException.
          final int series = Integer.parseInt(strTok.nextToken());
          if (masterChart != null)
          {
            plot = masterChart.getChart().getPlot();
            if ( plot instanceof XYPlot )
            {
              final XYItemRenderer renderer = ((XYPlot)plot).getRenderer(series);
              if (renderer != null)
              {
                if (renderer.getSeriesVisible(0) == null || renderer.getSeriesVisible(0).booleanValue())
                {
                  SwingUtilities.invokeLater(new Runnable()
                  {
                    public void run()
                    {
                      renderer.setSeriesVisible(0, false, true);
                    }
                  });
                }
                else
                {
                  SwingUtilities.invokeLater(new Runnable()
                  {
                    public void run()
                    {
                      renderer.setSeriesVisible(0, true, true);
                    }
                  });
                }
              }
            }
          }
        }
      }
    }
  }

  /* CHARTING/VARIOGRAM METHODS */

  public void updateStatus(final String key, final String value)
  {
    // Parsing always runs on the event thread, and status strings are handled in the order they
    // were queued.
    SwingUtilities.invokeLater(new Runnable()
    {

      public void run()
      {
        parseStatusString(value);
      }
    });
  }

  public void clearStatus(final String key)
  {
    // Clearing the panel and datasets is also queued on the event thread.
    SwingUtilities.invokeLater(new Runnable()
    {

      public void run()
      {
        clearChart(true);
      }
    });
  }

  /**
   * Registers this chart for status updates under the key, so those updates reach
   * parseStatusString through updateStatus.
   */
  public void setStatusItem(String key)
  {
    ClientManager.getSharedInstance().registerStatusItem(key, this);
  }

  /**
   * Set by the handshake constructor and channelAccepted, and cleared by channelClosed.
   */
  public SSIPChannel channel = null;

  String chartContext;
  String variogramChartType;

  public void channelAccepted(SSIPChannel chan, byte[] acceptData)
  {
    channel = chan;
  }

  /**
   * A close reason starting with "Already destroyed" removes both the variogram and the statistics
   * document for this handshake, on the event thread. In every case the channel reference is
   * dropped.
   */
  public void channelClosed(SSIPChannel chan, java.lang.String reason)
  {
    if (reason.startsWith("Already destroyed"))
    {
      final Runnable r = new Runnable() {
        public void run()
        {
          DocumentManager.removeDocument("variogram", handshake);
          DocumentManager.removeDocument("statistics", handshake);
        }
      };
      if ( SwingUtilities.isEventDispatchThread() )
        r.run();
      else
        SwingUtilities.invokeLater(r);
    }
    channel = null;
  }

  /**
   * Reads one message and decodes it with Language.bytesToString on the calling thread, then
   * parses it on the event thread.
   */
  public void channelMessageIncoming(SSIPChannel chan)
  {
    if (chan != null)
    {
      byte[] data = chan.recv();
      final String msg = Language.bytesToString(data);

      SwingUtilities.invokeLater(new Runnable()
      {

        public void run()
        {
          parseStatusString(msg);
        }
      });
    }
  }

  public String getContext()
  {
    return chartContext;
  }

  public void setContext(String context)
  {
    chartContext = context;
  }

  public void setType(String type)
  {
    variogramChartType = type;
  }

  public String getType()
  {
    return variogramChartType;
  }

  /**
   * True only for a variogram chart whose type is exactly "kriging weights", compared with case.
   */
  public boolean isKrigingWeightsChart()
  {
    return (chartContext != null) && chartContext.equals("variogram") &&
      (variogramChartType != null) && variogramChartType.equals("kriging weights");
  }

  /**
   * True only for a variogram chart whose type is exactly "all orientations", compared with case.
   */
  public boolean isAllOrientationsChart()
  {
    return (chartContext != null) && chartContext.equals("variogram") &&
      (variogramChartType != null) && variogramChartType.equals("all orientations");
  }

  /**
   * Both createChart versions test this to pick the probability axis. It needs the statistics
   * context and histogramType 4.
   */
  public boolean isProbabilityPlot()
  {
    return (chartContext != null) && chartContext.equals("statistics") &&
      (histogramType == 4);
  }

  /**
   * Needs the statistics context and histogramType 16.
   */
  public boolean isScatterDiagram()
  {
  return (chartContext != null) && chartContext.equals("statistics") &&
    (histogramType == 16);
  }

  /**
   * Style slots indexed through getSeriesSetting. parseStatusString rebuilds them for variogram
   * charts and replaces slot 1's marker for statistics charts.
   */
  Vector<SeriesSettings> seriesSettings;
  /**
   * Next free style slot while a plot is being built; reset to 0 for each chart.
   */
  int currentSeries;

  /**
   * One style slot. createChart paints with the primary colour, or a gradient to the secondary one
   * for bar and area types. XY series also take the symbol for markers and the lines, stroke and
   * font settings.
   */
  class SeriesSettings
  {
    public Color primaryColour;
    public Color secondaryColour;
    public ShapeSample symbol;
    public boolean lines;
    public Stroke stroke;
    public Font font;

    SeriesSettings(Color prim, Color sec, ShapeSample sym)
    {
      primaryColour = prim;
      secondaryColour = sec;
      symbol = sym;
      // Defaults: lines on, a solid stroke of width 1.0, and 10-point plain SansSerif labels.
      lines = true;
      stroke = new BasicStroke(1.0f);
      font = new Font("SansSerif", Font.PLAIN, 10);
    }
  };
}
