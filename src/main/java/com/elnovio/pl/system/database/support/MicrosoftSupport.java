/*
 * Adapts the shared database layer to SQL Server. It renders dialect SQL fragments (column types,
 * date arithmetic, collation clauses, TOP limits, geography predicates), binds and reads CLOB and
 * spatial values, and checks the server, the driver and the connection URL at startup.
 * initDBStatus must run before the collation and weekday helpers are used, because it fills the
 * linguistic-search collation fields and the Monday weekday number that
 * wrapWithSearchDenormFunction and getDatePart read. Per-connection work happens in two places:
 * setConnectionContext tags each session with an action and user string, and the extended tracing
 * methods store a server trace ID through the per-thread tracing state between enable and disable.
 * Query-text rewriting for the query layer, such as LIKE escaping and TOP insertion, lives in the
 * nested MSDBQuerySupport; the constructor creates one instance of it and getQuerySupport returns
 * that instance.
 */
package com.elnovio.pl.system.database.support;

import com.google.common.annotations.VisibleForTesting;
import com.google.gdata.util.common.base.Pair;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.domain.geodata.util.DistanceUtils;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DBLinguisticSearchSupport;
import com.elnovio.pl.system.database.DBStartupSQLCheck;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryBuilder;
import com.elnovio.pl.system.database.impl.GroupingQuery;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.parameters.DatabaseParametersSupport;
import com.elnovio.pl.system.database.parameters.MicrosoftDatabaseParametersSupport;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.impl.DBQuerySupport;
import com.elnovio.pl.system.database.query.impl.QueryExpressionToSQLData;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.query2.impl.MSDBSQLStringBuilderVisitor;
import com.elnovio.pl.system.database.query2.impl.SQLStringBuilderVisitor;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.database.spatial.ProximitySearchData;
import com.elnovio.pl.system.database.sql.FunctionLiteralValue;
import com.elnovio.pl.system.database.sql.builder.LiteralValues;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.TransactionException;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.server.config.database.DatabaseXMLNode;
import com.elnovio.pl.system.transaction.SystemServiceTransaction;

import gw.api.database.DatePart;
import gw.api.database.spatial.SpatialPoint;
import gw.api.database.spatial.SpatialPolygon;
import gw.api.locale.DisplayKey;
import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;
import gw.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

/**
 * Overrides DBSupport hooks. Most of them return fixed SQL text; the few that hold state depend on
 * initDBStatus having run against a live database.
 */
public class MicrosoftSupport extends DBSupport
{
    /**
     * SQL Server column type names returned by getSQLType. The unsized names get a length or
     * precision appended there, while the (max) forms are used as they stand for CLOB and BLOB.
     */
    public static final String VARCHAR_TYPE = "varchar";
    public static final String NVARCHAR_TYPE = "nvarchar";
    public static final String VARBINARY_TYPE = "varbinary";
    public static final String INTEGER_TYPE = "int";
    public static final String VARCHARMAX_TYPE = "varchar(max)";
    public static final String NVARCHARMAX_TYPE = "nvarchar(max)";
    public static final String VARBINARYMAX_TYPE = "varbinary(max)";
    public static final String DECIMAL_TYPE = "decimal";
    public static final String SMALLINT_TYPE = "smallint";
    public static final String BIT_TYPE = "bit";
    public static final String DATETIME_TYPE = "datetime";
    public static final String DATETIME2_TYPE = "datetime2";
  public static final String TEXT_TYPE = "text";
  public static final String NUMERIC_TYPE = "numeric";
  public static final String BIGINT_TYPE = "bigint";
  /**
   * Spatial reference ID used in every geography constructor in this class (Point and
   * STGeomFromText), so stored points and validated shapes share one reference system.
   */
  public static final int DEFAULT_SRID_WGS84 = 4326;
  public static final String GEOGRAPHY_TYPE = "geography";

  /**
   * Created once in the constructor and returned by getQuerySupport, so every caller shares this
   * one MSDBQuerySupport.
   */
  private DBQuerySupport _dbQuerySupport;

  /**
   * Kept lowercase on purpose: both URL parameter names are located with indexOf against a
   * lowercased copy of the JDBC URL.
   */
  private static final String SELECT_METHOD_PARM = "selectmethod";

  private static final String SENDSTRINGPARAMETERSASUNICODE = "sendstringparametersasunicode";

  /**
   * Fallback path for driver tracing when no file is configured. The %u token is the
   * java.util.logging FileHandler placeholder for a unique number, used when the plain name is
   * already locked.
   */
  public static final String DEFAULTMSJDBCDRIVERLOGFILE = "c:/temp/msjdbctrace%u.log";

  /**
   * Name and version passed to validateDBDriverVersion. A mismatch makes
   * validateDatabaseAndDriverVersions return false even when the database version passed.
   */
  private static final String SUPPORTED_JDBC_DRIVER_NAME = "Microsoft JDBC Driver 8.2 for SQL Server";
  private static final String SUPPORTED_DRIVER_VERSION = "8.2.2.0";

  /**
   * Each entry pairs a major-version prefix ending in a dot with a minimum build number. A server
   * passes when its version string contains the prefix and its third dot-separated part is at
   * least that build, e.g. "15.00.4100" passes the first entry and "14.00.2000" passes neither.
   */
  private final List<SupportedDBAndDriverVersions> _supportedDBAndDriverVersionsList =
        Arrays.asList(new SupportedDBAndDriverVersions("15.00.", "4043"),
                new SupportedDBAndDriverVersions("14.00.", "3008"));

  /**
   * Set by initDBStatus from the linguistic search configuration. It is null until then, so
   * wrapWithSearchDenormFunction relies on initialisation having run.
   */
  private String _linguisticSearchCollationName;

  /**
   * Cached result of a case-insensitive comparison between the linguistic search collation and the
   * database or session collation; when true, search expressions get no COLLATE clause.
   */
  private boolean _linguisticSearchCollationSameAsDatabaseCollation;

public boolean isLinguisticSearchCollationSameAsDatabaseCollation() {
    return _linguisticSearchCollationSameAsDatabaseCollation;
  }

public String getLinguisticSearchCollationName() {
    return _linguisticSearchCollationName;
  }

  //Number of 1 - 7 indicating which day of the week is Monday under the current DATEFIRST setting.
  private int _mondayDayOfWeek = 0;

  /**
   * Upper bound for the string built by constructConnectionInfo, including the one-character
   * prefix. Even if the parameter arrives at two bytes per character, 64 characters fill at most
   * the 128 bytes that setContextInfo converts to.
   */
  public static final int MAX_CONNECTION_INFO_LENGTH = 64;
  public static final char CONNECTION_INFO_PREFIX = '#';


  /**
   * Only the query support is built here; everything that needs the database waits for
   * initDBStatus.
   */
  public MicrosoftSupport()
  {
    _dbQuerySupport = new MSDBQuerySupport();
  }

