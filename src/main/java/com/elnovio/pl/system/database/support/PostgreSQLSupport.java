/*
 * Adapts the shared database layer to PostgreSQL with the PostGIS and unaccent extensions. It maps
 * persistent data types to column types, and it converts blobs, text and PostGIS geography values
 * between Java objects and JDBC parameters and results. It builds PostgreSQL SQL fragments for
 * date arithmetic, sequences, row numbering, locking, collation, accent-insensitive search and
 * spatial queries. The time differences are built by nesting: seconds are built on minutes,
 * minutes on hours and hours on days. At startup it checks server settings, extensions, and the
 * server and driver versions, and it reads the server collation into inherited state.
 */
package com.elnovio.pl.system.database.support;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.domain.geodata.util.DistanceUtils;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DBLinguisticSearchSupport;
import com.elnovio.pl.system.database.DBStartupSQLCheck;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.database.connection.DBInfo;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.parameters.DatabaseParametersSupport;
import com.elnovio.pl.system.database.parameters.PostgreSQLParametersSupport;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.impl.DBQuerySupport;
import com.elnovio.pl.system.database.query.impl.QueryExpressionToSQLData;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.spatial.ProximitySearchData;
import com.elnovio.pl.system.database.sql.FunctionLiteralValue;
import com.elnovio.pl.system.database.sql.builder.LiteralValues;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.Version;

import gw.api.database.DatePart;
import gw.api.database.spatial.SpatialPoint;
import gw.api.database.spatial.SpatialPolygon;
import gw.api.locale.DisplayKey;
import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;
import gw.lang.Blob;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The only state declared here is the query-support object; the collation read in initDBStatus
 * goes into the inherited _databaseCollation field.
 */
public class PostgreSQLSupport extends DBSupport {

  /**
   * The major version keeps its trailing dot so the prefix test accepts "10.4" but not "100.1",
   * and joined to the minor it forms "10.4" for log messages.
   */
  private final static String SUPPORTED_DATABASE_MAJOR_VERSION = "10.";
  private final static String SUPPORTED_DATABASE_MINOR_VERSION = "4";
  private static final String SUPPORTED_JDBC_DRIVER_NAME = "PostgreSQL JDBC Driver";
  private static final String SUPPORTED_DRIVER_VERSION = "42.2.1";
  /**
   * The PostGIS check accepts any extversion LIKE '2.%', while the unaccent check below requires
   * an exact match.
   */
  private static final String SUPPORTED_POSTGIS_MAJOR_MINOR_VERSION = "2";
  private final static String SUPPORTED_UNACCENT_MAJOR_MINOR_VERSION = "1.1";

  public static final String SMALLINT_TYPE = "SMALLINT";
  public static final String INT2_TYPE = "INT2";   // The PostgreSQL name for a 2-byte integer
  public static final String INT4_TYPE = "INT4";   // The PostgreSQL name for a 4-byte integer
  public static final String INT8_TYPE = "INT8";   // The PostgreSQL name for an 8-byte integer
  public static final String DECIMAL_TYPE = "DECIMAL";
  public static final String NUMERIC_TYPE = "NUMERIC"; // The PostgreSQL name for decimal
  public static final String BOOL_TYPE = "BOOL"; // The PostgreSQL name for boolean
  public static final String NAME_TYPE = "NAME";
  public static final String VARCHAR_TYPE = "VARCHAR";
  public static final String TIMESTAMP_TYPE = "TIMESTAMP";
  public static final String TEXT_TYPE = "TEXT";
  public static final String BYTEA_TYPE = "BYTEA";
  public static final String GEOGRAPHY_TYPE = "GEOGRAPHY";

  /**
   * Geography columns carry SRID 4326 (WGS 84), and spatial points and polygons get fixed
   * subtypes, with polygons stored as MULTIPOLYGON.
   */
  private static final String POINT_TYPE = GEOGRAPHY_TYPE + "(POINT,4326)";
  private static final String POLYGON_TYPE = GEOGRAPHY_TYPE + "(MULTIPOLYGON,4326)";

  /**
   * Created once in the constructor and returned by every getQuerySupport call, so all queries
   * share one instance.
   */
  private final PostgreSQLQuerySupport _postgreSQLQuerySupport;

  public PostgreSQLSupport() {
    _postgreSQLQuerySupport = new PostgreSQLQuerySupport();
  }

  @Override
  public int getObjectNameMaxLength() {
    // PostgreSQL truncates identifiers longer than 63 bytes, so generated object names must fit
    // this limit.
    return 63;
  }

