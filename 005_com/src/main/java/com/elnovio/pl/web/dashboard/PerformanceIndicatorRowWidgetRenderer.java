package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

/**
 * Renderer for the row wrapper around a group of related KPIs.
 */
public class PerformanceIndicatorRowWidgetRenderer<T extends PerformanceIndicatorRowWidget<?>> extends TemplateBasedWidgetRenderer<T>
{
  /**
   * Create the require row wrapper.
   * @param renderContext The RenderContext for current rendering
   * @param widget The widget to render.
   */
  public PerformanceIndicatorRowWidgetRenderer( RenderContext renderContext, T widget )
  {
    super( renderContext, widget );
  }

  @Override
  protected String getTemplatePath() {
    // Only the template differs; all other row rendering is inherited.
    return "dashboard/PerformanceIndicatorRowTemplate";
  }
}
