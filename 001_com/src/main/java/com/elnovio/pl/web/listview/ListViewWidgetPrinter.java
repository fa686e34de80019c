/*
 * Prints a list view widget either as CSV rows or as PDF table blocks through an FOP renderer. The
 * print method picks the path from the context type. For CSV it prints a header of the selected
 * column names, every row of the first row iterator, then the footer summary rows. For PDF it
 * prints an optional title, then for each row iterator it opens a table whose header comes from
 * Velocity variables, walks every page of the iterator printing rows in blocks, and closes with
 * summary rows. Printable columns found from the first data row are stored on the PDF context's
 * local list view context and later decide which header cells are printed. The iterator's current
 * page is restored after printing.
 */
package com.elnovio.pl.web.listview;

import com.elnovio.pl.system.filters.BeanBasedQueryFilter;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.detailview.DetailViewWidget;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.iterator.IteratorFooterWidget;
import com.elnovio.pl.web.iterator.IteratorHeaderWidget;
import com.elnovio.pl.web.iterator.IteratorWidget;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.iterator.settings.Paging;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.listview.cell.HeaderCellValueWidget;
import com.elnovio.pl.web.listview.print.AbstractPrintRowHelper;
import com.elnovio.pl.web.listview.print.ListViewPrintHeaderInfo;
import com.elnovio.pl.web.listview.print.ListViewPrintUtils;
import com.elnovio.pl.web.listview.print.PrintRowHelper;
import com.elnovio.pl.web.listview.print.PrintRowSetRefHelper;
import com.elnovio.pl.web.listview.print.PrintableColumnInfo;
import com.elnovio.pl.web.listview.print.PrinterHeaderColumnInfo;
import com.elnovio.pl.web.navigation.PrintableLocation;
import com.elnovio.pl.web.panel.toolbar.TableFilterWrapper;
import com.elnovio.pl.web.print.DefaultWidgetPrinter;
import com.elnovio.pl.web.print.SelfPrintable;
import com.elnovio.pl.web.print.context.AbstractPrintContext;
import com.elnovio.pl.web.print.context.CsvPrintContext;
import com.elnovio.pl.web.print.context.PdfPrintContext;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.context.PrintOutContext;
import com.elnovio.pl.web.print.context.PrintOutDetailContext;
import com.elnovio.pl.web.print.render.FOPRenderer;
import com.elnovio.pl.web.print.render.FOPRendererImpl;
import com.elnovio.pl.web.print.util.PagePrintUtil;
import com.elnovio.pl.web.render.html.WebImage;
import com.elnovio.pl.web.value.TextValueWidget;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.util.StringUtil;

import gw.api.print.PrintSettings;
import gw.api.print.WidgetPrintException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.velocity.VelocityContext;

/**
 * Widget printer for list views. Its SelfPrintable begin and end hooks do nothing, so all output
 * happens inside print.
 */
public class ListViewWidgetPrinter extends DefaultWidgetPrinter implements SelfPrintable
{
  /**
   * Decides how many rows a PDF print covers and when a block of rows ends. A block ends with
   * either a page break or a truncation message.
   */
  private static class PrintMode
  {
    /**
     * Traced cases with 250 filtered entries: nested in a detail view with a nested maximum of 20
     * gives (250, 20, 20), so printing stops after 20 rows with a truncation message. At top level
     * with a block size of 50 gives (250, 250, 50), so a page break follows every 50 rows. CSV
     * gives (250, 250, 0), so no block ever ends.
     */
    public static PrintMode create(PrintContext context, RowIteratorWidget rowIterator)
    {
      // Uses the filtered count, so the full size reflects the list's current filters rather than
      // all of its data.
      int fullListViewSize = rowIterator.getIteratorData().getNumFilteredEntries();
      
      if (context instanceof PdfPrintContext)
      {
        boolean embeddedInDetailView = PCFElementFindUtil.findAncestor(rowIterator,DetailViewWidget.class) != null;
        PrintSettings.InternalPrintSettings printSettings = context.getPrintSettings().getInternalSettings();
        if (embeddedInDetailView)
        {
          // If the list view is embedded inside a detail view, we'll print at most N rows, as indicated by the print settings.
          int printableListViewSize = Math.min(fullListViewSize, printSettings.getMaxNestedListViewSize());
          return new PrintMode(fullListViewSize, printableListViewSize, printableListViewSize);
        }
        else
        {
          // If the list view is at the top level, we'll print them all, but they always get printed in multiple blocks (one per N rows).
          return new PrintMode(fullListViewSize, fullListViewSize, printSettings.getListViewBlockSize());
        }
      }
      else
      {
        return new PrintMode(fullListViewSize, fullListViewSize, 0);
      }
    }
    
