/*
 * Renders a panel column as one table cell of the column's width, aligned top and left, that holds
 * its child widgets with an empty spacer div between visible children. A column other than the
 * first also gets a border class when its enclosing row has a column divider.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.system.service.parser.elements.elements.Alignment;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.render.WidgetRenderer;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.TableRenderUtil;
import com.elnovio.pl.web.widget.Widget;

import java.util.Iterator;

public class PanelColumnRenderer extends WidgetRenderer {

  @Override
  public void renderBegin(RenderContext context, Widget widget) {
    PanelColumnWidget column = (PanelColumnWidget) widget;
    String styleClass = "panelColumn";
    // The first column never gets the border class, so borders appear only between columns.
    if (column.hasBorder() && !column.isFirstColumn()) {
      styleClass = styleClass + " panelColumnBorder";
    }

    TableRenderUtil.printTableCellStart(context.getOut(), 1, widget.getRenderId(context), styleClass, column.getWidth(),
      "top", Alignment.LEFT);
  }

  @Override
  public void renderChildren(RenderContext context, Widget widget) {
    Iterator children = widget.iterateChildren(PCFElementByClassCriteria.WIDGET);
    boolean multipleChildren = false;
    while (children.hasNext()) {
      Widget child = (Widget) children.next();
      // A spacer goes before a visible child only after an earlier visible child. Visible A,
      // hidden B and visible C give one spacer, placed before C. render is still called on every
      // child.
      boolean visible = child.isWidgetVisible(true, context, null);
      if (multipleChildren && visible) {
        renderBetweenChildren(context);
      }
      if (visible) {
        multipleChildren = true;
      }
      child.render(context);
    }
  }

  @Override
  public void renderEnd(RenderContext context, Widget widget) {
    TableRenderUtil.printTableCellEnd(context.getOut());
  }

  private void renderBetweenChildren(RenderContext context) {
    HTMLRenderUtil.openDiv(context.getOut(), null, "panelColumnSpacer");
    HTMLRenderUtil.closeDiv(context.getOut());
  }
}
