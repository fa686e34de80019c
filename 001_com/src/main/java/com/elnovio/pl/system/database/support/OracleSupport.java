package com.elnovio.pl.system.database.support;

import com.google.common.collect.Lists;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.i18n.config.GWLocale;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.DBStartupSQLCheck;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.StandardDatabase;
import com.elnovio.pl.system.database.awr.DBAWRSupport;
import com.elnovio.pl.system.database.awr.OracleAWRSupport;
import com.elnovio.pl.system.database.connection.ConnectionInitializationStatement;
import com.elnovio.pl.system.database.connection.ConnectionPool;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainer;
import com.elnovio.pl.system.database.datamodel.LoaderIntegrityCheckContainerIndex;
import com.elnovio.pl.system.database.datamodel.ModificationContext;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.datamodel.SourceTargetPair;
import com.elnovio.pl.system.database.outline.DBOutlineSupport;
import com.elnovio.pl.system.database.outline.OracleOutlineSupport;
import com.elnovio.pl.system.database.parameters.DatabaseParametersSupport;
import com.elnovio.pl.system.database.parameters.OracleDatabaseParametersSupport;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.impl.DBQuerySupport;
import com.elnovio.pl.system.database.query.impl.SQLDataHolder;
import com.elnovio.pl.system.database.sqltuningset.DBSQLTuningSetSupport;
import com.elnovio.pl.system.database.sqltuningset.OracleSQLTuningSetSupport;
import com.elnovio.pl.system.database.statspack.DBStatspackSupport;
import com.elnovio.pl.system.database.statspack.OracleStatspackSupport;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.ServerDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.exception.UpgradeException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.system.upgrader.SystemParameter;

import gw.api.system.PLConfigParameters;
import gw.datatype.IDataType;
import gw.datatype.JdbcType;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Database support services and configuration for Oracle databases.
 */
public class OracleSupport extends AbstractDBSupport {

  /**
   * SQL Type used for VARCHAR columns in Oracle.
   */
  public static final String VARCHAR_TYPE = "VARCHAR2";

  /**
   * SQL Type used for NVARCHAR columns in Oracle.
   */
  public static final String NVARCHAR_TYPE = "NVARCHAR2";

  /**
   * SQL Type used for INTEGER columns in Oracle.
   */
  public static final String INTEGER_TYPE = "INTEGER";

  /**
   * SQL Type used for BIT columns in Oracle.
   */
  public static final String BIT_TYPE = "CHAR(1)";

  /**
   * SQL Type used for DATETIME columns in Oracle.
   */
  public static final String DATETIME_TYPE = "TIMESTAMP";

  /**
   * SQL Type used for CLOB column in Oracle.
   */
  public static final String CLOB_TYPE = "CLOB";

  /**
   * SQL Type used for BLOB columns in Oracle.
   */
  public static final String BLOB_TYPE = "BLOB";

  /**
   * An Oracle Reserved function to search denormalized column values in lowercase
   */
  public static final String ORACLE_LOWERCASE_FUNCTION = "LOWER";

  /**
   * SQL Column Type used by USER_TAB_COLUMNS for each data type
   */
  public static class UserTabColumnTypes {
    /**
     * USER_TAB_COLUMNS reports base type names, so these differ from the DDL types above: INTEGER
     * and DECIMAL both read back as NUMBER, and CHAR(1) as CHAR.
     */
    static final String VARCHAR_TYPE = "VARCHAR2";

    static final String INTEGER_TYPE = "NUMBER";

    static final String DECIMAL_TYPE = "NUMBER";

    static final String BIT_TYPE = "CHAR";

    static final String DATETIME_TYPE = "TIMESTAMP";

    static final String TIMESTAMP6_TYPE = "TIMESTAMP(6)";

    static final String TEXT_TYPE = "CLOB";

    static final String BLOB_TYPE = "BLOB";
  }

  /**
   * The template for building stored procedures in Oracle.
   */
  private static final String STORED_PROCEDURE_TEMPLATE =
    "CREATE OR REPLACE PROCEDURE {0} (  {1} ) AS BEGIN\n" +
    "  {2}\n" +
    "END;";

  /**
   * Db query support
   */
  private DBQuerySupport _dbQuerySupport;

  /**
   * To support outline operations
   */
  private OracleOutlineSupport _outlineSupport = new OracleOutlineSupport();

  /**
   * The major version of the database that should be in use.
   */
  private static final String SUPPORTED_DATABASE_MAJOR_VERSION = "11.1.0.";

  /**
   * The minor version of the database that should be in use.
   */
  private static final String SUPPORTED_DATABASE_MINOR_VERSION = "7";

  /**
   * The name of the JDBC driver that should be in use.
   */
  private static final String SUPPORTED_DRIVER_NAME = "Oracle JDBC Driver";

  /**
   * The major version of the JDBC driver that should be in use.
   */
  private static final int SUPPORTED_DRIVER_MAJOR_VERSION = 11;

  /**
   * The minor version of the JDBC driver that should be in use.
   */
  private static final int SUPPORTED_DRIVER_MINOR_VERSION = 1;

  /**
   * Oracle optimizer trace enabled bit, OR'ed into the result of enableTracingOnConnection and tested by disableTracingOnConnection
   */
  private static final int OPTIMIZER_TRACING = 0x01;

  /**
   * Oracle extended SQL trace enabled bit, OR'ed into the result of enableTracingOnConnection and tested by disableTracingOnConnection
   */
  private static final int EXTENDED_TRACING = 0x02;

  /**
   * Used only on dev servers when the default locale has no sort collation configured.
   */
  public static final String DEFAULT_SORT_COLLATION = "BINARY_CI";

  /**
   * The name of the database config parameter that sets the session statistics level.
   */
  private static String STATISTICS_LEVEL = "statisticsLevel";

  /**
   * The name of the database config parameter that tells whether the action name is passed as a bind variable.
   */
  private static String USE_BIND_VARIABLE_FOR_ACTION = "useBindVariableForAction";

  private static final String SP_PARAM_PREFIX = "P_";
  /**
   * The name of the database config parameter that sets query rewrite for the session
   */
  private static String QUERY_REWRITE = "queryRewriteEnabled";
  /**
   * The SID of the current Oracle instance
   */
  private String _sid;

  private boolean _indexFastFullScanEnabled;
  private boolean _indexSkipScanEnabled;
  private String _optimizerCostBasedTransformationEnabled;
  private boolean _useBindVariablesForActions;
  private boolean _hashJoinEnabled;
  private boolean _sortMergeJoinEnabled;
  private String _alwaysSemiJoinNested;
  private boolean _indexJoinEnabled;
  private boolean _btreeBitmapConversion;
  private String _optimizerDynamicSampling;
  private String _resourceManagerPlan;
  private String _resourceManagerGroup;
  private String _enableQueryRewrite;
  private String _queryRewriteIntegrity;
  private String _oraDenormFunction = ORACLE_LOWERCASE_FUNCTION;
  
  public OracleSupport() {
    _dbQuerySupport = new OracleDBQuerySupport();
    // Read once at construction, defaulting to true. It decides whether the action name is bound
    // or inlined as a literal.
    _useBindVariablesForActions = DatabaseDependencies.getDatabase().getBooleanParameterValueFromDBConfig(USE_BIND_VARIABLE_FOR_ACTION,true);
    _maxNumberOfCaseWhenThenPairs = 125;
  }

