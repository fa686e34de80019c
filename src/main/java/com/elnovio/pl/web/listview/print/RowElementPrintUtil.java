package com.elnovio.pl.web.listview.print;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.IteratorFooterWidget;
import com.elnovio.pl.web.iterator.IteratorHeaderWidget;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.listview.ListViewWidgetPrinter;
import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.listview.RowSetRefWidget;
import com.elnovio.pl.web.listview.RowSetWidget;
import com.elnovio.pl.web.listview.RowWidget;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.panel.toolbar.TableFilterWrapper;
import com.elnovio.pl.web.print.context.PdfPrintContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.filters.IFilter;

import java.util.List;

/**
 * Static checks that decide whether row iterator content has anything printable.
 * containsRowWidgets, rowIteratorHasRowElements and rowSetHasRowElements call one another
 * recursively to follow nested iterators and row sets.
 */
class RowElementPrintUtil {

  /**
   * This suffix is appended to the ListViewWidgetPrinter class name to form the key of the print
   * filter.
   */
  private static final String SYNTHESIZED_PRINTER_FILTER_SUFFIX = "__filter";

  /**
   * Only rows, row set references and row iterators count as row content. Any other child widget
   * is ignored.
   */
  static final PCFElementFindCriteria ROW_CONTENT_CRITERIA = new PCFElementFindCriteria() {
    @Override
    public boolean isMatch(PCFElement pcfElement) {
      return ((pcfElement instanceof RowWidget) ||
        (pcfElement instanceof RowSetRefWidget) ||
        (pcfElement instanceof RowIteratorWidget));
    }
  };

  /**
   * A row must have printable cells. A row set reference or row iterator only needs at least one
   * Widget child.
   */
  static final PCFElementFindCriteria NONEMPTY_ROW_ELEMENTS_CRITERIA = new PCFElementFindCriteria() {
    @Override
    public boolean isMatch(PCFElement pcfElement) {
      if (!RowElementPrintUtil.ROW_CONTENT_CRITERIA.isMatch(pcfElement)) {
        return false;
      }

      return pcfElement instanceof RowWidget ? RowElementPrintUtil.hasPrintableChildren((RowWidget)pcfElement) : pcfElement.hasChildrenByType(Widget.class);
    }
  };

  private RowElementPrintUtil() {
  }

  /**
   * Determine if the specified <code>RowIteratorWidget</code> has footer rows to be printed.
   *
   * @param rowIterator The row iterator to check.
   * @return A flag to indicate whether this <code>RowIteratorWidget</code> has footer rows
   *         or not.
   */
  static boolean hasFooterRows(final RowIteratorWidget<?> rowIterator) {
    boolean result = false;
    IteratorFooterWidget footerWidget = rowIterator.getChild(IteratorFooterWidget.class);
    // A row iterator without a footer widget has no footer rows.
    if (footerWidget != null) {
      result = footerWidget.hasChildrenByType(RowWidget.class);
    }
    return result;
  }

  /**
   * Provide the <code>RowWidget</code> found in the header of the specified
   * <code>RowIteratorWidget</code>.
   *
   * @param rowIteratorWidget The row iterator whose header row is wanted.
   * @return The row widget within the iterator header, or <code>null</code>.
   */
  static RowWidget getHeaderRowWidget(final RowIteratorWidget<?> rowIteratorWidget) {
    IteratorHeaderWidget rowWidget = rowIteratorWidget.getChild(IteratorHeaderWidget.class);
    return PCFElementFindUtil.findChild(rowWidget, RowWidget.class);
  }

  static void setRowIteratorSettings(PdfPrintContext context, IteratorWidgetSettings settings)
  {
    // determine if a filter has been set and if it has, then
    // set that filter now.
    if (context.getFilter() != null) {
      IFilter filter = context.getFilter();
      // first, clear any existing filters that might already exist
      settings.clearFilters();
      settings.setFilter(ListViewWidgetPrinter.class.getName() + SYNTHESIZED_PRINTER_FILTER_SUFFIX, new TableFilterWrapper(filter), null);
    }
  }

