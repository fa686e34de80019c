package com.elnovio.pl.system.database;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.commons.metadata.i18n.config.GWLanguage;
import com.elnovio.commons.metadata.schema.dm2.IndexNode;
import com.elnovio.commons.profiler.Profiler;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.awr.DBAWRSupport;
import com.elnovio.pl.system.database.connection.ConnectionInitializationStatement;
import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBForeignKey;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.indexanalysis.DBIndexAnalysisSupport;
import com.elnovio.pl.system.database.indexanalysis.DBIndexAnalysisSupportImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.outline.DBOutlineSupport;
import com.elnovio.pl.system.database.outline.NoOutlineSupport;
import com.elnovio.pl.system.database.parameters.DatabaseParametersSupport;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.GenericRowHandler;
import com.elnovio.pl.system.database.query.impl.DBQuerySupport;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.query2.impl.SQLStringBuilderVisitor;
import com.elnovio.pl.system.database.schema.UpgraderContext;
import com.elnovio.pl.system.database.schema.UpgraderInstrumentation;
import com.elnovio.pl.system.database.spatial.ProximitySearchData;
import com.elnovio.pl.system.database.statspack.DBStatspackSupport;
import com.elnovio.pl.system.database.statspack.NoStatspackSupport;
import com.elnovio.pl.system.database.support.H2Support;
import com.elnovio.pl.system.database.support.MicrosoftSupport;
import com.elnovio.pl.system.database.support.OracleSupport;
import com.elnovio.pl.system.database.support.PostgreSQLSupport;
import com.elnovio.pl.system.database.upgrade.step.UpgradeStep;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;
import com.elnovio.pl.system.util.DateTimeUtil;
import com.elnovio.pl.web.navigation.FrameId;
import com.elnovio.pl.web.navigation.Navigator;

import entity.MessageHistory;
import entity.User;

import gw.api.database.DatePart;
import gw.api.database.upgrade.VersionAction;
import gw.api.locale.DisplayKey;
import gw.api.system.PLConfigParameters;
import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;
import gw.entity.IColumnPropertyInfo;
import gw.entity.IEntityType;
import gw.pl.exception.GWLifecycleException;
import gw.pl.util.Assert;
import gw.pl.util.ExceptionUtil;
import gw.pl.util.GWRunnable;
import gw.pl.util.StaticInt;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;

import typekey.UpgradeExecutionTimeType;

import static com.elnovio.pl.system.internal.InternalMethods.asIEntityPropInfoInternal;

/**
 * Base class for database-specific SQL generation, JDBC value mapping and connection checks. Each
 * DBType gets one subclass, created by createInstance.
 */
public abstract class DBSupport {

  public static final String ADDL_CONN_DESCR_KEY = "ADDL_CONN_DESCR";
  public static final String DB_LOWERCASE_FUNCTION = "LOWER";
  public static final int DEFAULT_ENCRYPTION_COMMIT_SIZE = 100;
  /**
   * Matches a hyphen that is followed by at least one character other than '>', or a hyphen at the
   * end of the text. DOTALL lets the tail run across line breaks. "a->b-c" matches at "-c", so the
   * "->" survives.
   */
  private static final Pattern COMMENT_MATCHER = Pattern.compile("(-(?!>)(.+))|-$", Pattern.DOTALL);
  public static final String SQLSTATE_CONNECTION_DOES_NOT_EXIST = "08003";
  public static final String SQLSTATE_CLASS_CONSTRAINT_VIOLATION = "23";
  public static final String SQLSTATE_DEADLOCK = "40001";

  public static final String SQLSTATE_LOCK_TIMEOUT_1 = "40XL1";

  public static final String SQLSTATE_LOCK_TIMEOUT_2 = "40XL2";

  public static final String SQLSTATE_CLASS_SYNTAX_ERROR_OR_ACCESS_RULE_VIOLATION = "42";

  public static final String SQLSTATE_OTHER = "99999";
  public static final int SQL_ERROR_CODE_OTHER_OPERATION_TIMEOUT = 40;

  /**
   * These ThreadLocals belong to each instance, so every DBSupport keeps separate per-thread
   * tracing flags.
   */
  private ThreadLocal<Boolean> _isQueryOptimizerTracingEnabledForThisThread = new ThreadLocal<>();
  private ThreadLocal<Boolean> _isExtendedQueryTracingEnabledForThisThread = new ThreadLocal<>();
  private ThreadLocal<Object> _tracingStateForThisThread = new ThreadLocal<>();
  protected String _databaseCollation;

  protected DBSupport() {
  }

  /**
   * Create the appropriate db support class for the specified DB type.
   */
  static DBSupport createInstance( DBType dbType ) {
    switch ( dbType ) {
      case SQL_SERVER:
        return new MicrosoftSupport();
      case ORACLE:
        return new OracleSupport();
      case H2:
        return new H2Support();
      case POSTGRESQL:
        return new PostgreSQLSupport();
      default:
        throw new IllegalStateException( "Unknown DBType: " + dbType );
    }
  }

  /**
   * Returns the maximum length permitted for an object name (table, column, View, constraint name) in the database.
   * IMPORTANT: If you return a value from this function, that's probably not going to be sufficient because you also
   * need to take into account the prefix that could be added to the object name for temporal objects.  So, to get
   * the true value to use for the object name max length, call DataModel.getObjectNameMaxLength instance method (or
   * its corresponding static version getObjectNameMaxLength).
   */
  public abstract int getObjectNameMaxLength();

  /**
   * Returns an expression for using a substitute instead of a null value.
   */
  public abstract String getNVLExpression( String expr, int nullReplacementValue );

  /**
   * Returns the function name required to do a "COUNT" of rows in a query.  If the query might return more
   * rows than will fit in a Java "int", then we need to use a special function so that the JDBC driver doesn't
   * convert the return value to a Java "int" and so lose precision.
   */
  public abstract String getBigCountFunction();

  /**
   * The where text is optional; if it is null or empty, all rows are counted. degreeOfParallelism
   * is not used in this implementation.
   */
  public String getRowCountQuery( AbstractTable toTable, String where, Integer degreeOfParallelism ) {
    return "SELECT " + getBigCountFunction() + "(*) FROM " + toTable.getName() +
      (StringUtils.isEmpty( where ) ? "" : " where " + where);
  }

  /**
   * Build an SQL expression that will return the maximum value from a list of two or more expressions.  Two of the
   * expressions are passed in as regular parameters.  If any other expressions are needed, pass them in as a variable
   * parameter list.
   */
  public String buildMaxExpression( String expr1, String expr2, String... rest ) {
    StringBuilder buf = new StringBuilder();
    // Emits GREATEST with all expressions, expr1 and expr2 first, then rest in order.
    buf.append( "GREATEST(" ).append( expr1 ).append( ", " ).append( expr2 );
    for ( String expr : rest ) {
      buf.append( ", " ).append( expr );
    }
    buf.append( ")" );
    return buf.toString();
  }

  /**
   * Do any initialization that needs to be done to verify the status of the DB.  This is intended to be called
   * after the connection pool has been initialized.  The default implementation for this function does nothing - it is
   * intended to be overridden in subclasses.
   */
  public void initDBStatus() {
  }

  public String getAppendHintForInsert() {
    return "";
  }

  /**
   * @return true if this database requires unique partition IDs.  (SQL Server uses one partition for all rows, but
   * some other databases have more partition columns and use different partition ID values for some rows in a table.)
   */
  public abstract boolean needsUniquePartitionIDs();

  /**
   * @return TRUE iff the target DBMS supports identity columns on integer fields
   */
  public abstract boolean supportsIdentity();

  public boolean usesIdentityForAutoIncrement() {
    return supportsIdentity();
  }

  public String getConcatenationSQL( String string1, String string2 ) {
    // The leading space lets the result be appended directly after a keyword.
    return " CONCAT(" + string1 + ", " + string2 + ")";
  }

  public String getCastIntExpressionToStringSQL( String intExpression ) {
    // Casts to a length of 255, using NVARCHAR when the database is configured for Unicode columns
    // and VARCHAR otherwise.
    return "CAST(" + intExpression + " AS " + (DatabaseDependencies.getDatabase().isDatabaseConfiguredForUnicodeColumns()
      ? getDBNVarcharName()
      : getDBVarcharName()) + "(255))";
  }

  /**
   * Returns a select statement that references the passed in constant from a single row table or view (e.g., "DUAL" on Oracle).
   * This allows to execute a constant query SQL against the database.
   */
  public abstract String getSelectConstantFromOneRowSQL( String cons );

  /**
   * Return SQL that we need to issue before performing an insert into a table with an identity column, if we have
   * explicit values to insert into the identity column.  This applies to SQL Server databases.
   */
  public String getEnableIdentityInsertSQL( String tableName, boolean enable ) {
    // Null means no statement needs to be issued.
    return null;
  }

  /**
   * Returns an SQL expression that yields the current timestamp value - the timestamp value for the start time of the
   * current transaction or query executed in the current transaction. Note that you should check the isolation level
   * before making assumptions about the exact transaction boundaries that the expression returned by this function
   * applies to.
   */
  public abstract String getCurrentTimestampExpressionSQL();

