/*
 * Renders boolean radio widgets with the shared radio-range base.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.adaptor.render.CreatesWidgetRendererFactory;
import com.elnovio.pl.web.adaptor.render.WidgetRendererFactory;
import com.elnovio.pl.web.render.RenderContext;

public class BooleanRadioValueWidgetRenderer
  extends RangeRadioValueWidgetRendererBase<BooleanRadioValueWidget>
{
  @CreatesWidgetRendererFactory
  public static WidgetRendererFactory<BooleanRadioValueWidget> createFactory()
  {
    // The registered factory chooses a renderer for each widget: widgets with an icon get
    // IconBooleanRadioValueWidgetRenderer, and all others get this plain renderer.
    return ( context, widget ) ->
    {
      if( widget.hasIcon() )
      {
        return new IconBooleanRadioValueWidgetRenderer( context, widget );
      }
      else
      {
        return new BooleanRadioValueWidgetRenderer( context, widget );
      }
    };
  }

  public BooleanRadioValueWidgetRenderer( RenderContext context, BooleanRadioValueWidget widget )
  {
    super( context, widget );
  }
}
