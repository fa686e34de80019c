/*
 * Runs one loader integrity check against a staging table. A compound SQL select body is wrapped
 * in a COUNT query, and if it matches any rows, one LoadError row describing the check is
 * inserted, plus one LoadErrorRow per matching staging row. Optional simple select bodies split
 * the compound check; when they exist, each one is counted and recorded separately, and
 * matchesLoadError recognises errors produced by any of them. The constructor resolves the
 * load-error tables and precomputes the insert column lists. run drives getFailureCount and wraps
 * the outcome in a DBConsistencyCheckResult. Column lists and inserted values both start with a
 * sequence-generated id only when the database supports sequences, so the two must stay in step.
 */
package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.SQLUtil;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.logging.PLLoggerCategory;

import entity.LoadError;
import entity.LoadErrorRow;

import gw.api.database.ConsistencyCheck;
import gw.api.database.WebLoaderSQLIntegrityCheck;
import gw.api.database.WebSQLIntegrityCheck;
import gw.api.database.WebStagingTable;
import gw.api.locale.DisplayKey;
import gw.api.webservice.systemTools.DBConsistencyCheckResult;
import gw.pl.util.ArgCheck;
import gw.pl.util.Assert;

import java.util.Collection;
import java.util.Collections;

import typekey.ConsistencyCheckType;
import typekey.LoadErrorType;

public class LoaderSQLIntegrityCheck implements WebLoaderSQLIntegrityCheck, ConsistencyCheck {
  /**
   * Its query text is what setWrappedQuery replaces, and what subclassMatchesLoadError compares
   * against when there are no simple checks.
   */
  protected SQLIntegrityCheck _compoundIntegrityCheck;
  /**
   * Always empty for instances built through the public constructors, because they pass no simple
   * select bodies.
   */
  private SQLIntegrityCheck[] _simpleIntegrityChecks;
  DBTable _loadErrorTable;
  DBTable _loadErrorRowTable;
  DBStagingTable _stagingTable;
  SourceColumn _errorIdColumn;
  SourceColumn _errorRowIdColumn;
  /**
   * Stored as the LoadError error message and compared by matchesLoadError; getFailureCount
   * overwrites it when the count query throws.
   */
  String _description;
  /**
   * Column lists for the two insert statements, built once in the constructor; their order must
   * match the value order in the inner class's insert builders.
   */
  String _errorInsertTargetList;
  String _errorRowInsertTargetList;
  private SourceColumn[] _errorInsertParameterTargetSCs;
  private SourceColumn[] _errorRowInsertParameterTargetSCs;
  LoadErrorType _loadErrorType;

  private Collection<? extends EntityNodeBase> _specificSubtypes = null;
  /**
   * Static, so setting it affects every instance of this class at once.
   */
  private static boolean _forceFail = false;
  private int _uniqueIdentifier;

  public LoaderSQLIntegrityCheck(DBStagingTable stagingTable, String compoundSelectBody, String description, LoadErrorType loadErrorType) {
    this(stagingTable, compoundSelectBody, new String[0], description, loadErrorType, Collections.< EntityNodeBase>emptySet());
  }

  public LoaderSQLIntegrityCheck(DBStagingTable stagingTable, String compoundSelectBody, String description, LoadErrorType loadErrorType, Collection<? extends EntityNodeBase> specificSubtypes) {
    this(stagingTable, compoundSelectBody, new String[0], description, loadErrorType, specificSubtypes);
  }

  /**
   * The load-error tables must be resolved before the target lists are built, because the builders
   * read _loadErrorTable and _loadErrorRowTable.
   */
  LoaderSQLIntegrityCheck(DBStagingTable stagingTable, String compoundSelectBody, String[] simpleSelectBodies, String description, LoadErrorType loadErrorType, Collection<? extends EntityNodeBase> specificSubtypes) {
    ArgCheck.nonNull(stagingTable, "stagingTable");
    _loadErrorTable = stagingTable.getDataModel().getDBTable(LoadError.TYPE.get());
    _loadErrorRowTable = stagingTable.getDataModel().getDBTable(LoadErrorRow.TYPE.get());
    _stagingTable = stagingTable;
    _description = description;
    _loadErrorType = loadErrorType;
    // Column names are lower-cased before the physical-column lookup.
    _errorIdColumn = _loadErrorTable.getPhysicalColumn(DBColumnMetadata.getColumn(LoadError.ERRORID_PROP.get()).getColumnName().toLowerCase());
    _errorRowIdColumn = _loadErrorRowTable.getPhysicalColumn(DBColumnMetadata.getColumn(LoadErrorRow.ERRORROWID_PROP.get()).getColumnName().toLowerCase());
    _specificSubtypes = specificSubtypes;
    buildErrorInsertTargetList();
    buildErrorRowInsertTargetList();
    // The inner checks read this object's fields when they insert, so they see later changes to
    // _description.
    _compoundIntegrityCheck = new SQLIntegrityCheck(compoundSelectBody);
    _simpleIntegrityChecks = new SQLIntegrityCheck[simpleSelectBodies.length];
    for (int ctr = 0; ctr < _simpleIntegrityChecks.length; ctr++)
      _simpleIntegrityChecks[ctr] = new SQLIntegrityCheck(simpleSelectBodies[ctr]);
  }

