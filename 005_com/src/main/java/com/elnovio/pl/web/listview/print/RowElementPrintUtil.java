package com.elnovio.pl.web.listview.print;

import com.elnovio.pl.system.filters.BeanBasedQueryFilter;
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

import java.util.List;

/**
 * A helper class to determine if a row element is worth including in content to be printed.
 */
class RowElementPrintUtil {

  /**
   * Appended to the ListViewWidgetPrinter class name, this forms the key of the single filter that
   * setRowIteratorSettings installs.
   */
  private static final String SYNTHESIZED_PRINTER_FILTER_SUFFIX = "__filter";

  /**
   * Only these three row element kinds count as row content. Widgets of any other type are never
   * matched.
   */
  static final PCFElementFindCriteria ROW_CONTENT_CRITERIA = new PCFElementFindCriteria() {
    @Override
    public boolean isMatch(PCFElement pcfElement) {
        return pcfElement instanceof RowWidget
            || pcfElement instanceof RowSetRefWidget
            || pcfElement instanceof RowIteratorWidget;
    }
  };
  /**
   * Row content that is also non-empty. A RowWidget needs visible, non-implicit cells. A row set
   * ref or row iterator only needs some Widget child here; containsRowWidgets checks its deeper
   * content later.
   */
  static final PCFElementFindCriteria NONEMPTY_ROW_ELEMENTS_CRITERIA = new PCFElementFindCriteria() {
    @Override
    public boolean isMatch(PCFElement pcfElement) {
      if (!ROW_CONTENT_CRITERIA.isMatch(pcfElement)) {
        return false;
      }
      return pcfElement instanceof RowWidget
              ? hasPrintableChildren((RowWidget) pcfElement)
              : pcfElement.hasChildrenByType(Widget.class);
    }
  };

  private RowElementPrintUtil() {
  }

  /**
   * Determine if the ListView has a footer.
   * @param rowIterator - An Iterator, part of a compiled PCF.
   * @return True if the iterator has a footer with at least one {@code RowWidget} child.
   */
  static boolean hasFooterRows(final RowIteratorWidget<?> rowIterator) {
    boolean result = false;

    // A missing footer counts as having no footer rows.
    IteratorFooterWidget footerWidget = rowIterator.getChild(IteratorFooterWidget.class);
    if (footerWidget != null) {
      result = footerWidget.hasChildrenByType(RowWidget.class);
    }

    return result;
  }

  /**
   * @param rowIteratorWidget the iterator whose header is searched
   * @return if the header widget has children, return the header {@code RowWidget}; null otherwise.
   */
  static RowWidget getHeaderRowWidget(final RowIteratorWidget<?> rowIteratorWidget) {
    // The RowWidget is looked up inside the iterator's header, not directly under the iterator.
    IteratorHeaderWidget rowWidget = rowIteratorWidget.getChild(IteratorHeaderWidget.class);
    return PCFElementFindUtil.findChild(rowWidget, RowWidget.class);
  }

  /**
   * Makes the flat printed iterator use the filter of the print context.
   * This is done by replacing the filters of the settings of the synthetic Iterator passed into the
   * ListViewWidgetPrinter to generate the flat View of the screen.
   * @param context  the current PDF print context
   * @param copyIteratorSettings the settings used to render the Iterator used in the ListViewWidgetPrinter.
   */
  static void setRowIteratorSettings(final PdfPrintContext context, final IteratorWidgetSettings copyIteratorSettings) {
    BeanBasedQueryFilter filter = context.getFilter();
    // Without a print-context filter, the copied settings keep their own filters. With one, all
    // existing filters are cleared first, so only the print filter applies.
    if (filter != null) {
      copyIteratorSettings.clearFilters();
      copyIteratorSettings.setFilter(ListViewWidgetPrinter.class.getName() + SYNTHESIZED_PRINTER_FILTER_SUFFIX,
              new TableFilterWrapper(filter), null);
    }
  }

