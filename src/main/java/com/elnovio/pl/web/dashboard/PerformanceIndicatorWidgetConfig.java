package com.elnovio.pl.web.dashboard;

import com.google.common.base.Strings;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.value.ValueWidgetConfig;

import java.util.Optional;

/**
 * The configuration of the PerformanceIndicatorWidget.
 */
public class PerformanceIndicatorWidgetConfig extends ValueWidgetConfig
{

  /**
   * Boxed so that "unset" (null) can be told apart from false; the widget treats null as false.
   */
  private Boolean _percentageFormat;
  private IMethodHandle _color;
  private String _maxLabelWidth;

  /**
   * Denotes whether this KPI formats the value as a percentage.
   *
   * @return true if displayed in percentage format, else false
   */
  public Boolean getPercentageFormat()
  {
    return _percentageFormat;
  }

  /**
   * Gets the color expression of the value.
   *
   * @return IMethodHandle for evaluation during render
   */
  public IMethodHandle getColor()
  {
    return _color;
  }

  public Optional<String> getMaxLabelWidth()
  {
    // Null and empty string both give an empty Optional.
    return Optional.ofNullable(Strings.emptyToNull(_maxLabelWidth));
  }
}
