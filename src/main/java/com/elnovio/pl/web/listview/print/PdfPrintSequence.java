/*
 * Prints a list view to PDF through the FOP renderer. printListView writes an optional title and
 * refreshes row iterators. If there is content, it prints a header and then each row element,
 * closing with the list-view end block. The header is either a column-group row together with the
 * following iterator, or the first element's list-view opening. An epilogue adds spacing after an
 * empty list view and, when the printer allows, stores the first row iterator for detail-mode
 * printing. Unlike the base class, refreshing here descends into iterators nested in entries.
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

  PdfPrintSequence(PrintContext context, ListViewWidget listViewWidget) {
    super(context, listViewWidget);
  }

  public void printListView() throws IOException {
    maybePrintListViewTitleBlock();
    refreshNestedRowIterators();
    if (hasContent()) {
      // printListViewHeader reads element 0 of this list, so it must not be empty when content was
      // reported.
      List<Widget> rowElements = getListViewWidget().getChildren(RowElementPrintUtil.NONEMPTY_ROW_ELEMENTS_CRITERIA);
      List<Widget> bodyElements = printListViewHeader(rowElements);
      for (Widget element : bodyElements) {
        RowElementPrintHelperFactory.newHelper(getContext(), element).print();
      }
      outputListViewEndBlock();
    }
    epilogue();
  }

  private List<Widget> printListViewHeader(List<Widget> rowElements) throws IOException {
    Widget firstElement = rowElements.get(0);
    // A column-group header is a plain row directly followed by a row iterator; both are printed
    // together by the iterator helper, so the body starts at index 2, e.g. [row, iterator, footer]
    // leaves [footer].
    if (isColumnGroupHeader(rowElements)) {
      PdfRowIteratorHelper helper = (PdfRowIteratorHelper) RowElementPrintHelperFactory.newHelper(getContext(), rowElements.get(1));
      helper.printWithColumnGroup((RowWidget) firstElement);
      return rowElements.subList(2, rowElements.size());
    }
    else {
      // The first element only opens the list view here and stays in the returned list, so it is
      // printed again as part of the body.
      RowElementPrintHelperFactory.newHelper(getContext(), firstElement).beginListView();
      return rowElements;
    }
  }

  private boolean isColumnGroupHeader(List<Widget> rowElements) {
    return rowElements.size() > 1 && (rowElements.get(0) instanceof RowWidget) && (rowElements.get(1) instanceof RowIteratorWidget);
  }

  private void epilogue() throws IOException {
    // hasContent is evaluated again here, after the body has been printed.
    if (!hasContent()) {
      outputGapAfterEmptyListView();
    }
    if (shouldPrintWidget()) {
      prepareDetailModePrinting();
    }
  }

  public boolean hasContent() {
    List rowIteratorElements = getListViewWidget().getChildren(RowElementPrintUtil.NONEMPTY_ROW_ELEMENTS_CRITERIA);
    if (isColumnGroupHeader(rowIteratorElements)) {
      // With a column-group header, content is judged by the iterator at index 1 alone.
      return RowElementPrintUtil.containsRowWidgets((Widget) rowIteratorElements.get(1));
    } else {
      return RowElementPrintUtil.hasContent(getListViewWidget());
    }
  }

  protected void refreshNestedRowIterators() {
    List<RowIteratorWidget> rowIters = getListViewWidget().getChildren(RowIteratorWidget.class);
    for (int i = 0; i < rowIters.size(); i++) {
      RowIteratorWidget rowIter = rowIters.get(i);
      // Only the first row iterator, and only when the context has a filter, has the print
      // settings reapplied and is always refreshed; the others refresh only when their data or
      // entries are missing.
      refreshRowIterator(rowIter, (i == 0 && getContext().getFilter() != null));
    }
  }

  public PdfPrintContext getContext() {
    return (PdfPrintContext) super.getContext();
  }

  private void maybePrintListViewTitleBlock() throws IOException {
    String listViewTitle = getContext().getPrintSettings().getInternalSettings().getListViewTitle(getListViewWidget().getId());
    // StringUtils.isEmpty treats null and "" alike, so a title is printed only when it has at
    // least one character.
    if (!StringUtils.isEmpty(listViewTitle)) {
      getFOPRenderer().printTitle(listViewTitle, false);
    }
  }

  /**
   * In detail mode, this list view's first row iterator is stored in the detail context when no
   * target list view is set or this is the target, provided the list view has an id. The target
   * comparison ignores case.
   */
  private void prepareDetailModePrinting() {
    // Detail mode is reached only through a PrintOutContext that has a detail context; any other
    // context skips it.
    if (getContext() instanceof PrintOutContext &&
            ((PrintOutContext) getContext()).getPrintOutDetailContext() != null) {
      PrintOutDetailContext localPrintContext = ((PrintOutContext) getContext()).getPrintOutDetailContext();
      //Store the iterator widget of this listview for detail mode printing.
      if (localPrintContext.isDetailMode() && getListViewWidget().getId() != null) {
        if (localPrintContext.getTargetListView() != null &&
                getListViewWidget().getId().equalsIgnoreCase(localPrintContext.getTargetListView())) {

          List children = getListViewWidget().getChildren(RowIteratorWidget.class);
          if (children != null && !children.isEmpty()) {
            localPrintContext.setIteratorWidget((IteratorWidget) children.get(0));
          }
        } else if (localPrintContext.getTargetListView() == null) {

          List<RowIteratorWidget> iteratorWidgets = getListViewWidget().getChildren(RowIteratorWidget.class);
          if (iteratorWidgets != null && !iteratorWidgets.isEmpty()) {
            localPrintContext.setIteratorWidget(iteratorWidgets.get(0));
          }
        }
      }
    }
  }

  private void refreshRowIterator(RowIteratorWidget<?> rowIter, final boolean refreshIteratorSettings) {
    // No refresh happens while a picker is open. Nested iterators found in each entry recurse with
    // refreshIteratorSettings set to false, so they refresh only when their own data or entries
    // are missing. Recursion stops at any iterator that needs no refresh.
    if (!ListViewPrintUtils.isPicker() && (refreshIteratorSettings || rowIter.getIteratorData() == null || !rowIter.hasChildrenByType(IteratorEntryWidget.class))) {
      rowIter.invalidateIteratorData();
      if (refreshIteratorSettings) {
        //Reapply the print settings to the row iterator before its entries are refreshed.
        RowElementPrintUtil.setRowIteratorSettings(getContext(), rowIter.getSettings());
      }
      rowIter.refreshEntries();
      List<IteratorEntryWidget> children = rowIter.getChildren(IteratorEntryWidget.class);
      for (IteratorEntryWidget<?> child : children) {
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
    // The context's renderer is cast to FOPRenderer, so PDF printing requires that renderer type.
    return (FOPRenderer) getContext().getPrintRenderer();
  }
}
