/*
 * Renders a dashboard from the dashboard template. As a style container renderer, it reports a
 * fixed content styling tag.
 */
package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

/**
 * Renderer implementation for DashboardWidget.
 */
public class DashboardWidgetRenderer<T extends DashboardWidget<?>> extends TemplateBasedWidgetRenderer<T>  implements IStyleContainerRenderer
{
  public DashboardWidgetRenderer( RenderContext renderContext, T widget )
  {
    super( renderContext, widget );
  }

  @Override
  protected String getTemplatePath()
  {
    return "dashboard/DashboardTemplate";
  }

  @Override
  public String getContentStylingTag()
  {
    // Fixed tag, the same for every dashboard instance whatever its id.
    return "DashboardWidget";
  }
}
