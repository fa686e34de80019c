package gw.api.print;

import com.elnovio.pl.domain.community.tl.CharacterSet;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.iterator.IteratorHeaderWidget;
import com.elnovio.pl.web.listview.RowIteratorWidget;
import com.elnovio.pl.web.listview.RowWidget;
import com.elnovio.pl.web.listview.cell.CellWidget;
import com.elnovio.pl.web.listview.cell.HeaderCellValueWidget;
import com.elnovio.pl.web.listview.print.ListViewPrintUtils;
import com.elnovio.pl.web.render.html.WebImage;
import com.elnovio.pl.web.value.TextValueWidget;
import com.elnovio.pl.web.widget.Widget;
import com.elnovio.util.StringUtil;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * An impl object stores all the configuration needed for print an LV table. Stores
 * user selectable configs from the Print popup menu and allows accessing them when
 * the user makes the selection and clicks on Print.
 */
@PublishInGosu()
public final class ListViewPrintOptions {

  /**
   * Describes one list view column as offered in the custom CSV picker. It holds the column's cell
   * position in the header row, whether it is checked, and an optional column group whose name
   * prefixes its own.
   */
  public static final class ColumnHeaderInfo {

    String _id;
    Integer _colPos;
    /**
     * Defaults to false, so no column is exported until the user checks it.
     */
    boolean _checked;
    HeaderCellValueWidget _headerCellValueWidget;
    CellWidget _columnGroupParentWidget;

    /**
     * Constructor
     *
     * @param id                   UNIQUE id of this column HEADER widget
     * @param headerCellValueWidget the header cell value widget object itself
     * @param colPos               Position of this column tied up to the Widget
     */
    public ColumnHeaderInfo(String id, HeaderCellValueWidget headerCellValueWidget, Integer colPos) {
      _id = id;
      _colPos = colPos;
      _headerCellValueWidget = headerCellValueWidget;
      _columnGroupParentWidget = null;
    }

    /**
     * Gets the column header display name
     *
     * @return the column header display name
     */
    public String getDisplayName() {
      // A null or empty group name leaves the column's own name unchanged.
      String columnGroupName = getColumnGroupDisplayName(_columnGroupParentWidget);
      String displayName = synthesizeDisplayName(_headerCellValueWidget);
      if (!StringUtils.isEmpty(columnGroupName)) {
        displayName = PLDisplayKeys.Java_Print_ListViewPrint_ColumnGroupFormat.localize(columnGroupName, displayName);
      }
      return displayName;
    }

    public Integer getColPosition() {
      return _colPos;
    }

    public boolean isChecked() {
      return _checked;
    }

    public void setChecked(boolean checked) {
      _checked = checked;
    }

    /**
     * Set the column group parent
     *
     * @param columnGroupParentWidget the widget; may be null
     */
    public void setColumnGroupParentWidget(CellWidget columnGroupParentWidget) {
      _columnGroupParentWidget = columnGroupParentWidget;
    }

    /**
     * Synthesizes a display name for the column that:
     * <ul>
     *   <li>Uses the header as is, if not null</li>
     *   <li>Uses the tool tip if header is null, and tool tip is not</li>
     *   <li>Uses the empty string if both header and tool tip are null.</li>
     * </ul>
     */
    private String synthesizeDisplayName(HeaderCellValueWidget headerCellValue) {
      // An empty label or tooltip counts as missing, the same as null.
      String result = "";
      String label = headerCellValue.getLabel();
      String tooltip = headerCellValue.getTooltip();
      if (!StringUtils.isEmpty(label)) {
        result = label;
      } else if (!StringUtils.isEmpty(tooltip)) {
        result = tooltip;
      }
      return result;
    }
  }

  static final String PDF_CHOICE = "pdf";
  static final String CSV_CHOICE = "csv";
  static final String CUSTOMCSV_CHOICE = "customcsv";

  private PrintSettings _printSettings = null; // the print settings to use
  private Widget _listViewWidget = null;  // a reference to the Widget representing ListView that is the target of print
  /**
   * Stays PDF until the popup sets another choice.
   */
  private String _choice = PDF_CHOICE; // user selected choice for the kind of output to use for printing
  /**
   * Filled only by refreshCsvColumnHeaders; empty until then.
   */
  private List _columnHeaders = new ArrayList();
  private CharacterSet _encoding;

