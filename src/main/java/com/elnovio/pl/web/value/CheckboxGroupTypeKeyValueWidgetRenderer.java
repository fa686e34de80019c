/*
 * Renders the checkbox-group type-key widget with the shared checkbox base, so it uses the same
 * checkbox-group template.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.render.RenderContext;

public class CheckboxGroupTypeKeyValueWidgetRenderer
  extends CheckboxRangeValueWidgetRendererBase<CheckboxGroupTypeKeyValueWidget>
{
  public CheckboxGroupTypeKeyValueWidgetRenderer( RenderContext context, CheckboxGroupTypeKeyValueWidget widget )
  {
    super( context, widget );
  }
}
