/*
 * Configuration for a bar value widget. It holds method handles for the percentage, the low and
 * high thresholds, whether each threshold is inclusive, and a status, plus a flag that swaps the
 * high and low styling. Only read accessors are declared.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.expression.IMethodHandle;

public class BarValueWidgetConfig extends ValueWidgetConfig
{
  private IMethodHandle _percentage;
  private IMethodHandle _lowThreshold;
  private IMethodHandle _highThreshold;
  private IMethodHandle _status;
  private IMethodHandle _lowInclusive;
  private IMethodHandle _highInclusive;
  private boolean _switchHighLowStyle;

  public IMethodHandle getPercentage() {
    return _percentage;
  }

  public IMethodHandle getLowThreshold() {
    return _lowThreshold;
  }

  public IMethodHandle getHighThreshold() {
    return _highThreshold;
  }

  public IMethodHandle getStatus() {
    return _status;
  }

  public IMethodHandle getLowInclusive() {
    return _lowInclusive;
  }

  public IMethodHandle getHighInclusive() {
    return _highInclusive;
  }

  public boolean isSwitchHighLowStyle() {
    return _switchHighLowStyle;
  }

}
