/*
 * Chart panel widget that reports itself as a tile chart and otherwise behaves like the base
 * widget, typed to a tile chart config.
 */
package com.elnovio.pl.web.chart;

public class TileChartPanelWidget<T extends TileChartPanelWidgetConfig> extends ChartPanelWidget<T> {
  
  public TileChartPanelWidget(T config) {
    super(config);
  }

  @Override
  public boolean isTileChart() {
    return true;
  }
}