  @Override
public void initDBStatus()
  {
    // The base status is initialised before any of the SQL Server reads below.
    super.initDBStatus();

    DBLinguisticSearchSupport dbLinguisticSearchSupport = DatabaseDependencies.getCollationNameMapping().getDBLinguisticSearchSupport();
    _linguisticSearchCollationName = dbLinguisticSearchSupport.getLinguisticSearchCollation().getLinguisticSearchCollationName();
    // _databaseCollation is inherited. It is filled here, before the next line compares collations
    // through getDatabaseOrSessionCollation.
    _databaseCollation = DatabaseDependencies.getDatabaseAccessor().selectString("SELECT CAST(DATABASEPROPERTYEX(db_name(), 'Collation') AS varchar(50))");
    _linguisticSearchCollationSameAsDatabaseCollation = _linguisticSearchCollationName.equalsIgnoreCase(getDatabaseOrSessionCollation());

    DatabaseXMLNode databaseXMLNode = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode();
    // Driver tracing is switched on only when SQL Server settings exist and name a trace level. A
    // null trace file falls back to DEFAULTMSJDBCDRIVERLOGFILE inside setMSJdbcDriverLogging, and
    // the text format is always "simple".
    if (databaseXMLNode.getSqlserverSettings() != null) {
      String traceLevel = databaseXMLNode.getSqlserverSettings().getJdbcTraceLevel();
      String traceFile = databaseXMLNode.getSqlserverSettings().getJdbcTraceFile();
      if (traceLevel != null) {
        setMSJdbcDriverLogging(traceLevel, traceFile, "simple");
      }
    }

    // Must run before getDatePart builds any DAY_OF_WEEK expression, since that expression embeds
    // the value set here.
    setMondayDayOfWeek();

    // Only logs a warning; startup continues even when CDC is found.
    checkChangeDataCaptureSettings();
  }

  @VisibleForTesting
  void checkChangeDataCaptureSettings() {
    String tables =
            MetadataDependencies.getIntrinsicTypeFactory().getAllEntityTypes().stream()
            .filter(type -> InternalMethods.asIEntityTypeInternal(type).isPersistent() &&
                            TableMetadata.getTableMetadata(type).isInstrumentationTable()).
                    map(type -> "'" + TableMetadata.getTableName(type) + "'").
                    collect(Collectors.joining(","));
    /*
     * If you have any persistent tables there should always be instrumentation tables.
     * So, no need to handle it directly because that would be a serious problem anyway.
     */

    assert (tables.length() > 0);
    // The count serves as a cheap pre-check, so the dictionary read below runs only when at least
    // one tracked table exists.
    var sql = "SELECT COUNT(*) count_tracked FROM sys.tables WHERE is_tracked_by_cdc = 1 AND name IN (" + tables + ")";
    int countTracked = DatabaseDependencies.getDatabaseAccessor()
            .selectInteger(sql);
    if (countTracked > 0) {
      final var queryBuilder = new DictionaryQueryBuilder().
              append("SELECT name FROM sys.tables WHERE is_tracked_by_cdc = 1 AND name IN (" + tables + ")");
      String tablesWithCDC = DatabaseDependencies.getDatabaseAccessor().readDictionary(queryBuilder).stream().
              map(row -> row.getColumnValue(String.class, "name")).collect(Collectors.joining(","));
      PLLoggerCategory.SERVER_DATABASE.warn("Change Data Capture is enabled for instrumentation tables. Consider disabling CDC for these tables: {}", tablesWithCDC);
    }
  }

  /**
   * The day and month of the literal are both 01, so the result does not depend on the session
   * date format. It depends only on DATEFIRST, which is the setting getDatePart has to cancel out.
   */
  void setMondayDayOfWeek() {
    _mondayDayOfWeek =  DatabaseDependencies.getDatabaseAccessor()
            .selectInteger("SELECT DATEPART(dw, '01-01-2001')");  //2001-01-01 was a Monday.
    assert (_mondayDayOfWeek >= 1 && _mondayDayOfWeek <= 7);
  }


  @Override
public int getObjectNameMaxLength()
  {
    // SQL Server identifiers may be up to 128 characters long.
    return 128;
  }

  @Override
public String getAppendHintForInsert() {
    // The leading and trailing spaces let callers splice the hint straight between the table name
    // and the rest of the INSERT text.
    return " WITH (TABLOCK) ";
  }

  @Override
  public boolean needsUniquePartitionIDs() {
    return true;
  }

  /**
   * Sets JDBC driver's logging to the given {@code level} and {@code filename}.
   * If {@code filename} is {@code null}, the default file is used.
   * A list of messages is returned to be displayed to the user.
   *
   * @param level the level to set logging to
   * @param filename the filename to set logging to
   * @param style the format to set logging to
   * @return list of messages to be displayed for audit trail
   */
  public List<String> setMSJdbcDriverLogging(String level, String filename, String style) {
    List<String> msgList = new ArrayList<String>(); // return value

    // A null level leaves the driver logger untouched and returns an empty list.
    if (level != null) {
      Level levelToUse;
      Logger logger = null;

      try {
        // An unparseable level aborts before the logger is changed, so the previous logging setup
        // stays in place.
        levelToUse = java.util.logging.Level.parse(level); // OFF, WARNING, INFO, etc.
      }
      catch (IllegalArgumentException iae) {
        throw new RuntimeException("Unable to set MS JDBC tracing level.", iae);
      }

      // close all existing handlers
      try {
        logger = java.util.logging.Logger.getLogger("com.microsoft.sqlserver.jdbc");
        logger.setLevel(levelToUse);
        msgList.add(DisplayKey.get("Java.InternalTools.InfoPages.MicrosoftDriverLogging.LevelSet", level)); // Set Log Level, info

        // Every existing handler is flushed and removed before a new one is added, so repeated
        // calls never stack file handlers. Each removal adds a message naming the handler's level
        // and formatter.
        for (Handler handler : logger.getHandlers()) {
          handler.flush();
          msgList.add(DisplayKey.get("Java.InternalTools.InfoPages.MicrosoftDriverLogging.LoggingStopped", handler.getLevel().getName(), handler.getFormatter())); // stop logging
          logger.removeHandler(handler);
        }

        // build the new handler
        if (!levelToUse.equals(java.util.logging.Level.OFF)) {
          filename = (filename != null) ? filename : DEFAULTMSJDBCDRIVERLOGFILE;
          Handler fh = new java.util.logging.FileHandler(filename);
          fh.setEncoding("UTF-8");
          java.util.logging.Formatter formatter;
          // The style is matched case-insensitively, and only "simple" and "xml" are accepted. Any
          // other style throws after the old handlers have already been removed.
          if (style.equalsIgnoreCase("simple")) {
            formatter = new java.util.logging.SimpleFormatter();
          }
          else {
            if (style.equalsIgnoreCase("xml")) {
              formatter = new java.util.logging.XMLFormatter();
            }
            else {
              throw new RuntimeException(DisplayKey.get("Java.InternalTools.InfoPages.MicrosoftDriverLogging.UnableToSet")); // could not set logger, error
            }
          }
          fh.setFormatter(formatter);
          logger.addHandler(fh);
          msgList.add(DisplayKey.get("Java.InternalTools.InfoPages.MicrosoftDriverLogging.LoggingStarted", filename, style)); // starting Logging, info, parameters
        }
      }
      catch(IOException ioe) {
        // On a file error the logger is set to OFF before rethrowing, so it does not stay at the
        // new level with its handlers already removed.
        logger.setLevel(java.util.logging.Level.OFF);
        throw new RuntimeException(DisplayKey.get("Java.InternalTools.InfoPages.MicrosoftDriverLogging.UnableToSet"), ioe);  // could not set logger, error
      }
    }

    // Each message is also written to the server database log, so the trail exists even when the
    // caller ignores the returned list.
    for (String msg : msgList) {
      PLLoggerCategory.SERVER_DATABASE.info(msg);
    }

    return msgList;
  }

  @Override
public String getNVLExpression(String expression, int replacementValue) {
    // e.g. getNVLExpression("qty", 0) yields ISNULL(qty, 0).
    return "ISNULL(" + expression + ", " + replacementValue + ")";
  }

