/*
 * CSV variant of the row iterator helper. It prints every page of the iterator body, then its
 * non-spacer footer rows, each row through a helper from the factory. It applies no iterator
 * settings and reports no list filter. Refreshes during paging therefore depend only on missing
 * data and multi-page paging.
 */
package com.elnovio.pl.web.listview.print;

import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

class CsvRowIteratorHelper extends AbstractRowIteratorPrintHelper {

  public CsvRowIteratorHelper(PrintContext context, Widget widget) {
    super(context, widget);
  }

  public void print() throws IOException {
    outputBody();
    printFooterRows();
  }

  public void beginListView() throws IOException {
     //no-op
  }

  /**
   * Called once per page by the base class; each entry's row-content children are printed in order
   * by their own helpers, and entries without such children add nothing.
   */
  public void printRow() throws IOException {
    List<IteratorEntryWidget> iteratorEntryWidgets = getRowIteratorWidget().getChildren(PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET);
    for (IteratorEntryWidget iew : iteratorEntryWidgets) {
      List<Widget> rowContentWidgets = iew.getChildren(RowElementPrintUtil.ROW_CONTENT_CRITERIA);
      if (rowContentWidgets != null && !rowContentWidgets.isEmpty()) {
        for (Widget widget : rowContentWidgets) {
          RowElementPrintHelper rowElementPrintHelper = RowElementPrintHelperFactory.newHelper(getContext(), widget);
          rowElementPrintHelper.print();
        }
      }
    }
  }

  protected void printFooterRows() throws IOException {
    // Footer rows are printed once, after all pages of the body.
    for (Iterator iterator = getFooterRows(getRowIteratorWidget()).iterator(); iterator.hasNext();) {
      RowElementPrintHelper summaryRowWapper = (RowElementPrintHelper) iterator.next();
      summaryRowWapper.print();
    }
  }

  protected void setRowIteratorSettings() {
    //no-op
  }

  protected boolean isListFilterSpecified() {
    return false;
  }
}