    private int _fullListSize;
    private int _printableListSize;
    private int _blockSize;
    
    private PrintMode(int fullListSize, int printableListSize, int blockSize)
    {
      _fullListSize = fullListSize;
      _printableListSize = printableListSize;
      _blockSize = blockSize;
    }
    
    /**
     * A block size of zero turns blocking off entirely. The >= test still reports the end when the
     * counter is already at or past the size.
     */
    public boolean isEndOfBlock(int rowsPrintedInBlock)
    {
      return _blockSize > 0 && rowsPrintedInBlock >= _blockSize;
    }

    public int getPrintableListSize()
    {
      return _printableListSize;
    }

    public int getFullListSize()
    {
      return _fullListSize;
    }
    
    /**
     * Can only be true in the nested detail-view case, where the nested maximum is smaller than
     * the filtered count.
     */
    public boolean isListPrintingTruncated()
    {
      return _printableListSize < _fullListSize;
    }
  }
  
  /**
   *
   * @param context - PrintContext
   * @param widget - widget to print
   * @throws WidgetPrintException thrown on error
   * @see com.elnovio.pl.web.print.DefaultWidgetPrinter#print(com.elnovio.pl.web.print.context.PrintContext, com.elnovio.pl.web.widget.Widget)
   */

  public void print(PrintContext context, Widget widget) throws WidgetPrintException
  {
    // A WidgetPrintException is rethrown unchanged so it is not wrapped twice. Any other
    // Throwable, including IOExceptions from the renderer, is wrapped together with the widget.
    try
    {
      // The CSV branch skips the null, visibility and shouldPrintWidget checks. Any other context
      // must pass them before it is treated as a PdfPrintContext.
      if (context instanceof CsvPrintContext)
        outputAsCsv((CsvPrintContext) context, widget);
      else if (widget != null && widget.isWidgetVisible(false,null,null) && shouldPrintWidget(context, widget))
        outputAsPdf((PdfPrintContext) context, (ListViewWidget) widget);

      // Detail-mode preparation runs after output and depends only on shouldPrintWidget, not on
      // visibility.
      if (context instanceof PdfPrintContext)
      {
        if (shouldPrintWidget(context, widget))
          prepareDetailModePrinting((PdfPrintContext) context, (ListViewWidget) widget);
      }//endif
    }
    catch (WidgetPrintException wpex)
    {
      throw wpex;
    }
    catch (Throwable t)
    {
      throw new WidgetPrintException(widget,t);
    }
  }

  /**
   * The title is printed once for the whole widget. Each row iterator then gets its own begin and
   * end block. Rows are printed between them only when shouldPrintChildren allows it.
   */
  private void outputAsPdf(PdfPrintContext pdfPrintContext, ListViewWidget listViewWidget) throws IOException
  {
    List rowIteratorList = listViewWidget.getChildren(RowIteratorWidget.class);

    // print it out
    maybePrintListViewTitleBlock(pdfPrintContext, listViewWidget.getId());

    for (Iterator it = rowIteratorList.iterator(); it.hasNext(); )
    {
      RowIteratorWidget rowIterator = (RowIteratorWidget) it.next();

      printListViewBegin(pdfPrintContext, rowIterator);
      if (shouldPrintChildren(pdfPrintContext, listViewWidget))
        outputListViewContent(pdfPrintContext, rowIterator);
      printListViewEnd(pdfPrintContext, rowIterator);
    }
  }

  /**
   * Unlike the PDF path, prints no title and handles only one iterator. It returns with no output
   * at all when the widget has no row iterator.
   */
  protected void outputAsCsv(CsvPrintContext context, Widget listViewWidget) throws IOException
  {
    List rowIteratorList = listViewWidget.getChildren(RowIteratorWidget.class);

    if (rowIteratorList == null || rowIteratorList.isEmpty())
      return;

    // only the first row iterator is printed
    RowIteratorWidget rowIterator = (RowIteratorWidget) rowIteratorList.get(0);

    // CSV column headers come from the context's selected columns, not from the widget's header
    // row.
    printListViewBegin(context);
    if (shouldPrintChildren(context, listViewWidget))
      outputListViewContent(context, rowIterator);
    printListViewEnd(context, rowIterator);
  }