  @Override
public String getBigCountFunction() {
    // COUNT_BIG returns bigint, so counts above the int range do not overflow.
    return "COUNT_BIG";
  }

  @Override
  public void setConnectionContext(Connection connection)
  {
    // The context string is rebuilt on every call, so it carries the action and user current at
    // that moment.
    String connectionInfo = constructConnectionInfo();
    setContextInfo(connection, connectionInfo);
  }

  public void setContextInfo(Connection connection, String connectionInfo)
  {
    CallableStatement cs = null;
    try
    {
      // The string is bound as a parameter and converted on the server to VARBINARY(128), the type
      // SET CONTEXT_INFO takes; no part of the action or user name is spliced into the SQL text.
      cs = connection.prepareCall("DECLARE @BinVar varbinary(128); SET @BinVar = CONVERT(VARBINARY(128), ?); SET CONTEXT_INFO @BinVar;");
      cs.setString(1, connectionInfo);

      cs.execute();
    }
    catch(SQLException e)
    {
      // Failures are logged and swallowed, so the connection stays usable without context info.
      PLLoggerCategory.SERVER_DATABASE.error("Error setting connection context: " + e.getMessage(), e);
    }
    finally
    {
      try
      {
        // Closing in finally releases the statement on both the success path and the error path.
        if(cs != null)
          cs.close();
      }
      catch(SQLException e)
      {
        PLLoggerCategory.SERVER_DATABASE.error("Error closing callable statement: " + e.getMessage(), e);
      }
    }
  }

  /**
   * Builds "#action_user", using noaction and nouser in place of nulls; e.g. action save and user
   * user1 give "#save_user1". The text after the prefix is cut to MAX_CONNECTION_INFO_LENGTH - 1 =
   * 63 characters, so the whole value is at most 64.
   */
  private String constructConnectionInfo()
  {
    StringBuilder connectionInfo = new StringBuilder();
    String actionName = getActionName();
    if(actionName == null)
      actionName = "noaction";
    connectionInfo.append(actionName).append("_");

    String userName = getCurrentUserName();
    if(userName == null)
      userName = "nouser";
    connectionInfo.append(userName);

    return CONNECTION_INFO_PREFIX + connectionInfo.substring(0, Math.min(connectionInfo.length(), MAX_CONNECTION_INFO_LENGTH - 1));
  }

  /**
   * Override to add the applicationName property to the URL
   * if one wasn't already specified.
   * @return the new URL
   */
  @Override
  public String changeJdbcUrlParameter(String origUrl)
  {
    // applicationName is added only when the URL does not mention it in any letter case; an
    // explicit setting is kept as it is.
    String newUrl = origUrl;
    if (!origUrl.toLowerCase().contains("applicationname")) {
      String applicationName = getApplicationNameforConnectionProperty();
      newUrl = origUrl + ";applicationName=" + applicationName;
    }
    //sendStringParametersAsUnicode and selectMethod check
    int sendParamsAsUnicodeIdx = newUrl.toLowerCase().indexOf(SENDSTRINGPARAMETERSASUNICODE);
    if (sendParamsAsUnicodeIdx == -1) {
      newUrl = newUrl + ";sendStringParametersAsUnicode=" + (DatabaseDependencies.getDatabase().isDatabaseConfiguredForUnicodeColumns() ? "true" : "false");
    } else {
      // The tokenizer splits on both ';' and '=', so for
      // "...;sendStringParametersAsUnicode=false;x=y" the first token is "false". The index comes
      // from the lowercased URL but is applied to newUrl; for ordinary ASCII URLs lowercasing
      // keeps the length, so the positions line up.
      StringTokenizer st = new StringTokenizer(newUrl.substring(sendParamsAsUnicodeIdx + SENDSTRINGPARAMETERSASUNICODE.length()), ";=");
      String sendAsUnicodeSetting = st.nextToken().trim();
      // check that the value from the connectionUrl showing up as correct value
      boolean incorrectSetting = DatabaseDependencies.getDatabase().isDatabaseConfiguredForUnicodeColumns() ? sendAsUnicodeSetting.equalsIgnoreCase("false") : sendAsUnicodeSetting.equalsIgnoreCase("true");
      if (incorrectSetting) {
        throw new DBException(PLDependencies.getLanguages().getPropertyInDefaultLocale(DisplayKey.get("Java.Database.DBException.InvalidSendParametersAsUnicode", sendAsUnicodeSetting)));
      }
    }

    int selectMethodIdx = newUrl.toLowerCase().indexOf(SELECT_METHOD_PARM);
    // selectMethod is optional, but when present it must be exactly "direct", compared
    // case-sensitively; e.g. selectMethod=cursor throws.
    if (selectMethodIdx != -1) {
      // check to make sure it gets set to direct
      StringTokenizer st = new StringTokenizer(newUrl.substring(selectMethodIdx + SELECT_METHOD_PARM.length()), ";=");
      String selectMethod = st.nextToken().trim();
      if (!selectMethod.equals("direct")) {
        throw new DBException(PLDependencies.getLanguages().getPropertyInDefaultLocale(new com.elnovio.pl.system.locale.DisplayKey("Java.Database.DBException.InvalidSelectMethod"), selectMethod));
      }
    }
    return newUrl;
  }

  @Override
  public boolean validateDatabaseAndDriverVersions(ConnectionPool connPool) {
    // Starts false and becomes true only through a matching supported version or an accepted
    // override; the driver check below can still force it back to false.
    boolean valid = false;

    /* Validate DBMS Version */
    try (Connection connection = connPool.getConnection()) {
      String databaseProductVersion = connection.getMetaData().getDatabaseProductVersion();
      // Requires at least three dot-separated parts, the third of them numeric. For "15.00.4043"
      // the minor build is 4043 and dbVer is "15.00".
      String[] version = databaseProductVersion.split("\\.");
      int dbMinorVersion = Integer.parseInt(version[2]);
      String dbVer = databaseProductVersion.substring(0, databaseProductVersion.lastIndexOf('.'));

      // Every matching entry is logged, not only the first. The message shows the required
      // version, e.g. "15.00.4043", beside the detected one.
      for (SupportedDBAndDriverVersions supportedDBAndDriverVersions : _supportedDBAndDriverVersionsList) {
        if (databaseProductVersion.contains(supportedDBAndDriverVersions.supportedDatabaseMajorVersion) &&
                dbMinorVersion >= Integer.parseInt(supportedDBAndDriverVersions.supportedDatabaseMinorVersion)) {
          PLLoggerCategory.SERVER_DATABASE.info(DisplayKey.get("Java.Database.SupportedDatabaseVersion",
                  supportedDBAndDriverVersions.supportedDatabaseMajorVersion +
                          supportedDBAndDriverVersions.supportedDatabaseMinorVersion,
                  dbVer +"." +dbMinorVersion));
          valid = true;
        }
      }

      // Builds a list such as "15.00.4043, 14.00.3008" for the message by dropping the trailing ",
      // ". The override check then decides whether an unsupported server is still accepted.
      if (!valid) {
        StringBuilder sb = new StringBuilder();
        // the major version already ends with "."
        _supportedDBAndDriverVersionsList.forEach(supportedVersion -> sb.append((supportedVersion.supportedDatabaseMajorVersion +
                supportedVersion.supportedDatabaseMinorVersion + ", ")));
        String supportedDBVersions = sb.toString();

        String unsupportedDBVerMsg = PLDependencies.getLanguages().getPropertyInDefaultLocale(DisplayKey.get(
                "Java.Database.UnsupportedDatabaseVersion",
                databaseProductVersion,
                supportedDBVersions.substring(0, supportedDBVersions.length()-2)
        ));

        if (checkForUnsupportedDBOverrides(unsupportedDBVerMsg)){
          valid = true;
        }
      }
      /* Validate DB Driver */
      if (!validateDBDriverVersion(SUPPORTED_JDBC_DRIVER_NAME, SUPPORTED_DRIVER_VERSION, connection.getMetaData())){
        valid = false;
      }
    }catch (SQLException e) {
      PLLoggerCategory.SERVER_DATABASE.error(PLDependencies.getLanguages().getPropertyInDefaultLocale(DisplayKey.get("Java.Database.CannotGetStateFromConnection")), e);
      valid = false;
    }

    return valid;
  }

