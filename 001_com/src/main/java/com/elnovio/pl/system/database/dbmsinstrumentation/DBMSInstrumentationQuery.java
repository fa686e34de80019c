/*
 * Describes one instrumentation query over a performance view and produces both its SQL text and
 * the HTML table header around its results. The constructor stores the column metadata, the
 * patterns and the row limit, and derives one value class per base result column. getQuery loads
 * the SQL template that the functionality name and the group choose, then passes it with the sum
 * column, divisor, units, patterns and schema name to OracleInstrumentationQueryHelper to build
 * the final query. setGroup must be called before getQuery, because the template name is read from
 * the group. displayHeader opens a table that only displayFooter closes.
 */
package com.elnovio.pl.system.database.dbmsinstrumentation;

import com.elnovio.modules.file.VirtualDirectory;
import com.elnovio.pl.config.PLConfigResourceKeys;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.web.util.report.HTMLContentPrinter;
import com.elnovio.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.Set;

/**
 * Class for querying a dynamic performance view with resultset metadata in a table
 */
public class DBMSInstrumentationQuery {

  /**
   * Stays null until setGroup is called, and getReaderForScript dereferences it, so calling
   * getQuery first throws a NullPointerException.
   */
  private DBMSInstrumentationQueryGroup _group;
  private OracleInstrumentationContextBase _context;
  private DBMSInstrumentationQueryInfo _queryInfo;
  /**
   * Read once from the context in the constructor, so later changes to the context's limit do not
   * reach this query.
   */
  private int _maxRows;
  private String[] _queryDescription;
  private String _resultsDescription;
  private boolean _returnsIDValue;
  private boolean _getResultsByExecution;
  /**
   * Base metadata defines the value classes of the result row, while the extended metadata defines
   * the header columns that displayHeader writes.
   */
  private DBMSInstrumentationQueryResultColumnMetadata[] _baseRCMetadata;
  private DBMSInstrumentationQueryResultColumnMetadata[] _extendedRCMetadata;
  /**
   * Parallel to _baseRCMetadata: entry i holds the value class of base column i.
   */
  private Class[] _classes;
  /**
   * Used both as an index into each row's cell array and as the header position that gets no units
   * or by-execution suffix.
   */
  private int _idValueColumn;
  private String _likePattern;
  private String _planPattern;
  private String _planOptionsPattern;
  /**
   * Stays false unless at least one base column's value class is BigDecimal.
   */
  private boolean _containsBigDecimalColumn;
  private OracleCommonInstrumentationSupport _oracleInstrumentationSupport;
  private String _anchor;
  private String _byExecutionAnchor;

  public DBMSInstrumentationQuery(OracleInstrumentationContextBase context,
                                  DBMSInstrumentationQueryInfo queryInfo,
                                  String[] queryDescription,
                                  String resultsDescription,
                                  boolean returnsIDValue,
                                  boolean getResultsByExecution,
                                  DBMSInstrumentationQueryResultColumnMetadata[] baseRCMetadata,
                                  DBMSInstrumentationQueryResultColumnMetadata[] extendedRCMetadata,
                                  int idValueColumn,
                                  String likePattern,
                                  String planPattern,
                                  String planOptionsPattern,
                                  OracleCommonInstrumentationSupport oracleInstrumentationSupport) {
    _context = context;
    _queryInfo = queryInfo;
    _maxRows = context.getMaxRowsForIDQueries();
    _queryDescription = queryDescription;
    _resultsDescription = resultsDescription;
    _returnsIDValue = returnsIDValue;
    _getResultsByExecution = getResultsByExecution;
    _baseRCMetadata = baseRCMetadata;
    _extendedRCMetadata = extendedRCMetadata;
    _idValueColumn = idValueColumn;
    _likePattern = likePattern;
    _planPattern = planPattern;
    _planOptionsPattern = planOptionsPattern;
    _oracleInstrumentationSupport = oracleInstrumentationSupport;
    // Sized to the base metadata. For example, three base columns whose value classes are String,
    // BigDecimal and Long give {String, BigDecimal, Long} and set _containsBigDecimalColumn to
    // true.
    _classes = new Class[baseRCMetadata.length];
    for (int ctr = 0; ctr < baseRCMetadata.length; ctr++) {
      DBMSInstrumentationQueryResultColumnMetadata instrumentationQueryResultColumnMetadata = baseRCMetadata[ctr];
      _classes[ctr] = instrumentationQueryResultColumnMetadata.getClazz().getValueClass();
      if (_classes[ctr].equals(BigDecimal.class)) {
        _containsBigDecimalColumn = true;
      }
    }
  }

  public String getAnchor() {
    return _anchor;
  }

  public void setAnchor(String anchor) {
    _anchor = anchor;
  }

