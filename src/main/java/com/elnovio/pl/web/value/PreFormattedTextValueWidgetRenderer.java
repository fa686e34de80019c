/*
 * Text area renderer that only swaps the read-only template for a preformatted one; editable
 * rendering is inherited.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.render.RenderContext;

public class PreFormattedTextValueWidgetRenderer<T extends PreFormattedTextValueWidget<?>> extends TextAreaValueWidgetRenderer<T> {
  public PreFormattedTextValueWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected String getReadOnlyValueTemplatePath() {
    return "value/PreFormattedTextValueWidget";
  }
}
