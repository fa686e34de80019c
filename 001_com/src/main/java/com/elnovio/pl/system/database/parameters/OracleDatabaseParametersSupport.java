/*
 * Collects Oracle diagnostic and storage details as named DatabaseParameterSet tables for reports.
 * Most sets come from a SELECT built from column, view, filter and sort lists, read through
 * getContext() and labelled with a localized name; a few are filled directly from
 * DBLinguisticSearchUpgrader. Each overridden core method and the upgrade variant call
 * createContext() before any builder runs. Compression estimation works differently: it enables
 * DBMS_OUTPUT on the read connection, calls a compression package's getratio for each chosen
 * table, reads the printed lines back, then disables DBMS_OUTPUT. The upgrade variant reuses the
 * storage builders, then marks key and compare columns and tags each set with a storage set type.
 */
package com.elnovio.pl.system.database.parameters;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBStoredProcedure;
import com.elnovio.pl.system.database.datamodel.StoredProcedureSchema;
import com.elnovio.pl.system.database.i18n.DBLinguisticSearchUpgrader;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;
import com.elnovio.pl.system.typelist.tl.UpgradeDBStorageSetType;

import gw.api.database.DatabaseParameterSet;
import gw.api.tools.DatabaseStorageHelper;
import gw.datatype.JdbcType;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Gets database parameter values that are potentially relevant to performance when using Oracle.
 */
public class OracleDatabaseParametersSupport extends AbstractDatabaseParametersSupport {

  /**
   * Localized once, during class initialization, so this label keeps the locale in effect at that
   * moment.
   */
  private static final String TABLE_AND_INDEX = PLDisplayKeys.Java_DatabaseStorage_TableAndIndex.localize();
  /**
   * Column names reused both in select lists and as ORDER BY keys by several queries below.
   */
  private static final String PARAMETER = "parameter";
  private static final String VALUE = "value";
  private static final String NAME = "name";
  private static final String V$OPTION = "v$option";
  private static final String V$SGA = "v$sga";
  /**
   * These view names double as the descriptions passed to the reader for the NLS sets.
   */
  private static final String NLS_DATABASE_PARAMETERS = "nls_database_parameters";
  private static final String NLS_INSTANCE_PARAMETERS = "nls_instance_parameters";
  private static final String NLS_SESSION_PARAMETERS = "nls_session_parameters";
  /**
   * The trailing space lets a title be appended directly after the prefix.
   */
  private static final String ORACLE = "Oracle ";

  @Override
  public boolean supportsDatabaseStorageInfo() {
    return true;
  }

  @Override
  public boolean supportsSpecifyingCompressionSamplingPercentage() {
    return true;
  }

  /**
   * Only one level is offered; getCompressionEstimates passes the chosen level to getratio as a
   * quoted literal.
   */
  @Override
  public String[] getAvailableCompressionLevels(DatabaseStorageHelper helper) {
    return new String[]{"OLTP"};  // For now, only supporting OLTP compression
  }

