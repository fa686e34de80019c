/*
 * Renders an input header or footer section as a cell spanning the detail view's columns, with a
 * nested table. The section's element name decides where the current row is broken.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.pl.web.widget.Widget;

/**
 * Renders a WebGUDetailSection header or footer.
 *
 */

public class InputSectionRenderer extends WidgetRenderer
{
  public void renderBegin( RenderContext context, Widget widget )
  {
    InputSectionWidget sectionWidget = (InputSectionWidget)widget;
    // A footer closes the columns' row and opens a new one before its cell, so it sits below the
    // columns.
    if( widget.getCompiledElement().getElementName().equals( "InputFooterSection" ) )
    {
      TableRenderUtil.printTableRowEnd( context.getOut() );
      TableRenderUtil.printTableRowStart( context.getOut() );
    }
    // The span counts every InputColumnWidget sibling, visible or not, and is at least 1. For
    // example, three columns give 3 and none gives 1.
    TableRenderUtil.printTableCellStart( context.getOut(), Math.max(1, widget.getParent().getChildren( InputColumnWidget.class ).size()), null, null, "top" );
    TableRenderUtil.printTableStart( context.getOut(), sectionWidget.getRenderId( context ), "dvHeaderFooter", "0", "0", "0" );
  }

  public void renderEnd( RenderContext context, Widget widget )
  {
    TableRenderUtil.printTableEnd( context.getOut() );
    TableRenderUtil.printTableCellEnd( context.getOut() );
    // A header breaks the row after its cell, so the columns that follow start on a new row.
    if( widget.getCompiledElement().getElementName().equals( "InputHeaderSection" ) )
    {
      TableRenderUtil.printTableRowEnd( context.getOut() );
      TableRenderUtil.printTableRowStart( context.getOut() );
    }
  }
}
