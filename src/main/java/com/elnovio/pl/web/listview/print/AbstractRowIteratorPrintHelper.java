/*
 * Prints a row iterator page by page; subclasses supply the row output, footer rows, filter check
 * and iterator settings. outputBody refreshes the iterator if needed, applies settings and
 * remembers the current page. printBlock then sets each page from 1 upward and calls printRow for
 * each one. Afterwards the remembered page is restored and the iterator is refreshed again. A
 * forced refresh reapplies settings, invalidates the data, rebuilds entries and flags the widget
 * to refresh on its next render.
 */
package com.elnovio.pl.web.listview.print;

import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.IteratorFooterWidget;
import com.elnovio.pl.web.iterator.data.IteratorData;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.iterator.settings.Paging;
import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.listview.RowWidget;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

abstract class AbstractRowIteratorPrintHelper extends AbstractRowElementPrintHelper {

  protected AbstractRowIteratorPrintHelper(PrintContext context, Widget widget) {
    super(context, widget);
  }

  public abstract void printRow() throws IOException;

  public boolean isAlternateStyle() {
    return false;
  }

  protected void refresh() {
    // A refresh is forced when there is no data yet, when a list filter applies, or when paging is
    // on and the filtered entries span more than one page; otherwise the existing entries are
    // reused.
    if (getIteratorData()== null || isListFilterSpecified() || (isPaginationEnabled() && isPrintMultiplePages())) {
      forceRefresh();
    }
  }

  protected int getTotalNumberOfPages() {
    // Reads the iterator data directly, so data must exist; in outputBody, refresh() runs first to
    // load it when it is null.
    return getPaging().getNumPages(getIteratorData().getNumFilteredEntries());
  }

  protected Paging getPaging() {
    return getSettings().getPaging();
  }

  protected boolean rowIteratorHasHeaderRow() {
    RowWidget headerRow = RowElementPrintUtil.getHeaderRowWidget(getRowIteratorWidget());
    return headerRow != null;
  }

  protected boolean isRowIteratorEmpty() {
    // Empty means the first entry has no row-content child and the iterator has no footer rows.
    return getFirstRow() == null && !RowElementPrintUtil.hasFooterRows(getRowIteratorWidget());
  }

  protected int getColumnSpanSize(final CellWidget header) {
    return header.getColumnConfig().getColspan();
  }

  protected abstract void printFooterRows() throws IOException;

  protected abstract boolean isListFilterSpecified();

  protected void outputBody() throws IOException {
    refresh();
    setRowIteratorSettings();
    // Paging is moved through every page while printing, so the current page is saved here and
    // restored afterward, then refresh() reloads entries for it.
    int originalPage = getPaging().getCurrentPage();
    printBlock();
    getPaging().setCurrentPage(originalPage);
    refresh();
  }

  protected abstract void setRowIteratorSettings();

  protected IteratorWidgetSettings getSettings() {
    return getRowIteratorWidget().getSettings();
  }

  protected List<RowElementPrintHelper> getFooterRows(RowIteratorWidget<?> rowIteratorWidget) {
    List<RowElementPrintHelper> result = new ArrayList<RowElementPrintHelper>();
    IteratorFooterWidget<?> footerWidget = rowIteratorWidget.getChild(IteratorFooterWidget.class);
    if (footerWidget != null) {
      // Spacer rows are skipped, so only footer rows with content get a helper, in child order.
      for (RowWidget row : footerWidget.getChildren(RowWidget.class)) {
        if (!row.isSpacerRow()) {
          result.add(RowElementPrintHelperFactory.newHelper(getContext(), row));
        }
      }
    }
    return result;
  }
  
  protected RowElementPrintHelper getFirstRow() {
    return getFirstRow(RowElementPrintUtil.ROW_CONTENT_CRITERIA);
  }

  private IteratorData getIteratorData() {
    return getRowIteratorWidget().getIteratorData();
  }

  private void printBlock() throws IOException {
    // Pages are numbered from 1 and the bound is read again on each pass, since a forced refresh
    // may reload the data; a count of 0 prints no rows.
    for (int i = 1; i <= getTotalNumberOfPages(); i++) {
      getPaging().setCurrentPage(i);
      // Because && binds tighter than ||, this reads as (paged and multi-page) or filtered; the
      // forced refresh loads the entries for page i before printRow runs.
      if (isPaginationEnabled() && isPrintMultiplePages() || isListFilterSpecified()) {
        forceRefresh();
      }
      printRow();
    }
  }

  private boolean isPrintMultiplePages() {
    return getSettings().getPaging().getNumPages(getRowIteratorWidget().getIteratorData().getNumFilteredEntries()) > 1;
  }

  private boolean isPaginationEnabled() {
    return getSettings().getPaging().isPaged();
  }

  /**
   * Only the first iterator entry is examined, and only its first child matching the criteria is
   * wrapped; null comes back when there are no entries or no matching child.
   */
  protected RowElementPrintHelper getFirstRow(final PCFElementFindCriteria rowCriteria) {
    List<IteratorEntryWidget> iterEntryWidget = getRowIteratorWidget().getChildren(PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET);
    if (!iterEntryWidget.isEmpty()) {
      List children = iterEntryWidget.get(0).getChildren(rowCriteria);
      if (!children.isEmpty()) {
        return RowElementPrintHelperFactory.newHelper(getContext(), (Widget) children.get(0));
      }
    }
    return null;
  }

  protected RowIteratorWidget getRowIteratorWidget() {
    return (RowIteratorWidget) getRowElement();
  }

  private void forceRefresh() {
    // Settings go in before invalidation so the reloaded entries are built under them.
    setRowIteratorSettings();
    getRowIteratorWidget().invalidateIteratorData();
    getRowIteratorWidget().refreshEntries();
    getRowIteratorWidget().refreshOnNextRender();
  }
}