  /**
   * Builds the sets in a fixed order: the common sets, then v$parameter2, v$option, v$sga,
   * v$instance, the three NLS views, the two linguistic search sets, scheduler jobs and system
   * statistics, then the two query summary sets, and last the patch history.
   */
  @Override
  protected List<DatabaseParameterSet> getDatabaseParameterSetsCore() {
    // Runs before any builder, since getDatabaseParameterSet reads its rows through getContext().
    createContext();
    ArrayList<DatabaseParameterSet> setList = new ArrayList<>();

    // The common sets are added first, so the Oracle-specific sets always follow them in the list.
    getCommonDBParameterSets(setList);

    /**
     * SELECT num, name, type, value, isdefault, isses_modifiable, issys_modifiable, ismodified, isadjusted,
     * description, ordinal, update_comment FROM v$parameter2 ORDER BY name;
     */
    final String[] PARAMETER2_COLS = new String[]{
        "num", "name", "type", VALUE, "isdefault", "isses_modifiable", "issys_modifiable", "ismodified", "isadjusted", "description", "ordinal", "update_comment"};
    // Types must line up position by position with PARAMETER2_COLS, because the reader uses them
    // per column: "num" is read as INTEGER and "name" as VARCHAR.
    final JdbcType[] PARAMETER2_TYPES = new JdbcType[]{
        JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.VARCHAR };
    // Produces "SELECT num, name, ... update_comment FROM v$parameter2 ORDER BY name"; a null
    // filter adds no WHERE clause.
    DatabaseParameterSet set = getDatabaseParameterSet(PARAMETER2_COLS, PARAMETER2_TYPES, "v$parameter2", new String[]{NAME}, null,
        "v$parameter2 (ordered by name)");
    set.setName(PLDisplayKeys.Java_DatabaseParameters_SessionInitParams.localize());
    setList.add(set);

    /**
     * SELECT PARAMETER, VALUE FROM V$OPTION ORDER BY PARAMETER;
     */
    final String[] OPTION_COLS = new String[]{PARAMETER, VALUE};
    final JdbcType[] OPTION_COLS_TYPES = new JdbcType[]{JdbcType.VARCHAR, JdbcType.VARCHAR};
    set = getDatabaseParameterSet(OPTION_COLS, OPTION_COLS_TYPES, "v$option", new String[]{PARAMETER}, null,
        "v$option");
    set.setName(PLDisplayKeys.Java_DatabaseParameters_DBOptionsAndFeatures.localize());
    setList.add(set);

    /**
     * SELECT NAME, VALUE FROM V$SGA ORDER BY NAME;
     */
    final String[] SGA_COLS = new String[]{NAME, VALUE};
    final JdbcType[] SGA_COLS_TYPES = new JdbcType[]{JdbcType.VARCHAR, JdbcType.VARCHAR};
    set = getDatabaseParameterSet(SGA_COLS, SGA_COLS_TYPES, "v$sga", new String[]{NAME}, null,
        "v$sga (ordered by name)");
    set.setName(PLDisplayKeys.Java_DatabaseParameters_SGASummaryInfo.localize());
    setList.add(set);

    /**
     * SELECT instance_number, instance_name, host_name, version, startup_time, status, parallel, thread#, archiver,
     * log_switch_wait, logins, shutdown_pending, database_status, instance_role, active_state FROM v$instance;
     */
    final String[] INSTANCE_COLS = new String[]{
        "instance_number", "instance_name", "host_name", "version", "startup_time", "status", "parallel", "thread#", "archiver", "log_switch_wait", "logins", "shutdown_pending", "database_status", "instance_role", "active_state"};
    final JdbcType[] INSTANCE_TYPES = new JdbcType[]{
        JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.TIMESTAMP, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.INTEGER,
        JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR };
    // The empty sort array leaves out ORDER BY entirely, so rows come back in whatever order the
    // view returns them.
    set = getDatabaseParameterSet(INSTANCE_COLS, INSTANCE_TYPES, "v$instance", new String[]{   }, null,
        "v$instance");
    set.setName(PLDisplayKeys.Java_DatabaseParameters_StateOfCurrentInstance.localize());
    setList.add(set);

    /**
     * SELECT parameter,value FROM NLS_DATABASE_PARAMETERS order by parameter;
     */
    final String[] NLS_PARAMS_COLS = new String[]{PARAMETER, VALUE};
    final JdbcType[] NLS_PARAMS_TYPES = new JdbcType[]{JdbcType.VARCHAR, JdbcType.VARCHAR};

    // The same column and type arrays serve all three NLS views, since each one is read as
    // parameter/value pairs.
    set = getDatabaseParameterSet(NLS_PARAMS_COLS, NLS_PARAMS_TYPES, NLS_DATABASE_PARAMETERS, new String[]{PARAMETER},
        null, NLS_DATABASE_PARAMETERS);
    set.setName(PLDisplayKeys.Java_DatabaseParameters_PermanentNlsDbParams.localize());
    setList.add(set);

    /**
     * SELECT parameter,value FROM NLS_INSTANCE_PARAMETERS order by parameter;
     */
    set = getDatabaseParameterSet(NLS_PARAMS_COLS, NLS_PARAMS_TYPES, NLS_INSTANCE_PARAMETERS, new String[]{PARAMETER},
        null, NLS_INSTANCE_PARAMETERS);
    set.setName(PLDisplayKeys.Java_DatabaseParameters_NlsInstanceParams.localize());
    setList.add(set);

    /**
     * SELECT parameter,value FROM NLS_SESSION_PARAMETERS order by parameter;
     */
    set = getDatabaseParameterSet(NLS_PARAMS_COLS, NLS_PARAMS_TYPES, NLS_SESSION_PARAMETERS, new String[]{PARAMETER},
        null, NLS_SESSION_PARAMETERS);
    set.setName(PLDisplayKeys.Java_DatabaseParameters_NlsSessionParams.localize());
    setList.add(set);

    // Both linguistic search sets are filled directly from DBLinguisticSearchUpgrader, not from a
    // query.
    setList.add(getLinguisticSearchOptionsParamaterSet());

    setList.add(getLinguisticSearchOraFunctions());
    /**
     * SELECT job_name, job_subname, program_name, last_start_date, next_run_date FROM dba_scheduler_jobs WHERE program_name IS NOT NULL ORDER BY last_start_date;
     */
    final String[] J_COLS = new String[]{"job_name", "job_subname", "program_name", "last_start_date", "next_run_date"};
    final JdbcType[] J_TYPES = new JdbcType[]{JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR,
        JdbcType.TIMESTAMP, JdbcType.TIMESTAMP};
    // The filter is appended verbatim, giving "... FROM dba_scheduler_jobs WHERE program_name IS
    // NOT NULL  ORDER BY last_start_date".
    set = getDatabaseParameterSet(J_COLS, J_TYPES, "dba_scheduler_jobs", new String[]{"last_start_date"},
        "program_name IS NOT NULL", "dba_scheduler_jobs");
    set.setName(PLDisplayKeys.Java_DatabaseParameters_DBASchedulerJobs.localize());
    setList.add(set);

    /**
     * select sname, pname, pval1, pval2 from sys.aux_stats$ ORDER BY sname, pname;
     */
    final String[] AUX_COLS = new String[]{"sname", "pname", "pval1", "pval2"};
    final JdbcType[] AUX_TYPES = new JdbcType[]{JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR};
    // Two sort keys give "ORDER BY sname, pname".
    set = getDatabaseParameterSet(AUX_COLS, AUX_TYPES, "sys.aux_stats$", new String[]{"sname", "pname"}, null,
        "sys.aux_stats$");
    set.setName(PLDisplayKeys.Java_DatabaseParameters_SystemStatistics.localize());
    setList.add(set);

    /**
     * select ACTION_TIME, ACTION, NAMESPACE, VERSION, ID, COMMENTS from DBA_REGISTRY_HISTORY order by ACTION_TIME, ACTION, NAMESPACE, VERSION, ID, COMMENTS;
     */
    final String[] OCP_COLS = new String[]{"action_time", "action", "namespace", "version", "id", "comments"};
    final JdbcType[] OCP_TYPES = new JdbcType[]{JdbcType.TIMESTAMP, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.VARCHAR};
    // OCP_COLS is also passed as the sort list, so every selected column is a sort key, in select
    // order.
    set = getDatabaseParameterSet(OCP_COLS, OCP_TYPES, "DBA_REGISTRY_HISTORY", OCP_COLS, null, "DBA_REGISTRY_HISTORY");
    set.setName(PLDisplayKeys.Java_DatabaseParameters_OraclePatchHistory.localize());
    // The patch history set was read above but goes into the list only after the two query summary
    // sets, making it the last entry.
    setList.add(getSummaryOfQueriesExecutedToBuildDownload());
    setList.add(getQueriesExecutedToBuildDownload());
    setList.add(set);
    return setList;
  }

