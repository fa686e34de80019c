/*
 * Renders a styleable layout panel through the wrapper-only renderer, adding the
 * "gw-child-dividers" CSS class when the widget reports child dividers.
 */
package com.elnovio.pl.web.config.layout;

import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

public abstract class StyleableLayoutPanelWidgetRenderer<T extends StyleableLayoutPanelWidget<?>>
  extends WrapperOnlyWidgetRenderer<T> {
  public StyleableLayoutPanelWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    // Keeps the base renderer's classes before adding the divider class.
    super.buildExtraElementCssClasses(cssBuilder);
    cssBuilder.addConditionalClass(getWidget().hasChildDividers(), "gw-child-dividers");
  }
}
