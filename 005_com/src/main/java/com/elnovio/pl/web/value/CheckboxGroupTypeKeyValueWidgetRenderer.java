/*
 * Renders a type key checkbox group through the shared checkbox base, reusing the template of the
 * expression checkbox group.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.render.RenderContext;

public class CheckboxGroupTypeKeyValueWidgetRenderer<T extends CheckboxGroupTypeKeyValueWidget<?>> extends CheckboxRangeValueWidgetRendererBase<T> {

  public CheckboxGroupTypeKeyValueWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

} // end of class CheckboxGroupTypeKeyValueWidgetRenderer
