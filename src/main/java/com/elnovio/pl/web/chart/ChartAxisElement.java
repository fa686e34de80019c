/*
 * Runtime chart axis that evaluates its config's label and bound expressions against the parent
 * chart widget and passes the date pattern and whole-number flag through from the config.
 * getChartWidget casts the parent, so an axis placed under anything but a ChartPanelWidget throws
 * a ClassCastException.
 */
package com.elnovio.pl.web.chart;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.expression.IMethodHandle;

public class ChartAxisElement extends PCFElement<ChartAxisElementConfig> implements ChartAxis {

  public ChartAxisElement(ChartAxisElementConfig elementConfig) {
    super(elementConfig);
  }

  @Override
  @SuppressWarnings("rawtypes")
  public String getAxisLabel() {
    IMethodHandle labelExp = getConfig().getLabel();
    return ExpressionUtil.asStringOrNull(labelExp, this.getChartWidget());
  }

  @Override
  public ChartPanelWidget getChartWidget() {
    return (ChartPanelWidget)getParent();
  }

  @Override
  @SuppressWarnings("rawtypes")
  public Double getUpperBound() {
    IMethodHandle upper = getConfig().getUpperBound();
    // A missing expression gives null; otherwise the result is cast to Double, so an expression
    // that yields an Integer throws a ClassCastException.
    return upper == null ? null : (Double)upper.invoke(getChartWidget());
  }

  @Override
  @SuppressWarnings("rawtypes")
  public Double getLowerBound() {
    IMethodHandle lower = getConfig().getLowerBound();
    return lower == null ? null : (Double)lower.invoke(getChartWidget());
  }

  @Override
  public String getDateFormatPattern() {
    return getConfig().getDateFormatPattern();
  }
  
  @Override
  public boolean isUseWholeNumbers() {
    return getConfig().getUseWholeNumbers();
  }
}
