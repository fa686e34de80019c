/*
 * Adapts the shared database layer to H2 by returning H2-flavoured SQL fragments for types, dates,
 * sequences, row numbers, locking and aggregates, and by binding and reading values through JDBC.
 * Before connections are opened, changeJdbcUrlParameter fills in default URL settings, and
 * getConnectionInitializationStatements repeats the same settings on each connection. initDBStatus
 * reads the collation and can start an H2 TCP server and web console, which ensureDatabaseClosed
 * stops before calling shutdownDB. Spatial points and polygons are stored as well-known text in
 * LONGVARCHAR columns, converted in setObject and parsed back in getObject. The spatial SQL
 * helpers also log that spatial SQL does not work here.
 */
package com.elnovio.pl.system.database.support;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.pl.domain.geodata.util.DistanceUtils;
import com.elnovio.pl.system.database.DBStartupSQLCheck;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.connection.ConnectionInitializationStatement;
import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.spatial.SpatialPolygonAccessor;
import com.elnovio.pl.system.database.datamodel.spatial.SpatialPolygonWKTTransformer;
import com.elnovio.pl.system.database.parameters.DatabaseParametersSupport;
import com.elnovio.pl.system.database.parameters.H2DatabaseParametersSupport;
import com.elnovio.pl.system.database.query.impl.DBQuerySupport;
import com.elnovio.pl.system.database.query.impl.QueryExpressionToSQLData;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.query2.impl.H2SQLStringBuilderVisitor;
import com.elnovio.pl.system.database.query2.impl.SQLStringBuilderVisitor;
import com.elnovio.pl.system.database.spatial.ProximitySearchData;
import com.elnovio.pl.system.database.sql.FunctionLiteralValue;
import com.elnovio.pl.system.database.sql.builder.LiteralValues;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.database.DatePart;
import gw.api.database.spatial.SpatialObject;
import gw.api.database.spatial.SpatialPoint;
import gw.api.database.spatial.SpatialPolygon;
import gw.api.locale.DisplayKey;
import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.h2.tools.Server;

/**
 * The H2 implementation of DBSupport.
 */
public class H2Support extends DBSupport {
    public static final String VARCHAR_TYPE = "VARCHAR";
    public static final String TEXT_TYPE = "LONGVARCHAR";
    public static final String BLOB_TYPE = "BLOB";
    public static final String BIGINT_TYPE = "BIGINT";
    public static final String INTEGER_TYPE = "INTEGER";
    public static final String DATETIME_TYPE = "TIMESTAMP";
    public static final String BIT_TYPE = "BOOLEAN";
    public static final String DECIMAL_TYPE = "DECIMAL";

    /**
     * System property names and default ports used only when initDBStatus starts the optional
     * servers; the port properties are read there through getServerPort.
     */
    public static final String SYSTEM_PROPERTY_ENABLE_TCP_AND_WEB_SERVERS = "h2.enableTcpAndWebServers";
    public static final String SYSTEM_PROPERTY_TCP_SERVER_PORT = "h2.tcpServerPort";
    public static final String SYSTEM_PROPERTY_WEB_SERVER_PORT = "h2.webServerPort";
    public static final int DEFAULT_TCP_SERVER_PORT = 9191;
    public static final int DEFAULT_WEB_SERVER_PORT = 9090;

    /**
     * A single query-support instance, created with the object and returned on every
     * getQuerySupport call.
     */
    private DBQuerySupport _dbQuerySupport = new H2DBQuerySupport();

    /**
     * The major prefix and the minor number are kept apart so validateDatabaseAndDriverVersions
     * can find the prefix in the reported version and compare the number after it numerically.
     */
    private static final String SUPPORTED_DATABASE_MAJOR_VERSION = "1.4.";
    private static final String SUPPORTED_DATABASE_MINOR_VERSION = "197";
    private static final String SUPPORTED_DRIVER_NAME = "H2 JDBC Driver";
    private static final String SUPPORTED_DRIVER_VERSION = "1.4.197 (2018-03-18)";

