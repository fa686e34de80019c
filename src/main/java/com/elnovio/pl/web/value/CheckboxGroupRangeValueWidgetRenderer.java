/*
 * Renders the checkbox-group range widget through the shared checkbox base, which supplies the
 * template and the get/set type.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.render.RenderContext;

public class CheckboxGroupRangeValueWidgetRenderer
  extends CheckboxRangeValueWidgetRendererBase<CheckboxGroupRangeValueWidget>
{
  public CheckboxGroupRangeValueWidgetRenderer( RenderContext context, CheckboxGroupRangeValueWidget widget )
  {
    super( context, widget );
  }
}
