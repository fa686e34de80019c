/*
 * Renders a tile chart widget from its own template, adding model values and a CSS class after the
 * base renderer has filled in its own.
 */
package com.elnovio.pl.web.chart;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.render.RenderContext;

public class TileChartPanelWidgetRenderer<T extends TileChartPanelWidget<?>> extends ChartPanelWidgetRenderer<T> {
  public TileChartPanelWidgetRenderer(RenderContext renderContext, T widget) {
    super(renderContext, widget);
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    super.populateModel(model);
    // The two flags are always opposites, so the template sees exactly one of them as true.
    model.put("pieChart", getWidget().getType().isPie());
    model.put("horizontalChart", !getWidget().getType().isPie());
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    // The class name comes from the chart type's lowercased toString; a type printing Bar adds
    // gw-chart-bar.
    cssBuilder.addClass("gw-chart-" + getWidget().getType().toString().toLowerCase());
  }

  @Override
  protected String getTemplatePath() {
    return "chart/TileChartPanelWidgetTemplate";
  }
}
