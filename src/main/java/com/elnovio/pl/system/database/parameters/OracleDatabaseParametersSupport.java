/*
 * Collects Oracle configuration, storage and partitioning metadata into DatabaseParameterSet
 * tables for reports and upgrade comparisons. Most sets come from one SQL query each. The caller
 * passes column-name and GWJdbcType arrays with either a table name, which the six-argument
 * getDatabaseParameterSet turns into a SELECT, or a full SQL string. The four-argument overload
 * runs that SQL through getContext().read and copies every row into a new set. The three top-level
 * builders call createContext() first and end with the two query-summary sets, while table sizes
 * can be widened with per-table DBMS_COMPRESSION estimates and partitioned sets get key-column
 * lists pasted into a placeholder column by a second query.
 */
package com.elnovio.pl.system.database.parameters;

import com.google.common.collect.ArrayListMultimap;
import com.elnovio.pl.system.database.DBLinguisticSearchSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBStoredProcedure;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentedInstrumentationQuery;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.transaction.ConnectionHandler;
import com.elnovio.pl.system.transaction.ConnectionHandlerFactory;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.api.database.DatabaseParameterSet;
import gw.api.locale.DisplayKey;
import gw.api.tools.DatabaseStorageHelper;
import gw.datatype.GWJdbcType;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.JDBCType;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import typekey.UpgradeDBStorageSetType;

/**
 * Support for Oracle specific database parameter functionality.
 *
 */
public class OracleDatabaseParametersSupport extends AbstractDatabaseParametersSupport {

  /**
   * Resolved once when the class loads and used as the description label of the
   * compression-estimate set built in getCompressionEstimates.
   */
  private static final String TABLE_AND_INDEX = DisplayKey.get("Java.DatabaseStorage.TableAndIndex");

  /** parameter */
  private static final String PARAMETER = "parameter";

  /** value */
  private static final String VALUE = "value";

  /** name */
  private static final String NAME = "name";

  /**
   * Each view name here serves twice: as the FROM target of the generated SELECT and as the
   * description passed to the reader.
   */
  private static final String V$OPTION = "v$option";

  private static final String V$SGA = "v$sga";

  /**
   * The database, instance and session NLS views below share one parameter/value column layout, so
   * the same column and type arrays are reused for all three.
   */
  private static final String NLS_DATABASE_PARAMETERS = "nls_database_parameters";

  private static final String NLS_INSTANCE_PARAMETERS = "nls_instance_parameters";

  private static final String NLS_SESSION_PARAMETERS = "nls_session_parameters";

  /**
   * Returned unchanged by getReportTitlePrefix, trailing space included.
   */
  private static final String ORACLE = "Oracle ";

  /**
   * Returns true with no checks, so storage-info support never depends on the state of the
   * connected database.
   */
  @Override
  public boolean supportsDatabaseStorageInfo() {
    return true;
  }

  /**
   * Offers exactly one level, ADVANCED, whatever the helper holds; getCompressionEstimates later
   * reads the chosen level back from the helper and copies it into every estimate row.
   */
  @Override
  public String[] getAvailableCompressionLevels(DatabaseStorageHelper databaseStorageHelper) {
    return new String[] {"ADVANCED"};
  }

  /**
   * Builds the parameter sets in a fixed order: whatever getCommonDBParameterSets appends, then
   * the Oracle views and queries below, then the two linguistic-search sets, and finally the two
   * summaries of the queries run for this download.
   */
  @Override
  protected List<DatabaseParameterSet> getDatabaseParameterSetsCore() {

    // A fresh context is created before the first read, so that the reads below, all made through
    // getContext(), start from a new context.
    createContext();
    ArrayList<DatabaseParameterSet> setList = new ArrayList<DatabaseParameterSet>();
    // getCommonDBParameterSets is handed setList before anything else is added, so whatever it
    // appends always comes ahead of the Oracle-specific sets.
    getCommonDBParameterSets(setList);

    // Session initialization parameters from v$parameter2
    String[] parameter2Cols = {
        "num", "name", "type", "display_value", "isdefault", "isses_modifiable",
        "issys_modifiable", "ismodified", "isadjusted", "description", "ordinal", "update_comment"
    };
    // The type array must line up position by position with the column names; here num, type and
    // ordinal are read as INTEGER and the other nine columns as VARCHAR.
    GWJdbcType[] parameter2Classes = {
        GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.VARCHAR
    };
    // With no WHERE clause and one order column the generated SQL is SELECT num, name, type, ... ,
    // update_comment FROM v$parameter2 ORDER BY name.
    DatabaseParameterSet set = getDatabaseParameterSet(parameter2Cols, parameter2Classes, "v$parameter2", new String[] { NAME }, null, "v$parameter2 (ordered by name)");
    // The display name comes from a display key and is set after reading; the last argument above
    // is only the fixed description given to the reader.
    set.setName(DisplayKey.get("Java.DatabaseParameters.SessionInitParams"));
    setList.add(set);

    // v$option shares the two-column parameter/value layout with the NLS views; both columns are
    // read as text and rows are sorted by parameter.
    String[] optionCols = new String[] { PARAMETER, VALUE };
    GWJdbcType[] optionClasses = new GWJdbcType[] { GWJdbcType.VARCHAR, GWJdbcType.VARCHAR };
    set = getDatabaseParameterSet(optionCols, optionClasses, V$OPTION, new String[] { PARAMETER }, null, V$OPTION);
    set.setName(DisplayKey.get("Java.DatabaseParameters.DBOptionsAndFeatures"));
    setList.add(set);

    // Both v$sga columns are read as VARCHAR, and the rows are sorted by name.
    String[] sgaCols = new String[] { NAME, VALUE };
    GWJdbcType[] sgaClasses = new GWJdbcType[] { GWJdbcType.VARCHAR, GWJdbcType.VARCHAR };
    set = getDatabaseParameterSet(sgaCols, sgaClasses, V$SGA, new String[] { NAME }, null, "v$sga (ordered by name)");
    set.setName(DisplayKey.get("Java.DatabaseParameters.SGASummaryInfo"));
    setList.add(set);

    // Fifteen v$instance columns; startup_time is the only TIMESTAMP, and instance_number and
    // thread# are the INTEGER ones.
    String[] instanceCols = {
        "instance_number", "instance_name", "host_name", "version", "startup_time", "status",
        "parallel", "thread#", "archiver", "log_switch_wait", "logins", "shutdown_pending",
        "database_status", "instance_role", "active_state"
    };
    GWJdbcType[] instanceClasses = {
        GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.TIMESTAMP, GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR
    };
    // An empty order-by array produces no ORDER BY clause; passing null instead would fail at
    // orderByCols.length in the builder.
    set = getDatabaseParameterSet(instanceCols, instanceClasses, "v$instance", new String[] { }, null, "v$instance");
    set.setName(DisplayKey.get("Java.DatabaseParameters.StateOfCurrentInstance"));
    setList.add(set);

    // Only the source view and display name change between the three NLS sets; the column and type
    // arrays are shared.
    String[] nlsParamsCols = new String[] { PARAMETER, VALUE };
    GWJdbcType[] nlsParamsClasses = new GWJdbcType[] { GWJdbcType.VARCHAR, GWJdbcType.VARCHAR };
    set = getDatabaseParameterSet(nlsParamsCols, nlsParamsClasses, NLS_DATABASE_PARAMETERS, new String[] {PARAMETER}, null, NLS_DATABASE_PARAMETERS);
    set.setName(DisplayKey.get("Java.DatabaseParameters.PermanentNlsDbParams"));
    setList.add(set);

    set = getDatabaseParameterSet(nlsParamsCols, nlsParamsClasses, NLS_INSTANCE_PARAMETERS, new String[] {PARAMETER}, null, NLS_INSTANCE_PARAMETERS);
    set.setName(DisplayKey.get("Java.DatabaseParameters.NlsInstanceParams"));
    setList.add(set);

    set = getDatabaseParameterSet(nlsParamsCols, nlsParamsClasses, NLS_SESSION_PARAMETERS, new String[] {PARAMETER}, null, NLS_SESSION_PARAMETERS);
    set.setName(DisplayKey.get("Java.DatabaseParameters.NlsSessionParams"));
    setList.add(set);

    // Add linguistic search parameters
    setList.add(getLinguisticSearchOptionsParamaterSet());
    // The two linguistic-search sets are filled from in-memory settings and stored procedure
    // objects, not from a query read here.
    setList.add(getLinguisticSearchOraFunctions());

    String[] jobsCols = {
        "job_name", "job_subname", "program_name", "last_start_date", "next_run_date"
    };
    GWJdbcType[] jobsClasses = {
        GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP
    };
    // Only jobs with a program_name are kept, ordered by last_start_date, so the generated SQL
    // ends WHERE program_name IS NOT NULL ORDER BY last_start_date.
    set = getDatabaseParameterSet(jobsCols, jobsClasses, "dba_scheduler_jobs", new String[] { "last_start_date" }, "program_name IS NOT NULL", "dba_scheduler_jobs");
    set.setName(DisplayKey.get("Java.DatabaseParameters.DBASchedulerJobs"));
    setList.add(set);

    String[] autotaskCols = {
        "client_name", "status", "mean_job_duration", "max_duration_last_7_days",
        "max_duration_last_30_days", "max_window_start_time", "windows_with_autotask_enabled", "last_change"
    };
    GWJdbcType[] autotaskClasses = {
        GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR, GWJdbcType.TIMESTAMP, GWJdbcType.INTEGER, GWJdbcType.TIMESTAMP
    };
    // The four-argument overload is used because the select list needs expressions: the duration
    // columns go through TO_CHAR so they match the VARCHAR entries in autotaskClasses,
    // max_window_start_time is the latest history window for each client, and
    // windows_with_autotask_enabled is an uncorrelated count, so every row carries the same
    // number.
    set = getDatabaseParameterSet(autotaskCols, autotaskClasses,
        "SELECT c.client_name,"       +
        "        c.status,"           +
        "        TO_CHAR(c.mean_job_duration) mean_job_duration,"    +
        "        TO_CHAR(c.max_duration_last_7_days) max_duration_last_7_days,"      +
        "        TO_CHAR(c.max_duration_last_30_days) max_duration_last_30_days,"  +
        "        ( SELECT MAX(window_start_time)"     +
        "          FROM dba_autotask_client_history ch"        +
        "          WHERE ch.client_name = c.client_name) max_window_start_time,"     +
        "        ( SELECT COUNT(*)"    +
        "           FROM dba_autotask_window_clients"   +
        "          WHERE autotask_status = 'ENABLED') windows_with_autotask_enabled,"  +
        "        c.last_change"        +
        " FROM dba_autotask_client c"                           +
        " ORDER BY c.client_name", "dba_autotask_client");
    set.setName(DisplayKey.get("Java.DatabaseParameters.DBAAutotasks"));
    setList.add(set);

    String[] targetCols = { "autostats_target" };
    GWJdbcType[] targetClasses = { GWJdbcType.VARCHAR };
    // Reads a single preference value from dual, so this set has exactly one row and one column.
    set = getDatabaseParameterSet(targetCols, targetClasses, "SELECT DBMS_STATS.GET_PREFS('AUTOSTATS_TARGET') autostats_target FROM dual", "dba_autostats_target");
    set.setName(DisplayKey.get("Java.DatabaseParameters.DBAAutostats"));
    setList.add(set);

    String[] systemStatsCols = {
        "sname", "pname", "pval1", "pval2"
    };
    GWJdbcType[] systemStatsClasses = {
        GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR
    };
    // Ordered by sname then pname, so the statistics of one group sit together; all four values,
    // pval1 included, are read as text.
    set = getDatabaseParameterSet(systemStatsCols, systemStatsClasses, "sys.aux_stats$", new String[] { "sname", "pname" }, null, "sys.aux_stats$");
    set.setName(DisplayKey.get("Java.DatabaseParameters.SystemStatistics"));
    setList.add(set);

    String[] oraclePatchesCols = {
        "action_time", "action", "namespace", "version", "id", "comments"
    };
    GWJdbcType[] oracClasses = {
        GWJdbcType.TIMESTAMP, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.VARCHAR
    };
    // oraclePatchesCols doubles as the ORDER BY list, so rows are sorted by action_time first and
    // then by every remaining column in turn.
    set = getDatabaseParameterSet(oraclePatchesCols, oracClasses,
        "DBA_REGISTRY_HISTORY",
        oraclePatchesCols, null, "DBA_REGISTRY_HISTORY");
    set.setName(DisplayKey.get("Java.DatabaseParameters.OraclePatchHistory"));
    setList.add(set);

    String[] oracleDataPatchCols = {
        "action_time", "action", "status", "patch_id", "description"
    };
    GWJdbcType[] oradpClasses = {
        GWJdbcType.TIMESTAMP, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.VARCHAR
    };
    // As with the patch history, the column array is also the ORDER BY list, with action_time
    // leading.
    set = getDatabaseParameterSet(oracleDataPatchCols, oradpClasses,
        "DBA_REGISTRY_SQLPATCH",
        oracleDataPatchCols, null, "DBA_REGISTRY_SQLPATCH");
    set.setName(DisplayKey.get("Java.DatabaseParameters.OracleDataPatchHistory"));
    setList.add(set);

    String[] oraRegistryCols = {
        "comp_id", "comp_name", "status", "version"
    };
    GWJdbcType[] oraRegistryClasses = {
        GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR
    };
    // Given as full SQL with its own ORDER BY comp_id, so the table-name form of the builder is
    // not used.
    set = getDatabaseParameterSet(oraRegistryCols, oraRegistryClasses,
        "SELECT comp_id, comp_name, status, version FROM dba_registry ORDER BY comp_id",
        "DBA_REGISTRY");
    set.setName(DisplayKey.get("Java.DatabaseParameters.OracleRegistry"));
    setList.add(set);

    // Added last, after every query above has already run.
    setList.add(getSummaryOfQueriesExecutedToBuildDownload());
    setList.add(getQueriesExecutedToBuildDownload());

    return setList;
  }

