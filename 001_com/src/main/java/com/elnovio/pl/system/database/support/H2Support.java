/*
 * Adapts the shared database layer to H2. It produces H2 SQL fragments for date arithmetic,
 * sequences, row numbering, update joins and derived tables, maps CLOB and BLOB types and values,
 * and defines connection setup and shutdown. A new instance records four SET statements, handed
 * out by getConnectionInitializationStatements; the DB_CLOSE_DELAY -1 among them keeps the
 * database open after connections close, and shutdownDB reverses it. Query behaviour comes from
 * the nested H2DBQuerySupport, and each call to getDatabaseParametersSupport returns a fresh
 * parameter-report helper. Most methods only concatenate strings, so callers must pass valid SQL
 * expressions and names.
 */
package com.elnovio.pl.system.database.support;

import com.elnovio.pl.system.database.DBStartupSQLCheck;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.connection.ConnectionInitializationStatement;
import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.SourceTargetPair;
import com.elnovio.pl.system.database.parameters.DatabaseParametersSupport;
import com.elnovio.pl.system.database.query.impl.DBQuerySupport;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.datatype.IDataType;
import gw.datatype.JdbcType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

public class H2Support extends AbstractDBSupport
{
  public static final String TEXT_TYPE = "LONGVARCHAR";
  public static final String BLOB_TYPE = "BLOB";

  /**
   * The {0}, {1} and {2} slots take the procedure name, the parameter list and the body;
   * parameters use the P_ prefix from SP_PARAM_PREFIX.
   */
  private static final String STORED_PROCEDURE_TEMPLATE = "CREATE OR REPLACE PROCEDURE {0} (  {1} ) AS BEGIN\n  {2}\nEND;";

  private DBQuerySupport _dbQuerySupport = new H2DBQuerySupport();

  /**
   * Expected versions, passed to the base check in validateDatabaseAndDriverVersions.
   */
  private static final String SUPPORTED_DATABASE_MAJOR_VERSION = "1.1.";
  private static final String SUPPORTED_DATABASE_MINOR_VERSION = "112";
  private static final String SUPPORTED_DRIVER_NAME = "H2 JDBC Driver";
  private static final int SUPPORTED_DRIVER_MAJOR_VERSION = 1;
  private static final int SUPPORTED_DRIVER_MINOR_VERSION = 1;
  private static final String SP_PARAM_PREFIX = "P_";

  /**
   * Insertion order is the order callers receive, and getConnectionInitializationStatements
   * returns this list itself rather than a copy.
   */
  private List<ConnectionInitializationStatement> _connInitializationStmts = new ArrayList<ConnectionInitializationStatement>();

  public H2Support()
  {
    _connInitializationStmts.add(new ConnectionInitializationStatement("SET CACHE_SIZE 131072;", null, null));
    _connInitializationStmts.add(new ConnectionInitializationStatement("SET DB_CLOSE_DELAY -1;", null, null));
    _connInitializationStmts.add(new ConnectionInitializationStatement("SET LOCK_TIMEOUT 10000;", null, null));
    _connInitializationStmts.add(new ConnectionInitializationStatement("SET LOG 2;", null, null));
  }

  public String getNVLExpression(String expression, int replacementValue)
  {
    // For example, expression amt with 0 gives IFNULL(amt, 0).
    return "IFNULL(" + expression + ", " + replacementValue + ")";
  }

  public boolean supportsQueryPlanCaptureThruJDBC()
  {
    return false;
  }

  /**
   * Make sure that the Oracle mode is used if no other mode is specified.
   */
  public String changeJdbcUrlParameter(String origUrl)
  {
    String newUrl = origUrl;
    // The check ignores case. jdbc:h2:mem:db becomes jdbc:h2:mem:db;MODE=Oracle, a URL containing
    // ;mode=MSSQLServer is kept unchanged, and one with ;MODE=DB2 is rejected.
    if (origUrl.toLowerCase().indexOf("mode=") == -1)
    {
      newUrl = origUrl + ";MODE=Oracle";
    }
    else
    {
      if (origUrl.toLowerCase().indexOf("mode=oracle") == -1 && origUrl.toLowerCase().indexOf("mode=mssqlserver") == -1)
      {
        throw new UserDisplayableException("If H2 MODE is specified in the URL, it must be MODE=Oracle " +
            "or MODE=MSSQLServer.  URL specified was: " + origUrl);
      }
    }
    return newUrl;
  }
  public boolean supportsUnicodeData()
  {
    return true;
  }