  /**
   * Returns either the compression estimates alone or the eight storage sets; the two query
   * summary sets are appended in both cases.
   */
  @Override
  protected List<DatabaseParameterSet> getDatabaseStorageSetsCore(DatabaseStorageHelper databaseStorageHelper) {
    createContext();
    List<DatabaseParameterSet> sets = new ArrayList<>();

    // With estimation requested, none of the ordinary storage queries run.
    if (databaseStorageHelper.isEstimateCompression()) {
      sets.add(getCompressionEstimates(databaseStorageHelper));
    }
    else {
      sets.add(getTablespaceStorageSet());
      sets.add(getUserTableStorageSet());
      sets.add(getUserIndexesStorageSet());
      sets.add(getLobsStorageSet());
      sets.add(getTablespacesSpaceSummaryStorageSet());
      sets.add(getTablesSpaceSummaryStorageSet());
      sets.add(getIndexesSpaceSummaryStorageSet());
      sets.add(getLobsSpaceSummaryStorageSet());
    }

    sets.add(getSummaryOfQueriesExecutedToBuildDownload());
    sets.add(getQueriesExecutedToBuildDownload());
    return sets;
  }

  @Override
  public DatabaseParameterSet[] getDatabaseStorageSetsForUpgrade(DatabaseStorageHelper databaseStorageHelper) {
    createContext();
    // The size matches the ten assignments below exactly: slots 0 through 9 are filled and idx
    // ends at 9. Adding a set means growing this array too.
    DatabaseParameterSet[] sets = new DatabaseParameterSet[10];
    int idx = 0;

    sets[idx] = getTablespaceStorageSet();
    // Column 0 is tablespace_name, the first entry in the tablespace column list.
    sets[idx].setKeyColumns(new int[]{0});
    sets[idx].setStorageSetType(UpgradeDBStorageSetType.TC_ORACLETABLESPACEDEF.get());
    idx++;

    sets[idx] = getUserTableStorageSet();
    // Column 0 is table_name, the first column selected from user_tables.
    sets[idx].setKeyColumns(new int[]{0});
    sets[idx].setStorageSetType(UpgradeDBStorageSetType.TC_ORACLETABLESDEF.get());
    idx++;

    sets[idx] = getUserIndexesStorageSet();
    // getUserIndexesStorageSet already set key columns {0, 1}, table_name and the key columns
    // text, so the reorder uses those.
    sets[idx].reorderAttributeValuesByKeyColumns();
    sets[idx].setStorageSetType(UpgradeDBStorageSetType.TC_ORACLEINDEXESDEF.get());
    idx++;

    // Keeps the key columns {0, 1}, table_name and column_name, set inside getLobsStorageSet.
    sets[idx] = getLobsStorageSet();
    sets[idx].setStorageSetType(UpgradeDBStorageSetType.TC_ORACLELOBSDEF.get());
    idx++;

    sets[idx] = getTablespacesSpaceSummaryStorageSet();
    sets[idx].setKeyColumns(new int[]{0}); // column 0 is tablespace_name
    sets[idx].setCompareColumns(new int[]{1, 2, 3});  // columns 1,2,3 is size, used, free
    sets[idx].setStorageSetType(UpgradeDBStorageSetType.TC_ORACLETABLESPACE.get());
    idx++;

    sets[idx] = getTablesSpaceSummaryStorageSet();
    sets[idx].setKeyColumns(new int[]{0}); // column 0 is table_name
    sets[idx].setCompareColumns(new int[]{1});  // column 1 is size
    sets[idx].setStorageSetType(UpgradeDBStorageSetType.TC_ORACLETABLES.get());
    idx++;

    sets[idx] = getIndexesSpaceSummaryStorageSet();
    sets[idx].setKeyColumns(new int[]{0, 1}); // columns 0,1 is table_name, key columns
    // For this set, key columns are assigned before the reorder call, because the builder sets
    // none.
    sets[idx].reorderAttributeValuesByKeyColumns();
    sets[idx].setCompareColumns(new int[]{3}); // column 3 is size
    sets[idx].setStorageSetType(UpgradeDBStorageSetType.TC_ORACLEINDEXES.get());
    idx++;

    sets[idx] = getLobsSpaceSummaryStorageSet();
    sets[idx].setKeyColumns(new int[]{1, 2}); // columns 1,2 is table_name, column_name
    sets[idx].setCompareColumns(new int[]{3, 5}); // columns 3 and 5 is lobsize and indexsize
    // For the LOB summary the keys are the table and column names, not the LOB segment name in
    // column 0.
    sets[idx].reorderAttributeValuesByKeyColumns();
    sets[idx].setStorageSetType(UpgradeDBStorageSetType.TC_ORACLELOBS.get());
    idx++;

    // The last two slots hold the query summaries without key columns or a storage set type; idx
    // is not advanced after slot 9.
    sets[idx] = getSummaryOfQueriesExecutedToBuildDownload();
    idx++;
    sets[idx] = getQueriesExecutedToBuildDownload();

    return sets;
  }

