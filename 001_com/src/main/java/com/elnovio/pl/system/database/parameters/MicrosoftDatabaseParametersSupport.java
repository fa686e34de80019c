/*
 * Gathers SQL Server configuration and storage statistics into DatabaseParameterSet tables for
 * reports. Three entry points drive it: getDatabaseParameterSetsCore collects server settings,
 * database options, server attributes and session properties, while getDatabaseStorageSetsCore and
 * getDatabaseStorageSetsForUpgrade collect space, tempdb, file, index and compression data. Each
 * entry point calls createContext first. Private builders then run SQL or stored procedures
 * through getContext or the inherited getDatabaseParameterSet, label columns with localized keys,
 * and name the resulting set. The high-fragmentation set is derived from the rows of the physical
 * stats set, so that set must be built first, and table names and modes spliced into SQL pass
 * through escapeLiteral.
 */
package com.elnovio.pl.system.database.parameters;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.typelist.tl.UpgradeDBStorageSetType;

import gw.api.database.DatabaseParameterSet;
import gw.api.tools.DatabaseStorageHelper;
import gw.datatype.JdbcType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Class implements the Microsoft-specific items to be included in database parameters and statistics for SQL Server,
 * such as server configuration, database options, server attributes and session properties.
 * Also supports the Microsoft-specific information for database storage such as space used and performance-related
 * storage information such as index fragmentation, index usage and data compression estimates.
 */
public class MicrosoftDatabaseParametersSupport extends AbstractDatabaseParametersSupport {

  /**
   * Microsoft specific DB storage names for the storage reports
   */
  private static final String TABLE_AND_INDEX = PLDisplayKeys.Java_DatabaseStorage_TableAndIndex.localize();
  /**
   * Like every constant here, the text is localized once during class initialization, so these
   * titles follow the locale active when the class was first loaded, not the locale of each call.
   */
  private static final String TABLES_AND_INDEXES = PLDisplayKeys.Java_DatabaseStorage_TablesAndIndexes.localize();

  private static final String SQL_SERVER_SESSION_PROPERTIES
        = PLDisplayKeys.Java_DatabaseParameters_SQLServerSessionProperties.localize();
  private static final String SQL_SERVER_SERVER_INSTANCE_ATTRIBUTES_AND_VALUES
        = PLDisplayKeys.Java_DatabaseParameters_SQLServerServerInstanceAttributesandValues.localize();
  private static final String SQL_SERVER_DATABASE_OPTIONS
        = PLDisplayKeys.Java_DatabaseParameters_SQLServerDatabaseOptions.localize();
  private static final String SQL_SERVER_SERVER_GLOBAL_SERVER_SETTINGS
        = PLDisplayKeys.Java_DatabaseParameters_SQLServerServerGlobalServerSettings.localize();
  private static final String SQL_SERVER_ESTIMATED_DATABASE_ROW_COMPRESSION_SAVINGS
        = PLDisplayKeys.Java_DatabaseParameters_SQLServerEstimatedRowLevelCompressionSavings.localize();
  private static final String SQL_SERVER_ESTIMATED_DATABASE_PAGE_COMPRESSION_SAVINGS
        = PLDisplayKeys.Java_DatabaseParameters_SQLServerEstimatedPageLevelCompressionSavings.localize();
  private static final String INDEX_PHYSICAL_STATISTICS
        = PLDisplayKeys.Java_DatabaseStorage_IndexPhysicalStats.localize();
  private static final String INDEX_USAGE_STATISTICS
        = PLDisplayKeys.Java_DatabaseStorage_IndexUsageStats.localize();
  /**
   * Used as the name of the high-fragmentation set by both builder methods of that name.
   */
  private static final String INDEXES_WITH_HIGH_FRAGMENTATION
        = PLDisplayKeys.Java_DatabaseStorage_IndexesWithHighFragmentation.localize();
  private static final String TEMP_DB_SUMMARY
        = PLDisplayKeys.Java_DatabaseStorage_TempDBSummary.localize();
  private static final String DATABASE_SPACE
        = PLDisplayKeys.Java_DatabaseStorage_DatabaseSpace.localize();

  /** Limit the number of tables specified in 'IN' (tab1,tab2...tabn) list */
  private static final int MAX_TABLES_TO_SPECIFY_FOR_INDEX_PHYSICAL_STATS = 2000;

  /**
   * Storage info is reported for this database type, and getDatabaseStorageSetsCore below provides
   * it.
   */
  @Override
  public boolean supportsDatabaseStorageInfo() {
    return true;
  }

  /**
   * Returning true lets the caller pick tables and an analysis mode; getIndexPhysicalStatsSet
   * honours both through isAnalyzeAllTables and getAnalysisLevel.
   */
  @Override
  public boolean supportsSpecifyingTablesAndModeForIndexPhysicalStats() {
    return true;
  }

  @Override
  public String[] getAvailableCompressionLevels(DatabaseStorageHelper helper) {
    // getCompressionEstimates passes the chosen string into the data_compression argument of the
    // procedure. "ROW" picks the row-level title, and any other level picks the page-level title.
    return new String[]{"ROW", "PAGE"};
  }

  @Override
  protected List<DatabaseParameterSet> getDatabaseParameterSetsCore() {

    // createContext runs before any builder below calls getContext; each entry point in this class
    // does the same.
    createContext();

    ArrayList<DatabaseParameterSet> setList = new ArrayList<DatabaseParameterSet>();

    // Shared sets from the base class come first so they lead the list, and the SQL Server sets
    // follow in a fixed display order.
    getCommonDBParameterSets(setList);

    setList.add(getMicrosoftGlobalConfigParameterSet());
    setList.add(getMicrosoftDatabaseOptionsParameterSet());
    setList.add(getMicrosoftServerAttributesParameterSet());
    setList.add(getMicrosoftSessionPropertiesParameterSet());
    // The query summary and query list are added only after every other builder has run its SQL.
    setList.add(getSummaryOfQueriesExecutedToBuildDownload());
    setList.add(getQueriesExecutedToBuildDownload());
    return setList;
  }

