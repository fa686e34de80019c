package com.elnovio.pl.system.database.support;

import com.google.common.collect.Lists;
import com.google.gdata.util.common.base.Pair;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.system.database.DBStartupSQLCheck;
import com.elnovio.pl.system.database.DBSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.StandardDatabase;
import com.elnovio.pl.system.database.awr.DBAWRSupport;
import com.elnovio.pl.system.database.awr.OracleAWRSupport;
import com.elnovio.pl.system.database.connection.ConnectionInitializationStatement;
import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.outline.DBOutlineSupport;
import com.elnovio.pl.system.database.outline.OracleOutlineSupport;
import com.elnovio.pl.system.database.parameters.DatabaseParametersSupport;
import com.elnovio.pl.system.database.parameters.OracleDatabaseParametersSupport;
import com.elnovio.pl.system.database.query.impl.DBQuerySupport;
import com.elnovio.pl.system.database.query.impl.QueryExpressionToSQLData;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.query2.impl.OracleSQLStringBuilderVisitor;
import com.elnovio.pl.system.database.query2.impl.SQLStringBuilderVisitor;
import com.elnovio.pl.system.database.spatial.ProximitySearchData;
import com.elnovio.pl.system.database.sql.QueryFunction;
import com.elnovio.pl.system.database.sql.builder.LiteralValues;
import com.elnovio.pl.system.database.sql.builder.NonLiteralValues;
import com.elnovio.pl.system.database.statspack.DBStatspackSupport;
import com.elnovio.pl.system.database.statspack.OracleStatspackSupport;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.system.server.config.database.OracleSettingsXMLNode;

import entity.SystemParameter;

import gw.api.database.DatePart;
import gw.api.database.spatial.SpatialPoint;
import gw.api.database.spatial.SpatialPolygon;
import gw.api.locale.DisplayKey;
import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;

import java.io.StringReader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Struct;
import java.sql.Types;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Defines the subclass of {@link DBSupport} specific to Oracle.
 */
public class OracleSupport extends DBSupport
{
  private static final String VARCHAR_TYPE = "VARCHAR2";
  private static final String NVARCHAR_TYPE = "NVARCHAR2";
  private static final String NUMBER_TYPE = "NUMBER";
  private static final String BIT_TYPE = "CHAR(1)";
  private static final String DATETIME_TYPE = "TIMESTAMP";
  public static final String DECIMAL_TYPE = "DECIMAL";
  public static final String CLOB_TYPE = "CLOB";
  public static final String BLOB_TYPE = "BLOB";
  private static final String NLS_LENGTH_SEMANTICS_STARTUP_CHECK_SQL = "SELECT  1 FROM NLS_DATABASE_PARAMETERS DBPARMS, NLS_SESSION_PARAMETERS CURRENTPARMS WHERE DBPARMS.PARAMETER = 'NLS_CHARACTERSET' AND CURRENTPARMS.PARAMETER = 'NLS_LENGTH_SEMANTICS' AND ((DBPARMS.VALUE IN ('AL32UTF8','UTF8') AND (CURRENTPARMS.VALUE = 'CHAR')) OR (DBPARMS.VALUE NOT  IN ('AL32UTF8','UTF8') AND (CURRENTPARMS.VALUE = 'BYTE')))";
  private static final String CURSOR_SHARING_STARTUP_CHECK_SQL = "SELECT 1 FROM v$parameter2 WHERE name='cursor_sharing' and value='EXACT'";
  private static final String NLS_COMP_STARTUP_CHECK = "SELECT  1 FROM NLS_SESSION_PARAMETERS WHERE PARAMETER = 'NLS_COMP' AND VALUE = 'BINARY'";
  private static final String LONG_MODULE_ACTION_STARTUP_CHECK = "SELECT 1 FROM V$PARAMETER WHERE NAME = 'long_module_action' AND VALUE = 'TRUE'";
  /**
   * Limits for the client identifier, action and module values set on the session.
   */
  private static final int MAX_LENGTH_CLIENT_ID = 64;
  private static final int MAX_LENGTH_ACTION_NAME = 64;
  private static final int MAX_LENGTH_MODULE_NAME = 64;

  private DBQuerySupport _dbQuerySupport;
  private OracleOutlineSupport _outlineSupport = new OracleOutlineSupport();

  private static final String SUPPORTED_DATABASE_PRODUCT_VERSION = "12.2.0.1";
  private static final int SUPPORTED_DATABASE_MAJOR_VERSION = 12;
  private static final int SUPPORTED_DATABASE_MAJOR_VERSION_2 = 19;
  private static final int SUPPORTED_DATABASE_MINOR_VERSION = 2;
  private static final String SUPPORTED_DATABASE_MINOR_VERSION_2 = "x";
  private static final String SUPPORTED_DRIVER_NAME = "Oracle JDBC Driver";
  private static final String SUPPORTED_DRIVER_VERSION = "19.3.0.0.0";
  /**
   * Used as NLS_SORT only in dev mode, when no collation is configured for the default language.
   */
  private static final String DEFAULT_SORT_COLLATION = "BINARY_CI";

  public static final int DEFAULT_WGS84_SRID_EPSG_4326 = 4326;

  public static final String GEOMETRY_TYPE = "SDO_GEOMETRY";

  /**
   * DBParametersSupport object.
   */
  private OracleDatabaseParametersSupport _oracleDatabaseParametersSupport = null;

  /**
   * Oracle AWR support.
   */
  private OracleAWRSupport _oracleAWRSupport = null;

  /**
   * moduleName to set to $module() in v$session
   */
  private String _moduleName = null;

  /**
   * The SID of the database for the instance executing the code (this <i>not</i> the service name, and is only one
   * component in a RAC database).
   */
  private String _sid;

  private boolean  _indexFastFullScanEnabled;
  private boolean  _indexSkipScanEnabled;
  private String   _optimizerCostBasedTransformationEnabled;
  private boolean  _hashJoinEnabled;
  private boolean  _sortMergeJoinEnabled;
  private String   _alwaysSemiJoinNested;
  private boolean  _indexJoinEnabled;
  private boolean  _btreeBitmapConversion;
  private String   _resourceManagerPlan;
  private String   _resourceManagerGroup;
  private String   _enableQueryRewrite;
  private String   _queryRewriteIntegrity;
  private String   _disableOracleFix8893626;

  /**
   * Type names as the data dictionary reports them, which differ from the DDL names above. DECIMAL
   * reads back as NUMBER, BIT as CHAR, and TIMESTAMP as TIMESTAMP(6).
   */
  public static class UserTabColumnTypes
  {
    static final String VARCHAR_TYPE = "VARCHAR2";
    static final String NUMBER_TYPE = "NUMBER";
    static final String DECIMAL_TYPE = "NUMBER";
    static final String BIT_TYPE = "CHAR";
    static final String TIMESTAMP6_TYPE = "TIMESTAMP(6)";
    static final String TEXT_TYPE = "CLOB";
    static final String BLOB_TYPE = "BLOB";
    static final String ROWID_TYPE = "ROWID";
    static final String LONG_TYPE = "LONG";
    static final String GEOMETRY_TYPE = "SDO_GEOMETRY";
  }
  
  /**
   * Default denormalization function.
   */
  private String  _searchDenormFunction = "LOWER";
  
  /**
   * day of week which corresponds to the value '1' given by the
   * TO_CHAR(date,'D') function within Oracle.
   */
  private int _mondayDayOfWeek;

  /**
   * Sole constructor, called by superclass factory method.
   */
  public OracleSupport()
  {
    _dbQuerySupport = new OracleDBQuerySupport();
    // This may be "noCollationConfigured"; that case is handled in
    // getConnectionInitializationStatements().
    _databaseCollation = getSortCollationName(MetadataDependencies.getLocaleFactory().getDefaultLanguage());
  }