  /**
   * The SID is cached only when v$instance returns exactly one row. Otherwise null is returned,
   * and the next call queries again.
   */
  private String getSid() {
    if (_sid == null) {
      List<Object[]> results = getDatabase().read(new JdbcType[]{JdbcType.VARCHAR}, "select instance_name from v$instance");
      if (results.size() == 1) {
        Object[] row = results.get(0);
        _sid = (String) row[0];
      }
    }
    return _sid;
  }

  /**
   * Each v$parameter2 read falls back to the given default unless the parameter yields exactly one
   * row. The search function is taken from the system parameter before any of them.
   */
  public void initDBStatus() {
    super.initDBStatus();
    setOraDenormFunction(getOraDenormFunctionNameFromSystemsParameter());
    // A missing boolean parameter counts as enabled. Any value other than "true", ignoring case,
    // reads as false.
    _indexFastFullScanEnabled = getv$parameter2BooleanSetting("_fast_full_scan_enabled");
    _indexSkipScanEnabled = getv$parameter2BooleanSetting("_optimizer_skip_scan_enabled");
    _optimizerCostBasedTransformationEnabled = getv$parameter2StringValue("_optimizer_cost_based_transformation", "LINEAR");
    _hashJoinEnabled = getv$parameter2BooleanSetting("_hash_join_enabled");
    _sortMergeJoinEnabled = getv$parameter2BooleanSetting("_optimizer_sortmerge_join_enabled");
    _alwaysSemiJoinNested = getv$parameter2StringValue("_always_semi_join","choose");
    _indexJoinEnabled = getv$parameter2BooleanSetting("_index_join_enabled");
    _btreeBitmapConversion = getv$parameter2BooleanSetting("_b_tree_bitmap_plans");
    _optimizerDynamicSampling = getv$parameter2StringValue("optimizer_dynamic_sampling","2");
    _enableQueryRewrite = getv$parameter2StringValue("query_rewrite_enabled", "true");
    _queryRewriteIntegrity = getv$parameter2StringValue("query_rewrite_integrity", "enforced");
    _resourceManagerPlan = getv$parameter2StringValue("resource_manager_plan","NULL");
    _resourceManagerGroup = getRsrcGroupValue();
  }

  /**
   * LOWER is used both when the system parameter is absent and when its value is null.
   * getDatabase() must be a StandardDatabase here.
   */
  private String getOraDenormFunctionNameFromSystemsParameter() {
    final SystemParameter systemParameter = ((StandardDatabase)getDatabase()).getSystemParameter("DatabaseSearchFunction");
    return systemParameter == null
            ? ORACLE_LOWERCASE_FUNCTION
            : systemParameter.getValue() == null ? ORACLE_LOWERCASE_FUNCTION : systemParameter.getValue();
  }

  private boolean getv$parameter2BooleanSetting(String paramName) {
    String val = getv$parameter2StringValue(paramName, "true");
    return Boolean.valueOf(val);
  }

  /**
   * Returns the default when the name yields no row or several rows. A row holding null returns
   * null, not the default. Every call in this class passes a fixed name, which is placed inside a
   * quoted literal.
   */
  public String getv$parameter2StringValue(String paramName,  String assumedDefault) {
    List<Object[]> results = getDatabase().read(new JdbcType[]{JdbcType.VARCHAR},
                                              "SELECT value FROM v$parameter2 " +
                                              "WHERE name = '" + paramName + "'");
    if (results.size() == 1) {
      Object[] row = results.get(0);
      String value = (String) row[0];
      return value;
    }
    return assumedDefault;
  }

  /**
   * Returns the consumer group the session starts in, or "" when group switching is not configured
   * or cannot be used. Every failed check except a wrong privilege count ends in the warning at
   * the bottom.
   */
  public String getRsrcGroupValue() {
    String resourceManagerGroupName = PLConfigParameters.UseDbResourceMgrCancelSql.getValue().toUpperCase();
    if (resourceManagerGroupName == null || resourceManagerGroupName.equals("OTHER_GROUPS") || resourceManagerGroupName.isEmpty()) {
      return "";
    }
    String resourceManagerPlanName = getv$parameter2StringValue("resource_manager_plan","NULL");
    if (resourceManagerPlanName != null && resourceManagerPlanName != "NULL" && !resourceManagerPlanName.isEmpty()) {
      //Verify that the new Resource Group has been configured
      List<Object[]> rsrcGroupPresence = getDatabase().read(new JdbcType[]{JdbcType.VARCHAR},
                                                            "SELECT COUNT(1) FROM DBA_RSRC_PLAN_DIRECTIVES " +
                                                            "WHERE PLAN = '" + resourceManagerPlanName + "'" +
                                                            " AND GROUP_OR_SUBPLAN = '" + resourceManagerGroupName + "'");
      if (rsrcGroupPresence.size() == 1) {
        Object[] row = rsrcGroupPresence.get(0);
        String isNewGroupPresent = (String) row[0];
        // The count comes back through a VARCHAR read, so it is trimmed and parsed as text.
        if (Integer.parseInt(isNewGroupPresent.trim()) > 0) {
          //Get initial Oracle Resource Manager Group If the one for the VM (the UseDbResourceMgrCancelSql parameter value) exists
          List<Object[]> rsrcGroupName = getDatabase().read(new JdbcType[]{JdbcType.VARCHAR},
                                                            "SELECT RESOURCE_CONSUMER_GROUP FROM V$SESSION WHERE SID = SYS_CONTEXT ('USERENV', 'SID')");
          if (rsrcGroupName.size() == 1) {
            Object[] namerow = rsrcGroupName.get(0);
            String startResourceGroupName = ((String) namerow[0]).trim();
            //If the basic checks are satisied, make sure that privileges for Group Switching are setup correctly
            List<Object[]> rsrcGroupPrivs = getDatabase().read(new JdbcType[]{JdbcType.VARCHAR},
                                                               "SELECT COUNT(1) FROM USER_RSRC_CONSUMER_GROUP_PRIVS " +
                                                               "WHERE GRANTED_GROUP IN " +
                                                               "('" + resourceManagerGroupName + "', " +
                                                               "'" + startResourceGroupName + "')");
            if (rsrcGroupPrivs.size() == 1) {
              Object[] privrow = rsrcGroupPrivs.get(0);
              //If the new Resource Group Switch privileges are set up correctly and the current privileges are set to the new Resource Group
              //or the default OTHER GROUPS, then use the group the database initially set
              if ((((String) privrow[0]).equals("2")) || (((String) privrow[0]).equals("1") && startResourceGroupName.equals("OTHER_GROUPS"))) {
                PLLoggerCategory.SERVER_DATABASE.info("The initial Oracle Resource Manager Consumer Group is " + startResourceGroupName + ". There may occasionally be switches to the group " + resourceManagerGroupName);
                return startResourceGroupName;
              }
              PLLoggerCategory.SERVER_DATABASE.warn("The database resource group switch privileges are not setup correctly");
              return "";
            }
          }
        }
      }
    }
    PLLoggerCategory.SERVER_DATABASE.warn("Parameter UseDbResourceMgrCancelSql is set but the Oracle Resource Manager Plan and/or Consumer Group is not setup properly.");
    return "";
  }

  public boolean isAllowUnloggedOperations() {
    return getDatabase().getUpgraderConfiguration().isAllowUnloggedOperations();
  }