  /**
   * Returns a timestamp T1 that represents a time when the object graph looked the same as the current time T2.
   * This uses the sessionStartTime rather than the current time.
   */
  public String getSessionStartTimeExprSQL() {
    // The common dependencies timestamp is rendered as a TIMESTAMP literal.
    Date dateToUse = PLDependencies.getCommonDependencies().getTimestamp();
    return getTimestampExpressionSQL( dateToUse );
  }

  public String getTimestampExpressionSQL( Date date ) {
    Timestamp ts = DateTimeUtil.convertDateToTimestamp( date );
    return getSQLStringValue( ts, GWJdbcType.TIMESTAMP );
  }

  /**
   * Returns an SQL expression that can be used to test whether an expression evaluates to null.
   */
  public String getValueIsNullSQL() {
    // The surrounding spaces let this be appended directly after an expression.
    return " IS NULL ";
  }


  /**
   * Returns an SQL expression that can be used to test whether an expression evaluates to not null.
   */
  public String getValueIsNotNullSQL() {
    return " IS NOT NULL ";
  }

  public String getInvalidBooleanValueAsStringForDatabaseForTesting() {
    return "";
  }

  /**
   * A blob value that can be used in an SQL select statement and can be converted to
   * a hex string for comparison.
   */
  public abstract String getBlobConstantForTesting();

  /**
   * Builds a DB-specific expression using the CASE statement specified by the SQL 92 spec:
   * CASE expression WHEN expression THEN expression [WHEN expression THEN expression]... [ELSE expression] END
   *
   * @param caseOperand   non-null expression to go after the keyword CASE
   * @param whenThenPairs list of WHEN-THEN pairs, where the "when" expression cannot be null
   * @param elseClause    non-null expression to go after the keyword ELSE
   */
  public String buildCaseExpression( String caseOperand, List<Pair> whenThenPairs, String elseClause ) {
    // A null WHEN value is rejected here because the simple CASE form compares by equality, which
    // never matches NULL.
    for ( Pair<String, String> pair : whenThenPairs ) {
      if ( pair.getFirst() == null ) {
        throw new UnsupportedOperationException(
          "You must call buildSearchedCaseExpression() when passing a null as Pair.first in order to get the correct semantics" );
      }
    }

    StringBuffer sb = new StringBuffer();
    Iterator<Pair> whenThenPairsIter = whenThenPairs.iterator();
    buildCaseExpression( sb, caseOperand, whenThenPairsIter, elseClause );
    return sb.toString();
  }

  /**
   * Builds a DB-specific expression but allows the CASE statement to be more general than when using buildCaseExpression().
   * Each of the "WHEN" clauses can (and often is) a more complex boolean expression, which can also call methods.
   *
   * @param searchThenPairs list of WHEN-THEN pairs, where the "when" expression cannot be null
   * @param elseClause      non-null expression to go after the keyword ELSE
   */
  public String buildSearchedCaseExpression( List<Pair> searchThenPairs, String elseClause ) {

    StringBuffer sb = new StringBuffer();
    Iterator<Pair> searchThenPairsIter = searchThenPairs.iterator();
    buildSearchedCaseExpression( sb, searchThenPairsIter, elseClause );
    return sb.toString();
  }

  /**
   * Returns the SQL type name to use for the specified ADT.
   */
  public abstract String getSQLType( IDataType adt );

  /**
   * Returns SQL to cast a character-based column to the SQL type of its ADT; other columns are returned unchanged.
   */
  public String getCastColumnSQL( String columnName, IDataType adt ) {
    // Non-character columns are returned as they are, with no CAST.
    if ( !adt.asPersistentDataType().isCharacterBased() ) {
      // only character-based columns are cast
      return columnName;
    }
    return "CAST (" + columnName + " AS  " + getSQLType( adt ) + ")";
  }

  public String getTruncateOrDeleteTableSQL( IEntityType eit ) {
    DBTable dbTable = DatabaseDependencies.getDatabase().getDataModel().getDBTable( eit );
    DBPrimaryKey primaryKey = dbTable.getPrimaryKey();
    DBForeignKey[] referencingFKs = primaryKey.getReferencingFKs();
    // If any foreign key references the table's primary key, the table is emptied with DELETE.
    // Otherwise the catalog support's TRUNCATE statement is used. The test is whether such keys
    // exist, not whether any referencing rows exist.
    if ( referencingFKs.length > 0 ) {
      return "DELETE FROM " + getTableName( eit );
    } else {
      return DatabaseDependencies.getDatabase().getDBCatalogSupport().getTruncateTableSQL( getTableName( eit ) );
    }
  }

  public String getSQLStringValue( Object jdbcValue, GWJdbcType type ) {

    if ( jdbcValue == null ) {
      return "NULL";
    }

    // The value's class must match the JDBC type. The only cross-allowances are Long for INTEGER
    // and Integer for BIGINT. Any other mismatch throws before a literal is built.
    if ( !type.getValueClass().isInstance( jdbcValue ) &&
      !(type == GWJdbcType.INTEGER && jdbcValue instanceof java.lang.Long) && // an INTEGER value may be given as a Long
      !(type == GWJdbcType.BIGINT && jdbcValue instanceof Integer)) // a BIGINT value may be given as an Integer
    {
      throw new IllegalArgumentException( "For JDBC type " + type + ", must have an instance of " + type.getValueClass() + ". Got " + jdbcValue + " (" + jdbcValue.getClass() + ")" );
    }

    switch ( type ) {
      case BIT:
      case BOOLEAN:
        // Booleans become numeric literals 1 and 0, not TRUE and FALSE.
        return ((Boolean) jdbcValue) ? "1" : "0";

      case CLOB:
      case VARCHAR:
        // Quotes inside the value are escaped by SQLUtil, so the literal stays one string token.
        return "'" + SQLUtil.escapeSqlString( (String) jdbcValue ) + "'";

      case BIGINT:
      case DECIMAL:
      case DOUBLE:
      case FLOAT:
      case INTEGER:
        return jdbcValue.toString();

      case TIMESTAMP:
        // Uses the JDBC timestamp escape. The literal text comes from the value's toString, which
        // for java.sql.Timestamp is "yyyy-mm-dd hh:mm:ss.f...".
        return "{ts '" + jdbcValue + "'}";

      default:
        throw new UnsupportedOperationException( "Can't get SQL literals for JDBC type: " + type );
    }
  }

  public Object getObject( ResultSet resultSet, int column, GWJdbcType type ) throws SQLException {
    Object value;

    switch ( type ) {
      case BIT:
      case BOOLEAN: {
        boolean b = resultSet.getBoolean( column );
        // getBoolean, getLong, getDouble, getFloat and getInt return false or 0 for SQL NULL.
        // wasNull() must be checked right after the getter so that NULL comes back as null rather
        // than as a zero value.
        value = resultSet.wasNull() ? null : b;
        break;
      }

      case VARCHAR: {
        value = resultSet.getString( column );
        break;
      }

      case BIGINT: {
        long l = resultSet.getLong( column );
        value = resultSet.wasNull() ? null : l;
        break;
      }

      case DECIMAL: {
        // Object-returning getters such as getBigDecimal, getString and getTimestamp already
        // return null for SQL NULL, so no wasNull() check is needed.
        value = resultSet.getBigDecimal( column );
        break;
      }

      case DOUBLE: {
        double d = resultSet.getDouble( column );
        value = resultSet.wasNull() ? null : d;
        break;
      }

      case FLOAT: {
        float f = resultSet.getFloat( column );
        value = resultSet.wasNull() ? null : f;
        break;
      }

      case INTEGER: {
        int i = resultSet.getInt( column );
        value = resultSet.wasNull() ? null : i;
        break;
      }

      case TIMESTAMP: {
        value = resultSet.getTimestamp( column );
        break;
      }

      case BLOB:
        Blob blob = resultSet.getBlob( column );
        if ( blob == null ) {
          value = null;
        } else {
          try {
            long blobLength = blob.length();
            if ( blobLength > Integer.MAX_VALUE ) {
              PLLoggerCategory.SERVER_DATABASE.warn(
                "Warning: truncating BLOB value of length " + blobLength + " to fit in a byte array" );
            }
            // JDBC Blob positions are 1-based, so reading starts at position 1.
            value = new gw.lang.Blob( blob.getBytes( 1, (int) blobLength ) );
          }
          finally {
            // free() runs even when length() or getBytes() throws, which releases the driver's
            // hold on the LOB.
            blob.free();
          }
        }
        break;

      case VARBINARY:
        value = resultSet.getBytes( column );
        break;

      default:
        throw new AssertionError( "Unknown JDBC type: " + type );
    }

    return value;
  }

