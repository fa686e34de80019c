package com.elnovio.pl.system.database.support;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.commons.metadata.schema.dm2.IndexNode;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DBStartupSQLCheck;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.SQLUtil;
import com.elnovio.pl.system.database.awr.DBAWRSupport;
import com.elnovio.pl.system.database.awr.NoAWRSupport;
import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBForeignKey;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.DBSequence;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.ModificationContext;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.dmv.DBDMVSupport;
import com.elnovio.pl.system.database.dmv.NoDMVSupport;
import com.elnovio.pl.system.database.indexanalysis.DBIndexAnalysisSupport;
import com.elnovio.pl.system.database.indexanalysis.DBIndexAnalysisSupportImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.outline.DBOutlineSupport;
import com.elnovio.pl.system.database.outline.NoOutlineSupport;
import com.elnovio.pl.system.database.parameters.DatabaseParametersSupport;
import com.elnovio.pl.system.database.parameters.NoDatabaseParametersSupport;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.GenericRowHandler;
import com.elnovio.pl.system.database.query.LikePredicateADTValuePair;
import com.elnovio.pl.system.database.query.impl.DBQuerySupport;
import com.elnovio.pl.system.database.sqltuningset.DBSQLTuningSetSupport;
import com.elnovio.pl.system.database.sqltuningset.NoSQLTuningSetSupport;
import com.elnovio.pl.system.database.statspack.DBStatspackSupport;
import com.elnovio.pl.system.database.statspack.NoStatspackSupport;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.util.DateTimeUtil;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.util.Assert;

import gw.api.system.PLConfigParameters;
import gw.datatype.IDataType;
import gw.datatype.GWJdbcType;
import gw.entity.IEntityType;

import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Root class for DBSupport implementations. Provides default implementations
 * for those methods which are more likely than not common to all database
 * types.
 * <p/>
 */
public abstract class AbstractDBSupport implements DBSupport {
  private static final String INSERT_SQL = "insert into {0} ({1}) values ({2})"; // TableName, col names, col values
  private static final String UPDATE_BY_KEY_SQL = "update {0} set {1} where {2} = {3}"; // TableName, col values, key col name, key value
  private static final String UPDATE_BY_KEY_AND_UPDATE_TIME_SQL = "update {0} set {1} where {2} = {3} and {4} = {5}"; // TableName, col values, key col name, key value, update time col name, update time value

  private static final String SP_PARAM = "?";
  protected static String STATISTICS_TABLE_ESTIMATE_PERCENT = "statisticsTableEstimatePercent";

  protected int _maxNumberOfCaseWhenThenPairs;

  /**
   * Per-thread flag indicating whether the Database should be enabling query
   * optimizer tracing.
   * <p/>
   */
  private ThreadLocal _isQueryOptimizerTracingEnabledForThisThread = new ThreadLocal();

  /**
   * Per-thread flag indicating whether the Database should be enabling query
   * tracing in a more general sense than just query optimizer tracing.
   */
  private ThreadLocal _isExtendedQueryTracingEnabledForThisThread = new ThreadLocal();

  protected AbstractDBSupport() {
    // Integer.MAX_VALUE means CASE expressions are never split into nested CASEs unless a subclass
    // or the setter lowers the limit.
    _maxNumberOfCaseWhenThenPairs = Integer.MAX_VALUE;
  }

  public String getNVLExpression(String expression, int replacementValue) {
    return "NVL(" + expression + ", " + replacementValue + ")";
  }

  public void initDBStatus() {
    // Do Nothing.
  }

  public String getAppendHintForInsert() {
    return "";
  }

  public String getCreateIndexInParallel() {
    return "";
  }

  public String getConcatenationSQL(String value1, String value2) {
    StringBuffer sb = new StringBuffer();
    sb.append(" CONCAT(").append(value1).append(", ").append(value2).append(")");
    return sb.toString();
  }

  public String getCastIntExpressionToStringSQL(String intExpression) {
    // The target width is fixed at 255. The type name follows whether the database uses Unicode
    // columns.
    return "CAST(" + intExpression + " AS " + (getDatabase().isUsingUnicodeColumns() ? getDBNVarcharName() : getDBVarcharName()) + "(255))";
  }

  public int getMaxNumberInClause() {
    return 255;
  }

  public String getSessionStartTimeExprSQL() {
    // The timestamp comes from the common dependencies, not the database clock, and is rendered as
    // a JDBC {ts ...} literal.
    Date date = PLDependencies.getCommonDependencies().getTimestamp();
    return getTimestampExpressionSQL(date);
  }

  public String getTimestampExpressionSQL(Date date) {
    return getSQLStringValue(DateTimeUtil.convertDateToTimestamp(date), GWJdbcType.TIMESTAMP);
  }

  public String getValueIsNullSQL() {
    return " IS NULL ";
  }

  public String getValueIsNotNullSQL() {
    return " IS NOT NULL ";
  }

  public String getCommandDelimiter() {
    return ";\n";
  }

  public String getSearchDenormFunction() {
    return "LOWER";
  }

  public String getReplaceFunctionSQL(String sqlExpression, String repl, String with) {
    return "REPLACE(" + sqlExpression + ", " + SQLUtil.getSQLStringValue(repl) + ", " + SQLUtil.getSQLStringValue(with) + ")";
  }

  public String getSQLStringValue(Object jdbcValue, GWJdbcType type) {
    String sql;
    // NULL is written for any type, including types the switch below does not support.
    if (jdbcValue == null) {
      sql = "NULL";
    } else if (!type.getValueClass().isInstance(jdbcValue)) {
      throw new IllegalArgumentException("For JDBC type " + type + ", must have an instance of "
        + type.getValueClass() + ". Got "
        + jdbcValue + " (" + jdbcValue.getClass() + ")");
    } else {
      switch (type) {
        case BIT:
          // Booleans are written as 1 and 0, not TRUE and FALSE.
          sql = ((Boolean) jdbcValue).booleanValue() ? "1" : "0";
          break;
        case CLOB:
        case VARCHAR:
          // Strings are quoted and escaped through SQLUtil. CLOB values are rendered the same way
          // as VARCHAR.
          sql = "'" + SQLUtil.escapeSqlString((String) jdbcValue) + "'";
          break;
        case BIGINT:
        case DECIMAL:
        case DOUBLE:
        case FLOAT:
        case INTEGER:
          sql = jdbcValue.toString();
          break;
        case TIMESTAMP:
          // JDBC escape syntax. Timestamp.toString() gives the yyyy-mm-dd hh:mm:ss.fffffffff form
          // that {ts '...'} expects, and the driver turns it into its own literal.
          sql = "{ts '" + jdbcValue + "'}";
          break;
        // BLOB, VARBINARY and BOOLEAN have no literal form here.
        default:
          throw new UnsupportedOperationException("Can't get SQL literals for JDBC type: " + type);
      }
    }
    return sql;
  }

