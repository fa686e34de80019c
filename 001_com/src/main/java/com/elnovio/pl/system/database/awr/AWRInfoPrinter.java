package com.elnovio.pl.system.database.awr;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.NameValueCommentsTuple;
import com.elnovio.pl.system.database.SQLUtil;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryResultColumnMetadata;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleCommonInstrumentationSupport;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRPeekedBindRowSourcePlan;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryPlan;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRRowSource;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.ParsedAWRPeekedBindRowSourcePlan;
import com.elnovio.pl.system.database.oracleinstrumentation.ParsedVDollarPeekedBindRowSourcePlan;
import com.elnovio.pl.system.database.oracleinstrumentation.RowSourcePlanType;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLIDVDollarResourceUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.VDollarPeekedBindRowSourcePlan;
import com.elnovio.pl.system.database.oracleinstrumentation.VDollarTablesFullRowSource;
import com.elnovio.pl.system.database.oracleinstrumentation.VDollarTablesFullRowSourcePlan;
import com.elnovio.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Writes the HTML and text pages of an AWR report into the context's target directory. Page
 * scaffolding such as headers, lists and tables comes from the inherited print helpers.
 */
public class AWRInfoPrinter extends AWRInfoPrinterBase
{
  private static final String SQLPRINTSTYLE = "font:bold 8pt Arial,Helvetica,sans-serif;color:#663300; vertical-align:top;margin-top:0pt; margin-bottom:0pt;";