  /**
   * Order matters here. The empty flag and local list view context are reset first so state from a
   * previous iterator does not carry over. The refresh runs before the first row is read. The
   * header info is stored before outputListStartBlock reads it through renderHeaderRows. The empty
   * flag is set last, because the start block is skipped when it is true.
   */
  private void printListViewBegin(PdfPrintContext pdfPrintContext, RowIteratorWidget rowIterator) throws IOException
  {
    pdfPrintContext.setEmpty(false);
    pdfPrintContext.clearLocalListViewPrintContext();

    smartListViewRefresh(pdfPrintContext, rowIterator);

    ListViewPrintHeaderInfo printableColumns = findPrintableColumns(rowIterator);
    pdfPrintContext.getLocalListViewPrintContext().setListViewPrintHeaderInfo(printableColumns);
    // A nonstandard list view counts as non-empty even though its column table is empty. A
    // standard one with no printable columns prints only its title.
    pdfPrintContext.setEmpty(getFirstRow(rowIterator) == null ||
                             (printableColumns.getPrintableColumns().isEmpty() && !printableColumns.isNonstandard()));   // for empty list views, print only the title

    outputListStartBlock(pdfPrintContext, rowIterator);
  }


  /**
   * An empty list opened no table in outputListStartBlock, so it gets only a spacing gap and no
   * summary rows or closing block.
   */
  private void printListViewEnd(PdfPrintContext pdfPrintContext, RowIteratorWidget rowIteratorWidget) throws IOException
  {
    if (pdfPrintContext.isEmpty())
    {
      outputGapAfterEmptyListView(pdfPrintContext);
    }
    else
    {
      outputSummaryRow(pdfPrintContext, rowIteratorWidget);
      outputListViewEndBlock(pdfPrintContext);
    }
  }


  /**
   * Header names are printed in the map's insertion order with a separator between them and none
   * after the last. For example, keys Name and Date give Name, separator, Date inside one CSV row.
   * With no selected columns the context is marked empty, which stops outputListViewContent from
   * printing data rows.
   */
  public void printListViewBegin(CsvPrintContext context) throws IOException
  {
    context.setEmpty(false);
    LinkedHashMap selectedColumns = context.getColumns();

    Set keys = selectedColumns.keySet();
    List keysList = new ArrayList(keys);
    if (!selectedColumns.isEmpty())
    {
      ListViewPrintUtils.printRowBeginForCsv(context);

      for (Iterator it = keysList.iterator(); it.hasNext();)
      {
        String headerDisplayName = (String) it.next();
        context.getPrintRenderer().print(headerDisplayName);
        if (it.hasNext())
        {
          ListViewPrintUtils.printCommaSeperator(context);
        }
      }//end for
      ListViewPrintUtils.printRowEndForCsv(context);
    }
    else
    {
      context.setEmpty(true);
    }
  }

  /**
   * Summary rows are printed even when the CSV context was marked empty.
   */
  private void printListViewEnd(CsvPrintContext context, RowIteratorWidget rowIteratorWidget) throws IOException
  {
    outputSummaryRow(context, rowIteratorWidget);
  }

  /**
   * Entry point to perform the printing logic at the beginning of an individual widget, before printing children.
   * @param context the global print context
   * @param widget the widget that needs to be printed
   */
  public void printSelfBegin(PrintContext context, Widget widget) throws IOException
  {
  }

  /**
   * Entry point to perform the printing logic at the end of an individual widget, after printing children.
   * @param context the global print context
   * @param widget the widget that needs to be printed
   */
  public void printSelfEnd(PrintContext context, Widget widget) throws IOException
  {
  }


  /**
   * Appended to this class's fully qualified name to form the key under which the print filter is
   * registered on the iterator settings.
   */
  private static final String SYNTHESIZED_PRINTER_FILTER_SUFFIX = "__filter";