  public boolean isDatabaseCaseInsensitive()
  {
    // The WHERE clause lets the single row through only when string comparison ignores case; a
    // null result counts as case-sensitive.
    String sql = "SELECT 1 WHERE 'a' = 'A'";
    Integer result = DatabaseDependencies.getDatabase().selectInteger( sql );
    return result != null && result == 1;
  }

  /**
   *  This method builds SQL to do multi-column updates in H2.
   */
  public String getUpdateJoinSQL( String targetTableName, String sourceTableName, SourceTargetPair[] sourceTargetPairs,
                                  String joinColumnName, String joinCorrelationName, String whereClause,
                                  String[] extraWhereClauseColumns, String hintForSelect )
  {


    // Every target of a pair is set to that pair's exposed source, so a pair with targets A and B
    // and source s.x yields A = s.x, B = s.x; pairs are separated by commas.
    StringBuffer sb = new StringBuffer();
    sb.append( "UPDATE " ).append( targetTableName ).append( " SET " );

    for (int ctr = 0; ctr < sourceTargetPairs.length; ctr++)
    {
      SourceTargetPair sourceTargetPair = sourceTargetPairs[ctr];
      if (ctr > 0)
      {
        sb.append( ", " );
      }
      String separator = "";
      for (String target : sourceTargetPair.getTargets())
      {
        sb.append( separator ).append( target ).append( " = " ).append( sourceTargetPair.getExposedSource() );
        separator = ", ";
      }
    }


    sb.append( " FROM " ).append( "(SELECT " ).append( joinColumnName );

    // Only sources that do not come from the target table are selected into the derived table.
    for (SourceTargetPair sourceTargetPair : sourceTargetPairs)
    {
      if (!sourceTargetPair.isSourceAlsoFromTargetTable())
      {
        sb.append( ", " );
        sb.append( sourceTargetPair.getSourceForSelect() );
      }
    }

    // Extra columns are added to the derived select list so whereClause can name them through
    // joinCorrelationName; null adds none.
    if (null != extraWhereClauseColumns)
    {
      for (String whereClauseColumn : extraWhereClauseColumns)
      {
        sb.append( ", " );
        sb.append( whereClauseColumn );
      }
    }


    // The derived table is aliased with joinCorrelationName, so whereClause must relate it to the
    // target table by that name.
    sb.append( " FROM " ).append( sourceTableName ).append( ") " ).append( joinCorrelationName ).append( " WHERE " ).append( whereClause );


    return sb.toString();
  }

  public String getNextSequenceValue( String sequenceName )
  {
    return sequenceName + ".nextval";
  }

  public Integer getLastSequenceValue( SourceColumn column )
  {
    // currval reads the sequence's current value, whereas getNextSequenceValue's nextval advances
    // it.
    String sql = "SELECT " + column.getSequence().getName() + ".currval";
    return DatabaseDependencies.getDatabase().selectInteger( sql );
  }

  public String getConcatenationSQL( String value1, String value2 )
  {
    return value1 + " || " + value2;
  }

  public String getSelectConstantFromOneRowSQL( String selectColumn )
  {
    return "SELECT " + selectColumn;
  }

  public String getSelectFirstRowPrefixToSelectList()
  {
    return "";
  }

  public String getSelectCurrentTimestampSQL()
  {
    return "select now()";
  }

  public boolean verifyDatabaseIsUp()
  {
    return true;
  }

  public String getCurrentTimestampExpressionSQL()
  {
    return "now()"; //selectCurrentTimestampSQL has a "select" in front; H2 requires parentheses
  }

  public String getSelectIntegersAsDerivedTableSQL( int[] integers, String columnName, String tableName )
  {
    // Example: integers {3, 5}, column N and table T give (SELECT 3 UNION ALL SELECT 5) T (N) , a
    // one-column derived table with one row per integer.
    StringBuffer sb = new StringBuffer();
    sb.append( "(" );
    for (int index = 0; index < integers.length; index++)
    {
      if (index > 0)
        sb.append( " UNION ALL " );
      sb.append( "SELECT " ).append( integers[index] );
    }
    sb.append( ") " ).append( tableName ).append( " (" ).append( columnName ).append( ") " );
    return sb.toString();
  }

  public String getInvalidBooleanValueAsStringForDatabaseForTesting()
  {
    return "";
  }

  public String getBlobConstantForTesting()
  {
    //"asdf" in hex
    return "'61736466'";
  }

  public List<String> updateRowAndBlockCount(LoaderIntegrityCheckContainer lvc)
  {
    // The assertion runs only when assertions are enabled; no statistics are written, and the
    // result is null.
    assert DatabaseDependencies.getDatabase().getDataModel().indexNamesSynched();
    return null;
  }