  /**
   * Get a database parameter set that contains estimated space savings for table and index compression
   */
  private DatabaseParameterSet getCompressionEstimates(DatabaseStorageHelper dbStorageHelper) {
    // DBMS_COMPRESSION is tried first and DBMS_COMP_ADVISOR second; if procedureExists finds
    // neither, a localized DBException is thrown.
    String PLSQL_COMPRESSION_PACKAGE = "DBMS_COMPRESSION";

    if (!DatabaseDependencies.getDatabase().getDBCatalogSupport().procedureExists(PLSQL_COMPRESSION_PACKAGE)) {
      PLSQL_COMPRESSION_PACKAGE = "DBMS_COMP_ADVISOR";
      if (!DatabaseDependencies.getDatabase().getDBCatalogSupport().procedureExists(PLSQL_COMPRESSION_PACKAGE)) {
        throw new DBException(PLDisplayKeys.Java_DatabaseStorage_OracleDBMSCompressionPackageNotInstalledErrorMessage.localize());
      }
    }

    // Five headers: table, key columns, sampling percentage, compression type and estimated ratio,
    // matching the five values in each row built below.
    final String[] spEstCols = new String[]{
        PLDisplayKeys.Java_DatabaseStorage_SamplingTable.localize(),
        PLDisplayKeys.Java_DatabaseStorage_KeyColumns.localize(),
        PLDisplayKeys.Java_DatabaseStorage_SamplingPercentage.localize(),
        PLDisplayKeys.Java_DatabaseStorage_CompressionType.localize(),
        PLDisplayKeys.Java_DatabaseStorage_EstimatedCompressionRatio.localize()};

    final JdbcType[] spEstClasses = new JdbcType[]{JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR};

    // Both input checks below throw before DBMS_OUTPUT is enabled, so a rejected request never
    // turns output buffering on.
    Set<String> tables = dbStorageHelper.getTablesToAnalyze(dbStorageHelper.isAnalyzeAllTables());
    if (tables.size() == 0) {
      throw new DBException(PLDisplayKeys.Java_DatabaseStorage_NoTablesSelectedErrorMessage.localize());
    }

    if (dbStorageHelper.getCompressionLevel() == null) {
      throw new DBException(PLDisplayKeys.Java_DatabaseStorage_NoCompressionLevelSelectedErrorMessage.localize());
    }

    // Converting to an array fixes which table is handled first (tabs[0]); that order follows the
    // Set's iteration order.
    Object[] tabs = tables.toArray();
    String schema = DatabaseDependencies.getDatabase().getSchemaName();
    // The percentage is written into the call as a bare integer, not as a quoted literal.
    int samplingPercentage = dbStorageHelper.getCompressionSamplingPercentage();
    String compressionLevel = dbStorageHelper.getCompressionLevel();

    // Enabled before the first getratio call so the lines the package prints are buffered for
    // getCompressionRatioFromDbmsOutput.
    setDbmsOutput(true);
    // For schema APP, table T, level OLTP and 10 percent this gives "call
    // DBMS_COMPRESSION.getratio('APP','T','OLTP', 10)"; quoteLiteral doubles any embedded quotes.
    String sp_EstimateSQL = "call " + PLSQL_COMPRESSION_PACKAGE + ".getratio('" + quoteLiteral(schema) + "','" + quoteLiteral(tabs[0]) + "','" + quoteLiteral(compressionLevel) + "', "+ Integer.toString(samplingPercentage) + ")";
    // The first table's call goes through the overload that creates the set, with key columns {0,
    // 1}; the row shown for that table is added explicitly just below.
    DatabaseParameterSet compressionEstSet = getDatabaseParameterSet(spEstCols, spEstClasses, sp_EstimateSQL,
        true, new int[]{0, 1}, TABLE_AND_INDEX, "Get Estimated Data Compression Savings");

    // The ratio is read before the next call runs, so each table's printed lines are consumed
    // separately; "<table>" fills the key columns cell.
    Object[] newRow = {tabs[0], "<table>", samplingPercentage, compressionLevel, getCompressionRatioFromDbmsOutput()};
    compressionEstSet.add(newRow);

    // Starts at 1 because tabs[0] was handled when the set was created.
    for (int i = 1; i < tabs.length; i++) {
      sp_EstimateSQL = "call " + PLSQL_COMPRESSION_PACKAGE + ".getratio('" + quoteLiteral(schema) + "','" + quoteLiteral(tabs[i]) + "','" + quoteLiteral(compressionLevel) + "', "+ Integer.toString(samplingPercentage) + ")";
      addToDatabaseParameterSet(compressionEstSet, sp_EstimateSQL, true, "Get Estimated Data Compression Savings");
      Object[] newRowi = {tabs[i], "<table>", samplingPercentage, compressionLevel, getCompressionRatioFromDbmsOutput()};
      compressionEstSet.add(newRowi);
    }

    compressionEstSet.setName(PLDisplayKeys.Java_DatabaseStorage_OracleEstimatedOLTPCompressionSavings.localize());
    compressionEstSet.setTransformThisSet(true);
    // Output buffering is switched off only after every table has been processed.
    setDbmsOutput(false);
    return compressionEstSet;
  }

  /**
   * Doubles single quotes so the value stays inside an SQL string literal.
   */
  private static String quoteLiteral(Object value) {
    return String.valueOf(value).replace("'", "''");
  }

  /**
   * Joins LOB segment sizes, LOB index sizes and USER_LOBS, so only LOBs whose segment and index
   * both have extents appear. Sizes are bytes divided by 1048576; three 8 MB extents show as 24.
   * Rows are sorted by LOB size descending, then by table name.
   */
  private DatabaseParameterSet getLobsSpaceSummaryStorageSet() {
    final String[] lobNameAndSizeCols = new String[]{
        PLDisplayKeys.Java_DatabaseStorage_LOBName.localize(),
        PLDisplayKeys.Java_DatabaseStorage_tableName.localize(),
        PLDisplayKeys.Java_DatabaseStorage_ColumnName.localize(),
        PLDisplayKeys.Java_DatabaseStorage_LOBSizeMb.localize(),
        PLDisplayKeys.Java_DatabaseStorage_LOBIndexName.localize(),
        PLDisplayKeys.Java_DatabaseStorage_LOBIndexSizeMb.localize()};
    final JdbcType[] lobNameAndSizeClasses = new JdbcType[]{JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.FLOAT, JdbcType.VARCHAR, JdbcType.FLOAT};
    DatabaseParameterSet parameterSet = getDatabaseParameterSet(lobNameAndSizeCols, lobNameAndSizeClasses,
        "SELECT LOBNAME, TABLENAME, COLNAME, LOBSIZEMB, LOBINDNAME, LOBINDSIZEMB FROM " +
                "(SELECT SEGMENT_NAME LOBNAME, SUM(BYTES) / (1024 * 1024) LOBSIZEMB " +
                 "FROM USER_EXTENTS " +
                 "WHERE SEGMENT_TYPE = 'LOBSEGMENT' " +
                 "GROUP BY SEGMENT_NAME) UE1, " +
                 "(SELECT SEGMENT_NAME LOBINDNAME, SUM(BYTES) / (1024 * 1024) LOBINDSIZEMB " +
                 "FROM USER_EXTENTS " +
                 "WHERE SEGMENT_TYPE = 'LOBINDEX' " +
                 "GROUP BY SEGMENT_NAME) UE2, " +
                 "(SELECT TABLE_NAME TABLENAME, COLUMN_NAME COLNAME, INDEX_NAME, SEGMENT_NAME " +
                 "FROM USER_LOBS) UL " +
                 "WHERE LOBNAME = UL.SEGMENT_NAME AND LOBINDNAME = INDEX_NAME ORDER BY 4 DESC, 2",
        "Lobsegment and Lobindex names and their sizes based on allocated extents");
    parameterSet.setName(PLDisplayKeys.Java_DatabaseStorage_LOBsSpaceSummary.localize());
    // Types are set again on the built set; the DatabaseParameterSet constructor used by the
    // builder takes only column names.
    parameterSet.setClasses(lobNameAndSizeClasses);
    return parameterSet;
  }

