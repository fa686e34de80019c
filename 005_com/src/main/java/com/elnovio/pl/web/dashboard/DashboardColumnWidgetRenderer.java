/*
 * Renders a dashboard column through the shared template-based renderer and supplies the column
 * template path. The style hook only defers to the parent, so it adds no styles of its own.
 */
package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.htmltemplate.build.HtmlStyleBuilder;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

/**
 * Renderer implementation for DashboardColumnWidget.
 */
public class DashboardColumnWidgetRenderer <T extends DashboardColumnWidget<?>> extends TemplateBasedWidgetRenderer<T>
{
  public DashboardColumnWidgetRenderer( RenderContext renderContext, T widget )
  {
    super( renderContext, widget );
  }

  @Override
  protected String getTemplatePath()
  {
    // Path the base renderer uses to find the column template; every dashboard column uses it.
    return "dashboard/DashboardColumnTemplate";
  }

  @Override
  protected void buildExtraElementStyles( HtmlStyleBuilder styleBuilder )
  {
    super.buildExtraElementStyles( styleBuilder );
  }
}