    /**
     * Boolean.getBoolean makes this true only when the system property is set to "true", ignoring
     * case; it is read once in the constructor.
     */
    private boolean enableTcpAndWebServers;
    /**
     * Both servers stay null until initDBStatus starts them, and stay null if starting fails;
     * shutdownServers skips null entries.
     */
    private Server tcpServer;
    private Server webServer;

    public H2Support() {
        // Spatial SQL does not work with H2
        PLLoggerCategory.SERVER_DATABASE.warn(DisplayKey.get("Java.Database.Spatial.H2.DoesNotWork"));

        enableTcpAndWebServers = Boolean.getBoolean(SYSTEM_PROPERTY_ENABLE_TCP_AND_WEB_SERVERS);
    }

    @Override
    public int getObjectNameMaxLength() {
        return 128;
    }

    @Override
    public String getModuleName() {
        // A module name is given only while tests are running; otherwise the caller gets null.
        return InitTab.isRunningTests() ? Version.getAppName() : null;
    }

    @Override
    public void initDBStatus() {
        // The collation is read from H2's settings table on every call, before and independent of
        // the optional server startup.
        _databaseCollation = DatabaseDependencies.getDatabaseAccessor().selectString("SELECT VALUE FROM INFORMATION_SCHEMA.SETTINGS WHERE NAME = 'COLLATION'");

        if (enableTcpAndWebServers) {
            String tcpServerPort = getServerPort(SYSTEM_PROPERTY_TCP_SERVER_PORT, DEFAULT_TCP_SERVER_PORT);
            String webServerPort = getServerPort(SYSTEM_PROPERTY_WEB_SERVER_PORT, DEFAULT_WEB_SERVER_PORT);

            try {
                // The allow-others flags let hosts other than the local one connect. A start
                // failure is logged at info and does not stop initialization, so one server can
                // run without the other.
                tcpServer = Server.createTcpServer("-tcp", "-tcpAllowOthers", "-tcpPort", tcpServerPort).start();
                PLLoggerCategory.SERVER_DATABASE.info("Started H2 TCP Server. Use connection string 'jdbc:h2:{}/<db_type>:<db_name>;IFEXISTS=TRUE' to connect from an external SQL Client.", tcpServer.getURL());
            } catch (SQLException e) {
                PLLoggerCategory.SERVER_DATABASE.info("### Unable to start H2 TCP Server on port - " + tcpServerPort, e);
            }

            try {
                webServer = Server.createWebServer("-web", "-webAllowOthers", "-webPort", webServerPort).start();
                PLLoggerCategory.SERVER_DATABASE.info("Started H2 Web Server. To access, navigate to {} in a web browser.", webServer.getURL());
            } catch (SQLException e) {
                PLLoggerCategory.SERVER_DATABASE.info("### Unable to start H2 Web Server on port - " + webServerPort, e);
            }
        }
    }

    private String getServerPort(String systemParam, int defaultValue) {
        // Starts from the default, so a missing property or one that fails to parse both return
        // the default. For example "-Dh2.tcpServerPort=abc" logs the bad value and returns "9191".
        int serverPort = defaultValue;
        String specifiedServerPort = null;
        try {
            specifiedServerPort = System.getProperty(systemParam);
            if (specifiedServerPort != null) {
                serverPort = Integer.parseInt(specifiedServerPort);
            }
        } catch (NumberFormatException e) {
            PLLoggerCategory.SERVER_DATABASE.info("Invalid port '{}' specified for '-D{}'. Switching to default port - {}.", specifiedServerPort, systemParam, defaultValue);
        }
        // Returned as a string because the H2 server arguments are all strings.
        return String.valueOf(serverPort);
    }

