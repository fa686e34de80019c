package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.adaptor.render.ChildOnlyRenderer;
import com.elnovio.pl.web.render.RenderContext;

/**
 * Simple pass-through renderer that only renders the widget's children.
 */
public class EmptyCellValueWidgetRenderer<T extends EmptyCellValueWidget<?>>
    extends ChildOnlyRenderer<T>
{

  /**
   * Adds no behaviour; all output comes from ChildOnlyRenderer.
   */
  public EmptyCellValueWidgetRenderer( RenderContext rcx, T widget )
  {
    super( rcx, widget );
  }
}
