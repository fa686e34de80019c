/*
 * Renders one detail view column as a top-aligned table cell containing its own table. Nothing is
 * written for a column with no visible children.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.pl.web.widget.Widget;

/**
 * A specialized renderer for an input column of a Detail View widget.
 *
 */
public class InputColumnRenderer extends WidgetRenderer
{
  public void renderBegin( RenderContext context, Widget widget )
  {
    InputColumnWidget column = (InputColumnWidget)widget;
    // renderEnd repeats this check so that the tags it closes match what was opened here.
    if( hasVisibleChildrenToRender( widget, context ) )
    {
      TableRenderUtil.printTableCellStart( context.getOut(), 1, null, null, "top" );
      String styleClass = "dvColumn";
      // A column gets a border only when divider lines are on and it has a column to its left. For
      // example, the second column renders as "dvColumn dvColumnBorder" while the first stays
      // "dvColumn".
      if( column.hasBorder() && !column.isFirstColumn() )
      {
        styleClass = styleClass + " dvColumnBorder";
      }
      TableRenderUtil.printTableStart( context.getOut(), widget.getRenderId( context ), styleClass, "0", "0", "0" );
    }
  }

  public void renderEnd( RenderContext context, Widget widget )
  {
    // If visibility changed between begin and end, the tags would not balance.
    if( hasVisibleChildrenToRender( widget, context ) )
    {
      TableRenderUtil.printTableEnd( context.getOut() );
      TableRenderUtil.printTableCellEnd( context.getOut() );
    }
  }
}
