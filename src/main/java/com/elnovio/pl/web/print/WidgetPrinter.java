/*
 * Template for printing a widget tree. print first checks whether the widget is excluded, then
 * calls printBegin, optionally printChildren, then printEnd. Subclasses override these hooks,
 * which do nothing by default. Children are printed through each child's own print(context), so
 * printing recurses down the tree.
 */
package com.elnovio.pl.web.print;

import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.print.PrintSettings;
import gw.api.print.WidgetPrintException;

import java.io.IOException;
import java.util.Iterator;

public abstract class WidgetPrinter {

  protected WidgetPrinter() {
  }

  /**
   * An excluded widget is skipped together with its children. A WidgetPrintException from a nested
   * widget is rethrown unchanged, so it keeps the innermost failing widget. Any other Throwable,
   * including IOException, is wrapped with this widget. If printBegin or the children throw,
   * printEnd is not called.
   */
  public void print(PrintContext context, Widget widget) throws WidgetPrintException {
    if (shouldPrintWidget(context, widget)) {
      try {
        printBegin(context, widget);
        if (shouldPrintChildren(context, widget)) {
          printChildren(context, widget);
        }
        printEnd(context, widget);
      } catch (WidgetPrintException wpex) {
        throw wpex;
      } catch (Throwable t) {
        throw new WidgetPrintException(widget, t);
      }
    }
  }

  protected boolean shouldPrintChildren(PrintContext context, Widget widget) {
    return true;
  }

  protected void printBegin(PrintContext context, Widget widget) throws IOException {
    // no-op base implementation
  }


  protected void printChildren(PrintContext context, Widget widget) throws IOException {
    // Only children matching the WIDGET criteria are visited, in the order the iterator returns
    // them.
    Iterator children = widget.iterateChildren(PCFElementByClassCriteria.WIDGET);
    while (children.hasNext()) {
      printChildWidget(context, (Widget) children.next());
    }
  }

  protected void printChildWidget(PrintContext context, Widget childWidget) throws IOException {
    childWidget.print(context);
  }

  protected void printEnd(PrintContext context, Widget widget) throws IOException {
    // no-op base implementation
  }

  /**
   * Without print settings nothing is excluded. Otherwise a widget is excluded if either its class
   * or its id is on the exclusion list.
   */
  protected boolean shouldPrintWidget(PrintContext context, Widget widget) {
    boolean excluded = false;
    if (context.getPrintSettings() != null) {
      final PrintSettings.InternalPrintSettings internalSettings = context.getPrintSettings().getInternalSettings();
      excluded = internalSettings.isWidgetExcluded(widget.getClass()) || internalSettings.isWidgetExcluded(widget.getId());
    }

    return !excluded;
  }
}