  public void setObject( PreparedStatement stmt, int index, Object jdbcValue, GWJdbcType type ) throws SQLException {
    if ( jdbcValue == null ) {
      // A null value is bound as a typed NULL using the vendor type number of the column's JDBC
      // type.
      stmt.setNull( index, type.toJDBCType().getVendorTypeNumber() );
    } else {
      switch ( type ) {
        case BIT:
        case BOOLEAN:
          stmt.setBoolean( index, (Boolean) jdbcValue );
          break;

        case VARCHAR:
          stmt.setString( index, (String) jdbcValue );
          break;

        case BIGINT:
          stmt.setLong( index, (Long) jdbcValue );
          break;

        case DECIMAL:
          stmt.setBigDecimal( index, (BigDecimal) jdbcValue );
          break;

        case DOUBLE:
          stmt.setDouble( index, (Double) jdbcValue );
          break;

        case FLOAT:
          stmt.setFloat( index, (Float) jdbcValue );
          break;

        case INTEGER:
          // The value may be another Number type, e.g. a Long.
          if (jdbcValue instanceof Integer) {
            stmt.setInt( index, (Integer) jdbcValue );
          }
          else {
            // A non-Integer Number is narrowed through intValue(). A Long outside the int range
            // keeps only its low 32 bits.
            stmt.setInt( index, ((Number) jdbcValue).intValue() );
          }
          break;

        case TIMESTAMP:
          stmt.setTimestamp( index, (Timestamp) jdbcValue );
          break;

        case BLOB:
          gw.lang.Blob blob = (gw.lang.Blob) jdbcValue;
          // An empty blob is bound with setBytes, so setBlob is only ever called with a positive
          // length.
          if ( blob.length() == 0 ) {
            // An empty blob is bound as an empty byte array rather than as a stream
            stmt.setBytes( index, new byte[0] );
          } else {
            try (InputStream inputStream = blob.toInputStream() ) {
              stmt.setBlob( index, inputStream, blob.length());
            }
            catch ( IOException e ) {
              throw new UncheckedIOException( e );
            }
          }
          break;

        case VARBINARY:
          stmt.setBytes( index, (byte[]) jdbcValue );
          break;

        default:
          throw new AssertionError( "Unknown JDBC type: " + type );
      }
    }
  }

  /**
   * Return the SQL to get the row number for numbering the rows returned by a query.
   *
   * @param orderClause     a full string like "ORDER BY col1, col2 DESC"
   * @param partitionClause a full string like "PARTITION BY col3, col4", or null for an unbroken row series
   */
  public abstract String getRowNumberingSQL( String orderClause, String partitionClause );

  /**
   * Get an expression for the ROWNUM version of this orderClause
   */
  public abstract String getRowNumFunction( String orderClause );

  /**
   * diffInSecs functions vary in whether or not 'start' or 'end' goes first
   */
  public abstract boolean startExprBeforeEndExprInDateDiffSQL();

  public abstract String getDiffInSecsSQL( String startExpr, String endExpr );

  public abstract String getDiffInMillisecsSQL( String startExpr, String endExpr );

  public abstract String getDiffInHoursSQL( String startExpr, String endExpr );

  public abstract String getDiffInDaysSQL( String startExpr, String endExpr );

  public abstract String getAddDaysToColumnSQL( String dateColumnName, long numDays );

  public abstract String getAddDaysToColumnSQL( String dateColumnName, String numDaysExpr );

  /**
   * Returns SQL that extracts the date from a timestamp expression.
   */
  public abstract String getDateFromTimestampSQL( String timestampExpr );

  /**
   * Format the date with "day of week, abbreviated month, day number, year only"
   */
  public abstract String getFormatDateSQL( String dateExpr );

  public abstract String getDatePart( DatePart datePart, String dateExpr );

  public abstract String getDayOfWeekSQL( String dateExpression );

  public abstract String getDayOfMonthSQL( String dateExpression );

  /**
   * Parallel to getColumnNamesForMillisecondDurationForMessageHistory and to the 9 columns
   * selected by getMillisecondDurationForMessageHistory. Any column added or reordered must be
   * changed in all three places.
   */
  public GWJdbcType[] getJdbcTypesForMillisecondDurationForMessageHistory() {
    // NOTE: The JDBC types used for these result columns need to be consistent across all databases - if the JDBC types
    // returned as different depending on the DB, then callers who get the data won't be able to get consistent data.
    return new GWJdbcType[]{
      // day of month or year
      GWJdbcType.INTEGER,
      // the next smaller grain of time
      GWJdbcType.INTEGER,
      // destination ID
      GWJdbcType.INTEGER,
      // description of status
      GWJdbcType.VARCHAR,
      // 10 char + 18 decimals
      GWJdbcType.DECIMAL,
      // 10 char + 18 decimals
      GWJdbcType.DECIMAL,
      // 10 char + 18 decimals
      GWJdbcType.DECIMAL,
      // 10 char + 18 decimals
      GWJdbcType.DECIMAL,
      // 10 char + 18 decimals
      GWJdbcType.DECIMAL,
    };
  }

  public String[] getColumnNamesForMillisecondDurationForMessageHistory( IColumnPropertyInfo startDateProp, DatePart datePart, DatePart datePart2 ) {
    String prefix = getDatePartColumnNamePrefix( datePart );
    String prefix2 = getDatePartColumnNamePrefix( datePart2 );
    return new String[]{
      prefix + " of " + asIEntityPropInfoInternal( startDateProp ).getColumnName(), // day of month or year
      prefix2 + " of " + asIEntityPropInfoInternal( startDateProp ).getColumnName(), // the next smaller grain of time
      "Destination", // destination name
      "Status", // description of status
      "Num Rows", // 10 char + 18 decimals
      "Min Num Millis", // 10 char + 18 decimals
      "Max Num Millis", // 10 char + 18 decimals
      "Average Num Millis", // 10 char + 18 decimals
      "Std Dev Num Millis", // 10 char + 18 decimals
    };
  }

  /**
   * DateParts not listed here get an empty prefix, which leaves a name such as " of <column>".
   */
  private String getDatePartColumnNamePrefix( DatePart datePart ) {
    switch ( datePart ) {
      case YEAR:
        return "Year";
      case MONTH:
        return "Month";
      case HOUR:
        return "Hour";
      case MINUTE:
        return "Minute";
      case SECOND:
        return "Second";
      case DAY_OF_MONTH:
        return "Day of Month";
      case DAY_OF_WEEK:
        return "Day of Week";
    }
    return "";
  }

  /**
   * Must stay in step with the 16 select-list columns of
   * getEntityLockingAnalysisQueryFromMessageHistory, in the same order.
   */
  public GWJdbcType[] getJdbcTypesForEntityLockingAnalysisQueryFromMessageHistory() {
    return new GWJdbcType[]{
      GWJdbcType.DECIMAL, // numobjects
      GWJdbcType.DECIMAL, // maxmessagesperobject
      GWJdbcType.DECIMAL, // nummessages
      GWJdbcType.DECIMAL, // avgmessagesperobject
      GWJdbcType.DECIMAL, // maxlocktimeforobject_millis
      GWJdbcType.DECIMAL, // totallocktime_millis
      GWJdbcType.DECIMAL, // avglocktimeperobject_millis
      GWJdbcType.DECIMAL, // numobjectsunder1second
      GWJdbcType.DECIMAL, // numobjectsunder2seconds
      GWJdbcType.DECIMAL, // numobjectsunder5seconds
      GWJdbcType.DECIMAL, // numobjectsunder10seconds
      GWJdbcType.DECIMAL, // numobjectsunder15seconds
      GWJdbcType.DECIMAL, // numobjectsunder20seconds
      GWJdbcType.DECIMAL, // numobjectsunder50seconds
      GWJdbcType.DECIMAL, // numobjectsunder100seconds
      GWJdbcType.DECIMAL, // numobjectsunder1000seconds
    };
  }

