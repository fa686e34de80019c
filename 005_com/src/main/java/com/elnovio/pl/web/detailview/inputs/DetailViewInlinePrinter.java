package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.detailview.DetailViewWidget;
import com.elnovio.pl.web.print.DefaultWidgetPrinter;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;
import java.util.Iterator;

/**
 * The DetailViewInlinePrinter will find any DetailViewWidget child directly under
 * the PanelInputWidget passed to this printer.  It will find any child WIDGET
 * elements of the DetailViewWidget and print the list of children of each of them.
 */
public class DetailViewInlinePrinter extends DefaultWidgetPrinter {

  @Override
  protected void printChildren(PrintContext context, Widget widget) throws IOException {
    // This printer must be used only for PanelInputWidget; any other widget type fails this cast.
    PanelInputWidget<?> input = (PanelInputWidget<?>) widget;
    DetailViewWidget dv = input.getChild(DetailViewWidget.class);
    // With no DetailViewWidget child, nothing is printed.
    if (dv != null) {
      inlineDetailView(context, dv);
    }
  }

  private void inlineDetailView(PrintContext context, DetailViewWidget dv) throws IOException {
    // Only widget children of the detail view are walked. Their own children are printed, but
    // those container widgets themselves are not.
    Iterator widgets = dv.iterateChildren(PCFElementByClassCriteria.WIDGET);
    while (widgets.hasNext()) {
      Widget widget = (Widget) widgets.next();
      Iterator children = widget.iterateChildren();
      while (children.hasNext()) {
        PCFElement child = (PCFElement) children.next();
        // Children that are not widgets are skipped.
        if (child instanceof Widget) {
          ((Widget) child).print(context);
        }
      }
    }
  }

}