  /**
   * Constructor
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public ListViewPrintOptions(Widget listViewWidget, PrintSettings settings) {
    _listViewWidget = listViewWidget;
    _printSettings = settings;
    final List<CharacterSet> charsets = CharacterSet.getAllTypeKeys();
    // Defaults to the first character set type key, or null when there are none.
    _encoding = charsets.isEmpty() ? null : charsets.get(0);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public CharacterSet getCharacterEncoding() {
    return _encoding;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setCharacterEncoding(CharacterSet encoding) {
    _encoding = encoding;
  }
  
  /**
   * Returns the column headers
   *
   * @return the column headers
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public ColumnHeaderInfo[] getColumnHeaders() {
    ColumnHeaderInfo[] result = new ColumnHeaderInfo[_columnHeaders.size()];
    _columnHeaders.toArray(result);
    return result;
  }

  /**
   * Returns a Map of all the column header elements and corresponding position that the user checked
   * from the View CSV customize piker for CSV print.
   */
  public Map getSelectedColumns() {
    // Keyed by display name. If two checked columns share a name, one entry is kept: it has the
    // later column's position and stays at the first column's place in the order.
    Map result = new LinkedHashMap();
    for (int i = 0; i < _columnHeaders.size(); i++) {
      ColumnHeaderInfo colHeader = (ColumnHeaderInfo) _columnHeaders.get(i);
      if (colHeader.isChecked()) {
        String dispName = colHeader.getDisplayName();
        Integer colPos = colHeader.getColPosition();
        result.put(dispName, colPos);
      }
    }
    return result;
  }

  /**
   * @return an <code>int</code> representing the total number of checked columns from the customize pikcer 
   * listview for CSV print.
   */
  int numCheckedColumns() {
    // Counts distinct display names, so two checked columns with the same name count as one.
    return getSelectedColumns().size();
  }

  /**
   * Returns a Map of ALL the column header elements for View CSV custom specification.
   */
  public Map getAllColumns() {
    if (_columnHeaders == null || _columnHeaders.isEmpty()) {
      // Returns a new modifiable map rather than a shared empty one.
      return new LinkedHashMap (Collections.EMPTY_MAP);
    }
    // iterate through ALL the column header we have from the LV and return all of them
    Map result = new LinkedHashMap();
    Iterator it = _columnHeaders.iterator();
    while (it.hasNext()) {
      ColumnHeaderInfo colHeader = (ColumnHeaderInfo) it.next();
      String dispName = colHeader.getDisplayName();
      Integer colPos = colHeader.getColPosition();
      result.put(dispName, colPos);
    }
    return result;
  }

  /**
   * Returns the output choice selected by the user from the Dialog
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getChoice() {
    return _choice;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public void setChoice(String choice) {
    _choice = choice;
  }

  /**
   * Returns TRUE if the user's chooses to print as a PDF
   */
  public boolean isPdf() {
    // Ignores case, and throws NullPointerException if the choice was set to null.
    return _choice.equalsIgnoreCase (PDF_CHOICE);
  }

  /**
   * Returns TRUE if the user's chooses to print as regular CSV
   */
  @SuppressWarnings("unused")
  boolean isCsv() {
    return _choice.equalsIgnoreCase (CSV_CHOICE);
  }

  /**
   * Returns TRUE if the user's chooses to print as advanced CSV
   */
  public boolean isCustomCsv() {
    return _choice.equalsIgnoreCase (CUSTOMCSV_CHOICE);
  }

  /**
   * Gets the widget representing the listview to print
   *
   * @return the widget to print
   */
  Widget getListViewWidget() {
    return _listViewWidget;
  }

  /**
   * Returns the print settings we have for printing
   *
   * @return print settings
   */
  PrintSettings getPrintSettings() {
    return _printSettings;
  }
  
//// Helper methods to support 'customcsv' style user prefs for print/export


  /**
   * For View CSV (a.k.a "customcsv"), we must have a list of all the column headers on the LV; so
   * collect the column names of the ListView so the user can pick the columns to export.
   */
  void refreshCsvColumnHeaders() {
    try {
      // The CSV flag is raised while headers are read and is always lowered in finally.
      PrintUtil.setPrintCSV (true);
      // always clear off the previous headers so columns are not listed twice.
      _columnHeaders.clear();
      fetchColumnDisplayNames();
    } finally {
      PrintUtil.setPrintCSV (false);
    }
  }

  private void fetchColumnDisplayNames() {
    // The header row must be read first, because group names are then attached by index to the
    // headers already collected.
    this.populateHeaderRowDisplayNameInfo();
    this.populateColumnGroupDiplayNameInfo();
  }