  @Override
  public DBQuerySupport getQuerySupport() {
    return _postgreSQLQuerySupport;
  }

  @Override
  public String getSQLType(IDataType adt) {
    // Each JDBC type maps to one column type. For example, a VARCHAR of length 30 gives
    // "VARCHAR(30)", and a decimal-based DECIMAL with precision 10 and scale 2 gives
    // "NUMERIC(10,2)". Any type not listed throws IllegalStateException.
    switch (adt.asPersistentDataType().getJdbcType()) {
      case VARCHAR:
        return VARCHAR_TYPE + "(" + adt.asPersistentDataType().getLength() + ")";
      case CLOB:
        return TEXT_TYPE;
      case INTEGER:
        return INT4_TYPE;
      case BIGINT:
        return INT8_TYPE;
      case TIMESTAMP:
        return TIMESTAMP_TYPE;
      case BIT:
        return BOOL_TYPE;
      case BLOB:
        return BYTEA_TYPE;
      case DECIMAL:
        if (adt.asPersistentDataType().isDecimalBased()) {
          return NUMERIC_TYPE + "(" + adt.asPersistentDataType().getPrecision() + ',' + adt.asPersistentDataType().getScale() + ')';
        } else {
          // A DECIMAL that is not decimal-based gets an unconstrained NUMERIC, so no precision or
          // scale is imposed.
          return NUMERIC_TYPE;
        }
      case SPATIAL_POINT:
        return POINT_TYPE;
      case SPATIAL_POLYGON:
        return POLYGON_TYPE;
      default:
        throw new IllegalStateException("Unknown JDBC type: " + adt.asPersistentDataType().getJdbcType());
    }
  }

  @Override
  public String getSQLStringValue(Object jdbcValue, GWJdbcType type) {
    // Renders a value as an inline SQL literal, and null becomes the keyword NULL for every type.
    if (jdbcValue == null) {
      return "NULL";
    } else
    {
      switch (type) {
        case TIMESTAMP:
          // The value's toString is quoted into a typed literal of the form TIMESTAMP '<text>'.
          return "TIMESTAMP '" + jdbcValue + "'";
        case BIT:
        case BOOLEAN:
          // Compared by identity with Boolean.TRUE, so "true" comes out only for that instance, as
          // produced by autoboxing in modifyHandwrittenPredicateInCheckConstraint; every other
          // value renders "false".
          return jdbcValue == Boolean.TRUE ? "true" : "false";
        default:
          return super.getSQLStringValue(jdbcValue, type);
      }
    }
  }

  @Override
  public Object getObject(ResultSet resultSet, int column, GWJdbcType type) throws SQLException {
    // An empty bytea and a NULL both read back as null, matching setObject, which writes an empty
    // blob as NULL.
    if (type == GWJdbcType.BLOB) {
      byte[] bytes = resultSet.getBytes(column);
      return (bytes == null || bytes.length == 0) ? null : new gw.lang.Blob(bytes);
    } else if (type == GWJdbcType.CLOB) {
      return resultSet.getString(column);
    } else if (type.isSpatial()) {
      // Spatial columns are read as a string and handed to the serializer, which picks point or
      // polygon by type; a SQL NULL stays null.
      String hexString = resultSet.getString(column);
      if (hexString == null) {
        return null;
      } else {
        return type == GWJdbcType.SPATIAL_POINT
                ? PostgreSQLPostGISGeographySerializer.toPoint(hexString)
                : PostgreSQLPostGISGeographySerializer.toPolygon(hexString);
      }
    } else {
      return super.getObject(resultSet, column, type);
    }
  }