  /**
   * Returns with nothing printed for an empty context. Otherwise it refreshes the data, applies
   * the print filter and remembers the current page. It then sets each page from 1 to the page
   * count in turn and prints its rows. The page count comes from Paging for the printable size, so
   * a truncated nested list only walks the pages that cover its limit. Finally the original page
   * is restored and the list refreshed again, so the widget ends on the page it started on.
   */
  private void outputListViewContent(PrintContext context, RowIteratorWidget rowIterator) throws IOException
  {
    if (((AbstractPrintContext)context).isEmpty())
    {
      return;
    }

    smartListViewRefresh(context, rowIterator);

    rowIterator.getIteratorData();
    IteratorWidgetSettings settings = rowIterator.getSettings();
    Paging paging = settings.getPaging();
    // Re-applies the print filter to the settings. In a context with no filter, or in a CSV
    // context, this changes nothing.
    alterListViewIteratorSettings(context, settings);

    int originalPage = paging.getCurrentPage();
    PrintMode printMode = PrintMode.create(context, rowIterator);
    int totalNumberOfPages = paging.getNumPages(printMode.getPrintableListSize());
    int rowsPrintedInBlock = 0;

    for (int i=1; i<=totalNumberOfPages ; i++) // looping over each page
    {
      paging.setCurrentPage(i);
      // Because && binds tighter than ||, entries are reloaded for each page in two cases: outside
      // picker mode when the list is paged over several pages, or whenever a print filter is set.
      if (!ListViewPrintUtils.isPicker() && isPaginationEnabled(rowIterator) && isPrintMultiplePages(rowIterator) || isListFilterSpecified(context))
      {
        rowIterator.invalidateIteratorData();
        rowIterator.refreshEntries();
      }

      if (context instanceof CsvPrintContext)
        printNormalRows((CsvPrintContext) context, rowIterator);
      else
      {
        // Lets printNormalRows skip a page break after the very last row, so no empty trailing
        // block is opened.
        boolean isLastPage = paging.getCurrentPage() == totalNumberOfPages;
        // The block counter carries across iterator pages, so blocks need not line up with pages.
        // For example, with a block size of 50 and 30 rows per page, the break falls after 20 rows
        // of page 2.
        rowsPrintedInBlock = printNormalRows((PdfPrintContext) context, rowIterator, printMode, isLastPage, rowsPrintedInBlock);
      }
    }

    paging.setCurrentPage(originalPage);
    smartListViewRefresh(context, rowIterator);
  }

  /**
   * For each row, an alternate-style row first flips the shared color flag. Only rows whose print
   * returns true are counted. When a block fills, a truncated list gets its message and stops
   * printing this page. Otherwise a page break is added if more rows follow on this page or later
   * pages, and the counter restarts at zero. The counter is returned so the next page continues
   * it.
   */
  private int printNormalRows(PdfPrintContext context,
                              RowIteratorWidget rowIterator,
                              PrintMode printMode,
                              boolean isLastPage,
                              int rowsPrintedInBlock) throws IOException
  {
    for (Iterator<AbstractPrintRowHelper> it = getRowContent(rowIterator).iterator(); it.hasNext(); )
    {
      AbstractPrintRowHelper rowWrapper = it.next();
      if (rowWrapper.isAlternateStyle())
      {
        PdfPrintContext.LocalListViewPrintContext localListViewPrintContext = context.getLocalListViewPrintContext();
        // The flip happens before printing, so the row itself is drawn with the new color state.
        localListViewPrintContext.setColor(!localListViewPrintContext.isColor());
      }

      if (rowWrapper.print(context))
      {
        ++rowsPrintedInBlock;
      }

      // Here's where we figure out whether we want to omit some rows and print a message, or do a page break
      if (printMode.isEndOfBlock(rowsPrintedInBlock))
      {
        if (printMode.isListPrintingTruncated())
        {
          listViewTruncationMessage(context, rowWrapper, printMode);
          // Leaves the row loop for this page with the counter still at the block size.
          break;
        }
        else if (it.hasNext() || !isLastPage) 
        {
          listViewPageBreak(context, rowIterator);
          rowsPrintedInBlock = 0;
        }
      }
    }
    return rowsPrintedInBlock;
  }


  /**
   * The header row is the RowWidget found under the iterator's header widget.
   */
  private RowWidget getHeaderRowWidget(RowIteratorWidget rowIteratorWidget)
  {
    IteratorHeaderWidget rowWidget = rowIteratorWidget.getChild(IteratorHeaderWidget.class);
    return PCFElementFindUtil.findChild(rowWidget,RowWidget.class);
  }

  /**
   * Looks only at the first iterator entry and its first child matching the criteria. It returns
   * null when there are no entries or no matching child.
   */
  private AbstractPrintRowHelper getFirstRow(RowIteratorWidget rowIteratorWidget, PCFElementFindCriteria rowCriteria)
  {
    List iterEntryWidget = rowIteratorWidget.getChildren(PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET);

    if (!iterEntryWidget.isEmpty())
    {
      IteratorEntryWidget ew = (IteratorEntryWidget)iterEntryWidget.get(0);
      List children = ew.getChildren(rowCriteria);

      if (!children.isEmpty())
      {
        Widget firstRow = (Widget)children.get(0);
        return newRowWrapper(firstRow);
      }
    }

    return null;
  }

  private AbstractPrintRowHelper getFirstRow(RowIteratorWidget rowIteratorWidget)
  {
    return getFirstRow(rowIteratorWidget, ROW_CONTENT_CRITERIA);
  }

