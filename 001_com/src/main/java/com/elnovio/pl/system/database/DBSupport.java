package com.elnovio.pl.system.database;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.metadata.schema.dm2.IndexNode;
import com.elnovio.pl.system.database.awr.DBAWRSupport;
import com.elnovio.pl.system.database.connection.ConnectionInitializationStatement;
import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.ModificationContext;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.SourceTargetPair;
import com.elnovio.pl.system.database.dmv.DBDMVSupport;
import com.elnovio.pl.system.database.indexanalysis.DBIndexAnalysisSupport;
import com.elnovio.pl.system.database.outline.DBOutlineSupport;
import com.elnovio.pl.system.database.parameters.DatabaseParametersSupport;
import com.elnovio.pl.system.database.query.impl.DBQuerySupport;
import com.elnovio.pl.system.database.sqltuningset.DBSQLTuningSetSupport;
import com.elnovio.pl.system.database.statspack.DBStatspackSupport;

import gw.datatype.IDataType;
import gw.datatype.JdbcType;
import gw.entity.IEntityType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Each implementation produces SQL text and JDBC handling for one database platform. Callers must
 * build statements only through these methods, never assuming another platform's syntax.
 */
public interface DBSupport
{
  /**
   * NVL(expression1, expression2) Functionality : If expression1 is NULL, it returns expression2,
   * otherwise expression1.
   *
   */
  public String getNVLExpression( String sql, int recursionLevel );

  public void initDBStatus();

  /**
   * Computes the hint to append to the insert statement in insert/select statements.
   */
  public String getAppendHintForInsert();

  /**
   * the string to create index in parallel.
   */
  public String getCreateIndexInParallel();

  public boolean supportsQueryPlanCaptureThruJDBC();

  /**
   * Generates a sql string to update a table with values from a source table or query. The
   * generated join condition is built this way:
   *
   * <code>
   * MAIN_TABLE_ALIAS.FK2 = SOURCE_TABLE_ALIAS.KEY2
   * </code>
   *
   * @param mainTableName The name of the table being updated.
   * @param mainTableAlias The alias of the table being updated.
   * @param joinColumns The names of the columns that are used for determining join columns to the
   *          source table.
   * @param sourceTable The name of the source table, or the select from the source table to get the
   *          values that will be copied to the updated table.
   * @param sourceTableAlias The alias of the source table in its select statement.
   * @param snippetWhereClause A where clause snippet that restricts the update operation to things
   *          in the where clause.
   * @param columns The columns that should be copied from the source table to the target table.
   * @param aliasPrefix the prefix to the column names in the source table that identify them as
   *          part of the source table.
   */
  public String getUpdateJoinSQL( final String mainTableName,
                                  final String mainTableAlias,
                                  final SourceTargetPair[] joinColumns,
                                  final String sourceTable,
                                  final String sourceTableAlias,
                                  final String snippetWhereClause,
                                  final String[] columns,
                                  final String aliasPrefix );

  /**
   * Whether or not the database supports an IDENTITY column.
   *
   * @return True if the database supports identity column;false if not.
   */
  public boolean supportsIdentity();

  /**
   * Generates the sql fragment necessary to concatenate first with second.
   *
   * @param first The first string to concatenate.
   * @param second The second string to concatenate.
   * @return The string necessary to concatenate first with second.
   */
  public String getConcatenationSQL( final String first, final String second );

  /**
   * Generates the SQL string necessary convert intExpression into a database string.
   *
   * @param intExpression The integer expression.
   * @return The string conversion of integerExpression.
   */
  public String getCastIntExpressionToStringSQL( final String intExpression );

  /**
   * Generates the SQL string necessary select a particular constant from DUAL or other similar
   * small tables that only contain one entry.
   *
   * @param constant The constant to select.
   * @return The select sql.
   */
  public String getSelectConstantFromOneRowSQL( final String constant );

  /**
   * Generates the prefix to the select list that restricts the select to the first row.
   * 
   * @return The prefix to the select list.
   */
  public String getSelectFirstRowPrefixToSelectList();

  /**
   * enable picks between the SQL that allows explicit identity values and the SQL that turns that
   * off again. Callers issue both around the insert.
   */
  public String getEnableIdentityInsertSQL( final String tableName, final boolean enable );

  /**
   * Generates the sql necessary to select the current time with a timestamp datatype.
   *
   * @return The sql for selecting the current time.
   */
  public String getSelectCurrentTimestampSQL();

  /**
   * Generates the SQL Expression that represents the current date and time.
   */
  public String getCurrentTimestampExpressionSQL();

