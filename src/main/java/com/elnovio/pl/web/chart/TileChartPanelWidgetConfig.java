/*
 * Config type for tile chart widgets that adds nothing to the base chart config beyond a distinct
 * type.
 */
package com.elnovio.pl.web.chart;

public class TileChartPanelWidgetConfig extends ChartPanelWidgetConfig {

}