  public String getFingerprint() {
    return null;
  }

  /*
   * -------------------------- internal check data access ---------------------------
   */

  public String getWrappedQuery() {
    // Returns the COUNT wrapper query, not the raw select body.
    return _compoundIntegrityCheck.getIntegrityCheckQuery();
  }

  /**
   * Only the count query changes; the LoadErrorRow insert still appends the original select body,
   * and subclassMatchesLoadError compares against the new text.
   */
  public void setWrappedQuery(String newWrappedQuery) {
    _compoundIntegrityCheck.setIntegrityCheckQuery(newWrappedQuery);
  }

  public String getWrappedDescription() {
    return _description;
  }

  public WebSQLIntegrityCheck getCompoundIntegrityCheck() {
    return _compoundIntegrityCheck;
  }

  public WebSQLIntegrityCheck[] getSimpleIntegrityChecks() {
    return _simpleIntegrityChecks;
  }

  /*
   * -------------------------- overrides --------------------------
   */

  protected boolean subclassMatchesLoadError(LoadError loadError) {
    // With simple checks present, a LoadError matches if its stored query equals any simple
    // check's count query, because getFailureCount records errors per simple check.
    if (_simpleIntegrityChecks.length > 0) {
      for (SQLIntegrityCheck simpleIntegrityCheck : _simpleIntegrityChecks)
        if (simpleIntegrityCheck.getIntegrityCheckQuery().equals(loadError.getQuery()))
          return true;
      return false;
    }
    else
      return _compoundIntegrityCheck.getIntegrityCheckQuery().equals(loadError.getQuery());
  }

  /**
   * Quoted as a SQL string literal so the staging table's name can be selected as the TableName
   * value.
   */
  private String getNameColumnValueForSelectList() {
    return "'" + _stagingTable.getName() + "'";
  }

  /**
   * Qualified with the staging table's name, so the select body must reference that table under
   * its own name for the error-row insert to resolve.
   */
  protected String getRowNumberColumnValueForSelectList() {
    return _stagingTable.getName() + "." + DBColumnMetadata.getColumn(LoadErrorRow.ROWNUMBER_PROP.get()).getColumnName();
  }

  protected String getLUWIDColumnValueForSelectList() {
    return _stagingTable.getName() + "." + DBColumnMetadata.getColumn(LoadErrorRow.LUWID_PROP.get()).getColumnName();
  }

  /**
   * Counts matches with the compound query, and on failure records load errors and returns the
   * number of error rows written rather than the raw count.
   */
  protected int getFailureCount() {
    Integer numCompoundMatches;
    try {
      numCompoundMatches = DatabaseDependencies.getDatabaseAccessor().selectInteger(_compoundIntegrityCheck.getIntegrityCheckQuery());
    }
    catch (DBException dbe) {
      // Replaces the description with the database cause, so the LoadError written next carries
      // that message.
      _description = DisplayKey.get("Java.DBCheck.CauseFromDBException", dbe.getCause().toString());
      // Writes only the LoadError row; no LoadErrorRow rows are added because the count never
      // completed.
      _compoundIntegrityCheck.insertSelectIntoLoadErrorOnly();
      throw dbe;
    }
    boolean succeeded = numCompoundMatches.intValue() == 0;
    // Forced failure pretends exactly one row matched, even when the count was zero.
    if (getForceFail()) {
      succeeded = false;
      numCompoundMatches = 1;
    }

    if (succeeded)
      return 0;

    // Without simple checks, the compound check records its own errors.
    if (_simpleIntegrityChecks.length == 0)
      return _compoundIntegrityCheck.insertSelectIntoLoadErrors(numCompoundMatches);

    int sumMatches = 0;
    for (SQLIntegrityCheck simpleIntegrityCheck : _simpleIntegrityChecks) {
      Integer numSimpleMatches = DatabaseDependencies.getDatabaseAccessor().selectInteger(simpleIntegrityCheck.getIntegrityCheckQuery());
      // Simple checks that matched nothing write no LoadError row.
      if (numSimpleMatches.intValue() != 0)
        sumMatches += simpleIntegrityCheck.insertSelectIntoLoadErrors(numSimpleMatches);
    }
    // Example: a compound count of 5 with simple counts of 3 and 4 gives a sum of 7, which passes.
    // The conditional passes null when the counts agree and a message otherwise. Under forced
    // failure, the assertion is skipped and the sum is raised by one so the result is never zero.
    if (!getForceFail()) {
      Assert.check((numCompoundMatches.intValue() <= sumMatches) ? null : "Number of matches on compound integrity check (" + numCompoundMatches + ") expected to be <= sum of matches on simple integrity checks ("+ sumMatches +")");
}
    else
      sumMatches++;

    return sumMatches;
  }

