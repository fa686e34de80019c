/*
 * Turns a collection of row objects and a tree of columns into an HTML table, plus an inline
 * script that sets the table up with the DataTables jQuery plugin. HtmlTableBuilder gathers the
 * settings and the constructor validates them. render then writes the heading, the script, a
 * hidden wrapper div and the table. Columns form a tree: ColumnHeader nodes only group their
 * children and recurse, while each LeafColumn supplies its cells through an
 * HtmlTableColumnOperation. Header rows, per-column sort and search settings and row cells all
 * come from depth-first walks of that tree, so leaf order is the same in every part of the output.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import com.elnovio.pl.perfdownload.platform.analyzer.html2.HtmlTableColumnBuilder.InitialSortType;
import gw.util.Pair;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * HTML table type chunk.
 */
public class HtmlTable<T> extends HtmlPanel
{
  /**
   * CSS class set on a data cell whose operation asks for highlighting.
   */
  public static final String HIGHLIGHT_CLASS_NAME = "gwre-highlight";

  private static final String COLUMN_NAME_PREFIX = "Col";

  /**
   * Value returned by HtmlChunkUtil.normalizeName, used as the table element id and inside the
   * wrapper id and the script selectors.
   */
  private final String _name;
  private final boolean _title;
  /**
   * The name exactly as passed in, kept for the visible h2 heading.
   */
  private final String _titleFull;
  private final boolean _footer;
  private final boolean _sortOnLoad;
  /**
   * Page-length menu entries as (length, label) pairs; null when there is no pagination, and never
   * an empty list.
   */
  private final List<Pair<Integer, String>> _pagination;
  private final boolean _infiniteScrolling;
  /**
   * Fixed scroll height in pixels for infinite scrolling; null means the height follows the
   * browser window.
   */
  private final Integer _infiniteScrollingPixels;
  private final boolean _fixFirstColumn;
  private final List<Column<T>> _columns;
  private final Collection<T> _data;

  HtmlTable(String name, boolean title, boolean footer, boolean sortOnLoad, List<Pair<Integer, String>> pagination,
            boolean infiniteScrolling, Integer infiniteScrollingPixels, boolean fixFirstColumn,
            List<Column<T>> columns, Collection<T> data)
  {
    super(name);

    HtmlChunkUtil.validateAttributeIsNotNull(name, "Table name");
    // The raw name is captured here because the next step replaces the parameter with its
    // normalized form.
    _titleFull = name;
    name = HtmlChunkUtil.normalizeName(name, "Table name");
    HtmlChunkUtil.validateAttributeIsNotNull(columns, "Table columns");
    HtmlChunkUtil.validateAttributeIsNotNull(data, "Table data");

    // At least one column is required, since the header, footer, row and script sections are all
    // generated from the column tree.
    if (columns.isEmpty())
      throw new IllegalStateException("There are no columns for the table " + name);

    // An empty data collection is rejected with an exception instead of being rendered as an empty
    // table.
    if (data.isEmpty())
      throw new IllegalStateException("There are no data for the table " + name +
        "; it's likely an error and you should just skip displaying the table");

    // An empty pagination list is folded into null, so it renders as no pagination (bPaginate
    // false).
    if (pagination != null && pagination.isEmpty())
      pagination = null;

    // The two options exclude each other because the script writes either the infinite-scroll
    // settings or the pagination settings, never both. Since the builder turns infinite scrolling
    // on by default, pagination also needs an explicit withInfiniteScrolling(false).
    if (infiniteScrolling && pagination != null)
      throw new IllegalStateException("Cannot have infinite scrolling with pagination");

    _name = name;
    _title = title;
    _footer = footer;
    _sortOnLoad = sortOnLoad;
    _pagination = pagination;
    _infiniteScrolling = infiniteScrolling;
    _infiniteScrollingPixels = infiniteScrollingPixels;
    _fixFirstColumn = fixFirstColumn;
    _columns = columns;
    _data = data;
  }