  /**
   * Determine if the specified widget has non-empty row elements containing row widgets.
   *
   * @param widget The row widget to process.
   * @return true if the widget has printable row content, false otherwise.
   */
  static boolean hasContent(Widget widget)
  {
    boolean foundRowContent = false;
    List rowElements = widget.getChildren(NONEMPTY_ROW_ELEMENTS_CRITERIA);
    // An empty result means no content, and containsRowWidgets is not consulted.
    if (!rowElements.isEmpty()) {
      // for each of the row elements within the row, if any of those elements is a row
      // widget, then set the foundRowContent flag to true.  we want to make sure that there
      // is at least something for this row in the sheet.
      foundRowContent = containsRowWidgets(rowElements);
    }
    return foundRowContent;
  }

  /**
   * Determine if the specified row iterator contains row elements
   * that can be printed.
   *
   * @param rowIterator the row to analyze
   * @return flag that indicates whether this row iterator has row elements as children
   */
  static boolean rowIteratorHasRowElements(final RowIteratorWidget rowIterator)
  {
    boolean printable = false;

    // Any RowWidget in the footer makes the iterator printable, even if it has no entries.
    // Visibility of the footer rows is not checked.
    if (hasFooterRows(rowIterator)) {
      // footer rows are always printable
      printable = true;
    }
    else {
      List<IteratorEntryWidget> entries = rowIterator.getChildren(IteratorEntryWidget.class);
      for (IteratorEntryWidget entry : entries) {
        List<Widget> children = entry.getChildren(ROW_CONTENT_CRITERIA);
        for (Widget child : children) {
          if (containsRowWidgets(child)) {
            printable = true;
            // This break only leaves the inner loop. Later entries are still scanned, but
            // printable stays true.
            break;
          }
        }
      }
    }

    return printable;
  }

  /**
   * Determine if the specified row set contains row elements that can be printed.
   *
   * @param rowSetRef the row set to analyze
   * @return flag that indicates whether the row set has row elements as children
   */
  static boolean rowSetHasRowElements(final RowSetRefWidget<?> rowSetRef)
  {
    boolean printable = false;
    Widget rowSet = rowSetRef.getChild(RowSetWidget.class);
    // A reference without a RowSetWidget child is not printable.
    if (rowSet != null) {
      printable = containsRowWidgets(rowSet.getChildren(ROW_CONTENT_CRITERIA));
    }

    return printable;
  }

  static boolean containsRowWidgets(List<Widget> rowElements)
  {
    boolean foundRowElement = false;
    // A null or empty list counts as having no row widgets.
    if (rowElements != null && (!rowElements.isEmpty())) {
      for (Widget rowElement : rowElements) {
        boolean hasRowElements = containsRowWidgets(rowElement);
        if (hasRowElements) {
          foundRowElement = true;
          break;
        }
      }
    }
    return foundRowElement;
  }

  static boolean containsRowWidgets(final Widget widget)
  {
    boolean result = false;
    // A nested row iterator recurses through its entries. Widgets of any other type count as not
    // printable.
    if (widget instanceof RowIteratorWidget) {
      result = rowIteratorHasRowElements((RowIteratorWidget) widget);
    }
    else if (widget instanceof RowSetRefWidget) {
      result = rowSetHasRowElements((RowSetRefWidget) widget);
    }
    else if (widget instanceof RowWidget) {
      return hasPrintableChildren((RowWidget) widget);
    }
    return result;
  }

  /**
   * Check if the given {@link RowWidget} is visible and has printable cells.
   * This will exclude implicit cells (ie. checkbox).
   *
   * @param rowWidget The row in question to check.
   * @return true if the row has printable children, false otherwise.
   */
  private static boolean hasPrintableChildren(RowWidget rowWidget) {
    // An invisible row never counts. Implicit cells such as checkboxes do not make a row
    // printable.
    return (rowWidget.isVisible() && rowWidget.hasChildrenByCriteria(c -> ((c instanceof CellWidget) && !((CellWidget)c).isImplicit()) ));
  }
}
