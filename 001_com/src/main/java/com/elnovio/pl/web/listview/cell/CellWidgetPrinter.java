/*
 * Prints a list view cell to the FOP-based print output. It opens the cell with a font colour, the
 * bold flag and the alignment, and closes it in printEnd. For CSV output both hooks write nothing.
 */
package com.elnovio.pl.web.listview.cell;

import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.print.DefaultWidgetPrinter;
import com.elnovio.pl.web.print.context.CsvPrintContext;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.render.FOPRenderer;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.util.StringUtil;

import java.io.IOException;

public class CellWidgetPrinter extends DefaultWidgetPrinter {

  @Override
  protected void printBegin(PrintContext pc, Widget widget) throws IOException {
    CellWidget cellWidget = (CellWidget) widget;
    String fontColor = null;
    // A colour is looked up only when the cell has a value widget and its config defines a font
    // colour call. The call is evaluated against the cell widget and lowercased, so "RED" becomes
    // "red".
    if (cellWidget.getValueWidget() != null) {
      BaseMethodCall mcFontColor = cellWidget.getCellConfig().getValueWidgetConfig().getFontColor();
      if (mcFontColor != null) {
        fontColor = StringUtil.asStringOrNull(mcFontColor.invoke(widget));
        if (fontColor != null) {
          fontColor = fontColor.toLowerCase();
        }
      }
    }
    ((FOPRenderer) pc.getPrintRenderer()).printListViewCellStart(fontColor,
            cellWidget.getCellConfig().isBold(), cellWidget.getAlign());
  }

  @Override
  protected void printEnd(PrintContext pc, Widget widget) throws IOException {
    ((FOPRenderer) pc.getPrintRenderer()).printListViewCellEnd();
  }

  @Override
  public void printBegin(CsvPrintContext pc, Widget widget) throws IOException {
    // Nothing to print for CSV output
  }

  @Override
  public void printEnd(CsvPrintContext pc, Widget widget) throws IOException {
    // Nothing to print for CSV output
  }
}