  @Override
  void render(Writer writer) throws IOException
  {
    if (_title)
    {
      writer.write("<h2>");
      writer.write(_titleFull);
      writer.write("</h2>\n");
    }

    // The script is written before the table, but its body runs only on document ready, when the
    // table markup already exists.
    renderScript(writer);

    // The wrapper starts hidden and is shown by the script only after the dataTable call, so the
    // plain table is never displayed first.
    writer.write("<div id=\"wrap");
    writer.write(_name);
    writer.write("\" style=\"display:none\">");
    writer.write("<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" id=\"");
    writer.write(_name);
    writer.write("\" width=\"100%\" class=\"table table-striped table-bordered table-hover table-condensed dataTable\">\n");
    renderColumnHeaders(writer);
    if (_footer)
      renderColumnFooters(writer);
    renderRows(writer);
    writer.write("</table></div><br>\n");
  }

  /**
   * Writes a script that passes one options object to dataTable(). Every option after the first
   * starts with a comma, so options can be included or left out depending on the table's settings.
   */
  private void renderScript(Writer writer)
    throws IOException
  {
    writer.write("<script type=\"text/javascript\" charset=\"utf-8\">\n" +
      "  $(document).ready(function () {\n" +
      "    var oTable = $('#");
    writer.write(_name);
    writer.write("').dataTable({\n" +
      "      \"oLanguage\": {" +
      "        \"sInfo\": \"Total records: _TOTAL_\"" +
      "      }\n" +
      "      ,\"sDom\": 'CT<\"clear\">lfrti");
      // The last letter of the sDom layout string is S when infinite scrolling is on, and p (the
      // pagination control) otherwise.
      String sDom = _infiniteScrolling ? "S" : "p";
      writer.write(sDom);
    writer.write("'\n");

    // Each entry is [index,'dir'], where index counts leaf columns left to right. Header columns report
    // none and never add an entry. For example, columns asc, none, desc give [0,'asc'],[2,'desc'].
    StringBuilder aaSorting = new StringBuilder();
    if (_sortOnLoad)
    {
      int i = 0;
      boolean first = true;
      for (Column<T> column : _columns)
      {
        if (column.getInitialSortType() != InitialSortType.none)
        {
          if (first)
            first = false;
          else
            aaSorting.append(",");
          aaSorting.append("[").append(i).append(",'").
            append(column.getInitialSortType() == InitialSortType.desc ? "desc" : "asc").
            append("']");
        }
        // Advances by the column's full leaf span, not by one, so the index keeps matching the
        // flat list of leaf columns the table script works with.
        i += column.countLeafColumns();
      }
    }
    writer.write("      ,\"aaSorting\": [");
    // When sorting on load is off, or no leaf asks for an initial sort, an empty array is written.
    if (_sortOnLoad && aaSorting.length() > 0)
      writer.write(aaSorting.toString());
    writer.write("]\n");

    handleSortabilityAndSearchability(writer);

    writer.write("      ,\"sScrollX\": \"100%\"\n");

    if (_infiniteScrolling)
    {
      writer.write("      ,\"sScrollY\": ");
      // Without a fixed pixel value, a JavaScript expression is written so the browser computes
      // the height from the window; with 300 the output is "300px".
      if (_infiniteScrollingPixels == null)
        writer.write("$(window).height() - 220");
      else
      {
        writer.write("\"");
        writer.write(_infiniteScrollingPixels.toString());
        writer.write("px\"");
      }
      writer.write("\n      ,\"bScrollInfinite\": true\n      ,\"bScrollCollapse\": true\n");
    }
    else if (_pagination == null)
      writer.write("      ,\"bPaginate\": false\n");
    else
    {
      // Each pagination pair adds one entry to two parallel arrays, and the first pair's length
      // becomes the initial page size. For (25,"25"),(50,"50") this writes [[25,50], ["25","50"]]
      // and iDisplayLength 25.
      writer.write("      ,\"sPaginationType\": \"full_numbers\"\n");

      StringBuilder lengths = new StringBuilder();
      StringBuilder descs = new StringBuilder();
      // Can remain -1 only for an empty list, which the constructor rules out by turning an empty
      // list into null.
      int firstLength = -1;

      boolean first = true;
      for (Pair<Integer, String> pair : _pagination)
      {
        Integer length = pair.getFirst();
        assert length != null;
        String desc = pair.getSecond();
        assert desc != null;
        if (first)
        {
          first = false;
          firstLength = length;
        }
        else
        {
          lengths.append(",");
          descs.append(",");
        }

        lengths.append(length);
        descs.append("\"").append(desc).append("\"");
      }

      writer.write("      ,\"aLengthMenu\": [[");
      writer.write(lengths.toString());
      writer.write("], [");
      writer.write(descs.toString());
      writer.write("]]\n");
      writer.write("      ,\"iDisplayLength\": ");
      writer.write(Integer.toString(firstLength));
      writer.write("\n");
    }

    writer.write("      ,\"oTableTools\": {\n");
    writer.write("        \"aButtons\": [\n");
    writer.write("          \"copy\", \"csv\",\n");
    writer.write("          {\n");
    writer.write("            \"sExtends\": \"text\",\n");
    writer.write("            \"sButtonText\": \"Help\",\n");
    writer.write("            \"sButtonClass\": \"table-button-help\"\n");
    writer.write("          }\n");
    writer.write("        ]\n");
    writer.write("        ,\"sSwfPath\": \"../datatables/extras/TableTools/media/swf/copy_csv_xls.swf\"\n");
    writer.write("      }\n");
    writer.write("    });\n");

    // FixedColumns is built from the already set-up oTable, so this line must come after the
    // dataTable call.
    if (_fixFirstColumn)
      writer.write("    new FixedColumns(oTable);\n");

    // Runs after setup to undo the display:none written on the wrapper div.
    writer.write("    $('#wrap");
    writer.write(_name);
    writer.write("').css('display', 'block');\n");

    // Fix alignment of column headers when horizontal scrolling is present.
    writer.write("    oTable.fnAdjustColumnSizing();\n");
    writer.write("  });\n");
    writer.write("</script>\n");
  }

