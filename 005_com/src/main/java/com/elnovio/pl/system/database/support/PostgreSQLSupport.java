/*
 * Maps the application's persistent data types, values and SQL fragments onto PostgreSQL with the
 * PostGIS and unaccent extensions, as a DBSupport subclass. Column types come from getSQLType,
 * while getObject and setObject convert BLOB, CLOB and spatial values at the JDBC boundary and
 * pass every other type to the superclass. Date arithmetic is built as nested SQL strings:
 * milliseconds build on seconds, seconds on minutes, minutes on hours and hours on days, each
 * level reusing the one below it. Startup checks and version validation confirm server settings,
 * extension versions and server and driver versions, while the spatial methods emit PostGIS calls
 * on SRID 4326 geography and the collation and search helpers shape sorting and accent-insensitive
 * matching.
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
import java.sql.SQLException;
import java.sql.Types;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PostgreSQL-specific support code, for PostgreSQL and PostGIS.
 *
 * @see DBSupport
 */
public class PostgreSQLSupport
    extends DBSupport {


  // Supported version of PostgreSQL.
  private static final String CURRENTLY_SUPPORTED_DATABASE_MAJOR_VERSION = "10";
  /**
   * Passed, together with the minor number parsed from the server's version string, to the
   * inherited validateDatabaseAndDriverVersions overload.
   */
  private static final String CURRENTLY_SUPPORTED_DATABASE_MINOR_VERSION = "3";

  // JDBC driver name that is supported.
  private static final String SUPPORTED_JDBC_DRIVER_NAME = "PostgreSQL JDBC Driver";
  // JDBC driver version that is supported.
  private static final String CURRENTLY_SUPPORTED_JDBC_DRIVER_VERSION = "42.2.1";


  /**
   * Used as a prefix in the PostGIS startup check, so any patch release of this major.minor
   * passes.
   */
  private static final String CURRENTLY_SUPPORTED_POSTGIS_MAJOR_MINOR_VERSION = "2.4";
  /**
   * Unlike PostGIS, the unaccent extension version must equal this value exactly.
   */
  private static final String CURRENTLY_SUPPORTED_UNACCENT_MAJOR_MINOR_VERSION = "1.1";

  /*
   * SQL datatypes of columns.
   *
   *INT2 -- signed two-byte integer
   *INT4 -- signed four-byte integer
   *INT8 -- signed eight-byte integer
   *NUMERIC -- decimal-based with precision/scale or without precision
   *VARCHAR -- variable length string
   *TEXT -- string of any length
   */
  public static final String SMALLINT_TYPE = "SMALLINT";
  public static final String INT2_TYPE = "INT2";
  public static final String INT4_TYPE = "INT4";
  public static final String INT8_TYPE = "INT8";
  public static final String DECIMAL_TYPE = "DECIMAL";
  public static final String NUMERIC_TYPE = "NUMERIC";
  public static final String BOOL_TYPE = "BOOL";
  public static final String NAME_TYPE = "NAME";
  public static final String VARCHAR_TYPE = "VARCHAR";
  public static final String TIMESTAMP_TYPE = "TIMESTAMP";
  public static final String TEXT_TYPE = "TEXT";
  public static final String BYTEA_TYPE = "BYTEA";
  public static final String GEOGRAPHY_TYPE = "GEOGRAPHY";

  /**
   * Spatial columns are PostGIS geography with SRID 4326, the same SRID appendSpatialPointCreation
   * stamps on built points; polygons are stored as multipolygons.
   */
  private static final String POINT_TYPE = GEOGRAPHY_TYPE + "(POINT,4326)";
  private static final String POLYGON_TYPE = GEOGRAPHY_TYPE + "(MULTIPOLYGON,4326)";

  /**
   * PostgreSQL truncates identifiers longer than 63 bytes, so generated object names must fit in
   * this length.
   */
  public int getObjectNameMaxLength() {
    return 63;
  }

  /**
   * A single query-support instance per PostgreSQLSupport, returned by getQuerySupport on every
   * call.
   */
  private final PostgreSQLQuerySupport _postgreSQLQuerySupport
      = new PostgreSQLQuerySupport();

  public DBQuerySupport getQuerySupport() {
    return _postgreSQLQuerySupport;
  }

  @Override
  public String getSQLType(IDataType adt) {
    // Only the persistent JDBC type decides the column type; BOOLEAN and any type not listed fall
    // to the default branch and throw IllegalStateException.
    GWJdbcType stuff = adt.asPersistentDataType().getJdbcType();
    switch (stuff)
    {
      case VARCHAR:
        // The length is used directly as the PostgreSQL character count, e.g. length 60 gives
        // VARCHAR(60).
        int length = adt.asPersistentDataType().getLength();
        // native length, no bytes-to-chars conversion
        return VARCHAR_TYPE + '(' + length + ')';  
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
        // Decimal-based types carry precision and scale, e.g. precision 18 and scale 2 give
        // NUMERIC(18,2); any other DECIMAL gets an unconstrained NUMERIC.
        if (adt.asPersistentDataType().isDecimalBased()){
          return NUMERIC_TYPE + '('
              + adt.asPersistentDataType().getPrecision() + ','
              + adt.asPersistentDataType().getScale() + ')';
        }
        else{
          return NUMERIC_TYPE;
        }
	  case SPATIAL_POINT:
	    return POINT_TYPE;
	  case SPATIAL_POLYGON:
	    return POLYGON_TYPE;
      case BOOLEAN:
      default:
        throw new IllegalStateException("Unknown JDBC type: " + adt.asPersistentDataType().getJdbcType());
    }
  }  
  
  @Override
  public String getSQLStringValue(Object val, GWJdbcType gwJdbcType){
    // Null becomes the SQL keyword NULL before the type is looked at, for every type.
    if (val == null){
      return "NULL";
    }
    else if (gwJdbcType == GWJdbcType.TIMESTAMP){
      // Relies on the value's toString form being text PostgreSQL accepts in a TIMESTAMP literal.
      return "TIMESTAMP '" + val + "'";
    }
    else if (gwJdbcType == GWJdbcType.BIT || gwJdbcType == GWJdbcType.BOOLEAN){
      // BIT and BOOLEAN are written as the PostgreSQL literals true and false rather than 1 and 0;
      // modifyHandwrittenPredicateInCheckConstraint relies on this branch to rewrite 0/1
      // comparisons.
      return val == Boolean.TRUE ? "true" : "false";
    }
    else{
      return super.getSQLStringValue(val, gwJdbcType);
    }
  }

  @Override
  public Object getObject(ResultSet resultSet, int columnNumber, GWJdbcType jdbcType) throws SQLException {
    if (jdbcType == GWJdbcType.BLOB) {
      byte[] bytes = resultSet.getBytes(columnNumber);
      // A null column and an empty bytea both read back as null, which matches setObject writing
      // an empty Blob as SQL NULL.
      return (bytes == null || bytes.length == 0) ? null : new Blob(bytes);
    } else if (jdbcType == GWJdbcType.CLOB) {
      // TEXT columns are read as plain strings.
      return resultSet.getString(columnNumber);
    } else if (jdbcType.isSpatial()) {
      // Geography is read as the driver's string form and parsed by the serializer into a
      // SpatialPoint for SPATIAL_POINT and a SpatialPolygon for any other spatial type.
      String serializedGeography = resultSet.getString(columnNumber);
      if (null == serializedGeography) {
        return null;
      }
      return jdbcType == GWJdbcType.SPATIAL_POINT
          ? PostgreSQLPostGISGeographySerializer.toPoint(serializedGeography)
          : PostgreSQLPostGISGeographySerializer.toPolygon(serializedGeography);
    } else {
      return super.getObject(resultSet, columnNumber, jdbcType);
    }
  }

  @Override
  public void setObject(PreparedStatement stmt, int index, Object value, GWJdbcType jdbcType) throws SQLException {
    if (jdbcType == GWJdbcType.BLOB) {
      Blob blobValue = (Blob) value;
      // Empty Blobs are stored as NULL, so a zero-length value never reaches the column;
      // Types.OTHER is the type hint given with the null.
      if (blobValue == null || blobValue.length() == 0) {
        stmt.setNull(index, Types.OTHER);
      }
      else {
        // The stream is closed by try-with-resources after setBinaryStream; an IOException is
        // wrapped in UncheckedIOException because the method declares only SQLException.
        try (InputStream bis = blobValue.toInputStream()) {
          stmt.setBinaryStream(index, bis);
        }
        catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      }
    } else if (jdbcType == GWJdbcType.CLOB) {
      if (value == null) {
        stmt.setNull(index, Types.CLOB);
      }
      else {
        stmt.setString(index, (String)value);
      }
    } else if (jdbcType.isSpatial()) {
      if (null == value) {
        stmt.setNull(index, Types.OTHER);
      } else {
        // The value must be a SpatialPoint for SPATIAL_POINT and a SpatialPolygon otherwise, or
        // the cast throws ClassCastException; the serialized bytes are bound with setBytes.
        byte[] postGISGeography = jdbcType == GWJdbcType.SPATIAL_POINT
          ? PostgreSQLPostGISGeographySerializer.fromPoint((SpatialPoint) value)
          : PostgreSQLPostGISGeographySerializer.fromPolygon((SpatialPolygon) value);
        stmt.setBytes(index, postGISGeography);
      }
    } else {
      super.setObject(stmt, index, value, jdbcType);
    }
  }

  @Override
  public String changeJdbcUrlParameter(String url) {

    // Add a user name connection parameter to the JDBC URL if there is not one already.
    // Check only for the presence of "user=".  This might not find "USER=" or "User=", etc.
    int indexOfUser = url.indexOf("user=");
    // The URL is kept only when "user=" directly follows '?' or '&', i.e. it is a real parameter;
    // otherwise the DBInfo user is appended, so "...?ssl=true&user=app" is returned as is while
    // "...?ssl=true" gains "&user=" plus the configured user.
    if( (indexOfUser != -1)
        &&
        (url.charAt(indexOfUser - 1) == '&' || url.charAt(indexOfUser - 1) == '?') ) {
      return url;
    } else {
      return url + "&user=" + DBInfo.getDBInfo().getDBUser();
    }

  }

  @Override
  public DBStartupSQLCheck[] getDBStartupChecks() {
    // Each query yields 1, or for the last one a positive count, only when its condition holds:
    // the three timeouts are off, PostGIS and unaccent are installed at the expected versions, and
    // server messages are US English; the display key is the message paired with the check.
    return new DBStartupSQLCheck[]{
        new DBStartupSQLCheck("SELECT CASE current_setting('statement_timeout') WHEN '0' THEN 1 ELSE 0 END",
            DisplayKey.get("Java.Database.PostgreSQLStatementTimeoutMustBeOff")),
        new DBStartupSQLCheck("SELECT CASE current_setting('lock_timeout') WHEN '0' THEN 1 ELSE 0 END",
            DisplayKey.get("Java.Database.PostgreSQLLockTimeoutMustBeOff")),
        new DBStartupSQLCheck("SELECT CASE current_setting('idle_in_transaction_session_timeout') WHEN '0' THEN 1 ELSE 0 END",
            DisplayKey.get("Java.Database.PostgreSQLIdleInTransactionSessionTimeoutMustBeOff")),
        new DBStartupSQLCheck("SELECT 1 FROM pg_catalog.pg_extension WHERE extname='postgis' AND extversion LIKE '"
            + CURRENTLY_SUPPORTED_POSTGIS_MAJOR_MINOR_VERSION + ".%'",
            DisplayKey.get("Java.Database.PostGISExtensionMustBeLoaded", CURRENTLY_SUPPORTED_POSTGIS_MAJOR_MINOR_VERSION)),
        new DBStartupSQLCheck("SELECT 1 FROM pg_catalog.pg_extension WHERE extname='unaccent' AND extversion = '"
            + CURRENTLY_SUPPORTED_UNACCENT_MAJOR_MINOR_VERSION + "'",
            DisplayKey.get("Java.Database.UnaccentExtensionMustBeLoaded", CURRENTLY_SUPPORTED_UNACCENT_MAJOR_MINOR_VERSION)),
        new DBStartupSQLCheck("SELECT count(*) FROM pg_settings WHERE name = 'lc_messages' AND (setting LIKE 'en_US%' OR setting LIKE 'English_United States%')",
            DisplayKey.get("Java.Database.PostgreSQL.EnglishOnly"))};
  }

  @Override
  public DatabaseParametersSupport getDatabaseParametersSupport() {
    // A new parameters-support object is created on every call, unlike the shared query support.
    return new PostgreSQLParametersSupport();
  }

  @Override
  public void initDBStatus() {
    // Reads the server's lc_collate setting into the inherited _databaseCollation field.
    _databaseCollation = DatabaseDependencies.getDatabaseAccessor()
        .selectString("SELECT setting FROM pg_settings WHERE name = 'lc_collate'");
  }

  @Override
  public String getNVLExpression(String expression, int replacementValue) {
    // For example, expression x.Amount and replacement 0 give COALESCE(x.Amount, 0).
    return "COALESCE(" + expression + ", " + replacementValue + ")";
  }

  @Override
  public String getBigCountFunction() {
    // Plain COUNT suffices because in PostgreSQL it already returns a bigint.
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
    // LOCALTIMESTAMP gives the transaction start time without a time zone, matching the TIMESTAMP
    // column type.
    return "LOCALTIMESTAMP";
  }

  @Override
  public String getRowNumberingSQL(String tableName, String rowNumberColumn) {
    // For table T and column R the result is UPDATE T SET R = fromTable.fromColumn FROM (SELECT
    // ID, ROW_NUMBER() OVER (ORDER BY ID) AS fromColumn FROM T) AS fromTable WHERE T.ID =
    // fromTable.ID, numbering rows from 1 in ascending ID order; the sub-select is needed because
    // PostgreSQL does not allow window functions in UPDATE SET.
    final String fromTableAlias = "fromTable";
    final String fromColumnAlias = "fromColumn";
    // UPDATE ... FROM a sub-select that numbers the rows by ID
    final StringBuilder retval = new StringBuilder();
    retval.append("UPDATE ")
        .append(tableName)
        .append(" SET ")
        .append(rowNumberColumn)
        .append(" = ")
        .append(fromTableAlias)
        .append('.')
        .append(fromColumnAlias)
        .append(" FROM (SELECT ID, ")
        .append(getRowNumFunction("ID"))
        .append(" AS ")
        .append(fromColumnAlias)
        .append(" FROM ")
        .append(tableName)
        .append(") AS ")
        .append(fromTableAlias)
        .append(" WHERE ")
        .append(tableName)
        .append(".ID = ")
        .append(fromTableAlias)
        .append(".ID");
    return retval.toString();
  }

  @Override
  public String getRowNumFunction(String orderByColumn) {
    return "ROW_NUMBER() OVER (ORDER BY " + orderByColumn + ")";
  }

  /**
   * Meant to only be used for testing.
   */
  @Override
  public String getBlobConstantForTesting() {
    // A fixed bytea literal in PostgreSQL's hex escape form.
    return "E'\\x61736466'::bytea";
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
  public String getDiffInMillisecsSQL(String startDateExpr, String endDateExpr) {
    // Each public date method repeats the bind-variable casts because any of them can be called
    // directly; an already cast "?::timestamp" passes through untouched since only a bare "?"
    // matches.
    startDateExpr = castToTimestampIfBindVariable(startDateExpr);
    endDateExpr = castToTimestampIfBindVariable(endDateExpr);

    // With start 10:05:30.250 and end 10:07:10.900 the seconds difference is 100,
    // EXTRACT(MILLISECOND) gives 10900 and 30250, their % 1000 parts are 900 and 250, so the
    // result is 100 * 1000 + (900 - 250) = 100650.
    final StringBuilder retval = new StringBuilder();
    // EXTRACT(MILLISECOND) includes the whole seconds times 1000, so % 1000 keeps only each
    // sub-second part; their difference is added to the whole-second difference scaled to milliseconds.
    retval.append("((")         // outer parenthesis to allow mult or div operations
        .append(getDiffInSecsSQL(startDateExpr, endDateExpr))
        .append(") * 1000) + ((")
        .append(getExtractDatePartSQL(endDateExpr, "MILLISECOND"))
        .append(" % 1000) - (")
        .append(getExtractDatePartSQL(startDateExpr, "MILLISECOND"))
        .append(" % 1000))");
    return retval.toString();
  }

  @Override
  public String getDiffInSecsSQL(String startDateExpr, String endDateExpr) {
    startDateExpr = castToTimestampIfBindVariable(startDateExpr);
    endDateExpr = castToTimestampIfBindVariable(endDateExpr);

    // TRUNC drops fractional seconds before the int cast, so 30.250 counts as 30 and the fraction
    // is left for getDiffInMillisecsSQL.
    final String secStartDateExpr = "TRUNC(EXTRACT(SECOND FROM (" + startDateExpr + ")))::int";
    final String secEndDateExpr = "TRUNC(EXTRACT(SECOND FROM (" + endDateExpr + ")))::int";

    // ((diff minutes) * 60 ) + (second -second)
    final StringBuilder retval = new StringBuilder();
    // Continuing the example, minutes differ by 2, so 2 * 60 + (10 - 30) = 100 seconds; a negative
    // field difference is balanced by the larger unit above it.
    retval.append("((")         // outer parenthesis to allow mult or div operations
        .append(getDiffInMinutesSQL(startDateExpr, endDateExpr))
        .append(") * 60) + (")
        .append(secEndDateExpr)
        .append(" - ")
        .append(secStartDateExpr)
        .append(")");
    return retval.toString();
  }

  /**
   * Called only from getDiffInSecsSQL after its bind-variable casts, so it applies none itself; it
   * scales the hour difference by 60 and adds end minute minus start minute.
   */
  private String getDiffInMinutesSQL(String startDateExpr, String endDateExpr) {
    final StringBuilder retval = new StringBuilder();
    retval.append("((")         // outer parenthesis to allow mult or div operations
        .append(getDiffInHoursSQL(startDateExpr, endDateExpr))
        .append(") * 60) + (")
        .append(getExtractDatePartSQL(endDateExpr, "MINUTE"))
        .append(" - ")
        .append(getExtractDatePartSQL(startDateExpr, "MINUTE"))
        .append(")");
    return retval.toString();
  }

  @Override
  public String getDiffInHoursSQL(String startDateExpr, String endDateExpr) {
    startDateExpr = castToTimestampIfBindVariable(startDateExpr);
    endDateExpr = castToTimestampIfBindVariable(endDateExpr);

    // ((diff days) * 24 ) + (hour - hour)
    final StringBuilder retval = new StringBuilder();
    // For start on day 26 at 23:00 and end on day 28 at 01:00, days differ by 2, giving 2 * 24 +
    // (1 - 23) = 26 hours.
    retval.append("((")         // outer parenthesis to allow mult or div operations
        .append(getDiffInDaysSQL(startDateExpr, endDateExpr))
        .append(") * 24) + (")
        .append(getExtractDatePartSQL(endDateExpr, "HOUR"))
        .append(" - ")
        .append(getExtractDatePartSQL(startDateExpr, "HOUR"))
        .append(")");
    return retval.toString();
  }

  /**
   * The ::int cast keeps each extracted field integral so the subtractions and scalings above stay
   * integer arithmetic.
   */
  private String getExtractDatePartSQL(final String dateExpr, String datePart) {
    return "EXTRACT(" + datePart + " FROM (" + dateExpr + "))::int";
  }

  @Override
  public String getDiffInDaysSQL(String startDateExpr, String endDateExpr) {
    startDateExpr = castToTimestampIfBindVariable(startDateExpr);
    endDateExpr = castToTimestampIfBindVariable(endDateExpr);

    // Subtracting the day-truncated timestamps gives an interval; its DAY field is the difference in days.
    final String dayStartDateExpr = getExtractDAYPartSQL(startDateExpr);
    final String dayEndDateExpr = getExtractDAYPartSQL(endDateExpr);

    final StringBuilder retval = new StringBuilder();
    // Truncating both values to midnight makes the count follow calendar days, so 23:00 on one day
    // to 01:00 the next gives 1, not 0; PostgreSQL gives a timestamp difference in days and time
    // without folding into months, so the DAY field holds the whole count.
    retval.append("EXTRACT(DAY FROM (")
        .append(dayEndDateExpr)
        .append(" - ")
        .append(dayStartDateExpr)
        .append("))::int");
    return retval.toString();
  }

  private String getExtractDAYPartSQL(final String dateExpr) {
    return "DATE_TRUNC('day', " + dateExpr + ")";
  }

  @Override
  public String getAddDaysToColumnSQL(String dateColumnName, long days) {
    // sanity check
    if (days > Integer.MAX_VALUE || days < Integer.MIN_VALUE) {
      // Day counts outside the int range are rejected before any SQL is built.
      throw new IllegalArgumentException(DisplayKey.get("Java.Database.PostgreSQL.DateIntervalOutOfRange", days));
    }

    // For example, column DueDate and 5 give DueDate + '5 days', the quoted text being read as an
    // interval.
    return dateColumnName + " + '" + days + " days'";
  }

  @Override
  public String getAddDaysToColumnSQL(String dateColumnName, String days) {
    // Here days is a SQL expression, cast to integer and joined with ' days' before the interval
    // cast, so x.Grace yields DueDate + ((x.Grace)::integer || ' days')::interval.
    return dateColumnName + " + ((" + days + ")::integer || ' days')::interval";
  }

  @Override
  public String getDateFromTimestampSQL(String timestampExpr) {
    timestampExpr = castToTimestampIfBindVariable(timestampExpr);
    // DATE_TRUNC keeps the timestamp type and sets the time to midnight instead of returning a
    // DATE.
    return "DATE_TRUNC('day', " + timestampExpr + ")";
  }

  @Override
  public String getFormatDateSQL(String timestampExpr) {
    // Formats the value as YYYY.MM.DD (e.g., 2005.07.26), independent of the locale's date format.
    timestampExpr = castToTimestampIfBindVariable(timestampExpr);
    return "TO_CHAR(" + timestampExpr + ", 'YYYY.MM.DD')";
  }

  /**
   * Returns a SQL that extracts a date part as an integer from a date or timeStamp.
   * DAY_OF_WEEK is delegated to {@link #getDayOfWeekSQL(String)}.
   */
  @Override
  public String getDatePart(DatePart datePart, String timestampExpr) {
    timestampExpr = castToTimestampIfBindVariable(timestampExpr);

    // The TRUNC makes seconds truncate rather than round, so 30.75 gives 30.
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
      case DAY_OF_WEEK: {
        // Returns without the partly built TRUNC wrapper because getDayOfWeekSQL builds a full
        // expression of its own; its cast leaves the already cast text as is.
        return getDayOfWeekSQL(timestampExpr);
      }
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

    sql.append(" FROM ").append(timestampExpr).append("))::int");
    return sql.toString();
  }

  @Override
  public String getDayOfWeekSQL(String timestampExpr) {
    // ISODOW: day of the week 1 (Monday) to 7 (Sunday)
    return "EXTRACT(ISODOW FROM " + castToTimestampIfBindVariable(timestampExpr) + ")";
  }


  @Override
  public String getDayOfMonthSQL(String timestampExpr) {
    // Same field as getDatePart's DAY_OF_MONTH case, but without the truncation and int cast.
    return "EXTRACT(DAY FROM " + castToTimestampIfBindVariable(timestampExpr) + ")";
  }

  private String castToTimestampIfBindVariable(String expr) {
    // Only an expression that is exactly "?" is cast, giving the bind variable a timestamp type
    // for EXTRACT, DATE_TRUNC and TO_CHAR; columns and other expressions pass unchanged.
    return "?".equals(expr) ? "?::timestamp" : expr;
  }

  @Override
  public boolean supportsUnicodeData() {
    return true;
  }

  @Override
  public boolean validateDatabaseAndDriverVersions(ConnectionPool connPool) {
    // These defaults are passed on unchanged if the connection or metadata call throws
    // SQLException, which is only logged.
    int databaseMinorVersion = 0;
    String databaseMajorVersion = "";

    try {
      try (Connection conn = connPool.getConnection()) {
        final DatabaseMetaData dbmetadata = conn.getMetaData();
        final String databaseVersion = dbmetadata.getDatabaseProductVersion();
        // A server version not starting with the supported major version is reported as "INVALID"
        // with minor -1.
        if (!databaseVersion.startsWith(CURRENTLY_SUPPORTED_DATABASE_MAJOR_VERSION)) {
          databaseMajorVersion = "INVALID";
          databaseMinorVersion = -1;
        } else {
          databaseMajorVersion = CURRENTLY_SUPPORTED_DATABASE_MAJOR_VERSION;
          // The minor version follows the major version and a separator, up to the next space if any.
          int endOfDatabaseMinorIdx;
          // For version text "10.3 extra" the minor starts at index 3 and runs to the space,
          // giving 3; for plain "10.3" it runs to the end; a non-numeric minor part makes
          // Integer.parseInt throw NumberFormatException.
          final int startOfDatabaseMinorIdx = CURRENTLY_SUPPORTED_DATABASE_MAJOR_VERSION.length() + 1; // 1 is for the separator after the major version
          if( (endOfDatabaseMinorIdx = databaseVersion.indexOf(' ', startOfDatabaseMinorIdx)) < 0 ) {
            // No trailing text: the minor version runs to the end of the string
            endOfDatabaseMinorIdx = databaseVersion.length();
          }
          databaseMinorVersion = Integer.parseInt(databaseVersion.substring(startOfDatabaseMinorIdx, endOfDatabaseMinorIdx).trim());
        }
      }
    } catch (SQLException e) {
      PLLoggerCategory.SERVER_DATABASE.error(PLDependencies.getLanguages().getPropertyInDefaultLocale(
          new com.elnovio.pl.system.locale.DisplayKey("Java.Database.CannotGetStateFromConnection")), e);
    }

    // Comparing these values with the supported server and driver versions is left to the
    // inherited overload.
    return validateDatabaseAndDriverVersions(
        connPool,
        CURRENTLY_SUPPORTED_DATABASE_MAJOR_VERSION,
        CURRENTLY_SUPPORTED_DATABASE_MINOR_VERSION,
        databaseMajorVersion,
        databaseMinorVersion,
        SUPPORTED_JDBC_DRIVER_NAME,
        CURRENTLY_SUPPORTED_JDBC_DRIVER_VERSION);
  }

  @Override
  protected void addForUpdateClause(StringBuilder sql, boolean noWait) {
    // Gives " FOR UPDATE NOWAIT " or " FOR UPDATE "; with NOWAIT PostgreSQL raises an error
    // instead of waiting for an already locked row.
    sql.append(" FOR UPDATE ").append(noWait ? "NOWAIT " : "");
  }

  @Override
  public SQLDataHolder getDistancePredicateSQL(ProximitySearchData searchData, String spatialPointColumnName) {
    SpatialPoint searchPoint = searchData.getCenter();

    // PostGIS ST_Distance on geography measures in metres; the result is divided by the factor
    // DistanceUtils gives for the search's unit, and toPlainString keeps that factor out of
    // exponent notation in the SQL.
    String ST_DistanceExpression = "ST_Distance(" +
        spatialPointColumnName + ", " +
        "?::geography)" +
        " / " +
        DistanceUtils.getDistanceConversionFactor(searchData.getUnitOfDistance()).toPlainString();

    // The center point is the expression's one bind value, typed as a spatial point, and the
    // literal is then turned into SQL text plus parameters.
    FunctionLiteralValue<Double> ST_DistanceLiteral = LiteralValues.createFunctionLiteralValue(
        ST_DistanceExpression,
        Collections.singletonList(
            new ADTValuePair<>(
                PLDataTypes.spatialpoint(),
                searchPoint)));

    return QueryExpressionToSQLData.getSQLData(ST_DistanceLiteral);
  }

  @Override
  public void appendSpatialPointCreation(StringBuilder spatialPointExpressionSQL, String longitudinalColumnName, String latitudinalColumnName) {
    // ST_MakePoint takes x then y, so the longitude column must come first; lon and lat columns
    // give ST_SetSRID(ST_MakePoint(lon, lat), 4326), matching the geography column SRID.
    final int EPSG_WGS_84 = 4326;
    spatialPointExpressionSQL.append("ST_SetSRID(ST_MakePoint(")
        .append(longitudinalColumnName)
        .append(", ")
        .append(latitudinalColumnName)
        .append("), ")
        .append(EPSG_WGS_84)
        .append(")");
  }

  @Override
  public String getMinLongitudeSQL(String columnName) {
    // The geography is cast to geometry because ST_Envelope and ST_XMin take geometry; MIN then
    // aggregates the westmost edge over all rows, and the next three methods follow the same
    // pattern for the other bounds.
    return "MIN(ST_XMin(ST_Envelope(" + columnName + "::geometry" + ")))";
  }

  @Override
  public String getMaxLongitudeSQL(String columnName) {
    return "MAX(ST_XMax(ST_Envelope(" + columnName + "::geometry" + ")))";
  }

  @Override
  public String getMinLatitudeSQL(String columnName) {
    return "MIN(ST_YMin(ST_Envelope(" + columnName + "::geometry" + ")))";
  }

  @Override
  public String getMaxLatitudeSQL(String columnName) {
    return "MAX(ST_YMax(ST_Envelope(" + columnName + "::geometry" + ")))";
  }

  @Override
  public String getSpatialPointEqualityTest(final String spatialPointColumnName1, final String spatialPointColumnName2, boolean equals) {
    // The IS NOT NULL tests make the whole predicate false rather than null when either point is
    // missing, in both the equal and not-equal forms.
    return spatialPointColumnName1 + " IS NOT NULL AND " + spatialPointColumnName2 + " IS NOT NULL AND " +
    (equals ? "" : "NOT ") + "ST_Equals(" + spatialPointColumnName1 + "::geometry, " + spatialPointColumnName2 + "::geometry)";
  }

  @Override
  public Pair<Boolean, String> validateSpatialGeometry(String geometrySurrogate) {
    // The WKT text is bound as the one VARCHAR parameter; ST_IsValidReason returns "Valid
    // Geometry" for valid input and a reason otherwise, so the flag is true only for that exact
    // text, and the text is kept as the message.
    String sql = getSelectConstantFromOneRowSQL("ST_IsValidReason(ST_GeomFromText(?))");
    String result = (String) validateSpatialGeometry(sql, geometrySurrogate, GWJdbcType.VARCHAR, false);
    return new Pair<>(result.equals("Valid Geometry"), result);
  }

  @Override
  public boolean supportsDeferrableUniqueConstraints() {
    return true;
  }

  @Override
  public String getNextSequenceValue(final String seqName) {
    // Postgres has one function for this.
    return "nextval('" + seqName + "')";
  }

  @Override
  public Integer getLastSequenceValue(final SourceColumn pkColumn) {
    // currval works only after nextval has been called on that sequence in the same session;
    // otherwise PostgreSQL raises an error.
    String sql = "SELECT currval('" + pkColumn.getSequence().getName() + "')";
    return DatabaseDependencies.getDatabaseAccessor().selectInteger(sql);
  }

  @Override
  public String getSelectCollationName(boolean noDefaultAlias) {
    // Use the configured sort collation only when it differs from the database or session collation
    String collationName = getSortCollationName(MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage());
    // Returns null, meaning no explicit collation, when noDefaultAlias is false, no collation is
    // configured for the current language, or the configured name matches the database or session
    // collation ignoring case; only otherwise is the configured name returned.
    return !noDefaultAlias ||
        "noCollationConfigured".equals(collationName) ||
        collationName.equalsIgnoreCase(getDatabaseOrSessionCollation()) ?
        null :
        collationName;
  }

  @Override
  public String getOrderCollationName(boolean noDefaultAlias) {
    // Use the configured sort collation only when it differs from the database or session collation
    String collationName = getSortCollationName(MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage());
    // The same three conditions as getSelectCollationName in negated form, so for the same inputs
    // both methods give the same result.
    return !noDefaultAlias &&
        !"noCollationConfigured".equals(collationName) &&
        !collationName.equalsIgnoreCase(getDatabaseOrSessionCollation()) ?
        collationName :
        null;
  }

  @Override
  public String wrapWithSearchDenormFunction(String expression) {
    DBLinguisticSearchSupport dbLinguisticSearchSupport = DatabaseDependencies.getCollationNameMapping().getDBLinguisticSearchSupport();

    // The function name comes from the collation mapping; names other than the two below only
    // lower-case the value.
    switch (dbLinguisticSearchSupport.getLinguisticFunctionName()) {
      case "UNACCENT": {
        return "UNACCENT(LOWER(" + expression + "))";
      }
      // LOWER runs first so only lower-case umlauts need replacing, and the replacements run
      // before UNACCENT, which would otherwise just strip the dots; "ÄPFEL" becomes "aepfel".
      case "UNACCENT_GERMAN": {
        // Expand German umlauts before removing the remaining accents
        return "UNACCENT(REPLACE(REPLACE(REPLACE(LOWER(" + expression + "), 'ä', 'ae'), 'ö', 'oe'), 'ü', 'ue'))";
      }
      default: {
        // Simply call LOWER(), nothing else.
        return "LOWER(" + expression + ")";
      }
    }
  }

  @Override
  public String modifyHandwrittenPredicateInCheckConstraint(AbstractTable table, String handwritten) {
    // Null input returns null without scanning the columns.
    if (null == handwritten) {
      return null;
    }

    StringBuilder regex = new StringBuilder();

    // We need to match
    // <BOOLEAN COLUMN NAME>
    // followed by an equality sign ('=') or inequality sign ('!=' or '<>')
    // followed by 0 or 1
    regex.append("(");

    boolean any = false;
    boolean first = true;

    // Collects every BIT or BOOLEAN column name into one alternation, so columns Active and
    // Retired give (Active|Retired)\s*(!=|=|<>)\s*(0|1).
    for (final DBColumn column : table.getDBColumns()) {
      final GWJdbcType jdbcType = column.getDataType().asPersistentDataType().getJdbcType();
      if (jdbcType == GWJdbcType.BIT || jdbcType == GWJdbcType.BOOLEAN) {
        any = true;
        if (first) {
          first = false;
        } else {
          regex.append("|");
        }
        regex.append(column.getName());
      }
    }

    if (!any) {
      // optimize: no booleans or bits, just return input string
      return handwritten;
    }

    regex.append(")");
    // Spaces around the operator are optional and matching ignores case, so "active = 1" also
    // matches a column named Active.
    regex.append("\\s*(!=|=|<>)\\s*");
    
    regex.append("(0|1)");

    // Create a new stringbuffer for the SQL. (matcher cannot operate directly on a StringBuilder)
    StringBuffer sql = new StringBuffer();

    // Create the matcher
    Matcher matcher = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE).matcher(handwritten);

    // Try the match
    while (matcher.find()) {
      // Each match is rewritten as column, operator and the literal from getSQLStringValue for
      // BIT; with this class's mapping "Active=1" becomes "Active = true" and "Retired <> 0"
      // becomes "Retired <> false", while appendReplacement and appendTail copy the unmatched
      // text.
      final String matchedOneOrZero = matcher.group(3);

      final String sqlStringValue = DatabaseDependencies.getDatabase().getDBSupport().getSQLStringValue(matchedOneOrZero.equals("1"), GWJdbcType.BIT);
      matcher.appendReplacement(sql, matcher.group(1) + " " + matcher.group(2) + " " + sqlStringValue);
    }
    matcher.appendTail(sql);

    return sql.toString();
  }
}