  /**
   * Times getFailureCount and converts its outcome into a result; zero failures means success.
   */
  public DBConsistencyCheckResult run() {
    long startTime = System.currentTimeMillis();
    int numFailures;
    try {
      numFailures = getFailureCount();
    }
    catch (DBException e) {
      // With forced failure, database errors propagate instead of becoming a failed result.
      if (getForceFail())
        throw e;
      else {
        String msg = "Exception running consistency check";
        PLLoggerCategory.SERVER_DATABASE.error(msg, e);
        long endTime = System.currentTimeMillis();
        // Reports the exception as one failure, with the elapsed time up to the catch.
        return new DBConsistencyCheckResult(e.getMessage(), 0, "getFailureCount()", false, 1, msg + ", " + e.getMessage(), endTime - startTime);
      }
    }
    long endTime = System.currentTimeMillis();
    boolean succeeded = numFailures == 0;
    String failureDescription = succeeded ? "" : "Query expected to return 0 rows.";
    return new DBConsistencyCheckResult(this.getDescription(), 0, this.getDescription(), succeeded, numFailures, failureDescription, endTime - startTime);
  }

  public AbstractTable getAssociatedTable() {
    return _stagingTable;
  }

  public ConsistencyCheckType getConsistencyCheckType() {
    return null;
  }

  public Collection<? extends EntityNodeBase> getSpecificSubtypes() {
    return _specificSubtypes;
  }

  public LoadErrorType getLoadErrorType() {
    return _loadErrorType;
  }

  public String getDescription() {
    return _description;
  }

  public void setUniqueIdentifier(int uniqueIdentifier) {
    _uniqueIdentifier = uniqueIdentifier;
  }

  public int getUniqueIdentifier() {
    return _uniqueIdentifier;
  }

  public String getQueryToIdentifyRows() {
    return "";
  }

  public String getSqlString() {
    return null;
  }

  public WebStagingTable getStagingTable() {
    return this._stagingTable;
  }

  /**
   * Describes the insert column lists rather than SQL text, since getSqlString returns null.
   */
  public String getCheckCommand() {
    return "Error insert target list: " + _errorInsertTargetList + "\nError row insert target list: " + _errorRowInsertTargetList;
  }

  /**
   * Type, table name and message are compared first; only then is the stored query checked,
   * through subclassMatchesLoadError.
   */
  public boolean matchesLoadError(LoadError loadError) {
    if (!loadError.getLoadErrorType().equals(_loadErrorType))
      return false;
    if (!loadError.getTableName().equals(_stagingTable.getName()))
      return false;
    if (!loadError.getErrorMessage().equals(_description))
      return false;
    return subclassMatchesLoadError(loadError);
  }

  /**
   * Builds a plain VALUES insert that needs no instance. Unlike the inner builder, it writes the
   * load error type as a typekey SQL literal and escapes each string, writing null unquoted.
   */
  public static String buildInsertIntoErrorTable(DBTable loadErrorTable, String tableName, String errorMessage, String query, LoadErrorType loadErrorType) {
    StringBuilder sb = new StringBuilder();
    String prefix;
    // The id value is present exactly when getErrorInsertTargetList adds the id column, so columns
    // and values line up.
    if (!useSequences())
      prefix = "";
    else
    {
      DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
      SourceColumn errorIdColumn = loadErrorTable.getPhysicalColumn(DBColumnMetadata.getColumn(LoadError.ERRORID_PROP.get()).getColumnName().toLowerCase());
      prefix = dbSupport.getNextSequenceValue(errorIdColumn.getSequence().getName())+", ";
    }
    sb.append(" INSERT INTO ").append(loadErrorTable.getName()).
      append(" (").append(getErrorInsertTargetList(loadErrorTable)).append(") VALUES (").
      append(prefix).
      append(escapeStringValue(tableName)).append(", ").
      append(escapeStringValue(errorMessage)).append(", ").
      append(escapeStringValue(query)).append(", ").
      append(PLDataTypes.typekey().asPersistentDataType().toSqlLiteral(loadErrorType)).append(")");
    return sb.toString();
  }