  /**
   * Each element becomes one row of the derived table tableName, in the single column columnName.
   */
  public String getSelectIntegersAsDerivedTableSQL( final int[] elements,
                                                    final String tableName,
                                                    final String columnName );

  /**
   * Generates the SQL Expression representing the start time of the current session in the
   * database.
   */
  public String getSessionStartTimeExprSQL();

  /**
   * Generates a string representation of the date in Timestamp format that is valid for the current
   * database.
   *
   * @return The string representation of the date.
   */
  public String getTimestampExpressionSQL( final Date date );

  // Various SQL fragment support methods.
  public String getValueIsNullSQL();

  /**
   * Counterpart of getValueIsNullSQL.
   */
  public String getValueIsNotNullSQL();

  /**
   * Test-only value that is not a valid boolean for this database.
   */
  public String getInvalidBooleanValueAsStringForDatabaseForTesting();

  public String getBlobConstantForTesting();

  // ------- SQL CASE/WHEN expression support -------
  public String buildCaseExpression( final String column,
                                     final List<Pair> parts,
                                     final String defaultExp );

  /**
   * Builds "CASE WHEN something THEN this ELSE that END" or similar.
   *
   * @param condValPairs list of pairs of conditional expression and corresponding return value.
   * @return the CASE expression
   */
  public String buildSearchedCaseExpression( final List<Pair> condValPairs,
                                             final String retvalOfUnmatchedCase );

  /**
   * Maps a data type to this database's column type name.
   */
  public String getSQLType( final IDataType datatype );

  public String getCastColumnSQL( final String columnName, final IDataType targetEntityDataType );

  /**
   * Generates the SQL fragment for deleting all rows from a table.
   *
   * @param tableInfo The entity type to delete from.
   * @return The delete sql.
   */
  public String getTruncateOrDeleteTableSQL( final IEntityType tableInfo );

  /**
   * Returns the SQL necessary to truncate the tableRoot table.
   *
   * @param tableRoot The table root information.
   * @return The sql to delete the table.
   */
  public String getTruncateTableSQL( final String tableRoot );

  /**
   * Returns the max number of elements that can be in an IN Clause.
   */
  public int getMaxNumberInClause();

  /**
   * Separates statements when several are written as one script.
   */
  public String getCommandDelimiter();

  /**
   * Renders value as an SQL literal, and jdbcType decides its formatting.
   */
  public String getSQLStringValue( final Object value, final JdbcType jdbcType );

  /**
   * Reads the column with conversions matching jdbcType. Driver errors surface as SQLException.
   */
  public Object getObject( final ResultSet rs, final int columnIndex, final JdbcType type )
          throws SQLException;

  /**
   * Binds value with the conversions matching jdbcType, the counterpart of getObject.
   */
  public void setObject( final PreparedStatement stmt,
                         final int column,
                         final Object value,
                         final JdbcType jdbcType ) throws SQLException;

  public long roundDateTime( final long value );

  /**
   * Generates the insert sql.
   *
   * @param tableName The name of the table to insert into.
   * @param columnValuePairs The column name, value pairs.
   * @param identityInsert True if we want an identity insert, otherwise false.
   * @return The insert sql.
   */
  public String getInsertSQL( String tableName, SourceColumn[] columnValuePairs,
                              boolean identityInsert );

  public String getUpdateByKeySQL( String tableName,
                                   Iterator inCols,
                                   String someSQLFragA,
                                   String someSQLFragB,
                                   boolean b,
                                   boolean ham );

  /**
   * Returns true if this database supports ANSI SQL-92 compliant joins.
   */
  public boolean supportsANSIJoin();

  /**
   * Returns true if rows are numbered consecutively going from 1 and onwards, without empty spaces.
   */
  public boolean generatesOneBasedConsecutiveRowNumbers();

  /**
   * Wraps the given sql in a construct that numbers its rows.
   */
  public String getRowNumberingSQL( String selectSQL, String orderBy );

  /**
   * Wraps the given sql in a construct so that the result set will return the rows specified in the
   * startRow/endRow range according to the provided ordering.
   */
  public String getRowNumberingSQL( String outerQueryOrderBy,
                                    String innerQueryOrderBy,
                                    String startRow,
                                    String endRow,
                                    String selectSQL );

  /**
   * Returns the SQL snippet to get the row number of the current result set.
   */
  public String getRowNumFunction( String orderBy );

  /**
   * Whether several rows can be inserted by one INSERT statement.
   */
  public boolean supportsMultipleInsert();

  /**
   * True means the failed operation may be retried after this exception.
   */
  public boolean isRetryableException( SQLException e );

  /**
   * Tells callers which argument order the date difference functions expect, so the result has the
   * intended sign.
   */
  public boolean startExprBeforeEndExprInDateDiffSQL();

