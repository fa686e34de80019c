/*
 * Renders a label as a table row with two empty cells followed by a bold label cell.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import java.io.Writer;

public class LabelRenderer extends WidgetRenderer
{
  public void renderBegin( RenderContext context, Widget widget )
  {
    Writer out = context.getOut();
    TableRenderUtil.printTableRowStart( out );

    TableRenderUtil.printEmptyTableCell( out );
    TableRenderUtil.printEmptyTableCell( out );

    // The label cell spans three columns and carries the widget's render id and the
    // "inputLabel_bold" class.
    TableRenderUtil.printTableCellStart( out, 3, widget.getRenderId( context ), "inputLabel_bold", null, null, null );

    // The label text is escaped before it is written, so markup in it is shown as text.
    context.writeEscaped( widget.getLabel() );

    TableRenderUtil.printTableCellEnd( out );

    TableRenderUtil.printTableRowEnd( out );
  }
}