  /**
   * Perform product specific check (Microsoft specific) for Unicode flag on connection pools.
   */
  @Override
  public boolean validateDatabaseAndConnections(ConnectionPool connPool)
  {
    // The base result is kept, and this method can only lower it: to false on a Unicode mismatch,
    // or by returning false outright when the URL holds neither setting.
    boolean connOkay = super.validateDatabaseAndConnections(connPool);

    boolean sendStringParametersAsUnicode;

    try
    {
      try (Connection conn = connPool.getConnection())
      {
        String url = conn.getMetaData().getURL();

        // Matches only the exact text key=value with no spaces around '='; a URL written any other
        // way takes the error branch.
        if (url.toLowerCase().contains("sendstringparametersasunicode=true"))
        {
          sendStringParametersAsUnicode = true;
        }
        else if (url.toLowerCase().contains("sendstringparametersasunicode=false"))
        {
          sendStringParametersAsUnicode = false;
        }
        else
        {
          PLLoggerCategory.SERVER_DATABASE.error(DisplayKey.get("Java.Database.DBException.UnableToDetermineSendStringParameterAsUnicode", connPool.getDatabaseIdentifier()));
          // Returning here skips the Unicode comparison and discards the base result.
          return false;
        }
      }
    }
    catch(Exception ex)
    {
      throw new DBException(new com.elnovio.pl.system.locale.DisplayKey("Java.Database.DBException.UnableToGetConnectionURL"), connPool.getDatabaseIdentifier());
    }

    boolean usingUnicode = DatabaseDependencies.getDatabase().isDatabaseConfiguredForUnicodeColumns();
    // A mismatch in either direction fails. This is the same rule changeJdbcUrlParameter enforces,
    // applied to the URL the live connection reports.
    if ((usingUnicode == true && sendStringParametersAsUnicode == false)
      || (usingUnicode == false && sendStringParametersAsUnicode == true))
    {
      PLLoggerCategory.SERVER_DATABASE.error(DisplayKey.get("Java.Database.DBException.InvalidSendParametersAsUnicode", Boolean.toString(sendStringParametersAsUnicode)));
      connOkay = false;
    }

    return connOkay;
  }

  @Override
  public Integer getLastSequenceValue(SourceColumn column)
  {
    // The column argument is not used. @@IDENTITY returns the last identity value generated in the
    // current session, whichever table it came from.
    String sql = "SELECT @@IDENTITY";
    return DatabaseDependencies.getDatabaseAccessor().selectInteger(sql);
  }

  @Override
  public String getConcatenationSQL(String value1, String value2)
  {
    // T-SQL joins strings with +, e.g. a and b give "a + b".
    return value1 + " + " + value2;
  }

  @Override
  public String getSelectConstantFromOneRowSQL(String selectColumn)
  {
    // T-SQL needs no FROM clause to select a constant as one row.
    return "SELECT " + selectColumn;
  }

  @Override
  public String getCurrentTimestampExpressionSQL()
  {
    // SYSDATETIME returns datetime2 precision, matching the datetime2 columns that getSQLType uses
    // for timestamps.
    return "SYSDATETIME()";
  }

  @Override
  public String getBlobConstantForTesting()
  {
    // The BLOB is given as a hex string.
    return "61736466";
  }

  @Override
  public String getSQLType(IDataType adt)
  {
    // Maps the persistent type's JDBC type to a column type. e.g. a VARCHAR of length 60 becomes
    // nvarchar(60) with Unicode columns and varchar(60) without them, and a decimal-based DECIMAL
    // with precision 18 and scale 2 becomes decimal(18,2).
    switch(adt.asPersistentDataType().getJdbcType())
    {
      //CHECKSTYLE:OFF
      case VARCHAR:
        return (DatabaseDependencies.getDatabase().isDatabaseConfiguredForUnicodeColumns() ? NVARCHAR_TYPE: VARCHAR_TYPE) + '(' + adt.asPersistentDataType().getLength() + ')';
      case INTEGER:
        return INTEGER_TYPE;

      case BIGINT:
        return BIGINT_TYPE;

      case TIMESTAMP:
        return DATETIME2_TYPE;

      case BIT:
        return BIT_TYPE;

      // CLOB text uses the (max) forms and follows the same Unicode switch as VARCHAR.
      case CLOB:
        return DatabaseDependencies.getDatabase().isDatabaseConfiguredForUnicodeColumns() ? NVARCHARMAX_TYPE: VARCHARMAX_TYPE;

      case BLOB:
        return VARBINARYMAX_TYPE;

      case DECIMAL:
        // A DECIMAL that is not decimal-based gets a bare decimal, with the server's default
        // precision and scale.
        if (adt.asPersistentDataType().isDecimalBased()) {
          return DECIMAL_TYPE + '(' + adt.asPersistentDataType().getPrecision()
              + ',' + adt.asPersistentDataType().getScale() + ')';
        } else {
          return DECIMAL_TYPE;
        }
      // Both spatial kinds share the geography type; setObject and getObject tell them apart by
      // the GWJdbcType, not by the column.
      case SPATIAL_POINT:
      case SPATIAL_POLYGON:
        return GEOGRAPHY_TYPE;
        //CHECKSTYLE:ON

      default:
        // With assertions off, an unmapped type returns null.
        assert(false) : "Unknown JDBC type: " + adt.asPersistentDataType().getJdbcType();
        return null;
    }
  }

  @Override
  public String getSQLStringValue(Object jdbcValue, GWJdbcType type) {
    // Starts from the base literal and adjusts it in two cases; a null value keeps the base result
    // untouched.
    String result = super.getSQLStringValue(jdbcValue, type);
    if( jdbcValue != null) {
      if (type == GWJdbcType.TIMESTAMP) {
        // Timestamps become quoted ISO local date-time text, e.g. 'yyyy-MM-ddT09:30:00' for half
        // past nine, with fractional seconds only when they are non-zero.
        Timestamp timestamp = (Timestamp) jdbcValue;
        String formattedDateTime = DateTimeFormatter.ISO_LOCAL_DATE_TIME.format(timestamp.toLocalDateTime());
        result = "'" + formattedDateTime + "'";
      }

      // create unicode string literal when inserting INSERT statements into unicode columns
      if( (type == GWJdbcType.CLOB || type == GWJdbcType.VARCHAR) && DatabaseDependencies.getDatabase().isDatabaseConfiguredForUnicodeColumns())
        result = "N" + result;
    }
    return result;
  }

  @Override
  public String getColumnNullString( DBColumn dbColumn )
  {
    // Identity columns are always declared NOT NULL here, whatever the base class would choose for
    // the column.
    if( dbColumn.isIdentity() )
      return " NOT NULL ";
    else
      return super.getColumnNullString( dbColumn );
  }

  @Override
  public boolean supportsIdentity()
  {
    return true;
  }