  /**
   * Get the session properties details from the SQL Server
   *
   * @return DatabaseParameterSet details for Session properties
   */
  private DatabaseParameterSet getMicrosoftSessionPropertiesParameterSet() {
    //noinspection HardCodedStringLiteral
    String sessionPropertySQL = "select 'ANSI_NULLS', convert(varchar(100), sessionproperty('ANSI_NULLS')) " +
          "union all select 'ANSI_PADDING', convert(varchar(100), sessionproperty('ANSI_PADDING')) " +
          "union all select 'ANSI_WARNINGS', convert(varchar(100), sessionproperty('ANSI_WARNINGS')) " +
          "union all select 'ANSI_PADDING', convert(varchar(100), sessionproperty('ANSI_PADDING')) " +
          "union all select 'ARITHABORT', convert(varchar(100), sessionproperty('ARITHABORT')) " +
          "union all select 'CONCAT_NULL_YIELDS_NULL', convert(varchar(100), sessionproperty('CONCAT_NULL_YIELDS_NULL')) " +
          "union all select 'NUMERIC_ROUNDABORT', convert(varchar(100), sessionproperty('NUMERIC_ROUNDABORT')) " +
          "union all select 'QUOTED_IDENTIFIER', convert(varchar(100), sessionproperty('QUOTED_IDENTIFIER'))";

    // Each UNION ALL branch yields one row holding a property name and its value converted to
    // varchar(100), so the result has two columns matching these two labels.
    String[] sessionPropertyCols = {
        PLDisplayKeys.Java_DatabaseParameters_SessionProperty.localize(),
        PLDisplayKeys.Java_DatabaseParameters_Value.localize()
    };

    JdbcType[] sessionPropertyClasses = {JdbcType.VARCHAR, JdbcType.INTEGER};

    // No key columns and no row label are given. The final string describes the query, in the same
    // way as the description argument of getContext().read.
    DatabaseParameterSet sessionPropertiesSet = getDatabaseParameterSet(sessionPropertyCols, sessionPropertyClasses, sessionPropertySQL, false, null,
        null, "Get Session Properties");
    sessionPropertiesSet.setName(SQL_SERVER_SESSION_PROPERTIES);
    return sessionPropertiesSet;
  }

  /**
   * Get the various properties details from SQL Server
   *
   * @return DatabaseParameterSet for Server Attributes
   */
  private DatabaseParameterSet getMicrosoftServerAttributesParameterSet() {
    // Three columns hold attribute id, name and value, which is the shape sp_server_info returns.
    String[] serverInfoCols = {
        PLDisplayKeys.Java_DatabaseParameters_AttributeId.localize(),
        PLDisplayKeys.Java_DatabaseParameters_AttributeName.localize(),
        PLDisplayKeys.Java_DatabaseParameters_AttributeValue.localize()
    };
    JdbcType[] serverInfoClasses = {JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR};

    // sp_server_info fills the set first, and the SERVERPROPERTY rows are appended after it below.
    // The true flag is passed here as for sp_configure, while plain SELECTs pass false.
    DatabaseParameterSet serverAttributesAndValuesSet = getDatabaseParameterSet(serverInfoCols, serverInfoClasses, "sp_server_info", true,
        null, null, "Get Server Attribute Names");

    // Each branch returns null as the attribute id, then the name and value as varchar(100). This
    // keeps the three-column shape of the sp_server_info rows so both sources can share one set.
    String serverPropertySql = "SELECT null, 'Edition', convert(varchar(100), SERVERPROPERTY('Edition')) UNION ALL\n"
        + "SELECT null, 'ServerName', convert(varchar(100), SERVERPROPERTY('ServerName')) UNION ALL\n"
        + "SELECT null, 'InstanceName', convert(varchar(100), SERVERPROPERTY('InstanceName')) UNION ALL\n"
        + "SELECT null, 'ProductVersion', convert(varchar(100), SERVERPROPERTY('ProductVersion')) UNION ALL\n"
        + "SELECT null, 'ProductLevel', convert(varchar(100), SERVERPROPERTY('ProductLevel')) UNION ALL\n"
        + "SELECT null, 'Collation', convert(varchar(100), SERVERPROPERTY('Collation')) UNION ALL\n"
        + "SELECT null, 'IsClustered', convert(varchar(100), SERVERPROPERTY('IsClustered')) UNION ALL\n"
        + "SELECT null, 'ProcessID', convert(varchar(100), SERVERPROPERTY('ProcessID'))";

    // Read straight through the context rather than via getDatabaseParameterSet, so the rows can
    // be appended to the existing set instead of forming a new one.
    List<Object[]> rows = getContext().read(
        new JdbcType[]{JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR},
        serverPropertySql,
        "Get Server Attribute Names");

    // Appended rows follow the sp_server_info rows in query order: the eight SERVERPROPERTY rows
    // land after however many rows sp_server_info returned.
    for (Object[] row : rows) {
      serverAttributesAndValuesSet.add(row);
    }
    serverAttributesAndValuesSet.setName(SQL_SERVER_SERVER_INSTANCE_ATTRIBUTES_AND_VALUES);
    return serverAttributesAndValuesSet;
  }