  public String getDiffInSecsSQL( String startDateExpr, String endDateExpr );

  /**
   * With isAlwaysPositive set, the difference is expected to be non-negative whichever time is
   * earlier.
   */
  public String getDiffInHoursSQL( String startTimeExpr, String endTimeExpr, boolean isAlwaysPositive );

  /**
   * Gets the datediff clause which computes the difference in days.
   */
  public String getDiffInDaysSQL( String startTimeExpr, String endTimeExpr );

  /**
   * Gets the date addition SQL for adding a non-fractional number of days to a column.
   */
  public String getAddDaysToColumnSQL( String column, long numDays );

  /**
   * Unlike the long overload, numDays here is a SQL expression, so the day count can come from a
   * column or parameter.
   */
  public String getAddDaysToColumnSQL( String column, String numDays );

  public String getDateFromTimestampSQL( String column );

  public String getFormatDateSQL( String column );

  /**
   * Computes statistics for the given table within the current transaction, before an insert/select.
   */
  public void updateStatisticsWithinTXBeforeInsertSelect( DBTable table,
                                                          ModificationContext modificationContext );

  /**
   * Computes statistics for the given table within the current transaction, after an insert/select.
   */
  public void updateStatisticsWithinTXAfterInsertSelect( DBTable table,
                                                         ModificationContext modificationContext );

  /**
   * Returns the queries that will compute row and block count for the given table.
   */
  public List<String> updateRowAndBlockCount( LoaderIntegrityCheckContainer loaderIntegrityCheck );

  /**
   * Updates the row and block count statistics for the table.
   */
  public void updateRowAndBlockCount( boolean aggressivePartRow,
                                      String beanName,
                                      int num,
                                      int avgSizeBytes,
                                      int maxSizeBytes,
                                      int emptyPartitions );

  /**
   * level takes one of the java.sql.Connection TRANSACTION_ constants.
   */
  public void setConnectionIsolationLevel( Connection connection, int level );

  public String getSelectForUpdateSQL( final String innerQuery,
                                       final String tableName,
                                       final String whereClause,
                                       final boolean isEffDateLocking );

  /**
   * With no-wait set, a lock request fails at once instead of blocking.
   */
  public String getSetNoWaitSQL();

  public void verifyAllColumnsAreIndexable( String tableRoot,
                                            IndexNode indexNode,
                                            SourceColumn[] columns );

  /**
   * Returns an SQL expression that yields the next value, not the value itself.
   */
  public String getNextSequenceValue( String sequenceName );

  /**
   * escapeToken is the character placed before LIKE wildcards in value, so they match literally.
   */
  public String escapeForLikeClause( String value, String escapeToken );

  /**
   * @return Whether this database's denorm search field will automatically match case regardless of
   *         whether the queried field was entered in the proper case or not.
   */
  public boolean isDatabaseCaseInsensitive();

  /**
   * Returns the SQL function that the database supports for search denormalization of strings.
   */
  public String getSearchDenormFunction();

  /**
   * @return An expression such that each individual item of value in singleValueExpr
   *         is surrounded by delimiters.
   */
  public String getDenormOfSingleValue( String singleValueExpr );

  public String getReplaceFunctionSQL( String stringExpr, String targetString, String replacement );

  public String getSubstringBuiltInFunction( String initial, String term1, String term2 );

  public String getStringLengthBuiltInFunction( String expr );

  /**
   * LOB columns get their own length function, separate from getStringLengthBuiltInFunction.
   */
  public String getLobLengthBuiltInFunction( String expr );

  public DBQuerySupport getQuerySupport();

  /**
   * These statements run on each connection as it is initialised.
   */
  public List<ConnectionInitializationStatement> getConnectionInitializationStatements();

  /**
   * Checks run against the database at startup.
   */
  public DBStartupSQLCheck[] getDBStartupChecks();

  /**
   * Returns the last sequence value of the given identity column.
   */
  public Integer getLastSequenceValue( SourceColumn col );

  /**
   * When true, an empty string comes back as NULL. Comparisons against '' must then test for NULL
   * instead.
   */
  public boolean zeroLengthStringsTreatedAsNulls();

  /**
   * Upper bound on JDBC fetch size for this platform; larger requested sizes should be capped to
   * it.
   */
  public int getMaxSupportedFetchSize();

  /**
   * @return The AWR support interface or null if this platform does not support AWR.
   */
  public DBAWRSupport getAWRSupport();

  /**
   * @return The Dynamic Management View support interface or null if this platform does not support DMVs.
   */
  public DBDMVSupport getDMVSupport();