  /**
   *
   * The <CODE>buildCaseExpression()</CODE> function can be overridden if the database
   * that uses this implementation does not support standard (at this time only ANSI-92)
   * SQL case expression.
   * @exception UnsupportedOperationException if you pass a Pair with first
   * 				value as null, you should call method {@link #buildSearchedCaseExpression(List, String)}
   */
  public String buildCaseExpression(String caseOperand, List<Pair> whenThenPairs, String elseClause) {
    //Check if any of the Pairs have first value as null
    for (Iterator iter = whenThenPairs.iterator(); iter.hasNext();) {
      Pair pair = (Pair) iter.next();
      // A CASE with an operand tests each WHEN value with =, and x = NULL is never true, so a null
      // WHEN value could never match. Such input is rejected here so the caller uses
      // buildSearchedCaseExpression and writes the test as a full condition.
      if (pair.getFirst() == null) {
        throw new UnsupportedOperationException("You must call buildSearchedCaseExpression() "
          + "when passing a null as Pair.first in order to get the correct semantics");
      }
    }
    StringBuffer sb = new StringBuffer();
    Iterator whenThenPairsIter = whenThenPairs.iterator();
    // Pairs beyond getMaxNumberOfCaseWhenThenPairs() go into a nested CASE in the ELSE branch.
    // With a limit of 2 and pairs (a,1),(b,2),(c,3) the result is ' CASE x WHEN a THEN 1 WHEN b
    // THEN 2 ELSE  CASE x WHEN c THEN 3 ELSE e END  END '. An empty list yields a CASE with only
    // the ELSE branch.
    buildCaseExpression(sb, caseOperand, whenThenPairsIter, elseClause);
    return sb.toString();
  }

  private void buildCaseExpression(StringBuffer sb, String caseOperand,
    Iterator whenThenPairsIter, String elseClause) {
    sb.append(" CASE ").append(caseOperand);

    Pair whenThen;
    // The limit must be at least 1. With 0 or less no pair is consumed, hasNext() stays true and
    // the recursion never ends. The shared iterator carries the position into each nested level.
    for (int count = 0; whenThenPairsIter.hasNext() && count < getMaxNumberOfCaseWhenThenPairs(); count++) {
      whenThen = (Pair) whenThenPairsIter.next();
      sb.append(" WHEN ").append(whenThen.getFirst())
        .append(" THEN ").append(whenThen.getSecond());
    }

    // Only the innermost CASE gets the caller's else clause; each outer level falls through to the
    // next nested CASE.
    if (whenThenPairsIter.hasNext()) {
      sb.append(" ELSE ");
      buildCaseExpression(sb, caseOperand, whenThenPairsIter, elseClause);
    } else {
      sb.append(" ELSE ").append(elseClause);
    }

    sb.append(" END ");
  }

  /**
   * @see com.elnovio.pl.system.database.DBSupport#buildSearchedCaseExpression(java.util.List, java.lang.String)
   */
  public String buildSearchedCaseExpression(List<Pair> searchThenPairs, String elseClause) {
    StringBuffer sb = new StringBuffer();
    Iterator searchThenPairsIter = searchThenPairs.iterator();
    // Uses the same chunking into nested CASEs as buildCaseExpression, but without an operand, so
    // null tests can be written as conditions such as 'col IS NULL'.
    buildSearchedCaseExpression(sb, searchThenPairsIter, elseClause);
    return sb.toString();
  }

  private void buildSearchedCaseExpression(StringBuffer sb,
    Iterator searchThenPairsIter, String elseClause) {
    sb.append(" CASE ");

    Pair searchThen;
    for (int count = 0; searchThenPairsIter.hasNext() && count < getMaxNumberOfCaseWhenThenPairs(); count++) {
      searchThen = (Pair) searchThenPairsIter.next();
      // Each condition is wrapped in parentheses so an AND or OR inside it stays one predicate.
      sb.append(" WHEN (").append(searchThen.getFirst())
        .append(") THEN ").append(searchThen.getSecond());
    }

    if (searchThenPairsIter.hasNext()) {
      sb.append(" ELSE ");
      buildSearchedCaseExpression(sb, searchThenPairsIter, elseClause);
    } else {
      sb.append(" ELSE ").append(elseClause);
    }

    sb.append(" END ");
  }

  public String getCastColumnSQL(String columnName, IDataType adt) {
    // This operation will not help if the type isn't a string (eg, a decimal)
    if (!adt.asPersistentDataType().hasLength()) {
      return columnName;
    }

    // Example with length 60 and Unicode columns: 'CAST (col AS  NVARCHAR(60))'. The width comes
    // from the data type, so the cast keeps the declared length.
    StringBuffer sb = new StringBuffer();
    sb.append("CAST (").append(columnName).append(" AS  ");
    sb.append(getDatabase().isUsingUnicodeColumns() ? getDBNVarcharName() : getDBVarcharName()).append("(").append(adt.asPersistentDataType().getLength()).append(")");
    sb.append(")");

    return sb.toString();
  }

  public boolean supportsIdentity() {
    return false;
  }

  public boolean supportsGettingMetaDataBeforePreparedStmtExecution() {
    return true;
  }

  public boolean verifyDatabaseIsUp() {
    // Any failure surfaces as an exception from read; the method itself only ever returns true.
    String sql = getSelectCurrentTimestampSQL();
    getDatabase().read(new GWJdbcType[]{GWJdbcType.TIMESTAMP}, sql);
    return true;
  }