  /**
   * Builds the three-level query sketched below. The innermost level sums the two lock times per
   * entity, the middle level adds them together, and the outer level aggregates over all entities.
   * Its 16 result columns line up with
   * getJdbcTypesForEntityLockingAnalysisQueryFromMessageHistory.
   */
  public String getEntityLockingAnalysisQueryFromMessageHistory( String entityIDColumnName, Date startDate, Date endDate, String column1Before, String column1After, String column2Before, String column2After ) {

    // The millisecond differences are cast to DECIMAL(18,0), which keeps the SUM and AVG results
    // in the DECIMAL columns that getJdbcTypesForEntityLockingAnalysisQueryFromMessageHistory
    // declares.
    String diff1AsBigDecimalStr = "CAST(" + getDiffInMillisecsSQL( column1Before, column1After ) + " AS DECIMAL(18,0))";
    String diff2AsBigDecimalStr = "CAST(" + getDiffInMillisecsSQL( column2Before, column2After ) + " AS DECIMAL(18,0))";

    /* THE STRUCTURE OF THIS QUERY IS AS FOLLOWS (and uses the parameter names passed in above)
    SELECT
      COUNT(*) AS numobjects,
      MAX(nummessages) AS maxmessagesperobject,
      SUM(nummessages) AS nummessages,
      ROUND(AVG(nummessages), 2) AS avgmessagesperobject,
      MAX(totallocktime) AS maxlocktimeforobject_millis,
      SUM(totallocktime) AS totallocktime_millis,
      ROUND(AVG(totallocktime), 2) AS avglocktimeperobject_millis,
      SUM(CASE WHEN totallocktime < 1000 THEN 1 ELSE 0 END) AS numobjectsunder1second,
      SUM(CASE WHEN totallocktime < 1999 THEN 1 ELSE 0 END) AS numobjectsunder2seconds,
      SUM(CASE WHEN totallocktime < 4999 THEN 1 ELSE 0 END) AS numobjectsunder5seconds,
      SUM(CASE WHEN totallocktime < 9999 THEN 1 ELSE 0 END) AS numobjectsunder10seconds,
      SUM(CASE WHEN totallocktime < 14999 THEN 1 ELSE 0 END) AS numobjectsunder15seconds,
      SUM(CASE WHEN totallocktime < 19999 THEN 1 ELSE 0 END) AS numobjectsunder20seconds,
      SUM(CASE WHEN totallocktime < 49999 THEN 1 ELSE 0 END) AS numobjectsunder50seconds,
      SUM(CASE WHEN totallocktime < 99999 THEN 1 ELSE 0 END) AS numobjectsunder100seconds,
      SUM(CASE WHEN totallocktime < 999999 THEN 1 ELSE 0 END) AS numobjectsunder1000seconds
    FROM (
      SELECT
      $entityIDColumnName
        , nummessages
        , locktime1 + locktime2 AS totallocktime
        , locktime1
        , locktime2
      FROM (
          SELECT
          $entityIDColumnName
          , COUNT(*) AS nummessages
          , SUM( CAST( <millis between $column1Before and $column1After> AS DECIMAL(18,0)) ) AS locktime1
          , SUM( CAST( <millis between $column2Before and $column2After> AS DECIMAL(18,0)) ) AS locktime2
          FROM messagehistory
          WHERE $column1After >= $column1Before AND $column2After >= $column2Before AND $entityIDColumnName IS NOT NULL AND $column2After >= startDate AND $column1Before <= endDate
          GROUP BY $entityIDColumnName
       )
     )
     */

    StringBuilder sb = new StringBuilder();
    sb.append( "SELECT " );
    sb.append( "COUNT(*) AS numobjects, " );
    sb.append( "MAX(nummessages) AS maxmessagesperobject, " );
    sb.append( "SUM(nummessages) AS nummessages, " );
    sb.append( "ROUND(AVG(nummessages), 2) AS avgmessagesperobject, " );
    sb.append( "MAX(totallocktime) AS maxlocktimeforobject_millis, " );
    sb.append( "SUM(totallocktime) AS totallocktime_millis, " );
    sb.append( "ROUND(AVG(totallocktime), 2) AS avglocktimeperobject_millis, " );
    // The buckets are cumulative. An object under 1 second is also counted in every larger bucket.
    sb.append( "SUM(CASE WHEN totallocktime < 1000 THEN 1 ELSE 0 END) AS numobjectsunder1second, " );
    sb.append( "SUM(CASE WHEN totallocktime < 1999 THEN 1 ELSE 0 END) AS numobjectsunder2seconds, " );
    sb.append( "SUM(CASE WHEN totallocktime < 4999 THEN 1 ELSE 0 END) AS numobjectsunder5seconds, " );
    sb.append( "SUM(CASE WHEN totallocktime < 9999 THEN 1 ELSE 0 END) AS numobjectsunder10seconds, " );
    sb.append( "SUM(CASE WHEN totallocktime < 14999 THEN 1 ELSE 0 END) AS numobjectsunder15seconds, " );
    sb.append( "SUM(CASE WHEN totallocktime < 19999 THEN 1 ELSE 0 END) AS numobjectsunder20seconds, " );
    sb.append( "SUM(CASE WHEN totallocktime < 49999 THEN 1 ELSE 0 END) AS numobjectsunder50seconds, " );
    sb.append( "SUM(CASE WHEN totallocktime < 99999 THEN 1 ELSE 0 END) AS numobjectsunder100seconds, " );
    sb.append( "SUM(CASE WHEN totallocktime < 999999 THEN 1 ELSE 0 END) AS numobjectsunder1000seconds " );
    sb.append( "FROM (SELECT " );
    sb.append( entityIDColumnName );
    sb.append( ", nummessages, locktime1 + locktime2 AS totallocktime, locktime1, locktime2 " );
    sb.append( "FROM (SELECT " );
    sb.append( entityIDColumnName );
    sb.append( ", COUNT(*) AS nummessages, SUM(" );
    sb.append( diff1AsBigDecimalStr );
    sb.append( ") AS locktime1, SUM(" );
    sb.append( diff2AsBigDecimalStr );
    sb.append( ") AS locktime2 " );
    sb.append( "FROM " );
    sb.append( DatabaseDependencies.getDatabase().getDataModel().getDBTable( MessageHistory.TYPE.get() ).getName() );
    sb.append( " WHERE " );
    // Rows with a negative duration in either column pair are left out, so both lock times are
    // never negative.
    sb.append( column1After );
    sb.append( " >= " );
    sb.append( column1Before );
    sb.append( " AND " );
    sb.append( column2After );
    sb.append( " >= " );
    sb.append( column2Before );
    sb.append( " AND " );
    sb.append( entityIDColumnName );
    // Rows without an entity ID are excluded so GROUP BY does not form a null group.
    sb.append( " IS NOT NULL AND " );
    sb.append( column2After );
    sb.append( " >= " );
    // Keeps rows whose interval overlaps the start date to end date range. The second "after"
    // column must reach startDate, and the first "before" column must begin by endDate.
    sb.append( getSQLStringValue( startDate, GWJdbcType.TIMESTAMP ) );
    sb.append( " AND " );
    sb.append( column1Before );
    sb.append( " <= " );
    sb.append( getSQLStringValue( endDate, GWJdbcType.TIMESTAMP ) );
    sb.append( " GROUP BY " );
    sb.append( entityIDColumnName );
    sb.append( "))" );
    return sb.toString();
  }


  /**
   * Returns 9 columns: mnth, yr, destinationid, status, num_rows and the min, max, average and
   * standard deviation of the duration. Despite their aliases, mnth comes from datePart and yr
   * from datePart2.
   */
  public String getMillisecondDurationForMessageHistory( IColumnPropertyInfo startDateColumn, Date startDateValue, IColumnPropertyInfo endDateColumn, Date endDateValue, DatePart datePart, DatePart datePart2 ) {
    String endDaysStr = asIEntityPropInfoInternal( endDateColumn ).getColumnName();
    String diff1AsBigDecimalStr = "CAST(" + getDiffInMillisecsSQL( asIEntityPropInfoInternal( startDateColumn ).getColumnName(), endDaysStr ) + " AS DECIMAL(18,0))";
    String startMonthOrYearStr = getDatePart( datePart, asIEntityPropInfoInternal( startDateColumn ).getColumnName() );
    StringBuilder caseSB = new StringBuilder();
    // Status 10 is labelled ACKED, status 11 ERROR_CLEARED, and every other value SKIPPED.
    caseSB.append( "CASE WHEN " )
      .append( MessageHistory.STATUS_PROP.get() )
      .append( " = " )
      .append( 10 )
      .append( " THEN 'ACKED' WHEN " )
      .append( MessageHistory.STATUS_PROP.get() )
      .append( " = " )
      .append( 11 )
      .append( " THEN 'ERROR_CLEARED' ELSE  'SKIPPED' END" );
    StringBuilder sb = new StringBuilder();
    String startDayYearStr = getDatePart( datePart2, asIEntityPropInfoInternal( startDateColumn ).getColumnName() );

    sb.append( "SELECT mnth, yr, destinationid, status, " )
      .append( "SUM(count_star) num_rows, MIN(datediff_in_millis), MAX(datediff_in_millis), ROUND(AVG(datediff_in_millis),2) AVERAGE_MILLIS, ROUND(" )
      .append( getStandardDeviationAggregateName() )
      .append( "(datediff_in_millis),2) STDEV_MILLIS " )
      .append( "FROM (" )
      .append( "SELECT " )
      .append( MessageHistory.DESTINATIONID_PROP.get() )
      .append( ", " )
      .append( caseSB.toString() )
      .append( " status," )
      .append( startMonthOrYearStr )
      .append( " mnth, " )
      .append( startDayYearStr )
      .append( " yr, " )
      .append( diff1AsBigDecimalStr )
      .append( " datediff_in_millis, COUNT(*) AS count_star " )
      .append( "FROM " )
      .append( DatabaseDependencies.getDatabase().getDataModel().getDBTable( MessageHistory.TYPE.get() ).getName() )
      .append( " WHERE " )
      .append( asIEntityPropInfoInternal( startDateColumn ).getColumnName() );
    // A null start value only requires the start column to be non-null, so there is no lower
    // bound. A null end value on the end column works the same way.
    if ( startDateValue == null ) {
      sb.append( " IS NOT NULL " );
    } else {
      sb.append( " >= " ).append( getSQLStringValue( startDateValue, GWJdbcType.TIMESTAMP ) );
    }
    sb.append( " AND " )
      .append( asIEntityPropInfoInternal( endDateColumn ).getColumnName() );
    if ( endDateValue == null ) {
      sb.append( " IS NOT NULL " );
    } else {
      sb.append( " <= " ).append( getSQLStringValue( endDateValue, GWJdbcType.TIMESTAMP ) );
    }
    // Requiring start <= end keeps every duration non-negative.
    sb.append( " AND " )
      .append( asIEntityPropInfoInternal( startDateColumn ).getColumnName() )
      .append( " <= " )
      .append( asIEntityPropInfoInternal( endDateColumn ).getColumnName() );
    // The inner query groups by the full start column and by the duration itself. Each inner row
    // therefore holds one distinct duration with its row count, and the outer query aggregates
    // those rows per mnth, yr, destination and status.
    sb.append( " GROUP BY destinationid, " )
      .append( asIEntityPropInfoInternal( startDateColumn ).getColumnName() )
      .append( ", " )
      .append( caseSB.toString() )
      .append( ", " )
      .append( startDayYearStr )
      .append( ", " )
      .append( startDayYearStr )
      .append( ", " )
      .append( diff1AsBigDecimalStr )
      .append( ") c " )
      .append( "GROUP BY mnth, yr, destinationid, status " )
      .append( "ORDER BY yr, mnth, destinationid, status" );
    return sb.toString();
  }

