/*
 * Holds the configured expressions for a bar widget: method handles for the percentage, the low
 * and high thresholds, the status text and the two inclusive flags, plus a flag that swaps the
 * high and low styles. BarValueWidget invokes these handles against itself to get the actual
 * values.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.expression.IMethodHandle;

public class BarValueWidgetConfig extends ValueWidgetConfig {

  private IMethodHandle _percentage;
  private IMethodHandle _lowThreshold;
  private IMethodHandle _highThreshold;
  private IMethodHandle _status;
  private IMethodHandle _lowInclusive;
  private IMethodHandle _highInclusive;
  private boolean _switchHighLowStyle;

  public BarValueWidgetConfig() {
  }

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

  /**
   * Returns false, so this widget config declares no bound value; the bar's data comes only from
   * the handles.
   */
  @Override
  protected boolean shouldHaveValue() {
    return false;
  }

  public boolean isSwitchHighLowStyle() { return _switchHighLowStyle; }
}
