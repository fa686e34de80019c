/*
 * Turns the Oracle workload history kept for one database instance into a zipped folder of HTML
 * pages and SQL*Plus scripts for a chosen pair of snapshots. A download first builds an
 * interval-based cluster model from the history tables, and optionally from the live GV$ views. It
 * then syncs the data model's index names to the names on disk, fills the context's table and
 * index maps, recreates the output folder and runs the AWRInfoBuilder steps. Next it has
 * AWRInfoPrinter write the pages and writes the per-instance scripts, and finally zips the folder.
 * All results go to one fixed temp directory per functionality name. Each run therefore wipes and
 * rebuilds the previous run's output, while the zip, named by its snapshot range, sits beside that
 * directory.
 */
package com.elnovio.pl.system.database.awr;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DBPrimaryKey;
import com.elnovio.pl.system.database.datamodel.DBStagingTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.datamodel.PrimaryKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryResultColumnMetadata;
import com.elnovio.pl.system.database.dbmsinstrumentation.HTMLCell;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.dbmsinstrumentation.LinkToCollectionOfValuesCellDisplay;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleCommonInstrumentationSupport;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleInstrumentationContextBase;
import com.elnovio.pl.system.database.html.DatabaseHTMLSupport;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHQueryExecutionHistogram;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHQueryExecutionSampleSummary;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleAction;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleIndex;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OraclePersistedIndex;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleTable;
import com.elnovio.pl.system.database.oracleinstrumentation.RACIntervalBasedOracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.RowSourcePlanType;
import com.elnovio.pl.system.exception.DBException;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.pl.web.util.report.HTMLContentPrinter;
import com.elnovio.util.FileUtil;
import com.elnovio.util.ServletProperties;

import gw.api.database.DatabaseSnapshotInfo;
import gw.datatype.JdbcType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TFileFactory;
import net.sf.cotta.TIoException;

import org.apache.commons.io.FileUtils;

public class OracleAWRSupport implements DBAWRSupport, OracleCommonInstrumentationSupport {
  private static final String ALL_INDEXES_HTML = "allIndexes.html";
  private static final String ALL_TABLES_HTML = "allTables.html";
  private static final String TRACKED_INDEXES_HTML = "trackedIndexes.html";
  private static final String READ_ME_TXT = "readme.txt";
  private static final String ORACLE_SCRIPTS_SQL = "oraclescripts.sql";
  public static final String AGGREGATED_ASH_EVENTS_FOR_QUERIES = "aggregatedASHeventsforqueries.sql";
  public static final String ALL_CONCURRENT_ON_DISK_ASH_EVENTS_FOR_MAX_QUERIES = "allconcurrentondiskASHeventsformaxqueries.sql";
  public static final String ALL_ON_DISK_ASH_EVENTS_FOR_ALL_QUERIES = "allondiskASHeventsforallqueries.sql";
  public static final String ASH_EVENTS_FOR_MULTIPLE_SAMPLE_EXECUTIONS_SQL = "executionswithmultipleASHsamples.sql";
  /**
   * Holds the names of the generated script and readme files. getFileNamesToDelete hands out this
   * array itself, not a copy, so a caller that changes an element changes it for every later
   * caller.
   */
  private static final String[] FILES_TO_DELETE = new String[]{ORACLE_SCRIPTS_SQL, READ_ME_TXT, ASH_EVENTS_FOR_MULTIPLE_SAMPLE_EXECUTIONS_SQL, ALL_ON_DISK_ASH_EVENTS_FOR_ALL_QUERIES, ALL_CONCURRENT_ON_DISK_ASH_EVENTS_FOR_MAX_QUERIES, AGGREGATED_ASH_EVENTS_FOR_QUERIES};
  private static final String QUERYPLANLINKEXTENSION = "html";
  /**
   * Name of the details subdirectory, returned as-is by getDetailsDir.
   */
  private static String AWRSTATS_SUBDIR = "awrstats";
  /**
   * Instance name, matched without regard to case against dba_hist_database_instance.instance_name
   * in the snapshot query. A null sid makes that query fail with a NullPointerException when it
   * calls toLowerCase.
   */
  private String _sid;

  /**
   * Keeps only the sid. Every database access goes through getDatabase, so constructing this
   * object touches no database.
   */
  public OracleAWRSupport(String sid) {
    _sid = sid;
  }

  @Override
  public boolean supportsAWR() {
    return true;
  }

  @Override
  public String getDetailsDir() {
    return AWRSTATS_SUBDIR;
  }

  @Override
  public String getQueryPlanLinkExtension() {
    return QUERYPLANLINKEXTENSION;
  }

  /**
   * Returns null rather than an empty array when the read throws DBException, so callers must
   * check for null before using the result.
   */
  @Override
  public DatabaseSnapshotInfo[] getAvailableSnapshots() {
    DatabaseSnapshotInfo[] snapshots = null;
    try {
      String sql = getSnapshotIdentificationQuery();
      // The JDBC types line up one-for-one with the five select-list columns of
      // getSnapshotIdentificationQuery: snap_id, begin time, end time, the empty type string and
      // startup time. The casts below rely on that order, so changing the query means changing
      // this array and the constructor call together.
      List<Object[]> rows = getDatabase().read(new JdbcType[]{JdbcType.INTEGER, JdbcType.TIMESTAMP, JdbcType.TIMESTAMP, JdbcType.VARCHAR, JdbcType.TIMESTAMP},
          sql);
      // The array keeps the query's order, which is newest instance startup first, then latest
      // interval end first within a startup.
      snapshots = new DatabaseSnapshotInfo[rows.size()];
      for (int ctr = 0; ctr < snapshots.length; ctr++) {
        Object[] row = rows.get(ctr);
        snapshots[ctr] = new DatabaseSnapshotInfo(((Integer) row[0]).intValue(), (Date) row[1], (Date) row[2], (String) row[3], (Date) row[4]);
      }
    } catch (DBException e) {
      // just return null if database access fails
    }
    return snapshots;
  }

  @Override
  public File downloadAWRInfo(DatabaseSnapshotInfo beginSnap,
                              DatabaseSnapshotInfo endSnap,
                              boolean probeGV$Tables,
                              boolean searchForQueriesWithMultiplePlans,
                              boolean searchForQueriesOnlyInFirstSnapshot,
                              boolean searchForQueriesOnlyInLastSnapshot,
                              int numQueriesToGraph,
                              DatabaseSnapshotInfo[] awrInfos) {
    // genTargetDirectory returns the same path on every call. This run therefore overwrites
    // whatever an earlier run left there, because createDirectoriesAndFiles cleans the directory
    // below.
    AWRContext context = new AWRContext(beginSnap, endSnap, probeGV$Tables, searchForQueriesWithMultiplePlans, searchForQueriesOnlyInFirstSnapshot,
        searchForQueriesOnlyInLastSnapshot, genTargetDirectory(), 100, awrInfos, false);
    IntervalBasedOracleCluster gv$oracleCluster = null;
    // gv$oracleCluster stays null unless probing was requested. The null is then passed to the AWR
    // cluster build and not used for merging.
    if (probeGV$Tables) {
      gv$oracleCluster = AWRInfoBuilder.getIntervalBasedClusterAndInstances(context,
          beginSnap.getId(), endSnap.getId(), null);
    }

    // This step and the merge below check the context's flag, not the parameter. The context was
    // given probeGV$Tables, but when the two disagree and the flag is true with no probe,
    // gv$oracleCluster is still null here.
    if (context.isProbeGV$Tables()) {
      AWRInfoBuilder.captureInfoFromGV$Tables(context, gv$oracleCluster);
    }

    // The AWR cluster is always built, with the GV$ cluster passed in when one exists. Every later
    // step works on this cluster.
    IntervalBasedOracleCluster awrOracleCluster = AWRInfoBuilder.getIntervalBasedClusterAndInstances(context,
        beginSnap.getId(), endSnap.getId(), gv$oracleCluster);
    awrOracleCluster.initWaitClassesAndEvents(context);
    // The data model's index names are synced to the on-disk names before buildTableAndIndexMaps.
    // That way the maps, and the index names returned by the AWR queries, use the same spelling.
    synchIndexNamesInDataModelToOnDiskNames(context);
    context.buildTableAndIndexMaps(awrOracleCluster);
    // Directories must exist before any builder or printer writes files. createDirectoriesAndFiles
    // also writes the readme and copies the JS files.
    createDirectoriesAndFiles(context, awrOracleCluster);
    generateInfoNotDependentOnVDollarTables(context, awrOracleCluster);
    if (context.isProbeGV$Tables()) {
      // The merge runs after the AWR-only data is gathered and before the GV$-dependent steps, so
      // those steps see the merged instances.
      AWRInfoMerger.mergeGV$AndAWRInstances(context, gv$oracleCluster, awrOracleCluster);
    }
    generateInfoDependentOnVDollarTables(context, awrOracleCluster);
    AWRInfoBuilder.getConcurrentBatchProcessInfo(context, awrOracleCluster);
    AWRInfoBuilder.getConcurrentMessagingInfo(context, awrOracleCluster);

    if (context.isDisplayMetadataForSystemObjects()) {
      AWRInfoBuilder.getMetadataForInstrumentationTables(context, awrOracleCluster);
    }
    // printInfo writes every page and script into the target directory. downloadInfo then zips
    // that directory and returns the zip file.
    printInfo(context, awrOracleCluster, numQueriesToGraph);
    return downloadInfo(context);
  }

