/*
 * Generates the query-level HTML pages of an Oracle AWR/ASH report. It writes one summary page per
 * query type, an aggregated-by-type page, pages for queries seen in only one snapshot of the
 * interval, one page per query with satellite detail pages, and pages for groups of queries that
 * share a force matching signature, a token set or a plan. Each entry point opens a file under the
 * instance's query or details directory, builds rows as positional Object arrays that match a
 * column metadata array, and passes both to the inherited printHTMLTable. Sort column indexes
 * given to ObjectArrayNumberDescendingComparator therefore depend on field order in each row. Most
 * entry points then register the finished page with oracleInstance.addLinkToPage under an
 * InstrumentationCategory so an index page can link to it.
 */
package com.elnovio.pl.system.database.awr;

import com.elnovio.pl.system.NameValueCommentsTuple;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBArrayTable;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryResultColumnMetadata;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.dbmsinstrumentation.LinkToSafeNamePageDisplay;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleCommonInstrumentationSupport;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHObjectWaitEvent;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHQueryExecutionHistogram;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHQueryExecutionSampleSummary;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHWaitClass;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHWaitEvent;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRBindVariable;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRHistoricQueryPlanInfo;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryPlan;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryResourceUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRRowSource;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedOracleQueryImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.ForceMatchingSignatureQueryGroup;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleAction;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleMViewImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleMViewIndexImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.OraclePersistedIndex;
import com.elnovio.pl.system.database.oracleinstrumentation.OraclePersistedTable;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQueryGroup;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQueryStub;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleTable;
import com.elnovio.pl.system.database.oracleinstrumentation.PlanChildLineOperationOptionsKey;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLIDASHIOObjectNameWaitEvent;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLIDActionASHIOWaitEvent;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLMonitorCapturedExecutionCore;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLMonitorInMemoryCapturedExecution;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLMonitorOnDiskCapturedExecution;
import com.elnovio.pl.system.database.oracleinstrumentation.TokenizedQueryGroup;
import com.elnovio.pl.system.database.oracleinstrumentation.VDollarTablesFullRowSource;
import com.elnovio.pl.system.database.oracleinstrumentation.VDollarTablesFullRowSourcePlan;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.api.database.DatabaseSnapshotInfo;
import gw.pl.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Holds only static methods, and relies on helpers and column metadata constants inherited from
 * AWRInfoPrinterBase (printHTMLHeader, printH3, printHTMLTable, printHTMLList, printLinksToAnchors
 * and the *_MD fields). It keeps no state of its own: everything a page needs comes in through the
 * context, the instance and the query objects passed to each call.
 */
public  class AWRInfoQueryPrinter extends AWRInfoPrinterBase {

