/*
 * Gathers Oracle AWR performance data for one snapshot interval, and optionally live GV$ data as
 * well. It writes the results as HTML pages, a CSV of ASH events and SQL*Plus scripts into a fixed
 * temporary directory, zips that directory and then deletes it. In downloadAWRInfo, an AWRContext
 * and one or two IntervalBasedOracleCluster objects are created and passed through each step: the
 * builder classes fill them, the merger combines the GV$ and AWR clusters, and the printer classes
 * render them. The steps must run in the order shown, because many of them read what earlier steps
 * stored on the context or cluster. The class also lists the available snapshots, finds the last
 * snapshot before a given time, builds a separate unused-index report, and deletes generated
 * output.
 */
package com.elnovio.pl.system.database.awr;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.perfdownload.platform.analyzer.html.ASHEventsReportUtil;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLContentPrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLSupport;
import com.elnovio.pl.perfdownload.platform.analyzer.html.SortTableJavaScriptUtil;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.datamodel.PrimaryKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationError;
import com.elnovio.pl.system.database.dbmsinstrumentation.HTMLCell;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleCommonInstrumentationSupport;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleInstrumentationContextBase;
import com.elnovio.pl.system.database.directaccess.DictionaryQueryBuilder;
import com.elnovio.pl.system.database.oracleinstrumentation.IOStatisticsBySegment;
import com.elnovio.pl.system.database.oracleinstrumentation.IOStatisticsByTable;
import com.elnovio.pl.system.database.oracleinstrumentation.IOStatisticsByTablespaceAndTable;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleIndex;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OraclePersistedIndex;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleTable;
import com.elnovio.pl.system.database.oracleinstrumentation.RACIntervalBasedOracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.RowSourcePlanType;
import com.elnovio.pl.system.database.oracleinstrumentation.TimeBasedOracleInstanceImpl;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.database.query.SimpleIntHandler;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.api.database.AWRReportUserSettings;
import gw.api.database.DatabaseSnapshotInfo;
import gw.datatype.GWJdbcType;
import gw.pl.util.FileUtil;
import gw.pl.util.ServletProperties;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;

import org.apache.commons.io.FileUtils;

/**
 * Oracle implementation of the AWR download support, and also the object passed as the
 * printer/link helper to the many AWRInfo* printer calls below. Each instance is bound to one
 * database instance name, which filters every snapshot query it issues.
 */
public class OracleAWRSupport implements DBAWRSupport, OracleCommonInstrumentationSupport {

  /**
   * Names of the three per-instance summary pages. Each is written into the instance's details
   * directory and also used, joined with "/", as the target of the link registered under the query
   * plan category.
   */
  private static final String ALL_INDEXES_HTML = "allIndexes.html";
  private static final String ALL_TABLES_HTML = "allTables.html";
  private static final String TRACKED_INDEXES_HTML = "trackedIndexes.html";
  /**
   * SQL*Plus script file name. It is written once into each instance's SQL scripts directory and,
   * for a RAC cluster, once more into the cluster's scripts directory.
   */
  private static final String ORACLE_SCRIPTS_SQL = "oraclescripts.sql";

  private final static String QUERYPLANLINKEXTENSION = "html";

  /**
   * Row limit passed into every context this class creates, whether AWRContext, AWRContextBase or
   * OracleInstrumentationContextBase.
   */
  private final static int MAX_ROWS_FOR_ID_QUERIES = 100;

  /**
   * Subdirectory name that getDetailsDir reports for AWR details.
   */
  private static final String AWRSTATS_SUBDIR = "awrstats";

  /**
   * Instance name compared case-insensitively against dba_hist_database_instance.instance_name in
   * both snapshot queries. It is lower-cased and has its single quotes doubled each time before
   * being embedded in SQL.
   */
  private String _sid;

  public OracleAWRSupport(String sid) {
    _sid = sid;
  }


  @Override
  public String getDetailsDir() {
    return AWRSTATS_SUBDIR;
  }

  /**
   * The extension for the query plan links.  By default this is HTML.
   */
  @Override
  public String getQueryPlanLinkExtension() {
    return QUERYPLANLINKEXTENSION;
  }

  /**
   * Get the list of snapshots available for Oracle AWR
   */
  @Override
  public DatabaseSnapshotInfo[] getAvailableSnapshots() {
    // Stays null if the query throws DBException, because the catch block swallows the error and
    // returns the unassigned array. Callers therefore get null on failure, and an empty array only
    // when the query succeeds with no rows.
    DatabaseSnapshotInfo[] snapshots = null;
    try {
      String sql = getSnapshotIdentificationQuery();
      // The five JDBC types must line up with the five select-list columns of
      // getSnapshotIdentificationQuery (snap_id, begin time, end time, a literal column,
      // startup_time). The casts on row[0]..row[4] below depend on exactly that order.
      List<Object[]> rows = DatabaseDependencies.getDatabaseAccessor().read(
              new GWJdbcType[]{GWJdbcType.INTEGER, GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP,
                      GWJdbcType.VARCHAR, GWJdbcType.TIMESTAMP}, sql);
      snapshots = new DatabaseSnapshotInfo[rows.size()];
      for (int ctr = 0; ctr < snapshots.length; ctr++) {
        Object[] row = rows.get(ctr);
        snapshots[ctr] = new DatabaseSnapshotInfo((Integer) row[0], (Date) row[1], (Date) row[2], (String) row[3], (Date) row[4], true);
      }
    } catch(DBException e) {
      // Do Nothing
    }
    return snapshots;
  }