  /**
   * Method that validates the connections states (but not for all connections).
   * Currently the method validates:
   * <li> The auto commit is OFF
   * <li> The isolation level is at read committed
   * <li> The connection is not in Read only mode
   * <li> The configured startup check queries each return 1
   * <p/>
   *
   * @param connPool    ConnectionPool to use to acquire connection
   * @return boolean              true if all checks on the returned connection passed
   */
  public boolean validateDatabaseAndConnections(ConnectionPool connPool) {
    // Every check runs and logs its own error. The flag only records that at least one failed, so
    // one run reports all problems.
    boolean connOkay = true;
    Connection conn = null;

    //Check for a connection
    try {

      conn = connPool.getConnection();
      if (null == conn) {
        PLLoggerCategory.SERVER_DATABASE.error(PLDisplayKeys.Java_Database_CannotGetConnectionFromConnectionPool.localize());
        connOkay = false;
      } else {
        if (conn.getAutoCommit()) {
          PLLoggerCategory.SERVER_DATABASE.error(PLDisplayKeys.Java_Database_ConnectionFromPoolInAutocommitState.localize());
          connOkay = false;
        }
        int transactionIsolation = conn.getTransactionIsolation();
        if (transactionIsolation != java.sql.Connection.TRANSACTION_READ_COMMITTED) {
          PLLoggerCategory.SERVER_DATABASE.error(PLDisplayKeys.Java_Database_ConnectionFromPoolIsINWrongTransactionIsolationLevel.localize() + transactionIsolation);
          connOkay = false;
        }
        if (conn.isReadOnly()) {
          PLLoggerCategory.SERVER_DATABASE.error(PLDisplayKeys.Java_Database_ConnectionFromPoolIsSetToReadOnly.localize());
          connOkay = false;
        }

        // Check any additional SQL for correct state
        for (DBStartupSQLCheck dbStartupCheck : getDBStartupChecks()) {
          Integer result = getDatabase().selectInteger(dbStartupCheck.getDbStartupCheckSql());
          // The null test must come first: result != 1 unboxes the Integer and would throw on
          // null. A null result counts as a failure, the same as any value other than 1.
          if (null == result || result != 1) {
            PLLoggerCategory.SERVER_DATABASE.error(PLDisplayKeys.Java_Database_ConnectionFromPoolFailedInitializationCheckOfQuery.localize() +dbStartupCheck.getDbStartupCheckSql());
            PLLoggerCategory.SERVER_DATABASE.error(dbStartupCheck.getDbStartupCheckDescription().localize());
            connOkay = false;
          }
        }


      }
    } catch (SQLException e) {
      PLLoggerCategory.SERVER_DATABASE.error(PLDisplayKeys.Java_Database_CannotGetStateFromConnection.localize(), e);
      connOkay = false;
    } finally {
      // The connection is returned to the pool even when a check fails or throws. A failure on
      // close is ignored so it cannot replace the result.
      if (conn != null) {
        try {
          conn.close();
        } catch (SQLException e) {
          // ignore
        }
      }
    }
    return connOkay;
  }


  /**
   * Get the select column that need to be sorted according the selected locale.
   * Override this if the DBSupport correctly supports collation
   *
   * @param column   column name
   * @return The select column with collation tag.
   */
  public String getSelectCollateColumn(GWLocale locale, String column, boolean alias) {
    return column;
  }

  /**
   * Get the order by column that need to be sorted according the selected locale.
   * Override this if the DBSupport correctly supports collation
   *
   * @param column   order by column name
   * @return The order by column with collation tag.
   */
  public String getOrderByCollateColumn(GWLocale locale, String column, boolean alias) {
    return column;
  }

  /**
   * Method that validates the Database Major and Minor Version and the JDBC
   * Driver Major and Minor version
   * <p/>
   *
   * @param connPool                   A connection pool object to try and get a connection from
   * @param supportedDatabaseMajorVersion   The supported database version
   * @param supportedDatabaseMinorVersion   The supported database minor version
   * @param supportedDriverName        The name of the JDBC driver the connection is using
   * @param supportedDriverMajorVersion The major version of the supported JDBC driver
   * @param supportedDriverMinorVersion The minor version of the supported JDBC driver
   * @return true if all valid
   */
  protected boolean validateDatabaseAndDriverVersions(ConnectionPool connPool, String supportedDatabaseMajorVersion,
                                                      String supportedDatabaseMinorVersion,
                                                      String supportedDriverName, int
                                                          supportedDriverMajorVersion, int
                                                          supportedDriverMinorVersion) {
    boolean valid = true;
    Connection connection = null;

    //Check for a connection
    try {
      connection = connPool.getConnection();
      DatabaseMetaData dbMetaData = connection.getMetaData();

      String databaseProductVersion = dbMetaData.getDatabaseProductVersion();
      boolean throwError = false;

      String driverName = dbMetaData.getDriverName();
      int driverMajorVersion = dbMetaData.getDriverMajorVersion();
      int driverMinorVersion = dbMetaData.getDriverMinorVersion();

      // The major string is matched as a plain substring of the product version, and its first
      // occurrence is used. Example: version '10.5.2', major '10.', minor '4'. The minor text runs
      // from after '10.' to the next '.', giving 5. Since 4 > 5 is false, the version passes. Any
      // newer minor passes; only an older one fails.
      if (!databaseProductVersion.contains(supportedDatabaseMajorVersion)) {
        throwError = true;
      } else {
        int startOfDatabaseMajorIdx = databaseProductVersion.indexOf(supportedDatabaseMajorVersion);
        if (-1 == startOfDatabaseMajorIdx) {
          throwError = true;
        }
        int startOfDatabaseMinorIdx = startOfDatabaseMajorIdx + supportedDatabaseMajorVersion.length();
        int endOfMinorVersion = databaseProductVersion.indexOf('.', startOfDatabaseMinorIdx);
        int endOfH2MinorIdx = 0;
        // With no '.' after the minor part, the minor ends at the next space, or at the end of the
        // string when there is none. endOfH2MinorIdx stays 0 unless the space search runs.
        if (-1 == endOfMinorVersion) {
          endOfH2MinorIdx = databaseProductVersion.indexOf(' ', startOfDatabaseMinorIdx);
          if (-1 == endOfH2MinorIdx) {
            endOfMinorVersion = databaseProductVersion.length();
          }
        }
        int actualMinorVersion = 0;
        if (endOfMinorVersion == -1) {
          // Integer.parseInt throws NumberFormatException for a non-numeric minor part. Only
          // SQLException is caught below, so that exception leaves this method; the finally block
          // still closes the connection.
          actualMinorVersion = Integer.parseInt(databaseProductVersion.substring(startOfDatabaseMinorIdx, endOfH2MinorIdx).trim());
        } else {
          actualMinorVersion = Integer.parseInt(databaseProductVersion.substring(startOfDatabaseMinorIdx, endOfMinorVersion).trim());
        }
        if (Integer.parseInt(supportedDatabaseMinorVersion) > actualMinorVersion) {
          throwError = true;
        } else {
          PLLoggerCategory.SERVER_DATABASE.info(PLDependencies.getLocales()
                  .getPropertyInDefaultLocale(PLDisplayKeys.Java_Database_SupportedDatabaseVersion,
                          new Object[]{supportedDatabaseMajorVersion + supportedDatabaseMinorVersion,
                          supportedDatabaseMajorVersion + actualMinorVersion}));
          throwError = false;
        }
      }
      String unsupportedDBVerMsg;
      // An unsupported version only warns in dev mode or when AllowUnsupportedDatabaseVersion is
      // set; otherwise the method returns false. The driver check below follows the same three-way
      // rule with AllowUnsupportedJDBCDriver.
      if (throwError) {
        unsupportedDBVerMsg = PLDependencies.getLocales().getPropertyInDefaultLocale(PLDisplayKeys.Java_Database_UnsupportedDatabaseVersion,
          new Object[]{databaseProductVersion, supportedDatabaseMajorVersion + supportedDatabaseMinorVersion});
        if (com.elnovio.pl.system.dependency.PLDependencies.getServerMode().isDev()) {
          PLLoggerCategory.SERVER_DATABASE.warn(unsupportedDBVerMsg);
          PLLoggerCategory.SERVER_DATABASE.warn(PLDependencies.getLocales().getPropertyInDefaultLocale(PLDisplayKeys.Java_Database_UnsupportedDatabaseVersionAllowedInDevMode));
        } else if (PLConfigParameters.AllowUnsupportedDatabaseVersion.getValue()) {
          PLLoggerCategory.SERVER_DATABASE.warn(unsupportedDBVerMsg);
          PLLoggerCategory.SERVER_DATABASE.warn(PLDependencies.getLocales().getPropertyInDefaultLocale(PLDisplayKeys.Java_Database_UnsupportedDatabaseVersionAllowed));
        } else {
          PLLoggerCategory.SERVER_DATABASE.error(unsupportedDBVerMsg);
          valid = false;
        }
      }

      // The driver must match exactly: the name ignoring case, and both major and minor versions
      // equal. A newer driver fails just as an older one does.
      if (!driverName.equalsIgnoreCase(supportedDriverName) || driverMajorVersion != supportedDriverMajorVersion
        || driverMinorVersion != supportedDriverMinorVersion) {
        String unsupportedDriverMsg = PLDependencies.getLocales().getPropertyInDefaultLocale(PLDisplayKeys.Java_Database_UnsupportedJDBCDriver, new Object[]{driverName,
          Integer.toString(driverMajorVersion), Integer.toString(driverMinorVersion), supportedDriverName,
          Integer.toString(supportedDriverMajorVersion), Integer.toString(supportedDriverMinorVersion)});
        if (com.elnovio.pl.system.dependency.PLDependencies.getServerMode().isDev()) {
          PLLoggerCategory.SERVER_DATABASE.warn(unsupportedDriverMsg);
          PLLoggerCategory.SERVER_DATABASE.warn(PLDependencies.getLocales().getPropertyInDefaultLocale(PLDisplayKeys.Java_Database_UnsupportedJDBCDriverAllowedInDevMode));
        } else if (PLConfigParameters.AllowUnsupportedJDBCDriver.getValue()) {
          PLLoggerCategory.SERVER_DATABASE.warn(unsupportedDriverMsg);
          PLLoggerCategory.SERVER_DATABASE.warn(PLDependencies.getLocales().getPropertyInDefaultLocale(PLDisplayKeys.Java_Database_UnsupportedJDBCDriverAllowed));
        } else {
          PLLoggerCategory.SERVER_DATABASE.error(unsupportedDriverMsg);
          valid = false;
        }
      }
    } catch (SQLException e) {
      PLLoggerCategory.SERVER_DATABASE.error(PLDependencies.getLocales().getPropertyInDefaultLocale(PLDisplayKeys.Java_Database_CannotGetStateFromConnection), e);
      valid = false;
    } finally {
      // The connection is closed whatever the outcome. A failure on close is ignored so it cannot
      // change the result.
      if (connection != null) {
        try {
          connection.close();
        } catch (SQLException e) {
          // ignore
        }
      }
    }
    return valid;
  }

