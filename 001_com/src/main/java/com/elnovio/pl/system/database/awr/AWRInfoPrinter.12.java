package com.elnovio.pl.system.database.awr;
import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.system.NameValueCommentsTuple;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryResultColumnMetadata;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleCommonInstrumentationSupport;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHQueryExecutionHistogram;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHResourceUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryPlan;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryResourceUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.ForceMatchingSignatureQueryGroup;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQueryGroup;
import com.elnovio.pl.system.database.oracleinstrumentation.TokenizedQueryGroup;
import com.elnovio.pl.system.database.oracleinstrumentation.VDollarTablesFullRowSourcePlan;
import com.elnovio.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static helpers that write AWR report pages and tables through the HTML printing inherited from
 * AWRInfoPrinterBase.
 */
public class AWRInfoPrinter extends AWRInfoPrinterBase {
  
  private static void printPlansSharedByMultipleQueries(OracleCommonInstrumentationSupport ocis,
                                                        PrintWriter outputFileWriter,
                                                        Map<BigDecimal, OracleQueryGroup> sharedPlanMap,
                                                        String tableTitlePrefix,
                                                        String tableAnchorPrefix,
                                                        String aggregatedTableAnchorPrefix)
      throws IOException {
    // Each entry names one column, and its position must match the position of the value in every
    // row built below. Adding, removing or reordering a column means changing both lists together.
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
        SQL_TEXT_MD};
    // For each plan hash value, a per-query table is followed by that plan's aggregate table.
    // Pages list plans in the map's key iteration order.
    for (BigDecimal planHashValue : sharedPlanMap.keySet()) {
      String tableTitle = tableTitlePrefix + planHashValue;
      String tableAnchor = tableAnchorPrefix + planHashValue;
      List<Object[]> data = new ArrayList<>();
      for (OracleQuery oracleQuery : sharedPlanMap.get(planHashValue).getQueries()) {
        AWRQueryResourceUsage ru = oracleQuery.getAwrQueryResourceUsage();
        // Queries lacking AWR resource usage still get a row, filled from an empty aggregation
        // instance instead of skipping the query.
        if (ru == null)
          ru = AWRQueryResourceUsage.getNewInstanceForAggregation();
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
            oracleQuery.getQueryText()
        });
      }
      printHTMLTable(ocis, md, outputFileWriter, data, tableTitle, tableTitle, tableAnchor);
      tableTitle = "Aggregate Resource Usage for Plan Hash Value " + planHashValue;
      tableAnchor = aggregatedTableAnchorPrefix + planHashValue;
      // The anchor for the aggregate table comes from a separate prefix, so it does not collide
      // with the per-query table anchor for the same plan hash value.
      printAWRAggregatedResourceUsageForGroup(ocis, outputFileWriter, sharedPlanMap.get(planHashValue), tableTitle, tableAnchor);
    }
  }
  
  private static void printTokenSetGroups(OracleCommonInstrumentationSupport ocis,
                                          PrintWriter outputFileWriter,
                                          Collection<TokenizedQueryGroup> groups,
                                          String tableTitlePrefix,
                                          String tableAnchorPrefix,
                                          String aggregatedTableAnchorPrefix)
      throws IOException {
    // Same columns as the shared plan table, plus the plan hash values in second place. The row
    // built below must keep exactly this order.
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
        SQL_TEXT_MD};
    // Groups are numbered from 1 in iteration order. The number is the only thing that tells the
    // anchors of different groups apart.
    int problemCtr = 1;
    for (TokenizedQueryGroup group : groups) {
      String tableTitle = tableTitlePrefix + problemCtr;
      String tableAnchor = tableAnchorPrefix + problemCtr;
      List<Object[]> data = new ArrayList<>();
      for (OracleQuery oracleQuery : group.getQueries()) {
        AWRQueryResourceUsage ru = oracleQuery.getAwrQueryResourceUsage();
        if (ru == null)
          // Queries without an AWRQueryResourceUsage get an empty one, so the values below need no null checks.
          ru = AWRQueryResourceUsage.getNewInstanceForAggregation();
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
      // The aggregate table always directly follows its group's per-query table.
      printAWRAggregatedResourceUsageForGroup(ocis, outputFileWriter, group, tableTitle, tableAnchor);
      problemCtr++;
    }
  }
  
  /**
   * AWR may contain many plans related to the same query. This method returns the plan hash values of the
   * query's AWR plans from the interval: empty if there are none, the single value if there is one, and the
   * list form ("[a, b, ...]") otherwise.
   */
  private static String getAWRPlanHashValuesString(OracleQuery oracleQuery) {
    Collection<AWRQueryPlan> awrQueryPlans = oracleQuery.getAWRQueryPlansFromInterval();
    List<BigDecimal> planHashValues = new ArrayList<>();
    // A list keeps duplicate hash values and the collection's iteration order, unlike the set used
    // for the per-query resource usage table.
    for (AWRQueryPlan awrQueryPlan : awrQueryPlans) {
      planHashValues.add(awrQueryPlan.getPlanHashValue());
    }
    if (planHashValues.size() == 0)
      return "";
    if (planHashValues.size() == 1)
      return planHashValues.get(0).toString();
    return planHashValues.toString();
  }
  
  /**
   * Prints queries that potentially may benefit from bind variables
   *
   * @param ocis           OracleCommonInstrumentationSupport needed to print html
   * @param context        AWRContext needed to add summary information
   * @param oracleInstance AWR information will be printed for this instance
   */
  public static void printForceMatchingSignatureGroups(OracleCommonInstrumentationSupport ocis, AWRContext context,
                                                       OracleInstance oracleInstance)
      throws IOException {
    Collection<ForceMatchingSignatureQueryGroup> groups = oracleInstance.getForceMatchingSignatureQueryGroups();
    List<ForceMatchingSignatureQueryGroup> interestingGroups = new ArrayList<>();
    for (ForceMatchingSignatureQueryGroup group : groups) {
      // A group with a single query has nothing to compare it with, so only groups of two or more
      // queries are reported.
      if (group.size() > 1)
        interestingGroups.add(group);
    }
    // When no group qualifies, no file is created and no link or summary entry is added.
    if (interestingGroups.size() == 0)
      return;
    String title = "Queries grouped by force matching signature";
    PrintWriter outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + oracleInstance.getDetailsDir() + File.separator + "forceMatchingSignatures.html")));
    List<String> comments = new ArrayList<>();
    String comment = interestingGroups.size() + " groups of queries";
    comments.add(comment);
    // The link uses a relative path with "/" because it is placed in HTML. The file path above
    // uses the platform separator because it goes to the file system.
    NameValueCommentsTuple tuple = new NameValueCommentsTuple(title, oracleInstance.getDetailsDirWithinSameInstance() + "/forceMatchingSignatures.html", comments);
    // The page link and summary count are registered before the page content is written.
    oracleInstance.addLinkToPage(InstrumentationCategory.POTENTIAL_QUERY_TEXT_CATEGORY, tuple);
    // Add information to display in summary table
    final NameValuePair<String, String> pair = new NameValuePair<>("Query groups that may benefit from bind variables", Integer.toString(interestingGroups.size()));
    context.getSummaryPairs().add(pair);
    try {
      printHTMLHeader(outputFileWriter, "AWR Report Queries Grouped by Force Matching Signature");
      printH3(outputFileWriter, title);
      // The counter is zero-based, but titles and anchors are one-based: the first group gets
      // "Group 1", "group1" and "aggregatedgroup1".
      for (int problemCtr = 0; problemCtr < interestingGroups.size(); problemCtr++) {
        String tableTitle = "Group " + (problemCtr + 1);
        ForceMatchingSignatureQueryGroup group = interestingGroups.get(problemCtr);
        printAWRResourceUsageForQueries(ocis, tableTitle, "group" + (problemCtr + 1), outputFileWriter, group.getQueries());
        tableTitle = "Aggregate Resource Usage for Group " + (problemCtr + 1);
        String tableAnchor = "aggregatedgroup" + (problemCtr + 1);
        printAWRAggregatedResourceUsageForGroup(ocis, outputFileWriter, group, tableTitle, tableAnchor);
      }
      // Ends the document started by printHTMLHeader, after all group tables.
      outputFileWriter.println("</body>\n" +
          "</html>");
    } finally {
      // Runs even if writing a table throws, so buffered output is flushed and the file is closed.
      outputFileWriter.flush();
      outputFileWriter.close();
    }
  }
  
  /**
   * Prints a single-row table: the number of queries in the group followed by the group's totals.
   * Per-execution values are not included here.
   */
  private static void printAWRAggregatedResourceUsageForGroup(OracleCommonInstrumentationSupport ocis,
                                                              PrintWriter outputFileWriter,
                                                              OracleQueryGroup group, String tableTitle,
                                                              String tableAnchor)
      throws IOException {
    // Unlike the per-query tables, there is no fallback here when the aggregated usage is null.
    AWRQueryResourceUsage aggregateRU = group.getAggregatedResourceUsage();
    List<Object[]> data = new ArrayList<>();
    data.add(new Object[]{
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
    printHTMLTable(ocis, AGGREGATED_QUERY_GROUP_AWR_RESOURCE_USAGEMD, outputFileWriter, data, tableTitle, tableTitle, tableAnchor);
  }
  
  private static void printAWRResourceUsageForQuery(AWRContext context, OracleCommonInstrumentationSupport ocis, OracleQuery oracleQuery, PrintWriter outputFileWriter)
      throws IOException {
    String tableTitle = "Resource Usage From AWR";
    // Used without the empty-instance fallback applied in the group tables, so this query must
    // carry AWR resource usage.
    AWRQueryResourceUsage resourceUsage = oracleQuery.getAwrQueryResourceUsage();
    List<Object[]> data = new ArrayList<>();
    int totalNumberOfPlansFoundInAWR = oracleQuery.getTotalNumberOfPlansFoundInAWR();
    // Plans seen in AWR outside the interval are derived as total minus in-interval. For example,
    // 5 plans found overall with 3 in the interval gives 2.
    int numQueryPlansInInterval = oracleQuery.getAWRQueryPlansFromInterval().size();
    // Compute num unique plan hash values and total number of row source plans
    Set<BigDecimal> planHashValues = new HashSet<>();
    for (VDollarTablesFullRowSourcePlan fullRowSourcePlan : oracleQuery.getFullRowSourcePlans()) {
      planHashValues.add(fullRowSourcePlan.getPlanHashValue());
    }
    ASHQueryExecutionHistogram ashHistogram = oracleQuery.getAshHistogram();
    // The histogram's raw maximum is scaled by 1000 and rounded half up to whole units, so 1.2345
    // becomes 1234.5 and then 1235. Without a histogram, this, the sampled execution count and the
    // interval string fall back to 0, 0 and "".
    BigDecimal maxSampledTimeInMilliseconds = (ashHistogram != null ? ashHistogram.getRawMax().multiply(AWRInfoBuilder.DECIMAL_1000).setScale(0, RoundingMode.HALF_UP) : BigDecimal.ZERO);
    int numSampledExecutions = (ashHistogram != null ? ashHistogram.getCount().intValue() : 0);
    String surroundingIntervalDisplayString = (ashHistogram != null ? getDisplayStringForSurroundingAWRInterval(ashHistogram.getSurroundingInterval()) : "");
    data.add(new Object[]{
        oracleQuery.getParsingActionName(),
        oracleQuery.getNonParsingActionNames(),
        resourceUsage.getNumExecutions(),
        resourceUsage.getElapsedTimeInSeconds(),
        resourceUsage.getElapsedTimePerExecutionInMilliseconds(),
        numSampledExecutions,
        maxSampledTimeInMilliseconds,
        surroundingIntervalDisplayString,
        resourceUsage.getCpuTimeInSeconds(),
        resourceUsage.getCPUTimePerExecutionInMilliseconds(),
        resourceUsage.getNumDiskReads(),
        resourceUsage.getNumDiskReadsPerExecution(),
        resourceUsage.getNumBufferGets(),
        resourceUsage.getNumBufferGetsPerExecution(),
        resourceUsage.getNumDirectWrites(),
        resourceUsage.getNumDirectWritesPerExecution(),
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
        resourceUsage.getProfile(),
        resourceUsage.getOutline()
    });
    // The anchor is fixed, so at most one such table can be addressed on a page.
    printHTMLTable(ocis, AWR_RESOURCE_USAGE_FOR_INSTANCE_QUERY_MD, outputFileWriter, data, tableTitle, tableTitle, "resourceusagefromawr");
  }
  
  private static void printDBTimeForQueryByAction(AWRContext context, OracleCommonInstrumentationSupport ocis, OracleQuery oracleQuery, PrintWriter outputFileWriter)
      throws IOException {
    Collection<ASHResourceUsage> ashResourceUsages = oracleQuery.getASHResourceUsagesForActions();
    // A null collection prints nothing, while an empty collection still prints a table with no
    // rows.
    if (ashResourceUsages != null) {
      String tableTitle = "Estimated DB Time for query across all actions";
      List<Object[]> data = new ArrayList<>();
      for (ASHResourceUsage ru : ashResourceUsages) {
        data.add(new Object[]{ru.getAction(), ru.getDbTime()});
      }
      // Fixed anchor, one such table per page.
      printHTMLTable(ocis, ACTION_DBTIME_MD, outputFileWriter, data, tableTitle, tableTitle, "estimateddbtime");
    }
  }
  
}