  /**
   * Get the database options from SQL Server
   *
   * @return DatabaseParameterSet for Database Options
   */
  private DatabaseParameterSet getMicrosoftDatabaseOptionsParameterSet() {
    // The name comes from db_name() on the connection. It stays null when that query does not
    // return exactly one row.
    String databaseName = getDatabaseNameFromDatabase();
    // Filters sys.databases to the current database, so at most one row comes back. The name goes
    // into an N'' Unicode literal with its quotes doubled by escapeLiteral, and a null name is
    // rendered as the text null.
    String sysDatabasesInfoSQL = "SELECT name, create_date, compatibility_level, collation_name, user_access, user_access_desc, is_read_only, "
        + " is_auto_close_on, is_auto_shrink_on, state, state_desc, is_in_standby, is_cleanly_shutdown, is_supplemental_logging_enabled, "
        + "snapshot_isolation_state,  snapshot_isolation_state_desc, is_read_committed_snapshot_on, recovery_model, recovery_model_desc, "
        + "page_verify_option, page_verify_option_desc, is_auto_create_stats_on,  is_auto_update_stats_on, is_auto_update_stats_async_on, "
        + "is_ansi_null_default_on, is_ansi_nulls_on, is_ansi_padding_on, is_ansi_warnings_on, is_arithabort_on,  is_concat_null_yields_null_on, "
        + "is_numeric_roundabort_on, is_quoted_identifier_on, is_recursive_triggers_on, is_cursor_close_on_commit_on, is_local_cursor_default,  "
        + "is_fulltext_enabled, is_trustworthy_on, is_db_chaining_on, is_parameterization_forced, is_master_key_encrypted_by_server  "
        + " FROM  SYS.DATABASES WHERE name = N'" + escapeLiteral(databaseName) + "' ";

    // The result has two columns even though the query selects forty, because each selected column
    // becomes its own row.
    String[] newInfoCols = {"Option Name", "Option Value"};

    // Labels align by position with the select list and with sysDatabasesInfoClasses. The loop
    // below indexes this array by result column, so adding a selected column needs a label here
    // and a type below in the same slot.
    String[] sysDatabasesInfoCols = {"database name", "create_date", "compatibility_level", "collation_name", "user_access", "user_access_desc",
        "is_read_only", "is_auto_close_on", "is_auto_shrink_on", "state", "state_desc", "is_in_standby", "is_cleanly_shutdown",
        "is_supplemental_logging_enabled", "snapshot_isolation_state", "snapshot_isolation_state_desc", "is_read_committed_snapshot_on",
        "recovery_model", "recovery_model_desc", "page_verify_option", "page_verify_option_desc",
        "is_auto_create_stats_on", "is_auto_update_stats_on", "is_auto_update_stats_async_on", "is_ansi_null_default_on", "is_ansi_nulls_on",
        "is_ansi_padding_on", "is_ansi_warnings_on", "is_arithabort_on", "is_concat_null_yields_null_on", "is_numeric_roundabort_on",
        "is_quoted_identifier_on", "is_recursive_triggers_on", "is_cursor_close_on_commit_on", "is_local_cursor_default",
        "is_fulltext_enabled", "is_trustworthy_on", "is_db_chaining_on", "is_parameterization_forced", "is_master_key_encrypted_by_server"};

    // One JDBC type per selected column, in select-list order, used by the read below to convert
    // each value.
    JdbcType[] sysDatabasesInfoClasses =
        {JdbcType.VARCHAR, JdbcType.TIMESTAMP, JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.VARCHAR,
         JdbcType.BOOLEAN, JdbcType.BOOLEAN, JdbcType.BOOLEAN, JdbcType.INTEGER, JdbcType.VARCHAR,
         JdbcType.BOOLEAN, JdbcType.BOOLEAN, JdbcType.BOOLEAN, JdbcType.INTEGER, JdbcType.VARCHAR,
         JdbcType.BOOLEAN, JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.VARCHAR,
         JdbcType.BOOLEAN, JdbcType.BOOLEAN, JdbcType.BOOLEAN, JdbcType.BOOLEAN, JdbcType.BOOLEAN,
         JdbcType.BOOLEAN, JdbcType.BOOLEAN, JdbcType.BOOLEAN, JdbcType.BOOLEAN, JdbcType.BOOLEAN,
         JdbcType.BOOLEAN, JdbcType.BOOLEAN, JdbcType.BOOLEAN, JdbcType.BOOLEAN, JdbcType.BOOLEAN,
         JdbcType.BOOLEAN, JdbcType.BOOLEAN, JdbcType.BOOLEAN, JdbcType.BOOLEAN};

    DatabaseParameterSet dbOptionsSet = new DatabaseParameterSet(newInfoCols, null, null);
    dbOptionsSet.setClasses(sysDatabasesInfoClasses);

    List rows = getContext().read(sysDatabasesInfoClasses, sysDatabasesInfoSQL, "Database Info From sys.databases for Database " + databaseName);
    // Pivots the wide row: a row such as ('PLDB', date, 150, ...) becomes ("database name",
    // "PLDB"), ("create_date", date), ("compatibility_level", 150) and so on, one row per column.
    // If no database row matches, the set stays empty.
    for (Object o : rows) {
      Object[] cols = (Object[]) o;
      for (int i = 0; i < cols.length; i++) {
        Object[] newRow = new Object[2];
        newRow[0] = sysDatabasesInfoCols[i];
        newRow[1] = cols[i];
        dbOptionsSet.add(newRow);
      }
    }

    dbOptionsSet.setName(SQL_SERVER_DATABASE_OPTIONS);
    return dbOptionsSet;
  }

  /**
   * Get the Global Server configurations from SQL Server
   *
   * @return DatabaseParameterSet for the Global server configuration
   */
  private DatabaseParameterSet getMicrosoftGlobalConfigParameterSet() {

    // Five columns in the order sp_configure returns them; the minimum, maximum and two value
    // columns are read as integers.
    String[] spConfigureCols = {"name", "minimum", "maximum", "configure_value", "run_value"};
    JdbcType[] spConfigureClasses = {JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER};

    DatabaseParameterSet globalConfigSet =
        getDatabaseParameterSet(spConfigureCols, spConfigureClasses, "sp_configure", true, null, null, "Get Global Configuration Parameters");

    globalConfigSet.setName(SQL_SERVER_SERVER_GLOBAL_SERVER_SETTINGS);

    return globalConfigSet;
  }

  @Override
  protected List<DatabaseParameterSet> getDatabaseStorageSetsCore(DatabaseStorageHelper databaseStorageHelper) {
    createContext();

    ArrayList<DatabaseParameterSet> dpsList = new ArrayList<DatabaseParameterSet>();

    // Compression estimation is an exclusive mode. When it is requested, only the compression set
    // is built and every space and index set is skipped.
    if (databaseStorageHelper.isEstimateCompression()) {
      dpsList.add(getCompressionEstimates(databaseStorageHelper));
    } else {
      dpsList.add(getSpaceUsed());
      dpsList.add(getDataspaceSet());
      dpsList.add(getTempdbSpaceSet());

      // Physical stats are read once and reused, because the high-fragmentation set filters these
      // rows instead of querying again. This call must therefore stay before that one.
      DatabaseParameterSet physicalStatsSet = getIndexPhysicalStatsSet(databaseStorageHelper);

      // Added ahead of the physical stats set it is derived from, so it appears earlier in the
      // list.
      dpsList.add(getIndexesWithHighFragmentationSet(physicalStatsSet));
      dpsList.add(physicalStatsSet);
      dpsList.add(getIndexUsageStatsSet());
      dpsList.add(getTablesAndIndexesSpaceSet());
    }

    // Both query sets are appended in either mode, after all storage queries have run.
    dpsList.add(getSummaryOfQueriesExecutedToBuildDownload());
    dpsList.add(getQueriesExecutedToBuildDownload());

    return dpsList;
  }

  @Override
  public DatabaseParameterSet[] getDatabaseStorageSetsForUpgrade(DatabaseStorageHelper databaseStorageHelper) {
    createContext();

    ArrayList<DatabaseParameterSet> dpsList = new ArrayList<DatabaseParameterSet>();

    // Uses only the four sets that carry a storage set type and compare columns: database space,
    // data spaces, tempdb and tables/indexes. Index statistics and compression estimates are left
    // out.
    dpsList.add(getSpaceUsed());
    dpsList.add(getDataspaceSet());
    dpsList.add(getTempdbSpaceSet());
    dpsList.add(getTablesAndIndexesSpaceSet());
    dpsList.add(getSummaryOfQueriesExecutedToBuildDownload());
    dpsList.add(getQueriesExecutedToBuildDownload());

    // Converted to an array because this override returns DatabaseParameterSet[] rather than a
    // list.
    return dpsList.toArray(new DatabaseParameterSet[dpsList.size()]);
  }

