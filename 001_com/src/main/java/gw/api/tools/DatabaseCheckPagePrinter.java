package gw.api.tools;

import com.elnovio.commons.Histogram;
import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.system.database.SQLPrettyishPrinter;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.web.util.report.CellPrinter;
import com.elnovio.pl.web.util.report.HTMLContentPrinter;
import com.elnovio.pl.web.util.report.HTMLPagePrinter;
import com.elnovio.pl.web.util.report.LinkPrinter;
import com.elnovio.pl.web.util.report.TablePrinter;

import gw.api.database.ConsistencyCheck;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.cotta.TDirectory;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.keyvalue.MultiKey;
import org.apache.commons.lang.StringUtils;

/**
 * Class responsible for printing Database Checks to report files
 * It handles setting up and linking multiple pages to display the following information:
 * All checks.  displaying:
 * - The table name of the related table (linked to a display of all checks for that table)
 * - The name of the check (linked to a display of all checks of that name)
 * - the Description
 * - The SQL command of the check.  Linked to a full print up of that command
 * - optionally, the query to identify the affected rows
 * All checks for specific table names.  This file has one line for each check of that table name
 * All checks for specific check names.  This page has one line for each check of that name
 * SQL command pages, linked from the "All Checks" file, and printed from information stored in the check object
 *
 * T is the type according to which printing information should be grouped. Its name from the convertor is used in file names
 * C is the type of the check object from which printing information is derived
 */
public abstract class DatabaseCheckPagePrinter<C, T> implements PagePrinter {

    List<C> _checks;
    Set<T> _representedTypes;
    Set<String> _tableNames;
    PrintConvertor<C, T> _convertor;
    private TDirectory _directory;

    /**
     * constructor
     * @param checks the checks to print.  Pass null to print the defaults
     */
    public DatabaseCheckPagePrinter(List<C> checks, TDirectory directory) {
        this._directory = directory;
        // The defaults are fetched from inside this constructor, before any subclass fields are
        // set. A getDefaultChecks override must not depend on its own instance state.
        if (checks == null) {
            _checks = getDefaultChecks();
        }
        else {
            _checks = checks;
        }
        
    }


    // Called by each subclass to instruct the printer on how to print out a specific object
    // Cannot initialize in constructor because this class's constructor will be called before the implementing clas's constructor initializes stuff
    protected void init(PrintConvertor<C, T> convertor) {
        // init must be called before print. Otherwise _convertor and the sets are null and
        // printing fails.
        this._convertor = convertor;

        calculateSets();
    }

    private void calculateSets() {
        _representedTypes = new HashSet<T>();
        _tableNames = new HashSet<String>();
        // Null checks are skipped when building the table and type sets. They stay in _checks,
        // though, and are skipped again when the pages are printed.
        for (C check : _checks) {
            if (check != null) {
                _representedTypes.add(_convertor.getType(check));
                _tableNames.add(_convertor.getTableName(check));
            }
        }

    }

    /**
     * @return should contain the data model checks, if no checks are supplied by the client
     */
    protected abstract List<C> getDefaultChecks();

    
    public void print() throws IOException {
        // The index page holds every check. It is followed by one page per table name and one per
        // check type. The sets are HashSets, so those pages are written in no fixed order.
        printFile("index.html", _checks, true);

        for (String name : _tableNames) {
            printFile(getTableFilename(name), getChecksOfTableName(name), false);
        }

        for (T type : _representedTypes) {
            printFile(getCheckTypeFilename(_convertor.getTypeName(type)), getChecksOfTypes(type), false);
         }
    }

    /**
     * @return the filename for the given table name (with .html appended)
     */
    protected abstract String getTableFilename(String tableName);

    /**
     * @return the filename for the given type (with .html appended)
     */
    protected abstract String getCheckTypeFilename(String typeName);

    private Collection getChecksOfTableName(final String name) {
        return CollectionUtils.select(_checks, new Predicate() {
            public boolean evaluate(Object object)
            {
                if (object == null) {
                    return false;
                }
                String inname = "";
                // Each element is cast to ConsistencyCheck whatever C is. A list of any other type
                // fails here with a ClassCastException.
                AbstractTable table = ((ConsistencyCheck)object).getAssociatedTable();
                if (table != null) {
                    // A check with no associated table is compared using the empty name.
                    // StringUtils.equals also accepts a null name.
                    inname = table.getName();
                }
                // This match uses the check's own associated table, not _convertor.getTableName.
                // The two must agree, or a table page misses checks that the index links to it.
                return StringUtils.equals(inname, name);
            }
        });
    }

    private Collection getChecksOfTypes(final T type) {
        return CollectionUtils.select(_checks, new Predicate()  {
            public boolean evaluate(Object object) {
              if (object == null) {
                  return false;
              }
              T intype = _convertor.getType((C) object);
              // getType must return a non-null value for every check in the list, since equals is
              // called on it.
              return intype.equals(type);
            }
        });
    }

    private void printFile(String fileName, Collection<C> checks, boolean mainPage) throws IOException {
        HTMLPagePrinter printer = new HTMLPagePrinter(getReportName(), fileName, _directory);
        populatePrinter(printer, checks, mainPage);
    }


    // Must be implemented by subclasses
    protected abstract String getReportName();

    private void populatePrinter(HTMLPagePrinter printer, Collection<C> checks, boolean mainPage) throws IOException {
        if (mainPage) {
            // The index page gets the report heading. Every other page gets a link back up to
            // index.html instead.
            printer.addChild(new HTMLContentPrinter(getReportName()).withTag("H1"));
        }
        else {
            printer.addChild(new LinkPrinter("index.html", "Up to main page"));
        }
        TablePrinter table = getSetupTable();
        populateData(checks, table);

        printer.addChild(table);


        printer.print();
    }

