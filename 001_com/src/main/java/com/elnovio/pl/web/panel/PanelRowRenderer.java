/*
 * Renders a panel row widget as an HTML table with one row, opened in renderBegin and closed in
 * renderEnd.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.pl.web.widget.Widget;

public class PanelRowRenderer extends WidgetRenderer
{
  @Override
  public void renderBegin(RenderContext context, Widget widget) {
    PanelRowWidget row = (PanelRowWidget) widget;
    // A stretched row gets the extra "stretch" class next to "panelRowContainer".
    TableRenderUtil.printTableStart(context.getOut(), widget.getRenderId(context), row.isStretch() ? "panelRowContainer stretch" : "panelRowContainer");
    TableRenderUtil.printTableRowStart(context.getOut(), "panelRow");
  }

  @Override
  public void renderEnd(RenderContext context, Widget widget) {
    // Closes the row before the table, the reverse of the opening order.
    TableRenderUtil.printTableRowEnd(context.getOut());
    TableRenderUtil.printTableEnd(context.getOut());
  }
}
