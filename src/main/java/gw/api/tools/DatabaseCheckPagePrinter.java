/*
 * Writes a linked set of HTML report pages for a list of consistency checks into a given
 * directory. Subclasses supply the report name, the file names for table and check-type pages,
 * default checks for when none are given, and a PrintConvertor that pulls table, type, description
 * and SQL out of each check. The constructor fixes the check list and collects the distinct tables
 * and types. print then writes the index page, one page per table and one per type, and every
 * listing of a check with SQL also writes that check's own SQL page. Null entries in the list are
 * skipped throughout.
 */
package gw.api.tools;

import com.elnovio.commons.Histogram;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLContentPrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLPagePrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.html.LinkPrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.sql.SQLPrettyPrinterFactory;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.web.util.report.CellPrinter;
import com.elnovio.pl.web.util.report.TablePrinter;

import gw.api.database.ConsistencyCheck;
import org.apache.commons.collections.keyvalue.MultiKey;
import gw.pl.util.FileUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.sf.cotta.TDirectory;

import org.apache.commons.lang.StringUtils;

/**
 * Prints HTML report pages for a list of database checks: an index page with all checks,
 * plus one page per table and one page per check type.
 */
abstract class DatabaseCheckPagePrinter<C extends ConsistencyCheck, T> implements PagePrinter {

  private final List<C> _checks;
  private final TDirectory _directory;
  private final PrintConvertor _convertor;
  private final Set<T> _representedTypes;
  private final Set<String> _tableNames;


  /**
   * createConvertor and, for a null list, getDefaultChecks run inside this constructor, before any
   * subclass field initializers run. Implementations must therefore not rely on subclass instance
   * fields. calculateSets must come after the convertor is created because it uses it.
   */
  protected DatabaseCheckPagePrinter(List<C> checks, TDirectory directory) {
    if (checks == null) {
      _checks = getDefaultChecks();
    } else {
      _checks = checks;
    }
    this._directory = directory;
    _convertor = createConvertor();
    _representedTypes = new HashSet<T>();
    _tableNames = new HashSet<String>();

    calculateSets();
  }

  protected abstract PrintConvertor createConvertor();
  /**
   * Extracts the printable properties of a check.
   */
  protected abstract class PrintConvertor {
    public PrintConvertor() {}

    public abstract T getType(C check);
    public abstract String getTypeName(T type);
    public abstract String getTableName(C check);
    public abstract String getDescription(C check);
    public abstract String getCommand(C check);
    public abstract String getQueryToIdentifyRows(C check);
    public abstract boolean includeQueryToIdentifyRows();
  }


  /**
   * Gathers the distinct types and table names once, so print writes exactly one page per distinct
   * value; the sets drop duplicates.
   */
  private void calculateSets() {
    for (C check : _checks) {
      if (check != null) {
        _representedTypes.add(_convertor.getType(check));
        _tableNames.add(_convertor.getTableName(check));
      }
    }
  }

  @Override
  public void print() throws IOException {
    //First of all, print the index-file - I.e. all tests in 1 table
    printFile("index.html", _checks, true);

    //Then print the tables
    for (String name : _tableNames) {
      // Table and type pages link back to the index by the fixed name index.html, so the index
      // must keep that name.
      printFile(getTableFilename(name), getChecksOfTableName(name), false);
    }

    for (T type : _representedTypes) {
      printFile(getCheckTypeFilename(_convertor.getTypeName(type)), getChecksOfTypes(type), false);
    }
  }

  /**
   * Matches on the name of the check's associated table, using an empty string when it has none,
   * rather than on the convertor's table name.
   */
  private Collection<C> getChecksOfTableName(final String name) {
    return _checks.stream().filter(object -> {
      if (object == null) {
        return false;
      }
      String inname = "";
      AbstractTable table = object.getAssociatedTable();
      if (table != null) {
        inname = table.getName();
      }
      return StringUtils.equals(inname, name);
    }).collect(Collectors.toList());
  }

  /**
   * Groups by equals on the convertor's type, so T needs a meaningful equals, and hashCode for the
   * set built in calculateSets.
   */
  private Collection<C> getChecksOfTypes(final T type) {
    return _checks.stream().filter(object -> {
      if (object == null) {
        return false;
      }
      T intype = _convertor.getType(object);
      return intype.equals(type);
    }).collect(Collectors.toList());
  }

  private void printFile(String fileName, final Collection<C> checks, final boolean mainPage) throws IOException {
    HTMLPagePrinter printer = new HTMLPagePrinter(getReportName(), fileName, _directory);

    populatePrinter(printer, checks, mainPage);
  }

  /**
   * The index page gets a heading and every other page gets an up link to index.html. The columns
   * come from getSetupTable, and each row added in populateData must match that column count.
   */
  private void populatePrinter(HTMLPagePrinter printer, Collection<C> checks, boolean mainPage) throws IOException {
    if (mainPage) {
      printer.addChild(new HTMLContentPrinter(getReportName()).withTag("H1"));
    } else {
      printer.addChild(new LinkPrinter("index.html", "Up to main page"));
    }
    TablePrinter table = getSetupTable();
    populateData(checks, table);

    printer.addChild(table);
    printer.print();

  }

