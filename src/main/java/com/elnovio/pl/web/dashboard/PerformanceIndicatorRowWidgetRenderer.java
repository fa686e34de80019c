/*
 * Renders a row of performance indicators from the PerformanceIndicatorRowTemplate, with no
 * default ARIA information.
 */
package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;

import java.util.Optional;

public class PerformanceIndicatorRowWidgetRenderer<T extends PerformanceIndicatorRowWidget<?>> extends TemplateBasedWidgetRenderer<T> {

  public PerformanceIndicatorRowWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    // The row gets no ARIA role, so each indicator it holds carries its own semantics.
    return Optional.empty();
  }

  @Override
  protected String getTemplatePath() {
    return "dashboard/PerformanceIndicatorRowTemplate";
  }

}