    private void shutdownServers() {
        // Failures to stop a server are logged, not thrown
        for (Server server : Arrays.asList(tcpServer, webServer)) {
            if (server != null) {
                // The status text is read before shutdown so the failure message can still
                // describe the server.
                String serverDescription = server.getStatus();
                try {
                    server.shutdown();
                } catch (Exception e) {
                    String errorMessage = String.format("### Unable to stop H2 %s", serverDescription);
                    PLLoggerCategory.SERVER_DATABASE.warn(errorMessage, e);
                }
            }
        }
    }

    @Override
    public String getNVLExpression(String expression, int replacementValue) {
        return "IFNULL(" + expression + ", " + replacementValue + ")";
    }

    @Override
    public String getBigCountFunction() {
        return "COUNT";
    }

    @Override
    public boolean needsUniquePartitionIDs() {
        return false;
    }

    /**
     * This method sets up all of the extra parameters needed for H2 in the JDBC URL.
     * If "mode" is specified, it has to be Oracle or MSSQLServer; otherwise Oracle mode is used.
     * cache_size sets the size of the cache for H2.
     * db_close_delay is set to -1 to prevent the database from being closed
     * when the last connection closes.
     */
    @Override
    public String changeJdbcUrlParameter(String origUrl) {
        // Every check lowercases the URL, so user-given settings in any case are kept and only
        // missing ones are appended. For example "jdbc:h2:mem:x" becomes
        // "jdbc:h2:mem:x;MODE=Oracle;CACHE_SIZE=131072;DB_CLOSE_DELAY=-1;LOCK_TIMEOUT=10000", plus
        // ";MVCC=FALSE" when the H2 build is below 200.
        if (!origUrl.toLowerCase().contains("mode")) {
            origUrl += ";MODE=Oracle";
        } else {
            // If "mode" is specified for H2 then it can only be "Oracle" or "MSSQLServer"
            if (!origUrl.toLowerCase().contains("mode=oracle") && !origUrl.toLowerCase().contains("mode=mssqlserver")) {
                // Any other mode fails startup with a message that includes the URL as given.
                throw new UserDisplayableException("If H2 MODE is specified in the URL, it must be MODE=Oracle or MODE=MSSQLServer.  URL specified was: " + origUrl);
            }
        }

        if (!origUrl.toLowerCase().contains("cache_size")) {
            origUrl += ";CACHE_SIZE=131072"; // 128Mb
        }

        if (!origUrl.toLowerCase().contains("db_close_delay")) {
            origUrl += ";DB_CLOSE_DELAY=-1"; // -1 = never close automatically
        }

        if (!origUrl.toLowerCase().contains("lock_timeout")) {
            // H2 counts lock timeouts in milliseconds, so a waiting lock gives up after 10
            // seconds; getSetNoWaitSQL shortens this to 1 second.
            origUrl += ";LOCK_TIMEOUT=10000"; //Set lock_timeout to 10000;
        }

        // H2 1.4.200 dropped the MVCC setting (its MVStore is always multi-version) and refuses it.
        if (!origUrl.toLowerCase().contains("mvcc") && org.h2.engine.Constants.BUILD_ID < 200) {
            origUrl += ";MVCC=FALSE";
        }

        return origUrl;
    }

    @Override
    public boolean supportsUnicodeData() {
        return true;
    }

    @Override
    public String getNextSequenceValue(String sequenceName) {
        return sequenceName + ".nextval";
    }

    @Override
    public Integer getLastSequenceValue(SourceColumn column) {
        // currval gives the value last drawn from the column's sequence, so this has a value only
        // after a nextval from getNextSequenceValue.
        String sql = "SELECT " + column.getSequence().getName() + ".currval";
        return DatabaseDependencies.getDatabaseAccessor().selectInteger(sql);
    }

    @Override
    public String getConcatenationSQL(String value1, String value2) {
        return value1 + " || " + value2;
    }

    @Override
    public String getSelectConstantFromOneRowSQL(String selectColumn) {
        return "SELECT " + selectColumn;
    }

    @Override
    public String getCurrentTimestampExpressionSQL() {
        return "NOW()";
    }

    @Override
    public String getBlobConstantForTesting() {
        return "'61736466'";
    }

