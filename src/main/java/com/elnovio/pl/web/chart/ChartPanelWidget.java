/*
 * Runtime chart panel that evaluates its config's expressions against itself and finds its axis
 * and dual-axis child elements. Inset padding and legend width are each evaluated once and cached
 * on this instance, defaulting to 0 and 30 when no expression is set. The legend position defaults
 * to "top". The axis getters find the child element whose config is the same object the config
 * cached in afterDeserialize, and return empty if there is no match.
 */
package com.elnovio.pl.web.chart;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.SectionWidget;

import java.util.Optional;

/**
 * Represents one instance of a chart in a web page.
 */
public class ChartPanelWidget<T extends ChartPanelWidgetConfig> extends SectionWidget<T>  {
  private Integer _insetPadding;
  private Integer _legendWidth;

  public ChartPanelWidget(T config) {
    super(config);
  }

  @Override
  @SuppressWarnings("rawtypes")
  public String getLabel() {
    return ExpressionUtil.asStringOrNull(getConfig().getLabel(), this);
  }

  public ChartType getType() {
    return getConfig().getType();
  }

  public String getLegendPosition() {
    ChartPanelWidgetConfig.LegendPosition position = getConfig().getLegendPosition();
    if (position != null) {
      return position.toString();
    }
    return ChartPanelWidgetConfig.LegendPosition.top.toString();
  }

  @SuppressWarnings("rawtypes")
  public int getInsetPadding() {
    // The first call evaluates the expression and caches the value, so later changes to its inputs
    // are not seen; a null result throws on intValue().
    if (_insetPadding == null) {
      _insetPadding = getConfig().getInsetPadding() != null ? ((Number) getConfig().getInsetPadding().invoke(this)).intValue() : 0;
    }
    return _insetPadding;
  }

  @SuppressWarnings("rawtypes")
  public int getLegendWidth() {
    if (_legendWidth == null) {
      _legendWidth = (getConfig().getLegendWidth()) != null ? ((Number)getConfig().getLegendWidth().invoke(this)).intValue() : 30;
    }
    return _legendWidth;
  }

  public Optional<DualAxisDataSeriesElement> getDualAxis() {
    return Optional.ofNullable(getChild(DualAxisDataSeriesElement.class));
  }

  public Optional<DomainAxisElement> getDomainAxis() {
    ChartAxisElementConfig config = getConfig().getDomainAxis();
    if(config != null) {
      // Compares by identity (==), so the child must have been built from the very config object
      // the config cached.
      return Optional.ofNullable((DomainAxisElement)getChild(c -> config == c.getConfig()));
    } else {
      return Optional.empty();
    }
  }

  public Optional<ChartAxisElement> getRangeAxis() {
    ChartAxisElementConfig config = getConfig().getRangeAxis();
    if(config != null) {
      return Optional.ofNullable((ChartAxisElement)getChild(c -> config == c.getConfig()));
    } else {
      return Optional.empty();
    }
  }

  public boolean isDisplayLegend() {
    return getConfig().isDisplayLegend();
  }

  public boolean isTileChart() {
    return false;
  }

  public boolean isSeriesTogglingAllowed() {
    return getConfig().isSeriesTogglingAllowed();
  }
}
