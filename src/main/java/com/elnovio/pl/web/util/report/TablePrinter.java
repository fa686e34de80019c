/*
 * Builds an HTML table, and optionally a CSV file, from header cells and rows keyed by Comparable
 * values. Columns must be added before any cells: the first addCells call ends setup, and later
 * addColumn calls throw. Rows live in a TreeMap, so print and toCSV emit them in key order, and
 * repeated addCells calls with the same key append to one row. print writes an optional h2
 * heading, the table start, the header row, the rows and the footer, and writes nothing at all
 * when there is no data unless alwaysDoHeaders was called.
 */
package com.elnovio.pl.web.util.report;

import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLContentPrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLPagePrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.html.Printable;
import com.elnovio.pl.system.database.csv.CSVWriter;
import com.elnovio.pl.web.render.html.TableRenderUtil;

import gw.pl.util.HTMLEscapeUtil;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TIoException;

import org.apache.commons.lang.StringUtils;

/**
 * This class builds an html table, building it up with the calls
 * to "addCells". Call print() when the table is ready to print to file.
 */
public class TablePrinter implements Printable {

  private List<CellPrinter> _headers;
  /**
   * Sorted by key; keys must be mutually comparable, because the TreeMap throws ClassCastException
   * when it compares, for example, a String key with an Integer key.
   */
  private Map<Comparable, List<Printable>> _data;
  private String _tableName;
  /**
   * Set by the first addCells call and checked by verifySetupIncomplete.
   */
  private boolean _doneWithSetup = false;
  /**
   * -1 means no width attribute is written.
   */
  private int _width = -1;
  /** True if this table should print its headers with zero data. */
  private boolean _printHeadersWithZeroData;
  private boolean _makeUnsortable;
  private boolean _makeHeader;

  public TablePrinter(String tableName) {
    _headers = new ArrayList<CellPrinter>();
    _data = new TreeMap<Comparable, List<Printable>>();
    _tableName = tableName;
    _printHeadersWithZeroData = false;
    _makeUnsortable = false;
    _makeHeader = true;
  }

  @Override
  public void print(Writer writer) {
    try{
      // An empty table without alwaysDoHeaders prints nothing, not even its heading.
      if (_data.size() != 0 || _printHeadersWithZeroData) {
        printTableHeader(writer);
        printTableRowHeader(writer);
        printTableContents(writer);
        printTableFooter(writer);
      }
    } catch (IOException e) {
      // Ignore, due to writing to a (string) writer
    }
  }

  @Override
  public String getCSV() {
    // The table's CSV value is just its name.
    return _tableName;
  }

  /**
   * Header text comes from each CellPrinter's raw content. Each row becomes its key's toString
   * plus each cell's CSV value, with empty arrays for the other row sections.
   */
  public CSVWriter toCSV(String keyName, String fileName,
                                TDirectory directory) {
    CSVWriter tableAsCSV = new CSVWriter(keyName, fileName, directory);
    List<String> headers = new ArrayList<String>();
    for (CellPrinter header : _headers) {
      headers.add(header.content);
    }
    tableAsCSV.setComparableHeaders(headers.toArray(new String[headers.size()]));
    for (Comparable key : _data.keySet()) {
      List<Printable> row = _data.get(key);
      List<String> strs = new ArrayList<String>();
      for (Printable str : row) {
        strs.add(str.getCSV());
      }
      tableAsCSV.
          addRow(new String[]{}, key.
              toString(), new String[]{}, strs.toArray(new String[strs.size()]),
              new String[]{});
    }
    return tableAsCSV;
  }

  public void writeCSV(String keyName, String fileName, TDirectory directory) {
    try {
      // A TIoException raised while writing the file is swallowed.
      toCSV(keyName, fileName, directory).print();
    } catch (TIoException e) {

    }
  }

  /** Adds a header for the table that is plain text. */
  public void addColumn(String... header) {
    verifySetupIncomplete();
    for (String s : header) {
      _headers.add(new CellPrinter(s));
    }
  }

  /** Adds a special header cell. */
  public void addColumn(CellPrinter... header) {
    verifySetupIncomplete();
    _headers.addAll(Arrays.asList(header));
  }

  /**
   * Adds cells to this report.  "Key" is used to identify the row when sorting the values.
   */
  public void addCells(Comparable key, Comparable... data) {
    // Marks setup complete even when no data is passed, so any later addColumn call throws.
    _doneWithSetup = true;
    for (Comparable cellData : data) {
      // A null cell becomes an empty string cell, so column positions in the row stay aligned.
      if (cellData == null) {
        cellData = "";
      }
      // Numbers are checked before Printable, and anything else is wrapped through toString. For
      // example, addCells("r1", 5, null, "a<b") adds a number cell 5, an empty cell, and a string
      // cell that prints escaped as a&lt;b.
      if ((cellData instanceof Number)) {
        getList(key).add(new PrintableNumber((Number) cellData));
      } else if (cellData instanceof Printable) {
        getList(key).add((Printable)cellData);
      } else {
        getList(key).add(new PrintableString(cellData.toString()));
      }
    }
  }

  public TablePrinter usingWidth(int width) {
    _width = width;
    return this;
  }

  /**
   *  Indicates that this table should still have its headers method even if it is empty (0 data).
   * */
  public TablePrinter alwaysDoHeaders() {
    _printHeadersWithZeroData = true;
    return this;
  }

  public TablePrinter makeUnsortable(){
    _makeUnsortable = true;
    return this;
  }