  /**
   * Prints the HTML index pages for the {@link IntervalBasedOracleCluster}.
   * The cluster page will contain a list of links to all the other pages. For a RAC cluster,
   * each instance also gets its own index page.
   */
  protected static void printIndexHTMLForInterval(AWRContext context, IntervalBasedOracleCluster oracleCluster)
  {
    // If this is a RAC report, add links from the cluster page to each instance page.
    if (oracleCluster.isRACCluster())
    {
      // Add it as a link to the cluster page.
      for (OracleInstance oracleInstance : oracleCluster.getAllOracleInstances())
      {
        // This is a relative href from the cluster's index.html, not a file-system path, so it
        // uses "/" rather than File.separator.
        String instanceFileName =
            oracleInstance.getInstanceDirectoryName() + "/index.html";
        NameValueCommentsTuple tuple =
            new NameValueCommentsTuple("Instance information for " + oracleInstance.getInstanceName(),
                instanceFileName,
                Collections.emptyList());
          // These links must be registered before the cluster index.html is written below, because
          // that page lists the cluster's categories, INSTANCE_CATEGORY included. The empty
          // comments list means no " - " suffix is printed after the link.
          oracleCluster.addLinkToPage(InstrumentationCategory.INSTANCE_CATEGORY, tuple);
      }
    }

    // The writer starts as null so the finally block can tell whether getFileWriter succeeded
    // before flushing and closing.
    PrintWriter outputFileWriter = null;
    try
    {
      // First, write the index.html for the cluster.
      outputFileWriter =
          new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator +
              "index.html")));
      Set<InstrumentationCategory> instrumentationCategories = oracleCluster.getInstrumentationCategories();
      printIndexHTMLForIntervalCore(outputFileWriter, instrumentationCategories);
    }
    catch (IOException ioe)
    {
      // The IOException is rethrown unchecked because this method declares no checked exceptions.
      throw new RuntimeException("Unable to create index.html", ioe);
    }
    finally
    {
      if (outputFileWriter != null)
      {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }

    // For a RAC Cluster, add an index.html from each oracle instance to the directory for the instance.
    // Each of these instance index pages will have all the data for that instance.
    if (oracleCluster.isRACCluster())
    {
      for (OracleInstance oracleInstance : oracleCluster.getAllOracleInstances())
      {
        // Each instance page gets its own writer, which is closed before the next instance's
        // writer is opened.
        try
        {
          String instanceFileName = context.getTargetDirectory() + File.separator +
              oracleCluster.getDirectoryPrefix(oracleInstance) +
              "index.html";
          outputFileWriter =
              new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(instanceFileName)));
          Set<InstrumentationCategory> instrumentationCategories = oracleInstance.getInstrumentationCategories();
          printIndexHTMLForIntervalCore(outputFileWriter, instrumentationCategories);
        }
        catch (IOException ioe)
        {
          throw new RuntimeException("Unable to create index.html", ioe);
        }
        finally
        {
          outputFileWriter.flush();
          outputFileWriter.close();
        }
      }
    }
  }

  private static void printIndexHTMLForIntervalCore(PrintWriter outputFileWriter,
                                                    Set<InstrumentationCategory> instrumentationCategories)
  {
    printHTMLHeader(outputFileWriter, "Links to other pages");
    printH3(outputFileWriter, "Links to other pages");

    // Sections appear in the iteration order of the supplied set. Each category prints its heading
    // and list even when it has no pairs.
    for (InstrumentationCategory category : instrumentationCategories)
    {
      printH3(outputFileWriter, category.getName());
      List<String> listItems = new ArrayList<String>();
      for (NameValuePair pair : category.getPairs())
      {
        // Both casts assume every pair carries String name and value, and a ClassCastException
        // follows otherwise.
        String linkName = (String) pair.getName();
        String link = (String) pair.getValue();
        StringBuffer sb = new StringBuffer();
        sb.append("<a href=\"").append(link).append("\">");
        sb.append(linkName);
        sb.append("</a>");

        List<? extends Object> comments = pair.getComments();
        // The comments are rendered with List.toString, so a pair with comments "a" and "b" ends
        // in " - [a, b]".
        if (comments.size() > 0)
        {
          sb.append(" - ").append(comments.toString());
        }

        listItems.add(sb.toString());
      }

      printHTMLList(outputFileWriter, listItems);
    }
  }
  /**
   * Prints all the detected query plans for the query, first those executed during the interval and then
   * the historic ones. If there are multiple query plans, a "Plan #" header is printed before each plan.
   */
  protected static void printAWRQueryPlans(OracleCommonInstrumentationSupport ocis, AWRContext context, OracleQuery oracleQuery) throws IOException
  {
    String sqlid = oracleQuery.getSQLID();
    String queryText = oracleQuery.getQueryText();

    // For example, sqlid "x" gives "queryx.html", written into the query's instance details
    // directory.
    String fileName = "query" + sqlid +
        ".html";

    // Assume oracleQuery.getOracleInstance() is not null if we are printing for the interval.
    PrintWriter outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() +
        File.separator + oracleQuery.getOracleInstance().getDetailsDir() + File.separator + fileName)));
    // The writer is created outside the try, so the finally block only runs once there is
    // something to close. If opening the file fails, the IOException propagates to the caller.
    try
    {
      // Without query text, no HTML header is printed and the page begins directly with the H3
      // below.
      if (queryText != null)
      {
        String textLine = "Query for " + sqlid + ": ";
        printHTMLHeader(outputFileWriter, textLine);
        printH3(outputFileWriter, textLine);
        // The HTML pages pass true here, while the plain-text peeked-bind file passes false.
        outputFileWriter.println(SQLUtil.prettyPrintSQL(queryText, true));
        outputFileWriter.println();
      }

      // This heading is always printed, even when no plans ran in the interval. The historic
      // section is printed only when it has plans.
      printH3(outputFileWriter, "Query plans executed during interval");
      Collection<AWRQueryPlan> awrQueryPlans = oracleQuery.getAWRQueryPlansFromInterval();
      printAWRQueryPlansCore(ocis, context, oracleQuery, outputFileWriter, awrQueryPlans);

      awrQueryPlans = oracleQuery.getHistoricAWRQueryPlans();
      if (awrQueryPlans.size() > 0)
      {
        printH3(outputFileWriter, "Historic query plans (not executed during interval)");
        printAWRQueryPlansCore(ocis, context, oracleQuery, outputFileWriter, awrQueryPlans);
      }
    }
    finally
    {
      outputFileWriter.flush();
      outputFileWriter.close();
    }
  }

  private static void printAWRQueryPlansCore(OracleCommonInstrumentationSupport ocis, AWRContext context, OracleQuery oracleQuery,
                                             PrintWriter outputFileWriter,
                                             Collection<AWRQueryPlan> awrQueryPlans)
  {
    // Plans are numbered only when this call has more than one. A single plan gets the anchor
    // "queryplan", while three plans get "queryplan1" to "queryplan3". Numbering restarts at 1 on
    // each call.
    boolean includePlanNumbers = awrQueryPlans.size() > 1;
    int planNumber = 1;
    String planTableTitle = "Query Plan";
    String basePlanTableAnchor = "queryplan";

    for (AWRQueryPlan awrQueryPlan : awrQueryPlans)
    {
      String planTableAnchor;
      if (includePlanNumbers)
      {
        String textLine = "Plan #" + planNumber + ":";
        printH3(outputFileWriter, textLine);
        // The post-increment puts the current number into the anchor and then advances it, so the
        // anchor matches the "Plan #" header printed just above.
        planTableAnchor = basePlanTableAnchor + planNumber++;
      }
      else
      {
        planTableAnchor = basePlanTableAnchor;
      }

      // Get peeked bind variables for the query plan.
      ParsedAWRPeekedBindRowSourcePlan peekedBindRowSourcePlan = null;
      // The cast relies on PEEKED_BINDS_AWR always mapping to an AWRPeekedBindRowSourcePlan. The
      // binds are then selected by this plan's hash value. A null result at either step leaves the
      // list with only hash value and timestamp.
      AWRPeekedBindRowSourcePlan rsp = (AWRPeekedBindRowSourcePlan) oracleQuery.getRowSourcePlan(RowSourcePlanType.PEEKED_BINDS_AWR);
      if (rsp != null)
      {
        peekedBindRowSourcePlan = rsp.getParsedPlan(awrQueryPlan.getPlanHashValue());
      }

      // Output the plan metadata: plan hash value, timestamp, and peeked bind variables.
      List<String> listItems = new ArrayList<String>();
      // The hash value is also the key used above to select the peeked binds for this plan.
      listItems.add("Plan hash value: " + awrQueryPlan.getPlanHashValue());
      listItems.add("Timestamp: " + awrQueryPlan.getTimestamp());
      if (peekedBindRowSourcePlan != null)
      {
        List<String> bindVariableStrings = peekedBindRowSourcePlan.getBindVariableStrings();
        for (String peekedBindString : bindVariableStrings)
        {
          listItems.add("Peeked Bind Variable " + peekedBindString);
        }
      }
      printHTMLList(outputFileWriter, listItems);

      List<Object[]> data = new ArrayList<Object[]>();

      Collection<AWRRowSource> orderedRowSources = awrQueryPlan.getRowSourcesOrderedByID();
      for (AWRRowSource rowSource : orderedRowSources)
      {
        // For index access, show the display string of the index.
        String indexDescription = null;
        String objectType = rowSource.getObjectType();
        // Only index row sources get a description. It stays null when the map has no entry for
        // the object name, and the object name column is left unchanged.
        if (objectType != null && objectType.startsWith("INDEX"))
        {
          indexDescription = (String) context.getIndexNameToDisplayStringMap().get(rowSource.getObjectName());
        }

        // This order has a one-to-one correspondence with the columns in AWR_PLAN_MD.
        data.add(new Object[] {StaticInt.get(rowSource.getId()),
            rowSource.getHTMLStringForOperationAndOptions(),
            rowSource.getObjectName(),
            rowSource.getCardinality(),
            rowSource.getBytes(),
            rowSource.getCost(),
            rowSource.getTime(),
            indexDescription,
            rowSource.getSearchColumns(),
            rowSource.getCpuCost(),
            rowSource.getIoCost(),
            rowSource.getAccessPredicates(),
            rowSource.getFilterPredicates()
        });
      }

      printHTMLTable(ocis,
          AWR_PLAN_MD,
          outputFileWriter,
          data,
          planTableTitle,
          planTableTitle,
          planTableAnchor);
    }
  }

  /**
   * Prints a "detailed" row source plan for the query to a file for all queries in the $v tables
   * if it exists and use the SQLID to generate the file name.
   */
  protected static void printDetailedRowSourcePlansFromVDollarTables(OracleAWRSupport ocis,
                                                                     AWRContext context,
                                                                     OracleInstance oracleInstance)
      throws IOException {
    // Each query can produce up to two files in the instance's details directory: a plain-text
    // peeked-bind plan and an HTML detailed plan.
    for (OracleQuery oracleQuery : oracleInstance.getQueries())
    {
      String sqlid = oracleQuery.getSQLID();
      String queryText = oracleQuery.getQueryText();

      RowSourcePlanType rspt = RowSourcePlanType.PEEKED_BINDS_V$;

      // First, print the peeked bind row source plan for the query, if there is one, to its own file.
      if (oracleQuery.getRowSourcePlan(rspt) != null)
      {
        VDollarPeekedBindRowSourcePlan rsp = (VDollarPeekedBindRowSourcePlan) oracleQuery.getRowSourcePlan(rspt);
        // The name combines sqlid with the type's suffix and extension. The content is written as
        // plain lines with no HTML header.
        String fileName = "query" + sqlid +
            rspt.getFileNameSuffix() + "." + rspt.getFileNameExtension();
        PrintWriter outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() +
            File.separator + oracleInstance.getDetailsDir() + File.separator + fileName)));
        try
        {
          if (queryText != null)
          {
            outputFileWriter.println("Query for " + sqlid + ": ");
            outputFileWriter.println(SQLUtil.prettyPrintSQL(queryText, false));
            outputFileWriter.println();
          }

          // Print the raw output from the view.
          outputFileWriter.println("Row Source Plan:");
          outputFileWriter.println(rsp.getText());
        }
        finally
        {
          outputFileWriter.flush();
          outputFileWriter.close();
        }
      }

      Collection<VDollarTablesFullRowSourcePlan> fullRowSourcePlans = oracleQuery.getFullRowSourcePlans();
      // Queries without full row source plans get no detailed HTML file. Any peeked-bind text file
      // has already been written above, because that step comes before this check.
      if (fullRowSourcePlans.size() == 0)
      {
        continue;
      }

      // Prints a "detailed" row source plan for the query to a file for all queries in the $v tables
      // if it exists and use the SQLID to generate the file name.
      String fileName = "query" + sqlid +
          "detailedplan" + ".html";
      // The file is named "query" + sqlid + "detailedplan.html", kept apart from the AWR page
      // "query" + sqlid + ".html".
      PrintWriter outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() +
          File.separator + oracleInstance.getDetailsDir() + File.separator + fileName)));

      try {
        String titlePrefix = "Detailed Row Source Plan for ";
        if (queryText != null)
        {
          String title = titlePrefix + sqlid;
          printHTMLHeader(outputFileWriter, title);
          printH3(outputFileWriter, title);
          outputFileWriter.println(SQLUtil.prettyPrintSQL(queryText, true));
          outputFileWriter.println();
        }
        else
        {
          String title = titlePrefix + "for unknown query";
          printHTMLHeader(outputFileWriter, title);
          printH3(outputFileWriter, title);
        }

        List<SQLIDVDollarResourceUsage> resourceUsages = oracleQuery.getSQLIDVDollarResourceUsages();
        // The resource usage table is omitted entirely when there are no usages. The cell order
        // below must match V$_ROW_SOURCE_PLAN_RESOURCE_USAGE_MD, which gets 34 cells per row.
        if (resourceUsages.size() > 0)
        {
          String resourceUsageTableTitle = "Resource Usage From Full Row Source Plan From V$ Tables";
          String resourceUsageTableAnchor = "resourceusage";

          List<Object[]> data = new ArrayList<Object[]>();
          for (SQLIDVDollarResourceUsage resourceUsage : resourceUsages)
          {
            // This order has a one-to-one correspondence with the columns in V$_ROW_SOURCE_PLAN_RESOURCE_USAGE_MD.
            data.add(new Object[] {
                resourceUsage.getPlanHashValue(),
                resourceUsage.getPlanChildNumber(),
                resourceUsage.getNumQueryExecutions(),
                resourceUsage.getBufferGets(),
                resourceUsage.getBufferGetsPerExecution(),
                resourceUsage.getDiskReads(),
                resourceUsage.getDiskReadsPerExecution(),
                resourceUsage.getDirectWrites(),
                resourceUsage.getDirectWritesPerExecution(),
                resourceUsage.getRowsProcessed(),
                resourceUsage.getRowsProcessedPerExecution(),
                resourceUsage.getCpuTime(),
                resourceUsage.getCpuTimeInMillisecondsPerExecution(),
                resourceUsage.getElapsedTime(),
                resourceUsage.getElapsedTimeInMillisecondsPerExecution(),
                resourceUsage.getConcurrencyWaitTime(),
                resourceUsage.getConcurrencyWaitTimeInMillisecondsPerExecution(),
                resourceUsage.getClusterWaitTime(),
                resourceUsage.getClusterWaitTimeInMillisecondsPerExecution(),
                resourceUsage.getUserIOWaitTime(),
                resourceUsage.getUserIOWaitTimeInMillisecondsPerExecution(),
                resourceUsage.getJavaExecTime(),
                resourceUsage.getJavaExecTimeInMillisecondsPerExecution(),
                resourceUsage.getPlsqlExecTime(),
                resourceUsage.getPlsqlExecTimeInMillisecondsPerExecution(),
                resourceUsage.getOptimizerCost(),
                resourceUsage.getOutlineCategory(),
                resourceUsage.getOutlineSID(),
                resourceUsage.getSqlProfile(),
                resourceUsage.getLastActiveTime(),
                resourceUsage.getLoadedVersions(),
                resourceUsage.getLoads(),
                resourceUsage.getFirstLoadTime(),
                resourceUsage.getLastLoadTime()
          });
          }

          printHTMLTable(ocis,
              V$_ROW_SOURCE_PLAN_RESOURCE_USAGE_MD,
              outputFileWriter,
              data,
              resourceUsageTableTitle,
              resourceUsageTableTitle,
              resourceUsageTableAnchor);
        }

        // Each row source plan might have a different child number so we will have a different table for each one.
        int ctr = 0;
        for (VDollarTablesFullRowSourcePlan fullRSP : fullRowSourcePlans)
        {
          Collection<VDollarTablesFullRowSource> orderedRowSources = fullRSP.getOrderedRowSources();

          // Skip empty plans.
          if (orderedRowSources.size() == 0)
          {
            // Empty plans produce no heading, table or plan number.
            continue;
          }

          // The counter only advances for non-empty plans, so the headers run "Plan #1", "Plan #2"
          // with no gaps. Unlike the AWR page, the "Plan #" header is printed even when there is
          // only one plan.
          ctr++;

          String textLine = "Plan #" + ctr + ":";
          printH3(outputFileWriter, textLine);

          // Get peeked bind variables for the query plan.
          ParsedVDollarPeekedBindRowSourcePlan peekedBindRowSourcePlan = null;
          // The same lookup is made for every plan, and the binds are chosen by each plan's own
          // hash value.
          VDollarPeekedBindRowSourcePlan rsp = (VDollarPeekedBindRowSourcePlan) oracleQuery.getRowSourcePlan(RowSourcePlanType.PEEKED_BINDS_V$);
          if (rsp != null)
          {
            peekedBindRowSourcePlan = rsp.getParsedPlan(fullRSP.getPlanHashValue());
          }

          // Output the plan metadata: plan hash value, timestamp, and peeked bind variables.
          List<String> listItems = new ArrayList<String>();
          listItems.add("Plan hash value: " + fullRSP.getPlanHashValue());
          listItems.add("Timestamp: " + fullRSP.getTimestamp());
          if (peekedBindRowSourcePlan != null)
          {
            List<String> bindVariableStrings = peekedBindRowSourcePlan.getBindVariableStrings();
            for (String peekedBindString : bindVariableStrings)
            {
              listItems.add("Peeked Bind Variable " + peekedBindString);
            }
          }
          printHTMLList(outputFileWriter, listItems);

          // Print the reasons for child cursors if there are any.
          Set<DBMSInstrumentationQueryResultColumnMetadata> sharedCursorTrueSet = fullRSP.getReasonsForChildCursorsMetadata();
          // This section is printed only when at least one reason column is present. Names are
          // listed in the set's iteration order.
          if (sharedCursorTrueSet.size() > 0)
          {
            printH3(outputFileWriter, "Reason(s) for Child Cursor (from gv$sql_shared_cursor):");

            // Collect the names of the columns.
            List<String> sharedCursorItems = new ArrayList<String>();
            for (DBMSInstrumentationQueryResultColumnMetadata metadata : sharedCursorTrueSet)
            {
              sharedCursorItems.add(metadata.getName());
            }
            printHTMLList(outputFileWriter, sharedCursorItems);
          }

          // First print the detailed row source plan for all executions.
          String planTableTitle = "Full Row Source Plan From V$ Tables - All Executions (Child # " + fullRSP.getChildNumber() + ")";
          // Anchors are built from the child number. For example, child 0 gives "childnumberall0"
          // here and "childnumberlast0" below, so anchors stay distinct only while child numbers
          // differ between plans.
          String planTableAnchor = "childnumberall" + fullRSP.getChildNumber();
          List<Object[]> data = new ArrayList<Object[]>();

          for (VDollarTablesFullRowSource rs : orderedRowSources)
          {
            String operation = rs.getOperation();
            // Unlike the AWR page, which checks whether the object type starts with "INDEX", this
            // matches "INDEX" anywhere in the operation. The index display string replaces the
            // object name itself, and the raw name is kept when the map has no entry.
            boolean indexAccess = operation != null && operation.indexOf("INDEX") != -1;

            String objectName = rs.getObjectName();
            if (indexAccess)
            {
              String displayString = (String) context.getIndexNameToDisplayStringMap().get(objectName);
              if (displayString != null)
              {
                objectName = displayString;
              }
            }

            // The order must match V$_DETAILED_ROW_SOURCE_PLAN_ALL_EXECUTIONS_MD, which gets 33
            // cells per row. Adding or moving a value means changing that metadata in step.
            data.add(new Object[]{
                rs.getRowSourceID(),
                rs.getIndentedOperationAndOptions(true),
                rs.getIDsOfChildrenAsString(),
                objectName,
                rs.getStarts(),
                rs.getCardinality(),
                rs.getRsOutputRows(),
                rs.getRsOutputRowsPerStart(),
                rs.getRsOutputRowsPerExecution(),
                rs.getEstimatedTime(),
                rs.getRsElapsedTime(),
                rs.getRsCRBufferGets(),
                rs.getRsCRBufferGetsPerStart(),
                rs.getRsCRBufferGetsPerExecution(),
                rs.getRsReads(),
                rs.getRsReadsPerStart(),
                rs.getRsReadsPerExecution(),
                rs.getRatioOfCRBufferGetsToPhysicalReads(),
                rs.getRsCUBufferGets(),
                rs.getRsCUBufferGetsPerStart(),
                rs.getRsCUBufferGetsPerExecution(),
                rs.getRsWrites(),
                rs.getRsWritesPerStart(),
                rs.getRsWritesPerExecution(),
                rs.getCost(),
                rs.getCpuCost(),
                rs.getIoCost(),
                rs.getBytes(),
                rs.getExecutions(),
                rs.getSearchColumns(),
                rs.getAccessPredicates(),
                rs.getFilterPredicates(),
                rs.getProjection()
            });
          }

          printHTMLTable(ocis,
              V$_DETAILED_ROW_SOURCE_PLAN_ALL_EXECUTIONS_MD,
              outputFileWriter,
              data,
              planTableTitle,
              planTableTitle,
              planTableAnchor);

          // Now print the row source plan for the last execution.
          planTableTitle = "Full Row Source Plan From V$ Tables - Last Execution (Child # " + fullRSP.getChildNumber() + ")";
          planTableAnchor = "childnumberlast" + fullRSP.getChildNumber();
          data = new ArrayList<Object[]>();

          // This is a second pass over the same row sources with the same index-name substitution,
          // so both tables show identical object names.
          for (VDollarTablesFullRowSource rs : orderedRowSources)
          {
            String operation = rs.getOperation();
            boolean indexAccess = operation != null && operation.indexOf("INDEX") != -1;

            String objectName = rs.getObjectName();
            if (indexAccess)
            {
              String displayString = (String) context.getIndexNameToDisplayStringMap().get(objectName);
              if (displayString != null)
              {
                objectName = displayString;
              }
            }

            // The order must match V$_DETAILED_ROW_SOURCE_PLAN_LAST_EXECUTION_MD. This row has 22
            // cells: the per-start, per-execution and executions columns of the all-executions row
            // are absent, and the Last* counters take the place of the cumulative ones.
            data.add(new Object[]{
                rs.getRowSourceID(),
                rs.getIndentedOperationAndOptions(true),
                rs.getIDsOfChildrenAsString(),
                objectName,
                rs.getLastStarts(),
                rs.getCardinality(),
                rs.getRsLastOutputRows(),
                rs.getEstimatedTime(),
                rs.getRsLastElapsedTime(),
                rs.getRsLastCRBufferGets(),
                rs.getRsLastReads(),
                rs.getRatioOfLastCRBufferGetsToPhyiscalReads(),
                rs.getRsLastCUBufferGets(),
                rs.getRsLastWrites(),
                rs.getCost(),
                rs.getCpuCost(),
                rs.getIoCost(),
                rs.getBytes(),
                rs.getSearchColumns(),
                rs.getAccessPredicates(),
                rs.getFilterPredicates(),
                rs.getProjection()
            });
          }

          printHTMLTable(ocis,
              V$_DETAILED_ROW_SOURCE_PLAN_LAST_EXECUTION_MD,
              outputFileWriter,
              data,
              planTableTitle,
              planTableTitle,
              planTableAnchor);
        }
      } finally
      {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }
}