  /**
   * Entry point for the query-type pages. It first writes one page per query type through the
   * private overload, then writes aggregatedQueries.html, which holds two tables: resource usage
   * summed per key query type and per query type of any kind. Both stages read the same
   * qtrToQueries map, so every type shown on the aggregated page also has its own summary page.
   */
  public static void printSummaryPagesForQueries(
      final AWRContext context,
      final OracleInstance oracleInstance,
      final OracleCommonInstrumentationSupport oracleAWRSupport
  ) throws IOException
  {
    // Fetched once and shared by both stages, so the per-type pages and the aggregated tables are
    // built from the same grouping of queries.
    Map<AWRQueryTypeResults, List<OracleQuery>> qtrToQueries = oracleInstance.getQueriesByQtr();
    printSummaryPagesForQueries(context, oracleAWRSupport, oracleInstance, qtrToQueries);

    // Starts as null so the finally block can tell whether the file was ever opened; if the writer
    // constructor throws, there is nothing to flush or close.
    CheckedPrintWriter outputFileWriter = null;

    try {
      // The page is written directly into the instance's query directory under the target
      // directory; the link registered at the end uses the same file name relative to the
      // instance.
      outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() +
                                                        File.separator + oracleInstance.getQueryDirectory() + File.separator + "aggregatedQueries.html")));


      printHTMLHeader(outputFileWriter , "Resource Usage Aggregated by query type") ;
      // Two maps are filled in one pass: the all-types map gets every aggregate, and the key-types
      // map gets the same aggregate object again when the type is a key type, so the key table is
      // a subset of the all-types table.
      Map<AWRQueryTypeResults, OracleQuery> aggregateQueriesByQTR = new HashMap<AWRQueryTypeResults, OracleQuery>();
      Map<AWRQueryTypeResults, OracleQuery> aggregateQueriesByKeyQTR = new HashMap<AWRQueryTypeResults, OracleQuery>();
      for (Map.Entry<AWRQueryTypeResults, List<OracleQuery>> entry : qtrToQueries.entrySet()) {
        AWRQueryTypeResults qtr = entry.getKey();
        List<OracleQuery> qtrQueries = entry.getValue();
        // Types without queries get no aggregate at all, which keeps empty rows out of both
        // tables.
        if (qtrQueries.size() == 0) {
          continue;
        }
        List<OracleQuery> queries = new ArrayList<OracleQuery>();
        for (OracleQuery oracleQuery : qtrQueries) {
          if (oracleQuery.isAggregatedQuery()) {
            //we don't handle nested aggregations
            continue;
          }
          queries.add(oracleQuery);
        }
        // When every member of a type is itself an aggregated query, nothing remains to aggregate
        // and the type is left out of both tables.
        if (queries.size() == 0) {
          continue;
        }
        // The first surviving member supplies the SQLID, query text, parsing module and parsing
        // action that label the aggregate, so which query represents the type depends on the list
        // order returned by getQueriesByQtr.
        OracleQuery query = queries.get(0);
        AggregatedOracleQueryImpl aggregatedOracleQuery = new AggregatedOracleQueryImpl(
            oracleInstance,
            queries,
            query.getSQLID(),
            query.getQueryText(),
            query.getParsingModule(),
            query.getParsingAction());
        aggregateQueriesByQTR.put(qtr, aggregatedOracleQuery);
        // Only key types are copied into the second map; the aggregate object is shared between
        // both maps rather than built twice.
        if (qtr.isKeyQTR()) {
          aggregateQueriesByKeyQTR.put(qtr, aggregatedOracleQuery);
        }
      }

      // The key-types table is printed before the all-types table, and each gets its own anchor so
      // both can be linked from within the page.
      printTableForAggregatedQueriesByQTR(oracleAWRSupport,
                                          outputFileWriter,
                                          "Resource Usage Aggregated by key query types",
                                          "resourceusageaggregatedbykeyquerytypes",
                                          aggregateQueriesByKeyQTR);

      printTableForAggregatedQueriesByQTR(oracleAWRSupport,
                                          outputFileWriter,
                                          "Resource Usage Aggregated by all query types",
                                          "resourceusageaggregatedbyallquerytypes",
                                          aggregateQueriesByQTR);

      // The link carries no extra comment lines; the empty list is still passed because
      // NameValueCommentsTuple takes one.
      List<String> comments = new ArrayList<String>();
      NameValueCommentsTuple tuple = new NameValueCommentsTuple("Resource Usage Aggregated by query type",
                                                                oracleInstance.getQueryDirectoryWithinSameInstance() +
                                                                        "/aggregatedQueries.html",
                                                                comments);
      // Registers the page under the resource usage category; this happens inside the try, so the
      // link is added only after both tables were written without an IOException.
      oracleInstance.addLinkToPage(InstrumentationCategory.RESOURCE_USAGE_CATEGORY, tuple);
    }
    catch (IOException ioe) {
      // The method declares IOException but reports a failure to create this file as an unchecked
      // RuntimeException carrying the file name and the cause.
      throw new RuntimeException("Unable to create aggregatedQueries.html for queries", ioe);
    }
    finally {

      // Flush and close run whether or not writing failed, so a partly written page is still
      // released.
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }

  /**
   * Turns each aggregated query into one row of summed resource usage and prints them as a single
   * table sorted by elapsed time, largest first. Every map value is cast to
   * AggregatedOracleQueryImpl, so the map may only hold aggregates such as those built by
   * printSummaryPagesForQueries; any other OracleQuery would fail the cast.
   */
  private static void printTableForAggregatedQueriesByQTR(
      final OracleCommonInstrumentationSupport oracleAWRSupport,
      final CheckedPrintWriter outputFileWriter,
      final String tableTitle,
      final String tableAnchor,
      final Map<AWRQueryTypeResults, OracleQuery> aggregateQueriesByQTR
  ) throws IOException
  {
    List<Object[]> data = new ArrayList<Object[]>();
    for (Map.Entry<AWRQueryTypeResults, OracleQuery> entry : aggregateQueriesByQTR.entrySet()) {
      AWRQueryTypeResults qtr = entry.getKey();
      OracleQuery oracleQuery = entry.getValue();
      // A fresh accumulator per query type keeps the totals of one type from leaking into the
      // next.
      AWRQueryResourceUsage ru = AWRQueryResourceUsage.getNewInstanceForAggregation();
      for (OracleQuery memberQuery : ((AggregatedOracleQueryImpl) oracleQuery).getMemberQueries()) {
        // Each member's AWR usage is folded in together with that member's DB time, which later
        // feeds the DB time column through ru.getDbTime().
        ru.aggregateWith(memberQuery.getAWRAggregatedQueryResourceUsage(), memberQuery.getDBTime());
      }
      data.add(new Object[]{
          qtr.getH3String(),
          ru.getNumExecutions(),
          ru.getElapsedTimeInSeconds(),
          ru.getCpuTimeInSeconds(),
          ru.getUserIOTimeInSeconds(),
          ru.getNumDiskReads(),
          ru.getNumBufferGets(),
          ru.getDbTime(),
          ru.getNumLoadsDelta(),
          ru.getNumLoadsTotal(),
          ru.getNumDirectWrites(),
          ru.getConcurrencyTimeInSeconds(),
          ru.getApplicationTimeInSeconds(),
          ru.getClusterTimeInSeconds(),
          ru.getJavaTimeInSeconds(),
          ru.getNumRowsProcessed()
      });
    }
    // Index 2 is elapsed seconds: the row starts with the type's H3 string at 0 and the execution
    // count at 1.
    Collections.sort(data, new ObjectArrayNumberDescendingComparator(2));
    printHTMLTable(oracleAWRSupport, AGGREGATED_RESOURCE_USAGE_FOR_QUERY_TYPE_MD, outputFileWriter, data, tableTitle,
                   tableTitle,
                   tableAnchor);

  }

  /**
   * Prints one row per historic AWR plan of a single query, for its individual page. An empty
   * history writes nothing, not even a heading, so the table only appears when there is at least
   * one historic plan.
   */
  private static void printPlanHistoryForQuery(
      final OracleCommonInstrumentationSupport ocis,
      final OracleQuery oracleQuery,
      final CheckedPrintWriter outputFileWriter
  ) throws IOException
  {
    List<AWRHistoricQueryPlanInfo> awrHistoricQueryPlanInfos = oracleQuery.getAwrHistoricQueryPlanInfos();
    if (awrHistoricQueryPlanInfos.size() > 0) {
      String tableTitle = "Plan history for query";
      List<Object[]> data = new ArrayList<Object[]>();
      for (AWRHistoricQueryPlanInfo queryPlanInfo : awrHistoricQueryPlanInfos) {
        data.add(new Object[]{
            queryPlanInfo.getPlanHashValue(),
            queryPlanInfo.getSnapID(),
            queryPlanInfo.getOptimizerCost(),
            queryPlanInfo.getStartupTime(),
            queryPlanInfo.getBeginIntervalTime(),
            queryPlanInfo.getEndIntervalTime()
        });
      }

      printHTMLTable(ocis,
                     PLAN_HISTORY_FOR_QUERY_MD,
                     outputFileWriter,
                     data,
                     tableTitle,
                     tableTitle,
                     "planhistory");
    }
  }

  /**
   * Flattens the historic plans of every given query into one table, one row per (query, plan)
   * pair, with the SQLID leading each row so rows of different queries can be told apart. Rows
   * stay in the order of the queries and of each query's plan list; no sort is applied. The table
   * is printed even when no rows were gathered, so callers decide whether it belongs on the page.
   */
  private static void printQueriesWithMultipleHistoricPlans(
      final List<OracleQuery> oracleQueries,
      final OracleCommonInstrumentationSupport ocis,
      final CheckedPrintWriter outputFileWriter,
      final String tableTitle,
      final String tableAnchor
  ) throws IOException
  {
    List<Object[]> data = new ArrayList<Object[]>();
    for (OracleQuery oracleQuery : oracleQueries) {
      for (AWRHistoricQueryPlanInfo planInfo : oracleQuery.getAwrHistoricQueryPlanInfos()) {
        data.add(new Object[]{
            oracleQuery.getSQLID(),
            planInfo.getPlanHashValue(),
            planInfo.getSnapID(),
            planInfo.getOptimizerCost(),
            planInfo.getStartupTime(),
            planInfo.getBeginIntervalTime(),
            planInfo.getEndIntervalTime()
        });
      }
    }

    printHTMLTable(ocis,
                   PLAN_HISTORY_FOR_QUERIES_WITH_MULTIPLE_PLANS_MD,
                   outputFileWriter,
                   data,
                   tableTitle,
                   tableTitle,
                   tableAnchor);
  }

  /**
   * Writes one HTML page per query type in AWRQueryTypeResults.ALL_INSTANCE_QUERY_TYPE_RESULTS.
   * Each page holds a link list, an optional flag key, the AWR resource usage table, type-specific
   * tables, optional filtering row source tables, and estimated DB time by wait event and by wait
   * class. The header arrays for the two ASH tables are built once, before the loop, because the
   * found wait events and wait classes belong to the instance rather than to a type. Every type in
   * the array needs a list in qtrToQueries, possibly empty, since the loops below iterate
   * qtrToQueries.get(qtr) directly.
   */
  private static void printSummaryPagesForQueries(
      final AWRContext context,
      final OracleCommonInstrumentationSupport ocis,
      final OracleInstance oracleInstance,
      final Map<AWRQueryTypeResults, List<OracleQuery>> qtrToQueries) throws IOException
  {
    //AWR summary

    final AWRQueryTypeResults[] queryTypeResults = AWRQueryTypeResults.ALL_INSTANCE_QUERY_TYPE_RESULTS;
    // The iteration order of this collection fixes the order of the wait event columns; the ASH
    // rows built further down iterate the same collection, so each value lands under its own event
    // header.
    Collection<ASHWaitEvent> foundWaitEvents = oracleInstance.getFoundASHWaitEvents();
    List<DBMSInstrumentationQueryResultColumnMetadata> mdList = new ArrayList<DBMSInstrumentationQueryResultColumnMetadata>();
    mdList.add(SQLID_MD);
    // One narrow column per found wait event, each rendered as a link to that event's ASH page
    // named by its file-safe name.
    for (ASHWaitEvent waitEvent : foundWaitEvents) {
      mdList.add(
          DBMSInstrumentationQueryResultColumnMetadata.varchar(waitEvent.getName())
              .withDisplayLength(20)
              .withHTMLCellDisplay(linkToASH(oracleInstance, waitEvent.getSafeNameForFile()))
              .create());
    }
    mdList.add(ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD);
    mdList.add(SQL_TEXT_MD);

    // toArray copies the current columns into a new array, so clearing and refilling mdList below
    // does not change this header.
    DBMSInstrumentationQueryResultColumnMetadata[] dbTimeByWaitEventMD =
        mdList.toArray(new DBMSInstrumentationQueryResultColumnMetadata[mdList.size()]);

    Collection<ASHWaitClass> foundWaitClasses = oracleInstance.getFoundASHWaitClasses();
    // mdList is reused for the wait class header: SQLID, one column per found wait class, the ASH
    // DB time estimate, seven AWR time totals and the SQL text. That is exactly the width of the
    // rows built for the wait class table, including the zero-filled case.
    mdList.clear();
    mdList.add(SQLID_MD);
    for (ASHWaitClass waitClass : foundWaitClasses) {
      mdList.add(
          DBMSInstrumentationQueryResultColumnMetadata.varchar(waitClass.getName())
              .withDisplayLength(20)
              .withHTMLCellDisplay(linkToASH(oracleInstance, waitClass.getSafeNameForFile()))
              .create()
      );
    }
    mdList.add(ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD);
    mdList.add(TOTAL_ELAPSED_TIME_FROM_AWR_MD);
    mdList.add(TOTAL_CPU_TIME_FROM_AWR_MD);
    mdList.add(TOTAL_USER_IO_TIME_FROM_AWR_MD);
    mdList.add(TOTAL_CONCURRENCY_TIME_FROM_AWR_MD);
    mdList.add(TOTAL_APPLICATION_TIME_FROM_AWR_MD);
    mdList.add(TOTAL_CLUSTER_TIME_FROM_AWR_MD);
    mdList.add(TOTAL_JAVA_TIME_FROM_AWR_MD);
    mdList.add(SQL_TEXT_MD);

    DBMSInstrumentationQueryResultColumnMetadata[] dbTimeByWaitClassMD =
        mdList.toArray(new DBMSInstrumentationQueryResultColumnMetadata[mdList.size()]);

    // Each title and anchor pair is used twice, once in the link list at the top of the page and
    // once for the table itself, so the link only works while both uses stay identical.
    String awrTableTitle = "Resource Usage Aggregated by SQLID";
    String awrTableAnchor = "awrresourceusagebysqlid";

    String beanQueriesAggregatedByTableTitle = "Bean Queries Aggregated by Table";
    String beanQueriesAggregatedByTableAnchor = "beanqueriesaggregatedbytable";
    String arrayLoadQueriesAggregatedByTableAndOwnerTitle = "Array Load Queries Aggregated by Table And Owner";
    String arrayLoadQueriesAggregatedByTableAndOwnerAnchor = "arrayloadqueriesaggregatedbytableandowner";
    String arrayLoadMPQueriesAggregatedByTableAndOwnerTitle = "Array Load (with Mulitple Parent) Queries Aggregated by Table And Owner";
    String arrayLoadMPQueriesAggregatedByTableAndOwnerAnchor = "arraymploadqueriesaggregatedbytableandowner";
    String arrayLoadQueriesAggregatedByTableTitle = "Array Load Queries Aggregated by Table";
    String arrayLoadQueriesAggregatedByTableAnchor = "arrayloadqueriesaggregatedbytable";
    String arrayLoadMPQueriesAggregatedByTableTitle = "Array Load (with Mulitple Parent) Queries Aggregated by Table";
    String arrayLoadMPQueriesAggregatedByTableAnchor = "arraymploadqueriesaggregatedbytable";
    String deletesAggregatedByTableTitle = "Deletes Aggregated by Table";
    String deletesAggregatedByTableAnchor = "deletessaggregatedbytable";
    String effDatedArrayLoadQueriesAggregatedByTableAndOwnerTitle =
        "Effective Dated Array Load Queries Aggregated by Table And Owner";
    String effDatedArrayLoadQueriesAggregatedByTableAndOwnerAnchor = "effdatedarrayloadqueriesaggregatedbytableandowner";
    String effDatedArrayLoadQueriesAggregatedByTableTitle = "Effective Dated Array Load Queries Aggregated by Table";
    String effDatedArrayLoadQueriesAggregatedByTableAnchor = "effdatedarrayloadqueriesaggregatedbytable";
    String insertsAggregatedByTableTitle = "Inserts Aggregated by Table";
    String insertsAggregatedByTableAnchor = "insertsaggregatedbytable";
    String updatesAggregatedByTableTitle = "Updates Aggregated by Table";
    String updatesAggregatedByTableAnchor = "updatesaggregatedbytable";

    String filteringSortOrderByStopkeyTableTitle = "Queries with a Filtering Sort Order By Stopkey Row Source";
    String filteringSortOrderByStopkeyTableAnchor = "querieswithasortorderbystopkeyrowsource";
    String filteringCountStopkeyTableTitle = "Queries with a Filtering Count Stopkey Row Source";
    String filteringCountStopkeyTableAnchor = "querieswithacountstopkeyrowsource";
    String filteringHashUniqueTableTitle = "Queries with a Filtering Hash Unique Row Source";
    String filteringHashUniqueTableAnchor = "querieswithhashuniquerowsource";
    String filteringTableAccessTableTitle = "Queries with a non-leaf Filtering Table Access Row Source";
    String filteringTableAccessTableAnchor = "querieswithanonleaffiltertableaccessrowsource";
    String estimatedDBTimeByEventTableTitle = "Estimated DB Time Aggregated by (SQLID, Event)";
    String estimatedDBTimeByEventTableAnchor = "estimateddbtimebywaitevent";
    String estimatedDBTimeByWaitClassTableTitle = "Estimated DB Time Aggregated by (SQLID, Wait Class)";
    String estimatedDBTimeByWaitClassTableAnchor = "estimateddbtimebywaitclass";

    String planHistoryForQueriesWithMultiplePlansTableTitle = "Plan history for queries with multiple plans";
    String planHistoryForQueriesWithMultiplePlansTableAnchor = "planhistory";

    // Everything below runs once per query type, opening, filling and closing that type's page
    // before the next type starts.
    for (AWRQueryTypeResults qtr : queryTypeResults) {
      // Links shared by every type page start with the AWR resource usage table; type-specific
      // links are added later to a copy.
      List<InternalAnchorTextPair> anchorPairs = new ArrayList<InternalAnchorTextPair>();
      anchorPairs.add(new InternalAnchorTextPair(awrTableAnchor, awrTableTitle));

      // At most one of these flags is true for a given type, since each compares against a
      // different constant; they select which aggregated-by-table sections the page gets.
      boolean allBeanQueries = qtr.equals(AWRQueryTypeResults.BEAN_QUERIES);
      boolean allArrayLoadQueries = qtr.equals(AWRQueryTypeResults.ARRAY_LOAD_QUERIES);
      boolean allArrayMultipleParentsLoadQueries = qtr.equals(AWRQueryTypeResults.ARRAY_LOAD_MULTIPLE_PARENTS_QUERIES);
      boolean allEffDatedArrayLoadQueries = qtr.equals(AWRQueryTypeResults.EFFDATED_ARRAY_LOAD_QUERIES);
      boolean allDeletes = qtr.equals(AWRQueryTypeResults.DELETES);
      boolean allInserts = qtr.equals(AWRQueryTypeResults.INSERTS);
      boolean allUpdates = qtr.equals(AWRQueryTypeResults.UPDATES);

      CheckedPrintWriter outputFileWriter = null;
      // Counters summarise the type's queries for the index comment written at the end of the
      // page.
      int numInAWRAndASH = 0;
      int numInASH = 0;
      int numInV$Tables = 0;
      int numInAWR = 0;
      int numQueriesWithMultiplePlansInInterval = 0;
      int numQueriesWithHistoricPlans = 0;
      // sorted by flagged abbreviation
      final Set<AWRQueryTypeResults> flaggedQTRs = new TreeSet<AWRQueryTypeResults>(
          Comparator.comparing(AWRQueryTypeResults::getFlaggedAbbreviation));

      // Single pass over the type's queries. For example, query A found in AWR and ASH, query B
      // only in ASH and query C only in AWR give numInAWR 2, numInASH 2 and numInAWRAndASH 1,
      // because the both-sources count is only raised inside the AWR branch.
      for (OracleQuery oracleQuery : qtrToQueries.get(qtr)) {
        // A query counts as having multiple plans only when more than one AWR plan falls inside
        // the interval; a single plan does not count.
        if (oracleQuery.getAWRQueryPlansFromInterval().size() > 1) {
          numQueriesWithMultiplePlansInInterval += 1;
        }
        if (oracleQuery.getHistoricAWRQueryPlans().size() > 0) {
          numQueriesWithHistoricPlans += 1;
        }
        if (oracleQuery.isFoundInAWR()) {
          numInAWR++;
          if (oracleQuery.isFoundInASH()) {
            numInAWRAndASH++;
          }
        }
        if (oracleQuery.isFoundInASH()) {
          numInASH++;
        }
        if (oracleQuery.isFoundInV$Tables()) {
          numInV$Tables++;
        }

        // Collects the flagged types of all queries on this page into the sorted set, so the flag
        // key at the top explains every abbreviation that can appear in the resource usage table.
        flaggedQTRs.addAll(oracleQuery.getFlaggedQueryTypeResultsOrderedByAbbrev());
      }

      // The four filtering row source links are only added when the GV$ tables are probed; the
      // same flag guards the tables further down, so links and tables appear together.
      if (context.isProbeGV$Tables()) {
        anchorPairs.add(new InternalAnchorTextPair(filteringSortOrderByStopkeyTableAnchor,
                                                   filteringSortOrderByStopkeyTableTitle));
        anchorPairs.add(new InternalAnchorTextPair(filteringCountStopkeyTableAnchor, filteringCountStopkeyTableTitle));
        anchorPairs.add(new InternalAnchorTextPair(filteringHashUniqueTableAnchor, filteringHashUniqueTableTitle));
        anchorPairs.add(new InternalAnchorTextPair(filteringTableAccessTableAnchor, filteringTableAccessTableTitle));
      }

      anchorPairs.add(new InternalAnchorTextPair(estimatedDBTimeByEventTableAnchor, estimatedDBTimeByEventTableTitle));
      anchorPairs.add(
          new InternalAnchorTextPair(estimatedDBTimeByWaitClassTableAnchor, estimatedDBTimeByWaitClassTableTitle));


      try {
        // File name comes from the query type, inside the instance's query directory; it must
        // match the name used in the link registered at the end of the page and by
        // listFlaggedSetsKey.
        outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() +
                                                                          File.separator + oracleInstance.getQueryDirectory() + File.separator +
                                                                          qtr.getFileName())));


        printHTMLHeader(outputFileWriter, qtr.getHtmlHeader());
        printH3(outputFileWriter, qtr.getH3String());

        // The type-specific links go into this copy, leaving the shared list as it was.
        List<InternalAnchorTextPair> qtrAnchorPairs = new ArrayList<InternalAnchorTextPair>(anchorPairs);

        if (allBeanQueries) {
          qtrAnchorPairs.add(new InternalAnchorTextPair(beanQueriesAggregatedByTableAnchor,
                                                        beanQueriesAggregatedByTableTitle));
        }

        if (allArrayLoadQueries) {
          qtrAnchorPairs.add(new InternalAnchorTextPair(arrayLoadQueriesAggregatedByTableAndOwnerAnchor,
                                                        arrayLoadQueriesAggregatedByTableAndOwnerTitle));
          qtrAnchorPairs.add(new InternalAnchorTextPair(arrayLoadQueriesAggregatedByTableAnchor,
                                                        arrayLoadQueriesAggregatedByTableTitle));
        }

        if (allArrayMultipleParentsLoadQueries) {
          qtrAnchorPairs.add(new InternalAnchorTextPair(arrayLoadMPQueriesAggregatedByTableAndOwnerAnchor,
                                                        arrayLoadMPQueriesAggregatedByTableAndOwnerTitle));
          qtrAnchorPairs.add(new InternalAnchorTextPair(arrayLoadMPQueriesAggregatedByTableAnchor,
                                                        arrayLoadMPQueriesAggregatedByTableTitle));
        }

        if (allEffDatedArrayLoadQueries) {
          qtrAnchorPairs.add(new InternalAnchorTextPair(effDatedArrayLoadQueriesAggregatedByTableAndOwnerAnchor,
                                                        effDatedArrayLoadQueriesAggregatedByTableAndOwnerTitle));
          qtrAnchorPairs.add(new InternalAnchorTextPair(effDatedArrayLoadQueriesAggregatedByTableAnchor,
                                                        effDatedArrayLoadQueriesAggregatedByTableTitle));
        }

        if (allDeletes) {
          qtrAnchorPairs.add(new InternalAnchorTextPair(deletesAggregatedByTableAnchor, deletesAggregatedByTableTitle));
        }

        if (allInserts) {
          qtrAnchorPairs.add(new InternalAnchorTextPair(insertsAggregatedByTableAnchor, insertsAggregatedByTableTitle));
        }

        if (allUpdates) {
          qtrAnchorPairs.add(new InternalAnchorTextPair(updatesAggregatedByTableAnchor, updatesAggregatedByTableTitle));
        }

        // The plan history link is only added when at least one query has historic plans, which is
        // the same condition that prints that table near the end of the page.
        if (numQueriesWithHistoricPlans > 0) {
          qtrAnchorPairs.add(new InternalAnchorTextPair(planHistoryForQueriesWithMultiplePlansTableAnchor,
                                                        planHistoryForQueriesWithMultiplePlansTableTitle));
        }

        printLinksToAnchors(outputFileWriter, qtrAnchorPairs);

        // The flag key is skipped when no query on this page carries a flag.
        if (flaggedQTRs.size() > 0) {
          listFlaggedSetsKey(flaggedQTRs, outputFileWriter);
        }

        // The main table lists every query of this type, one row each, sorted by elapsed time.
        printAWRResourceUsageForQueries(ocis,
                                        awrTableTitle,
                                        awrTableAnchor,
                                        outputFileWriter,
                                        qtrToQueries.get(qtr));

        // The bean query table draws on the instance-wide getBeanQueriesByTable map rather than on
        // the type's own query list.
        if (allBeanQueries) {
          List<Object[]> data = getDataForBeanQueryAnalysis(oracleInstance.getBeanQueriesByTable());
          printHTMLTable(ocis,
                         AGGREGATED_BEAN_QUERY_MD,
                         outputFileWriter,
                         data,
                         beanQueriesAggregatedByTableTitle,
                         beanQueriesAggregatedByTableTitle,
                         beanQueriesAggregatedByTableAnchor);
        }

        // Two tables come from the same table-and-owner map: one row per (table, array owner)
        // pair, then the same queries collapsed to one row per table. The else-if chain works
        // because a type matches at most one of the three array load constants.
        if (allArrayLoadQueries) {
          List<Object[]> data = getDataForArrayLoadQueryAnalysisByTableAndOwner(oracleInstance.getArrayLoadQueriesByTableAndOwner());
          printHTMLTable(ocis,
                         AGGREGATED_ARRAY_LOAD_QUERY_BY_TABLE_AND_ARRAY_OWNER_MD,
                         outputFileWriter,
                         data,
                         arrayLoadQueriesAggregatedByTableAndOwnerTitle,
                         arrayLoadQueriesAggregatedByTableAndOwnerTitle,
                         arrayLoadQueriesAggregatedByTableAndOwnerAnchor);

          data = getDataForArrayLoadQueryAnalysisByTable(oracleInstance.getArrayLoadQueriesByTableAndOwner());
          printHTMLTable(ocis,
                         AGGREGATED_ARRAY_LOAD_QUERY_BY_TABLE_MD,
                         outputFileWriter,
                         data,
                         arrayLoadQueriesAggregatedByTableTitle,
                         arrayLoadQueriesAggregatedByTableTitle,
                         arrayLoadQueriesAggregatedByTableAnchor);
        }
        else if (allArrayMultipleParentsLoadQueries) {
          List<Object[]> data =
              getDataForArrayLoadQueryAnalysisByTableAndOwner(oracleInstance.getArrayMPLoadQueriesByTableAndOwner());
          printHTMLTable(ocis,
                         AGGREGATED_ARRAY_MP_LOAD_QUERY_BY_TABLE_AND_ARRAY_OWNER_MD,
                         outputFileWriter,
                         data,
                         arrayLoadMPQueriesAggregatedByTableAndOwnerTitle,
                         arrayLoadMPQueriesAggregatedByTableAndOwnerTitle,
                         arrayLoadMPQueriesAggregatedByTableAndOwnerAnchor);

          data = getDataForArrayLoadQueryAnalysisByTable(oracleInstance.getArrayMPLoadQueriesByTableAndOwner());
          printHTMLTable(ocis,
                         AGGREGATED_ARRAY_MP_LOAD_QUERY_BY_TABLE_MD,
                         outputFileWriter,
                         data,
                         arrayLoadMPQueriesAggregatedByTableTitle,
                         arrayLoadMPQueriesAggregatedByTableTitle,
                         arrayLoadMPQueriesAggregatedByTableAnchor);
        }
        else if (allEffDatedArrayLoadQueries) {
          List<Object[]> data =
              getDataForArrayLoadQueryAnalysisByTableAndOwner(oracleInstance.getEffDatedArrayLoadQueriesByTableAndOwner());
          printHTMLTable(ocis,
                         AGGREGATED_EFF_DATED_ARRAY_LOAD_QUERY_BY_TABLE_AND_ARRAY_OWNER_MD,
                         outputFileWriter,
                         data,
                         effDatedArrayLoadQueriesAggregatedByTableAndOwnerTitle,
                         effDatedArrayLoadQueriesAggregatedByTableAndOwnerTitle,
                         effDatedArrayLoadQueriesAggregatedByTableAndOwnerAnchor);

          data = getDataForArrayLoadQueryAnalysisByTable(oracleInstance.getEffDatedArrayLoadQueriesByTableAndOwner());
          printHTMLTable(ocis,
                         AGGREGATED_EFF_DATED_ARRAY_LOAD_QUERY_BY_TABLE_MD,
                         outputFileWriter,
                         data,
                         effDatedArrayLoadQueriesAggregatedByTableTitle,
                         effDatedArrayLoadQueriesAggregatedByTableTitle,
                         effDatedArrayLoadQueriesAggregatedByTableAnchor);
        }

        // Inserts, deletes and updates each get a per-table table built by getDataForDMLAnalysis,
        // which also derives rows processed per hour from the context.
        if (allInserts) {
          List<Object[]> data = getDataForDMLAnalysis(context, oracleInstance.getInsertsByTable());
          printHTMLTable(ocis,
                         AGGREGATED_INSERT_MD,
                         outputFileWriter,
                         data,
                         insertsAggregatedByTableTitle,
                         insertsAggregatedByTableTitle,
                         insertsAggregatedByTableAnchor);
        }

        if (allDeletes) {
          List<Object[]> data = getDataForDMLAnalysis(context, oracleInstance.getDeletesByTable());
          printHTMLTable(ocis,
                         AGGREGATED_DELETE_MD,
                         outputFileWriter,
                         data,
                         deletesAggregatedByTableTitle,
                         deletesAggregatedByTableTitle,
                         deletesAggregatedByTableAnchor);
        }

        if (allUpdates) {
          List<Object[]> data = getDataForDMLAnalysis(context, oracleInstance.getUpdatesByTable());
          printHTMLTable(ocis,
                         AGGREGATED_UPDATE_MD,
                         outputFileWriter,
                         data,
                         updatesAggregatedByTableTitle,
                         updatesAggregatedByTableTitle,
                         updatesAggregatedByTableAnchor);
        }

        //gv$tables info
        if (context.isProbeGV$Tables()) {
          // Sort order by stopkey table: only queries found in the V$ tables that have a full row
          // source plan qualify, and only their first full row source plan is inspected.
          List<Object[]> data = new ArrayList<Object[]>();
          for (OracleQuery oracleQuery : qtrToQueries.get(qtr)) {
            if (oracleQuery.isFoundInV$Tables() && oracleQuery.hasFullRowSourcePlanFromV$Tables()) {
              VDollarTablesFullRowSourcePlan vDollarPlan = oracleQuery.getFirstFullRowSourcePlan();
              VDollarTablesFullRowSource filteringRowSource = vDollarPlan.getFilteringSortOrderByStopKeyRowSource();
              // Plans without such a row source add no row; the query is skipped for this table
              // only.
              if (filteringRowSource == null) {
                continue;
              }
              addRowForFilteringRowSource(data, oracleQuery, filteringRowSource);
            }
          }
          printHTMLTableForFilteringRowSource(ocis,
                                              filteringSortOrderByStopkeyTableTitle,
                                              filteringSortOrderByStopkeyTableAnchor,
                                              outputFileWriter,
                                              data);


          // The same list is cleared and refilled for the next table, so each table gets only its
          // own rows.
          data.clear();
          for (OracleQuery oracleQuery : qtrToQueries.get(qtr)) {
            if (oracleQuery.isFoundInV$Tables() && oracleQuery.hasFullRowSourcePlanFromV$Tables()) {
              VDollarTablesFullRowSourcePlan vDollarPlan = oracleQuery.getFirstFullRowSourcePlan();
              VDollarTablesFullRowSource filteringRowSource = vDollarPlan.getCountStopKeyRowSource();
              if (filteringRowSource == null) {
                continue;
              }
              addRowForFilteringRowSource(data, oracleQuery, filteringRowSource);
            }
          }
          printHTMLTableForFilteringRowSource(ocis,
                                              filteringCountStopkeyTableTitle,
                                              filteringCountStopkeyTableAnchor,
                                              outputFileWriter,
                                              data);

          data.clear();
          for (OracleQuery oracleQuery : qtrToQueries.get(qtr)) {
            if (oracleQuery.isFoundInV$Tables() && oracleQuery.hasFullRowSourcePlanFromV$Tables()) {
              VDollarTablesFullRowSourcePlan vDollarPlan = oracleQuery.getFirstFullRowSourcePlan();
              // A plan can hold several hash unique row sources, and each non-null one adds its
              // own row for the same query.
              List<VDollarTablesFullRowSource> filteringRowSources = vDollarPlan.getHashUniqueRowSources();
              for (VDollarTablesFullRowSource filteringRowSource : filteringRowSources) {
                if (filteringRowSource == null) {
                  continue;
                }
                addRowForFilteringRowSource(data, oracleQuery, filteringRowSource);
              }
            }
          }
          printHTMLTableForFilteringRowSource(ocis,
                                              filteringHashUniqueTableTitle,
                                              filteringHashUniqueTableAnchor,
                                              outputFileWriter,
                                              data);

          // Non-leaf filtering table access by index rowid: rows come only from row sources that
          // carry predicates and have a right-most child, because the child's output is used as
          // the rows fed into the filter.
          data.clear();
          for (OracleQuery oracleQuery : qtrToQueries.get(qtr)) {
            if (oracleQuery.isFoundInV$Tables() && oracleQuery.hasFullRowSourcePlanFromV$Tables()) {
              VDollarTablesFullRowSourcePlan vDollarPlan = oracleQuery.getFirstFullRowSourcePlan();
              List<VDollarTablesFullRowSource> tableAccessRowSources =
                  vDollarPlan.getFilteringTableAccessByIndexRowidRowSources();
              for (VDollarTablesFullRowSource tableAccessRowSource : tableAccessRowSources) {
                if (!tableAccessRowSource.hasPredicates()) {
                  continue;
                }
                VDollarTablesFullRowSource rightMostChildRowSource = tableAccessRowSource.getRightMostChildRowSource();
                if (rightMostChildRowSource == null) {
                  continue;
                }
                // Rows in are the child's output rows and rows out are this row source's output
                // rows, so the pair shows how many rows the predicates discarded.
                BigDecimal rsOutputRows = tableAccessRowSource.getRsOutputRows();
                BigDecimal rsOutputRowsIn = rightMostChildRowSource.getRsOutputRows();
                BigDecimal filterPercentage = tableAccessRowSource.getFilterPercentage();
                AWRQueryResourceUsage awrResourceUsage = oracleQuery.getAWRAggregatedQueryResourceUsage();
                List<String> predicateStrings = tableAccessRowSource.getPredicateStrings();
                String formattedPredicates = getHTMLList(predicateStrings);
                BigDecimal awrElapsedTime =
                    awrResourceUsage != null ? awrResourceUsage.getElapsedTimeInSeconds() : BigDecimal.ZERO;
                // The sixth value is the time spent in this row source alone: its elapsed time
                // minus the child's. For example 5.0 seconds total with 3.2 seconds in the child
                // gives 1.8 seconds.
                data.add(new Object[]{
                    oracleQuery.getSQLID(),
                    rsOutputRowsIn,
                    rsOutputRows,
                    tableAccessRowSource.getStarts(),
                    filterPercentage,
                    tableAccessRowSource.getRsElapsedTime().subtract(rightMostChildRowSource.getRsElapsedTime()),
                    tableAccessRowSource.getRsElapsedTime(),
                    rightMostChildRowSource.getRsElapsedTime(),
                    awrElapsedTime,
                    tableAccessRowSource.getObjectName(),
                    rightMostChildRowSource.getObjectName(),
                    formattedPredicates,
                    oracleQuery.getQueryText()
                });
              }
            }
          }
          // This table has thirteen columns, unlike the nine-column filtering row source rows, so
          // it goes straight to printHTMLTable with its own metadata instead of through
          // printHTMLTableForFilteringRowSource.
          printHTMLTable(ocis, FILTERING_TABLE_ACCESS_MD,
                         outputFileWriter, data,
                         filteringTableAccessTableTitle,
                         filteringTableAccessTableTitle,
                         filteringTableAccessTableAnchor);
        }

        //ASH info
        List<Object[]> data = new ArrayList<Object[]>();
        // Only queries found in ASH get a row. Each row is the SQLID, then the estimated DB time
        // per found wait event in header order, then the total DB time and the query text.
        for (OracleQuery oracleQuery : qtrToQueries.get(qtr)) {
          if (!oracleQuery.isFoundInASH()) {
            continue;
          }
          List<Object> objectList = new ArrayList<Object>();
          objectList.add(oracleQuery.getSQLID());
          for (ASHWaitEvent waitEvent : foundWaitEvents) {
            objectList.add(oracleQuery.getDBTime(context, waitEvent));
          }
          objectList.add(oracleQuery.getDBTime());
          objectList.add(oracleQuery.getQueryText());

          data.add(objectList.toArray());
        }
        printHTMLTable(ocis,
                       dbTimeByWaitEventMD,
                       outputFileWriter,
                       data,
                       estimatedDBTimeByEventTableTitle,
                       estimatedDBTimeByEventTableTitle,
                       estimatedDBTimeByEventTableAnchor);

        // The wait class table reuses the list. Queries missing from AWR get seven zero values in
        // place of the AWR time totals so their rows stay as wide as dbTimeByWaitClassMD.
        data.clear();
        for (OracleQuery oracleQuery : qtrToQueries.get(qtr)) {
          if (!oracleQuery.isFoundInASH()) {
            continue;
          }
          List<Object> objectList = new ArrayList<Object>();
          objectList.add(oracleQuery.getSQLID());
          for (ASHWaitClass waitClass : foundWaitClasses) {
            objectList.add(oracleQuery.getDBTime(context, waitClass));
          }
          objectList.add(oracleQuery.getDBTime());
          if (oracleQuery.isFoundInAWR()) {
            AWRQueryResourceUsage resourceUsage = oracleQuery.getAWRAggregatedQueryResourceUsage();
            objectList.add(resourceUsage.getElapsedTimeInSeconds());
            objectList.add(resourceUsage.getCpuTimeInSeconds());
            objectList.add(resourceUsage.getUserIOTimeInSeconds());
            objectList.add(resourceUsage.getConcurrencyTimeInSeconds());
            objectList.add(resourceUsage.getApplicationTimeInSeconds());
            objectList.add(resourceUsage.getClusterTimeInSeconds());
            objectList.add(resourceUsage.getJavaTimeInSeconds());
          }
          else {

            objectList.add(BigDecimal.ZERO);
            objectList.add(BigDecimal.ZERO);
            objectList.add(BigDecimal.ZERO);
            objectList.add(BigDecimal.ZERO);
            objectList.add(BigDecimal.ZERO);
            objectList.add(BigDecimal.ZERO);
            objectList.add(BigDecimal.ZERO);
          }
          objectList.add(oracleQuery.getQueryText());

          data.add(objectList.toArray());
        }
        printHTMLTable(ocis,
                       dbTimeByWaitClassMD,
                       outputFileWriter,
                       data,
                       estimatedDBTimeByWaitClassTableTitle,
                       estimatedDBTimeByWaitClassTableTitle,
                       estimatedDBTimeByWaitClassTableAnchor);

        List<String> comments = new ArrayList<String>();

        // Only non-zero counts become comment lines in the index entry for this page.
        if (numQueriesWithMultiplePlansInInterval > 0) {
          comments.add(numQueriesWithMultiplePlansInInterval + "(s) queries with multiple plans within the interval");
        }

        // The historic plan table is printed here, after the ASH tables, matching the link that
        // was added only under the same condition.
        if (numQueriesWithHistoricPlans > 0) {
          printQueriesWithMultipleHistoricPlans(qtrToQueries.get(qtr),
                                                ocis,
                                                outputFileWriter,
                                                planHistoryForQueriesWithMultiplePlansTableTitle,
                                                planHistoryForQueriesWithMultiplePlansTableAnchor);
          comments.add(numQueriesWithHistoricPlans + "(s) queries with multiple historic plans");
        }

        // Always present in the comments. For example "3 in AWR, 2 in ASH, 1 in both AWR and ASH
        // and 0 in the V$ tables".
        String comment = numInAWR + " in AWR, " + numInASH + " in ASH, " +
                         numInAWRAndASH + " in both AWR and ASH and " + numInV$Tables + " in the V$ tables";

        comments.add(comment);
        NameValueCommentsTuple tuple = new NameValueCommentsTuple(qtr.getHtmlHeader(),
                                                                  oracleInstance.getQueryDirectoryWithinSameInstance() +
                                                                  "/" +
                                                                  qtr.getFileName(),
                                                                  comments);
        // Registers the page under the category chosen by the query type itself, so different
        // types can land in different index sections.
        oracleInstance.addLinkToPage(qtr.getInstrumentationCategory(), tuple);
      }
      catch (IOException ioe) {
        // Any IOException while writing this type's page ends the whole loop; pages for later
        // types are not written.
        throw new RuntimeException("Unable to create " + qtr.getFileName() + " for queries", ioe);
      }
      finally {

        // The writer is flushed and closed before the next type's file is opened.
        if (outputFileWriter != null) {
          outputFileWriter.flush();
          outputFileWriter.close();
        }
      }
    }
  }

  /**
   * Prints the AWR resource usage table, one row per query sorted by elapsed time. It is shared by
   * the per-type pages and the force matching signature page, which pass their own title and
   * anchor so several copies can sit on one page.
   */
  static void printAWRResourceUsageForQueries(
      OracleCommonInstrumentationSupport ocis,
      String awrTableTitle,
      String awrTableAnchor,
      CheckedPrintWriter outputFileWriter,
      Collection<OracleQuery> oracleQueries) throws IOException
  {
    List<Object[]> data = new ArrayList<Object[]>();
    generateDataForQueryGroup(oracleQueries, data);
    printHTMLTable(ocis,
                   AWR_INSTANCE_RESOURCE_USAGE_AGG_BY_SQLID_WITH_HIDDEN_PLAN_HASH_VALUES_MD,
                   outputFileWriter,
                   data,
                   awrTableTitle,
                   awrTableTitle,
                   awrTableAnchor);
  }

  /**
   * Appends one wide row per query to data and then sorts the whole list, including any rows
   * already there, by elapsed time, largest first. Queries with no AWR usage still get a row,
   * built from an empty aggregation instance, so rows of queries seen only in ASH or the V$ tables
   * line up with the others.
   */
  private static void generateDataForQueryGroup(
      final Collection<OracleQuery> oracleQueries,
      final List<Object[]> data
  )
  {
    for (OracleQuery oracleQuery : oracleQueries) {

      AWRQueryResourceUsage ru = oracleQuery.getAWRAggregatedQueryResourceUsage() != null
                                 ? oracleQuery.getAWRAggregatedQueryResourceUsage()
                                 : AWRQueryResourceUsage.getNewInstanceForAggregation();


      // Total AWR plans and plans inside the interval are both kept; their difference becomes the
      // count of plans seen only outside the interval.
      int totalNumberOfPlansFoundInAWR = oracleQuery.getTotalNumberOfPlansFoundInAWR();
      Collection<AWRQueryPlan> awrQueryPlansFromInterval = oracleQuery.getAWRQueryPlansFromInterval();
      int numQueryPlansInInterval = awrQueryPlansFromInterval.size();
      // Distinct plan hash values of the V$ full row source plans; its size is shown next to the
      // raw number of full row source plans, which may contain repeats of one hash.
      Set<BigDecimal> planHashValues = new HashSet<BigDecimal>();
      for (VDollarTablesFullRowSourcePlan fullRowSourcePlan : oracleQuery.getFullRowSourcePlans()) {
        planHashValues.add(fullRowSourcePlan.getPlanHashValue());
      }

      // plan hash values of the AWR plans within the interval
      Set<BigDecimal> awrPlanHashValues = new HashSet<BigDecimal>();
      for (final AWRQueryPlan awrQueryPlan : awrQueryPlansFromInterval) {
        awrPlanHashValues.add(awrQueryPlan.getPlanHashValue());
      }

      // Flag column is null when there are no flags, the bare abbreviation for one flag, and the
      // collection's toString, such as "[A, B]", for several.
      String flaggedAbbreviations = null;
      final Collection<String> sortedFlaggedAbbreviations = oracleQuery.getSortedFlaggedAbbreviations();
      if (sortedFlaggedAbbreviations.size() == 1) {
        flaggedAbbreviations = sortedFlaggedAbbreviations.iterator().next();
      }
      else if (sortedFlaggedAbbreviations.size() > 1) {
        flaggedAbbreviations = sortedFlaggedAbbreviations.toString();
      }

      ASHQueryExecutionHistogram ashHistogram = oracleQuery.getAshHistogram();
      // The raw maximum sampled time is scaled by AWRInfoBuilder.DECIMAL_1000 and rounded HALF_UP
      // to a whole number, so a scaled value of 1234.5 is shown as 1235.
      final BigDecimal maxSampledTimeInMilliseconds = oracleQuery.getRawMaxSampledTime()
                                                                 .multiply(AWRInfoBuilder.DECIMAL_1000)
                                                                 .setScale(0, RoundingMode.HALF_UP);
      // Without an ASH histogram the surrounding interval cell is an empty string.
      String surroundingIntervalDisplayString = ashHistogram != null
                                                ? getDisplayStringForSurroundingAWRInterval(ashHistogram.getSurroundingInterval())
                                                : "";

      // Same convention as the flag column: null, one bare value, or a bracketed list. The set is
      // a HashSet, so with several values their order in the string is not fixed.
      String awrPlanHashValuesString = null;
      if (awrPlanHashValues.size() == 1) {
        awrPlanHashValuesString = awrPlanHashValues.iterator().next().toString();
      }
      else if (awrPlanHashValues.size() > 1) {
        awrPlanHashValuesString = awrPlanHashValues.toString();
      }

      // Column positions here must follow
      // AWR_INSTANCE_RESOURCE_USAGE_AGG_BY_SQLID_WITH_HIDDEN_PLAN_HASH_VALUES_MD. The derived
      // column totalNumberOfPlansFoundInAWR - numQueryPlansInInterval gives, for 5 AWR plans with
      // 2 in the interval, 3 plans seen only outside it.
      data.add(new Object[]{
          flaggedAbbreviations,
          awrPlanHashValuesString,
          oracleQuery.getSQLID(),
          oracleQuery.getMostCommonAction(),
          oracleQuery.getOtherActionNames(),
          ru.getNumExecutions(),
          ru.getElapsedTimeInSeconds(),
          ru.getElapsedTimePerExecutionInMilliseconds(),
          oracleQuery.getNumSampledExecutions(),
          maxSampledTimeInMilliseconds,
          surroundingIntervalDisplayString,
          oracleQuery.getSQLMonitorInMemoryCapturedExecutions().size(),
          oracleQuery.getSQLMonitorOnDiskCapturedExecutions().size(),
          ru.getCpuTimeInSeconds(),
          ru.getCPUTimePerExecutionInMilliseconds(),
          ru.getNumDiskReads(),
          ru.getNumDiskReadsPerExecution(),
          ru.getNumBufferGets(),
          ru.getNumBufferGetsPerExecution(),
          ru.getNumDirectWrites(),
          ru.getNumDirectWritesPerExecution(),
          ru.getNumOptimizedPhysicalReads(),
          ru.getNumOptimizedPhysicalReadsPerExecution(),
          ru.getUserIOTimeInSeconds(),
          ru.getUserIOTimePerExecutionInMilliseconds(),
          ru.getConcurrencyTimeInSeconds(),
          ru.getConcurrencyTimePerExecutionInMilliseconds(),
          ru.getApplicationTimeInSeconds(),
          ru.getApplicationTimePerExecutionInMilliseconds(),
          ru.getClusterTimeInSeconds(),
          ru.getClusterTimePerExecutionInMilliseconds(),
          ru.getJavaTimeInSeconds(),
          ru.getJavaTimePerExecutionInMilliseconds(),
          ru.getPlsqlTimeInSeconds(),
          ru.getPlsqlTimePerExecutionInMilliseconds(),
          oracleQuery.getDBTime(),
          ru.getNumRowsProcessed(),
          ru.getNumRowsProcessedPerExecution(),
          ru.getNumLoadsDelta(),
          ru.getNumLoadsTotal(),
          numQueryPlansInInterval,
          totalNumberOfPlansFoundInAWR,
          totalNumberOfPlansFoundInAWR - numQueryPlansInInterval,
          planHashValues.size(),
          oracleQuery.getFullRowSourcePlans().size(),
          oracleQuery.getReasonsForChildCursorsAsDisplayString(),
          ru.getNumInvalidations(),
          ru.getVersionCount(),
          ru.getNumCellUncompressedBytes(),
          ru.getNumCellUncompressedBytesPerExecution(),
          ru.getNumIOOffloadReturnBytes(),
          ru.getNumIOOffloadReturnBytesPerExecution(),
          ru.getNumIOInterconnectBytes(),
          ru.getNumIOInterconnectBytesPerExecution(),
          ru.getProfile(),
          ru.getOutline(),
          oracleQuery.getQueryText()
      });
    }
    // Index 6 counts from the flag column at 0: plan hashes, SQLID, most common action, other
    // actions, executions, then elapsed seconds.
    Collections.sort(data, new ObjectArrayNumberDescendingComparator(6)); // elapsed time

  }

  /**
   * Writes up to two pages: onlyinfirstsnapshot.html for queries missing from the end snapshot in
   * AWR or ASH, and onlyinlastsnapshot.html for queries new to the end snapshot. Each page is only
   * written when at least one of its two lists is non-empty; both are built by the private
   * overload with their own titles.
   */
  protected static void printQueriesInOnlyOneSnapshotOfInterval(
      AWRContext context,
      OracleCommonInstrumentationSupport ocis,
      IntervalBasedOracleInstance oracleInstance)
  {
    List<OracleQueryStub> queriesMissingFromAWREndSnapshot = oracleInstance.getQueriesMissingFromAWREndSnapshot();
    List<OracleQueryStub> queriesMissingFromASHEndSnapshot = oracleInstance.getQueriesMissingFromASHEndSnapshot();
    if (queriesMissingFromAWREndSnapshot.size() > 0 || queriesMissingFromASHEndSnapshot.size() > 0) {
      printQueriesInOnlyOneSnapshotOfInterval(
          context,
          ocis,
          oracleInstance,
          queriesMissingFromAWREndSnapshot,
          queriesMissingFromASHEndSnapshot,
          "onlyinfirstsnapshot.html",
          "Queries that are only in the first snapshot",
          "Queries that are only in the first snapshot",
          "Queries that are only in AWR in the first snapshot",
          "Queries that are only in ASH in the first snapshot");
    }

    List<OracleQuery> queriesNewToAWREndSnapshot = oracleInstance.getQueriesNewToAWREndSnapshot();
    List<OracleQuery> queriesNewToASHEndSnapshot = oracleInstance.getQueriesNewToASHEndSnapshot();
    if (queriesNewToAWREndSnapshot.size() > 0 || queriesNewToASHEndSnapshot.size() > 0) {
      printQueriesInOnlyOneSnapshotOfInterval(
          context,
          ocis,
          oracleInstance,
          queriesNewToAWREndSnapshot,
          queriesNewToASHEndSnapshot,
          "onlyinlastsnapshot.html",
          "Queries that are only in the last snapshot",
          "Queries that are only in the last snapshot",
          "Queries in AWR that are only in the last snapshot",
          "Queries in ASH that are only in the last snapshot");
    }
  }

  /**
   * Writes a page with an AWR table and an ASH table, each listing SQLID, action and query text.
   * The lists are raw, and each element is cast to OracleQueryStub to read those three values. An
   * empty list gets neither a link nor a table, and the page is registered under the query type
   * category once its content is written.
   */
  private static void printQueriesInOnlyOneSnapshotOfInterval(
      AWRContext context,
      OracleCommonInstrumentationSupport ocis,
      OracleInstance oracleInstance,
      List awrQueries,
      List ashQueries,
      String fileName,
      String htmlHeader,
      String h3String,
      String awrTableTitle,
      String ashTableTitle)
  {
    // Fixed anchor names are enough because each page holds at most these two tables.
    String awrTableAnchor = "awr";
    String ashTableAnchor = "ash";
    // Both tables share one three-column layout, matching the three values taken from each stub.
    final DBMSInstrumentationQueryResultColumnMetadata[] intervalMD = {
        SQLID_MD,
        PARSING_ACTION_MD,
        SQL_TEXT_MD
    };

    List<InternalAnchorTextPair> anchorPairs = new ArrayList<InternalAnchorTextPair>();
    if (awrQueries.size() > 0) {
      anchorPairs.add(new InternalAnchorTextPair(awrTableAnchor, awrTableTitle));
    }
    if (ashQueries.size() > 0) {
      anchorPairs.add(new InternalAnchorTextPair(ashTableAnchor, ashTableTitle));
    }

    try {
      // try-with-resources closes the writer, and the outer try turns any IOException from
      // opening, writing or closing into a RuntimeException naming the file.
      try (CheckedPrintWriter outputFileWriter =
               new CheckedPrintWriter(
                   new BufferedWriter(
                       FileUtil.getFileWriter(
                           context.getTargetDirectory() +
                           File.separator +
                           oracleInstance.getQueryDirectory() +
                           File.separator +
                           fileName)))) {

        printHTMLHeader(outputFileWriter, htmlHeader);
        printH3(outputFileWriter, h3String);
        if (anchorPairs.size() > 0) {
          printLinksToAnchors(outputFileWriter, anchorPairs);
        }
        if (awrQueries.size() > 0) {
          List<Object[]> data = new ArrayList<Object[]>();
          for (Object awrQuery : awrQueries) {
            OracleQueryStub oracleQueryStub = (OracleQueryStub)awrQuery;

            data.add(new Object[] {
                oracleQueryStub.getSQLID(),
                oracleQueryStub.getActionName(),
                oracleQueryStub.getQueryText()
            });
          }
          printHTMLTable(ocis,
                         intervalMD,
                         outputFileWriter,
                         data,
                         awrTableTitle,
                         awrTableTitle,
                         awrTableAnchor);
        }
        if (ashQueries.size() > 0) {
          List<Object[]> data = new ArrayList<Object[]>();
          for (Object ashQuery : ashQueries) {
            OracleQueryStub oracleQueryStub = (OracleQueryStub)ashQuery;

            data.add(new Object[] {
                oracleQueryStub.getSQLID(),
                oracleQueryStub.getActionName(),
                oracleQueryStub.getQueryText()
            });
          }

          printHTMLTable(ocis,
                         intervalMD,
                         outputFileWriter,
                         data,
                         ashTableTitle,
                         ashTableTitle,
                         ashTableAnchor);
        }

        // The link is registered inside the resource block, so it is only added after the page
        // content was written without an IOException.
        List<String> comments = new ArrayList<String>();
        NameValueCommentsTuple tuple =
            new NameValueCommentsTuple(htmlHeader,
                                       oracleInstance.getQueryDirectoryWithinSameInstance() +
                                       "/" +
                                       fileName,
                                       comments);
        oracleInstance.addLinkToPage(InstrumentationCategory.QUERY_TYPE_CATEGORY, tuple);
      }
    }
    catch (IOException ioe) {
      throw new RuntimeException("Unable to create " + fileName, ioe);
    }
  }

  /**
   * Writes the individual page of every query of the instance, in getQueries order. An IOException
   * from one page stops the loop, leaving later queries without pages.
   */
  public static void printAllIndividualQueryPages(
      AWRContext context,
      OracleInstance oracleInstance,
      OracleCommonInstrumentationSupport ocis) throws IOException {
    for (OracleQuery oracleQuery : oracleInstance.getQueries()) {
      printIndividualQueryPage(context, oracleQuery, ocis);
    }
  }

  /**
   * Builds the page for one query: header and pretty-printed text, plan links, flag key, child
   * cursor reasons, accessed objects, an ASH sampled execution table, AWR usage, ASH breakdowns
   * and plan history. SQL Monitor data and bind variables go to separate pages written through
   * printStandaloneQueryDetail rather than onto this page. Sections with no data are left out, so
   * pages differ in shape from query to query.
   */
  private static void printIndividualQueryPage(
      final AWRContext context,
      final OracleQuery oracleQuery,
      final OracleCommonInstrumentationSupport ocis
  ) throws IOException
  {
    // Java assertions only run when enabled, so without them a null query fails on the first
    // method call instead.
    assert oracleQuery != null;

    final String sqlid = oracleQuery.getSQLID();
    final boolean querySet = oracleQuery.isAggregatedQuery();
    // Aggregated queries are labelled as a query set, e.g. "Info for query set" followed by the
    // SQLID, so the reader knows the text shown is one sample member.
    final String pageTitle = "Info for query " + (querySet ? "set " : "") + sqlid;
    // The page name query<sqlid>.html must match what other pages link to; the satellite pages add
    // a label between the SQLID and the extension.
    final String fileName = "query" + sqlid + ".html";
    // Opened before the try, so a failure to create the file needs no cleanup; from here on the
    // finally block owns the writer.
    final CheckedPrintWriter outputFileWriter =
        new CheckedPrintWriter(new BufferedWriter(
            FileUtil.getFileWriter(getFullPathToQueryDirectory(context, oracleQuery) + File.separator + fileName)));

    try {
      printHTMLHeader(outputFileWriter, pageTitle);
      printH3(outputFileWriter, pageTitle);
      String text = oracleQuery.getQueryText();
      // A missing or empty text skips the whole span, heading included.
      if (text != null && text.length() > 0) {
        String ppText = oracleQuery.getPrettyPrintedQueryText(true);
        outputFileWriter.println(
            "<span style=\"font:bold 8pt Arial,Helvetica,sans-serif;color:#663300; vertical-align:top;" +
            "margin-top:0pt; margin-bottom:0pt;\">");
        // The label says whether the text belongs to the query itself or is a sample taken from a
        // query set.
        if (!querySet) {
          outputFileWriter.println("Text:");
        } else {
          outputFileWriter.println("Text (sample query from set):");
        }
        outputFileWriter.println(ppText);
        outputFileWriter.println("</span>");
      }

      printLinksToPlansPlusAWRQueryPlans(
          context, oracleQuery, ocis, sqlid, outputFileWriter, oracleQuery.getOracleInstance().getDetailsDir());

      // One list is cleared and refilled for each object section instead of allocating a new one
      // per section.
      List<String> listItems = new ArrayList<String>();

      final Collection<AWRQueryTypeResults> awrQueryTypeResults =
          oracleQuery.getFlaggedQueryTypeResultsOrderedByAbbrev();
      // listFlaggedSetsKey prints nothing when the query has no flags.
      listFlaggedSetsKey(awrQueryTypeResults, outputFileWriter);

      String reasonsForChildCursors = oracleQuery.getReasonsForChildCursorsAsDisplayString();
      // The reasons are one display string; the section only appears when that string is
      // non-empty, and it is shown as a one-item list.
      if (reasonsForChildCursors.length() > 0) {
        printH3(outputFileWriter, "Reasons for child cursors:");
        printHTMLList(outputFileWriter, Collections.singleton(reasonsForChildCursors));
      }

      // All three object sets are read up front; participating tables print first, then accessed
      // tables, then accessed indexes through printAccessedIndexes.
      Set<OracleTable> accessedTables = oracleQuery.getAccessedTables();
      Set<OraclePersistedIndex> accessedIndexes = oracleQuery.getAccessedIndexes();
      Set<OraclePersistedTable> participatingTables = oracleQuery.getParticipatingTables();
      if (participatingTables.size() > 0) {
        printH3(outputFileWriter, "Participating tables:");
        listItems.clear();
        for (OraclePersistedTable oracleTable : participatingTables) {
          // Table names are passed through FileUtil.encodeFileName so the link matches the encoded
          // name under which table pages are addressed.
          String encodedTableName = FileUtil.encodeFileName(oracleTable.getName());
          listItems.add(getLinkToTablePageWithinAnInstance(encodedTableName));
        }
        printHTMLList(outputFileWriter, listItems);
      }

      if (accessedTables.size() > 0) {
        printH3(outputFileWriter, "Accessed tables:");
        listItems.clear();
        for (OracleTable oracleTable : accessedTables) {
          String encodedTableName = FileUtil.encodeFileName(oracleTable.getName());
          listItems.add(getLinkToTablePageWithinAnInstance(encodedTableName));
        }
        printHTMLList(outputFileWriter, listItems);
      }

      printAccessedIndexes(context, outputFileWriter, accessedIndexes);

      // Materialized views link to pages found through the same table-page link helper, using the
      // encoded view name.
      Set<OracleMViewImpl> participatingMViews = oracleQuery.getParticipatingMaterializedViews();
      if (participatingMViews.size() > 0) {
        printH3(outputFileWriter, "Participating materialized views:");
        listItems.clear();
        for (OracleMViewImpl mView : participatingMViews) {
          String encodedTableName = FileUtil.encodeFileName(mView.getName());
          listItems.add(getLinkToTablePageWithinAnInstance(encodedTableName));
        }
        printHTMLList(outputFileWriter, listItems);
      }

      Set<OracleMViewImpl> accessedMViews = oracleQuery.getAccessedMViews();
      if (accessedMViews.size() > 0) {
        printH3(outputFileWriter, "Accessed materialized views:");
        listItems.clear();
        for (OracleMViewImpl mView : accessedMViews) {
          String encodedMViewName = FileUtil.encodeFileName(mView.getName());
          listItems.add(getLinkToTablePageWithinAnInstance(encodedMViewName));
        }
        printHTMLList(outputFileWriter, listItems);
      }

      Set<OracleMViewIndexImpl> accessedMViewIndexes = oracleQuery.getAccessedMViewIndexes();
      if (accessedMViewIndexes.size() > 0) {
        printH3(outputFileWriter, "Accessed indexes on materialized views:");
        listItems.clear();
        for (OracleMViewIndexImpl mViewIndex : accessedMViewIndexes) {
          String indexName = mViewIndex.getName();
          // An index on a materialized view links into the view's page, using the index name as
          // the anchor. The visible text comes from the context's index display map and falls back
          // to the raw index name when the map has no entry.
          String encodedTableName = FileUtil.encodeFileName(mViewIndex.getOracleMView().getName());
          String displayString = context.getIndexNameToDisplayStringMap().get(indexName);
          if (displayString == null) {
            displayString = indexName;
          }
          String string = getLinkToIndexAnchorWithinAnInstance(encodedTableName, indexName, displayString);
          listItems.add(string);
        }
        printHTMLList(outputFileWriter, listItems);
      }

      // Builds a one-row table from the ASH execution histogram. Metadata and values are added in
      // matching pairs, so column count and order are decided at run time by which data exists.
      ASHQueryExecutionHistogram ashHistogram = oracleQuery.getAshHistogram();
      if (ashHistogram != null) {
        BigDecimal[] bucketEndPoints = ashHistogram.getBucketEndPoints();
        List<Object[]> histogramInfo = new ArrayList<Object[]>();
        List<Object> objectList = new ArrayList<Object>();

        AWRQueryResourceUsage awrQueryResourceUsage = oracleQuery.getAWRAggregatedQueryResourceUsage();
        // A query without AWR usage shows zero executions next to its ASH sample count.
        BigDecimal numAWRExecutions = awrQueryResourceUsage != null ? awrQueryResourceUsage.getNumExecutions() : BigDecimal.ZERO;

        DBMSInstrumentationQueryResultColumnMetadata maxExecTimeMD =
            DBMSInstrumentationQueryResultColumnMetadata.decimal("Max (sec)")
                .withHint("Max execution time within ASH samples")
                .create();
        DBMSInstrumentationQueryResultColumnMetadata sqlExecIdForMaxMD =
            DBMSInstrumentationQueryResultColumnMetadata.varchar("SQL_EXEC_ID for Max")
                .withHint("SQL_EXEC_ID for max sampled execution time")
                .create();
        DBMSInstrumentationQueryResultColumnMetadata sqlExecIdForMaxActionMD =
            DBMSInstrumentationQueryResultColumnMetadata.varchar("Action for SQL_EXEC_ID for Max")
                .withHint("Action for SQL_EXEC_ID for max sampled execution time")
                .create();
        DBMSInstrumentationQueryResultColumnMetadata sqlExecIdForMaxClientIDMD =
            DBMSInstrumentationQueryResultColumnMetadata.varchar("Client ID for SQL_EXEC_ID for Max")
                .withHint("Client ID for SQL_EXEC_ID for max sampled execution time")
                .create();
        DBMSInstrumentationQueryResultColumnMetadata maxStartTimeMD =
            DBMSInstrumentationQueryResultColumnMetadata.timestamp("Start Time for Max Exec")
                .withHint("Sample time for start of max sampled execution time")
                .create();
        DBMSInstrumentationQueryResultColumnMetadata maxEndTimeMD =
            DBMSInstrumentationQueryResultColumnMetadata.timestamp("End Time for Max Exec")
                .withHint("Sample time for end of max sampled execution time")
                .create();

        List<DBMSInstrumentationQueryResultColumnMetadata> mdList = new ArrayList<DBMSInstrumentationQueryResultColumnMetadata>();

        // Each mdList.add is followed by the matching objectList.add; keeping the two lists in
        // step is what puts each value under its own header.
        mdList.add(NUM_EXECUTIONS_MD);
        objectList.add(numAWRExecutions);
        mdList.add(NUM_SAMPLED_EXECUTIONS_MD);
        objectList.add(ashHistogram.getCount());
        mdList.add(maxExecTimeMD);
        objectList.add(ashHistogram.getRoundedMax());

        // Min, average and the five bucket columns only appear when at least one execution was
        // sampled. Bucket labels come from bucketEndPoints, which must hold at least six values:
        // with end points 0, 1, 2, 5, 10 and 60 the headers read "Bucket 1 [0,1)" through "Bucket
        // 5 (10,60]", with the first bucket closed on the left and the last closed on the right.
        if (ashHistogram.getCount().intValue() > 0) {
          mdList.add(DBMSInstrumentationQueryResultColumnMetadata.decimal("Min (sec)")
                         .withHint("Min execution time within ASH samples").create());
          objectList.add(ashHistogram.getRoundedMin());
          mdList.add(DBMSInstrumentationQueryResultColumnMetadata.decimal("Avg (sec)")
                         .withHint("Avg execution time within ASH samples").create());
          objectList.add(ashHistogram.getRoundedAvg());
          mdList
              .add(
                  DBMSInstrumentationQueryResultColumnMetadata.integer(
                      "Bucket 1 [" +
                      bucketEndPoints[0] +
                      "," +
                      bucketEndPoints[1] +
                      ")")
                  .withHint("1st bucket in histogram")
                  .create());
          objectList.add(ashHistogram.getNumBucket1());
          mdList
              .add(
                  DBMSInstrumentationQueryResultColumnMetadata.integer(
                      "Bucket 2 (" +
                      bucketEndPoints[1] +
                      "," +
                      bucketEndPoints[2] +
                      ")")
                  .withHint("2nd bucket in histogram")
                  .create());
          objectList.add(ashHistogram.getNumBucket2());
          mdList
              .add(
                  DBMSInstrumentationQueryResultColumnMetadata.integer(
                      "Bucket 3 (" +
                      bucketEndPoints[2] +
                      "," +
                      bucketEndPoints[3] +
                      ")")
                  .withHint("3rd bucket in histogram")
                  .create());
          objectList.add(ashHistogram.getNumBucket3());
          mdList
              .add(
                  DBMSInstrumentationQueryResultColumnMetadata.integer(
                      "Bucket 4 (" +
                      bucketEndPoints[3] +
                      "," +
                      bucketEndPoints[4] +
                      ")")
                  .withHint("4th bucket in histogram")
                  .create());
          objectList.add(ashHistogram.getNumBucket4());
          mdList
              .add(
                  DBMSInstrumentationQueryResultColumnMetadata.integer(
                      "Bucket 5 (" +
                      bucketEndPoints[4] +
                      "," +
                      bucketEndPoints[5] +
                      "]")
                  .withHint("5th bucket in histogram")
                  .create());
          objectList.add(ashHistogram.getNumBucket5());
        }
        mdList.add(maxStartTimeMD);
        objectList.add(ashHistogram.getMaxStartTime());
        mdList.add(maxEndTimeMD);
        objectList.add(ashHistogram.getMaxEndTime());
        mdList.add(sqlExecIdForMaxMD);
        objectList.add(ashHistogram.getMaxSQLExecID());
        mdList.add(sqlExecIdForMaxActionMD);
        // A missing action or client ID is shown as an empty string rather than null.
        String maxSQLExecIDAction = ashHistogram.getMaxSQLExecIDAction() != null
                                    ? ashHistogram.getMaxSQLExecIDAction()
                                    : "";
        objectList.add(maxSQLExecIDAction);

        mdList.add(sqlExecIdForMaxClientIDMD);
        String maxSQLExecIDClientID =
            ashHistogram.getMaxSQLExecIDClientID() != null ? ashHistogram.getMaxSQLExecIDClientID() : "";
        objectList.add(maxSQLExecIDClientID);

        // The surrounding interval holds the snapshots around the maximum execution, and either
        // side may be null. The two interval columns are only added when at least one side exists;
        // the second shows the report's own interval, e.g. "100 - 112 (begin time - end time)".
        DatabaseSnapshotInfo[] surroundingInterval = ashHistogram.getSurroundingInterval();
        if (surroundingInterval[0] != null || surroundingInterval[1] != null) {
          mdList.add(SURROUNDING_AWR_INTERVAL_FOR_MAX_EXEC);
          objectList.add(getDisplayStringForSurroundingAWRInterval(surroundingInterval));
          mdList.add(DBMSInstrumentationQueryResultColumnMetadata.varchar("AWR Interval")
                         .secondary()
                         .withHint("AWR Interval for download")
                         .create());
          objectList.add(String.valueOf(context.getBeginSnapID()) +
                         " - " +
                         context.getEndSnapID() +
                         " (" +
                         context.getBeginSnap().getSnapTime() +
                         " - " +
                         context.getEndSnap().getSnapTime() +
                         ")");
        }
        // At most five sampled executions get their own link column; any further summaries are
        // ignored.
        int ctr = 0;
        for (ASHQueryExecutionSampleSummary summary : oracleQuery.getAshQueryExecutionSampleSummaries()) {
          if (ctr == 5) {
            break;
          }
          String sqlExecId = summary.getSqlExecId();
          // Action, client ID and sample range are added to the hint only when present; the range
          // is only checked through the minimum sample time, and both ends are then formatted as
          // Timestamps.
          String actionString = summary.getAction() != null ? ", action = " + summary.getAction() : "";
          String clientidString = summary.getClientId() != null ? ", client_id = " + summary.getClientId() : "";
          String timeRangeString = summary.getMinSampleTime() != null
                                   ? ", sample range = (" +
                                     new Timestamp(summary.getMinSampleTime().getTime()).toString() +
                                     ", " +
                                     new Timestamp(summary.getMaxSampleTime().getTime()).toString() +
                                     ")"
                                   : "";
          mdList.add(DBMSInstrumentationQueryResultColumnMetadata.varchar(
              "ASH Events for sql_exec_id = " + sqlExecId).withHTMLCellDisplay(getLinkToIndividualQueryPageWithinAnInstance())
                         .secondary()
                         .withHint(summary.getCount() +
                                   " ASH Events for sql_exec_id = " +
                                   sqlExecId +
                                   actionString +
                                   clientidString +
                                   timeRangeString)
                         .create());
          // The cell value sqlid_execid, e.g. "a1_42", is the target name that the link display
          // turns into a link to that execution's ASH event page.
          objectList.add(sqlid + "_" + sqlExecId);
          ctr++;
        }
        // Two more link columns always follow, whether or not any summaries exist: one for all ASH
        // events of the query and one for events concurrent with the maximum execution.
        mdList.add(DBMSInstrumentationQueryResultColumnMetadata.varchar("All ASH Events for query")
                       .withHTMLCellDisplay(getLinkToIndividualQueryPageWithinAnInstance())
                       .secondary()
                       .withHint("All ASH Events for query (if script executed)")
                       .create());
        objectList.add(sqlid + "_all_ASH_events");
        mdList.add(
            DBMSInstrumentationQueryResultColumnMetadata.varchar("All concurrent ASH Events during max execution")
                .withHTMLCellDisplay(getLinkToIndividualQueryPageWithinAnInstance())
                .secondary()
                .withHint("All concurrent ASH Events during max execution")
                .create());
        objectList.add(sqlid + "_concurrent_ASH_events");
        // The whole histogram section is a single row, and no anchor is given for it.
        histogramInfo.add(objectList.toArray(new Object[objectList.size()]));
        printHTMLTable(ocis,
                       mdList.toArray(new DBMSInstrumentationQueryResultColumnMetadata[mdList.size()]),
                       outputFileWriter,
                       histogramInfo,
                       "Sampled Execution Info From ASH",
                       "Sampled Execution Info From ASH",
                       null);
      }


      //in-memory SQL Monitor data
      if (oracleQuery.getSQLMonitorInMemoryCapturedExecutions().size() > 0) {
        // Local adapter that lets printStandaloneQueryDetail write the in-memory SQL Monitor table
        // into its own page, named with the MemorySqlMonitor label, instead of onto this page.
        class PrintInMemorySqlMonitorInfo implements AWRContentCallback {

          @Override
          public void printContent(
              AWRContext context,
              OracleQuery oracleQuery,
              OracleCommonInstrumentationSupport ocis,
              String sqlid,
              CheckedPrintWriter outputFileWriter) throws IOException
          {
            printInMemorySQLMonitorInfoForQuery(context, oracleQuery, ocis, sqlid, outputFileWriter);
          }
        }

        printStandaloneQueryDetail(sqlid,
                                   "MemorySqlMonitor",
                                   context,
                                   oracleQuery,
                                   ocis,
                                   new PrintInMemorySqlMonitorInfo());
      }


      //on-disk SQL Monitor data
      if (oracleQuery.getSQLMonitorOnDiskCapturedExecutions().size() > 0) {
        // Same pattern for the on-disk SQL Monitor captures, written to the page labelled
        // OnDiskSqlMonitor.
        class PrintOnDiskSqlMonitorInfo implements AWRContentCallback {

          @Override
          public void printContent(
              AWRContext context,
              OracleQuery oracleQuery,
              OracleCommonInstrumentationSupport ocis,
              String sqlid,
              CheckedPrintWriter outputFileWriter) throws IOException
          {
            printOnDiskSQLMonitorInfoForQuery(context, oracleQuery, ocis, sqlid, outputFileWriter);
          }
        }


        printStandaloneQueryDetail(sqlid, "OnDiskSqlMonitor", context, oracleQuery, ocis, new PrintOnDiskSqlMonitorInfo());
      }

      //AWR info
      if (oracleQuery.isFoundInAWR()) {
        // printAWRResourceUsageForQuery reads the AWR usage without a null check, so it is only
        // called for queries found in AWR.
        printAWRResourceUsageForQuery(ocis, oracleQuery, outputFileWriter);
      }

      //AWR sampled bind variable info
      if (oracleQuery.getAWRBindVariables().size() > 0) {
        // This adapter sends the bind variable table to its own page, labelled bindvars.
        class PrintInMemorySqlMonitorInfo implements AWRContentCallback {

          @Override
          public void printContent(
              AWRContext context,
              OracleQuery oracleQuery,
              OracleCommonInstrumentationSupport ocis,
              String sqlid,
              CheckedPrintWriter outputFileWriter) throws IOException
          {
            printInfoOnSampledBindVariablesForIndividualQuery(oracleQuery, ocis, outputFileWriter);
          }
        }

        printStandaloneQueryDetail(sqlid, "bindvars", context, oracleQuery, ocis, new PrintInMemorySqlMonitorInfo());
      }

      //ASH info
      if (oracleQuery.isFoundInASH()) {
        // The plan node table needs plan node counts; the other ASH sections run for any query
        // found in ASH.
        if (oracleQuery.getPlanNodeCounts().size() > 0) {
          printASHInfoOnPlanNodesForIndividualQuery(context, oracleQuery, ocis, outputFileWriter);
        }
        printDBTimeForQueryByAction(context, ocis, oracleQuery, outputFileWriter);
        printWaitEventTablesForQuery(context, ocis, oracleQuery, outputFileWriter);
        printHardParseEvents(ocis, oracleQuery, outputFileWriter);
      }

      // Called for every query; it writes nothing when there is no plan history.
      printPlanHistoryForQuery(ocis, oracleQuery, outputFileWriter);

      // This page closes its own body and html tags before the writer is released.
      outputFileWriter.println("</body>\n</html>");
    }
    finally {

      // Runs even when a section throws, so the page file is released before the exception reaches
      // printAllIndividualQueryPages.
      outputFileWriter.flush();
      outputFileWriter.close();
    }
  }

  /**
   * Lists the executions captured in memory by SQL Monitor, one row each, sorted by elapsed time.
   * Each execution's raw report is also written to its own file, whose name shares the sqlid plus
   * execution ID key placed in the last column for the report link. The title switches between
   * singular and plural, e.g. "1 Execution captured..." versus "3 Executions captured...".
   */
  private static void printInMemorySQLMonitorInfoForQuery(AWRContext context, OracleQuery oracleQuery, OracleCommonInstrumentationSupport ocis, String sqlid, CheckedPrintWriter outputFileWriter)
      throws IOException {
    List<SQLMonitorInMemoryCapturedExecution> sqlMonitorInMemoryCapturedExecutions =
        oracleQuery.getSQLMonitorInMemoryCapturedExecutions();
    int numCaptured = sqlMonitorInMemoryCapturedExecutions.size();
    String executions = numCaptured == 1 ? " Execution " : " Executions ";
    String title = numCaptured + executions + "captured by SQL Monitor (in memory):";
    List<Object[]> data = new ArrayList<Object[]>();

    List<DBMSInstrumentationQueryResultColumnMetadata> mdList =
        new ArrayList<DBMSInstrumentationQueryResultColumnMetadata>();
    mdList.add(SQL_EXEC_ID_MD);
    mdList.add(ACTION_MD);
    mdList.add(CLIENT_IDENTIFIER_MD);
    mdList.add(DBMSInstrumentationQueryResultColumnMetadata.varchar("Status of Execution").create());
    mdList.add(DBMSInstrumentationQueryResultColumnMetadata.timestamp("Execution Start Time").create());
    mdList.add(DBMSInstrumentationQueryResultColumnMetadata.timestamp("First Refresh Time").tertiary().create());
    mdList.add(DBMSInstrumentationQueryResultColumnMetadata.timestamp("Last Refresh Time").tertiary().create());
    mdList.add(DBMSInstrumentationQueryResultColumnMetadata.decimal("Refresh Count").tertiary().create());
    mdList.add(ELAPSED_TIME_SECONDS_MD);
    mdList.add(CPU_TIME_SECONDS_MD);
    mdList.add(USER_IO_WAIT_TIME_SECONDS_MD);
    mdList.add(QUEUING_TIME_SECONDS_MD);
    mdList.add(APPLICATION_WAIT_TIME_IN_SECONDS_MD);
    mdList.add(CONCURRENCY_WAIT_TIME_IN_SECONDS_MD);
    mdList.add(CLUSTER_WAIT_TIME_IN_SECONDS_MD);
    mdList.add(PLSQL_EXEC_TIME_IN_SECONDS_MD);
    mdList.add(JAVA_EXEC_TIME_IN_SECONDS_MD);
    mdList.add(PHYSICAL_READ_REQUESTS_MD);
    mdList.add(DISK_READS_MD);
    mdList.add(PHYSICAL_READ_BYTES_MD);
    mdList.add(LOGICAL_READS_MD);
    mdList.add(DIRECT_WRITES_MD);
    mdList.add(IO_INTERCONNECT_BYTES_MD);
    mdList.add(PHYSICAL_WRITE_REQUESTS_MD);
    mdList.add(PHYSICAL_WRITE_BYTES_MD);
    mdList.add(FETCHES_MD);
    mdList.add(PLAN_HASH_VALUE_MD);
    mdList.add(DBMSInstrumentationQueryResultColumnMetadata.varchar("Bind Values").create());
    mdList.add(IN_MEMORY_SQL_MONITOR_REPORT_MD);

    for (SQLMonitorInMemoryCapturedExecution execution : sqlMonitorInMemoryCapturedExecutions) {
      // The SQLID and execution ID are joined without a separator, so SQLID a1 and execution 42
      // give query_inmemory_SQLMONITOR_a142.html, and the link key in the row is built the same
      // way.
      String reportFileName = "query_inmemory_SQLMONITOR_" + sqlid + execution.getSqlExecID() + ".html";
      // The writer is handed to printSQLMonitorReport, which closes it, so nothing is left open
      // per execution.
      CheckedPrintWriter reportFileWriter =
          new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() +
                                                                    File.separator +
                                                                    oracleQuery.getOracleInstance()
                                                                        .getQueryDirectory() +
                                                                    File.separator +
                                                                    reportFileName)));
      printSQLMonitorReport(reportFileWriter, execution);

      data.add(new Object[]{
          execution.getSqlExecID(),
          execution.getAction(),
          execution.getClientIdentifier(),
          execution.getStatus(),
          execution.getSqlExecStart(),
          execution.getFirstRefreshTime(),
          execution.getLastRefreshTime(),
          execution.getRefreshCount(),
          execution.getElapsedTimeInSeconds(),
          execution.getCpuTimeInSeconds(),
          execution.getUserIOWaitTimeInSeconds(),
          execution.getQueuingTimeInSeconds(),
          execution.getApplicationWaitTimeInSeconds(),
          execution.getConcurrencyWaitTimeInSeconds(),
          execution.getClusterWaitTimeInSeconds(),
          execution.getPlsqlExecTimeInSeconds(),
          execution.getJavaExecTimeInSeconds(),
          execution.getPhysicalReadRequests(),
          execution.getDiskReads(),
          execution.getPhysicalReadBytes(),
          execution.getBufferGets(),
          execution.getDirectWrites(),
          execution.getIoInterconnectBytes(),
          execution.getPhysicalWriteRequests(),
          execution.getPhysicalWriteBytes(),
          execution.getFetches(),
          execution.getSqlPlanHashValue(),
          execution.getBindsXML(),
          sqlid + execution.getSqlExecID()});
    }

    // Index 8 is elapsed seconds: execution ID, action, client, status, start time, first refresh,
    // last refresh and refresh count come first.
    Collections.sort(data, new ObjectArrayNumberDescendingComparator(8)); // elapsed time
    printHTMLTable(ocis,
                   mdList.toArray(new DBMSInstrumentationQueryResultColumnMetadata[mdList.size()]),
                   outputFileWriter,
                   data,
                   title,
                   title,
                   "inmemoryexecutionscapturedbysqlmonitor");
  }

  /**
   * Lists the executions whose SQL Monitor reports were captured on disk, writes each report to
   * its own file as the in-memory version does, and sorts the rows by duration, longest first.
   */
  private static void printOnDiskSQLMonitorInfoForQuery(AWRContext context, OracleQuery oracleQuery, OracleCommonInstrumentationSupport ocis, String sqlid, CheckedPrintWriter outputFileWriter) throws IOException
  {
    Collection<SQLMonitorOnDiskCapturedExecution> sqlMonitorOnDiskCapturedExecutions = oracleQuery.getSQLMonitorOnDiskCapturedExecutions();
    int numCaptured = sqlMonitorOnDiskCapturedExecutions.size();
    String executions = numCaptured == 1 ? " Execution " : " Executions ";
    String title = numCaptured + executions + "captured by SQL Monitor (on disk):";
    List<Object[]> data = new ArrayList<Object[]>();

    List<DBMSInstrumentationQueryResultColumnMetadata> mdList = new ArrayList<DBMSInstrumentationQueryResultColumnMetadata>();
    mdList.add(SQL_EXEC_ID_MD);
    mdList.add(DBMSInstrumentationQueryResultColumnMetadata.varchar("SQL EXEC START TIME").create());
    mdList.add(DBMSInstrumentationQueryResultColumnMetadata.decimal("Report ID").create());
    mdList.add(DBMSInstrumentationQueryResultColumnMetadata.integer("Session ID").create());
    mdList.add(DBMSInstrumentationQueryResultColumnMetadata.timestamp("Period Start Time").create());
    mdList.add(DBMSInstrumentationQueryResultColumnMetadata.timestamp("Period End Time").create());
    mdList.add(DURATION_IN_SECONDS_MD);
    mdList.add(DBMSInstrumentationQueryResultColumnMetadata.timestamp("Generation Time").create());
    mdList.add(DBMSInstrumentationQueryResultColumnMetadata.varchar("Report Parameters").tertiary().create());
    mdList.add(ON_DISK_SQL_MONITOR_REPORT_MD);

    for (SQLMonitorOnDiskCapturedExecution execution : sqlMonitorOnDiskCapturedExecutions) {
      String reportFileName = "query_ondisk_SQLMONITOR_" + sqlid + execution.getSqlExecID() + ".html";
      CheckedPrintWriter reportFileWriter =
          new CheckedPrintWriter(new BufferedWriter(
              FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + oracleQuery.getOracleInstance().getQueryDirectory() + File.separator +
                                     reportFileName)));
      printSQLMonitorReport(reportFileWriter, execution);

      // The second column, headed SQL EXEC START TIME, is filled from getKey3; the last value is
      // the sqlid plus execution ID key that forms the report link.
      data.add(new Object[]{
          execution.getSqlExecID(),
          execution.getKey3(),
          execution.getReportID(),
          execution.getSessionID(),
          execution.getPeriodStartTime(),
          execution.getPeriodEndTime(),
          execution.getDurationInSeconds(),
          execution.getGenerationTime(),
          execution.getReportParameters(),
          sqlid + execution.getSqlExecID()});
    }
    // Index 6 is the duration: execution ID, key3, report ID, session ID, period start and period
    // end come first.
    Collections.sort(data, new ObjectArrayNumberDescendingComparator(6)); // duration in seconds
    printHTMLTable(ocis,
                   mdList.toArray(new DBMSInstrumentationQueryResultColumnMetadata[mdList.size()]),
                   outputFileWriter,
                   data,
                   title,
                   title,
                   "ondiskexecutionscapturedbysqlmonitor");
  }

  /**
   * Summarises ASH samples per plan node key, one row each, sorted by estimated time. Estimated
   * time is the sample count times the context's ASH disk filter ratio, e.g. 12 samples at a ratio
   * of 10 give 120. Object name, partition range and index description are filled in only when the
   * key is valid and the matching AWR plan holds a row source with that line ID; otherwise those
   * cells stay null.
   */
  @SuppressWarnings("Duplicates")
  private static void printASHInfoOnPlanNodesForIndividualQuery(AWRContext context,
                                                               OracleQuery oracleQuery,
                                                               OracleCommonInstrumentationSupport ocis,
                                                               CheckedPrintWriter outputFileWriter) throws
      IOException
  {
    List<Object[]> data = new ArrayList<Object[]>();

    for (PlanChildLineOperationOptionsKey key : oracleQuery.getPlanNodeCounts().keySet()) {
      Integer count = oracleQuery.getPlanNodeCounts().get(key);
      BigDecimal time = new BigDecimal(count).multiply(context.getAshDiskFilterRatio());
      String object = null;
      String indexDescription = null;
      String partitionStart = null;
      String partitionStop = null;
      if (key.isValid()) {
        BigDecimal planHashAsBD = key.getPlanHashAsBD();
        Integer sqlPlanLineIDAsInteger = key.getSqlPlanLineIDAsInteger();
        AWRQueryPlan awrQueryPlan = oracleQuery.getAWRQueryPlan(planHashAsBD);
        // The row source lookup is repeated after the null check, so both calls must return the
        // same row source for a given line ID.
        if (awrQueryPlan != null && awrQueryPlan.getRowSourceByID(sqlPlanLineIDAsInteger) != null) {
          AWRRowSource awrRowSource = awrQueryPlan.getRowSourceByID(sqlPlanLineIDAsInteger);
          object = awrRowSource.getObjectName();
          String objectType = awrRowSource.getObjectType();
          // Index descriptions are only looked up for object types starting with INDEX, and the
          // map lookup itself may return null.
          if (objectType != null && objectType.startsWith("INDEX")) {
            indexDescription = context.getIndexNameToDisplayStringMap().get(awrRowSource.getObjectName());
          }
          partitionStart = awrRowSource.getPartitionStart();
          partitionStop = awrRowSource.getPartitionStop();
        }
      }

      data.add(new Object[]{
          key.getSqlPlanHash(),
          key.getSqlChildNumber(),
          key.getSqlPlanLineID(),
          key.getSqlPlanOperation(),
          key.getSqlPlanOptions(),
          object,
          partitionStart,
          partitionStop,
          indexDescription,
          time,
          count});
    }
    // Index 9 is the estimated time column, just before the raw sample count.
    data.sort(new ObjectArrayNumberDescendingComparator(9)); // time

    DBMSInstrumentationQueryResultColumnMetadata[] md = {
        PLAN_HASH_VALUE_AS_STRING_MD,
        CHILD_NUMBER_AS_STRING_MD,
        PLAN_LINE_NUMBER_AS_STRING_MD,
        OPERATION_MD,
        OPTIONS_MD,
        OBJECT_NAME_MD,
        PARTITION_START_MD,
        PARTITION_STOP_MD,
        INDEX_DESCRIPTION_MD,
        ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
        NUM_ASH_EVENTS_MD
    };

    printHTMLTable(ocis,
                   md,
                   outputFileWriter,
                   data,
                   "Wait Event Info By Plan Node",
                   "Wait Event Info By Plan Node",
                   null);
  }

  /**
   * Prints the bind variable values captured in AWR for one query, one row per variable in list
   * order. An empty list prints nothing.
   */
  private static void printInfoOnSampledBindVariablesForIndividualQuery(
      final OracleQuery oracleQuery,
      final OracleCommonInstrumentationSupport ocis,
      final CheckedPrintWriter outputFileWriter) throws IOException
  {
    List<AWRBindVariable> awrBindVariableList = oracleQuery.getAWRBindVariables();
    if (awrBindVariableList.size() > 0) {
      DBMSInstrumentationQueryResultColumnMetadata[] awrSampledBindVariableMD = {
          VARIABLE_NAME_MD,
          VARIABLE_VALUE_MD,
          POSITION_MD,
          LAST_CAPTURED_MD,
          SNAP_ID_MD
      };
      List<Object[]> bindVariableInfo = new ArrayList<Object[]>();
      for (AWRBindVariable awrBindVariable : awrBindVariableList) {
        bindVariableInfo.add(new Object[]{
            awrBindVariable.getVariableName(),
            awrBindVariable.getVariableValue(),
            awrBindVariable.getVariablePosition(),
            awrBindVariable.getLastCaptured(),
            awrBindVariable.getSnapID()
        });
      }

      printHTMLTable(ocis,
                     awrSampledBindVariableMD,
                     outputFileWriter,
                     bindVariableInfo,
                     "Bind variable values from AWR",
                     "Bind variable values from AWR",
                     null);
    }
  }

  /**
   * Builds one row per table of bean queries: summed AWR usage, the sorted names of the table's
   * array element tables and of its array owners, and the query count. Table structure comes from
   * the global data model through DatabaseDependencies, and a table the model does not know yields
   * two empty lists. Rows follow the map's iteration order; no sort is applied.
   */
  private static List<Object[]> getDataForBeanQueryAnalysis(
      final Map<String, List<OracleQuery>> beanQueriesByTable
  )
  {
    List<Object[]> data = new ArrayList<Object[]>();
    for (Map.Entry<String, List<OracleQuery>> entry : beanQueriesByTable.entrySet()) {
      String tableName = entry.getKey();

      AWRQueryResourceUsage ru = AWRQueryResourceUsage.getNewInstanceForAggregation();
      List<OracleQuery> beanQueries = entry.getValue();
      for (OracleQuery query : beanQueries) {
        if (query.isAggregatedQuery()) {
          //we don't handle nested aggregations
          continue;
        }
        // Each non-aggregated query contributes its AWR usage and DB time to the table's
        // accumulator.
        ru.aggregateWith(query.getAWRAggregatedQueryResourceUsage(), query.getDBTime());
      }

      DBTable dbTable = DatabaseDependencies.getDatabase().getDataModel().getDBTableByName(tableName);

      List<String> arrays = new ArrayList<String>();
      List<String> arrayOwners = new ArrayList<String>();
      if (dbTable != null) {
        for (DBArrayTable arrayTable : dbTable.getArrayTables()) {
          arrays.add(arrayTable.getArrayElementTable().getName());
        }
        for (DBTable owner : dbTable.getArrayOwners()) {
          arrayOwners.add(owner.getName());
        }
      }
      Collections.sort(arrays);
      Collections.sort(arrayOwners);
      // The query count is the full list size, so aggregated queries skipped in the sum are still
      // counted here.
      data.add(new Object[]{
          tableName,
          arrays,
          arrayOwners,
          beanQueries.size(),
          ru.getNumExecutions(),
          ru.getNumRowsProcessed(),
          ru.getNumRowsProcessedPerExecution(),
          ru.getMinRowsProcessedPerExecution(),
          ru.getMaxRowsProcessedPerExecution(),
          ru.getElapsedTimeInSeconds(),
          ru.getNumDiskReads(),
          ru.getNumBufferGets()});
    }
    return data;
  }

  /**
   * Builds one row per table for a kind of DML statement: statement count, summed AWR usage, and
   * rows processed per hour. The per-hour figure is total rows divided by the context's interval
   * length in hours, to two decimals HALF_UP, e.g. 10 rows over 3 hours gives 3.33. Rows follow
   * the map's iteration order.
   */
  private static List<Object[]> getDataForDMLAnalysis(
      final AWRContext context,
      final Map<String, List<OracleQuery>> dmlStatementsByTable
  )
  {
    List<Object[]> data = new ArrayList<Object[]>();
    for (Map.Entry<String, List<OracleQuery>> entry : dmlStatementsByTable.entrySet()) {
      String tableName = entry.getKey();

      AWRQueryResourceUsage ru = AWRQueryResourceUsage.getNewInstanceForAggregation();
      // The list holds the table's statements of whatever kind the caller passed, whether inserts,
      // deletes or updates.
      List<OracleQuery> inserts = entry.getValue();
      for (OracleQuery query : inserts) {
        ru.aggregateWith(query.getAWRAggregatedQueryResourceUsage(), query.getDBTime());
      }
      BigDecimal numRowsProcessed = ru.getNumRowsProcessed();
      data.add(new Object[]{
          tableName,
          inserts.size(),
          ru.getNumExecutions(),
          numRowsProcessed,
          ru.getNumRowsProcessedPerExecution(),
          numRowsProcessed.divide(context.getNumHoursInterval(), 2, RoundingMode.HALF_UP),
          ru.getMinRowsProcessedPerExecution(),
          ru.getMaxRowsProcessedPerExecution(),
          ru.getElapsedTimeInSeconds(),
          ru.getNumDiskReads(),
          ru.getNumBufferGets()
      });
    }
    return data;
  }

  /**
   * Flattens a table, then array owner, then queries map into one row per (table, owner) pair,
   * each with its own summed AWR usage and query count.
   */
  private static List<Object[]> getDataForArrayLoadQueryAnalysisByTableAndOwner(
      final Map<String, Map<String, List<OracleQuery>>> loadQueriesByTableAndArray)
  {
    List<Object[]> data = new ArrayList<Object[]>();
    for (Map.Entry<String, Map<String, List<OracleQuery>>> loadEntry : loadQueriesByTableAndArray.entrySet()) {
      String tableName = loadEntry.getKey();

      Map<String, List<OracleQuery>> loadQueriesByArray = loadEntry.getValue();
      for (Map.Entry<String, List<OracleQuery>> arrayEntry : loadQueriesByArray.entrySet()) {
        String arrayOwner = arrayEntry.getKey();
        AWRQueryResourceUsage ru = AWRQueryResourceUsage.getNewInstanceForAggregation();

        List<OracleQuery> loadQueries = arrayEntry.getValue();
        for (OracleQuery query : loadQueries) {
          ru.aggregateWith(query.getAWRAggregatedQueryResourceUsage(), query.getDBTime());
        }
        data.add(new Object[]{
            tableName,
            arrayOwner,
            loadQueries.size(),
            ru.getNumExecutions(),
            ru.getNumRowsProcessed(),
            ru.getNumRowsProcessedPerExecution(),
            ru.getMinRowsProcessedPerExecution(),
            ru.getMaxRowsProcessedPerExecution(),
            ru.getElapsedTimeInSeconds(),
            ru.getNumDiskReads(),
            ru.getNumBufferGets()});
      }
    }
    return data;
  }

  /**
   * Collapses the same nested map to one row per table by summing across all owners. For example,
   * owners X with 2 queries and Y with 3 give one row with 5 queries and one combined usage.
   */
  private static List<Object[]> getDataForArrayLoadQueryAnalysisByTable(
      final Map<String, Map<String, List<OracleQuery>>> loadQueriesByTableAndArray)
  {
    List<Object[]> data = new ArrayList<Object[]>();
    for (Map.Entry<String, Map<String, List<OracleQuery>>> loadEntry : loadQueriesByTableAndArray.entrySet()) {
      String tableName = loadEntry.getKey();
      AWRQueryResourceUsage ru = AWRQueryResourceUsage.getNewInstanceForAggregation();
      int numQueries = 0;
      Map<String, List<OracleQuery>> loadQueriesByArray = loadEntry.getValue();
      for (Map.Entry<String, List<OracleQuery>> arrayEntry : loadQueriesByArray.entrySet()) {
        List<OracleQuery> loadQueries = arrayEntry.getValue();
        for (OracleQuery query : loadQueries) {
          ru.aggregateWith(query.getAWRAggregatedQueryResourceUsage(), query.getDBTime());
          numQueries++;
        }
      }
      data.add(new Object[]{
          tableName,
          numQueries,
          ru.getNumExecutions(),
          ru.getNumRowsProcessed(),
          ru.getNumRowsProcessedPerExecution(),
          ru.getMinRowsProcessedPerExecution(),
          ru.getMaxRowsProcessedPerExecution(),
          ru.getElapsedTimeInSeconds(),
          ru.getNumDiskReads(),
          ru.getNumBufferGets()});
    }
    return data;
  }

  /**
   * Every filtering row source table shares FILTERING_ROW_SOURCE_MD, so only title, anchor and
   * rows vary between them.
   */
  private static void printHTMLTableForFilteringRowSource(
      final OracleCommonInstrumentationSupport ocis,
      final String tableTitle,
      final String tableAnchor,
      final CheckedPrintWriter outputFileWriter,
      final List<Object[]> data
  ) throws IOException
  {
    printHTMLTable(ocis, FILTERING_ROW_SOURCE_MD, outputFileWriter, data, tableTitle, tableTitle, tableAnchor);
  }

  /**
   * Adds one nine-column row for a filtering row source, or nothing when it has no right-most
   * child, since that child's output is taken as the rows going into the filter. Rows in and out
   * are given both as totals and per execution, next to the filter percentage and the query's AWR
   * elapsed time, which is zero when there is no AWR usage.
   */
  private static void addRowForFilteringRowSource(
      final List<Object[]> data,
      final OracleQuery oracleQuery,
      final VDollarTablesFullRowSource filteringRowSource)
  {
    VDollarTablesFullRowSource rightMostChildRowSource = filteringRowSource.getRightMostChildRowSource();
    if (rightMostChildRowSource == null) {
      return;
    }
    BigDecimal rsRowsOut = filteringRowSource.getRsOutputRows();
    BigDecimal rsRowsIn = rightMostChildRowSource.getRsOutputRows();
    BigDecimal rsNumExecutions = filteringRowSource.getExecutions();
    BigDecimal filterPercentage = filteringRowSource.getFilterPercentage();
    BigDecimal rsRowsOutPerExecution = filteringRowSource.getRsOutputRowsPerExecution();
    BigDecimal rsRowsInPerExecution = rightMostChildRowSource.getRsOutputRowsPerExecution();
    AWRQueryResourceUsage awrResourceUsage = oracleQuery.getAWRAggregatedQueryResourceUsage();
    BigDecimal awrElapsedTime = awrResourceUsage != null ? awrResourceUsage.getElapsedTimeInSeconds() : BigDecimal.ZERO;
    data.add(new Object[]{
        oracleQuery.getSQLID(),
        rsNumExecutions,
        rsRowsIn, rsRowsInPerExecution, rsRowsOut, rsRowsOutPerExecution, filterPercentage,
        awrElapsedTime,
        oracleQuery.getQueryText()
    });
  }

  /**
   * Prints the query's AWR usage as a single row and, for an aggregated query set, a second table
   * with one row per member query. The caller only calls this for queries found in AWR, because
   * the usage object is read here without a null check.
   */
  private static void printAWRResourceUsageForQuery(
      OracleCommonInstrumentationSupport ocis,
      OracleQuery oracleQuery,
      CheckedPrintWriter outputFileWriter) throws IOException
  {
    final boolean querySet = oracleQuery.isAggregatedQuery();
    String tableTitle = "Resource Usage From AWR" + (querySet ? " for Query Set" : "");
    AWRQueryResourceUsage resourceUsage = oracleQuery.getAWRAggregatedQueryResourceUsage();
    List<Object[]> data = new ArrayList<Object[]>();

    int totalNumberOfPlansFoundInAWR = oracleQuery.getTotalNumberOfPlansFoundInAWR();
    int numQueryPlansInInterval = oracleQuery.getAWRQueryPlansFromInterval().size();
    Set<BigDecimal> planHashValues = new HashSet<BigDecimal>();
    for (VDollarTablesFullRowSourcePlan fullRowSourcePlan : oracleQuery.getFullRowSourcePlans()) {
      planHashValues.add(fullRowSourcePlan.getPlanHashValue());
    }
    // Maximum sampled time and surrounding interval are derived the same way as in
    // generateDataForQueryGroup, so the single-query table and the group tables show matching
    // values.
    ASHQueryExecutionHistogram ashHistogram = oracleQuery.getAshHistogram();
    final BigDecimal maxSampledTimeInMilliseconds = oracleQuery.getRawMaxSampledTime()
                                                               .multiply(AWRInfoBuilder.DECIMAL_1000)
                                                               .setScale(0, RoundingMode.HALF_UP);
    String surroundingIntervalDisplayString = ashHistogram != null
                                              ? getDisplayStringForSurroundingAWRInterval(ashHistogram.getSurroundingInterval())
                                              : "";

    // The action name is null when the query has no most common action.
    final OracleAction mostCommonAction = oracleQuery.getMostCommonAction();
    data.add(
        new Object[]{
            mostCommonAction != null ? mostCommonAction.getName() : null,
            oracleQuery.getOtherActionNames(),
            resourceUsage.getNumExecutions(),
            resourceUsage.getElapsedTimeInSeconds(),
            resourceUsage.getElapsedTimePerExecutionInMilliseconds(),
            oracleQuery.getNumSampledExecutions(),
            maxSampledTimeInMilliseconds,
            surroundingIntervalDisplayString,
            oracleQuery.getSQLMonitorInMemoryCapturedExecutions().size(),
            oracleQuery.getSQLMonitorOnDiskCapturedExecutions().size(),
            resourceUsage.getCpuTimeInSeconds(),
            resourceUsage.getCPUTimePerExecutionInMilliseconds(),
            resourceUsage.getNumDiskReads(),
            resourceUsage.getNumDiskReadsPerExecution(),
            resourceUsage.getNumBufferGets(),
            resourceUsage.getNumBufferGetsPerExecution(),
            resourceUsage.getNumDirectWrites(),
            resourceUsage.getNumDirectWritesPerExecution(),
            resourceUsage.getNumOptimizedPhysicalReads(),
            resourceUsage.getNumOptimizedPhysicalReadsPerExecution(),
            resourceUsage.getUserIOTimeInSeconds(),
            resourceUsage.getUserIOTimePerExecutionInMilliseconds(),
            resourceUsage.getConcurrencyTimeInSeconds(),
            resourceUsage.getConcurrencyTimePerExecutionInMilliseconds(),
            resourceUsage.getApplicationTimeInSeconds(),
            resourceUsage.getApplicationTimePerExecutionInMilliseconds(),
            resourceUsage.getClusterTimeInSeconds(),
            resourceUsage.getClusterTimePerExecutionInMilliseconds(),
            resourceUsage.getJavaTimeInSeconds(),
            resourceUsage.getJavaTimePerExecutionInMilliseconds(),
            resourceUsage.getPlsqlTimeInSeconds(),
            resourceUsage.getPlsqlTimePerExecutionInMilliseconds(),
            oracleQuery.getDBTime(),
            resourceUsage.getNumRowsProcessed(),
            resourceUsage.getNumRowsProcessedPerExecution(),
            resourceUsage.getNumLoadsDelta(),
            resourceUsage.getNumLoadsTotal(),
            numQueryPlansInInterval,
            totalNumberOfPlansFoundInAWR,
            totalNumberOfPlansFoundInAWR - numQueryPlansInInterval,
            planHashValues.size(),
            oracleQuery.getFullRowSourcePlans().size(),
            oracleQuery.getReasonsForChildCursorsAsDisplayString(),
            resourceUsage.getNumInvalidations(),
            resourceUsage.getVersionCount(),
            resourceUsage.getNumCellUncompressedBytes(),
            resourceUsage.getNumCellUncompressedBytesPerExecution(),
            resourceUsage.getNumIOOffloadReturnBytes(),
            resourceUsage.getNumIOOffloadReturnBytesPerExecution(),
            resourceUsage.getNumIOInterconnectBytes(),
            resourceUsage.getNumIOInterconnectBytesPerExecution(),
            resourceUsage.getProfile(),
            resourceUsage.getOutline()});
    printHTMLTable(ocis,
                   AWR_RESOURCE_USAGE_FOR_INSTANCE_QUERY_MD,
                   outputFileWriter,
                   data,
                   tableTitle,
                   tableTitle,
                   "resourceusagefromawr");

    //now get AWR resource usage for queries within the set, if this is an aggregated query set
    if (querySet) {
      // The list is cleared and refilled with the member rows, sorted by elapsed time inside
      // generateDataForQueryGroup.
      data.clear();
      generateDataForQueryGroup(((AggregatedOracleQueryImpl) oracleQuery).getMemberQueries(), data);
      tableTitle = "Resource Usage From AWR for Queries in Set";
      printHTMLTable(ocis,
                     AWR_INSTANCE_RESOURCE_USAGE_AGG_BY_SQLID_MD,
                     outputFileWriter,
                     data,
                     tableTitle,
                     tableTitle,
                     "resourceusageforsetfromawr");
    }
  }

  /**
   * Estimates DB time per action from ASH sample counts and shows each as a share of the query's
   * total ASH time, sorted by time. For example, 3 samples at a filter ratio of 10 give 30, and
   * with an ASH time of 120 the percentage is 30 times AWRInfoBuilder.DECIMAL_100 divided by 120,
   * rounded HALF_UP to two decimals. A null action count map prints nothing.
   */
  private static void printDBTimeForQueryByAction(
      AWRContext context,
      OracleCommonInstrumentationSupport ocis,
      OracleQuery oracleQuery,
      CheckedPrintWriter outputFileWriter) throws IOException
  {
    Map<OracleAction, Integer> actionCounts = oracleQuery.getActionCounts();
    if (actionCounts != null) {
      String tableTitle = "Estimated DB Time for query across all actions";
      List<Object[]> data = new ArrayList<Object[]>();

      for (Map.Entry<OracleAction, Integer> entry : actionCounts.entrySet()) {
        OracleAction action = entry.getKey();
        int count = entry.getValue().intValue();
        BigDecimal waitTime = new BigDecimal(count).multiply(context.getAshDiskFilterRatio());
        BigDecimal percent = waitTime.multiply(AWRInfoBuilder.DECIMAL_100).divide(oracleQuery.getASHTime(context), 2,
                                                                  RoundingMode.HALF_UP);
        // A null action key is shown with a null name instead of being dropped.
        data.add(new Object[]{action != null ? action.getName() : null, waitTime, percent, count});
      }
      // Index 1 is the estimated wait time, right after the action name.
      Collections.sort(data, new ObjectArrayNumberDescendingComparator(1)); // wait time
      printHTMLTable(ocis, ACTION_DBTIME_MD, outputFileWriter, data, tableTitle, tableTitle, "estimateddbtime");
    }
  }

  /**
   * Prints a one-cell table with the query's hard parse event count, only when it is positive.
   */
  private static void printHardParseEvents(
      OracleCommonInstrumentationSupport ocis,
      OracleQuery oracleQuery,
      CheckedPrintWriter outputFileWriter) throws IOException
  {
    int count = oracleQuery.getNumHardParseEvents();
    if (count > 0) {
      String tableTitle = "Number of Hard Parse Events";
      List<Object[]> data = new ArrayList<Object[]>();

      data.add(new Object[]{count});
      printHTMLTable(ocis, HARD_PARSE_MD, outputFileWriter, data, tableTitle, tableTitle, "hardparseeventcount");
    }
  }

  /**
   * Prints the ASH wait tables of one query. When I/O wait events exist it writes estimated DB
   * time by (object, event), by object and by (action, event, object). It always writes the
   * per-event table and the single-row wait class table that sets ASH estimates beside AWR time
   * totals.
   */
  private static void printWaitEventTablesForQuery(AWRContext context, OracleCommonInstrumentationSupport ocis,
                                                   OracleQuery oracleQuery,
                                                   CheckedPrintWriter outputFileWriter) throws IOException
  {
    //print wait events by action
    if (oracleQuery.getASHActionIOWaitEvents().size() > 0) {
      //gather wait events by object name
      Map<String, Map<ASHWaitEvent, SQLIDASHIOObjectNameWaitEvent>> aggregatedByObjectAndEvent =
          new TreeMap<String, Map<ASHWaitEvent, SQLIDASHIOObjectNameWaitEvent>>();
      List<SQLIDActionASHIOWaitEvent> waitIOEvents = oracleQuery.getASHActionIOWaitEvents();
      List<Object[]> list = new ArrayList<Object[]>();
      for (SQLIDActionASHIOWaitEvent waitEvent : waitIOEvents) {
        OracleAction action = waitEvent.getAction();
        String actionName = action != null ? action.getName() : null;
        // Each I/O wait row has twelve fixed positions matching IO_WAIT_EVENTS_ASH_MD: action,
        // event, wait class, session state, object, object type, table, blocks, DB time, then
        // minimum, maximum and average time waited.
        Object[] row = new Object[12];
        list.add(row);
        row[0] = actionName;
        ASHWaitEvent event = waitEvent.getEvent();
        row[1] = event.getName();
        row[2] = waitEvent.getWaitClass().getName();
        row[3] = waitEvent.getSessionState();
        String objectName = waitEvent.getObjectName();
        row[4] = objectName;
        row[5] = waitEvent.getObjectType();
        row[6] = waitEvent.getTableName();
        row[7] = waitEvent.getNumBlocks();
        row[8] = waitEvent.getDbTime();
        row[9] = waitEvent.getMinTimeWaited();
        row[10] = waitEvent.getMaxTimeWaited();
        row[11] = waitEvent.getAvgTimeWaited();

        if (objectName != null) {
          Map<ASHWaitEvent, SQLIDASHIOObjectNameWaitEvent> aggregatedByObject =
              aggregatedByObjectAndEvent.get(objectName);
          if (aggregatedByObject == null) {
            aggregatedByObject = new HashMap<ASHWaitEvent, SQLIDASHIOObjectNameWaitEvent>();
            aggregatedByObjectAndEvent.put(objectName, aggregatedByObject);
          }
          SQLIDASHIOObjectNameWaitEvent aggregatedByEvent = aggregatedByObject.get(event);
          if (aggregatedByEvent == null) {
            aggregatedByEvent = new SQLIDASHIOObjectNameWaitEvent(
                oracleQuery,
                waitEvent.getSessionState(),
                waitEvent.getWaitClass(),
                waitEvent.getEvent(),
                waitEvent.getDbTime(),
                objectName);
            aggregatedByObject.put(event, aggregatedByEvent);
          }
          else {
            aggregatedByEvent.aggregate(waitEvent);
          }
        }
      }

      List<Object[]> list2 = new ArrayList<Object[]>();
      // Percentages in both object tables are taken against this total ASH time for objects, not
      // against the query's whole DB time.
      BigDecimal totalObjectWaitTime = oracleQuery.getASHTimeForObjects(context);
      for (Map.Entry<ASHObjectWaitEvent, Integer> entry : oracleQuery.getAshObjectWaitEventCounts().entrySet()) {
        ASHObjectWaitEvent ashObjectWaitEvent = entry.getKey();
        String objectType = ashObjectWaitEvent.getObjectType();
        Integer intCnt = entry.getValue();
        BigDecimal cnt = new BigDecimal(intCnt);
        // Estimated time is the sample count times the context's ASH disk filter ratio, the same
        // scaling used for plan nodes and actions.
        BigDecimal estimatedDBTime = cnt.multiply(context.getAshDiskFilterRatio());
        String tableName =
            ashObjectWaitEvent.getPersistedTable() != null ? ashObjectWaitEvent.getPersistedTable().getName() : null;
        list2.add(new Object[]{tableName,
                               ashObjectWaitEvent.getObjectName(),
                               ashObjectWaitEvent.getAshWaitEvent().getName(),
                               objectType,
                               estimatedDBTime,
                               estimatedDBTime.multiply(AWRInfoBuilder.DECIMAL_100)
                                              .divide(totalObjectWaitTime, 2, RoundingMode.HALF_UP),
                               intCnt});
      }

      // Index 4 is estimated DB time: table, object, event and object type come before it.
      Collections.sort(list2, new ObjectArrayNumberDescendingComparator(4)); // DB time
      printHTMLTable(ocis, new DBMSInstrumentationQueryResultColumnMetadata[]{
                         TABLE_NAME_MD,
                         OBJECT_NAME_MD,
                         EVENT_MD,
                         OBJECT_TYPE_MD,
                         DB_TIME_MD,
                         PERCENTAGE_ESTIMATED_DB_TIME_MD,
                         NUM_ASH_EVENTS_MD
                     }, outputFileWriter, list2, "Estimated DB time by (object, event)",
                     "Estimated DB time by (object, event)", "estimateddbtimebyobjectevent");
      list2.clear();

      for (Map.Entry<ASHObjectWaitEvent, Integer> entry : oracleQuery.getAshObjectWaitEventCounts().entrySet()) {
        ASHObjectWaitEvent core = entry.getKey();
        String objectType = core.getObjectType();
        Integer intCnt = entry.getValue();
        BigDecimal cnt = new BigDecimal(intCnt);
        BigDecimal estimatedDBTime = cnt.multiply(context.getAshDiskFilterRatio());
        String tableName = core.getPersistedTable() != null ? core.getPersistedTable().getName() : null;
        list2.add(new Object[]{tableName, core.getObjectName(),
                               objectType,
                               estimatedDBTime,
                               estimatedDBTime.multiply(AWRInfoBuilder.DECIMAL_100)
                                              .divide(totalObjectWaitTime, 2, RoundingMode.HALF_UP),
                               intCnt});
      }
      // Without the event column, estimated DB time moves to index 3.
      Collections.sort(list2, new ObjectArrayNumberDescendingComparator(3)); // DB time
      printHTMLTable(ocis,
                     new DBMSInstrumentationQueryResultColumnMetadata[]{
                         TABLE_NAME_MD,
                         OBJECT_NAME_MD,
                         OBJECT_TYPE_MD,
                         DB_TIME_MD,
                         PERCENTAGE_ESTIMATED_DB_TIME_MD,
                         NUM_ASH_EVENTS_MD
                     },
                     outputFileWriter,
                     list2,
                     "Estimated DB time by (object)",
                     "Estimated DB time by (object)",
                     "estimateddbtimebyobject");
      // The I/O rows keep the order of getASHActionIOWaitEvents; this table is not sorted.
      printHTMLTable(ocis,
                     IO_WAIT_EVENTS_ASH_MD,
                     outputFileWriter,
                     list,
                     "Estimated DB time for i/o by (action, event, object)",
                     "Estimated DB time for i/o by (action, event, object)",
                     "Estimated DB time for i/o by (action, event, object)");
    }


    //print wait events by event
    Collection<ASHWaitEvent> foundWaitEvents = oracleQuery.getOracleInstance().getFoundASHWaitEvents();
    List<DBMSInstrumentationQueryResultColumnMetadata> mdList =
        new ArrayList<DBMSInstrumentationQueryResultColumnMetadata>();
    for (ASHWaitEvent waitEvent : foundWaitEvents) {
      mdList.add(
          DBMSInstrumentationQueryResultColumnMetadata.varchar(waitEvent.getName())
              .withDisplayLength(20)
              .withHTMLCellDisplay(linkToASH(oracleQuery.getOracleInstance(), waitEvent.getSafeNameForFile()))
              .create());
    }
    mdList.add(DB_TIME_MD);

    DBMSInstrumentationQueryResultColumnMetadata[] newHeader = new DBMSInstrumentationQueryResultColumnMetadata[3];
    newHeader[0] = DBMSInstrumentationQueryResultColumnMetadata.varchar("Event").create();
    newHeader[1] = DBMSInstrumentationQueryResultColumnMetadata.varchar("Time").create();
    newHeader[2] = DBMSInstrumentationQueryResultColumnMetadata.varchar("%").create();
    List<Object[]> data = new ArrayList<Object[]>();

    // Only events with positive time get a row. The percentage is this event's time over the
    // query's DB time to five decimals, then times 100, e.g. 30 over 120 gives 0.25000 and then
    // 25.00000.
    BigDecimal totalWaitTime = oracleQuery.getDBTime();
    for (ASHWaitEvent waitEvent : foundWaitEvents) {
      BigDecimal currentWaitTime = oracleQuery.getDBTime(context, waitEvent);
      if (currentWaitTime.compareTo(new BigDecimal(0)) > 0) {
        Object[] rows = new Object[3];
        rows[0] = waitEvent.getName();
        rows[1] = currentWaitTime;
        rows[2] = currentWaitTime.divide(totalWaitTime, 5, RoundingMode.HALF_UP).multiply(new BigDecimal(100));
        data.add(rows);
      }
    }

    // sort
    // descending - first highest percentages
    // raising alphabetical order for rest
    data.sort(
        Comparator.comparing((Object[] objects) -> (BigDecimal)objects[2]).reversed()
            .thenComparing(objects -> (String)objects[0]));

    String estimatedDBTimeByEventTableTitle = "Estimated DB Time Aggregated by (event)";
    String estimatedDBTimeByEventTableAnchor = "estimateddbtimebywaitevent";
    printHTMLTable(ocis,
                   newHeader,
                   outputFileWriter,
                   data,
                   estimatedDBTimeByEventTableTitle,
                   estimatedDBTimeByEventTableTitle,
                   estimatedDBTimeByEventTableAnchor);

    //print wait events by wait class
    Collection<ASHWaitClass> foundWaitClasses = oracleQuery.getOracleInstance().getFoundASHWaitClasses();
    // The wait class header is SQLID-free: one column per found wait class, the DB time, then
    // eight AWR time totals including PL/SQL, matching the eight values added to the row.
    mdList.clear();
    for (ASHWaitClass waitClass : foundWaitClasses) {
      mdList.add(
          DBMSInstrumentationQueryResultColumnMetadata.varchar(waitClass.getName())
              .withDisplayLength(20)
              .withHTMLCellDisplay(linkToASH(oracleQuery.getOracleInstance(), waitClass.getSafeNameForFile()))
              .create());
    }
    mdList.add(DB_TIME_MD);
    mdList.add(TOTAL_ELAPSED_TIME_FROM_AWR_MD);
    mdList.add(TOTAL_CPU_TIME_FROM_AWR_MD);
    mdList.add(TOTAL_USER_IO_TIME_FROM_AWR_MD);
    mdList.add(TOTAL_CONCURRENCY_TIME_FROM_AWR_MD);
    mdList.add(TOTAL_APPLICATION_TIME_FROM_AWR_MD);
    mdList.add(TOTAL_CLUSTER_TIME_FROM_AWR_MD);
    mdList.add(TOTAL_JAVA_TIME_FROM_AWR_MD);
    mdList.add(TOTAL_PLSQL_TIME_FROM_AWR_MD);

    DBMSInstrumentationQueryResultColumnMetadata[] dbTimeByWaitClassMD =
        mdList.toArray(new DBMSInstrumentationQueryResultColumnMetadata[mdList.size()]);
    data.clear();
    List<Object> objectList = new ArrayList<Object>();
    for (ASHWaitClass waitClass : foundWaitClasses) {
      objectList.add(oracleQuery.getDBTime(context, waitClass));
    }
    objectList.add(oracleQuery.getDBTime());
    AWRQueryResourceUsage resourceUsage = oracleQuery.getAWRAggregatedQueryResourceUsage();
    // Queries without AWR usage get eight zeros so the single row stays as wide as the header.
    if (resourceUsage != null) {
      objectList.add(resourceUsage.getElapsedTimeInSeconds());
      objectList.add(resourceUsage.getCpuTimeInSeconds());
      objectList.add(resourceUsage.getUserIOTimeInSeconds());
      objectList.add(resourceUsage.getConcurrencyTimeInSeconds());
      objectList.add(resourceUsage.getApplicationTimeInSeconds());
      objectList.add(resourceUsage.getClusterTimeInSeconds());
      objectList.add(resourceUsage.getJavaTimeInSeconds());
      objectList.add(resourceUsage.getPlsqlTimeInSeconds());
    }
    else {

      objectList.add(BigDecimal.ZERO);
      objectList.add(BigDecimal.ZERO);
      objectList.add(BigDecimal.ZERO);
      objectList.add(BigDecimal.ZERO);
      objectList.add(BigDecimal.ZERO);
      objectList.add(BigDecimal.ZERO);
      objectList.add(BigDecimal.ZERO);
      objectList.add(BigDecimal.ZERO);
    }
    data.add(objectList.toArray());

    String estimatedDBTimeByWaitClassTableTitle = "Estimated DB Time Aggregated by (wait class)";
    String estimatedDBTimeByWaitClassTableAnchor = "estimateddbtimebywaitclass";

    printHTMLTable(ocis,
                   dbTimeByWaitClassMD,
                   outputFileWriter,
                   data,
                   estimatedDBTimeByWaitClassTableTitle,
                   estimatedDBTimeByWaitClassTableTitle,
                   estimatedDBTimeByWaitClassTableAnchor);
  }

  /**
   * Writes an execution's stored report text as the whole file and then flushes and closes the
   * writer, even when writing fails. The writer is owned and closed here, so callers pass a fresh
   * writer for each report.
   */
  private static void printSQLMonitorReport(CheckedPrintWriter outputFileWriter, SQLMonitorCapturedExecutionCore execution) throws IOException
  {
    try {
      outputFileWriter.print(execution.getReport());
    }
    finally {

      outputFileWriter.flush();
      outputFileWriter.close();
    }
  }

  // Force Matching Signature
  public static void printForceMatchingSignatureGroups(
      OracleCommonInstrumentationSupport ocis,
      AWRContext context,
      OracleInstance oracleInstance
  ) throws IOException
  {
    // Writes forceMatchingSignatures.html into the details directory, listing every force matching
    // signature group with more than one query as a resource usage table followed by an aggregate
    // row. Groups of one query are dropped, and when none remain no file or link is created.
    Collection<ForceMatchingSignatureQueryGroup> groups =
        oracleInstance.getForceMatchingSignatureQueryGroups();
    List<ForceMatchingSignatureQueryGroup> interestingGroups = new ArrayList<ForceMatchingSignatureQueryGroup>();
    for (ForceMatchingSignatureQueryGroup group : groups) {
      if (group.size() > 1) {
        interestingGroups.add(group);
      }
    }
    if (interestingGroups.size() == 0) {
      return;
    }
    String title = "Queries grouped by force matching signature";
    // The file is opened only after the early return, so instances without interesting groups
    // leave no empty page behind.
    CheckedPrintWriter outputFileWriter =
        new CheckedPrintWriter(
            new BufferedWriter(
                FileUtil.getFileWriter(context.getTargetDirectory() + File.separator +
                                       oracleInstance.getDetailsDir() +
                                       File.separator + "forceMatchingSignatures.html")));

    List<String> comments = new ArrayList<String>();
    // The index comment gives the number of groups shown, e.g. "4 groups of queries".
    String comment = interestingGroups.size() + " groups of queries";
    comments.add(comment);
    NameValueCommentsTuple tuple = new NameValueCommentsTuple(title,
                                                              oracleInstance.getDetailsDirWithinSameInstance() +
                                                              "/" +
                                                              "forceMatchingSignatures.html",
                                                              comments);
    // The link is registered before any page content is written.
    oracleInstance.addLinkToPage(InstrumentationCategory.POTENTIAL_QUERY_TEXT_CATEGORY, tuple);


    try {
      printHTMLHeader(outputFileWriter, "AWR Report Queries Grouped by Force Matching Signature");
      printH3(outputFileWriter, title);
      // Groups are numbered from 1 in list order, giving anchors group1, aggregatedgroup1, group2
      // and so on, each unique within the page.
      for (int problemCtr = 0; problemCtr < interestingGroups.size(); problemCtr++) {
        String tableTitle = "Group " + (problemCtr + 1);
        ForceMatchingSignatureQueryGroup group = interestingGroups.get(problemCtr);
        printAWRResourceUsageForQueries(ocis,
                                        tableTitle,
                                        "group" + (problemCtr + 1),
                                        outputFileWriter,
                                        group.getQueries());
        tableTitle = "Aggregate Resource Usage for Group " + (problemCtr + 1);
        String tableAnchor = "aggregatedgroup" + (problemCtr + 1);
        printAWRAggregatedResourceUsageForGroup(ocis, outputFileWriter, group, tableTitle, tableAnchor);
      }
      outputFileWriter.println("</body>\n</html>");
    }
    finally {

      outputFileWriter.flush();
      outputFileWriter.close();
    }
  }

  /**
   * Prints a one-row table of the group's pre-aggregated AWR usage, starting with the group size.
   * Column order must follow AGGREGATED_QUERY_GROUP_AWR_RESOURCE_USAGEMD.
   */
  private static void printAWRAggregatedResourceUsageForGroup(
      final OracleCommonInstrumentationSupport ocis,
      final CheckedPrintWriter outputFileWriter,
      final OracleQueryGroup group,
      final String tableTitle,
      final String tableAnchor
  ) throws IOException
  {
    AWRQueryResourceUsage aggregateRU = group.getAggregatedResourceUsage();
    List<Object[]> data = new ArrayList<Object[]>();
    data.add(new Object[] {
        group.size(),
        aggregateRU.getNumExecutions(),
        aggregateRU.getElapsedTimeInSeconds(),
        aggregateRU.getCpuTimeInSeconds(),
        aggregateRU.getNumDiskReads(),
        aggregateRU.getNumBufferGets(),
        aggregateRU.getNumDirectWrites(),
        aggregateRU.getUserIOTimeInSeconds(),
        aggregateRU.getConcurrencyTimeInSeconds(),
        aggregateRU.getApplicationTimeInSeconds(),
        aggregateRU.getClusterTimeInSeconds(),
        aggregateRU.getDbTime(),
        aggregateRU.getNumRowsProcessed(),
        aggregateRU.getNumLoadsDelta(),
        aggregateRU.getNumLoadsTotal()
    });
    printHTMLTable(ocis,
                   AGGREGATED_QUERY_GROUP_AWR_RESOURCE_USAGEMD,
                   outputFileWriter,
                   data,
                   tableTitle,
                   tableTitle,
                   tableAnchor);
  }

  /**
   * Prints one member table and one aggregate table per token-matched group, numbered from 1 in
   * collection order. Titles and anchors are the prefixes plus the number, e.g. "Query set with
   * full token matches #1" with anchors fulltokenset1 and aggregatedfulltokenset1. The aggregate
   * table title always reads "Aggregate Resource Usage for Group n". Members without AWR usage get
   * an empty aggregation instance, and member rows are not sorted.
   */
  private static void printTokenSetGroups(
      final OracleCommonInstrumentationSupport ocis,
      final CheckedPrintWriter outputFileWriter,
      final Collection<TokenizedQueryGroup> groups,
      final String tableTitlePrefix,
      final String tableAnchorPrefix,
      final String aggregatedTableAnchorPrefix
  ) throws IOException
  {
    // Thirty-one columns, matched position by position by the row array built below.
    DBMSInstrumentationQueryResultColumnMetadata[] md = {
        SQLID_MD,
        AWR_PLAN_HASH_VALUES_MD,
        NUM_EXECUTIONS_MD,
        TOTAL_ELAPSED_TIME_MD,
        ELAPSED_TIME_PER_EXECUTION_MD,
        TOTAL_CPU_TIME_MD,
        CPU_TIME_PER_EXECUTION_MD,
        TOTAL_DISK_READS_MD,
        DISK_READS_PER_EXECUTION_MD,
        TOTAL_BUFFER_GETS_MD,
        BUFFER_GETS_PER_EXECUTION_MD,
        TOTAL_DIRECT_WRITES_MD,
        DIRECT_WRITES_PER_EXECUTION_MD,
        TOTAL_USER_IO_WAIT_TIME_MD,
        USER_IO_WAIT_TIME_PER_EXECUTION_MD,
        TOTAL_CONCURRENCY_WAIT_TIME_MD,
        CONCURRENCY_WAIT_TIME_PER_EXECUTION_MD,
        TOTAL_APPLICATION_WAIT_TIME_MD,
        APPLICATION_WAIT_TIME_PER_EXECUTION_MD,
        TOTAL_CLUSTER_WAIT_TIME_MD,
        CLUSTER_WAIT_TIME_PER_EXECUTION_MD,
        TOTAL_JAVA_WAIT_TIME_MD,
        JAVA_WAIT_TIME_PER_EXECUTION_MD,
        TOTAL_PLSQL_WAIT_TIME_MD,
        PLSQL_WAIT_TIME_PER_EXECUTION_MD,
        ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
        TOTAL_ROWS_PROCESSED_MD,
        ROWS_PROCESSED_PER_EXECUTION_MD,
        NUM_LOADS_DELTA_MD,
        NUM_LOADS_TOTAL_MD,
        SQL_TEXT_MD
    };
    int problemCtr = 1;
    for (TokenizedQueryGroup group : groups) {
      String tableTitle = tableTitlePrefix + problemCtr;
      String tableAnchor = tableAnchorPrefix + problemCtr;

      List<Object[]> data = new ArrayList<Object[]>();
      for (OracleQuery oracleQuery : group.getQueries()) {
        AWRQueryResourceUsage ru = oracleQuery.getAWRAggregatedQueryResourceUsage();
        if (ru == null) {
          ru = AWRQueryResourceUsage.getNewInstanceForAggregation();
        }
        data.add(new Object[]{
            oracleQuery.getSQLID(),
            getAWRPlanHashValuesString(oracleQuery),
            ru.getNumExecutions(),
            ru.getElapsedTimeInSeconds(),
            ru.getElapsedTimePerExecutionInMilliseconds(),
            ru.getCpuTimeInSeconds(),
            ru.getCPUTimePerExecutionInMilliseconds(),
            ru.getNumDiskReads(),
            ru.getNumDiskReadsPerExecution(),
            ru.getNumBufferGets(),
            ru.getNumBufferGetsPerExecution(),
            ru.getNumDirectWrites(),
            ru.getNumDirectWritesPerExecution(),
            ru.getUserIOTimeInSeconds(),
            ru.getUserIOTimePerExecutionInMilliseconds(),
            ru.getConcurrencyTimeInSeconds(),
            ru.getConcurrencyTimePerExecutionInMilliseconds(),
            ru.getApplicationTimeInSeconds(),
            ru.getApplicationTimePerExecutionInMilliseconds(),
            ru.getClusterTimeInSeconds(),
            ru.getClusterTimePerExecutionInMilliseconds(),
            ru.getJavaTimeInSeconds(),
            ru.getJavaTimePerExecutionInMilliseconds(),
            ru.getPlsqlTimeInSeconds(),
            ru.getPlsqlTimePerExecutionInMilliseconds(),
            oracleQuery.getDBTime(),
            ru.getNumRowsProcessed(),
            ru.getNumRowsProcessedPerExecution(),
            ru.getNumLoadsDelta(),
            ru.getNumLoadsTotal(),
            oracleQuery.getQueryText()
        });
      }
      printHTMLTable(ocis, md, outputFileWriter, data, tableTitle, tableTitle, tableAnchor);

      tableTitle = "Aggregate Resource Usage for Group " + problemCtr;
      tableAnchor = aggregatedTableAnchorPrefix + problemCtr;
      printAWRAggregatedResourceUsageForGroup(ocis, outputFileWriter, group, tableTitle, tableAnchor);

      problemCtr++;
    }
  }

  /**
   * Formats the plan hash values of the query's AWR plans inside the interval: an empty string for
   * none, the bare value for one, and the list's toString, such as "[1, 2]", for several. Values
   * come from a list in the collection's order, so any repeated hash value appears more than once.
   */
  private static String getAWRPlanHashValuesString(final OracleQuery oracleQuery)
  {
    Collection<AWRQueryPlan> awrQueryPlans = oracleQuery.getAWRQueryPlansFromInterval();
    List<BigDecimal> planHashValues = new ArrayList<BigDecimal>();
    for (AWRQueryPlan awrQueryPlan : awrQueryPlans) {
      planHashValues.add(awrQueryPlan.getPlanHashValue());
    }
    if (planHashValues.size() == 0) {
      return "";
    }
    if (planHashValues.size() == 1) {
      return planHashValues.get(0).toString();
    }
    return planHashValues.toString();
  }

  // Exact and filtered token matching
  public static void printQueriesMatchingOnFullOrFilteredTokenSets(
      final OracleCommonInstrumentationSupport ocis,
      final AWRContext context,
      final OracleInstance oracleInstance) throws IOException
  {
    // Writes potentialRedundantQueries.html into the details directory for queries whose full
    // token sets match and for those whose token sets match once IN lists are filtered. When
    // neither kind has a group with multiple members, no file and no link are created.
    Collection<TokenizedQueryGroup> fullTokenizedGroupsWithMultipleMembers =
        oracleInstance.getFullTokenizedQueryGroupsWithMultipleMembers();
    int numFullMatches = fullTokenizedGroupsWithMultipleMembers.size();

    Collection<TokenizedQueryGroup> filteredTokenizedGroupsWithMultipleMembers =
        oracleInstance.getFilteredINListTokenizedQueryGroupsWithMultipleMembers();
    int numFilteredMatches = filteredTokenizedGroupsWithMultipleMembers.size();

    if (numFullMatches == 0 && numFilteredMatches == 0) {
      return;
    }

    String pageTitle = "Potential problems with redundant queries";

    CheckedPrintWriter outputFileWriter =
        new CheckedPrintWriter(
            new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator +
                                                      oracleInstance.getDetailsDir() +
                                                      File.separator + "potentialRedundantQueries.html")));

    List<String> comments = new ArrayList<String>();

    // The comment names whichever kinds are present, joined by " and " when both are, e.g. "2
    // groups of queries with matches on full set of tokens and 3 groups of queries with matches on
    // filtered set of tokens".
    final StringBuilder sb = new StringBuilder();
    if (numFullMatches > 0) {
      sb.append(numFullMatches).append(" groups of queries with matches on full set of tokens");
    }
    if (numFilteredMatches > 0) {
      if (sb.length() > 0) {
        sb.append(" and ");
      }
      sb.append(numFilteredMatches).append(" groups of queries with matches on filtered set of tokens");
    }
    comments.add(sb.toString());

    NameValueCommentsTuple tuple = new NameValueCommentsTuple("Potential problems with redundant queries",
                                                              oracleInstance.getDetailsDirWithinSameInstance() +
                                                              "/potentialRedundantQueries.html",
                                                              comments);
    oracleInstance.addLinkToPage(InstrumentationCategory.POTENTIAL_QUERY_TEXT_CATEGORY, tuple);

    try {
      printHTMLHeader(outputFileWriter, "Potential problems with redundant queries");
      printH3(outputFileWriter, pageTitle);

      // Full-match groups print before filtered-match groups, with distinct anchor prefixes so
      // their numbered anchors do not collide.
      if (numFullMatches > 0) {
        printTokenSetGroups(
            ocis,
            outputFileWriter,
            fullTokenizedGroupsWithMultipleMembers,
            "Query set with full token matches #",
            "fulltokenset", "aggregatedfulltokenset");
      }
      if (numFilteredMatches > 0) {
        printTokenSetGroups(
            ocis,
            outputFileWriter,
            filteredTokenizedGroupsWithMultipleMembers,
            "Query set with filtered token matches #",
            "filteredtokenset",
            "aggregatedfilteredtokenset");
      }

      outputFileWriter.println("</body>\n</html>");
    }
    finally {

      outputFileWriter.flush();
      outputFileWriter.close();
    }
  }

  /**
   * Prints, for each shared plan hash value, a table of the queries using it and an aggregate row.
   * Plans are ordered by the total DB time of their queries, highest first. For example, plan P1
   * with queries of 4 and 6 seconds (total 10) prints before plan P2 with a single 8-second query.
   */
  private static void printPlansSharedByMultipleQueries(
      final OracleCommonInstrumentationSupport ocis,
      final CheckedPrintWriter outputFileWriter,
      final Map<BigDecimal, OracleQueryGroup> sharedPlanMap,
      final String tableTitlePrefix,
      final String tableAnchorPrefix,
      final String aggregatedTableAnchorPrefix
  ) throws IOException
  {
    DBMSInstrumentationQueryResultColumnMetadata[] md = {
        SQLID_MD,
        NUM_EXECUTIONS_MD,
        TOTAL_ELAPSED_TIME_MD,
        ELAPSED_TIME_PER_EXECUTION_MD,
        TOTAL_CPU_TIME_MD,
        CPU_TIME_PER_EXECUTION_MD,
        TOTAL_DISK_READS_MD,
        DISK_READS_PER_EXECUTION_MD,
        TOTAL_BUFFER_GETS_MD,
        BUFFER_GETS_PER_EXECUTION_MD,
        TOTAL_DIRECT_WRITES_MD,
        DIRECT_WRITES_PER_EXECUTION_MD,
        TOTAL_USER_IO_WAIT_TIME_MD,
        USER_IO_WAIT_TIME_PER_EXECUTION_MD,
        TOTAL_CONCURRENCY_WAIT_TIME_MD,
        CONCURRENCY_WAIT_TIME_PER_EXECUTION_MD,
        TOTAL_APPLICATION_WAIT_TIME_MD,
        APPLICATION_WAIT_TIME_PER_EXECUTION_MD,
        TOTAL_CLUSTER_WAIT_TIME_MD,
        CLUSTER_WAIT_TIME_PER_EXECUTION_MD,
        TOTAL_JAVA_WAIT_TIME_MD,
        JAVA_WAIT_TIME_PER_EXECUTION_MD,
        TOTAL_PLSQL_WAIT_TIME_MD,
        PLSQL_WAIT_TIME_PER_EXECUTION_MD,
        ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
        TOTAL_ROWS_PROCESSED_MD,
        ROWS_PROCESSED_PER_EXECUTION_MD,
        NUM_LOADS_DELTA_MD,
        NUM_LOADS_TOTAL_MD,
        REASONS_FOR_CHILD_CURSORS_MD,
        NUM_INVALIDATIONS_MD,
        VERSION_COUNT_MD,
        SQL_TEXT_MD
    };

    // Each pair holds the plan hash value at 0 and the summed DB time of its queries at 1; the
    // comparator then sorts on position 1.
    List<BigDecimal[]> planHashValueDBTimePairs = new ArrayList<BigDecimal[]>();
    for (Map.Entry<BigDecimal, OracleQueryGroup> entry : sharedPlanMap.entrySet()) {
      BigDecimal planHashValue = entry.getKey();
      BigDecimal[] element = new BigDecimal[2];
      planHashValueDBTimePairs.add(element);
      element[0] = planHashValue;
      element[1] = BigDecimal.ZERO;
      for (OracleQuery oracleQuery : entry.getValue().getQueries()) {
        element[1] = element[1].add(oracleQuery.getDBTime());
      }
    }

    Collections.sort(planHashValueDBTimePairs, new ObjectArrayNumberDescendingComparator(1));

    for (BigDecimal[] planHashValueDBTimePair : planHashValueDBTimePairs) {
      BigDecimal planHashValue = planHashValueDBTimePair[0];
      String tableTitle = tableTitlePrefix + planHashValue;
      String tableAnchor = tableAnchorPrefix + planHashValue;

      List<Object[]> data = new ArrayList<Object[]>();
      // The group is looked up again in the map by the sorted hash value, so each table lists that
      // plan's queries in group order.
      for (OracleQuery oracleQuery : sharedPlanMap.get(planHashValue).getQueries()) {
        AWRQueryResourceUsage ru = oracleQuery.getAWRAggregatedQueryResourceUsage();
        if (ru == null) {
          ru = AWRQueryResourceUsage.getNewInstanceForAggregation();
        }
        data.add(new Object[]{
            oracleQuery.getSQLID(),
            ru.getNumExecutions(),
            ru.getElapsedTimeInSeconds(),
            ru.getElapsedTimePerExecutionInMilliseconds(),
            ru.getCpuTimeInSeconds(),
            ru.getCPUTimePerExecutionInMilliseconds(),
            ru.getNumDiskReads(),
            ru.getNumDiskReadsPerExecution(),
            ru.getNumBufferGets(),
            ru.getNumBufferGetsPerExecution(),
            ru.getNumDirectWrites(),
            ru.getNumDirectWritesPerExecution(),
            ru.getUserIOTimeInSeconds(),
            ru.getUserIOTimePerExecutionInMilliseconds(),
            ru.getConcurrencyTimeInSeconds(),
            ru.getConcurrencyTimePerExecutionInMilliseconds(),
            ru.getApplicationTimeInSeconds(),
            ru.getApplicationTimePerExecutionInMilliseconds(),
            ru.getClusterTimeInSeconds(),
            ru.getClusterTimePerExecutionInMilliseconds(),
            ru.getJavaTimeInSeconds(),
            ru.getJavaTimePerExecutionInMilliseconds(),
            ru.getPlsqlTimeInSeconds(),
            ru.getPlsqlTimePerExecutionInMilliseconds(),
            oracleQuery.getDBTime(),
            ru.getNumRowsProcessed(),
            ru.getNumRowsProcessedPerExecution(),
            ru.getNumLoadsDelta(),
            ru.getNumLoadsTotal(),
            oracleQuery.getReasonsForChildCursorsAsDisplayString(),
            ru.getNumInvalidations(),
            ru.getVersionCount(),
            oracleQuery.getQueryText()
        });
      }
      printHTMLTable(ocis, md, outputFileWriter, data, tableTitle, tableTitle, tableAnchor);

      tableTitle = "Aggregate Resource Usage for Plan Hash Value " + planHashValue;
      tableAnchor = aggregatedTableAnchorPrefix + planHashValue;
      printAWRAggregatedResourceUsageForGroup(ocis, outputFileWriter, sharedPlanMap.get(planHashValue), tableTitle,
                                              tableAnchor);
    }
  }

  /**
   * Writes two independent pages into the details directory: one for AWR plans shared by several
   * queries and one for detailed V$ plans shared by several queries. Each page, and its link under
   * the query plan category, is only created when its map is non-empty; the two differ only in
   * file name, titles and anchor prefixes.
   */
  public static void printQueryPlansSharedByMultipleQueries(
      final OracleCommonInstrumentationSupport ocis,
      final AWRContext context,
      final OracleInstance oracleInstance
  ) throws IOException
  {
    Map<BigDecimal, OracleQueryGroup> awrPlansSharedByMultipleQueries =
        oracleInstance.getAWRQueryPlansSharedByMultipleQueries();
    if (awrPlansSharedByMultipleQueries.size() > 0) {
      String pageTitle = "AWR query plans shared by multiple queries";
      CheckedPrintWriter outputFileWriter =
          new CheckedPrintWriter(
              new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator +
                                                        oracleInstance.getDetailsDir() +
                                                        File.separator +
                                                        "awrPlansSharedByMultipleQueries.html")));

      List<String> comments = new ArrayList<String>();
      // The comment gives the number of shared plans, i.e. the map size, not the number of queries
      // involved.
      comments.add(String.valueOf(awrPlansSharedByMultipleQueries.size()) + " query plans shared by multiple queries");
      NameValueCommentsTuple tuple =
          new NameValueCommentsTuple("AWR query plans shared by multiple queries",
                                     oracleInstance.getDetailsDirWithinSameInstance() +
                                     "/" +
                                     "awrPlansSharedByMultipleQueries.html",
                                     comments);
      oracleInstance.addLinkToPage(InstrumentationCategory.QUERY_PLAN_CATEGORY, tuple);
      try {
        printHTMLHeader(outputFileWriter, "AWR query plans shared by multiple queries");
        printH3(outputFileWriter, pageTitle);
        printPlansSharedByMultipleQueries(ocis,
                                          outputFileWriter,
                                          awrPlansSharedByMultipleQueries,
                                          "Queries Sharing AWR Plan ",
                                          "queriesSharingAWRPlan",
                                          "aggregatedAWRPlanSet");

        outputFileWriter.println("</body>\n</html>");
      }
      finally {

        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }

    Map<BigDecimal, OracleQueryGroup> vDollarPlansSharedByMultipleQueries =
        oracleInstance.getVDollarQueryPlansSharedByMultipleQueries();
    if (vDollarPlansSharedByMultipleQueries.size() > 0) {
      String pageTitle = "Detailed query plans from v$ tables shared by multiple queries";
      CheckedPrintWriter outputFileWriter =
          new CheckedPrintWriter(
              new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator +
                                                        oracleInstance.getDetailsDir() +
                                                        File.separator +
                                                        "vDollarPlansSharedByMultipleQueries.html")));

      List<String> comments = new ArrayList<String>();
      comments.add(String.valueOf(vDollarPlansSharedByMultipleQueries.size()) + " query plans shared by multiple queries");
      NameValueCommentsTuple tuple =
          new NameValueCommentsTuple("Detailed query plans from v$ tables shared by multiple queries",
                                     oracleInstance.getDetailsDirWithinSameInstance() +
                                     "/" +
                                     "vDollarPlansSharedByMultipleQueries.html",
                                     comments);
      oracleInstance.addLinkToPage(InstrumentationCategory.QUERY_PLAN_CATEGORY, tuple);
      try {
        printHTMLHeader(outputFileWriter, "Detailed query plans from v$ tables shared by multiple queries");
        printH3(outputFileWriter, pageTitle);
        printPlansSharedByMultipleQueries(ocis,
                                          outputFileWriter,
                                          vDollarPlansSharedByMultipleQueries,
                                          "Queries Sharing Plan From V$ Tables ",
                                          "queriesSharingVDollarPlan",
                                          "aggregatedVDollarPlanSet");

        outputFileWriter.println("</body>\n</html>");
      }
      finally {

        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }

  /**
   * Prints the key for flag abbreviations: one list item per flagged type, linking the
   * abbreviation to the type's page file and followed by its H3 string. The link is relative to
   * qtr.getFileName(), the name each type's summary page is written under. An empty collection
   * prints nothing.
   */
  static void listFlaggedSetsKey(Collection<AWRQueryTypeResults> awrQueryTypeResults, CheckedPrintWriter outputFileWriter) throws IOException {
    if (awrQueryTypeResults.size() > 0) {
      printH3(outputFileWriter, "Reasons for flagging:");
      List<String> listItems = new ArrayList<String>();
      for (AWRQueryTypeResults qtr : awrQueryTypeResults) {
        StringBuilder sb = new StringBuilder();
        sb.append("<a href=\"").append(qtr.getFileName()).append("\">").append(qtr.getFlaggedAbbreviation()).append("</a> - ").append(qtr.getH3String());
        listItems.add(sb.toString());
      }
      printHTMLList(outputFileWriter, listItems);
    }
  }

  /**
   * Formats the two snapshots as "id0 - id1 (time0 - time1)"; each missing side is replaced by
   * "<id not found>", so only snapshot 100 known gives "100 - <id not found> (its time - <id not
   * found>)". The array must have at least two elements.
   */
  private static String getDisplayStringForSurroundingAWRInterval(DatabaseSnapshotInfo[] surroundingInterval) {
    StringBuilder sb = new StringBuilder();
    if (surroundingInterval[0] != null) {
      sb.append(surroundingInterval[0].getId());
    } else {
      sb.append("<id not found>");
    }
    sb.append(" - ");
    if (surroundingInterval[1] != null) {
      sb.append(surroundingInterval[1].getId());
    } else {
      sb.append("<id not found>");
    }
    sb.append(" (");
    if (surroundingInterval[0] != null) {
      sb.append(surroundingInterval[0].getSnapTime());
    } else {
      sb.append("<id not found>");
    }
    sb.append(" - ");
    if (surroundingInterval[1] != null) {
      sb.append(surroundingInterval[1].getSnapTime());    
    } else {
      sb.append("<id not found>");
    }
    sb.append(")");
    return sb.toString(); 
  }

  /**
   * The link target is built relative to the current page: up one level, then into the instance's
   * ASH report directory, then the file-safe page name.
   */
  private static LinkToSafeNamePageDisplay linkToASH(OracleInstance oracleInstance, String fileName)
  {
    return new LinkToSafeNamePageDisplay("../" + oracleInstance.getAshReportDirectory() + "/", fileName);
  }

  /**
   * Writes a satellite page query<sqlid><label>.html into the detailed query directory: a header
   * with an empty title, then whatever the callback prints. try-with-resources closes the writer,
   * and an IOException from opening, writing or closing becomes a RuntimeException naming the full
   * path.
   */
  private static void printStandaloneQueryDetail(
      final String sqlid,
      final String label,
      final AWRContext context,
      final OracleQuery oracleQuery,
      final OracleCommonInstrumentationSupport ocis,
      final AWRContentCallback callback
  )
  {
    String fileName = ("query" + sqlid + label + ".html");
    String fullName = getFullPathToDetailedQueryDirectory(context, oracleQuery) + File.separator + fileName;
    try (final CheckedPrintWriter oWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(fullName)))) {
      printHTMLHeader(oWriter, "");
      callback.printContent(context, oracleQuery, ocis, sqlid, oWriter);
    }
    catch (IOException e) {
      throw new RuntimeException("Unable to create " + fullName + " to capture streaming output", e);
    }
  }
}