  public TablePrinter withoutHeader() {
    _makeHeader = false;
    return this;
  }
 
  // ==========================PRIVATE METHODS=====================================================

  private void verifySetupIncomplete() {
    if (_doneWithSetup) {
      throw new IllegalArgumentException("Cannot add columns after data has been added.");
    }
  }

  private void printTableHeader(Writer writer) {
    // The heading uses the table name and is skipped after withoutHeader.
    if(_makeHeader) new HTMLContentPrinter(_tableName).withTag("h2").print(writer);

    List<String[]> tableAttributes = new ArrayList<String[]>();
    // The table name doubles as the table's id attribute.
    tableAttributes.add(new String[]{"id", _tableName});
    tableAttributes.add(new String[]{"border", "1"});
    tableAttributes.add(new String[]{"cellpadding", "2"});
    tableAttributes.add(new String[]{"cellspacing", "0"});
    // Tables are marked sortable unless makeUnsortable was called.
    if (!_makeUnsortable) tableAttributes.add(new String[]{"class", "sortable"});
    // The width is a percentage, so 80 becomes width="80%".
    if (_width != -1) tableAttributes.add(new String[]{"width", _width+"%"});

    TableRenderUtil.printTableStart(writer, tableAttributes.toArray(new String[tableAttributes.size()][]));
  }

  private void printTableRowHeader(Writer writer) throws IOException {
    // The header row gets the sortheaderrow class only when the table is sortable.
    if(_makeUnsortable) {
      TableRenderUtil.printTableRowStart(writer);
    } else {
      TableRenderUtil.printTableRowStart(writer, "sortheaderrow");
    }
    for (CellPrinter c : _headers) {
      c.print(writer);
    }
    TableRenderUtil.printTableRowEnd(writer);
  }

  private void printTableContents(Writer writer) throws IOException {
    for (Comparable key : _data.keySet()) {
      List<Printable> rowList = _data.get(key);
      writer.write('\n');
      TableRenderUtil.printTableRowStart(writer);
      for (Printable cell : rowList) {
        writer.write('\n');
        // A page cell first prints the page itself through its own print(), then writes a link to
        // that page inside a wrapped cell.
        if (cell instanceof HTMLPagePrinter) {
          TableRenderUtil.printTableCellStart(writer);
          final HTMLPagePrinter linkedPage = (HTMLPagePrinter) cell;
          linkedPage.print();
          linkedPage.getPageAsLink().print(writer);
          TableRenderUtil.printTableCellEnd(writer);
        } else if (cell instanceof CellPrinter) {
          cell.print(writer);
        } else {
          // Any other Printable gets plain cell tags around its output.
          TableRenderUtil.printTableCellStart(writer);
          cell.print(writer);
          TableRenderUtil.printTableCellEnd(writer);
        }
        writer.write('\n');
      }
      TableRenderUtil.printTableRowEnd(writer);
      writer.write('\n');
    }
  }

  private void printTableFooter(Writer writer) throws IOException {
    writer.write("</table><br /> \n");
  }

  /**
   * Returns the row list for the key, creating and storing an empty list on the key's first use.
   */
  private synchronized List<Printable> getList(Comparable key) {
    List<Printable> dataForKey = _data.get(key);
    if (dataForKey == null) {
      dataForKey = new ArrayList<Printable>();
      _data.put(key, dataForKey);
    }
    return dataForKey;

  }

  // =========================PRIVATE CLASSES===================================================

  /**
   * Class wrapping up a numerical printable, to ensure it is a Number.
   */
  private class PrintableNumber implements Printable, Comparable<PrintableNumber> {

    private Number _backingNumber;

    public PrintableNumber(Number backingNumber) {
      _backingNumber = backingNumber;
    }

    @Override
    public void print(Writer writer) {
      try {
        writer.append(_backingNumber.toString());
      } catch (IOException e) {
        // Ignore, due to writing to a (string) writer
      }
    }

    @Override
    public String getCSV() {
      return _backingNumber.toString();
    }

    @Override
    public int compareTo(PrintableNumber o) {
      // Numbers that are Comparable, such as Integer, compare by value. Otherwise the string forms
      // are compared, so "10" sorts before "9".
      if (_backingNumber instanceof Comparable) {
        return ((Comparable)_backingNumber).compareTo(o._backingNumber);
      }

      return _backingNumber.toString().
          compareTo(o._backingNumber.toString());
    }
  }

  /**
   * String cell that is HTML-escaped when printed and left raw in CSV.
   */
  private class PrintableString implements Printable, Comparable<PrintableString>  {

    private String _backingString;

    // True if this printable should print out with &nbsp;.
    private boolean _noBreak;

    public PrintableString(String backingString) {
      _backingString = backingString;
    }

    public void noBreak() {
      _noBreak = true;
    }

    @Override
    public void print(Writer writer) {
      try {
        if (_noBreak) {
          // Spaces are replaced after escaping, so the &nbsp; entities are not escaped in turn.
          writer.append(StringUtils.replace(HTMLEscapeUtil.escape(_backingString), " ", "&nbsp;"));
        } else {
          writer.append(HTMLEscapeUtil.escape(_backingString));
        }
      } catch (IOException e) {
        // Ignore, due to writing to a (string) writer
      }
    }

    @Override
    public String getCSV() {
      // CSV gets the unescaped text.
      return _backingString;
    }

    @Override
    public int compareTo(PrintableString o) {
      // Plain String ordering, which is case-sensitive.
      return _backingString.compareTo(o._backingString);
    }
  }
}