    @Override
    public String getSQLType(IDataType adt) {
        // Maps the persistent JDBC type to an H2 column type. For example a VARCHAR of length 60
        // gives "VARCHAR(60)", and a decimal-based DECIMAL with precision 10 and scale 2 gives
        // "DECIMAL(10,2)".
        switch (adt.asPersistentDataType().getJdbcType()) {
            case VARCHAR:
                return VARCHAR_TYPE + '(' + adt.asPersistentDataType().getLength() + ')';
            case BIT:
                return BIT_TYPE;
            case DECIMAL:
                if (adt.asPersistentDataType().isDecimalBased()) {
                    return DECIMAL_TYPE + '(' + adt.asPersistentDataType().getPrecision() + ',' + adt.asPersistentDataType().getScale() + ')';
                } else {
                    return DECIMAL_TYPE;
                }
            case INTEGER:
                return INTEGER_TYPE;
            case BIGINT:
                return BIGINT_TYPE;
            case TIMESTAMP:
                return DATETIME_TYPE;
            case CLOB:
                return TEXT_TYPE;
            case BLOB:
                return BLOB_TYPE;
            // Spatial values get the same text column type as CLOB, matching the well-known text
            // written by setObject.
            case SPATIAL_POINT:
            case SPATIAL_POLYGON:
                return TEXT_TYPE;
            default:
                // With assertions disabled, an unmapped type falls through and returns null.
                assert false : "Unknown JDBC type: " + adt.asPersistentDataType().getJdbcType();
        }
        return null;
    }

    @Override
    public String getColumnNullString(DBColumn dbColumn) {
        // Identity columns are always declared NOT NULL, whatever the base class would return; H2
        // reports no identity support in supportsIdentity.
        if (dbColumn.isIdentity()) {
            return " NOT NULL ";
        }
        return super.getColumnNullString(dbColumn);
    }

    @Override
    public boolean supportsIdentity() {
        return false;
    }

    @Override
    public String getEnableIdentityInsertSQL(String tableName, boolean enable) {
        return "SET IDENTITY_INSERT " + tableName + (enable ? " ON" : " OFF");
    }

    @Override
    public String getRowNumberingSQL(String tableName, String rowNumberColumn) {
        // Each row gets the ROWNUM value H2 assigns while scanning the table in the UPDATE.
        return "UPDATE " + tableName + " SET " + rowNumberColumn + " = " + getRowNumFunction("");
    }

    @Override
    public String getRowNumFunction(String orderByColumn) {
        return "CAST(ROWNUM() AS BIGINT)"; // orderByColumn is ignored
    }

    @Override
    public boolean startExprBeforeEndExprInDateDiffSQL() {
        // True because every DATEDIFF below takes the start before the end, so a later end gives a
        // positive result; for example 10:00:00 to 10:00:30 gives 30 in getDiffInSecsSQL.
        return true;
    }

    @Override
    public String getDiffInSecsSQL(String startExpr, String endExpr) {
        return "DATEDIFF('SECOND', " + startExpr + ", " + endExpr + ") ";
    }

    @Override
    public String getDiffInMillisecsSQL(String startExpr, String endExpr) {
        return "DATEDIFF('MILLISECOND', " + startExpr + ", " + endExpr + ") ";
    }

    @Override
    public String getDiffInHoursSQL(String startExpression, String endExpression) {
      return "DATEDIFF('HOUR', " + startExpression + ", " + endExpression + ") ";
    }

    @Override
    public String getDiffInDaysSQL(String startExpr, String endExpr) {
        return "DATEDIFF('DAY', " + startExpr + ", " + endExpr + ") ";
    }

    @Override
    public String getAddDaysToColumnSQL(String columnName, long numDays) {
        return "DATEADD('DAY', " + numDays + ", " + columnName + ") ";
    }

    @Override
    public String getAddDaysToColumnSQL(String columnName, String numDaysExpression) {
        // The day-count expression is wrapped in parentheses so it is evaluated as one value
        // before it is used as the DATEADD amount.
        return "DATEADD('DAY', (" + numDaysExpression + "), " + columnName + ") ";
    }

