/*
 * Renders a dashboard from the DashboardTemplate. It sets no default ARIA information and reports
 * a fixed content styling tag through IStyleTagRenderer.
 */
package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;

import java.util.Optional;

public class DashboardWidgetRenderer<T extends DashboardWidget<?>> extends TemplateBasedWidgetRenderer<T> implements IStyleTagRenderer {

  public DashboardWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    // An empty Optional means the dashboard container adds no role or label of its own.
    return Optional.empty();
  }

  @Override
  protected String getTemplatePath() {
    return "dashboard/DashboardTemplate";
  }

  @Override
  public String getContentStylingTag() {
    // Constant tag for the whole dashboard, reported whatever the widget's state.
    return "DashboardWidget";
  }

}