  /**
   * Dig information from the SQLException to include in the error message
   */
  public List<String> getSQLExceptionInfo(SQLException sqle) {
    // Returns null rather than an empty list, so callers must handle null.
    return null;
  }

  //-----------------------------------------------------------------------------------------------------------------
  // Query Optimizer tracing SUPPORT
  //-----------------------------------------------------------------------------------------------------------------

  /**
   * The following query optimizer tracing methods are not supported by the default
   * implementation. Subclasses can override these queries to support
   * query optimizer tracing.
   */

  public boolean supportsQueryOptimizerTracing() {
    return false;
  }

  public boolean isQueryOptimizerTracingEnabledForThisThread() {
    // An unset per-thread value reads as false, so threads that never called the setter see
    // tracing as off.
    return Boolean.TRUE.equals(_isQueryOptimizerTracingEnabledForThisThread.get());
  }

  public void setQueryOptimizerTracingEnabledForThisThread(boolean enabled) {
    // Requests are ignored when tracing is unsupported, so the getter stays false. The flag is per
    // thread; other threads are unaffected.
    if (supportsQueryOptimizerTracing()) {
      if (enabled != isQueryOptimizerTracingEnabledForThisThread()) {
        if (enabled) {
          _isQueryOptimizerTracingEnabledForThisThread.set(Boolean.TRUE);
        } else {
          _isQueryOptimizerTracingEnabledForThisThread.set(Boolean.FALSE);
        }
      }
    }
  }

  public boolean supportsExtendedQueryTracing() {
    return false;
  }

  public boolean isExtendedQueryTracingEnabledForThisThread() {
    return Boolean.TRUE.equals(_isExtendedQueryTracingEnabledForThisThread.get());
  }

  public void setExtendedQueryTracingEnabledForThisThread(boolean enabled) {
    // Same per-thread rule as query optimizer tracing: ignored when unsupported, and never visible
    // to other threads.
    if (supportsExtendedQueryTracing()) {
      if (enabled != isExtendedQueryTracingEnabledForThisThread()) {
        if (enabled) {
          _isExtendedQueryTracingEnabledForThisThread.set(Boolean.TRUE);
        } else {
          _isExtendedQueryTracingEnabledForThisThread.set(Boolean.FALSE);
        }
      }
    }
  }

  public boolean supportsDbmsCounterSnapshot() {
    return false;
  }

  public int enableTracingOnConnection(Connection conn) {
    return 0;
  }

  public void disableTracingOnConnection(Connection conn, int traceSettings) {
  }


  //-----------------------------------------------------------------------------------------------------------------
  // SQL generation/manipulation SUPPORT
  //-----------------------------------------------------------------------------------------------------------------

  public void ensureDatabaseClosed() {
  }

  /**
   * @see com.elnovio.pl.system.database.DBSupport#getSelect(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
   */
  public String getSelect(String selectHintBody, String selectList, String fromClause, String whereClause, String groupByClause, String havingClause, String orderByClause) {
    StringBuilder sqlSB = new StringBuilder();
    // The hint goes between SELECT and the select list. The default hint is empty.
    sqlSB.append("SELECT ").append(getSelectHint(selectHintBody))
      .append(selectList)
      .append(" FROM ").append(fromClause);

    // Null and empty clauses are both skipped. Clauses are added in the order SQL requires: WHERE,
    // GROUP BY, HAVING, ORDER BY.
    if ((whereClause != null) && (whereClause.length() > 0)) {
      sqlSB.append(" WHERE ").append(whereClause);
    }
    if ((groupByClause != null) && (groupByClause.length() > 0)) {
      sqlSB.append(" GROUP BY ").append(groupByClause);
    }
    if ((havingClause != null) && (havingClause.length() > 0)) {
      sqlSB.append(" HAVING ").append(havingClause);
    }
    if ((orderByClause != null) && (orderByClause.length() > 0)) {
      sqlSB.append(" ORDER BY ").append(orderByClause);
    }

    return sqlSB.toString();
  }