  /**
   * This is the SID of the database for the instance executing the code (this <i>not</i> the service name, and is only
   * one component in a RAC database).
   */
  private String getSid() {
    if (_sid == null) {
      // If V$INSTANCE does not return exactly one row, _sid stays null and the query runs again on
      // the next call.
      List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[] {GWJdbcType.VARCHAR}, "SELECT instance_name FROM V$INSTANCE");
      if(results.size() == 1) {
        Object[] row = results.get(0);
        _sid = (String)row[0];
      }
    }
    return _sid;
  }

  /**
   *
   * @return max length of objects in database
   */
  @Override
  public int getObjectNameMaxLength(){
    return 128;
  }


  /**
   *
   * @return the module name
   */
  @Override
  public String getModuleName() {
    return _moduleName;
  }


  /**
   * Initialize states of this DBSupport. These states are copied from v$parameter2 for faster retrieval in query
   * optimization and the states are initialized at startup time. So database parameter changes will require AppServer 
   * restart for those changes to take effect.
   */
  @Override
  public void initDBStatus() {
    super.initDBStatus();
    setSearchDenormFunction(getOraDenormFunctionNameFromSystemsParameter());
    setMondayDayOfWeek();
    _indexFastFullScanEnabled = getv$parameter2BooleanSetting("_fast_full_scan_enabled");
    _indexSkipScanEnabled = getv$parameter2BooleanSetting("_optimizer_skip_scan_enabled");
    // Values are read once at startup. Later changes to database parameters take effect only after
    // a restart.
    _optimizerCostBasedTransformationEnabled = getv$parameter2StringValue("_optimizer_cost_based_transformation", "LINEAR");
    _hashJoinEnabled = getv$parameter2BooleanSetting("_hash_join_enabled");
    _sortMergeJoinEnabled = getv$parameter2BooleanSetting("_optimizer_sortmerge_join_enabled");
    _alwaysSemiJoinNested = getv$parameter2StringValue("_always_semi_join", "choose");
    _indexJoinEnabled = getv$parameter2BooleanSetting("_index_join_enabled");
    _btreeBitmapConversion = getv$parameter2BooleanSetting("_b_tree_bitmap_plans");
    _enableQueryRewrite = getv$parameter2StringValue("query_rewrite_enabled", "true");
    _queryRewriteIntegrity = getv$parameter2StringValue("query_rewrite_integrity", "enforced");
    _resourceManagerPlan = getv$parameter2StringValue("resource_manager_plan", "NULL");
    // Must run after _resourceManagerPlan is assigned, because getRsrcGroupValue() reads it
    // through getResourceManagerPlan().
    _resourceManagerGroup = getRsrcGroupValue();
    _disableOracleFix8893626 = getv$parameter2StringValue("_fix_control","8893626:ON","8893626:OFF");
  }
  
  private String getOraDenormFunctionNameFromSystemsParameter() {
    SystemParameter systemParameter = ((StandardDatabase) DatabaseDependencies.getDatabase()).getSystemParameter("DatabaseSearchFunction");
    // A missing parameter row and a row with a null value both fall back to "LOWER".
    return systemParameter == null ? "LOWER" : systemParameter.getValue() == null ? "LOWER" : systemParameter.getValue();
  }
  
  private boolean getv$parameter2BooleanSetting(String paramName) {
    // A missing parameter counts as enabled. Boolean.valueOf accepts "true" in any case, so every
    // other stored value, including "FALSE", gives false.
    String val = getv$parameter2StringValue(paramName, "true");
    return Boolean.valueOf(val);
  }

  @Override
  public boolean needsUniquePartitionIDs() {
    return false;
  }

  @Override
  public String getNVLExpression(String expression, int replacementValue) {
    return "NVL(" + expression + ", " + replacementValue + ")";
  }
  
  @Override
  public String getBigCountFunction() {
    return "COUNT";
  }
  
  /**
   * Returns assumedDefault unless exactly one row matches. The stored value is returned as is and
   * may be null.
   */
  public String getv$parameter2StringValue(String paramName, String assumedDefault){
    List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.VARCHAR}, 
                     "SELECT value FROM v$parameter2 WHERE name = '" + paramName + "'");
    if(results.size() == 1) {
      Object[] row = results.get(0);
      return (String)row[0];
    }
    // If we can't determine any value for the parameter, attempt to provide a reasonable default.
    //
    return assumedDefault;
        
  }

  /**
   * Returns desiredValue only when exactly one v$parameter2 row has that name and contains
   * desiredValue as a substring. Zero or several matching rows yield assumedDefault.
   */
  public String getv$parameter2StringValue(String paramName, String assumedDefault, String desiredValue){
    int result = DatabaseDependencies.getDatabaseAccessor().selectInteger(
        "SELECT count(1) FROM v$parameter2 WHERE name = '" + paramName + "' AND value LIKE '%" + desiredValue + "%'");
    if(result == 1) {
      return desiredValue;
    } 
    // If we can't determine any value for the parameter, attempt to provide a reasonable default.
    //
    return assumedDefault;
        
  }
  
  
  /**
   *  If the parameter dbResourceMgrCancelSql is specified in the oracleSettings we will perform the following
   *  checks
   *      1 - Ensure the Oracle Resource Manager Plan is set correctly in the initialisation values
   *      2 - Determine if Consumer Group is enabled in the environment
   *      3 - Determine the user running the current GW server session
   *      4 - Determine the initial resource manager group for that user
   *      5 - Determine if the session needs to switch resource management consumer groups during the lifetime
   *          of the server
   *       
   */ 
  public String getRsrcGroupValue(){
    OracleSettingsXMLNode oracleSettings = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getOracleSettings();
    String resourceManagerGroupName = oracleSettings == null ? null : oracleSettings.getDbResourceMgrCancelSql();

    // The empty string is the "not configured" result. Callers get "" both when the setting is
    // absent and when any check below fails.
    if(resourceManagerGroupName == null || resourceManagerGroupName.equalsIgnoreCase("OTHER_GROUPS") || resourceManagerGroupName.isEmpty()) {
      return "";
    } 

    resourceManagerGroupName = resourceManagerGroupName.toUpperCase();
    
    String resourceManagerPlan =  getResourceManagerPlan();
    
    if(resourceManagerPlan == null || resourceManagerPlan.equals("NULL") || resourceManagerPlan.isEmpty()){
      PLLoggerCategory.SERVER_DATABASE.warn("Parameter DbResourceMgrCancelSql is set but the Oracle Resource Manager Plan and/or Consumer Group is not setup properly.");
      return "";
    }
    // Check whether the group is a directive of the plan
    List<Object[]> rsrcGroupPresence = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.VARCHAR}, 
        "SELECT COUNT(1) FROM DBA_RSRC_PLAN_DIRECTIVES WHERE PLAN = '" + resourceManagerPlan + "' AND GROUP_OR_SUBPLAN = '"+ resourceManagerGroupName + "'");
    if(rsrcGroupPresence.size() == 1) {
      Object[] row = rsrcGroupPresence.get(0);
      String isNewGroupPresent = (String)row[0];
      // COUNT(1) comes back as text here, so it is trimmed and parsed. A count of 0 means the
      // group is not a directive of the plan, and the code falls through to the warning below.
      if (Integer.parseInt(isNewGroupPresent.trim())> 0){
        List<Object[]> rsrcGroupName = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.VARCHAR}, 
            "SELECT RESOURCE_CONSUMER_GROUP FROM V$SESSION WHERE SID = SYS_CONTEXT ('USERENV', 'SID')");

        if(rsrcGroupName.size() == 1) {
          Object[] namerow = rsrcGroupName.get(0);
          String startResourceGroupName = ((String)namerow[0]).trim();
          List<Object[]> rsrcGroupPrivs = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.VARCHAR}, 
              "SELECT COUNT(1) FROM USER_RSRC_CONSUMER_GROUP_PRIVS WHERE GRANTED_GROUP IN ('" + resourceManagerGroupName + "', '" + startResourceGroupName + "')");
          if(rsrcGroupPrivs.size() == 1) {
            Object[] privrow = rsrcGroupPrivs.get(0);
            // The count is read as a VARCHAR, so it is compared as a string. "2" means both the
            // configured group and the session's starting group are granted. "1" is accepted only
            // when the session starts in OTHER_GROUPS.
            if( privrow[0].equals("2") || (privrow[0].equals("1") && startResourceGroupName.equals("OTHER_GROUPS"))) {
              PLLoggerCategory.SERVER_DATABASE.info("The initial Oracle Resource Manager Consumer Group is " + startResourceGroupName + 
                  ". There may occasionally be switches to the group " + resourceManagerGroupName );
              return startResourceGroupName;
            } else {
              PLLoggerCategory.SERVER_DATABASE.warn("The database resource group switch privileges are not setup correctly");
              return "";
            }
          }  
        }
      }
    }
    PLLoggerCategory.SERVER_DATABASE.warn("Parameter DbResourceMgrCancelSql is set but the Oracle Resource Manager Plan and/or Consumer Group is not setup properly.");
    return "";
  }

  public boolean isAllowUnloggedOperations() {
    return DatabaseDependencies.getDatabaseConfiguration().getUpgraderConfiguration().isAllowUnloggedOperations();
  }
  
  @Override
  public String getRowCountQuery(AbstractTable table, String filter, Integer degreeOfParallelism)
  {
    // The base query is always built with parallelism 1. The Oracle PARALLEL hint is added below
    // instead.
    String sql = super.getRowCountQuery(table, filter, 1);
    if (degreeOfParallelism != 1) {
      sql = sql.replace("SELECT", "SELECT /*+ PARALLEL(" + degreeOfParallelism.toString() + ") */");
    }
    return sql;
  }
  
  public boolean isIndexFastFullScanEnabled() {
    return _indexFastFullScanEnabled;
  }
  
  public boolean isIndexSkipScanEnabled() {
    return _indexSkipScanEnabled;
  }
  
  public String getOptimizerCostBasedTransformation() {
    return _optimizerCostBasedTransformationEnabled;
  }
  
  public boolean isHashJoinEnabled() {
    return _hashJoinEnabled;
  }
  
  public boolean isSortMergeJoinEnabled() {
    return _sortMergeJoinEnabled;
  }
  
  public String getSemiJoinNested() {
    return _alwaysSemiJoinNested;
  }
  
  public String canQueryRewrite() {
    return _enableQueryRewrite;
  }
  
  public String getQueryRewritIntegrity() {
    return _queryRewriteIntegrity;
  }
  
  public boolean isIndexJoinEnabled() {
    return _indexJoinEnabled;
  }
  
  public boolean isBtreeBitmapConversionEnabled() {
    return _btreeBitmapConversion;
  }
  
  public String getResourceManagerPlan() {
    return _resourceManagerPlan;
  }
  
  public String getResourceManagerGroup() {
    return _resourceManagerGroup;
  }
  
  public String getFixControl() {
    // Quoted so the value can be placed directly into SQL as a literal.
    return "'" + _disableOracleFix8893626 + "'";
  }
  
  @Override
  public String getAppendHintForInsert() {
    return "/*+ APPEND */";
  }
  
  /**
   * set denormalization function for search.
   */
  @Override
  public void setSearchDenormFunction(String denormFunction) {
    _searchDenormFunction = denormFunction;
  }
  
  /**
   * denormalization function set by user for search. 
   */  
  @Override
  public String getSearchDenormFunction() {
    return _searchDenormFunction;
  }

  void setMondayDayOfWeek() {
    // The 'D' number depends on the session's NLS territory. It is read once at initDBStatus()
    // time.
    String sql = "SELECT TO_CHAR(TO_DATE('01-01-2001','DD-MM-YYYY'),'D') FROM DUAL";
    _mondayDayOfWeek = DatabaseDependencies.getDatabaseAccessor().selectInteger(sql);
  }

  @Override
  public String wrapWithSearchDenormFunction(String expression)
  {
    return _searchDenormFunction + "(" + expression + ")";
  }

  @Override
  public String getSelectConstantFromOneRowSQL(String selectColumn)
  {
    return "SELECT " + selectColumn + " FROM DUAL";
  }
  
  @Override
  public String getCurrentTimestampExpressionSQL()
  {
    return "LOCALTIMESTAMP";   // Current time in the session time zone
  }

  @Override
  public String getInvalidBooleanValueAsStringForDatabaseForTesting()
  {
    return "' '";
  }

  @Override
  public String getBlobConstantForTesting()
  {
    return "'61736466'";
  }

  @Override
  public String getRowNumberingSQL(String tableName, String rowNumberColumn)
  {
    return "UPDATE " + tableName + " SET " + rowNumberColumn + " = " + getRowNumFunction("");
  }

  @Override
  public String getRowNumFunction(String orderByColumn)
  {
    // The argument is ignored. ROWNUM numbers rows in retrieval order, so getRowNumberingSQL()
    // assigns numbers in no defined order.
    return "ROWNUM";
  }

  //------------------------------------------------------------------------------------------------------------------
  // Data types in the database
  //------------------------------------------------------------------------------------------------------------------

  @Override
  public String getSQLType(IDataType adt)
  {
    switch (adt.asPersistentDataType().getJdbcType())  {
      case VARCHAR:
        // For example, a length of 60 gives VARCHAR2(60).
        return VARCHAR_TYPE + '(' + adt.asPersistentDataType().getLength() + ')';
      case INTEGER:
      case BIGINT:
        return NUMBER_TYPE;
      case TIMESTAMP:
        return DATETIME_TYPE;
      case BIT:
        return BIT_TYPE;
      case CLOB:
        return CLOB_TYPE;
      case BLOB:
        return BLOB_TYPE;
      case DECIMAL:
        if (adt.asPersistentDataType().isDecimalBased()) {
          // For example, precision 18 and scale 2 give DECIMAL(18,2). Types that are not
          // decimal-based get a bare DECIMAL.
          return DECIMAL_TYPE +
              '(' +
              adt.asPersistentDataType().getPrecision() +
              ',' +
              adt.asPersistentDataType().getScale() +
              ')';
        } else {
          return DECIMAL_TYPE;
        }
      case SPATIAL_POINT:
      case SPATIAL_POLYGON:
        return getSpatialType();
      default:
        // With assertions disabled, an unknown type yields null.
        assert false : "Unknown JDBC type: " + adt.asPersistentDataType().getJdbcType();
        return null;
    }
  }

  /**
   * @return the SQL type to use for spatial types
   */
  private String getSpatialType()
  {
    return GEOMETRY_TYPE;
  }
  
  //------------------------------------------------------------------------------------------------------------------
  // JDBC functionality properties (is it supported by the DB/driver or does PL need to emulate it)
  // Oracle doesn't permit the Boolean type, but emulates this behavior by overriding setObject()
  //------------------------------------------------------------------------------------------------------------------

  @Override
  public void setObject(PreparedStatement stmt, int index, Object jdbcValue, GWJdbcType type) throws SQLException
  {
    if ((jdbcValue != null) && (type == GWJdbcType.BIT)) {
      // Oracle doesn't support the "BOOL" types, so represent "true" and "false" by "1" and "0".
      stmt.setString(index, ((Boolean) jdbcValue) ? "1" : "0");
    } else if (type == GWJdbcType.BIGINT && jdbcValue instanceof Integer) {
      // Lets an Integer be bound to a BIGINT parameter without widening it to Long.
      stmt.setInt(index, (Integer) jdbcValue);
    } else if(type.isSpatial()) {
      if(jdbcValue == null) {
        // A typed null needs the SQL type name of the spatial column, which is SDO_GEOMETRY.
        stmt.setNull(index, Types.STRUCT, "SDO_GEOMETRY");
      } else {
        Struct obj;
        if(type == GWJdbcType.SPATIAL_POINT) {
          obj = OracleGeographySerializer.fromPoint(stmt, (SpatialPoint) jdbcValue);
        } else {
          obj = OracleGeographySerializer.fromPolygon(stmt, (SpatialPolygon) jdbcValue);
        }
        stmt.setObject(index, obj);
      }
    } else if (jdbcValue != null && type == GWJdbcType.CLOB) {
      final String s = (String) jdbcValue;
      // The length passed is the String's character count, not a byte count.
      stmt.setClob(index, new StringReader(s), s.length());
    } else {
      super.setObject(stmt, index, jdbcValue, type);
    }
  }

  /**
   * Returns true if metadata can be obtained from statement objects before execution, or false if the implementation
   * must execute the query and use result set metadata.
   */
  @Override
  public boolean supportsGettingMetaDataBeforePreparedStmtExecution()
  {
    return false; // Oracle doesn't support the ParameterMetadata interface.
  }

  /**
   * Returns true if the query optimizer tracing is supported. If so, then a user may request optimizer tracing in
   * derivative tasks.
   */
  @Override
  public boolean supportsQueryOptimizerTracing()
  {
    return true;
  }

  /**
   * Returns true if the tracing is supported. If so, then a user may request tracing in derivative tasks.
   */
  @Override
  public boolean supportsExtendedQueryTracing()
  {
    return true;
  }

  /**
   * Returns true if request to create a counter snapshot will be handled. If so, then a user may request a snapshot in
   * derivative tasks.
   */
  @Override
  public boolean supportsDbmsCounterSnapshot()
  {
    return true;
  }

  //------------------------------------------------------------------------------------------------------------------
  // Non-JDBC DB functionality
  //------------------------------------------------------------------------------------------------------------------

  /**
   * Returns true if the order of the arguments in a date_diff function is the same as the order
   * of the same arguments in a date arithmetic expression in SQL.
   */
  @Override
  public boolean startExprBeforeEndExprInDateDiffSQL()
  {
    return false;
  }

  @Override
  public String getDiffInSecsSQL(String startExpr, String endExpr)
  {   
    // make sure to return a number for the case where arguments are dates.
    return "round((cast(" + endExpr + " as DATE) - cast(" + startExpr + " as Date)) * " +
        Integer.toString(86400) + ")";
  }

  @Override
  public String getDiffInMillisecsSQL(String startExpr, String endExpr)
  {
    // Subtracting timestamps gives an INTERVAL DAY TO SECOND, which is split into its parts. For
    // example, 1 day 2:03:04.5 gives (86400 + 7200 + 180 + 4.5) * 1000 = 93784500. Fractional
    // seconds are kept.
    return "1000 * ((EXTRACT(DAY FROM  (" + endExpr + " - " + startExpr + ")))*24*3600 + " + 
                  "(EXTRACT(HOUR FROM (" + endExpr + " - " + startExpr + ")))*3600.0 + " +
                  "(EXTRACT(MINUTE FROM (" + endExpr + " - " + startExpr + ")))*60.0 + " +
                  "(EXTRACT(SECOND FROM (" + endExpr + " - " + startExpr + "))))";
  }

  @Override
  public String getDiffInHoursSQL(String startExpression, String endExpression)
  {     
    // Oracle can't do the diff in HOUR because it rounds up or down and we really need the truncated hours.
    // So, DATEDIFF gives floats in Oracle. (using cast to convert the timestamp type into DATE type.)
    // Hence, we use trunc to truncate both the expressions and then eventually we get the number of
    // hours diff between the two, when substituted into the mulitplication below.
    
    return "((trunc(cast(" + endExpression + " as DATE), 'HH') - trunc(cast(" + startExpression + " as Date), 'HH')) * 24)";
  }

  @Override
  public String getDiffInDaysSQL(String startExpr, String endExpr)
  {
    // This counts midnights crossed. 23:59 on one day to 00:01 on the next gives 1.
    return "(trunc(cast(" + endExpr + " as DATE), 'DD') - trunc(cast(" + startExpr + " as Date), 'DD'))";   // diff between the truncated days.
  }

  @Override
  public String getAddDaysToColumnSQL(String columnName, long numDays)
  {
    // The interval's day precision must cover every digit of the literal, or larger values are
    // rejected. For example, 365 gives "INTERVAL '365' DAY (3)". A negative count such as -30
    // counts its sign too, giving precision 3.
    int numDigits = Long.toString(numDays).length();    // Oracle needs this, known as the days precision
    return columnName + " + INTERVAL '" + numDays + "' DAY (" + numDigits + ") ";
  }

  @Override
  public String getAddDaysToColumnSQL(String columnName, String numDaysExpression)
  {
    return columnName + " + NUMTODSINTERVAL((" + numDaysExpression + "), 'DAY')";
  }

  /**
   * See superclass {@link DBSupport#getDateFromTimestampSQL}
   */

  @Override
  public String getDateFromTimestampSQL(String timestampExpr)
  {
    return "TRUNC(cast (" + timestampExpr + " as DATE))";
  }

  /**
   * See superclass {@link DBSupport#getFormatDateSQL}.
   */
  @Override
  public String getFormatDateSQL(String timestampExpr)
  {
    // Zero-padded, for example year.month.day as four, two and two digits.
    return "TO_CHAR(" + timestampExpr + ", 'YYYY.MM.DD')"; 
  }

  /**
   * See superclass {@link DBSupport#getDayOfWeekSQL}
   */
  @Override
  public String getDayOfWeekSQL(String timestampExpr)
  {
    // The Oracle function TO_CHAR(timestampExpr, format) returns a string representation of timestampExpr
    // formatted according to format. "Day" and "Weekday" format mnemonics are not good choices here because
    // they are returned as padded, blank strings.
    //
    return "TO_CHAR(" + timestampExpr + ", 'D')";
  }

  /**
   * See superclass {@link DBSupport#getDayOfMonthSQL}
   */
  @Override
  public String getDayOfMonthSQL(String timestampExpr)
  {
    return "TO_CHAR(" + timestampExpr + ", 'DD')";
  }

  @Override
  public String getDatePart(DatePart datePart, String timestampExpr)
  {
    StringBuilder sql = new StringBuilder();

    sql.append("CAST(TO_CHAR(").append(timestampExpr).append(", '");

    switch (datePart) {
      case YEAR:
        sql.append("YYYY");
        break;
      case MONTH:
        sql.append("MM");
        break;
      case DAY_OF_MONTH:
        sql.append("DD");
        break;
      case DAY_OF_WEEK:
        sql.append("D");
        break;
      case HOUR:
        sql.append("HH24");
        break;
      case MINUTE:
        sql.append("MI");
        break;
      case SECOND:
        sql.append("SS");
        break;
    }
    sql.append("') AS NUMBER)");

    if (datePart.equals(DatePart.DAY_OF_WEEK)) {
      // Normalizes the day number so Monday is 1 and Sunday is 7 whatever the session's NLS
      // territory. _mondayDayOfWeek is the 'D' value of 2001-01-01, a Monday. With a Sunday-first
      // territory it is 2: Monday gives MOD(2 + 7 - 2, 7) + 1 = 1, and Sunday gives MOD(1 + 7 - 2,
      // 7) + 1 = 7. With a Monday-first territory it is 1, and the formula leaves 1..7 unchanged.
      return "MOD(" + sql.toString() + " + 7 - " + Integer.toString(_mondayDayOfWeek) + ", 7 ) + 1";
    }      
        
    return sql.toString();
  }

  /**
   * See superclass {@link DBSupport#supportsTableLoadBlockCountReporting}
   *
   */
  @Override
  public boolean supportsTableLoadBlockCountReporting()
  {
    return true;
  }

  @Override
  public boolean supportsUnicodeData()
      {
    Integer integer = DatabaseDependencies.getDatabaseAccessor().
        selectInteger("SELECT  1 FROM  NLS_DATABASE_PARAMETERS DBPARMS WHERE DBPARMS.PARAMETER = 'NLS_CHARACTERSET' AND DBPARMS.VALUE IN ('AL32UTF8','UTF8')");
    // A missing row counts as no Unicode support.
    return (integer != null && integer == 1);
  }

  @Override
  protected void addForUpdateClause(StringBuilder sql, boolean noWait)
  {
    // Without noWait, the lock waits without limit; no wait time is ever added.
    sql.append(" FOR UPDATE ").append(getNoWaitOnUpdateLockSQL(noWait));
  }

  /**
   * Overridden for Oracle compatibility. Truncates the action name to a length of 64 characters as Oracle does not allow
   * the setting of an ACTION longer than this.
   */
  @Override
  public String getActionName()
  {
    String action = super.getActionName();
    if (action.length() > MAX_LENGTH_ACTION_NAME) {
      // Keeps the first two characters, a '*' marker and the last 61 characters, so the result is
      // exactly 64. For example, a 100-character action becomes 2 + 1 + 61 = 64 characters, and
      // its tail is kept.
      action = action.substring(0, 2) + "*" + action.substring(action.length() - (MAX_LENGTH_ACTION_NAME - 3));
    }
    return action;
  }

  /**
   * @param noWait whether the lock should not wait
   * @return the SQL NOWAIT clause if requested, otherwise an empty string
   */
  private String getNoWaitOnUpdateLockSQL(boolean noWait)
  {
    return noWait ? " NOWAIT " /* Oracle does not support wait time */ : "";
  }

  /**
   * See superclass {@link DBSupport#getNextSequenceValue}.
   */
  @Override
  public String getNextSequenceValue(String sequenceName)
  {
    return sequenceName + ".nextval";
  }

  /**
   * See superclass {@link DBSupport#getColumnNullString(DBColumn)}.
   *
   * @param dbColumn the column
   * @return string indicating nullability of column and column default value
   */
  @Override
  public String getColumnNullString(DBColumn dbColumn)
  {
    // Identity columns get NOT NULL without a DEFAULT. Combining the two raises ORA-30582.
    if (dbColumn.isIdentity()) {
      // Oracle doesn't allow default values and not null together but still the column can be not null. Else
      //    ORA-30582: invalid use of
      // NOT NULL or DEFAULT constraints
      return " NOT NULL ";
    } else {
      return super.getColumnNullString(dbColumn);
    }
  }         

  /**
   * See superclass {@link DBSupport#supportsIdentity()}.
   */
  @Override
  public boolean supportsIdentity()
  {
    return true;
  }                            

  @Override
  public boolean usesIdentityForAutoIncrement() {
    return false;
  }

  /**
   * Return the Oracle-specific statements we need to run on every connection.
   *
   * This is an override for the default implementation in DbSupport.
   */
  @Override
  public List<ConnectionInitializationStatement> getConnectionInitializationStatements(String userName)
  {
    List<ConnectionInitializationStatement> connInitStmtList = new ArrayList<>();

    // Set statistics_level explicitly, only if its set in the ServerConfig
    //
    OracleSettingsXMLNode oracleSettings = DatabaseDependencies.getDatabaseConfiguration().getDatabaseXMLNode().getOracleSettings();
    if (oracleSettings != null && oracleSettings.isStatisticsLevelAll()) {
      connInitStmtList.add(new ConnectionInitializationStatement("ALTER SESSION SET STATISTICS_LEVEL = ALL", null, "Set statistics_level to all."));
    }

    // Always set cursor_sharing to exact.
    //
    connInitStmtList.add(new ConnectionInitializationStatement("ALTER SESSION SET CURSOR_SHARING = EXACT", "SELECT 1 FROM V$PARAMETER2 WHERE NAME = 'cursor_sharing' AND VALUE = 'EXACT'", "Set cursor_sharing to exact."));

    if (oracleSettings != null) {
      String storedOutlines = oracleSettings.getStoredOutlineCategory();
      if (storedOutlines != null) {
        connInitStmtList.add(new ConnectionInitializationStatement("ALTER SESSION SET USE_STORED_OUTLINES=" + storedOutlines.trim(), null, "Set use_stored_outlines to " + storedOutlines.trim()));
      }

      // Disable query rewrite when configured.
      //
      if (oracleSettings.isQueryRewrite()) {
      connInitStmtList.add(new ConnectionInitializationStatement("ALTER SESSION SET QUERY_REWRITE_ENABLED = FALSE", null, "Set query_rewrite_enabled to false."));
      }

      // Disable adaptive plans unless adaptive optimization is configured.
      if (!oracleSettings.getAdaptiveOptimization()) {
        connInitStmtList.add(new ConnectionInitializationStatement("ALTER SESSION SET OPTIMIZER_ADAPTIVE_PLANS = false", null, "Set OPTIMIZER_ADAPTIVE_PLANS to false"));
      }
    }

    // Maintain a class variable with the module name currently registered - for server status messages,
    // truncating to MAX_LENGTH_MODULE_NAME if necessary
    _moduleName = Version.getAppName() + "_" + ((userName != null) ? userName : "unknown");
    if (_moduleName.length() > MAX_LENGTH_MODULE_NAME) {
      _moduleName = _moduleName.substring(0, MAX_LENGTH_MODULE_NAME);
    }
    PLLoggerCategory.SERVER_DATABASE.info("Print moduleName = '" + _moduleName + "'");

    // A collation is required outside dev mode. In dev mode DEFAULT_SORT_COLLATION is assigned
    // before the NLS_SORT statements below are built.
    String collation = getDatabaseOrSessionCollation();
    if ("noCollationConfigured".equals(collation)) {
      String defaultLanguageCode = MetadataDependencies.getLocaleFactory().getDefaultLanguage().getCode();

      // In dev mode, fall back to the default collation instead of failing when no collation is defined for Oracle.
      if(PLDependencies.getServerMode().isDev()){
        PLLoggerCategory.SERVER_DATABASE.warn(DisplayKey.get("Java.Database.NoSortCollationDefinedForOracle", defaultLanguageCode));
        PLLoggerCategory.SERVER_DATABASE.warn(DisplayKey.get("Java.Database.NoSortCollationDefinedForOracleDefaultUsed", defaultLanguageCode));

        _databaseCollation = DEFAULT_SORT_COLLATION;
      } else {
        throw new UpgradeException(DisplayKey.get("Java.Database.NoSortCollationDefinedForOracle", defaultLanguageCode));
      }
    }

    // Each statement carries a check query. That query returns a row only when the session value
    // already matches.
    connInitStmtList.add(new ConnectionInitializationStatement("ALTER SESSION SET NLS_SORT = " + getDatabaseOrSessionCollation(),
        "SELECT 1 FROM NLS_SESSION_PARAMETERS WHERE PARAMETER = 'NLS_SORT' AND VALUE = '" + getDatabaseOrSessionCollation() + "'",
        "Set nls_sort to " + getDatabaseOrSessionCollation()));

    connInitStmtList.add(new ConnectionInitializationStatement("ALTER SESSION SET NLS_COMP = BINARY",
        "SELECT 1 FROM NLS_SESSION_PARAMETERS WHERE PARAMETER = 'NLS_COMP' AND VALUE = 'BINARY'", "Set nls_comp to binary."));
    return connInitStmtList;
  }

  @Override
  public boolean validateDatabaseAndDriverVersions(ConnectionPool connPool)
  {
    boolean valid = true; 
    try (Connection connection = connPool.getConnection()) {
      DatabaseMetaData dbMetaData = connection.getMetaData();

      String dbProductVersion = dbMetaData.getDatabaseProductVersion();
      int dbMajorVersion = dbMetaData.getDatabaseMajorVersion();
      // This string is only for the log message. It reads "12.2,19.x".
      String supportedDBVersions = SUPPORTED_DATABASE_MAJOR_VERSION +"."+ SUPPORTED_DATABASE_MINOR_VERSION + ","+SUPPORTED_DATABASE_MAJOR_VERSION_2+ "."+ SUPPORTED_DATABASE_MINOR_VERSION_2;

      // log supported database versions
      if (!dbProductVersion.contains(SUPPORTED_DATABASE_PRODUCT_VERSION) && dbMajorVersion != SUPPORTED_DATABASE_MAJOR_VERSION_2){
        String unsupportedDBVerMsg = PLDependencies.getLanguages().getPropertyInDefaultLocale(
                DisplayKey.get("Java.Database.UnsupportedDatabaseVersion", dbProductVersion, supportedDBVersions));

        // check to see whether unsupported versions are okay (through overrides)
        if (!checkForUnsupportedDBOverrides(unsupportedDBVerMsg)) {
          valid = false;
        }
      } else {
        PLLoggerCategory.SERVER_DATABASE.info(PLDependencies.getLanguages().getPropertyInDefaultLocale(
                DisplayKey.get("Java.Database.SupportedDatabaseVersion", supportedDBVersions, dbProductVersion)));
      }

      // The driver is checked even when the database version has already failed, so both problems
      // get logged.
      if (!validateDBDriverVersion(SUPPORTED_DRIVER_NAME, SUPPORTED_DRIVER_VERSION, dbMetaData)){
        valid = false;
      }
    } catch (SQLException e) {
      PLLoggerCategory.SERVER_DATABASE.error( PLDependencies.getLanguages().getPropertyInDefaultLocale(
              DisplayKey.get("Java.Database.CannotGetStateFromConnection")), e);
      valid = false;
    }
    return valid;
  }


  /**
   * The SQL statements we will run and validate at startup are for alter session variables set in getConnectionInitializationStatements().
   *
   * This is an override for the default implementation in DbSupport.
   */
  @Override
  public DBStartupSQLCheck[] getDBStartupChecks()
  {
    // Each check query has to return a row for its setting to count as correct. Otherwise its
    // display key gives the message.
    List<DBStartupSQLCheck> connInitValidateStmtList = new ArrayList<>();
    connInitValidateStmtList.add(new DBStartupSQLCheck(CURSOR_SHARING_STARTUP_CHECK_SQL, DisplayKey.get("Java.Database.OracleCursorSharingShouldBeExact")));
    // Passes when the session uses CHAR length semantics on an AL32UTF8 or UTF8 database, or BYTE
    // semantics on any other character set.
    connInitValidateStmtList.add(new DBStartupSQLCheck(NLS_LENGTH_SEMANTICS_STARTUP_CHECK_SQL, DisplayKey.get("Java.Database.OracleNLSLengthSemanticsIncorrect")));
    connInitValidateStmtList.add(new DBStartupSQLCheck(NLS_COMP_STARTUP_CHECK, DisplayKey.get("Java.Database.OracleNLSLCompIncorrect")));
    connInitValidateStmtList.add(new DBStartupSQLCheck(LONG_MODULE_ACTION_STARTUP_CHECK, DisplayKey.get("Java.Database.OracleLongModuleActionIncorrect")));
    return connInitValidateStmtList.toArray(new DBStartupSQLCheck[connInitValidateStmtList.size()]);
  }

  @Override
  public Integer getLastSequenceValue(SourceColumn column)
  {
    // currval is defined only after nextval has run for this sequence in the same session.
    final String sql = "SELECT " + column.getSequence().getName() + ".currval FROM dual";
    return DatabaseDependencies.getDatabaseAccessor().selectInteger(sql);
  }

  /**
   * Oracle treats zero length strings and null strings as the same thing.
   */
  @Override
  public boolean zeroLengthStringsTreatedAsNulls()
  {
    return true;
  }

  /**
   * @return {@link DBStatspackSupport} object accordingly to database type.
   */
  @Override
  public DBStatspackSupport getStatspackSupport()
  {
    // A new object is created on every call. Only the SID lookup is cached.
    return new OracleStatspackSupport(getSid());
  }

  /**
   * See superclass {@link DBSupport#getDBVarcharName()}
   */
  @Override
  public String getDBVarcharName()
  {
    return VARCHAR_TYPE;
  }

  /**
   * See superclass {@link DBSupport#getDBNVarcharName()}
   */
  @Override
  public String getDBNVarcharName()
  {
    return NVARCHAR_TYPE;
  }

  /**
   * @see DBSupport#getOutlineSupport().
   */
  @Override
  public DBOutlineSupport getOutlineSupport()
  {
    return _outlineSupport;
  }

  /**
   * @see DBSupport#getAWRSupport().
   */
  @Override
  public DBAWRSupport getAWRSupport()
  {
    // Created on first use and then reused.
    if (_oracleAWRSupport == null) {
      _oracleAWRSupport = new OracleAWRSupport(getSid());
    }
    return _oracleAWRSupport;
  }

  /**
   * @see DBSupport#getDatabaseParametersSupport().
   */
  @Override
  public DatabaseParametersSupport getDatabaseParametersSupport()
  {
    if (_oracleDatabaseParametersSupport == null) {
      _oracleDatabaseParametersSupport = new OracleDatabaseParametersSupport();
    }
    return _oracleDatabaseParametersSupport;
  }

  /**
   * Set the module, client ID and action info on the connection session.
   */
  @Override
  public void setConnectionContext(final Connection connection)
  {
    String userName = getCurrentUserName();
    // A null user still yields ";" followed by the server id.
    String clientID = (userName == null ? "" : userName) + ";" + PLDependencies.getEnvironment().getServerId();
    setConnectionContext(connection, clientID, getActionName(), getModuleName());
  }

  /**
   * Set the appropriate session state for the current module, user etc.
   * @param clientID the value to set the client ID context parameter in the session
   * @param actionName the action within the module (can be null)
   * @param moduleName the name of the module
   */
  public static void setConnectionContext(final Connection connection, 
      String clientID, final String actionName, final String moduleName) {
    // The module name is passed as is and is not truncated here.
    // getConnectionInitializationStatements() already limits it to 64 characters.
    setClientInfo(connection, "OCSID.MODULE", moduleName);
    // Truncate the clientID to MAX_LENGTH_CLIENT_ID if necessary
    if (clientID.length() > MAX_LENGTH_CLIENT_ID) {
      clientID = clientID.substring(0, MAX_LENGTH_CLIENT_ID);
    }
    setClientInfo(connection, "OCSID.CLIENTID", clientID);
    // It is set to <unknown> as it cannot be null.
    setClientInfo(connection, "OCSID.ACTION", actionName != null ? actionName : "<unknown>");
  }

  private static void setClientInfo(Connection connection, String param, String value) {
    try {
      connection.setClientInfo(param, value);
    } catch (SQLClientInfoException e) {
      // A failure to set client info is wrapped unchecked, so it aborts setting up the connection
      // context.
      throw new RuntimeException(e);
    }
  }

  /**
   * See superclass {@link DBSupport#getExceptSetOperator}
   *
   */
  @Override
  public String getExceptSetOperator()
  {
    return " MINUS ";
  }

  /**
   * Keep track of tracing types that have been enabled.
   */
  private static enum TracingState {
    OPTIMIZER_TRACING, EXTENDED_TRACING
  };

  /**
   * Enable optimizer and/or extended tracing for the explicit user session, as requested for this thread.
   * <p>
   * The trace file identifier is built from the application code, the action name and the user name.
   */
  @Override
  public void enableTracingOnConnection(final Connection conn)
  {
    final boolean optimizerTracingEnabled = isQueryOptimizerTracingEnabledForThisThread();
    final boolean extendedTracingEnabled = isExtendedQueryTracingEnabledForThisThread();
    if (optimizerTracingEnabled || extendedTracingEnabled) {
      final String moduleName = Version.getAppCode();
      String actionName = getActionName();
      if (actionName == null) {
        actionName = "";
      } else {
        // Non-word characters are replaced with '_' because the identifier is embedded in a quoted
        // ALTER SESSION literal.
        actionName = actionName.replaceAll("\\W", "_");
      }
      String userName = getCurrentUserName();
      if (userName == null) {
        userName = "";
      } else {
        userName = userName.replaceAll("\\W", "_");
      }
      String suffix = moduleName + "_" + actionName + "_" + userName;
      Statement stmt = null;
      try {
        stmt = conn.createStatement();
        try {
          stmt.executeUpdate("alter session set tracefile_identifier ='" + suffix + "'");
        } catch (Throwable t) {
          // Retries with a shorter identifier. The action part is cut to its first five characters
          // when it is longer than six.
          suffix = moduleName + "_" + (actionName.length() > 6 ? actionName.substring(0, 5) : "") + "_" + userName;
          stmt.executeUpdate("ALTER SESSION SET TRACEFILE_IDENTIFIER ='" + suffix + "'");
        }
        if (optimizerTracingEnabled) {
          stmt.executeUpdate("ALTER SESSION SET EVENTS '10053 TRACE NAME CONTEXT FOREVER, LEVEL 1'");
        }
        if (extendedTracingEnabled) {
          stmt.executeUpdate("ALTER SESSION SET EVENTS '10046 TRACE NAME CONTEXT FOREVER, LEVEL 12'");
        }
        stmt.close();
      } catch (Throwable t) {
        if (stmt != null) {
          try {
            stmt.close();
          } catch (Throwable e) {
            /* ignore */
          }
        }
        // Try to disable tracing on the connection, then rethrow
        disableTracingOnConnection(conn);
        throw new DBException(new com.elnovio.pl.system.locale.DisplayKey("Java.Database.ErrorEnablingTracingOnConnection"), t);
      }
      // The thread's tracing state is recorded only after every ALTER SESSION has succeeded.
      // disableTracingOnConnection() turns off only the events listed in this state.
      EnumSet<TracingState> tracingStates = EnumSet.noneOf(TracingState.class);
      if (optimizerTracingEnabled) {
        tracingStates.add(TracingState.OPTIMIZER_TRACING);
      }
      if (extendedTracingEnabled) {
        tracingStates.add(TracingState.EXTENDED_TRACING);
      }      
      setTracingStateForThisThread(tracingStates);
    }
  }

  /**
   * Disable tracing on the explicit user session.
   */
  @Override
  public void disableTracingOnConnection(final Connection conn)
  {
    @SuppressWarnings("unchecked")
    EnumSet<TracingState> tracingStates = (EnumSet<TracingState>) getTracingStateForThisThread();
    final boolean optimizerTracingEnabled = tracingStates != null && tracingStates.contains(TracingState.OPTIMIZER_TRACING);
    final boolean extendedTracingEnabled = tracingStates != null && tracingStates.contains(TracingState.EXTENDED_TRACING);

    if (optimizerTracingEnabled || extendedTracingEnabled) {
      // The thread state is cleared before the statements run, so a failed disable is not retried
      // by a later call.
      unsetTracingStateForThisThread();
      Statement stmt = null;
      try {
        stmt = conn.createStatement();
        if (optimizerTracingEnabled) {
          stmt.executeUpdate("ALTER SESSION SET EVENTS '10053 TRACE NAME CONTEXT OFF'");
        }
        if (extendedTracingEnabled) {
          stmt.executeUpdate("ALTER SESSION SET EVENTS '10046 TRACE NAME CONTEXT OFF'");
        }
        stmt.close();
      } catch (Throwable t) {
        if (stmt != null) {
          try {
            stmt.close();
          } catch (Throwable e) {
            /* ignore */
          }
        }
        throw new DBException(new com.elnovio.pl.system.locale.DisplayKey("Java.Database.ErrorDisablingTracingOnConnection"), t);
      }

    }
  }

  /**
   * @param jdbcUrl the JDBC URL
   * @return the JDBC URL with the password portion masked out
   */
  @Override
  public String maskPasswordInJdbcURL(String jdbcUrl)
  {
    // NOTE: implemented assuming thin driver. OCI driver will require further work
    //
    if (!jdbcUrl.toLowerCase().contains("jdbc:oracle:thin:")) {
      return jdbcUrl;
    }
    int slashIndex = jdbcUrl.indexOf('/');
    if (slashIndex == -1) {
      return jdbcUrl;
    }
    int atSignIndex = jdbcUrl.indexOf('@', slashIndex + 1);
    return jdbcUrl.substring(0, slashIndex + 1) + "********" +
        (atSignIndex == -1 ? "" : jdbcUrl.substring(atSignIndex));
  }

  @Override
  public String getOrderCollationName(boolean alias) {
    String collationName = getSortCollationName(MetadataDependencies.getCurrentLocaleProvider().getCurrentLanguage());
    // Returns null when no collation is configured for the current language, or when it equals the
    // session collation (ignoring case). In both cases no per-query collation is needed.
    if ("noCollationConfigured".equals(collationName) ||
        collationName.equalsIgnoreCase(getDatabaseOrSessionCollation())) {
      return null;
    } else {
      return collationName;
    }
  }
  
  @Override
  public String getSQLStringValue(Object jdbcValue, GWJdbcType type) {
    String result = super.getSQLStringValue(jdbcValue, type);
    // Null values keep the superclass result unchanged.
    if (jdbcValue != null) {
    if (type == GWJdbcType.CLOB) {
      result = "TO_CLOB(" + result + ")";
    } else if (type == GWJdbcType.BIT){
      result = "'"+result+"'";
    } else if (type == GWJdbcType.TIMESTAMP){
      // Uses jdbcValue's own string form rather than the superclass result, as an ANSI TIMESTAMP
      // literal.
      result = "TIMESTAMP '"+jdbcValue+"'";
    }
    }
    
    return result;
  }

  @Override
  public Iterable<? extends CharSequence> getDataValidationPredicates(GWJdbcType jdbcType, String columnName) {
    final Iterable<? extends CharSequence> result;
    if (jdbcType == GWJdbcType.BIT) {
      ArrayList<CharSequence> predicates = Lists.newArrayList(super.getDataValidationPredicates(jdbcType, columnName));
      // Flags BIT values that are non-null but neither the true literal nor the false literal, for
      // example the single space returned by
      // getInvalidBooleanValueAsStringForDatabaseForTesting().
      predicates.add(
          columnName+" IS NOT NULL AND "+
          columnName+" <> "+getSQLStringValue(true, GWJdbcType.BIT)+" AND "+
          columnName+" <> "+getSQLStringValue(false, GWJdbcType.BIT));
      result = predicates;
    } else {
      result = super.getDataValidationPredicates(jdbcType, columnName);
    }
    return result;
  }
  
  /**
   * Return the database-specific query support.
   */
  @Override
  public DBQuerySupport getQuerySupport()
  {
    return _dbQuerySupport;
  }

  /**
   * Return the number of rows actually updated. Since Oracle returns the number of rows targeted by each statement,
   * there is nothing much we can do to get at the affected rows, except if there is RETURNING in the statement in which
   * case we have to use a result set object. In the case where the query fires caller defined triggers in function
   * calls, in the absence of 'returning into' clause this method may fail to return the exact number of rows affected.
   */
  @Override
  public int getBatchRowCount(Statement statement, int[] individualUpdateCounts) throws SQLException
  {
    int retVal = statement.getUpdateCount();
    // getUpdateCount() returns -1 when the result is a ResultSet or there is no count. That case
    // is reported as 0 rows.
    if(retVal < 0 ){
      retVal = 0;
    }
    return retVal;
  }
  
  /**
   * Implementation class for Oracle to return an instance of {@link  SQLStringBuilderVisitor} that knows Oracle SQL syntax.
   *
   */
  public static class OracleDBQuerySupport extends DBSupport.BaseQuerySupport {
    
    /**
     * Return the SQL string visitor capable of returning the SQL in Oracle syntax.
     * 
     */
    @Override
    public SQLStringBuilderVisitor createSQLStringBuilderVisitor()
    {
      return new OracleSQLStringBuilderVisitor();
    }

    @Override
    public boolean doesDBSupportQueryChunking() {
      return true;
    }

    @Override
    public boolean addIsNotNullForComparisonOnNullableColumns() {
      return true;
    }
    
    private static final Pattern STARTS_WITH_SELECT = Pattern.compile("^SELECT\\b", Pattern.CASE_INSENSITIVE);

    @Override
    public boolean canApplyRowNumLimit(final Query query, String countQuerySqlText) {
      // The FETCH FIRST ROWS clause works together with ORDER BY, so the limit can always be applied.
      return true;
    }

    @Override
    public String getSelectLimitedByRowCount(String countQuerySqlText, int rowLimit) {
      // These assertions run only when assertions are enabled.
      assert rowLimit > 0;
      assert STARTS_WITH_SELECT.matcher(countQuerySqlText).find();
      return "SELECT /*+ FIRST_ROWS(" + rowLimit + ")*/ " + countQuerySqlText.substring("SELECT ".length()) + // replace SELECT with the SELECT with the hint
          " FETCH FIRST " + rowLimit + " ROWS ONLY";
    }
  }

  @Override
  public Object getObject(ResultSet resultSet, int column, GWJdbcType type) throws SQLException {
    Object result;
    if (type == GWJdbcType.CLOB) {
      Clob clob = resultSet.getClob(column);
      if (clob != null) {
        long clobLength = clob.length();
        if (clobLength > Integer.MAX_VALUE) {
          PLLoggerCategory.SERVER_DATABASE.warn("Warning: truncating CLOB value of length " + clobLength + " to fit in a character array");
        }
        // Clob.getSubString is 1-based, so 1L starts at the first character.
        result = clob.getSubString(1L, (int) clobLength);
      } else {
        result = null;
      }
    } else if(type.isSpatial()) {
      final byte[] bytes = resultSet.getBytes(column);
      // Both a null and an empty byte array are read as a missing spatial value.
      if(bytes == null) {
        result = null;
      } else if(bytes.length == 0) {
        result = null;
      } else if(type == GWJdbcType.SPATIAL_POINT) {
        result = OracleGeographySerializer.toPoint(bytes);
      } else {
        result = OracleGeographySerializer.toPolygon(bytes);
      }
    } else {
      result = super.getObject(resultSet, column, type);
    }

    return result;
  }

  @Override
  public SQLDataHolder getDistancePredicateSQL(ProximitySearchData proximitySearchData, String spatialPointExpr)
  {
    return getDistancePredicateExpression(proximitySearchData, spatialPointExpr);
  }

  /**
   * Return an Oracle-specific filter predicate for throwing away locations which are not within a specific distance.
   *
   * TODO: We might want to implement an SDO_RELATE approach using WITHIN_DISTANCE/MIN_DISTANCE parameters instead.
   * @param proximitySearchData the search data specifying the origin and maximum search distance
   * @param spatialPointExpr the spatial point expression data type
   * @return the predicate for throwing away locations outside the desired distance
   */
  private SQLDataHolder getDistancePredicateExpression(final ProximitySearchData proximitySearchData, final String spatialPointExpr)
  {
    // No distance filter is needed here - Oracle takes care of that due to the RTREE index;
    // the SDO_NN_DISTANCE function is returned instead.
    final QueryFunction distanceFunction = NonLiteralValues.createQueryFunction("SDO_NN_DISTANCE",
        LiteralValues.createIntegerLiteralValue(1));
    // The expression returned is a distance value to order by or select, not a predicate.
    return QueryExpressionToSQLData.getSQLData(distanceFunction);
  }
  
  /**
   * @see DBSupport#appendSpatialPointCreation(StringBuilder, String, String)
   */
  @Override
  public void appendSpatialPointCreation(
      final StringBuilder sql, final String longitudeColumnName, final String latitudeColumnName)
  {
    sql
        .append("SDO_GEOMETRY(")
        .append("2001, ").append(DEFAULT_WGS84_SRID_EPSG_4326).append(", ").append("SDO_POINT_TYPE(")
        .append(longitudeColumnName).append(", ").append(latitudeColumnName).append(", ").append("NULL), NULL, NULL)"); // lon, lat, NULL values have to be specified even if they by default are NULL; otherwise, one gets "invalid SDO_GEOMETRY expression" exception
  }
  
  /**
   * @see DBSupport#validateSpatialGeometry(String)
   */
  @Override
  public Pair<Boolean, String> validateSpatialGeometry(final String wellKnownText)
  {
    final String sql = getSelectConstantFromOneRowSQL(
        "SDO_GEOM.VALIDATE_GEOMETRY_WITH_CONTEXT(SDO_GEOMETRY(?, " + DEFAULT_WGS84_SRID_EPSG_4326 + "), " +
            "SDO_DIM_ARRAY(" +
            "SDO_DIM_ELEMENT('longitude', -180.000, 180.000, 0.05), " +
            "SDO_DIM_ELEMENT('latitude', -90.000, 90.000, 0.05)))");
    final Object validationResult = validateSpatialGeometry(sql, wellKnownText, GWJdbcType.VARCHAR, false);
    PLLoggerCategory.SERVER_DATABASE.debug("Validating geometry (\"" + sql + "\") with result: " + validationResult);
    // Only the exact string "TRUE" means valid. Any other result string is returned as the reason.
    final boolean valid = StringUtils.equals((String) validationResult, "TRUE");
    return new Pair<>(valid, valid ? null : (String) validationResult);
  }

    @Override
    public String getMinLongitudeSQL(final String spatialColumn) {
        // Ordinate 1 is longitude and ordinate 2 is latitude, in the same order that
        // appendSpatialPointCreation() writes them.
        return "SDO_GEOM.SDO_MIN_MBR_ORDINATE(" + getAggregateMBR(spatialColumn) + ", 1)";
    }

    @Override
    public String getMaxLongitudeSQL(final String spatialColumn) {
        return "SDO_GEOM.SDO_MAX_MBR_ORDINATE(" + getAggregateMBR(spatialColumn) + ", 1)";
    }

    @Override
    public String getMinLatitudeSQL(final String spatialColumn) {
        return "SDO_GEOM.SDO_MIN_MBR_ORDINATE(" + getAggregateMBR(spatialColumn) + ", 2)";
    }

    @Override
    public String getMaxLatitudeSQL(final String spatialColumn) {
        return "SDO_GEOM.SDO_MAX_MBR_ORDINATE(" + getAggregateMBR(spatialColumn) + ", 2)";
    }

    private String getAggregateMBR(final String spatialColumn) {
        return "SDO_AGGR_MBR(" + spatialColumn + ")";
    }

  /**
   * @see DBSupport#getSpatialPointEqualityTest(String, String, boolean)
   */
  @Override
  public String getSpatialPointEqualityTest(final String spatialCol1, final String spatialCol2, final boolean equals)
  {
    // A null on either side makes the test false, whether equals is true or false.
    return "( " + spatialCol1 + " IS NOT NULL AND " + spatialCol2 + " IS NOT NULL AND " + "SDO_EQUAL(" + spatialCol1 + ", " + spatialCol2 + ") " + (equals ? "=" : "<>") + " 'TRUE')";
  }

}
