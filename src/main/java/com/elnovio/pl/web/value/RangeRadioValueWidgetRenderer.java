/*
 * Concrete renderer for RangeRadioValueWidget that only forwards its constructor arguments to the
 * shared radio base.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.render.RenderContext;

public class RangeRadioValueWidgetRenderer<T extends RangeRadioValueWidget> extends RangeRadioValueWidgetRendererBase<T>
{
  public RangeRadioValueWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }
}
