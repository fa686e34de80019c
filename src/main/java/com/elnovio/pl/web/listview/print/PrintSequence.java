package com.elnovio.pl.web.listview.print;

import com.elnovio.pl.web.listview.ListViewWidget;
import com.elnovio.pl.web.print.context.CsvPrintContext;
import com.elnovio.pl.web.print.context.PrintContext;

import java.io.IOException;

/**
 * The steps that print one list view into a print context: CSV output writes the selected columns
 * of the first row iterator, any other context is printed as PDF.
 */
public interface PrintSequence {

  /**
   * A CSV sequence for a CSV context, a PDF sequence for any other context.
   */
  static PrintSequence create(PrintContext context, ListViewWidget listViewWidget) {
    if (context instanceof CsvPrintContext) {
      return new CsvPrintSequence(context, listViewWidget);
    }
    return new PdfPrintSequence(context, listViewWidget);
  }

  void printListView() throws IOException;

  boolean hasContent();
}
