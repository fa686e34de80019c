package com.elnovio.pl.web.listview.print;

import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.listview.RowSetRefWidget;
import com.elnovio.pl.web.listview.RowWidget;
import com.elnovio.pl.web.print.context.CsvPrintContext;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.widget.Widget;

/**
 * Creates the print helper for a row element (row, row set reference or row iterator), for CSV
 * output when the context is a CsvPrintContext and for PDF output otherwise.
 */
final class RowElementPrintHelperFactory {

  private RowElementPrintHelperFactory() {
  }

  /**
   * @return the helper for the widget, or null for a null widget (for example a missing header row).
   */
  static RowElementPrintHelper newHelper(PrintContext context, Widget rowElement) {
    if (rowElement == null) {
      return null;
    }
    boolean csv = context instanceof CsvPrintContext;
    if (rowElement instanceof RowIteratorWidget) {
      return csv ? new CsvRowIteratorHelper(context, rowElement) : new PdfRowIteratorHelper(context, rowElement);
    }
    if (rowElement instanceof RowSetRefWidget) {
      return new RowSetRefPrintHelper(context, rowElement);
    }
    if (rowElement instanceof RowWidget) {
      return csv ? new CsvRowHelper(context, rowElement) : new PdfRowHelper(context, rowElement);
    }
    throw new IllegalArgumentException("Not a row element: " + rowElement);
  }
}