  /**
   * Writes the aoColumns array with one object per leaf column. The column tree fills three
   * parallel lists in leaf order, and index i in each list describes the i-th leaf. For example, a
   * leaf that is sortable, has no sort type and is not searchable gives {"bSortable":
   * true,"bSearchable": false}.
   */
  private void handleSortabilityAndSearchability(Writer writer)
    throws IOException
  {
    List<Boolean> sortables = new ArrayList<Boolean>();
    List<HtmlTableColumnSortType> sortTypes = new ArrayList<HtmlTableColumnSortType>();
    List<Boolean> searchables = new ArrayList<Boolean>();

    for (Column<T> column : _columns)
      column.populateSortabilityAndSearchability(sortables, sortTypes, searchables);

    assert sortables.size() == sortTypes.size();
    assert sortables.size() == searchables.size();

    // One builder per leaf is created in the first pass, so the later passes can append to it by
    // index.
    List<StringBuilder> aoColumns = new ArrayList<StringBuilder>(sortables.size());

    for (Boolean sortable : sortables)
    {
      assert sortable != null;

      StringBuilder aoColumn = new StringBuilder();
      aoColumns.add(aoColumn);

      aoColumn.append("\"bSortable\": ").append(sortable);
    }

    int sortersSize = sortTypes.size();
    for (int i = 0; i < sortersSize; i++)
    {
      HtmlTableColumnSortType sortType = sortTypes.get(i);
      // A null sort type, which is the column builder's default, leaves sType out; sType is also
      // left out when no function prefix is returned for the type.
      if (sortType != null)
      {
        StringBuilder aoColumn = aoColumns.get(i);

        String functionNamePrefix = HtmlCustomSortTypeUtil.getFunctionNamePrefix(sortType);
        if (functionNamePrefix != null)
          aoColumn.append(",\"sType\": \"").append(functionNamePrefix).append("\"");
      }
    }

    int searchablesSize = searchables.size();
    for (int i = 0; i < searchablesSize; i++)
    {
      Boolean searchable = searchables.get(i);
      StringBuilder aoColumn = aoColumns.get(i);
      aoColumn.append(",\"bSearchable\": ").append(searchable);
    }

    writer.write("      ,\"aoColumns\": [\n");
    boolean first = true;
    for (StringBuilder aoColumn : aoColumns)
    {
      if (first)
        first = false;
      else
        writer.write("        ,\n");

      writer.write("        {");
      writer.write(aoColumn.toString());
      writer.write("}\n");
    }
    writer.write("      ]\n");
  }

  /**
   * Header rows come from the column tree: one row per tree depth, with row 0 holding the
   * top-level labels.
   */
  void renderColumnHeaders(Writer writer)
    throws IOException
  {
    List<StringBuilder> headerRows = renderColumnLabels();
    writer.write("  <thead>\n");
    for (StringBuilder headerRow : headerRows)
    {
      writer.write("    <tr>\n");
      writer.write(headerRow.toString());
      writer.write("</tr>\n");
    }
    writer.write("  </thead>\n");
  }