  /**
   * The key is the row index and advances only for non-null checks. The histogram counts checks
   * per table name and check name pair, and the count after incrementing becomes part of the
   * sub-page file name. A second check of the same kind on the same table thus gets a count one
   * higher and a different file.
   */
  private void populateData(Collection<C> checks, TablePrinter table) throws IOException {
    Histogram<MultiKey> checkCount = new Histogram<MultiKey>();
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
      int disamb;
      MultiKey checkKey;

      checkKey = new MultiKey(tableName, checkName);
      checkCount.increment(checkKey);
      disamb = checkCount.getEntry(checkKey).value();

      // A check with non-blank SQL gets its own page with the full pretty-printed SQL. Its row
      // shows the SQL cut to 300 characters, as a link to that page.
      if (!StringUtils.isBlank(sqlString)) {
        HTMLPagePrinter subPage = setupSQLCommandFile(tableName, checkName, checkDescription, disamb,
                SQLPrettyPrinterFactory.getSQLPrettyPrinter().printText(sqlString, true),
                (StringUtils.isBlank(queryToIdentifyRows)) ? null :
                        SQLPrettyPrinterFactory.getSQLPrettyPrinter().printText(queryToIdentifyRows, true));
        subPage.print();

        String sql = _convertor.getCommand(check);
        sql = StringUtils.abbreviate(sql, 300);

        table.addCells(key,
                new LinkPrinter(getTableFilename(tableName), tableName),
                new LinkPrinter(getCheckTypeFilename(checkName), checkName),
                checkDescription,
                new LinkPrinter(subPage.getFilename(), sql));
        // The extra cell keeps the row aligned with the optional query column: it holds a link
        // when a query exists, otherwise a null cell.
        if (_convertor.includeQueryToIdentifyRows()) {
          if (queryToIdentifyRows != null) {
            table.addCells(key, new LinkPrinter(subPage.getFilename(),
                    StringUtils.abbreviate(queryToIdentifyRows, 300)));
          } else {
            table.addCells(key,  (Comparable) null);
          }
        }
      } else {
        // Without SQL no sub-page is written. Blank cells fill the SQL position and, when the
        // column is shown, the query position.
        table.addCells(key,
                new LinkPrinter(getTableFilename(tableName), tableName),
                new LinkPrinter(getCheckTypeFilename(checkName), checkName),
                checkDescription, "");
        if (_convertor.includeQueryToIdentifyRows()) {
          table.addCells(key, "");
        }
      }
      key++;
    }

  }

  /**
   * Four fixed columns, plus a fifth for the row-identifying query when the convertor asks for it.
   * The SQL columns are added without escaping their contents.
   */
  private TablePrinter getSetupTable() {
    TablePrinter table = new TablePrinter(getReportName());
    table.addColumn(
            new CellPrinter("Table name"),
            new CellPrinter("Check name"),
            new CellPrinter("Description"),
            new CellPrinter("SQLString").withoutEscapingContents());
    if (_convertor.includeQueryToIdentifyRows()) {
      table.addColumn(
              new CellPrinter("Query to identify rows").withoutEscapingContents());
    }
    return table;
  }

  private HTMLPagePrinter setupSQLCommandFile(final String tableName, final String checkName,
                                              final String description, int disamb, final String sqlString,
                                              String queryToIdentifyRows)
          throws IOException {

    // The file name joins table, check name and count with underscores, for example
    // ACC_NullCheck_2.html, and is then passed through FileUtil.encodeFileName.
    String fileName = tableName + '_' + checkName + '_' + disamb + ".html";
    String encodedFileName = FileUtil.encodeFileName(fileName);
    HTMLPagePrinter subPagePrinter = new HTMLPagePrinter(checkName + " for " + tableName, encodedFileName, _directory);
    subPagePrinter.addChild(new LinkPrinter("index.html", "Up to checks"));
    subPagePrinter.addChild(new HTMLContentPrinter(description).withTag("H3"));
    subPagePrinter.addChild(new HTMLContentPrinter(sqlString));
    if (!StringUtils.isBlank(queryToIdentifyRows)) {
      subPagePrinter.addChild(new HTMLContentPrinter("Query to Identify Rows").withTag("H3"));
      subPagePrinter.addChild(new HTMLContentPrinter(queryToIdentifyRows));
    }

    return subPagePrinter;
  }


  protected abstract String getReportName();

  /**
   * Must return the same name for the same input across calls, since rows link to these names and
   * print writes the pages under them.
   */
  protected abstract String getCheckTypeFilename(String checkName);

  protected abstract String getTableFilename(String tableName);

  protected abstract List<C> getDefaultChecks();

}
