/*
 * Renders the radio type-key widget through the shared radio range renderer base.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.render.RenderContext;

public class TypeKeyRadioValueWidgetRenderer extends RangeRadioValueWidgetRendererBase<TypeKeyRadioValueWidget> {
  public TypeKeyRadioValueWidgetRenderer( RenderContext c, TypeKeyRadioValueWidget widget ) {
    super(c, widget);
  }
}
