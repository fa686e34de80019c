/*
 * Base for list-view print sequences. It holds the print context and list view given at
 * construction and asks the list view's printer whether the widget should print. It also refreshes
 * direct row iterators whose data or entries are missing, but only when no picker is open in the
 * current navigation frame.
 */
package com.elnovio.pl.web.listview.print;

import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.listview.ListViewWidget;
import com.elnovio.pl.web.listview.ListViewWidgetPrinter;
import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.print.context.PrintContext;

import java.util.List;

abstract class AbstractPrintSequence implements PrintSequence {

  private PrintContext _context;
  private ListViewWidget _listViewWidget;

  protected AbstractPrintSequence(PrintContext context, ListViewWidget listViewWidget) {
    _context = context;
    _listViewWidget = listViewWidget;
  }

  public PrintContext getContext() {
    return _context;
  }

  public ListViewWidget<?> getListViewWidget() {
    return _listViewWidget;
  }

  /**
   * The list view's printer is cast to ListViewWidgetPrinter, so this only works for list views
   * whose printer is of that type.
   */
  protected boolean shouldPrintWidget() {
    ListViewWidgetPrinter listViewWidgetPrinter = (ListViewWidgetPrinter) _listViewWidget.getPrinter();
    return listViewWidgetPrinter.shouldPrintWidget(getContext(), getListViewWidget());
  }

  protected void refreshNestedRowIterators() {
    List<RowIteratorWidget> rowIters = getListViewWidget().getChildren(RowIteratorWidget.class);
    for (RowIteratorWidget rowIter : rowIters) {
      // An iterator that already has data and at least one entry child is left untouched; while
      // picking, no iterator is refreshed at all.
      if (!ListViewPrintUtils.isPicker() && (rowIter.getIteratorData() == null || !rowIter.hasChildrenByType(IteratorEntryWidget.class))) {
        refreshRowIterator(rowIter);
      }
    }
  }

  protected void refreshRowIterator(final RowIteratorWidget rowIter) {
    // Data is invalidated before entries are refreshed, so the rebuilt entries come from newly
    // loaded iterator data.
    rowIter.invalidateIteratorData();
    rowIter.refreshEntries();
  }
}
