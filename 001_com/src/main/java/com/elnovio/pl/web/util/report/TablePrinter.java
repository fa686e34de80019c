/*
 * Builds an HTML table, or a CSV file, from rows keyed by a Comparable. Columns are declared first
 * with addColumn, and the first addCells call ends setup, after which adding a column throws. Rows
 * sit in a TreeMap, so they come out in the keys' natural order, and cells added under the same
 * key append to one row. print writes the optional h2 title, the table start, the header row of
 * CellPrinters and each row's cells, then closes the table; toCSV uses the header contents, each
 * key as the key column and each cell's getCSV value.
 */
package com.elnovio.pl.web.util.report;

import com.elnovio.pl.system.database.csv.CSVWriter;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;
import com.elnovio.pl.web.render.html.TableRenderUtil;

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

public class TablePrinter implements Printable {
    private List<CellPrinter> _headers;
    /**
     * Keys must be non-null and mutually comparable because the TreeMap uses their natural
     * ordering; keys appear in the CSV but are not printed in the HTML.
     */
    private Map<Comparable, List<Printable>> _data;
    private String _tableName;
    private boolean _doneWithSetup = false;
    /**
     * -1 means no width attribute is written.
     */
    private int _width = -1;
    private boolean _printHeadersWithZeroData, _makeUnsortable, _makeHeader;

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
        // An IOException part way ends output at that point, before the footer, so a failed write
        // can leave the table unclosed.
        try {
            // With no rows and alwaysDoHeaders not called, not even the title is written.
            if (_data.size() != 0 ||
                    _printHeadersWithZeroData) {// don't bother writing tables with no data
                printTableHeader(writer);
                printTableRowHeader(writer);
                printTableContents(writer);
                printTableFooter(writer);
            }
        } catch (IOException e) {
            //ignored
        }

    }

    @Override
    public String getCSV() {
        // Used when this table is a cell or child elsewhere: its CSV value is only its name.
        return _tableName;
    }

    public CSVWriter toCSV(String keyName, String fileName, TDirectory directory) {
        CSVWriter tableAsCSV = new CSVWriter(keyName, fileName, directory);
        List<String> headers = new ArrayList<String>();
        for (CellPrinter header : _headers) {
            // Raw header text, before any escaping or abbreviation that happens at print time.
            headers.add(header.content);
        }
        tableAsCSV.setComparableHeaders(headers.toArray(new String[headers.size()]));

        for (Comparable key : _data.keySet()) {
            List<Printable> row = _data.get(key);
            List<String> strs = new ArrayList<String>();
            for (Printable str : row) {
                strs.add(str.getCSV());
            }

            // Each row becomes the key's string followed by the cells' CSV values; the empty
            // arrays are passed for the other addRow sections.
            tableAsCSV.addRow(new String[]{}, key.toString(), new String[]{}, strs.toArray(new String[strs.size()]), new String[]{});
        }
        return tableAsCSV;
    }

    public void writeCSV(String keyName, String fileName, TDirectory directory) {
        try {
            // A TIoException while writing the file is swallowed, so the caller sees no error.
            toCSV(keyName, fileName, directory).print();
        } catch (TIoException e) {
            //ignored
        }
    }

    public void writeChart(String chartType, String fileName, TDirectory directory) {
        //not implemented
    }

    public void addColumn(String... header) {
        // Each string becomes a plain CellPrinter header; the number of headers is not matched
        // against any row's cell count.
        verifySetupIncomplete();
        for (String s : header) {
            _headers.add(new CellPrinter(s));
        }
    }

    public void addColumn(CellPrinter... header) {
        verifySetupIncomplete();
        _headers.addAll(Arrays.asList(header));
    }

    /**
     * Each value becomes one cell: null becomes an empty string, Numbers become PrintableNumber,
     * other Printables are kept as given, and everything else is shown through toString. Number is
     * tested first, so a Number that is also Printable is printed as a number.
     */
    public void addCells(Comparable key, Comparable... data) {
        _doneWithSetup = true;
        for (Comparable cellData : data) {
            if (cellData == null) {
                cellData = "";
            }
            if (cellData instanceof Number) {
                getList(key).add(new PrintableNumber((Number) cellData));
            } else if (cellData instanceof Printable) {
                getList(key).add((Printable) cellData);
            } else {
                getList(key).add(new PrintableString(cellData.toString()));
            }
        }
    }

    public TablePrinter usingWidth(int width) {
        _width = width;
        return this;
    }

    public TablePrinter alwaysDoHeaders() {
        _printHeadersWithZeroData = true;
        return this;
    }

    public TablePrinter makeUnsortable() {
        _makeUnsortable = true;
        return this;
    }

    public TablePrinter withoutHeader() {
        _makeHeader = false;
        return this;
    }


    //
    // Private functions
    //

    private void verifySetupIncomplete() {
        if (_doneWithSetup) {
            throw new IllegalArgumentException("Cannot add columns after data has been added.");
        }
    }

    private void printTableHeader(Writer writer) {
        if (_makeHeader) {
            // The title goes through HTMLContentPrinter, which writes it unescaped, and the same
            // name becomes the table id.
            new HTMLContentPrinter(_tableName).withTag("h2").print(writer);
        }
        List<String[]> tableAttributes = new ArrayList<String[]>();

        tableAttributes.add(new String[]{"id", _tableName});
        tableAttributes.add(new String[]{"border", "1"});
        tableAttributes.add(new String[]{"cellpadding", "2"});
        tableAttributes.add(new String[]{"cellspacing", "0"});
        // The sortable class matches the table.sortable styles and the sorttable.js script that
        // HTMLSupport.writeHTMLHeader adds to pages.
        if (!_makeUnsortable) {
            tableAttributes.add(new String[]{"class", "sortable"});
        }
        if (_width != -1) {
            // For example, usingWidth(80) adds width="80%".
            tableAttributes.add(new String[]{"width", _width + "%"});
        }
        TableRenderUtil.printTableStart(writer, tableAttributes.toArray(new String[tableAttributes.size()][]));
    }

    private void printTableRowHeader(Writer writer) throws IOException {
        if (_makeUnsortable) {
            TableRenderUtil.printTableRowStart(writer);
        } else {
            TableRenderUtil.printTableRowStart(writer, "sortheaderrow");
        }
        // Each header CellPrinter writes its own cell, so its width, alignment and escaping
        // settings apply.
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
                // A sub-page is written to its own file first, if absent, and only a link to it
                // goes in the cell; a failure there surfaces as an IOException that print
                // swallows, ending the table.
                if (cell instanceof HTMLPagePrinter) {
                    TableRenderUtil.printTableCellStart(writer);
                    HTMLPagePrinter linkedPage = (HTMLPagePrinter) cell;
                    linkedPage.print();
                    linkedPage.getPageAsLink().print(writer);
                    TableRenderUtil.printTableCellEnd(writer);
                } else if (cell instanceof CellPrinter) {
                    cell.print(writer);
                } else {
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
     * Creates and stores an empty row the first time a key is seen, so later addCells calls for
     * that key append to it.
     */
    private synchronized List<Printable> getList(Comparable key) {
        List<Printable> dataForKey = _data.get(key);
        if (dataForKey == null) {
            dataForKey = new ArrayList<Printable>();
            _data.put(key, dataForKey);
        }
        return dataForKey;
    }


    //
    // Column Helper classes
    //

    private class PrintableString
            implements Printable, Comparable<PrintableString> {
        private String _backingString;
        private boolean _noBreak;

        public PrintableString(String backingString) {
            _backingString = backingString;
        }

        public void noBreak() {
            _noBreak = true;
        }

        public void print(Writer writer) {
            try {
                if (_noBreak) {
                    // Spaces are replaced after escaping so the &nbsp; entity isn't itself
                    // escaped.
                    writer.append(StringUtils.replace(HTMLRenderUtil.escape(_backingString), " ", "&nbsp;"));
                } else {
                    writer.append(HTMLRenderUtil.escape(_backingString));
                }
            }
            catch (IOException e) {
                //ignored
            }
        }

        public String getCSV() {
            // The raw, unescaped string, unlike print.
            return _backingString;
        }

        /**
         * Plain lexicographic order, so "Zeta" sorts before "alpha".
         */
        public int compareTo(PrintableString o) {
            return _backingString.compareTo(o._backingString);

        }
    }

    private class PrintableNumber
            implements Printable, Comparable<PrintableNumber> {
        private Number _backingNumber;

        public PrintableNumber(Number backingNumber) {
            _backingNumber = backingNumber;
        }

        public void print(Writer writer) {
            try {
                writer.append(_backingNumber.toString());
            }
            catch (IOException e) {
                //ignored
            }
        }

        public String getCSV() {
            return _backingNumber.toString();
        }

        public int compareTo(PrintableNumber o) {
            // Numbers of the same class compare by value, while mixed classes such as Integer and
            // Long throw ClassCastException; a Number that is not Comparable falls back to string
            // order, where "10" sorts before "9".
            if (_backingNumber instanceof Comparable) {
                return ((Comparable) _backingNumber).compareTo(o._backingNumber);
            } else {
                return _backingNumber.toString().compareTo(o._backingNumber.toString());
            }
        }
    }
}
