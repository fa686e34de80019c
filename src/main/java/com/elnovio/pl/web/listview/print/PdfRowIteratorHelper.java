package com.elnovio.pl.web.listview.print;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.detailview.DetailViewWidget;
import com.elnovio.pl.web.iterator.IteratorEntryWidget;
import com.elnovio.pl.web.listview.RowWidget;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.listview.cell.HeaderCellValueWidget;
import com.elnovio.pl.web.navigation.PrintableLocation;
import com.elnovio.pl.web.print.context.PdfPrintContext;
import com.elnovio.pl.web.print.context.PrintContext;
import com.elnovio.pl.web.print.context.PrintOutDetailContext;
import com.elnovio.pl.web.print.render.FOPRenderer;
import com.elnovio.pl.web.print.util.PagePrintUtil;
import com.elnovio.pl.web.render.html.WebImage;
import com.elnovio.pl.web.value.TextValueWidget;
import com.elnovio.pl.web.widget.Widget;

import gw.api.print.PrintTemplateParameterSet;
import gw.pl.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes a row iterator to PDF through the FOPRenderer. Rows go out in list view blocks, and a
 * block can be closed early to force a page break.
 */
class PdfRowIteratorHelper extends AbstractRowIteratorPrintHelper {

  /**
   * Counts rows written into the current list view block. It is reset when printing begins and
   * after each forced page break.
   */
  private int _blockCount = 0;

  /**
   * Create a new {@code PdfRowIteratorHelper} instance.
   *
   * @param context       The context for printing.
   * @param widget        Target row iterator widget
   */
  public PdfRowIteratorHelper(PrintContext context, Widget widget) {
    super(context, widget);
  }

  @Override
  public void print() throws IOException {
    // Before we add the "ghost" header rows, we need to make sure that this ListView
    // really does have content to be printed.  (If there are no rows to be printed, we should
    // not output a filler header for this ListView.)
    if (RowElementPrintUtil.rowIteratorHasRowElements(getRowIteratorWidget())) {
      // Since we're tracking the number of rows that have been rendered into the current
      // block, reset the value here.
      _blockCount = 0;

      // This clears the local list view context and recomputes the header info. It has to run
      // before outputBody, because the list start block reads that header info.
      primeForRowIteratorPrint();

      // go ahead and add all the rows to the output
      outputBody();
      // Footer rows come after all body rows and are never counted towards the block size.
      printFooterRows();
    }
  }

  /**
   * Print a ListView with columns grouped. All column group header cells will be printed
   * on their own row above the header row.
   *
   * @param headerRow The column group header row.
   * @throws IOException if writing the output fails.
   */
  public void printWithColumnGroup(final RowWidget headerRow) throws IOException {
    PdfPrintContext pdfPrintContext = getContext();

    // Clearing must come before setting the header info, or header info left over from the
    // previous list would be reused.
    pdfPrintContext.clearLocalListViewPrintContext();
    // To print a ListView with column groups.
    refresh();
    ListViewPrintHeaderInfo printableColumns = findPrintableColumns();
    pdfPrintContext.getLocalListViewPrintContext().setListViewPrintHeaderInfo(printableColumns);
    PrintTemplateParameterSet renderParams = buildTemplateForColumnGroupsHeader(headerRow);

    // The list start block must be written before any body row, because forced page breaks assume
    // a block is open.
    getFOPRenderer().printListViewStart(renderParams);

    outputBody();
    printFooterRows();
  }

  /**
   * Prime the row iterator helper for printing and output the list start block.
   *
   * @throws IOException if writing the list start block fails.
   */
  @Override
  public void beginListView() throws IOException {
    primeForRowIteratorPrint();

    // go ahead and determine the headers and add the list start element
    // (which has header data for adding the right <th> elements).
    outputListStartBlock();
  }

  @Override
  public void printRow() throws IOException {
    List<IteratorEntryWidget> iteratorEntryWidgets = getRowIteratorWidget().getChildren(PCFElementByClassCriteria.ITERATOR_ENTRY_WIDGET);

    // before printing all the iterator entries, trying finding the detail view
    // ancestor for this row iterator.  if one is actually found ancestor to this
    // row, we'll definitely want the row elements (RowWidget/RowSet/Iterator)
    // to render the end element for the detail view table.
    for (IteratorEntryWidget iew : iteratorEntryWidgets) {
      List<Widget> children = iew.getChildren(RowElementPrintUtil.ROW_CONTENT_CRITERIA);
      if ((children != null) && !children.isEmpty()) {

        // When the row iterator sits inside a detail view, printRowElement never forces a page
        // break.
        boolean embeddedInDetailView = (PCFElementFindUtil.findAncestorByClass(getRowElement(), DetailViewWidget.class) != null);
        Iterator i = children.iterator();
        while (i.hasNext()) {
          // hasMoreRows is false only for the last row element of this entry.
          printRowElement(RowElementPrintHelperFactory.newHelper(getContext(), (Widget) i.next()), embeddedInDetailView, i.hasNext());
        } // while (i.hasNext())
      } // if ((children != null) && !children.isEmpty())
    } // for (IteratorEntryWidget iew : iteratorEntryWidgets)
  }


