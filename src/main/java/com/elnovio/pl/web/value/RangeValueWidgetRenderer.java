/*
 * Holds the renderer factory for range value widgets. The constructor is private, so the class
 * serves only as the home of createFactory.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.adaptor.render.CreatesWidgetRendererFactory;
import com.elnovio.pl.web.adaptor.render.WidgetRendererFactory;
import com.elnovio.pl.web.render.RenderContext;

public abstract class RangeValueWidgetRenderer<T extends RangeValueWidget<?>> extends RangeValueWidgetRendererBase<T>
{
  // Multi-select shuttle lists get a shuttle list renderer, all other range widgets a select renderer
  @CreatesWidgetRendererFactory
  public static WidgetRendererFactory<RangeValueWidget<?>> createFactory()
  {
    // The choice is made per widget on each call. A multi-select list that is not a shuttle list
    // still gets the select renderer, and so does a single-select widget with the shuttle-list
    // flag set.
    return ( context, widget ) -> widget.isMultiSelect() && widget.isShuttleList() ?
      new ShuttleListRangeValueWidgetRenderer<>( context, widget ) :
      new SelectRangeValueWidgetRenderer<>( context, widget );
  }

  private RangeValueWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }
}