  /**
   * Get the SQL to add a FOR UPDATE clause to the given SELECT query.  Each database has a different "for update"
   * syntax so we need to have the database-specific code here.
   *
   * @param whereClause          The SQL clause after the FROM list.  (E.g., WHERE and/or ORDER BY and/or LIMIT etc.)
   */
  public String getSelectForUpdateSQL( String selectThruFromClause, String whereClause, boolean noWaitForLock ) {
    StringBuilder sb = new StringBuilder();
    sb.append( selectThruFromClause ).append( " " ).append( whereClause );
    addForUpdateClause( sb, noWaitForLock ); //Oracle/SQL Server and other DBs have different for update syntax
    return sb.toString();
  }

  /**
   * If a database supports setting a session-level "no wait" for the connection, return the statement required to do this.
   * Otherwise, return null.
   */
  public String getSetNoWaitSQL() {
    return null;
  }

  public void verifyAllColumnsAreIndexable( String tableName, IndexNode md, SourceColumn[] sourceColumns ) {
    // CLOB columns are not allowed in indices.
    for ( SourceColumn dbColumn : sourceColumns ) {
      IDataType adt = dbColumn.getDataType();
      // CLOB columns are rejected before the length check, whatever their declared length.
      if ( adt.asPersistentDataType().getJdbcType() == GWJdbcType.CLOB ) {
        throw new DBException( "Index '" + md.getName() + "', declared on table '" +
          tableName + "', includes a CLOB column, '" + dbColumn.getName() + "'.  " +
          "CLOB columns are not indexable." );
      }

      // Maximum length of an indexable character-based column.
      int maxIndexColumnLength = 1024;

      // An index column whose data type exceeds the maximum size is not indexable and isn't allowed.
      if ( adt.asPersistentDataType().isCharacterBased() && adt.asPersistentDataType().getLength() > maxIndexColumnLength ) {
        throw new DBException( "Index '" + md.getName() + "', declared on table '" + tableName +
          "', includes a column, '" + dbColumn.getName() +
          "', whose length exceeds " + maxIndexColumnLength + ".  This column is not indexable." );
      }
    }
  }

  /**
   * Not supported by default; databases that use sequences override this.
   */
  public String getNextSequenceValue( String sequenceName ) {
    // Calls to the base implementation are reported through Assert.check.
    Assert.check( "Unexpected call to getNextSequenceValue() in " + this.getClass().getName() );
    return null;
  }

  /**
   * Returns an SQL string that escapes any characters that would normally be interpreted as wildcard symbols
   * in a SQL 'LIKE' statement.
   */
  public String escapeForLikeClause( String value, String escapeCharacter ) {
    // The escape character is doubled first. If it were doubled after the other replacements, the
    // escapes just added before % and _ would be doubled too. With "!": "50%_a!" becomes
    // "50!%!_a!!".
    return StringUtils.replace(
      StringUtils.replace(
        StringUtils.replace( value, escapeCharacter, escapeCharacter + escapeCharacter ), "%", escapeCharacter + "%" ),
      "_", escapeCharacter + "_" );
  }

  public void setSearchDenormFunction( String searchDenormFunction ) {
    throw new UnsupportedOperationException();
  }

  public String getSearchDenormFunction() {
    return DB_LOWERCASE_FUNCTION;
  }

  public String wrapWithSearchDenormFunction( String expression ) {
    return DB_LOWERCASE_FUNCTION + "(" + expression + ")";
  }

  public String getDenormOfSingleValue( String source ) {
    DBSupport dbSupport = DatabaseDependencies.getDatabase().getDBSupport();
    // The value goes through LOWER(?) in the database itself, so it is lowered the same way as the
    // denormalized values stored there. The select is built on the configured DBSupport instance
    // rather than on this one.
    String selectSQL = dbSupport.getSelectConstantFromOneRowSQL( dbSupport.wrapWithSearchDenormFunction( "?" ) );

    GenericRowHandler rowHandler = new GenericRowHandler( GWJdbcType.VARCHAR );
    List<ADTValuePair> pairList = new ArrayList<>();
    pairList.add( new ADTValuePair( GWJdbcType.VARCHAR, source ) );

    PreparedSelectByADTValuePairListHandler selectStatmentHandler = new PreparedSelectByADTValuePairListHandler(
      selectSQL, pairList, 10 );
    DatabaseDependencies.getDatabaseAccessor().read( rowHandler, selectStatmentHandler );
    List<Object[]> results = rowHandler.getResults();
    // A constant select from a one-row source yields exactly one row. Its first column is the
    // lowered string.
    return (String) results.get( 0 )[0];
  }

  /**
   * Get the SQL to get the string length of a string.
   */
  public String getStringLengthBuiltInFunction( String string ) {
    return "LENGTH(" + string + ")";
  }

  /**
   * Get the SQL to get the string length in bytes of a string
   */
  public String getStringLengthInBytesBuiltInFunction( String string ) {
    return getStringLengthBuiltInFunction( string );
  }

  public String getBlobLengthBuiltInFunction( String columnName ) {
    return "LENGTH(" + columnName + ")";
  }

  /**
   * Gets the SQL to give the average value of args, retaining decimal components.
   */
  public String getBigAvgBuiltInFunction( String args ) {
    return "AVG(" + args + ")";
  }

  public abstract DBQuerySupport getQuerySupport();


  /**
   * Return statements that should be executed when a connection is borrowed from a connection pool.
   */
  public List<ConnectionInitializationStatement> getConnectionInitializationStatements( String userName ) {
    return Collections.emptyList();
  }

  /**
   * Specific modules can implement a cluster type here for a service to register as in a cluster.
   * <p/>
   * Most databases do not do this.
   *
   * @return null if no cluster type.
   */
  public String getModuleName() {
    return null;
  }

  public abstract DBStartupSQLCheck[] getDBStartupChecks();

  public Integer getLastSequenceValue( SourceColumn idCol ) {
    // The base implementation reports the call and returns -1.
    Assert.check( "Unexpected call" );

    return StaticInt.get( -1 );
  }

  /**
   * Many, but not all, databases classify an empty string as
   * literally identical to a null. Here we identify
   * specific known cases.
   */
  public boolean zeroLengthStringsTreatedAsNulls() {
    return false;
  }

  /**
   * The fetch size limit is shared by every database type.
   */
  public static int getMaxSupportedFetchSize() {
    return 100;
  }

  public DBAWRSupport getAWRSupport() {
    throw new IllegalStateException( "AWR is only available on Oracle, was: " + DBType.getCurrentType() );
  }

  public DBStatspackSupport getStatspackSupport() {
    return new NoStatspackSupport();
  }

  public DBOutlineSupport getOutlineSupport() {
    return NoOutlineSupport.INSTANCE;
  }

  public abstract DatabaseParametersSupport getDatabaseParametersSupport();

  public String getDBVarcharName() {
    return "VARCHAR";
  }

  public String getDBNVarcharName() {
    return "NVARCHAR";
  }

  /**
   * Set database specific connection attributes. The default implementation does nothing.
   */
  public void setConnectionContext( Connection connection ) {
  }

  /**
   * This gives DB specific means of changing the JDBC url.
   */
  public String changeJdbcUrlParameter( String origURL ) {
    return origURL;
  }

  public String maskPasswordInJdbcURL( String origURL ) {
    // Only the first "password=" occurrence is masked, matched case-insensitively. Its value runs
    // up to the next '&' or ';' or to the end of the string. For example,
    // "...;password=secret;x=1" becomes "...;password=********;x=1". The mask is always eight
    // asterisks, even for an empty value.
    Pattern passwordPattern = Pattern.compile( "password=([^&;]*)", Pattern.CASE_INSENSITIVE );
    Matcher matcher = passwordPattern.matcher( origURL );
    if ( !matcher.find() ) {
      return origURL;
    }
    final int startOfPasswordIdx = matcher.start( 1 );
    final int endOfPassword = matcher.end( 1 );
    final int lengthOfPassword = endOfPassword - startOfPasswordIdx;
    return origURL.substring( 0, startOfPasswordIdx ) + "********" + origURL.substring( startOfPasswordIdx + lengthOfPassword );
  }

  public boolean supportsTableLoadBlockCountReporting() {
    return false;
  }

  public boolean supportsUnicodeColumns() {
    return false;
  }

  public abstract boolean supportsUnicodeData();