  /**
   * Sets the row color, counts the row and prints it. When the block is full, it closes the block
   * and starts a new one after a page break.
   */
  private void printRowElement(RowElementPrintHelper rowWrapper, boolean embeddedInDetailView, boolean hasMoreRows) throws IOException {
    PdfPrintContext.LocalListViewPrintContext localListViewPrintContext = getContext().getLocalListViewPrintContext();

    // alternate-style rows toggle the row color; other rows reset it
    if (rowWrapper.isAlternateStyle()) {
      // Consecutive alternate-style rows flip the color each time. A non-alternate row sets it
      // back to false, so the next alternate row prints with the color on.
      localListViewPrintContext.setColor(!localListViewPrintContext.isColor());
    } else {
      localListViewPrintContext.setColor(false);
    }

    // The row is counted before it prints, so the row that fills the block is the one that
    // triggers the break after it.
    _blockCount++;

    rowWrapper.print();

    // Forced breaks are skipped for a PrintOutDetailContext, for rows embedded in a detail view,
    // and when the paging page size is zero or less.
    if ((!(getContext() instanceof PrintOutDetailContext)) && !embeddedInDetailView && (getPaging().getPageSize() > 0)) {
      // A block size of zero or less turns block breaks off. With a block size of 25, breaks
      // follow the 25th, 50th, and so on.
      if ((getListViewBlockSize() > 0) && (_blockCount >= getListViewBlockSize())) {
        // and a new page hasn't been explicitly added
        if (hasMoreRows || (getPaging().getCurrentPage() != getTotalNumberOfPages())) {
          forceListViewPageBreak();
          _blockCount = 0;
        }
      }
    }
  }

  @Override
  public PdfPrintContext getContext() {
    // The context given to the constructor must be a PdfPrintContext, or this cast throws
    // ClassCastException.
    return (PdfPrintContext) super.getContext();
  }

  @Override
  protected void printFooterRows() throws IOException {
    PdfPrintContext.LocalListViewPrintContext localListViewPrintContext = getContext().getLocalListViewPrintContext();
    // Footer rows always start with the color off, whatever the last body row used.
    localListViewPrintContext.setColor(false);
    for (Iterator iterator = getFooterRows(getRowIteratorWidget()).iterator(); iterator.hasNext(); ) {
      RowElementPrintHelper rowWrapper = (RowElementPrintHelper) iterator.next();
      rowWrapper.print();
    }
  }

  @Override
  protected void setRowIteratorSettings() {
    RowElementPrintUtil.setRowIteratorSettings(getContext(), getSettings());
  }

  @Override
  protected boolean isListFilterSpecified() {
    return (getContext().getFilter() != null);
  }


  /**
   * Determine if the row iterator is going to have columns that force us to not print the header
   * row.  If this is the case, we will also want to generate filler <th> header rows.
   *
   * @return  A collection of printable columns
   */
  private ListViewPrintHeaderInfo findPrintableColumns() {
    // If this method returns an empty map with the boolean nonstandard=true then we are trying
    // to tell the renderer that the header row should be filler.
    // If this method returns an empty map with nonstandard=false then something has gone sour
    // and we are trying to tell the renderer that the header row should be skipped entirely.
    Map<Integer, PrintableColumnInfo> printableColumnsTable = new HashMap<>();
    RowElementPrintHelper firstRowElement = getFirstRow();
    // When there is no first row, the header row widget is used to find the columns.
    RowElementPrintHelper firstRow = (firstRowElement != null) ? firstRowElement : RowElementPrintHelperFactory.newHelper(getContext(), RowElementPrintUtil.getHeaderRowWidget(getRowIteratorWidget()));
    if ((firstRow != null) && (firstRow instanceof AbstractRowPrintHelper)) {
      // The index is the cell's position and pos is its rank among printable cells. For cells [A,
      // nonprintable B, C] the map is {0→pos 0, 2→pos 1}.
      int pos = 0;
      List<CellWidget> cells = ((AbstractRowPrintHelper) firstRow).getCells();
      if (!cells.isEmpty()) {
        int size = cells.size();
        for (int index = 0; index < size; index++) {
          CellWidget cell = cells.get(index);
          if (!cell.isNonprintableCell()) {
            // a cell spanning several columns makes the header nonstandard
            if (getColumnSpanSize(cell) > 1) {
              // A single spanning cell throws away the columns already collected and marks the
              // header as nonstandard.
              return new ListViewPrintHeaderInfo(Collections.<Integer, PrintableColumnInfo>emptyMap(), true);
            }
            else {
              printableColumnsTable.put(index, new PrintableColumnInfo(cell.getColumnConfig().getPrintWidth(), pos++));
            }
          } // if (!cell.isNonprintableCell())
        } // for (index = 0; index < size; index++)
      } // if (!cells.isEmpty())
    } // if (firstRow instanceof AbstractRowPrintHelper)
    // Nonstandard is false here even when the map is empty, for example when there are no cells or
    // the row is not an AbstractRowPrintHelper.
    return new ListViewPrintHeaderInfo(printableColumnsTable, false);
  }