  @Override
  public String getCreateIndexInParallel() {
    return getDatabase().getUpgraderConfiguration().getCreateIndexInParallel();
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

  public String getOptimizerDynamicSampling() {
    return _optimizerDynamicSampling;
  }

  public String getResourceManagerPlan() {
    return _resourceManagerPlan;
  }

  public void setResourceManagerPlan(String resourceManagerPlan) {
    _resourceManagerPlan = resourceManagerPlan;
  }

  public String getResourceManagerGroup() {
    return _resourceManagerGroup;
  }

  public void setResourceManagerGroup(String resourceManagerGroup) {
    _resourceManagerGroup = resourceManagerGroup;
  }

  @Override
  public String getAppendHintForInsert() {
    // NOLOGGING is added only when the upgrader configuration allows unlogged operations.
    if (isAllowUnloggedOperations()) {
      return "/*+ APPEND NOLOGGING */";
    }
    return super.getAppendHintForInsert();
  }

  @Override
  public boolean supportsQueryPlanCaptureThruJDBC() {
    return false;
  }

  /**
   * Builds an update through a join view. For each pair, the select list holds its
   * source-for-select followed by its targets. The SET clause assigns every target of that pair
   * the same exposed source: targets "t.a" and "t.b" give "t.a = X, t.b = X", where X is the
   * pair's exposed source. The correlation name is attached only to the source table. whereClause
   * is appended as given, so it must carry the join condition.
   */
  @Override
  public String getUpdateJoinSQL(String targetTableName, String sourceTableName, SourceTargetPair[] sourceTargetPairs, String joinColumnName, String joinCorrelationName, String whereClause, String[] extraWhereClauseColumns, String hintForSelect) {
    // UPDATE ( SELECT t.targetColumn t_targetColumn, s.sourceExposedTargetColumn1 s_targetColumn1, s.sourceExposedTargetColumn2 s_c2 FROM   targetTable t, sourceTable s WHERE  s.sourceKeyColumn = t.targetKeyColumn ) SET t_targetColumn1 = s_targetColumn1, t_targetColumn2 = s_targetColumn2
    StringBuffer sb = new StringBuffer();

    sb.append("UPDATE ").append("(SELECT ");

    // The hint goes directly after SELECT and only when it is non-empty.
    if (hintForSelect != null && hintForSelect.length() > 0) {
      sb.append("/*+ ").append(hintForSelect).append(" */ ");
    }

    for (int ctr = 0; ctr < sourceTargetPairs.length; ctr++) {
      SourceTargetPair sourceTargetPair = sourceTargetPairs[ctr];
      if (ctr > 0) {
        sb.append(", ");
      }
      sb.append(sourceTargetPair.getSourceForSelect()).append(", ");

      String[] targets = sourceTargetPair.getTargets();

      for (int i = 0; i < targets.length; i++) {
        if (i > 0) {
          sb.append(", ");
        }
        String target = targets[i];
        sb.append(target);
      }
    }

    sb.append(" FROM ").append(targetTableName).append(", ").append(sourceTableName).append(" ").append(joinCorrelationName).append(" WHERE ").append(whereClause).append(") ").append("SET ");

    for (int ctr = 0; ctr < sourceTargetPairs.length; ctr++) {
      SourceTargetPair sourceTargetPair = sourceTargetPairs[ctr];
      if (ctr > 0) {
        sb.append(", ");
      }

      String[] targets = sourceTargetPair.getTargets();

      for (int i = 0; i < targets.length; i++) {
        String target = targets[i];
        if (i > 0) {
          sb.append(", ");
        }
        sb.append(target).append(" = ");
        sb.append(sourceTargetPair.getExposedSource());
      }
    }

    return sb.toString();
  }

  /**
   * Null or empty input yields "", so callers can concatenate the result unconditionally.
   */
  protected String getSelectHint(String selectHintBody) {
    if ((selectHintBody == null) || (selectHintBody.length() == 0)) {
      return "";
    }
    else {
      return " /*+ " + selectHintBody + "*/ ";
    }
  }

  /**
   * UpdateStatistics called within transaction before the Insert Select operation
   * @param context ModificationContext
   */
  public void updateStatisticsWithinTXBeforeInsertSelect(DBTable dbTable, ModificationContext context){
    // Dynamic sampling is raised to 10 for the session before the insert-select. The setting stays
    // on the session until updateStatisticsWithinTXAfterInsertSelect lowers it again, so the two
    // calls must be paired.
    assert(DatabaseDependencies.getDatabase().getDataModel().indexNamesSynched());
    DatabaseDependencies.getDatabase().update("ALTER SESSION SET OPTIMIZER_DYNAMIC_SAMPLING=10");
  }

  /**
   * UpdateStatistics called within transaction after the Insert Select operation
   * @param context ModificationContext
   */
  public void updateStatisticsWithinTXAfterInsertSelect(DBTable dbTable, ModificationContext context) {
    // Restores 2, the same value initDBStatus assumes when optimizer_dynamic_sampling cannot be
    // read.
    DatabaseDependencies.getDatabase().update("ALTER SESSION SET OPTIMIZER_DYNAMIC_SAMPLING=2");
  }

  public String getCommandDelimiter() {
    return ";\n";
  }

  /**
   * Sets the Database Search function configured for the Oracle database.
   * @param oraDenormFunction
   */
  public void setOraDenormFunction(String oraDenormFunction) {
    _oraDenormFunction = oraDenormFunction;
  }

  /**
   * Retrieves the Database Search function configured for the Oracle database.
   * @return Search function name
   */
  public String getSearchDenormFunction() {
    return _oraDenormFunction;
  }

  /**
   * {@inheritDoc}
   */
  public String getSelectConstantFromOneRowSQL(final String selectColumn) {
    return "SELECT " + selectColumn + " FROM DUAL";
  }

  /**
   * {@inheritDoc}
   */
  public String getSelectFirstRowPrefixToSelectList() {
    return " /*+ FIRST_ROWS(1) */ ";
  }

  /**
   * {@inheritDoc}
   */
  public String getSelectCurrentTimestampSQL() {
    return "select localtimestamp from dual";
  }

  /**
   * see super
   */
  public String getCurrentTimestampExpressionSQL() {
    return "localtimestamp";
  }

  /**
   * {@inheritDoc}
   */
  public String getSelectIntegersAsDerivedTableSQL(int[] integers, String columnName, String tableName) {
    // Integers {3, 7}, column "n" and table "t" give "(SELECT 3 AS n FROM dual UNION ALL SELECT 7
    // AS n FROM dual) t ". An empty array leaves empty parentheses, so at least one value is
    // needed.
    StringBuffer sb = new StringBuffer();
    sb.append("(");
    for (int index = 0; index < integers.length; index++) {
      if (index > 0) {
        sb.append(" UNION ALL ");
      }
      sb.append("SELECT ")
          .append(integers[index])
          .append(" AS ")
          .append(columnName)
          .append(" FROM dual");
    }
    sb.append(") ").append(tableName).append(" ");
    return sb.toString();
  }

  /**
   * {@inheritDoc}
   */
  public String getInvalidBooleanValueAsStringForDatabaseForTesting() {
    return "' '";
  }

  /**
   * {@inheritDoc}
   */
  public String getBlobConstantForTesting() {
    return "'61736466'";
  }

  /**
   * Generates SQL that numbers rows, by setting a BIGINT column to the value of ROWNUM in each row.
   *
   * @param tableName          the name of the table in which to number the rows
   * @param rowNumberColumn    the name of the column in which the number will be set
   * @param where              where clause for the SQL, no beginning "WHERE" keyword needed.
   * @param addition           addition to the row number
   * @param columnToSortBy     The column by which to order the rows when generating the row numbers.
   *                           May be null.
   * @return the SQL statement
   */
  public String getRowNumberingSQL(String tableName, String rowNumberColumn, String where, String addition, String columnToSortBy) {
    // Table "T", column "N", addition "100" and where "X = 1" give "UPDATE T SET N = ROWNUM + 100
    // WHERE X = 1", which numbers the updated rows from 101 upward.
    StringBuffer sb = new StringBuffer();
    sb.append("UPDATE ").append(tableName).append(" SET ");
    sb.append(rowNumberColumn).append(" = ").append(getRowNumFunction(""));
    if (addition != null) {
      sb.append(" + ").append(addition);
    }
    if (where != null) {
      sb.append(" WHERE ").append(where);
    }
    return sb.toString();
  }

  /**
   * {@inheritDoc}
   */
  public String getRowNumFunction(String orderByColumn) {
    return "ROWNUM";
  }

  /**
   * Returns the name of the SQL type that should be used for the given data type.
   * @param adt the data type for which to get the equivalent SQL type
   * @return the OracleSQL type name
   */
  public String getSQLType(IDataType adt) {
    // VARCHAR carries its length, so length 60 gives "VARCHAR2(60)". BIT is stored as CHAR(1).
    switch (adt.asPersistentDataType().getJdbcType()) {
      case BIT:
        return BIT_TYPE;
      case CLOB:
        return CLOB_TYPE;
      case BLOB:
        return BLOB_TYPE;
      case VARCHAR:
        return VARCHAR_TYPE + '(' + adt.asPersistentDataType().getLength() + ')';
      case INTEGER:
        return INTEGER_TYPE;
      case TIMESTAMP:
        return DATETIME_TYPE;
      default:
        return super.getSQLType(adt);
    }
  }

  /**
   * {@inheritDoc}
   */
  public void setObject(PreparedStatement stmt, int index, Object jdbcValue, JdbcType type) throws SQLException {
    // Booleans are bound as "1" or "0" to match the CHAR(1) column type. A null BIT value goes to
    // the superclass.
    if ((jdbcValue != null) && (type == JdbcType.BIT)) {
      stmt.setString(index, (((Boolean) jdbcValue).booleanValue() ? "1" : "0"));
    }
    else {
      super.setObject(stmt, index, jdbcValue, type);
    }
  }

  /**
   * {@inheritDoc}
   */
  protected String getStoredProcedureTemplate() {
    return STORED_PROCEDURE_TEMPLATE;
  }

  protected String getSPParamPrefix() {
    return SP_PARAM_PREFIX;
  }

  public boolean supportsANSIJoin() {
    return true;
  }

  /**
   * {@inheritDoc}
   */
  public boolean supportsGettingMetaDataBeforePreparedStmtExecution() {
    return false;
  }

  public boolean supportsQueryOptimizerTracing() {
    return true;
  }

  public boolean supportsExtendedQueryTracing() {
    return true;
  }

  public boolean supportsDbmsCounterSnapshot() {
    return true;
  }

  /**
   * {@inheritDoc}
   */
  public boolean generatesOneBasedConsecutiveRowNumbers() {
    return true;  //rownum always starts at 1 for the first row selected and then gives continuous numbers
  }

  public boolean supportsMultipleInsert() {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public void setConnectionIsolationLevel(Connection conn, int isolationLevel) {
    // READ_UNCOMMITTED is turned into a read-only transaction. SET TRANSACTION covers only the
    // transaction being started, and a failure is rethrown unchecked.
    if (isolationLevel == Connection.TRANSACTION_READ_UNCOMMITTED) {
      // Special handling for Oracle: the connection is set to a read-only transaction instead
      try {
        Statement stmt = conn.createStatement();
        stmt.execute("SET TRANSACTION READ ONLY");
        stmt.close();
      }
      catch (SQLException sqle) {
        throw new RuntimeException("Unable to set the isolation level of the connection", sqle);
      }
    }
    else {
      super.setConnectionIsolationLevel(conn, isolationLevel);
    }
  }

  public boolean startExprBeforeEndExprInDateDiffSQL() {
    return false;
  }

  public String getDiffInSecsSQL(String startExpr, String endExpr) {
    // DATE subtraction yields days, so 1.5 days becomes 1.5 * 24 * 3600 = 129600 seconds. Casting
    // to DATE drops fractional seconds.
    return "(cast(" + endExpr + " as DATE) - cast(" + startExpr + " as Date)) * 24 * 3600";
  }

  public String getDiffInHoursSQL(String startExpression, String endExpression, boolean forRawSql) {
    // The same day difference times 24: half a day gives 12 hours.
    return "(cast(" + endExpression + " as DATE) - cast(" + startExpression + " as Date)) * 24";
  }

  public String getDiffInDaysSQL(String startExpr, String endExpr) {
    return "(cast(" + endExpr + " as DATE) - cast(" + startExpr + " as Date))";
  }

  /**
   * {@inheritDoc}
   */
  public String getAddDaysToColumnSQL(String columnName, long days) {
    // Days are converted to seconds in long arithmetic, so 2 days give "INTERVAL '172800' SECOND".
    long seconds = days * 24 * 60 * 60;
    return columnName + " + INTERVAL '" + seconds + "' SECOND ";
  }

  /*
   * Adds an interval which is in days to a date expression
   * @param columnName column name
   * @param numDaysExpression numDays expression
   * @return the column name plus NUMTODSINTERVAL of the day expression
   */
  public String getAddDaysToColumnSQL(String columnName, String numDaysExpression) {
     //Add this number as interval day using NUMTODSINTERVAL
     return columnName + " + NUMTODSINTERVAL((" + numDaysExpression + "), 'day')";
  }

  public String getDateFromTimestampSQL(String timestampExpr) {
    // The cast drops fractional seconds, and TRUNC drops the time of day.
    return "TRUNC(cast (" + timestampExpr + " as DATE))";
  }

  public String getFormatDateSQL(String timestampExpr) {
    return "TO_CHAR(" + timestampExpr + ", 'YYYY.MM.DD')";
  }

  public boolean supportsTableLoadBlockCountReporting() {
    return true;
  }

  /**
   * @return true if the DB supports unicode data; false otherwise
   */
  public boolean supportsUnicodeData() {
    StringBuilder sqlbuffer = new StringBuilder();
    sqlbuffer.append("SELECT  1 ");
    sqlbuffer.append("FROM  NLS_DATABASE_PARAMETERS DBPARMS ");
    sqlbuffer.append("WHERE DBPARMS.PARAMETER = 'NLS_CHARACTERSET' ");
    sqlbuffer.append("  AND DBPARMS.VALUE IN ('AL32UTF8','UTF8') ");

    // selectInteger gives null when the character set is not AL32UTF8 or UTF8, and that reads as
    // false.
    Integer integer = getDatabase().selectInteger(sqlbuffer.toString());
    return integer != null && integer == 1;
  }

  /**
   * Strictly for the use of the upgrader, this method will update the row count statistics by the number of rows
   * in this operation.
   *
   * @param lvc LoaderIntegrityCheckContainer
   *
   */
  public List<String> updateRowAndBlockCount(LoaderIntegrityCheckContainer lvc) {
    // Index names must already match their on-disk names, since lvci.getName() is passed straight
    // to dbms_stats.
    assert(DatabaseDependencies.getDatabase().getDataModel().indexNamesSynched());
    List<String> sqlList = new ArrayList<>();
    StringBuilder sql = new StringBuilder();
    DBTable dbTable = lvc.getStagingTable().getDBTable();
    // Table and index row counts are the sum of source and staging rows: 1000 + 250 gives numrows
    // 1250. Block counts are summed the same way.
    int numRows = lvc.getNumRowsInSourceTable() + lvc.getNumRowsInStagingTable();
    sql.append("{call dbms_stats.set_table_stats('")
            .append(DatabaseDependencies.getDatabase().getSchemaName())
            .append("', '")
            .append(dbTable.getName())
            .append("',  numrows =>")
            .append(numRows)
            .append(", numblks =>")
            .append(lvc.getNumBlocksInSourceTable() + lvc.getNumBlocksInStagingTable())
            .append(")}");

    ((StandardDatabase)DatabaseDependencies.getDatabase()).executeSingleStatementTransaction(sql.toString(), true);
    // The returned list holds every executed call in order, the table first and then one per
    // index. Each call runs in its own transaction.
    sqlList.add(sql.toString());

    List lcies = lvc.getLoaderIntegrityCheckContainerIndexes();
    for (Object lcy : lcies) {
      LoaderIntegrityCheckContainerIndex lvci = (LoaderIntegrityCheckContainerIndex) lcy;
      if (lvci.isMissingOnSynch()) {
        // In the original table, but missing in the staging table (dropped but never inserted)
        // While the index is marked as "dropped" by legacy at this point, we're still outside the post upgrade
        // end points, so the index will still be around to call set_index_stats on.  However, the object
        // doesn't exist in our data model so we won't be able to resolve the "staging" name into the OS
        // name, so simply ignore these indexes.
        continue;
      }
      sql = new StringBuilder();
      // Every index gets the table's combined row count, together with its own resulting leaf
      // block count.
      sql.append("{call dbms_stats.set_index_stats('")
              .append(DatabaseDependencies.getDatabase().getSchemaName())
              .append("', '")
              .append(lvci.getName())
              .append("',  numrows =>")
              .append(numRows)
              .append(", numlblks =>")
              .append(lvci.getNumResultingBlocks())
              .append(")}");

      ((StandardDatabase)DatabaseDependencies.getDatabase()).executeSingleStatementTransaction(sql.toString(), true);
      sqlList.add(sql.toString());
    }
    return sqlList;
  }

  /**
   * Updates some (or all) of the statistics (i.e. num rows, num blocks, etc) for a table or index.  Only
   * those values that are >= 0 will be set, so to set a subset of the supported values, simply pass in
   * -1 for ones that should not be set.  As a precondition, at least one of the values must be non-negative.
   * @param isIndex if true, this modifies an index.  Otherwise, a table is modified
   * @param objectName Name of the table or index.  If this is an index and the index name is in the staging
   * pattern, it'll be modified to the on disk (OS) name
   * @param numrows new num rows value
   * @param numblks new num blocks value
   * @param numlblks new num leaf blocks value (applicable only to indexes)
   * @param numdist new distinct values (applicable only to indexes)
   */
  public void updateRowAndBlockCount(boolean isIndex, String objectName, int numrows, int numblks,
                                     int numlblks, int numdist) {
    // Index names are synched to their on-disk names before anything else, even when the argument
    // check below then fails.
    if (!DatabaseDependencies.getDatabase().getDataModel().indexNamesSynched()){
      DatabaseDependencies.getDatabase().getDataModel().synchIndexNamesInDataModelToOnDiskNames(null, true);
    }

    // Only the case where all four values are exactly -1 is rejected. Any other negative value is
    // simply left out of the call.
    if (numrows == -1 && numblks == -1 && numlblks == -1 && numdist == -1) {
      throw new IllegalArgumentException("At least one of numrows, numblks, numlblks, " +
              "or numdist should be non-negative");
    }

    StringBuilder sql = new StringBuilder();
    sql.append("{call dbms_stats.set_")
       .append(isIndex ? "index" : "table")
       .append("_stats('")
       .append(DatabaseDependencies.getDatabase().getSchemaName())
       .append("', '")
       .append(objectName)
       .append("'");
    // A table "T" with only numrows 500 gives "{call dbms_stats.set_table_stats('<schema>', 'T',
    // numrows =>500)}".
    conditionallyAppend(sql, numrows, "numrows");
    conditionallyAppend(sql, numblks, "numblks");
    conditionallyAppend(sql, numlblks, "numlblks");
    conditionallyAppend(sql, numdist, "numdist");
    sql.append(")}");
    ((StandardDatabase) DatabaseDependencies.getDatabase()).executeSingleStatementTransaction(sql.toString(), true);
  }
  private void conditionallyAppend(StringBuilder sql, int parameterValue, String parameterName) {
    if (parameterValue >= 0) {
      sql.append(", ").append(parameterName).append(" =>").append(parameterValue);
    }
  }

  /**
   * Returns SQL for a FOR UPDATE lock on a SELECT query.
   * @param sql SQL buffer to append the lock to
   * @param selectColumns Columns specified in the SELECT clause
   * @param noWait if true, the lock is taken with NOWAIT
   */
  protected void addForUpdateClause(StringBuffer sql, String selectColumns, boolean noWait) {
    sql.append(" FOR UPDATE ").append(getNoWaitOnUpdateLockSQL(noWait));
  }

  /**
   * Returns SQL for a NOWAIT lock on a FOR UPDATE statement.
   * @param lockNoWait if true, will get the NOWAIT lock.
   */
  private String getNoWaitOnUpdateLockSQL(final boolean lockNoWait) {
    return lockNoWait ? " NOWAIT " : "";
  }

  public String getNextSequenceValue(String sequenceName) {
    // for Oracle, we just use the native function to get it
    return sequenceName + ".nextval";
  }

  /**
   * {@inheritDoc}
   */
  public String getSubstringBuiltInFunction(String columnName, String startExpr, String lengthExpr) {
    return "SUBSTR(" + columnName + "," + startExpr + "," + lengthExpr + ")";
  }

  /**
   * {@inheritDoc}
   */
  public String getStringLengthBuiltInFunction(String string) {
    return "LENGTH(" + string + ")";
  }

  /**
   * {@inheritDoc}
   */
  public String getLobLengthBuiltInFunction(String columnName) {
    return "LENGTH(" + columnName + ")";
  }

  /**
   * {@inheritDoc}
   */
  public List<ConnectionInitializationStatement> getConnectionInitializationStatements() {
    List<ConnectionInitializationStatement> connInitStmtList = new ArrayList<ConnectionInitializationStatement>();
    // set statistics level
    String statisticsLevel = DatabaseDependencies.getDatabase().getStringParameterValueFromDBConfig(STATISTICS_LEVEL,null);
    // statisticsLevel is optional, but when it is set only ALL is accepted; anything else stops
    // with a DBException.
    if (statisticsLevel != null) {
      if (!statisticsLevel.equalsIgnoreCase("ALL")) {
        throw new DBException(PLDisplayKeys.Java_Database_InvalidOracleStatisticLevel, statisticsLevel);
      }
      connInitStmtList.add(new ConnectionInitializationStatement("ALTER SESSION SET STATISTICS_LEVEL = ALL", null, "Set statistics_level to all."));
    }
    // CURSOR_SHARING = EXACT is always set, and getDBStartupChecks verifies the instance value as
    // well.
    connInitStmtList.add(new ConnectionInitializationStatement("ALTER SESSION SET CURSOR_SHARING = EXACT", null, "Set cursor_sharing to exact."));

    String storedOutlines = DatabaseDependencies.getDatabase().getStringParameterValueFromDBConfig("stored.outlines", null);
    if (storedOutlines != null) {
      connInitStmtList.add(new ConnectionInitializationStatement("ALTER SESSION SET USE_STORED_OUTLINES=" + storedOutlines.trim(), null, "Set use_stored_outlines to " + storedOutlines.trim()));
    }
    String queryRewrite = DatabaseDependencies.getDatabase().getStringParameterValueFromDBConfig(QUERY_REWRITE, null);
    // Likewise, queryRewriteEnabled may only be FALSE when it is present.
    if (queryRewrite != null) {
      if (!queryRewrite.equalsIgnoreCase("FALSE")) {
        throw new DBException(PLDisplayKeys.Java_Database_InvalidOracleQueryRewrite, queryRewrite);
      }
      connInitStmtList.add(new ConnectionInitializationStatement("ALTER SESSION SET QUERY_REWRITE_ENABLED = FALSE", null, "Set query_rewrite_enabled to false."));
    }
    // "tests" is used only when no product is registered. The check query beside the SET_MODULE
    // call selects 0 when the session module already equals appName, and 1 otherwise.
    String appName = "tests";
    if(InitTab.getInstance().getProduct() != null){
        appName =  InitTab.getInstance().getProduct().getProductName();
    }
    // Set the module name so the application's sessions can be told apart from other users,
    // for instance a DBA.
    connInitStmtList.add(new ConnectionInitializationStatement(
      "{CALL DBMS_APPLICATION_INFO.SET_MODULE('" + appName + "', NULL)}",
      "SELECT CASE WHEN 1 = (SELECT 1 FROM DUAL WHERE SYS_CONTEXT ('USERENV', 'MODULE') = '" + appName + "')" + 
      " THEN 0 ELSE 1 END FROM DUAL",
      "Set module to " + appName));
    // Default sort order
    String collationName = ServerDependencies.getSystemConfiguration().getDatabase().getCollation();
    // A configured collation wins; otherwise the default locale's collation is used. When that
    // locale has none, non-dev servers fail with an UpgradeException, and dev servers log two
    // warnings and fall back to BINARY_CI.
    if (collationName == null || collationName.equals("")) {
      final GWLocale defaultApplicationLocale = MetadataDependencies.getLocaleFactory().getDefaultLocale();
      collationName = getSortCollationName(defaultApplicationLocale);
      if ("noCollationConfigured".equals(collationName)) {// not configured for the default locale
        if (!PLDependencies.getServerMode().isDev()) {
          throw new UpgradeException(PLDisplayKeys.Java_Database_NoSortCollationDefinedForOracle.localize(defaultApplicationLocale.getCode()));
        }
        else {
          PLLoggerCategory.SERVER_DATABASE.warn(PLDisplayKeys.Java_Database_NoSortCollationDefinedForOracle.localize(defaultApplicationLocale.getCode()));
          PLLoggerCategory.SERVER_DATABASE.warn(PLDisplayKeys.Java_Database_NoSortCollationDefinedForOracleDefaultUsed.localize(defaultApplicationLocale.getCode()));
          collationName = DEFAULT_SORT_COLLATION;
        }
      }
    }
    // collationName is placed unquoted into the statement.
    connInitStmtList.add(new ConnectionInitializationStatement("ALTER SESSION SET NLS_SORT = " + collationName, null, "Set nls_sort to " + collationName));
    connInitStmtList.add(new ConnectionInitializationStatement("ALTER SESSION SET NLS_COMP = BINARY", null, "Set nls_comp to binary."));
    return connInitStmtList;
  }

  /**
   * {@inheritDoc}
   */
  public boolean validateDatabaseAndDriverVersions(ConnectionPool connPool) {
    return validateDatabaseAndDriverVersions(connPool, SUPPORTED_DATABASE_MAJOR_VERSION,
                                             SUPPORTED_DATABASE_MINOR_VERSION,
                                             SUPPORTED_DRIVER_NAME,
                                             SUPPORTED_DRIVER_MAJOR_VERSION,
                                             SUPPORTED_DRIVER_MINOR_VERSION);
  }

  public DBStartupSQLCheck[] getDBStartupChecks() {
    List<DBStartupSQLCheck> connInitValidateStmtList = new ArrayList<DBStartupSQLCheck>();
    String statisticsLevel = DatabaseDependencies.getDatabase().getStringParameterValueFromDBConfig(STATISTICS_LEVEL,null);
    // The statistics_level check is added only when ALL is configured, matching the session
    // statement.
    if (statisticsLevel != null && statisticsLevel.equalsIgnoreCase("ALL")) {
      connInitValidateStmtList.add(new DBStartupSQLCheck("SELECT 1 FROM v$parameter2 WHERE name='statistics_level' and value='ALL'",
                                                         PLDisplayKeys.Java_Database_OracleStatisticLevelShouldBeAll));

    }

    connInitValidateStmtList.add(new DBStartupSQLCheck("SELECT 1 FROM v$parameter2 WHERE name='cursor_sharing' and value='EXACT'",
                                                         PLDisplayKeys.Java_Database_OracleCursorSharingShouldBeExact));

    // Passes when a UTF8 or AL32UTF8 database uses CHAR length semantics in the session, or any
    // other character set uses BYTE.
    StringBuilder sqlbuffer = new StringBuilder();
    sqlbuffer.append("SELECT  1 ");
    sqlbuffer.append("FROM    NLS_DATABASE_PARAMETERS DBPARMS, ");
    sqlbuffer.append("        NLS_SESSION_PARAMETERS CURRENTPARMS ");
    sqlbuffer.append("WHERE   DBPARMS.PARAMETER    = 'NLS_CHARACTERSET' ");
    sqlbuffer.append("    AND CURRENTPARMS.PARAMETER = 'NLS_LENGTH_SEMANTICS' ");
    sqlbuffer.append("    AND ((DBPARMS.VALUE     IN ('AL32UTF8','UTF8') AND (CURRENTPARMS.VALUE = 'CHAR') ) ");
    sqlbuffer.append("     OR (DBPARMS.VALUE NOT  IN ('AL32UTF8','UTF8') AND (CURRENTPARMS.VALUE = 'BYTE') ))");
    connInitValidateStmtList.add(new DBStartupSQLCheck(sqlbuffer.toString(), PLDisplayKeys.Java_Database_OracleNLSLengthSemanticsIncorrect));

    return connInitValidateStmtList.toArray(new DBStartupSQLCheck[connInitValidateStmtList.size()]);

  }

  public Integer getLastSequenceValue(SourceColumn column) {
    // currval is defined only after nextval has run in the same session, so this must use the
    // session that drew the value.
    String sql = "SELECT " + column.getSequence().getName() + ".currval FROM dual";
    return DatabaseDependencies.getDatabase().selectInteger(sql);
  }

  public boolean zeroLengthStringsTreatedAsNulls(){
    // Oracle does not distinguish zero-length strings from nulls
    return true;
  }

  public DBStatspackSupport getStatspackSupport() {
    // Creates a new support object on each call, all sharing the cached SID, which may be null.
    return new OracleStatspackSupport(getSid());
  }

   /**
   * {@inheritDoc}
   */
   public String getDBVarcharName() {
     return VARCHAR_TYPE;
   }

   /**
   * {@inheritDoc}
   */
  public String getDBNVarcharName() {
    return NVARCHAR_TYPE;
  }

  /**
   * @see AbstractDBSupport#getOutlineSupport()
   * @return DBOutlineSupport the outline support for Oracle
   */
  public DBOutlineSupport getOutlineSupport() {
    return _outlineSupport;
  }

  public DBAWRSupport getAWRSupport() {
    return new OracleAWRSupport(getSid());
  }

  public DBSQLTuningSetSupport getSQLTuningSetSupport() {
    return new OracleSQLTuningSetSupport();
  }

  public DatabaseParametersSupport getDatabaseParametersSupport() {
    return new OracleDatabaseParametersSupport();
  }


  public void setConnectionContext(Connection connection) {
    // The user identifier is set before the action. Failures in either are logged, not thrown.
    setCurrentUser(connection);
    setCurrentAction(connection);
  }

  public String getExceptSetOperator() {
    // Oracle's name for EXCEPT; the surrounding spaces let it sit directly between two queries.
    return " MINUS ";
  }

  private void setCurrentAction(Connection connection) {
    String action = getActionName();
    String[] params = {action};
    executeCallableStatement(connection, "dbms_application_info.set_action", params, _useBindVariablesForActions);
  }

  private void setCurrentUser(Connection connection) {
    String userName = getCurrentUserName();
    // With no current user, no identifier call is made.
    if(userName == null) {
        return;
    }
    String[] params = {userName};
    executeCallableStatement(connection, "dbms_session.set_identifier", params, true);
  }

  private String getCurrentUserName() {
    UserBase currentUser =
            PLDependencies.getCommonDependencies().getCurrentUser();
    if(currentUser == null) {
        return null;
    }
    return currentUser.getCredential().getUserName();
  }

  /**
   * Builds "{call name(?)}" for one bound parameter, or inlines each value as a quoted VARCHAR
   * literal when bind variables are off. Every failure is logged at info level and swallowed.
   */
  private void executeCallableStatement(Connection connection, String name, String[] params, boolean useBindVariables) {
    CallableStatement cs;
    boolean error = false;
    try {
      StringBuffer sb = new StringBuffer();
      sb.append("{call ").append(name).append("(");
      for (int ctr = 0; ctr < params.length; ctr++) {
        if (ctr > 0) {
          sb.append(", ");
        }
        if (useBindVariables) {
          sb.append("?");
        }
        else {
          sb.append(getSQLStringValue(params[ctr], JdbcType.VARCHAR));
        }
      }
      sb.append(")}");

      // A failure while preparing leaves nothing to close.
      cs = connection.prepareCall(sb.toString());
    }
    catch (Throwable t) {
      logInternalException("preparing callable statement", t);
      return;
    }
    // If binding fails, the finally block closes the statement before returning. After a
    // successful bind, the close happens after execute.
    if (useBindVariables) {
      try {
        for (int ctr = 0; ctr < params.length; ctr++) {
          String param = params[ctr];
          cs.setString(ctr + 1, param);
        }
      }
      catch (Throwable t) {
        logInternalException("calling setString() on callable statement", t);
        error = true;
        return;
      }
      finally {
        if (error) {
          closeCallableStatement(cs);
        }
      }
    }

    try {
      cs.execute();
    }
    catch (Throwable t) {
      logInternalException("executing callable statement", t);
      return;
    }
    finally {
      closeCallableStatement(cs);
    }
  }

  private void closeCallableStatement(PreparedStatement cs) {
    try {
      cs.close();
    }
    catch (Throwable t) {
      logInternalException("closing callable statement", t);
    }
  }

  private void logInternalException(String context, Throwable t) {
    PLLoggerCategory.SERVER_DATABASE.info("Error executing internal sql (" + context + ")", t);
  }

  public void clearConnectionContext(Connection connection) {
  }

  /**
   * Returns a bitmask of the tracing actually turned on. It is 0 when neither kind is requested
   * for this thread, and OPTIMIZER_TRACING | EXTENDED_TRACING (3) when both are. The caller must
   * hand this value to disableTracingOnConnection so that only these events are switched off
   * again.
   */
  public int enableTracingOnConnection(Connection conn) {
    boolean optimizerTracingEnabled = isQueryOptimizerTracingEnabledForThisThread();
    boolean extendedTracingEnabled = isExtendedQueryTracingEnabledForThisThread();
    if (!optimizerTracingEnabled && !extendedTracingEnabled) {
      return 0;
    }

    // Unlike the connection initialization statements, this assumes a product is registered.
    String moduleName = InitTab.getInstance().getProduct().getProductCode();
    String actionName = getActionName();
    if (actionName == null) {
      actionName = "";
    }
    else {
      // Non-word characters become underscores so the suffix fits inside the quoted trace file
      // identifier; an action "New Claim" becomes "New_Claim".
      actionName = actionName.replaceAll("\\W", "_");
    }
    String userName = getCurrentUserName();
    if (userName == null) {
      userName = "";
    }
    else {
      userName = userName.replaceAll("\\W", "_");
    }

    // Module "APP", action "New_Claim" and user "user1" give "APP_New_Claim_user1". A missing
    // action or user leaves an empty part between underscores.
    String suffix = moduleName + "_" + actionName + "_" + userName;
    Statement stmt = null;
    try {
      stmt = conn.createStatement();
      try {
        stmt.executeUpdate("alter session set tracefile_identifier ='" + suffix + "'");
      }
      catch (Throwable t) {
        // Trimming of the action portion of the  suffix may be needed if
        // the default tracefile name is too long.
        suffix = moduleName +
                "_" +
                (actionName.length() > 6 ? actionName.substring(0, 5) : "") +
                "_" +
                userName;
        // On retry, an action longer than six characters is cut to its first five, so
        // "LongActionName" becomes "LongA"; a shorter action is dropped. A second failure goes to
        // the outer handler and becomes a DBException.
        stmt.executeUpdate("alter session set tracefile_identifier ='" + suffix + "'");
      }

      if (optimizerTracingEnabled) {
        stmt.executeUpdate("alter session set events '10053 trace name context forever, level 1'");
      }

      if (extendedTracingEnabled) {
        stmt.executeUpdate("alter session set events '10046 trace name context forever, level 12'");
      }

      // Closed here on success; the handler below closes it on any failure before rethrowing.
      stmt.close();
      return (optimizerTracingEnabled ? OPTIMIZER_TRACING : 0) | (extendedTracingEnabled ? EXTENDED_TRACING : 0);
    }
    catch (Throwable t) {
      if (stmt != null) {
        try {
          stmt.close();
        }
        catch (Throwable t2) {    // NOPMD
        }
      }
      throw new DBException(PLDisplayKeys.Java_Database_ErrorEnablingTracingOnConnection,t);
    }
  }

  /**
   * Only the events whose bits are set in traceSettings are switched off, and 0 issues no
   * statement at all.
   */
  public void disableTracingOnConnection(Connection conn, int traceSettings) {
    boolean optimizerTracingEnabled = (traceSettings & OPTIMIZER_TRACING) != 0;
    boolean extendedTracingEnabled = (traceSettings & EXTENDED_TRACING) != 0;

    if (optimizerTracingEnabled || extendedTracingEnabled) {
      Statement stmt = null;
      try {
        stmt = conn.createStatement();
        if (optimizerTracingEnabled) {
          stmt.executeUpdate("alter session set events '10053 trace name context off'");
        }

        if (extendedTracingEnabled) {
          stmt.executeUpdate("alter session set events '10046 trace name context off'");
        }

        stmt.close();
      }
      catch (Throwable t) {
        if (stmt != null) {
          try {
            stmt.close();
          }
          catch (Throwable t2) {    // NOPMD
          }
        }
        throw new DBException(PLDisplayKeys.Java_Database_ErrorDisablingTracingOnConnection,t);
      }
    }
  }
  
  public String maskPasswordInJdbcURL(String jdbcUrl) {
    if (!jdbcUrl.toLowerCase().contains("jdbc:oracle:thin:")) {
      return jdbcUrl;
    }

    int slashIndex = jdbcUrl.indexOf('/');
    if (slashIndex == -1) {
      return jdbcUrl;
    }

    int atSignIndex = jdbcUrl.indexOf('@', slashIndex + 1);

    return
        jdbcUrl.substring(0, slashIndex + 1) +
            "********" +
            (atSignIndex == -1 ? "" : jdbcUrl.substring(atSignIndex));
  }
  /**
   * Collation BINARY_CI and column "name" give "NLSSORT(name, 'NLS_SORT = BINARY_CI')". A locale
   * without a collation returns the column unchanged.
   */
  public String getOrderByCollateColumn(final GWLocale locale, final String column , final boolean alias){
      final String collationName = getSortCollationName(locale);
      final String result;
      if (!"noCollationConfigured".equals(collationName)) {
       result = "NLSSORT(" + column + ", 'NLS_SORT = " + collationName + "')";
      }
      else {
           result = column;
      }
      return result;
  }

  /**
   * BIT literals are quoted because the column is CHAR(1), and CLOB literals are wrapped in
   * TO_CLOB. A null value keeps the superclass result.
   */
  @Override
  public String getSQLStringValue(final Object jdbcValue, final JdbcType type) {
    String result = super.getSQLStringValue(jdbcValue, type);
    if (jdbcValue != null) {
      if (type == JdbcType.CLOB) {
        result = "TO_CLOB(" + result + ")";
      }
      else if (type == JdbcType.BIT) {
        result = "'" + result + "'";
      }
    }
    return result;
  }

  @Override
  public Iterable<? extends CharSequence> getDataValidationPredicates(final JdbcType jdbcType, final String columnName){
    final Iterable<? extends CharSequence> result;
    if(jdbcType == JdbcType.BIT){
      final ArrayList<CharSequence> predicates = Lists.newArrayList(super.getDataValidationPredicates(jdbcType, columnName));
      // Flags non-null BIT values that equal neither the true nor the false literal. Both literals
      // come from getSQLStringValue, so the quoting matches what is written.
      predicates.add(columnName
          + " IS NOT NULL AND "
          + columnName + " NOT IN ("
          + getSQLStringValue(Boolean.valueOf(true), JdbcType.BIT)
          + ", " + getSQLStringValue(Boolean.valueOf(false), JdbcType.BIT) + ")");
      result = predicates;
    }
    else{
      result = super.getDataValidationPredicates(jdbcType, columnName);
    }
    return result;
  }

  public static int getDefaultEncryptionCommitSize() {
    return 10000;
  }

    @Override
    public DBQuerySupport getQuerySupport() {
        return _dbQuerySupport;
    }

    public static class OracleDBQuerySupport extends BaseQuerySupport {

        /**
         * Creates appropriate database limit on rows retrieved for the current database vendor.
         * If <code>startRow</code> is not greater than <code>0</code> or <code>chunkSize</code> is equal to
         * <code>-1</code>, then the corresponding property is not set and will be ignored.
         *
         * @param info complete SQL query info.
         * @param startRow the starting row index (by default ZERO).
         * @param chunkSize the maximum number of rows (by default <code>-1</code>, which means non-chunked query. If
         * this property is set - it should be greater than <code>0</code>).
         */
        public void wrapQueryWithChunking(final SQLDataHolder info,
            final int startRow,
            final int chunkSize) {

            // With startRow 20 and chunkSize 10 the query becomes "select * from ( select row_.*,
            // rownum rownum_ from ( <query> ) row_ where rownum <= ?) where rownum_ > ?", bound to
            // 30 and 20, which returns rows 21 to 30. When only one of the two is set, a single
            // outer filter is added: "rownum_ > startRow" on the numbered rownum_ column, or
            // "rownum <= chunkSize". When neither is set, the query and its values are left untouched.
            final StringBuffer header = new StringBuffer();
            final StringBuffer footer = new StringBuffer();
            final List<ADTValuePair> values = new ArrayList<ADTValuePair>();
            // Wrap with limit and offset only if it matches our traditional semantics
            if (startRow > 0) {
                header.append("select * from ( select row_.*, rownum rownum_ from ( ");
            } else if (chunkSize != -1) {
                header.append("select * from ( ");
            }
            if ((startRow > 0) && (chunkSize != -1)) {
                footer.append(" ) row_ where rownum <= ?) where rownum_ > ?");
                // Values are added in the order their placeholders appear in the footer: the upper
                // bound first, then startRow. The upper bound is computed in int arithmetic.
                values.add(new ADTValuePair(getIntegerDataType(), startRow + chunkSize));
                values.add(new ADTValuePair(getIntegerDataType(), startRow));
            } else if ((startRow > 0) || (chunkSize != -1)) {
                if (startRow > 0) {
                    values.add(new ADTValuePair(getIntegerDataType(), startRow));
                    footer.append(" ) row_ ) where rownum_ >");
                } else {
                    values.add(new ADTValuePair(getIntegerDataType(), chunkSize));
                    footer.append(" ) where rownum <=");
                }
                footer.append(" ?");
            }
            // The new placeholders come after every existing one in the text, so their values are
            // appended after the existing values.
            info.getSqlText().insert(0, header);
            info.getSqlText().append(footer);
            info.getValues().addAll(values);
        }

        private IDataType getIntegerDataType() {
            return PLDataTypes.integer();
        }

        /**
         * Returns <code>true</code> if the current database supports query chunking, and <code>false</code> otherwise.
         * @return true if database supports query chunking, false otherwise.
         */
        public boolean doesDBSupportQueryChunking() {
            return true;
        }

        public boolean addIsNotNullForComparisonOnNullableColumns(){
          return true;
        }

        /**
         * The function is looked up on every call, so a later setOraDenormFunction takes effect.
         */
        @Override
        public boolean prefetchDenormSearchValues() {
            // Prefetch only when a search function other than the default LOWER is configured
            return !((DatabaseDependencies.getDatabase().getDBSupport().getSearchDenormFunction().equalsIgnoreCase(ORACLE_LOWERCASE_FUNCTION)));
        }
    }
}
