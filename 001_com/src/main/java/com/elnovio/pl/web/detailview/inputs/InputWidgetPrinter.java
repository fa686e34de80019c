/*
 * Prints an input to the print output as a detail view item of the FOP print renderer. printBegin
 * runs the default begin, then opens the item with the bold flag and label. printChildren prints
 * only ValueWidget children. printEnd runs the default end, then closes the item.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.print.DefaultWidgetPrinter;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.render.FOPRenderer;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;
import java.util.Iterator;

public class InputWidgetPrinter extends DefaultWidgetPrinter {

  @Override
  protected void printBegin(PrintContext context, Widget widget) throws IOException {
    super.printBegin(context, widget);
    final InputWidget inputWidget = (InputWidget) widget;
    ((FOPRenderer) context.getPrintRenderer()).printDetailViewItemStart(inputWidget.isBoldLabel(), inputWidget.getLabel());
  }

  @Override
  protected void printChildren(PrintContext context, Widget widget) throws IOException {
    // Child types other than ValueWidget are skipped.
    Iterator children = widget.iterateChildrenByType(ValueWidget.class);
    while (children.hasNext()) {
      Widget child = (Widget) children.next();
      child.print(context);
    }
  }

  @Override
  protected void printEnd(PrintContext context, Widget widget) throws IOException {
    super.printEnd(context, widget);
    ((FOPRenderer) context.getPrintRenderer()).printDetailViewItemEnd();
  }
}