  public void updateRowAndBlockCount( boolean index, String objectName, int numrows, int numblks, int numlblks, int numdist )
  {
    assert DatabaseDependencies.getDatabase().getDataModel().indexNamesSynched();
  }

  public String getSQLType(IDataType adt)
  {
    // CLOB maps to LONGVARCHAR and BLOB to BLOB; all other JDBC types use the base mapping.
    switch(adt.asPersistentDataType().getJdbcType()) {
      case CLOB:
        return TEXT_TYPE;
      case BLOB:
        return BLOB_TYPE;
      default:
        return super.getSQLType(adt);
    }
  }

  public String getColumnNullString(DBColumn dbColumn) {
    // Identity columns are always declared NOT NULL, whatever the base rule would give.
    if (dbColumn.isIdentity()) {
      return " NOT NULL ";
    }
    return super.getColumnNullString(dbColumn);
  }

  public boolean supportsIdentity() {
    return false;
  }

  public String getEnableIdentityInsertSQL(String tableName, boolean enable) {
    return "SET IDENTITY_INSERT "+tableName+(enable ? " ON" : " OFF");
  }

  public String getRowNumberingSQL(String tableName, String rowNumberColumn, String where, String addition,String columnToSortBy)
  {
    // Rows are numbered by ROWNUM() in the order the UPDATE visits them. Example: table T, column
    // N, where X > 0 and addition 10 give UPDATE T SET N = ROWNUM() + 10 WHERE X > 0.
    StringBuffer sb = new StringBuffer();
    sb.append( "UPDATE " ).append( tableName ).append( " SET " );
    sb.append( rowNumberColumn ).append(" = ").append( getRowNumFunction("") );
    if (addition != null)
    {
      sb.append( " + " ).append( addition );
    }
    if (where != null)
    {
      sb.append( " WHERE " ).append( where );
    }
    return sb.toString();
  }

  public String getRowNumFunction( String orderByColumn )
  {
    return "ROWNUM()";
  }

  protected String getStoredProcedureTemplate() {
    return STORED_PROCEDURE_TEMPLATE;
  }

  protected String getSPParamPrefix() {
    return SP_PARAM_PREFIX;
  }

  public boolean supportsANSIJoin()
  {
    return true;
  }

  public boolean startExprBeforeEndExprInDateDiffSQL()
  {
    // Matches DATEDIFF(unit, start, end) in the methods below, which returns end minus start in
    // that unit.
    return true;
  }

  public String getDiffInSecsSQL(String startExpr, String endExpr)
  {
    return "DATEDIFF('second', " + startExpr + ", " + endExpr + ") ";
  }

  public String getDiffInHoursSQL(String startExpression, String endExpression, boolean forRawSql)
  {
    // With forRawSql the unit literal uses plain single quotes; otherwise it is written with
    // doubled quotes as ''hour''. The other date methods here always use plain quotes.
    if (forRawSql)
    {
      return "DATEDIFF('hour', " + startExpression + ", " + endExpression + ") ";
    }
    return "DATEDIFF(''hour'', " + startExpression + ", " + endExpression + ") ";
  }

  public String getDiffInDaysSQL(String startExpr, String endExpr)
  {
    return "DATEDIFF('day', " + startExpr + ", " + endExpr + ") ";
  }

  public String getAddDaysToColumnSQL(String columnName, long numDays)
  {
    return "DATEADD('day', " + numDays + ", " + columnName + ") ";
  }

  public String getAddDaysToColumnSQL(String columnName, String numDaysExpression)
  {
    // The expression is wrapped in parentheses so it is evaluated as one value before being used
    // as the day count.
    return "DATEADD('day', (" + numDaysExpression + "), " + columnName + ") ";
  }

  public String getDateFromTimestampSQL(String timestampExpr)
  {
    // Converting to DATE drops the time of day, and the cast back yields a DATETIME at midnight of
    // that day.
    return "CAST(CONVERT(" + timestampExpr + ", DATE) AS DATETIME)";
  }

  public String getFormatDateSQL(String timestampExpr)
  {
    return "FORMATDATETIME(" + timestampExpr + ", 'yyyy.MM.dd')";
  }

  protected void addForUpdateClause(final StringBuffer sql, final String selectColumns, final boolean noWait)
  {
    // Neither selectColumns nor noWait changes the clause; how long a lock is waited for is
    // bounded by LOCK_TIMEOUT, as set in getSetNoWaitSQL.
    sql.append( " FOR UPDATE " );
  }

  public String getSetNoWaitSQL()
  {
    // Lowers the lock wait from the 10000 set at connection start to 1000; H2 measures
    // LOCK_TIMEOUT in milliseconds.
    return "SET LOCK_TIMEOUT 1000";
  }

