/*
 * Exposes a dual-axis data series to the chart by evaluating its config's expressions at render
 * time, acting both as the series and as its own axis. Most expressions are evaluated with this
 * element as the context, and the value under test is passed as an extra argument. Colors are the
 * exception: they are evaluated against the parent chart widget, which getChartWidget obtains by
 * casting the parent element.
 */
package com.elnovio.pl.web.chart;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.expression.IMethodHandle;

import gw.api.web.color.GWColor;
import gw.pl.util.StringUtil;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;

public class DualAxisDataSeriesElement extends PCFElement<DualAxisDataSeriesElementConfig> implements ChartAxis, ChartDataSeries {
  public DualAxisDataSeriesElement(DualAxisDataSeriesElementConfig config) {
    super(config);
  }

  @Override
  public boolean isDual() {
    return true;
  }

  @Override
  public String getSeriesLabel() {
    return getConfig().getSeriesLabel(this);
  }

  @Override
  public String getCategoryLabel(Object value) {
    IMethodHandle expr = getConfig().getCategoryLabel();
    // With no category-label expression this returns null instead of throwing, and a non-null
    // result is turned into a string.
    return expr == null ? null : StringUtil.asStringOrNull(expr.invoke(this, value));
  }


  @Override
  public List<GWColor> getFillColors() {
    // No per-point color lists are kept here, so the whole series uses the single fill and stroke
    // colors below.
    return Collections.emptyList();
  }

  @Override
  public List<GWColor> getStrokeColors() {
    return Collections.emptyList();
  }

  @Override
  public Optional<GWColor> getFillColor() {
    // The cast means that an expression returning something other than a GWColor fails with
    // ClassCastException. A missing expression or a null result gives an empty Optional.
    GWColor color = (GWColor) ExpressionUtil.asObjectOrNull(getConfig().getFillColor(), getChartWidget());
    return Optional.ofNullable(color);
  }

  @Override
  public Optional<GWColor> getStrokeColor() {
    GWColor color = (GWColor) ExpressionUtil.asObjectOrNull(getConfig().getStrokeColor(), getChartWidget());
    return Optional.ofNullable(color);
  }

  @Override
  public String getAxisLabel() {
    return getConfig().getAxisLabel(this);
  }

  @Override
  public Double getLowerBound() {
    IMethodHandle baseMethodCall = getConfig().getLowerBound();
    // Returns null when no bound is configured; the expression's result must actually be a Double,
    // because it is cast rather than converted.
    return baseMethodCall == null ? null : (Double) baseMethodCall.invoke(this);
  }

  @Override
  public Double getUpperBound() {
    IMethodHandle baseMethodCall = getConfig().getUpperBound();
    return baseMethodCall == null ? null : (Double) baseMethodCall.invoke(this);
  }

  @Override
  public Object getXValue(Object value) {
    IMethodHandle xValue = getConfig().getXValue();
    return xValue == null ? null : xValue.invoke(this, value);
  }

  @Override
  public Number getXValueAsNumber(Object value) {
    Object xValue = getXValue(value);
    // The x value is converted with the shared data-series helper; a null x value stays null
    // instead of turning into 0.
    return xValue == null ? null : ChartDataSeries.Util.convertDataValueToNumber(xValue);
  }

  @Override
  public Date getDateValue(Object value) {
    // Unlike getXValue, there is no null check here, so the x-value expression must be configured
    // and must return a Date.
    return (Date) getConfig().getXValue().invoke(this, value);
  }

  @Override
  public boolean isUseWholeNumbers() {
    return getConfig().isUseWholeNumbers();
  }

  @Override
  public String getDateFormatPattern() {
    return null;
  }

  @Override
  public Number getNumberValue(Object value) {
    // The value expression must be configured; its result goes through the same Number conversion
    // that is used for x values.
    return ChartDataSeries.Util.convertDataValueToNumber(getConfig().getValue().invoke(this, value));
  }

  @Override
  public Iterable<?> getValues() {
    Object values = getConfig().getDataValues().invoke(this);
    // The shared helper decides which collection types are accepted here; the config's
    // getValueIterator is not used on this path.
    return ChartDataSeries.Util.convertDataValuesToIterable(values);
  }

  @Override
  public ChartPanelWidget getChartWidget() {
    return (ChartPanelWidget) getParent();
  }
}
