/*
 * Renders a RowSetWidget through ChildOnlyRenderer, adding no behaviour of its own beyond the
 * constructor.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.adaptor.render.ChildOnlyRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class RowSetWidgetRenderer<T extends RowSetWidget<?>> extends ChildOnlyRenderer<T>
{
  public RowSetWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }
}
