/*
 * Collects SQL Server configuration and storage figures into DatabaseParameterSet tables, each
 * labelled with a localized name, for display and download. getDatabaseParameterSetsCore and
 * getDatabaseStorageSetsCore each call createContext first and then run a fixed series of
 * builders, which query either through getContext() directly or through the inherited
 * getDatabaseParameterSet and runStoredProcedure helpers. On the storage path, the index physical
 * stats set feeds the high-fragmentation set. When compression estimation is requested, it is also
 * widened with per-index results from sp_estimate_data_compression_savings.
 * getDatabaseStorageSetsForUpgrade builds a smaller list whose SQL Server builders attach a
 * storage set type and compare columns.
 */
package com.elnovio.pl.system.database.parameters;

import com.google.common.collect.ArrayListMultimap;
import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DBLinguisticSearchSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.support.RawColumnBasedIndexRow;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.database.DatabaseParameterSet;
import gw.api.locale.DisplayKey;
import gw.api.tools.DatabaseStorageHelper;
import gw.datatype.GWJdbcType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import typekey.UpgradeDBStorageSetType;

/**
 * Capture database parameters for Microsoft SQL Server Database Server
 */
public class MicrosoftDatabaseParametersSupport
    extends AbstractDatabaseParametersSupport
  {

  /**
   * These static finals are resolved through DisplayKey once, when the class is initialized, so
   * every set name below reuses the same text for the life of the class.
   */
  private static final String TABLE_AND_INDEX = DisplayKey.get("Java.DatabaseStorage.TableAndIndex");
  private static final String TABLES_AND_INDEXES = DisplayKey.get("Java.DatabaseStorage.TablesAndIndexes");
  private static final String SQL_SERVER_SESSION_PROPERTIES = DisplayKey.get("Java.DatabaseParameters.SQLServerSessionProperties");
  private static final String SQL_SERVER_SERVER_INSTANCE_ATTRIBUTES_AND_VALUES = DisplayKey.get("Java.DatabaseParameters.SQLServerServerInstanceAttributesandValues");
  private static final String SQL_SERVER_DATABASE_OPTIONS = DisplayKey.get("Java.DatabaseParameters.SQLServerDatabaseOptions");
  private static final String SQL_SERVER_SERVER_GLOBAL_SERVER_SETTINGS = DisplayKey.get("Java.DatabaseParameters.SQLServerServerGlobalServerSettings");
  private static final String SQL_SERVER_DATABASE_SCOPED_CONFIGURATIONS = DisplayKey.get("Java.DatabaseParameters.SQLServerServerDatabaseScopedConfigurationSettings");
  private static final String SQL_SERVER_ESTIMATED_DATABASE_ROW_COMPRESSION_SAVINGS = DisplayKey.get("Java.DatabaseParameters.SQLServerEstimatedRowLevelCompressionSavings");
  private static final String SQL_SERVER_ESTIMATED_DATABASE_PAGE_COMPRESSION_SAVINGS = DisplayKey.get("Java.DatabaseParameters.SQLServerEstimatedPageLevelCompressionSavings");

  /**
   * Storage set names; INDEX_PHYSICAL_STATISTICS is extended at runtime with a " + " and a
   * compression-savings name when an estimate is merged into that set.
   */
  private static final String INDEX_PHYSICAL_STATISTICS  = DisplayKey.get("Java.DatabaseStorage.IndexPhysicalStats");
  private static final String INDEX_USAGE_STATISTICS  = DisplayKey.get("Java.DatabaseStorage.IndexUsageStats");
  private static final String INDEXES_WITH_HIGH_FRAGMENTATION = DisplayKey.get("Java.DatabaseStorage.IndexesWithHighFragmentation");
  private static final String TEMP_DB_SUMMARY = DisplayKey.get("Java.DatabaseStorage.TempDBSummary");

  /**
   * Name of the single-row set built from the two result sets of sp_spaceused.
   */
  private static final String DATABASE_SPACE = DisplayKey.get("Java.DatabaseStorage.DatabaseSpace");

  // The maximum number of tables to pass into the table name predicate for the index physical stats query.
  private static final int MAX_TABLES_TO_SPECIFY_FOR_INDEX_PHYSICAL_STATS = 2000;

  /**
   * Always true for this database type, so storage sets can be requested from this class.
   */
  @Override
  public boolean supportsDatabaseStorageInfo() {
    return true;
  }

  /**
   * Always true because getIndexPhysicalStatsSet can restrict its query to an in-list of selected
   * tables and passes the helper's analysis level as the mode argument.
   */
  @Override
  public boolean supportsSpecifyingTablesAndModeForIndexPhysicalStats() {
    return true;
  }

  /**
   * Return compression levels supported (ROW, PAGE) by the UI
   * @param helper a helper e.g. to access the analyze estimate compression check box
   * @return compression levels supported
   */
  @Override
  public String[] getAvailableCompressionLevels(DatabaseStorageHelper helper) {
    // A fresh array is built on each call and the helper argument is not read. The strings are
    // compared literally against "ROW" elsewhere to pick a set name; any other value is treated as
    // the page-level name.
    return new String[]{"ROW", "PAGE"};
  }

  @Override
  protected List<DatabaseParameterSet> getDatabaseParameterSetsCore() {
    // The context must exist before any builder below calls getContext(); running a builder first
    // would leave it without a connection context.
    createContext();

    ArrayList<DatabaseParameterSet> setList = new ArrayList<DatabaseParameterSet>();
    // Common sets are added first, so the returned list holds them ahead of the SQL Server sets,
    // in exactly the order the add calls appear.
    getCommonDBParameterSets(setList);

    setList.add(getMicrosoftGlobalConfigParameterSet());
    setList.add(getMicrosoftDatabaseScopedConfigurationsParameterSet());
    setList.add(getMicrosoftDatabaseOptionsParameterSet());
    setList.add(getMicrosoftServerAttributesParameterSet());
    setList.add(getLinguisticSearchOptionsParamaterSet());
    setList.add(getMicrosoftSessionPropertiesParameterSet());
    // The two query summary sets are added after every query-issuing builder above has already
    // run.
    setList.add(getSummaryOfQueriesExecutedToBuildDownload());
    setList.add(getQueriesExecutedToBuildDownload());

    return setList;
  }

  private DatabaseParameterSet getMicrosoftSessionPropertiesParameterSet() {
    // Each UNION ALL branch pairs a constant option name with SESSIONPROPERTY converted to
    // varchar(100), so all branches share the same column types. The last branch reports
    // @@lock_timeout for the current session.
    String sessionPropertySQL = "SELECT 'ANSI_NULLS', CONVERT(varchar(100), SESSIONPROPERTY('ANSI_NULLS'))" + " UNION ALL " +
            "SELECT 'ANSI_PADDING', CONVERT(varchar(100), SESSIONPROPERTY('ANSI_PADDING'))" + " UNION ALL " +
            "SELECT 'ANSI_WARNINGS', CONVERT(varchar(100), SESSIONPROPERTY('ANSI_WARNINGS'))" + " UNION ALL " +
            "SELECT 'ANSI_PADDING', CONVERT(varchar(100), SESSIONPROPERTY('ANSI_PADDING'))" + " UNION ALL " +
            "SELECT 'ARITHABORT', CONVERT(varchar(100), SESSIONPROPERTY('ARITHABORT'))" + " UNION ALL " +
            "SELECT 'CONCAT_NULL_YIELDS_NULL', CONVERT(varchar(100), SESSIONPROPERTY('CONCAT_NULL_YIELDS_NULL'))" + " UNION ALL " +
            "SELECT 'NUMERIC_ROUNDABORT', CONVERT(varchar(100), SESSIONPROPERTY('NUMERIC_ROUNDABORT'))" + " UNION ALL " +
            "SELECT 'QUOTED_IDENTIFIER', CONVERT(varchar(100), SESSIONPROPERTY('QUOTED_IDENTIFIER'))" + " UNION ALL " +
            "SELECT '@@LOCK_TIMEOUT', CONVERT(varchar(100), @@lock_timeout)";

    // Two localized headers, one for each column produced by the SELECT above.
    String[] sessionPropertyCols = new String[]
    {
            DisplayKey.get("Java.DatabaseParameters.SessionProperty"),
            DisplayKey.get("Java.DatabaseParameters.Value"),
    };
    // One read type per selected column, in SELECT order; the array length must match the header
    // array.
    GWJdbcType[] sessionPropertyClasses = new GWJdbcType[]
    {
            GWJdbcType.VARCHAR,
            GWJdbcType.INTEGER,
    };

    // In this file the boolean argument is false when plain SELECT text is passed and true when a
    // stored procedure name is passed; the final argument is the label used for the query.
    DatabaseParameterSet sessionPropertiesSet = getDatabaseParameterSet(sessionPropertyCols, sessionPropertyClasses, sessionPropertySQL,
            false, null, null, "Get Session Properties");
    // The name is assigned after the set is built, overriding whatever the helper set.
    sessionPropertiesSet.setName(SQL_SERVER_SESSION_PROPERTIES);
    return sessionPropertiesSet;
  }

  /**
   * Starts from the rows returned by sp_server_info (id, name, value) and then appends
   * SERVERPROPERTY rows in the same three-column shape, so both sources appear in one table.
   */
  private DatabaseParameterSet getMicrosoftServerAttributesParameterSet() {
    //-- serverInfoCols [0] - Attribute Id
    //-- serverInfoCols [1] - Attribute Name
    //-- serverInfoCols [2] - Attribute Value
    String[] serverInfoCols = new String[]
    {
            DisplayKey.get("Java.DatabaseParameters.AttributeId"),
            DisplayKey.get("Java.DatabaseParameters.AttributeName"),
            DisplayKey.get("Java.DatabaseParameters.AttributeValue"),
    };
    GWJdbcType[] serverInfoClasses = new GWJdbcType[]
    {
            GWJdbcType.VARCHAR,
            GWJdbcType.VARCHAR,
            GWJdbcType.VARCHAR,
    };

    // The true flag accompanies a stored procedure name, as with sp_configure below.
    DatabaseParameterSet serverAttributesAndValuesSet = getDatabaseParameterSet(serverInfoCols, serverInfoClasses, "sp_server_info",
            true, null, null, "Get Server Attribute Names");

    // Every branch selects NULL for the id column so its rows line up with the first column of
    // sp_server_info, and each value is converted to varchar(100) to match the VARCHAR read types.
    String serverPropertySql =
        "SELECT null, 'Edition', convert(varchar(100), SERVERPROPERTY('Edition')) UNION ALL\n" +
        "SELECT NULL, 'ServerName', CONVERT(varchar(100), SERVERPROPERTY('ServerName')) UNION ALL\n" +
        "SELECT NULL, 'InstanceName', CONVERT(varchar(100), SERVERPROPERTY('InstanceName')) UNION ALL\n" +
        "SELECT NULL, 'ProductVersion', CONVERT(varchar(100), SERVERPROPERTY('ProductVersion')) UNION ALL\n" +
        "SELECT NULL, 'ProductLevel', CONVERT(varchar(100), SERVERPROPERTY('ProductLevel')) UNION ALL\n" +
        "SELECT NULL, 'Collation', CONVERT(varchar(100), SERVERPROPERTY('Collation')) UNION ALL\n" +
        "SELECT NULL, 'IsClustered', CONVERT(varchar(100), SERVERPROPERTY('IsClustered')) UNION ALL\n" +
        "SELECT NULL, 'ProcessID', convert(varchar(100), SERVERPROPERTY('ProcessID'))";
    // Read directly through the context rather than getDatabaseParameterSet, so the rows can be
    // appended to the set already built instead of creating a second set.
    List<Object[]> rows = getContext().read(new GWJdbcType[]
    {
            GWJdbcType.VARCHAR,
            GWJdbcType.VARCHAR,
            GWJdbcType.VARCHAR,

    }, serverPropertySql, "Get Server Attribute Names");
    // Each SERVERPROPERTY row is added after the rows already held from sp_server_info.
    for (Object[] row : rows)
    {
      serverAttributesAndValuesSet.add(row);
    }
    serverAttributesAndValuesSet.setName(SQL_SERVER_SERVER_INSTANCE_ATTRIBUTES_AND_VALUES);
    return serverAttributesAndValuesSet;
  }

  private DatabaseParameterSet getMicrosoftDatabaseOptionsParameterSet() {
    // If the DB_NAME() lookup does not return exactly one row this is null. escapeSqlLiteral then
    // turns it into the text null, so the filter compares the name against that text.
    String databaseName = getDatabaseNameFromDatabase();

    // The database name is placed inside an N'' Unicode literal, with any single quote doubled by
    // escapeSqlLiteral so the literal stays closed where intended.
    String sysDatabasesInfoSQL = "" +
            "SELECT name, create_date, compatibility_level, collation_name, user_access, user_access_desc, " +
            "is_read_only,  is_auto_close_on, is_auto_shrink_on, state, state_desc, is_in_standby, " +
            "is_cleanly_shutdown, is_supplemental_logging_enabled, snapshot_isolation_state,  " +
            "snapshot_isolation_state_desc, is_read_committed_snapshot_on, recovery_model, recovery_model_desc, " +
            "page_verify_option, page_verify_option_desc, is_auto_create_stats_on,  " +
            "is_auto_update_stats_on, is_auto_update_stats_async_on, is_ansi_null_default_on, " +
            "is_ansi_nulls_on, is_ansi_padding_on, is_ansi_warnings_on, is_arithabort_on,  " +
            "is_concat_null_yields_null_on, is_numeric_roundabort_on, is_quoted_identifier_on, " +
            "is_recursive_triggers_on, is_cursor_close_on_commit_on, is_local_cursor_default,  " +
            "is_fulltext_enabled, is_trustworthy_on, is_db_chaining_on, is_parameterization_forced, " +
            "is_master_key_encrypted_by_server " +
            "  FROM  SYS.DATABASES WHERE name = N'" + escapeSqlLiteral(databaseName) + "' ";

    // The output set has only two columns. Each sys.databases column becomes one row, with its
    // label in the first column and its value in the second.
    String[] newInfoCols = new String[]{"Option Name", "Option Value"};

    //-- sysDatabasesInfoCols [0] - name
    //-- sysDatabasesInfoCols [1] - create_date
    //-- sysDatabasesInfoCols [2] - compatibility_level
    //-- sysDatabasesInfoCols [3] - collation_name
    //-- sysDatabasesInfoCols [4] - user_access
    //-- sysDatabasesInfoCols [5] - user_access_desc
    //-- sysDatabasesInfoCols [6] - is_read_only
    //-- sysDatabasesInfoCols [7] - is_auto_close_on
    //-- sysDatabasesInfoCols [8] - is_auto_shrink_on
    //-- sysDatabasesInfoCols [9] - state
    //-- sysDatabasesInfoCols[10] - state_desc
    //-- sysDatabasesInfoCols[11] - is_in_standby
    //-- sysDatabasesInfoCols[12] - is_cleanly_shutdown
    //-- sysDatabasesInfoCols[13] - is_supplemental_logging_enabled
    //-- sysDatabasesInfoCols[14] - snapshot_isolation_state
    //-- sysDatabasesInfoCols[15] - snapshot_isolation_state_desc
    //-- sysDatabasesInfoCols[16] - is_read_committed_snapshot_on
    //-- sysDatabasesInfoCols[17] - recovery_model
    //-- sysDatabasesInfoCols[18] - recovery_model_desc
    //-- sysDatabasesInfoCols[19] - page_verify_option
    //-- sysDatabasesInfoCols[20] - page_verify_option_desc
    //-- sysDatabasesInfoCols[21] - is_auto_create_stats_on
    //-- sysDatabasesInfoCols[22] - is_auto_update_stats_on
    //-- sysDatabasesInfoCols[23] - is_auto_update_stats_async_on
    //-- sysDatabasesInfoCols[24] - is_ansi_null_default_on
    //-- sysDatabasesInfoCols[25] - is_ansi_nulls_on
    //-- sysDatabasesInfoCols[26] - is_ansi_padding_on
    //-- sysDatabasesInfoCols[27] - is_ansi_warnings_on
    //-- sysDatabasesInfoCols[28] - is_arithabort_on
    //-- sysDatabasesInfoCols[29] - is_concat_null_yields_null_on
    //-- sysDatabasesInfoCols[30] - is_numeric_roundabort_on
    //-- sysDatabasesInfoCols[31] - is_quoted_identifier_on
    //-- sysDatabasesInfoCols[32] - is_recursive_triggers_on
    //-- sysDatabasesInfoCols[33] - is_cursor_close_on_commit_on
    //-- sysDatabasesInfoCols[34] - is_local_cursor_default
    //-- sysDatabasesInfoCols[35] - is_fulltext_enabled
    //-- sysDatabasesInfoCols[36] - is_trustworthy_on
    //-- sysDatabasesInfoCols[37] - is_db_chaining_on
    //-- sysDatabasesInfoCols[38] - is_parameterization_forced
    //-- sysDatabasesInfoCols[39] - is_master_key_encrypted_by_server
    String[] sysDatabasesInfoCols = new String[]{
            "database name",
            "create_date",
            "compatibility_level",
            "collation_name",
            "user_access",
            "user_access_desc",
            "is_read_only",
            "is_auto_close_on",
            "is_auto_shrink_on",
            "state",
            "state_desc",
            "is_in_standby",
            "is_cleanly_shutdown",
            "is_supplemental_logging_enabled",
            "snapshot_isolation_state",
            "snapshot_isolation_state_desc",
            "is_read_committed_snapshot_on",
            "recovery_model",
            "recovery_model_desc",
            "page_verify_option",
            "page_verify_option_desc",
            "is_auto_create_stats_on",
            "is_auto_update_stats_on",
            "is_auto_update_stats_async_on",
            "is_ansi_null_default_on",
            "is_ansi_nulls_on",
            "is_ansi_padding_on",
            "is_ansi_warnings_on",
            "is_arithabort_on",
            "is_concat_null_yields_null_on",
            "is_numeric_roundabort_on",
            "is_quoted_identifier_on",
            "is_recursive_triggers_on",
            "is_cursor_close_on_commit_on",
            "is_local_cursor_default",
            "is_fulltext_enabled",
            "is_trustworthy_on",
            "is_db_chaining_on",
            "is_parameterization_forced",
            "is_master_key_encrypted_by_server"
    };

    // One read type per column of the SELECT list, in the same order as sysDatabasesInfoCols. The
    // pivot below pairs label i with value i, so all three lists must stay aligned when a column
    // is added or removed.
    GWJdbcType[] sysDatabasesInfoClasses = new GWJdbcType[]{
            GWJdbcType.VARCHAR,
            GWJdbcType.TIMESTAMP,
            GWJdbcType.INTEGER,
            GWJdbcType.VARCHAR,
            GWJdbcType.INTEGER,
            GWJdbcType.VARCHAR,
            GWJdbcType.BOOLEAN,
            GWJdbcType.BOOLEAN,
            GWJdbcType.BOOLEAN,
            GWJdbcType.INTEGER,
            GWJdbcType.VARCHAR,
            GWJdbcType.BOOLEAN,
            GWJdbcType.BOOLEAN,
            GWJdbcType.BOOLEAN,
            GWJdbcType.INTEGER,
            GWJdbcType.VARCHAR,
            GWJdbcType.BOOLEAN,
            GWJdbcType.INTEGER,
            GWJdbcType.VARCHAR,
            GWJdbcType.INTEGER,
            GWJdbcType.VARCHAR,
            GWJdbcType.BOOLEAN,
            GWJdbcType.BOOLEAN,
            GWJdbcType.BOOLEAN,
            GWJdbcType.BOOLEAN,
            GWJdbcType.BOOLEAN,
            GWJdbcType.BOOLEAN,
            GWJdbcType.BOOLEAN,
            GWJdbcType.BOOLEAN,
            GWJdbcType.BOOLEAN,
            GWJdbcType.BOOLEAN,
            GWJdbcType.BOOLEAN,
            GWJdbcType.BOOLEAN,
            GWJdbcType.BOOLEAN,
            GWJdbcType.BOOLEAN,
            GWJdbcType.BOOLEAN,
            GWJdbcType.BOOLEAN,
            GWJdbcType.BOOLEAN,
            GWJdbcType.BOOLEAN,
            GWJdbcType.BOOLEAN
    };

    // No key columns and no row label are given for this pivoted two-column set.
    DatabaseParameterSet dbOptionsSet = new DatabaseParameterSet(newInfoCols, null, null);
    dbOptionsSet.setClasses(sysDatabasesInfoClasses);

    // The description passed with the query includes the database name so the recorded query can
    // be told apart per database.
    List<Object[]> rows = getContext().read(sysDatabasesInfoClasses, sysDatabasesInfoSQL,
            "Database Info From sys.databases for Database " + databaseName);

    // Each result row expands into one two-element row per column. For example, cols[2] becomes
    // {"compatibility_level", value}. The bound is cols.length, so the label array must be at
    // least as long as the SELECT list.
    for(Object row : rows){
      Object[] cols = (Object[]) row;
      for(int i = 0; i < cols.length; i++){
        Object[] newRow = {sysDatabasesInfoCols[i], cols[i]};
        dbOptionsSet.add(newRow);
      }
    }
    // The name is set after all pivoted rows have been added.
    dbOptionsSet.setName(SQL_SERVER_DATABASE_OPTIONS);
    return dbOptionsSet;
  }

  private DatabaseParameterSet getMicrosoftGlobalConfigParameterSet() {
    // Five columns in the order sp_configure returns them; the four numeric ones are read as
    // INTEGER.
    String[] spConfigureCols = new String[]{
            "name", "minimum", "maximum", "configure_value", "run_value"
    };

    GWJdbcType[] spConfigureClasses = new GWJdbcType[]{
            GWJdbcType.VARCHAR,
            GWJdbcType.INTEGER,
            GWJdbcType.INTEGER,
            GWJdbcType.INTEGER,
            GWJdbcType.INTEGER,
    };
    // The stored procedure name is passed with the true flag, matching sp_server_info above.
    DatabaseParameterSet globalConfigSet = getDatabaseParameterSet(spConfigureCols, spConfigureClasses, "sp_configure",
            true, null, null, "Get Global Configuration Parameters");

    globalConfigSet.setName(SQL_SERVER_SERVER_GLOBAL_SERVER_SETTINGS);
    return globalConfigSet;
  }

  private DatabaseParameterSet getMicrosoftDatabaseScopedConfigurationsParameterSet() {
    // Three columns from sys.database_scoped_configurations; the default flag is read as BIT.
    String[] spConfigureCols = new String[]{
            "Name", "Value", "Is Value Default?"
    };

    GWJdbcType[] spConfigureClasses = new GWJdbcType[]{
            GWJdbcType.VARCHAR,
            GWJdbcType.VARCHAR,
            GWJdbcType.BIT,
    };

    // Plain SELECT text, so the flag is false; the set lists the database scoped configurations of
    // the current database.
    DatabaseParameterSet globalConfigSet = getDatabaseParameterSet(spConfigureCols, spConfigureClasses, "SELECT name, value, is_value_default FROM sys.database_scoped_configurations",
            false, null, null, "Get Database Scoped Configuration Parameters");

    globalConfigSet.setName(SQL_SERVER_DATABASE_SCOPED_CONFIGURATIONS);
    return globalConfigSet;
  }

  @Override
  protected List<DatabaseParameterSet> getDatabaseStorageSetsCore(DatabaseStorageHelper databaseStorageHelper) {
    // The context is created here as well, so this path works even if getDatabaseParameterSetsCore
    // was never called.
    createContext();

    ArrayList<DatabaseParameterSet> dpsList = new ArrayList<DatabaseParameterSet>();

    dpsList.add(this.getSpaceUsed());
    dpsList.add(this.getDataspaceSet());
    dpsList.add(this.getTempdbSpaceSet());
    // The physical stats set is built first because its rows feed the high-fragmentation set. The
    // fragmentation set is still added ahead of it, so it appears earlier in the returned list.
    DatabaseParameterSet physicalStatsSet = getIndexPhysicalStatsSet(databaseStorageHelper);
    dpsList.add(getIndexesWithHighFragmentationSet(physicalStatsSet));
    dpsList.add(physicalStatsSet);
    dpsList.add(this.getIndexUsageStatsSet());
    dpsList.add(this.getTablesAndIndexesSpaceSet());
    // The query summary sets again come last, after all storage queries have run.
    dpsList.add(getSummaryOfQueriesExecutedToBuildDownload());
    dpsList.add(getQueriesExecutedToBuildDownload());

    return dpsList;
  }

  @Override
  public DatabaseParameterSet[] getDatabaseStorageSetsForUpgrade(DatabaseStorageHelper databaseStorageHelper) {
    // This path also creates its own context before any builder queries.
    createContext();

    // Omits index physical stats, index usage and compression estimates. It keeps the space, data
    // space, tempdb and tables-and-indexes sets, each of which sets a storage set type and compare
    // columns in its builder.
    ArrayList<DatabaseParameterSet> dpsList = new ArrayList<DatabaseParameterSet>();
    dpsList.add(this.getSpaceUsed());
    dpsList.add(this.getDataspaceSet());
    dpsList.add(this.getTempdbSpaceSet());
    dpsList.add(this.getTablesAndIndexesSpaceSet());
    dpsList.add(getSummaryOfQueriesExecutedToBuildDownload());
    dpsList.add(getQueriesExecutedToBuildDownload());

    // Converted to an array to match the overridden signature.
    return dpsList.toArray(new DatabaseParameterSet[dpsList.size()]);
  }

  private DatabaseParameterSet getCompressionEstimates(DatabaseStorageHelper dbStorageHelper) {
    // Eleven headers; the rows built below also have eleven values, in this order.
    String[] spEstCols = new String[] {
            DisplayKey.get("Java.DatabaseStorage.tableName"),
            DisplayKey.get("Java.DatabaseStorage.SchemaName"),
            DisplayKey.get("Java.DatabaseStorage.KeyColumns"),
            DisplayKey.get("Java.DatabaseStorage.IndexName"),
            DisplayKey.get("Java.DatabaseStorage.IndexId"),
            DisplayKey.get("Java.DatabaseStorage.PartitionNumber"),
            DisplayKey.get("Java.DatabaseStorage.SizeOfTableIndexWithCurrentCompressionSettingKB"),
            DisplayKey.get("Java.DatabaseStorage.SizeOfTableIndexWithRequestedCompressionSettingKB"),
            DisplayKey.get("Java.DatabaseStorage.PercentSavings"),
            DisplayKey.get("Java.DatabaseStorage.SampleSizeWithCurrentCompressionSettingKB"),
            DisplayKey.get("Java.DatabaseStorage.SampleSizeWithRequestedCompressionSettingKB")
    };

    // Eight read types for the procedure result as consumed below: object name, schema, index id,
    // partition number, then four size columns in KB. The four sizes are read as BIGINT, which is
    // why cols[4] and cols[5] are cast to Long.
    GWJdbcType[] spEstClasses = new GWJdbcType[] {
            GWJdbcType.VARCHAR,
            GWJdbcType.VARCHAR,
            GWJdbcType.INTEGER,
            GWJdbcType.INTEGER,
            GWJdbcType.BIGINT,
            GWJdbcType.BIGINT,
            GWJdbcType.BIGINT,
            GWJdbcType.BIGINT
    };

    // An empty table selection or a missing compression level stops here with an error the user
    // sees, before any estimate query is run.
    Set<String> tables = dbStorageHelper.getTablesToAnalyze(dbStorageHelper.isAnalyzeAllTables());
    if(tables.size() == 0) {
      throw new UserDisplayableException(DisplayKey.get("Java.DatabaseStorage.NoTablesSelectedErrorMessage"));
    }
    if(dbStorageHelper.getCompressionLevel() == null) {
      throw new UserDisplayableException(DisplayKey.get("Java.DatabaseStorage.NoCompressionLevelSelectedErrorMessage"));
    }

    // Converted to an array so the first table can be handled before the loop and the rest by
    // index from 1. Both paths build identical rows.
    Object[] tabs = tables.toArray();
    // Positional arguments are schema, table, index id, partition and compression level. NULL
    // index and partition ask for every index and partition of the table. The table name is
    // escaped; the level is inserted as the helper returns it.
    String sp_EstimateSQL = "sp_estimate_data_compression_savings NULL, '"+escapeSqlLiteral(tabs[0])+"', NULL, NULL, '" + dbStorageHelper.getCompressionLevel() + "' ";

    // Key columns 0 and 2 are the table name and the key columns column; rows are labelled
    // TABLE_AND_INDEX.
    DatabaseParameterSet compressionEstSet = new DatabaseParameterSet(spEstCols, new int[] {0,2}, TABLE_AND_INDEX);
    compressionEstSet.setClasses(spEstClasses);
    // Runs the procedure for the first selected table only; the remaining tables are handled in
    // the loop further down.
    List<Object[]> rows = runStoredProcedure(spEstClasses, sp_EstimateSQL, "Get Estimated Data Compression Savings");

    for(Object row : rows) {
      Object[] cols = (Object[]) row;
      // cols[4] is the size with the current setting and cols[5] the size with the requested
      // setting, both in KB.
      long currentSize = (Long)cols[4];
      long compressedSize = (Long)cols[5];

      double savings;
      // Savings percent is rounded to one decimal place. With current 1234 and compressed 1000,
      // 234/1234*1000 is 189.6, which rounds to 190 and becomes 19.0. A zero or negative size
      // yields 0.0, so there is no division by zero.
      if(currentSize > 0 && compressedSize > 0) {
        savings = Math.round(((double) (currentSize) - compressedSize) / currentSize * 1000) / 10.0;
      } else {
        savings = 0.0;
      }

      // A negative result, where compression would grow the object (current 100, compressed 110
      // gives -10.0), is clamped to 0.0 and boxed as Float.
      Float percentSavings = (float) (savings > 0.0 ? savings : 0.0);

      // The index id (cols[2]) is copied into both the index name and index id positions;
      // addIndexNames later overwrites the name position. The key columns position is left empty,
      // and the partition, sizes, percent and two sample sizes follow.
      Object[] newRow = {cols[0], cols[1], "", cols[2], cols[2], cols[3], currentSize, compressedSize, percentSavings, cols[6], cols[7]};
      compressionEstSet.add(newRow);
    }

    compressionEstSet.setKeyColumns(new int[] {0,2});
    compressionEstSet.setTransformThisSet(true);

    // Starts at 1 because tabs[0] was already queried above; each table needs its own procedure
    // call.
    for(int i = 1; i < tabs.length; i++) {
      // The same call and row-building logic as for the first table, applied to tabs[i].
      sp_EstimateSQL = "sp_estimate_data_compression_savings NULL, '"+escapeSqlLiteral(tabs[i])+"', NULL, NULL, '" + dbStorageHelper.getCompressionLevel() + "' ";
      rows = runStoredProcedure(spEstClasses, sp_EstimateSQL, "Get Estimated Data Compression Savings");
      for(Object row : rows) {
        Object[] cols = (Object[]) row;
        long currentSize = (Long)cols[4];
        long compressedSize = (Long)cols[5];

        double savings;
        if(currentSize > 0 && compressedSize > 0) {
          savings = Math.round(((double) (currentSize) - compressedSize) / currentSize * 1000) / 10.0;
        } else {
          savings = 0.0;
        }

        Float percentSavings = (float) (savings > 0.0 ? savings : 0.0);

        Object[] newRow = {cols[0], cols[1], "", cols[2], cols[2], cols[3], currentSize, compressedSize, percentSavings, cols[6], cols[7]};
        compressionEstSet.add(newRow);
      }
    }
    // Any level other than the exact text "ROW" gets the page-level savings name.
    compressionEstSet.setName(dbStorageHelper.getCompressionLevel().equals("ROW") ? SQL_SERVER_ESTIMATED_DATABASE_ROW_COMPRESSION_SAVINGS : SQL_SERVER_ESTIMATED_DATABASE_PAGE_COMPRESSION_SAVINGS);
    // Eleven widths, one per header; the two leading nulls leave the table name and schema at
    // their default width.
    compressionEstSet.setWidths(new String[] {null, null, "20", "20", "20", "20", "20",
      "20", "20", "20", "20"});
    compressionEstSet.setKeyColumns(new int[] {0,2});
    compressionEstSet.setTransformThisSet(true);
    // Looks up each row's index name from the catalog by table name (column 0) and index id
    // (column 4), and writes the result into column 3.
    addIndexNames(compressionEstSet, 0, 4, 3); //  table name column, index id column, IndexName column
    return compressionEstSet;
  }

  /**
   * Appends five compression columns to every physical stats row. Rows are matched by table name
   * and case-insensitive index name. A row with no match gets five zeros, so every row ends up the
   * same width.
   */
  private void mergeCompressionEstimates(DatabaseParameterSet dbSet, DatabaseParameterSet compressionSet) {

    List<Object[]> attributeValues = new ArrayList<Object[]>();

    // build index for new table
    ArrayListMultimap<String, Object[]> compressionMMap = ArrayListMultimap.create();

    // Rows of the compression set use the layout built in getCompressionEstimates: table at 0,
    // index name at 3, index id at 4, and values from 6 onward.
    Object[][] cattrs = compressionSet.getAttributeValues();
    for (Object[] cattr : cattrs) {
      compressionMMap.put((String) cattr[0], cattr);
    }

    // for each row on the old table see if there is a corresponding row in the new table
    Object[][] dbattrs = dbSet.getAttributeValues();

    for (Object[] dbattr : dbattrs) {
      // The multimap returns an empty list for a table with no compression rows, so the inner loop
      // does nothing and the row falls through to the zero-fill branch.
      List<Object[]> attrs = compressionMMap.get((String)dbattr[0]);
      boolean foundit = false;
      String dbIname = (String)dbattr[2];

      for (Object[] attr : attrs) {
        String coIname = (String) attr[3];
        // A compression row with an empty name and index id 0 is the table's heap. The catalog
        // lookup gives it no name, so it is renamed to the text <null> to match the name shown for
        // that entry in the physical stats row.
        if(coIname.equals("") && Integer.valueOf(0).equals(attr[4])) {
          coIname = "<null>";
        }
        // The first matching compression row wins and the inner loop stops. Partition numbers are
        // not compared, so every partition of an index receives the same appended values.
        if(dbIname.equalsIgnoreCase(coIname)) {
          List<Object> attributeRow = new ArrayList<Object>(Arrays.asList(dbattr));
          // Copies attr[6] through attr[10] (current size, requested size, percent savings and the
          // two sample sizes) after the existing physical stats columns.
          for(int k = 6; k < attr.length; k++) {
            attributeRow.add(attr[k]);
          }
          attributeValues.add(attributeRow.toArray(new Object[attributeRow.size()]));
          foundit = true;
          break;
        }
      }
      if(!foundit)  {
        List<Object> attributeRow = new ArrayList<Object>(Arrays.asList(dbattr));
        // Five zeros stand in for the five appended values, keeping unmatched rows as wide as
        // matched ones.
        for(int k = 0; k < 5; k++) {
          attributeRow.add(0);
        }
        attributeValues.add(attributeRow.toArray(new Object[attributeRow.size()]));
      }
    }

    // The names and widths are extended by exactly five entries, mirroring the five values
    // appended to each row.
    List<String> attributeNames = new ArrayList<String>(Arrays.asList( dbSet.getAttributeNames()));
    List<String> widths = new ArrayList<String>(Arrays.asList(dbSet.getWidths()));

    String [] newAttributeNames = new String[] {DisplayKey.get("Java.DatabaseStorage.SizeOfTableIndexWithCurrentCompressionSettingKB"),
            DisplayKey.get("Java.DatabaseStorage.SizeOfTableIndexWithRequestedCompressionSettingKB"),
            DisplayKey.get("Java.DatabaseStorage.PercentSavings"),
            DisplayKey.get("Java.DatabaseStorage.SampleSizeWithCurrentCompressionSettingKB"),
            DisplayKey.get("Java.DatabaseStorage.SampleSizeWithRequestedCompressionSettingKB")};
    String [] newWidths = new String[] {"20", "20", "20", "20", "20"};
    attributeNames.addAll(Arrays.asList(newAttributeNames));
    widths.addAll(Arrays.asList(newWidths));

    // All three are replaced together, so values, names and widths stay in step.
    dbSet.setAttributeValues(attributeValues);
    dbSet.setAttributeNames(attributeNames);
    dbSet.setWidths(widths.toArray(new String[widths.size()]));
    // Indices 23, 24 and 25 are the first three appended columns (current size, requested size,
    // percent) following the 23 physical stats columns numbered 0 to 22.
    dbSet.setSparseColumnSetArray(new int[] {0,2,3,4,23,24,25});
  }

  /**
   * Lists allocation units per index partition for user tables, plus internal tables whose parent
   * name starts with the lowercased app code; internal tables are reported under their parent's
   * name.
   */
  private DatabaseParameterSet getTablesAndIndexesSpaceSet() {
    // Eight headers; the key columns position is filled later by addIndexColumnNames.
    String[] allocationCols = new String[]
            {
                    DisplayKey.get("Java.DatabaseStorage.tableName"),
                    DisplayKey.get("Java.DatabaseStorage.IndexName"),
                    DisplayKey.get("Java.DatabaseStorage.KeyColumns"),
                    DisplayKey.get("Java.DatabaseStorage.AllocationType"),
                    DisplayKey.get("Java.DatabaseStorage.UsedPages"),
                    DisplayKey.get("Java.DatabaseStorage.AllocatedPages"),
                    DisplayKey.get("Java.DatabaseStorage.PartitionNumber"),
                    DisplayKey.get("Java.DatabaseStorage.DataCompression")
            };

    // One read type per selected column: four text columns, three integers for page counts and
    // partition, then the compression description.
    GWJdbcType[] allocationClasses = new GWJdbcType[]{
            GWJdbcType.VARCHAR,
            GWJdbcType.VARCHAR,
            GWJdbcType.VARCHAR,
            GWJdbcType.VARCHAR,
            GWJdbcType.INTEGER,
            GWJdbcType.INTEGER,
            GWJdbcType.INTEGER,
            GWJdbcType.VARCHAR
    };

    // The empty string is a placeholder for the key columns column, shared by both UNION branches
    // so their column lists match.
    String commonSelectList =", '', au.type_desc, au.used_pages, au.total_pages, " +
            "partition_number, data_compression_desc ";

    // Each allocation unit is joined to its partition, object and index; the index join uses both
    // index_id and object_id because index ids repeat across tables.
    String fromList = "FROM sys.allocation_units AS au " +
            "    JOIN sys.partitions AS p ON au.container_id = p.partition_id " +
            "    JOIN sys.objects AS o ON p.object_id = o.object_id " +
            "    JOIN sys.indexes AS i ON p.index_id = i.index_id AND i.object_id = p.object_id ";

    // The second branch matches internal tables ('IT') whose parent name is LIKE the lowercased
    // app code followed by %. UNION removes duplicate rows, and ORDER BY 1, 2 sorts the combined
    // result by table name and then index name.
    String allocationSql =
            "SELECT o.name, i.name" + commonSelectList + fromList +
                    "WHERE o.type = 'U' " +
                    "UNION " +
                    "SELECT OBJECT_NAME(o.parent_object_id), i.name" + commonSelectList + fromList +
                    "WHERE o.type = 'IT' AND OBJECT_NAME(o.parent_object_id) LIKE '" + Version.getAppCode().toLowerCase() + "%' " +
                    "ORDER BY 1, 2";

    // Key columns 0 and 1 are table and index name.
    DatabaseParameterSet databaseParameterSet = getDatabaseParameterSet(allocationCols, allocationClasses, allocationSql, false, new int[]{0, 1}, TABLE_AND_INDEX, "Get Tables and Indexes Spaces");
    databaseParameterSet.setKeyColumns(new int[]{0, 1});
    // Compare columns 4 and 5 are the used pages and allocated pages.
    databaseParameterSet.setCompareColumns(new int[]{4, 5});
    databaseParameterSet.setStorageSetType(UpgradeDBStorageSetType.TC_SQLSERVERTABLESINDEXES);
    databaseParameterSet.setName(TABLES_AND_INDEXES);
    // Only the key columns column gets an explicit width of 200; the others keep the default.
    databaseParameterSet.setWidths(new String[] {null, null, "200", null, null, null, null, null});
    // Arguments are the table name column, the index name column and the column that receives the
    // key column names.
    addIndexColumnNames(databaseParameterSet, 0, 1, 2);
    return databaseParameterSet;
  }

  /**
   * Combines index usage counters for user tables in the current database with rows whose usage
   * object is named extended_index_<object id>_<index id> for an index of type 4; the latter are
   * reported under the owning table's name.
   */
  private DatabaseParameterSet getIndexUsageStatsSet() {
      // Query and build the user and _ tables index usage stats
      String[] indexUsageCol = new String[]{
          "table_name",
          DisplayKey.get("Java.DatabaseStorage.KeyColumns"),
          "object_id",
          "idx_name",
          "index_id",
          "total_usage_count",
          "user_seeks",
          "user_scans",
          "user_lookups",
          "user_updates"
      };

      // One read type per selected column; the five usage counters are BIGINT.
      GWJdbcType[] indexUsageClasses = new GWJdbcType[]{
          GWJdbcType.VARCHAR,
          GWJdbcType.VARCHAR,
          GWJdbcType.INTEGER,
          GWJdbcType.VARCHAR,
          GWJdbcType.INTEGER,
          GWJdbcType.BIGINT,
          GWJdbcType.BIGINT,
          GWJdbcType.BIGINT,
          GWJdbcType.BIGINT,
          GWJdbcType.BIGINT
      };

      // Comma join; the join conditions are in each WHERE clause below.
      String fromList = "FROM sys.dm_db_index_usage_stats ios, sys.indexes i ";
      // total_usage_count is the sum of the four counters and is what the final ORDER BY sorts on,
      // descending.
      String commonSelectList =", i.name as 'idx_name', i.index_id, (user_seeks + user_scans + user_lookups + user_updates) AS 'total_usage_count', user_seeks, user_scans, user_lookups, user_updates ";

      // The single-space literal fills the key columns position. The first branch keeps user
      // tables, and the second builds the expected name from the index's object id and index id
      // and compares it with OBJECT_NAME of the usage row.
      String indexUsagesql =
          "SELECT OBJECT_NAME(ios.object_id) AS 'TableName', ' ', ios.object_id" + commonSelectList + fromList +
              "WHERE database_id = db_id() " +
              "AND objectproperty(ios.object_id, 'IsUserTable') = 1 " +
              "AND i.object_id = ios.object_id AND i.index_id = ios.index_id " +

              "UNION " +

              "SELECT OBJECT_NAME(i.object_id) AS 'TableName', ' ', i.object_id" + commonSelectList + fromList +
                  "WHERE database_id = db_id() AND i.type = 4 AND OBJECT_NAME(ios.object_id) = 'extended_index_' + CAST(i.object_id as VARCHAR(10)) + '_' + CAST(i.index_id as VARCHAR(10)) " +

              "ORDER BY total_usage_count DESC";

      // Key columns 0 and 1 are the table name and the key columns column.
      DatabaseParameterSet parameterSet = getDatabaseParameterSet(indexUsageCol, indexUsageClasses, indexUsagesql, false, new int[]{0, 1}, null, "Get Index Usage Statistics");
      parameterSet.setName(INDEX_USAGE_STATISTICS);
      // Table name in column 0, index name in column 3, key columns written to column 1.
      addIndexColumnNames(parameterSet, 0, 3, 1);
      return parameterSet;
  }

  /**
   * Builds 23-column physical stats rows for user table indexes, using the helper's analysis level
   * as the mode, and optionally merges compression estimates into the same rows.
   */
  private DatabaseParameterSet getIndexPhysicalStatsSet(DatabaseStorageHelper databaseStorageHelper) {
    // query and build the user tables indexes physical stats
    String[] physicalIndexCols = new String[]
            {
                    DisplayKey.get("Java.DatabaseStorage.tableName"),
                    DisplayKey.get("Java.DatabaseStorage.KeyColumns"),
                    DisplayKey.get("Java.DatabaseStorage.IndexName"),
                    DisplayKey.get("Java.DatabaseStorage.PartitionNumber"),
                    DisplayKey.get("Java.DatabaseStorage.IndexTypeDesc"),
                    DisplayKey.get("Java.DatabaseStorage.AllocUnitTypeDesc"),
                    DisplayKey.get("Java.DatabaseStorage.IndexDepth"),
                    DisplayKey.get("Java.DatabaseStorage.IndexLevel"),
                    DisplayKey.get("Java.DatabaseStorage.AvgFragmentationInPercent"),
                    DisplayKey.get("Java.DatabaseStorage.FragmentCount"),
                    DisplayKey.get("Java.DatabaseStorage.AvgFragmentSizeInPages"),
                    DisplayKey.get("Java.DatabaseStorage.PageCount"),
                    "fill_factor",
                    "is_padded",
                    DisplayKey.get("Java.DatabaseStorage.AvgPageSpaceUsedInPercent"),
                    DisplayKey.get("Java.DatabaseStorage.RecordCount"),
                    DisplayKey.get("Java.DatabaseStorage.GhostRecordCount"),
                    DisplayKey.get("Java.DatabaseStorage.VersionGhostRecordCount"),

                    DisplayKey.get("Java.DatabaseStorage.MinRecordSizeInBytes"),
                    DisplayKey.get("Java.DatabaseStorage.MaxRecordSizeInBytes"),
                    DisplayKey.get("Java.DatabaseStorage.AvgRecordSizeInBytes"),

                    DisplayKey.get("Java.DatabaseStorage.ForwardedRecordCount"),
                    DisplayKey.get("Java.DatabaseStorage.CompressedPageCount")
            };

    // One read type per column in the same order as the headers; the fragmentation and average
    // columns are FLOAT, which the high-fragmentation set relies on when casting column 8 to
    // Float.
    GWJdbcType[] physicalIndexClasses = new GWJdbcType[]
            {
                    GWJdbcType.VARCHAR,
                    GWJdbcType.VARCHAR,
                    GWJdbcType.VARCHAR,
                    GWJdbcType.INTEGER,
                    GWJdbcType.VARCHAR,
                    GWJdbcType.VARCHAR,
                    GWJdbcType.INTEGER,
                    GWJdbcType.INTEGER,
                    GWJdbcType.FLOAT,
                    GWJdbcType.INTEGER,
                    GWJdbcType.FLOAT,
                    GWJdbcType.INTEGER,
                    GWJdbcType.INTEGER,
                    GWJdbcType.BIT,
                    GWJdbcType.FLOAT,
                    GWJdbcType.INTEGER,
                    GWJdbcType.INTEGER,
                    GWJdbcType.INTEGER,

                    GWJdbcType.INTEGER,
                    GWJdbcType.INTEGER,
                    GWJdbcType.FLOAT,

                    GWJdbcType.INTEGER,
                    GWJdbcType.INTEGER
            };

    // Physical stats for user tables only. When not all tables are analyzed,
    // the object ids are restricted to the selected tables.
    StringBuilder physicalIndexSql = new StringBuilder();
    // With all tables selected, one call to sys.dm_db_index_physical_stats covers the whole
    // database (NULL object, index and partition). The analysis level is appended as the mode
    // literal without escaping.
    if(databaseStorageHelper.isAnalyzeAllTables()) {
      physicalIndexSql.append("SELECT o.name, ' ', i.name, partition_number, index_type_desc, alloc_unit_type_desc, index_depth, index_level, avg_fragmentation_in_percent, " +
              "fragment_count, avg_fragment_size_in_pages, page_count, i.fill_factor, i.is_padded, avg_page_space_used_in_percent, " +
              "record_count, ghost_record_count, version_ghost_record_count, " +
              "min_record_size_in_bytes, max_record_size_in_bytes, avg_record_size_in_bytes, forwarded_record_count, compressed_page_count " +
              "FROM sys.dm_db_index_physical_stats(DB_ID(), NULL, NULL, NULL, '")
              .append(databaseStorageHelper.getAnalysisLevel())
              .append("') ps " +
                      "JOIN sys.objects AS o ON ps.object_id = o.object_id " +
                      "JOIN sys.indexes AS i ON ps.index_id = i.index_id AND i.object_id = ps.object_id " +
                      "WHERE o.type = 'U' ");
    } else {
      // With a subset selected, gw_index_physical_stats is CROSS APPLYed once for each object and
      // index pair, and the object ids are then limited by the in-list appended below.
      physicalIndexSql.append("SELECT o.name, ' ', i.name, partition_number, index_type_desc, alloc_unit_type_desc, index_depth, index_level, avg_fragmentation_in_percent, " +
              "fragment_count, avg_fragment_size_in_pages, page_count, i.fill_factor, i.is_padded, avg_page_space_used_in_percent, " +
              "record_count, ghost_record_count, version_ghost_record_count, " +
              "min_record_size_in_bytes, max_record_size_in_bytes, avg_record_size_in_bytes, forwarded_record_count, compressed_page_count " +
              " FROM sys.objects AS o " +
              " JOIN sys.indexes AS i ON i.object_id = o.object_id " +
              " CROSS APPLY gw_index_physical_stats(DB_ID(), o.object_id, i.index_id, NULL, '")
              .append(databaseStorageHelper.getAnalysisLevel())
              .append("') ps WHERE o.type = 'U' ");
      // Appends AND o.object_id IN (...) before the ORDER BY is added; it throws when no tables or
      // too many tables are selected.
      appendInlistsForIndexPhysicalStats(physicalIndexSql, databaseStorageHelper);
    }

    // Sorts by table name and then index name, columns 1 and 3 of the SELECT list.
    physicalIndexSql.append(" ORDER BY 1, 3");

    // Key columns 0 and 1 are the table name and the key columns column; the query label records
    // the mode used.
    DatabaseParameterSet parameterSet = getDatabaseParameterSet(physicalIndexCols, physicalIndexClasses, physicalIndexSql.toString(), false, new int[]{0, 1}, TABLES_AND_INDEXES, "Get Physical Index Stats using '" + databaseStorageHelper.getAnalysisLevel() + "' mode");
    // Twenty-three widths for the 23 columns, with 200 for the key columns column.
    // mergeCompressionEstimates later extends this array.
    parameterSet.setWidths(new String[] {null, null, "200", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null});
    // The compression suffix is added only when estimation is on and a level is set. For example,
    // level ROW yields the physical stats name, then " + ", then the row savings name.
    parameterSet.setName(INDEX_PHYSICAL_STATISTICS + ((databaseStorageHelper.isEstimateCompression() && databaseStorageHelper.getCompressionLevel() != null) ? (" + " + (databaseStorageHelper.getCompressionLevel().equals("ROW") ? SQL_SERVER_ESTIMATED_DATABASE_ROW_COMPRESSION_SAVINGS : SQL_SERVER_ESTIMATED_DATABASE_PAGE_COMPRESSION_SAVINGS)) : ""));
    parameterSet.setTransformThisSet(true);
    // 0      1           2          3          4
    // Table, <key cols>, IndexName, Partition, IndexType, ...
    addIndexColumnNames(parameterSet, 0, 2, 1);  // table name column, index name column, key columns column
    // If estimation is on but no level is set, getCompressionEstimates throws a user-visible error
    // before anything is merged.
    if(databaseStorageHelper.isEstimateCompression()) {
      DatabaseParameterSet compressionEstimates = getCompressionEstimates(databaseStorageHelper);
      mergeCompressionEstimates(parameterSet, compressionEstimates);
    }
    return parameterSet;
  }

  /**
   * Appends an in-list of OBJECT_ID calls. Tables {A, B's} give " AND o.object_id IN
   * (OBJECT_ID('A'), OBJECT_ID('B''s')) ".
   */
  private void appendInlistsForIndexPhysicalStats(StringBuilder sql, DatabaseStorageHelper databaseStorageHelper) {
    Set<String> tables = databaseStorageHelper.getTablesToAnalyze(false);
    // An empty selection is rejected here, so the IN list below always has at least one entry.
    if(tables.isEmpty()) {
      throw new UserDisplayableException(DisplayKey.get("Java.DatabaseStorage.NoTablesSelectedErrorMessage"));
    }
    int tableSize = tables.size();
    // The error message reports both the selected count and the limit.
    if(tableSize > MAX_TABLES_TO_SPECIFY_FOR_INDEX_PHYSICAL_STATS) {
      throw new UserDisplayableException(
              DisplayKey.get("Java.DatabaseStorage.TooManyTablesSelectedError", tableSize, MAX_TABLES_TO_SPECIFY_FOR_INDEX_PHYSICAL_STATS));
    }

    Object[] tabs = tables.toArray();

    sql.append(" AND o.object_id IN (");
    for(int i = 0; i < tabs.length; i++) {
      // A separator goes before every entry except the first, so there is no trailing comma.
      if(i > 0) sql.append(", ");
      sql.append("OBJECT_ID('")
              .append(escapeSqlLiteral(tabs[i]))
              .append("')");
    }
    sql.append(") ");
  }

  // Escapes single quotes so the value can be placed inside a SQL string literal
  private static String escapeSqlLiteral(Object value) {
    // String.valueOf turns null into the text null, and each quote is doubled: a'b becomes a''b.
    return String.valueOf(value).replace("'", "''");
  }

  // uses the results of the index physical stats set to build a new dataset for indexes with high fragmentation
  // greater than 10%
  private DatabaseParameterSet getIndexesWithHighFragmentationSet(DatabaseParameterSet indexPhysicalStatsSet) {
    // The threshold is kept as text and parsed for each row. The comparison is strict, so exactly
    // 10.0 percent is excluded.
    final String dbaDefaultHighFragmentationValue = "10";
    String[] colNames = new String[]{
            DisplayKey.get("Java.DatabaseStorage.tableName"),
            DisplayKey.get("Java.DatabaseStorage.KeyColumns"),
            DisplayKey.get("Java.DatabaseStorage.IndexName"),
            DisplayKey.get("Java.DatabaseStorage.PartitionNumber"),
            DisplayKey.get("Java.DatabaseStorage.AvgFragmentationInPercent")
    };

    // This derived set has no key columns and no row label.
    int[] keyColumns = null;
    String rowItemLabel = null;
    GWJdbcType[] colTypes = new GWJdbcType[]
            {
                    GWJdbcType.VARCHAR,
                    GWJdbcType.VARCHAR,
                    GWJdbcType.VARCHAR,
                    GWJdbcType.INTEGER,
                    GWJdbcType.FLOAT
            };

    DatabaseParameterSet set = new DatabaseParameterSet(colNames, keyColumns, rowItemLabel);
    set.setClasses(colTypes);

    // If compression estimates were merged, these rows are wider, but columns 0 to 3 and 8 are
    // unchanged because the merge only appends.
    List allIndexes = indexPhysicalStatsSet.getAttributeValuesAsList();
    for (Object indexRow : allIndexes)
    {
      // Column 8 holds the average fragmentation percent, read as FLOAT, so the Float cast holds
      // for each row.
      Object[] objects = (Object[]) indexRow;
      // avgFragmentationInPercent is above the threshold
      if ((Float) objects[8] > Float.parseFloat(dbaDefaultHighFragmentationValue))
      {
        // Keeps table, key columns, index name, partition and fragmentation, in the order of
        // colNames.
        Object[] newObjects = {objects[0], objects[1], objects[2], objects[3], objects[8]};
        set.add(newObjects);
      }
    }

    // Sort the rows by avgFragmentationInPercent column, descending (column 4) i.e. the worst ones at the top
    Collections.sort(set.getAttributeValuesAsList(),
            new Comparator()
            {
              // Sorts in descending order, so 45.0 comes before 12.5 and equal values compare as
              // 0.
              @Override
              public int compare(Object o1, Object o2) {
                // Index 4 is the fragmentation percent in the five-column rows built above.
                float f1 = (Float) ((Object[]) o1)[4];
                float f2 = (Float) ((Object[]) o2)[4];
                // Returns -1 when the first value is larger, which puts larger values first.
                return (f1 > f2) ? -1 : (f1 < f2) ? 1 : 0;
              }
            });

    set.setName(INDEXES_WITH_HIGH_FRAGMENTATION);
    // Table name in column 0, index name in column 2, key column names written to column 1.
    addIndexColumnNames(set, 0, 2, 1);  // table name column, index name column, key columns column
    return set;
  }

  private DatabaseParameterSet getTempdbSpaceSet()
  {
    //-- tempdbIndexCols [0] - FreePages
    //-- tempdbIndexCols [1] - FreeSpaceInMB
    //-- tempdbIndexCols [2] - VersionStorePagesUsed
    //-- tempdbIndexCols [3] - VersionStoreSpaceInMB
    //-- tempdbIndexCols [4] - InternalObjectPagesUsed
    //-- tempdbIndexCols [5] - InternalObjectSpaceInMB
    //-- tempdbIndexCols [6] - UserObjectPagesUsed
    //-- tempdbIndexCols [7] - UserObjectSpaceInMB
    String[] tempdbIndexCols = new String[]
    {
            DisplayKey.get("Java.DatabaseStorage.FreePages"),
            DisplayKey.get("Java.DatabaseStorage.FreeSpaceInMB"),
            DisplayKey.get("Java.DatabaseStorage.VersionStorePagesUsed"),
            DisplayKey.get("Java.DatabaseStorage.VersionStoreSpaceInMB"),
            DisplayKey.get("Java.DatabaseStorage.InternalObjectPagesUsed"),
            DisplayKey.get("Java.DatabaseStorage.InternalObjectSpaceInMB"),
            DisplayKey.get("Java.DatabaseStorage.UserObjectPagesUsed"),
            DisplayKey.get("Java.DatabaseStorage.UserObjectSpaceInMB")

    };

    // Page counts are INTEGER and the MB figures are FLOAT, alternating to match the SELECT pairs.
    GWJdbcType[] tempdbIndexClasses = new  GWJdbcType[]
            {
                    GWJdbcType.INTEGER,
                    GWJdbcType.FLOAT,
                    GWJdbcType.INTEGER,
                    GWJdbcType.FLOAT,
                    GWJdbcType.INTEGER,
                    GWJdbcType.FLOAT,
                    GWJdbcType.INTEGER,
                    GWJdbcType.FLOAT
            };

    // Page counts are converted to MB by multiplying by 1.0 and dividing by 128 (8 KB pages)
    String tempdbIndexSql = "SELECT SUM(unallocated_extent_page_count), " +
            "(SUM(unallocated_extent_page_count)*1.0/128), " +
            "SUM(version_store_reserved_page_count), " +
            "(SUM(version_store_reserved_page_count)*1.0/128), " +
            "SUM(internal_object_reserved_page_count), " +
            "(SUM(internal_object_reserved_page_count)*1.0/128), " +
            "SUM(user_object_reserved_page_count), " +
            "(SUM(user_object_reserved_page_count)*1.0/128) " +
            "FROM sys.dm_db_file_space_usage;";

    // All eight columns are compare columns, and the set has no key columns.
    DatabaseParameterSet parameterSet = getDatabaseParameterSet(tempdbIndexCols, tempdbIndexClasses, tempdbIndexSql, false, null, null, "Get Temp DB Space Summary");
    parameterSet.setCompareColumns(new int[]{0,1,2,3,4,5,6,7});
    parameterSet.setName(TEMP_DB_SUMMARY);
    // The storage set type marks this set as the tempdb summary.
    parameterSet.setStorageSetType(UpgradeDBStorageSetType.TC_SQLSERVERTEMPDB);
    return parameterSet;
  }

  /**
   * Builds a two-row name and value set from the configured linguistic search collation, giving
   * its strength and its name.
   */
  private DatabaseParameterSet getLinguisticSearchOptionsParamaterSet() {
    // This constructor takes the two column headers directly; VALUE is inherited.
    DatabaseParameterSet set = new DatabaseParameterSet("name", VALUE);
    // Settings come from the collation name mapping in DatabaseDependencies, not from a query.
    DBLinguisticSearchSupport linguisticSearchSupport = DatabaseDependencies.getCollationNameMapping().getDBLinguisticSearchSupport();
    set.add("Linguistic search strength", linguisticSearchSupport.getLinguisticSearchCollation().getLinguisticSearchCollationStrength());
    set.add("Linguistic search collation", linguisticSearchSupport.getLinguisticSearchCollation().getLinguisticSearchCollationName());
    set.setName(DisplayKey.get("Java.DatabaseParameters.LinguisticSearchOptions"));
    return set;
  }

  /**
   * Lists each database file with the data space it belongs to, giving its size, maximum size and
   * growth setting.
   */
  private DatabaseParameterSet getDataspaceSet()
  {
    String[] filesInfoCols = new String[] {
            DisplayKey.get("Java.DatabaseStorage.DataSpaceName"),
            DisplayKey.get("Java.DatabaseStorage.Type"),
            DisplayKey.get("Java.DatabaseStorage.LogicalName"),
            DisplayKey.get("Java.DatabaseStorage.physicalName"),
            DisplayKey.get("Java.DatabaseStorage.FileType"),
            DisplayKey.get("Java.DatabaseStorage.CurrentSizeMB"),
            DisplayKey.get("Java.DatabaseStorage.MaxSizeMB"),
            DisplayKey.get("Java.DatabaseStorage.Growth")
    };

    // Only the current size is numeric (FLOAT); the maximum size and growth columns are text
    // because the SQL can return phrases such as 'until disk full'.
    GWJdbcType[] filesInfoClasses = new GWJdbcType[] {
            GWJdbcType.VARCHAR,
            GWJdbcType.VARCHAR,
            GWJdbcType.VARCHAR,
            GWJdbcType.VARCHAR,
            GWJdbcType.VARCHAR,
            GWJdbcType.FLOAT,
            GWJdbcType.VARCHAR,
            GWJdbcType.VARCHAR
    };

    // Sizes are in 8 KB pages, so size*8/1024.0 gives MB (12800 pages give 100.00). A max_size of
    // -1 is reported as the text shown. Growth of 0 is shown as fixed size, and otherwise as a
    // percent or a page count depending on is_percent_growth.
    String dataSpaceSql =
            "SELECT ds.name, CASE ds.type WHEN 'FG' THEN 'Filegroup' WHEN 'PS' THEN 'Partition Schema' END, df.name, df.physical_name, df.type_desc,  " +
                    "CAST(df.size*8/1024.0 AS decimal(9,2)) AS 'size in MB',  " +

                    "CASE df.max_size WHEN -1 THEN 'until disk full' " +
                    "ELSE CAST(CAST(df.max_size*8/1024.0 AS decimal(9,2)) AS char(10))" +
                    "END AS 'max size in MB',  " +
                    "CASE WHEN growth = 0 THEN 'fixed size' " +
                    "WHEN is_percent_growth = 1 " +
                    "THEN CAST(growth AS char(5)) + ' percent' " +
                    "WHEN is_percent_growth = 0 " +
                    "THEN CAST(growth AS char(5)) + ' 8k pages' "+
                    "END AS 'growth' " +
                    "FROM sys.data_spaces ds JOIN sys.database_files df ON ds.data_space_id = df.data_space_id ORDER BY ds.name";

    // Key column 0 is the data space name; compare column 5 is the current size in MB.
    DatabaseParameterSet parameterSet = getDatabaseParameterSet(filesInfoCols, filesInfoClasses, dataSpaceSql, false, null, null, "Get Data Spaces");
    parameterSet.setKeyColumns(new int[] {0});
    parameterSet.setCompareColumns(new int[]{5});
    parameterSet.setName(DisplayKey.get("Java.DatabaseStorage.DataSpaces"));
    // The storage set type marks this set as the data space listing.
    parameterSet.setStorageSetType(UpgradeDBStorageSetType.TC_SQLSERVERDATASPACE);

    return(parameterSet);
  }

  @Override
  public String getReportTitlePrefix()
  {
    // The trailing space lets the prefix be joined directly to the rest of a title.
    return("Microsoft SQL Server ");
  }

  /**
   * Reads DB_NAME() through the database accessor from DatabaseDependencies, not through the
   * context. Returns null when the result is null or does not have exactly one row.
   */
  private String getDatabaseNameFromDatabase() {
    String dbname = null;
    List<Object[]> list = DatabaseDependencies.getDatabaseAccessor().read(new GWJdbcType[]{GWJdbcType.VARCHAR}, "SELECT DB_NAME()");
    if(list != null && list.size() == 1) {
      dbname = (String) list.get(0)[0];
    }
    return(dbname);
  }

  /**
   * Get index names for compression column results
   * @param set result set
   * @param tableindex table name column
   * @param indexindex index id column
   * @param indexnameindex column that receives the index name
   */
  private void addIndexNames(DatabaseParameterSet set, int tableindex, int indexindex, int indexnameindex) {
    List<RawColumnBasedIndexRow> cbiList;

    // Catalog index rows, keyed by table name, are fetched once and reused for every row of the
    // set.
    DBCatalogSupport dbCatalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();
    Map<String, List<RawColumnBasedIndexRow>> cbiMap = dbCatalogSupport.getAllRawColumnBasedIndexRowsKeyedByTableName(true);

    Object[][] attributeValues = set.getAttributeValues();

    for(int i = 0; i < attributeValues.length; i++) {
      Object[] attributeValue = attributeValues[i];

      String indexName = "";
      // Looks up by the table name column value; a table with no catalog entry leaves the name as
      // the empty string.
      cbiList = cbiMap.get(attributeValue[tableindex]);
      if(cbiList != null) {
        for(RawColumnBasedIndexRow rcbir : cbiList) {
          // getIndId is boxed to Integer and compared with equals. The index id column must
          // therefore hold an Integer, which the INTEGER read type of the compression query
          // provides.
          if(Integer.valueOf(rcbir.getIndId()).equals(attributeValue[indexindex])){
            indexName = rcbir.getIndexName();
            break;
          }
        }
      }
      // Writes the found name, or the empty string, into the index name column of this row.
      attributeValues[i][indexnameindex] = indexName;
    }
  }

  /**
   * Merges the two result sets of sp_spaceused into one seven-column row, with each size string
   * converted to a Float.
   */
  private DatabaseParameterSet getSpaceUsed() {
    String[] dbSpaceCols = new String[]{
            DisplayKey.get("Java.DatabaseStorage.DatabaseName"),
            DisplayKey.get("Java.DatabaseStorage.DatabaseSizeMB"),
            DisplayKey.get("Java.DatabaseStorage.UnallocatedSpaceMB"),
            DisplayKey.get("Java.DatabaseStorage.TotalAllocatedKB"),
            DisplayKey.get("Java.DatabaseStorage.TotalUsedByDataKB"),
            DisplayKey.get("Java.DatabaseStorage.TotalUsedByIndexesKB"),
            DisplayKey.get("Java.DatabaseStorage.totalUnusedKB")};

    // Seven headers, matching three values from the first result set plus four from the second.
    DatabaseParameterSet dbSpaceSet = new DatabaseParameterSet(dbSpaceCols);
    dbSpaceSet.setName(DATABASE_SPACE);
    dbSpaceSet.setClasses(new GWJdbcType[]{GWJdbcType.VARCHAR, GWJdbcType.FLOAT, GWJdbcType.FLOAT, GWJdbcType.FLOAT, GWJdbcType.FLOAT, GWJdbcType.FLOAT, GWJdbcType.FLOAT});

    // No key columns; the set holds a single row.
    dbSpaceSet.setKeyColumns(new int[0]);
    // Every numeric column (1 to 6) is compared, and only the name column is excluded.
    dbSpaceSet.setCompareColumns(new int[]{1, 2, 3, 4, 5, 6});
    dbSpaceSet.setStorageSetType(UpgradeDBStorageSetType.TC_SQLSERVERDATABASE);

    // One type array per result set: three text columns for the first and four for the second.
    GWJdbcType[][] classes = new GWJdbcType[2][];
    classes[0] = new GWJdbcType[]{GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR};
    classes[1] = new GWJdbcType[]{GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR};

    // sp_spaceused returns two result sets:
    //   database_name, database_size, unallocated space
    //   reserved, data, index_size, unused
    List<Object[]>[] lists = getContext().call(classes, "sp_spaceused", "Get Space Used");

    // Combine the first row of each result set into one consolidated row
    Object[] row1 = lists[0].get(0);
    // Only the first row of each result set is used. An empty result set makes get(0) throw
    // IndexOutOfBoundsException.
    Object[] row2 = lists[1].get(0);
    // Three plus four gives seven values, one per header.
    Object[] values = new Object[row1.length+row2.length];
    // Checked only when assertions are enabled.
    assert dbSpaceCols.length== values.length;   // ensures row length matches column array length

    values[0] = (row1[0]);                                           //Java.DatabaseStorage.DatabaseName
    // Strings such as "1234.56 MB" lose their unit letters and parse to 1234.56. The number keeps
    // the unit the procedure reported (MB for these first two columns, KB for the four that
    // follow).
    values[1] = convertNumberWithUnitsToFloat((String) (row1[1]));          //DatabaseSizeMB
    values[2] = convertNumberWithUnitsToFloat((String) (row1[2]));          //Unallocated Space
    values[3] = convertNumberWithUnitsToFloat((String) (row2[0]));          //Total Allocated Space
    values[4] = convertNumberWithUnitsToFloat((String) (row2[1]));          //TotalUsedByData
    values[5] = convertNumberWithUnitsToFloat((String) (row2[2]));          //TotalUsedByIndexes
    values[6] = convertNumberWithUnitsToFloat((String) (row2[3]));          //KB unused

    // The single combined row is added after all seven values have been converted.
    dbSpaceSet.add(values);

    //there is only one row
    dbSpaceSet.setCompareColumns(new int[]{1, 2, 3, 4, 5, 6});
    return (dbSpaceSet);
  }

  /**
   * Replaces every ASCII letter with a space and parses the rest with Float.valueOf, which ignores
   * leading and trailing whitespace, so "512 KB" gives 512.0. Unparseable text gives 0.0. A null
   * argument throws NullPointerException, because only NumberFormatException is caught.
   */
  private Float convertNumberWithUnitsToFloat(String value) {
    Float aFloat;
    try {
      value = value.replaceAll("[A-Za-z]", " "); // replace unit letters with spaces
      aFloat = Float.valueOf(value);
    } catch (NumberFormatException nfe) {
      aFloat = (float)0.0;
    }
    return aFloat;
  }
}