    /**
     * Retrieve a date (without time) from the specified timestamp expression
     */
    @Override
    public String getDateFromTimestampSQL(String timestampExpr) {
        return "TRUNC(" + timestampExpr + ")";
    }

    // Returns a date/time Sql string with format of date/time string
    // yyyy.mm.dd
    @Override
    public String getFormatDateSQL(String timestampExpr) {
        return "FORMATDATETIME(" + timestampExpr + ", 'yyyy.MM.dd')";
    }

    // Returns the one base day of week based on Sunday. Sunday is one, Monday is two, ..., Saturday is seven;
    @Override
    public String getDayOfWeekSQL(String timestampExpr) {
        return "DAY_OF_WEEK(" + timestampExpr + ")";
    }
    
    @Override
    public String getDayOfMonthSQL(String timestampExpr) {
        return "DAY_OF_MONTH(" + timestampExpr + ")";
    }
    

    /**
     * Maps the date part to the matching H2 function applied to the timestamp expression.
     */
    @Override
    public String getDatePart(DatePart datePart, String timestampExpr) {
        // The function name is chosen from the date part, and the expression is then appended in
        // parentheses. A part with no case gets no name, so only "(expr)" is returned.
        StringBuilder sql = new StringBuilder();

        switch (datePart) {
            case YEAR:
                sql.append("YEAR");
                break;
            case MONTH:
                sql.append("MONTH");
                break;
            case DAY_OF_MONTH:
                sql.append("DAY_OF_MONTH");
                break;
            case DAY_OF_WEEK:
                sql.append("DAY_OF_WEEK");
                break;
            case HOUR:
                sql.append("HOUR");
                break;
            case MINUTE:
                sql.append("MINUTE");
                break;
            case SECOND:
                sql.append("SECOND");
                break;
            default:
                break;
        }

        sql.append("(").append(timestampExpr).append(")");

        // For the day of the week, shift the numbering so that Monday is 1 and Sunday is 7
        if (datePart.equals(DatePart.DAY_OF_WEEK)) {
            // H2 counts Sunday as 1, as getDayOfWeekSQL notes. Sunday gives MOD(1 + 5, 7) + 1 = 7,
            // and Monday gives MOD(2 + 5, 7) + 1 = 1.
            return "MOD(" + sql.toString() + " + 5, 7 ) + 1";
        } else {
            return sql.toString();
        }
    }

    @Override
    protected void addForUpdateClause(StringBuilder sql, boolean noWait) {
        // FOR UPDATE is always emitted the same way; a no-wait lock comes from the session timeout
        // set by getSetNoWaitSQL.
        sql.append(" FOR UPDATE "); // noWait is ignored
    }

    /**
     * H2 has no NOWAIT; a short lock timeout is used instead.
     */
    @Override
    public String getSetNoWaitSQL() {
        return "SET LOCK_TIMEOUT 1000";
    }

    @Override
    public DBQuerySupport getQuerySupport() {
        return _dbQuerySupport;
    }

    @Override
    public List<ConnectionInitializationStatement> getConnectionInitializationStatements(String userName) {
        // Sets the same cache size, close delay and lock timeout as the URL defaults on each new
        // connection; userName does not change the list.
        List<ConnectionInitializationStatement> stmtList = new ArrayList<ConnectionInitializationStatement>();
        stmtList.add(new ConnectionInitializationStatement("SET CACHE_SIZE 131072;", null, "Set cache size"));
        stmtList.add(new ConnectionInitializationStatement("SET DB_CLOSE_DELAY -1;", null, "Set db_close_delay to -1"));
        stmtList.add(new ConnectionInitializationStatement("SET LOCK_TIMEOUT 10000;", null, "Set lock_timeout to 10000"));
        return stmtList;
    }