  /**
   * Returns null for any widget that is neither a RowWidget nor a RowSetRefWidget.
   * ROW_CONTENT_CRITERIA admits only those two types, so the callers here always get a wrapper.
   */
  private AbstractPrintRowHelper newRowWrapper(Widget widget)
  {
    AbstractPrintRowHelper result = null;
    if (widget instanceof RowWidget)
    {
      result = new PrintRowHelper((RowWidget)widget);
    }
    else if (widget instanceof RowSetRefWidget)
    {
      result = new PrintRowSetRefHelper((RowSetRefWidget)widget);
    }
    return result;
  }

  /**
   * Returns null when the list view has no child matching the column-group header criteria.
   */
  private RowWidget getColumnGroupHeaderRowWidget(ListViewWidget listViewWidget)
  {
    List children = listViewWidget.getChildren(ListViewPrintUtils.HEADER_COLUMN_WIDGET_CRITERIA);
    return (RowWidget)((children != null && children.size() > 0) ? children.get(0) : null);
  }

  /**
   * Forces a refresh when no data has been loaded yet, when a print filter is set, or when a paged
   * list spans several pages outside picker mode. The null check comes first so that
   * isPrintMultiplePages, which reads the data's filtered count, is reached only once data exists.
   */
  private void smartListViewRefresh(PrintContext context, RowIteratorWidget rowIterator)
  {
    if (rowIterator.getIteratorData() == null
        ||
        // if list is paginated and we need to print multiple pages, we need to refresh the
        // list in order to get all the pages; in picker mode we need to keep pagination.
        (isListFilterSpecified(context) || (!ListViewPrintUtils.isPicker() && isPaginationEnabled(rowIterator) && isPrintMultiplePages(rowIterator))))
    {
      forceListViewRefresh(context, rowIterator);
    }
  }

  /**
   * Settings are changed before invalidating, so the reloaded entries already use the print
   * filter.
   */
  private void forceListViewRefresh(PrintContext context, RowIteratorWidget rowIterator)
  {
    IteratorWidgetSettings settings = rowIterator.getSettings();
    alterListViewIteratorSettings(context, settings);
    rowIterator.invalidateIteratorData();
    rowIterator.refreshEntries();
  }

  /**
   * Flattens the rows and row set references of all iterator entries, in entry order, into
   * wrappers. Entries with no such children add nothing.
   */
  private List<AbstractPrintRowHelper> getRowContent(RowIteratorWidget rowIteratorWidget)
  {
    List<AbstractPrintRowHelper> result = new ArrayList<AbstractPrintRowHelper>();

    List iterEntryWidget = rowIteratorWidget.getChildren(PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET);

    for(Iterator it = iterEntryWidget.iterator(); it.hasNext();)
    {
      IteratorEntryWidget iew = (IteratorEntryWidget)it.next();
      List children = iew.getChildren(ROW_CONTENT_CRITERIA);

      if (children != null  && !children.isEmpty())
      {
        for(Iterator i = children.iterator(); i.hasNext();)
        {
          result.add(newRowWrapper((Widget)i.next()));
        }
      }
    }

    return result;
  }


  /**
   * Collects the footer's rows, leaving out spacer rows. It returns an empty list when there is no
   * footer.
   */
  private List<AbstractPrintRowHelper> getSummaryRowContent(RowIteratorWidget rowIteratorWidget)
  {
    List<AbstractPrintRowHelper> result = new ArrayList<AbstractPrintRowHelper>();

    // expecting the summary content INSIDE the footer element
    IteratorFooterWidget footerWidget = rowIteratorWidget.getChild(IteratorFooterWidget.class);
    if (footerWidget != null)
    {
      for (RowWidget row : footerWidget.getChildren(RowWidget.class))
      {
        if (!row.isSpacerRow())
          result.add(new PrintRowHelper(row));
      }
    }
    
    return result;
  }

  /**
   * Matches both plain rows and row set references as printable row content.
   */
  private static final PCFElementFindCriteria ROW_CONTENT_CRITERIA =
      new PCFElementFindCriteria()
      {
        public boolean isMatch(PCFElement pcfElement)
        {
          return (pcfElement instanceof RowWidget) ||
                  (pcfElement instanceof RowSetRefWidget);
        }
      };

  /**
   * The label is the text child's value expression result, escaped for XML, or an empty string
   * when there is no text child. The span, visibility and print width come from the cell and its
   * config.
   */
  private PrinterHeaderColumnInfo generateColumnGroupTemplateInfo(CellWidget columnGroupHeader)
  {
    String label = "";
    TextValueWidget textValueWidget = columnGroupHeader.getChild(TextValueWidget.class);
    if (textValueWidget != null)
    {
      BaseMethodCall valueExpression = textValueWidget.getValueExpression();
      label = StringUtil.escapeForXML(StringUtil.asStringOrEmpty(valueExpression.invoke(textValueWidget)));
    }
    int colSpan = getColumnSpanSize(columnGroupHeader);
    return new PrinterHeaderColumnInfo(label, false, colSpan, columnGroupHeader.isVisible(), columnGroupHeader.getCellConfig().getPrintWidth());
  }

