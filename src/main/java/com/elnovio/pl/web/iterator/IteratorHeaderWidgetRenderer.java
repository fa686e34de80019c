/*
 * Renders the header's children and hands out a running cell index while this header is the first
 * header of its enclosing list view.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.adaptor.render.ChildOnlyRenderer;
import com.elnovio.pl.web.listview.ListViewWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import java.util.Optional;

public class IteratorHeaderWidgetRenderer<T extends IteratorHeaderWidget> extends ChildOnlyRenderer<T>
{

  public IteratorHeaderWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  public Optional<Integer> nextCellIndex() {
    // Empty when no list view renderer encloses this one or this header is not its first;
    // otherwise returns 0, then 1, then 2 on successive calls, counting per renderer instance.
    return getContext().findEnclosingRenderer( ListViewWidgetRenderer.class ).
      filter( r -> r.isFirstHeader( getWidget() ) ).
      map( r -> _currentCellIndex++ );
  }

  private int _currentCellIndex = 0;

}