  /**
   * Column group support: populates the column group display names
   */
  private void populateColumnGroupDiplayNameInfo() {
    final List<RowWidget> rowWidgets = _listViewWidget.getChildren(ListViewPrintUtils.HEADER_COLUMN_WIDGET_CRITERIA);
    // Only the first matching row is treated as the column group row.
    final RowWidget columnGroupRow = rowWidgets != null && rowWidgets.size() > 0 ? rowWidgets.get(0) : null;
    final int columnHeadersSize = _columnHeaders.size();

    if (columnGroupRow != null && columnHeadersSize > 0) {
      // headerRowIndex indexes _columnHeaders and moves by each visible group's colspan. For
      // example, named groups spanning 2 and 3 columns tag headers 0-1 and 2-4. An unnamed group
      // spanning 2 moves the index by 2 without tagging anything.
      int headerRowIndex = 0;
      for (CellWidget columnGroupHeaderCell : (List<CellWidget>) columnGroupRow.getCells()) {
        if (columnGroupHeaderCell.isVisible()) {
          final int span = this.getColumnGroupSpan(columnGroupHeaderCell);
          final String columnGroupName = getColumnGroupDisplayName(columnGroupHeaderCell);

          if (span > 0 && headerRowIndex < columnHeadersSize && !StringUtils.isEmpty(columnGroupName)) {
            for (int i = 0; i < span; i++) {
              // Stops at the last collected header even if the span reaches past it.
              if (headerRowIndex < columnHeadersSize) {
                final ColumnHeaderInfo header = (ColumnHeaderInfo) _columnHeaders.get(headerRowIndex++);
                header.setColumnGroupParentWidget(columnGroupHeaderCell);
              }
            }
          } else {
            // Unnamed groups still move the index by their span.
            headerRowIndex += span;
          }
        }
      }
    }
  }

  /**
   * Populates the column display names by scanning across the children and fishing out the interesting children
   * widgets which have header value information.
   */
  private void populateHeaderRowDisplayNameInfo() {
    RowWidget headerRow = this.getHeaderRow();
    if (headerRow != null) {
      List cells = headerRow.getCells();
      // index counts every header cell, including skipped ones, so each column keeps its position
      // in the full row.
      int index = 0;
      for (Iterator it = cells.iterator(); it.hasNext(); ) {
        CellWidget headerCell = (CellWidget) it.next();
        HeaderCellValueWidget headerCellValueWidget = headerCell.getChild(HeaderCellValueWidget.class);
        if (headerCellValueWidget != null && headerCellValueWidget.isVisible()) {
          String label = headerCellValueWidget.getLabel();
          WebImage icon = headerCellValueWidget.getIcon();
          // skip header cells that have neither a label nor an icon
          if (label != null || icon != null) {
            _columnHeaders.add(new ColumnHeaderInfo(headerCellValueWidget.getId(), headerCellValueWidget, new Integer(index)));
          }
        }
        index++;
      }
    }
  }

  private int getColumnGroupSpan(CellWidget columnGroupHeaderCell) {
    return columnGroupHeaderCell.getCellConfig().getColspan();
  }

  private static String getColumnGroupDisplayName(CellWidget columnGroupHeaderCell) {
    String name = null;
    if (columnGroupHeaderCell != null) {
      final TextValueWidget textValueWidget = columnGroupHeaderCell.getChild(TextValueWidget.class);
      if (textValueWidget != null) {
        final BaseMethodCall valueExpression = textValueWidget.getValueExpression();
        final String label = StringUtil.asStringOrNull(valueExpression.invoke(textValueWidget));
        // A null label gives an empty name, which getDisplayName treats as no group. A cell with
        // no text widget gives null.
        name = label != null ? StringUtils.trim(label) : "";
      }
    }
    return name;
  }

  private RowWidget getHeaderRow() {
    // Only the first row iterator is used. Returns null when there is no iterator or it has no
    // header.
    List list = _listViewWidget.getChildren(RowIteratorWidget.class);
    if (list != null && !list.isEmpty()) {
      // ListView body
      RowIteratorWidget rowIteratorWidget = (RowIteratorWidget) list.get(0);
      IteratorHeaderWidget headerWidget = rowIteratorWidget.getChild(IteratorHeaderWidget.class);
      if (headerWidget == null) {
        return null;
      }
      return PCFElementFindUtil.findChild(headerWidget, RowWidget.class);
    }
    return null;
  }
}
