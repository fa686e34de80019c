package gw.api.print;

import com.elnovio.pl.print.ListViewPrintOptionsInternal;
import com.elnovio.pl.web.config.expression.IMethodHandle;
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

import gw.api.locale.DisplayKey;
import gw.lang.PublishInGosu;
import gw.pl.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang.StringUtils;

import typekey.CharacterSet;

/**
 * Options for printing a list view: the output choice, the character encoding and
 * a list of <code>ColumnHeaderInfo</code> describing the columns that may be printed.
 */
@PublishInGosu
public final class ListViewPrintOptions {

  /**
   * Information about a Column Header.  Instances of this class are tagged as invisible
   * or visible. Only the entries marked as visible (isChecked() returns true) are taken into account
   * by the printing process.
   * 
   */
  public static final class ColumnHeaderInfo {
    /**
     * @param id Passed down from the HeaderCellValueWidget
     * @param headerCellValueWidget the header cell value widget of the column
     * @param colPos The column position for the widget
     */
    public ColumnHeaderInfo(String id, HeaderCellValueWidget headerCellValueWidget, Integer colPos){
      _id = id; 
      _colPos = colPos;
      _headerCellValueWidget = headerCellValueWidget;
      _columnGroupParentWidget = null; //will remain null for top-level widgets
    }
    
    /**
     * @return Returns the displayed name of the column.  This displayed name may also reflect any column section names
     * associated with the <code>ColumnHeaderInfo</code>. 
     */
    public String getDisplayName() {
      // The group name is null for top-level columns and empty when the group's value is null or
      // blank, and isEmpty treats both alike. Only a named group changes the result: group
      // "Totals" with column "Amount" is formatted through the ColumnGroupFormat key with those
      // two arguments.
      String columnGroupName = getColumnGroupDisplayName(_columnGroupParentWidget);
      String displayName = synthesizeDisplayName(_headerCellValueWidget);
      if (!StringUtils.isEmpty(columnGroupName)) {
        displayName = DisplayKey.get("Java.Print.ListViewPrint.ColumnGroupFormat", columnGroupName, displayName);
      }
      return displayName;
    }
    
    /**
     * @return Returns the position of the column among the cells of the header row,
     * where 0 is the 1st column in the list-view.
     */
    public Integer getColPosition() {
        return _colPos;
    }
    
    /**
     * @return Returns true whether the <code>ColumnHeaderInfo</code> is marked visible or false
     * otherwise.
     */
    public boolean isChecked() {
		return _checked;
	}
    
    /**
     * Use this method to mark the column as visible (i.e. bChecked = true)
     *
     * @param bChecked Sets the checked/unchecked flag for the column
     */
    public void setChecked(boolean bChecked) {
		_checked = bChecked;
	}
    
    /**
     * Sets whether the column belongs under 
     * a column section
     * @param parentWidget the parentWidget of the column, 
     * or just null if the column is not part of a section
     */
    public void setColumnGroupParentWidget(CellWidget<?> parentWidget) {
      _columnGroupParentWidget = parentWidget;
    }
    
    String _id;
    Integer _colPos;
    boolean _checked;
    HeaderCellValueWidget _headerCellValueWidget;
    CellWidget<?> _columnGroupParentWidget;
    
    /**
     * Prefers the label and falls back to the tooltip. It returns "" when neither exists, which
     * can happen for icon-only columns admitted by populateHeaderRowDisplayNameInfo.
     */
    private String synthesizeDisplayName(HeaderCellValueWidget headerCellValue) {
      String result = "";
      String label = headerCellValue.getLabel();
      java.util.Optional<String> tooltip = headerCellValue.getTooltip();
      if (!StringUtils.isEmpty(label)) {
        result = label;
      } else if (tooltip.isPresent()) {
        result = tooltip.get();
      } 

      return result;
    }    

  }
  
  /**
   * Choice value for the PDF version of the list-view report.
   */
  static final String PDF_CHOICE = "pdf";
  /**
   * Choice value for the CSV version of the list-view report.
   */
  static final String CSV_CHOICE = "csv";
  /**
   * Choice value for the custom CSV version of the list-view report.
   */
  static final String CUSTOMCSV_CHOICE = "customcsv";
  