    @Override
    public boolean validateDatabaseAndDriverVersions(ConnectionPool connPool) {
        // Stays true unless the database version, the driver version or reading the metadata
        // fails. The database and driver checks both run, so each logs its own result.
        boolean valid = true;
        try {
            try (Connection connection = connPool.getConnection()) {
                DatabaseMetaData dbMetaData = connection.getMetaData();
                String dbProductVersion = dbMetaData.getDatabaseProductVersion();

                // E.g. minor 197 from version '1.4.197 (2018-03-18)'
                int startOfDatabaseMinorIdx = dbProductVersion.indexOf(SUPPORTED_DATABASE_MAJOR_VERSION) + SUPPORTED_DATABASE_MAJOR_VERSION.length();
                int endOfH2MinorIdx = dbProductVersion.indexOf(' ', startOfDatabaseMinorIdx);
                int dbMinorVersion = dbProductVersion.contains(SUPPORTED_DATABASE_MAJOR_VERSION)
                        ? Integer.parseInt(dbProductVersion.substring(startOfDatabaseMinorIdx, endOfH2MinorIdx).trim())
                        : -1;

                // Any 1.4.x with a minor of at least 197 passes. A version without the "1.4."
                // prefix gets -1 and counts as unsupported.
                if (dbProductVersion.contains(SUPPORTED_DATABASE_MAJOR_VERSION) && dbMinorVersion >= Integer.parseInt(SUPPORTED_DATABASE_MINOR_VERSION)) {
                    PLLoggerCategory.SERVER_DATABASE.info(PLDependencies.getLanguages().getPropertyInDefaultLocale(DisplayKey.get("Java.Database.SupportedDatabaseVersion", SUPPORTED_DATABASE_MAJOR_VERSION + SUPPORTED_DATABASE_MINOR_VERSION, SUPPORTED_DATABASE_MAJOR_VERSION + dbMinorVersion)));
                } else {
                    String unsupportedDBVerMsg = PLDependencies.getLanguages().getPropertyInDefaultLocale(DisplayKey.get(
                                "Java.Database.UnsupportedDatabaseVersion", dbProductVersion,
                                SUPPORTED_DATABASE_MAJOR_VERSION + SUPPORTED_DATABASE_MINOR_VERSION));
                    
                    // An unsupported version makes the check fail only when the inherited override
                    // check does not accept it.
                    if (!checkForUnsupportedDBOverrides(unsupportedDBVerMsg)) {
                        valid = false;
                    }
                }
                if (!validateDBDriverVersion(SUPPORTED_DRIVER_NAME, SUPPORTED_DRIVER_VERSION, dbMetaData)) {
                    valid = false;
                }
            }
        } catch (SQLException e) {
            // Failing to open a connection or read its metadata is logged and treated as invalid
            // rather than thrown.
            PLLoggerCategory.SERVER_DATABASE.error(PLDependencies.getLanguages().getPropertyInDefaultLocale(DisplayKey.get("Java.Database.CannotGetStateFromConnection")), e);
            valid = false;
        }
        return valid;
    }

    @Override
    public DBStartupSQLCheck[] getDBStartupChecks() {
        // An empty array means no startup SQL checks run for H2.
        return new DBStartupSQLCheck[0];    // Not supported
    }
    
    @Override
    public DatabaseParametersSupport getDatabaseParametersSupport() {
        // A new parameters object is created on each call.
        return new H2DatabaseParametersSupport();
    }
    
    public static class H2DBQuerySupport extends DBSupport.BaseQuerySupport {
        @Override
        public SQLStringBuilderVisitor createSQLStringBuilderVisitor() {
            return new H2SQLStringBuilderVisitor();
        }

        @Override
        public boolean doesDBSupportQueryChunking() {
            return false;
        }

        @Override
        public int getMaxNumberOfBindVariables() {
            return 500;
        }

        @Override
        public String getSelectLimitedByRowCount(String countQuerySqlText, int rowLimit) {
            // The row limit is not applied; the count query text comes back unchanged.
            return countQuerySqlText;
        }
    }

