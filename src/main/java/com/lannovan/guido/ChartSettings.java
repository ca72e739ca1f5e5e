package com.lannovan.guido;

/**
 * Settings of one dataset of a chart script, read from its "settings=" part
 * (e.g. "SeriesType=Histogram|BinWidth=2.5|Origin=0").
 */
class ChartSettings
{
  /** Width of a histogram bin; 0 when the script gives none. */
  double binWidth = 0.0;
  /** Start of the first histogram bin; 0 when the script gives none. */
  double origin = 0.0;
}
