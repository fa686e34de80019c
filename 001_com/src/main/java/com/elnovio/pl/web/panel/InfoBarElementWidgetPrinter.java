/*
 * Prints an info bar element for the print view. After the default begin output it prints the
 * label and then the value, with a space entity between them only when both are non-empty.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.print.DefaultWidgetPrinter;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.render.PrintRenderer;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class InfoBarElementWidgetPrinter extends DefaultWidgetPrinter {

  @Override
  protected void printBegin(PrintContext context, Widget widget) throws IOException {
    super.printBegin(context, widget);
    InfoBarElementWidget infoBarElement = (InfoBarElementWidget) widget;
    String elementLabel = infoBarElement.getLabel();
    String elementValue = infoBarElement.getValue();
    PrintRenderer printRenderer = context.getPrintRenderer();
    printRenderer.print(elementLabel);
	if (!StringUtils.isEmpty(elementLabel) && !StringUtils.isEmpty(elementValue)) {
	  printRenderer.write("&#32;");
	}
    // An empty value prints nothing, so a label-only element ends without a trailing space.
    if (!StringUtils.isEmpty(elementValue)) {
      printRenderer.print(elementValue);
    }
  }
}
