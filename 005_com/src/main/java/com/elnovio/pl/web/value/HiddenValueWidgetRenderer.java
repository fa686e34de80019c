/*
 * Renders a hidden value widget, using the hidden-value template for its editable form.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.render.RenderContext;

public class HiddenValueWidgetRenderer<T extends HiddenValueWidget<?>> extends ValueWidgetRenderer<T> {

  public HiddenValueWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected String getEditableValueTemplatePath() {
    return "value/EditableHiddenValueWidget";
  }
}