  public String getSubstringBuiltInFunction(String columnName, String startExpr, String lengthExpr)
  {
    return "SUBSTRING(" + columnName + "," + startExpr + "," + lengthExpr + ")";
  }

  public String getStringLengthBuiltInFunction(String string)
  {
    return "LENGTH(" + string + ")";
  }

  public String getLobLengthBuiltInFunction(String columnName)
  {
    return "LENGTH(" + columnName + ")";
  }

  public DBQuerySupport getQuerySupport()
  {
    return _dbQuerySupport;
  }

  public List<ConnectionInitializationStatement> getConnectionInitializationStatements()
  {
    return _connInitializationStmts;
  }

  public boolean validateDatabaseAndDriverVersions(ConnectionPool conn)
  {
    return validateDatabaseAndDriverVersions(conn, SUPPORTED_DATABASE_MAJOR_VERSION, SUPPORTED_DATABASE_MINOR_VERSION, SUPPORTED_DRIVER_NAME, SUPPORTED_DRIVER_MAJOR_VERSION, SUPPORTED_DRIVER_MINOR_VERSION);
  }

  public DBStartupSQLCheck[] getDBStartupChecks()
  {
    return new DBStartupSQLCheck[0];
  }

  public DatabaseParametersSupport getDatabaseParametersSupport(){
    return new H2DatabaseParametersSupport();
  }

  /**
   * Query settings for H2. LIKE always takes a bound parameter, and chunking is not supported, so
   * wrapQueryWithChunking leaves info unchanged. A statement may hold at most 500 bind variables.
   */
  public static class H2DBQuerySupport extends BaseQuerySupport
  {
    public boolean dbIsCaseSensitive()
    {
      return true;
    }

    public boolean forceParameterForLike()
    {
      return true;
    }

    public boolean requiresSelectInJoinTables()
    {
      return false;
    }
    public void wrapQueryWithChunking( SQLDataHolder info, int startRow, int chunkSize)
    {
      //no-op
    }

    public boolean doesDBSupportQueryChunking()
    {
      return false;
    }

    public int getMaxNumberOfBindVariables()
    {
      return 500;
    }
  }

  public String getExceptSetOperator()
  {
    return " EXCEPT ";
  }

  public void ensureDatabaseClosed() {
    ConnectionPool pool = DatabaseDependencies.getDatabase().getConnectionPool();
    // Takes the non-graceful path of shutdownDB.
    shutdownDB(pool, false);
  }

  public static int getDefaultEncryptionCommitSize()
  {
    return 100;
  }

  @Override
  public void setObject(final PreparedStatement stmt, final int index, final Object jdbcValue,
                          final JdbcType type) throws SQLException
  {
    // CLOB values are bound as plain strings, so jdbcValue must then be a String, and null is
    // bound as a VARCHAR null.
    if ( type == JdbcType.CLOB ) {
      if ( jdbcValue == null )
      {
        stmt.setNull( index, JdbcType.VARCHAR.getTypeValue() );
      }
      else
      {
        stmt.setString( index, (String) jdbcValue );
      }
    } else {
      super.setObject(stmt, index, jdbcValue, type);
    }
  }

  @Override
  public Object getObject( final ResultSet resultSet, final int column, final JdbcType type ) throws SQLException
  {
    Object result;
    // CLOB columns are read back as String, matching how setObject binds them.
    if ( type == JdbcType.CLOB )
    {
      result = resultSet.getString( column );
    }
    else
    {
      result = super.getObject( resultSet, column, type );
    }
    return result;
  }

  public static void shutdownDB(ConnectionPool pool, boolean graceful)
  {
    // The pool is disconnected first, and then one connection is taken to change settings.
    // DB_CLOSE_DELAY 0 undoes the -1 set at connection start, so H2 closes the database when this
    // last connection closes.
    pool.disconnectFromDatabase();
    Connection connection = pool.getConnection();
    try
    {
      Statement st = connection.createStatement();
      st.execute("SET DB_CLOSE_DELAY 0");
      // A graceful shutdown writes a CHECKPOINT and keeps LOG 2; otherwise LOG is set to 0 before
      // the connection closes.
      if (graceful) {
        st.execute("CHECKPOINT");
        st.execute("SET LOG 2");
      } else {
        st.execute("SET LOG 0");
      }
    }
    catch (SQLException e)
    {
      // Failures surface as unchecked RuntimeException; an exception from close in the finally
      // block replaces one thrown from the try.
      throw new RuntimeException(e);
    }
    finally
    {
      try
      {
        connection.close();
      }
      catch (SQLException e)
      {
        throw new RuntimeException(e);
      }
    }
    pool.disconnectFromDatabase();
  }



}