  /**
   * Runs sp_estimate_data_compression_savings once per selected table at the requested level and
   * merges all returned rows into one set. It throws DBException before any call when no table is
   * selected or no level is chosen.
   */
  private DatabaseParameterSet getCompressionEstimates(DatabaseStorageHelper dbStorageHelper) {
    // 'sp_estimate_data_compression_savings' estimates the size of each index partition with the current and the requested
    // compression setting.  Each returned row holds object_name, schema_name, index_id, partition_number,
    // size_with_current_compression_setting(KB), size_with_requested_compression_setting(KB),
    // sample_size_with_current_compression_setting(KB) and sample_size_with_requested_compression_setting(KB).

    String[] spEstCols =
        {PLDisplayKeys.Java_DatabaseStorage_tableName.localize(), PLDisplayKeys.Java_DatabaseStorage_SchemaName.localize(),
         PLDisplayKeys.Java_DatabaseStorage_KeyColumns.localize(), PLDisplayKeys.Java_DatabaseStorage_IndexName.localize(),
         PLDisplayKeys.Java_DatabaseStorage_IndexId.localize(), PLDisplayKeys.Java_DatabaseStorage_PartitionNumber.localize(),
         PLDisplayKeys.Java_DatabaseStorage_SizeOfTableIndexWithCurrentCompressionSettingKB.localize(),
         PLDisplayKeys.Java_DatabaseStorage_SizeOfTableIndexWithRequestedCompressionSettingKB.localize(),
         PLDisplayKeys.Java_DatabaseStorage_SampleSizeWithCurrentCompressionSettingKB.localize(),
         PLDisplayKeys.Java_DatabaseStorage_SampleSizeWithRequestedCompressionSettingKB.localize()};

    // These types describe the eight columns the procedure returns, not the ten report columns,
    // and runStoredProcedure reads each row with them.
    JdbcType[] spEstClasses = {JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.BIGINT, JdbcType.BIGINT,
                               JdbcType.BIGINT, JdbcType.BIGINT};

    String sp_EstimateSQL;

    // Get the tables to analyze
    Set<String> tables = dbStorageHelper.getTablesToAnalyze(dbStorageHelper.isAnalyzeAllTables());
    // The table check runs before the level check, so with neither chosen the no-tables message is
    // the one raised.
    if (tables.size() == 0) {
      throw new DBException(PLDisplayKeys.Java_DatabaseStorage_NoTablesSelectedErrorMessage.localize());
    }

    // validate the compression level is passed
    if (dbStorageHelper.getCompressionLevel() == null) {
      throw new DBException(PLDisplayKeys.Java_DatabaseStorage_NoCompressionLevelSelectedErrorMessage.localize());
    }

    // Init with the first table
    // arguments: schema_name = NULL, object_name = '<table_name>', index_id = NULL, partition_number = NULL,
    //            data_compression = 'ROW' | 'PAGE'

    Object[] tabs = tables.toArray();
    // This is the call for the first table; the loop repeats the same statement shape for tabs[1]
    // onward. Both the table name and the level are quoted through escapeLiteral, so a table
    // O'Hara becomes 'O''Hara'.
    sp_EstimateSQL = "sp_estimate_data_compression_savings NULL, '" + escapeLiteral(tabs[0]) + "', NULL, NULL, '"
        + escapeLiteral(dbStorageHelper.getCompressionLevel()) + "' ";

    // Columns 0 and 2, table name and key columns, form the key.
    DatabaseParameterSet compressionEstSet = new DatabaseParameterSet(spEstCols, new int[]{0, 2}, TABLE_AND_INDEX);
    compressionEstSet.setClasses(spEstClasses);

    List rows = runStoredProcedure(spEstClasses, sp_EstimateSQL, "Get Estimated Data Compression Savings");

    for (Object row1 : rows) {
      Object[] cols = (Object[]) row1;
      // Maps eight procedure columns into ten. An empty key-columns placeholder goes in slot 2,
      // and index_id (cols[2]) fills both slots 3 and 4. For example, (T, dbo, 1, 1, 800, 400, 80,
      // 40) becomes (T, dbo, "", 1, 1, 1, 800, 400, 80, 40).
      Object[] newRow = {cols[0], cols[1], "", cols[2], cols[2], cols[3], cols[4], cols[5], cols[6], cols[7]};
      compressionEstSet.add(newRow);
    }

    // set keys to support diff to previous hereafter
    compressionEstSet.setKeyColumns(new int[]{0, 2});
    compressionEstSet.setTransformThisSet(true);

    // loop thru the rest of the tables adding to the set
    for (int i = 1; i < tabs.length; i++) {

      // Each remaining table gets its own procedure call, so three selected tables mean three
      // calls, made in the set's iteration order.
      sp_EstimateSQL = "sp_estimate_data_compression_savings NULL, '" + escapeLiteral(tabs[i]) + "', NULL, NULL, '" +
          escapeLiteral(dbStorageHelper.getCompressionLevel()) + "' ";

      rows = runStoredProcedure(spEstClasses, sp_EstimateSQL, "Get Estimated Data Compression Savings");

      for (Object row1 : rows) {
        Object[] cols = (Object[]) row1;
        Object[] newRow = {cols[0], cols[1], "", cols[2], cols[2], cols[3], cols[4], cols[5], cols[6], cols[7]};
        compressionEstSet.add(newRow);
      }
    }
    // Only the exact string "ROW" selects the row-level title; "PAGE" or any other value selects
    // the page-level one.
    compressionEstSet.setName(dbStorageHelper.getCompressionLevel().equals("ROW") ?
        SQL_SERVER_ESTIMATED_DATABASE_ROW_COMPRESSION_SAVINGS :
        SQL_SERVER_ESTIMATED_DATABASE_PAGE_COMPRESSION_SAVINGS);

    // make column widths large enough to show the column names sensibly
    compressionEstSet.setWidths(new String[]
        {null, null, "20", "20", "20", "20", "20", "20", "20", "20"});
    compressionEstSet.setKeyColumns(new int[]{0, 2});
    compressionEstSet.setTransformThisSet(true);

    // Arguments follow the order of the other calls: table column, index column, key-columns
    // column. Here column 3 carries the index id rather than a name, and the trailing true is
    // passed only for this set.
    addIndexColumnNames(compressionEstSet, 0, 3, 2, true);   // add special column with the composite key column names
    return compressionEstSet;
  }

