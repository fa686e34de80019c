/*
 * Prints a list view to PDF through a FOP renderer. printListView prints an optional title,
 * refreshes the row iterators, and, if there is content, prints the header, prints each body
 * element through a helper and closes the list view. The epilogue then adds spacing after an empty
 * list and may register an iterator for detail-mode printing. When a RowWidget is followed by a
 * RowIteratorWidget, the pair is treated as a column-group header: it is printed together and
 * removed from the body, and hasContent applies the same rule.
 */
package com.elnovio.pl.web.listview.print;

import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.listview.ListViewWidget;
import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.listview.RowWidget;
import com.elnovio.pl.web.print.context.PdfPrintContext;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.context.PrintOutContext;
import com.elnovio.pl.web.print.context.PrintOutDetailContext;
import com.elnovio.pl.web.print.render.FOPRenderer;
import com.elnovio.pl.web.widget.Widget;

import java.io.IOException;
import java.util.List;

import org.apache.commons.lang.StringUtils;

class PdfPrintSequence extends AbstractPrintSequence {
  PdfPrintSequence(PrintContext printContext, ListViewWidget listViewWidget){
    super(printContext,listViewWidget);
  }

  @Override
  public void printListView() throws IOException {
    maybePrintListViewTitleBlock();
    // The refresh must come before hasContent, because the content check reads the rebuilt
    // entries.
    refreshNestedRowIterators();
    if (hasContent()) {
      List<Widget> rowElements = getListViewWidget().getChildren(RowElementPrintUtil.NONEMPTY_ROW_ELEMENTS_CRITERIA);
      List<Widget> bodyElements = printListViewHeader(rowElements);
      for (Widget element: bodyElements) {
        RowElementPrintHelperFactory.newHelper(getContext(), element).print();
      }
      outputListViewEndBlock();
    }
    epilogue();
  }

  private List<Widget> printListViewHeader(List<Widget> rowElements) throws IOException {
    Widget firstElement = rowElements.get(0);
    if (isColumnGroupHeader(rowElements)) {
      ((PdfRowIteratorHelper) RowElementPrintHelperFactory.newHelper(getContext(), rowElements.get(1)))
          .printWithColumnGroup((RowWidget) firstElement);
      // The first two elements are used up by the column-group header, so the body starts at index
      // 2.
      return rowElements.subList(2, rowElements.size());
    }
    // Without a column group, the first element only begins the list view and stays in the
    // returned list, so it is also printed as body.
    RowElementPrintHelperFactory.newHelper(getContext(), firstElement).beginListView();
    return rowElements;
  }

  private boolean isColumnGroupHeader(List<Widget> rowElements) {
    return rowElements.size() > 1
        && rowElements.get(0) instanceof RowWidget
        && rowElements.get(1) instanceof RowIteratorWidget;
  }

  private void epilogue() throws IOException {
    if (!hasContent()) {
      outputGapAfterEmptyListView();
    }
    if (shouldPrintWidget()) {
      prepareDetailModePrinting();
    }
  }

  @Override
  public boolean hasContent() {
    List<Widget> rowIteratorElements = getListViewWidget().getChildren(RowElementPrintUtil.NONEMPTY_ROW_ELEMENTS_CRITERIA);
    if (isColumnGroupHeader(rowIteratorElements)) {
      // With a column-group header, content is judged only by the iterator at index 1.
      return RowElementPrintUtil.containsRowWidgets(rowIteratorElements.get(1));
    }
    return RowElementPrintUtil.hasContent(getListViewWidget());
  }

  @Override
  protected void refreshNestedRowIterators() {
    List<RowIteratorWidget> rowIters = getListViewWidget().getChildren(RowIteratorWidget.class);
    for (int i=0; i<rowIters.size(); i++) {
      RowIteratorWidget rowIter = rowIters.get(i);
      // Only the first iterator receives the row iterator settings, and only when the context has
      // a filter.
      refreshRowIterator(rowIter, i == 0 && getContext().getFilter() != null);
    }
  }

  @Override
  public PdfPrintContext getContext() {
    return (PdfPrintContext) super.getContext();
  }

  private void maybePrintListViewTitleBlock() throws IOException {
    String listViewTitle = getContext().getPrintSettings().getInternalSettings().getListViewTitle(getListViewWidget().getId());
    if (!StringUtils.isEmpty(listViewTitle)) {
      getFOPRenderer().printTitle(listViewTitle, false);
    }
  }

  private void prepareDetailModePrinting() {
    // Detail mode applies only to a PrintOutContext that has a detail context.
    if (getContext() instanceof PrintOutContext && ((PrintOutContext) getContext()).getPrintOutDetailContext() != null ) {
      PrintOutDetailContext localPrintContext = ((PrintOutContext) getContext()).getPrintOutDetailContext();

      if (localPrintContext.isDetailMode() && getListViewWidget().getId() != null) {
        // The target list view is matched ignoring case. When no target is set, the branch below
        // registers this list view's first iterator instead.
        if (localPrintContext.getTargetListView() != null && getListViewWidget().getId().equalsIgnoreCase(localPrintContext.getTargetListView())) {
          List children = getListViewWidget().getChildren(RowIteratorWidget.class);
          if (children != null && !children.isEmpty()) {
            localPrintContext.setIteratorWidget((IteratorWidget) (children.get(0)));
          }
        }
        else if (localPrintContext.getTargetListView() == null) {
          List<RowIteratorWidget> iteratorWidgets = getListViewWidget().getChildren(RowIteratorWidget.class);
          if (iteratorWidgets != null && !iteratorWidgets.isEmpty()) {
            localPrintContext.setIteratorWidget(iteratorWidgets.get(0));
          }
        }
      }
    }
  }

  private void refreshRowIterator(RowIteratorWidget rowIter, boolean refreshIteratorSettings) {
    // In picker mode nothing is refreshed, and an iterator that already has data and entries is
    // also skipped.
    if (!ListViewPrintUtils.isPicker() &&
        (rowIter.getIteratorData() == null || !rowIter.hasChildrenByType(IteratorEntryWidget.class))) {
      rowIter.invalidateIteratorData();
      if (refreshIteratorSettings) {
        RowElementPrintUtil.setRowIteratorSettings(getContext(), rowIter.getSettings());
      }
      // Nested iterators are refreshed recursively after the entries are rebuilt, and settings are
      // never passed down to them.
      rowIter.refreshEntries();
      for (IteratorEntryWidget child : rowIter.getChildren(IteratorEntryWidget.class)) {
        if (child.hasChildrenByType(RowIteratorWidget.class)) {
          refreshRowIterator(child.getChild(RowIteratorWidget.class), false);
        }
      }
    }
  }

  private void outputGapAfterEmptyListView() throws IOException {
    getFOPRenderer().printExtraSpacingBetweenSections();
  }

  private void outputListViewEndBlock() throws IOException {
    getFOPRenderer().printListViewEnd();
  }

  private FOPRenderer getFOPRenderer() {
    // The print renderer is cast to FOPRenderer, so the context must supply one.
    return (FOPRenderer) getContext().getPrintRenderer();
  }
}
