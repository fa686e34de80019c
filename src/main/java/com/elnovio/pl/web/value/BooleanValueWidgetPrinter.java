/*
 * Prints boolean widgets. In general print output, a widget with an icon prints the icon only when
 * true and nothing when false, while a widget without an icon prints its current option label. The
 * CSV overload always prints the label.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.print.context.CsvPrintContext;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.render.FOPRenderer;
import com.elnovio.pl.web.render.html.WebImage;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;

public class BooleanValueWidgetPrinter extends RangeValueWidgetPrinter
{
  @Override
  protected void printBegin(PrintContext context, Widget widget) throws IOException {
    printBooleanValue(context, widget);
  }

  @Override
  public void printBegin(CsvPrintContext context, Widget widget) throws IOException {
    // The CSV context is passed as a print context, so one label method serves both outputs.
    printBooleanTextDefaultLabel(context, (BooleanValueWidget)widget);
  }

  private void printBooleanValue(PrintContext context, Widget widget) throws IOException {
    BooleanValueWidget boolValueWidget = (BooleanValueWidget) widget;
    // A null icon selects the text path.
    WebImage icon = boolValueWidget.getIconAsWebImage();
    if(icon != null) {
      if(boolValueWidget.getBooleanValue()) {
        ((FOPRenderer)context.getPrintRenderer()).printImage(icon);
      }
    } else {
      printBooleanTextDefaultLabel(context, boolValueWidget);
    }
  }

  private void printBooleanTextDefaultLabel(PrintContext context, BooleanValueWidget booleanValueWidget) throws IOException {
    context.getPrintRenderer().print(booleanValueWidget.getCurrentOptionLabel());
  }
}
