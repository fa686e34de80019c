package com.elnovio.pl.system.database.datamodel;

import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.SQLUtil;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.staging.LoadError;
import com.elnovio.pl.system.staging.LoadErrorRow;
import com.elnovio.pl.system.typelist.tl.ConsistencyCheckType;
import com.elnovio.pl.system.typelist.tl.LoadErrorType;
import com.elnovio.util.Assert;

import gw.api.database.ConsistencyCheck;
import gw.api.database.WebLoaderSQLIntegrityCheck;
import gw.api.database.WebSQLIntegrityCheck;
import gw.api.database.WebStagingTable;
import gw.api.webservice.systemTools.DBConsistencyCheckResult;

import java.util.Collection;
import java.util.Collections;

/**
 * A loader consistency check on one staging table. A compound query counts failing rows. Only when
 * that count is nonzero are the simple queries, if any, run to record each failing row in
 * LoadError and LoadErrorRow.
 */
public class LoaderSQLIntegrityCheck
    implements WebLoaderSQLIntegrityCheck, ConsistencyCheck
{
  protected SQLIntegrityCheck _compoundIntegrityCheck;

  private SQLIntegrityCheck _simpleIntegrityChecks[];
  DBTable _loadErrorTable;
  DBTable _loadErrorRowTable;
  DBStagingTable _stagingTable;
  SourceColumn _errorIdColumn;
  SourceColumn _errorRowIdColumn;
  String _description;
  String _errorInsertTargetList;
  String _errorRowInsertTargetList;
  private SourceColumn _errorInsertParameterTargetSCs[];
  private SourceColumn _errorRowInsertParameterTargetSCs[];
  LoadErrorType _loadErrorType;
  // the specific entity subtypes this sql expression only applies to
  private Collection<? extends EntityNodeBase> _specificSubtypes = null;
  /**
   * This is static, so setting it affects every instance. While it is true, every check reports
   * failure even when its queries find nothing.
   */
  private static boolean _forceFail = false;
  private int _uniqueIdentifier;

  /**
   * Constructor, associating this integrity check with the specified file.
   * @param compoundSelectBody the SQL expressions to be SELECTed (along with 1)
   * from the file's staging table, to determine if there is a failure.
    * @param description the description of this integrity check.
   * @param loadErrorType the error type to associate with the error, if this check fails.
   * This check applies to all subtypes of the entity
   */
  public LoaderSQLIntegrityCheck(
      DBStagingTable stagingTable,
      String compoundSelectBody,
      String description,
      LoadErrorType loadErrorType)
  {
    // With no simple select bodies, the compound query alone records the errors. The empty subtype
    // set applies the check to all subtypes.
    this(
      stagingTable,
      compoundSelectBody,
      new String[0],
      description,
      loadErrorType,
      Collections.<EntityNodeBase>emptySet());
  }

    /**
     * Constructor, associating this integrity check with the specified file.
     * @param compoundSelectBody the SQL expressions to be SELECTed (along with 1)
     * from the file's staging table, to determine if there is a failure.
     * @param description the description of this integrity check.
     * @param loadErrorType the error type to associate with the error, if this check fails.
     * @param specificSubtypes the specific entity subtypes this check only applies to
     */
  public LoaderSQLIntegrityCheck(
      DBStagingTable stagingTable,
      String compoundSelectBody,
      String description,
      LoadErrorType loadErrorType,
      Collection<? extends EntityNodeBase> specificSubtypes)
  {
      this(
        stagingTable,
        compoundSelectBody,
        new String[0],
        description,
        loadErrorType,
        specificSubtypes);
  }

  /**
   * Constructor, associating this integrity check with the specified file.
   * @param compoundSelectBody the SQL expressions to be SELECTed (along with 1)
   * from the file's staging table, to determine if there is a failure.
   * @param simpleSelectBodies the SQL expressions to be SELECTed (along with 1) from the file's
   * staging table, if compoundSelectBody fails.
   * @param description the description of this integrity check.
   * @param loadErrorType the error type to associate with the error, if this check fails.
   * @param specificSubtypes the specific entity subtypes this check only applies to
   */
  LoaderSQLIntegrityCheck(
      DBStagingTable stagingTable,
      String compoundSelectBody,
      String[] simpleSelectBodies,
      String description,
      LoadErrorType loadErrorType,
      Collection<? extends EntityNodeBase> specificSubtypes)
  {
    // The error tables must be set before buildErrorInsertTargetList and
    // buildErrorRowInsertTargetList run below, since both read these fields.
    _loadErrorTable = stagingTable.getDataModel().getDBTable(LoadError.TYPE.get());
    _loadErrorRowTable = stagingTable.getDataModel().getDBTable(LoadErrorRow.TYPE.get());
    _stagingTable = stagingTable;
    _description = description;
    _loadErrorType = loadErrorType;
    _errorIdColumn = _loadErrorTable.getPhysicalColumn(
        DBColumnMetadata.getColumn(LoadError.ERRORID_PROP.get())
            .getColumnName().toLowerCase());
    _errorRowIdColumn = _loadErrorRowTable.getPhysicalColumn(
        DBColumnMetadata.getColumn(LoadErrorRow.ERRORROWID_PROP.get())
            .getColumnName().toLowerCase());
   _specificSubtypes = specificSubtypes;
    buildErrorInsertTargetList();
    buildErrorRowInsertTargetList();
    // Each body becomes SELECT COUNT(*) FROM (SELECT 1 as one <body>) a.
    _compoundIntegrityCheck = new SQLIntegrityCheck(compoundSelectBody);
    _simpleIntegrityChecks = new SQLIntegrityCheck[simpleSelectBodies.length];
    for (int ctr = 0; ctr < _simpleIntegrityChecks.length; ctr++)
    {
      _simpleIntegrityChecks[ctr] = new SQLIntegrityCheck(simpleSelectBodies[ctr]);
    }
  }

  public String getWrappedQuery()
  {
    return _compoundIntegrityCheck.getIntegrityCheckQuery();
  }

  public void setWrappedQuery(String newWrappedQuery)
  {
    _compoundIntegrityCheck.setIntegrityCheckQuery(newWrappedQuery);
  }

  public String getWrappedDescription()
  {
    return _description;
  }

  public WebSQLIntegrityCheck getCompoundIntegrityCheck()
  {
    return _compoundIntegrityCheck;
  }

  public WebSQLIntegrityCheck [] getSimpleIntegrityChecks()
  {
    return _simpleIntegrityChecks;
  }

  /**
   * Matching compares exact query text. When simple checks exist, only their queries match;
   * otherwise only the compound query does.
   */
  protected boolean subclassMatchesLoadError(LoadError loadError)
  {
    if (_simpleIntegrityChecks.length > 0)
    {
      boolean found = false;
      for (int ctr = 0; ctr < _simpleIntegrityChecks.length; ctr++)
      {
        if (_simpleIntegrityChecks[ctr].getIntegrityCheckQuery().equals(loadError.getQuery()))
        {
          found = true;
          break;
        }
      }
      return found;
    }
    else
    {
      return _compoundIntegrityCheck.getIntegrityCheckQuery().equals(loadError.getQuery());
    }
  }

  private String getNameColumnValueForSelectList()
  {
    // This is emitted as a string literal, so each LoadError row stores the staging table name as
    // TableName.
    return "'" + _stagingTable.getName() + "'";
  }

  protected String getRowNumberColumnValueForSelectList()
  {
    // The column is qualified with the staging table name, so a select body must bring that table
    // into its FROM under that name, not an alias.
    return _stagingTable.getName() + "." +
        DBColumnMetadata.getColumn(LoadErrorRow.ROWNUMBER_PROP.get()).getColumnName();
  }

  protected String getLUWIDColumnValueForSelectList()
  {
    return _stagingTable.getName() + "." +
        DBColumnMetadata.getColumn(LoadErrorRow.LUWID_PROP.get()).getColumnName();
  }

  /**
   * Runs the compound integrity check and if the condition fails calls the
   * specific check to generate a row for every row failing the
   * check. If the compound test passes, the simple tests will not be run. The
   * insert into load errors will occur here, using the SQL generated by
   * the getIntegrityCheckQuery method.
   *
   * @return int number of mismatches, could be the value of the compound check
   * if there are no simple tests, or the sum of all the matches on the simple tests
   * @throws DBException if an exception is encountered running a check query
   */
  protected int getFailureCount() throws DBException
  {
    Integer numCompoundMatches = 0;
    try
    {
      numCompoundMatches = DatabaseDependencies.getDatabase().selectInteger(
          _compoundIntegrityCheck.getIntegrityCheckQuery());
    }
    catch(DBException dbe)
    {
      // Record the cause of the failure as the description in the load error table,
      // then rethrow.
      _description = dbe.getCause().toString();
      // _description is overwritten before this insert so the LoadError row carries the cause text
      // as its ErrorMessage. It stays replaced for getDescription and matchesLoadError afterwards.
      _compoundIntegrityCheck.insertSelectIntoLoadErrorOnly();
      throw dbe;
    }
    boolean succeeded = (numCompoundMatches == 0);
    // Forcing failure pretends one compound match, so the error-insert path runs even on clean
    // data.
    if (getForceFail())
    {
      succeeded = false;
      numCompoundMatches = 1;
    }
    if (succeeded)
    {
      return 0;
    }
    // If there were no simple integrity checks then we should use the count for the compound check.
    if (_simpleIntegrityChecks.length == 0)
    {
      // The result is the number of rows inserted into LoadErrorRow. insertSelectIntoLoadErrors
      // asserts this equals numCompoundMatches unless failure is forced.
      return _compoundIntegrityCheck.insertSelectIntoLoadErrors(numCompoundMatches);
    }
    // Otherwise, run the simple integrity checks and use the number of failures
    // on them as the result we return.
    int sumMatches = 0;
    for (int index = 0; index < _simpleIntegrityChecks.length; index++)
    {
      Integer numSimpleMatches = 0;
      try
      {
        numSimpleMatches = DatabaseDependencies.getDatabase().selectInteger(
            _simpleIntegrityChecks[index].getIntegrityCheckQuery());
      }
      catch(DBException dbe)
      {
        throw dbe;
      }
      // A simple check with no matches writes no LoadError row.
      if (numSimpleMatches != 0)
      {
        sumMatches += _simpleIntegrityChecks[index].insertSelectIntoLoadErrors(numSimpleMatches);
      }
    }
    if (!getForceFail())
    {
      // Every failing row must be caught by at least one simple check. A row can fail several, so
      // the sum may exceed the compound count: compound 3, simple 2 and 2 gives 4 and passes.
      Assert.check(numCompoundMatches <= sumMatches ? null :
          "Number of matches on compound integrity check "+
          "(" + numCompoundMatches + ") expected to be <= " +
          "sum of matches on simple integrity checks (" + sumMatches + ")");
    }
    else
    {
      // Forced failure adds one, so the result is nonzero even when no simple check matched.
      sumMatches++;
    }
    return sumMatches;
  }

  /**
   * Database errors are logged and reported as a single failure instead of being thrown, except
   * under force fail.
   */
  public DBConsistencyCheckResult run()
  {
    long startTime = System.currentTimeMillis();
    int numFailures = 0;
    try
    {
      numFailures = getFailureCount();
    }
    catch (DBException e)
    {
      // When "force fail" is turned on, the exception is rethrown; otherwise
      // the failure is reported in the result.
      if (getForceFail())
      {
        throw e;
      }

      // unable to run the query so return the error in the result
      String msg = "Exception running consistency check";
      PLLoggerCategory.SERVER_DATABASE.error(msg, e);
      long endTime = System.currentTimeMillis();
      return new DBConsistencyCheckResult(
          e.getMessage(), 0, "getFailureCount()", false, 1, msg + ", " + e.getMessage(),
          endTime - startTime, null);
    }

    long endTime = System.currentTimeMillis();
    boolean succeeded = numFailures == 0;
    String failureDescription = succeeded ? "" : "Query expected to return 0 rows.";
    return new DBConsistencyCheckResult(
        getDescription(), 0, getDescription(), succeeded, numFailures,
        failureDescription, endTime - startTime, null);
  }

  public AbstractTable getAssociatedTable()
  {
    return _stagingTable;
  }

  public ConsistencyCheckType getConsistencyCheckType()
  {
    return null;
  }

  public Collection<? extends EntityNodeBase> getSpecificSubtypes()
  {
      return _specificSubtypes;
  }

  public LoadErrorType getLoadErrorType()
  {
    return _loadErrorType;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setUniqueIdentifier(int uniqueIdentifier)
  {
    _uniqueIdentifier = uniqueIdentifier;
  }

  public int getUniqueIdentifier()
  {
    return _uniqueIdentifier;
  }

  public String getQueryToIdentifyRows()
  {
    return "";
  }

  public String getSqlString()
  {
    return null;
  }

  public WebStagingTable getStagingTable()
  {
    return _stagingTable;
  }

  public String getCheckCommand()
  {
    return "Error insert target list: " + _errorInsertTargetList +
        "\nError row insert target list: " + _errorRowInsertTargetList;
  }

  /**
   * If the load error does not have the type of this check then it does not
   * match. Else check the table name and error message and then ask the subtype
   * if it matches.
   * @param loadError to compare to.
   * @return true if this matches the query load error
   */
  public boolean matchesLoadError(LoadError loadError)
  {
    // The cheap field comparisons come before the query-text comparison in
    // subclassMatchesLoadError. Once getFailureCount has replaced _description with an exception
    // cause, errors recorded under the old description no longer match.
    if (!loadError.getLoadErrorType().equals(_loadErrorType))
    {
      return false;
    }
    if (!loadError.getTableName().equals(_stagingTable.getName()))
    {
      return false;
    }
    if (!loadError.getErrorMessage().equals(_description))
    {
      return false;
    }
    return subclassMatchesLoadError(loadError);
  }

  /**
   * Builds and returns the insert statement for an entry in the LoadError
   * table.
   * @param loadErrorTable the load error table.
   * @param tableName is the name of the table
   * @param errorMessage is the error message for the insert.
   * @param query is the query to be reported on failure.
   * @param loadErrorType the error type to associate with the error, if this check fails.
   * @return string for SQL insert
   */
  public static String buildInsertIntoErrorTable(
      DBTable loadErrorTable, String tableName, String errorMessage, String query,
      LoadErrorType loadErrorType)
  {
    // build the SQL
    DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
    // Values must follow getErrorInsertTargetList order: optional id, TableName, ErrorMessage,
    // Query, LoadErrorType. On identity platforms the database fills the id, so no prefix is
    // emitted.
    StringBuffer sb = new StringBuffer();
    String prefix;
    if (dbSupport.supportsIdentity())
    {
      prefix = "";
    }
    else
    {
      // Without identity support the primary key comes from the column's sequence.
      SourceColumn errorIdColumn = loadErrorTable.getPhysicalColumn(
          DBColumnMetadata.getColumn(LoadError.ERRORID_PROP.get())
              .getColumnName().toLowerCase());
      // The sequence expression leads the values because getErrorInsertTargetList lists the id
      // column first.
      prefix = dbSupport.getNextSequenceValue( errorIdColumn.getSequence().getName()) + ", ";
    }
    sb.append(" INSERT INTO ").append(loadErrorTable.getName()).
        append(" (").append(getErrorInsertTargetList(loadErrorTable)).append(") ").
        append("VALUES (").append(prefix).append(escapeStringValue(tableName)).append(", ").
        append(escapeStringValue(errorMessage)).append(", ").
        append(escapeStringValue(query)).append(", ").
        append(PLDataTypes.typekey().asPersistentDataType().toSqlLiteral(loadErrorType)).
        append(")");

    return sb.toString();
  }

  /**
   * If set to true, forces all loader integrity checks to fail, for testing
   * purposes.
   * @param forceFail true if all checks should fail
   */
  public static void setForceFail(boolean forceFail)
  {
    _forceFail = forceFail;
  }

  /**
   * If true, forces all loader integrity checks to fail, for testing
   * purposes. Set via the static method setForceFail.
   * @return _forceFail
   */
  public static boolean getForceFail()
  {
    return _forceFail;
  }

  /**
   * Returns a quoted value for the string.
   * @param value the string
   * @return quoted value for embedding in SQL
   */
  private static String escapeStringValue(String value)
  {
    // A null value becomes the unquoted SQL keyword null, not the string 'null'.
    return value == null ? "null" : "'" + SQLUtil.escapeSqlString(value) + "'";
  }

  /**
   * Build the insert target lists for the error table insert.
   */
  private void buildErrorInsertTargetList( )
  {
    // These resolve to physical columns in this same order: ErrorMessage, Query, LoadErrorType.
    final String[] PARAMETER_FIELD_NAMES = {
        DBColumnMetadata.getColumn(LoadError.ERRORMESSAGE_PROP.get()).getColumnName(),
        DBColumnMetadata.getColumn(LoadError.QUERY_PROP.get()).getColumnName(),
        DBColumnMetadata.getColumn(LoadError.LOADERRORTYPE_PROP.get()).getColumnName()
    };

    _errorInsertTargetList = getErrorInsertTargetList(_loadErrorTable);
    _errorInsertParameterTargetSCs = new SourceColumn[PARAMETER_FIELD_NAMES.length];
    for (int index = 0; index < PARAMETER_FIELD_NAMES.length; index++)
    {
      _errorInsertParameterTargetSCs[index] =
          _loadErrorTable.getPhysicalColumn(PARAMETER_FIELD_NAMES[index]);
    }
  }

  /**
   * Returns a string representing the target list for an insert into the
   * error table. Non-identity platforms also list the id column here. The
   * following columns are inserted: TableName, ErrorMessage, Query and
   * LoadErrorType.
   *
   * @param loadErrorTable the load error table.
   * @return string for target list of insert
   */
  private static String getErrorInsertTargetList(DBTable loadErrorTable)
  {
    // Always add TableName, ErrorMessage, Query and LoadErrorType columns
    // For non-identity platforms, we must explicitly set the primary key.
    DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
    StringBuffer sb = new StringBuffer();
    if (!dbSupport.supportsIdentity())
    {
      // The id column must come first, because the SQL builders put the sequence value at the
      // front of the value list.
      sb.append(
          loadErrorTable.getPhysicalColumn(
              DBColumnMetadata.getColumn(LoadError.ERRORID_PROP.get())
              .getColumnName().toLowerCase()).getName()).
          append(", ");
    }
    sb.append("TableName, ErrorMessage, Query, LoadErrorType");
    return sb.toString();
  }

  /**
   * Build the insert target lists for the error row table insert.
   */
  private void buildErrorRowInsertTargetList( )
  {
    _errorRowInsertTargetList = getErrorRowInsertTargetList(_loadErrorRowTable);
    _errorInsertParameterTargetSCs = _errorRowInsertParameterTargetSCs;
  }

  /**
   * Returns a string representing the target list for an insert into the
   * error row table. Non-identity platforms also list the id column here.
   * The following columns are inserted: ErrorID, RowNumber and LUWID.
   *
   * @return string for target list of insert
   */
  private static String getErrorRowInsertTargetList(DBTable loadErrorRowTable)
  {
    // Always add ErrorID, RowNumber and LUWID columns
    // For non-identity platforms, we must explicitly set the primary key.
    DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
    StringBuffer sb = new StringBuffer();
    if (!dbSupport.supportsIdentity())
    {
      sb.append(
          loadErrorRowTable.getPhysicalColumn(
              DBColumnMetadata.getColumn(LoadErrorRow.ERRORROWID_PROP.get()).getColumnName().toLowerCase()).
              getName()).append(", ");
    }
    // ErrorID follows the optional row id. buildInsertSelectIntoLoadErrorRowTable emits its values
    // in the same order.
    sb.append(
        loadErrorRowTable.getPhysicalColumn(
            DBColumnMetadata.getColumn(LoadErrorRow.ERRORID_PROP.get()).getColumnName().toLowerCase()).
            getName()).append(", ");
    sb.append("RowNumber, LUWID");
    return sb.toString();
  }

  /**
   * Handles one of the SQL expressions tested by this container.
   */
  public class SQLIntegrityCheck implements WebSQLIntegrityCheck
  {
    private String _selectBody;
    private String _integrityCheckQuery;

    /**
     * Constructor.
     *
     * @param selectBody a SQL expression to be SELECTed from the file's staging table.
     * It should start with FROM X where X is the staging table.
     */
    public SQLIntegrityCheck(String selectBody)
    {
      _selectBody = selectBody;
      // The derived table yields one row per row the body selects, and the outer query counts
      // them. For example, a body of FROM stg WHERE x IS NULL counts the rows with null x.
      _integrityCheckQuery = "SELECT COUNT(*) FROM (SELECT 1 as one " + selectBody + ") a";
    }

    public String getSelectBody()
    {
      return _selectBody;
    }

    public String getIntegrityCheckQuery()
    {
      return _integrityCheckQuery;
    }

    /**
     * Only the counting query changes; the select body does not. LoadError stores the new text,
     * and subclassMatchesLoadError compares against it.
     */
    public void setIntegrityCheckQuery(String newIntegrityCheckQuery)
    {
      _integrityCheckQuery = newIntegrityCheckQuery;
    }

    /**
     * Insert into the LoadError table, describing these errors.
     * Also, insert a row into the LoadErrorRow table for each one of these errors.
     * @param numMatches the total number of matches for this check.
     * @return total number of error rows inserted.
     */
    int insertSelectIntoLoadErrors(int numMatches)
    {
      // First, insert the error description
      String errorSQL = buildInsertSelectIntoLoadErrorTable();
      // LoadError must be inserted first, because the row insert reads the id that this insert
      // consumed.
      int numInserts = DatabaseDependencies.getDatabase().update(errorSQL);

      if( numInserts != 1 )
      {
        Assert.check( "Expected 1 insert into load error table, but got " + numInserts );
      }

      // Next, insert the row-level information
      String errorRowSQL = buildInsertSelectIntoLoadErrorRowTable();
      numInserts = DatabaseDependencies.getDatabase().update(errorRowSQL);
      // Under force fail the counts can differ: the compound count is forced to 1 while no row may
      // actually fail.
      if (numInserts != numMatches && !getForceFail())
      {
        Assert.check("Number of failures, "+numMatches+
            ", expected to equal number of rows inserted into error table, "+numInserts+
            "\nerrorSQL = " + errorSQL +
            "\nerrorRowSQL = " + errorRowSQL);
      }
      return numInserts;
    }

    /**
     * Insert into the LoadError table, but not the LoadErrorRow table.
     * This method is used when running the check query itself failed.
     *
     * @return the number of rows inserted into the LoadError table.
     */
    int insertSelectIntoLoadErrorOnly()
    {
      // Insert the error description
      String errorSQL = buildInsertSelectIntoLoadErrorTable();
      int numInserts = DatabaseDependencies.getDatabase().update(errorSQL);

      if( numInserts != 1 )
      {
        Assert.check( "Expected 1 insert into load error table, but got " + numInserts );
      }

      return numInserts;
    }

    /**
     * Builds and returns the insert into the error table.
     *
     * @return String the complete INSERT INTO Y (...) SELECT of constant values string.
     */
    private String buildInsertSelectIntoLoadErrorTable( )
    {
      // Prepare pieces of SQL, quoting strings when necessary
      DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
      String prefix;
      if (dbSupport.supportsIdentity())
      {
        prefix = "";
      }
      else
      {
        prefix = dbSupport.getNextSequenceValue(
            _errorIdColumn.getSequence().getName()) + ", ";
      }
      // Description and query are escaped for single-quoted literals. The type key goes in as its
      // numeric id.
      String escapedDescription = SQLUtil.escapeSqlString(_description);
      String escapedQuery = SQLUtil.escapeSqlString(getIntegrityCheckQuery());
      int loadErrorTypeID = DatabaseDependencies.getDatabase().getTypeKeyIDResolver().getTypeKeyID(_loadErrorType);
      StringBuffer insertSB = new StringBuffer();
      StringBuffer selectSB = new StringBuffer();
      insertSB.append("INSERT INTO ").append(_loadErrorTable.getName()).
          append("(").append(_errorInsertTargetList).append(") ");
      selectSB.append(prefix).
          append( getNameColumnValueForSelectList()).append(", ").
          append( "'").append(escapedDescription).append("', ").
          append( "'").append(escapedQuery).append("', ").
          append( loadErrorTypeID);
      // The constant list is wrapped in the platform's one-row SELECT, so exactly one LoadError
      // row is inserted.
      insertSB.append( dbSupport.getSelectConstantFromOneRowSQL( selectSB.toString()));
      return insertSB.toString();
    }


    /**
     * Builds and returns the statment for inserting rows into the error row table.
     *
     * @return the insert statements
     */
    private String buildInsertSelectIntoLoadErrorRowTable( )
    {
      DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
      String prefix;
      if (dbSupport.supportsIdentity())
      {
        prefix = "";
      }
      else
      {
        prefix = dbSupport.getNextSequenceValue(
              _errorRowIdColumn.getSequence().getName()) + ", ";
      }
      // The last error id value should match the one used to insert into the LoadError table.
      Integer errorID = dbSupport.getLastSequenceValue(_errorIdColumn);

      // Build the insert clause
      StringBuffer sb = new StringBuffer();
      // Build the second part of the insert clause, which copies the specific columns from the
      // staging table that exist in the LoadErrorRow table
      sb.append("INSERT INTO ").append(_loadErrorRowTable.getName()).
          append("(").append(_errorRowInsertTargetList).append(") ").
          append("SELECT ").append(prefix).
          append(errorID).append(", ").
          append( getRowNumberColumnValueForSelectList()).append(", ").
          append( getLUWIDColumnValueForSelectList()).append(" ").
          append(getSelectBody());

      return sb.toString();
    }

  } // End class SQLIntegrityCheck

}
