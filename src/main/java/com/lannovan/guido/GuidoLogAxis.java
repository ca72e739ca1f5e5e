/*
 * Adds a chart axis on a log scale, plus a switch between base 10 and base e. It also defines the
 * scale names chart scripts choose from.
 */
package com.lannovan.guido;

import org.jfree.chart.axis.LogAxis;

/**
 * Logarithmic chart axis, base 10 unless switched to natural logarithms.
 */
public class GuidoLogAxis extends LogAxis
{
  /**
   * Axis scales a chart script can ask for ("XaxisType=LogNatural"); any name other than these
   * gives Normal.
   */
  public enum GuidoLogAxisScale
  {
    Normal, Log10, LogNatural
  };

  public GuidoLogAxis(String label)
  {
    super(label);
  }

  /**
   * Natural logarithms space the ticks as powers of e; otherwise the axis is base 10.
   */
  public void setLogNatural(boolean natural)
  {
    // The switch can be flipped both ways: calling with false after true puts the base back to 10.
    setBase(natural ? Math.E : 10.0);
  }
}
