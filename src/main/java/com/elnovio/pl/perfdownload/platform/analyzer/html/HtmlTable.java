package com.elnovio.pl.perfdownload.platform.analyzer.html;

import com.google.gdata.util.common.base.Pair;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Tables can consist of one or more headers, followed by zero or more rows of data.  If any data
 * rows have been added to the table, and a second header has been added, an exception will be
 * thrown as headers must be added before all data rows.
 * <p/>
 * Table headers can also span multiple columns.  This enables a two-level heading for your table.
 * The first level heading specifies a span of columns, and the second level header lists individual
 * columns under a first-level heading.  The headers must be added in order, from left to right,
 * from the first-level heading, to the second-level heading.
 * <p/>
 * Finally, the values that are added to a data row must match the column header span.  Rows must
 * be constructed in order, from left to right.
 * <p/>
 * Table headers can be built one of two ways.  The most flexible option is to call {@link #addFirstRowHeaderCell(int)}
 * and {@link #addHeaderCell()}.  These methods give you back an {@link HtmlText} object, to which any value
 * can be added.  For example, you could add a link to another HTML page.
 * <p/>
 * Where your values are plain strings, you can create a header with one call.  To add a two-level header,
 * call {@link #addHeaders(String, String...)}, passing the top level header to the first parameter, and the
 * second level headers to subsequent parameters.
 * <p/>
 * When the table header is completed, call {@link #addDataRow()} to begin constructing a row of data.  To build a data
 * row, call {@link HtmlTableDataRow#addCell()} or pass in a list of data objects to {@link #addDataRow(Object[])}.
 * The data objects can be any of:
 * <p/>
 * <ul>
 * <li>{@link HtmlPage}</li>
 * <li>{@link HtmlAnchor}</li>
 * <li>Any object (which will by printed out as a string)</li>
 * </ul>
 * <p/>
 * Repeat this step for as many rows as you like.
 * <p/>
 * In the HTML format, alternate rows are highlighted with a light yellow color to improve readability.
 * The CSV format is simply a dump of the value with commas used as delimiters.  If you want a proper CSV
 * file, limit your data values to basic values such as integers and strings.  Do not attempt to add
 * links or anchors when building a CSV file.
 * <p/>
 * The final output for the table will first show the table's name (if the header is enabled), and then
 * each row is printed on a separate line.
 * <p/>
 * If no rows have been added to the table, the table is not displayed at all.
 */

public final class HtmlTable extends HtmlPrintableChunk {
  /**
   * Each table registers its own odd and even row styles on this page. The page must support table
   * sorting whenever the table stays sortable.
   */
  private final HtmlPage _page;
  private String _tableName;

  //changeable attributes:
  private boolean _isSortable;
  private boolean _withHeader;

  //internal state:
  private final List<Pair<HtmlText, Integer>> _firstRowHeaders;
  /**
   * Column count for every data row. It is the sum of the first-row spans, or, when only
   * second-row headers exist, validateHeaders sets it to their count.
   */
  private int _numCells;
  private final List<Pair<HtmlText, Integer>> _headers;
  /**
   * Set by the first addDataRow call. After that, both header adders throw.
   */
  private boolean _noMoreHeaders;
  private final List<HtmlTableDataRow> _rows;

  HtmlTable(HtmlPage page) {
    _page = page;
    _isSortable = true;
    _withHeader = true;

    //internal state:
    _firstRowHeaders = new ArrayList<Pair<HtmlText, Integer>>();
    _numCells = 0;
    _headers = new ArrayList<Pair<HtmlText, Integer>>();
    _noMoreHeaders = false;
    _rows = new ArrayList<HtmlTableDataRow>();

    // Every table adds the row-striping styles to its page when it is constructed.
    _page.withMoreStyle("tr.odd {background:White}\n" +
                       "tr.even {background:#FFFFCC}");
  }

  String getTableName() {
    return _tableName;
  }

  List<Pair<HtmlText, Integer>> getFirstRowHeaders() {
    return _firstRowHeaders;
  }

  List<Pair<HtmlText, Integer>> getSecondRowHeaders() {
    return _headers;
  }

  /**
   * Sets whether the table is sortable.
   *
   * @param sortable Whether the table is sortable
   */
  public HtmlTable withSortable(boolean sortable) {
    // Tables start out sortable, so write also repeats this check. On a page without sort support,
    // withSortable(false) must be called or writing throws.
    if(!_page.isTableSortSupport() && sortable)
      throw new IllegalStateException("Table sort support is not enabled for this page. Please enable it in order to make this table sortable.");
    _isSortable = sortable;
    return this;
  }

  /**
   * Creates a table with or without heading
   *
   * @param withHeader Create a header
   */
  public HtmlTable withHeader(boolean withHeader) {
    _withHeader = withHeader;
    return this;
  }


  /**
   * Sets the table name.
   *
   * @param tableName The table name
   */
  public HtmlTable withTableName(String tableName) {
    // The name can be set only once. The check requires that it is still null, and write later
    // requires that it is not null.
    HtmlChunkUtil.validateAttributeIsNull(_tableName, "Name of table");
    _tableName = tableName;
    return this;
  }

  /**
   * Adds a top-level heading.  This header entry can span a specific number of columns.
   *
   * @param colSpan The number of columns this header spans
   * @return An HtmlText value to which any value can be appended.
   */
  public HtmlText addFirstRowHeaderCell(int colSpan) {
    if(_noMoreHeaders)
      throw new IllegalStateException("Headers must be added before all data rows");
    HtmlText header = new HtmlText();
    _firstRowHeaders.add(new Pair<HtmlText, Integer>(header, colSpan));
    // Spans add up to the column count. For example, spans of 2 and 3 give 5 columns. The span
    // value itself is not checked.
    _numCells += colSpan;
    return header;
  }

  /**
   * Adds a second-level heading.  This header entry is for a single column in the table, whose heading
   * has been provided by the preceding {@link #addFirstRowHeaderCell(int)} call.
   *
   * @return An HtmlText value to which any value can be appended.
   */
  public HtmlText addHeaderCell() {
    if(_noMoreHeaders)
      throw new IllegalStateException("Headers must be added before all data rows");
    HtmlText header = new HtmlText();
    _headers.add(new Pair<HtmlText, Integer>(header, 1));
    return header;
  }

  /**
   * Adds a first-level and second-level header with strings as input values.
   *
   * @param title              Header to appear in the first row (topmost heading)
   * @param secondLevelHeaders Second-level headers, in left to right order.
   *                           Multiple items will translate to equal column-level headers
   *                           under the label specified in the first parameter.
   */
  public void addHeaders(String title, String... secondLevelHeaders) {
    // This holds only when assertions are enabled. Otherwise an empty array adds a first-row cell
    // spanning 0 columns, and a null array throws on length.
    assert secondLevelHeaders != null && secondLevelHeaders.length > 0 : "Please specify at lease a second-level header";
    if(title == null) {
      // A null title still gets a header cell, so the span keeps the two header rows aligned.
      title = "";
    }
    // The span equals the number of second-level headers. For example, ("Time", "min", "max") adds
    // one top cell spanning 2 over two single cells.
    addFirstRowHeaderCell(secondLevelHeaders.length).withStringLiteral(title);

    for(String h : secondLevelHeaders)
      addHeaderCell().withStringLiteral(h);
  }

  /**
   * Adds a new data row to the table.  Do not add data to {@link HtmlText} row cells directly, lest
   * the integrity of the column count be lost.
   *
   * @return An {@link HtmlTableDataRow} on which the value for a cell can be added.
   */
  public HtmlTableDataRow addDataRow() {
    // Validation runs before headers are locked. It also fixes the column count when only
    // second-row headers were given.
    validateHeaders();
    _noMoreHeaders = true;
    // Parity is counted from 1. The first row added is odd (0+1=1), the second is even, and so on.
    HtmlTableDataRow row = new HtmlTableDataRow(_numCells, (_rows.size() + 1) % 2 == 0);
    _rows.add(row);
    return row;
  }

  /**
   * Adds a data row with specific values for each cell.  Using this function instead of
   * {@link #addDataRow()} a new row and adding values there, is preferred, as it guarantees the
   * number of values match the number of columns defined for the table.
   *
   * @param dataFromLeftToRight A list of values to include in the row.  An exception will be thrown
   *                            if the number of values passed in does not match the number of columns
   *                            of the header.
   */
  public HtmlTable addDataRow(Object... dataFromLeftToRight) {
    validateHeaders();
    _noMoreHeaders = true;
    // Headers are already locked here, so a call with the wrong number of values still blocks
    // further headers but adds no row.
    if(_numCells != dataFromLeftToRight.length)
      throw new IllegalStateException("Number of data items (" + dataFromLeftToRight.length + ") does not match the number of header columns (" + _numCells + ")");
    HtmlTableDataRow row = new HtmlTableDataRow(_numCells, (_rows.size() + 1) % 2 == 0);
    _rows.add(row);

    //now add the row data:
    for(Object d : dataFromLeftToRight) {
      // Cells are filled in argument order. Null becomes an empty string, pages become links
      // showing their link text, and anchors are inserted as they are.
      HtmlText cell = row.addCell();

      if(d instanceof HtmlPage)
        cell.addLink((HtmlPage) d);
      else if(d instanceof HtmlAnchor)
        cell.addChunk((HtmlAnchor) d);
      else {
        if(d == null)
          d = "";
        cell.withStringLiteral(d.toString());
      }
    }

    return this;
  }

  /**
   * Runs from both addDataRow and write. It requires at least one header row. When both header
   * rows exist, the summed spans must equal the second-row cell count.
   */
  private void validateHeaders() {
    if(_firstRowHeaders.isEmpty() && _headers.isEmpty())
      throw new IllegalStateException("Headers must be added before data rows");

    if(!_firstRowHeaders.isEmpty() && !_headers.isEmpty()) {
      if(_numCells != _headers.size())
        throw new IllegalStateException("First row headers must have the same number of columns as second-row headers: " + _numCells + " vs " + _headers.size());
    }

    if(_firstRowHeaders.isEmpty()) {
      _numCells = _headers.size();
    }
  }

  void writeAsHtml(Writer writer) throws IOException {
    write(writer, OutputType.HTML);
  }

  /**
   * Prints out the table in CSV form.  The data will be sorted based on the order in which rows
   * were added.  The order of columns will be left to right, and in the order in which they were
   * added.
   */
  public void writeAsCSV(Writer writer) throws IOException {
    write(writer, OutputType.CSV);
  }

  @Override
  void write(Writer writer, OutputType outputType) throws IOException {
    // Headers and the name are checked before the empty test. A table with no rows but also no
    // headers or no name still throws.
    validateHeaders();

    if(!_page.isTableSortSupport() && _isSortable)
      throw new IllegalStateException("Table sort support is not enabled for this page. Please enable it in order to make this table sortable.");

    HtmlChunkUtil.validateAttributeIsNotNull(_tableName, "Name of table");
    // A table with no rows writes nothing, not even its title.
    if(_rows.isEmpty())
      return;

    writePreamble(writer, outputType);

    if(!_firstRowHeaders.isEmpty())
      writeTableHeader(writer, outputType, _firstRowHeaders, false, false, true);

    if(!_headers.isEmpty())
      writeTableHeader(writer, outputType, _headers, true, true, false);

    writeTableContents(writer, outputType);
    writePostscript(writer, outputType);
  }

  private static <T extends Number> void writeTableHeader(Writer writer, OutputType outputType, List<Pair<HtmlText, T>> headers, boolean isSortableHeader, boolean isHideableHeader, boolean firstRow) throws IOException {
    if(outputType == OutputType.HTML)
      printTableRowStart(writer, HtmlStyler.getClassValue(isSortableHeader ? "sortheaderrow" : null, isHideableHeader ? "hideableheaderrow" : null, firstRow ? HtmlStyler.getHtmlStyler().getTableHeaderFirstRowStyleClass() : HtmlStyler.getHtmlStyler().getTableHeaderSecondRowStyleClass()));
    boolean first = true;
    for(Pair<HtmlText, ? extends Number> headerCell : headers) {
      if(outputType == OutputType.HTML)
        printTableHeaderCellStart(writer, headerCell.getSecond().intValue(), HtmlStyler.getHtmlStyler().getTableHeaderStyleClass(), null, "top", "center", false);

      if(first)
        first = false;
      else if(outputType == OutputType.CSV)
        writer.write(",");

      headerCell.getFirst().write(writer, outputType);
      // In CSV, a cell spanning n columns writes n-1 extra commas, so a header spanning 3 yields
      // "label,,". This keeps the field count equal to the data rows.
      for(int i = 0; i < headerCell.getSecond().intValue() - 1; i ++) {
        if(outputType == OutputType.CSV)
          writer.write(",");
      }

      if(outputType == OutputType.HTML)
        printTableHeaderCellEnd(writer);
    }
    if(outputType == OutputType.HTML)
      printTableRowEnd(writer);
    // Each header row ends with a newline in both formats.
    writer.write('\n');
  }

  private void writeTableContents(Writer writer, OutputType outputType) throws IOException {
    for(HtmlTableDataRow row : _rows)
      row.write(writer, outputType);
  }

  private void writePreamble(Writer writer, OutputType outputType) throws IOException {
    if(outputType == OutputType.HTML) {
      // The heading only affects HTML. CSV gets neither the title nor a table tag.
      if(_withHeader) {
        (new HtmlHeader())
                .withHeaderSize(2)
                .withStringText(_tableName).write(writer, outputType);
      }

      List<String[]> tableAttributes = new ArrayList<String[]>();
      // The table name doubles as the HTML id of the table element.
      tableAttributes.add(new String[]{"id", _tableName});
      tableAttributes.add(new String[]{"border", "1"});
      tableAttributes.add(new String[]{"cellpadding", "2"});
      tableAttributes.add(new String[]{"cellspacing", "0"});
      if(_isSortable) {
        tableAttributes.add(new String[]{"class",
                                                HtmlStyler.getClassValue(
                                                        "sortable",
                                                        HtmlStyler.getHtmlStyler().getTableStyleClass())});
      }
      printTableStart(writer, tableAttributes.toArray(new String[tableAttributes.size()][]));
    }
    // This is written in both formats, so CSV output starts with an empty line.
    writer.write('\n');
  }

  private void writePostscript(Writer writer, OutputType outputType) throws IOException {
    if(outputType == OutputType.HTML) {
      writer.write("</table><br />");
    }
    // Written in both formats, so CSV output also ends with a blank line.
    writer.write("\n");
  }

  /**
   * Represents a row of data in a particular table.
   */
  public static class HtmlTableDataRow extends HtmlPrintableChunk {
    /**
     * Fixed when the row is created from the table's column count.
     */
    private final int _numCells;
    private final List<HtmlText> _cells;
    private final boolean _isEvenRow;

    HtmlTableDataRow(int numCells, boolean isEvenRow) {
      _numCells = numCells;
      _cells = new ArrayList<HtmlText>();
      _isEvenRow = isEvenRow;
    }

    /**
     * Adds a cell to the end of the row.
     *
     * @return An HtmlText value to which any value can be appended.
     */
    public HtmlText addCell() {
      // Extra cells are refused here. A row with too few cells is only caught when it is written.
      if(_cells.size() == _numCells)
        throw new IllegalStateException("Only a maximum of " + _numCells + " columns are possible, since that is the number of header columns defined.");

      HtmlText cell = new HtmlText();
      _cells.add(cell);
      return cell;
    }

    @Override
    void write(Writer writer, OutputType outputType) throws IOException {
      // A partly filled row fails here, at output time, rather than when it was added.
      if(_cells.size() != _numCells)
        throw new IllegalStateException("This row does not have " + _numCells + " columns, which is the number of header columns defined.");

      if(outputType == OutputType.HTML) {
        final String styleClass = _isEvenRow ? HtmlStyler.getHtmlStyler().getTableRowEvenStyleClass() : HtmlStyler.getHtmlStyler().getTableRowOddStyleClass();
        assert styleClass != null;
        printTableRowStart(writer, styleClass);
      }

      boolean first = true;
      for(HtmlText c : _cells) {
        if(outputType == OutputType.HTML)
          printTableCellStart(writer, HtmlStyler.getHtmlStyler().getTableCellStyleClass());

        if(first)
          first = false;
        else if(outputType == OutputType.CSV)
          writer.write(",");

        c.write(writer, outputType);

        if(outputType == OutputType.HTML)
          printTableCellEnd(writer);
      }

      if(outputType == OutputType.HTML)
        printTableRowEnd(writer);
      writer.write('\n');
    }
  }

  private static void printTableStart(Writer out, String[][] attributes) {
    PDHTMLRenderUtil.printStartTag(out, "table", attributes);
  }

  private static void printTableRowStart(Writer out, String styleClass) {
    PDHTMLRenderUtil.printStartTag(out, "tr", "class", styleClass);
  }

  private static void printTableRowEnd(Writer out) {
    PDHTMLRenderUtil.printEndTag(out, "tr");
  }

  private static void printTableCellStart(Writer out, String styleClass) {
    // A colspan of 0 means the data cell gets no colspan attribute.
    printTableCellStart(out, 0, null, styleClass, null, null, null);
  }

  private static void printTableCellStart(Writer out, int colspan,
                                          String id,
                                          String styleClass,
                                          String width,
                                          String valign,
                                          String halign) {
    printTableCellStart(out, colspan, id, styleClass, null, width, valign, halign);
  }

  private static void printTableCellStart(Writer out, int colspan, String id, String styleClass, String styleOverride, String width, String valign, String halign) {
    printTableCellStart(out, colspan, id, styleClass, styleOverride, width, valign, halign, null);
  }

  private static void printTableCellStart(Writer out, int colspan,
                                          String id, String styleClass,
                                          String styleOverride,
                                          String width,
                                          String valign,
                                          String halign,
                                          String label) {
    PDHTMLRenderUtil.printTagPrefix(out, "td");
    // The colspan attribute is omitted for 0 or 1 and written only for spans above 1.
    PDHTMLRenderUtil.printAttribute(out, "colspan", colspan > 1 ? Integer.toString(colspan) : null);
    if(id != null)
      PDHTMLRenderUtil.printAttribute(out, "id", id);
    if(label != null)
      PDHTMLRenderUtil.printAttribute(out, "label", label);
    if(styleClass != null)
      PDHTMLRenderUtil.printAttribute(out, "class", styleClass);
    if(styleOverride != null)
      PDHTMLRenderUtil.printAttribute(out, "style", styleOverride);
    if(width != null)
      PDHTMLRenderUtil.printAttribute(out, "width", width);
    if(valign != null)
      PDHTMLRenderUtil.printAttribute(out, "valign", valign);
    if(halign != null)
      PDHTMLRenderUtil.printAttribute(out, "align", halign);
    PDHTMLRenderUtil.printTagSuffix(out);
  }

  private static void printTableHeaderCellStart(Writer out, int colspan,
                                                String styleClass,
                                                String width,
                                                String valign,
                                                String halign,
                                                boolean noWrap) throws IOException {
    PDHTMLRenderUtil.printTagPrefix(out, "th");
    PDHTMLRenderUtil.printAttribute(out, "colspan", colspan > 1 ? Integer.toString(colspan) : null);
    if(styleClass != null)
      PDHTMLRenderUtil.printAttribute(out, "class", styleClass);
    if(width != null)
      PDHTMLRenderUtil.printAttribute(out, "width", width);
    if(valign != null)
      PDHTMLRenderUtil.printAttribute(out, "valign", valign);
    if(noWrap)
      PDHTMLRenderUtil.printAttribute(out, "nowrap", "nowrap");
    if(halign != null)
      PDHTMLRenderUtil.printAttribute(out, "align", halign);
    PDHTMLRenderUtil.printTagSuffix(out);
  }

  private static void printTableCellEnd(Writer out) {
    PDHTMLRenderUtil.printEndTag(out, "td");
  }

  private static void printTableHeaderCellEnd(Writer out) throws IOException {
    PDHTMLRenderUtil.printEndTag(out, "th");
  }
}
