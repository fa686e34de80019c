/*
 * Range renderer for radio widgets that only swaps the editable template; read-only and action
 * rendering come unchanged from RangeValueWidgetRenderer.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.render.RenderContext;

public class RangeRadioValueWidgetRenderer<T extends RangeRadioValueWidget<?>> extends RangeValueWidgetRenderer<T>
{
  public RangeRadioValueWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  protected String getEditableValueTemplatePath()
  {
    return "value/EditableRangeRadioValueWidget";
  }
}