  @Override
  public File downloadAWRInfo(AWRReportUserSettings awrReportUserSettings, DatabaseSnapshotInfo beginSnap, DatabaseSnapshotInfo endSnap, DatabaseSnapshotInfo[] availableSnaps) {
    // Read once from the user settings. It decides whether the GV$ cluster is built and whether
    // the output directory is created early, against that cluster.
    boolean probeGV$Tables = awrReportUserSettings.isProbeVDollarTables();
    PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("downloadAWRInfo");
    // The target directory comes from genTargetDirectory, which does not depend on the snapshots,
    // so every run writes into and cleans the same directory.
    AWRContext context =
            new AWRContext(awrReportUserSettings, genTargetDirectory(), MAX_ROWS_FOR_ID_QUERIES, beginSnap, endSnap, availableSnaps);
    boolean createdDirectory = false;

    // Remains null when GV$ probing is off. That null is then what the second
    // getIntervalBasedClusterAndInstances call receives as its existing-cluster argument.
    IntervalBasedOracleCluster gv$oracleCluster = null;
    if (probeGV$Tables) {
      PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("getIntervalBasedClusterAndInstances");
      gv$oracleCluster = AWRInfoBuilder.getIntervalBasedClusterAndInstances(context, beginSnap.getId(), endSnap.getId(), null);
      PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("createDirectoriesAndFiles");
      // In the GV$ path the directory tree is built from the GV$ cluster before any GV$ capture
      // runs. The createdDirectory flag stops it from being cleaned and rebuilt at the later
      // check, which would discard what was already written.
      createDirectoriesAndFiles(context, gv$oracleCluster);
      createdDirectory = true;

      PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("captureInfoFromGV$Tables");
      AWRInfoBuilder.captureInfoFromGV$Tables(this, context, gv$oracleCluster);
      // In-memory SQL monitor data is only captured inside the GV$ branch. Its on-disk counterpart
      // is handled in generateInfoNotDependentOnVDollarTables, behind its own flag.
      if (context.isProbeInMemorySQLMonitor()) {
        PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("captureInMemoryInfoFromSQLMonitor");
        AWRInfoBuilder.captureInMemoryInfoFromSQLMonitor(context, gv$oracleCluster);
      }
      PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("getSysTimeModelStatsFromGV$Tables");
      AWRInfoBuilder.getSysTimeModelStatsFromGV$Tables(context, gv$oracleCluster);
    }

    PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("getIntervalBasedClusterAndInstances");
    // The AWR-based cluster is always built. The GV$ cluster, or null, is handed to the builder,
    // and all later steps work on this AWR cluster.
    IntervalBasedOracleCluster awrOracleCluster =
            AWRInfoBuilder.getIntervalBasedClusterAndInstances(context, beginSnap.getId(), endSnap.getId(), gv$oracleCluster);
    // Each instance copies the snapshots from the context before wait classes are initialised and
    // the table/index maps are built, since those steps follow immediately on the same instances.
    for (OracleInstance instance : awrOracleCluster.getAllOracleInstances()) {
      instance.cloneSnapshotsFromContext(context);
    }

    PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("initWaitClassesAndEvents");
    awrOracleCluster.initWaitClassesAndEvents(context);

    PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("buildTableAndIndexMaps");
    // This must run before generateInfoNotDependentOnVDollarTables. That method looks up
    // getTableNameToIndexNamesMap() for every table name and iterates the result without a null
    // check.
    context.buildTableAndIndexMaps(awrOracleCluster);


    // When GV$ probing was off, the directory tree is created here, after the maps exist, using
    // the AWR cluster's subdirectory and JS directory names.
    if (!createdDirectory) {
      PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("createDirectoriesAndFiles");
      createDirectoriesAndFiles(context, awrOracleCluster);
    }

    PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("generateInfoNotDependentOnVDollarTables");
    // The merge sits between the two generation steps. Everything gathered from AWR is therefore
    // present before the merge, and the dependent step (hot objects, shared plans, aggregated
    // queries) runs on the merged instances.
    generateInfoNotDependentOnVDollarTables(context, awrOracleCluster);
    if (context.isProbeGV$Tables()) {
      PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("mergeGV$AndAWRInstances");
      AWRInfoMerger.mergeGV$AndAWRInstances(context, gv$oracleCluster, awrOracleCluster);
    }
    PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("generateInfoDependentOnVDollarTables");
    generateInfoDependentOnVDollarTables(context, awrOracleCluster);

    // Consolidate any remaining queries for which SQL needs to be obtained
    AWRInfoBuilder.findMissingSQLText(context, awrOracleCluster);

    // Get the offset between the system clock and the database clock.  The AWR Begin and End intervals are
    // directly associated with database time.  The schedule end time is based on system clock time.
    Date dbNow = DatabaseDependencies.getDatabase().getCurrentTimeFromDatabase();
    Date clockNow = PLDependencies.getSystemClock().getDateTime();
    // Positive when the database clock is ahead. Example: database time 10:00:05.000 and system
    // time 10:00:00.000 give an offset of 5000 ms, so a begin snapshot at 09:00:05 becomes
    // 09:00:00 in system-clock terms.
    long offset = dbNow.getTime() - clockNow.getTime();

    // If the system clock is off from the database clock, adjust the time intervals for searching beans
    if (offset != 0L) {
      Date offsetedBeginIntervalTime = new Date(context.getBeginSnap().getSnapTime().getTime() - offset);
      context.setOffsetedBeginIntervalTime(offsetedBeginIntervalTime);

      Date offsetedEndIntervalTime = new Date(context.getEndSnap().getSnapTime().getTime() - offset);
      context.setOffsetedEndIntervalTime(offsetedEndIntervalTime);
    }

    // The optional concurrency analyses run after the offset step, so any offseted interval times
    // are already on the context when they start. Each analysis is gated by its own context flag.
    if (context.isConcurrentBatchProcessAndWorkerAnalysis()) {
      PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("getConcurrentBatchProcessInfo");
      AWRInfoBuilder.getConcurrentBatchProcessInfo(context, awrOracleCluster);
    }
    if (context.isConcurrentMessagingAnalysis()) {
      PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("getConcurrentMessagingInfo");
      AWRInfoBuilder.getConcurrentMessagingInfo(context, awrOracleCluster);
    }
    if (context.isConcurrentHistoryAnalysis()) {
      PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("getConcurrentHistoryInfo");
      AWRInfoBuilder.getConcurrentHistoryInfo(context, awrOracleCluster);
    }
    if (context.isIncludeDatabaseStatistics()) {
      PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("getDatabaseStatistics");
      AWRInfoBuilder.getDatabaseStatistics(context);
    }
    if (context.isDisplayMetadataForSystemObjects()) {
      PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("getMetadataForInstrumentationTables");
      AWRInfoBuilder.getMetadataForInstrumentationTables(context, awrOracleCluster);
    }

    PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("printInfo");
    // Printing must finish before downloadInfo, which zips the target directory and then deletes
    // it.
    printInfo(context, awrOracleCluster);
    PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("downloadInfo");
    return downloadInfo(context);
  }