  /*
   * -------------------------- static helpers ---------------------------
   */

  public static void setForceFail(boolean forceFail) {
    _forceFail = forceFail;
  }

  public static boolean getForceFail() {
    return _forceFail;
  }

  /**
   * A null value becomes the bare SQL keyword null; anything else is escaped and single-quoted.
   */
  private static String escapeStringValue(String value) {
    return value == null ? "null" : ("'" + SQLUtil.escapeSqlString(value) + "'");
  }

  /**
   * Looks up the physical columns for the message, query and type fields alongside the shared
   * column list.
   */
  private void buildErrorInsertTargetList() {
    String[] PARAMETER_FIELD_NAMES = {
      DBColumnMetadata.getColumn(LoadError.ERRORMESSAGE_PROP.get()).getColumnName(),
      DBColumnMetadata.getColumn(LoadError.QUERY_PROP.get()).getColumnName(),
      DBColumnMetadata.getColumn(LoadError.LOADERRORTYPE_PROP.get()).getColumnName()
    };

    _errorInsertTargetList = getErrorInsertTargetList(_loadErrorTable);
    _errorInsertParameterTargetSCs = new SourceColumn[PARAMETER_FIELD_NAMES.length];
    for (int index = 0; index < PARAMETER_FIELD_NAMES.length; index++)
      _errorInsertParameterTargetSCs[index] = _loadErrorTable.getPhysicalColumn(PARAMETER_FIELD_NAMES[index]);
  }

  private static String getErrorInsertTargetList(DBTable loadErrorTable) {
    StringBuilder sb = new StringBuilder();
    if (useSequences())
      sb.append(loadErrorTable.getPhysicalColumn(DBColumnMetadata.getColumn(LoadError.ERRORID_PROP.get()).getColumnName().toLowerCase()).getName()).append(", ");
    // Fixed column names follow the optional id, in the order both insert builders emit values.
    sb.append("TableName, ErrorMessage, Query, LoadErrorType");
    return sb.toString();
  }

  private void buildErrorRowInsertTargetList() {
    _errorRowInsertTargetList = getErrorRowInsertTargetList(_loadErrorRowTable);
    _errorInsertParameterTargetSCs = _errorRowInsertParameterTargetSCs;
  }

  private static String getErrorRowInsertTargetList(DBTable loadErrorRowTable) {
    StringBuilder sb = new StringBuilder();
    if (useSequences())
      sb.append(loadErrorRowTable.getPhysicalColumn(DBColumnMetadata.getColumn(LoadErrorRow.ERRORROWID_PROP.get()).getColumnName().toLowerCase()).getName()).append(", ");
    // The error-row list is the optional row id, the parent error id, RowNumber, then LUWID,
    // matching the SELECT list built in buildInsertSelectIntoLoadErrorRowTable.
    sb.append(loadErrorRowTable.getPhysicalColumn(DBColumnMetadata.getColumn(LoadErrorRow.ERRORID_PROP.get()).getColumnName().toLowerCase()).getName()).append(", ");
    sb.append("RowNumber, LUWID");
    return sb.toString();
  }

  /**
   * Decides whether ids are supplied from a sequence in both the column lists and the inserted
   * values.
   */
  private static boolean useSequences() {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsSequences();
  }

  /*
   * -------------------------- INNER CLASS: SQLIntegrityCheck ---------------------------
   */

  public class SQLIntegrityCheck implements WebSQLIntegrityCheck {
    /**
     * One check: the raw select body plus a COUNT query wrapped around it.
     */
    private String _selectBody;
    private String _integrityCheckQuery;

    public SQLIntegrityCheck(String selectBody) {
      _selectBody = selectBody;
      // Example: the body "FROM T WHERE X IS NULL" becomes "SELECT COUNT(*) FROM (SELECT 1 as one
      // FROM T WHERE X IS NULL) a".
      _integrityCheckQuery = "SELECT COUNT(*) FROM (SELECT 1 as one " + selectBody + ") a";
    }