  /**
   * The query fills column 1 with a blank placeholder, which addIndexColumnNames then fills. It is
   * called with positions 0, 2 and 1, matching table name, index name and that placeholder. Rows
   * are sorted by index size descending.
   */
  private DatabaseParameterSet getIndexesSpaceSummaryStorageSet() {
    final String[] indexNameAndSizeCols = new String[]{PLDisplayKeys.Java_DatabaseStorage_tableName.localize(), PLDisplayKeys.Java_DatabaseStorage_KeyColumns.localize(), PLDisplayKeys.Java_DatabaseStorage_IndexName.localize(), PLDisplayKeys.Java_DatabaseStorage_IndexSizeMb.localize()};
    final JdbcType[] indexNameAndSizeClasses = new JdbcType[]{JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.FLOAT};
    DatabaseParameterSet parameterSet = getDatabaseParameterSet(indexNameAndSizeCols, indexNameAndSizeClasses,
        "SELECT TABLE_NAME TABLENAME, ' ', SEGMENT_NAME INDEXNAME, SUM(BYTES) / (1024 * 1024) INDEXSIZEMB " +
              "FROM USER_EXTENTS, USER_INDEXES " +
              "WHERE SEGMENT_NAME = INDEX_NAME AND " +
              "SEGMENT_TYPE = 'INDEX' GROUP BY TABLE_NAME, SEGMENT_NAME ORDER BY 3 DESC",
        "Index name and allocated size based on allocated extents for the index");
    parameterSet.setName(PLDisplayKeys.Java_DatabaseStorage_IndexesSpaceSummary.localize());
    parameterSet.setClasses(indexNameAndSizeClasses);
    super.addIndexColumnNames(parameterSet, 0, 2, 1);
    return parameterSet;
  }

  /**
   * Sums extent bytes per table segment into MB and sorts by table name ascending.
   */
  private DatabaseParameterSet getTablesSpaceSummaryStorageSet() {
    final String[] tableNameAndSizeCols = new String[]{PLDisplayKeys.Java_DatabaseStorage_tableName.localize(), PLDisplayKeys.Java_DatabaseStorage_TableSizeMb.localize()};
    final JdbcType[] tableNameAndSizeClasses = new JdbcType[]{JdbcType.VARCHAR, JdbcType.FLOAT};
    DatabaseParameterSet parameterSet = getDatabaseParameterSet(tableNameAndSizeCols, tableNameAndSizeClasses,
        "SELECT SEGMENT_NAME TABLENAME, SUM(BYTES) / (1024 * 1024) TABLESIZEMB " +
            "FROM USER_EXTENTS WHERE SEGMENT_TYPE = 'TABLE' GROUP BY SEGMENT_NAME ORDER BY TABLENAME ASC",
        "Table name and allocated size based on allocated extents for the table");
    parameterSet.setName(PLDisplayKeys.Java_DatabaseStorage_TablesSpaceSummary.localize());
    parameterSet.setClasses(tableNameAndSizeClasses);
    return parameterSet;
  }

  /**
   * The first branch covers permanent tablespaces: the outer join keeps tablespaces that have no
   * free-space rows. NVL(FREEMB, 0) then makes used equal usable, so usable 100 and free 30 gives
   * used 70. The UNION ALL branch adds temporary tablespaces from V$TEMP_SPACE_HEADER and
   * DBA_TEMP_FILES, where used and free are reported directly.
   */
  private DatabaseParameterSet getTablespacesSpaceSummaryStorageSet() {
    final String[] tablespaceSpaceSummaryCols = new String[]{
        PLDisplayKeys.Java_DatabaseStorage_TablespaceName.localize(),
        PLDisplayKeys.Java_DatabaseStorage_SizeMb.localize(),
        PLDisplayKeys.Java_DatabaseStorage_UsedMb.localize(),
        PLDisplayKeys.Java_DatabaseStorage_FreeMb.localize()};
    final JdbcType[] tablespaceSpaceSummaryClasses = new JdbcType[]{JdbcType.VARCHAR, JdbcType.FLOAT, JdbcType.FLOAT, JdbcType.FLOAT};
    DatabaseParameterSet parameterSet = getDatabaseParameterSet(tablespaceSpaceSummaryCols, tablespaceSpaceSummaryClasses,
        "SELECT DDF.TABLESPACE_NAME TBSPNAME, SIZEMB, USABLESIZEMB - NVL(FREEMB,0) USEDMB, FREEMB " +
             "FROM (SELECT SUM(BYTES) / (1024 * 1024) FREEMB, TABLESPACE_NAME " +
             "        FROM DBA_FREE_SPACE " +
             "        GROUP BY TABLESPACE_NAME) DFS, " +
             "       (SELECT SUM(BYTES) / (1024 * 1024) SIZEMB, " +
             "                 SUM(USER_BYTES) / (1024 * 1024) USABLESIZEMB, " +
             "TABLESPACE_NAME " +
             "        FROM DBA_DATA_FILES GROUP BY TABLESPACE_NAME) DDF " +
             "WHERE DFS.TABLESPACE_NAME (+) = DDF.TABLESPACE_NAME " +
             "UNION ALL " +
             "SELECT DTF.TABLESPACE_NAME TBSPNAME, SIZEMB, USEDMB, FREEMB " +
             "FROM (SELECT SUM(BYTES_FREE) / (1024 * 1024) FREEMB, " +
             "      SUM(BYTES_USED) / (1024 * 1024) USEDMB, " +
             "TABLESPACE_NAME " +
             "        FROM V$TEMP_SPACE_HEADER " +
             "        GROUP BY TABLESPACE_NAME) VTSH, " +
             "       (SELECT SUM(BYTES) / (1024 * 1024) SIZEMB, TABLESPACE_NAME " +
             "        FROM DBA_TEMP_FILES " +
             "        GROUP BY TABLESPACE_NAME) DTF " +
             "WHERE VTSH.TABLESPACE_NAME = DTF.TABLESPACE_NAME " +
             "ORDER BY TBSPNAME",
        "tablespace space");
    parameterSet.setName(PLDisplayKeys.Java_DatabaseStorage_TablespaceSpaceSummary.localize());
    parameterSet.setClasses(tablespaceSpaceSummaryClasses);
    return parameterSet;
  }