  /**
   * @return The SQL Tuning Set support interface or null if this platform does not support SQLTS.
   */
  public DBSQLTuningSetSupport getSQLTuningSetSupport();

  public DBStatspackSupport getStatspackSupport();

  /**
   * @return The Outline support interface or null if this platform does not support Outline.
   */
  public DBOutlineSupport getOutlineSupport();

  public DatabaseParametersSupport getDatabaseParametersSupport();

  /**
   * Type name used for non-Unicode variable-length character columns.
   */
  public String getDBVarcharName();

  /**
   * Type name used for Unicode variable-length character columns.
   */
  public String getDBNVarcharName();

  /**
   * Sets whatever information is necessary in the database to identify the user/context for this
   * jdbc connection.
   */
  public void setConnectionContext( Connection conn );

  /**
   * Clears out whatever information is necessary in the database to identify the user/context for
   * this jdbc connection.
   */
  public void clearConnectionContext( Connection conn );

  /**
   * Adjusts the parameters of the given JDBC URL for this database.
   */
  public String changeJdbcUrlParameter( String jdbcURL );

  /**
   * Masks the password if the url contains it, for database that do use a password.
   */
  public String maskPasswordInJdbcURL( String jdbcURL );

  /**
   * Returns true if this database supports reporting the number of blocks used during a bulk table
   * load.
   */
  public boolean supportsTableLoadBlockCountReporting();

  /**
   * Whether columns can be declared with a Unicode type, as opposed to storing Unicode data.
   */
  public boolean supportsUnicodeColumns();

  public boolean supportsUnicodeData();

  /**
   * Whether ResultSetMetaData can be read from a PreparedStatement before it is executed.
   */
  public boolean supportsGettingMetaDataBeforePreparedStmtExecution();

  /**
   * @return SQL set operator needed for calculating deleted closed rows for various databases
   */
  public String getExceptSetOperator();

  /**
   * @return Whether or not the database is up and running.
   */
  public boolean verifyDatabaseIsUp();

  // --- Locale Support
  /**
   * @return The sql for selecting the column collated with respect to the given locale.
   * @param locale The locale for the column.
   */
  public String getSelectCollateColumn( GWLocale locale, String columnName, boolean checkExistence );

  /**
   * Same as getSelectCollateColumn, but for use in an ORDER BY.
   */
  public String getOrderByCollateColumn( GWLocale locale, String columnName, boolean checkExistence );

  public boolean validateDatabaseAndDriverVersions( ConnectionPool connPool );

  public boolean validateDatabaseAndConnections( ConnectionPool connPool );

  /**
   * Determines specific Database info from a SQL Exception. For example will return an ora- code
   * for the Oracle database or an error for MS SQL Server.
   *
   * @param sqle SQL Exception being looked at
   * @return List of info strings.
   */
  public List<String> getSQLExceptionInfo( SQLException sqle );

  public boolean supportsQueryOptimizerTracing();

  /**
   * The tracing flags are per thread. Enabling them affects only statements issued by the calling
   * thread.
   */
  public boolean isQueryOptimizerTracingEnabledForThisThread();

  public void setQueryOptimizerTracingEnabledForThisThread( boolean enable );

  public boolean supportsExtendedQueryTracing();

  public boolean isExtendedQueryTracingEnabledForThisThread();

  public void setExtendedQueryTracingEnabledForThisThread( boolean enable );

  public boolean supportsDbmsCounterSnapshot();

  /**
   * Enables tracing on the given connection and returns the counter to pass to
   * disableTracingOnConnection.
   */
  public int enableTracingOnConnection( Connection underlyingConnection );

  /**
   * frozenCounter must be the value enableTracingOnConnection returned for the same connection.
   */
  public void disableTracingOnConnection( Connection underlyingConnection, int frozenCounter );

  public void ensureDatabaseClosed();

  /**
   * Builds a select statement from the given parts in this database's format.
   */
  public String getSelect( String fields,
                           String fieldDelimiter,
                           String tables,
                           String restrictions,
                           String joinConditions,
                           String order,
                           String tableDelimiter );

  public DBIndexAnalysisSupport getDBIndexAnalysisSupport();

  /**
   * Limit on WHEN/THEN pairs in a single CASE expression. The setter overrides it at runtime.
   */
  public int getMaxNumberOfCaseWhenThenPairs();

  public void setMaxNumberOfCaseWhenThenPairs( int max );

  /**
   * Each element is one SQL predicate that checks sqlValueExpression against jdbcType.
   */
  public Iterable<? extends CharSequence> getDataValidationPredicates( JdbcType jdbcType,
                                                                       String sqlValueExpression );

  public String getActionName();
}