  public String getByExecutionAnchor() {
    return _byExecutionAnchor;
  }

  public void setByExecutionAnchor(String byExecutionAnchor) {
    _byExecutionAnchor = byExecutionAnchor;
  }

  public int getMaxRows() {
    return _maxRows;
  }

  public String[] getQueryDescription() {
    return _queryDescription;
  }

  public String getResultsDescription() {
    return _resultsDescription;
  }

  public Class[] getClasses() {
    return _classes;
  }

  public boolean returnsIDValue() {
    return _returnsIDValue;
  }

  /**
   * Treats the array as one row's cells and adds only the cell at _idValueColumn. Repeated IDs
   * collapse in the Set, and an index past the array's end throws ArrayIndexOutOfBoundsException.
   */
  public void addIDValuesToSet(Object[] rows, Set idValueSet) {
    idValueSet.add(rows[_idValueColumn]);
  }

  public int getIdValueColumn() {
    return _idValueColumn;
  }

  public boolean getResultsByExecution() {
    return _getResultsByExecution;
  }

  public String getLikePattern() {
    return _likePattern;
  }

  public String getPlanPattern() {
    return _planPattern;
  }

  /**
   * Fetched from DatabaseDependencies on every call instead of being cached.
   */
  public String getSchemaName() {
    return DatabaseDependencies.getDatabase().getSchemaName();
  }

  public DBMSInstrumentationQueryResultColumnMetadata[] getBaseResultColumnMetadata() {
    return _baseRCMetadata;
  }

  public DBMSInstrumentationQueryResultColumnMetadata[] getExtendedResultColumnMetadata() {
    return _extendedRCMetadata;
  }

  public DBMSInstrumentationQueryGroup getGroup() {
    return _group;
  }

  public void setGroup(DBMSInstrumentationQueryGroup group) {
    _group = group;
  }

  public boolean containsBigDecimalColumn() {
    return _containsBigDecimalColumn;
  }

  /**
   * Resolves the path functionality name / template name, plus "ByExecution" when requested, plus
   * ".sql" inside the templates directory. For example, functionality F and template T with
   * byExecution true give F/TByExecution.sql. The whole file content is returned, and an
   * IOException is rethrown unchecked.
   */
  protected String getReaderForScript(boolean byExecution) {
    try {

      VirtualDirectory templatesDir = PLConfigResourceKeys.DB_TEMPLATES_DIR.getDir();
      File sqlFile = templatesDir.getFile(_oracleInstrumentationSupport.getFunctionalityName() + File.separator + _group.getTemplateName() + (byExecution ? "ByExecution" : "") + ".sql");

      return FileUtil.getContent(sqlFile);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Rereads the template on every call. The sum column and its output name come from the query
   * info, while the row limit, patterns and schema name come from this object.
   */
  public String getQuery(int divisor, String units, boolean byExecution) {
    String script = getReaderForScript(byExecution);
    return OracleInstrumentationQueryHelper.getQuery(
        _context,
        script,
        _queryInfo.getColumnToSum(),
        divisor,
        units,
        _queryInfo.getSumColumnName(),
        _maxRows,
        _likePattern,
        _planPattern,
        getSchemaName(),
        _planOptionsPattern);
  }

  public void displayHeader(PrintWriter writer, boolean byExecution, boolean withDivisor, String units) {
    // Writes a named anchor only when the anchor for the chosen mode has been set, so a null
    // anchor simply omits the anchor tag.
    if (!byExecution && _anchor != null) {
      writer.write("<a name=\"" + _anchor + "\">");
    } else if (byExecution && _byExecutionAnchor != null) {
      writer.write("<a name=\"" + _byExecutionAnchor + "\">");
    }
    String text = getResultsDescription() + (byExecution ? " by execution" : "");
    (new HTMLContentPrinter(text)).withTag("H3").print(writer);
    // The results description doubles as the table id.
    writer.println("<table class=\"sortable\" id=\"" + getResultsDescription() + "\" border=\"5\"><tr>");
    for (int i = 0; i < _extendedRCMetadata.length; i++) {
      DBMSInstrumentationQueryResultColumnMetadata rcMetadata = _extendedRCMetadata[i];
      String columnName = rcMetadata.getName();
      // The ID column keeps its plain name, and the other columns get the suffixes. For example,
      // column CPU with units ms, withDivisor and byExecution becomes "CPU(ms) by execution".
      if (i != _idValueColumn) {
        if (withDivisor) {
          columnName += "(" + units + ")";
        }
        if (byExecution) {
          columnName += " by execution";
        }
      }
      writer.print(rcMetadata.getHeaderHTML(false, columnName));
    }
    writer.println("\n</tr>");
  }

  public void displayFooter(PrintWriter writer) {
    writer.println("</table>");
  }
}