  /**
   * The filter drops tables whose names start with BIN$, the naming Oracle uses for recycle bin
   * objects; rows are sorted by table_name, then column_name.
   */
  private DatabaseParameterSet getLobsStorageSet() {
    final String[] lobsCols = new String[]{
        "table_name", "column_name", "segment_name", "index_name", "chunk", "pctversion", "retention",
        "freepools", "cache", "logging", "in_row" };

    final JdbcType[] lobsClasses = new JdbcType[]{JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.INTEGER,
    JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR };
    DatabaseParameterSet parameterSet = getDatabaseParameterSet(lobsCols, lobsClasses, "user_lobs", new String[]{"table_name", "column_name"},
        "table_name not like 'BIN$%'", "user_lobs");
    parameterSet.setName(PLDisplayKeys.Java_DatabaseStorage_UserLOBs.localize());
    parameterSet.setClasses(lobsClasses);
    parameterSet.setKeyColumns(new int[]{0, 1}); // columns 0 and 1 are table_name and column_name
    return parameterSet;
  }

  /**
   * Excludes indexes whose type contains LOB. Column 1 is selected as a blank and filled
   * afterwards by addIndexColumnNames, using table name position 0 and index name position 2.
   */
  private DatabaseParameterSet getUserIndexesStorageSet() {
    final String[] userIndexesCols = new String[]{
        "table_name", "key columns", "index_name", "index_type", "table_owner", "table_type", "uniqueness",
        "compression", "prefix_length", "tablespace_name", "ini_trans", "max_trans", "initial_extent", "next_extent",
        "min_extents", "max_extents", "pct_increase", "pct_threshold", "include_column", "freelists", "freelist_groups",
        "pct_free", "logging", "blevel", "leaf_blocks", "distinct_keys", "avg_leaf_blocks_per_key",
        "avg_data_blocks_per_key", "clustering_factor", "status", "num_rows", "sample_size",
        "last_analyzed", "degree", "instances", "partitioned", "temporary", "generated", "secondary", "buffer_pool", "user_stats",
        "duration", "pct_direct_access", "ityp_owner", "ityp_name", "parameters", "global_stats", "domidx_status",
        "domidx_opstatus", "funcidx_status", "join_index", "iot_redundant_pkey_elim", "dropped" };

    final JdbcType[] userIndexesClasses = new JdbcType[]{
        JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR,
        JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER,
        JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER,
        JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER,
        JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.INTEGER,
        JdbcType.TIMESTAMP, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR,
        JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.VARCHAR,
        JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR,
        JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, };

    DatabaseParameterSet parameterSet = getDatabaseParameterSet(userIndexesCols, userIndexesClasses,
        "SELECT table_name, ' ', index_name, index_type, table_owner, table_type, uniqueness," + "\n" +
            "            compression, prefix_length, tablespace_name, ini_trans, max_trans, initial_extent, next_extent," + "\n" +
            "            min_extents, max_extents, pct_increase, pct_threshold, include_column, freelists, freelist_groups," + "\n" +
            "            pct_free, logging, blevel, leaf_blocks, distinct_keys, avg_leaf_blocks_per_key, avg_data_blocks_per_key," + "\n" +
            "            clustering_factor, status, num_rows, sample_size, last_analyzed, degree, instances," + "\n" +
            "            partitioned, temporary, generated, secondary, buffer_pool, user_stats, duration," + "\n" +
            "            pct_direct_access, ityp_owner, ityp_name, parameters, global_stats, domidx_status, domidx_opstatus," + "\n" +
            "            funcidx_status, join_index, iot_redundant_pkey_elim, dropped FROM user_indexes " +
            "where index_type not like '%LOB%' ORDER BY table_name, index_name", "user indexes");
    parameterSet.setName(PLDisplayKeys.Java_DatabaseStorage_UserIndexes.localize());
    parameterSet.setRowItemLabel( PLDisplayKeys.Java_DatabaseStorage_UserIndex.localize());
    parameterSet.setClasses(userIndexesClasses);
    parameterSet.setKeyColumns(new int[]{0, 1}); // columns 0 and 1 are table_name and key columns
    addIndexColumnNames(parameterSet, 0, 2, 1);
    return parameterSet;
  }

