/*
 * Renders a modal cell through ChildOnlyRenderer, adding nothing beyond the widget type bound.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.adaptor.render.ChildOnlyRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class ModalCellWidgetRenderer<T extends ModalCellWidget<?>> extends ChildOnlyRenderer<T>
{
  public ModalCellWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }
}