  /**
   * Writes the same label rows in reverse order, so the leaf-level labels sit next to the body and
   * the top-level group labels form the last footer row.
   */
  void renderColumnFooters(Writer writer)
    throws IOException
  {
    List<StringBuilder> headerRows = renderColumnLabels();
    writer.write("  <tfoot>\n");
    for (int i = headerRows.size() - 1; i >= 0; --i)
    {
      StringBuilder headerRow = headerRows.get(i);
      writer.write("    <tr>\n");
      writer.write(headerRow.toString());
      writer.write("</tr>\n");
    }
    writer.write("  </tfoot>\n");
  }

  /**
   * Builds a new set of label rows on every call, so the header and the footer never share
   * StringBuilders.
   */
  private List<StringBuilder> renderColumnLabels()
  {
    // The index in this list equals the tree depth; getHeaderRow adds rows as deeper levels are
    // reached.
    List<StringBuilder> headerRows = new ArrayList<StringBuilder>();

    for (Column<T> column : _columns)
      column.renderLabel(headerRows, 0);

    return headerRows;
  }

  private void renderRows(Writer writer)
    throws IOException
  {
    writer.write("  <tbody>\n");

    // Row ids start at 1 and follow the iteration order of the data collection, giving row_1,
    // row_2 and so on.
    int rowNumber = 1;
    for (T tableObject : _data)
    {
      // Add row id (simply in the order of increasing row numbers)
      writer.write("  <tr id=\"");
      writer.write("row_" + rowNumber++);
      writer.write("\">\n");
      // Each top-level column writes its cells, and a header column writes those of its leaves,
      // giving one td per leaf in leaf order.
      for (Column<T> column : _columns)
        column.renderDatum(tableObject, writer);
      writer.write("  </tr>\n");
    }

    writer.write("  </tbody>\n");
  }

  /**
   * A node of the column tree: either a grouping header or a leaf that produces cell values. Every
   * abstract operation is walked depth-first from left to right.
   */
  public static abstract class Column<T>
  {
    protected final String _label;
    protected final String _tooltip;
    protected String _columnName;

    Column(String label, String tooltip)
    {
      _tooltip = tooltip;

      HtmlChunkUtil.validateAttributeIsNotNull(label, "Column label");

      _label = label;
    }

    /**
     * HtmlTableBuilder.addColumn calls this with 0, 1, 2 and so on in the order columns are added,
     * giving Col0, Col1 and onward.
     */
    public void setColumnIndex(int i)
    {
      _columnName = COLUMN_NAME_PREFIX + i;
    }

    abstract int countLeafColumns(); // total span of all descendancy

    abstract void renderLabel(List<StringBuilder> headerRows, int depth);

    /**
     * Returns the row for a depth, adding a new row when the depth equals the current row count.
     * Callers never skip a level, because a header writes its own row before recursing exactly one
     * level deeper.
     */
    protected StringBuilder getHeaderRow(List<StringBuilder> headerRows, int depth)
    {
      StringBuilder headerRow;

      if (depth == headerRows.size())
      {
        headerRow = new StringBuilder();
        headerRows.add(headerRow);
      }
      else
        headerRow = headerRows.get(depth);
      return headerRow;
    }

    abstract void renderDatum(T tableObject, Writer writer)
      throws IOException;

    /**
     * Implementations add one entry to each list per leaf, which keeps the three lists the same
     * length.
     */
    abstract void populateSortabilityAndSearchability(List<Boolean> sortables, List<HtmlTableColumnSortType> sortTypes,
                                                      List<Boolean> searchables);

    abstract InitialSortType getInitialSortType();
  }

  /**
   * A column with its own cell values, spanning exactly one table column.
   */
  static final class LeafColumn<T> extends Column<T>
  {
    private final boolean _sortable;
    private final HtmlTableColumnSortType _sortType;
    private final boolean _searchable;
    private final HtmlTableColumnOperation<T> _operation;
    private final InitialSortType _initialSortType;

    LeafColumn(String label, String tooltip, boolean sortable, HtmlTableColumnSortType sortType, boolean searchable,
               HtmlTableColumnOperation<T> operation, InitialSortType initialSortType)
    {
      super(label, tooltip);

      _sortable = sortable;
      _sortType = sortType;
      _searchable = searchable;

      HtmlChunkUtil.validateAttributeIsNotNull(operation, "operation");

      _operation = operation;
      _initialSortType = initialSortType;
    }