  static {
    // Runs once when the class loads. It lets the internal print package reach the private column
    // and choice queries.
    ListViewPrintOptionsInternal.FRIEND_ACCESSOR.init(new ListViewPrintOptionsInternal.FriendAccess() {
      public Map getAllColumns(ListViewPrintOptions lvpo) {
        return lvpo.getAllColumns();
      }

      public Map getSelectedColumns(ListViewPrintOptions lvpo) {
        return lvpo.getSelectedColumns();
      }

      public boolean isCustomCsv(ListViewPrintOptions lvpo) {
        return lvpo.isCustomCsv();
      }

      public boolean isPdf(ListViewPrintOptions lvpo) {
        return lvpo.isPdf();
      }
    });
  }
  /**
   * CONSTRUCTOR
   * @param listViewWidget - Must reflect the <code>ListView</code> configuration
   * @param settings the related <code>PrintSettings</code> object
   */
  public ListViewPrintOptions(Widget listViewWidget, PrintSettings settings) {
   _listViewWidget = listViewWidget;  
   _printSettings = settings;
   List<CharacterSet> charsets = CharacterSet.getAllTypeKeys();
   // The first defined CharacterSet is the default. It is null when none is defined, so readers of
   // getCharacterEncoding must allow for null.
   _encoding = (charsets.isEmpty()) ? null : charsets.get(0); 
  }
  
  public CharacterSet getCharacterEncoding(){
    return _encoding;
  }
    
  public void setCharacterEncoding(CharacterSet encoding){
    _encoding = encoding;
  }
  
  /**
   * Use this field to get a list of <code>ColumnHeaderInfo</code>.
   * As the screen may have hidden/conditionally hidden columns, this info can
   * be used to handle the different scenarios. 
   */    
  public ColumnHeaderInfo[] getColumnHeaders() {
    // The array is new on each call, but the ColumnHeaderInfo objects in it are the live ones.
    // Calling setChecked on them changes what getSelectedColumns returns.
    ColumnHeaderInfo[] result=new ColumnHeaderInfo[_columnHeaders.size()];
    _columnHeaders.toArray(result);
    return result;
  }
  
  /**
   * Collects the checked columns of the list view.
   * @return a Map of the display names of the checked columns to their positions.
   */
  private Map getSelectedColumns() {
    // Keys are display names in header order. If two checked columns share a name, the later
    // position replaces the earlier value but keeps the first key's slot.
    LinkedHashMap result = new LinkedHashMap();
    for(int i=0; i < _columnHeaders.size(); i++) {
       ColumnHeaderInfo colHeader = (ColumnHeaderInfo)_columnHeaders.get(i);
       if(colHeader.isChecked()) {
         String dispName = colHeader.getDisplayName();
         Integer colPos = colHeader.getColPosition();         
         result.put(dispName, colPos);
       }
    }
    return result;
  }

  /**
   * Counts distinct display names, so it can be smaller than the number of checked columns.
   */
  int numCheckedColumns() {
    return getSelectedColumns().size();
  }
  
  /**
   * Method used to get all the column names
   * @return a Map of all the Columns
   */  
  private Map getAllColumns() {
    
    // An empty header list yields a new, mutable, empty map rather than a shared one.
    if(_columnHeaders == null || _columnHeaders.isEmpty())
      return new LinkedHashMap(Collections.EMPTY_MAP);
    
    LinkedHashMap result = new LinkedHashMap();
    for( Iterator headersIter = _columnHeaders.iterator(); headersIter.hasNext(); ) {
        ColumnHeaderInfo colHeader = (ColumnHeaderInfo)headersIter.next();
        String dispName = colHeader.getDisplayName();
        Integer colPos = colHeader.getColPosition();
        result.put(dispName, colPos);
    }
    return result;
  }
  
  /**
   * @return Returns the value of the chosen option.  (PDF_CHOICE, CSV_CHOICE or CUSTOMCSV_CHOICE)
   */
  public String getChoice() {
    return _choice;
  }
  
  /**
   * Used to set what the value of the chosen option is  (PDF_CHOICE, CSV_CHOICE or CUSTOMCSV_CHOICE)
   */
  public void setChoice(String choice) {
    _choice = choice;
  }

  private boolean isPdf() {
    // The comparison ignores case, so "PDF" also matches. A null choice set through setChoice
    // makes these checks throw.
    return _choice.equalsIgnoreCase(PDF_CHOICE);
  }
  
  boolean isCsv() {
    return _choice.equalsIgnoreCase(CSV_CHOICE);
  }
  
  private boolean isCustomCsv() {
    return _choice.equalsIgnoreCase(CUSTOMCSV_CHOICE);
  }
  
  Widget getListViewWidget() {
    return _listViewWidget;
  }
  
  PrintSettings getPrintSettings(){
    return _printSettings;
  }
  
  /**
   * The CSV flag stays set only while headers are read, and finally resets it even if reading
   * throws. Clearing first keeps repeated refreshes from duplicating entries.
   */
  void refreshCsvColumnHeaders() {
    try {
      PrintUtil.setPrintCSV(true);
      _columnHeaders.clear();
      fetchColumnDisplayNames();
    } finally {
      PrintUtil.setPrintCSV(false);
    }
  }
  
  private void fetchColumnDisplayNames() {
    // Must run first, because the group pass assigns parents by index into the list filled here.
    populateHeaderRowDisplayNameInfo();
    populateColumnGroupDiplayNameInfo();
  }
     