  @Override
  public void setObject(PreparedStatement stmt, int index, Object jdbcValue, GWJdbcType type) throws SQLException {
    if (type == GWJdbcType.BLOB) {
      gw.lang.Blob blob = (gw.lang.Blob) jdbcValue;
      if (blob == null || blob.length() == 0) {
        // Null and zero-length blobs are both stored as SQL NULL, so an empty bytea is never
        // written.
        stmt.setNull(index, Types.OTHER);
      } else {
        // The blob is streamed to the driver, and the stream is closed when this block ends. An
        // IOException from opening or closing it is rethrown unchecked.
        try (InputStream inputStream = blob.toInputStream()) {
          stmt.setBinaryStream(index, inputStream);
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      }
    } else if (type == GWJdbcType.CLOB) {
      if (jdbcValue == null) {
        stmt.setNull(index, Types.CLOB);
      } else {
        stmt.setString(index, (String) jdbcValue);
      }
    } else if (type.isSpatial()) {
      if (jdbcValue == null) {
        stmt.setNull(index, Types.OTHER);
      } else {
        // Writes take the reverse path of getObject: the value is cast to SpatialPoint or
        // SpatialPolygon by type, serialized to bytes and bound with setBytes.
        byte[] bytes = type == GWJdbcType.SPATIAL_POINT
                ? PostgreSQLPostGISGeographySerializer.fromPoint((SpatialPoint) jdbcValue)
                : PostgreSQLPostGISGeographySerializer.fromPolygon((SpatialPolygon) jdbcValue);
        stmt.setBytes(index, bytes);
      }
    } else {
      super.setObject(stmt, index, jdbcValue, type);
    }
  }

  /**
   * Sets context info on every connection.  For PostgreSQL this is the application name.  This information can be viewed
   * by querying the <code>pg_stat_activity</code> view.
   */
  @Override
  public void setConnectionContext(Connection connection) {
    try {
      connection.setClientInfo("ApplicationName", constructConnectionInfoString());
    }
    catch (SQLClientInfoException e) {
      // Assume driver supports the setClientInfo call but if it throws an exception then pass a runtime exception up
      // to the application
      throw new RuntimeException(e);
    }
  }

  /**
   * Produces "<app code>-<action>-<user>", substituting "noaction" and "nouser" for null parts;
   * with neither set, the result is the app code followed by "-noaction-nouser".
   */
  private String constructConnectionInfoString() {
    String actionName = getActionName();
    if (actionName == null) {
      actionName = "noaction";
    }
    String userName = getCurrentUserName();
    if (userName == null) {
      userName = "nouser";
    }
    return Version.getAppCode() + "-" + actionName + "-" + userName;
  }

  @Override
  public String changeJdbcUrlParameter(String origUrl) {
    // Only the first "user=" is checked, and it counts only when preceded by '&' or '?', so a
    // parameter such as "myuser=" does not count. Otherwise "&user=" and the configured database
    // user are appended, and "...?ssl=true" becomes "...?ssl=true&user=" followed by the user
    // name.
    int index = origUrl.indexOf("user=");
    if (index != -1 &&
      (origUrl.charAt(index - 1) == '&' || origUrl.charAt(index - 1) == '?')) {
      //the url already contains the "user" attribute, assume it is set to the proper value
      return origUrl;
    }
    return origUrl + "&user=" + DBInfo.getDBInfo().getDBUser();    // don't include the password
  }

  @Override
  public DBStartupSQLCheck[] getDBStartupChecks() {
    // Each query yields 1, a row or a non-zero count when its requirement holds. The three
    // timeouts must be '0', which means disabled, PostGIS must be a 2.x version, unaccent must be
    // exactly 1.1, and lc_messages must be an English (United States) locale. Each check carries a
    // localized message naming the requirement.
    return new DBStartupSQLCheck[]{
            new DBStartupSQLCheck("SELECT CASE current_setting('statement_timeout') WHEN '0' THEN 1 ELSE 0 END", DisplayKey.get("Java.Database.PostgreSQLStatementTimeoutMustBeOff")),
            new DBStartupSQLCheck("SELECT CASE current_setting('lock_timeout') WHEN '0' THEN 1 ELSE 0 END", DisplayKey.get("Java.Database.PostgreSQLLockTimeoutMustBeOff")),
            new DBStartupSQLCheck("SELECT CASE current_setting('idle_in_transaction_session_timeout') WHEN '0' THEN 1 ELSE 0 END", DisplayKey.get("Java.Database.PostgreSQLIdleInTransactionSessionTimeoutMustBeOff")),
            new DBStartupSQLCheck("SELECT 1 FROM pg_catalog.pg_extension WHERE extname='postgis' AND extversion LIKE '" + SUPPORTED_POSTGIS_MAJOR_MINOR_VERSION + ".%'", DisplayKey.get("Java.Database.PostGISExtensionMustBeLoaded", SUPPORTED_POSTGIS_MAJOR_MINOR_VERSION)),
            new DBStartupSQLCheck("SELECT 1 FROM pg_catalog.pg_extension WHERE extname='unaccent' AND extversion = '" + SUPPORTED_UNACCENT_MAJOR_MINOR_VERSION + "'", DisplayKey.get("Java.Database.UnaccentExtensionMustBeLoaded", SUPPORTED_UNACCENT_MAJOR_MINOR_VERSION)),
            new DBStartupSQLCheck("SELECT count(*) FROM pg_settings "
                    + "WHERE name = 'lc_messages' "
                    + "AND (setting LIKE 'en_US%' OR setting LIKE 'English_United States%')",
                    DisplayKey.get("Java.Database.PostgreSQL.EnglishOnly"))
    };
  }

  @Override
  public DatabaseParametersSupport getDatabaseParametersSupport() {
    // A new parameters support is created on every call; nothing is cached.
    return new PostgreSQLParametersSupport();
  }

  @Override
  public void initDBStatus() {
    // Stores the server's lc_collate setting in the inherited _databaseCollation field.
    _databaseCollation = DatabaseDependencies.getDatabaseAccessor().selectString("SELECT setting FROM pg_settings WHERE name = 'lc_collate'");
  }

  @Override
  public String getNVLExpression(String expression, int replacementValue) {
    // For example, ("x", 0) gives "COALESCE(x, 0)".
    return "COALESCE(" + expression + ", " + replacementValue + ")";
  }

  @Override
  public String getBigCountFunction() {
    // PostgreSQL's COUNT already returns bigint, so no wider count function is needed.
    return "COUNT";
  }

  @Override
  public boolean supportsIdentity() {
    return true;
  }

  @Override
  public String getSelectConstantFromOneRowSQL(String selectColumn) {
    // PostgreSQL allows SELECT without FROM, so no one-row dummy table is needed;
    // validateSpatialGeometry builds its query with this.
    return "SELECT " + selectColumn;
  }

  @Override
  public String getCurrentTimestampExpressionSQL() {
    // LOCALTIMESTAMP is a timestamp without time zone, matching the TIMESTAMP column type from
    // getSQLType.
    return "LOCALTIMESTAMP";
  }

  @Override
  public String getRowNumberingSQL(String tableName, String rowNumberColumn) {
    String fromTableAlias = "fromTable";
    String fromColumnAlias = "fromColumn";
    // Numbers every row by ascending ID from 1 by joining a ROW_NUMBER subquery back on ID, so the
    // table must have an ID column. For table T and column R this gives "UPDATE T SET R =
    // fromTable.fromColumn FROM (SELECT ID, ROW_NUMBER() OVER (ORDER BY ID) AS fromColumn FROM T)
    // AS fromTable WHERE T.ID = fromTable.ID".
    return new StringBuilder()
            .append("UPDATE ").append(tableName).append(" SET ").append(rowNumberColumn)
            .append(" = ").append(fromTableAlias).append('.').append(fromColumnAlias)
            .append(" FROM (SELECT ID, ").append(getRowNumFunction("ID")).append(" AS ").append(fromColumnAlias)
            .append(" FROM ").append(tableName).append(") AS ").append(fromTableAlias)
            .append(" WHERE ").append(tableName).append(".ID = ").append(fromTableAlias).append(".ID")
            .toString();
  }

  @Override
  public String getRowNumFunction(String orderByColumn) {
    return "ROW_NUMBER() OVER (ORDER BY " + orderByColumn + ')';
  }

  @Override
  public String getBlobConstantForTesting() {
    return "E'\\x61736466'::bytea"; // blob containing the string "asdf"
  }

  @Override
  public boolean needsUniquePartitionIDs() {
    return false;
  }

  @Override
  public boolean startExprBeforeEndExprInDateDiffSQL() {
    return false;
  }

  @Override
  public String getDiffInMillisecsSQL(String startExpr, String endExpr) {

    // cast bind variables to timestamps
    startExpr = castToTimestampIfBindVariable(startExpr);
    endExpr = castToTimestampIfBindVariable(endExpr);

    // Each unit is built from the next coarser one: the difference in that coarser unit is scaled
    // up, then the difference of the finer field is added, and this can be negative. PostgreSQL's
    // MILLISECOND field includes the whole seconds times 1000, so the % 1000 keeps only each
    // fractional part. Example: 10:59:59.900 to 11:00:00.100 on the same day gives hours 1,
    // minutes 60-59=1, seconds 60-59=1, then 1000 + (100 % 1000 - 59900 % 1000) = 1000 - 800 = 200.
    return "((" + getDiffInSecsSQL(startExpr, endExpr) + ") * 1000) + ((" +
      getExtractDatePartSQL(endExpr, "MILLISECOND") + " % 1000) - (" +
      getExtractDatePartSQL(startExpr, "MILLISECOND") + " % 1000))";
  }

  @Override
  public String getDiffInSecsSQL(String startExpr, String endExpr) {

    // cast bind variables to timestamps
    startExpr = castToTimestampIfBindVariable(startExpr);
    endExpr = castToTimestampIfBindVariable(endExpr);

    // TRUNC drops the fraction that EXTRACT(SECOND) includes, so only whole seconds are compared
    // here; the fraction is handled in getDiffInMillisecsSQL.
    String extractStartSecondSQL = "TRUNC(EXTRACT(SECOND FROM (" + startExpr + ")))::int";
    String extractEndSecondSQL = "TRUNC(EXTRACT(SECOND FROM (" + endExpr + ")))::int";

    // The minutes difference times 60 plus the seconds-field difference, so 10:00:50 to 10:01:10
    // gives 1*60 + (10-50) = 20. Every level re-embeds both expressions, so a bind variable
    // appears several times in the final SQL.
    return "((" + getDiffInMinutesSQL(startExpr, endExpr) + ") * 60) + (" +
      extractEndSecondSQL + " - " +
      extractStartSecondSQL + ")";
  }

  /**
   * Takes expressions its callers have already cast, so it applies no cast of its own. It adds the
   * minute-field difference to the hours difference times 60.
   */
  private String getDiffInMinutesSQL(String startExpr, String endExpr) {
    return "((" + getDiffInHoursSQL(startExpr, endExpr) + ") * 60) + (" +
      getExtractDatePartSQL(endExpr, "MINUTE") + " - " +
      getExtractDatePartSQL(startExpr, "MINUTE") + ")";
  }

  @Override
  public String getDiffInHoursSQL(String startExpr, String endExpr) {

    // cast bind variables to timestamps
    startExpr = castToTimestampIfBindVariable(startExpr);
    endExpr = castToTimestampIfBindVariable(endExpr);

    // The days difference times 24 plus the hour-field difference, which can be negative: 23:00 on
    // one day to 01:00 the next gives 1*24 + (1-23) = 2.
    return "((" + getDiffInDaysSQL(startExpr, endExpr) + ") * 24) + (" +
      getExtractDatePartSQL(endExpr, "HOUR") + " - " +
      getExtractDatePartSQL(startExpr, "HOUR") + ")";
  }

  private String getExtractDatePartSQL(String expr, String part) {
    // Casts the extracted field to integer so the nested arithmetic stays integral.
    return "EXTRACT(" + part + " FROM (" + expr + "))::int";
  }

  @Override
  public String getDiffInDaysSQL(String startExpr, String endExpr) {

    // cast bind variables to timestamps
    startExpr = castToTimestampIfBindVariable(startExpr);
    endExpr = castToTimestampIfBindVariable(endExpr);

    // Both timestamps are truncated to midnight before subtracting, so only calendar days count,
    // and 23:59 to 00:01 the next day gives 1. The DAY field of the resulting interval is the day
    // count.
    return "EXTRACT(DAY FROM (" +
      getExtractDAYPartSQL(endExpr) + " - " +
      getExtractDAYPartSQL(startExpr) +
      "))::int";
  }

  private String getExtractDAYPartSQL(String expr) {
    return "DATE_TRUNC('day', " + expr + ")";
  }

  @Override
  public String getAddDaysToColumnSQL(String columnName, long numDays) {
    // The count is placed in an interval literal, so numDays -3 on column C gives "C + '-3 days'".
    // Values outside the int range are rejected with a localized IllegalArgumentException.
    if (numDays <= Integer.MAX_VALUE && numDays >= Integer.MIN_VALUE) {
      return columnName + " + '" + numDays + " days'";
    }
    throw new IllegalArgumentException(DisplayKey.get("Java.Database.PostgreSQL.DateIntervalOutOfRange", numDays));
  }

  @Override
  public String getAddDaysToColumnSQL(String columnName, String numDaysExpression) {
    // The expression is cast to integer, joined with ' days' and cast to interval at run time, so
    // "n" on column C gives "C + ((n)::integer || ' days')::interval".
    return columnName + " + ((" + numDaysExpression + ")::integer || ' days')::interval";
  }

  @Override
  public String getDateFromTimestampSQL(String timestampExpr) {
    timestampExpr = castToTimestampIfBindVariable(timestampExpr);
    // Truncation zeroes the time of day but keeps the timestamp type, with no conversion to a date
    // type.
    return "DATE_TRUNC('day', " + timestampExpr + ")";
  }

  @Override
  public String getFormatDateSQL(String timestampExpr) {
    timestampExpr = castToTimestampIfBindVariable(timestampExpr);
    // The YYYY, MM and DD patterns give a zero-padded year, month and day separated by dots.
    return "TO_CHAR(" + timestampExpr + ", 'YYYY.MM.DD')";
  }

  @Override
  public String getDatePart(DatePart datePart, final String timestampExpr) {
    // The parameter is final, so the possibly cast expression goes into a new local.
    String timestampExpr2 = castToTimestampIfBindVariable(timestampExpr);

    StringBuilder sql = new StringBuilder("TRUNC(EXTRACT(");
    switch (datePart) {
      case YEAR:
        sql.append("YEAR");
        break;
      case MONTH:
        sql.append("MONTH");
        break;
      case DAY_OF_MONTH:
        sql.append("DAY");
        break;
      case DAY_OF_WEEK:
        // Day of week skips the TRUNC wrapper and returns the ISO numbering from getDayOfWeekSQL.
        return getDayOfWeekSQL(timestampExpr2);
      case HOUR:
        sql.append("HOUR");
        break;
      case MINUTE:
        sql.append("MINUTE");
        break;
      case SECOND:
        sql.append("SECOND");
        break;
    }
    // TRUNC comes before ::int because a numeric-to-int cast rounds, so 59.9 seconds would
    // otherwise become 60.
    sql.append(" FROM ").append(timestampExpr2).append("))::int");

    return sql.toString();
  }

  @Override
  public String getDayOfWeekSQL(String timestampExpr) {
    // ISODOW numbers Monday as 1 through Sunday as 7.
    return "EXTRACT(ISODOW FROM " + castToTimestampIfBindVariable(timestampExpr) + ")";
  }

  @Override
  public String getDayOfMonthSQL(String timestampExpr) {
    return "EXTRACT(DAY FROM " + castToTimestampIfBindVariable(timestampExpr) + ")";
  }

  private String castToTimestampIfBindVariable(String expr) {
    // Only a bare "?" is cast, and an expression with a placeholder inside other text is left as
    // is. The result "?::timestamp" no longer equals "?", so the nested diff methods can each call
    // this without casting twice.
    return "?".equals(expr)
      ? "?::timestamp"
      : expr;
  }

  @Override
  public boolean supportsUnicodeData() {
    return true;
  }

  @Override
  public boolean validateDatabaseAndDriverVersions(ConnectionPool connPool) {
    // Starts true and is cleared by any failed check, so every check runs and logs even after an
    // earlier failure.
    boolean valid = true;
    try {
      try (final Connection connection = connPool.getConnection()) {
        DatabaseMetaData dbMetaData = connection.getMetaData();
        // Check Database Version
        String dbProductVersion = dbMetaData.getDatabaseProductVersion();
        // Extract the minor version to do the Greater Than Equals Check
        int startOfDatabaseMinorIdx = SUPPORTED_DATABASE_MAJOR_VERSION.length();
        // The minor version is the text after "10." up to the first space, e.g. "10.4" gives 4 and
        // "10.12 extra" gives 12. It is only parsed when the major prefix matches.
        int endOfDatabaseMinorIdx = dbProductVersion.indexOf(' ', startOfDatabaseMinorIdx);
        if (endOfDatabaseMinorIdx < 0) {
          endOfDatabaseMinorIdx = dbProductVersion.length();
        }
        // A product version without the "10." prefix gets -1 and falls to the unsupported branch.
        // A prefixed version whose minor is not numeric makes parseInt throw
        // NumberFormatException, which is not caught here.
        int dbMinorVersion = dbProductVersion.startsWith(SUPPORTED_DATABASE_MAJOR_VERSION)
          ? Integer.parseInt(dbProductVersion.substring(startOfDatabaseMinorIdx, endOfDatabaseMinorIdx).trim())
          : -1;
        if (dbProductVersion.startsWith(SUPPORTED_DATABASE_MAJOR_VERSION)
          && dbMinorVersion >= Integer.parseInt(SUPPORTED_DATABASE_MINOR_VERSION)) {
          PLLoggerCategory.SERVER_DATABASE.info(PLDependencies.getLanguages().getPropertyInDefaultLocale(
            DisplayKey.get("Java.Database.SupportedDatabaseVersion", SUPPORTED_DATABASE_MAJOR_VERSION + SUPPORTED_DATABASE_MINOR_VERSION, SUPPORTED_DATABASE_MAJOR_VERSION + dbMinorVersion)));
        } else {
          String unsupportedDBVerMsg = PLDependencies.getLanguages().getPropertyInDefaultLocale(
            DisplayKey.get("Java.Database.UnsupportedDatabaseVersion", dbProductVersion, SUPPORTED_DATABASE_MAJOR_VERSION + SUPPORTED_DATABASE_MINOR_VERSION));
          // An unsupported version clears the result only when checkForUnsupportedDBOverrides
          // returns false.
          if (!checkForUnsupportedDBOverrides(unsupportedDBVerMsg)) {
            valid = false;
          }
        }
        // Check Driver Version
        if (!validateDBDriverVersion(SUPPORTED_JDBC_DRIVER_NAME, SUPPORTED_DRIVER_VERSION, dbMetaData)) {
          valid = false;
        }
      }
    } catch (SQLException e) {
      // A failure to get a connection or its metadata is logged and reported as false instead of
      // being thrown.
      PLLoggerCategory.SERVER_DATABASE.error(PLDependencies.getLanguages().getPropertyInDefaultLocale(
              DisplayKey.get("Java.Database.CannotGetStateFromConnection")),
              e);
      valid = false;
    }
    return valid;
  }

  @Override
  protected void addForUpdateClause(StringBuilder sql, boolean noWait) {
    // With noWait, NOWAIT makes PostgreSQL raise an error on a locked row instead of waiting.
    sql.append(" FOR UPDATE ").append(noWait ? "NOWAIT " : "");
  }

  /**
   * Generate a SQL expression for the distance between <code>spatialPointExpr</code> and the center in
   * <code>proximitySearchData</code>, converted to the unit of distance of the search.
   */
  @Override
  public SQLDataHolder getDistancePredicateSQL(ProximitySearchData proximitySearchData, String spatialPointExpr) {

    // The center is bound as a parameter and cast to geography, so ST_Distance returns meters.
    // Dividing by the unit's conversion factor expresses the distance in the search's unit, and
    // toPlainString keeps the factor out of exponent notation in the SQL text.
    final SpatialPoint center = proximitySearchData.getCenter();
    final String sql = "ST_Distance(" + spatialPointExpr + ", ?::geography) / " + DistanceUtils.getDistanceConversionFactor(proximitySearchData.getUnitOfDistance()).toPlainString();
    // The single bound value pairs the center with the spatial-point data type, so it is
    // serialized like any other spatial point parameter.
    FunctionLiteralValue functionExpression = LiteralValues.createFunctionLiteralValue(sql, Collections.singletonList(new ADTValuePair(PLDataTypes.spatialpoint(), center)));
    return QueryExpressionToSQLData.getSQLData(functionExpression);
  }

  @Override
  public void appendSpatialPointCreation(StringBuilder sql, String longitudeColumnName, String latitudeColumnName) {
    // ST_MakePoint takes x then y, so longitude must come first. Columns LNG and LAT give
    // "ST_SetSRID(ST_MakePoint(LNG, LAT), " followed by the default SRID and ")".
    sql.append("ST_SetSRID(ST_MakePoint(")
            .append(longitudeColumnName).append(", ").append(latitudeColumnName)
            .append("), ").append(PostgreSQLPostGISGeographySerializer.DEFAULT_SRID_WGS84).append(")");
  }

  @Override
  public String getMinLongitudeSQL(String spatialColumn) {
    // Geography is cast to geometry so that ST_Envelope and ST_XMin apply, with X as longitude and
    // Y as latitude. MIN aggregates over all rows, and the other three bounds follow the same
    // pattern.
    return "MIN(ST_XMin(ST_Envelope(" + spatialColumn + "::geometry)))";
  }

  @Override
  public String getMaxLongitudeSQL(String spatialColumn) {
    return "MAX(ST_XMax(ST_Envelope(" + spatialColumn + "::geometry)))";
  }

  @Override
  public String getMinLatitudeSQL(String spatialColumn) {
    return "MIN(ST_YMin(ST_Envelope(" + spatialColumn + "::geometry)))";
  }

  @Override
  public String getMaxLatitudeSQL(String spatialColumn) {
    return "MAX(ST_YMax(ST_Envelope(" + spatialColumn + "::geometry)))";
  }

  @Override
  public String getSpatialPointEqualityTest(String spatialCol1, String spatialCol2, boolean equals) {
    // A row where either side is NULL fails both the equality and the inequality form. The
    // predicate has no outer parentheses, so a caller that combines it with OR must add them.
    return spatialCol1 + " IS NOT NULL AND " + spatialCol2 + " IS NOT NULL AND " + (equals ? "" : "NOT ") + "ST_Equals(" + spatialCol1 + "::geometry, " + spatialCol2 + "::geometry)";
  }

  /**
   * Validate the specified well-known text geometry in the database. Returns whether it is valid together with
   * the reason reported by the database.
   */
  @Override
  public Pair<Boolean, String> validateSpatialGeometry(String wellKnownText) {
    // ST_IsValidReason returns the text "Valid Geometry" for a valid shape and a description of
    // the problem otherwise, and the equality test below depends on that exact text.
    String sql = getSelectConstantFromOneRowSQL("ST_IsValidReason(ST_GeomFromText(?))");

    String validationResult = (String) validateSpatialGeometry(sql, wellKnownText, GWJdbcType.VARCHAR, false);
    return new Pair<>(validationResult.equals("Valid Geometry"), validationResult);
  }

  @Override
  public boolean supportsDeferrableUniqueConstraints() {
    return true;
  }

  @Override
  public String getNextSequenceValue(String sequenceName) {
    // Returns an expression, not a statement, so it can sit inside an INSERT or a SELECT.
    return "nextval('" + sequenceName + "')";
  }

  @Override
  public Integer getLastSequenceValue(SourceColumn column) {
    // currval reports the value last produced by nextval for this sequence in the same session, so
    // it must follow a nextval on the same connection.
    String sql = "SELECT currval('" + column.getSequence().getName() + "')";
    return DatabaseDependencies.getDatabaseAccessor().selectInteger(sql);
  }

  @Override
  public String getSelectCollationName(boolean alias) {
      String collationName = getSortCollationName(MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage());
			// A collation is returned for the select side only when alias is true. It must also be
			// configured for the current language and differ, ignoring case, from the database or
			// session collation; otherwise the result is null.
			return alias && !"noCollationConfigured".equals(collationName) && !collationName.equalsIgnoreCase(getDatabaseOrSessionCollation())
              ? collationName
              : null;
  }

  @Override
  public String getOrderCollationName(boolean alias) {
      String collationName = getSortCollationName(MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage());
			// Mirrors getSelectCollationName but requires alias to be false, so for a given flag
			// at most one of the two methods returns a collation.
			return !alias && !"noCollationConfigured".equals(collationName) && !collationName.equalsIgnoreCase(getDatabaseOrSessionCollation())
              ? collationName
              : null;
  }

  @Override
  public String wrapWithSearchDenormFunction(String expression) {
      DBLinguisticSearchSupport dbLinguisticSearchSupport = DatabaseDependencies.getCollationNameMapping().getDBLinguisticSearchSupport();

      // UNACCENT lowercases and then strips accents. UNACCENT_GERMAN first spells out ä, ö and ü
      // as ae, oe and ue, so "Müller" becomes "mueller" rather than "muller". Any other name only
      // lowercases.
      switch (dbLinguisticSearchSupport.getLinguisticFunctionName()) {
          case "UNACCENT":
              return "UNACCENT(LOWER(" + expression + "))";
          case "UNACCENT_GERMAN":
              return "UNACCENT(REPLACE(REPLACE(REPLACE(LOWER(" + expression + "), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'))";
          default:
              return "LOWER(" + expression + ")";
      }
  }

  @Override
  public String modifyHandwrittenPredicateInCheckConstraint(AbstractTable table, String sql) {
    // Rewrites comparisons of boolean columns with 0 or 1 into boolean literals, and null SQL is
    // returned as null.
    if (sql == null) {
      return null;
    }
    // Builds an alternation of the names of the BIT and BOOLEAN columns, such as
    // "(Retired|Active)", which is matched case-insensitively.
    StringBuilder regex = new StringBuilder("(");
    boolean first = true;
    for (DBColumn column : table.getDBColumns()) {
      GWJdbcType jdbcType = column.getDataType().asPersistentDataType().getJdbcType();
      if (jdbcType == GWJdbcType.BIT || jdbcType == GWJdbcType.BOOLEAN) {
        if (first) {
          first = false;
        } else {
          regex.append("|");
        }
        regex.append(column.getName());
      }
    }
    // With no boolean column the alternation would be empty, so the SQL is returned unchanged.
    if (first) {
      return sql;  // found no boolean column
    }
    // Group 2 is the operator and group 3 the digit, so "Retired<>1" becomes "Retired <> "
    // followed by the BIT literal for true.
    regex.append(")\\s*(!=|=|<>)\\s*(0|1)");
    StringBuffer newSql = new StringBuffer();
    Matcher matcher = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE).matcher(sql);
    while (matcher.find()) {
      // Replace comparisons of boolean columns with 0 or 1 by comparisons with boolean literals
      String value = matcher.group(3);
      // The literal comes from the active database support, with "1" mapped to true and "0" to
      // false.
      String sqlStringValue = DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(value.equals("1"), GWJdbcType.BIT);
      matcher.appendReplacement(newSql, matcher.group(1) + " " + matcher.group(2) + " " + sqlStringValue);
    }
    // appendTail copies the text after the last match, so the unmatched parts of the constraint
    // are kept.
    matcher.appendTail(newSql);
    return newSql.toString();
  }

}