  @Override
  public File downloadUnusedIndexInfo(int beginSnap, int endSnap, boolean includeInstrumentationTables, boolean includeStagingTables,
                                      boolean includeTempTables, boolean includeTypelistTables) {

    // Unlike downloadAWRInfo, this path never reads GV$ views, never runs the AWR builders and
    // writes only unusedindexes.html alongside the readme and JS files.
    AWRContextBase context = new AWRContextBase(beginSnap, endSnap, false, genTargetDirectory(), 100); // we are only getting the index information
    IntervalBasedOracleCluster oracleCluster = AWRInfoBuilder.getIntervalBasedClusterAndInstances(context, beginSnap, endSnap, null); // we are not getting info from V$ tables
    synchIndexNamesInDataModelToOnDiskNames(context);
    context.buildTableAndIndexMaps(oracleCluster);
    createDirectoriesAndFiles(context, oracleCluster);
    generateInfoForUnusedIndexes(context, includeStagingTables, includeTypelistTables, includeTempTables, includeInstrumentationTables);
    return downloadInfo(context);
  }

  /**
   * Finds indexes of the schema that either had no logical or physical reads, or never appeared in
   * a plan of this product's SQL, between the two snapshots. Writes them as an HTML table grouped
   * by table, leaving out the table kinds whose include flag is false.
   */
  private void generateInfoForUnusedIndexes(AWRContextBase context, boolean includeStagingTables, boolean includeTypelistTables,
                                            boolean includeTempTables, boolean includeInstrumentationTables) {
    // Table names are upper-cased here so they match the table names taken from the context's
    // index-to-table map at the lookup below.
    Set<String> excludedTables = new HashSet<String>();
    if (includeStagingTables == false) {
      List<DBStagingTable> stagingTables = getDatabase().getDataModel().getDBStagingTables();
      Iterator stagingTableIterator = stagingTables.iterator();
      while (stagingTableIterator.hasNext()) {
        DBStagingTable stagingTable = (DBStagingTable)stagingTableIterator.next();
        excludedTables.add(stagingTable.getName().toUpperCase());
      }
    }
    if (includeTypelistTables == false) {
      DBTypeListTable[] typeListTables = getDatabase().getDataModel().getDBTypeListTables();
      for (DBTypeListTable typeListTable : typeListTables) {
        excludedTables.add(typeListTable.getName().toUpperCase());
      }
    }
    if (includeTempTables == false) {
      DBTable[] tables = getDatabase().getDataModel().getDBTables();
      for (DBTable table : tables) {
        if (table.isTempTable()) {
          excludedTables.add(table.getName().toUpperCase());
        }
      }
    }
    // A table can be excluded by more than one rule, for example a temp table that is also an
    // instrumentation table; the set keeps a single entry.
    if (includeInstrumentationTables == false) {
      DBTable[] tables = getDatabase().getDataModel().getDBTables();
      for (DBTable table : tables) {
        if (table.isInstrumentationTable()) {
          excludedTables.add(table.getName().toUpperCase());
        }
      }
    }
    // indexes that had logical or physical reads within the interval
    String awrQuery = "SELECT n.object_name FROM dba_hist_seg_stat_obj n WHERE n.object_type = 'INDEX' AND n.owner = '" +
        getDatabase().getSchemaName() + "' AND " +
        "EXISTS (SELECT * FROM dba_hist_seg_stat e " +
        "         WHERE n.dataobj# = e.dataobj# AND n.obj# = e.obj# AND n.dbid = e.dbid AND " +
        "               e.snap_id > " + context.getBeginSnapID() + " AND e.snap_id <= " + context.getEndSnapID() +
        " GROUP BY e.dataobj#, e.obj#, e.dbid " +
        "HAVING SUM(e.logical_reads_delta)  > 0 OR SUM(e.physical_reads_delta)  > 0)";

    List<Object[]> results = getDatabase().read(new JdbcType[]{JdbcType.VARCHAR}, awrQuery);
    // Starts from every index name in the context and removes each one the query reports as read.
    // What is left are the indexes with zero summed reads. A name from the query that does not
    // exactly match a context name removes nothing.
    Set<String> indexesWithoutReads = new TreeSet<String>(context.getAllIndexNames());
    for (Object[] row : results) {
      String result = (String)row[0];
      indexesWithoutReads.remove(result);
    }

    // indexes referenced by query plans of this product's module within the interval
    awrQuery = "SELECT DISTINCT p.object_name FROM DBA_HIST_SQLSTAT S, dba_hist_sql_plan p WHERE s.SNAP_ID > " +
        context.getBeginSnapID() +
        " AND s.SNAP_ID <= " + context.getEndSnapID() + " AND " +
        "p.operation LIKE 'INDEX%' AND " +
        "s.module = '" + InitTab.getInstance().getProduct().getProductName() + "' AND " +
        "s.sql_id = p.sql_id AND s.dbid = p.dbid AND s.plan_hash_value = p.plan_hash_value AND p.object_name IS NOT NULL";
    results = getDatabase().read(new JdbcType[]{JdbcType.VARCHAR}, awrQuery);
    Set<String> unusedInPlanIndexes = new TreeSet<String>(context.getAllIndexNames());
    for (Object[] row : results) {
      String result = (String)row[0];
      unusedInPlanIndexes.remove(result);
    }

    // Index 0 holds indexes without reads and index 1 holds indexes missing from plans. This order
    // matches md[1] and md[2] and the values[0] and values[1] written into each row.
    Set<String>[] unusedIndexSets = new Set[]{indexesWithoutReads, unusedInPlanIndexes};
    Map<String, List<StringBuffer>[]> tableNamesToUnusedIndexesMap = new TreeMap<String, List<StringBuffer>[]>();
    for (int setCtr = 0; setCtr < unusedIndexSets.length; setCtr++) {
      Set<String> unusedIndexSet = unusedIndexSets[setCtr];
      for (String indexName : unusedIndexSet) {
        // An index's table decides both whether it is skipped and which row it lands in.
        String tableName = (String)context.getIndexNameToTableNameMap().get(indexName);
        if (excludedTables.contains(tableName)) {
          continue;
        }
        List<StringBuffer>[] listArray = tableNamesToUnusedIndexesMap.get(tableName);
        if (listArray == null) {
          // Each new table gets one list per set, each holding a single empty StringBuffer. A
          // table that shows up in only one set still has an empty buffer for the other column,
          // which prints as an empty cell.
          listArray = new List[unusedIndexSets.length];
          for (int listCtr = 0; listCtr < listArray.length; listCtr++) {
            listArray[listCtr] = new ArrayList<StringBuffer>();
            listArray[listCtr].add(new StringBuffer());
          }
          tableNamesToUnusedIndexesMap.put(tableName, listArray);
        }
        List<StringBuffer> displayStrings = listArray[setCtr];
        String fullDisplayString = (String)context.getIndexNameToDisplayStringMap().get(indexName);
        StringBuffer sb = displayStrings.get(0);
        // The opening tag is added only on the first entry for this table and set. The buffer's
        // emptiness marks whether the list was started.
        if (sb.length() == 0) {
          sb.append("<ul>");
        }
        // Drops everything up to and including the first '.' of the display string. For example
        // "ABC.XYZ" becomes "XYZ". With no '.', indexOf gives -1 and the whole string is kept.
        sb.append("<li>").append(fullDisplayString.substring(fullDisplayString.indexOf('.') + 1)).append("</li>");
      }

      // Closes the lists only for the set just processed. Buffers at index setCtr are written only
      // during pass setCtr, so each list gets exactly one closing tag, and empty buffers get none.
      for (List[] listArray : tableNamesToUnusedIndexesMap.values()) {
        StringBuffer sb = (StringBuffer)listArray[setCtr].get(0);
        if (sb.length() > 0) {
          sb.append("</ul>");
        }
      }
    }

    PrintWriter outputFileWriter = null;
    try {
      // The page goes to the root of the target directory, so it ends up at the top level of the
      // zip.
      outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + "/" +
          "unusedindexes.html")));
      DatabaseHTMLSupport.writeHTMLHeader(outputFileWriter, null, "Unused indexes by table", true, null);
      new HTMLContentPrinter("Unused indexes by table").withTag("H3").print(outputFileWriter);

      DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[3];
      md[0] = DBMSInstrumentationQueryResultColumnMetadata.varchar("Table").create();
      md[1] = DBMSInstrumentationQueryResultColumnMetadata.varchar("Indexes without reads").withDisplayLength(20).withHTMLCellDisplay(new LinkToCollectionOfValuesCellDisplay()).create();
      md[2] = DBMSInstrumentationQueryResultColumnMetadata.varchar("Indexes not found in query plans").withDisplayLength(20).withHTMLCellDisplay(new LinkToCollectionOfValuesCellDisplay()).create();
      String tableTitle = "Unused indexes by table";
      String tableAnchor = "unusedindexesbytable";
      List<Object[]> data = new ArrayList<Object[]>();
      // TreeMap iteration gives the rows in ascending table-name order.
      for (String tableName : tableNamesToUnusedIndexesMap.keySet()) {
        List<StringBuffer>[] values = tableNamesToUnusedIndexesMap.get(tableName);
        data.add(new Object[]{tableName, values[0], values[1]});
      }

      AWRInfoPrinter.printHTMLTable(this, md, outputFileWriter, data, tableTitle, tableTitle, tableAnchor);
    }
    catch (IOException ioe) {
      throw new RuntimeException("Unable to create unusedindexes.html", ioe);
    }
    finally {
      // The writer may be null if opening the file failed, so flush and close only when it was
      // created.
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }

  @Override
  public void deleteAWRInfo(int beginSnap, int endSnap) {
    String targetDirectory = genTargetDirectory();
    OracleInstrumentationContextBase context = new OracleInstrumentationContextBase(beginSnap, endSnap, false, targetDirectory, 100);
    FileUtil.deleteDirectoryRecursively(targetDirectory);
    String zipFile = genZipFilePath(context);
    File file = new File(zipFile);
    file.delete();
  }

  @Override
  public String getFunctionalityName() {
    return "AWR";
  }

  @Override
  public String getSnapshotIdentificationQuery() {
    // Limits snapshots to those taken while the named instance was up. The match is on dbid,
    // instance number and startup time against an instance whose name equals the sid, ignoring
    // case. Snapshots of other instances in the same repository are therefore left out.
    return "SELECT s.snap_id, BEGIN_INTERVAL_TIME, END_INTERVAL_TIME, '', s.startup_time " + // the empty string is the snapshot type
        "FROM DBA_HIST_SNAPSHOT s " +
        "WHERE EXISTS (SELECT * FROM dba_hist_database_instance d WHERE s.dbid = d.dbid AND s.instance_number = d.instance_number AND s.startup_time = d.startup_time" +
        " AND LOWER(d.instance_name) = '" + _sid.toLowerCase() + "') order by s.startup_time desc, s.END_INTERVAL_TIME desc";
  }

  private void generateInfoNotDependentOnVDollarTables(AWRContext context, IntervalBasedOracleCluster oracleCluster) {

    // For every instance, requests each of the context's tables and each of its indexes before any
    // builder runs. The returned objects are not kept.
    for (OracleInstance instance : oracleCluster.getAllOracleInstances()) {
      for (String tableName : context.getAllTableNames()) {
        OracleTable table = instance.getTable(tableName);
        Set<String> indexNames = context.getTableNameToIndexNamesMap().get(tableName);
        // getTableNameToIndexNamesMap must have an entry for every name from getAllTableNames, or
        // the loop gets null here. buildTableAndIndexMaps fills both before this method is called.
        for (String indexName : indexNames) {
          table.getIndex(indexName);
        }
      }
    }

    AWRInfoBuilder.getMaxNumCPUsForInterval(context, oracleCluster);
    AWRInfoBuilder.getAllSQLTextWithinInterval(context, oracleCluster);
    AWRInfoBuilder.getAWRQueryPlansForInterval(context, oracleCluster);
    AWRInfoBuilder.getQueryHistogramsFromASH(context, oracleCluster);
    AWRInfoBuilder.buildSelectListForASHEventQueries(context);
    AWRInfoBuilder.getSummaryOfASHEventsForQueryExecutionsInMultipleSamples(context, oracleCluster);
    AWRInfoBuilder.getSummaryOfASHEventsForClientIDAndSnapID(context, oracleCluster);

    // Plans from outside the interval are fetched only when the caller asked to search for queries
    // with multiple plans. The matching search further down depends on the same flag.
    if (context.getSearchForQueriesWithMultiplePlans()) {
      AWRInfoBuilder.getAWRQueryPlansOutsideOfInterval(context, oracleCluster);
    }

    // Passes a single instance taken from the cluster rather than the cluster itself, unlike the
    // surrounding builder calls.
    AWRInfoBuilder.getPeekedBindVariablesPlansFromAWR(context, oracleCluster.getOracleInstance(1));
    AWRInfoBuilder.getAllAccessedTablesAndIndexesWithinInterval(context, oracleCluster);
    AWRInfoBuilder.getAllOutlinesForSQLInInterval(context, oracleCluster);

    AWRInfoBuilder.getResourceUsageInfoForActions(context, oracleCluster);
    AWRInfoBuilder.getEstimatedDBTimeBySQLIDActionAndWaitEvent(context, oracleCluster);
    AWRInfoBuilder.getEstimatedDBTimeBySQLIDActionWaitEventAndObjectForIO(context, oracleCluster);

    AWRInfoBuilder.getAllSQLBindVariablesWithinInterval(context, oracleCluster);
    AWRInfoBuilder.getAggregatedWaitEventInfo(context, oracleCluster);
    AWRInfoBuilder.getAWRResourceUsageAndLimit(context, oracleCluster);
    if (context.getSearchForQueriesWithMultiplePlans()) {
      AWRInfoBuilder.getAllQueriesWithMultiplePlans(context, oracleCluster);
    }
    if (context.isSearchForQueriesInBeginButNotEndSnapshot()) {
      AWRInfoBuilder.getAllSQLInBeginButNotEndSnapshot(context, oracleCluster);
    }
    if (context.isSearchForQueriesNewToEndSnapshot()) {
      AWRInfoBuilder.getAllSQLNewToEndSnapshot(context, oracleCluster);
    }
    AWRInfoBuilder.getIOStatistics(context, oracleCluster);
    AWRInfoBuilder.buildMapsOfOracleQuerysByWaitEventAndClass(context, oracleCluster);

    AWRInfoBuilder.getAWROptimizerInfo(context, oracleCluster);
    AWRInfoBuilder.getAvailableSQLHints(context, oracleCluster);
  }

  /**
   * Runs after the optional GV$ merge, so the query-type results and shared-plan search see merged
   * instance data.
   */
  private void generateInfoDependentOnVDollarTables(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    AWRInfoBuilder.addQueryTypeResultsToQueries(context, oracleCluster);
    AWRInfoBuilder.getQueryPlansSharedByMultipleQueries(context, oracleCluster);
    if (oracleCluster.isRACCluster()) {
      // The cast is only done after isRACCluster returns true, so the cluster is expected to be a
      // RACIntervalBasedOracleCluster whenever that method says so.
      RACIntervalBasedOracleCluster racCluster = (RACIntervalBasedOracleCluster) oracleCluster;
      racCluster.buildCrossInstanceObjects(context, racCluster);
      racCluster.addQueryTypeResultsToQueries(context, racCluster);
    }
  }

  /**
   * Writes, for each instance in turn, all of its HTML pages and then its five SQL script files.
   * It then writes the RAC cluster pages when present, followed by the instrumentation-query pages
   * and the interval index page. Every IOException is rethrown as a RuntimeException, so the first
   * failure stops all remaining output.
   */
  private void printInfo(AWRContext context, IntervalBasedOracleCluster oracleCluster, int numQueriesToGraph) {
    for (OracleInstance oracleInstance : oracleCluster.getAllOracleInstances()) {
      // The detailed GV$ plan pages and the non-AWR I/O statistics are written only when GV$ data
      // was gathered. printIOStatistics is called again below with true for the AWR side.
      if (context.isProbeGV$Tables()) {
        try {
          AWRInfoPrinter.printDetailedRowSourcePlansFromVDollarTables(this, context, oracleInstance);
          AWRInfoPrinter.printIOStatistics(context, this, false, oracleInstance);
        }
        catch (IOException ioe) {
          throw new RuntimeException("Unable to write details from V$ tables", ioe);
        }
      }
      try {
        AWRInfoPrinter.printRowSourcePlans(context, RowSourcePlanType.PEEKED_BINDS_AWR, oracleInstance);
      }
      catch (IOException ioe) {
        throw new RuntimeException("Unable to write peeked bind varaibles from AWR tables", ioe);
      }
      try {
        AWRInfoPrinter.printOtherXML(oracleInstance, context);
      }
      catch (IOException ioe) {
        throw new RuntimeException("Unable to write other_xml from AWR", ioe);
      }

      try {
        printSummaryPagesForTablesAndIndexesAccessedByQueries(context, oracleInstance);
      }
      catch (IOException e) {
        throw new RuntimeException("Unable to print pages for query plans by tables and indexes", e);
      }

      try {
        AWRInfoPrinter.printSummaryPagesForQueries(context, oracleInstance, this);
        AWRInfoPrinter.printAllIndividualQueryPages(context, oracleInstance, this);
      }
      catch (IOException e) {
        throw new RuntimeException("Unable to print pages for queries", e);
      }

      AWRInfoPrinter.printQueriesInOnlyOneSnapshotOfInterval(context, this, oracleInstance.asIntervalBasedInstance());
      try {
        AWRInfoPrinter.printResourceUsageByAction(context, this, oracleInstance);
      }
      catch (IOException e) {
        throw new RuntimeException("Unable to print resource usage by action", e);
      }

      try {
        AWRInfoPrinter.printTablePages(context, this, oracleInstance);
      }
      catch (IOException ioe) {
        throw new RuntimeException("Unable to print pages for tables", ioe);
      }
      try {
        AWRInfoPrinter.printIOStatistics(context, this, true, oracleInstance);
      }
      catch (IOException e) {
        throw new RuntimeException("Unable to print i/o statistics", e);
      }
      try {
        AWRInfoPrinter.printForceMatchingSignatureGroups(this, context, oracleInstance);
      }
      catch (IOException e) {
        throw new RuntimeException("Unable to print info about force matching signature groups", e);
      }

      try {
        AWRInfoPrinter.printQueriesMatchingOnFullOrFilteredTokenSets(this, context, oracleInstance);
      }
      catch (IOException e) {
        throw new RuntimeException("Unable to print info about potentially redundant queries", e);
      }

      try {
        AWRInfoPrinter.printQueryPlansSharedByMultipleQueries(this, context, oracleInstance);
      }
      catch (IOException e) {
        throw new RuntimeException("Unable to print info about query plans shared by multiple queries", e);
      }
      
      try {
        // The wait-class, wait-event and summary pages are skipped when no ASH events were
        // aggregated for this instance.
        if (oracleInstance.getAshEventsAggregatedBySQLIDActionEventAndTime().size() > 0) {
          AWRInfoPrinter.printIndividualWaitClassAndEventsPages(context, this, oracleInstance);
          AWRInfoPrinter.printWaitEventSummary(this, context, oracleInstance, numQueriesToGraph);
        }
      }
      catch (IOException e) {
        throw new RuntimeException("Unable to print wait event summary", e);
      }
      try {
        AWRInfoPrinter.printInstanceResourceUsage(context, this, oracleInstance.asIntervalBasedInstance());
      }
      catch (IOException e) {
        throw new RuntimeException("Unable to print instance resource usage summary", e);
      }
      try {
        AWRInfoPrinter.printVersionInformation(this, context, oracleCluster, oracleInstance.asIntervalBasedInstance());
      }
      catch (IOException e) {
        throw new RuntimeException("Unable to print version information", e);
      }
      try {
        AWRInfoPrinter.printOptimizerSessionEnvironment(this, context, oracleCluster, oracleInstance.asIntervalBasedInstance());
      }
      catch (IOException e) {
        throw new RuntimeException("Unable to print optimizer setting information", e);
      }
      try {
        AWRInfoPrinter.printAvailableSQLHits(this, context, oracleCluster, oracleInstance.asIntervalBasedInstance());
      }
      catch (IOException e) {
        throw new RuntimeException("Unable to print available SQL Hints", e);
      }
      try {
        AWRInfoPrinter.printConcurrentBatchProcessHistory(this, context, oracleCluster, oracleInstance.asIntervalBasedInstance());
      }
      catch (IOException e) {
        throw new RuntimeException("Unable to print concurrent batch process history", e);
      }
      try {
        AWRInfoPrinter.printConcurrentMessagingAnalysis(this, context, oracleCluster, oracleInstance.asIntervalBasedInstance());
      }
      catch (IOException e) {
        throw new RuntimeException("Unable to print concurrent messagin", e);
      }
      try {
        AWRInfoPrinter.printClientIDSnapIDSummary(this, context, oracleCluster, oracleInstance.asIntervalBasedInstance());
      }
      catch (IOException e) {
        throw new RuntimeException("Unable to print concurrent batch process history", e);
      }
      try {
        AWRInfoPrinter.printSummaryInformation(this, context, oracleCluster, oracleInstance.asIntervalBasedInstance());
      }
      catch (IOException e) {
        throw new RuntimeException("Unable to print summary information", e);
      }

      // One script holds, in order, the per-query ASH report calls, then the AWR report with its
      // comparison and per-action ASH calls, then the ADDM report. Building these strings also
      // registers the AWR report links on the instance.
      AWRInfoPrinter.writeFile(context.getTargetDirectory() + File.separator + oracleInstance.getSQLScriptsDirectory() + File.separator + ORACLE_SCRIPTS_SQL,
          getASHQueryReportSQLScriptForInstance(context, oracleCluster, oracleInstance.asIntervalBasedInstance()) +
              getAWRReportSQLScriptForInstance(context, oracleCluster, oracleInstance.asIntervalBasedInstance()) +
              getADDMReportSQLScriptForInstance(context, oracleCluster, oracleInstance.asIntervalBasedInstance()));

      // Each of the four ASH-event scripts is a self-contained SQL*Plus run. It starts with the
      // column and HTML spool settings and ends with QUIT.
      AWRInfoPrinter.writeFile(context.getTargetDirectory() + File.separator + oracleInstance.getSQLScriptsDirectory() + File.separator + ASH_EVENTS_FOR_MULTIPLE_SAMPLE_EXECUTIONS_SQL,
          getScriptForQueryExecutionsWithMultipleASHSamples(context, oracleInstance.asIntervalBasedInstance()));

      AWRInfoPrinter.writeFile(context.getTargetDirectory() + File.separator + oracleInstance.getSQLScriptsDirectory() + File.separator + ALL_ON_DISK_ASH_EVENTS_FOR_ALL_QUERIES,
          getScriptForAllOnDiskASHEventsForEachQuery(context, oracleInstance.asIntervalBasedInstance()));

      AWRInfoPrinter.writeFile(context.getTargetDirectory() + File.separator + oracleInstance.getSQLScriptsDirectory() + File.separator + ALL_CONCURRENT_ON_DISK_ASH_EVENTS_FOR_MAX_QUERIES,
          getScriptForAllConcurrentOnDiskASHEventsForMaxExecutionQuery(context, oracleInstance.asIntervalBasedInstance()));

      AWRInfoPrinter.writeFile(context.getTargetDirectory() + File.separator + oracleInstance.getSQLScriptsDirectory() + File.separator + AGGREGATED_ASH_EVENTS_FOR_QUERIES,
          getScriptForAggregatedOnDiskASHEventsForQueries(context, oracleInstance.asIntervalBasedInstance()));
    }

    // Cluster-wide pages are written after every instance's pages and scripts, and the cluster
    // gets its own combined script file.
    if (oracleCluster.isRACCluster()) {
      RACIntervalBasedOracleCluster racCluster = (RACIntervalBasedOracleCluster) oracleCluster;
      try {
        AWRInfoRACClusterPrinter.printSummaryPagesForClusterQueries(context, racCluster, this);
        AWRInfoRACClusterPrinter.printAllIndividualQueryPagesForCluster(context, racCluster, this);
      }
      catch (IOException e) {
        throw new RuntimeException("Unable to print oracle cluster queries", e);
      }
      try {
        AWRInfoRACClusterPrinter.printSummaryAndIndividualPagesForActions(context, racCluster, this);
      }
      catch (IOException e) {
        throw new RuntimeException("Unable to print oracle cluster actions", e);
      }
      try {
        AWRInfoRACClusterPrinter.printTablePages(context, racCluster, this);
      }
      catch (IOException e) {
        throw new RuntimeException("Unable to print oracle cluster actions", e);
      }
      try {
        AWRInfoRACClusterPrinter.printClusterResourceUsageByInstance(context, racCluster, this);
      }
      catch (IOException e) {
        throw new RuntimeException("Unable to print oracle cluster actions", e);
      }

      AWRInfoPrinter.writeFile(context.getTargetDirectory() + File.separator + racCluster.getSQLScriptsDirectory() + File.separator + ORACLE_SCRIPTS_SQL,
          racCluster.getSQLScriptForCluster(context));
    }
    try {
      AWRInfoPrinter.printInstrumentationQueries(this, context, oracleCluster);
    }
    catch (IOException e) {
      throw new RuntimeException("Unable to print instrumentation queries", e);
    }
    
    // Written last, after every page and script above has been produced and every link registered.
    AWRInfoPrinter.printIndexHTMLForInterval(context, oracleCluster);
  }

  /**
   * Produces three pages in the instance details directory: query plans for all indexes, for
   * tracked indexes, and for all tables. Each page registers its own link on the instance.
   */
  private void printSummaryPagesForTablesAndIndexesAccessedByQueries(AWRContext context, OracleInstance oracleInstance) throws IOException {
    printSummaryPageForIndexesAccessedByQueries(context, oracleInstance, true); // for all indexes
    printSummaryPageForIndexesAccessedByQueries(context, oracleInstance, false); // for tracked indexes
    printSummaryPageForTablesAccessedByQueries(context, oracleInstance);
  }

  private void printSummaryPageForTablesAccessedByQueries(AWRContext context, OracleInstance oracleInstance) throws IOException {
    String fileName = ALL_TABLES_HTML;
    // The writer is opened before the try. If opening fails, the exception propagates with nothing
    // to close.
    PrintWriter outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + oracleInstance.getDetailsDir() + File.separator +
        fileName)));

    try {
      oracleInstance.addLinkToPage(InstrumentationCategory.QUERY_PLAN_CATEGORY, new NameValuePair<String>("Query plans for all tables", oracleInstance.getDetailsDirWithinSameInstance() +
          "/" + fileName));


      // Rows come from every table in the data model, not only from tables some query touched.
      DBTable[] dbTables = getDatabase().getDataModel().getDBTables();
      String title = "All Tables";
      DatabaseHTMLSupport.writeHTMLHeader(outputFileWriter, null, "AWR Report " + title, true, null);
      new HTMLContentPrinter(title).withTag("H3").print(outputFileWriter);

      String[] columnTitles = new String[]{"Table Name", "Indexes", "Query Plans (table only)", "Query Plans (table and index)", "Query plans (indexes only)"};
      outputFileWriter.println("<table class=\"sortable\" id=\"" + title + "\" border=\"5\"><tr>");
      for (String columnTitle : columnTitles) {
        outputFileWriter.print("<td><strong>" + columnTitle + "</strong></td>");
      }
      outputFileWriter.println("\n</tr>");

      for (DBTable dbTable : dbTables) {
        OracleTable oracleTable = oracleInstance.getTable(dbTable.getName());
        // tablePlanSet holds SQL IDs of queries that access the table. indexPlanSet holds SQL IDs
        // that access any of its indexes.
        Set<OracleQuery> queriesAccessingTable = oracleTable.getAccessingQueries();
        Set<String> tablePlanSet = new HashSet<String>();
        Set<String> indexPlanSet = new HashSet<String>();
        for (OracleQuery oracleQuery : queriesAccessingTable) {
          tablePlanSet.add(oracleQuery.getSQLID());
        }
        for (OraclePersistedIndex oracleIndex : oracleTable.getIndexes()) {
          indexPlanSet.addAll(oracleIndex.getAccessingSQLIDs());
        }

        // indexes
        StringBuffer indexSB = new StringBuffer();

        // The schema is looked up by the upper-cased table name, and the result is used without a
        // null check.
        TableSchema tableSchema = context.getDatabaseSchema().getTable(dbTable.getName().toUpperCase());
        PrimaryKeyConstraintSchema primaryKeyConstraintSchema = tableSchema.getPrimaryKeyConstraintSchema();

        // A primary key contributes its index name followed by "(ID)". Column-based indexes then
        // follow, separated by commas, each as name plus key-column display string.
        if (primaryKeyConstraintSchema != null) {
          indexSB.append(primaryKeyConstraintSchema.getIndexName()).append("(ID)");
        }
        for (ColumnBasedIndexSchema cbis : tableSchema.getColumnBasedIndexes()) {
          if (indexSB.length() > 0) {
            indexSB.append(", ");
          }
          indexSB.append(cbis.getName());
          indexSB.append(cbis.getKeyColumnDisplayString());
        }

        // Splits the SQL IDs three ways. For tablePlanSet {A, B} and indexPlanSet {B, C},
        // table-only is {A}, table-and-index is {B} and index-only is {C}.
        Set<String> tableOnlyPlanSet = new HashSet<String>();
        tableOnlyPlanSet.addAll(tablePlanSet);
        tableOnlyPlanSet.removeAll(indexPlanSet);

        Set<String> indexOnlyPlanSet = new HashSet<String>();
        indexOnlyPlanSet.addAll(indexPlanSet);
        indexOnlyPlanSet.removeAll(tablePlanSet);

        Set<String> tableAndIndexPlanSet = new HashSet<String>();
        tableAndIndexPlanSet.addAll(tablePlanSet);
        tableAndIndexPlanSet.retainAll(indexPlanSet);
        HTMLCell[] cells = new HTMLCell[]{
            new HTMLCell(this, dbTable.getName(), dbTable.getName(),
                oracleInstance.getLinkToIndividualTablePageWithinSameInstance(), true),
            new HTMLCell(this, indexSB.toString(), null, null, true),
            new HTMLCell(this, tableOnlyPlanSet, null, oracleInstance.getLinkToCollectionOfQueryPagesWithinSameInstance(), true),
            new HTMLCell(this, tableAndIndexPlanSet, null, oracleInstance.getLinkToCollectionOfQueryPagesWithinSameInstance(), true),
            new HTMLCell(this, indexOnlyPlanSet, null, oracleInstance.getLinkToCollectionOfQueryPagesWithinSameInstance(), true)};
        AWRInfoPrinter.displayHTMLCells(cells, outputFileWriter, true);
      }

      outputFileWriter.println("</table>");
      outputFileWriter.println("</body>\n</html>");
    }
    finally {
      outputFileWriter.flush();
      outputFileWriter.close();
    }
  }

  /**
   * Writes one row per index with the SQL IDs of plans that use it. printAllIndexes true lists the
   * primary-key index first, then every column-based index. false lists only column-based indexes
   * whose usage is tracked, and never the primary key.
   */
  private void printSummaryPageForIndexesAccessedByQueries(AWRContext context, OracleInstance oracleInstance, boolean printAllIndexes) throws IOException {
    String fileName = printAllIndexes ? ALL_INDEXES_HTML : TRACKED_INDEXES_HTML;
    String linkDisplay = "Query plans for " + (printAllIndexes ? "all indexes" : "tracked indexes");
    PrintWriter outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + oracleInstance.getDetailsDir() + File.separator +
        fileName)));

    // The link is registered before the try, so it is added even if writing the page fails later.
    oracleInstance.addLinkToPage(InstrumentationCategory.QUERY_PLAN_CATEGORY, new NameValuePair<String>(linkDisplay, oracleInstance.getDetailsDirWithinSameInstance() +
        "/" + fileName));
    try {

      DBTable[] dbTables = getDatabase().getDataModel().getDBTables();
      String title = printAllIndexes ? "All Indexes" : "Tracked Indexes";
      DatabaseHTMLSupport.writeHTMLHeader(outputFileWriter, null, "AWR Report " + title, true, null);
      new HTMLContentPrinter(title).withTag("H3").print(outputFileWriter);

      String[] columnTitles = new String[]{"Table Name", "Index", "Description", "Query Plans"};
      outputFileWriter.println("<table class=\"sortable\" id=\"" + title + "\" border=\"5\"><tr>");
      for (String columnTitle : columnTitles) {
        outputFileWriter.print("<td><strong>" + columnTitle + "</strong></td>");
      }
      outputFileWriter.println("\n</tr>");

      for (DBTable dbTable : dbTables) {
        OracleTable oracleTable = oracleInstance.getTable(dbTable.getName());
        List<DBColumnBasedIndex> indexes;
        List<DBColumnBasedIndex> allIndexes = Arrays.asList(dbTable.getColumnBasedIndexes());
        if (printAllIndexes) {
          indexes = allIndexes;
          DBPrimaryKey primaryKey = dbTable.getPrimaryKey();
          // Tables without a primary key get no primary-key row.
          if (primaryKey != null) {
            OracleIndex oracleIndex = oracleTable.getIndex(primaryKey.getIndexName());
            oracleIndex.getAccessingSQLIDs();
            List<String> queryPlans = oracleIndex.getAccessingSQLIDs();
            HTMLCell[] cells = new HTMLCell[]{
                new HTMLCell(this, dbTable.getName(), null,
                    oracleInstance.getLinkToIndividualTablePageWithinSameInstance(), true),
                new HTMLCell(this, primaryKey.getIndexName() + "(ID)", primaryKey.getIndexName(), null, true),
                new HTMLCell(this, "Primary key on " + dbTable.getName(), null,
                    null, true),
                new HTMLCell(this, queryPlans, null, oracleInstance.getLinkToCollectionOfQueryPagesWithinSameInstance(), true)};
            AWRInfoPrinter.displayHTMLCells(cells, outputFileWriter, true);
          }
        }
        else {
          // Tracked mode builds a new list holding only the indexes with isTrackUsage true. A
          // table with none contributes no rows.
          indexes = new ArrayList<DBColumnBasedIndex>();
          for (DBColumnBasedIndex index : allIndexes) {
            if (index.isTrackUsage()) {
              indexes.add(index);
            }
          }
        }

        for (DBColumnBasedIndex index : indexes) {
          // oracleTable.getIndex is called with the data model's index name, which was synced to
          // on-disk names before the maps were built.
          OracleIndex oracleIndex = oracleTable.getIndex(index.getName());
          List<String> queryPlans = oracleIndex.getAccessingSQLIDs();
          String description = index.getFullDescription();
          HTMLCell[] cells = new HTMLCell[]{
              new HTMLCell(this, dbTable.getName(), null,
                  oracleInstance.getLinkToIndividualTablePageWithinSameInstance(), true),
              new HTMLCell(this, index.getName() + index.getKeyColumnDisplayString(), index.getName(),
                  null, true),
              new HTMLCell(this, description, null, null, true),
              new HTMLCell(this, queryPlans, null, oracleInstance.getLinkToCollectionOfQueryPagesWithinSameInstance(), true)};
          AWRInfoPrinter.displayHTMLCells(cells, outputFileWriter, true);
        }
      }

      outputFileWriter.println("</table>");
      outputFileWriter.println("</body>\n</html>");
    }
    finally {
      outputFileWriter.flush();
      outputFileWriter.close();
    }
  }

  /**
   * Looks up the database through DatabaseDependencies on every call; nothing is cached in this
   * object.
   */
  private Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }

  /**
   * Zips the whole target directory into the zip path beside it and logs whether the file exists.
   * The File is returned even if zipping produced no file.
   */
  private File downloadInfo(OracleInstrumentationContextBase context) {
    String zipFile = genZipFilePath(context);
    ZipUtil.zipDirectory(context.getTargetDirectory(), zipFile, true);
    File f = new File(zipFile);
    PLLoggerCategory.APPLICATION.info("File " + zipFile + " exists? " + f.exists());
    return f;
  }

  /**
   * Order matters: the directory tree has to exist before the readme and the JS files can be
   * written into it.
   */
  private void createDirectoriesAndFiles(OracleInstrumentationContextBase context, IntervalBasedOracleCluster oracleCluster) {
    createDirectoryStructure(context, oracleCluster);
    oracleCluster.createReadMe(context);
    copyJSFile(context, oracleCluster);
  }

  private String[] getFileNamesToDelete() {
    return FILES_TO_DELETE;
  }

  /**
   * Builds SQL*Plus define statements and a call to the instance-level AWR report script under
   * ORACLE_HOME, which SQL*Plus writes as '?'. It then appends the comparison-report and
   * per-action ASH calls. The script's report path carries the cluster directory prefix, while the
   * registered link uses only the base file name.
   */
  private String getAWRReportSQLScriptForInstance(AWRContext context, IntervalBasedOracleCluster oracleCluster, IntervalBasedOracleInstance oracleInstance) {
    getSnapshotFileSuffix(context);
    StringBuffer strbuf = new StringBuffer();
    strbuf.append("define begin_snap = ").append(oracleCluster.getBeginSnapID()).append(";\n");
    strbuf.append("define end_snap = ").append(oracleCluster.getEndSnapID()).append(";\n");
    strbuf.append("define report_type = html").append(";\n");
    strbuf.append("define num_days = ''").append(";\n");
    strbuf.append("define inst_num = ").append(oracleInstance.getInstanceId()).append(";\n");
    strbuf.append("define dbid = ").append(context.getDbid()).append(";\n");
    strbuf.append("define report_name = ../");
    // For begin 100 and end 105 this gives awrReport_100_105.html.
    String AWRReportNameBase = "awrReport_" +
        oracleCluster.getBeginSnapID() + "_" +
        oracleCluster.getEndSnapID() + ".html";
    String AWRReportName = oracleCluster.getDirectoryPrefix(oracleInstance) + AWRReportNameBase;
    strbuf.append(AWRReportName).append(";\n");
    strbuf.append("@?/rdbms/admin/awrrpti;\n");
    strbuf.append(getCompareAllSnapshotIntervalsScriptForInstance(context, oracleCluster, oracleInstance));
    
    strbuf.append(getsASHReportsForActionsForInstance(context, oracleCluster, oracleInstance));
    
    StringBuilder sb = new StringBuilder("AWR report for interval (");
    sb.append(oracleCluster.getBeginSnapID());
    sb.append(", ").append(oracleCluster.getEndSnapID()).append(") (");
    sb.append(context.getBeginSnap().getSnapTime()).append(", ").append(context.getEndSnap().getSnapTime()).append(")");
    oracleInstance.addLinkToPage(InstrumentationCategory.AWR_REPORTS_CATEGORY, new NameValuePair<String>(sb.toString(), AWRReportNameBase));
    return strbuf.toString();
  }

  /**
   * Same define pattern as the AWR script, but producing a text ADDM report. Because this part
   * comes last in the instance script, the exit added for a non-RAC cluster ends that script's
   * SQL*Plus session.
   */
  private String getADDMReportSQLScriptForInstance(AWRContext context, IntervalBasedOracleCluster oracleCluster, IntervalBasedOracleInstance oracleInstance) {
    StringBuffer strbuf = new StringBuffer();
    strbuf.append("define begin_snap = ").append(oracleCluster.getBeginSnapID()).append(";\n");
    strbuf.append("define end_snap = ").append(oracleCluster.getEndSnapID()).append(";\n");
    strbuf.append("define report_type = txt").append(";\n");
    strbuf.append("define num_days = ''").append(";\n");
    strbuf.append("define inst_num = ").append(oracleInstance.getInstanceId()).append(";\n");
    strbuf.append("define dbid = ").append(context.getDbid()).append(";\n");
    strbuf.append("define report_name = ../");
    String ADDMReportNameBase = "addmReport_" +
        oracleCluster.getBeginSnapID() + "_" +
        oracleCluster.getEndSnapID() + ".txt";
    String ADDMReportName = oracleCluster.getDirectoryPrefix(oracleInstance) + ADDMReportNameBase;
    strbuf.append(ADDMReportName).append(";\n");
    strbuf.append("@?/rdbms/admin/addmrpti;\n");
    if (!oracleCluster.isRACCluster()) {
      strbuf.append("exit;\n");
    }
    StringBuilder sb = new StringBuilder("ADDM report for interval (");
    sb.append(oracleCluster.getBeginSnapID());
    sb.append(", ").append(oracleCluster.getEndSnapID()).append(") (");
    sb.append(context.getBeginSnap().getSnapTime()).append(", ").append(context.getEndSnap().getSnapTime()).append(")");
    oracleInstance.addLinkToPage(InstrumentationCategory.AWR_REPORTS_CATEGORY, new NameValuePair<String>(sb.toString(), ADDMReportNameBase));
    return strbuf.toString();
  }

  /**
   * Builds the ashrpti.sql calls that generate one ASH report per action of our module.
   */
  private String getsASHReportsForActionsForInstance(AWRContext context, IntervalBasedOracleCluster oracleCluster, IntervalBasedOracleInstance oracleInstance) {

    // Report paths are built as "../" plus the instance's ASH report directory, so they are
    // resolved one level above the directory SQL*Plus runs in.
    StringBuffer sb = new StringBuffer();
    String parentPath = "../";
    String reportDir = oracleInstance.getAshReportDirectory() + "/";
    String reportPath = parentPath + reportDir;
    
    Date beginDate = oracleInstance.getBeginIntervalTime();
    Date endDate = oracleInstance.getEndIntervalTime();
    // Integer division truncates to whole minutes. Begin and end 90.5 minutes apart give a
    // duration of 90.
    long duration = (endDate.getTime() - beginDate.getTime()) / 60000; // milliseconds per minute
    
    // Emits one full block of defines and one report call per action of the instance's own module.
    // With no actions the result is an empty string.
    for (OracleAction oracleAction : oracleInstance.getOurModule().getActions()) {
      String actionName = oracleAction.getName();
      sb.append("define begin_snap = ").append(oracleCluster.getBeginSnapID()).append(";\n");
      sb.append("define end_snap = ").append(oracleCluster.getEndSnapID()).append(";\n");
      sb.append("define report_type = html").append(";\n");
      sb.append("define dbid = ").append(context.getDbid()).append(";\n");
      sb.append("define inst_num = ").append(oracleInstance.getInstanceId()).append(";\n");
      sb.append("define report_type = html").append(";\n");
      sb.append("define begin_time = \"").append(getDateString(oracleInstance.getBeginIntervalTime())).append("\";\n");
      sb.append("define duration = ").append(duration).append(";\n");
      // Only the file name is sanitised. The target_action_name define below receives the raw
      // action name between single quotes.
      String ASHReportName = "action" + removeUnsafeCharactersFromAction(actionName) + "ASH" + ".html";
      sb.append("define report_name = ").append(reportPath).append(ASHReportName).append(";\n");
      sb.append("define target_action_name = '").append(actionName).append("';\n");
      sb.append("define target_module_name = ''").append(";\n");
      
      sb.append("define slot_width = ''").append(";\n");
      sb.append("define target_session_id = ''").append(";\n");
      sb.append("define target_sql_id = ''").append(";\n");
      sb.append("define target_wait_class = ''").append(";\n");
      sb.append("define target_service_hash = ''").append(";\n");
      sb.append("define target_client_id = ''").append(";\n");
      sb.append("define target_plsql_entry = ''").append(";\n");
      sb.append("@?/rdbms/admin/ashrpti;\n");
    }
    return sb.toString();
  }

  /**
   * Emits an AWR difference-report call for each pair of adjacent intervals in the range, and
   * registers a link for each one.
   */
  private String getCompareAllSnapshotIntervalsScriptForInstance(AWRContext context, IntervalBasedOracleCluster oracleCluster, IntervalBasedOracleInstance oracleInstance) {

    // Compares each snapshot interval with the adjacent following one:
    //  (s1,s2) with (s2,s3), (s2,s3) with (s3,s4), ...
    String query = "SELECT DISTINCT s.snap_id, s.dbid, d.instance_number FROM DBA_HIST_SNAPSHOT s, dba_hist_database_instance d WHERE s.dbid = d.dbid AND " +
        "LOWER(d.instance_name) = '" + oracleInstance.getInstanceName().toLowerCase() + "' AND " +
        "s.snap_id BETWEEN " + context.getBeginSnapID() + " AND " + context.getEndSnapID() + " ORDER BY s.snap_id ASC";

    List<Object[]> list = context.read(new JdbcType[]{JdbcType.INTEGER, JdbcType.DECIMAL, JdbcType.INTEGER}, query,
        "Get information about intermediate snapshots, for use when generating calls to comparison scripts within .sql scripts", Arrays.asList("DBA_HIST_SNAPSHOT", "dba_hist_database_instance"));
    
    // Two rows means there is no intermediate snapshot, so there are no adjacent pairs to compare.
    // Fewer rows also produce an empty string, because the loop bound size minus 2 is then zero or
    // less.
    if (list.size() == 2) {
      return "";
    }
    StringBuffer strbuf = new StringBuffer();
    // Each step uses three consecutive rows. With rows 10, 11, 12, 13 the steps compare (10,11)
    // with (11,12), then (11,12) with (12,13): list size minus 2 comparisons.
    for (int ctr = 0; ctr < list.size() - 2; ctr++) {
      Object[] beginRow1 = list.get(ctr);
      int beginSnap1 = ((Integer) beginRow1[0]).intValue();
      long beginDBID1 = ((BigDecimal) beginRow1[1]).longValue();
      int beginInstance1 = ((Integer) beginRow1[2]).intValue();

      Object[] sharedRow = list.get(ctr + 1); // i.e. the row with the intermediate snapshot
      int sharedSnap = ((Integer) sharedRow[0]).intValue();

      ((BigDecimal) sharedRow[1]).longValue();
      ((Integer) sharedRow[2]).intValue();

      Object[] endRow2 = list.get(ctr + 2);
      int endSnap2 = ((Integer) endRow2[0]).intValue();
      long endDBID2 = ((BigDecimal) endRow2[1]).longValue();
      int endInstance2 = ((Integer) endRow2[2]).intValue();
      // dbid and instance come from the first row of the triple, dbid2 and inst_num2 from the
      // third.
      strbuf.append("define dbid = ").append(beginDBID1).append(";\n");
      strbuf.append("define dbid2 = ").append(endDBID2).append(";\n");
      strbuf.append("define inst_num = ").append(beginInstance1).append(";\n");
      strbuf.append("define inst_num2 = ").append(endInstance2).append(";\n");
      strbuf.append("define num_days = '';\n");
      strbuf.append("define num_days2 = '';\n");

      // For snapshots 10, 11 and 12 the suffix is "10_11__11_12", giving
      // comparisonReport10_11__11_12.html.
      String suffix = beginSnap1 + "_" + sharedSnap + "__" + sharedSnap + "_" + endSnap2;
      String comparisonReportNameBase = "comparisonReport" + suffix + ".html";
      String comparisonReportName = oracleCluster.getDirectoryPrefix(oracleInstance) + "comparisonReport" + suffix + ".html";
      strbuf.append("define report_name = ../").append(comparisonReportName).append(";\n");
      strbuf.append("define report_options=ENABLE_ADDM;\n");
      strbuf.append("define report_type = html").append(";\n");

      strbuf.append("define begin_snap = ").append(beginSnap1).append(";\n");
      strbuf.append("define end_snap = ").append(sharedSnap).append(";\n");

      strbuf.append("define begin_snap2 = ").append(sharedSnap).append(";\n");
      strbuf.append("define end_snap2 = ").append(endSnap2).append(";\n");

      strbuf.append("@?/rdbms/admin/awrddrpi;\n");
      oracleInstance.addLinkToPage(InstrumentationCategory.AWR_REPORTS_CATEGORY, new NameValuePair<String>(
          "AWR comparison report for intervals (" + beginSnap1 + ", " + sharedSnap + ") and (" + sharedSnap + ", " + endSnap2 + ")", comparisonReportNameBase));
    }
    return strbuf.toString();
  }

  /**
   * Writes one spooled HTML extract per ASH execution summary of the instance. The extract has all
   * sampled events for that sql_id and sql_exec_id between the snapshots, on this instance, in
   * sample order.
   */
  private String getScriptForQueryExecutionsWithMultipleASHSamples(AWRContext context, IntervalBasedOracleInstance oracleInstance) {
    StringBuilder sb = new StringBuilder(getScriptPrefixForASHEvents());

    for (ASHQueryExecutionSampleSummary summary : oracleInstance.getAshQueryExecutionSampleSummaries()) {
      String sqlid = summary.getSqlid();
      String sqlexecid = summary.getSqlExecId();
      // A null sql_id or sql_exec_id is shown as "<null>" in the comment line and the file name.
      // For example, both null gives query<null>_<null>.html.
      String sqlidStr = sqlid != null ? sqlid : "<null>";
      String sqlexecidStr = sqlexecid != null ? sqlexecid : "<null>";
      sb.append("-- sql_id: ").append(sqlidStr).append(", sql_exec_id: ").append(sqlexecidStr).append(", num_samples: ").append(summary.getCount());
      OracleQuery oracleQuery = oracleInstance.getQuery(sqlid); 
      // The maximum sampled time is noted only when this execution is the one the query's
      // histogram records as its maximum.
      if (oracleQuery != null && oracleQuery.getAshHistogram() != null && sqlexecid != null && sqlexecid.equals(oracleQuery.getAshHistogram().getMaxSQLExecID())) {
        sb.append(", max sampled execution time ").append(oracleQuery.getAshHistogram().getRawMax()).append(" (sec)");
      }
      sb.append("\n");
      
      sb.append("SPOOL ../").append(oracleInstance.getQueryDirectoryWithinSameInstance()).append("/query").append(sqlidStr).append("_").append(sqlexecidStr).append(".html;\n");
      sb.append("SELECT ").append(AWRInfoBuilder.ASH_EVENT_SELECT_LIST).append(" FROM dba_hist_active_sess_history WHERE snap_id BETWEEN ").append(context.getBeginSnapID()).append(
          " AND ").append(context.getEndSnapID()).append(" AND sql_id ");
      // A null ID turns into IS NULL, because comparing with = NULL matches no row in SQL.
      if (sqlid != null) {
        sb.append("= '").append(sqlid).append("'");
      } else {
        sb.append("IS NULL");
      }
      sb.append(" AND sql_exec_id ");
      if (sqlexecid != null) {
        sb.append("= '").append(sqlexecid).append("'");
      } else {
        sb.append("IS NULL");
      }
      sb.append(" AND instance_number = ").append(oracleInstance.getInstanceNumber()).append(" ORDER BY sample_id;\n SPOOL OFF;\n");
    }
    sb.append(getScriptSuffixForASHEvents());
    return sb.toString();
  }

  /**
   * For every query of the instance, spools all its ASH samples between the snapshots, inclusive,
   * ordered by sample and execution. The header line carries histogram figures only when a
   * histogram exists.
   */
  private String getScriptForAllOnDiskASHEventsForEachQuery(AWRContext context, IntervalBasedOracleInstance oracleInstance) {
    StringBuilder sb = new StringBuilder(getScriptPrefixForASHEvents());

    for (OracleQuery oracleQuery : oracleInstance.getQueries()) {
      String sqlid = oracleQuery.getSQLID();
      sb.append("-- sql_id: ").append(sqlid);
      ASHQueryExecutionHistogram ashHistogram = oracleQuery.getAshHistogram();
      if (ashHistogram != null) {

        sb.append(", num executions sampled: ").append(ashHistogram.getCount()).append(
            ", max sampled execution time: ").append(ashHistogram.getRawMax()).append(" (sec)").append(
            ", execution interval of max: ").append(ashHistogram.getMaxStartTime()).append(" - ").append(ashHistogram.getMaxEndTime());
      }
      sb.append("\n");
      sb.append("SPOOL ../").append(oracleInstance.getQueryDirectoryWithinSameInstance()).append("/query").append(sqlid).append("_all_ASH_events").append(".html;\n");
      sb.append("SELECT ").append(AWRInfoBuilder.ASH_EVENT_SELECT_LIST).append(" FROM dba_hist_active_sess_history WHERE snap_id BETWEEN ").append(context.getBeginSnapID()).append(
          " AND ").append(context.getEndSnapID()).append(" AND sql_id = '").append(sqlid).
          append("' AND instance_number = ").append(oracleInstance.getInstanceNumber()).append(" ORDER BY sample_id, sql_exec_id;\n SPOOL OFF;\n");
    }
    sb.append(getScriptSuffixForASHEvents());
    return sb.toString();
  }

  /**
   * For queries with an ASH histogram, spools every sampled session on this instance during the
   * time window of the query's longest sampled execution. It does not filter by sql_id, which
   * shows what ran concurrently. Queries without a histogram are skipped entirely.
   */
  private String getScriptForAllConcurrentOnDiskASHEventsForMaxExecutionQuery(AWRContext context, IntervalBasedOracleInstance oracleInstance) {
    StringBuilder sb = new StringBuilder(getScriptPrefixForASHEvents());

    for (OracleQuery oracleQuery : oracleInstance.getQueries()) {
      String sqlid = oracleQuery.getSQLID();
      ASHQueryExecutionHistogram ashHistogram = oracleQuery.getAshHistogram();
      if (ashHistogram == null) {
        continue;
      }
      sb.append("-- sql_id: ").append(sqlid).append(", num executions sampled: ").append(ashHistogram.getCount()).append(", max sampled execution time: ").append(ashHistogram.getRawMax()).append(" (sec)").append(
          ", execution interval of max: ").append(ashHistogram.getMaxStartTime()).append(" - ").append(ashHistogram.getMaxEndTime()).append("\n");
      sb.append("SPOOL ../").append(oracleInstance.getQueryDirectoryWithinSameInstance()).append("/query").append(sqlid).append("_concurrent_ASH_events").append(".html;\n");
      // The window bounds go into timestamp literals through their string form. They have to be in
      // a form Oracle accepts as a timestamp literal.
      sb.append("SELECT ").append(AWRInfoBuilder.ASH_EVENT_SELECT_LIST).append(" FROM dba_hist_active_sess_history WHERE sample_time BETWEEN timestamp'").append(
          ashHistogram.getMaxStartTime()).append("' AND timestamp'").append(ashHistogram.getMaxEndTime()).
          append("' AND instance_number = ").append(oracleInstance.getInstanceNumber()).append(" ORDER BY sample_id, sql_id, sql_exec_id;\n SPOOL OFF;\n");
    }
    sb.append(getScriptSuffixForASHEvents());
    return sb.toString();
  }
  
  /**
   * For every query of the instance, spools sample counts grouped by sample time and plan line.
   * Within each sample time the busiest plan lines come first.
   */
  private String getScriptForAggregatedOnDiskASHEventsForQueries(AWRContext context, IntervalBasedOracleInstance oracleInstance) {
    StringBuilder sb = new StringBuilder(getScriptPrefixForASHEvents());

    for (OracleQuery oracleQuery : oracleInstance.getQueries()) {
      String sqlid = oracleQuery.getSQLID();
      ASHQueryExecutionHistogram ashHistogram = oracleQuery.getAshHistogram();
      sb.append("-- sql_id: ").append(sqlid);
      if (ashHistogram != null) {
        sb.append(", num executions sampled: ").append(ashHistogram.getCount()).append(", max sampled execution time: ").append(ashHistogram.getRawMax()).append(" (sec)").append(
          ", execution interval of max: ").append(ashHistogram.getMaxStartTime()).append(" - ").append(ashHistogram.getMaxEndTime());
      }
      sb.append("\n");
      sb.append("SPOOL ../").append(oracleInstance.getQueryDirectoryWithinSameInstance()).append("/query").append(sqlid).append("_aggregated_ASH_events").append(".html;\n");
      sb.append("SELECT sample_time, sql_plan_line_id, sql_plan_operation, sql_plan_options, sql_plan_hash_value, ").
          append("sql_child_number, COUNT(*)").
          append(" FROM dba_hist_active_sess_history WHERE snap_id BETWEEN ").append(context.getBeginSnapID()).append(" AND ").
          append(context.getEndSnapID()).append(" AND sql_id = '").append(sqlid).
          append("' AND instance_number = ").append(oracleInstance.getInstanceNumber()).
          append(" GROUP BY sample_time, sql_plan_line_id, sql_plan_operation, sql_plan_options, sql_plan_hash_value, sql_child_number ").
          append(" ORDER BY sample_time, COUNT(*) desc;\n SPOOL OFF;\n");
    }
    sb.append(getScriptSuffixForASHEvents());
    return sb.toString();
  }

  /**
   * Sets SQL*Plus page size and column widths for the ASH columns, fixes the date and timestamp
   * formats, and turns on HTML markup for spooling. Every ASH script starts with this text.
   */
  private String getScriptPrefixForASHEvents() {
    StringBuilder sb = new StringBuilder();
    // column formats
    sb.append("set pages 50000 numwidth 20\ncolumn IN_CURSOR_CLOSE format a15\ncolumn IN_BIND format a7\n").
        append("column IN_JAVA_EXECUTION format a17\ncolumn IN_PLSQL_COMPILATION format a20\ncolumn IN_PLSQL_RPC format a12\n").
        append("column IN_PLSQL_EXECUTION format a18\ncolumn IN_SQL_EXECUTION format a16\ncolumn IN_HARD_PARSE format a13\n").
        append("column IN_PARSE format a8\ncolumn IN_CONNECTION_MGMT format a18\ncolumn BLOCKING_HANGCHAIN_INFO format a23\n").
        append("column BLOCKING_SESSION_STATUS format a23\ncolumn SESSION_STATE format a13\n").
        append("column LINK_TO_QUERY format a30 entmap off\n").
        append("set feedback off\n");
    // date and timestamp formats for the spooled HTML
    sb.append("ALTER SESSION SET NLS_DATE_FORMAT = 'YYYY-MM-DD HH24:MI:SS';\n");
    sb.append("ALTER SESSION SET NLS_TIMESTAMP_FORMAT = 'YYYY-MM-DD HH24:MI:SSXFF';\n");
    sb.append("SET MARKUP HTML ON SPOOL ON;\n");
    return sb.toString();
  }

  /**
   * Closes any open spool, turns HTML markup off and quits SQL*Plus. This ends every ASH script.
   */
  private String getScriptSuffixForASHEvents() {
    StringBuilder sb = new StringBuilder();
    sb.append("SPOOL OFF;\n").
        append("SET MARKUP HTML OFF;\n").
        append("QUIT;\n");
    return sb.toString();
  }

  /**
   * Emits one ASH report call per query of the instance that was found in ASH. Each report covers
   * the instance's whole interval in minutes and is written into the details directory as
   * query<sql_id>ASH.html.
   */
  private String getASHQueryReportSQLScriptForInstance(AWRContext context, IntervalBasedOracleCluster oracleCluster, IntervalBasedOracleInstance oracleInstance) {
    StringBuffer strbuf = new StringBuffer();
    Date beginDate = oracleInstance.getBeginIntervalTime();
    Date endDate = oracleInstance.getEndIntervalTime();
    long duration = (endDate.getTime() - beginDate.getTime()) / 60000; // milliseconds per minute
    long dbid = context.getDbid();
    int instanceID = oracleInstance.getInstanceId();
    oracleInstance.setInstanceId(instanceID);
    
    for (OracleQuery oracleQuery : oracleInstance.getQueries()) {
      String sqlidValue = oracleQuery.getSQLID();
      // Queries never seen in ASH get no report call.
      if (!oracleQuery.isFoundInASH()) {
        continue;
      }
      strbuf.append("define dbid = ").append(dbid).append(";\n");
      strbuf.append("define inst_num = ").append(oracleInstance.getInstanceId()).append(";\n");
      strbuf.append("define report_type = html").append(";\n");
      strbuf.append("define begin_time = \"").append(getDateString(beginDate)).append("\";\n");
      strbuf.append("define duration = ").append(duration).append(";\n"); // measured in minutes
      String queryAshReportNameBase = oracleInstance.getDetailsDirWithinSameInstance() + "/query" + sqlidValue + "ASH" + ".html";
      String queryAshReportName = oracleCluster.getDirectoryPrefix(oracleInstance) + queryAshReportNameBase;
      strbuf.append("define report_name = ../").append(queryAshReportName).append(";\n");
      // Unlike the action name in the per-action script, the sql_id is written without quotes.
      strbuf.append("define target_sql_id = ").append(sqlidValue).append(";\n");
      strbuf.append("define target_module_name = ''").append(";\n");
      strbuf.append("define slot_width = ''").append(";\n");
      strbuf.append("define target_session_id = ''").append(";\n");
      strbuf.append("define target_action_name = ''").append(";\n");
      strbuf.append("define target_wait_class = ''").append(";\n");
      strbuf.append("define target_service_hash = ''").append(";\n");
      strbuf.append("define target_client_id = ''").append(";\n");
      strbuf.append("define target_plsql_entry = ''").append(";\n");
      strbuf.append("@?/rdbms/admin/ashrpti;\n");
    }

    return strbuf.toString();
  }

  /**
   * Builds a new formatter on each call and formats as two-digit month/day/year followed by
   * 24-hour time. This is the form written into the begin_time defines.
   */
  private String getDateString(Date beginDate) {
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
    return sdf.format(beginDate);
  }
  
  /**
   * The boolean passed is false. The call must come before the context's maps are built so the
   * names in them match the database.
   */
  private void synchIndexNamesInDataModelToOnDiskNames(AWRContextBase context) {
    getDatabase().getDataModel().synchIndexNamesInDataModelToOnDiskNames(context.getDatabaseSchema(), false);
  }

  /**
   * Replaces each character that is not a letter, digit or underscore with '_'. For example "Claim
   * Search/1" becomes "Claim_Search_1".
   */
  private String removeUnsafeCharactersFromAction(String action) {
    return action.replaceAll("\\W", "_");
  }

  /**
   * Copy the required Java Script files into the HTML output folder.
   */
  private void copyJSFile(OracleInstrumentationContextBase context, IntervalBasedOracleCluster oracleCluster) {
    try {

      // The JS files go to the root of the target directory and to each directory the cluster
      // names. A failure is reported as a DBException carrying the failing path and message.
      TDirectory targetTDirectory = TFileFactory.physicalDir(context.getTargetDirectory());
      DatabaseHTMLSupport.copyJsFileToTarget(targetTDirectory);
      for (String jsDirectoryName : oracleCluster.getJSDirectoryNames()) {
        DatabaseHTMLSupport.copyJsFileToTarget(targetTDirectory.dir(jsDirectoryName));
      }
    }
    catch (TIoException e) {
      throw new DBException(PLDisplayKeys.Java_Database_UnableToWriteToFile, new String[]{e.getPath().toPathString(), e.getMessage()});
    }
  }

  private void createDirectoryStructure(OracleInstrumentationContextBase context, IntervalBasedOracleCluster oracleCluster) {
    // need to create cluster-generated subdirectories
    String targetDirectory = context.getTargetDirectory();
    File rootDirectory = new File(targetDirectory);
    // An existing directory is emptied but kept, so nothing from a previous run leaks into the new
    // zip. The zip files live beside it and are not touched.
    if (rootDirectory.exists()) {
      try {
        FileUtils.cleanDirectory(rootDirectory);
      }
      catch (IOException e) {
        throw new DBException(PLDisplayKeys.Java_Database_UnableToCreateDir, new String[]{rootDirectory.getAbsolutePath()});
      }
    }
    // mkdirs creates any missing parents. It only runs when the root is absent, which after
    // cleaning happens only on the first run.
    if ((!rootDirectory.exists() && !rootDirectory.mkdirs())) {
      throw new DBException(PLDisplayKeys.Java_Database_UnableToCreateDir, new String[]{rootDirectory.getAbsolutePath()});
    }
    for (String subdir : oracleCluster.getSubDirectoryNames()) {
      createSubDir(rootDirectory, subdir);
    }
  }

  /**
   * Deletes each named file directly under the directory. File.delete returns false without
   * throwing for a missing file, and that result is ignored.
   */
  private void deleteFiles(String[] filesToDelete, String targetDirectory) {
    for (String fileName : filesToDelete) {
      File file = new File(targetDirectory + File.separator + fileName);
      file.delete();
    }
  }

  private String genTargetDirectory() {
    // For a temp directory /tmp/ctx this gives /tmp/ctx/AWRInfo, the same for every run regardless
    // of snapshots.
    return ServletProperties.getWebappContextTempDir().getAbsolutePath() + File.separator + getFunctionalityName() + "Info";
  }

  private String genZipFilePath(OracleInstrumentationContextBase context) {
    // For begin 100 and end 105 this gives AWRInfoFrom100To105.zip in the temp directory. Because
    // the zip sits beside the target directory rather than inside it, zipping does not include the
    // zip itself.
    return ServletProperties.getWebappContextTempDir().getAbsolutePath() + File.separator + getFunctionalityName() + "InfoFrom"
        + Integer.toString(context.getBeginSnapID()) + "To" + Integer.toString(context.getEndSnapID()) + ".zip";
  }

  /**
   * For begin 100 and end 105 this returns "_100_105".
   */
  private String getSnapshotFileSuffix(AWRContext context) {
    return "_" + context.getBeginSnapID() + "_" + context.getEndSnapID();
  }

  /**
   * mkdir creates only one level, so a nested subdirectory name needs its parent to appear earlier
   * in getSubDirectoryNames. An existing directory is left as it is.
   */
  private void createSubDir(File rootDirectory, String subdir) {
    File subdirFile = new File(rootDirectory, subdir);
    if ((!subdirFile.exists() && !subdirFile.mkdir())) {
      throw new DBException(PLDisplayKeys.Java_Database_UnableToCreateDir, new String[]{subdirFile.getAbsolutePath()});
    }
  }
}