  public boolean supportsGettingMetaDataBeforePreparedStmtExecution() {
    return true;
  }

  public String getExceptSetOperator() {
    return " EXCEPT ";
  }

  /**
   * This method will do a simple database query, used to ensure the database is available and online.
   * Returns true if the database is available, otherwise throws an exception.
   */
  public boolean verifyDatabaseIsUp() {
    // The method never returns false. An unreachable database shows up as an exception thrown by
    // the read.
    final String nowExpression = getCurrentTimestampExpressionSQL();
    final String selectNowRowSql = getSelectConstantFromOneRowSQL(nowExpression);

    DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.TIMESTAMP}, selectNowRowSql);

    // reaching this point means the query ran without an exception
    return true;
  }

  /**
   * Returns the collation to use on SELECT when executing pessimistic locking queries.
   * If this database does not support collations, or does not need one to be specified in SQL for this, then return null.
   */
  public String getSelectCollationName( boolean upgradeScenario ) {
    return null;
  }

  /**
   * Returns the collation to use on queries that include an "Order By" clause AND are returning
   * data from multiple character based fields
   */
  public String getOrderCollationName( boolean upgradeScenario ) {
    return null;
  }

  /**
   * Validates the database and JDBC driver versions used by the passed in connection pool.
   * <p/>
   * The caller is responsible for closing the ConnectionPool after this function returns.
   */
  public abstract boolean validateDatabaseAndDriverVersions( ConnectionPool connPool );

  /**
   * Every check runs and logs its own failure, so a single call reports all problems at once. Pool
   * connections must have autocommit off, use READ_COMMITTED isolation and not be read-only. The
   * connection is closed by try-with-resources.
   */
  public boolean validateDatabaseAndConnections( ConnectionPool connPool ) {
    boolean connOkay = true;

    // attempt to connect and be sure that autocommit is off
    try ( Connection conn = connPool.getConnection() ) {
      if ( conn == null ) {
        PLLoggerCategory.SERVER_DATABASE.error( DisplayKey.get( "Java.Database.CannotGetConnectionFromConnectionPool" ) );
        connOkay = false;
      } else {
        // try to retrieve the connection autocommit value
        if ( conn.getAutoCommit() ) {
          PLLoggerCategory.SERVER_DATABASE.error( DisplayKey.get( "Java.Database.ConnectionFromPoolInAutocommitState" ) );
          connOkay = false;
        }

        // try to retrieve the connection transaction isolation level.
        final int transactionIsolation = conn.getTransactionIsolation();
        if ( transactionIsolation != Connection.TRANSACTION_READ_COMMITTED ) {
          PLLoggerCategory.SERVER_DATABASE.error( DisplayKey.get( "Java.Database.ConnectionFromPoolIsINWrongTransactionIsolationLevel" ) + transactionIsolation );
          connOkay = false;
        }

        if ( conn.isReadOnly() ) {
          PLLoggerCategory.SERVER_DATABASE.error( DisplayKey.get( "Java.Database.ConnectionFromPoolIsSetToReadOnly" ) );
          connOkay = false;
        }
      }

    } catch ( SQLException e ) {
      // Unable to get state from a connection; report it as an error.
      PLLoggerCategory.SERVER_DATABASE.error( DisplayKey.get( "Java.Database.CannotGetStateFromConnection" ), e );
      connOkay = false;
    }

    // ALWAYS run the pre startup checks even if getting a state on the connection failed.
    for ( DBStartupSQLCheck dbStartupCheck : getDBStartupChecks() ) {
      // run a startup check. Be sure that the result was a 1 to indicate the check passed.
      Integer result = DatabaseDependencies.getDatabaseAccessor().selectInteger( dbStartupCheck.getDbStartupCheckSql() );
      // A startup check passes only when its query returns exactly 1. A null result or any other
      // value fails.
      if ( result == null || result != 1 ) {
        PLLoggerCategory.SERVER_DATABASE.error( DisplayKey.get( "Java.Database.ConnectionFromPoolFailedInitializationCheckOfQuery" ) + dbStartupCheck.getDbStartupCheckSql() );
        PLLoggerCategory.SERVER_DATABASE.error( dbStartupCheck.getDbStartupCheckDescription() );
        connOkay = false;
      }
    }

    // If unicode data type support is available, check that the column data types in use match the
    // unicode column configuration of the database.
    if ( supportsUnicodeColumns() ) {
      try {
        Boolean unicodeColumnsInUse = DatabaseDependencies.getDatabase().getDBCatalogSupport().areUnicodeColumnsUsed();

        boolean unicodeColumnsConfigured = DatabaseDependencies.getDatabase().isDatabaseConfiguredForUnicodeColumns();

        // A null from areUnicodeColumnsUsed counts as neither mismatch, so it falls through to the
        // info message.
        if ( (unicodeColumnsInUse != null && unicodeColumnsInUse) && !unicodeColumnsConfigured ) {
          PLLoggerCategory.SERVER_DATABASE.error( "Database Unicode column datatypes (nvarchar) in use, but database unicodecolumns property not configured." );
          connOkay = false;
        } else if ( (unicodeColumnsInUse != null && !unicodeColumnsInUse) && unicodeColumnsConfigured ) {
          PLLoggerCategory.SERVER_DATABASE.error( "Database non-Unicode column datatypes (varchar) in use, and database unicodecolumns property is configured." );
          connOkay = false;
        } else {
          PLLoggerCategory.SERVER_DATABASE.info( "Unicode columns " + (unicodeColumnsConfigured ? "" : "not ") + "being used." );
        }
      }
      catch ( GWLifecycleException e ) {
        PLLoggerCategory.SERVER_DATABASE.error( e.getMessage() );
        connOkay = false;
      }
    }

    return connOkay;
  }

  /**
   * Returns true if the specified exception was caused by a constraint violation.
   */
  public boolean exceptionWasCausedByConstraintViolation( @NotNull SQLException sqlException ) {
    // Any SQLSTATE in class 23 counts, such as "23000" or "23505". A null SQLSTATE counts as no
    // violation.
    String sqlState = sqlException.getSQLState();
    return sqlState != null && sqlState.startsWith( SQLSTATE_CLASS_CONSTRAINT_VIOLATION );
  }

  /**
   * Returns true if the specified exception was caused by a deadlock.
   */
  public boolean exceptionWasCausedByDeadlock( @NotNull Throwable throwable ) {
    if ( !(throwable instanceof SQLException) ) {
      return false;
    } else {
      SQLException sqlException = (SQLException) throwable;

      return SQLSTATE_DEADLOCK.equals( sqlException.getSQLState() );
    }
  }

  /**
   * Determines whether the specified exception is caused by a lock timeout
   *
   * @param throwable the exception
   * @return true if the specified exception is caused by a lock timeout; otherwise false
   */
  public boolean exceptionWasCausedByLockTimeout( @NotNull Throwable throwable ) {
    if ( !(throwable instanceof SQLException) ) {
      return false;
    } else {
      SQLException sqlException = (SQLException) throwable;

      // A lock timeout is either of the two SQLSTATEs or vendor error code 50200. Non-SQL
      // exceptions are never treated as timeouts.
      return SQLSTATE_LOCK_TIMEOUT_1.equals( sqlException.getSQLState() )
        || SQLSTATE_LOCK_TIMEOUT_2.equals( sqlException.getSQLState() )
        || sqlException.getErrorCode() == 50200;
    }
  }

  /**
   * Returns true if the specified exception was caused by a syntax error or an access rule violation.
   */
  public boolean exceptionWasCausedBySyntaxErrorOrAccessRuleViolation( @NotNull SQLException sqlException ) {
    String sqlState = sqlException.getSQLState();
    return sqlState != null && sqlState.startsWith( SQLSTATE_CLASS_SYNTAX_ERROR_OR_ACCESS_RULE_VIOLATION );
  }

  public boolean exceptionWasCausedByOperationTimeout( @NotNull Throwable throwable ) {
    if ( !(throwable instanceof SQLException) ) {
      return false;
    }
    SQLException sqlException = (SQLException) throwable;
    // Both conditions must hold: SQLSTATE "99999" and error code 40.
    return SQLSTATE_OTHER.equals( sqlException.getSQLState() ) && SQL_ERROR_CODE_OTHER_OPERATION_TIMEOUT == sqlException.getErrorCode();
  }

  /**
   * Returns true if this query optimizer tracing is supported. Even if it is supported,
   * isQueryOptimizerTracingEnabledForThisThread() needs to be later called to see whether it is enabled at all. This
   * function just tells the caller if the installed database version supports this functionality.
   */
  public boolean supportsQueryOptimizerTracing() {
    return false;
  }

  public boolean isQueryOptimizerTracingEnabledForThisThread() {
    return Boolean.TRUE.equals( _isQueryOptimizerTracingEnabledForThisThread.get() );
  }

  /**
   * When tracing is unsupported the flag is never set, so the getter keeps returning false. The
   * ThreadLocal belongs to this instance, so each DBSupport tracks its own threads.
   */
  public void setQueryOptimizerTracingEnabledForThisThread( boolean enable ) {
    // Do a check and set it only iff needed. The optimization just avoids to have any cost
    // when it is not needed (since we have many threads) yet allow the possibility for faster
    // access when needed. This is thread local so there's no race condition about checking its current setting.
    if ( supportsQueryOptimizerTracing() &&
      enable != isQueryOptimizerTracingEnabledForThisThread() ) {
      _isQueryOptimizerTracingEnabledForThisThread.set( enable );
    }
  }

  /**
   * Returns true if this extended query tracing is supported. Even if it is supported,
   * isExtendedQueryTracingEnabledForThisThread() needs to be later called to see whether it is enabled at all. This
   * function just tells the caller if the installed database version supports this functionality.
   */
  public boolean supportsExtendedQueryTracing() {
    return false;
  }

  public boolean isExtendedQueryTracingEnabledForThisThread() {
    return Boolean.TRUE.equals( _isExtendedQueryTracingEnabledForThisThread.get() );
  }

  public void setExtendedQueryTracingEnabledForThisThread( boolean enable ) {
    // Do a check and set it only iff needed. The optimization just avoids to have any cost
    // when it is not needed (since we have many threads) yet allow the possibility for faster
    // access when needed. This is thread local so there's no race condition about checking its current setting.
    if ( supportsExtendedQueryTracing() &&
      enable != isExtendedQueryTracingEnabledForThisThread() ) {
      _isExtendedQueryTracingEnabledForThisThread.set( enable );
    }
  }

  /**
   * Returns true if this database supports DBMS counter snapshots.
   */
  public boolean supportsDbmsCounterSnapshot() {
    return false;
  }

  /**
   * Get the tracing state for the current thread and connection.
   */
  protected Object getTracingStateForThisThread() {
    return _tracingStateForThisThread.get();
  }

  /**
   * Set the tracing state for the current thread and connection.
   */
  protected void setTracingStateForThisThread( Object state ) {
    // Only one tracing state may be active per thread. Call unsetTracingStateForThisThread before
    // setting a new one; with assertions enabled, this assert enforces it.
    assert _tracingStateForThisThread.get() == null;
    _tracingStateForThisThread.set( state );
  }

  /**
   * Unset the tracing state for the current thread and connection.
   */
  protected void unsetTracingStateForThisThread() {
    // remove() drops the thread's entry entirely instead of storing null in it.
    _tracingStateForThisThread.remove();
  }

  public void enableTracingOnConnection( Connection databaseConnection ) {
  }

  public void disableTracingOnConnection( Connection databaseConnection ) {
  }

  /**
   * Always throws, whether or not extended tracing is supported.
   */
  public boolean checkTracing() {
    if ( supportsExtendedQueryTracing() ) {
      throw new IllegalStateException( "Please implement me" );
    }
    throw new IllegalStateException( "This database does not support extended query tracing" );
  }

  public void ensureDatabaseClosed() {
  }

  public DBIndexAnalysisSupport getDBIndexAnalysisSupport() {
    return new DBIndexAnalysisSupportImpl();
  }

  /**
   * Limits how many WHEN/THEN pairs go into one CASE level before the builders start nesting.
   */
  private int _maxNumberOfCaseWhenThenPairs = 125;

  public int getMaxNumberOfCaseWhenThenPairs() {
    return _maxNumberOfCaseWhenThenPairs;
  }

  /**
   * The new limit applies to both buildCaseExpression and buildSearchedCaseExpression.
   */
  public void setMaxNumberOfCaseWhenThenPairs( int value ) {
    _maxNumberOfCaseWhenThenPairs = value;
  }

  public Iterable<? extends CharSequence> getDataValidationPredicates( GWJdbcType jdbcType, String usedColumn ) {
    return Collections.emptyList();
  }

  protected String getApplicationNameforConnectionProperty() {
    // The name has the form "<appCode>.<appVersion>". If the ADDL_CONN_DESCR system property is
    // set, ".<value>" is appended.
    String applicationName = Version.getAppCode() + "." + InitTab.getInstance().getServerVersion().getAppVersion();
    String addlConnDescr = System.getProperty( ADDL_CONN_DESCR_KEY );
    if ( addlConnDescr != null ) {
      applicationName += "." + addlConnDescr;
    }

    return applicationName;
  }

  /**
   * Emits at most getMaxNumberOfCaseWhenThenPairs() WHEN/THEN pairs per CASE. If pairs remain, the
   * next CASE is nested inside this one's ELSE, and the caller's else clause goes only on the
   * innermost CASE. For example, 300 pairs with the default limit of 125 give three nested CASE
   * expressions holding 125, 125 and 50 pairs. Each level closes with its own END.
   */
  private void buildCaseExpression( StringBuffer sb, String caseOperand, Iterator<Pair> whenThenPairsIter, String elseClause ) {
    sb.append( " CASE " ).append( caseOperand );
    for ( int count = 0; whenThenPairsIter.hasNext() && count < getMaxNumberOfCaseWhenThenPairs(); count++ ) {
      Pair<String, String> whenThen = whenThenPairsIter.next();
      sb.append( " WHEN " ).append( whenThen.getFirst() ).append( " THEN " ).append( whenThen.getSecond() );
    }
    // The iterator is shared across recursion levels, so the nested CASE picks up at the first
    // pair this level did not emit.
    if ( whenThenPairsIter.hasNext() ) {
      sb.append( " ELSE " );
      buildCaseExpression( sb, caseOperand, whenThenPairsIter, elseClause );
    } else {
      sb.append( " ELSE " ).append( elseClause );
    }
    sb.append( " END " );
  }

  /**
   * Works like buildCaseExpression but has no case operand. Each search condition is wrapped in
   * parentheses, so a condition containing OR cannot merge with the surrounding WHEN syntax.
   */
  private void buildSearchedCaseExpression( StringBuffer sb, Iterator<Pair> searchThenPairsIter, String elseClause ) {
    sb.append( " CASE " );
    for ( int count = 0; searchThenPairsIter.hasNext() && count < getMaxNumberOfCaseWhenThenPairs(); count++ ) {
      Pair<String, String> searchThen = searchThenPairsIter.next();
      sb.append( " WHEN (" ).append( searchThen.getFirst() ).append( ") THEN " ).append( searchThen.getSecond() );
    }
    if ( searchThenPairsIter.hasNext() ) {
      sb.append( " ELSE " );
      buildSearchedCaseExpression( sb, searchThenPairsIter, elseClause );
    } else {
      sb.append( " ELSE " ).append( elseClause );
    }
    sb.append( " END " );
  }

  /**
   * Depending on the server mode and configuration, only warn about unsupported DB versions and
   * return true. If unsupported DB versions are not allowed, log an error and return false.
   *
   * @return whether an unsupported DB version is permitted.
   */
  public boolean checkForUnsupportedDBOverrides( String errorMsg ) {
    // In dev mode an unsupported version is always allowed, with warnings. Otherwise the
    // AllowUnsupportedDatabaseVersion parameter decides whether it is logged as an error and
    // refused, or allowed with warnings.
    boolean gwPermitsUnsupportedJDBC = true;

    if ( PLDependencies.getServerMode().isDev() ) {
      PLLoggerCategory.SERVER_DATABASE.warn( errorMsg );
      PLLoggerCategory.SERVER_DATABASE.warn(
        PLDependencies.getLanguages().getPropertyInDefaultLocale(
          DisplayKey.get( "Java.Database.UnsupportedDatabaseVersionAllowedInDevMode" ) ) );
    } else {
      if ( !PLConfigParameters.AllowUnsupportedDatabaseVersion.getValue() ) {
        PLLoggerCategory.SERVER_DATABASE.error( errorMsg );
        gwPermitsUnsupportedJDBC = false;
      } else {
        PLLoggerCategory.SERVER_DATABASE.warn( errorMsg );
        PLLoggerCategory.SERVER_DATABASE.warn(
          PLDependencies.getLanguages().getPropertyInDefaultLocale(
            DisplayKey.get( "Java.Database.UnsupportedDatabaseVersionAllowed" ) ) );
      }
    }
    return gwPermitsUnsupportedJDBC;
  }

  /**
   * Validate driver names and versions.
   *
   * @return whether the JDBC driver version is supported or not
   */
  public boolean validateDBDriverVersion( String supportedJDBCDriverName, String supportedJDBCDriverVersion, DatabaseMetaData databaseMetadata ) throws SQLException {
    String driverVersion = databaseMetadata.getDriverVersion();
    String driverName = databaseMetadata.getDriverName();
    // The driver name and version must both equal the supported values exactly, ignoring case. Any
    // other version counts as unsupported.
    if ( !driverName.equalsIgnoreCase( supportedJDBCDriverName ) || !driverVersion.equalsIgnoreCase( supportedJDBCDriverVersion ) ) {
      String errorMsg = PLDependencies.getLanguages().getPropertyInDefaultLocale( DisplayKey.get(
        "Java.Database.UnsupportedJDBCDriver", driverName, driverVersion, supportedJDBCDriverName, supportedJDBCDriverVersion ) );

      if ( PLDependencies.getServerMode().isDev() ) {
        PLLoggerCategory.SERVER_DATABASE.warn( errorMsg );
        PLLoggerCategory.SERVER_DATABASE.warn( PLDependencies.getLanguages().getPropertyInDefaultLocale(
          DisplayKey.get( "Java.Database.UnsupportedJDBCDriverAllowedInDevMode" ) ) );
      } else {
        if ( !PLConfigParameters.AllowUnsupportedJDBCDriver.getValue() ) {
          PLLoggerCategory.SERVER_DATABASE.error( errorMsg );
          return false;
        }

        PLLoggerCategory.SERVER_DATABASE.warn( errorMsg );
        PLLoggerCategory.SERVER_DATABASE.warn( PLDependencies.getLanguages().getPropertyInDefaultLocale(
          DisplayKey.get( "Java.Database.UnsupportedJDBCDriverAllowed" ) ) );
      }
    }
    return true;
  }

  protected String getColumnNullString( DBColumn dbColumn ) {
    // The leading space lets this follow a column type directly.
    return dbColumn.isNullableInDatabase() ? " NULL" : " NOT NULL";
  }

  protected abstract void addForUpdateClause( StringBuilder sb, boolean noWaitForLock );

  protected String getTableName( IEntityType eit ) {
    return TableMetadata.getTableMetadata( eit ).getTableName();
  }

  public String getDatabaseOrSessionCollation() {
    return _databaseCollation;
  }

  /**
   * Returns the sort collation configured for the language or the nearest of its parents.
   */
  protected String getSortCollationName( GWLanguage language ) {
    // Walks from the language up through its parents and returns the first configured collation.
    // If no level is configured, or the language is null, the "noCollationConfigured" sentinel is
    // returned.
    String collationName = "noCollationConfigured";
    for ( ; language != null; language = language.getParent() ) {
      collationName = DatabaseDependencies.getCollationNameMapping().getSortCollationName( DBType.getCurrentType(), language );
      if ( !"noCollationConfigured".equals( collationName ) ) {
        return collationName;
      }
    }
    return collationName;
  }

  /**
   * Upgrade context is checked first. The current version action wins, then the current step's
   * exec order, then the phase name, each prefixed "dbup:". If none of these is set, the normal
   * naming below is used even during an upgrade.
   */
  public String getActionName() {
    if ( DatabaseDependencies.getDatabase().isUpgrading() ) {
      VersionAction currentVersionAction = UpgraderContext.getActiveContext().getCurrentVersionAction();
      if ( currentVersionAction != null ) {
        String shortName = UpgraderInstrumentation.getVersionActionShortName( currentVersionAction.getClass().getName() );
        return "dbup:" + shortName;
      } else {
        UpgradeStep currentStep = UpgraderContext.getActiveContext().getCurrentStep();
        if ( currentStep != null ) {
          return "dbup:" + currentStep.getExecOrder();
        }
      }
      UpgradeExecutionTimeType phase = UpgraderContext.getActiveContext().getPhase();
      if ( phase != null ) {
        return "dbup:" + phase.getUnlocalizedName();
      }
    }

    String action = Profiler.getEntryPoint();
    // Without a profiler entry point, the thread name is used with a "T:" prefix and cut at the
    // first hyphen.
    if ( action == null ) { // use the thread name, cut off at the first hyphen
      action = "T:" + Thread.currentThread().getName();
      action = stripActionNameAfterFirstHyphen( action );
    } else { // use the location id of the main frame if there is one
      Navigator navigator = PLDependencies.getNavigator();
      // The main frame's top location replaces the profiler entry point only when the navigator,
      // the frame and the location all exist. Otherwise the entry point is returned as it is.
      if ( navigator != null && navigator.getFrame( FrameId.MAIN ) != null && navigator.getFrame( FrameId.MAIN ).getTopLocation() != null ) {
        action = "WebReq:" + navigator.getFrame( FrameId.MAIN ).getTopLocation().getId();
      }
    }
    return action;
  }

  /**
   * Cuts a name at the first hyphen matched by COMMENT_MATCHER and trims the rest. For example,
   * "T:Worker-12" becomes "T:Worker". Null is returned as null, and a name with no match is
   * returned unchanged.
   */
  public static String stripActionNameAfterFirstHyphen( String actionName ) {
    if ( actionName != null ) {
      Matcher matcher = COMMENT_MATCHER.matcher( actionName );
      if ( matcher.find() ) {
        actionName = actionName.substring( 0, matcher.start() ).trim();
      }
    }
    return actionName;
  }

  public String getCurrentUserName() {
    final User user = PLDependencies.getCommonDependencies().getCurrentUser();

    if ( user == null ) {
      return null;
    }

    return user.getCredential().getUserName();
  }

  public String getStandardDeviationAggregateName() {
    return "STDDEV";
  }

  public abstract SQLDataHolder getDistancePredicateSQL( ProximitySearchData nearPoint, String name );

  public abstract void appendSpatialPointCreation( StringBuilder buf, String sqlLongitude, String sqlLatitude );

  public abstract String getMinLongitudeSQL( String centerLongitude );

  public abstract String getMaxLongitudeSQL( String centerLongitude );

  public abstract String getMinLatitudeSQL( String centerLatitude );

  public abstract String getMaxLatitudeSQL( String centerLatitude );

  public abstract String getSpatialPointEqualityTest( String pointExpr1, String pointExpr2, boolean allowBothNull );

  public abstract Pair<Boolean, String> validateSpatialGeometry( String wellKnownText );

  public abstract static class BaseQuerySupport implements DBQuerySupport {
    protected BaseQuerySupport() {
    }

    @Override
    abstract public SQLStringBuilderVisitor createSQLStringBuilderVisitor();

    /**
     * Same escaping as DBSupport.escapeForLikeClause, including the ordering rule.
     */
    public String escapeForLikeClause( String value, String escapeCharacter ) {
      return StringUtils.replace(
        StringUtils.replace(
          StringUtils.replace( value, escapeCharacter, escapeCharacter + escapeCharacter ), "%", escapeCharacter + "%" ),
        "_", escapeCharacter + "_" );
    }

    public int getMaxInListSize() {
      // Limits how many values a single IN list may hold.
      return 255;
    }

    public String getSQLInlineString( Object value, IDataType abstractDataType ) {
      return abstractDataType.asPersistentDataType().toSqlLiteral( value );
    }

    public boolean addIsNotNullForComparisonOnNullableColumns() {
      return false;
    }

    public int getViewEntityDirectQueryThreshold() {
      return 3; //default view entity table query to use direct if not enough info to use query cost
    }

    public int getMaxNumberOfBindVariables() {
      return Integer.MAX_VALUE;
    }

    public boolean canApplyRowNumLimit( Query query, String sqlStr ) {
      return false;
    }

    public boolean prefetchDenormSearchValues() {
      return DatabaseDependencies.getCollationNameMapping().getDBLinguisticSearchSupport()
        .isUseGwCreatedDbObjectsForDenorm();
    }

  }

  /**
   * A helper method to further validate geometry using the database. This is different than validating
   * the well known text format. This actually passes the well known text into the database so the database
   * can verify the validity for that type of geometry.
   *
   * @param sql                   the SQL to execute against the DB
   * @param wellKnownText         the text to use as the parameter to the prepared statement
   * @param jdbcType              the expected return type of the query
   * @param exceptionMeansInvalid if a PL exception occurs, whether it means invalid. If false,
   *                              the function re-throws the exception.
   */
  protected Object validateSpatialGeometry( final String sql, final String wellKnownText, final GWJdbcType jdbcType, final boolean exceptionMeansInvalid ) {
    // validationResult is an array so that the lambda can assign to it
    final Object[] validationResult = new Object[1];

    final GWRunnable runnable = () -> {
      try {
        ADTValuePair adtValuePair = new ADTValuePair( PLDataTypes.text(), wellKnownText );
        PreparedSelectByADTValuePairListHandler handler = new PreparedSelectByADTValuePairListHandler(
          sql, Collections.singletonList( adtValuePair ), 1 );

        final List<Object[]> objects = DatabaseDependencies.getDatabaseAccessor().read( new GWJdbcType[]{jdbcType}, handler );
        // The query is expected to return exactly one row, and its first column is the result.
        assert objects.size() == 1;
        validationResult[0] = objects.get( 0 )[0];
      }
      catch ( Exception e ) {
        if ( !exceptionMeansInvalid ) {
          // don't let the exception be swallowed
          throw e;
        }
      }
    };

    // Run in the current session if one is open, otherwise in a system transaction
    try {
      if ( ServerDependencies.getTransactionManager().isSessionOpen() ) {
        runnable.run();
      } else {
        ServerDependencies.getTransactionManager().execute( new SystemServiceTransaction( runnable ) );
      }
    }
    catch ( Exception e ) {
      // Checked exceptions from the transaction are rethrown unchecked.
      ExceptionUtil.throwUnchecked( e );
    }
    return validationResult[0];
  }

  /**
   * Adds up the per-statement update counts. The statement argument is not used here.
   */
  public int getBatchRowCount( Statement statement, int[] rowsUpdated ) throws SQLException {
    int total = 0;
    for ( int i : rowsUpdated ) {
      total += i;
    }
    return total;
  }

  public boolean supportsDeferrableUniqueConstraints() {
    return false;
  }

  public String modifyHandwrittenPredicateInCheckConstraint( AbstractTable table, String predicate ) {
    return predicate;
  }
}
