/*
 * Renders a boolean dropdown with the range renderer unchanged, using the two boolean options as
 * the range.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.render.RenderContext;

public class BooleanDropdownValueWidgetRenderer<T extends BooleanDropdownValueWidget<?>> extends RangeValueWidgetRenderer<T>
{
  public BooleanDropdownValueWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }
}