    private void populateData(Collection<C> checks, TablePrinter table) throws IOException {
        // We need a call count for print file names
        Histogram checkCount = new Histogram();

        // key is the row number within this page and starts at 0. It is not a stable id across
        // pages.
        int key = 0;
        for (C check : checks) {
            if (check == null) {
                continue;
            }
            String tableName = _convertor.getTableName(check);
            T checkType = _convertor.getType(check);
            String checkName = _convertor.getTypeName(checkType);
            String checkDescription = _convertor.getDescription(check);
            String sqlString = _convertor.getCommand(check);
            String queryToIdentifyRows = _convertor.getQueryToIdentifyRows(check);
            MultiKey checkKey = new MultiKey(tableName, checkName);
            checkCount.increment(checkKey);
            // disamb is the running count for this (table, check name) pair. Two checks sharing
            // both get different suffixes and so different sub-page files. When each page lists
            // the checks of a pair in the same order, a check gets the same file on every page and
            // that file is simply rewritten.
            int disamb = checkCount.getEntry(checkKey).value();

            // A blank command means no additional file.
            if (! StringUtils.isBlank(sqlString)) {
                HTMLPagePrinter subPage = setupSQLCommandFile(tableName, checkName, checkDescription, disamb,
                        new SQLPrettyishPrinter(sqlString, true).print(),
                        ((!StringUtils.isBlank(queryToIdentifyRows)) ? (new SQLPrettyishPrinter(queryToIdentifyRows, true).print()) : null));
                subPage.print();


                String sql = _convertor.getCommand(check);
                // The table cell shows the raw command shortened to at most 300 characters,
                // including the ellipsis. The full formatted text lives on the sub page.
                sql = StringUtils.abbreviate(sql, 300);

                table.addCells(Integer.toString(key),
                        new LinkPrinter(getTableFilename(tableName), tableName),
                        new LinkPrinter(getCheckTypeFilename(checkName), checkName),
                        checkDescription,
                        new LinkPrinter(subPage.getFilename(), sql));

                // The query column exists only when the convertor asks for it, matching the extra
                // column added in getSetupTable.
                if (_convertor.includeQueryToIdentifyRows()) {
                    if (queryToIdentifyRows != null) {
                        table.addCells(Integer.toString(key), new LinkPrinter(subPage.getFilename(), StringUtils.abbreviate(queryToIdentifyRows, 300)));
                    }
                    else {
                        table.addCells(Integer.toString(key), (Comparable) null);
                    }
                }
            }
            //if the command is blank add empty strings to the rows
            else {
                table.addCells(Integer.toString(key),
                        new LinkPrinter(getTableFilename(tableName), tableName),
                        new LinkPrinter(getCheckTypeFilename(checkName), checkName),
                        checkDescription,
                        "");
                if (_convertor.includeQueryToIdentifyRows()) {
                    table.addCells(Integer.toString(key), "");
                }
            }
            key++;
        }
    }

    private TablePrinter getSetupTable() {
        // The column set depends on includeQueryToIdentifyRows, so each row must supply cells for
        // the same columns.
        TablePrinter table = new TablePrinter(getReportName());

        table.addColumn(new CellPrinter("Table name"),
                new CellPrinter("Check name"),
                new CellPrinter("Description"),
                new CellPrinter("SQLString").withoutEscapingContents());
        if (_convertor.includeQueryToIdentifyRows()) {
            table.addColumn(new CellPrinter("Query to identify rows").withoutEscapingContents());
        }

        return table;
    }

    private HTMLPagePrinter setupSQLCommandFile(String tableName, String checkName, String description, int disamb, String sqlString, String queryToIdentifyRows) throws IOException {
        // For example, table "T", check "C" and count 2 give "T_C_2.html" before encoding. Links
        // use the printer's getFilename, so they follow the encoded name.
        String fileName = tableName + '_' + checkName + '_' + disamb + ".html";
        String encodedFileName = ZipUtil.encodeFileName(fileName);

        HTMLPagePrinter subPagePrinter = new HTMLPagePrinter(checkName + " for " + tableName, encodedFileName, _directory);
        // Sub pages link back to the index, not to the table or type page they were reached from.
        subPagePrinter.addChild(new LinkPrinter("index.html", "Up to checks"));
        subPagePrinter.addChild(new HTMLContentPrinter(description).withTag("H3"));

        subPagePrinter.addChild(new HTMLContentPrinter(sqlString));

        if (!StringUtils.isBlank(queryToIdentifyRows)) {
            subPagePrinter.addChild(new HTMLContentPrinter("Query to Identify Rows").withTag("H3"));
            subPagePrinter.addChild(new HTMLContentPrinter(queryToIdentifyRows));
        }
        return subPagePrinter;
    }


    /**
     * This is a non-static inner class, so each convertor belongs to an enclosing printer. Its C
     * and T are separate type parameters that hide the outer ones.
     */
    protected abstract class PrintConvertor<C, T> {

        public PrintConvertor() {}

        public abstract T getType(C check);
        public abstract String getTypeName(T type);
        public abstract String getTableName(C check);
        public abstract String getDescription(C check);
        public abstract String getCommand(C check);
        public abstract String getQueryToIdentifyRows(C check);
        public abstract boolean includeQueryToIdentifyRows();
    }
}