  /**
   * Builds the storage report: four detail sets from the user dictionary views, then four size
   * summaries, then the two query summaries. Only the table-size summary uses the helper, and only
   * to decide whether compression estimates are added.
   */
  @Override
  protected List<DatabaseParameterSet> getDatabaseStorageSetsCore(DatabaseStorageHelper databaseStorageHelper) {

    // Starts a new context, as getDatabaseParameterSetsCore does, before the first read.
    createContext();
    List<DatabaseParameterSet> sets = new ArrayList<DatabaseParameterSet>();
    sets.add(getTablespaceStorageSet());
    sets.add(getUserTableStorageSet());
    sets.add(getUserIndexesStorageSet());
    //Adding LOB Info
    sets.add(getLobsStorageSet());

    sets.add(getTablespacesSpaceSummaryStorageSet());
    // Passing the helper lets this set gain compression estimate columns when the helper asks for
    // them; the upgrade variant passes null instead.
    sets.add(getTablesSpaceSummaryStorageSet(databaseStorageHelper));
    sets.add(getIndexesSpaceSummaryStorageSet());
    sets.add(getLobsSpaceSummaryStorageSet());
    sets.add(getSummaryOfQueriesExecutedToBuildDownload());
    sets.add(getQueriesExecutedToBuildDownload());

    return sets;
  }

  /**
   * Builds the same eight storage sets and two query summaries as getDatabaseStorageSetsCore, but
   * marks each with the key columns that match rows across two snapshots, the compare columns
   * whose values are checked, and an UpgradeDBStorageSetType. The array has exactly ten slots,
   * filled in order from index 0 to 9 through idx. Compression estimates are never added here
   * because the table summary is built with a null helper.
   */
  @Override
  public DatabaseParameterSet[] getDatabaseStorageSetsForUpgrade(DatabaseStorageHelper databaseStorageHelper) {
    createContext();
    DatabaseParameterSet[] sets = new DatabaseParameterSet[10];
    int idx = 0;
    sets[idx] = getTablespaceStorageSet();
    // Tablespaces match on tablespace_name, column 0.
    sets[idx].setKeyColumns(new int[] {0});
    sets[idx].setStorageSetType(UpgradeDBStorageSetType.TC_ORACLETABLESPACEDEF);
    idx++;
    sets[idx] = getUserTableStorageSet();
    sets[idx].setKeyColumns(new int[] {0});
    sets[idx].setStorageSetType(UpgradeDBStorageSetType.TC_ORACLETABLESDEF);
    idx++;
    // getUserIndexesStorageSet has already set key columns 0 and 1 (table name and key columns),
    // so the rows are reordered by those keys without resetting them.
    sets[idx] = getUserIndexesStorageSet();
    sets[idx].reorderAttributeValuesByKeyColumns();
    sets[idx].setStorageSetType(UpgradeDBStorageSetType.TC_ORACLEINDEXESDEF);
    idx++;
    // Key columns table_name and column_name come from getLobsStorageSet; no compare columns are
    // set for this set.
    sets[idx] = getLobsStorageSet();
    sets[idx].setStorageSetType(UpgradeDBStorageSetType.TC_ORACLELOBSDEF);
    idx++;
    sets[idx] = getTablespacesSpaceSummaryStorageSet();
    // Matched by tablespace name and compared on size, used and free MB, columns 1 to 3.
    sets[idx].setKeyColumns(new int[] {0});
    sets[idx].setCompareColumns(new int[] { 1, 2, 3 });
    sets[idx].setStorageSetType(UpgradeDBStorageSetType.TC_ORACLETABLESPACE);
    idx++;
    // null turns off compression estimates, so the set keeps its two columns: table name as the
    // key and size in MB as the compared value.
    sets[idx] = getTablesSpaceSummaryStorageSet(null);
    sets[idx].setKeyColumns(new int[] {0});
    sets[idx].setCompareColumns(new int[] {1});
    sets[idx].setStorageSetType(UpgradeDBStorageSetType.TC_ORACLETABLES);
    idx++;
    sets[idx] = getIndexesSpaceSummaryStorageSet();
    // Keyed on table name and the key-columns text in column 1, then reordered by those keys; only
    // the index size, column 3, is compared.
    sets[idx].setKeyColumns(new int[] { 0, 1 });
    sets[idx].reorderAttributeValuesByKeyColumns();
    sets[idx].setCompareColumns(new int[] { 3 });
    sets[idx].setStorageSetType(UpgradeDBStorageSetType.TC_ORACLEINDEXES);
    idx++;
    sets[idx] = getLobsSpaceSummaryStorageSet();
    // Keyed on table and column name, columns 1 and 2; compared on tablespace (3) and LOB index
    // name (5), not on the MB sizes in columns 4 and 6.
    sets[idx].setKeyColumns(new int[] { 1, 2 });
    sets[idx].setCompareColumns(new int[] { 3, 5 });
    sets[idx].reorderAttributeValuesByKeyColumns();
    sets[idx].setStorageSetType(UpgradeDBStorageSetType.TC_ORACLELOBS);
    idx++;
    sets[idx] = getSummaryOfQueriesExecutedToBuildDownload();
    // no key col or compare col
    idx++;
    sets[idx] = getQueriesExecutedToBuildDownload();
    // no key col or compare col
    return sets;
  }