  @Override
  public boolean supportsUnicodeColumns()
  {
    return true;
  }

  @Override
  public boolean supportsDbmsCounterSnapshot()
  {
    return true;
  }

  @Override
  public boolean supportsExtendedQueryTracing() {
    return true;
  }

  @Override
  public void enableTracingOnConnection(Connection connection) {
    // Does nothing unless extended tracing is on for the calling thread.
    if (isExtendedQueryTracingEnabledForThisThread()) {
      String moduleName = Version.getAppCode();
      String actionName = getActionName();
      if (actionName == null) {
        actionName = "";
      } else {
        // Non-word characters become underscores, so action and user names can be used in a file
        // path.
        actionName = actionName.replaceAll("\\W", "_");
      }
      String userName = getCurrentUserName();
      if (userName == null) {
        userName = "";
      } else {
        userName = userName.replaceAll("\\W", "_");
      }
      // Builds a server-side path prefix such as C:\GWRE_<app>_<action>_<user>_<millis>, inserting
      // tmp\ under the test harness, and caps it at 255 characters.
      String addTmpDirectory = InitTab.isRunningTestsInHarness() ? "tmp\\" : "";
      String filename = "C:\\" + addTmpDirectory + "GWRE_" + moduleName + "_" + actionName + "_" + userName + "_" + System.currentTimeMillis();
      if (filename.length() > 255) {
        filename = filename.substring(0, 255);
      }
      PLLoggerCategory.SERVER_DATABASE.info(DisplayKey.get("Java.Database.ExtendedQueryTracing.EnablingWithFilenamePrefix", filename));
      Statement stmt = null;
      try {
        // The trace script is loaded from the class path beside this class, under the package path
        // plus enable_trace.sql, and its ${0} placeholder receives the file prefix.
        String enableTraceSQL = this.getClass().getPackage().getName().replaceAll("\\.", "/") + "/enable_trace.sql";
        InputStream resource = this.getClass().getClassLoader().getResourceAsStream(enableTraceSQL);
        assert (resource != null);
        String content = StreamUtil.getContent(StreamUtil.getInputStreamReader(resource));
        content = content.replace("${0}", filename);
        stmt = connection.createStatement();
        // The script must return exactly one row holding status, trace ID and error code; a second
        // row throws.
        boolean execute = stmt.execute(content);
        assert (execute);
        ResultSet resultSet = stmt.getResultSet();
        resultSet.next();
        String status = resultSet.getString(1);
        String traceIDStr = resultSet.getString(2);
        String errorCode = resultSet.getString(3);
        if (resultSet.next()) {
          throw new IllegalStateException("Expected exactly one row");
        }
        int traceID = Integer.parseInt(traceIDStr);
        assert (traceID != 0);
        // Any status other than SUCCESS is expected to be ERROR. The trace is disabled on the
        // connection before the DBException reports the error code.
        if (!status.equals("SUCCESS")) {
          assert (status.equals("ERROR"));
          disableTracingOnConnection(connection);
          throw new DBException(DisplayKey.get("Java.Database.ExtendedQueryTracing.FailedWithError", errorCode));
        }
        PLLoggerCategory.SERVER_DATABASE.info(DisplayKey.get("Java.Database.ExtendedQueryTracing.StartedWithTraceID", traceID));
        // The trace ID is stored for this thread, so disableTracingOnConnection can stop the same
        // trace later.
        setTracingStateForThisThread(traceID);
      } catch (SQLException e) {
        throw new DBException(e);
      } catch (IOException e) {
        throw new RuntimeException(e);
      } finally {
        if (stmt != null) {
          try {
            stmt.close();
          } catch (SQLException e) {
            throw new DBException(e);
          }
        }
      }
    }
  }

  @Override
  public void disableTracingOnConnection(Connection connection) {
    // Does nothing when this thread has no stored trace ID, so a second call, or a call without
    // enabling, has no effect.
    Integer traceSettings = (Integer) getTracingStateForThisThread();
    if (traceSettings != null) {
      // The thread state is cleared before the server calls, so it stays cleared even if those
      // calls throw.
      unsetTracingStateForThisThread();
      try {
        // Status 0 is sent before status 2, the order sp_trace_setstatus needs: the trace is
        // stopped first, then closed and its definition deleted.
        executeTraceCall(connection, traceSettings, 0);
        executeTraceCall(connection, traceSettings, 2);
      } catch (SQLException e) {
        throw new DBException(e);
      }
    }
  }

  private void executeTraceCall(Connection connection, int traceSettings, int status) throws SQLException {
    // The trace ID is bound as a parameter, while the status, an int supplied by this class, is
    // written into the text. Try-with-resources closes the statement.
    try (var cs = connection.prepareCall("exec sp_trace_setstatus ?, " + status)) {
      cs.setInt(1, traceSettings);
      cs.execute();
    }
  }