  public DBIndexAnalysisSupport getDBIndexAnalysisSupport() {
    return new DBIndexAnalysisSupportImpl();
  }

  protected String getSelectHint(String selectHintBody) {
    return "";
  }

  public String getEnableIdentityInsertSQL(String tableName, boolean enable) {
    return null;
  }

  /**
   * Defaults to false and subclasses should override as appropriate.
   */
  public boolean generatesOneBasedConsecutiveRowNumbers() {
    return false;
  }

  /**
   * Uses the primary key to generate row numbers.
   */
  public String getRowNumberingSQL(String tableName, String rowNumberColumn) {
    return getRowNumberingSQL(tableName, rowNumberColumn, null, null, "id");
  }

  /**
   * Subclasses should override this method to implement the ability for removing all
   * rows from an arbitrary table efficiently.
   *
   * @param eit Entity of which table should be truncated
   */
  public String getTruncateOrDeleteTableSQL(IEntityType eit) {
    DBTable dbTable = getDataModel().getDBTable(eit);
    DBPrimaryKey primaryKey = dbTable.getPrimaryKey();
    // Only foreign keys referencing this table's primary key are considered. A single one is
    // enough to switch from TRUNCATE to DELETE.
    DBForeignKey[] referencingFKs = primaryKey.getReferencingFKs();
    if (referencingFKs.length > 0) {
      //If there is a foreign key referencing this table
      // use a delete instead of truncate in order to satisfy this requirement
      return "DELETE FROM " + getTableName(eit);
    } else {
      return getTruncateTableSQL(getTableName(eit));
    }

  }

  public String getTruncateTableSQL(String tableName) {
    return "TRUNCATE TABLE " + tableName;
  }

  /**
   * Gets the SQL type for the specified data type.
   *
   * @param adt adt for which to get the SQL type
   * @return sql type for adt
   */
  public String getSQLType(IDataType adt) {
    String sqlColumnType;
    switch (adt.asPersistentDataType().getJdbcType()) {
      case BIT:
        sqlColumnType = "bit";
        break;
      case CLOB:
        sqlColumnType = "text(" + adt.asPersistentDataType().getLength() + ')';
        break;
      case VARCHAR:
        sqlColumnType = "varchar(" + adt.asPersistentDataType().getLength() + ')';
        break;
      case DECIMAL:
        if (adt.asPersistentDataType().isDecimalBased()) {
          sqlColumnType = "decimal(" + adt.asPersistentDataType().getPrecision() + ',' + adt.asPersistentDataType().getScale() + ')';
        } else {
          sqlColumnType = "decimal";
        }
        break;
      case INTEGER:
        sqlColumnType = "integer";
        break;
      case TIMESTAMP:
        sqlColumnType = "datetime";
        break;
      case BLOB:
        sqlColumnType = "blob";
        break;
      default:
        // With assertions disabled, an unknown type returns null instead of failing.
        assert false: "Unknown JDBC type: " + adt.asPersistentDataType().getJdbcType();
        sqlColumnType = null;
    }

    return sqlColumnType;
  }

  protected String getColumnNullString(DBColumn dbColumn) {
    return dbColumn.isNullableInDatabase()?" NULL":" NOT NULL";
  }

  //-----------------------------------------------------------------------------------------------------------------
  // JDBC data marshalling/unmarshalling SUPPORT
  //-----------------------------------------------------------------------------------------------------------------

  public Object getObject(ResultSet resultSet, int column, GWJdbcType type) throws SQLException {
    Object value;
    switch (type) {
      case BIT:
      case BOOLEAN:
        // Primitive getters return false or 0 for SQL NULL, so wasNull() is checked to return null
        // instead.
        boolean b = resultSet.getBoolean(column);
        value = resultSet.wasNull() ? null : Boolean.valueOf(b);
        break;
      case CLOB:
        Clob clob = resultSet.getClob(column);
        final int maxChars = Integer.MAX_VALUE;
        if (clob != null) {
          long clobLength = clob.length();
          // Lengths above Integer.MAX_VALUE are logged before the value is read with an int
          // length.
          if (clobLength > maxChars) {
            PLLoggerCategory.SERVER_DATABASE.warn("Warning: truncating CLOB value of length " + clobLength
                                                   + " to fit in a character array");
          }
          // JDBC LOB positions start at 1, so this reads the value from its first character.
          value = clob.getSubString(1L, (int) clobLength);
        } else {
          value = null;
        }
        break;
      case VARCHAR:
        value = resultSet.getString(column);
        break;
      case BIGINT:
        long l = resultSet.getLong(column);
        value = resultSet.wasNull() ? null : Long.valueOf(l);
        break;
      case DECIMAL:
        // getBigDecimal, getString, getTimestamp and getBytes already return null for SQL NULL, so
        // they need no wasNull() check.
        value = resultSet.getBigDecimal(column);
        break;
      case DOUBLE:
        double d = resultSet.getDouble(column);
        value = resultSet.wasNull() ? null : Double.valueOf(d);
        break;
      case FLOAT:
        float f = resultSet.getFloat(column);
        value = resultSet.wasNull() ? null : Float.valueOf(f);
        break;
      case INTEGER:
        int i = resultSet.getInt(column);
        value = resultSet.wasNull() ? null : Integer.valueOf(i);
        break;
      case TIMESTAMP:
        value = resultSet.getTimestamp(column);
        break;
      case BLOB:
        Blob blob = resultSet.getBlob(column);
        if (blob == null) {
          value = null;
        } else {
          final int maxBytes = Integer.MAX_VALUE;
          long blobLength = blob.length();
          if (blobLength > maxBytes) {
            PLLoggerCategory.SERVER_DATABASE.warn("Warning: truncating BLOB value of length "
                                                   + blobLength + " to fit in a byte array");
          }
          // The driver's Blob is read fully into bytes and wrapped in gw.lang.Blob. Position 1 is
          // the first byte.
          value = new gw.lang.Blob(blob.getBytes(1L, (int) blobLength));
        }
        break;
      case VARBINARY:
        value = resultSet.getBytes(column);
        break;
      default:
        throw new AssertionError("Unknown JDBC type: " + type);
    }
    return value;
  }