  /**
   * Estimates per-table compression ratios and returns them as a set keyed on columns 0 and 1, the
   * table and the literal "<table>", with one row per table chosen in the helper. In order, it
   * checks that the DBMS_COMPRESSION package exists, that at least one table is selected and that
   * a compression level is chosen, throwing before any estimate runs. Each row holds the table,
   * "<table>", the chosen level and the Float ratio from getCompressionRatio, which is 0 when the
   * call hit one of the ignored errors.
   */
  private DatabaseParameterSet getCompressionEstimates(DatabaseStorageHelper dbStorageHelper) {
    final String PLSQL_COMPRESSION_PACKAGE = "DBMS_COMPRESSION";
    if (!DatabaseDependencies.getDatabase().getDBCatalogSupport().procedureExists(PLSQL_COMPRESSION_PACKAGE)) {
      throw new DBException(DisplayKey.get("Java.DatabaseStorage.OracleDBMSCompressionPackageNotInstalledErrorMessage"));
    }
    // Create a real parmSet that is KeyedParams (uses key columns)
    String[] spEstCols = new String[] {
        DisplayKey.get("Java.DatabaseStorage.SamplingTable"),
        DisplayKey.get("Java.DatabaseStorage.KeyColumns"),
        DisplayKey.get("Java.DatabaseStorage.CompressionType"),
        DisplayKey.get("Java.DatabaseStorage.EstimatedCompressionRatio")
    };
    GWJdbcType[] spEstClasses  = new GWJdbcType[]{
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR
    };
    // Now the params
    Set<String> tables = dbStorageHelper.getTablesToAnalyze(dbStorageHelper.isAnalyzeAllTables());
    // An empty selection stops here with a message for the user rather than producing an empty
    // set.
    if (tables.size() == 0) {
      throw new UserDisplayableException(new com.elnovio.pl.system.locale.DisplayKey("Java.DatabaseStorage.NoTablesSelectedErrorMessage"));
    }
    // The level is checked before any database call, so a missing level costs no estimate calls.
    if (dbStorageHelper.getCompressionLevel() == null) {
      throw new UserDisplayableException(new com.elnovio.pl.system.locale.DisplayKey("Java.DatabaseStorage.NoCompressionLevelSelectedErrorMessage"));
    }

    // The array follows the Set's iteration order, so row order depends on the Set the helper
    // returns.
    final Object[] tabs = tables.toArray();
    DatabaseParameterSet compressionEstSet;
    // The schema name is fetched once and reused for every table's estimate call.
    final String schema = DatabaseDependencies.getDatabase().getSchemaName();
    String compressionLevel;
    compressionLevel = dbStorageHelper.getCompressionLevel();

    //First row
    compressionEstSet = new DatabaseParameterSet(spEstCols, new int[]{0,1}, TABLE_AND_INDEX);
    // mergeCompressionEstimates reads column 3 back with a Float cast, so it must keep holding the
    // value returned by getCompressionRatio.
    compressionEstSet.setClasses(spEstClasses);
    // Add column with the keycol "<table>"
    Object[] newRow = new Object[] {tabs[0], "<table>", compressionLevel,
        getCompressionRatio(schema, (String)tabs[0], "Get Estimated Data Compression Savings")};
    // tabs[0] exists because an empty selection was rejected above; the loop below builds the
    // remaining rows the same way, so row order matches tabs.
    compressionEstSet.add(newRow);

    for (int i = 1; i < tabs.length; i++) {
      Object[] newRowi = new Object[] {tabs[i], "<table>", compressionLevel,
          getCompressionRatio(schema, (String)tabs[i], "Get Estimated Data Compression Savings")};
      compressionEstSet.add(newRowi);
    }
    compressionEstSet.setName(DisplayKey.get("Java.DatabaseStorage.OracleEstimatedOLTPCompressionSavings"));
    compressionEstSet.setTransformThisSet(true);
    return compressionEstSet;
  }

  /**
   * Lists each LOB segment with its table, column, tablespace and size, next to its LOB index and
   * that index's size. Three inline views are joined: LOB segments (US1), LOB index segments (US2)
   * and USER_LOBS (UL), matched by segment name and index name. Sizes are bytes divided by
   * 1048576, so 52428800 bytes shows as 50. MDRT_ tables are dropped, and ORDER BY 4 DESC, 2 sorts
   * by the fourth select item, the tablespace name, descending, then by table name.
   */
  private DatabaseParameterSet getLobsSpaceSummaryStorageSet() {
    String[] lobNameAndSizeCols = new String[] {
        DisplayKey.get("Java.DatabaseStorage.LOBName"),
        DisplayKey.get("Java.DatabaseStorage.tableName"),
        DisplayKey.get("Java.DatabaseStorage.ColumnName"),
        DisplayKey.get("Java.DatabaseStorage.Tablespace"),
        DisplayKey.get("Java.DatabaseStorage.LOBSizeMb"),
        DisplayKey.get("Java.DatabaseStorage.LOBIndexName"),
        DisplayKey.get("Java.DatabaseStorage.LOBIndexSizeMb")
    };
    GWJdbcType[] lobNameAndSizeClasses = new GWJdbcType[] {
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.FLOAT,
        GWJdbcType.VARCHAR,
        GWJdbcType.FLOAT
    };

    DatabaseParameterSet parameterSet = getDatabaseParameterSet(lobNameAndSizeCols, lobNameAndSizeClasses,
        "SELECT LOBNAME, TABLENAME, COLNAME, TABLESPACENAME, LOBSIZEMB, LOBINDNAME, LOBINDSIZEMB FROM " +
            "(SELECT SEGMENT_NAME LOBNAME, BYTES / (1024 * 1024) LOBSIZEMB " +
            "FROM USER_SEGMENTS " +
            "WHERE SEGMENT_TYPE = 'LOBSEGMENT' " +
            ") US1, " +
            "(SELECT SEGMENT_NAME LOBINDNAME, BYTES / (1024 * 1024) LOBINDSIZEMB " +
            "FROM USER_SEGMENTS " +
            "WHERE SEGMENT_TYPE = 'LOBINDEX' " +
            ") US2, " +
            "(SELECT TABLE_NAME TABLENAME, COLUMN_NAME COLNAME, TABLESPACE_NAME TABLESPACENAME, " +
            "INDEX_NAME, SEGMENT_NAME " +
            "FROM USER_LOBS) UL " +
            "WHERE US1.LOBNAME = UL.SEGMENT_NAME " +
            "AND US2.LOBINDNAME = INDEX_NAME " +
            "AND UL.TABLENAME NOT LIKE 'MDRT_%' " +
            "ORDER BY 4 DESC, 2",
        "Lobsegment and Lobindex names and their sizes based on allocated extents");
    parameterSet.setName(DisplayKey.get("Java.DatabaseStorage.LOBsSpaceSummary"));
    // The same type array is also set on the result, so the set carries FLOAT for the two size
    // columns, 4 and 6.
    parameterSet.setClasses(lobNameAndSizeClasses);
    return parameterSet;
  }

  /**
   * Reports index segments with their size in MB. The first branch covers regular indexes,
   * including each partition and subpartition segment, whose names become segment plus partition
   * name. The second branch adds spatial index tables by matching segments to SDO_INDEX_TABLE.
   * UNION drops duplicate rows, and ORDER BY 4 DESC puts the largest index first.
   */
  private DatabaseParameterSet getIndexesSpaceSummaryStorageSet() {
    String[] indexNameAndSizeCols = new String[] {
        DisplayKey.get("Java.DatabaseStorage.tableName"),
        DisplayKey.get("Java.DatabaseStorage.KeyColumns"),
        DisplayKey.get("Java.DatabaseStorage.IndexName"),
        DisplayKey.get("Java.DatabaseStorage.IndexSizeMb")
    };
    GWJdbcType[] indexNameAndSizeClasses = new GWJdbcType[] {
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.FLOAT
    };

    // The second select item is a single space, giving each row a slot at column 1; that position
    // is the last argument to addIndexColumnNames below. For a non-partitioned index
    // PARTITION_NAME is null, and Oracle's || treats null as empty, so the name ends in one
    // trailing space.
    DatabaseParameterSet parameterSet = getDatabaseParameterSet(indexNameAndSizeCols, indexNameAndSizeClasses,
        "SELECT TABLE_NAME TABLENAME, ' ', SEGMENT_NAME || ' ' || PARTITION_NAME INDEXNAME, BYTES / (1024 * 1024) INDEXSIZEMB " +
            "FROM USER_SEGMENTS, USER_INDEXES " +
            "WHERE SEGMENT_NAME = INDEX_NAME " +
            "AND SEGMENT_TYPE IN ('INDEX', 'INDEX PARTITION', 'INDEX SUBPARTITION') " +
            "UNION " +
            "SELECT TABLE_NAME TABLENAME, ' ', INDEX_NAME, BYTES / (1024 * 1024) INDEXSIZEMB " +
            "FROM USER_SEGMENTS, USER_SDO_INDEX_INFO " +
            "WHERE SEGMENT_NAME = SDO_INDEX_TABLE " +
            "ORDER BY 4 DESC",
        "Index name and allocated size based on allocated extents for the index");
    parameterSet.setName(DisplayKey.get("Java.DatabaseStorage.IndexesSpaceSummary"));
    parameterSet.setClasses(indexNameAndSizeClasses);
    // Set the index columns
    super.addIndexColumnNames(parameterSet, 0, 2, 1);
    return parameterSet;
  }