    public String getSelectBody() {
      return _selectBody;
    }

    public String getIntegrityCheckQuery() {
      return _integrityCheckQuery;
    }

    public void setIntegrityCheckQuery(String newIntegrityCheckQuery) {
      _integrityCheckQuery = newIntegrityCheckQuery;
    }

    /**
     * Inserts one LoadError row, then one LoadErrorRow per row matched by the select body, and
     * returns the number of error rows inserted.
     */
    int insertSelectIntoLoadErrors(int numMatches) {
      String errorSQL = buildInsertSelectIntoLoadErrorTable(); // puts a row in the LoadErrorTable
      int numInserts = DatabaseDependencies.getDatabaseAccessor().update(errorSQL);
      if (numInserts != 1)
        Assert.check("Expected 1 insert into load error table, but got " + numInserts);
      // This is built only after the LoadError insert has run, because it reads the error-id
      // sequence's last value to link the rows to that error.
      String errorRowSQL = buildInsertSelectIntoLoadErrorRowTable(); // puts rows in LoadErrorRowTable
      numInserts = DatabaseDependencies.getDatabaseAccessor().update(errorRowSQL);
      // Under forced failure, the counts may legitimately differ, for example a forced count of 1
      // when the body matches no rows.
      if (numInserts != numMatches && ! getForceFail())
        Assert.check("Number of failures, " + numMatches + ", expected to equal number of rows inserted into error table, " + numInserts + "\nerrorSQL = " + errorSQL + "\nerrorRowSQL = " + errorRowSQL);
      return numInserts;
    }

    int insertSelectIntoLoadErrorOnly() {
      String errorSQL = buildInsertSelectIntoLoadErrorTable(); // puts a row in the LoadErrorTable
      int numInserts = DatabaseDependencies.getDatabaseAccessor().update(errorSQL);
      if (numInserts != 1)
        Assert.check("Expected 1 insert into load error table, but got " + numInserts);
      return numInserts;
    }

    private boolean useSequences() {
      return DatabaseDependencies.getDatabase().getDBCatalogSupport().supportsSequences();
    }

    private String buildInsertSelectIntoLoadErrorTable() {
      DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
      String prefix;
      if (!useSequences())
        prefix = "";
      else
        prefix = dbSupport.getNextSequenceValue(_errorIdColumn.getSequence().getName()) + ", ";

      String escapedDescription = SQLUtil.escapeSqlString(_description);
      String escapedQuery = SQLUtil.escapeSqlString(getIntegrityCheckQuery());
      // Uses the numeric typekey id here, unlike the static builder, which emits a typekey
      // literal.
      int loadErrorTypeID = DatabaseDependencies.getDatabase().getTypeKeyIDResolver().getTypeKeyID(_loadErrorType);

      StringBuilder insertSB = new StringBuilder();
      StringBuilder selectSB = new StringBuilder();

      insertSB.
        append("INSERT INTO ").append(_loadErrorTable.getName()).append("(").append(_errorInsertTargetList).append(") ");

      selectSB.
        append(prefix).
        append(getNameColumnValueForSelectList()).append(", '").
        append(escapedDescription).append("', '").
        append(escapedQuery).append("', ").
        append(loadErrorTypeID);

      // The database support wraps the constant select list in a one-row SELECT suited to its
      // dialect.
      insertSB.append(dbSupport.getSelectConstantFromOneRowSQL(selectSB.toString()));

      return insertSB.toString();
    }

    private String buildInsertSelectIntoLoadErrorRowTable() {
      DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
      String prefix;
      if (!useSequences())
        prefix = "";
      else
        prefix = dbSupport.getNextSequenceValue(_errorRowIdColumn.getSequence().getName()) + ", ";

      // The new LoadError row's id, taken from the last value of its sequence.
      Integer errorID = dbSupport.getLastSequenceValue(_errorIdColumn);
      StringBuilder sb = new StringBuilder();
      // Reuses the select body so each matching staging row yields one inserted row, giving the
      // count compared against numMatches.
      sb.
        append("INSERT INTO ").append(_loadErrorRowTable.getName()).append("(").append(_errorRowInsertTargetList).append(") SELECT ").
        append(prefix).append(errorID).append(", ").
        append(getRowNumberColumnValueForSelectList()).append(", ").
        append(getLUWIDColumnValueForSelectList()).append(" ").
        append(getSelectBody());

      return sb.toString();
    }
  }
}