  public void setObject(PreparedStatement stmt, int index, Object jdbcValue, GWJdbcType type) throws SQLException {
    if (jdbcValue == null) {
      // A null value of any type is bound with setNull and the type's JDBC code, so the switch
      // never sees null.
      stmt.setNull(index, type.getTypeValue());
    } else {
      switch (type) {
        case BIT:
          stmt.setBoolean(index, (Boolean) jdbcValue);
          break;
        case CLOB:
          String s = (String) jdbcValue;
          stmt.setCharacterStream(index, new StringReader(s), s.length());
          break;
        case VARCHAR:
          stmt.setString(index, (String) jdbcValue);
          break;
        case BIGINT:
          stmt.setLong(index, (Long) jdbcValue);
          break;
        case DECIMAL:
          stmt.setBigDecimal(index, (BigDecimal) jdbcValue);
          break;
        case DOUBLE:
          stmt.setDouble(index, (Double) jdbcValue);
          break;
        case FLOAT:
          stmt.setFloat(index, (Float) jdbcValue);
          break;
        case INTEGER:
          stmt.setInt(index, (Integer) jdbcValue);
          break;
        case TIMESTAMP:
          stmt.setTimestamp(index, (Timestamp) jdbcValue);
          break;
        case BLOB:
          gw.lang.Blob blob = (gw.lang.Blob) jdbcValue;
          stmt.setBinaryStream(index, blob.toInputStream(), blob.length());
          break;
        case VARBINARY:
          stmt.setBytes(index, (byte[]) jdbcValue);
          break;
        default:
          throw new AssertionError("Unknown JDBC type: " + type);
      }
    }
  }

  public long roundDateTime(long time) {
    return time;
  }

  //-----------------------------------------------------------------------------------------------------------------
  // DML generation SUPPORT
  //-----------------------------------------------------------------------------------------------------------------

  /**
   * Generate a SQL insert statement using the given source columns.
   * <p/>
   * The default implementation supports identity columns for those databases
   * that respond to supportsIdentity() with true.
   *
   * @param tableName       the name of the table into which to insert rows.
   * @param allColumns      source columns array holding the values
   * @param forPreparedStmt when <code>true</code> use "?" parameters; when <code>false</code> use numbered placeholders
   * @return a SQL insert statement.
   */
  public String getInsertSQL(String tableName, SourceColumn[] allColumns, boolean forPreparedStmt) {
    StringBuffer colNames = new StringBuffer();
    StringBuffer values = new StringBuffer();
    int paramIndex = 0;
    //we need a flag to stop placing the , in lines
    boolean foundFirst = false;
    for (SourceColumn column : allColumns) {
      // Assert.check receives null for a non-dependent column and a message otherwise, so a
      // dependent column fails the check.
      Assert.check(!column.isDependent() ? null : "Field data should not be dependent");
      // When the database supports identity, identity columns are left out so the database fills
      // them. Otherwise they stay in the statement and get a sequence expression.
      if (!column.isIdentity() || !supportsIdentity()) {
        if (foundFirst) {
          colNames.append(", ");
          values.append(", ");
        }
        foundFirst = true;
        colNames.append(column.getName());
        String parameterStr;
        if (column.isIdentity()) {
          DBSequence sequence = column.getSequence();
          // The sequence expression is written into the SQL, not bound, so paramIndex does not
          // advance. Example without identity support, with columns id (identity), name and age
          // and forPreparedStmt false: 'insert into T (id, name, age) values (<id's sequence
          // expression>, {0}, {1})'. The default getNextSequenceValue fails its check, so a
          // subclass that takes this path must override it.
          parameterStr = getNextSequenceValue(sequence.getName());
        } else if (forPreparedStmt) {
          parameterStr = SP_PARAM;
        } else {
          parameterStr = '{' + String.valueOf(paramIndex++) + '}';
        }
        values.append(parameterStr);
      }
    }
    return SQLUtil.format(INSERT_SQL, new Object[]{tableName, colNames.toString(), values.toString()});
  }

  /**
   * Generate a SQL update statement using the given source columns.
   * <p/>
   *
   * @param tableName               the name of the table whose rows are updated.
   * @param keyColumnName           the name of the key column to place in the WHERE clause.
   * @param forPreparedStmt         when <code>true</code> use "?" parameters; when <code>false</code> use numbered placeholders
   * @param updateColumns           source columns to set; key columns are skipped
   * @param updateTimeColumnName    if non-null, add UT column/value pair to the WHERE clause if non-null.
   * @param forExtendedTable        when <code>true</code> only extension columns are set; otherwise only base columns
   * @return a SQL update statement.
   */
  public String getUpdateByKeySQL(String tableName, Iterator updateColumns, String keyColumnName, String
      updateTimeColumnName, boolean forPreparedStmt, boolean forExtendedTable) {
    // Bind order is the SET columns in iterator order, then the key, then the update time when
    // given. Example in numbered form, with columns id (key), a, b and update time column UT:
    // 'update T set a = {0}, b = {1} where id = {2} and UT = {3}'. Callers binding '?' parameters
    // must follow the same order.
    StringBuffer updateValues = new StringBuffer();
    int index = 0;
    while (updateColumns.hasNext()) {
      SourceColumn column = (SourceColumn) updateColumns.next();

      Assert.check(!column.isDependent() ? null : "Column should not be dependent");
      if (column.isKey()) {
        continue;  // do not add key in updated columns
      }
      // if doing extended entity update only add extension fields, else add base entity fields.
      if (forExtendedTable ? !column.isExtension() : column.isExtension()) {
        continue;
      }

      String colName = column.getName();
      // The separator depends on the buffer length, because skipped key and filtered columns leave
      // gaps in the iteration.
      if (updateValues.length() > 0) {
        updateValues.append(", ");
      }
      updateValues.append(colName).append(" = ");
      if (forPreparedStmt) {
        updateValues.append(SP_PARAM);
      } else {
        updateValues.append('{').append(index++).append('}');
      }
    }

    // index continues from the SET columns, so the key and update-time placeholders never reuse a
    // number.
    String keyParam = forPreparedStmt ? SP_PARAM : '{' + String.valueOf(index++) + '}';
    if (updateTimeColumnName == null) {
      return SQLUtil.format(UPDATE_BY_KEY_SQL, new Object[]{tableName, updateValues.toString(), keyColumnName, keyParam});
    } else {
      String updateTimeParam = forPreparedStmt ? SP_PARAM : '{' + String.valueOf(index++) + '}';
      return SQLUtil.format(UPDATE_BY_KEY_AND_UPDATE_TIME_SQL, new Object[]{tableName, updateValues.toString(),
          keyColumnName, keyParam, updateTimeColumnName, updateTimeParam});
    }
  }

  protected abstract String getStoredProcedureTemplate();

  protected abstract String getSPParamPrefix();

  /**
   * Indicates whether the database can support multiple insert via a single INSERT INTO ... SELECT .... statement.
   */
  public boolean supportsMultipleInsert() {
    return false;
  }

  //-----------------------------------------------------------------------------------------------------------------
  // Transaction SUPPORT
  //-----------------------------------------------------------------------------------------------------------------

  public void setConnectionIsolationLevel(Connection conn, int isolationLevel) {
    try {
      conn.setTransactionIsolation(isolationLevel);
    } catch (SQLException sqle) {
      throw new DBException("Unable to set the isolation level of the connection", sqle);
    }
  }

