/*
 * Renders an expression checkbox group through the shared checkbox base, which supplies the
 * checkbox group template; nothing is overridden here.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.render.RenderContext;

public class CheckboxGroupRangeValueWidgetRenderer<T extends CheckboxGroupRangeValueWidget<?>> extends CheckboxRangeValueWidgetRendererBase<T> {

  public CheckboxGroupRangeValueWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

} // end of class CheckboxGroupRangeValueWidgetRenderer
