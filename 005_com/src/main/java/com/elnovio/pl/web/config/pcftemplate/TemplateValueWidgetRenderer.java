/*
 * Renderer for template value widgets that adds nothing to WrapperOnlyWidgetRenderer, passing the
 * render context and widget straight through.
 */
package com.elnovio.pl.web.config.pcftemplate;

import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class TemplateValueWidgetRenderer<T extends TemplateValueWidget<?>> extends WrapperOnlyWidgetRenderer<T>
{
  public TemplateValueWidgetRenderer( RenderContext context, T widget)
  {
    super(context, widget);
  }
}