  @Override
  public boolean checkTracing() {
    // A one-element array lets the lambda, which runs inside a system service transaction, pass
    // its result back out.
    final boolean[] isOn = new boolean[1];

    try {
      ServerDependencies.getTransactionManager().execute(new SystemServiceTransaction(() -> {
          boolean found = false;
          // Lists the trace IDs from fn_trace_getinfo, then checks each trace's filters for one
          // whose value equals this session's @@SPID. The first match ends the search with true.
          final List<Object[]> traces = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.VARCHAR}, "SELECT traceid FROM sys.fn_trace_getinfo(default) WHERE property = 2");
          for (final Object[] trace : traces) {
            final List<Object[]> spids = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.VARCHAR}, "SELECT 1 FROM sys.fn_trace_getfilterinfo(" + trace[0] + ") WHERE columnid = 12 AND logical_operator = 0 AND comparison_operator = 0 AND value = (select @@SPID)");
            if (!spids.isEmpty()) {
              found = true;
              break;
            }
          }
          isOn[0] = found;
        }
      ));
    } catch (TransactionException e) {
      throw new RuntimeException(e);
    }

    return isOn[0];
  }

  /**
   * @return Whether the VARCHAR and TEXT types will accept unicode data.
   */
  @Override
  public boolean supportsUnicodeData()
  {
    return DatabaseDependencies.getDatabase().isDatabaseConfiguredForUnicodeColumns();
  }

  @Override
  public String getEnableIdentityInsertSQL( String tableName, boolean enable )
  {
    // e.g. ("t", true) gives "SET IDENTITY_INSERT t ON"; the table name is used exactly as given.
    return "SET IDENTITY_INSERT "
    + tableName
    + ( enable ? " ON" : " OFF" );
  }

  @Override
  public String getRowNumFunction(String orderByColumn) {
    return "ROW_NUMBER() OVER (ORDER BY " + orderByColumn + ")";
  }

  @Override
  public String getRowNumberingSQL(String tableName, String colName) {
    // Numbers the rows 1, 2, 3 and so on in ID order by updating through a CTE. e.g. table t and
    // column c give WITH temp_rownum AS (SELECT *, ROW_NUMBER() OVER (ORDER BY ID) AS rownum FROM
    // t) UPDATE temp_rownum SET c = rownum. The table needs an ID column.
    String tempTable = "temp_rownum";
    String asRowNum = "rownum";

    return "WITH " + tempTable + " AS (SELECT *, " + getRowNumFunction("ID") + " AS " + asRowNum +
            " FROM " + tableName + ") UPDATE " + tempTable + " SET " + colName + " = " + asRowNum;
  }

  @Override
  public boolean startExprBeforeEndExprInDateDiffSQL() {
    // Every DATEDIFF_BIG form below takes the start expression before the end one, so a later end
    // gives a positive difference.
    return true;
  }

  @Override
  public String getDiffInSecsSQL(String startExpr, String endExpr)
  {
    // DATEDIFF_BIG counts the unit boundaries crossed and returns bigint, so long spans in small
    // units do not overflow int.
    return "DATEDIFF_BIG(s, " + startExpr + ", " + endExpr + ") ";
  }

  @Override
  public String getDiffInMillisecsSQL(String startExpr, String endExpr) {
    return "DATEDIFF_BIG(millisecond, " + startExpr + ", " + endExpr + ") ";
  }

  @Override
  public String getDiffInHoursSQL(String startExpression, String endExpression)
  {
    return "DATEDIFF_BIG(hour, " + startExpression + ", " + endExpression + ") ";
  }

  @Override
  public String getDiffInDaysSQL(String startExpr, String endExpr)
  {
    return "DATEDIFF_BIG(d, " + startExpr + ", " + endExpr + ") ";
  }

  @Override
  public String getAddDaysToColumnSQL( String columnName, long numDays) {
    return "DATEADD(d, " + numDays + ", " + columnName + ") ";
  }

  @Override
  public String getAddDaysToColumnSQL( String columnName, String numDaysExpression)
  {
    // The day-count expression is put in parentheses, so a compound expression such as a - b is
    // passed as one value.
    return "DATEADD(d, (" + numDaysExpression + "), " + columnName + ") ";
  }

  @Override
  public String getDateFromTimestampSQL(String timestampExpr)
  {
    // Round-trips the timestamp through VARCHAR with the same style code as getFormatDateSQL, then
    // casts the text back to datetime2.
    return new StringBuilder().append("CAST(CONVERT(VARCHAR, ").append(timestampExpr).append(", 102) AS ").append(DATETIME2_TYPE).append(")").toString();
  }

  @Override
  public String getFormatDateSQL(String timestampExpr)
  {
    return "CONVERT(VARCHAR, " + timestampExpr + ", 102)";
  }

  @Override
  public String getDayOfWeekSQL(String timestampExpr)
  {
    // Returns the raw weekday, which depends on the session's DATEFIRST; getDatePart normalises
    // DAY_OF_WEEK, but this method does not.
    return "DATEPART(weekday, " + timestampExpr + ")";
  }

  @Override
  public String getDayOfMonthSQL(String timestampExpr)
  {
    return "DATEPART(day, " + timestampExpr + ")";
  }

  @Override
  public String getDatePart(DatePart datePart, String timestampExpr) {
    StringBuilder sql = new StringBuilder();

    sql.append("DATEPART(");
    //CHECKSTYLE:OFF
    switch (datePart) {
      case YEAR:
        sql.append("year");
        break;

      case MONTH:
        sql.append("month");
        break;

      case DAY_OF_MONTH:
        sql.append("day");
        break;

      case DAY_OF_WEEK:
        sql.append("weekday");
        break;

      case HOUR:
        sql.append("hour");
        break;

      case MINUTE:
        sql.append("minute");
        break;

      case SECOND:
        sql.append("second");
        break;
    }
    //CHECKSTYLE:ON
    sql.append(", ").append(timestampExpr).append(")");
    //DATEPART(dw) does not imply Monday is first day of week.
    //All other date parts are the same independent of current datefirst setting.
    //Normalize the weekday number so 1 is Monday etc.

    if (datePart.equals(DatePart.DAY_OF_WEEK)){
      // Shifts the raw weekday so Monday is 1 and Sunday is 7. If Monday reads as 2, a Sunday (raw
      // 1) gives ((1 + 7 - 2) % 7) + 1 = 7 and a Monday gives ((2 + 7 - 2) % 7) + 1 = 1. The + 7
      // keeps the left operand of % non-negative when the raw value is below the Monday number.
      return "((" + sql.toString() + " + 7 - " + Integer.toString(_mondayDayOfWeek) + ") % 7 ) + 1";
    } else {
      return sql.toString();
    }
  }

  @Override
  public String getSelectForUpdateSQL( String selectThruFromClause, String whereClause, boolean noWait )
  {
    // The UPDLOCK hint is placed straight after the FROM clause, so selectThruFromClause must end
    // with the table the lock applies to.
    return
    selectThruFromClause
    + " WITH (UPDLOCK) "
    + whereClause;
  }

  @Override
  public String getSetNoWaitSQL()
  {
    // A lock timeout of 0 makes a statement fail at once instead of waiting when a lock is held.
    return "SET LOCK_TIMEOUT 0";
  }

  @Override
  public String wrapWithSearchDenormFunction(String expression) {
      // When the collations match, the expression is returned unchanged; otherwise e.g. name
      // becomes "name COLLATE <search collation>".
      if (_linguisticSearchCollationSameAsDatabaseCollation) {
        return expression;
      }
    return expression + " COLLATE " + _linguisticSearchCollationName;
  }

  @Override
  public String escapeForLikeClause( String value, String escapeCharacter )
  {
    // After the base escaping, ^, [ and ] are also prefixed with the escape character, because SQL
    // Server's LIKE treats brackets and the caret as character-set syntax. MSDBQuerySupport
    // repeats the same three steps.
    value = super.escapeForLikeClause( value, escapeCharacter );
    value = StringUtils.replace( value, "^", escapeCharacter + "^" );
    value = StringUtils.replace( value, "[", escapeCharacter + "[" );
    value = StringUtils.replace( value, "]", escapeCharacter + "]" );
    return value;
  }

  @Override
  protected void addForUpdateClause(StringBuilder sql, boolean noWait)
  {
    // Row locks are expressed through the table hint in getSelectForUpdateSQL, so reaching this
    // append-at-the-end hook throws.
    throw new IllegalStateException("Do not use");
  }

  @Override
  public String getStringLengthBuiltInFunction(String string)
  {
    // LEN counts characters and ignores trailing spaces; DATALENGTH below counts bytes.
    return "LEN(" + string + ")";
  }

  @Override
  public String getBlobLengthBuiltInFunction(String columnName)
  {
    return "DATALENGTH(" + columnName + ")";
  }

  @Override
  public DBQuerySupport getQuerySupport() {
    return _dbQuerySupport;
  }

  @Override
  public DBStartupSQLCheck[] getDBStartupChecks() {
    // Each check pairs a query with the message shown for it. The queries yield 1 when the server
    // matches what the message asks for; e.g. the first one tests the case-insensitive bit of
    // ComparisonStyle.
    List<DBStartupSQLCheck> dbStartupCheckList = new ArrayList<>();

    dbStartupCheckList.add(new DBStartupSQLCheck("SELECT CASE WHEN CAST(DATABASEPROPERTYEX (db_name(), 'ComparisonStyle') AS int) & 0x1 = 0x1 THEN 1 ELSE 0 END",
      DisplayKey.get("Java.Database.SQLServerCollationMustBeCaseInsensitive")));
    dbStartupCheckList.add(new DBStartupSQLCheck("SELECT CAST(DATABASEPROPERTYEX(db_name(), 'IsAutoUpdateStatistics') AS int)",
      DisplayKey.get("Java.Database.SQLServerAutoUpdateStatisticsMustBeTrue")));
    dbStartupCheckList.add(new DBStartupSQLCheck("SELECT CAST(DATABASEPROPERTYEX(db_name(), 'IsAutoCreateStatistics') AS int)",
            DisplayKey.get("Java.Database.SQLServerAutoCreateStatisticsMustBeTrue")));
    dbStartupCheckList.add(new DBStartupSQLCheck("SELECT is_read_committed_snapshot_on FROM master.sys.databases where database_id = DB_ID()",
            DisplayKey.get("Java.Database.SQLServerReadCommittedSnapshotMustBeOn")));
    dbStartupCheckList.add(new DBStartupSQLCheck("SELECT 1 FROM sys.databases WHERE database_id = 1 AND compatibility_level = (SELECT compatibility_level FROM sys.databases WHERE database_id = db_id())",
            DisplayKey.get("Java.Database.SQLCompatibilityLevelMismatch")));
    dbStartupCheckList.add(new DBStartupSQLCheck("SELECT 1 WHERE @@LOCK_TIMEOUT = -1",
            DisplayKey.get("Java.Database.SQLServerJDBCUrlLockTimeoutOverridden")));
    dbStartupCheckList.add(new DBStartupSQLCheck("SELECT 1 WHERE DB_NAME() <> 'master' AND DB_NAME() <> 'model ' AND DB_NAME() <> 'msdb' AND DB_NAME() <> 'tempdb'",
            DisplayKey.get("Java.Database.SQLServerCannotBeSystemDatabase")));



    // Startup check to ensure that global IDs are fully converted to bigints.
    String sql = "SELECT CASE WHEN (SELECT COUNT(*) FROM INFORMATION_SCHEMA.COLUMNS " +
                "WHERE DATA_TYPE = 'int' AND COLUMN_NAME = 'ID' AND TABLE_NAME LIKE '" +
                SchemaConstants.getConstants().getTablePrefix() +
                "%' AND TABLE_NAME NOT LIKE '" + SchemaConstants.getConstants().getTypeListTablePrefix() +
                 "%' AND TABLE_NAME NOT LIKE '" + SchemaConstants.getConstants().getShadowTablePrefix() +
                 "%' AND TABLE_NAME NOT LIKE '" + SchemaConstants.getConstants().getShadowTypeListTablePrefix() +
                 "%' AND TABLE_NAME NOT LIKE '" + SchemaConstants.getConstants().getShadowExtensionTablePrefix() +
                 "%') > 0 THEN 0 ELSE 1 END";

    dbStartupCheckList.add(new DBStartupSQLCheck(sql,
        "SQL Server database has not yet been converted to using bigints and datetime2 datatype."));

    return dbStartupCheckList.toArray(new DBStartupSQLCheck[ dbStartupCheckList.size()]);
  }

  @Override
  public DatabaseParametersSupport getDatabaseParametersSupport() {
    // A new parameters support object is created on each call.
    return new MicrosoftDatabaseParametersSupport();
  }

  @Override
  public String getStandardDeviationAggregateName() {
    return "STDEV";
  }

  /**
   * Holds one supported server version: a major prefix ending in "." and a minimum build number
   * kept as text and parsed when compared.
   */
  private class SupportedDBAndDriverVersions {
    private String supportedDatabaseMajorVersion;
    private String supportedDatabaseMinorVersion;

    private SupportedDBAndDriverVersions(String dbMajorVersion, String dbMinorVersion) {
      supportedDatabaseMajorVersion = dbMajorVersion;
      supportedDatabaseMinorVersion = dbMinorVersion;
    }
  }

  /**
   * Query-layer hooks for SQL Server: LIKE escaping, query chunking, a bind variable limit, and
   * row limits written as TOP (n).
   */
  public static class MSDBQuerySupport extends DBSupport.BaseQuerySupport
  {
    @Override
    public SQLStringBuilderVisitor createSQLStringBuilderVisitor()
    {
      return new MSDBSQLStringBuilderVisitor();
    }

    @Override
    public String escapeForLikeClause( String value, String escapeChar )
    {
      value = super.escapeForLikeClause( value, escapeChar );
      value = StringUtils.replace( value, "^", escapeChar + "^" );
      value = StringUtils.replace( value, "[", escapeChar + "[" );
      value = StringUtils.replace( value, "]", escapeChar + "]" );
      return value;
    }

    @Override
    public boolean doesDBSupportQueryChunking() {
        return true;
    }

    @Override
    public int getMaxNumberOfBindVariables()
    {
      // The upper bound on bind variables in one statement that this support reports to the query
      // layer.
      return 2000 ;
    }

    private static final Pattern STARTS_WITH_SELECT_AND_MAYBE_DISTINCT_OR_ALL
            = Pattern.compile("^select\\s+(/\\*.*?\\*/)?\\s*(distinct\\s|all\\s)?\\s*", Pattern.CASE_INSENSITIVE);

    /**
     * GroupingQuery instances are excluded, and the SQL must start with SELECT, because
     * insertTopClause can only place TOP after a leading SELECT.
     */
    @Override
    public boolean canApplyRowNumLimit(Query query, String countQuerySqlText) {
      // We can't handle GroupingQueries requiring additional processing with "TOP (x)", and we
      // can't handle queries which don't start with SELECT
      return !(query instanceof GroupingQuery) &&
              STARTS_WITH_SELECT_AND_MAYBE_DISTINCT_OR_ALL
                      .matcher(countQuerySqlText)
                      .find();
    }

    @Override
    public String getSelectLimitedByRowCount( String countQuerySqlText, int rowLimit )
    {
      // e.g. rowLimit 10 with "SELECT DISTINCT a FROM t" gives "SELECT DISTINCT TOP (10) a FROM
      // t".
      assert rowLimit > 0;
      String topClause = "TOP (" + Integer.toString(rowLimit) + ") ";

      return insertTopClause(countQuerySqlText, topClause);
    }

    /**
     * Inserts a top clause into a SELECT query. It is assumed that the callers have checked
     * (somehow) that the query can accept a top clause.
     *
     * @param querySqlText a string contained SQL text which begins with a SELECT statement
     * @param topClause the TOP clause, including parentheses (even if trivial), with a trailing space
     *
     * @see #canApplyRowNumLimit
     */
    private String insertTopClause(String querySqlText, String topClause) {
      Matcher matcher = STARTS_WITH_SELECT_AND_MAYBE_DISTINCT_OR_ALL.matcher(querySqlText);

      if(matcher.find()) {
        // Tack the top clause onto the match
        return matcher.replaceFirst(matcher.group() + topClause);
      } else {
        // No SELECT or SELECT DISTINCT or SELECT ALL in the beginning? Use as-is
        return querySqlText;
      }
    }
  }

  /**
   * Override to add collation name to a SELECT statement. Passing in true for the alias parm, creates a
   * SQL statement of "select blah AS alias COLLATE collation".
   */
  @Override
  public String getSelectCollationName(boolean alias)
  {
    // Returns the current language's sort collation only for SELECT aliases (alias true), and only
    // when it is configured and differs from the database or session collation; null means no
    // COLLATE is added.
    String collationName = getSortCollationName(MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage());
    // If the sort collation name is "noCollationConfigured" do not try to add a tag to the SQL statement.  Otherwise
    // the SQL statement would contain :    select blah as blah COLLATE noCollationConfigured
    // This would happen if the jdbc driver is out of date.  We do not want this condition to break the
    // SQL statement and would just like verification tool to catch it.
    if (alias == true && !"noCollationConfigured".equals(collationName) && !collationName.equalsIgnoreCase(getDatabaseOrSessionCollation()) )
    {
      return collationName;
    }
    return null;
  }

  /**
   * Override to add collation name to an 'order by' statement. Passing in false for the alias parm, creates a
   * SQL statement of "order by blah COLLATE collation".
   * 
   */        
  @Override
  public String getOrderCollationName(boolean alias)
  {
    // If the sort collation name is "noCollationConfigured" do not try to add a tag to the SQL statement.  Otherwise
    // the SQL statement would contain :    select blah as blah COLLATE noCollationConfigured
    // This would happen if the jdbc driver is out of date.  We do not want this condition to break the
    // SQL statement and would just like verification tool to catch it.   
    String collationName = getSortCollationName(MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage());
    // Mirror of getSelectCollationName for ORDER BY. A name is returned only when alias is false,
    // so each caller gets a collation for exactly one of the two clause kinds.
    if (alias == false && !"noCollationConfigured".equals(collationName) && !collationName.equalsIgnoreCase(getDatabaseOrSessionCollation()) )
    {
      return collationName;
    }
    return null;
  }

  @Override
  public void setObject(PreparedStatement stmt, int index, Object jdbcValue, GWJdbcType type) throws SQLException
  {
    // CLOB values are bound as plain strings, with VARCHAR as the SQL type for null.
    if (type == GWJdbcType.CLOB)
    {
      if (jdbcValue == null)
      {
        stmt.setNull(index, Types.VARCHAR);
      }
      else
      {
        stmt.setString(index, (String)jdbcValue);
      }
    }
    else if (type.isSpatial())
    {
      // Spatial values are sent as the bytes that MSGeographySerializer produces, and a null uses
      // Types.OTHER. Point versus polygon is chosen by the GWJdbcType, so the value must be the
      // matching SpatialPoint or SpatialPolygon or the cast fails.
      if (jdbcValue == null)
      {
        stmt.setNull(index, Types.OTHER);
      }
      else
      {
        byte[] bytes;
        if (type == GWJdbcType.SPATIAL_POINT)
        {
          bytes = MSGeographySerializer.fromPoint((SpatialPoint)jdbcValue);
        }
        else
        {
          bytes = MSGeographySerializer.fromPolygon((SpatialPolygon)jdbcValue);
        }
        stmt.setBytes(index, bytes);
      }
    }
    else
    {
      super.setObject(stmt, index, jdbcValue, type);
    }
  }

  @Override
  public Object getObject(ResultSet resultSet, int column, GWJdbcType type) throws SQLException
  {
    Object result;

    if (type == GWJdbcType.CLOB)
    {
      // The whole CLOB is read into one String, so the entire text is held in memory.
      result = resultSet.getString(column); //wish there was something that returned the stream, but it doesn't look like it
    }
    else if (type.isSpatial())
    {
      // Reading mirrors setObject: a null byte array maps to null, and any other bytes are decoded
      // as a point or a polygon according to the GWJdbcType.
      byte[] bytes = resultSet.getBytes(column);
      if (bytes == null)
      {
        result = null;
      }
      else if (type == GWJdbcType.SPATIAL_POINT)
      {
        result = MSGeographySerializer.toPoint(bytes);
      }
      else
      {
        result = MSGeographySerializer.toPolygon(bytes);
      }
    }
    else
    {
      result = super.getObject(resultSet, column, type);
    }
    return result;
  }

  @Override
  public String buildMaxExpression(String expr1, String expr2, String... rest)
  {
    StringBuilder buf = new StringBuilder();
    // Builds a row constructor and takes MAX over it, e.g. ("a", "b", "c") gives (SELECT MAX(v)
    // FROM (VALUES (a), (b), (c)) AS value(v)). MAX skips NULLs, so the result is null only when
    // every input is null.
    buf.append("(SELECT MAX(v) FROM (VALUES (").append(expr1).append("), (").append(expr2).append(")");
    for (String expr : rest)
    {
      buf.append(", (").append(expr).append(")");
    }
    buf.append(") AS value(v))");
    return buf.toString();
  }

  @Override
  public SQLDataHolder getDistancePredicateSQL(ProximitySearchData proximitySearchData, String spatialPointExpr) {
    return getDistancePredicateExpression(proximitySearchData, spatialPointExpr);
  }

  /**
   * Builds expr.STDistance(?) divided by the unit's conversion factor, written with toPlainString
   * so no exponent appears in the SQL, and binds the center point as the single parameter through
   * a function literal.
   */
  private SQLDataHolder getDistancePredicateExpression(ProximitySearchData proximitySearchData, String spatialPointExpr) {
    StringBuilder sql = new StringBuilder();

    SpatialPoint center = proximitySearchData.getCenter();

    // Distance to the center point, which is bound as the single parameter, converted to the requested unit.
    sql.append(spatialPointExpr).append(".STDistance(?) / ").append(DistanceUtils.getDistanceConversionFactor(proximitySearchData.getUnitOfDistance()).toPlainString());

    FunctionLiteralValue functionExpression =
            LiteralValues.createFunctionLiteralValue(sql.toString(),
            Collections.singletonList(new ADTValuePair(PLDataTypes.spatialpoint(), center)));
    return QueryExpressionToSQLData.getSQLData(functionExpression);
  }

  @Override
  public void appendSpatialPointCreation(StringBuilder sql, String longitudeColumnName, String latitudeColumnName)
  {
    // geography::Point takes latitude before longitude, so the two column names are appended in
    // the reverse of this method's parameter order.
    sql.append("geography::Point(").append(latitudeColumnName).append(", ").append(longitudeColumnName).append(", ").append(DEFAULT_SRID_WGS84).append(")");
  }

  @Override
  public Pair<Boolean, String> validateSpatialGeometry(String wellKnownText)
  {
    // STIsValid is evaluated on the server through a one-row select, with the text bound as a
    // parameter. The geometry counts as valid only when the returned value is Boolean.TRUE, and
    // the message part of the pair is always null.
    String sql = getSelectConstantFromOneRowSQL("geography::STGeomFromText(?, " + DEFAULT_SRID_WGS84 + ").STIsValid()");
    Object validationResult = validateSpatialGeometry(sql, wellKnownText, GWJdbcType.BIT, false);
    return new Pair<>(validationResult == Boolean.TRUE, null);
  }

  @Override
  public String getMinLongitudeSQL(String spatialColumn)
  {
    // Long and Lat are geography properties, so this and the next three aggregates give the
    // bounding box of a spatial column.
    return "MIN(" + spatialColumn + ".Long)";
  }

  @Override
  public String getMaxLongitudeSQL(String spatialColumn)
  {
    return "MAX(" + spatialColumn + ".Long)";
  }

  @Override
  public String getMinLatitudeSQL(String spatialColumn)
  {
    return "MIN(" + spatialColumn + ".Lat)";
  }

  @Override
  public String getMaxLatitudeSQL(String spatialColumn)
  {
    return "MAX(" + spatialColumn + ".Lat)";
  }

  /**
   * Test spatial point equality
   *
   * @param spatialCol1 First spatial column to test
   * @param spatialCol2 Second spatial column to test
   * @param equals <code>true</code> if checking for equality, and <code>false</code> if checking for inequality
   * @return The SQL predicate to check for equality/inequality
   */
  @Override
  public String getSpatialPointEqualityTest(String spatialCol1, String spatialCol2, boolean equals)
  {
    // Both columns must be non-null for the predicate to be true, e.g. (a, b, false) gives "a IS
    // NOT NULL AND b IS NOT NULL AND (a).STEquals(b) <> 1". A null point is therefore never
    // counted as equal or as unequal.
    return spatialCol1 + " IS NOT NULL AND " + spatialCol2 + " IS NOT NULL AND (" + spatialCol1 + ").STEquals(" + spatialCol2 + ") " + (equals ? "=" : "<>") + " 1";
  }
}
