/*
 * Shared base for checkbox group renderers: editable output uses the checkbox group template, and
 * everything else comes from the range renderer.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.render.RenderContext;

public abstract class CheckboxRangeValueWidgetRendererBase<T extends RangeValueWidget<?>> extends RangeValueWidgetRenderer<T> {

  public CheckboxRangeValueWidgetRendererBase(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected String getEditableValueTemplatePath() {
    return "value/EditableCheckboxGroup";
  }

} // end of class CheckboxRangeValueWidgetRendererBase
