/*
 * Prints an info bar's child widgets in order, writing a bar with a space entity on each side
 * before every child except the first. This matches the separator InfoBarRenderer uses on screen.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.print.DefaultWidgetPrinter;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;
import java.util.Iterator;

public class InfoBarWidgetPrinter extends DefaultWidgetPrinter {
  @Override
  protected void printChildren(PrintContext context, Widget widget) throws IOException {
    Iterator children = widget.iterateChildren(PCFElementByClassCriteria.WIDGET);

    // The flag skips the separator before the first child, so two children give one separator.
    boolean isFirst = true;
    while (children.hasNext()) {
      Widget child = (Widget) children.next();
      if (isFirst) {
        isFirst = false;
      } else {
        context.getPrintRenderer().write("&#32;|&#32;");
      }

      child.print(context);
    }
  }
}
