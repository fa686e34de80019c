/*
 * Renders a row tree widget with the row iterator renderer and reports "RowTreeWidget" as its
 * content styling tag.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class RowTreeWidgetRenderer<T extends RowTreeWidget> extends RowIteratorWidgetRenderer<T>
  implements IStyleContainerRenderer
{
  public RowTreeWidgetRenderer(RenderContext context, T widget)
  {
    super(context, widget);
  }

  @Override
  public String getContentStylingTag()
  {
    return "RowTreeWidget";
  }
}
