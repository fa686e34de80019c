package com.elnovio.pl.web.listview.print;

import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;

/**
 * Prints one row element of a list view (a row, a row set reference or a row iterator) into the
 * print context it was created for. RowElementPrintHelperFactory picks the helper.
 */
interface RowElementPrintHelper {

  void print() throws IOException;

  /**
   * Starts the list view table when this element is the first one of the list view.
   */
  void beginListView() throws IOException;

  /**
   * True if the row uses alternate coloring.
   */
  boolean isAlternateStyle();

  Widget getRowElement();
}