  /**
   * The label is chosen in this order: the icon's file path with the icon flag set; otherwise the
   * escaped header label; otherwise, with no header value widget, the escaped result of the cell's
   * value; otherwise an empty string. The path is the web resource path, the platform file
   * separator, then the image source.
   */
  private PrinterHeaderColumnInfo generateColumnTemplateInfo(CellWidget header)
  {
    String label = null;
    WebImage icon = null;
    HeaderCellValueWidget headerCellValueWidget = header.getChild(HeaderCellValueWidget.class);
    if (headerCellValueWidget != null)
    {
      // header may have an icon
      icon = headerCellValueWidget.getIcon();
      if (icon != null)
      {
        label = FOPRendererImpl.getWebResourcePath() + File.separator + icon.getSource();
      }
      else
      {
        label = StringUtil.escapeForXML(headerCellValueWidget.getLabel());
      }
    }
    else
    {
      BaseMethodCall value = header.getValue();
      if (value != null)
      {
        label = StringUtil.escapeForXML(StringUtil.asStringOrEmpty(value.invoke(header)));
      }
    }
    if (label == null)
    {
      label = "";
    }

    int colSpan = getColumnSpanSize(header);
    return new PrinterHeaderColumnInfo(label, icon != null, colSpan, header.isVisible(), header.getCellConfig().getPrintWidth());
  }


  private int getColumnSpanSize(CellWidget header)
  {
    return header.getCellConfig().getColspan();
  }

  /**
   * Builds a map from each printable cell's index to its print width and its compacted output
   * position. For example, cells of checkbox (nonprintable), Name, a cell with no id, and Date
   * give {1: position 0, 3: position 1}. A first row that is a row set reference, or any printable
   * cell spanning more than one column, makes the result nonstandard with an empty map. No first
   * row gives an empty standard map.
   */
  private ListViewPrintHeaderInfo findPrintableColumns(RowIteratorWidget rowIteratorWidget)
  {
    // Map printableColumnsTable<Integer(actualPos), PrintableColumnInfo>
    Map printableColumnsTable = new HashMap();

    AbstractPrintRowHelper firstRow = getFirstRow(rowIteratorWidget);
    Widget widget = (firstRow != null) ? firstRow.getRowContent() : null;

    if (firstRow != null)
    {
      // Row content that isn't a plain row makes this a nonstandard list view
      // with an empty table of printable columns

      if (!(widget instanceof RowWidget))
      {
        return new ListViewPrintHeaderInfo(Collections.EMPTY_MAP, true);
      }

      // start with actual size of cells
      int pos = 0;
      RowWidget row = (RowWidget)widget;
      final List cells = row.getCells();
      if (!cells.isEmpty())
      {
        // regular ListView...
        int size = cells.size();

        for (int index = 0; index < size; index++)
        {
          CellWidget cell = (CellWidget) cells.get(index);
          // only columns whose Integer(index) is a key of printableColumnsTable get printed;
          // nonprintable cells (popup columns, line item toolbar items, multiselect controls
          // and action columns) are left out
          if (cell.getId() != null && !cell.isNonprintableCell())
          {
            if (getColumnSpanSize(cell) > 1)
            {
              return new ListViewPrintHeaderInfo(Collections.EMPTY_MAP, true);
            }
            // The position advances only for printed cells, so output columns stay contiguous.
            printableColumnsTable.put(new Integer(index), new PrintableColumnInfo(cell.getCellConfig().getPrintWidth(), pos++));
          }
        }
      }
      else
      {
        // Custom-widget based list view;
        // nothing to do for this case.
      }
    }

    return new ListViewPrintHeaderInfo(printableColumnsTable, false);
  }


  /**
   * The color flag is flipped before every summary row, continuing the alternation left by the
   * data rows.
   */
  private void outputSummaryRow(PdfPrintContext context, RowIteratorWidget rowIteratorWidget) throws IOException
  {
    for (AbstractPrintRowHelper rowWrapper : getSummaryRowContent(rowIteratorWidget))
    {
      PdfPrintContext.LocalListViewPrintContext localListViewPrintContext = context.getLocalListViewPrintContext();
      localListViewPrintContext.setColor(!localListViewPrintContext.isColor());
      rowWrapper.print(context);
    }
  }