    /**
     * Stops the H2 servers and shuts down the database.
     */
    @Override
    public void ensureDatabaseClosed() {
        // The servers are stopped before the database, and the shutdown is not graceful, so no
        // checkpoint is written.
        shutdownServers();
        ConnectionPool pool = DatabaseDependencies.getDatabase().getConnectionPool();

        shutdownDB(pool, false);
    }

    @Override
    public void setObject(PreparedStatement stmt, int index, Object jdbcValue, GWJdbcType type) throws SQLException {
        // CLOB values are bound as plain strings, and a null CLOB is bound as a VARCHAR null.
        if (type == GWJdbcType.CLOB) {
            if (jdbcValue == null) {
                stmt.setNull(index, Types.VARCHAR);
            } else {
                stmt.setString(index, (String) jdbcValue);
            }
        } else if (type.isSpatial()) {
            if (jdbcValue == null) {
                stmt.setNull(index, Types.VARCHAR);
            } else {
                String wkt;
                if (type == GWJdbcType.SPATIAL_POLYGON) {
                    // An invalid polygon is rejected before anything is bound, with its well-known
                    // text in the message.
                    if (!((SpatialPolygon) jdbcValue).isValid()) {
                        throw new IllegalArgumentException(DisplayKey.get("Java.Database.Spatial.H2.InvalidPolygon", ((SpatialPolygon) jdbcValue).getWellKnownText()));
                    }
                    // See com.elnovio.pl.system.database.datamodel.spatial.SpatialPolygonAccessor for details.
                    SpatialPolygon spatialPolygon = (SpatialPolygon) jdbcValue;
                    // A polygon's own well-known text is used when it has one; otherwise the text
                    // is built from its multi-polygon form.
                    wkt = (spatialPolygon.getWellKnownText() != null)
                        ? spatialPolygon.getWellKnownText()
                        : SpatialPolygonWKTTransformer.toWellKnownText(SpatialPolygonAccessor.FRIEND_ACCESS.access().asMultiPolygon(spatialPolygon));
                } else {
                    wkt = ((SpatialObject) jdbcValue).getWellKnownText();
                }
                stmt.setString(index, wkt);
            }
        } else {
            super.setObject(stmt, index, jdbcValue, type);
        }
    }

    @Override
    public Object getObject(ResultSet resultSet, int column, GWJdbcType type) throws SQLException {
        Object result;
        if (type == GWJdbcType.CLOB) {
            // CLOB columns are read back as strings, matching how setObject writes them.
            result = resultSet.getString(column);
        } else if (type.isSpatial()) {
            String data = resultSet.getString(column);
            if (data == null) {
                result = null;
            } else {
                // A spatial point is parsed from the text, and any other spatial type is built as
                // a polygon from it. A null column stays null.
                result = type == GWJdbcType.SPATIAL_POINT ? SpatialPoint.parse(data) : new SpatialPolygon(data);
            }
        } else {
            result = super.getObject(resultSet, column, type);
        }
        return result;
    }

    @Override
    public String getStandardDeviationAggregateName() {
        return "STDDEV_POP";
    }

    public static void shutdownDB(ConnectionPool pool, boolean graceful) {
        // Disconnecting first releases the pooled connections, so the statements below run on a
        // connection taken after that.
        pool.disconnectFromDatabase();

        try (Connection connection = pool.getConnection();
             Statement st = connection.createStatement()) {
            // Set db_close_delay back to zero so that closing the last connection
            // closes the database and leaves no file open.
            st.execute("SET DB_CLOSE_DELAY 0");
            if (graceful) {
                // Write pending changes to the database file
                st.execute("CHECKPOINT");
                // Flush the log synchronously
                st.execute("SET LOG 2");
            } else {
                // Lower the log level for a fast shutdown
                st.execute("SET LOG 0");
            }
        } catch (SQLException e) {
            // SQL failures are wrapped unchecked, so the second disconnect is skipped when a
            // setting fails.
            throw new RuntimeException(e);
        }

        // close the connection
        pool.disconnectFromDatabase();
    }