  /**
   * Lists table segments with their size in MB and, when the helper is non-null and asks for
   * estimation, widens each row with compression estimates. Each row's name is SEGMENT_NAME || ' '
   * || PARTITION_NAME, so a plain table reads 'ORDERS ' with a trailing space while a partition
   * reads 'ORDERS P1'; mergeCompressionEstimates trims before matching. MDRT_ and MDXT_ segments
   * are left out.
   */
  private DatabaseParameterSet getTablesSpaceSummaryStorageSet(DatabaseStorageHelper databaseStorageHelper) {
    String[] tableNameAndSizeCols = new String[] { DisplayKey.get("Java.DatabaseStorage.tableName"), DisplayKey.get("Java.DatabaseStorage.TableSizeMb") };
    GWJdbcType[] tableNameAndSizeClasses = new GWJdbcType[] { GWJdbcType.VARCHAR, GWJdbcType.FLOAT };

    // A null helper, as passed by the upgrade path, counts as not estimating, so the method never
    // dereferences it in that case.
    boolean estimatingCompression = databaseStorageHelper != null && databaseStorageHelper.isEstimateCompression();

    DatabaseParameterSet parameterSet = getDatabaseParameterSet(tableNameAndSizeCols, tableNameAndSizeClasses,
        "SELECT SEGMENT_NAME || ' ' || PARTITION_NAME TABLENAME, BYTES  / (1024 * 1024) TABLESIZEMB " +
            "FROM USER_SEGMENTS " +
            "WHERE SEGMENT_TYPE IN ('TABLE', 'TABLE PARTITION', 'TABLE SUBPARTITION') " +
            "AND SEGMENT_NAME NOT LIKE 'MDRT_%' " +
            "AND SEGMENT_NAME NOT LIKE 'MDXT_%' " +
            "ORDER BY TABLENAME ASC",
        "Table name and allocated size based on allocated extents for the table");
    // The title gains the estimate label only when estimation is on, so the upgrade path keeps the
    // plain title.
    parameterSet.setName(DisplayKey.get("Java.DatabaseStorage.TablesSpaceSummary") +
      (estimatingCompression ? " + " + DisplayKey.get("Java.DatabaseStorage.OracleEstimatedOLTPCompressionSavings") : ""));
    parameterSet.setClasses(tableNameAndSizeClasses);

    if (estimatingCompression) {
      // getCompressionEstimates is evaluated before the merge starts, so its checks on the
      // package, the table selection and the level throw before any row is changed.
      mergeCompressionEstimates(databaseStorageHelper, parameterSet, getCompressionEstimates(databaseStorageHelper));
    }
    return parameterSet;
  }

  /**
   * Reports size, used and free MB per tablespace. Permanent tablespaces take size from
   * DBA_DATA_FILES and free space from DBA_FREE_SPACE through an outer join, so a tablespace with
   * no free extents still appears, and used is usable size minus free, with NVL turning missing
   * free space into 0. Example: SIZEMB 100, USABLESIZEMB 99, FREEMB 40 gives USEDMB 59; with no
   * free rows USEDMB is 99 and FREEMB stays null. Temporary tablespaces take all three figures
   * from DBA_TEMP_FILES and V$TEMP_SPACE_HEADER, inner-joined, and UNION ALL appends them before
   * the sort by name.
   */
  private DatabaseParameterSet getTablespacesSpaceSummaryStorageSet() {
    //The sql differs depending on whether its a temporary or permanent tablespace
    //This sql takes care of both
    String[] tablespaceSpaceSummaryCols = new String[] {
        DisplayKey.get("Java.DatabaseStorage.TablespaceName"),
        DisplayKey.get("Java.DatabaseStorage.SizeMb"),
        DisplayKey.get("Java.DatabaseStorage.UsedMb"),
        DisplayKey.get("Java.DatabaseStorage.FreeMb")
    };
    GWJdbcType[] tablespaceSpaceSummaryClasses = new GWJdbcType[] {
        GWJdbcType.VARCHAR,
        GWJdbcType.FLOAT,
        GWJdbcType.FLOAT,
        GWJdbcType.FLOAT
    };

    DatabaseParameterSet parameterSet = getDatabaseParameterSet(tablespaceSpaceSummaryCols, tablespaceSpaceSummaryClasses,
        "SELECT DDF.TABLESPACE_NAME TBSPNAME, SIZEMB, USABLESIZEMB - NVL(FREEMB,0) USEDMB, FREEMB " +
            "FROM (SELECT SUM(BYTES) / (1024 * 1024) FREEMB, TABLESPACE_NAME " +
            "        FROM DBA_FREE_SPACE " +
            "        GROUP BY TABLESPACE_NAME) DFS, " +
            "       (SELECT SUM(BYTES) / (1024 * 1024) SIZEMB, " +
            "                 SUM(USER_BYTES) / (1024 * 1024) USABLESIZEMB, TABLESPACE_NAME " +
            "        FROM DBA_DATA_FILES GROUP BY TABLESPACE_NAME) DDF " +
            "WHERE DFS.TABLESPACE_NAME (+) = DDF.TABLESPACE_NAME " +
            "UNION ALL " +
            "SELECT DTF.TABLESPACE_NAME TBSPNAME, SIZEMB, USEDMB, FREEMB " +
            "FROM (SELECT SUM(BYTES_FREE) / (1024 * 1024) FREEMB, " +
            "      SUM(BYTES_USED) / (1024 * 1024) USEDMB, TABLESPACE_NAME " +
            "        FROM V$TEMP_SPACE_HEADER " +
            "        GROUP BY TABLESPACE_NAME) VTSH, " +
            "       (SELECT SUM(BYTES) / (1024 * 1024) SIZEMB, TABLESPACE_NAME " +
            "        FROM DBA_TEMP_FILES " +
            "        GROUP BY TABLESPACE_NAME) DTF " +
            "WHERE VTSH.TABLESPACE_NAME = DTF.TABLESPACE_NAME " +
            "ORDER BY TBSPNAME",
        "tablespace space");
    parameterSet.setName(DisplayKey.get("Java.DatabaseStorage.TablespaceSpaceSummary"));
    parameterSet.setClasses(tablespaceSpaceSummaryClasses);
    return parameterSet;
  }

  /**
   * Reads USER_LOBS rows, leaving out recycle-bin names starting BIN$ and MDRT_ tables, ordered by
   * table then column; those two columns become the key columns the upgrade comparison relies on.
   * retention_value, the last column, is the only DECIMAL.
   */
  private DatabaseParameterSet getLobsStorageSet() {
    String[] lobsCols = {
        "table_name", "column_name", "segment_name", "tablespace_name", "index_name", "chunk",
        "pctversion", "retention", "freepools", "cache", "logging", "in_row",
        "encrypt", "compression", "deduplication", "format", "partitioned",
        "securefile", "segment_created", "retention_type", "retention_value"
    };
    GWJdbcType[] lobsClasses = {
        GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.INTEGER,
        GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.DECIMAL
    };

    DatabaseParameterSet parameterSet = getDatabaseParameterSet(lobsCols, lobsClasses,
        "user_lobs",
        new String[]{"table_name", "column_name" },
        "table_name not like 'BIN$%' AND table_name not like 'MDRT_%'",
        "user_lobs");
    parameterSet.setName(DisplayKey.get("Java.DatabaseStorage.UserLOBs"));
    parameterSet.setClasses(lobsClasses);
    parameterSet.setKeyColumns(new int[] { 0, 1 });
    return parameterSet;
  }

  /**
   * Reads USER_INDEXES except LOB indexes (index_type containing LOB), ordered by table then index
   * name. The select list has 53 items against 53 names and 53 types. A single space at position 1
   * stands in for the key-columns text that addIndexColumnNames fills, and table name plus that
   * column form the keys.
   */
  private DatabaseParameterSet getUserIndexesStorageSet() {
    String[] userIndexesCols = {
        "table_name", "key columns", "index_name", "index_type", "table_owner", "table_type", "uniqueness",
        "compression", "prefix_length", "tablespace_name", "ini_trans", "max_trans", "initial_extent", "next_extent",
        "min_extents", "max_extents", "pct_increase", "pct_threshold", "include_column", "freelists", "freelist_groups",
        "pct_free", "logging", "blevel", "leaf_blocks", "distinct_keys", "avg_leaf_blocks_per_key", "avg_data_blocks_per_key",
        "clustering_factor", "status", "num_rows", "sample_size", "last_analyzed", "degree", "instances",
        "partitioned", "temporary", "generated", "secondary", "buffer_pool", "user_stats", "duration",
        "pct_direct_access", "ityp_owner", "ityp_name", "parameters", "global_stats", "domidx_status", "domidx_opstatus",
        "funcidx_status", "join_index", "iot_redundant_pkey_elim", "dropped"
    };
    GWJdbcType[] userIndexesClasses = {
        GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.INTEGER,
        GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER,
        GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.INTEGER,
        GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.VARCHAR,
        GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.TIMESTAMP, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR,
        GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR,
    };

    DatabaseParameterSet parameterSet = getDatabaseParameterSet(userIndexesCols, userIndexesClasses,
        "SELECT table_name, ' ', index_name, index_type, table_owner, table_type, uniqueness,\n" +
            "            compression, prefix_length, tablespace_name, ini_trans, max_trans, initial_extent, next_extent,\n" +
            "            min_extents, max_extents, pct_increase, pct_threshold, include_column, freelists, freelist_groups,\n" +
            "            pct_free, logging, blevel, leaf_blocks, distinct_keys, avg_leaf_blocks_per_key, avg_data_blocks_per_key,\n" +
            "            clustering_factor, status, num_rows, sample_size, last_analyzed, degree, instances,\n" +
            "            partitioned, temporary, generated, secondary, buffer_pool, user_stats, duration,\n" +
            "            pct_direct_access, ityp_owner, ityp_name, parameters, global_stats, domidx_status, domidx_opstatus,\n" +
            "            funcidx_status, join_index, iot_redundant_pkey_elim, dropped FROM user_indexes where index_type not like '%LOB%' ORDER BY table_name, index_name",
        "user indexes");
    parameterSet.setName(DisplayKey.get("Java.DatabaseStorage.UserIndexes"));
    parameterSet.setRowItemLabel(DisplayKey.get("Java.DatabaseStorage.UserIndex"));
    parameterSet.setClasses(userIndexesClasses);
    parameterSet.setKeyColumns(new int[] { 0, 1 });
    // Set the index columns
    addIndexColumnNames(parameterSet, 0, 2, 1);
    return parameterSet;
  }