  // prints the list view title, if the print settings have one for this list view
  private void maybePrintListViewTitleBlock(PdfPrintContext context, String id) throws IOException
  {
    String listViewTitle = context.getPrintSettings().getInternalSettings().getListViewTitle(id);
    // An empty or null title prints nothing.
    if (!StringUtils.isEmpty(listViewTitle))
    {
      ((FOPRenderer)context.getPrintRenderer()).printTitle(listViewTitle, false);
    }
  }


  /*
   * Sets the template variables (aka VelocityContext variables) for the list view header rows.
   */
  private VelocityContext renderHeaderRows(PdfPrintContext context, RowIteratorWidget rowIteratorWidget)
  {
    // Relies on printListViewBegin having already stored the header info on the local context.
    VelocityContext velocityContext;
    if (!context.getLocalListViewPrintContext().getListViewPrintHeaderInfo().isNonstandard())
    {
      velocityContext = renderHeaderRowsForStandardListView(context, rowIteratorWidget);
    }
    else
    {
      velocityContext = renderHeaderRowsForNonStandardListView();
    }

    return velocityContext;
  }

  /*
   * Sets Template Variables for NonStandard ListViewType (Custom-widget based list views)
   *
   */
  private VelocityContext renderHeaderRowsForNonStandardListView()
  {
    // Nonstandard lists get a ghost header and null columns, with no column groups.
    VelocityContext velocityContext = new VelocityContext();
    velocityContext.put("altcolor", Boolean.FALSE);
    velocityContext.put("embedded", Boolean.FALSE);
    velocityContext.put("ghostheader", Boolean.TRUE);
    velocityContext.put("columns", null);
    return velocityContext;
  }


  /*
   * Sets Template Variables
   *
   * Sets table header for List View
   */
  private VelocityContext renderHeaderRowsForStandardListView(PdfPrintContext context, RowIteratorWidget rowIteratorWidget)
  {
    // Treats the iterator's parent as the list view. The altcolor, embedded, ghostheader and
    // columnGroups variables are set only when a column-group row exists. Column titles come from
    // the header row or, when there is none, from the cells of the first plain data row.
    VelocityContext velocityContext = new VelocityContext();
    ListViewWidget listViewWidget = (ListViewWidget)rowIteratorWidget.getParent();

    RowWidget columnGroup = getColumnGroupHeaderRowWidget(listViewWidget);
    RowWidget headerRow = getHeaderRowWidget(rowIteratorWidget);

    // Renders header rows for column groups
    if (columnGroup != null)
    {
      CellWidget headerCell;
      List cols = new ArrayList();

      List cells = columnGroup.getCells();
      int size = cells.size();

      for (int index = 0; index < size; index++)
      {
        headerCell = (CellWidget) cells.get(index);
        if (headerCell.isNonprintableCell())
            continue;

        PrinterHeaderColumnInfo columnGroupInfo = generateColumnGroupTemplateInfo(headerCell);
        cols.add(columnGroupInfo);
      }

      velocityContext.put("altcolor", Boolean.FALSE);
      velocityContext.put("embedded", Boolean.FALSE);
      velocityContext.put("ghostheader", Boolean.FALSE);
      velocityContext.put("columnGroups", cols);
    }

    // Renders header rows for column titles
    ArrayList cols = new ArrayList();


    if (headerRow != null)
    {
      addColumnInfo(context, headerRow, cols);
    }
    else
    {
      // ROW_WIDGET criteria ensures the row content really is a RowWidget before the cast.
      AbstractPrintRowHelper rowHelper = getFirstRow(rowIteratorWidget, PCFElementByClassCriteria.ROW_WIDGET);
      if (rowHelper != null)
        addColumnInfo(context, (RowWidget)rowHelper.getRowContent(), cols);
    }

    velocityContext.put("columns", cols);

    return velocityContext;
  }


  /**
   * Header cells are picked by index against the printable table built from the first data row, so
   * header and data cells must line up position by position. With keys {1, 3}, only header cells 1
   * and 3 are added, in that order.
   */
  private void addColumnInfo(PdfPrintContext context, RowWidget headerRow, ArrayList cols)
  {
    CellWidget headerCell;
    // table of column information which are printable
    Map printableColumnsTable = context.getLocalListViewPrintContext().getListViewPrintHeaderInfo().getPrintableColumns();

    // Render all column headers
    final List lvCells = headerRow.getCells();
    int size = lvCells.size();

    for (int index = 0; index < size; index++)
    {
      headerCell = (CellWidget) lvCells.get(index);
      Integer id = new Integer(index);
      if (printableColumnsTable.containsKey(id))
        cols.add(generateColumnTemplateInfo(headerCell));
    }
  }


  private void outputGapAfterEmptyListView(PdfPrintContext context) throws IOException
  {
    ((FOPRenderer) context.getPrintRenderer()).printExtraSpacingBetweenSections();
  }