  /**
   * Lists used and allocated pages for each allocation unit of every user-table index and
   * partition. The rows are keyed by table and index name so upgrade runs can compare page counts.
   */
  private DatabaseParameterSet getTablesAndIndexesSpaceSet() {
    String[] allocationCols =
        {PLDisplayKeys.Java_DatabaseStorage_tableName.localize(), PLDisplayKeys.Java_DatabaseStorage_IndexName.localize(),
         PLDisplayKeys.Java_DatabaseStorage_KeyColumns.localize(), PLDisplayKeys.Java_DatabaseStorage_AllocationType.localize(),
         PLDisplayKeys.Java_DatabaseStorage_UsedPages.localize(), PLDisplayKeys.Java_DatabaseStorage_AllocatedPages.localize(),
         PLDisplayKeys.Java_DatabaseStorage_PartitionNumber.localize(), PLDisplayKeys.Java_DatabaseStorage_DataCompression.localize()};

    JdbcType[] allocationClasses = {JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.INTEGER,
                                    JdbcType.INTEGER, JdbcType.VARCHAR};

    // Joins allocation units to partitions via container_id = partition_id, then to objects and
    // indexes, and o.type 'U' keeps user tables only. The '' literal reserves column 2 for key
    // column names.
    String allocationSql = "SELECT o.name, i.name, '', au.type_desc, au.used_pages, au.total_pages, partition_number, data_compression_desc "
        + "FROM sys.allocation_units AS au "
        + "    JOIN sys.partitions AS p ON au.container_id = p.partition_id "
        + "    JOIN sys.objects AS o ON p.object_id = o.object_id "
        + "    JOIN sys.indexes AS i ON p.index_id = i.index_id AND i.object_id = p.object_id "
        + "WHERE o.type = 'U' "
        + "ORDER BY o.name, i.name";

    DatabaseParameterSet databaseParameterSet = getDatabaseParameterSet(allocationCols, allocationClasses, allocationSql, false,
        new int[]{0, 1}, TABLE_AND_INDEX, "Get Tables and Indexes Spaces");
    // The key is table plus index name, and columns 4 and 5 (used and total pages) are the values
    // compared.
    databaseParameterSet.setKeyColumns(new int[]{0, 1});
    databaseParameterSet.setCompareColumns(new int[]{4, 5});
    databaseParameterSet.setStorageSetType(UpgradeDBStorageSetType.TC_SQLSERVERTABLESINDEXES.get());
    databaseParameterSet.setName(TABLES_AND_INDEXES);

    // make column widths large enough to show the column names sensibly
    databaseParameterSet.setWidths(new String[]
        {null, null, "200", null, null, null, null, null});
    addIndexColumnNames(databaseParameterSet, 0, 1, 2);   // add the special column showing key column names
    return databaseParameterSet;
  }

  /**
   * Reads sys.dm_db_index_usage_stats for the user tables of the current database, joined to
   * sys.indexes to get index names.
   */
  private DatabaseParameterSet getIndexUsageStatsSet() {
    String[] indexUsageCol = {"table_name", PLDisplayKeys.Java_DatabaseStorage_KeyColumns.localize(), "object_id", "idx_name", "index_id",
                              "total_usage_count", "user_seeks", "user_scans", "user_lookups", "user_updates"};

    JdbcType[] indexUsageClasses = {JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.BIGINT,
                                    JdbcType.BIGINT, JdbcType.BIGINT, JdbcType.BIGINT, JdbcType.BIGINT};

    // total_usage_count adds the four counters, so 10 seeks + 5 scans + 0 lookups + 3 updates =
    // 18, and rows are ordered by that sum descending. database_id = db_id() keeps only this
    // database, since the view spans all databases. The ' ' literal is the key-columns placeholder
    // in column 1.
    String indexUsagesql = "SELECT OBJECT_NAME(ios.object_id) AS 'TableName', ' ', ios.object_id, i.name as 'idx_name', i.index_id,\n" +
        "      (user_seeks + user_scans + user_lookups + user_updates) AS 'total_usage_count',\n" +
        "      user_seeks, user_scans, user_lookups, user_updates FROM sys.dm_db_index_usage_stats ios, sys.indexes i\n" +
        "WHERE database_id = db_id() AND objectproperty(ios.object_id, 'IsUserTable') = 1 AND i.object_id = ios.object_id AND i" +
        ".index_id = ios.index_id\n" +
        "ORDER BY total_usage_count DESC";

    DatabaseParameterSet parameterSet =
        getDatabaseParameterSet(indexUsageCol, indexUsageClasses, indexUsagesql, false, new int[]{0, 1}, null, "Get Index Usage Statistics");
    parameterSet.setName(INDEX_USAGE_STATISTICS);
    // The index name is column 3 here because object_id occupies column 2.
    addIndexColumnNames(parameterSet, 0, 3, 1);   // add special column showing the key column names
    return parameterSet;
  }

  /**
   * Builds index physical statistics in the mode returned by getAnalysisLevel, either for every
   * user table or only for the chosen tables.
   */
  private DatabaseParameterSet getIndexPhysicalStatsSet(DatabaseStorageHelper databaseStorageHelper) {
    String[] physicalIndexCols =
        {PLDisplayKeys.Java_DatabaseStorage_tableName.localize(), PLDisplayKeys.Java_DatabaseStorage_KeyColumns.localize(),
         PLDisplayKeys.Java_DatabaseStorage_IndexName.localize(), PLDisplayKeys.Java_DatabaseStorage_PartitionNumber.localize(),
         PLDisplayKeys.Java_DatabaseStorage_IndexTypeDesc.localize(), PLDisplayKeys.Java_DatabaseStorage_AllocUnitTypeDesc.localize(),
         PLDisplayKeys.Java_DatabaseStorage_IndexDepth.localize(), PLDisplayKeys.Java_DatabaseStorage_IndexLevel.localize(),
         PLDisplayKeys.Java_DatabaseStorage_AvgFragmentationInPercent.localize(), PLDisplayKeys.Java_DatabaseStorage_FragmentCount.localize(),
         PLDisplayKeys.Java_DatabaseStorage_AvgFragmentSizeInPages.localize(), PLDisplayKeys.Java_DatabaseStorage_PageCount.localize(),
         "fill_factor", "is_padded", PLDisplayKeys.Java_DatabaseStorage_AvgPageSpaceUsedInPercent.localize(),
         PLDisplayKeys.Java_DatabaseStorage_RecordCount.localize(), PLDisplayKeys.Java_DatabaseStorage_GhostRecordCount.localize(),
         PLDisplayKeys.Java_DatabaseStorage_VersionGhostRecordCount.localize(), PLDisplayKeys.Java_DatabaseStorage_MinRecordSizeInBytes.localize(),
         PLDisplayKeys.Java_DatabaseStorage_MaxRecordSizeInBytes.localize(), PLDisplayKeys.Java_DatabaseStorage_AvgRecordSizeInBytes.localize(),
         PLDisplayKeys.Java_DatabaseStorage_ForwardedRecordCount.localize(), PLDisplayKeys.Java_DatabaseStorage_CompressedPageCount.localize()};

    JdbcType[] physicalIndexClasses = {JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR,
                                       JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.FLOAT, JdbcType.INTEGER, JdbcType.FLOAT, JdbcType.INTEGER,
                                       JdbcType.INTEGER, JdbcType.BIT, JdbcType.FLOAT, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER,
                                       JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.FLOAT, JdbcType.INTEGER, JdbcType.INTEGER};

    // The all-tables form calls dm_db_index_physical_stats with NULL object, index and partition,
    // which scans every index in the current database. The joins to sys.objects and sys.indexes
    // supply names and keep user tables only.
    String physicalIndexSql = "SELECT o.name, ' ', i.name, partition_number, index_type_desc, alloc_unit_type_desc, index_depth, index_level, " +
        "avg_fragmentation_in_percent, fragment_count, avg_fragment_size_in_pages, page_count, i.fill_factor, i.is_padded, avg_page_space_used_in_percent, " +
        "record_count, ghost_record_count, version_ghost_record_count, min_record_size_in_bytes, max_record_size_in_bytes, avg_record_size_in_bytes, " +
        "forwarded_record_count, compressed_page_count " +
        "FROM sys.dm_db_index_physical_stats(DB_ID(), NULL, NULL, NULL, '" + escapeLiteral(databaseStorageHelper.getAnalysisLevel()) + "') ps " +
        "JOIN sys.objects AS o ON ps.object_id = o.object_id " +
        "JOIN sys.indexes AS i ON ps.index_id = i.index_id AND i.object_id = ps.object_id " +
        "WHERE o.type = 'U'  order by o.name, i.name";

    // if only certain tables are requested, use a construct that only looks at specifically named tables
    if (!databaseStorageHelper.isAnalyzeAllTables()) {
      // The chosen-tables form starts from sys.objects restricted by the IN list and uses CROSS
      // APPLY to call gw_index_physical_stats per table and index, so only those indexes are
      // scanned. The IN list builder throws when no tables are chosen or when there are more than
      // the maximum.
      physicalIndexSql = "SELECT o.name, ' ', i.name, partition_number, index_type_desc, alloc_unit_type_desc, index_depth, index_level, " +
          "avg_fragmentation_in_percent, fragment_count, avg_fragment_size_in_pages, page_count, i.fill_factor, i.is_padded, avg_page_space_used_in_percent, " +
          "record_count, ghost_record_count, version_ghost_record_count, min_record_size_in_bytes, max_record_size_in_bytes, avg_record_size_in_bytes, " +
          "forwarded_record_count, compressed_page_count " +
          " FROM sys.objects AS o " +
          " JOIN sys.indexes AS i on i.object_id = o.object_id " +
          " CROSS APPLY gw_index_physical_stats(DB_ID(), o.object_id, i.index_id, NULL,  '" + escapeLiteral(databaseStorageHelper.getAnalysisLevel()) + "') ps " +
          " WHERE o.type = 'U' " + getInlistsForIndexPhysicalStats(databaseStorageHelper) + " order by o.name, i.name";
    }

    // Keyed on table name and key columns; the description string records the mode used.
    DatabaseParameterSet parameterSet = getDatabaseParameterSet(physicalIndexCols, physicalIndexClasses, physicalIndexSql, false, new int[]{0, 1},
        TABLES_AND_INDEXES, "Get Physical Index Stats using '" + databaseStorageHelper.getAnalysisLevel() + "' mode");

    // make column widths large enough to show column names sensibly
    parameterSet.setWidths(new String[]
        {null, null, "200", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null});
    parameterSet.setName(INDEX_PHYSICAL_STATISTICS);
    parameterSet.setTransformThisSet(true);
    addIndexColumnNames(parameterSet, 0, 2, 1);   // add special column showing the key column names

    return parameterSet;
  }

