/*
 * Renders a dashboard column from the DashboardColumnTemplate and gives it a fixed, shared ARIA
 * description. Element styling is left to the inherited renderer.
 */
package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.htmltemplate.build.HtmlStyleBuilder;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;

import java.util.Optional;

public class DashboardColumnWidgetRenderer<T extends DashboardColumnWidget<?>> extends TemplateBasedWidgetRenderer<T> {
        /**
         * Built once and frozen, so every renderer instance returns the same unchanging object. No
         * role or label is set on it.
         */
        private static final AriaInfo ARIA_INFO = AriaInfo.create().freeze();

  public DashboardColumnWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected String getTemplatePath() {
    return "dashboard/DashboardColumnTemplate";
  }

  @Override
  protected void buildExtraElementStyles(HtmlStyleBuilder styleBuilder) {
    // Only delegates to the parent, so column styles match those of the base template renderer.
    super.buildExtraElementStyles(styleBuilder);
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return Optional.of(ARIA_INFO);
  }
}
