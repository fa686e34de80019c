/*
 * Renders an iterator entry and, inside list view rows, brackets it with entry start and end
 * notices to the row context.
 */
package com.elnovio.pl.web.iterator;

import com.elnovio.pl.web.listview.ListViewRowRenderContext;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.widget.Widget;

public class IteratorEntryRenderer extends WidgetRenderer
{
  /**
   * Tells a list view row render context that an iterator entry starts, before rendering it.
   */
  @Override
  protected void renderBegin( RenderContext rcxt, Widget widget )
  {
    // Since entryStart runs before the inherited begin and entryEnd after the inherited end, all
    // output for the entry falls between the two calls; other contexts render unchanged.
    if( rcxt instanceof ListViewRowRenderContext )
    {
      ( (ListViewRowRenderContext) rcxt ).entryStart( (IteratorEntryWidget) widget );
    }
    super.renderBegin( rcxt, widget );
  }

  @Override
  protected void renderEnd( RenderContext rcxt, Widget widget )
  {
    super.renderEnd( rcxt, widget );
    if( rcxt instanceof ListViewRowRenderContext )
    {
      ( (ListViewRowRenderContext) rcxt ).entryEnd( (IteratorEntryWidget) widget );
    }
  }


}
