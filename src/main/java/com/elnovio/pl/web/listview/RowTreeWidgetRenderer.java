/*
 * Renders a RowTreeWidget like any row iterator, but reports "RowTreeWidget" as its content
 * styling tag.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class RowTreeWidgetRenderer<T extends RowTreeWidget> extends RowIteratorWidgetRenderer<T> implements IStyleTagRenderer
{
  public RowTreeWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  public String getContentStylingTag()
  {
    return "RowTreeWidget";
  }
}