  private void outputListStartBlock() throws IOException {
    PrintTemplateParameterSet renderParams = buildTemplateForHeaderRows();
    getFOPRenderer().printListViewStart(renderParams);
  }

  private PrintTemplateParameterSet buildTemplateForHeaderRows() {
    // The standard branch sets the remaining template parameters to null. A nonstandard header
    // gets an empty header row instead.
    if (!getContext().getLocalListViewPrintContext().getListViewPrintHeaderInfo().isNonstandard()) {
      // if we have a typical ListView with no oddities like supressed header cells,
      // then we will want to print all our other parameters as well
      return buildTemplateWithStandardHeaderRow()
        .addBoolean("altcolor", null)
        .addBoolean("embedded", null)
        .addBoolean("ghostheader", null)
        .addList("columnGroups", null);
    }
    else {
      // if we have encounter something unusual, then we will use an empty header row
      return buildTemplateWithEmptyHeaderRow();
    }
  }

  private void primeForRowIteratorPrint() {
    PdfPrintContext pdfPrintContext = getContext();

    pdfPrintContext.clearLocalListViewPrintContext();
    // Then we need to determine which columns are going to be printing and calculate what the
    // final header row for the list will look like
    refresh();
    ListViewPrintHeaderInfo printableColumns;
    if (rowIteratorHasHeaderRow()) {
      printableColumns = findPrintableColumns();
    }
    else {
      // Without a header row, the header is marked nonstandard so a filler header is written.
      printableColumns = new ListViewPrintHeaderInfo(Collections.<Integer, PrintableColumnInfo>emptyMap(), true);
    }
    pdfPrintContext.getLocalListViewPrintContext().setListViewPrintHeaderInfo(printableColumns);
  }

