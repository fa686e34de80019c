/*
 * Renders only the footer's children. It treats the footer as visible only when base visibility
 * holds, a RowWidget child exists, and that row reports footer values.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.adaptor.render.ChildOnlyRenderer;
import com.elnovio.pl.web.listview.RowWidget;
import com.elnovio.pl.web.render.RenderContext;

public class IteratorFooterWidgetRenderer<T extends IteratorFooterWidget<?>> extends ChildOnlyRenderer<T>
{
  public IteratorFooterWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  public boolean hasVisibleContent()
  {
    RowWidget rowWidget = getWidget().getChild( RowWidget.class );
    return super.hasVisibleContent() && rowWidget != null && rowWidget.hasFooterValues();
  }
}
