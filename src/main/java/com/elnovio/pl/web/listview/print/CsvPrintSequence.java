/*
 * Writes a list view as CSV from its first row iterator only. After refreshing nested row
 * iterators, it prints a header line of the column display names held in the CSV context, placing
 * the renderer's separator between them. The iterator's print helper then writes the body, but
 * only when that iterator contains row widgets and at least one column is selected.
 */
package com.elnovio.pl.web.listview.print;

import com.elnovio.pl.web.listview.ListViewWidget;
import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.print.context.CsvPrintContext;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.render.CSVRenderer;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

class CsvPrintSequence extends AbstractPrintSequence {
  public CsvPrintSequence(PrintContext context, ListViewWidget listView) {
    super(context, listView);
  }

  public void printListView() throws IOException {
    refreshNestedRowIterators();
    List<RowIteratorWidget> rowIteratorList = getListViewWidget().getChildren(RowIteratorWidget.class);
    // With no row iterator nothing is written, not even the header line.
    if (!rowIteratorList.isEmpty()) {
      RowIteratorWidget rowIterator = rowIteratorList.get(0);
      printListViewBegin();
      // The header line is already written at this point, so a list with no rows still produces a
      // header.
      if (hasContent() && !((CsvPrintContext) getContext()).getColumns().isEmpty()) {
        RowElementPrintHelperFactory.newHelper(getContext(), rowIterator).print();
      }
    }
  }

  public boolean hasContent() {
    List<RowIteratorWidget> rowIteratorList = getListViewWidget().getChildren(RowIteratorWidget.class);
    if (!rowIteratorList.isEmpty())  {
      return RowElementPrintUtil.containsRowWidgets(rowIteratorList.get(0));
    }
    else {
      return false;
    }
  }

  private void printListViewBegin() throws IOException {
    CsvPrintContext context = (CsvPrintContext) getContext();
    LinkedHashMap selectedColumns = context.getColumns();
    if (!selectedColumns.isEmpty()) {
      // The columns map is a LinkedHashMap, so names follow insertion order; a separator goes only
      // between names, e.g. keys A, B, C print as A, separator, B, separator, C, then one end of
      // line.
      for (Iterator it = selectedColumns.keySet().iterator(); it.hasNext();) {
        String headerDisplayName = (String) it.next();
        context.getPrintRenderer().print(headerDisplayName);
        if (it.hasNext()) {
          ((CSVRenderer) context.getPrintRenderer()).printSeparator();
        }
      }
      ((CSVRenderer) context.getPrintRenderer()).printEndline();
    }
  }
}