  /**
   * Determine if an exception is retryable.  The default implementation
   * looks for SQLState "40001", which is the standard code for a serialization
   * failure.
   */
  public boolean isRetryableException(SQLException e) {
    String sqlState = e.getSQLState();
    // Only SQLState 40001 counts. A null state compares false, so such exceptions are not retried.
    if ("40001".equals(sqlState)) {
      return true;
    }
    return false;
  }

  protected String escapeSQLString(String str) {
    return SQLUtil.escapeSqlString(str);
  }


  //-----------------------------------------------------------------------------------------------------------------
  // Performance tuning SUPPORT
  //-----------------------------------------------------------------------------------------------------------------

  /**
   * Update statistics of the database that were invalidated during import processing.
   * Subclasses may override.  This may occur at the entity or the table level depending
   * upon the implementation.
   */
  public void updateStatisticsWithinTXBeforeInsertSelect(DBTable dbTable, ModificationContext context) {
    //Make sure that index Names have been sync'd the datamodel
    assert DatabaseDependencies.getDatabase().getDataModel().indexNamesSynched();
  }

  /**
   * Subclasses may override.
   */
  public void updateStatisticsWithinTXAfterInsertSelect(DBTable dbTable, ModificationContext context) {
    //Do nothing
  }

  //-----------------------------------------------------------------------------------------------------------------
  // Miscellaneous SUPPORT
  //-----------------------------------------------------------------------------------------------------------------

  public String getSelectForUpdateSQL(String selectThruFromClause, String selectColumns, String whereClause, boolean noWait) {
    StringBuffer selectForUpdateSQL = new StringBuffer();
    // whereClause is appended as given after a single space, with no WHERE keyword added, so the
    // caller supplies the keyword.
    selectForUpdateSQL.append(selectThruFromClause).append(" ").append(whereClause);
    addForUpdateClause(selectForUpdateSQL, selectColumns, noWait);
    return selectForUpdateSQL.toString();
  }

  protected abstract void addForUpdateClause(StringBuffer sql, String firstColumn, boolean noWait);

  public String getSetNoWaitSQL() {
    return null;
  }

  /**
   * @see com.elnovio.pl.system.database.DBSupport#verifyAllColumnsAreIndexable(java.lang.String, com.elnovio.commons.metadata.schema.dm2.IndexNode, com.elnovio.pl.system.database.datamodel.SourceColumn[])
   */
  public void verifyAllColumnsAreIndexable(String tableName, IndexNode index, SourceColumn[] dbColumns) {
    // Stops at the first column that fails. Only types with a length are checked against the
    // limit: a length of exactly 1000 passes, and 1001 fails.
    for (SourceColumn dbColumn : dbColumns) {
      IDataType adt = dbColumn.getDataType();
      if (adt.asPersistentDataType().getJdbcType() == GWJdbcType.CLOB) {
        throw  new DBException("Index '" + index.getName() + "', declared on table '" + tableName + "', includes a CLOB column, '" + dbColumn.getName() + "'.  CLOB columns are not indexable.");
      }
      int maxIndexColumnLength = 1000;
      if (adt.asPersistentDataType().hasLength() && (adt.asPersistentDataType().getLength() > maxIndexColumnLength)) {
        throw  new DBException("Index '" + index.getName() + "', declared on table '" + tableName + "', includes a column, '" + dbColumn.getName() + "', whose length exceeds " + maxIndexColumnLength + ".  This column is not indexable.");
      }
    }
  }

  public String getNextSequenceValue(String sequenceName) {
    // Assert.check with a message always fails, so reaching this default is an error. Subclasses
    // that generate sequence values override it.
    Assert.check("Unexpected call to getNextSequenceValue() in " + getClass().getName());
    return null;
  }

  public String escapeForLikeClause(String value, String escapeCharacter) {
    // The escape character must be doubled first. If it were doubled later, the escapes just added
    // before % and _ would be doubled too. Example with '!': '50%_off!' becomes '50%_off!!', then
    // '50!%_off!!', then '50!%!_off!!'.
    String p1 = escapeCharacter + escapeCharacter;
    String tmp = StringUtils.replace(value, escapeCharacter, p1);
    String p2 = escapeCharacter + "%";
    String tmp2 = StringUtils.replace(tmp, "%", p2);
    String p3 = escapeCharacter + "_";
    String tmp3 = StringUtils.replace(tmp2, "_", p3);
    return tmp3;
  }

  public boolean isDatabaseCaseInsensitive() {
    return false;
  }

  public String getDenormOfSingleValue( String value ) {

    Database database = DatabaseDependencies.getDatabase();
    DBSupport dbSupport = database.getDBSupport();
    // The denorm function runs in the database on a bound parameter, so the result comes from the
    // same SQL function the active DBSupport names. Both the Database and the DBSupport are looked
    // up from DatabaseDependencies, not taken from this instance.
    String selectSQL = dbSupport.getSelectConstantFromOneRowSQL(dbSupport.getSearchDenormFunction() + "(?)");
    GenericRowHandler rowHandler = new GenericRowHandler(GWJdbcType.VARCHAR);
    List<ADTValuePair> pairList = new ArrayList<>();
    pairList.add( new LikePredicateADTValuePair( PLDataTypes.mediumtext(), value ) );
    PreparedSelectByADTValuePairListHandler selectStatmentHandler = new PreparedSelectByADTValuePairListHandler( selectSQL, pairList, 10 );
    database.read( rowHandler, selectStatmentHandler );
    List results = rowHandler.getResults();
    // The first column of the first row holds the converted value.
    return (String) ( (Object[]) results.get( 0 ) )[ 0 ];

  }

  public Integer getLastSequenceValue(SourceColumn column) {
    // Same as getNextSequenceValue: the check fails, and -1 is returned only when the failure does
    // not stop execution.
    Assert.check("Unexpected call");
    return StaticInt.get(-1);
  }

  public boolean zeroLengthStringsTreatedAsNulls() {
    return false;
  }

  public int getMaxSupportedFetchSize() {
    return 100;
  }

  public DatabaseParametersSupport getDatabaseParametersSupport() {
    return new NoDatabaseParametersSupport();
  }

  public DBStatspackSupport getStatspackSupport() {
    // Non-Oracle database -- Statspack not supported
    return new NoStatspackSupport();
  }

  // Default SQL type names
  public String getDBVarcharName() {
    return "VARCHAR";
  }
  public String getDBNVarcharName() {
    return "NVARCHAR";
  }

  public DBOutlineSupport getOutlineSupport() {
    return NoOutlineSupport.INSTANCE;
  }

  public  DBAWRSupport getAWRSupport() { return new NoAWRSupport(); }

  public DBDMVSupport getDMVSupport() {
    return new NoDMVSupport();
  }

  public DBSQLTuningSetSupport getSQLTuningSetSupport() {
    return NoSQLTuningSetSupport.INSTANCE;
  }