  /**
   * Reads USER_TABLES, skipping MDRT_ tables, ordered by table name, with 47 columns matching 47
   * types and 47 widths. When TABLESPACE_NAME, COMPRESSION or COMPRESS_FOR is null at table level,
   * as for a partitioned table, COALESCE falls back to the value from one row of
   * USER_TAB_PARTITIONS chosen by ROWNUM = 1. No ORDER BY fixes which partition supplies it.
   */
  private DatabaseParameterSet getUserTableStorageSet() {
    String[] userTablesCols = {
        "table_name", "tablespace_name", "cluster_name", "iot_name", "pct_free", "pct_used",
        "ini_trans", "max_trans", "initial_extent", "next_extent", "min_extents", "max_extents",
        "pct_increase", "freelists", "freelist_groups", "logging", "backed_up", "num_rows",
        "blocks", "empty_blocks", "avg_space", "chain_cnt", "avg_row_len", "avg_space_freelist_blocks",
        "num_freelist_blocks", "degree", "instances", "cache", "table_lock", "sample_size",
        "last_analyzed", "partitioned", "iot_type", "temporary", "secondary", "nested", "buffer_pool",
        "row_movement", "global_stats", "user_stats", "duration", "skip_corrupt", "monitoring",
        "cluster_owner", "dependencies", "compression", "compress_for"
    };
    GWJdbcType[] userTablesClasses = {
        GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.INTEGER,
        GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER,
        GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.INTEGER,
        GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER,
        GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.INTEGER,
        GWJdbcType.TIMESTAMP, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR
    };

    DatabaseParameterSet parameterSet = getDatabaseParameterSet(userTablesCols, userTablesClasses,
        " SELECT   TABLE_NAME,           COALESCE(UT.TABLESPACE_NAME,           ("
          + "           SELECT UTP.TABLESPACE_NAME           FROM   USER_TAB_PARTITIONS UTP           WHERE  UTP.TABLE_NAME = UT.TABLE_NAME           AND    ROWNUM = 1           )) TABLESPACE_NAME,           CLUSTER_NAME,           IOT_NAME,           PCT_FREE,           PCT_USED,           INI_TRANS,           MAX_TRANS,           INITIAL_EXTENT,           NEXT_EXTENT,           MIN_EXTENTS,           MAX_EXTENTS,           PCT_INCREASE,           FREELISTS,           FREELIST_GROUPS,           LOGGING,           BACKED_UP,           NUM_ROWS,           BLOCKS,           EMPTY_BLOCKS,           AVG_SPACE,           CHAIN_CNT,           AVG_ROW_LEN,           AVG_SPACE_FREELIST_BLOCKS,           NUM_FREELIST_BLOCKS,           DEGREE,           INSTANCES,           CACHE,           TABLE_LOCK,           SAMPLE_SIZE,           LAST_ANALYZED,           PARTITIONED,           IOT_TYPE,           TEMPORARY,           SECONDARY,           NESTED,           BUFFER_POOL,           ROW_MOVEMENT,           GLOBAL_STATS,           USER_STATS,           DURATION,           SKIP_CORRUPT,           MONITORING,           CLUSTER_OWNER,           DEPENDENCIES,           COALESCE(UT.COMPRESSION,           ("
          + "           SELECT UTP.COMPRESSION           FROM   USER_TAB_PARTITIONS UTP           WHERE  UTP.TABLE_NAME = UT.TABLE_NAME           AND    ROWNUM = 1           )) COMPRESSION,           COALESCE(UT.COMPRESS_FOR,           ("
          + "           SELECT UTP.COMPRESS_FOR           FROM   USER_TAB_PARTITIONS UTP           WHERE  UTP.TABLE_NAME = UT.TABLE_NAME           AND    ROWNUM = 1           )) COMPRESS_FOR  FROM     USER_TABLES UT  WHERE    TABLE_NAME NOT LIKE 'MDRT_%'  ORDER BY UT.TABLE_NAME",
          "user_tables (ordered by table_name)");
    parameterSet.setName(DisplayKey.get("Java.DatabaseStorage.UserTables"));

    parameterSet.setRowItemLabel(DisplayKey.get("Java.DatabaseStorage.UserTables"));
    parameterSet.setClasses(userTablesClasses);
    // One width per column, each "20"; the array length must stay equal to the 47 columns.
    parameterSet.setWidths(
        new String[] { "20", "20", "20", "20", "20", "20",
                       "20", "20", "20", "20", "20", "20",
                       "20", "20", "20", "20", "20", "20",
                       "20", "20", "20", "20", "20", "20",
                       "20", "20", "20", "20", "20", "20",
                       "20", "20", "20", "20", "20", "20",
                       "20", "20", "20", "20", "20", "20",
                       "20", "20", "20", "20", "20" });
    return parameterSet;
  }

  /**
   * Rebuilds dbSet's rows so each table row gains four columns (estimated compressed size, percent
   * savings, compression type and ratio), then replaces the column names to match. Estimate rows
   * are grouped by upper-cased table name in a multimap; each size row's name is trimmed and
   * upper-cased for lookup, then matched case-insensitively. Rows with no match, which includes
   * partition rows whose name carries a partition suffix, get 0, 0, the helper's level and 0.
   */
  private void mergeCompressionEstimates(DatabaseStorageHelper dbStorageHelper, DatabaseParameterSet dbSet, DatabaseParameterSet compressionSet) {

    List<Object[]> attributeValues = new ArrayList<Object[]>();
    ArrayListMultimap<String, Object[]> compressionMMap = ArrayListMultimap.create();
    Object[][] cattrs = compressionSet.getAttributeValues();
    for (Object[] cattr : cattrs) {
      // ArrayListMultimap keeps every row under its key, and get returns an empty list for an
      // unknown key, so the lookup below never yields null.
      compressionMMap.put(((String) cattr[0]).toUpperCase(), cattr);
    }
    Object[][] dbattrs = dbSet.getAttributeValues();
    for (Object[] dbattr : dbattrs) {
      // Trimming removes the trailing space left when PARTITION_NAME is null, so 'ORDERS ' finds
      // the 'ORDERS' estimate.
      List<Object[]> attrs = compressionMMap.get(((String) dbattr[0]).trim().toUpperCase());
      boolean foundit = false;
      String dbTname = ((String) dbattr[0]).trim();
      for (Object[] attr : attrs) {
        String coTname = (String) attr[0];
        if (!dbTname.equalsIgnoreCase(coTname)) {
          continue;
        }
        List<Object> attributeRow = new ArrayList<Object>(Arrays.asList(dbattr));
        // Column 3 of an estimate row and column 1 of a size row must both hold Float for these
        // casts; the size is read with the FLOAT column type.
        Float compressionRatio = (Float) attr[3];
        Float currentTableSize = (Float) dbattr[1];
        // A ratio of 0, which getCompressionRatio leaves after an ignored error, or a negative
        // ratio keeps the current size. Example: 100 MB at ratio 4 gives 25 MB.
        Float compressedTableSize = (compressionRatio > 0 ? currentTableSize / compressionRatio : currentTableSize);
        attributeRow.add((compressedTableSize > 0 ? compressedTableSize : 0));
        double savings;
        if ((currentTableSize > 0) && compressedTableSize > 0) {
          // Percentage to one decimal place: 100 MB compressed to 25 gives (100 - 25) / 100 * 1000
          // = 750, rounded and divided by 10 is 75.0; at ratio 3 the compressed size is 33.33,
          // 666.7 rounds to 667, so 66.7.
          savings =Math.round(((double) currentTableSize - compressedTableSize)/currentTableSize * 1000)/10.0;
        } else {
          savings = 0;
        }
        // Negative savings, which arise from a ratio below 1 (ratio 0.5 doubles 100 MB to 200),
        // are shown as 0.
        Float percentSavings = (float)(savings > 0 ? savings : 0.0);
        attributeRow.add(percentSavings);
        // Appends estimate columns 2 and 3, the compression type and ratio, so a merged row has
        // six values in the same order as the names set below.
        attributeRow.addAll(Arrays.asList(attr).subList(2, attr.length));
        attributeValues.add(attributeRow.toArray(new Object[attributeRow.size()]));
        foundit = true;
        // Only the first matching estimate is used for each size row.
        break;
      }
      // Fills the four new columns so unmatched rows have the same width as matched rows.
      if (!foundit) {
        List<Object> attributeRow = new ArrayList<Object>(Arrays.asList(dbattr));
        attributeRow.add((float) 0);
        attributeRow.add((float) 0);
        attributeRow.add(dbStorageHelper.getCompressionLevel());
        attributeRow.add((float) 0);
        attributeValues.add(attributeRow.toArray(new Object[attributeRow.size()]));
      }
    }
    List<String> attributeNames = new ArrayList<String>(Arrays.asList(dbSet.getAttributeNames()));
    String [] newAttributeNames = { "Estimated Compressed Table Size",
                               DisplayKey.get("Java.DatabaseStorage.PercentSavings"),
                               DisplayKey.get("Java.DatabaseStorage.CompressionType"),
                               DisplayKey.get("Java.DatabaseStorage.EstimatedCompressionRatio")
    };
    attributeNames.addAll(Arrays.asList(newAttributeNames));
    // Rows and names are replaced together, so each merged row's six values line up with the six
    // names.
    dbSet.setAttributeValues(attributeValues);
    dbSet.setAttributeNames(attributeNames);
  }

