package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.detailview.inputs.InputWidget;
import com.elnovio.pl.web.detailview.inputs.InputWidgetPrinter;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;
import java.util.Iterator;

/**
 * Prints a toolbar input widget as its label, when present, followed by each of its value widgets
 * printing itself. The empty printChildren and printEnd overrides mean this printer outputs
 * nothing else for the widget.
 */
public class AbstractToolbarInputWidgetPrinter
  extends InputWidgetPrinter
{
  @Override
  protected void printBegin(PrintContext context, Widget widget) throws IOException {
    // The widget must be an InputWidget; any other type throws ClassCastException here.
    InputWidget input = (InputWidget) widget;
    if (input.getLabel() != null) {
      context.getPrintRenderer().print(input.getLabel());
    }

    // The children are filtered by the VALUE_WIDGET criteria, and each one is cast to ValueWidget
    // before it prints itself.
    if (input.hasChildrenByType(ValueWidget.class)) {
      Iterator valueWidgets = input.getChildren(PCFElementByClassCriteria.VALUE_WIDGET).iterator();

      while(valueWidgets.hasNext()) {
        ValueWidget vw = (ValueWidget)valueWidgets.next();
        vw.print(context);
      }
    }
  }

  @Override
  protected void printChildren(PrintContext context, Widget widget) throws IOException {
  }

  @Override
  protected void printEnd(PrintContext context, Widget widget) throws IOException {
  }
}
