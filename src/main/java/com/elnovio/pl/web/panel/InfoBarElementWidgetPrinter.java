/*
 * Prints an info-bar element as an optional icon, then the base output, then the label and value.
 * A non-breaking space separates label and value only when both are non-empty.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.print.DefaultWidgetPrinter;
import com.elnovio.pl.web.print.context.PdfPrintContext;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.render.FOPRenderer;
import com.elnovio.pl.web.print.render.PrintRenderer;
import com.elnovio.pl.web.render.html.WebImage;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;

import org.apache.commons.lang.StringUtils;

public class InfoBarElementWidgetPrinter extends DefaultWidgetPrinter {

  @Override
  protected void printBegin(PrintContext context, Widget widget)
    throws IOException {
    final InfoBarElementWidget infoBarElementWidget = (InfoBarElementWidget) widget;
    WebImage icon = infoBarElementWidget.getIconAsWebImage();
    // The icon is printed only for PDF print contexts, whose renderer is cast to FOPRenderer. A
    // space follows the icon only when a label or value comes after it.
    if (icon != null && context instanceof PdfPrintContext) {
      FOPRenderer renderer = (FOPRenderer) context.getPrintRenderer();
      renderer.printImage(icon);
      if (!StringUtils.isEmpty(infoBarElementWidget.getLabel()) || !StringUtils.isEmpty(infoBarElementWidget.getValue())) {
        renderer.write("&nbsp;");
      }
    }

    super.printBegin(context, widget);

    InfoBarElementWidget infoBarElement = (InfoBarElementWidget) widget;
    String elementLabel = infoBarElement.getLabel();
    String elementValue = infoBarElement.getValue();
    PrintRenderer printRenderer = context.getPrintRenderer();
    // The label is printed without an emptiness check, while the value is skipped when empty.
    printRenderer.print(elementLabel);
    if(!StringUtils.isEmpty(elementLabel) && !StringUtils.isEmpty(elementValue)){
      printRenderer.write("&nbsp;");
    }
    if(!StringUtils.isEmpty(elementValue)){
      printRenderer.print(elementValue);
    }
  }
}