  /**
   * Given the header row, return the header column info for each of its cells whose
   * index is among the printable columns.
   *
   * @param headerRow The header row.
   * @return  A list of header column info for each printable column
   */
  private List<PrinterHeaderColumnInfo> buildColumnTemplateMap(final RowWidget headerRow) {
    List<PrinterHeaderColumnInfo> cols = new ArrayList<>();
    // Keys are cell positions from findPrintableColumns, matched here by position in the
    // non-implicit cells. Both lists must therefore share the same order. An empty map yields no
    // columns.
    Map printableColumnsTable = getContext().getLocalListViewPrintContext().getListViewPrintHeaderInfo().getPrintableColumns();
    List cells;
    int size;
    CellWidget headerCell;
    int index;

    cells = headerRow.getNonImplicitCells();
    size = cells.size();
    for (index = 0; index < size; index++) {
      if (printableColumnsTable.containsKey(index)) {
        headerCell = (CellWidget) cells.get(index);
        cols.add(buildColumnTemplateCellInfo(headerCell));
      }
    }
    return cols;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private PrinterHeaderColumnInfo buildColumnTemplateCellInfo(final CellWidget<?> headerCell) {
    WebImage icon = null;
    String labelOrIconFilename = null;

    HeaderCellValueWidget headerCellValueWidget = headerCell.getChild(HeaderCellValueWidget.class);
    if (headerCellValueWidget != null) {
      icon = headerCellValueWidget.getIconAsWebImage();
      if (icon != null) {
        // An icon takes priority over the label. The icon flag passed below tells the renderer
        // that this string is a resource URL.
        labelOrIconFilename = FOPRenderer.getFullResourceUrl(icon.getSource());
      }
      else {
        // Labels are XML-escaped because they are written into the FO output.
        labelOrIconFilename = StringUtil.escapeForXML(headerCellValueWidget.getLabel());
      }
    }
    else { // Editable, static text, etc... widget.
      IMethodHandle value = headerCell.getValue();

      if (value != null) {
        labelOrIconFilename = StringUtil.escapeForXML(StringUtil.asStringOrEmpty(value.invoke(headerCell)));
      }
    }

    if (labelOrIconFilename == null) {
      // This guarantees the renderer never receives a null label.
      labelOrIconFilename = "";
    }

    return new PrinterHeaderColumnInfo(labelOrIconFilename,
      icon != null,
      getColumnSpanSize(headerCell),
      headerCell.isVisible(),
      headerCell.getColumnConfig().getPrintWidth());
  }


  /**
   * End the current list view block, insert a page break and start a new list view block.
   *
   * @throws IOException Thrown in event of error writing to output file.
   */
  private void forceListViewPageBreak() throws IOException {
    // force a list view block end to be output
    outputListViewEndBlock();

    // if paging is enabled, we'll see a page break here to ensure that all the content on this screen
    // is printed before printed subsequent rows.
    PagePrintUtil.generatePageBreak(getContext(), (PrintableLocation) getRowIteratorWidget().getLocation());

    // add a new block element for the next set of rows
    outputListStartBlock();
  }

  private void outputListViewEndBlock() throws IOException {
    getFOPRenderer().printListViewEnd();
  }

  /**
   * The header row information is handled differently depending on whether the header rows
   * are for a ListView with column groups or a typical ListView.
   *
   * @param colGroupHeaderRow The header row for the column groups.
   * @return A printer parameterset used to determine which data should be used when rendering the header row.
   */
  private PrintTemplateParameterSet buildTemplateForColumnGroupsHeader(final RowWidget colGroupHeaderRow) {
    List<PrinterHeaderColumnInfo> colGroup = new ArrayList<>();
    List<CellWidget> cells = colGroupHeaderRow.getNonImplicitCells();
    for (CellWidget headerCell : cells) {
      // Nonprintable group cells are left out, so they take no column in the group header row.
      if (!headerCell.isNonprintableCell()) {
        colGroup.add(generateColumnGroupTemplateInfo(headerCell));
      }
    }

    return buildTemplateWithStandardHeaderRow()
      .addBoolean("altcolor", false)
      .addBoolean("embedded", false)
      .addBoolean("ghostheader", false)
      .addList("columnGroups", colGroup);
  }

  /**
   * Populate the header values using the header row of the row iterator if available,
   * otherwise using the first row widget.
   *
   * @return A printer parameterset used to determine which data should be used when rendering the header row.
   */
  private PrintTemplateParameterSet buildTemplateWithStandardHeaderRow() {
    // If there is neither a header row nor a first row widget, the template gets an empty column
    // list.
    List<PrinterHeaderColumnInfo> cols = Collections.emptyList();
    RowWidget headerRow = RowElementPrintUtil.getHeaderRowWidget(getRowIteratorWidget());
    if (headerRow != null) {
      cols = buildColumnTemplateMap(headerRow);
    }
    else {
      RowElementPrintHelper rowHelper = getFirstRow(PCFElementByClassCriteria.ROW_WIDGET);
      if (rowHelper != null) {
        // The ROW_WIDGET criteria is what makes this cast to RowWidget hold.
        cols = buildColumnTemplateMap((RowWidget)rowHelper.getRowElement());
      }
    }
    return new PrintTemplateParameterSet()
      .addList("columns", cols);
  }

  private PrinterHeaderColumnInfo generateColumnGroupTemplateInfo(final CellWidget<?> columnGroupHeader) {
    TextValueWidget textValueWidget = columnGroupHeader.getChild(TextValueWidget.class);
    String label = "";
    if (textValueWidget != null) {
      IMethodHandle valueExpression = textValueWidget.getValueExpression();
      // The group label comes from the text value expression, converted to a string with
      // asStringOrEmpty and XML-escaped.
      label = StringUtil.escapeForXML(StringUtil.asStringOrEmpty(valueExpression.invoke(textValueWidget)));
    }

    int colSpan = getColumnSpanSize(columnGroupHeader);
    return new PrinterHeaderColumnInfo(label, false, colSpan, columnGroupHeader.isVisible(), columnGroupHeader.getColumnConfig().getPrintWidth());
  }

  private int getListViewBlockSize() {
    return getContext().getPrintSettings().getInternalSettings().getListViewBlockSize();
  }

  private FOPRenderer getFOPRenderer() {
    return (FOPRenderer) getContext().getPrintRenderer();
  }

}
