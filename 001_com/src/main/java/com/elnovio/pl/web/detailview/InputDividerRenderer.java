/*
 * Draws a divider as a table row of its own.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import java.io.Writer;

/** Renders a GUWebDetailItem configured for use as a divider. */

public class InputDividerRenderer extends WidgetRenderer
{
  public void renderBegin( RenderContext context, Widget widget )
  {
    Writer out = context.getOut();

    TableRenderUtil.printTableRowStart( out, widget.getRenderId( context ) );
    // One empty leading cell, then an empty cell spanning four columns with the "inputdivider"
    // class.
    TableRenderUtil.printEmptyTableCell( out );
    TableRenderUtil.printTableCell( out, new String[][] {{"class", "inputdivider"},{"colspan", "4"}}, "" );
    TableRenderUtil.printTableRowEnd( out );
  }
}