    private SQLDataHolder getDistancePredicateExpression(ProximitySearchData proximitySearchData, String spatialPointExpr) {
        // Spatial SQL does not work with H2
        PLLoggerCategory.SERVER_DATABASE.warn(DisplayKey.get("Java.Database.Spatial.H2.DoesNotWork"));

        // Builds ST_DISTANCE(point, latitude, longitude) with the center's latitude before its
        // longitude, then divides by the number of millimeters in one unit from DistanceUtils.
        String distanceFunctionName = "ST_DISTANCE";

        StringBuilder sql = new StringBuilder();
        sql.append(distanceFunctionName).append("(").append(spatialPointExpr);
        SpatialPoint center = proximitySearchData.getCenter();
        sql.append(", ").append(center.getLatitude()).append(", ").append(center.getLongitude()).append(")");
        // Divide by the length of one unit of distance in millimeters
        sql.append(" / ").append(
                DistanceUtils.getDistanceInMillimeters(new BigDecimal("1"), proximitySearchData.getUnitOfDistance()).toPlainString()
        );

        // The SQL text is wrapped as a function literal and converted to the holder that query
        // code consumes.
        FunctionLiteralValue functionExpression = LiteralValues.createFunctionLiteralValue(sql.toString(), null);

        return QueryExpressionToSQLData.getSQLData(functionExpression);
    }

    @Override
    public SQLDataHolder getDistancePredicateSQL(ProximitySearchData proximitySearchData, String spatialPointExpr) {
        return getDistancePredicateExpression(proximitySearchData, spatialPointExpr);
    }

    @Override
    public void appendSpatialPointCreation(StringBuilder sql, String longitudeColumnName, String latitudeColumnName) {
        // Spatial SQL does not work with H2
        PLLoggerCategory.SERVER_DATABASE.warn(DisplayKey.get("Java.Database.Spatial.H2.DoesNotWork"));

        // Unlike the distance call, the point is built with longitude first and latitude second.
        sql.append("ST_POINT").append("(").append(longitudeColumnName).append(", ").append(latitudeColumnName).append(")");
    }

    @Override
    public Pair<Boolean, String> validateSpatialGeometry(String wellKnownText) {
        // Spatial SQL does not work with H2
        PLLoggerCategory.SERVER_DATABASE.warn(DisplayKey.get("Java.Database.Spatial.H2.DoesNotWork"));

        // Validate it against our own polygon rules
        return new Pair<Boolean, String>(SpatialPolygonAccessor.FRIEND_ACCESS.access().asMultiPolygon(new SpatialPolygon(wellKnownText)).isValid(), null);
    }

    @Override
    public String getMinLongitudeSQL(String spatialColumn) {
        // These four aggregates give the bounding range of a spatial column by applying MIN or MAX
        // to the longitude or latitude of each value.
        return "MIN(ST_LONGITUDE(" + spatialColumn + "))";
    }

    @Override
    public String getMaxLongitudeSQL(String spatialColumn) {
        return "MAX(ST_LONGITUDE(" + spatialColumn + "))";
    }

    @Override
    public String getMinLatitudeSQL(String spatialColumn) {
        return "MIN(ST_LATITUDE(" + spatialColumn + "))";
    }

    @Override
    public String getMaxLatitudeSQL(String spatialColumn) {
        return "MAX(ST_LATITUDE(" + spatialColumn + "))";
    }

    @Override
    public String getSpatialPointEqualityTest(String spatialCol1, String spatialCol2, boolean equals) {
      // Both null checks come first, so a row where either column is null matches neither the
      // equal nor the not-equal form; for example "a IS NOT NULL AND b IS NOT NULL AND a <> b".
      return spatialCol1 + " IS NOT NULL AND "
              + spatialCol2 + " IS NOT NULL AND "
              + spatialCol1 + (equals ? " = " : " <> ") + spatialCol2;
    }

}
