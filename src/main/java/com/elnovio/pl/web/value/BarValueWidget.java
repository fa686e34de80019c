/*
 * Evaluates its config's method handles against itself to give the bar renderer a percentage, low
 * and high thresholds, status text, inclusive flags and the style-swap flag.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.expression.IMethodHandle;

/**
 * A bar value represents a value from 0 to 100 in a bar-like visualization
 */
public class BarValueWidget<T extends BarValueWidgetConfig> extends AbstractProgressBarWidget<T> {

  public BarValueWidget(T config) {
    super(config);
  }

  @Override
  public int getProgressPercentage() {
    // A missing handle, a null result or a value outside 0 to 100 gives 0.
    return getIntValueInRange(getConfig().getPercentage(), 0);
  }

  public int getLowThreshold() {
    // -1 marks the threshold as unset for the renderer.
    return getIntValueInRange(getConfig().getLowThreshold(), -1);
  }

  public int getHighThreshold() {
    return getIntValueInRange(getConfig().getHighThreshold(), -1);
  }

  @Override
  public String getProgressStatus() {
    return ExpressionUtil.asStringOrNull(getConfig().getStatus(), this);
  }

  private int getIntValueInRange(IMethodHandle handler, final int defaultValue) {
    // The handle's result must be a Number and is truncated by intValue. A result of 42.9 gives
    // 42, and 150 falls back to the default.
    int value = defaultValue;

    if (handler != null) {
      Object o = handler.invoke(this);
      if (o != null) {
        value = ((Number) o).intValue();
        if (value < 0 || value > 100) {
          value = defaultValue;
        }
      }
    }
    return value;
  }

  public boolean isLowInclusive() {
    return getBooleanValue(getConfig().getLowInclusive());
  }

  public boolean isHighInclusive() {
    return getBooleanValue(getConfig().getHighInclusive());
  }

  public boolean getBooleanValue(IMethodHandle handler) {
    // Defaults to true, so bounds are inclusive when the handle is missing or returns null; a
    // non-null result must be a Boolean.
    boolean value = true;

    if (handler != null) {
      Object o = handler.invoke(this);
      if (o != null){
        value = (Boolean)o;
      }

    }
    return value;
  }

  public boolean isSwitchHighLowStyle() {
    return getConfig().isSwitchHighLowStyle();
  }
}
