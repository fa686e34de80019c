/*
 * Renders a hidden value widget whose value is read and written as text, using the hidden template
 * in editable mode.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.types.DataValueGetSetType;
import com.elnovio.pl.web.render.RenderContext;

public class HiddenValueWidgetRenderer<T extends HiddenValueWidget<?>> extends ValueWidgetRenderer<T> {
  public HiddenValueWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  public DataValueGetSetType getDataValueGetSetType() {
    return DataValueGetSetType.TEXT;
  }

  @Override
  protected String getEditableValueTemplatePath() {
    return "value/EditableHiddenValueWidget";
  }
}