  /**
   * Reads USER_TABLESPACES ordered by tablespace name: 18 columns, with block_size through
   * min_extlen (positions 1 to 7) read as INTEGER.
   */
  private DatabaseParameterSet getTablespaceStorageSet() {
    String[] userTableSpacesCols = {
        "tablespace_name", "block_size", "initial_extent", "next_extent", "min_extents", "max_extents",
        "pct_increase", "min_extlen", "status", "contents", "logging", "force_logging", "extent_management",
        "allocation_type", "segment_space_management", "def_tab_compression", "retention", "bigfile",
    };
    GWJdbcType[] userTableSpacesClasses = {
        GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER,
        GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
    };

    DatabaseParameterSet parameterSet = getDatabaseParameterSet(userTableSpacesCols, userTableSpacesClasses,
        "user_tablespaces",
        new String[] {"tablespace_name"},
        null,//need to get ALL tablespaces, not just MAIN TABLESPACE
        "user_table_spaces (ordered by tablespace_name)");
    parameterSet.setName(DisplayKey.get("Java.DatabaseStorage.Tablespaces"));
    parameterSet.setClasses(userTableSpacesClasses);
    return parameterSet;
  }

  /**
   * Returns the constant ORACLE, trailing space included.
   */
  @Override
  public String getReportTitlePrefix() {
    return ORACLE;
  }

  /////////////////////////////////////////////////////////////////////////
  // Delta Comparison scripts

  @Override
  public DatabaseParameterSet getLOBDetailsSet(String tableName) {
    // Returns USER_LOBS detail rows with the table name lower-cased, for one table when tableName
    // is given and otherwise for every table except MDRT_ and MDXT_ ones, ordered by table name.
    // The name is upper-cased and each single quote doubled before it is placed in the SQL
    // literal, so o'x becomes 'O''X'. In this layout the index-name header is upper-cased and
    // in_row comes after deduplication, matching the select order.
    String[] detailCols = new String[]{
        DisplayKey.get("Java.DatabaseStorage.tableName"),
        DisplayKey.get("Java.DatabaseStorage.ColumnName"),
        "segment_name",
        DisplayKey.get("Java.DatabaseStorage.Tablespace_Name"),
        DisplayKey.get("Java.DatabaseStorage.IndexName").toUpperCase(),
        "chunk", "pctversion", "retention", "freepools",
        "cache", "logging", "encrypt", "compression", "deduplication", "in_row", "format", "partitioned",
        "securefile", "segment_created", "retention_type", "retention_value"
    };
    GWJdbcType[] detailClasses = new GWJdbcType[]{
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.INTEGER,
        GWJdbcType.INTEGER,
        GWJdbcType.INTEGER,
        GWJdbcType.INTEGER,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.INTEGER
    };

    StringBuilder sql = new StringBuilder();
    sql.append("SELECT LOWER(table_name), column_name, ")
        .append("segment_name, tablespace_name, index_name, ")
        .append("chunk, pctversion, retention, freepools, ")
        .append("cache, logging, encrypt, compression, deduplication, in_row, ")
        .append("format, partitioned, securefile, segment_created, retention_type, retention_value ")
        .append("FROM user_lobs");
    if (tableName != null) {
      sql.append(" WHERE table_name = '").append(tableName.toUpperCase().replace("'", "''")).append("'");
    } else {
      sql.append(" WHERE table_name NOT LIKE 'MDRT_%' AND table_name NOT LIKE 'MDXT_%'");
    }
    // ORDER BY 1 sorts on the first select item, the lower-cased table name.
    sql.append(" ORDER BY 1");
    DatabaseParameterSet parameterSet = getDatabaseParameterSet(detailCols, detailClasses,
        sql.toString(),
        "Additional LOB Info");
    parameterSet.setName("Additional LOB Info");
    parameterSet.setClasses(detailClasses);
    return parameterSet;
  }

  /**
   * Lists indexes whose degree, trimmed of spaces, is neither 0 nor 1 (for example 4 or DEFAULT),
   * optionally limited to one table whose name is upper-cased and quote-escaped; rows are ordered
   * by lower-cased table name then index name.
   */
  @Override
  public DatabaseParameterSet getParallelIndexInfoSet(String tableName) {

    String[] detailCols = new String[]{
        DisplayKey.get("Java.DatabaseStorage.tableName"),
        DisplayKey.get("Java.DatabaseStorage.IndexName"),
        "degree",
        "partitioned"
    };

    GWJdbcType[] detailClasses = new GWJdbcType[]{
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR
    };

    StringBuilder sql = new StringBuilder();
    sql.append("SELECT LOWER(table_name), index_name, degree, partitioned ")
        .append("FROM user_indexes ")
        .append("WHERE LTRIM(RTRIM(degree)) NOT IN ('0','1')");
    if (tableName != null) {
      sql.append(" AND table_name = '").append(tableName.toUpperCase().replace("'", "''")).append("'");
    }
    sql.append(" ORDER BY 1, 2");

    DatabaseParameterSet parameterSet = getDatabaseParameterSet(detailCols, detailClasses,
        sql.toString(), "Parallel Index Info");
    parameterSet.setName("Parallel Index Info");
    parameterSet.setClasses(detailClasses);
    return parameterSet;

  }

  /**
   * Same filter as the parallel index set, applied to USER_TABLES: only tables whose trimmed
   * degree is not 0 or 1, optionally just one escaped, upper-cased table name, ordered by
   * lower-cased table name.
   */
  @Override
  public DatabaseParameterSet getParallelTableInfoSet(String tableName) {

    String[] detailCols = new String[]{
        DisplayKey.get("Java.DatabaseStorage.tableName"),
        "degree",
        "partitioned"
    };

    GWJdbcType[] detailClasses = new GWJdbcType[]{
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR
    };

    StringBuilder sql = new StringBuilder();
    sql.append("SELECT LOWER(table_name), degree, partitioned ")
        .append("FROM user_tables ")
        .append("WHERE LTRIM(RTRIM(degree)) NOT IN ('0','1')");
    if (tableName != null) {
      sql.append(" AND table_name = '").append(tableName.toUpperCase().replace("'", "''")).append("'");
    }
    sql.append(" ORDER BY 1");

    DatabaseParameterSet parameterSet = getDatabaseParameterSet(detailCols, detailClasses,
        sql.toString(), "Parallel Table Info");
    parameterSet.setName("Parallel Table Info");
    parameterSet.setClasses(detailClasses);
    return parameterSet;

  }

  /**
   * Returns one row per index partition, joined from USER_PART_INDEXES and USER_IND_PARTITIONS and
   * ordered by table, index and partition position, with partition_count computed per index by a
   * correlated count. Column 7 is selected as a null placeholder. When any rows were read, a
   * second query on USER_PART_KEY_COLUMNS supplies the key columns, which are joined per table and
   * index in column_position order and written into that column. Example: index IX on table t
   * keyed by A at position 1 and B at position 2 gets "A, B", and rows with no key-column match
   * keep null.
   */
  @Override
  public DatabaseParameterSet getPartitionedIndexInfoSet(String tableName) {

    // Position of the partitioning_key_columns placeholder; it must stay in step with the eighth
    // entry in partitionCols and the CAST(NULL ...) item in the SQL.
    int PARTITIONING_KEY_COLUMNS_INDEX = 7;

    String[] partitionCols = new String[] {
        DisplayKey.get("Java.DatabaseStorage.tableName"),
        DisplayKey.get("Java.DatabaseStorage.IndexName"),
        "partitioning_type",
        "subpartitioning_type",
        "partitioning_count",
        "partitioning_key_count",
        "subpartitioning_key_count",
        "partitioning_key_columns",
        "locality",
        "alignment",
        "composite",
        "partition_name",
        "partition_position",
        "subpartition_count",
        "high_value",
        "status"
    };

    GWJdbcType[] partitionClasses = new GWJdbcType[] {
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.INTEGER,
        GWJdbcType.INTEGER,
        GWJdbcType.INTEGER,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.INTEGER,
        GWJdbcType.INTEGER,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR
    };

    // The partitioning key columns column needs to be determined separately
    StringBuilder sql = new StringBuilder("SELECT LOWER(upi.table_name), " +
    "upi.index_name, " +
    "upi.partitioning_type, " +
    "upi.subpartitioning_type, " +
    "(SELECT COUNT(*) FROM user_ind_partitions uip2 WHERE uip2.index_name = upi.index_name), " +
    "upi.partitioning_key_count, " +
    "upi.subpartitioning_key_count, " +
    "CAST(NULL AS VARCHAR(10)), " +//to be populated separately
    "upi.locality, " +
    "upi.alignment, " +
    "uip.composite, " +
    "uip.partition_name, " +
    "uip.partition_position, " +
    "uip.subpartition_count, " +
    "uip.high_value, " +
    "uip.status " +
    "FROM user_part_indexes upi, user_ind_partitions uip " +
    "WHERE upi.index_name = uip.index_name");
    if (tableName != null) {
      sql.append(" AND upi.table_name = '").append(tableName.toUpperCase().replace("'", "''")).append("' ");
    }
    sql.append(" ORDER BY upi.table_name, upi.index_name, uip.partition_position ");

    DatabaseParameterSet parameterSet = getDatabaseParameterSet(partitionCols, partitionClasses,
        sql.toString(), "Partition Info");

    // The key-column query is skipped when no partitioned index rows were found.
    if (!parameterSet.isEmpty()) {
      sql = new StringBuilder();
      // The scalar subquery maps each key-column row's index name to its lower-cased table name,
      // matching LOWER(upi.table_name) in column 0 of the main rows.
      sql.append("SELECT (SELECT LOWER(table_name) FROM user_part_indexes upi WHERE upi.index_name = upkc.name), name, column_name, column_position ")
          .append("FROM user_part_key_columns upkc WHERE object_type = 'INDEX' ORDER BY name, column_position");
      GWJdbcType[] classes = new GWJdbcType[]{
          GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.INTEGER
      };
      // read is called directly here because these rows only feed the map below and are not
      // returned as a set.
      List<Object[]> results = getContext().read(classes, sql.toString(), "Get partitioning column info for partitioned indexes");
      String indexName;
      String columnName;
      Map<String, Map<String, StringBuilder>> partitioningKeys = new HashMap<String, Map<String, StringBuilder>>();
      // Rows arrive ordered by index name and column position, so appending in arrival order keeps
      // each index's columns in key order; the loop reassigns tableName, so the argument's value
      // is gone after this point.
      for (Object[] row : results) {
        // Load column names for the set
        tableName = (String) row[0];
        // First save the list for the table
        Map<String, StringBuilder> indexesForTable = partitioningKeys.get(tableName);
        if (indexesForTable == null) {
          indexesForTable = new HashMap<String, StringBuilder>();
          partitioningKeys.put(tableName, indexesForTable);
        }
        indexName = (String) row[1];
        StringBuilder sb = indexesForTable.get(indexName);
        if (sb == null) {
          sb = new StringBuilder();
        } else {
          // A separator goes before every column except the first of an index.
          sb.append(", ");
        }
        columnName = (String) row[2];
        sb.append(columnName);
        // Putting the builder back is needed for a new entry and harmless for an existing one.
        indexesForTable.put(indexName, sb);
      }
      // Now paste into real results
      Object[][] attributeValues = parameterSet.getAttributeValues();
      for (Object[] row : attributeValues) {
        // row[0] and row[1] are the lower-cased table name and the index name, the same keys built
        // above; a lookup miss leaves the placeholder null.
        Map<String, StringBuilder> indexes = partitioningKeys.get(row[0]);
        if (indexes != null) {
          StringBuilder sb = indexes.get(row[1]);
          if (sb != null) {
            // The value is written into the row array obtained from getAttributeValues; no
            // setAttributeValues call follows.
            row[PARTITIONING_KEY_COLUMNS_INDEX] = sb.toString();
          }
        }
      }
    }

    parameterSet.setName("Partitioned Index Info");
    parameterSet.setClasses(partitionClasses);
    return parameterSet;
  }