  /**
   * Check if the specified {@code RowElement} has any real content to print. A complicated PCF can have large hierarchies of {@code RowElement} types.
   * @param rowElement the {@code RowElement} CompiledElement
   * @return true if the {@code RowElement} has {@code Widget} children within it's children.
   */
   static boolean hasContent(final Widget rowElement) {
     // The criteria pick the candidate row elements. containsRowWidgets then recurses into
     // iterators and row sets to confirm that printable rows really exist.
     List<Widget> rowElements = rowElement.getChildren(NONEMPTY_ROW_ELEMENTS_CRITERIA);
     return !rowElements.isEmpty() && containsRowWidgets(rowElements);
  }

  /**
   * Checks whether a {@code RowIteratorWidget} has children that are {@code RowElement} widgets.
   * @param rowIterator the {@code RowIteratorWidget}
   * @return true if the {@code RowIteratorWidget} has one or more {@code RowElement} widgets
   */
  static boolean rowIteratorHasRowElements(final RowIteratorWidget rowIterator) {
    // Any RowWidget in the footer is enough, even when no entry holds printable rows.
    if (hasFooterRows(rowIterator)) {
       return true;
    }

    final List<IteratorEntryWidget> entries = rowIterator.getChildren(IteratorEntryWidget.class);
    for (IteratorEntryWidget entry : entries) {
      // Only the direct row-content children of each entry are examined. Each one is checked
      // recursively.
      final List<Widget> children = entry.getChildren(ROW_CONTENT_CRITERIA);
      for (Widget child : children) {
        if (containsRowWidgets(child)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Checks whether a {@code RowSetRefWidget} has a child {@code RowSetWidget} with row content
   * @param rowSetRef the {@link RowSetRefWidget}
   * @return true if the {@link RowSetRefWidget} contains a child {@code RowSetWidget} with row content
   */
  static boolean rowSetHasRowElements(final RowSetRefWidget<?> rowSetRef) {

    // Without a RowSetWidget child, the ref has nothing to print.
    final Widget rowSet = rowSetRef.getChild(RowSetWidget.class);
    if (rowSet != null) {
      return containsRowWidgets(rowSet.getChildren(ROW_CONTENT_CRITERIA));
    }
    return false;
  }

  /**
   * Determine if the row elements have widgets that can produce an HTML cell element eventually.
   * @param rowElements elements in a PCF page that are a subclass of a RowElement
   * @return {@code true} value if at least one element contains printable row widgets.
   */
  static boolean containsRowWidgets(List<Widget> rowElements) {
    // Null and empty lists both mean no content.
    if (rowElements == null || rowElements.isEmpty()) {
      return false;
    }
    // Stops at the first element that holds printable rows.
    for (Widget rowElement : rowElements) {
      boolean hasRowElements = containsRowWidgets(rowElement);
      if (hasRowElements) {
        return true;
      }
    }
    return false;
  }

  /**
   * @param widget a RowElement-like widget that takes some Widget children.
   * @return Return true if there any {@code RowWidget} has any element that contributes to a PDF Html cell.
   */
  static boolean containsRowWidgets(final Widget widget) {
    // Recursion runs through iterators and row set refs and ends at RowWidget leaves. Any other
    // widget type yields false.
    boolean result = false;

    // Iterator case
    if (widget instanceof RowIteratorWidget) {
        result = rowIteratorHasRowElements((RowIteratorWidget) widget);
    }
    // RowSetRef case
    else if (widget instanceof RowSetRefWidget) {
        result = rowSetHasRowElements((RowSetRefWidget<?>) widget);
    }
    else if (widget instanceof RowWidget) {
        return hasPrintableChildren((RowWidget) widget);
    }
    return result;
  }

  /**
   * @param rowWidget  a RowWidget, within the context of an Iterator
   * @return true if this {@code RowWidget} is visible and has non-implicit {@code CellWidget} children
   */
  private static boolean hasPrintableChildren(RowWidget rowWidget) {
    // Hidden rows, and rows whose cells are all implicit, are not printable.
    return rowWidget.isVisible() &&
            rowWidget.hasChildrenByCriteria(c -> c instanceof CellWidget && !((CellWidget) c).isImplicit());
  }
}