  /**
   * Selects every listed column from user_tables, sorted by table_name, with the row label set to
   * the same localized name as the set.
   */
  private DatabaseParameterSet getUserTableStorageSet() {
    final String[] userTablesCols = new String[]{
        "table_name", "tablespace_name", "cluster_name", "iot_name", "pct_free", "pct_used",
        "ini_trans", "max_trans", "initial_extent", "next_extent", "min_extents", "max_extents",
        "pct_increase", "freelists", "freelist_groups", "logging",
        "backed_up", "num_rows", "blocks", "empty_blocks", "avg_space", "chain_cnt",
        "avg_row_len", "avg_space_freelist_blocks", "num_freelist_blocks", "degree", "instances",
        "cache", "table_lock", "sample_size", "last_analyzed", "partitioned",
        "iot_type", "temporary", "secondary", "nested", "buffer_pool",
        "row_movement", "global_stats", "user_stats", "duration", "skip_corrupt",
        "monitoring", "cluster_owner", "dependencies", "compression", "compress_for" };

    final JdbcType[] userTablesClasses = new JdbcType[]{JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.INTEGER,
        JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER,
        JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR,
        JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER,
        JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR,
        JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.TIMESTAMP, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR,
        JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR,
        JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR };

    DatabaseParameterSet parameterSet = getDatabaseParameterSet(userTablesCols, userTablesClasses,
        "user_tables", new String[]{"table_name"}, null, "user_tables (ordered by table_name)");
    parameterSet.setName(PLDisplayKeys.Java_DatabaseStorage_UserTables.localize());
    parameterSet.setRowItemLabel( PLDisplayKeys.Java_DatabaseStorage_UserTables.localize());
    parameterSet.setClasses(userTablesClasses);
    return parameterSet;
  }

  /**
   * Selects the listed columns from user_tablespaces, sorted by tablespace_name.
   */
  private DatabaseParameterSet getTablespaceStorageSet() {
    final String[] userTableSpacesCols = new String[]{
        "tablespace_name", "block_size", "initial_extent", "next_extent", "min_extents", "max_extents", "pct_increase",
        "min_extlen", "status", "contents", "logging", "force_logging", "extent_management",
        "allocation_type", "segment_space_management", "def_tab_compression", "retention", "bigfile"  };

    final JdbcType[] userTableSpacesClasses = new JdbcType[]{JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER,
        JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR,
        JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR};

    DatabaseParameterSet parameterSet = getDatabaseParameterSet(userTableSpacesCols, userTableSpacesClasses,
        "user_tablespaces", new String[]{"tablespace_name"}, null, "user_table_spaces (ordered by tablespace_name)");
    parameterSet.setName(PLDisplayKeys.Java_DatabaseStorage_Tablespaces.localize());
    parameterSet.setClasses(userTableSpacesClasses);
    return parameterSet;
  }

  @Override
  public String getReportTitlePrefix() {
    return ORACLE;
  }

  /**
   * A null tableName returns partition rows for all partitioned indexes; otherwise the name is
   * upper-cased, so "orders" matches 'ORDERS', the form Oracle stores for unquoted identifiers.
   * Rows are sorted by table, index and partition position.
   */
  @Override
  public DatabaseParameterSet getPartitionInfoSet(String tableName) {
    final String[] partitionCols = new String[]{
        PLDisplayKeys.Java_DatabaseStorage_tableName.localize(), PLDisplayKeys.Java_DatabaseStorage_IndexName.localize(), "partitioning_type",
        "subpartitioning_type", "partitioning_key_count", "subpartitioning_key_count",
        "locality", "alignment", "composite", "partition_name",
        "partition_position", "subpartition_count", "high_value", "partition_position", "status"};

    final JdbcType[] partitionClasses = new JdbcType[]{JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.INTEGER,
        JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.INTEGER,
        JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.VARCHAR};

    StringBuffer sql = new StringBuffer("select upi.table_name, upi.index_name, upi.partitioning_type, upi.subpartitioning_type," +
        " upi.partitioning_key_count, upi.subpartitioning_key_count, upi.locality, upi.alignment," +
        " uip.composite, uip.partition_name, uip.partition_position, uip.subpartition_count," +
        " uip.high_value, uip.partition_position, uip.status" +
        " from user_part_indexes upi, user_ind_partitions uip where upi.index_name = uip.index_name");
    if (tableName != null) {
      // Quotes are doubled so the name stays inside the SQL string literal
      sql.append(" AND upi.table_name = '" + tableName.toUpperCase().replace("'", "''") + "' ");
    }
    sql.append(" order by upi.table_name, upi.index_name, uip.partition_position ");

    DatabaseParameterSet parameterSet = getDatabaseParameterSet(partitionCols, partitionClasses,
        sql.toString(), "Partition Info");
    parameterSet.setName("Partitioned Index Info");
    parameterSet.setClasses(partitionClasses);
    return parameterSet;
  }

  /**
   * Composes the SELECT from its parts. Columns {parameter, value}, view nls_database_parameters,
   * sort {parameter} and a null filter give "SELECT parameter, value FROM nls_database_parameters
   * ORDER BY parameter". A non-null filter is appended after WHERE with a trailing space.
   */
  private DatabaseParameterSet getDatabaseParameterSet(String[] colNames, JdbcType[] colTypes, String tableName, String[] orderByCols, String whereClause, String description) {
    StringBuffer sb = new StringBuffer();
    sb.append("SELECT ");
    for (int ctr = 0; ctr < colNames.length; ctr++) {
      String parameter2Col = colNames[ctr];
      if (ctr > 0) {
        sb.append(", ");
      }
      sb.append(parameter2Col);
    }
    sb.append(" FROM ").append(tableName);
    if (whereClause != null) {
      sb.append(" WHERE ").append(whereClause).append(" ");
    }
    // The first sort key brings in ORDER BY and later keys are comma-separated; an empty array
    // adds nothing.
    for (int ctr = 0; ctr < orderByCols.length; ctr++) {
      String orderByCol = orderByCols[ctr];
      if (ctr == 0) {
        sb.append(" ORDER BY ");
      }
      else {
        sb.append(", ");
      }
      sb.append(orderByCol);
    }
    return getDatabaseParameterSet(colNames, colTypes, sb.toString(), description);
  }

