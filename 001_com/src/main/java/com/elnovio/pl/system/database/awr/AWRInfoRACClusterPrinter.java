/*
 * Generates the RAC cluster-level HTML report pages from what was found in AWR, ASH and the V$
 * tables: an actions index with one page per action, a tables index with one page per table, a
 * per-instance resource usage page, one summary page per query type, and one page per cluster
 * query. Each writer builds its file path under the context's target directory, opens a buffered
 * PrintWriter, writes a header and H3 title through DatabaseHTMLSupport and HTMLContentPrinter,
 * emits tables through the inherited printHTMLTable, and flushes and closes in a finally block.
 * Most summary writers also register a link with racCluster.addLinkToPage under an
 * InstrumentationCategory and append a NameValuePair to context.getSummaryPairs(), so both
 * collections grow with every call. Summary writers wrap an IOException from inside their try
 * block in a RuntimeException, while the individual page writers let IOException propagate.
 */
package com.elnovio.pl.system.database.awr;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.system.NameValueCommentsTuple;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryResultColumnMetadata;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleCommonInstrumentationSupport;
import com.elnovio.pl.system.database.html.DatabaseHTMLSupport;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryResourceUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleAction;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleClusterAction;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleClusterQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleClusterTable;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.RACIntervalBasedOracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.VDollarTablesFullRowSourcePlan;
import com.elnovio.pl.web.util.report.HTMLContentPrinter;
import com.elnovio.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Contains the static methods for writing out aggregated AWR information at the RAC level
 */