  /**
   * Builds the same kind of set for tables: one row per table partition from USER_PART_TABLES
   * joined with USER_TAB_PARTITIONS, ordered by table and partition position, with
   * partitioning_key_columns at column 7 filled afterwards. Key columns are grouped by table
   * alone, so a table keyed by REGION then YEAR shows "REGION, YEAR" on every one of its partition
   * rows.
   */
  @Override
  public DatabaseParameterSet getPartitionedTableInfoSet(String tableName) {
    int PARTITIONING_KEY_COLUMNS_INDEX = 7;

    String[] partitionCols = new String[] {
        DisplayKey.get("Java.DatabaseStorage.tableName"),
        "partitioning_type",
        "subpartitioning_type",
        "partitioning_count",
        "def_subpartition_count",
        "partitioning_key_count",
        "subpartitioning_key_count",
        "partitioning_key_columns",
        "status",
        "def_tablespace_name",
        "def_pct_free",
        "def_pct_used",
        "def_ini_trans",
        "def_initial_extent",
        "def_next_extent",
        "def_min_extents",
        "def_max_extents",
        "def_max_size",
        "def_pct_increase",
        "def_freelists",
        "def_freelist_groups",
        "def_logging",
        "def_compress_for",
        "def_buffer_pool",
        "def_flash_cache",
        "def_cell_flash_cache",
        "ref_ptn_constraint_name",
        "interval",
        "is_nested",
        "def_segment_creation",
        "composite",
        "partition_name",
        "subpartition_count",
        "high_value",
        "high_value_length",
        "partition_position",
        "tablespace_name",
        "pct_free",
        "pct_used",
        "ini_trans",
        "max_trans",
        "initial_extent",
        "next_extent",
        "min_extent",
        "max_extent",
        "max_size",
        "pct_increase",
        "freelists",
        "freelist_groups",
        "logging",
        "compression",
        "compress_for",
        "num_rows",
        "blocks",
        "empty_blocks",
        "avg_space",
        "chain_cnt",
        "avg_row_len",
        "sample_size",
        "last_analyzed",
        "buffer_pool",
        "flash_cache",
        "cell_flash_cache",
        "global_stats",
        "user_stats",
        "parent_table_partition",
        "segment_created"
    };

    // Types line up with partitionCols by position; the numbered comments mark positions, for
    // example 10 is def_pct_free and 13 is def_initial_extent.
    GWJdbcType[] partitionClasses = new GWJdbcType[] {
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.DECIMAL,   // 3
        GWJdbcType.DECIMAL,
        GWJdbcType.DECIMAL,
        GWJdbcType.DECIMAL,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.DECIMAL,   // 10
        GWJdbcType.DECIMAL,
        GWJdbcType.DECIMAL,
        GWJdbcType.VARCHAR,   // 13
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,   // 23
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,    // 30
        GWJdbcType.VARCHAR,
        GWJdbcType.DECIMAL,
        GWJdbcType.VARCHAR,
        GWJdbcType.DECIMAL,
        GWJdbcType.DECIMAL,
        GWJdbcType.VARCHAR,
        GWJdbcType.DECIMAL,
        GWJdbcType.DECIMAL, // 38
        GWJdbcType.DECIMAL,
        GWJdbcType.DECIMAL,
        GWJdbcType.DECIMAL,
        GWJdbcType.DECIMAL,
        GWJdbcType.DECIMAL,
        GWJdbcType.DECIMAL,
        GWJdbcType.DECIMAL,    // 45
        GWJdbcType.DECIMAL,
        GWJdbcType.DECIMAL,
        GWJdbcType.DECIMAL,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.DECIMAL,
        GWJdbcType.DECIMAL,
        GWJdbcType.DECIMAL, // 54
        GWJdbcType.DECIMAL,
        GWJdbcType.DECIMAL,
        GWJdbcType.DECIMAL,
        GWJdbcType.DECIMAL,
        GWJdbcType.TIMESTAMP,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR
    };

    // partition_count is a correlated count of the table's partitions, so the same value repeats
    // on every partition row of that table.
    StringBuilder sql = new StringBuilder("SELECT LOWER(upt.table_name), " +
      "upt.partitioning_type, " +
      "upt.subpartitioning_type, " +
      "(SELECT COUNT(*) FROM user_tab_partitions utp WHERE utp.table_name = upt.table_name) AS partition_count, " +
      " upt.def_subpartition_count, " +
      "upt.partitioning_key_count, " +
      "upt.subpartitioning_key_count, " +
      "CAST(NULL AS VARCHAR(10)), " +//to be populated separately
      "upt.status, " +
      "upt.def_tablespace_name, " +
      "upt.def_pct_free, " +
      "upt.def_pct_used, " +
      "upt.def_ini_trans, " +
      "upt.def_initial_extent, " +
      "upt.def_next_extent, " +
      "upt.def_min_extents, " +
      "upt.def_max_extents, " +
      "upt.def_max_size, " +
      "upt.def_pct_increase, " +
      "upt.def_freelists, " +
      "upt.def_freelist_groups, " +
      "upt.def_logging, " +
      "upt.def_compress_for, " +
      "upt.def_buffer_pool, " +
      "upt.def_flash_cache, " +
      "upt.def_cell_flash_cache, " +
      "upt.ref_ptn_constraint_name, " +
      "upt.interval, " +
      "upt.is_nested, " +
      "upt.def_segment_creation, " +
      "utp.composite, " +
      "utp.partition_name, " +
      "utp.subpartition_count, " +
      "utp.high_value, " +
      "utp.high_value_length, " +
      "utp.partition_position, " +
      "utp.tablespace_name, " +
      "utp.pct_free, " +
      "utp.pct_used, " +
      "utp.ini_trans, " +
      "utp.max_trans, " +
      "utp.initial_extent, " +
      "utp.next_extent, " +
      "utp.min_extent, " +
      "utp.max_extent, " +
      "utp.max_size, " +
      "utp.pct_increase, " +
      "utp.freelists, " +
      "utp.freelist_groups, " +
      "utp.logging, " +
      "utp.compression, " +
      "utp.compress_for, " +
      "utp.num_rows, " +
      "utp.blocks, " +
      "utp.empty_blocks, " +
      "utp.avg_space, " +
      "utp.chain_cnt, " +
      "utp.avg_row_len, " +
      "utp.sample_size, " +
      "utp.last_analyzed, " +
      "utp.buffer_pool, " +
      "utp.flash_cache, " +
      "utp.cell_flash_cache, " +
      "utp.global_stats, " +
      "utp.user_stats, " +
      "utp.parent_table_partition, " +
      "utp.segment_created " +
      "FROM user_part_tables upt " +
      "INNER JOIN user_tab_partitions utp ON upt.table_name = utp.table_name ");
    // The filter is appended right after the ON clause, so it becomes part of the inner-join
    // condition, which for an inner join keeps the same rows a WHERE filter would.
    if (tableName != null) {
      sql.append(" AND upt.table_name = '").append(tableName.toUpperCase().replace("'", "''")).append("' ");
    }
    sql.append(" ORDER BY upt.table_name, utp.partition_position ");

    DatabaseParameterSet parameterSet = getDatabaseParameterSet(partitionCols, partitionClasses,
        sql.toString(), "Table Partition Info");

    // As for indexes, the key-column query runs only when partition rows were found.
    if (!parameterSet.isEmpty()) {
      sql = new StringBuilder();
      // Only table name, column name and position are selected; ordering by name and
      // column_position keeps each table's key columns in key order.
      sql.append("SELECT (SELECT LOWER(table_name) FROM user_part_tables upt WHERE upt.table_name = upkc.name), column_name, column_position ")
          .append("FROM user_part_key_columns upkc WHERE object_type = 'TABLE' ORDER BY name, column_position");
      GWJdbcType[] classes = new GWJdbcType[]{
          GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.INTEGER
      };
      List<Object[]> results = getContext().read(classes, sql.toString(), "Get partitioning column info for partitioned tables");
      String columnName;
      Map<String, StringBuilder> partitioningKeys = new HashMap<String, StringBuilder>();
      for (Object[] row : results) {
        // Load column names for the set
        tableName = (String) row[0];
        // Grouped by lower-cased table name alone, matching column 0 of the partition rows.
        StringBuilder sb = partitioningKeys.get(tableName);
        if (sb == null) {
          sb = new StringBuilder();
        } else {
          sb.append(", ");
        }
        columnName = (String) row[1];
        sb.append(columnName);
        partitioningKeys.put(tableName, sb);
      }
      // Now paste into real results
      Object[][] attributeValues = parameterSet.getAttributeValues();
      for (Object[] row : attributeValues) {
        // Every partition row of a table receives the same joined string.
        StringBuilder sb = partitioningKeys.get(row[0]);
        if (sb != null) {
          row[PARTITIONING_KEY_COLUMNS_INDEX] = sb.toString();
        }
      }
    }
    parameterSet.setName("Partitioned Table Info");

    parameterSet.setClasses(partitionClasses);
    return parameterSet;
  }


