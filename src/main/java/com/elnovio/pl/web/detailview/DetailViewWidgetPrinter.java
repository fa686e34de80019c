/*
 * Prints a detail view as a name-value view item through the FOP print renderer, opening the item
 * before the widget's content and closing it after. The start call is told whether the view is
 * embedded. That holds when a CellWidget is found among the widget's ancestors, such as a detail
 * view placed inside a list view cell.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.print.DefaultWidgetPrinter;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.render.FOPRenderer;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;

/**
 * Printer for detail view.
 */
public class DetailViewWidgetPrinter extends DefaultWidgetPrinter {
  private static final PCFElementFindCriteria EMBEDDED_DETAIL_VIEW_CRITERIA = new
      PCFElementFindCriteria() {
        @Override
        public boolean isMatch(PCFElement pcfElement) {
          return pcfElement instanceof CellWidget;
        }
      };

  @Override
  protected void printBegin(PrintContext context, Widget widget) throws IOException {
    boolean view = isEmbeddedDetailView(widget);
    ((FOPRenderer) context.getPrintRenderer()).printNameValueViewItemStart(view);
  }

  @Override
  protected void printEnd(PrintContext context, Widget widget) throws IOException {
    ((FOPRenderer) context.getPrintRenderer()).printNameValueViewItemEnd();
  }

  private boolean isEmbeddedDetailView(Widget widget) {
    PCFElement pcfElement = PCFElementFindUtil.findAncestorByCriteria(widget,
        EMBEDDED_DETAIL_VIEW_CRITERIA);
    // When no CellWidget ancestor is found the lookup yields null, and the view is printed as not
    // embedded.
    return pcfElement == null ? false : true;
  }
}