  private void populateColumnGroupDiplayNameInfo() {
    List<RowWidget> rowWidgets = _listViewWidget.getChildren(ListViewPrintUtils.HEADER_COLUMN_WIDGET_CRITERIA);
    RowWidget columnGroupRow = (rowWidgets != null && rowWidgets.size() > 0) ? rowWidgets.get(0) : null;
    int columnHeadersSize = _columnHeaders.size();
    if (columnGroupRow != null && columnHeadersSize > 0) {
      // The index walks _columnHeaders, not cell positions, and each visible group consumes its
      // span of entries. Example: spans 2 ("A") and 3 (blank) give entries 0 and 1 the parent A,
      // and skip entries 2 to 4. Invisible group cells do not advance the index.
      int headerRowIndex = 0;
      for (CellWidget columnGroupHeaderCell : columnGroupRow.getNonImplicitCells()) {
        if (columnGroupHeaderCell.isVisible()) { 
          int span = getColumnGroupSpan(columnGroupHeaderCell);
          String columnGroupName = getColumnGroupDisplayName(columnGroupHeaderCell);
          // An unusable group assigns nothing, but its span still moves the index so later groups
          // stay aligned.
          if (span <= 0 || headerRowIndex >= columnHeadersSize || StringUtils.isEmpty(columnGroupName)) {
            headerRowIndex += span;
            continue;
          }           
          for (int i = 0; i < span; i++) {
            // Stops at the end of the list when a span covers more columns than remain.
            if (headerRowIndex < columnHeadersSize) {
              ColumnHeaderInfo header = (ColumnHeaderInfo)_columnHeaders.get(headerRowIndex++);
              header.setColumnGroupParentWidget(columnGroupHeaderCell);
            }
          }
        }           
      }
    }
  }
  
  private void populateHeaderRowDisplayNameInfo() {
    RowWidget headerRow = getHeaderRow();
    if (headerRow != null) {
      List cells = headerRow.getNonImplicitCells();
      int index = 0;
      // The index advances for every non-implicit cell, including skipped ones, so colPos is the
      // cell position. Example: for cells [hidden, Name, Amount], Name gets 1 and Amount gets 2.
      for (Iterator cellIter = cells.iterator(); cellIter.hasNext(); index++) {
        CellWidget<?> headerCell = (CellWidget<?>)cellIter.next();
        HeaderCellValueWidget headerCellValueWidget = headerCell.getChild(HeaderCellValueWidget.class);
        if (headerCellValueWidget != null && headerCellValueWidget.isVisible()) {
          String label = headerCellValueWidget.getLabel();
          WebImage icon = headerCellValueWidget.getIconAsWebImage();
          // A column is kept if it has a label or an icon. The label may still be "".
          if (label != null || icon != null) {
            _columnHeaders.add(new ColumnHeaderInfo(headerCellValueWidget.getId(), headerCellValueWidget, index));
          }          
        }
      }
    }
  }
 
  private int getColumnGroupSpan(CellWidget columnGroupHeaderCell) {   
    return columnGroupHeaderCell.getColumnConfig().getColspan();
  }
  
  /**
   * Returns null when there is no cell or no TextValueWidget, "" when the expression yields null,
   * and the trimmed text otherwise.
   */
  private static String getColumnGroupDisplayName(CellWidget<?> columnGroupHeaderCell) {
    String name = null;    
    if (columnGroupHeaderCell != null){
      TextValueWidget textValueWidget = columnGroupHeaderCell.getChild(TextValueWidget.class);
      if (textValueWidget != null) {
        IMethodHandle valueExpression = textValueWidget.getValueExpression();
        String label = StringUtil.asStringOrNull(valueExpression.invoke(textValueWidget));
        name = (label != null) ? StringUtils.trim(label) : "";
      }
    }
    return name;
  }
    
  private RowWidget getHeaderRow() {
    // Only the first RowIteratorWidget is used. A missing iterator, header widget or row yields
    // null, and then no headers are collected.
    List list = _listViewWidget.getChildren(RowIteratorWidget.class);
    if (list != null && !list.isEmpty()) {
      RowIteratorWidget<?> rowIteratorWidget = (RowIteratorWidget<?>)list.get(0);
      IteratorHeaderWidget headerWidget = rowIteratorWidget.getChild(IteratorHeaderWidget.class);
      if (headerWidget == null) {
        return null;
      }
      return PCFElementFindUtil.findChild(headerWidget, RowWidget.class);
    }

    return null;
  }  

  private Widget _listViewWidget = null;
  /**
   * PDF is the output unless setChoice changes it.
   */
  private String _choice = PDF_CHOICE;
  private List _columnHeaders = new ArrayList();
  private CharacterSet _encoding;
  private PrintSettings _printSettings = null;  
  
}