  /**
   * Gets the 'IN' list condition for the tables to analyze
   *
   * @param databaseStorageHelper The helper holding the tables chosen in the UI
   * @return condition restricting the object ids to the tables in the 'IN' (tab1, tab2, ... tabn) list
   */
  @SuppressWarnings({"HardCodedStringLiteral"})
  private String getInlistsForIndexPhysicalStats(DatabaseStorageHelper databaseStorageHelper) {
    // Get the tables to analyze.
    Set<String> tables = databaseStorageHelper.getTablesToAnalyze(false);
    // An empty selection fails here with the same message as the compression path.
    if (tables.isEmpty()) {
      throw new DBException(PLDisplayKeys.Java_DatabaseStorage_NoTablesSelectedErrorMessage.localize());
    }
    int tableSize = tables.size();
    // More than 2000 tables is rejected, with the count and the limit put into the message;
    // exactly 2000 passes.
    if (tableSize > MAX_TABLES_TO_SPECIFY_FOR_INDEX_PHYSICAL_STATS) {
      throw new DBException(PLDisplayKeys.Java_DatabaseStorage_TooManyTablesSelectedError
          .localize(tableSize, MAX_TABLES_TO_SPECIFY_FOR_INDEX_PHYSICAL_STATS));
    }

    Object[] tabs = tables.toArray();

    StringBuilder sb = new StringBuilder();
    sb.append(" AND o.object_id in (");

    // For tables A and B this produces " AND o.object_id in (OBJECT_ID('A'), OBJECT_ID('B')) ",
    // with a comma only between entries. The leading AND lets the text be appended straight to the
    // WHERE clause.
    for (int i = 0; i < tabs.length; i++) {
      if (i > 0) {
        sb.append(", ");
      }
      sb.append("OBJECT_ID('" + escapeLiteral(tabs[i]) + "')");
    }

    sb.append(") ");
    return sb.toString();
  }

  /**
   * Renders a value for use inside a single-quoted SQL string literal.
   *
   * @param value the value to place in the literal
   * @return the value's text with embedded single quotes doubled
   */
  private static String escapeLiteral(Object value) {
    // String.valueOf turns null into the text "null" and other objects into their toString. Each
    // single quote is doubled, so O'Neil becomes O''Neil, which SQL Server reads back as O'Neil
    // inside quotes.
    return String.valueOf(value).replace("'", "''");
  }

  @SuppressWarnings({"CollectionDeclaredAsConcreteClass", "HardCodedStringLiteral", "AnonymousInnerClassWithTooManyMethods"})
  private DatabaseParameterSet getIndexesWithHighFragmentationSet() {
    String[] indexesNeedingRebuildOrReorgCols = {
        PLDisplayKeys.Java_DatabaseStorage_tableName.localize(),
        PLDisplayKeys.Java_DatabaseStorage_KeyColumns.localize(),
        PLDisplayKeys.Java_DatabaseStorage_IndexName.localize(),
        PLDisplayKeys.Java_DatabaseStorage_PartitionNumber.localize(),
        PLDisplayKeys.Java_DatabaseStorage_AvgFragmentationInPercent.localize()
    };

    JdbcType[] indexesNeedingRebuildOrReorgClasses = {JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.FLOAT};

    String indexesNeedingRebuildOrReorgSql = "SELECT o.name, ' ', i.name, partition_number, avg_fragmentation_in_percent " +
        "FROM sys.dm_db_index_physical_stats(DB_ID(), NULL, NULL, NULL, 'LIMITED') ps " +
        "JOIN sys.objects AS o ON ps.object_id = o.object_id " +
        "JOIN sys.indexes AS i ON ps.index_id = i.index_id AND i.object_id = ps.object_id " +
        "WHERE ps.avg_fragmentation_in_percent > 10.0 AND ps.index_id > 0 AND o.type = 'U' order by avg_fragmentation_in_percent desc";

    DatabaseParameterSet databaseParameterSet = getDatabaseParameterSet(indexesNeedingRebuildOrReorgCols, indexesNeedingRebuildOrReorgClasses,
        indexesNeedingRebuildOrReorgSql, false, null, null, "Get Indexes with High Fragmentation");

    databaseParameterSet.setName(INDEXES_WITH_HIGH_FRAGMENTATION);
    addIndexColumnNames(databaseParameterSet, 0, 2, 1);   // set a special column that shows the key column names after the index name
    return databaseParameterSet;
  }