  /**
   * Remove existing filters and set the temp filter, if specified
   */
  private void alterListViewIteratorSettings(PrintContext context, IteratorWidgetSettings settings)
  {
    // Only a PDF context with a filter changes anything. All existing filters are cleared, so the
    // print output is filtered by the print filter alone.
    if (isListFilterSpecified(context) && context instanceof PdfPrintContext)
    {
      BeanBasedQueryFilter filter = ((PdfPrintContext) context).getFilter();

      settings.clearFilters();

      String filterKey = ListViewWidgetPrinter.class.getName() + SYNTHESIZED_PRINTER_FILTER_SUFFIX;
      settings.setFilter(filterKey, new TableFilterWrapper(filter), null);
    }
  }

  private boolean isListFilterSpecified(PrintContext context)
  {
    return (context instanceof PdfPrintContext && ((PdfPrintContext) context).getFilter() != null);
  }

  /**
   * Acts only for a print-out context in detail mode. If there is no target list view, or the
   * target equals this widget's id ignoring case, the first row iterator is handed to the detail
   * context.
   */
  private void prepareDetailModePrinting(PdfPrintContext context, ListViewWidget widget)
  {
    if (context instanceof PrintOutContext)
    {
      PrintOutDetailContext localPrintContext = ((PrintOutContext)context).getPrintOutDetailContext();

      if (localPrintContext != null && localPrintContext.isDetailMode())
      {
        if (localPrintContext.getTargetListView() == null ||
            ((localPrintContext.getTargetListView() != null) && widget.getId().equalsIgnoreCase(localPrintContext.getTargetListView())))
        {
          List children = widget.getChildren(RowIteratorWidget.class);
          if (children != null && !children.isEmpty())
          {
            IteratorWidget iteratorWidget = (IteratorWidget)children.get(0);
            localPrintContext.setIteratorWidget(iteratorWidget);
          }
        }
      }
    }
  }

  /**
   * Every row is printed, with no blocks, truncation or color toggling.
   */
  private void printNormalRows(CsvPrintContext context, RowIteratorWidget rowIteratorWidget) throws IOException
  {
    for (AbstractPrintRowHelper wrapper : getRowContent(rowIteratorWidget))
      wrapper.print(context);
  }

  private void outputSummaryRow(CsvPrintContext context, RowIteratorWidget rowIteratorWidget) throws IOException
  {
    for (AbstractPrintRowHelper summaryRowWapper : getSummaryRowContent(rowIteratorWidget))
      summaryRowWapper.print(context);
  }

  /**
   * Passes the truncating row's cell count together with the printable and full sizes, for example
   * 20 of 250.
   */
  private void listViewTruncationMessage(PdfPrintContext context, AbstractPrintRowHelper rowWrapper, PrintMode printMode)
  throws IOException
  {
    ((FOPRenderer)context.getPrintRenderer()).printListViewTruncationMessage(rowWrapper.getCellsPerRow(context),
                                                                             printMode.getPrintableListSize(),
                                                                             printMode.getFullListSize());
  }

  /**
   * Closes the current table, inserts a page break, then reopens a table, so each block repeats
   * the header rows.
   */
  private void listViewPageBreak(PdfPrintContext context, RowIteratorWidget rowIterator) throws IOException
  {
    outputListViewEndBlock(context);
    PagePrintUtil.generatePageBreak(context, (PrintableLocation)rowIterator.getLocation());
    outputListStartBlock(context, rowIterator);
  }

  private void outputListViewEndBlock(PdfPrintContext pdfPrintContext) throws IOException
  {
    ((FOPRenderer)pdfPrintContext.getPrintRenderer()).printListViewEnd();
  }

  private void outputListStartBlock(PdfPrintContext pdfPrintContext, RowIteratorWidget rowIterator) throws IOException
  {
    // No table is opened for an empty list, which is why printListViewEnd then prints only a gap.
    if (!pdfPrintContext.isEmpty())
    {
      VelocityContext velocityContext = renderHeaderRows(pdfPrintContext, rowIterator);
      ((FOPRenderer)pdfPrintContext.getPrintRenderer()).printListViewStart(velocityContext);
    }
  }

  /**
   * True when the current paging settings need more than one page for the filtered entry count.
   */
  private boolean isPrintMultiplePages(RowIteratorWidget rowIterator)
  {
    return rowIterator.getSettings().getPaging().getNumPages(rowIterator.getIteratorData().getNumFilteredEntries()) > 1;
  }

  private boolean isPaginationEnabled(RowIteratorWidget rowIterator)
  {
    return rowIterator.getSettings().getPaging().isPaged();
  }

}