  /**
   * The set's headers come from colNames, while colTypes only drive how the context reads each
   * column; rows are added in the order the reader returns them, each cast to Object[].
   */
  private DatabaseParameterSet getDatabaseParameterSet(String[] colNames, JdbcType[] colTypes, String sql, String description) {
    DatabaseParameterSet set = new DatabaseParameterSet(colNames);
    List rows = getContext().read(colTypes, sql, description);
    for (Object row : rows) {
      set.add((Object[]) row);
    }
    return set;
  }

  /**
   * Two fixed rows, strength and function name, both read from a fresh DBLinguisticSearchUpgrader.
   */
  private DatabaseParameterSet getLinguisticSearchOptionsParamaterSet() {
    DatabaseParameterSet set = new DatabaseParameterSet(new String[]{NAME, VALUE});
    DBLinguisticSearchUpgrader linguisticSearchUpgrader = new DBLinguisticSearchUpgrader();
    set.add(new Object[]{"Linguistic search strength",  linguisticSearchUpgrader.getLinguisticSearchStrength()});
    set.add(new Object[]{"Linguistic search function name",  linguisticSearchUpgrader.getLinguisticFunctionName()});
    set.setName(PLDisplayKeys.Java_DatabaseParameters_LinguisticSearchOptions.localize());
    return set;
  }

  /**
   * One row per stored procedure returned by the upgrader, with the numeric type converted to text
   * by StoredProcedureSchema.
   */
  private DatabaseParameterSet getLinguisticSearchOraFunctions(){
    DatabaseParameterSet set = new DatabaseParameterSet(new String[]{NAME,
        PLDisplayKeys.Java_DatabaseParameters_ProcedureType.localize(),
        PLDisplayKeys.Java_DatabaseParameters_ProcedureText.localize()  });
    DBLinguisticSearchUpgrader linguisticSearchUpgrader = new DBLinguisticSearchUpgrader();
    List<DBStoredProcedure>  procedureList = linguisticSearchUpgrader.getLinguisticSearchDBStoredProcedureObjects();
    for (DBStoredProcedure dbStoredProcedure : procedureList) {
      String procedureTypeString = StoredProcedureSchema.getStoredProcedureTypeString(dbStoredProcedure.getType());
      set.add(new Object[]{dbStoredProcedure.getName(), procedureTypeString, dbStoredProcedure.getText()});
    }
    set.setName(PLDisplayKeys.Java_DatabaseParameters_LinguisticSearchOracleFunctions.localize());
    return set;
  }

  /**
   * Turns DBMS_OUTPUT on with a 5000 buffer, or off, on the connection used for reads. This lets
   * getratio's printed lines be fetched later on that same connection handler.
   */
  private void setDbmsOutput(boolean enable) {
    int buffer_size = 5000;

    // Paired with done() and release() in the finally block, so the reservation is given back on
    // both success and failure.
    ConnectionHandlerFactory.reserveForReadOnly();
    CallableStatement stmt = null;
    try {
      Connection conn = ConnectionHandlerFactory.getActiveConnection().getConnectionForRead();
      // Counted as a read request in the database statistics.
      DatabaseDependencies.getDatabaseStatistics().incNumReadRequests();
      if (enable) {
        stmt = conn.prepareCall("{call sys.dbms_output.enable(?) }");
        stmt.setInt(1, buffer_size);
      } else {
        stmt = conn.prepareCall("{call sys.dbms_output.disable() }");
      }
      stmt.execute();
      stmt.close();
      stmt = null;
    } catch (Exception e) {
      // Closing errors are swallowed so the DBException below carries the original failure.
      try {
        if (stmt != null) {
          stmt.close();
          stmt = null;
        }
      } catch (Throwable t) {
        // ignore
      }
      throw new DBException("call sys.dbms_output.enable() failed - " + e.getMessage());
    } finally {
      ConnectionHandlerFactory.getActiveConnection().done();
      ConnectionHandlerFactory.release();
    }
  }

  /**
   * Calls DBMS_OUTPUT.GET_LINE repeatedly until its status output is non-zero, meaning no more
   * lines, collecting each non-null line. Exactly four lines are expected and the fourth is
   * returned as the ratio. A single line is treated as the package's error text, and any other
   * count raises an error.
   */
  private String getCompressionRatioFromDbmsOutput() {
    ConnectionHandlerFactory.reserveForReadOnly();
    List<String> line = new ArrayList<>();    // There should be 4 strings in this array
    CallableStatement stmt = null;
    try {
      Connection conn = ConnectionHandlerFactory.getActiveConnection().getConnectionForRead();
      DatabaseDependencies.getDatabaseStatistics().incNumReadRequests();
      stmt = conn.prepareCall("{call sys.dbms_output.get_line(?,?)}");
      stmt.registerOutParameter(1, Types.VARCHAR);
      stmt.registerOutParameter(2, Types.NUMERIC);
      int status;
      do {
        stmt.execute();
        // Null lines are skipped, so they do not count toward the expected four.
        if(stmt.getString(1) != null) {
          line.add(stmt.getString(1));
        }
        status = stmt.getInt(2);
      } while (status == 0);
      stmt.close();
      stmt = null;
      // For example, one line such as a package error becomes the exception message, while zero or
      // three lines give the unexpected-count message.
      if (line.size() == 1) {
        throw new DBException(line.get(0));  // Error message from dbms compression package
      } else if (line.size() != 4) {
        throw new DBException("Unexpected number of line returned when fetching dbms_output");
      }
    } catch (Exception e) {
      try {
        if (stmt != null) {
          stmt.close();
          stmt = null;
        }
      } catch (Throwable t) {
        // ignore
      }
      throw new DBException("Problem occurred fetching dbms_output - " + e.getMessage());
    } finally {
      // Runs even after an exception, so the read reservation made above is always released.
      ConnectionHandlerFactory.getActiveConnection().done();
      ConnectionHandlerFactory.release();
    }
    // Index 3 is the fourth collected line, the one stored as the estimated compression ratio.
    return line.get(3);
  }
}