  /**
   * Gets the set of indexes having high fragmentation.
   * The rows are taken from the already obtained index physical stats set instead of running another query.
   *
   * @param indexPhysicalStatsSet the index physical stats set to pull the appropriate rows from
   * @return DatabaseParameterSet set containing indices having high fragmentation.
   */
  private DatabaseParameterSet getIndexesWithHighFragmentationSet(DatabaseParameterSet indexPhysicalStatsSet) {
    @SuppressWarnings({"HardCodedStringLiteral"}) String[] colNames = {
        PLDisplayKeys.Java_DatabaseStorage_tableName.localize(),
        PLDisplayKeys.Java_DatabaseStorage_KeyColumns.localize(),
        PLDisplayKeys.Java_DatabaseStorage_IndexName.localize(),
        PLDisplayKeys.Java_DatabaseStorage_PartitionNumber.localize(),
        PLDisplayKeys.Java_DatabaseStorage_AvgFragmentationInPercent.localize()
    };

    // This derived set has no key columns and no row label.
    int[] keyCols = null;
    String rowItemLabel = null;
    JdbcType[] colTypes = {JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.FLOAT};

    DatabaseParameterSet set = new DatabaseParameterSet(colNames, keyCols, rowItemLabel);
    set.setClasses(colTypes);
    // Rows come in the physical stats set's own column order, where column 8 is average
    // fragmentation percent and columns 0 to 3 are table, key columns, index name and partition.
    List allIndexes = indexPhysicalStatsSet.getAttributeValuesAsList();

    // Run through each row and add it to the return list if it has high fragmentation
    for (Object indexRow : allIndexes) {
      Object[] objects = (Object[]) indexRow;

      // The test is strictly greater than 10, so 12.5 is kept and 10.0 is dropped. The cell is
      // unboxed as Float, so a null cell throws NullPointerException, and any non-Float value
      // throws ClassCastException.
      if ((Float) objects[8] > 10f) {  // index has high fragmentation
        // Copies five columns in the order of colNames: table, key columns, index name, partition
        // and fragmentation.
        Object[] newObjects = new Object[5];
        newObjects[0] = objects[0]; // tables name
        newObjects[1] = objects[1]; // key columns
        newObjects[2] = objects[2]; // index name
        newObjects[3] = objects[3]; // partition_number
        newObjects[4] = objects[8]; // avg_fragmentation_in_percent

        set.add(newObjects);
      }
    }

    // sort this list so those with higher fragmentation appear first.
    //noinspection unchecked
    Collections.sort(set.getAttributeValuesAsList(), new Comparator<Object>() {
      @Override
      public int compare(Object o1, Object o2) {
        Object[] oa1 = (Object[]) o1;
        Object[] oa2 = (Object[]) o2;
        float f1 = (Float) oa1[4];
        float f2 = (Float) oa2[4];
        // Sorts descending by fragmentation, so 30.0 comes before 12.5. Equal values compare as 0,
        // and because Collections.sort is stable they keep their source order.
        return f1 > f2 ? -1 : f1 < f2 ? 1 : 0;
      }
    });

    set.setName(INDEXES_WITH_HIGH_FRAGMENTATION);
    addIndexColumnNames(set, 0, 2, 1);   // add the special column containing the key column names
    return set;
  }

  /**
   * Sums the page counters of sys.dm_db_file_space_usage into one row, with each count followed by
   * its size in MB.
   */
  private DatabaseParameterSet getTempdbSpaceSet() {
    String[] tempdbIndexCols = {

        PLDisplayKeys.Java_DatabaseStorage_FreePages.localize(),
        PLDisplayKeys.Java_DatabaseStorage_FreeSpaceInMB.localize(),
        PLDisplayKeys.Java_DatabaseStorage_VersionStorePagesUsed.localize(),
        PLDisplayKeys.Java_DatabaseStorage_VersionStoreSpaceInMB.localize(),
        PLDisplayKeys.Java_DatabaseStorage_InternalObjectPagesUsed.localize(),
        PLDisplayKeys.Java_DatabaseStorage_InternalObjectSpaceInMB.localize(),
        PLDisplayKeys.Java_DatabaseStorage_UserObjectPagesUsed.localize(),
        PLDisplayKeys.Java_DatabaseStorage_UserObjectSpaceInMB.localize()
    };

    JdbcType[] tempdbIndexClasses =
        {JdbcType.INTEGER, JdbcType.FLOAT, JdbcType.INTEGER, JdbcType.FLOAT, JdbcType.INTEGER, JdbcType.FLOAT, JdbcType.INTEGER, JdbcType.FLOAT};

    // Pages are 8 KB, so dividing by 128 gives MB, and *1.0 forces decimal division. For example,
    // 1280 pages gives 10.0 and 300 pages gives 2.34375 rather than the integer 2.
    String tempdbIndexSql = "SELECT SUM(unallocated_extent_page_count), " +
        "(SUM(unallocated_extent_page_count)*1.0/128), " +
        "SUM(version_store_reserved_page_count), " +
        "(SUM(version_store_reserved_page_count)*1.0/128), " +
        "SUM(internal_object_reserved_page_count), " +
        "(SUM(internal_object_reserved_page_count)*1.0/128), " +
        "SUM(user_object_reserved_page_count), " +
        "(SUM(user_object_reserved_page_count)*1.0/128) " +
        "FROM sys.dm_db_file_space_usage;";

    DatabaseParameterSet parameterSet = getDatabaseParameterSet(tempdbIndexCols, tempdbIndexClasses, tempdbIndexSql, false, null, null,
        "Get Temp DB Space Summary");
    // All eight columns are compare columns, and no key columns are set for this single-row set.
    parameterSet.setCompareColumns(new int[]{0, 1, 2, 3, 4, 5, 6, 7});
    parameterSet.setName(TEMP_DB_SUMMARY);
    parameterSet.setStorageSetType(UpgradeDBStorageSetType.TC_SQLSERVERTEMPDB.get());

    return parameterSet;
  }