    int countLeafColumns() { return 1; }

    void renderLabel(List<StringBuilder> headerRows, int depth)
    {
      // This is a leaf column
      StringBuilder headerRow = getHeaderRow(headerRows, depth);

      headerRow.append("<th");

      if (_tooltip != null)
        headerRow.append(" title=\"").append(_tooltip).append("\"");

      headerRow.append(">").append(_label).append("</th>\n");
    }

    void renderDatum(T tableObject, Writer writer)
      throws IOException
    {
      writer.write("  <td");

      // The operation is asked once per row, so tooltip and highlight can differ from cell to
      // cell; a null tooltip leaves the title attribute off.
      String tooltip = _operation.getColumnTooltip(tableObject);
      if (tooltip != null)
      {
        writer.write(" title=\"");
        writer.write(tooltip);
        writer.write("\"");
      }

      if (_operation.shouldHighlight(tableObject))
      {
        writer.write(" class=\"");
        writer.write(HtmlTable.HIGHLIGHT_CLASS_NAME);
        writer.write("\"");
      }

      writer.write(">");
      // getColumnValue must return a non-null chunk, because render is called on the result
      // directly.
      HtmlPrintableChunk columnValue = _operation.getColumnValue(tableObject);
      columnValue.render(writer);
      writer.write("</td>\n");
    }

    void populateSortabilityAndSearchability(List<Boolean> sortables,
                                             List<HtmlTableColumnSortType> sortTypes, List<Boolean> searchables)
    {
      // Adds one entry to each list so the caller's lists stay parallel.
      sortables.add(_sortable);
      sortTypes.add(_sortType);
      searchables.add(_searchable);
    }

    public InitialSortType getInitialSortType()
    {
      return _initialSortType;
    }
  }

  /**
   * A grouping column with no cells of its own; its label spans every leaf column beneath it.
   */
  static final class ColumnHeader<T> extends Column<T>
  {
    private final List<Column<T>> _subColumns;

    ColumnHeader(String label, String tooltip, List<Column<T>> subColumns)
    {
      super(label, tooltip);

      HtmlChunkUtil.validateAttributeIsNotNull(subColumns, "subColumns");

      _subColumns = subColumns;
    }

    /**
     * Sums the spans recursively: a header over two leaves and a sub-header of three leaves gives
     * 5. An empty sub-column list gives 0.
     */
    int countLeafColumns()
    {
      int count = 0;
      for (Column<T> subColumn : _subColumns)
        count += subColumn.countLeafColumns();

      return count;
    }

    void renderLabel(List<StringBuilder> headerRows, int depth)
    {
      // This is a branch column
      StringBuilder headerRow = getHeaderRow(headerRows, depth);

      // What is the extent of this column?
      int count = countLeafColumns();

      // Start a <th> element and include the column extent if it spans more than one
      // column.
      headerRow.append("<th");
      // A span of 1 needs no colspan, so a header over a single leaf renders as a plain th.
      if (count > 1)
        headerRow.append(" colspan=\"").append(count).append("\"");

      if (_tooltip != null)
        headerRow.append(" title=\"").append(_tooltip).append("\"");

      headerRow.append(">").append(_label).append("</th>\n");

      // Children go into the next row down, after this cell; getHeaderRow creates that row the
      // first time it is needed.
      for (Column<T> subColumn : _subColumns)
        subColumn.renderLabel(headerRows, depth + 1);
    }

    void renderDatum(T tableObject, Writer writer)
      throws IOException
    {
      // We don't have any direct data to present. Just pass on the calculation down
      // the line.
      for (Column<T> subColumn : _subColumns)
        subColumn.renderDatum(tableObject, writer);
    }

    void populateSortabilityAndSearchability(List<Boolean> sortables,
                                             List<HtmlTableColumnSortType> sortTypes, List<Boolean> searchables)
    {
      // We're not providing data directly, so just pass the logic down the line
      for (Column<T> subColumn : _subColumns)
        subColumn.populateSortabilityAndSearchability(sortables, sortTypes, searchables);
    }

    InitialSortType getInitialSortType()
    {
      // Header columns are never sorted initially; only leaf columns are
      return InitialSortType.none;
    }
  }
}