  @Override
  public File downloadUnusedIndexInfo(DatabaseSnapshotInfo beginSnap,
                                      DatabaseSnapshotInfo endSnap,
                                      DatabaseSnapshotInfo[] databaseSnapshotInfos,
                                      boolean includeInstrumentationTables,
                                      boolean includeStagingTables,
                                      boolean includeTempTables,
                                      boolean includeTypelistTables) {
    try {
      // A fresh base context is built for each request, with the same fixed target directory as
      // downloadAWRInfo. A full AWR download and an unused-index download therefore share that
      // directory.
      AWRContextBase context = new AWRContextBase(beginSnap, endSnap, databaseSnapshotInfos, false, genTargetDirectory(), MAX_ROWS_FOR_ID_QUERIES);
      IntervalBasedOracleCluster oracleCluster =
              AWRInfoBuilder.getIntervalBasedClusterAndInstances(context, beginSnap.getId(), endSnap.getId(), null);
      // As in the full AWR path, the table and index maps are built before the directory is
      // created and before any generation step.
      context.buildTableAndIndexMaps(oracleCluster);
      // Create the directory and put some boiler plate material in there
      createDirectoriesAndFiles(context, oracleCluster);
      generateInfoForUnusedIndexes(context, includeTypelistTables, includeTempTables, includeInstrumentationTables);
      return downloadInfo(context);
    } catch (Exception e) {
      // Any exception, checked or not, has its stack trace printed and is rethrown wrapped, so
      // callers only ever see a RuntimeException from this method.
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  private void generateInfoForUnusedIndexes(AWRContextBase context,
                                            boolean includeTypelistTables,
                                            boolean includeTempTables,
                                            boolean includeInstrumentationTables) {
    // A standalone instance, built with null arguments rather than taken from the cluster built by
    // the caller. Every table and index below is registered on it, and all the analysis and
    // printing that follows uses this instance.
    OracleInstance oracleInstance = new TimeBasedOracleInstanceImpl(null, null);
    oracleInstance.initWaitClassesAndEvents(context);
    oracleInstance.copySnapshotsFromContext(context);

    // Typelist tables are kept only when includeTypelistTables is set. Other tables are dropped if
    // they are instrumentation tables without includeInstrumentationTables, or temporary tables
    // without includeTempTables.
    for (AbstractDBTable table : DatabaseDependencies.getDatabase().getDataModel().getAbstractDBTables()) {
      if (table instanceof DBTypeListTable) {
        if (!includeTypelistTables) {
          continue;
        }
      } else {
        // Assumes every AbstractDBTable that is not a DBTypeListTable is a DBTable. Any other
        // subtype would fail this cast with ClassCastException.
        DBTable dbTable = (DBTable) table;
        if ((dbTable.isInstrumentationTable() && !includeInstrumentationTables) ||
                (dbTable.isTemporary() && !includeTempTables)) {
          continue;
        }
      }
      OracleTable oracleTable = oracleInstance.getTable(table.getName());
      for (DBColumnBasedIndex index : table.getColumnBasedIndexes()) {
        // Forces an entry for every column-based index and, below, the primary key index. Indexes
        // that no query touched still exist on the instance when analyzeIndexUsage runs.
        oracleTable.getIndexOrForceCreation(index.getName());
      }
      DBPrimaryKey primaryKey = table.getPrimaryKey();
      if (primaryKey != null) {
        oracleTable.getIndexOrForceCreation(primaryKey.getIndexName());
      }
    }
    // The object map is built only after all index entries exist. Analysis then precedes every
    // print call, and all of them read the same instance.
    AWRInfoBuilder.buildObjectIDToTypeAndNameMap(context);
    AWRAccessPathAnalysisBuilder.analyzeIndexUsage(context, oracleInstance);
    AWRAccessPathAnalysisPrinter.printUnusedIndexInfo(this, context, oracleInstance);

    AWRAccessPathAnalysisPrinter.printTablePages(context, this, oracleInstance);

    AWRAccessPathAnalysisPrinter.printQueryPages(context, this, oracleInstance);

    try {
      // Only this printer declares IOException here. It is wrapped so that the other print calls,
      // which declare no checked exception, need no handling.
      AWRAccessPathAnalysisPrinter.printOtherXML(context, oracleInstance, oracleInstance.getDetailsDirWithinSameInstance());
    } catch (IOException ioe) {
      throw new RuntimeException("Unable to write other_xml from AWR", ioe);
    }

    AWRAccessPathAnalysisPrinter.printActionPages(context, oracleInstance);

    AWRAccessPathAnalysisPrinter.printParametersAndInstrumentationQueries(this, context, oracleInstance);
    AWRAccessPathAnalysisPrinter.printSnapshotPages(context, this, oracleInstance);
    // The interval index page is written last, after every other page for this instance.
    AWRAccessPathAnalysisPrinter.printIndexHTMLForInterval(context, oracleInstance);
  }

  @Override
  public void deleteAWRInfo(int beginSnap, int endSnap) {
    // The directory path is the same fixed path for any snapshot pair, so this removes whatever
    // output is currently there. Only the zip name below depends on beginSnap and endSnap.
    String targetDirectory = genTargetDirectory();
    // This context is built only so that genZipFilePath can read the begin and end snapshot ids
    // from it.
    OracleInstrumentationContextBase context = new OracleInstrumentationContextBase(beginSnap, endSnap, false, targetDirectory, MAX_ROWS_FOR_ID_QUERIES);
    FileUtil.deleteDirectoryRecursively(new File(targetDirectory));
    String zipFile = genZipFilePath(context);
    File file = new File(zipFile);
    // The boolean result of delete is ignored, so a missing zip file is not treated as an error.
    file.delete();
  }

  @Override
  public String getFunctionalityName() {
    return "AWR";
  }

  @Override
  public String getSnapshotIdentificationQuery() {
    // Lists snapshots for this instance only, newest startup first and, within a startup, latest
    // end first. The EXISTS clause ties each snapshot's dbid, instance number and startup time to
    // an instance row whose lower-cased name equals the lower-cased sid. Doubling quotes keeps a
    // name such as O'DB inside the literal as o''db.
    return "SELECT s.snap_id, BEGIN_INTERVAL_TIME, END_INTERVAL_TIME, '', s.startup_time" +
            " FROM DBA_HIST_SNAPSHOT s" +
            " WHERE EXISTS" +
            " (SELECT * FROM dba_hist_database_instance d WHERE s.dbid = d.dbid AND s.instance_number = d.instance_number AND s.startup_time = d.startup_time AND LOWER(d.instance_name) = '" + _sid.toLowerCase().replace("'", "''") + "')" +
            " order by s.startup_time desc, s.END_INTERVAL_TIME desc";
  }

  @Override
  public Integer getLastSnapshotIdBeforeStart(Date startTime) {
    DictionaryQueryBuilder queryBuilder = new DictionaryQueryBuilder();
    // The sid is embedded as a literal with quotes doubled, while startTime is added as a bind
    // variable rather than as text.
    queryBuilder.append("SELECT MAX(s.snap_id)" +
                    " FROM DBA_HIST_SNAPSHOT s" +
                    " WHERE EXISTS" +
                    " (SELECT * FROM dba_hist_database_instance d WHERE s.dbid = d.dbid AND s.instance_number = d.instance_number AND s.startup_time = d.startup_time AND LOWER(d.instance_name) = '")
            .append(_sid.toLowerCase().replace("'", "''"))
            .append("') AND END_INTERVAL_TIME < ")
            .appendAsBindVariable(startTime);
    SimpleIntHandler resultSetHandler = new SimpleIntHandler();
    DatabaseDependencies.getDatabaseAccessor().readDictionary(queryBuilder, resultSetHandler);
    // MAX over zero qualifying rows yields a single SQL NULL, so a time earlier than every
    // snapshot end produces no id.
    return resultSetHandler.getAtMostOneObject();
  }

  private void generateInfoNotDependentOnVDollarTables(AWRContext context, IntervalBasedOracleCluster oracleCluster) {

    // Forces index entries on every instance for every table the context knows about. This relies
    // on buildTableAndIndexMaps having put a set under every table name, since a missing entry
    // would make indexNames null.
    for (OracleInstance instance : oracleCluster.getAllOracleInstances()) {
      for (String tableName : context.getAllTableNames()) {
        OracleTable table = instance.getTable(tableName);
        Set<String> indexNames = context.getTableNameToIndexNamesMap().get(tableName);
        for (String indexName : indexNames) {
          table.getIndexOrForceCreation(indexName);
        }
      }
    }
    // The object id map is built after the index entries exist. The SQL text cached next is then
    // available to the plan and ASH steps that follow.
    AWRInfoBuilder.buildObjectIDToTypeAndNameMap(context);
    AWRInfoBuilder.getMaxNumCPUsForInterval(context, oracleCluster);
    // Get the SQL for all queries in the Interval, so it is cached.
    AWRInfoBuilder.getAllSQLTextWithinInterval(context, oracleCluster);
    AWRInfoBuilder.getAWRQueryPlansForInterval(context, oracleCluster);
    // On-disk SQL monitor capture runs only when the context flag asks for it.
    if (context.isProbeOnDiskSQLMonitor())
      AWRInfoBuilder.captureOnDiskInfoFromSQLMonitor(context, oracleCluster);

    AWRInfoBuilder.captureSQLPlanDirectives(context, oracleCluster);

    // This has to be done after query plans are captured
    AWRInfoBuilder.getQueryHistogramsFromASH(context, oracleCluster);
    // The select list for on-disk ASH event queries is prepared before the summary step that
    // follows, which reads ASH events for query executions.
    AWRInfoBuilder.buildSelectListForOnDiskASHEventQueries(context);
    AWRInfoBuilder.getSummaryOfASHEventsForQueryExecutionsInMultipleSamples(context, oracleCluster);

    // This has to be done after query plans are captured everything that is within the interval
    if (context.getSearchForQueriesWithMultiplePlans()) {
      AWRInfoBuilder.getAWRQueryPlansOutsideOfInterval(context, oracleCluster);
    }

    if (context.isCapturePeakedBindVariablesFromAWR()) {
      // Peeked bind variable plans are read only for the first instance of the cluster, not for
      // each instance.
      AWRInfoBuilder.getPeekedBindVariablesPlansFromAWR(context, oracleCluster.getFirstOracleInstance());
    }
    // Gets all the tables and indexes that are referenced during the current interval
    AWRInfoBuilder.getAllAccessedTablesAndIndexesWithinInterval(context, oracleCluster);
    AWRInfoBuilder.getAllOutlinesForSQLInInterval(context, oracleCluster);

    // Action resource usage, estimated DB time by SQL id and action, and bind variables are
    // gathered after the accessed tables and indexes for the interval are known.
    AWRInfoBuilder.getResourceUsageInfoForActions(context, oracleCluster);
    AWRInfoBuilder.getEstimatedDBTimeBySQLIDActionWaitEventAndObjectForIO(context, oracleCluster);
    AWRInfoBuilder.getAllSQLBindVariablesWithinInterval(context, oracleCluster);

    // Get all the on disk events in the interval
    processAllOnDiskASHEventsAndWriteToCSVFile(context, oracleCluster);

    // Get the overall resource usage and limit numbers for the instances
    AWRInfoBuilder.getAWRResourceUsageAndLimit(context, oracleCluster);
    // Queries with multiple plans are searched again here, after the out-of-interval plans were
    // fetched earlier under the same flag.
    if (context.getSearchForQueriesWithMultiplePlans()) {
      AWRInfoBuilder.getAllQueriesWithMultiplePlans(context, oracleCluster);
    }

    // The two snapshot-difference searches each run only when their own context flag is set.
    if (context.isSearchForQueriesInBeginButNotEndSnapshot()) {
      AWRInfoBuilder.getAllSQLInBeginButNotEndSnapshot(context, oracleCluster);
    }

    if (context.isSearchForQueriesNewToEndSnapshot()) {
      AWRInfoBuilder.getAllSQLNewToEndSnapshot(context, oracleCluster);
    }

    // The remaining I/O, optimizer, hint and DBA_HIST statistics are gathered on every run, with
    // no flag.
    AWRInfoBuilder.getIOStatisticsFromAWR(context, oracleCluster);

    AWRInfoBuilder.getAWROptimizerInfo(context, oracleCluster);
    AWRInfoBuilder.getAvailableSQLHints(context, oracleCluster);
    AWRInfoBuilder.getStatisticsFromDbaHistMemoryOps(context, oracleCluster);
    AWRInfoBuilder.getStatisticsFromDbaHistSysstat(context, oracleCluster);
    AWRInfoBuilder.getStatisticsFromDbaHistWaitstat(context, oracleCluster);
    AWRInfoBuilder.getStatisticsFromDbaHistSysTimeModel(context, oracleCluster);
    AWRInfoBuilder.getStatisticsFromDbaHistSqlSummary(context, oracleCluster);
  }

  private void generateInfoDependentOnVDollarTables(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    for (OracleInstance oracleInstance : oracleCluster.getAllOracleInstances()) {
      // Hot objects are aggregated per instance before the cluster-wide plan sharing and
      // aggregated query steps below.
      oracleInstance.aggregateHotObjects(context);
    }

    // Can only be done after all query plans are ready
    AWRInfoBuilder.getQueryPlansSharedByMultipleQueries(oracleCluster);
    AWRInfoBuilder.generateAggregatedQueries(oracleCluster);
    AWRInfoBuilder.addQueryTypeResultsToQueries(context, oracleCluster);

    // The cast relies on isRACCluster returning true only for a RACIntervalBasedOracleCluster. The
    // cluster is passed both as receiver and as argument to the cross-instance calls.
    if (oracleCluster.isRACCluster()) {
      RACIntervalBasedOracleCluster racCluster = (RACIntervalBasedOracleCluster) oracleCluster;
      racCluster.buildCrossInstanceObjects(context, racCluster);
      racCluster.addQueryTypeResultsToQueries(context, racCluster);
    }
  }

  private void processAllOnDiskASHEventsAndWriteToCSVFile(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    try {
      // An IOException while writing the CSV aborts the run as a RuntimeException. DB time is set
      // for all queries only after the CSV has been written successfully.
      AWRInfoPrinter.printAllOnDiskASHEventsToCSVFile(this, context, oracleCluster);
    } catch (IOException e) {
      throw new RuntimeException("Unable to get or print all ASH events", e);
    }

    AWRInfoBuilder.setDBTimeForAllQueries(context, oracleCluster);
  }

  /**
   * Print the data requested
   */
  private void printInfo(AWRContext context,
                         IntervalBasedOracleCluster oracleCluster) {
    // Writes each instance's pages in turn. Every step that can throw IOException is wrapped in a
    // RuntimeException naming that step, so the first failure stops all remaining pages and the
    // zip.
    for (OracleInstance oracleInstance : oracleCluster.getAllOracleInstances()) {
      // V$-based plan and I/O pages are written only when GV$ probing is on. The false flag passed
      // to printIOStatistics marks the V$ source, and the later AWR call passes true.
      if (context.isProbeGV$Tables()) {
        try {
          AWRInfoQueryPlanPrinter.printDetailedRowSourcePlansFromVDollarTables(this, context, oracleInstance);
          List<IOStatisticsBySegment> objectIOStatistics = oracleInstance.getV$ObjectIOStatistics();
          List<IOStatisticsByTablespaceAndTable> tableAndTableSpaceIOStatistics =
                  oracleInstance.getV$TableAndTableSpaceIOStatistics();
          List<IOStatisticsByTable> tableIOStatistics = oracleInstance.getV$TableIOStatistics();
          AWRInfoPrinterBase.printIOStatistics(context, this, false, oracleInstance,
                  objectIOStatistics, tableAndTableSpaceIOStatistics, tableIOStatistics, oracleInstance.getAllReferencedTableNames(),
                  context.getTargetDirectory() + File.separator + oracleInstance.getTablesDirectory());
        } catch (IOException ioe) {
          throw new RuntimeException("Unable to write details from V$ tables", ioe);
        }
      }

      try {
        AWRInfoQueryPlanPrinter.printRowSourcePlans(context, RowSourcePlanType.PEEKED_BINDS_AWR, oracleInstance);
      } catch (IOException ioe) {
        throw new RuntimeException("Unable to write peeked bind variables from AWR tables", ioe);
      }

      try {
        AWRInfoPrinterBase.printOtherXML(context, oracleInstance, oracleInstance.getDetailsDir());
      } catch (IOException ioe) {
        throw new RuntimeException("Unable to write other_xml from AWR", ioe);
      }
      
      try {
        printSummaryPagesForTablesAndIndexesAccessedByQueries(context, oracleInstance);
      } catch (IOException e) {
        throw new RuntimeException("Unable to print pages for query plans by tables and indexes", e);
      }

      try {
        AWRInfoQueryPrinter.printSummaryPagesForQueries(context, oracleInstance, this);
        AWRInfoQueryPrinter.printAllIndividualQueryPages(context, oracleInstance, this);
      } catch (IOException e) {
        throw new RuntimeException("Unable to print pages for queries", e);
      }

      // Called outside any try block because it declares no IOException.
      AWRInfoQueryPrinter.printQueriesInOnlyOneSnapshotOfInterval(context, this, oracleInstance.asIntervalBasedInstance());

      try {
        AWRInfoPrinter.printResourceUsageByAction(context, this, oracleInstance);
      } catch (IOException e) {
        throw new RuntimeException("Unable to print resource usage by action", e);
      }

      try {
        AWRInfoPersistedTablePrinter.printTablePages(context, this, oracleInstance, oracleCluster);
      } catch (IOException ioe) {
        throw new RuntimeException("Unable to print pages for tables", ioe);
      }

      try {
        List<IOStatisticsBySegment> objectIOStatistics = oracleInstance.getAwrObjectIOStatistics();
        List<IOStatisticsByTablespaceAndTable> tableAndTableSpaceIOStatistics =
                oracleInstance.getAwrTableAndTableSpaceIOStatistics();
        List<IOStatisticsByTable> tableIOStatistics = oracleInstance.getAwrTableIOStatistics();
        AWRInfoPrinterBase.printIOStatistics(context, this, true, oracleInstance,
                objectIOStatistics, tableAndTableSpaceIOStatistics, tableIOStatistics, oracleInstance.getAllReferencedTableNames(),
                context.getTargetDirectory() + File.separator + oracleInstance.getTablesDirectory());
      } catch (IOException e) {
        throw new RuntimeException("Unable to print i/o statistics", e);
      }

      try {
        AWRInfoQueryPrinter.printForceMatchingSignatureGroups(this, context, oracleInstance);
      } catch (IOException e) {
        throw new RuntimeException("Unable to print info about force matching signature groups", e);
      }

      try {
        AWRInfoQueryPrinter.printQueriesMatchingOnFullOrFilteredTokenSets(this, context, oracleInstance);
      } catch (IOException e) {
        throw new RuntimeException("Unable to print info about potentially redundant queries", e);
      }

      try {
        AWRInfoQueryPrinter.printQueryPlansSharedByMultipleQueries(this, context, oracleInstance);
      } catch (IOException e) {
        throw new RuntimeException("Unable to print info about query plans shared by multiple queries", e);
      }

      try {
        // Wait class, event and summary pages are written only when at least one ASH wait class
        // was found for the instance.
        if (oracleInstance.getFoundASHWaitClasses().size() > 0) {
          AWRInfoPrinter.printIndividualWaitClassAndEventsPages(context, this, oracleInstance);
          AWRInfoPrinter.printWaitEventSummary(this, context, oracleInstance);
        }
      } catch (IOException e) {
        throw new RuntimeException("Unable to print wait event summary", e);
      }

      try {
        AWRInfoPrinter.printInstanceResourceUsage(context, this, oracleInstance.asIntervalBasedInstance());
      } catch (IOException e) {
        throw new RuntimeException("Unable to print instance resource usage summary", e);
      }

      try {
        AWRInfoPrinter.printBeanAnalysis(this, context, oracleInstance.asIntervalBasedInstance());
      } catch (IOException e) {
        throw new RuntimeException("Unable to print bean analysis", e);
      }

      AWRInfoPrinter.printSnapshotPages(context, this, oracleInstance);

      // The per-instance script is the AWR script followed by the ADDM script, written to the
      // instance's SQL scripts directory. Building each script also registers that report's link
      // on the instance.
      AWRInfoPrinter.writeFile(context.getTargetDirectory() + File.separator + oracleInstance.getSQLScriptsDirectory() +
              File.separator + ORACLE_SCRIPTS_SQL, getAWRReportSQLScriptForInstance(context, oracleCluster, oracleInstance.asIntervalBasedInstance()) +
              getADDMReportSQLScriptForInstance(context, oracleCluster, oracleInstance.asIntervalBasedInstance()));
      // Fetches the HTML AWR report from the database into the instance's file. Any failure is
      // recorded on the context instead of being thrown.
      getAWRReportForInstance(context, oracleCluster, oracleInstance.asIntervalBasedInstance());
    }
    // Cluster-wide concurrency pages use the same context flags that decided, in downloadAWRInfo,
    // whether their data was gathered.
    if (context.isConcurrentMessagingAnalysis()) {
      try {
        AWRInfoPrinter.printConcurrentMessagingAnalysis(this, context, oracleCluster);
      } catch (IOException e) {
        throw new RuntimeException("Unable to print concurrent messaging", e);
      }
    }
    if (context.isConcurrentBatchProcessAndWorkerAnalysis()) {
      try {
        AWRInfoPrinter.printConcurrentBatchProcessHistory(this, context, oracleCluster);
      } catch (IOException e) {
        throw new RuntimeException("Unable to print concurrent batch process history", e);
      }

      try {
        AWRInfoPrinter.printConcurrentWorkerAnalyses(this, context, oracleCluster);
      } catch (IOException e) {
        throw new RuntimeException("Unable to print concurrent worker analysis", e);
      }
    }

    if (context.isConcurrentHistoryAnalysis()) {
      try {
        AWRInfoPrinter.printConcurrentHistoryAnalyses(this, context, oracleCluster);
      } catch (IOException e) {
        throw new RuntimeException("Unable to print concurrent history analysis", e);
      }
    }

    // Version, optimizer environment, SQL hints, database parameters and table info pages are
    // written for the whole cluster on every run.
    try {
      AWRInfoPrinter.printVersionInformation(this, context, oracleCluster);
    } catch (IOException e) {
      throw new RuntimeException("Unable to print version information", e);
    }

    try {
      AWRInfoPrinter.printOptimizerSessionEnvironment(this, context, oracleCluster);
    } catch (IOException e) {
      throw new RuntimeException("Unable to print optimizer setting information", e);
    }

    try {
      AWRInfoPrinter.printAvailableSQLHits(this, context, oracleCluster);
    } catch (IOException e) {
      throw new RuntimeException("Unable to print available SQL Hints", e);
    }

    try {
      AWRInfoPrinter.printDatabaseParametersForInstance(this, context, oracleCluster);
    } catch (IOException e) {
      throw new RuntimeException("Unable to print database parameters", e);
    }

    try {
      AWRInfoPrinter.printDatabaseTableInfoInstance(this, context, oracleCluster);
    } catch (IOException e) {
      throw new RuntimeException("Unable to print database table info", e);
    }

    // Print all cluster queries
    if (oracleCluster.isRACCluster()) {
      RACIntervalBasedOracleCluster racCluster = (RACIntervalBasedOracleCluster) oracleCluster;
      // RAC V$ I/O pages use the false flag. The AWR pages further down pass true and are written
      // whether or not GV$ probing is on.
      if (context.isProbeGV$Tables()) {
        try {
          Collection<IOStatisticsBySegment> objectIOStatistics = racCluster.getObjectIOStatistics(false);
          Collection<IOStatisticsByTablespaceAndTable> tableAndTableSpaceIOStatistics =
                  racCluster.getTableAndTableSpaceIOStatistics(false);
          Collection<IOStatisticsByTable> tableIOStatistics = racCluster.getTableIOStatistics(false);
          AWRInfoPrinterBase.printIOStatistics(context, this, false, racCluster,
                  objectIOStatistics, tableAndTableSpaceIOStatistics, tableIOStatistics, racCluster.getAllReferencedTableNames(),
                  context.getTargetDirectory() + File.separator + racCluster.getTablesDir());
        } catch (IOException ioe) {
          throw new RuntimeException("Unable to write details from V$ tables", ioe);      
        }
      }

      try {
        AWRInfoRACClusterPrinter.printSummaryPagesForClusterQueries(context, racCluster, this);
        AWRInfoRACClusterPrinter.printAllIndividualQueryPagesForCluster(context, racCluster, this);
        AWRInfoRACClusterPrinter.printBeanAnalysis(this, context, racCluster);
      } catch (IOException e) {
        throw new RuntimeException("Unable to print oracle cluster queries", e);
      }

      try {
        AWRInfoRACClusterPrinter.printSummaryAndIndividualPagesForActions(context, racCluster, this);
      } catch (IOException e) {
        throw new RuntimeException("Unable to print oracle cluster actions", e);
      }

      try {
        AWRInfoRACClusterPrinter.printTablePages(context, racCluster, this);
      } catch (IOException e) {
        throw new RuntimeException("Unable to print oracle cluster actions", e);
      }

      try {
        AWRInfoRACClusterPrinter.printClusterResourceUsageByInstance(context, racCluster, this);
      } catch (IOException e) {
        throw new RuntimeException("Unable to print oracle cluster actions", e);
      }

      try {
        AWRInfoRACClusterPrinter.printSummaryPagesForSnapshots(context, racCluster, this);
      } catch (IOException e) {
        throw new RuntimeException("Unable to print oracle cluster snapshot summaries", e);
      }

      try {
        // Print table references by all instances within the cluster
        Collection<IOStatisticsBySegment> objectIOStatistics = racCluster.getObjectIOStatistics(true);
        Collection<IOStatisticsByTablespaceAndTable> tableAndTableSpaceIOStatistics =
                racCluster.getTableAndTableSpaceIOStatistics(true);
        Collection<IOStatisticsByTable> tableIOStatistics = racCluster.getTableIOStatistics(true);
        AWRInfoPrinterBase.printIOStatistics(context, this, true/*yes from AWR data*/, racCluster,
                objectIOStatistics, tableAndTableSpaceIOStatistics, tableIOStatistics, racCluster.getAllReferencedTableNames(),
                context.getTargetDirectory() + File.separator + racCluster.getTablesDir());
      } catch (IOException e) {
        throw new RuntimeException("Unable to print i/o statistics", e);
      }

      try {
        AWRInfoRACClusterPrinter.printWaitEventSummary(this, context, racCluster);
      } catch (IOException e) {
        throw new RuntimeException("Unable to print oracle cluster ASH analysis", e);
      }

      // The RAC cluster writes its own oraclescripts.sql into the cluster scripts directory, built
      // by the cluster rather than by the per-instance methods here.
      AWRInfoRACClusterPrinter.addLinkToAWRRACReport(context, racCluster);
      AWRInfoPrinter.writeFile(context.getTargetDirectory() + File.separator + racCluster.getSQLScriptsDirectory() +
              File.separator + ORACLE_SCRIPTS_SQL, racCluster.getSQLScriptForCluster(context));
    }

    try {
      AWRInfoPrinter.printParametersAndInstrumentationQueries(this, context, oracleCluster);
    } catch (IOException e) {
      throw new RuntimeException("Unable to print instrumentation queries", e);
    }

    // The interval index page is written last, after every link registration made earlier in this
    // method and in the script builders.
    AWRInfoPrinter.printIndexHTMLForInterval(context, oracleCluster);
  }

  private void printSummaryPagesForTablesAndIndexesAccessedByQueries(AWRContext context, OracleInstance oracleInstance) throws IOException {
    // Writes allIndexes.html (true) and trackedIndexes.html (false), then allTables.html.
    printSummaryPageForIndexesAccessedByQueries(context, oracleInstance, true);
    printSummaryPageForIndexesAccessedByQueries(context, oracleInstance, false);
    printSummaryPageForTablesAccessedByQueries(context, oracleInstance);
    
  }
  private void printSummaryPageForTablesAccessedByQueries(AWRContext context, OracleInstance oracleInstance) throws IOException {
    // The file goes under targetDirectory/detailsDir, while the registered link uses
    // getDetailsDirWithinSameInstance joined with "/", since links are resolved from within the
    // instance pages.
    CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + oracleInstance.getDetailsDir() + File.separator + ALL_TABLES_HTML)));
    try {
      oracleInstance.addLinkToPage(InstrumentationCategory.QUERY_PLAN_CATEGORY,
              new NameValuePair<>("Query plans for all tables", oracleInstance.getDetailsDirWithinSameInstance() + "/" + ALL_TABLES_HTML));
      // Covers every DBTable in the data model, not only tables a query touched. Tables without
      // queries get rows with empty plan columns.
      DBTable[] dbTables = DatabaseDependencies.getDatabase().getDataModel().getDBTables();
      String title = "All Tables";
      HTMLSupport.writeHTMLHeader(outputFileWriter, null, "AWR Report " + title, true, null);
      new HTMLContentPrinter(title).withTag("H3").print(outputFileWriter);

      String[] columnTitles = {"Table Name", "Indexes", "Query Plans (table only)", "Query Plans (table and index)", "Query plans (indexes only)"};
      outputFileWriter.println("<table class=\"sortable\" id=\"" + title + "\" border=\"5\"><tr>");
      for (String columnTitle : columnTitles) {
        outputFileWriter.print("<td><strong>" + columnTitle + "</strong></td>");
      }
      outputFileWriter.println("\n</tr>");

      for (DBTable dbTable : dbTables) {
        OracleTable oracleTable = oracleInstance.getTable(dbTable.getName());
        Set<OracleQuery> queriesAccessingTable = oracleTable.getAccessingQueries();
        Set<String> tablePlanSet = new HashSet<String>();
        Set<String> indexPlanSet = new HashSet<String>();
        for (OracleQuery oracleQuery : queriesAccessingTable) {
          // The table set holds SQL ids of queries that access the table. The index set is the
          // union of the SQL ids accessing any of its indexes.
          tablePlanSet.add(oracleQuery.getSQLID());
        }
        for (OraclePersistedIndex oracleIndex : oracleTable.getIndexes()) {
          indexPlanSet.addAll(oracleIndex.getAccessingSQLIDs());
        }
        StringBuilder indexSB = new StringBuilder();
        // Looks up the schema table by upper-cased name. It must exist in the context's schema,
        // since the result is dereferenced without a null check.
        TableSchema tableSchema = context.getDatabaseSchema().getTable(dbTable.getName().toUpperCase());
        PrimaryKeyConstraintSchema primaryKeyConstraintSchema = tableSchema.getPrimaryKeyConstraintSchema();
        if (primaryKeyConstraintSchema != null) {
          // The primary key index name is followed directly by its key column string. Each
          // column-based index is appended after it with a ", " separator, the separator being
          // skipped only when nothing was written yet.
          indexSB.append(primaryKeyConstraintSchema.getIndexName()).append(primaryKeyConstraintSchema.getKeyColumnDisplayString());
        }
        for (ColumnBasedIndexSchema cbis : tableSchema.getColumnBasedIndexes()) {
          if (indexSB.length() > 0) {
            indexSB.append(", ");
          }
          indexSB.append(cbis.getName());
          indexSB.append(cbis.getKeyColumnDisplayString());
        }
        // Example: table ids {a,b,c} and index ids {b,d} give table-only {a,c}, table-and-index
        // {b} and index-only {d}. Copies are made first so the two source sets stay intact for the
        // other columns.
        Set<String> tableOnlyPlanSet = new HashSet<String>(tablePlanSet);
        tableOnlyPlanSet.removeAll(indexPlanSet);
        Set<String> indexOnlyPlanSet = new HashSet<String>(indexPlanSet);
        indexOnlyPlanSet.removeAll(tablePlanSet);
        Set<String> tableAndIndexPlanSet = new HashSet<String>(tablePlanSet);
        tableAndIndexPlanSet.retainAll(indexPlanSet);
        HTMLCell[] cells = { new HTMLCell(this, dbTable.getName(), dbTable.getName(),
                oracleInstance.getLinkToIndividualTablePageWithinSameInstance(), true),
                new HTMLCell(this, indexSB.toString(), null, null, true),
                new HTMLCell(this, tableOnlyPlanSet, null, oracleInstance.getLinkToCollectionOfQueryPagesWithinSameInstance(), true),
                new HTMLCell(this, tableAndIndexPlanSet, null, oracleInstance.getLinkToCollectionOfQueryPagesWithinSameInstance(), true),
                new HTMLCell(this, indexOnlyPlanSet, null, oracleInstance.getLinkToCollectionOfQueryPagesWithinSameInstance(), true)};
        AWRInfoPrinter.displayHTMLCells(cells, outputFileWriter, true);
      }
      outputFileWriter.println("</table>");

      outputFileWriter.println("</body>\n</html>");
    } finally {
      // Flush and close run in finally, so the file is released even when writing a row throws.
      outputFileWriter.flush();
      outputFileWriter.close();
    }
  }

  private void printSummaryPageForIndexesAccessedByQueries(AWRContext context, OracleInstance oracleInstance, boolean printAllIndexes) throws IOException {
    // The flag selects the file name, the link text and the page title together, so the two pages
    // never overwrite each other.
    String fileName = printAllIndexes ? ALL_INDEXES_HTML : TRACKED_INDEXES_HTML;
    String linkDisplay = "Query plans for " + (printAllIndexes ? "all indexes" : "tracked indexes");
    CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + oracleInstance.getDetailsDir() + File.separator + fileName)));
    oracleInstance.addLinkToPage(InstrumentationCategory.QUERY_PLAN_CATEGORY,
            new NameValuePair<>(linkDisplay, oracleInstance.getDetailsDirWithinSameInstance() + "/" + fileName));
    try {
      DBTable[] dbTables = DatabaseDependencies.getDatabase().getDataModel().getDBTables();
      String title = printAllIndexes ? "All Indexes" : "Tracked Indexes";
      HTMLSupport.writeHTMLHeader(outputFileWriter, null, "AWR Report " + title, true, null);
      new HTMLContentPrinter(title).withTag("H3").print(outputFileWriter);

      String[] columnTitles = {"Table Name", "Index", "Description", "Query Plans"};
      outputFileWriter.println("<table class=\"sortable\" id=\"" + title + "\" border=\"5\"><tr>");
      for (String columnTitle : columnTitles) {
        outputFileWriter.print("<td><strong>" + columnTitle + "</strong></td>");
      }
      outputFileWriter.println("\n</tr>");

      for (DBTable dbTable : dbTables) {
        OracleTable oracleTable = oracleInstance.getTable(dbTable.getName());
        List<DBColumnBasedIndex> indexes;
        // A fixed-size list view over the table's index array. It is used as is in all-indexes
        // mode and only read when filtering.
        List<DBColumnBasedIndex> allIndexes = Arrays.asList(dbTable.getColumnBasedIndexes());
        if (printAllIndexes) {
          indexes = allIndexes;
          // The primary key row appears only on the all-indexes page, and its index is displayed
          // with "(ID)" appended to its name.
          DBPrimaryKey primaryKey = dbTable.getPrimaryKey();
          if (primaryKey != null) {
            OracleIndex oracleIndex = oracleTable.getIndexOrForceCreation(primaryKey.getIndexName());
            oracleIndex.getAccessingSQLIDs();
            List<String> queryPlans = oracleIndex.getAccessingSQLIDs();
            HTMLCell[] cells = { new HTMLCell(this, dbTable.getName(), null,
                    oracleInstance.getLinkToIndividualTablePageWithinSameInstance(), true),
                    new HTMLCell(this, primaryKey.getIndexName() + "(ID)", primaryKey.getIndexName(), null, true),
                    new HTMLCell(this, "Primary key on " + dbTable.getName(), null, null, true),
                    new HTMLCell(this, queryPlans, null, oracleInstance.getLinkToCollectionOfQueryPagesWithinSameInstance(), true)};
            AWRInfoPrinter.displayHTMLCells(cells, outputFileWriter, true);
          }
        } else {
          // The tracked page keeps only indexes whose isTrackUsage is true. Primary keys never
          // appear on it.
          indexes = new ArrayList<DBColumnBasedIndex>();
          for (DBColumnBasedIndex index : allIndexes) {
            if (index.isTrackUsage()) {
              indexes.add(index);
            }
          }
        }
        for (DBColumnBasedIndex index : indexes) {
          // Forcing creation gives even an index with no recorded queries an entry, so it is
          // listed with an empty query plan column.
          OracleIndex oracleIndex = oracleTable.getIndexOrForceCreation(index.getName());
          List<String> queryPlans = oracleIndex.getAccessingSQLIDs();
          String description = index.getFullDescription();
          HTMLCell[] cells = { new HTMLCell(this, dbTable.getName(), null,
                  oracleInstance.getLinkToIndividualTablePageWithinSameInstance(), true),
                  new HTMLCell(this, index.getName() + index.getKeyColumnDisplayString(), index.getName(), null, true),
                  new HTMLCell(this, description, null, null, true),
                  new HTMLCell(this, queryPlans, null, oracleInstance.getLinkToCollectionOfQueryPagesWithinSameInstance(), true)};
          AWRInfoPrinter.displayHTMLCells(cells, outputFileWriter, true);

        }
      }
      outputFileWriter.println("</table>");

      outputFileWriter.println("</body>\n</html>");
    } finally {
      outputFileWriter.flush();
      outputFileWriter.close();
    }
  }

  private File downloadInfo(OracleInstrumentationContextBase context)  {

    PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("genZipFilePath");
    String zipFile = genZipFilePath(context);
    PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("zipDirectory");
    String targetDirectory = context.getTargetDirectory();
    // The directory is zipped and then deleted. The returned File may not exist; its existence is
    // only logged.
    ZipUtil.zipDirectory(targetDirectory, zipFile, true);
    File f = new File(zipFile);
    PLLoggerCategory.SERVER_DATABASE_PERF_REPORT.info("File " + zipFile + " exists? " + f.exists());
    deleteFiles(targetDirectory);

    return f;
  }

  private void createDirectoriesAndFiles(OracleInstrumentationContextBase context, IntervalBasedOracleCluster oracleCluster) {
    // Directories must exist before the readme and JS files are written into them.
    createDirectoryStructure(context, oracleCluster);
    oracleCluster.createReadMe(context);
    copyJSFile(context, oracleCluster);
  }

  private void getAWRReportForInstance(AWRContext context, IntervalBasedOracleCluster oracleCluster, IntervalBasedOracleInstance oracleInstance) {
    // Example: begin 120 and end 125 give awrReport_120_125.html, placed under the cluster's
    // directory prefix for this instance.
    String AWRReportNameBase = "awrReport_" + oracleCluster.getBeginSnapID() + "_" + oracleCluster.getEndSnapID() + ".html";
    String AWRReportName = oracleCluster.getDirectoryPrefix(oracleInstance) + AWRReportNameBase;
    try (CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + AWRReportName)))) {
      String sql = "SELECT output FROM TABLE (DBMS_WORKLOAD_REPOSITORY.AWR_REPORT_HTML(?, ?, ?, ?))";
      final GWJdbcType[] types = {GWJdbcType.VARCHAR};
      // The four values fill the four placeholders in order: dbid, instance number, begin
      // snapshot, end snapshot. The snapshot ids come from the instance here, while the file name
      // uses the cluster's.
      ADTValuePair dbid = new ADTValuePair(PLDataTypes.longint(), context.getDbId());
      ADTValuePair instanceNumber = new ADTValuePair(PLDataTypes.integer(), oracleInstance.getInstanceId());
      ADTValuePair beginSnap = new ADTValuePair(PLDataTypes.integer(), oracleInstance.getBeginSnapID());
      ADTValuePair endSnap = new ADTValuePair(PLDataTypes.integer(), oracleInstance.getEndSnapID());
      List<ADTValuePair> pairList = Arrays.asList(new ADTValuePair[]{dbid, instanceNumber, beginSnap, endSnap});
      final String AWR_Report = "SELECT output FROM TABLE (DBMS_WORKLOAD_REPOSITORY.AWR_REPORT_HTML(?, ?, ?, ?))";
      PreparedSelectByADTValuePairListHandler preparedStatmentHandler = new PreparedSelectByADTValuePairListHandler(AWR_Report, pairList);
      List<Object[]> objects = DatabaseDependencies.getDatabaseAccessor().read(types, preparedStatmentHandler);
      // Each returned row holds one VARCHAR column, and each is printed as one line of the HTML
      // report.
      for (Object[] object : objects) {
        outputFileWriter.println((String) object[0]);
      }
    } catch (Exception e) {
      // Any exception, including a missing execute grant on DBMS_WORKLOAD_REPOSITORY, is stored on
      // the context with the current system time. The rest of the download continues.
      String errorString = "Error " + e.getMessage() + " thrown when trying to generate Oracle AWR report.  You may not have permission GRANT EXECUTE ON DBMS_WORKLOAD_REPOSITORY TO <user>";
      context.addError(new DBMSInstrumentationError(PLDependencies.getSystemClock().getDateTime(), errorString + e.toString()));
    }
  }

  private String getAWRReportSQLScriptForInstance(AWRContext context, IntervalBasedOracleCluster oracleCluster, IntervalBasedOracleInstance oracleInstance) {
    StringBuilder strbuf = new StringBuilder();
    // Emits SQL*Plus define lines that preset the inputs of the interactive awrrpti script. "?" in
    // the @ path is SQL*Plus shorthand for the Oracle home directory.
    strbuf.append("define begin_snap = ").append(oracleCluster.getBeginSnapID()).append(";\n");
    strbuf.append("define end_snap = ").append(oracleCluster.getEndSnapID()).append(";\n");
    strbuf.append("define report_type = ").append("html").append(";\n");
    strbuf.append("define num_days = ''").append(";\n");
    strbuf.append("define inst_num = ").append(oracleInstance.getInstanceId()).append(";\n");
    strbuf.append("define dbid = ").append(context.getDbId()).append(";\n");
    strbuf.append("define report_name = ../");
    String AWRReportNameBase = "awrReport_" + oracleCluster.getBeginSnapID() + "_" + oracleCluster.getEndSnapID() + ".html";
    String AWRReportName = oracleCluster.getDirectoryPrefix(oracleInstance) + AWRReportNameBase;
    strbuf.append(AWRReportName).append(";\n");
    strbuf.append("@?/rdbms/admin/awrrpti;\n");
    // The registered link uses the base file name, while the script writes the report to the
    // prefixed path.
    oracleInstance.addLinkToPage(InstrumentationCategory.AWR_REPORTS_CATEGORY,
            new NameValuePair<>("AWR report for interval (" + oracleCluster.getBeginSnapID() + ", " + oracleCluster.getEndSnapID() + ")" +
                    " (" + context.getBeginSnap().getSnapTime() + ", " + context.getEndSnap().getSnapTime() + ")", AWRReportNameBase));
    return strbuf.toString();
  }


  private String getADDMReportSQLScriptForInstance(AWRContext context, IntervalBasedOracleCluster oracleCluster, IntervalBasedOracleInstance oracleInstance) {
    StringBuilder strbuf = new StringBuilder();
    strbuf.append("define begin_snap = ").append(oracleCluster.getBeginSnapID()).append(";\n");
    strbuf.append("define end_snap = ").append(oracleCluster.getEndSnapID()).append(";\n");
    strbuf.append("define report_type = ").append("txt").append(";\n");
    strbuf.append("define num_days = ''").append(";\n");
    strbuf.append("define inst_num = ").append(oracleInstance.getInstanceId()).append(";\n");
    strbuf.append("define dbid = ").append(context.getDbId()).append(";\n");
    strbuf.append("define report_name = ../");
    String ADDMReportNameBase = "addmReport_" + oracleCluster.getBeginSnapID() + "_" + oracleCluster.getEndSnapID() + ".txt";
    String ADDMReportName = oracleCluster.getDirectoryPrefix(oracleInstance) + ADDMReportNameBase;
    strbuf.append(ADDMReportName).append(";\n");
    strbuf.append("@?/rdbms/admin/addmrpti;\n");
    // For a non-RAC cluster the combined per-instance script ends the SQL*Plus session after the
    // ADDM report. RAC runs get a separate cluster script instead.
    if (!oracleCluster.isRACCluster()) {
      strbuf.append("exit;\n");
    }
    oracleInstance.addLinkToPage(InstrumentationCategory.AWR_REPORTS_CATEGORY,
            new NameValuePair<>("ADDM report for interval (" + oracleCluster.getBeginSnapID() + ", " + oracleCluster.getEndSnapID() + ")" +
                    " (" + context.getBeginSnap().getSnapTime() + ", " + context.getEndSnap().getSnapTime() + ")", ADDMReportNameBase));
    return strbuf.toString();
  }

  private void copyJSFile(OracleInstrumentationContextBase context, IntervalBasedOracleCluster oracleCluster) {
    try {
      // Copies the ASH workbook and sort script into the root directory, and the sort script again
      // into each of the cluster's JS directories.
      TDirectory targetTDirectory = TFileFactory.physicalDir(context.getTargetDirectory());
      ASHEventsReportUtil.copyAshXlsmFileToTarget(targetTDirectory);
      SortTableJavaScriptUtil.copyJsFileToTarget(targetTDirectory);
      for (String jsDirectoryName : oracleCluster.getJSDirectoryNames()) {
        SortTableJavaScriptUtil.copyJsFileToTarget(targetTDirectory.dir(jsDirectoryName));
      }
    } catch (TIoException e) {
      // A Cotta I/O failure is turned into a DBException that carries the failing path.
      throw new DBException(new DisplayKey("Java.Database.UnableToWriteToFile"), e.getPath().toPathString(), e.getMessage());
    }
  }

  private void createDirectoryStructure(OracleInstrumentationContextBase context, IntervalBasedOracleCluster oracleCluster) {
    // Empties or creates the target directory, then creates the cluster's subdirectories
    String targetDirectory = context.getTargetDirectory();
    File rootDirectory = new File(targetDirectory);
    // An existing directory is emptied in place. Failure to clean it is reported with the same
    // message key as failure to create it.
    if (rootDirectory.exists()) {
      try {
        FileUtils.cleanDirectory(rootDirectory);
      } catch (IOException e) {
        throw new DBException(new DisplayKey("Java.Database.UnableToCreateDir"), rootDirectory.getAbsolutePath());
      }
    }
    // After a successful clean the directory still exists and mkdirs is skipped. It is created,
    // with any missing parents, only when it was absent.
    if (!rootDirectory.exists()) {
      if (!rootDirectory.mkdirs()) {
        throw new DBException(new DisplayKey("Java.Database.UnableToCreateDir"), rootDirectory.getAbsolutePath());
      }
    }

    // Each name is created with a single-level mkdir, so a nested name needs its parent to appear
    // earlier in the list.
    for (String subdir : oracleCluster.getSubDirectoryNames()) {
      createSubDir(rootDirectory, subdir);
    }
  }

  private void deleteFiles(String targetDirectory) {
    FileUtil.deleteDirectoryRecursively(new File(targetDirectory));
  }

  private String genTargetDirectory() {
    // Example: a temp directory /tmp/ctx gives /tmp/ctx/AWRInfo, the same for every snapshot pair.
    return ServletProperties.getWebappContextTempDir().getAbsolutePath() +
            File.separator + getFunctionalityName() + "Info";
  }

  @Override
  public String getFunctionalityDirectoryName() {
    // Matches the last path segment that genTargetDirectory appends.
    return getFunctionalityName() + "Info";
  }

  private String genZipFilePath(OracleInstrumentationContextBase context) {
    // Example: snapshots 120 to 125 give AWRInfoFrom120To125.zip, placed beside the AWRInfo
    // directory in the webapp temp directory.
    return ServletProperties.getWebappContextTempDir().getAbsolutePath() +
            File.separator + getFunctionalityName() +
            "InfoFrom" + Integer.toString(context.getBeginSnapID()) +
            "To" + Integer.toString(context.getEndSnapID()) +
            ".zip";
  }

  private void createSubDir(File rootDirectory, String subdir) {
    File subdirFile = new File(rootDirectory, subdir);
    if (!subdirFile.exists()) {
      // Creates only one level, and fails with a DBException if the parent is missing or creation
      // is refused.
      if (!subdirFile.mkdir()) {
        throw new DBException(new DisplayKey("Java.Database.UnableToCreateDir"), subdirFile.getAbsolutePath());
      }
    }
  }

}