  // Builds a SELECT of the given columns from a table or view, with optional filter and ordering.
  private DatabaseParameterSet getDatabaseParameterSet(String [] colNames, GWJdbcType [] colTypes,
                                                       String tableName, String[] orderByCols,
                                                       String whereClause, String description) {
    // Example: columns {parameter, value}, table v$option, order {parameter} and no where clause
    // give SELECT parameter, value FROM v$option ORDER BY parameter. A where clause is added with
    // a trailing space, and orderByCols must be non-null; an empty array means no ORDER BY.
    // tableName is copied after FROM as plain text.
    StringBuilder sb = new StringBuilder();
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
    for (int ctr = 0; ctr < orderByCols.length; ctr++) {
      String orderByCol = orderByCols[ctr];
      if (ctr == 0) {
        sb.append(" ORDER BY ");
      } else {
        sb.append(", ");
      }
      sb.append(orderByCol);
    }
    return getDatabaseParameterSet(colNames, colTypes, sb.toString(), description);
  }

  /**
   * Runs sql through getContext().read with the column types and description, then copies each
   * returned row, cast to Object[], into a new set headed by colNames; callers set the display
   * name and classes afterwards.
   */
  private DatabaseParameterSet getDatabaseParameterSet(String [] colNames, GWJdbcType [] colTypes, String sql, String description) {
    DatabaseParameterSet set = new DatabaseParameterSet(colNames);
    List rows = getContext().read(colTypes, sql, description);
    for (Object row : rows) {
      set.add((Object[]) row);
    }
    return set;
  }

  /**
   * Builds a two-row name/value set from the current linguistic search settings, without querying
   * the database: the collation strength and the function name.
   */
  private DatabaseParameterSet getLinguisticSearchOptionsParamaterSet() {
    DatabaseParameterSet set = new DatabaseParameterSet(NAME, VALUE);

    DBLinguisticSearchSupport linguisticSearchSupport = DatabaseDependencies.getCollationNameMapping().getDBLinguisticSearchSupport();
    set.add("Linguistic search strength", linguisticSearchSupport.getLinguisticSearchCollation().getLinguisticSearchCollationStrength());
    set.add("Linguistic search function name", linguisticSearchSupport.getLinguisticFunctionName());
    set.setName(DisplayKey.get("Java.DatabaseParameters.LinguisticSearchOptions"));
    return set;
  }

  /**
   * Builds one row per linguistic-search stored procedure, holding its name, its type description
   * and its text; an empty procedure list gives an empty set.
   */
  private DatabaseParameterSet getLinguisticSearchOraFunctions() {
    DatabaseParameterSet set = new DatabaseParameterSet(NAME, DisplayKey.get("Java.DatabaseParameters.ProcedureType"),
                                                        DisplayKey.get("Java.DatabaseParameters.ProcedureText"));
    DBLinguisticSearchSupport dbLinguisticSearchSupport = DatabaseDependencies.getCollationNameMapping().getDBLinguisticSearchSupport();
    List<DBStoredProcedure> procedureList = dbLinguisticSearchSupport.getLinguisticSearchDBStoredProcedureObjects();
    for (DBStoredProcedure dbStoredProcedure : procedureList) {
      String procedureTypeString = dbStoredProcedure.getDbProcType().getDescription();
      set.add(dbStoredProcedure.getName(), procedureTypeString, dbStoredProcedure.getText());
    }
    set.setName(DisplayKey.get("Java.DatabaseParameters.LinguisticSearchOracleFunctions"));
    return set;
  }

  /**
   * Calls DBMS_COMPRESSION.GET_COMPRESSION_RATIO for one table and returns out parameter 5, the
   * ratio, as a Float, or 0.0 when the call fails with one of the ignored errors. Schema and table
   * are upper-cased and single quotes doubled before they go into the call text, and the six ? are
   * out parameters. The elapsed time is added to the context's DB time and recorded as an
   * instrumented query only when the method returns normally; a rethrown DBException skips both.
   */
  private Float getCompressionRatio(String schema, String table, String description) {
    Date startTime = PLDependencies.getSystemClock().getDateTime();
    String sp_EstimateSQL = "call DBMS_COMPRESSION.GET_COMPRESSION_RATIO('CC_OP','" + schema.toUpperCase().replace("'", "''") +
            "','" + table.toUpperCase().replace("'", "''") + "',null,2,?,?,?,?,?,?)";
    // A read-only connection is reserved first and released in the outer finally, whether the call
    // succeeded, failed with an ignored error or threw.
    ConnectionHandlerFactory.reserveForReadOnly();
    ConnectionHandler connectionHandler = ConnectionHandlerFactory.getActiveConnection();
    Float ratio = 0.0f;
    CallableStatement stmt = null;
    try {
      Connection connection = connectionHandler.getConnectionForRead();

      try {
        // The call text is wrapped in braces to form JDBC escape syntax for a stored procedure
        // call.
        stmt = connection.prepareCall("{" + sp_EstimateSQL + "}");
        stmt.registerOutParameter(1, JDBCType.INTEGER);//TOT_BLKCNT_CMP
        stmt.registerOutParameter(2, JDBCType.INTEGER);// TOT_ROWCNT_CMP
        stmt.registerOutParameter(3, JDBCType.INTEGER);//OBJRWCNT_SAMP
        stmt.registerOutParameter(4, JDBCType.INTEGER);//BLK_PCT_FR_AVG
        stmt.registerOutParameter(5, JDBCType.NUMERIC);//Floating point - CMP_RATIO
        stmt.registerOutParameter(6, JDBCType.VARCHAR);//COMPTYPE_STR - since the compression level was hard-coded to 2, no need to report on this.
        stmt.execute();
        // Only the ratio is read; the other outputs are registered because JDBC needs every ?
        // registered before execute.
        ratio = stmt.getFloat(5);
        stmt.close();
        // Clearing stmt after closing stops the catch block from closing it a second time.
        stmt = null;
      }finally{
        // finishDatabaseReadOperation runs whether or not the call threw, before the catch below
        // sees any SQLException.
        connectionHandler.finishDatabaseReadOperation();
      }
    } catch (SQLException e) {
      //ignore error 942 tables not present
      //ignore error 20000 underlying objects might not be present to calculate sizes
      //such as subpartitions if no partitions
      //ignore SQL state 2000 and error 1403 - no data found
      try{ if (stmt != null){stmt.close();}}catch (Throwable t2) {};
      // Any other SQL error is rethrown as a DBException carrying the driver's message; the
      // ignored ones leave ratio at 0.0, which mergeCompressionEstimates treats as no compression.
      if (!e.getSQLState().equals("2000") && e.getErrorCode() != 1403 && e.getErrorCode() != 942 && e.getErrorCode() != 20000) {
        throw new DBException("Problem occurred calling DBMS_COMPRESSION.GET_COMPRESSION_RATIO - " + e.getMessage());
      } //else the ratio stays zero for this table.
    }finally{
      ConnectionHandlerFactory.release();
    }

    Date endTime = PLDependencies.getSystemClock().getDateTime();
    // Adds this call's wall-clock milliseconds to the context's running DB time; a call that takes
    // 1250 ms adds 1250.
    getContext().setElapsedDBTime(getContext().getElapsedDBTime() + (endTime.getTime() - startTime.getTime()));
    // Records the call with an execution count of 1, the call text, the description and the
    // current thread's name.
    getContext().getInstrumentedQueries().add(new InstrumentedInstrumentationQuery(startTime, endTime, 1, sp_EstimateSQL, description, Thread.currentThread().getName(), Collections.singletonList("sp_EstimateSQL")));
    return ratio;
  }
}