public class AWRInfoRACClusterPrinter extends AWRInfoPrinterBase {
  /**
   * Writes the action summary page at the cluster level (index.html in the action directory)
   * Writes the individual action pages
   */
  public static void printSummaryAndIndividualPagesForActions(AWRContext context, RACIntervalBasedOracleCluster racCluster, OracleCommonInstrumentationSupport ocis) throws IOException {
    // These counters are tallied in the loop below and reported in the summary comment.
    // numInBothAWRAndASH is only incremented inside the AWR branch when the action is also in ASH,
    // so it can never exceed numInAWR or numInASH.
    int numInAWR = 0;
    int numInASH = 0;
    int numInVDollarTables = 0;
    int numInBothAWRAndASH = 0;
    List<Object[]> foundInData;
    foundInData = new ArrayList<Object[]>();
    // A single pass writes each action's own page and gathers the counts. Because the action pages
    // are written before the index file is opened, an IOException from any action page propagates
    // unwrapped and no index.html is created.
    for (OracleClusterAction oracleClusterAction : racCluster.getAllOracleClusterActions()) {
      printIndividualActionPage(context, ocis, oracleClusterAction);

      boolean foundInASH = oracleClusterAction.isFoundInASH();
      if (foundInASH) {
        numInASH++;
      }
      boolean foundInAWR = oracleClusterAction.isFoundInAWR();
      if (foundInAWR) {
        numInAWR++;
        // An action found in both sources increments numInAWR, numInASH and numInBothAWRAndASH
        // once each. An action found only in ASH increments numInASH alone.
        if (oracleClusterAction.isFoundInASH()) {
          numInBothAWRAndASH++;
        }
      }
      boolean foundInVDollarTables = oracleClusterAction.isFoundInVDollarTables();
      if (foundInVDollarTables) {
        numInVDollarTables++;
      }
      // The element order (action, AWR, ASH, V$) must match the column order of the metadata array
      // used for the first table, or values would appear under the wrong headings.
      foundInData.add(new Object[]{oracleClusterAction, foundInAWR, foundInASH, foundInVDollarTables});
    }
    PrintWriter outputFileWriter = null;
    try {
      String instrumentationWhereFoundTableTitle = "Actions Found in AWR and/or ASH and/or V$ tables";
      String instrumentationWhereFoundTableAnchor = "instrumentationwherefound";

      String instanceWhereFoundTableTitle = "Instances in Which the Actions Were Found";
      String instanceWhereFoundTableAnchor = "instancewherefound";

      // The anchor list drives the links printed at the top of the page. Each anchor string must
      // equal the anchor passed to the matching printHTMLTable call for its link to resolve.
      List<InternalAnchorTextPair> anchorPairs = new ArrayList<InternalAnchorTextPair>();
      anchorPairs.add(new InternalAnchorTextPair(instrumentationWhereFoundTableAnchor, instrumentationWhereFoundTableTitle));
      anchorPairs.add(new InternalAnchorTextPair(instanceWhereFoundTableAnchor, instanceWhereFoundTableTitle));


      outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + getActionDirectory() + File.separator + "index.html")));

      DatabaseHTMLSupport.writeHTMLHeader(outputFileWriter, null, "All actions", true, null);
      new HTMLContentPrinter("All actions").withTag("H3").print(outputFileWriter);
      printLinksToAnchors(outputFileWriter, anchorPairs);
      DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[]{ACTION_MD, AWR_MD, ASH_MD, V$_TABLES_MD};
      printHTMLTable(ocis, md, outputFileWriter, foundInData, instrumentationWhereFoundTableTitle, instrumentationWhereFoundTableTitle, instrumentationWhereFoundTableAnchor);
      Collection<OracleInstance> allInstances = racCluster.getAllOracleInstances();
      // Columns for the second table are built at run time: one action column, then one 20-wide
      // bit column per instance in the iteration order of allInstances. For example, with
      // instances A and B the columns are [action, A, B].
      List<DBMSInstrumentationQueryResultColumnMetadata> mdList = new ArrayList<DBMSInstrumentationQueryResultColumnMetadata>();
      mdList.add(ACTION_MD);
      for (OracleInstance oracleInstance : allInstances) {
        mdList.add(DBMSInstrumentationQueryResultColumnMetadata.bit(oracleInstance.getInstanceName())
                .withDisplayLength(20)
                .create()
        );
      }

      // A fresh list is needed here because the first table has already been printed from the
      // previous rows.
      foundInData = new ArrayList<Object[]>();
      for (OracleClusterAction oracleClusterAction : racCluster.getAllOracleClusterActions()) {
        // Each row is sized to the column count and filled in the same instance order used to
        // build the columns, so every boolean lands under its own instance. For example, an action
        // seen only on B yields [action, false, true].
        Object[] dataArray = new Object[mdList.size()];
        dataArray[0] = oracleClusterAction;
        foundInData.add(dataArray);
        int index = 1;
        for (OracleInstance oracleInstance : allInstances) {
          OracleAction oracleAction = oracleClusterAction.getInstanceAction(oracleInstance);
          // A null instance action means the action was not seen on that instance, which is
          // rendered as false.
          dataArray[index++] = oracleAction == null ? false : true;
        }
      }

      md = mdList.toArray(new DBMSInstrumentationQueryResultColumnMetadata[mdList.size()]);
      printHTMLTable(ocis, md, outputFileWriter, foundInData, instanceWhereFoundTableTitle, instanceWhereFoundTableTitle, instanceWhereFoundTableAnchor);

      // The comment reads, for example, "5 in AWR, 3 in ASH, 2 in both AWR and ASH, 4 in V$
      // table." The same string is used both as the link annotation and as the value of the
      // "Actions" summary pair.
      List<String> comments = new ArrayList<String>();
      String comment = numInAWR + " in AWR, " + numInASH + " in ASH, " + numInBothAWRAndASH + " in both AWR and ASH, " + numInVDollarTables + " in V$ table.";
      comments.add(comment);
      NameValueCommentsTuple tuple = new NameValueCommentsTuple("All actions", getActionDirectory() + "/index.html", comments);
      racCluster.addLinkToPage(InstrumentationCategory.ACTIONS_CATEGORY, tuple);

      NameValuePair<String, String> pair = new NameValuePair<String, String>("Actions", comment);
      context.getSummaryPairs().add(pair);

    } catch (IOException ioe) {
      // The finally block below still flushes and closes the writer after this wrap.
      throw new RuntimeException("Unable to create index.html for actions", ioe);
    } finally {
      // The writer is null when opening the file failed, so there is nothing to close.
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }

  /**
   * Prints the summary page for tables and then individual pages for each table
   *
   * @param context
   */
  protected static void printTablePages(AWRContext context, RACIntervalBasedOracleCluster racCluster, OracleCommonInstrumentationSupport ocis) throws IOException {
    PrintWriter outputFileWriter = null;
    // Unreferenced names are all table names known to the context minus those the cluster
    // references. The TreeSet copy keeps the context's own set unchanged and lists the result in
    // sorted order. For example, context {A, B, C} and referenced {B} give [A, C].
    Set<String> referencedTableNames = racCluster.getAllReferencedTableNames();
    Set<String> unreferencedTableNames = new TreeSet<String>((context.getAllTableNames()));
    unreferencedTableNames.removeAll(referencedTableNames);
    try {
      outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + getTablesDirectory() + File.separator + "index.html")));

      DatabaseHTMLSupport.writeHTMLHeader(outputFileWriter, null, "All tables", true, null);
      new HTMLContentPrinter("All tables").withTag("H3").print(outputFileWriter);
      // Two link sections are written, one per set, each through printLinksToEachTablePage.
      printLinksToEachTablePage(context, outputFileWriter, "All referenced tables", referencedTableNames);
      printLinksToEachTablePage(context, outputFileWriter, "All unreferenced tables", unreferencedTableNames);
      List<String> comments = new ArrayList<String>();
      // For example, 4 referenced and 7 unreferenced tables give "4 referenced tables, 7
      // unreferenced tables". This string is both the link annotation and the "Tables" summary
      // value.
      String comment = referencedTableNames.size() + " referenced tables, " + unreferencedTableNames.size() + " unreferenced tables";
      comments.add(comment);
      NameValueCommentsTuple tuple = new NameValueCommentsTuple("All tables", getTablesDirectory() + "/index.html", comments);
      racCluster.addLinkToPage(InstrumentationCategory.TABLE_TYPE_CATEGORY, tuple);

      NameValuePair<String, String> pair = new NameValuePair<String, String>("Tables", comment);
      context.getSummaryPairs().add(pair);

    } catch (IOException ioe) {
      throw new RuntimeException("Unable to create index.html for tables", ioe);
    } finally {
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }

    // Per-table pages are written only after index.html is closed, and only for tables returned by
    // getAllOracleClusterTables. An IOException here is not wrapped.
    for (OracleClusterTable table : racCluster.getAllOracleClusterTables()) {
      printTablePage(context, ocis, racCluster, table);
    }
    //No page written for all unreferenced tables

  }

  /**
   * Prints the summary page for resources aggregated by instance.
   */
  protected static void printClusterResourceUsageByInstance(AWRContext context, RACIntervalBasedOracleCluster racCluster, OracleCommonInstrumentationSupport ocis) throws IOException {
    PrintWriter outputFileWriter = null;
    try {
      // The file sits directly in the target directory, which matches the relative path
      // "clusterresourcebyinstance.html" registered in the link below.
      outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + "/clusterresourcebyinstance.html")));

      DatabaseHTMLSupport.writeHTMLHeader(outputFileWriter, null, "All instances", true, null);
      new HTMLContentPrinter("All instances").withTag("H3").print(outputFileWriter);
      // The comments list stays empty, so this link carries no annotation, and this method adds no
      // summary pair.
      List<String> comments = new ArrayList<String>();
      NameValueCommentsTuple tuple = new NameValueCommentsTuple("All instances", "clusterresourcebyinstance.html", comments);
      racCluster.addLinkToPage(InstrumentationCategory.INSTANCE_CATEGORY, tuple);

      String awrTableTitle = "Resource Usage Aggregated by Instance";
      String awrTableAnchor = "awrresourceusagebyInstance";
      List<InternalAnchorTextPair> anchorPairs = new ArrayList<InternalAnchorTextPair>();
      anchorPairs.add(new InternalAnchorTextPair(awrTableAnchor, awrTableTitle));
      printLinksToAnchors(outputFileWriter, anchorPairs);


      List<Object[]> data = new ArrayList<Object[]>();
      // Each instance contributes one row of 23 values, which must align with
      // AWR_CLUSTER_RESOURCE_USAGE_AGG_BY_INSTANCE_MD. These rows hold the instance name, counts
      // and times with their per-execution values, DB time, and rows processed, but no Java or
      // PL/SQL time.
      for (OracleInstance oracleInstance : racCluster.getAllOracleInstances()) {
        AWRQueryResourceUsage ru = oracleInstance.getInstanceResourceUsage();
        data.add(new Object[]{oracleInstance.getInstanceName(), ru.getNumExecutions(), ru.getElapsedTimeInSeconds(),
          ru.getElapsedTimePerExecutionInMilliseconds(), ru.getCpuTimeInSeconds(), ru.getCPUTimePerExecutionInMilliseconds(),
          ru.getNumDiskReads(), ru.getNumDiskReadsPerExecution(), ru.getNumBufferGets(), ru.getNumBufferGetsPerExecution(),
          ru.getNumDirectWrites(), ru.getNumDirectWritesPerExecution(), ru.getUserIOTimeInSeconds(),
          ru.getUserIOTimePerExecutionInMilliseconds(), ru.getConcurrencyTimeInSeconds(), ru.getConcurrencyTimePerExecutionInMilliseconds(),
          ru.getApplicationTimeInSeconds(), ru.getApplicationTimePerExecutionInMilliseconds(), ru.getClusterTimeInSeconds(),
          ru.getClusterTimePerExecutionInMilliseconds(), ru.getDbTime(), ru.getNumRowsProcessed(), ru.getNumRowsProcessedPerExecution()
        });
      }
      printHTMLTable(ocis, AWR_CLUSTER_RESOURCE_USAGE_AGG_BY_INSTANCE_MD, outputFileWriter, data, awrTableTitle, awrTableTitle, awrTableAnchor);

    } catch (IOException ioe) {
      throw new RuntimeException("Unable to create clusterresourcebyinstance.html for instance", ioe);
    } finally {
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }

  /**
   * Writes one table's page under the tables directory. The file is named "table" + the encoded
   * table name + ".html", and the page holds a header, an H3 title and links to the "indexes" and
   * "resourceusage" anchors. The writer is opened before the try block, so a failure to open it
   * propagates without reaching the finally block.
   */
  private static void printTablePage(AWRContext context, OracleCommonInstrumentationSupport ocis, RACIntervalBasedOracleCluster racCluster, OracleClusterTable table) throws IOException {
    String tableName = table.getName();
    String pageTitle = "Info for table " + tableName;
    String encodedFileName = "table" + ZipUtil.encodeFileName(tableName) + ".html";
    PrintWriter outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + getTablesDirectory() + File.separator + encodedFileName)));


    String indexesTableTitle = "Indexes on Table " + tableName;
    String indexesTableAnchor = "indexes";

    String resourceUsageTableTitle = "Resource Usage of Queries Accessing Table " + tableName + " Aggregated by SQLID";
    String resourceUsageTableAnchor = "resourceusage";

    List<InternalAnchorTextPair> anchorPairs = new ArrayList<InternalAnchorTextPair>();
    anchorPairs.add(new InternalAnchorTextPair(indexesTableAnchor, indexesTableTitle));
    anchorPairs.add(new InternalAnchorTextPair(resourceUsageTableAnchor, resourceUsageTableTitle));
    try {
      DatabaseHTMLSupport.writeHTMLHeader(outputFileWriter, null, pageTitle, true, null);
      new HTMLContentPrinter(pageTitle).withTag("H3").print(outputFileWriter);
      printLinksToAnchors(outputFileWriter, anchorPairs);


    } finally {
      outputFileWriter.flush();
      outputFileWriter.close();
    }
  }

  /**
   * Writes one action's page under the action directory. The file name is built from the encoded
   * getSafeNameForFile() value rather than from the display name, and the page receives a header,
   * an H3 title and the closing body and html tags. The AWR anchor is added to the anchor list
   * only for actions found in AWR.
   */
  private static void printIndividualActionPage(AWRContext context, OracleCommonInstrumentationSupport ocis, OracleClusterAction oracleClusterAction) throws IOException {
    String actionName = oracleClusterAction.getName();
    String pageTitle = "Info for action " + actionName;
    String encodedFileName = "action" + ZipUtil.encodeFileName(oracleClusterAction.getSafeNameForFile()) + ".html";

    oracleClusterAction.isFoundInASH();
    boolean awrAction = oracleClusterAction.isFoundInAWR();

    String awrTableTitle = "Resource Usage for SQLIDs within Parsing Action " + actionName;
    String awrTableAnchor = "parsingaction";

    String dbTimeTableTitle = "Estimated DB Time by sql_id for action " + actionName;
    String dbTimeTableAchor = "dbtime";

    String eventsByActionAndSampleTimeTableTitle = "ASH Events Aggregated By Action And Sample Time";
    String eventsByActionAndSampleTimeTableAnchor = "eventsbyactionandsampletime";

    String dbTimeBySQLIDAndEventTableTitle = "Estimated DB time by (sqlid, event)";
    String dbTimeBySQLIDAndEventTableAnchor = "dbtimebysqlidandevent";


    List<InternalAnchorTextPair> anchorPairs = new ArrayList<InternalAnchorTextPair>();
    if (awrAction) {
      anchorPairs.add(new InternalAnchorTextPair(awrTableAnchor, awrTableTitle));
    }
    // Opening the writer outside the try block means that if the file cannot be created, the
    // IOException propagates and the finally block is not reached.
    PrintWriter outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + getActionDirectory() + File.separator + encodedFileName)));
    try {
      DatabaseHTMLSupport.writeHTMLHeader(outputFileWriter, null, pageTitle, true, null);
      new HTMLContentPrinter(pageTitle).withTag("H3").print(outputFileWriter);
      outputFileWriter.println("</body>\n</html>");
    } finally {
      outputFileWriter.flush();
      outputFileWriter.close();
    }
  }

  /**
   * Writes out the aggregated resource usage pages for each query type and links them from the cluster page.
   */
  public static void printSummaryPagesForClusterQueries(AWRContext context, RACIntervalBasedOracleCluster racCluster, OracleCommonInstrumentationSupport oracleAWRSupport) throws IOException {
    // Queries are bucketed by query type: each query is tested against every type, so it can land
    // in several buckets or in none. The map is seeded with an empty list per type, so a later get
    // never returns null and a type with no queries still gets its page.
    AWRQueryTypeResults[] queryTypeResults = AWRQueryTypeResults.ALL_CLUSTER_QUERY_TYPE_RESULTS;
    Map<AWRQueryTypeResults, List<OracleClusterQuery>> qtrToQueries = new HashMap<AWRQueryTypeResults, List<OracleClusterQuery>>();
    for (AWRQueryTypeResults qtr : queryTypeResults) {
      qtrToQueries.put(qtr, new ArrayList<OracleClusterQuery>());
    }
    Collection<OracleClusterQuery> oracleClusterQueries = racCluster.getAllOracleClusterQueries();
    for (OracleClusterQuery oracleClusterQuery : oracleClusterQueries) {
      for (AWRQueryTypeResults qtr : queryTypeResults) {
        if (oracleClusterQuery.belongsToQueryTypeResult(qtr)) {
          qtrToQueries.get(qtr).add(oracleClusterQuery);
        }
      }
    }
    // The per-type pages are written first. An IOException from them is already wrapped by the
    // overload and stops this method before aggregatedQueries.html is opened.
    printSummaryPagesForClusterQueries(context, oracleAWRSupport, racCluster, qtrToQueries);
    PrintWriter outputFileWriter = null;
    try {
      // This file lives in the cluster's query directory, and the registered link uses the same
      // relative directory and file name.
      outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + racCluster.getQueryDirectory() + File.separator + "aggregatedQueries.html")));

      List<String> comments = new ArrayList<String>();
      NameValueCommentsTuple tuple = new NameValueCommentsTuple("Resource Usage Aggregated by query type", racCluster.getQueryDirectory() + "/" + "aggregatedQueries.html", comments);
      racCluster.addLinkToPage(InstrumentationCategory.RESOURCE_USAGE_CATEGORY, tuple);

      NameValuePair<String, String> pair = new NameValuePair<String, String>("Queries", "TODO");
      context.getSummaryPairs().add(pair);

    } catch (IOException ioe) {
      throw new RuntimeException("Unable to create aggregatedQueries.html for queries", ioe);
    } finally {
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }

  /**
   * Writes one page per query type, named by qtr.getFileName(). Each page holds the AWR resource
   * usage table and the ASH estimated DB time table. Each type registers its own link under
   * qtr.getInstrumentationCategory() and appends its own "Queries" summary pair.
   */
  private static void printSummaryPagesForClusterQueries(AWRContext context, OracleCommonInstrumentationSupport ocis, RACIntervalBasedOracleCluster racCluster, Map<AWRQueryTypeResults, List<OracleClusterQuery>> qtrToQueries) throws IOException {


    AWRQueryTypeResults[] queryTypeResults = AWRQueryTypeResults.ALL_CLUSTER_QUERY_TYPE_RESULTS;

    DBMSInstrumentationQueryResultColumnMetadata[] ashMD = new DBMSInstrumentationQueryResultColumnMetadata[]{
      SQLID_MD,
      ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
      SQL_TEXT_MD,
    };

    DBMSInstrumentationQueryResultColumnMetadata[] whereFoundMD = new DBMSInstrumentationQueryResultColumnMetadata[]{
      SQLID_MD,
      AWR_MD,
      ASH_MD,
      V$_TABLES_MD,
      SQL_TEXT_MD
    };


    String awrTableTitle = "Resource Usage Aggregated by SQLID";
    String awrTableAnchor = "awrresourceusagebysqlid";

    String filteringSortOrderByStopkeyTableTitle = "Queries with a Filtering Sort Order By Stopkey Row Source";
    String filteringSortOrderByStopkeyTableAnchor = "querieswithasortorderbystopkeyrowsource";

    String filteringCountStopkeyTableTitle = "Queries with a Filtering Count Stopkey Row Source";
    String filteringCountStopkeyTableAnchor = "querieswithacountstopkeyrowsource";

    String filteringTableAccessTableTitle = "Queries with a non-leaf Filtering Table Access Row Source";
    String filteringTableAccessTableAnchor = "querieswithanonleaffiltertableaccessrowsource";

    String estimatedDBTimeTableTitle = "Estimated DB Time Aggregated by SQLID";
    String estimatedDBTimeTableAnchor = "estimateddbtime";

    String estimatedDBTimeByEventTableTitle = "Estimated DB Time Aggregated by (SQLID, Event)";
    String estimatedDBTimeByEventTableAnchor = "estimateddbtimebywaitevent";

    String estimatedDBTimeByWaitClassTableTitle = "Estimated DB Time Aggregated by (SQLID, Wait Class)";
    String estimatedDBTimeByWaitClassTableAnchor = "estimateddbtimebywaitclass";

    String whereFoundTableTitle = "SQLIDs Found in AWR and/or ASH and/or V$ tables";
    String whereFoundTableAnchor = "wherefound";


    String planHistoryForQueriesWithMultiplePlansTableTitle = "Plan history for queries with multiple plans";
    String planHistoryForQueriesWithMultiplePlansTableAnchor = "planhistory";

    for (AWRQueryTypeResults qtr : queryTypeResults) {
      PrintWriter outputFileWriter = null;
      // The counters are reset for each type, so every page reports only the queries in its own
      // bucket.
      int numInAWRAndASH = 0;
      int numInASH = 0;
      int numInV$Tables = 0;
      int numInAWR = 0;
      for (OracleClusterQuery oracleClusterQuery : qtrToQueries.get(qtr)) {
        // As with actions, the AWR-and-ASH count is only incremented within the AWR branch. A
        // query in both sources adds one to numInAWR, numInASH and numInAWRAndASH.
        if (oracleClusterQuery.isFoundInAWR()) {
          numInAWR++;
          if (oracleClusterQuery.isFoundInASH()) {
            numInAWRAndASH++;
          }
        }
        if (oracleClusterQuery.isFoundInASH()) {
          numInASH++;
        }
        if (oracleClusterQuery.isFoundInVDollarTables()) {
          numInV$Tables++;
        }
      }

      try {

        outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + racCluster.getQueryDirectory() + File.separator + qtr.getFileName())));

        DatabaseHTMLSupport.writeHTMLHeader(outputFileWriter, null, qtr.getHtmlHeader(), true, null);
        new HTMLContentPrinter(qtr.getH3String()).withTag("H3").print(outputFileWriter);

        // The helper skips queries not found in AWR, so this table lists only AWR-found queries of
        // this type.
        printAWRResourceUsageForClusterQueries(ocis, awrTableTitle, awrTableAnchor, outputFileWriter, qtrToQueries.get(qtr));

        List<Object[]> data = new ArrayList<Object[]>();
        // Only ASH-found queries get a row. Each row is (SQLID, aggregated DB time, text),
        // matching the column order of ashMD.
        for (OracleClusterQuery oracleClusterQuery : qtrToQueries.get(qtr)) {
          if (!oracleClusterQuery.isFoundInASH()) {
            continue;
          }
          data.add(new Object[]{
            oracleClusterQuery.getSQLID(), oracleClusterQuery.getAggregatedDBTime(), oracleClusterQuery.getQueryText()
          });
        }
        printHTMLTable(ocis, ashMD, outputFileWriter, data, estimatedDBTimeTableTitle, estimatedDBTimeTableTitle, estimatedDBTimeTableAnchor);

        List<String> comments = new ArrayList<String>();
        // For example: "3 in AWR, 2 in ASH, 1 in both AWR and ASH and 0 in the V$ tables".
        String comment = numInAWR + " in AWR, " + numInASH + " in ASH, " + numInAWRAndASH + " in both AWR and ASH and " + numInV$Tables + " in the V$ tables";
        comments.add(comment);
        NameValueCommentsTuple tuple = new NameValueCommentsTuple(qtr.getHtmlHeader(), racCluster.getQueryDirectory() + "/" + qtr.getFileName(), comments);
        racCluster.addLinkToPage(qtr.getInstrumentationCategory(), tuple);

        NameValuePair<String, String> pair = new NameValuePair<String, String>("Queries", comment);
        context.getSummaryPairs().add(pair);
      } catch (IOException ioe) {
        // The wrap aborts the whole loop, so a failure on one type leaves any later types without
        // pages or links.
        throw new RuntimeException("Unable to create " + qtr.getFileName() + " for queries", ioe);
      } finally {
        if (outputFileWriter != null) {
          outputFileWriter.flush();
          outputFileWriter.close();
        }
      }
    }


  }

  /**
   * generates the individual queries for the RAC cluster
   *
   * @param context
   * @param racCluster
   * @param oracleAWRSupport
   */
  public static void printAllIndividualQueryPagesForCluster(AWRContext context, RACIntervalBasedOracleCluster racCluster, OracleAWRSupport oracleAWRSupport) throws IOException {
    // Writes one page per cluster query. The OracleAWRSupport argument is passed where an
    // OracleCommonInstrumentationSupport is expected, so it must be assignable to that type. The
    // first IOException stops the loop.
    Collection<OracleClusterQuery> oracleClusterQueries = racCluster.getAllOracleClusterQueries();
    for (OracleClusterQuery oracleClusterQuery : oracleClusterQueries) {
      printIndividualQueryPageForCluster(context, racCluster, oracleClusterQuery, oracleAWRSupport);
    }
  }

  private static void printIndividualQueryPageForCluster(AWRContext context, RACIntervalBasedOracleCluster racCluster, OracleClusterQuery oracleClusterQuery, OracleCommonInstrumentationSupport ocis) throws IOException {
    String sqlid = oracleClusterQuery.getSQLID();
    String pageTitle = "Info for query " + sqlid;
    // The SQLID is used as-is in the file name, unlike action and table names, which go through
    // ZipUtil.encodeFileName.
    String fileName = "query" + sqlid + ".html";
    String awrTableTitle = "Aggregated AWR Resource Usage";
    String awrTableAnchor = "aggregateawrresourceusage";
    String awrInstanceTableTitle = "AWR Resource Usage per Instance";
    String awrInstanceTableAnchor = "awrresourceusageperinstance";

    PrintWriter outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(getFullPathToClusterQueryDirectory(context, racCluster) + File.separator + fileName)));
    try {
      DatabaseHTMLSupport.writeHTMLHeader(outputFileWriter, null, pageTitle, true, null);
      new HTMLContentPrinter(pageTitle).withTag("H3").print(outputFileWriter);
      String text = oracleClusterQuery.getQueryText();
      // The text block is skipped for a null or empty query text. When it is printed, the
      // pretty-printed form is used instead of the raw text.
      if (text != null && text.length() > 0) {
        String ppText = oracleClusterQuery.getPrettyPrintedQueryText(true);
        outputFileWriter.println("Text:");
        outputFileWriter.println(ppText);
      }

      int numInstancesInCluster = racCluster.getAllOracleInstances().size();
      int numInstancesForQuery = oracleClusterQuery.getInstanceQueries().size();
      outputFileWriter.println("<ul>");
      StringBuilder sb = new StringBuilder();
      // Only the counts are compared. A query on 3 of 3 instances prints "Found in all instances
      // within RAC cluster", while one on 2 of 3 prints "Found in 2 instance(s) in 3 instance RAC
      // cluster".
      if (numInstancesForQuery == numInstancesInCluster) {
        sb.append("Found in all instances within RAC cluster");
      } else {
        sb.append("Found in ").append(numInstancesForQuery).append(" instance(s) in ").append(numInstancesInCluster).append(" instance RAC cluster");
      }
      outputFileWriter.println("<li>");
      outputFileWriter.println(sb.toString());
      outputFileWriter.println("</li>");

      // The plan-comparison bullet appears only for AWR-found queries, because the comparison
      // concerns AWR plans.
      if (oracleClusterQuery.isFoundInAWR()) {
        sb = new StringBuilder();
        if (oracleClusterQuery.awrQueryPlansDifferBetweenInstances()) {
          sb.append("AWR query plans differ between instances");
        } else {
          sb.append("AWR query plans do not differ between instances");
        }
        outputFileWriter.println("<li>");
        outputFileWriter.println(sb.toString());
        outputFileWriter.println("</li>");
      }
      outputFileWriter.println("</ul>");

      AWRQueryResourceUsage ru;
      if (oracleClusterQuery.isFoundInAWR()) {
        List<Object[]> data = new ArrayList<Object[]>();
        ru = oracleClusterQuery.getAggregatedAWRResourceUsage();
        // This single aggregated row holds 27 values, including Java and PL/SQL time, the
        // aggregated DB time and the number of instance queries, and it must match
        // AGGREGATED_AWR_RESOURCE_USAGE_FOR_CLUSTER_QUERY_MD column for column.
        data.add(new Object[]{
          ru.getNumExecutions(), ru.getElapsedTimeInSeconds(), ru.getElapsedTimePerExecutionInMilliseconds(), ru.getCpuTimeInSeconds(),
          ru.getCPUTimePerExecutionInMilliseconds(), ru.getNumDiskReads(), ru.getNumDiskReadsPerExecution(), ru.getNumBufferGets(),
          ru.getNumBufferGetsPerExecution(), ru.getNumDirectWrites(), ru.getNumDirectWritesPerExecution(), ru.getUserIOTimeInSeconds(),
          ru.getUserIOTimePerExecutionInMilliseconds(), ru.getConcurrencyTimeInSeconds(), ru.getConcurrencyTimePerExecutionInMilliseconds(),
          ru.getApplicationTimeInSeconds(), ru.getApplicationTimePerExecutionInMilliseconds(), ru.getJavaTimeInSeconds(),
          ru.getJavaTimePerExecutionInMilliseconds(), ru.getPlsqlTimeInSeconds(), ru.getPlsqlTimePerExecutionInMilliseconds(),
          ru.getClusterTimeInSeconds(), ru.getClusterTimePerExecutionInMilliseconds(), oracleClusterQuery.getAggregatedDBTime(),
          ru.getNumRowsProcessed(), ru.getNumRowsProcessedPerExecution(), oracleClusterQuery.getInstanceQueries().size()});

        printHTMLTable(ocis, AGGREGATED_AWR_RESOURCE_USAGE_FOR_CLUSTER_QUERY_MD, outputFileWriter, data,
          awrTableTitle, awrTableTitle, awrTableAnchor);

        data = new ArrayList<Object[]>();
        // Instance queries not found in AWR are skipped, so this table can have fewer rows than
        // the instance count reported in the bullet list.
        for (OracleQuery oracleQuery : oracleClusterQuery.getInstanceQueries()) {
          if (!oracleQuery.isFoundInAWR()) {
            continue;
          }
          int totalNumberOfPlansFoundInAWR = oracleQuery.getTotalNumberOfPlansFoundInAWR();
          int numQueryPlansInInterval = oracleQuery.getAWRQueryPlansFromInterval().size();

          // Plan hash values are deduplicated through the set. For example, three full row source
          // plans with hash values X, X and Y give a distinct count of 2, while the plan count
          // stays 3.
          Set<BigDecimal> planHashValues = new HashSet<BigDecimal>();
          for (VDollarTablesFullRowSourcePlan fullRowSourcePlan : oracleQuery.getFullRowSourcePlans()) {
            planHashValues.add(fullRowSourcePlan.getPlanHashValue());
          }

          ru = oracleQuery.getAwrQueryResourceUsage();
          // The instance query object fills both the first and fourth columns, each rendered
          // according to INSTANCE_AWR_RESOURCE_USAGE_FOR_CLUSTER_QUERY_MD. The plan columns
          // include the AWR total minus the interval count: for example, 5 total and 2 from the
          // interval give 3.
          data.add(new Object[]{
            oracleQuery, ru.getProfile(), ru.getOutline(), oracleQuery, oracleQuery.getNonParsingActionNames(),
            ru.getNumExecutions(), ru.getElapsedTimeInSeconds(), ru.getElapsedTimePerExecutionInMilliseconds(),
            ru.getCpuTimeInSeconds(), ru.getCPUTimePerExecutionInMilliseconds(), ru.getNumDiskReads(), ru.getNumDiskReadsPerExecution(),
            ru.getNumBufferGets(), ru.getNumBufferGetsPerExecution(), ru.getNumDirectWrites(), ru.getNumDirectWritesPerExecution(),
            ru.getUserIOTimeInSeconds(), ru.getUserIOTimePerExecutionInMilliseconds(), ru.getConcurrencyTimeInSeconds(),
            ru.getConcurrencyTimePerExecutionInMilliseconds(), ru.getApplicationTimeInSeconds(), ru.getApplicationTimePerExecutionInMilliseconds(),
            ru.getClusterTimeInSeconds(), ru.getClusterTimePerExecutionInMilliseconds(), ru.getJavaTimeInSeconds(),
            ru.getJavaTimePerExecutionInMilliseconds(), ru.getPlsqlTimeInSeconds(), ru.getPlsqlTimePerExecutionInMilliseconds(),
            oracleQuery.getDBTime(), ru.getNumRowsProcessed(), ru.getNumRowsProcessedPerExecution(), ru.getNumLoadsDelta(), ru.getNumLoadsTotal(),
            numQueryPlansInInterval, totalNumberOfPlansFoundInAWR, totalNumberOfPlansFoundInAWR - numQueryPlansInInterval, planHashValues.size(),
            oracleQuery.getFullRowSourcePlans().size()
          });
        }
        printHTMLTable(ocis, INSTANCE_AWR_RESOURCE_USAGE_FOR_CLUSTER_QUERY_MD, outputFileWriter, data,
          awrInstanceTableTitle, awrInstanceTableTitle, awrInstanceTableAnchor);

      }

      // This call is made for every query. The helper itself writes nothing unless the query was
      // found in ASH.
      printDBTimeForOracleClusterQuery(context, ocis, oracleClusterQuery, outputFileWriter);

    } finally {
      outputFileWriter.flush();
      outputFileWriter.close();
    }
  }

  /**
   * Builds the AWR summary table for a set of cluster queries. Queries not found in AWR are
   * skipped. Each row holds 25 values, ending with the instance count and the query text, in the
   * column order of AWR_CLUSTER_RESOURCE_USAGE_MD.
   */
  private static void printAWRResourceUsageForClusterQueries(OracleCommonInstrumentationSupport ocis, String awrTableTitle, String awrTableAnchor, PrintWriter outputFileWriter, Collection<OracleClusterQuery> oracleClusterQueries) {
    List<Object[]> data;
    data = new ArrayList<Object[]>();
    for (OracleClusterQuery oracleClusterQuery : oracleClusterQueries) {
      if (!oracleClusterQuery.isFoundInAWR()) {
        continue;
      }
      AWRQueryResourceUsage ru = oracleClusterQuery.getAggregatedAWRResourceUsage();
      data.add(new Object[]{oracleClusterQuery.getSQLID(), ru.getNumExecutions(), ru.getElapsedTimeInSeconds(),
        ru.getElapsedTimePerExecutionInMilliseconds(), ru.getCpuTimeInSeconds(), ru.getCPUTimePerExecutionInMilliseconds(),
        ru.getNumDiskReads(), ru.getNumDiskReadsPerExecution(), ru.getNumBufferGets(), ru.getNumBufferGetsPerExecution(),
        ru.getNumDirectWrites(), ru.getNumDirectWritesPerExecution(), ru.getUserIOTimeInSeconds(),
        ru.getUserIOTimePerExecutionInMilliseconds(), ru.getConcurrencyTimeInSeconds(), ru.getConcurrencyTimePerExecutionInMilliseconds(),
        ru.getApplicationTimeInSeconds(), ru.getApplicationTimePerExecutionInMilliseconds(), ru.getClusterTimeInSeconds(),
        ru.getClusterTimePerExecutionInMilliseconds(), oracleClusterQuery.getAggregatedDBTime(), ru.getNumRowsProcessed(),
        ru.getNumRowsProcessedPerExecution(), oracleClusterQuery.getInstanceQueries().size(), oracleClusterQuery.getQueryText()
      });
    }
    printHTMLTable(ocis, AWR_CLUSTER_RESOURCE_USAGE_MD, outputFileWriter, data,
      awrTableTitle, awrTableTitle, awrTableAnchor);
  }

  /**
   * Writes two ASH-based tables, but only for queries found in ASH: a one-cell table with the
   * cluster-wide aggregated DB time, then one row per instance query giving the instance name and
   * that instance's DB time.
   */
  private static void printDBTimeForOracleClusterQuery(AWRContext context, OracleCommonInstrumentationSupport ocis, OracleClusterQuery oracleClusterQuery, PrintWriter outputFileWriter) throws IOException {
    if (oracleClusterQuery.isFoundInASH()) {
      String tableTitle = "Estimated DB Time for query across cluster";
      DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[]{
        DB_TIME_MD
      };
      List<Object[]> data = new ArrayList<Object[]>();
      data.add(new Object[]{
        oracleClusterQuery.getAggregatedDBTime()
      });
      printHTMLTable(ocis, md, outputFileWriter, data, tableTitle, tableTitle, "estimateddbtimecluster");
      tableTitle = "Estimated DB Time for query on each node in cluster";
      data = new ArrayList<Object[]>();
      // Every instance query gets a row here, with no per-instance ASH filter, in the order
      // returned by getInstanceQueries().
      for (OracleQuery oracleQuery : oracleClusterQuery.getInstanceQueries()) {
        data.add(new Object[]{
          oracleQuery.getOracleInstance().getInstanceName(), oracleQuery.getDBTime()
        });
      }
      printHTMLTable(ocis, INSTANCE_DBTIME_MD, outputFileWriter, data, tableTitle, tableTitle, "estimateddbtimenodes");
    }
  }

  /**
   * Joins the target directory and the cluster's query directory with File.separator. This is the
   * same directory used by the per-type summary pages.
   */
  private static String getFullPathToClusterQueryDirectory(AWRContext context, RACIntervalBasedOracleCluster racCluster) {
    return context.getTargetDirectory() + File.separator + racCluster.getQueryDirectory();
  }
}
