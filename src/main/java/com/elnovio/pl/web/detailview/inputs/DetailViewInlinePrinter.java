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
 * This printer simply drills down to a {@link DetailViewWidget} that is a child of the printed widget and
 * prints the widgets inside of it without printing the {@link DetailViewWidget} itself.
 */
public class DetailViewInlinePrinter extends DefaultWidgetPrinter {

  @Override
  protected void printChildren( PrintContext context, Widget widget ) throws IOException {
    Widget<?> input = widget;
    DetailViewWidget detailView = input.getChild(DetailViewWidget.class);
    if (detailView != null) {
      inlineDetailView(context, detailView);
    }
  }

  private void inlineDetailView( PrintContext context, DetailViewWidget detailView ) throws IOException {
    // Goes two levels down: the widget children of the detail view, then their widget children.
    // Only the second level is printed; non-widget elements are skipped.
    Iterator widgets = detailView.iterateChildren(PCFElementByClassCriteria.WIDGET);
    while (widgets.hasNext()) {
      Widget widget = (Widget) widgets.next();
      Iterator children = widget.iterateChildren();

      while (children.hasNext()) {
        PCFElement child = (PCFElement) children.next();
        if (child instanceof Widget) {
          Widget subWidget = (Widget) child;
          subWidget.print(context);
        }
      }
    }
  }
}