  /**
   * Default implementation of DBSupport's setConnectionContext. No operation
   * is required.
   *
   * @param connection    JDBC connection object
   */
  public void setConnectionContext(Connection connection) {
  }

  /**
   * Default implementation of DBSupport's clearConnectionContext. No operation
   * is required.
   *
   * @param connection    JDBC connection object
   */
  public void clearConnectionContext(Connection connection) {
  }

  /**
   * @see DBSupport#changeJdbcUrlParameter(String)
   */
  public String changeJdbcUrlParameter( String origUrl ) {
    return origUrl;
  }

  public boolean supportsTableLoadBlockCountReporting() {
    return false;
  }

  /**
   * @see DBSupport#supportsUnicodeColumns()
   */
  public boolean supportsUnicodeColumns() {
    return false;
  }

  /**
   * The default implementation uses DBConfig table.
   *
   * @return percentage of table data estimate to be used for statistics gathering
   */
  protected int getStatisticsTableEstimatePercent() {
    // Defaults to 100 when DBConfig has no value. Any value outside 1 to 100 inclusive raises
    // DBException rather than being clamped.
    int tableEstimatePercent = DatabaseDependencies.getDatabase().getIntegerParameterValueFromDBConfig(STATISTICS_TABLE_ESTIMATE_PERCENT, 100);
    if (tableEstimatePercent < 1 || tableEstimatePercent > 100) {
      throw new DBException("Invalid value for " + STATISTICS_TABLE_ESTIMATE_PERCENT + " parameter. " +
        "Valid values are from 1 to 100, inclusive.");
    }
    return tableEstimatePercent;
  }

  protected String getTableName(IEntityType eit) {
    return TableMetadata.getTableMetadata( eit ).getTableName();
  }

  protected Database getDatabase(){
    return DatabaseDependencies.getDatabase();
  }

  protected DataModel getDataModel(){
    return getDatabase().getDataModel();
  }

  public String maskPasswordInJdbcURL(String origUrl) {
    // The whole URL is lowercased before masking, and it is returned lowercased even when no
    // password is found. Only the first 'password=' is masked, up to the next ';' or the end.
    // Example: 'a;User=X;Password=Pw;b=1' gives 'a;user=x;password=********;b=1'.
    String value = origUrl.toLowerCase();
    String PASSWORDPHRASE = "password=";

    int startOfPasswordIdx = value.indexOf(PASSWORDPHRASE);
    if (-1 == startOfPasswordIdx) {
      return value;
    }

    startOfPasswordIdx += PASSWORDPHRASE.length();
    int endOfPassword = value.indexOf(';', startOfPasswordIdx);
    if (-1 == endOfPassword) {
      endOfPassword = value.length();
    }
    int lengthOfPassword = endOfPassword - startOfPasswordIdx;

    value = value.substring(0, startOfPasswordIdx) + "********" + value.substring(startOfPasswordIdx + lengthOfPassword);
    return value;
  }

  protected String getSortCollationName( GWLocale locale ) {
    String collationName = "noCollationConfigured";
    // Walks from the locale up through its parents until one has a configured collation.
    // 'noCollationConfigured' is returned when none has one, or when locale is null.
    while( locale != null ) {
      collationName = DatabaseDependencies.getCollationNameMapping().getSortCollationName( getDatabase().getDBType(), locale );
      if( ! "noCollationConfigured".equals( collationName ) ) {
         break;
      }
      locale = locale.getParent();
    }
    return collationName;
  }

  public int getMaxNumberOfCaseWhenThenPairs() {
    return _maxNumberOfCaseWhenThenPairs;
  }

  public void setMaxNumberOfCaseWhenThenPairs(int maxNumberOfCaseWhenThenPairs) {
    // Must be at least 1, or the CASE builders never consume a pair and recurse without end.
    _maxNumberOfCaseWhenThenPairs = maxNumberOfCaseWhenThenPairs;
  }

  public Iterable<? extends CharSequence> getDataValidationPredicates(GWJdbcType jdbcType, String columnName) {
    return Collections.emptyList();
  }

  public String getActionName(){
    // Begin action name processing logic.
    String entryPoint = Profiler.getEntryPoint();
    String action = (entryPoint != null) ? entryPoint : null;
    // Without a profiler entry point, the thread name is used with its last '-' suffix removed, so
    // numbered threads of one pool share a name. For example, thread 'worker-3' gives 'T:worker'.
    if (action == null) {
      action = "T:" + Thread.currentThread().getName();
      int index = action.lastIndexOf("-");
      if (index > 0) {
        action = action.substring(0, index);
      }
      return action;
    }
    else{
          return getActionName( action );
    }
  }
    /**
     * identify frames for action name for web requests.
     */
    private String getActionName( String action ) {
        Navigator navigator = PLDependencies.getNavigator();
        // For a web request whose main frame has a top location, that location's id replaces the
        // entry point. Otherwise the entry point is returned unchanged.
        if ((navigator != null) && (navigator.getFrame(FrameId.MAIN) != null) && (navigator.getFrame(FrameId.MAIN).getTopLocation() != null)) {
            action = "WebReq:" + navigator.getFrame(FrameId.MAIN).getTopLocation().getId();
        }
        return action;
    }

    public static abstract class BaseQuerySupport implements DBQuerySupport {
      protected BaseQuerySupport() {
        super();
      }

      public boolean dbIsCaseSensitive() {
        return true;
      }

      public String escapeForLikeClause(String value, String escapeChar) {
        // Same order as the outer escapeForLikeClause: the escape character first, then % and _.
        return StringUtils.replace(
                StringUtils.replace(
                        StringUtils.replace(value, escapeChar, escapeChar + escapeChar),
                        "%", escapeChar + "%"),
                "_", escapeChar + "_");
      }

      public int getMaxInListSize() {
        return 255;
      }

      public String getSQLParameterString(IDataType abstractDataType) {
        return "?";
      }

      public String getSQLInlineString(Object value, IDataType abstractDataType) {
        return abstractDataType.asPersistentDataType().toSqlLiteral(value);
      }

      public int getParameterSupportControlValue() {
        return 2;
      }

      public boolean forceParameterForLike() {
        return false;
      }

      public boolean useParametersForNonSelectDML() {
        // Only a control value of 0 turns parameters off; the default 2 keeps them on.
        return getParameterSupportControlValue() != 0;
      }

      public boolean convertLikeToLessThanGreaterThanSearch() {
        return false;
      }

      public boolean addIsNotNullForComparisonOnNullableColumns() {
        return false;
      }

      public boolean requiresSelectInJoinTables() {
        return true;
      }

      public int getViewEntityDirectQueryThreshold() {
        return 3;
      }

      public int getMaxChunkSize() {
        return -1;
      }

      public int getMaxNumberOfBindVariables() {
        return -1;
      }

      public boolean prefetchDenormSearchValues() {
        return false;
      }
    }
  }
