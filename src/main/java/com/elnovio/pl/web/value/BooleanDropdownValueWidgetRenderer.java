/*
 * Renders the boolean dropdown widget through the shared select-range renderer, with no behaviour
 * of its own.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.render.RenderContext;

public class BooleanDropdownValueWidgetRenderer
  extends SelectRangeValueWidgetRenderer<BooleanDropdownValueWidget>
{
  public BooleanDropdownValueWidgetRenderer( RenderContext context, BooleanDropdownValueWidget widget )
  {
    super( context, widget );
  }

}