  private DatabaseParameterSet getDataspaceSet() {
    String[] filesInfoCols = {
        PLDisplayKeys.Java_DatabaseStorage_DataSpaceName.localize(),
        PLDisplayKeys.Java_DatabaseStorage_Type.localize(),
        PLDisplayKeys.Java_DatabaseStorage_LogicalName.localize(),
        PLDisplayKeys.Java_DatabaseStorage_physicalName.localize(),
        PLDisplayKeys.Java_DatabaseStorage_FileType.localize(),
        PLDisplayKeys.Java_DatabaseStorage_CurrentSizeMB.localize(),
        PLDisplayKeys.Java_DatabaseStorage_MaxSizeMB.localize(),
        PLDisplayKeys.Java_DatabaseStorage_Growth.localize()
    };

    JdbcType[] filesInfoClasses = {JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR,
                                   JdbcType.FLOAT, JdbcType.VARCHAR, JdbcType.VARCHAR};

    // size counts 8 KB pages, so size*8/1024.0 gives MB, and 2560 pages shows as 20.00. A max_size
    // of -1 shows 'until disk full'. A growth of 0 shows 'fixed size'; otherwise the number is
    // followed by ' percent' or ' 8k pages' depending on is_percent_growth.
    String dataSpaceSql = "select ds.name, case ds.type when 'FG' then 'Filegroup' when 'PS' then 'Partition Schema' end, df.name, df.physical_name, " +
        "df.type_desc,  cast(df.size*8/1024.0 as decimal(9,2)) as 'size in MB',  case df.max_size when -1 then 'until disk full' else " +
        "cast(cast(df.max_size*8/1024.0 as decimal(9,2)) as char(10))"
        + "end as 'max size in MB',  case when growth = 0 then 'fixed size' when is_percent_growth = 1 then cast(growth as char(5)) + ' percent'" +
        " when is_percent_growth = 0 " +
        "then cast(growth as char(5)) + ' 8k pages' end as 'growth' from sys.data_spaces ds join sys.database_files df " +
        "on ds.data_space_id = df.data_space_id order by ds.name";

    DatabaseParameterSet parameterSet = getDatabaseParameterSet(filesInfoCols, filesInfoClasses, dataSpaceSql, false, null, null, "Get Data Spaces");
    // Keyed on data space name, with the current size in MB (column 5) as the compared value.
    parameterSet.setKeyColumns(new int[]{0});
    parameterSet.setCompareColumns(new int[]{5});
    parameterSet.setName(PLDisplayKeys.Java_DatabaseStorage_DataSpaces.localize());
    parameterSet.setStorageSetType(UpgradeDBStorageSetType.TC_SQLSERVERDATASPACE.get());

    return parameterSet;
  }

  /**
   * Get the prefix of the reporting title
   *
   * @return String of the report title prefix.
   */
  @Override
  public String getReportTitlePrefix() {
    // The trailing space lets callers append the report name directly.
    return "Microsoft SQL Server ";
  }

  /**
   * Get the database name from the connected database
   *
   * @return Database name
   */
  private String getDatabaseNameFromDatabase() {
    String dbname = null;
    // Runs db_name() on DatabaseDependencies.getDatabase() rather than through the context that
    // createContext sets up.
    List list = DatabaseDependencies.getDatabase().read(new JdbcType[]{JdbcType.VARCHAR}, "select db_name()");
    // Any result other than exactly one row leaves the name null.
    if (list != null && list.size() == 1) {
      Object[] row = (Object[]) list.get(0);
      dbname = (String) row[0];
    }
    return dbname;
  }

  /**
   * Flattens the two result sets of sp_spaceused into one seven-column row, with sizes turned into
   * numbers so upgrade runs can compare them.
   */
  private DatabaseParameterSet getSpaceUsed() {
    String[] dbSpaceCols = {PLDisplayKeys.Java_DatabaseStorage_DatabaseName.localize(), PLDisplayKeys.Java_DatabaseStorage_DatabaseSizeMB.localize(),
                            PLDisplayKeys.Java_DatabaseStorage_UnallocatedSpaceMB.localize(),
                            PLDisplayKeys.Java_DatabaseStorage_TotalAllocatedKB.localize(),
                            PLDisplayKeys.Java_DatabaseStorage_TotalUsedByDataKB.localize(),
                            PLDisplayKeys.Java_DatabaseStorage_TotalUsedByIndexesKB.localize(),
                            PLDisplayKeys.Java_DatabaseStorage_totalUnusedKB.localize()};

    DatabaseParameterSet dbSpaceSet = new DatabaseParameterSet(dbSpaceCols);
    dbSpaceSet.setName(DATABASE_SPACE);
    dbSpaceSet.setClasses(new JdbcType[]{JdbcType.VARCHAR, JdbcType.FLOAT, JdbcType.FLOAT, JdbcType.FLOAT, JdbcType.FLOAT, JdbcType.FLOAT,
                                         JdbcType.FLOAT});
    // An empty key array is set because the set holds only one row.
    dbSpaceSet.setKeyColumns(new int[0]);
    dbSpaceSet.setCompareColumns(new int[]{1, 2, 3, 4, 5, 6});
    dbSpaceSet.setStorageSetType(UpgradeDBStorageSetType.TC_SQLSERVERDATABASE.get());

    DatabaseDependencies.getDatabase();

    JdbcType[][] classes = new JdbcType[2][];
    classes[0] = new JdbcType[]{JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR};
    classes[1] = new JdbcType[]{JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR};
    // sp_spaceused returns two result sets: database name, size and unallocated space (3 columns),
    // then reserved, data, index size and unused (4 columns). All are read as text because each
    // value carries a unit such as MB or KB.
    List<Object[]>[] lists = getContext().call(classes, "sp_spaceused", "Get Space Used");

    // Only the first row of each result set is used, and an empty result set would throw
    // IndexOutOfBoundsException.
    Object[] row1 = lists[0].get(0);
    Object[] row2 = lists[1].get(0);
    // 3 + 4 = 7 cells, matching the seven labels; the assert checks this only when assertions are
    // enabled.
    Object[] values = new Object[row1.length + row2.length];
    assert dbSpaceCols.length == values.length;
    values[0] = row1[0];
    // Size and unallocated space come from the first result set, and the four values after them
    // come from the second.
    values[1] = convertNumberWithUnitsToFloat((String) row1[1]);    // strip the unit letters from the string
    values[2] = convertNumberWithUnitsToFloat((String) row1[2]);    // strip the unit letters from the string
    values[3] = convertNumberWithUnitsToFloat((String) row2[0]);    // strip the unit letters from the string
    values[4] = convertNumberWithUnitsToFloat((String) row2[1]);    // strip the unit letters from the string
    values[5] = convertNumberWithUnitsToFloat((String) row2[2]);    // strip the unit letters from the string
    values[6] = convertNumberWithUnitsToFloat((String) row2[3]);    // strip the unit letters from the string

    dbSpaceSet.add(values);

    dbSpaceSet.setCompareColumns(new int[]{1, 2, 3, 4, 5, 6});
    return dbSpaceSet;
  }

  /**
   * Turns "1234.56 MB" into 1234.56 by replacing every ASCII letter with a space, and
   * Float.valueOf then ignores the leading and trailing whitespace left behind. A null value is
   * not caught and throws NullPointerException.
   */
  private Float convertNumberWithUnitsToFloat(String value) {
    Float aFloat;
    try {
      value = value.replaceAll("[A-Za-z]", " ");
      aFloat = Float.valueOf(value);
    } catch (NumberFormatException nfe) {
      // Text that still fails to parse, such as "1,234 KB", yields 0.0, so the report shows zero
      // instead of failing.
      aFloat = 0.0f;
    }
    return aFloat;
  }
}
