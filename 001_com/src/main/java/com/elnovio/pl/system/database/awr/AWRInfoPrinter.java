/*
 * Writes the HTML, plain-text and XML pages of an Oracle AWR, ASH and V$ instrumentation report
 * into the directory given by AWRContext.getTargetDirectory(), one static method per page or page
 * family. Each printer opens its own PrintWriter, builds rows as Object[] arrays whose cell order
 * must match a column metadata array, passes them to printHTMLTable, and flushes and closes the
 * writer in a finally block; an IOException is usually rethrown as RuntimeException. Besides
 * writing files, most printers register their page with addLinkToPage on the instance or the
 * cluster and append NameValuePair entries to context.getSummaryPairs(). The index pages and the
 * summary page read those links and pairs when they are printed, so they show only what printers
 * that ran earlier have registered. Per-query, per-table, per-action and per-wait-class pages link
 * to each other through relative file names built from SQLIDs, encoded object names and safe
 * names.
 */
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
import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.system.batchprocessing.ProcessHistory;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentedInstrumentationQuery;
import com.elnovio.pl.system.database.dbmsinstrumentation.LinkToSafeNamePageDisplay;
import com.elnovio.pl.system.database.dbmsinstrumentation.LinkToSimpleInternalAnchorCellDisplay;
import com.elnovio.pl.system.database.html.DatabaseHTMLSupport;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHClientIDSnapIDSummary;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHQueryExecutionHistogram;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHQueryExecutionSampleSummary;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHResourceUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHWaitClass;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHWaitEvent;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRBindVariable;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRHistoricQueryPlanInfo;
import com.elnovio.pl.system.database.oracleinstrumentation.AWROptimizerInfo;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryResourceUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedASHEventByActionAndTime;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedASHEventByEventSQLIDAndTime;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedASHEventByEventWaitClassAndTime;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedASHEventBySQLIDActionEventAndTime;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedASHEventBySQLIDAndTime;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedASHEventByWaitClassAndTime;
import com.elnovio.pl.system.database.oracleinstrumentation.BasicMessagingAnalysis;
import com.elnovio.pl.system.database.oracleinstrumentation.ForceMatchingSignatureQueryGroup;
import com.elnovio.pl.system.database.oracleinstrumentation.GraphElement;
import com.elnovio.pl.system.database.oracleinstrumentation.IOStatisticsBySegment;
import com.elnovio.pl.system.database.oracleinstrumentation.IOStatisticsByTable;
import com.elnovio.pl.system.database.oracleinstrumentation.IOStatisticsByTablespaceAndTable;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleAction;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleAvailableSQLHint;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleIndex;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleIntervalResourceUsageLimit;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleMViewImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleMViewIndexImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleModule;
import com.elnovio.pl.system.database.oracleinstrumentation.OraclePersistedIndex;
import com.elnovio.pl.system.database.oracleinstrumentation.OraclePersistedTable;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQueryGroup;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQueryPlanBase;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQueryStub;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleSessionUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleTable;
import com.elnovio.pl.system.database.oracleinstrumentation.OtherXML;
import com.elnovio.pl.system.database.oracleinstrumentation.OtherXMLType;
import com.elnovio.pl.system.database.oracleinstrumentation.OverallMessagingAnalysis;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLIDActionASHIOWaitEvent;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLIDActionASHWaitEvent;
import com.elnovio.pl.system.database.oracleinstrumentation.SystemTableMetadata;
import com.elnovio.pl.system.database.oracleinstrumentation.TokenizedQueryGroup;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.server.Version;
import com.elnovio.pl.web.util.report.HTMLContentPrinter;
import com.elnovio.pl.web.util.report.HTMLPagePrinter;
import com.elnovio.pl.web.util.report.ImagePrinter;
import com.elnovio.util.StringUtil;
import com.google.gdata.util.common.base.Pair;
import gw.api.database.DatabaseSnapshotInfo;
import gw.util.CaseInsensitiveSet;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import net.sf.cotta.TDirectory;
import net.sf.cotta.TPath;
import net.sf.cotta.physical.PhysicalFileSystem;

/**
 * Holds only static printers and one nested comparator; every page is written through a
 * PrintWriter that the printing method opens and closes itself, so no writer is shared between
 * calls. Helpers used here without qualification, such as printHTMLTable, printLinksToAnchors,
 * InternalAnchorTextPair, the *_MD column arrays and the directory path helpers, are reached
 * through AWRInfoPrinterBase.
 */
public class AWRInfoPrinter extends AWRInfoPrinterBase
{
  /**
   * Inline CSS for SQL text: a bold 8pt sans-serif font, aligned to the top of its cell, with zero
   * top and bottom margins.
   */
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
        // The link is relative to the cluster's own index.html in the target directory, so it
        // descends into the instance's directory and opens that instance's index page.
        String instanceFileName =
            oracleInstance.getInstanceDirectoryName() + "/index.html";
        // The comment list is empty, so printIndexHTMLForIntervalCore prints this link without the
        // ' - [...]' suffix that it adds for entries carrying comments.
        NameValueCommentsTuple tuple =
            new NameValueCommentsTuple("Instance information for " + oracleInstance.getInstanceName(),
                instanceFileName,
                Collections.emptyList());
          // These links have to be registered before the cluster index is written below, because
          // that page lists only the categories and pairs the cluster holds at the moment it is
          // printed.
          oracleCluster.addLinkToPage(InstrumentationCategory.INSTANCE_CATEGORY, tuple);
      }
    }

    // Declared outside the try so the finally block can reach it; it stays null when
    // FileUtil.getFileWriter fails, and the null check in the finally block then skips the flush
    // and close.
    PrintWriter outputFileWriter = null;
    try
    {
      // First, write the index.html for the cluster.
      outputFileWriter =
          new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator +
              "index.html")));
      // The category set is read now, so any link added to the cluster after this call will not
      // appear on the cluster index; this printer therefore belongs after the printers that
      // register cluster links.
      Set<InstrumentationCategory> instrumentationCategories = oracleCluster.getInstrumentationCategories();
      printIndexHTMLForIntervalCore(outputFileWriter, instrumentationCategories);
    }
    catch (IOException ioe)
    {
      // A failure to create or write the page aborts the report as an unchecked exception, and the
      // finally block still flushes and closes the writer when one was opened.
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
      // Each RAC instance gets a second index page of its own, holding only the categories
      // registered on that OracleInstance, so a reader can browse one instance's data in
      // isolation.
      for (OracleInstance oracleInstance : oracleCluster.getAllOracleInstances())
      {
        try
        {
          // The literal index.html is appended to getDirectoryPrefix with no separator of its own,
          // so the prefix has to end with one for the file to land inside the instance directory.
          String instanceFileName = context.getTargetDirectory() + File.separator +
              oracleCluster.getDirectoryPrefix(oracleInstance) +
              "index.html";
          outputFileWriter =
              new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(instanceFileName)));
          // Instance categories are kept apart from the cluster's, so the links added per instance
          // by the other printers of this class appear here and not on the cluster page.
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

  /**
   * Writes one H3 heading and one bulleted list per category, in the iteration order of the given
   * set. Each list item is an anchor whose text is the pair's name and whose href is the pair's
   * value, followed by the pair's comments when there are any.
   */
  private static void printIndexHTMLForIntervalCore(PrintWriter outputFileWriter,
                                                    Set<InstrumentationCategory> instrumentationCategories)
  {
    printHTMLHeader(outputFileWriter, "Links to other pages");
    printH3(outputFileWriter, "Links to other pages");

    for (InstrumentationCategory category : instrumentationCategories)
    {
      printH3(outputFileWriter, category.getName());
      List<String> listItems = new ArrayList<String>();
      for (NameValuePair pair : category.getPairs())
      {
        // Both name and value are cast to String, so every pair stored in a category must hold
        // String text and a String link, or the cast throws ClassCastException.
        String linkName = (String) pair.getName();
        String link = (String) pair.getValue();
        StringBuffer sb = new StringBuffer();
        sb.append("<a href=\"").append(link).append("\">");
        sb.append(linkName);
        sb.append("</a>");

        List<? extends Object> comments = pair.getComments();
        // A non-empty comment list is appended in List.toString form, so a single comment such as
        // '12 referenced tables, 30 unreferenced tables' is shown as ' - [12 referenced tables, 30
        // unreferenced tables]' after the link.
        if (comments.size() > 0)
        {
          sb.append(" - ").append(comments.toString());
        }

        listItems.add(sb.toString());
      }

      // The list is printed even for a category without pairs, which leaves an empty <ul> under
      // that category's heading.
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

    // The page name is 'query' + SQLID + '.html'; for SQLID abc123 that is queryabc123.html,
    // written inside the details directory of the query's instance.
    String fileName = "query" + sqlid +
        ".html";

    // Assume oracleQuery.getOracleInstance() is not null if we are printing for the interval.
    PrintWriter outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() +
        File.separator + oracleQuery.getOracleInstance().getDetailsDir() + File.separator + fileName)));
    // The writer is created before the try, so an IOException while opening the file propagates to
    // the caller with nothing left to close, while errors after that point still reach the finally
    // block.
    try
    {
      // Without query text the page gets neither the HTML header nor the pretty-printed SQL and
      // starts directly with the plan headings below.
      if (queryText != null)
      {
        String textLine = "Query for " + sqlid + ": ";
        printHTMLHeader(outputFileWriter, textLine);
        printH3(outputFileWriter, textLine);
        // prettyPrintSQL receives true on the HTML pages of this class and false on the plain-text
        // plan files and the SQL*Plus script.
        outputFileWriter.println(SQLUtil.prettyPrintSQL(queryText, true));
        outputFileWriter.println();
      }

      // This heading is always written, even when no plan ran during the interval, whereas the
      // historic section below appears only when at least one historic plan exists.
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

  /**
   * Writes one block per plan: an optional 'Plan #n:' heading, a list with the plan hash value,
   * timestamp and any peeked binds, and a table of the plan's row sources in ID order. Numbered
   * headings and anchors are used only when there is more than one plan, so a single plan gets the
   * plain anchor 'queryplan'.
   */
  private static void printAWRQueryPlansCore(OracleCommonInstrumentationSupport ocis, AWRContext context, OracleQuery oracleQuery,
                                             PrintWriter outputFileWriter,
                                             Collection<AWRQueryPlan> awrQueryPlans)
  {
    // Decided once from the collection size, so either every plan in this call is numbered or none
    // is.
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
        // The post-increment makes the anchors queryplan1, queryplan2 and so on match the 'Plan
        // #1:', 'Plan #2:' headings printed just above, and moves the counter on for the next
        // plan.
        planTableAnchor = basePlanTableAnchor + planNumber++;
      }
      else
      {
        planTableAnchor = basePlanTableAnchor;
      }

      // Get peeked bind variables for the query plan.
      ParsedAWRPeekedBindRowSourcePlan peekedBindRowSourcePlan = null;
      // The peeked-bind plan belongs to the query rather than to one plan, so the same object is
      // fetched on every pass and narrowed to this plan's hash value below; the cast requires the
      // PEEKED_BINDS_AWR entry to be an AWRPeekedBindRowSourcePlan.
      AWRPeekedBindRowSourcePlan rsp = (AWRPeekedBindRowSourcePlan) oracleQuery.getRowSourcePlan(RowSourcePlanType.PEEKED_BINDS_AWR);
      if (rsp != null)
      {
        // When the parsed plan for this hash value is null, the check below leaves the metadata
        // list with only the hash value and timestamp.
        peekedBindRowSourcePlan = rsp.getParsedPlan(awrQueryPlan.getPlanHashValue());
      }

      // Output the plan metadata: plan hash value, timestamp, and peeked bind variables.
      List<String> listItems = new ArrayList<String>();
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
        // Only object types beginning with INDEX are looked up in the index display-string map;
        // for any other type, or when the map has no entry for the name, the display cell stays
        // null.
        String objectType = rowSource.getObjectType();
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

      // Title and caption are the same string for every plan, while the anchor is numbered per
      // plan whenever there are several, so internal links can reach each table.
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
    // Each query may produce up to two files: a plain-text peeked-bind plan and an HTML page of
    // full V$ row source plans. Either can be missing, depending on which plans were captured for
    // the query.
    for (OracleQuery oracleQuery : oracleInstance.getQueries())
    {
      String sqlid = oracleQuery.getSQLID();
      String queryText = oracleQuery.getQueryText();

      RowSourcePlanType rspt = RowSourcePlanType.PEEKED_BINDS_V$;

      // First, print the peeked bind row source plan for the query, if there is one, to its own file.
      if (oracleQuery.getRowSourcePlan(rspt) != null)
      {
        // The cast assumes the PEEKED_BINDS_V$ entry is a VDollarPeekedBindRowSourcePlan; the same
        // lookup is repeated inside the plan loop below to list binds per plan hash value.
        VDollarPeekedBindRowSourcePlan rsp = (VDollarPeekedBindRowSourcePlan) oracleQuery.getRowSourcePlan(rspt);
        // The name is 'query' + SQLID + the plan type's file name suffix + '.' + its file name
        // extension, both taken from the RowSourcePlanType.
        String fileName = "query" + sqlid +
            rspt.getFileNameSuffix() + "." + rspt.getFileNameExtension();
        PrintWriter outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() +
            File.separator + oracleInstance.getDetailsDir() + File.separator + fileName)));
        try
        {
          // This file is plain text, so the SQL is pretty-printed with false and no HTML header is
          // written before it.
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

      // A query without full row source plans gets no HTML page; the loop moves on to the next
      // query after writing the optional text file above.
      Collection<VDollarTablesFullRowSourcePlan> fullRowSourcePlans = oracleQuery.getFullRowSourcePlans();
      if (fullRowSourcePlans.size() == 0)
      {
        continue;
      }

      // Prints a "detailed" row source plan for the query to a file for all queries in the $v tables
      // if it exists and use the SQLID to generate the file name.
      String fileName = "query" + sqlid +
          "detailedplan" + ".html";
      // The file is 'query' + SQLID + 'detailedplan.html'; it is opened outside the try, so an
      // IOException here propagates with nothing to close.
      PrintWriter outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() +
          File.separator + oracleInstance.getDetailsDir() + File.separator + fileName)));

      try {
        String titlePrefix = "Detailed Row Source Plan for ";
        // With query text the title names the SQLID and the pretty-printed SQL follows; without it
        // only a title without an SQLID is written.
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
        // The V$ resource usage table comes first and is left out when the query has no
        // SQLIDVDollarResourceUsage rows.
        if (resourceUsages.size() > 0)
        {
          String resourceUsageTableTitle = "Resource Usage From Full Row Source Plan From V$ Tables";
          String resourceUsageTableAnchor = "resourceusage";

          List<Object[]> data = new ArrayList<Object[]>();
          // Each metric is given as a total followed by its per-execution value, for buffer gets,
          // disk reads, direct writes, rows processed and each of the wait and execution times.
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
        // Plans without row sources are skipped before the counter moves, so the 'Plan #' numbers
        // stay consecutive: plans with 3, 0 and 5 row sources print as Plan #1 and Plan #2.
        for (VDollarTablesFullRowSourcePlan fullRSP : fullRowSourcePlans)
        {
          Collection<VDollarTablesFullRowSource> orderedRowSources = fullRSP.getOrderedRowSources();

          // Skip empty plans.
          if (orderedRowSources.size() == 0)
          {
            continue;
          }

          ctr++;

          String textLine = "Plan #" + ctr + ":";
          printH3(outputFileWriter, textLine);

          // Get peeked bind variables for the query plan.
          ParsedVDollarPeekedBindRowSourcePlan peekedBindRowSourcePlan = null;
          // The same peeked-bind lookup as for the text file, now narrowed to this plan's hash
          // value, so only the binds peeked for this plan are listed under it.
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
          // Anchors combine a fixed prefix and the child number, so child 2 yields childnumberall2
          // here and childnumberlast2 for the last-execution table, keeping both tables of every
          // child distinct.
          String planTableAnchor = "childnumberall" + fullRSP.getChildNumber();
          List<Object[]> data = new ArrayList<Object[]>();

          for (VDollarTablesFullRowSource rs : orderedRowSources)
          {
            String operation = rs.getOperation();
            // Unlike the AWR table, this check matches INDEX anywhere in the operation, and the
            // object name is replaced by its display string only when one exists, otherwise the
            // raw object name stays.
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

            // Cells follow V$_DETAILED_ROW_SOURCE_PLAN_ALL_EXECUTIONS_MD; output rows, consistent
            // and current buffer gets, reads and writes each appear as a total, a per-start value
            // and a per-execution value.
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
          // A new list is needed because the previous one was passed to printHTMLTable; the same
          // ordered row sources are walked again for the last-execution figures.
          data = new ArrayList<Object[]>();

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

            // This row has fewer cells than the all-executions row: last-execution values only,
            // without per-start or per-execution splits and without the execution count, in the
            // order of V$_DETAILED_ROW_SOURCE_PLAN_LAST_EXECUTION_MD.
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


  /**
   * Writes one plain-text file per query that has a plan of the given type, holding the query, the
   * raw plan text and a SQL*Plus script for every parsed plan, and records the number of such
   * queries as a summary pair. The cast below requires every plan of this type to be an
   * AWRPeekedBindRowSourcePlan.
   */
  protected static void printRowSourcePlans(AWRContext context, RowSourcePlanType rspt, OracleInstance oracleInstance) throws IOException {
    List<OracleQuery> queries = oracleInstance.getAllQueriesWithRowSourcePlanType(rspt);
    // The summary entry reads '# of row source plans (' + the type's description + ')' with the
    // count as text, e.g. '4' for four queries.
    NameValuePair<String, String> pair = new NameValuePair<String, String>("# of row source plans (" + rspt.getDescription() + ")", Integer.toString(queries.size()));

    context.getSummaryPairs().add(pair);

    for (OracleQuery query : queries) {
      String sqlid = query.getSQLID();
      String queryText = query.getQueryText();
      // The same naming scheme as the V$ text file: 'query' + SQLID + the type's suffix, a dot and
      // the type's extension, inside the instance details directory.
      String fileName = "query" + sqlid + rspt.getFileNameSuffix() + "." + rspt.getFileNameExtension();
      PrintWriter outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + oracleInstance.getDetailsDir() + File.separator + fileName)));
      try {
        if (queryText != null) {
          outputFileWriter.println("Query for " + sqlid + ": ");
          outputFileWriter.println(SQLUtil.prettyPrintSQL(queryText, false));
          outputFileWriter.println();
        }
        outputFileWriter.println("Row Source Plan:");
        // The queries were chosen by this plan type, so the lookup is expected to find a plan for
        // each of them.
        outputFileWriter.println(query.getRowSourcePlan(rspt).getText());

        AWRPeekedBindRowSourcePlan rsp = (AWRPeekedBindRowSourcePlan) query.getRowSourcePlan(rspt);

        List<ParsedAWRPeekedBindRowSourcePlan> parsedRspPlans = rsp.getParsedPlans();
        // One script per parsed plan, so a query whose binds were peeked for several plans gets
        // several scripts appended to the same file after the raw plan text.
        for (ParsedAWRPeekedBindRowSourcePlan prsp : parsedRspPlans) {
          outputFileWriter.println(printSQLPlusPage(queryText, prsp));
        }
      } finally {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }

  /**
   * Builds a SQL*Plus script that declares one variable per peeked bind, assigns the peeked values
   * in a PL/SQL block, runs the query with its placeholders renamed to those variables, and then
   * displays the cursor's plan with DBMS_XPLAN.DISPLAY_CURSOR. The diagnostic statements are
   * emitted as comments, except setting statistics_level to ALL for the session.
   */
  private static String printSQLPlusPage(String queryText, ParsedAWRPeekedBindRowSourcePlan prsp) {
    StringBuffer fullText = new StringBuffer();
    StringBuffer newqueryText = new StringBuffer();
    List<String> bindVarStrings = prsp.getBindVariableStrings();
    List<AWRBindVariable> vars = new ArrayList<AWRBindVariable>();

    fullText.append("\n").append("---------------------------------------------------------------").append("\n");
    fullText.append("-- SQL Script with Peeked Bind Variables --").append("\n\n");


    fullText.append("-- Note that the timestamp values may not be correct and will have to be verified with other pages. Some bind values could also be missing.").append("\n");
    fullText.append("-- Timestamp variables are defined as characters. Database parameters changed at session level are not indicated here.").append("\n");
    fullText.append("-- The execution plan and statistics will be printed after the SQL statement execution. Ensure that the plan matches the one chosen by the application. ").append("\n");

    fullText.append("-- If statistics_level is set to ALL below, ALLSTATS will also show time, logical reads, actual rows, etc for each step in the execution path.").append("\n\n");
    fullText.append("-- You can also enable events 10046 and 10053 below.").append("\n");
    fullText.append("-- The resultant trace file name will contain a string which matches the identifier set here - GWSQL by default.").append("\n\n");
    fullText.append("-- alter system flush shared_pool;").append("\n");
    fullText.append("-- alter system flush buffer_cache;").append("\n");
    fullText.append("alter session set statistics_level = ALL;").append("\n");
    fullText.append("-- alter session set events '10046 trace name context forever, level 12'; ").append("\n");
    fullText.append("-- alter session set events '10053 trace name context forever, level 1'; ").append("\n");
    fullText.append("-- alter session set tracefile_identifier=GWsql; ").append("\n\n");


    // Each bind string is parsed by AWRBindVariable; the variable name is 'a' plus its position,
    // so position 2 with data type NUMBER gives the line 'variable a2 NUMBER;'.
    for (String bindVar : bindVarStrings) {
      AWRBindVariable awrBindVar = new AWRBindVariable(bindVar);
      vars.add(awrBindVar);
      fullText.append("variable a" + awrBindVar.getVariablePosition() + " " + awrBindVar.getVariableDataType() + ";").append("\n");
    }
    // The values are assigned inside an anonymous PL/SQL block, one ':aN := value;' line per bind,
    // and the '/' line after end; runs that block in SQL*Plus.
    fullText.append("\n").append("begin").append("\n");
    for (AWRBindVariable var : vars) {
      fullText.append(":a" + var.getVariablePosition() + " := " + var.getVariableValue() + ";").append("\n");
    }
    fullText.append("end;").append("\n").append("/").append("\n");

    // Replace every run of colons with ":a" so the placeholders refer to the variables declared above
    String delims = "[:]+";
    // Trace: 'x = :1 and y = :2' splits into 'x = ', '1 and y = ' and '2', and joining those with
    // ':a' gives 'x = :a1 and y = :a2', which refers to the variables a1 and a2 declared from
    // positions 1 and 2. Null query text yields no tokens and an empty statement.
    String[] tokens = (queryText != null) ? queryText.split(delims) : new String[0];
    for (int i = 0; i < tokens.length; i++) {
      newqueryText.append(tokens[i]);
      // No ':a' follows the last token, so placeholders are written only between tokens, where a
      // colon run stood.
      if (i < tokens.length - 1) {
        newqueryText.append(":a");
      }
    }
    fullText.append(SQLUtil.prettyPrintSQL(newqueryText.toString(), false));
    fullText.append(";\n\n");
    // With null SQL ID and child arguments, DISPLAY_CURSOR reports the last statement run in the
    // session, which is the query just above; the ALLSTATS figures rely on the statistics_level
    // setting made at the top of the script.
    fullText.append("SELECT * FROM TABLE(DBMS_XPLAN.DISPLAY_CURSOR(null, null, 'ALLSTATS')); ").append("\n");
    fullText.append("-- alter session set events '10046 trace name context off'; ").append("\n");
    fullText.append("-- alter session set events '10053 trace name context off'; ").append("\n");
    fullText.append("--------------------------------------------------------------").append("\n");

    return fullText.toString();
  }

  /**
   * For each query with AWR plans in the interval or full V$ plans, writes the plans' other_xml
   * fragments to one XML file per source, 'query' + SQLID + 'AWROtherXML.xml' or 'query' + SQLID +
   * 'V$OtherXML.xml', in the instance details directory.
   */
  protected static void printOtherXML(OracleInstance oracleInstance, AWRContext context) throws IOException {
    for (OracleQuery query : oracleInstance.getQueries()) {
      final Collection<AWRQueryPlan> queryPlans = query.getAWRQueryPlansFromInterval();
      final Collection<VDollarTablesFullRowSourcePlan> rowSourcePlans = query.getFullRowSourcePlans();

      // Queries with neither kind of plan produce no files at all.
      if ((queryPlans.size() == 0) && (rowSourcePlans.size() == 0)) {
        continue;
      }

      String sqlid = query.getSQLID();
      PrintWriter outputFileWriter;

      if (queryPlans.size() > 0) {
        String fileName = "query" + sqlid + "AWROtherXML.xml";
        outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + oracleInstance.getDetailsDir() + File.separator + fileName)));
        // printOtherXMLContents flushes and closes the writer it receives, so each file is opened
        // and closed within its own branch.
        printOtherXMLContents(outputFileWriter, query, queryPlans);
      }
      if (rowSourcePlans.size() > 0) {
        String fileName = "query" + sqlid + "V$OtherXML.xml";
        outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + oracleInstance.getDetailsDir() + File.separator + fileName)));
        printOtherXMLContents(outputFileWriter, query, rowSourcePlans);
      }
    }
  }

  /**
   * Wraps the fragments in one <other_xmls> root element so that the documents of several plans
   * sit under a single root in one file. Plans whose other_xml is null are skipped, which leaves
   * only the root element when no plan has any. Flushes and closes the writer it is given.
   */
  private static void printOtherXMLContents(PrintWriter outputFileWriter, OracleQuery query, Collection<? extends OracleQueryPlanBase> plans) throws IOException {
    try {
      outputFileWriter.println("<other_xmls>");
      for (OracleQueryPlanBase plan : plans) {
        final OtherXML otherXML = plan.getOtherXML();
        if (otherXML != null) {
          outputFileWriter.println(otherXML.getText());
        }
      }
      outputFileWriter.println("</other_xmls>");
    } finally {
      outputFileWriter.flush();
      outputFileWriter.close();
    }
  }

  /**
   * Writes the instrumentation page: parameter values, every instrumentation query run while the
   * report was built, the system objects those queries touched, the AWR snapshots in the interval
   * and, when enabled, the column metadata of each system table. It then links the page from the
   * cluster's summary category with a comment on time and query count.
   */
  protected static void printInstrumentationQueries(OracleCommonInstrumentationSupport ocis, AWRContext context, IntervalBasedOracleCluster oracleCluster) throws IOException {
    PrintWriter outputFileWriter = null;

    String parameterValuesTableTitle = "Parameter Values";
    String parameterValuesAnchor = "parametervalues";

    String instrumentationQueriesTableTitle = "Instrumentation Queries";
    String instrumentationQueriesAnchor = "instrumentationqueries";

    String accessedObjectsTableTitle = "Accessed System Objects";
    String accessedObjectsAnchor = "accessedobjects";

    String snapshotsInIntervalTableTitle = "AWR Snapshots in Interval";
    String snapshotsInIntervalAnchor = "snapshotsininterval";

    // Anchor links are printed before the tables, so each anchor listed here names one of the four
    // fixed tables written below; the optional per-table metadata tables are not listed.
    List<InternalAnchorTextPair> anchorPairs = new ArrayList<InternalAnchorTextPair>();
    anchorPairs.add(new InternalAnchorTextPair(parameterValuesAnchor, parameterValuesTableTitle));
    anchorPairs.add(new InternalAnchorTextPair(instrumentationQueriesAnchor, instrumentationQueriesTableTitle));
    anchorPairs.add(new InternalAnchorTextPair(accessedObjectsAnchor, accessedObjectsTableTitle));
    anchorPairs.add(new InternalAnchorTextPair(snapshotsInIntervalAnchor, snapshotsInIntervalTableTitle));

    try {
      // Written under the instrumentation info directory of the target directory, which belongs to
      // the whole report rather than to one instance.
      outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + getInstrumentationInfoDirectory() + "/index.html")));
      printHTMLHeader(outputFileWriter, "Instrumentation Information");
      printLinksToAnchors(outputFileWriter, anchorPairs);

      List<NameValuePair> pairs = context.getParameterPairs();
      List<Object[]> data = new ArrayList<Object[]>();
      for (NameValuePair pair : pairs) {
        data.add(new Object[]{pair.getName(), pair.getValue()});
      }
      printHTMLTable(ocis, PARAMETER_VALUES_MD, outputFileWriter, data, parameterValuesTableTitle, parameterValuesTableTitle, parameterValuesAnchor);

      List<InstrumentedInstrumentationQuery> instrumentationQueries = context.getInstrumentedQueries();
      data = new ArrayList<Object[]>();
      int ctr = 1;
      // Query numbers are assigned here, starting at 1 in list order, and stored on each query
      // object; the accessed-objects table below reads them back, so this loop has to run before
      // it.
      for (InstrumentedInstrumentationQuery iiq : instrumentationQueries) {
        iiq.setQueryNumber(ctr++);
        Date beginTime = iiq.getStartTime();
        Date endTime = iiq.getEndTime();
        Integer numRowsReturned = StaticInt.get(iiq.getNumRowsReturned());
        BigDecimal duration = iiq.getDuration();
        String sql = iiq.getQuery();
        String description = iiq.getDescription();
        // With system object metadata shown, the raw collection of table names is kept for the
        // linking column metadata chosen below; otherwise the names are joined into one string
        // such as 'A, B'.
        Object accessedTablesNames = context.isDisplayMetadataForSystemObjects() ? iiq.getAccessedTableNames() : StringUtil.join(", ", iiq.getAccessedTableNames()).toString();
        data.add(new Object[]{iiq.getQueryNumber(), accessedTablesNames, beginTime, endTime, duration, numRowsReturned, sql, description});
      }
      // The column metadata choice follows the same flag as the accessed-names cell above, since
      // the two layouts expect different kinds of value in that cell.
      DBMSInstrumentationQueryResultColumnMetadata[] md = context.isDisplayMetadataForSystemObjects() ? INSTRUMENTATION_QUERIES_WITH_LINKS_TO_TABLES_MD : INSTRUMENTATION_QUERIES_MD;
      printHTMLTable(ocis, md, outputFileWriter, data, instrumentationQueriesTableTitle, instrumentationQueriesTableTitle, instrumentationQueriesAnchor);

      Set<String> accessedTableNames = context.getAccessedSystemTableNames();
      data = new ArrayList<Object[]>();
      // For each accessed object, the row lists the numbers of the queries that touched it, e.g.
      // '1, 4, 7'; the lookup uppercases the name, so the queries' accessed names have to be
      // stored in upper case to match.
      for (String accessedTableName : accessedTableNames) {
        // The flag suppresses the separator before the first number only, giving '1, 4' rather
        // than ', 1, 4'.
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        for (InstrumentedInstrumentationQuery iiq : instrumentationQueries) {
          if (iiq.getAccessedTableNames().contains(accessedTableName.toUpperCase())) {
            if (!first) {
              sb.append(", ");
            } else {
              first = false;
            }
            sb.append(iiq.getQueryNumber());
          }
        }
        data.add(new Object[]{sb.toString(), accessedTableName.toUpperCase()});
      }
      // Without the metadata flag the object name is plain text; with it the name is rendered
      // through LinkToSimpleInternalAnchorCellDisplay, and the per-table metadata tables printed
      // below use the bare table name as their anchor.
      if (!context.isDisplayMetadataForSystemObjects()) {
        md = new DBMSInstrumentationQueryResultColumnMetadata[]{
            DBMSInstrumentationQueryResultColumnMetadata.varchar("Accessing Queries").create(),
            DBMSInstrumentationQueryResultColumnMetadata.varchar("Object Name").create()
        };
      } else {
        md = new DBMSInstrumentationQueryResultColumnMetadata[]{
            DBMSInstrumentationQueryResultColumnMetadata.varchar("Accessing Queries").create(),
            DBMSInstrumentationQueryResultColumnMetadata.varchar("Object Name").withHTMLCellDisplay(new LinkToSimpleInternalAnchorCellDisplay()).create()
        };
      }
      printHTMLTable(ocis, md, outputFileWriter, data, accessedObjectsTableTitle, accessedObjectsTableTitle, accessedObjectsAnchor);

      data = new ArrayList<Object[]>();
      for (DatabaseSnapshotInfo awrInfo : context.getDatabaseSnapshotInfosInRange()) {
        data.add(new Object[]{awrInfo.getId(), awrInfo.getSnapTime(), awrInfo.getStartupTime(), awrInfo.getDescription()});
      }
      printHTMLTable(ocis, AWR_SNAPSHOTS_IN_RANGE_MD, outputFileWriter, data, snapshotsInIntervalTableTitle, snapshotsInIntervalTableTitle, snapshotsInIntervalAnchor);

      if (context.isDisplayMetadataForSystemObjects()) {
        md = new DBMSInstrumentationQueryResultColumnMetadata[]{
            DBMSInstrumentationQueryResultColumnMetadata.varchar("Column Name").create(),
            DBMSInstrumentationQueryResultColumnMetadata.varchar("Data Type").create(),
            DBMSInstrumentationQueryResultColumnMetadata.varchar("Nullable").create(),
            DBMSInstrumentationQueryResultColumnMetadata.integer("Length").create(),
            DBMSInstrumentationQueryResultColumnMetadata.integer("Precision").create(),
            DBMSInstrumentationQueryResultColumnMetadata.integer("Scale").create(),
            DBMSInstrumentationQueryResultColumnMetadata.integer("Column ID").secondary().create()
        };
        // One table per system table, titled 'Metadata for ' + name and anchored by the name
        // itself.
        for (String tableName : oracleCluster.getColumnMetadataBySystemTable().keySet()) {
          // The raw cast assumes every value in the map is a List of SystemTableMetadata.
          List<SystemTableMetadata> columnMetadatas = (List) oracleCluster.getColumnMetadataBySystemTable().get(tableName);
          data = new ArrayList<Object[]>();
          for (SystemTableMetadata columnMetadata : columnMetadatas) {
            data.add(new Object[]{columnMetadata.getColumnName(), columnMetadata.getDataType(), columnMetadata.getNullable(), columnMetadata.getDataLength(), columnMetadata.getPrecision(), columnMetadata.getScale(), columnMetadata.getColumnID()});
          }
          printHTMLTable(ocis, md, outputFileWriter, data, "Metadata for " + tableName, "Metadata for " + tableName, tableName);
        }
      }

      List<String> comments = new ArrayList<String>();
      // Both times are divided by 1000 with long division, which drops the fraction, so 2500
      // becomes 2; the query count is the size of the instrumented query list.
      comments.add("Total elapsed time (seconds) to build zip file: " + (context.getTotalElapsedTime() / 1000L) +
          ", Total DB time (seconds) to build zip file: " + (context.getElapsedDBTime() / 1000L) +
          ", Number of queries executed: " + instrumentationQueries.size());
      NameValueCommentsTuple tuple = new NameValueCommentsTuple("AWR support instrumentation", getInstrumentationInfoDirectory() + "/index.html", comments);
      // Registered on the cluster rather than on an instance, so the link shows on the cluster
      // index page.
      oracleCluster.addLinkToPage(InstrumentationCategory.SUMMARY_INFO_CATEGORY, tuple);

    } catch (IOException ioe) {
      throw new RuntimeException("Unable to create index.html for instrumentation", ioe);
    } finally {
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }

  }

  /**
   * Writes the instance's table index, split into referenced and unreferenced tables, an optional
   * materialized view index, and then one detail page per table and per materialized view. Both
   * index pages are linked from the table type category and summarised as summary pairs.
   */
  protected static void printTablePages(AWRContext context, OracleCommonInstrumentationSupport ocis, OracleInstance oracleInstance) throws IOException {
    PrintWriter outputFileWriter = null;
    final Set<String> referencedTableNames = oracleInstance.getAllReferencedTableNames();
    // Unreferenced names are all known table names minus those referenced by this instance; the
    // TreeSet keeps that list sorted on the page.
    final Set<String> unreferencedTableNames = new TreeSet<String>(context.getAllTableNames());
    unreferencedTableNames.removeAll(referencedTableNames);
    try {
      outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + oracleInstance.getTablesDirectory() + "/index.html")));

      printHTMLHeader(outputFileWriter, "All tables");
      printH3(outputFileWriter, "All tables");
      printLinksToEachTablePage(context, outputFileWriter, "All referenced tables", referencedTableNames);
      printLinksToEachTablePage(context, outputFileWriter, "All unreferenced tables", unreferencedTableNames);

      List<String> comments = new ArrayList<String>();
      // A comment such as '12 referenced tables, 30 unreferenced tables' is used both on the index
      // link and as the value of the 'Tables' summary pair.
      final String comment = referencedTableNames.size() + " referenced tables, " + unreferencedTableNames.size() + " unreferenced tables";
      comments.add(comment);
      NameValueCommentsTuple tuple = new NameValueCommentsTuple("All tables", oracleInstance.getTablesDirectoryWithinSameInstance() + "/index.html", comments);
      oracleInstance.addLinkToPage(InstrumentationCategory.TABLE_TYPE_CATEGORY, tuple);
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

    final Set<OracleMViewImpl> allMViews = oracleInstance.getAllMViews();
    final Set<OracleMViewImpl> accessedMViews = oracleInstance.getAccessedMViews();
    // The materialized view index exists only when the instance has at least one materialized
    // view.
    if (allMViews.size() > 0) {
      Set<String> referencedMViewNames = new TreeSet<String>();
      Set<String> unreferencedMViewNames = new TreeSet<String>();
      for (OracleMViewImpl mView : allMViews) {
        // Accessed views go to the referenced list and all others to the unreferenced one; both
        // are TreeSets of names, so repeats collapse and the output is sorted.
        if (accessedMViews.contains(mView)) {
          referencedMViewNames.add(mView.getName());
        } else {
          unreferencedMViewNames.add(mView.getName());
        }
      }

      try {
        // Reuses the same variable; the writer of the table index was already flushed and closed
        // in its finally block.
        outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + oracleInstance.getTablesDirectory() + "/allmviews.html")));

        printHTMLHeader(outputFileWriter, "All materialized views");
        printH3(outputFileWriter, "All materialized views");
        printLinksToEachTablePage(context, outputFileWriter, "All referenced materialized views", referencedMViewNames);
        printLinksToEachTablePage(context, outputFileWriter, "All unreferenced materialized views", unreferencedMViewNames);

        List<String> comments = new ArrayList<String>();
        // The singular form is used only for a count of exactly one: counts 1 and 0 give '1
        // referenced materialized view, 0 unreferenced materialized views'.
        String referencedMaterializedViewsString = " referenced materialized view" + (referencedMViewNames.size() != 1 ? "s, " : ", ");
        String unreferencedMaterializedViewsString = " unreferenced materialized view" + (unreferencedMViewNames.size() != 1 ? "s" : "");
        String comment = referencedMViewNames.size() + referencedMaterializedViewsString + unreferencedMViewNames.size() + unreferencedMaterializedViewsString;
        comments.add(comment);
        NameValueCommentsTuple tuple = new NameValueCommentsTuple("All materialized views", (oracleInstance.getTablesDirectoryWithinSameInstance() + "/allmviews.html"), comments);
        oracleInstance.addLinkToPage(InstrumentationCategory.TABLE_TYPE_CATEGORY, tuple);
        NameValuePair<String, String> pair = new NameValuePair<String, String>("Materialized Views", comment);
        context.getSummaryPairs().add(pair);
      } catch (IOException ioe) {
        throw new RuntimeException("Unable to create allmviews.html for materialized views", ioe);
      } finally {
        if (outputFileWriter != null) {
          outputFileWriter.flush();
          outputFileWriter.close();
        }
      }
    }

    // Detail pages are written after both index pages; each call opens and closes its own file.
    for (OracleTable table : oracleInstance.getTables()) {
      printPersistedTablePage(context, ocis, oracleInstance, table);
    }

    // Materialized views go through the same page printer as tables, taken from allMViews, so
    // unreferenced views get pages too.
    Iterator<OracleMViewImpl> mViewIterator = allMViews.iterator();
    while (mViewIterator.hasNext()) {
      OraclePersistedTable mView = mViewIterator.next();
      printPersistedTablePage(context, ocis, oracleInstance, mView);
    }

  }

  /**
   * Orders Object[] rows by the BigDecimal in column bdIndex, largest first. Every row must hold a
   * non-null BigDecimal at that index, or the cast or compareTo throws; the raw Comparator type
   * lets Collections.sort accept lists of Object[].
   */
  private static class ObjectArrayBigDecimalDescendingComparator implements Comparator {

    private int bdIndex;

    private ObjectArrayBigDecimalDescendingComparator(int bdIndex) {
      this.bdIndex = bdIndex;
    }

    @Override
    public int compare(Object o1, Object o2) {
      Object[] left = (Object[]) o1;
      Object[] right = (Object[]) o2;

      BigDecimal leftValue = (BigDecimal)left[bdIndex];
      BigDecimal rightValue = (BigDecimal)right[bdIndex];

      // Swapping the operands reverses the natural order, so values 5, 9 and 2 sort as 9, 5, 2.
      return rightValue.compareTo(leftValue);
    }
  }

  /**
   * Writes one page per table or materialized view: the view definition and metadata for views,
   * then anchor links, indexes with the SQLIDs using them, resource usage of the accessing
   * queries, ASH I/O wait events for the table and each index, and AWR and V$ segment statistics.
   * Anchor links are gathered before writing, under the same conditions that decide which tables
   * are printed, so the links match the page.
   */
  private static void printPersistedTablePage(AWRContext context,
                              OracleCommonInstrumentationSupport ocis,
                              OracleInstance oracleInstance,
                              OraclePersistedTable table) throws IOException {
    final String tableName = table.getName();

    // BEGIN setup strings for later use
    final String tableString = table.isTable() ?
        "Table " :
        "Materialized View ";
    final String pageTitle = "Info for " + tableString + tableName;
    // ZipUtil.encodeFileName turns the table name into a file-safe form; the links to table pages
    // elsewhere in this class apply the same encoding to the name, so they reach this file.
    final String encodedFileName = "table" + ZipUtil.encodeFileName(tableName) + ".html";

    // BEGIN accumulate Wait Event information.
    Set<ASHWaitEvent> ioWaitEventsForTable = table.getIOWaitEventsForTable();
    // Index names with ASH I/O wait events drive both the anchor list below and the per-index wait
    // tables further down, so both follow the same set.
    Set<String> indexesWithASHIOWaitEvents = table.getIndexNamesWithASHIOWaitEvents();
    table.getIOWaitEventsForLOBs();

    // BEGIN Object IO information
    List<IOStatisticsBySegment> awrObjectIOForTable = oracleInstance.getAwrTableNameToObjectIOStatistics().get(tableName);
    List<IOStatisticsBySegment> v$ObjectIOForTable = oracleInstance.getV$TableNameToObjectIOStatistics().get(tableName);

    // BEGIN generating page
    final PrintWriter outputFileWriter =
        new PrintWriter(
            new BufferedWriter(FileUtil.getFileWriter(AWRInfoPrinterBase.getFullPathToTablesDirectory(context, oracleInstance) + "/" + encodedFileName)));

    // BEGIN build up table titles and anchors
    final String indexesTableTitle = "Indexes on " + tableString + tableName;
    final String indexesTableAnchor = "indexes";

    final String resourceUsageTableTitle = "Resource Usage of " +
        "Queries Accessing " + tableString + tableName + " Aggregated by SQLID";
    final String resourceUsageTableAnchor = "resourceusage";


    final String ashIOAndEnqueueTableTitle = "I/O and Enqueue Wait Events for " + tableString;
    final String ashIOAndEnqueueTableAnchor = "ioandenquewaiteventsfortable";

    final String awrIOTableTitle = "I/O statistics by segment from AWR";
    final String awrIOTableAnchor = "awrsegment";

    final String v$IOTableTitle = "I/O statistics by segment from V$ tables";
    final String v$IOTableAnchor = "v$segment";

    List<InternalAnchorTextPair> anchorPairs = new ArrayList<InternalAnchorTextPair>();

    anchorPairs.add(new AWRInfoPrinterBase.InternalAnchorTextPair(indexesTableAnchor, indexesTableTitle));
    anchorPairs.add(new AWRInfoPrinterBase.InternalAnchorTextPair(resourceUsageTableAnchor, resourceUsageTableTitle));
    if(ioWaitEventsForTable.size() > 0) {
      anchorPairs.add(new AWRInfoPrinterBase.InternalAnchorTextPair(ashIOAndEnqueueTableAnchor, ashIOAndEnqueueTableTitle));
    }
    // Each index anchor appends the raw index name to a fixed prefix, and its title prefers the
    // index display string when the context has one, the same rule the per-index tables use below.
    for(String indexName : indexesWithASHIOWaitEvents) {
      String indexDesc = context.getIndexNameToDisplayStringMap().get(indexName);
      String tableTitle = "I/O and Enqueue Wait Events for Index " + (indexDesc != null ? indexDesc : indexName);
      String tableAnchor = "ioandenqueuewaiteventsforindex" +  indexName;
      anchorPairs.add(new AWRInfoPrinterBase.InternalAnchorTextPair(tableAnchor, tableTitle));
    }
    if(awrObjectIOForTable != null) {
      anchorPairs.add(new AWRInfoPrinterBase.InternalAnchorTextPair(awrIOTableAnchor, awrIOTableTitle));
    }
    if(v$ObjectIOForTable != null) {
      anchorPairs.add(new AWRInfoPrinterBase.InternalAnchorTextPair(v$IOTableAnchor, v$IOTableTitle));
    }

    // BEGIN actual work
    try {
      // BEGIN standard boilerplate
      printHTMLHeader(outputFileWriter, pageTitle);

      // BEGIN print title on top
      printH3(outputFileWriter, pageTitle);

      // BEGIN metadata for persisted table or mview
      if (!table.isTable()) {
        // isTable() returned false, which marks a materialized view, and the cast relies on such
        // objects being OracleMViewImpl.
        OracleMViewImpl mView = (OracleMViewImpl) table;

        printH3(outputFileWriter, "Materialized View Definition");
        outputFileWriter.println(SQLUtil.prettyPrintSQL(mView.getQuery(), true));
        outputFileWriter.println();

        // A single-row table whose cells follow ORACLE_METADATA_FOR_MVIEWS_MD, from the container
        // name through the compile state.
        List<Object[]> data = new ArrayList<Object[]>();
        data.add(new Object[]{
            mView.getContainerName(),
            mView.getUpdatable(),
            mView.getRewriteEnabled(),
            mView.getRewriteCapability(),
            mView.getRefreshMode(),
            mView.getRefreshMethod(),
            mView.getBuildMethod(),
            mView.getFastRefreshable(),
            mView.getLastRefreshType(),
            mView.getLastRefreshDate(),
            mView.getStateness(),
            mView.getAfterFastRefresh(),
            mView.getCompileState(),
        });
        printHTMLTable(ocis, ORACLE_METADATA_FOR_MVIEWS_MD, outputFileWriter, data, "Metadata for Materialized View", "Metadata for Materialized View", "metadataformview");
      }

      // The anchor links are printed after the view definition and metadata, so on view pages they
      // appear below them.
      printLinksToAnchors(outputFileWriter, anchorPairs);

      // BEGIN indexes for persisted table or mview
      List<Object[]> data = new ArrayList<Object[]>();
      for (OraclePersistedIndex index : table.getIndexes()) {
        String indexName = index.getName();
        String displayName = context.getIndexNameToDisplayStringMap().get(indexName);
        if(displayName != null) {
          // Display strings are cut after their first '.', so 'A.B' shows as 'B'; without a '.',
          // indexOf returns -1, and substring(0) keeps the whole string.
          displayName = displayName.substring(displayName.indexOf('.') + 1);
        } else {
          displayName = indexName;
        }
        data.add(new Object[] {
            displayName,
            index.getAccessingSQLIDs(),
        });
      }
      printHTMLTable(ocis, INDEX_ACCESSING_QUERIES_MD, outputFileWriter, data, indexesTableTitle, indexesTableTitle, indexesTableAnchor);

      // BEGIN Resource Usage information for queries accessing persisted table or mview
      data = new ArrayList<Object[]>();
      // The set covers queries reaching the table or any of its indexes; accessesTable tells
      // whether this query touched the table itself.
      for (OracleQuery oracleQuery : table.getQueriesAccessingTableOrIndexes()) {
        boolean accessesTable = oracleQuery.getAccessedPersistedTables().contains(table);
        Set<OraclePersistedIndex> accessedIndexes = oracleQuery.getAccessedIndexes(table);
        StringBuffer accessedIndexesSB = new StringBuffer();
        // With no accessed indexes the cell gets a non-breaking space so the HTML cell is not left
        // empty.
        if(accessedIndexes.size() == 0) {
          accessedIndexesSB.append("&nbsp;");
        } else {
          boolean first = true;
          for(OraclePersistedIndex oraclePersistedIndex : accessedIndexes) {
            String indexName = oraclePersistedIndex.getName();
            if(!first) {
              accessedIndexesSB.append(", ");
            } else {
              first = false;
            }
            String fullDisplayName = context.getIndexNameToDisplayStringMap().get(indexName);
            // The same shortening as the index table: the text after the first '.' of the display
            // string, or the raw index name when no display string exists.
            accessedIndexesSB.append(fullDisplayName != null ? fullDisplayName.substring(fullDisplayName.indexOf('.') + 1) : indexName);
          }
        }
        // Used without a null check, so every query that reaches a table page is expected to carry
        // AWR resource usage.
        AWRQueryResourceUsage resourceUsage = oracleQuery.getAwrQueryResourceUsage();
        // Cell 8 is getElapsedTimeInSeconds, the column the sort below orders by, largest first;
        // inserting or moving cells before it means changing the comparator index too.
        data.add(new Object[]{
            oracleQuery.getSQLID(),
            accessesTable,
            accessedIndexesSB.toString(),
            resourceUsage.getProfile(),
            resourceUsage.getOutline(),
            oracleQuery.getParsingActionName(),
            oracleQuery.getNonParsingActionNames(),
            resourceUsage.getNumExecutions(),
            resourceUsage.getElapsedTimeInSeconds(),
            resourceUsage.getElapsedTimePerExecutionInMilliseconds(),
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
            oracleQuery.getQueryText(),
        });
      }

      // Sort by elapsed time
      Collections.sort(data, new ObjectArrayBigDecimalDescendingComparator(8));
      // 9 gives time per execution

      printHTMLTable(ocis, ALL_QUERIES_ACCESSING_TABLE_OR_INDEXES_MD, outputFileWriter, data, resourceUsageTableTitle, resourceUsageTableTitle, resourceUsageTableAnchor);

      // BEGIN I/O Wait Events for Queries accessing this Persisted Table
      // i.e., Wait Events with wait class == IO
      if(ioWaitEventsForTable.size() > 0) {
        // Columns: SQLID, one per wait event, SQL text
        DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[ioWaitEventsForTable.size() + 2];
        // md holds the SQLID, one decimal column per I/O wait event in the set's iteration order,
        // then the SQL text, so its length is the event count plus 2; two events give four
        // columns.
        md[0] = SQLID_MD;
        int ctr = 1;
        for(ASHWaitEvent event : ioWaitEventsForTable) {
          // Each event column is shown with display length 20 and marked as one that can be
          // aggregated.
          md[ctr++] = DBMSInstrumentationQueryResultColumnMetadata.decimal(event.getName()).withDisplayLength(20).canBeAggregated().create();
        }
        md[ctr] = SQL_TEXT_MD;

        // These rows come precomputed from the table object and have to follow the same event
        // order as md.
        data = table.getAggregatedDBTimeForQueriesByIOWaitEvents();
        printHTMLTable(ocis, md, outputFileWriter, data, ashIOAndEnqueueTableTitle, ashIOAndEnqueueTableTitle, ashIOAndEnqueueTableAnchor);
      }

      // BEGIN I/O Wait Events for Queries accessing this Persisted Table's Indexes
      // i.e., Wait Events with wait class == IO
      Set<ASHWaitEvent> ioWaitEventsForIndexes = table.getIOWaitEventsForIndexes();
      // Column metadata is built once from the index wait events and reused for every index table,
      // so each index table has a column for every event seen on any of this table's indexes.
      if(ioWaitEventsForIndexes.size() > 0) {
        // Columns: SQLID, one per wait event, SQL text
        DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[ioWaitEventsForIndexes.size() + 2];
        md[0] = SQLID_MD;
        int ctr = 1;
        for(ASHWaitEvent event : ioWaitEventsForIndexes) {
          md[ctr++] = DBMSInstrumentationQueryResultColumnMetadata.decimal(event.getName()).withDisplayLength(20).canBeAggregated().create();
        }
        md[ctr] = SQL_TEXT_MD;

        for(String indexName : indexesWithASHIOWaitEvents) {
          List<SQLIDActionASHIOWaitEvent> ashIOWaitEvents = table.getASHIOWaitEventsForIndex(indexName);

          Map<OracleQuery, Map<ASHWaitEvent, BigDecimal>> aggregatedDBTimeEventsByOracleQuery =
              new HashMap<OracleQuery, Map<ASHWaitEvent, BigDecimal>>();

          for(SQLIDActionASHIOWaitEvent ashIOWaitEvent : ashIOWaitEvents) {
            OracleQuery oracleQuery = ashIOWaitEvent.getOracleQuery();
            // Samples not tied to a known query are dropped from the per-index table.
            if(oracleQuery == null) {
              continue;
            }
            Map<ASHWaitEvent, BigDecimal> aggregatedDBTimeByWaitEvent = aggregatedDBTimeEventsByOracleQuery.get(oracleQuery);
            if(aggregatedDBTimeByWaitEvent == null) {
              // Each new query's map is seeded with zero for every event, so events the query
              // never waited on show 0 instead of null; an event outside ioWaitEventsForIndexes
              // would find no entry, and the add below would throw.
              aggregatedDBTimeByWaitEvent = new HashMap<ASHWaitEvent, BigDecimal>();
              // Initialize to predictable 0
              for(ASHWaitEvent event : ioWaitEventsForIndexes) {
                aggregatedDBTimeByWaitEvent.put(event, BigDecimal.ZERO);
              }
              aggregatedDBTimeEventsByOracleQuery.put(oracleQuery, aggregatedDBTimeByWaitEvent);
            }
            ASHWaitEvent event = ashIOWaitEvent.getEvent();
            // DB time accumulates per (query, event) pair: samples of 0.5 and 1.5 for the same
            // pair give 2.0.
            BigDecimal aggregatedTime = aggregatedDBTimeByWaitEvent.get(event).add(ashIOWaitEvent.getDbTime());
            aggregatedDBTimeByWaitEvent.put(event, aggregatedTime);
          }

          data = new ArrayList<Object[]>();
          // Cells are filled in md's column order by walking the same event set; the HashMap key
          // order means query rows come out in no fixed order.
          for(OracleQuery oracleQuery : aggregatedDBTimeEventsByOracleQuery.keySet()) {
            Map<ASHWaitEvent, BigDecimal> aggregatedDBTimeByWaitEvent = aggregatedDBTimeEventsByOracleQuery.get(oracleQuery);
            Object[] dataRow = new Object[ioWaitEventsForIndexes.size() + 2];
            data.add(dataRow);
            dataRow[0] = oracleQuery.getSQLID();
            ctr = 1;
            for(ASHWaitEvent event : ioWaitEventsForIndexes) {
              dataRow[ctr++] = aggregatedDBTimeByWaitEvent.get(event);
            }
            dataRow[ctr] = oracleQuery.getQueryText();
          }

          String indexDesc = context.getIndexNameToDisplayStringMap().get(indexName);
          String tableTitle = "I/O and Enqueue Wait Events for Index " + (indexDesc != null ? indexDesc : indexName);
          String tableAnchor = "ioandenqueuewaiteventsforindex" +  indexName;
          printHTMLTable(ocis, md, outputFileWriter, data, tableTitle, tableTitle, tableAnchor);
        }
      }

      // BEGIN AWR I/O stats by Object
      if(awrObjectIOForTable != null) {
        printSegmentStatisticsForTable(ocis, outputFileWriter, awrObjectIOForTable, awrIOTableTitle, awrIOTableAnchor);
      }

      // BEGIN V$ I/O stats by Object
      if(v$ObjectIOForTable != null) {
        printSegmentStatisticsForTable(ocis, outputFileWriter, v$ObjectIOForTable, v$IOTableTitle, v$IOTableAnchor);
      }

      // BEGIN closing up at end of page
      outputFileWriter.println("</body>\n" +
                                   "</html>");
    } finally {
      // Flush always.
      outputFileWriter.flush();

      // Always close files
      outputFileWriter.close();
    }
  }

  /**
   * Copies each segment's getObjectArray into a row and prints them under
   * SEGMENT_STATISTICS_FOR_TABLE_MD, so getObjectArray has to produce cells in that column order.
   */
  private static void printSegmentStatisticsForTable(OracleCommonInstrumentationSupport ocis,
                                                     PrintWriter outputFileWriter,
                                                     List<IOStatisticsBySegment> objectIOForTable,
                                                     String tableTitle,
                                                     String anchor) {

    List<Object[]> data = new ArrayList<Object[]>();
    for(IOStatisticsBySegment ioStats : objectIOForTable) {
      data.add(ioStats.getObjectArray());
    }
    printHTMLTable(ocis, SEGMENT_STATISTICS_FOR_TABLE_MD, outputFileWriter, data, tableTitle, tableTitle, anchor);
  }

  /**
   * Writes one page per wait class found in ASH and, after it, one page per wait event of that
   * class, each listing the queries that spent time in it with their ASH wait time, ASH DB time
   * and AWR elapsed time. Pages go into the instance's ASH report directory under file names built
   * from safe names.
   */
  protected static void printIndividualWaitClassAndEventsPages(AWRContext context,
                                          OracleCommonInstrumentationSupport ocis,
                                          OracleInstance oracleInstance) throws IOException {
    // Records every safe name already used for a file; case is ignored, so two names differing
    // only in case count as the same name.
    Set<String> safeNames = new CaseInsensitiveSet();
    // For the page for each wait class.
    for (ASHWaitClass waitClass : oracleInstance.getFoundASHWaitClasses()) {
      // BEGIN wait class
      // Setup file properties and print out Title
      String pageTitle = "Info for Wait Class: " + waitClass.getName();
      String safeName = waitClass.getSafeNameForFile();
      // Checked only when assertions are enabled; wait classes and wait events share one set
      // because their pages share the ASH report directory.
      assert(!safeNames.contains(safeName));
      safeNames.add(safeName);
      String encodedFileName = ZipUtil.encodeFileName(safeName) + ".html";
      PrintWriter outputFileWriter = new PrintWriter(
          new BufferedWriter(FileUtil.getFileWriter(getFullPathToASHReportDirectory(context, oracleInstance) + "/" + encodedFileName)));
      try {

        printHTMLHeader(outputFileWriter, pageTitle);

        printH3(outputFileWriter, pageTitle);

        // If there are any queries for the wait class:
        Collection<OracleQuery> queries = oracleInstance.getQueriesForWaitClass(waitClass);
        // Without queries the page holds only its header and title.
        if (queries.size() > 0) {
          DBMSInstrumentationQueryResultColumnMetadata[] md = {
              SQLID_MD,
              TOTAL_WAIT_CLASS_TIME_FROM_ASH_MD,
              ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
              TOTAL_ELAPSED_TIME_FROM_AWR_MD,
              SQL_TEXT_MD,
          };
          List<Object[]> data = new ArrayList<Object[]>();

          for (OracleQuery oracleQuery : queries) {
            // Five cells in the order of md: SQLID, time for this wait class, total ASH DB time,
            // AWR elapsed time and SQL text.
            Object[] dataRow = new Object[5];
            data.add(dataRow);
            dataRow[0] = oracleQuery.getSQLID();
            dataRow[1] = oracleQuery.getDBTime(waitClass);
            dataRow[2] = oracleQuery.getDBTime();
            AWRQueryResourceUsage ru = oracleQuery.getAwrQueryResourceUsage();
            // Queries without AWR resource usage show zero elapsed time instead of null.
            dataRow[3] = (ru != null) ? ru.getElapsedTimeInSeconds() : BigDecimal.ZERO;
            dataRow[4] = oracleQuery.getQueryText();
          }

          String tableTitle = "Time Spent by Query for Wait Class";
          String tableAnchor = "queries";

          printHTMLTable(ocis, md, outputFileWriter, data, tableTitle, tableTitle, tableAnchor);
        }
      } finally {
        // Flush always.
        outputFileWriter.flush();

        // Always close file
        outputFileWriter.close();
      }

      for (ASHWaitEvent waitEvent : waitClass.getFoundASHWaitEvents()) {
        // BEGIN wait event
        // Setup file properties and print out Title
        pageTitle = "Info for Wait Event: " + waitEvent.getName();
        safeName = waitEvent.getSafeNameForFile();
        assert(!safeNames.contains(safeName));
        safeNames.add(safeName);
        encodedFileName = ZipUtil.encodeFileName(safeName) + ".html";
        outputFileWriter = new PrintWriter(
            new BufferedWriter(FileUtil.getFileWriter(getFullPathToASHReportDirectory(context, oracleInstance) + "/" + encodedFileName)));
        try {

          printHTMLHeader(outputFileWriter, pageTitle);
          printH3(outputFileWriter, pageTitle);

          Collection<OracleQuery> queries = oracleInstance.getQueriesForWaitEvent(waitEvent);
          if (queries.size() > 0) {
            DBMSInstrumentationQueryResultColumnMetadata[] md = {
                SQLID_MD,
                TOTAL_WAIT_EVENT_TIME_FROM_ASH_MD,
                ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
                TOTAL_ELAPSED_TIME_FROM_AWR_MD,
                SQL_TEXT_MD,
            };

            List<Object[]> data = new ArrayList<Object[]>();
            for (OracleQuery oracleQuery : queries) {
              Object[] dataRow = new Object[5];
              data.add(dataRow);
              dataRow[0] = oracleQuery.getSQLID();
              dataRow[1] = oracleQuery.getDBTime(waitEvent);
              dataRow[2] = oracleQuery.getDBTime();
              AWRQueryResourceUsage ru = oracleQuery.getAwrQueryResourceUsage();
              dataRow[3] = (ru != null) ? ru.getElapsedTimeInSeconds() : BigDecimal.ZERO;
              dataRow[4] = oracleQuery.getQueryText();
            }

            String tableTitle = "Time Spent by Query for Wait Event";
            String tableAnchor = "queries";

            printHTMLTable(ocis, md, outputFileWriter, data, tableTitle, tableTitle, tableAnchor);
          }
        } finally {
          // Flush always.
          outputFileWriter.flush();

          // Always close file
          outputFileWriter.close();
        }
      }
    }
  }

  /**
   * Writes the ASH summary page with eight tables and four graph pages for queries, actions, wait
   * classes and events, each starting with a graph of summed counts over time and followed by
   * per-item graphs. All graphs share the time axis from minDate to maxDate over every sample time
   * and are drawn with the instance CPU count; numQueriesToGraph limits the per-query graphs.
   */
  protected static void printWaitEventSummary(final OracleCommonInstrumentationSupport ocis,
                                              final AWRContext context,
                                              final OracleInstance oracleInstance,
                                              final int numQueriesToGraph) throws IOException {
    PrintWriter htmlFileWriter = null;
    final String waitEventTimeAggregatedAcrossAllDimensionsTitle = "Wait Time for Wait Events Aggregated Across All Dimensions";
    final String waitEventTimeAggregatedAcrossAllDimensionsAnchor = "waiteventsaggregatedacrossalldimensions";
    final String waitClassTimeAggregatedAcrossAllDimensionsTitle = "Wait Time for Wait Classes Aggregated Across All Dimensions";
    final String waitClassTimeAggregatedAcrossAllDimensionsAnchor = "waitclassesaggregatedacrossalldimensions";
    final String sqlidSampleTimeTableTitle = "Wait Events Aggregated By SQLID And Sample Time";
    final String sqlidSampleTimeAnchor = "waiteventsaggregatedbysqlidandsampletime";
    final String actionSampleTimeTableTitle = "Wait Events Aggregated By Action And Sample Time";
    final String actionSampleTimeAnchor = "waiteventsaggregatedbyactionandsampletime";
    final String waitClassSampleTimeTableTitle = "Wait Events Aggregated By Wait Class And Sample Time";
    final String waitClassSampleTimeAnchor = "waiteventsaggregatedbywaitclassandsampletime";
    final String eventWaitClassSampleTimeTableTitle = "Wait Events Aggregated By Event, Wait Class And Sample Time";
    final String eventWaitClassSampleTimeAnchor = "waiteventsaggregatedbyeventwaitclassandsampletime";
    final String sqlidEventSampleTimeTableTitle = "Wait Events Aggregated By SQLID, Event And Sample Time";
    final String sqlidEventSampleTimeAnchor = "waiteventsaggregatedbysqlideventandsampletime";
    final String sqlidActionEventSampleTimeTableTitle = "Wait Events Aggregated By SQLID, Action, Event And Sample Time";
    final String sqlidActionEventSampleTimeAnchor = "waiteventsaggregatedbysqlidactioneventandsampletime";

    // The anchors are listed in the order the tables are printed below.
    final List<InternalAnchorTextPair> anchorPairs = new ArrayList<InternalAnchorTextPair>();
    anchorPairs.add(new InternalAnchorTextPair(waitEventTimeAggregatedAcrossAllDimensionsAnchor, waitEventTimeAggregatedAcrossAllDimensionsTitle));
    anchorPairs.add(new InternalAnchorTextPair(waitClassTimeAggregatedAcrossAllDimensionsAnchor, waitClassTimeAggregatedAcrossAllDimensionsTitle));
    anchorPairs.add(new InternalAnchorTextPair(sqlidSampleTimeAnchor, sqlidSampleTimeTableTitle));
    anchorPairs.add(new InternalAnchorTextPair(actionSampleTimeAnchor, actionSampleTimeTableTitle));
    anchorPairs.add(new InternalAnchorTextPair(waitClassSampleTimeAnchor, waitClassSampleTimeTableTitle));
    anchorPairs.add(new InternalAnchorTextPair(eventWaitClassSampleTimeAnchor, eventWaitClassSampleTimeTableTitle));
    anchorPairs.add(new InternalAnchorTextPair(sqlidEventSampleTimeAnchor, sqlidEventSampleTimeTableTitle));
    anchorPairs.add(new InternalAnchorTextPair(sqlidActionEventSampleTimeAnchor, sqlidActionEventSampleTimeTableTitle));

    final String pageTitle = "ASH Wait Event Summary Information";
    final String allActionGraphsPageTitle = "All Action Wait Event Graphs";
    final String allActionGraphsFileName = "all_action_graphs.html";
    final String allEventGraphsPageTitle = "All Wait Event Graphs";
    final String allEventGraphsFileName = "all_event_graphs.html";
    final String allQueryGraphsPageTitle = "All Query Wait Event Graphs";
    final String allQueryGraphsFileName = "all_query_graphs.html";
    final String allWaitClassGraphsPageTitle = "All Wait Class Graphs";
    final String allWaitClassGraphsFileName = "all_wait_class_graphs.html";

    // Sample times from the finest aggregation define the shared time axis; the TreeSet sorts them
    // and drops repeats.
    final TreeSet<Date> allTimestamps = new TreeSet<Date>();
    for (final AggregatedASHEventBySQLIDActionEventAndTime aggregate : oracleInstance.getAshEventsAggregatedBySQLIDActionEventAndTime()) {
      allTimestamps.add(aggregate.getSampleTime());
    }
    // first() and last() need at least one aggregate; with none, TreeSet throws
    // NoSuchElementException before any file is opened.
    final Date minDate = allTimestamps.first();
    final Date maxDate = allTimestamps.last();
    final int numCPUs = oracleInstance.getCPUCount();

    try {
      htmlFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(getFullPathToASHReportDirectory(context, oracleInstance) + "/index.html")));

      printHTMLHeader(htmlFileWriter, pageTitle);

      printH3(htmlFileWriter, pageTitle);

      printLinksToAnchors(htmlFileWriter, anchorPairs);

      List<Object[]> data = new ArrayList<Object[]>();
      // Each wait event's total is the sum of getDBTime(event) over the queries that waited on it.
      for (final ASHWaitEvent waitEvent : oracleInstance.getFoundASHWaitEvents()) {
        BigDecimal waitEventTime = BigDecimal.ZERO;
        for (final OracleQuery query : oracleInstance.getQueriesForWaitEvent(waitEvent)) {
          final BigDecimal dbTime = query.getDBTime(waitEvent);
          waitEventTime = waitEventTime.add(dbTime);
        }
        data.add(new Object[]{
                waitEvent.getName(),
                waitEvent.getWaitClass().getName(),
                waitEventTime
        });
      }
      DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[3];
      md[0] = WAIT_EVENT_MD;
      md[1] = WAIT_CLASS_MD;
      md[2] = TOTAL_WAIT_EVENT_TIME_FROM_ASH_MD;
      // Sorted by the total in column 2, largest first.
      Collections.sort(data, new ObjectArrayBigDecimalDescendingComparator(2));
      printHTMLTable(ocis, md, htmlFileWriter, data, waitEventTimeAggregatedAcrossAllDimensionsTitle, waitEventTimeAggregatedAcrossAllDimensionsTitle, waitEventTimeAggregatedAcrossAllDimensionsAnchor);

      data = new ArrayList<Object[]>();
      for (final ASHWaitClass waitClass : oracleInstance.getFoundASHWaitClasses()) {
        BigDecimal waitClassTime = BigDecimal.ZERO;
        for (final OracleQuery query : oracleInstance.getQueriesForWaitClass(waitClass)) {
          final BigDecimal dbTime = query.getDBTime(waitClass);
          waitClassTime = waitClassTime.add(dbTime);
        }
        data.add(new Object[]{
                waitClass.getName(),
                waitClassTime
        });
      }
      md = new DBMSInstrumentationQueryResultColumnMetadata[2];
      md[0] = WAIT_CLASS_MD;
      md[1] = TOTAL_WAIT_EVENT_TIME_FROM_ASH_MD;
      Collections.sort(data, new ObjectArrayBigDecimalDescendingComparator(1));
      printHTMLTable(ocis, md, htmlFileWriter, data, waitClassTimeAggregatedAcrossAllDimensionsTitle, waitClassTimeAggregatedAcrossAllDimensionsTitle, waitClassTimeAggregatedAcrossAllDimensionsAnchor);

      data = new ArrayList<Object[]>();
      // Per query, a TreeMap from sample time to count feeds that query's graph, while
      // timestampsToSums adds the counts of all queries per sample time, e.g. counts 2 and 3 at
      // the same time sum to 5.
      final Map<OracleQuery, Map<Date, BigDecimal>> foundQueries = new HashMap<OracleQuery, Map<Date, BigDecimal>>();
      Map<Date, BigDecimal> timestampsToValues;
      Map<Date, BigDecimal> timestampsToSums = new TreeMap<Date, BigDecimal>();
      for (final AggregatedASHEventBySQLIDAndTime aggregate : oracleInstance.getAshEventsAggregatedBySQLIDAndTime()) {
        final OracleQuery oracleQuery = aggregate.getOracleQuery();
        // Aggregates without a resolved query still get a table row below but are left out of the
        // graphs and the sums.
        if (oracleQuery != null) {
          timestampsToValues = foundQueries.get(oracleQuery);
          if (timestampsToValues == null) {
            timestampsToValues = new TreeMap<Date, BigDecimal>();
            foundQueries.put(oracleQuery, timestampsToValues);
          }
          timestampsToValues.put(aggregate.getSampleTime(), aggregate.getCount());
          BigDecimal sum = timestampsToSums.get(aggregate.getSampleTime());
          if (sum == null) {
            sum = BigDecimal.ZERO;
          }
          sum = sum.add(aggregate.getCount());
          timestampsToSums.put(aggregate.getSampleTime(), sum);
        }
        data.add(new Object[]{
                aggregate.getSQLID(),
                aggregate.getSampleTime(),
                aggregate.getCount(),
                aggregate.getSQLText()
        });
      }
      printHTMLTable(ocis, SQLID_SAMPLE_TIME_ASH_MD, htmlFileWriter, data, sqlidSampleTimeTableTitle, sqlidSampleTimeTableTitle, sqlidSampleTimeAnchor);

      // The graph pages and their images live in the instance's ASH report directory, so
      // ImagePrinter can refer to the images by bare file name.
      TDirectory destination = new TDirectory(new PhysicalFileSystem(), TPath.parse(getFullPathToASHReportDirectory(context, oracleInstance)));
      HTMLPagePrinter graphsPage = new HTMLPagePrinter(allQueryGraphsPageTitle, allQueryGraphsFileName, destination);

      String fileName = getFullPathToASHReportDirectory(context, oracleInstance) + "/" + "allQueries" + ".png";
      String graphTitle = "Active instances of queries from module " + oracleInstance.getOurModule().getName();
      // The first graph on the query page shows the summed counts of all queries.
      AWRInfoGrapher.createActiveIntancesGraph(fileName, "All queries", timestampsToSums,
              graphTitle, minDate, maxDate, allTimestamps, numCPUs);

      graphsPage.addChild(new ImagePrinter("allQueries.png", "All queries"));
      graphsPage.addChild(new HTMLContentPrinter("").withBreak());

      // Queries are graphed in order of their ASH DB time, largest first.
      final List<OracleQuery> queriesToGraph = new ArrayList<OracleQuery>(foundQueries.keySet());
      Collections.sort(queriesToGraph, new Comparator() {
        @Override
        public int compare(final Object o1, final Object o2) {
          final OracleQuery query1 = (OracleQuery) o1;
          final OracleQuery query2 = (OracleQuery) o2;
          return query2.getDBTime().compareTo(query1.getDBTime());
        }
      });
      for (int i = 0; i < queriesToGraph.size(); i++) {
        final OracleQuery oracleQuery = queriesToGraph.get(i);

        fileName = getFullPathToASHReportDirectory(context, oracleInstance) + "/query" + oracleQuery.getSQLID() + ".png";
        graphTitle = "Active instances of query " + oracleQuery.getSQLID();
        final String elementTitle = "Query " + oracleQuery.getSQLID();
        AWRInfoGrapher.createActiveIntancesGraph(fileName, elementTitle, foundQueries.get(oracleQuery),
                graphTitle, minDate, maxDate, allTimestamps, numCPUs);

        graphsPage.addChild(new ImagePrinter("query" + oracleQuery.getSQLID() + ".png", elementTitle));
        graphsPage.addChild(new HTMLContentPrinter("").withBreak());

        // The check runs after a graph has been added, so indexes 0 through numQueriesToGraph are
        // drawn; a limit of 10 gives at most 11 query graphs.
        if (i >= numQueriesToGraph) {
          break;
        }
      }
      // print writes the page with every child added so far; the variable is then reused for the
      // next page.
      graphsPage.print();

      data = new ArrayList<Object[]>();
      // Reset so the action graph sums only action counts.
      timestampsToSums = new TreeMap<Date, BigDecimal>();
      final Map<OracleAction, Map<Date, BigDecimal>> foundActions = new HashMap<OracleAction, Map<Date, BigDecimal>>();
      for (final AggregatedASHEventByActionAndTime aggregate : oracleInstance.getAllAshEventsAggregatedByActionAndTime()) {
        final OracleAction oracleAction = aggregate.getAction();
        if (oracleAction != null) {
          timestampsToValues = foundActions.get(oracleAction);
          if (timestampsToValues == null) {
            timestampsToValues = new TreeMap<Date, BigDecimal>();
            foundActions.put(oracleAction, timestampsToValues);
          }
          timestampsToValues.put(aggregate.getSampleTime(), aggregate.getCount());
          BigDecimal sum = timestampsToSums.get(aggregate.getSampleTime());
          if (sum == null) {
            sum = BigDecimal.ZERO;
          }
          sum = sum.add(aggregate.getCount());
          timestampsToSums.put(aggregate.getSampleTime(), sum);
        }
        data.add(new Object[]{
                aggregate.getActionName(),
                aggregate.getSampleTime(),
                aggregate.getCount()
        });
      }
      printHTMLTable(ocis, ACTION_SAMPLE_TIME_ASH_MD, htmlFileWriter, data, actionSampleTimeTableTitle, actionSampleTimeTableTitle, actionSampleTimeAnchor);

      graphsPage = new HTMLPagePrinter(allActionGraphsPageTitle, allActionGraphsFileName, destination);

      fileName = getFullPathToASHReportDirectory(context, oracleInstance) + "/" + "allActions" + ".png";
      graphTitle = "Active instances of actions from module " + oracleInstance.getOurModule().getName();
      AWRInfoGrapher.createActiveIntancesGraph(fileName, "All actions", timestampsToSums,
              graphTitle, minDate, maxDate, allTimestamps, numCPUs);

      graphsPage.addChild(new ImagePrinter("allActions.png", "All actions"));
      graphsPage.addChild(new HTMLContentPrinter("").withBreak());

      final List<OracleAction> actionsToGraph = new ArrayList<OracleAction>(foundActions.keySet());
      final OracleModule ourModule = oracleInstance.getOurModule();
      // Actions are sorted by their DB time within this instance's module, largest first; unlike
      // queries, every action is graphed.
      Collections.sort(actionsToGraph, new Comparator() {
        @Override
        public int compare(final Object o1, final Object o2) {
          final OracleAction action1 = (OracleAction) o1;
          final OracleAction action2 = (OracleAction) o2;
          return action2.getDBTimeForModule(ourModule).compareTo(action1.getDBTimeForModule(ourModule));
        }
      });
      for (final OracleAction oracleAction : actionsToGraph) {
        fileName = getFullPathToASHReportDirectory(context, oracleInstance) + "/action" + oracleAction.getSafeNameForFile() + ".png";
        graphTitle = "Active instances of action " + oracleAction.getName();
        AWRInfoGrapher.createActiveIntancesGraph(fileName, "Action " + oracleAction.getName(), foundActions.get(oracleAction),
                graphTitle, minDate, maxDate, allTimestamps, numCPUs);

        final String elementTitle = "Action " + oracleAction.getName();
        graphsPage.addChild(new ImagePrinter("action" + oracleAction.getSafeNameForFile() + ".png", elementTitle));
        graphsPage.addChild(new HTMLContentPrinter("").withBreak());
      }
      graphsPage.print();

      data = new ArrayList<Object[]>();
      timestampsToSums = new TreeMap<Date, BigDecimal>();
      final Map<ASHWaitClass, Map<Date, BigDecimal>> foundWaitClasses = new HashMap<ASHWaitClass, Map<Date, BigDecimal>>();
      for (final AggregatedASHEventByWaitClassAndTime aggregate : oracleInstance.getAshEventsAggregatedByWaitClassAndTime()) {
        final ASHWaitClass waitClass = aggregate.getWaitClass();
        // Wait classes are not checked for null here, so every aggregate of this kind is expected
        // to carry one.
        timestampsToValues = foundWaitClasses.get(waitClass);
        if (timestampsToValues == null) {
          timestampsToValues = new TreeMap<Date, BigDecimal>();
          foundWaitClasses.put(waitClass, timestampsToValues);
        }
        timestampsToValues.put(aggregate.getSampleTime(), aggregate.getCount());
        BigDecimal sum = timestampsToSums.get(aggregate.getSampleTime());
        if (sum == null) {
          sum = BigDecimal.ZERO;
        }
        sum = sum.add(aggregate.getCount());
        timestampsToSums.put(aggregate.getSampleTime(), sum);
        data.add(new Object[]{
                waitClass.getName(),
                aggregate.getSampleTime(),
                aggregate.getCount()
        });
      }
      printHTMLTable(ocis, WAIT_CLASS_SAMPLE_TIME_ASH_MD, htmlFileWriter, data, waitClassSampleTimeTableTitle, waitClassSampleTimeTableTitle, waitClassSampleTimeAnchor);

      for (final ASHWaitClass waitClass : foundWaitClasses.keySet()) {
        fileName = getFullPathToASHReportDirectory(context, oracleInstance) + "/waitclass" + waitClass.getSafeNameForFile() + ".png";
        graphTitle = "Active instances of wait class " + waitClass.getName();
        AWRInfoGrapher.createActiveIntancesGraph(fileName, "Wait class " + waitClass.getName(), foundWaitClasses.get(waitClass),
                graphTitle, minDate, maxDate, allTimestamps, numCPUs);
      }

      graphsPage = new HTMLPagePrinter(allWaitClassGraphsPageTitle, allWaitClassGraphsFileName, destination);

      fileName = getFullPathToASHReportDirectory(context, oracleInstance) + "/" + "allWaitClasses" + ".png";
      graphTitle = "Active instances of wait classes from module " + oracleInstance.getOurModule().getName();
      AWRInfoGrapher.createActiveIntancesGraph(fileName, "All wait classes", timestampsToSums,
              graphTitle, minDate, maxDate, allTimestamps, numCPUs);
      graphsPage.addChild(new ImagePrinter("allWaitClasses.png", "All wait classes"));
      graphsPage.addChild(new HTMLContentPrinter("").withBreak());

      // Each wait class becomes one series of the stacked graph, built from its per-time counts.
      List<GraphElement> graphElements = new ArrayList<GraphElement>();
      for (final ASHWaitClass waitClass : foundWaitClasses.keySet()) {
        final Map<Date, BigDecimal> tsToSums = foundWaitClasses.get(waitClass);
        final GraphElement graphElement = new GraphElement(waitClass.getName(), tsToSums);
        graphElements.add(graphElement);
      }

      fileName = getFullPathToASHReportDirectory(context, oracleInstance) + "/" + "allStackedWaitClasses" + ".png";
      graphTitle = "Stacked active instances of wait classes from module " + oracleInstance.getOurModule().getName();
      // The stacked graph takes the axis bounds as millisecond times and the sample times as an
      // array, rather than the Date arguments of createActiveIntancesGraph.
      AWRInfoGrapher.plotUsageGraphToFile(minDate.getTime(), maxDate.getTime(), allTimestamps.toArray(new Date[0]),
              graphElements, fileName, graphTitle, numCPUs);
      graphsPage.addChild(new ImagePrinter("allStackedWaitClasses.png", "Stacked active instances of wait classes from module " + oracleInstance.getOurModule().getName()));
      graphsPage.addChild(new HTMLContentPrinter("").withBreak());

      List<ASHWaitClass> waitClassesToGraph = new ArrayList<ASHWaitClass>(foundWaitClasses.keySet());
      Collections.sort(waitClassesToGraph, new Comparator() {
        @Override
        public int compare(final Object o1, final Object o2) {
          final ASHWaitClass waitClass1 = (ASHWaitClass) o1;
          final ASHWaitClass waitClass2 = (ASHWaitClass) o2;
          // Sorted by each wait class's own DB time, largest first.
          return waitClass2.getDbTime().compareTo(waitClass1.getDbTime());
        }
      });
      for (final ASHWaitClass waitClass : waitClassesToGraph) {
        fileName = getFullPathToASHReportDirectory(context, oracleInstance) + "/waitclass" + waitClass.getSafeNameForFile() + ".png";
        graphTitle = "Instances of wait class " + waitClass.getName();
        AWRInfoGrapher.createActiveIntancesGraph(fileName, "Wait class " + waitClass.getName(), foundWaitClasses.get(waitClass),
                graphTitle, minDate, maxDate, allTimestamps, numCPUs);

        final String elementTitle = "Wait class " + waitClass.getName();
        graphsPage.addChild(new ImagePrinter("waitclass" + waitClass.getSafeNameForFile() + ".png", elementTitle));
        graphsPage.addChild(new HTMLContentPrinter("").withBreak());
      }
      graphsPage.print();

      data = new ArrayList<Object[]>();
      timestampsToSums = new TreeMap<Date, BigDecimal>();
      final Map<ASHWaitEvent, Map<Date, BigDecimal>> foundEvents = new HashMap<ASHWaitEvent, Map<Date, BigDecimal>>();
      for (final AggregatedASHEventByEventWaitClassAndTime aggregate : oracleInstance.getAshEventsAggregatedByEventWaitClassAndTime()) {
        final ASHWaitEvent event = aggregate.getEvent();
        // Aggregates without an event still produce a row with null name and class cells but are
        // left out of the graphs and sums.
        if (event != null) {
          timestampsToValues = foundEvents.get(event);
          if (timestampsToValues == null) {
            timestampsToValues = new TreeMap<Date, BigDecimal>();
            foundEvents.put(event, timestampsToValues);
          }
          timestampsToValues.put(aggregate.getSampleTime(), aggregate.getCount());
          BigDecimal sum = timestampsToSums.get(aggregate.getSampleTime());
          if (sum == null) {
            sum = BigDecimal.ZERO;
          }
          sum = sum.add(aggregate.getCount());
          timestampsToSums.put(aggregate.getSampleTime(), sum);
        }
        data.add(new Object[]{
                event != null ? event.getName() : null,
                event != null ? event.getWaitClass().getName() : null,
                aggregate.getSampleTime(),
                aggregate.getCount()
        });
      }
      printHTMLTable(ocis, EVENT_WAIT_CLASS_SAMPLE_TIME_ASH_MD, htmlFileWriter, data, eventWaitClassSampleTimeTableTitle, eventWaitClassSampleTimeTableTitle, eventWaitClassSampleTimeAnchor);

      graphsPage = new HTMLPagePrinter(allEventGraphsPageTitle, allEventGraphsFileName, destination);

      fileName = getFullPathToASHReportDirectory(context, oracleInstance) + "/" + "allEvents" + ".png";
      graphTitle = "Instances of wait events from module " + oracleInstance.getOurModule().getName();
      AWRInfoGrapher.createActiveIntancesGraph(fileName, "All events", timestampsToSums,
              graphTitle, minDate, maxDate, allTimestamps, numCPUs);
      graphsPage.addChild(new ImagePrinter("allEvents.png", "All events"));
      graphsPage.addChild(new HTMLContentPrinter("").withBreak());

      final List<ASHWaitEvent> eventsToGraph  = new ArrayList<ASHWaitEvent>(foundEvents.keySet());
      Collections.sort(eventsToGraph, new Comparator() {
        @Override
        public int compare(final Object o1, final Object o2) {
          final ASHWaitEvent event1 = (ASHWaitEvent) o1;
          final ASHWaitEvent event2 = (ASHWaitEvent) o2;
          return event2.getDbTime().compareTo(event1.getDbTime());
        }
      });
      for (final ASHWaitEvent event : eventsToGraph) {
        fileName = getFullPathToASHReportDirectory(context, oracleInstance) + "/event" + event.getSafeNameForFile() + ".png";
        graphTitle = "Instances of wait event " + event.getName();
        AWRInfoGrapher.createActiveIntancesGraph(fileName, "Event " + event.getName(), foundEvents.get(event),
                graphTitle, minDate, maxDate, allTimestamps, numCPUs);
        final String elementTitle = "Event " + event.getName();
        graphsPage.addChild(new ImagePrinter("event" + event.getSafeNameForFile() + ".png", elementTitle));
        graphsPage.addChild(new HTMLContentPrinter("").withBreak());
      }
      graphsPage.print();

      data = new ArrayList<Object[]>();
      for (final AggregatedASHEventByEventSQLIDAndTime aggregate : oracleInstance.getAshEventsAggregatedByEventSQLIDAndTime()) {
        // getEvent() is dereferenced without a check, so every aggregate of this kind must carry
        // an event.
        data.add(new Object[]{
                aggregate.getSQLID(),
                aggregate.getEvent().getName(),
                aggregate.getSampleTime(),
                aggregate.getCount(),
                aggregate.getSQLText()
        });
      }
      printHTMLTable(ocis, SQLID_EVENT_SAMPLE_TIME_ASH_MD, htmlFileWriter, data, sqlidEventSampleTimeTableTitle, sqlidEventSampleTimeTableTitle, sqlidEventSampleTimeAnchor);

      data = new ArrayList<Object[]>();
      for (final AggregatedASHEventBySQLIDActionEventAndTime aggregate : oracleInstance.getAshEventsAggregatedBySQLIDActionEventAndTime()) {
        data.add(new Object[]{
                aggregate.getSQLID(),
                aggregate.getActionName(),
                aggregate.getEvent().getName(),
                aggregate.getSampleTime(),
                aggregate.getCount(),
                aggregate.getSQLText()
        });
      }
      printHTMLTable(ocis, SQLID_ACTION_EVENT_SAMPLE_TIME_ASH_MD, htmlFileWriter, data, sqlidActionEventSampleTimeTableTitle, sqlidActionEventSampleTimeTableTitle, sqlidActionEventSampleTimeAnchor);

      // One empty comment list is shared by all five links, which therefore show no ' - [...]'
      // suffix on the index page.
      final List<String> comments = new ArrayList<String>();
      NameValueCommentsTuple tuple = new NameValueCommentsTuple(
          pageTitle,
          oracleInstance.getAshReportDirectoryWithinSameInstance() + "/index.html",
          comments
      );
      // The summary page and the four graph pages are all registered in the instance's ASH wait
      // event category.
      oracleInstance.addLinkToPage(InstrumentationCategory.ASH_WAIT_EVENT_CATEGORY, tuple);

      tuple = new NameValueCommentsTuple(
          allQueryGraphsPageTitle,
          oracleInstance.getAshReportDirectoryWithinSameInstance() + "/" + allQueryGraphsFileName,
          comments
      );
      oracleInstance.addLinkToPage(InstrumentationCategory.ASH_WAIT_EVENT_CATEGORY, tuple);

      tuple = new NameValueCommentsTuple(
          allActionGraphsPageTitle,
          oracleInstance.getAshReportDirectoryWithinSameInstance() + "/" + allActionGraphsFileName,
          comments
      );
      oracleInstance.addLinkToPage(InstrumentationCategory.ASH_WAIT_EVENT_CATEGORY, tuple);

      tuple = new NameValueCommentsTuple(
          allEventGraphsPageTitle,
          oracleInstance.getAshReportDirectoryWithinSameInstance() + "/" + allEventGraphsFileName,
          comments
      );
      oracleInstance.addLinkToPage(InstrumentationCategory.ASH_WAIT_EVENT_CATEGORY, tuple);

      tuple = new NameValueCommentsTuple(
          allWaitClassGraphsPageTitle,
          oracleInstance.getAshReportDirectoryWithinSameInstance() + "/" + allWaitClassGraphsFileName,
          comments
      );
      oracleInstance.addLinkToPage(InstrumentationCategory.ASH_WAIT_EVENT_CATEGORY, tuple);

    } catch (final IOException ioe) {
      throw new RuntimeException("Unable to create index.html for wait event summary", ioe);
    } finally {
      if (htmlFileWriter != null) {
        htmlFileWriter.flush();
        htmlFileWriter.close();
      }
    }
  }

  /**
   * Writes a two-column table of the build's Version properties followed by the application and
   * platform schema versions read from the database, and links it from the instance's summary
   * category.
   */
  protected static void printVersionInformation(
          OracleCommonInstrumentationSupport ocis, AWRContext context, IntervalBasedOracleCluster oracleCluster,
          IntervalBasedOracleInstance oracleInstance) throws IOException {
    Object[] keys = Version.getPropertyKeys();
    List<Pair> pairs = new ArrayList<Pair>();
    for (Object key : keys) {
      // Keys and values are cast to String, so every Version property has to be a string.
      String keyString = (String) key;
      String value = (String) Version.getPropertyValue(keyString);
      Pair p = new Pair(keyString, value);
      pairs.add(p);
    }

    // Reads the schema version through DatabaseDependencies.getDatabase(), so this printer queries
    // the database while the report is being written.
    SchemaVersion schemaVersion = SchemaVersion.readFromDatabase(DatabaseDependencies.getDatabase());

    pairs.add(new Pair("Application Schema Version", schemaVersion.getDatamodelVersion().toString()));
    pairs.add(new Pair("Platform Schema Version", schemaVersion.getPlatformDatamodelVersion().toString()));

    PrintWriter outputFileWriter = null;
    try {
      outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(
              context.getTargetDirectory() + File.separator +
                      oracleInstance.getVersionInfoDirectory() + "/index.html")));
      printHTMLHeader(outputFileWriter, "Version Information");
      String tableTitle = "Version Information";
      String anchor = "versioninformation";
      List<Object[]> data = new ArrayList<>();
      for (Pair pair : pairs) {
        // Each pair's first and second parts fill the name and value columns of
        // VERSION_INFORMATION_MD.
        data.add(new Object[]{pair.getFirst(), pair.getSecond()});
      }
      printHTMLTable(ocis, VERSION_INFORMATION_MD, outputFileWriter, data, tableTitle, tableTitle, anchor);
      final NameValuePair<String, String> tuple = new NameValuePair<String, String>("Version information",
              oracleInstance.getVersionInfoDirectoryWithinSameInstance() + "/index.html");
      oracleInstance.addLinkToPage(InstrumentationCategory.SUMMARY_INFO_CATEGORY, tuple);
    } catch (IOException ioe) {
      throw new RuntimeException("Unable to create index.html for version information", ioe);
    } finally {
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }

  /**
   * Appends the interval's begin and end times and snapshot IDs to the context's summary pairs,
   * then writes every pair as a table. The page therefore shows the pairs added by printers that
   * ran earlier, followed by these four, and misses any pairs added later.
   */
  protected static void printSummaryInformation(OracleCommonInstrumentationSupport ocis, AWRContext context,
                                                IntervalBasedOracleCluster oracleCluster,
                                                IntervalBasedOracleInstance oracleInstance) throws IOException {
    // Times come from the instance and snapshot IDs from the cluster.
    NameValuePair<String, String> pair = new NameValuePair<String, String>(
            "Begin time", oracleInstance.getBeginIntervalTime().toString());
    context.getSummaryPairs().add(pair);
    pair = new NameValuePair<String, String>(
            "End time", oracleInstance.getEndIntervalTime().toString());
    context.getSummaryPairs().add(pair);
    pair = new NameValuePair<String, String>("Begin snapshot", Integer.toString(oracleCluster.getBeginSnapID()));
    context.getSummaryPairs().add(pair);
    pair = new NameValuePair<String, String>("End snapshot", Integer.toString(oracleCluster.getEndSnapID()));
    context.getSummaryPairs().add(pair);

    PrintWriter outputFileWriter = null;
    try {
      outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(
              context.getTargetDirectory() + File.separator +
                      oracleInstance.getSummaryInfoDirectory() + "/index.html")));
      printHTMLHeader(outputFileWriter, "Summary Information");
      String tableTitle = "Summary Information";
      String anchor = "summaryinformation";
      List<NameValuePair> pairs = context.getSummaryPairs();
      List<Object[]> data = new ArrayList<>();
      for (NameValuePair pair1 : pairs) {
        // The raw NameValuePair is cast to String types; the pairs added in this class all hold
        // String names and values.
        pair = (NameValuePair<String, String>) pair1;
        data.add(new Object[]{pair.getName(), pair.getValue()});
      }
      printHTMLTable(ocis, SUMMARY_INFORMATION_MD, outputFileWriter, data, tableTitle, tableTitle, anchor);
      final NameValuePair<String, String> tuple = new NameValuePair<String, String>("Summary information",
              oracleInstance.getSummaryInfoDirectoryWithinSameInstance() + "/index.html");
      oracleInstance.addLinkToPage(InstrumentationCategory.SUMMARY_INFO_CATEGORY, tuple);
    } catch (IOException ioe) {
      throw new RuntimeException("Unable to create index.html for summary information", ioe);
    } finally {
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }

  /**
   * Lists every AWR optimizer setting of the instance, with id, name, value and default, on the
   * optimizer info page and links it from the summary category.
   */
  protected static void printOptimizerSessionEnvironment(OracleCommonInstrumentationSupport ocis, AWRContext context,
                                                         IntervalBasedOracleCluster oracleCluster,
                                                         IntervalBasedOracleInstance oracleInstance) throws IOException {
    PrintWriter outputFileWriter = null;
    try {
      outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(
              context.getTargetDirectory() + File.separator +
                      oracleInstance.getOptimizerInfoDirectory() + "/index.html")));
      printHTMLHeader(outputFileWriter, "Optimizer Session Environment");
      String tableTitle = "Optimizer Session Environment";
      String anchor = "optimizersessionenvironment";
      List<Object[]> data = new ArrayList<>();
      for (AWROptimizerInfo optimizerInfo : oracleInstance.getOptimizerInfos()) {
        Object[] row = new Object[]{optimizerInfo.getId(), optimizerInfo.getName(), optimizerInfo.getValue(), optimizerInfo.getDefault()};
        data.add(row);
      }
      printHTMLTable(ocis, OPTIMIZER_INFORMATION_MD, outputFileWriter, data, tableTitle, tableTitle, anchor);
      final NameValuePair<String, String> tuple = new NameValuePair<String, String>("Optimizer Session Environment",
              oracleInstance.getOptimizerInfoDirectoryWithinSameInstance() + "/index.html");
      oracleInstance.addLinkToPage(InstrumentationCategory.SUMMARY_INFO_CATEGORY, tuple);
    } catch (IOException ioe) {
      throw new RuntimeException("Unable to create index.html for optimizer session environment", ioe);
    } finally {
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }

  /**
   * Writes the available SQL hints, one row per hint with its inverse, version, outline version,
   * class, SQL feature, target level and property, to AvailableSQLHints.html in the optimizer info
   * directory.
   */
  protected static void printAvailableSQLHits(OracleCommonInstrumentationSupport ocis, AWRContext context,
                                              IntervalBasedOracleCluster oracleCluster,
                                              IntervalBasedOracleInstance oracleInstance) throws IOException {
    PrintWriter outputFileWriter = null;
    try {
      outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(
              context.getTargetDirectory() + File.separator +
                      oracleInstance.getOptimizerInfoDirectory() + "/AvailableSQLHints.html")));
      printHTMLHeader(outputFileWriter, "Available SQL Hints");
      String tableTitle = "Available SQL Hints";
      String anchor = "availablesqlhints";
      List<Object[]> data = new ArrayList<>();
      for (OracleAvailableSQLHint sqlHint : oracleInstance.getAvailableSQLHints()) {
        Object[] row = new Object[]{sqlHint.getName(), sqlHint.getInverse(), sqlHint.getVersion(), sqlHint.getVersionOutline(), sqlHint.getHintClass(), sqlHint.getSqlFeature(), sqlHint.getTargetLevel(), sqlHint.getProperty()};
        data.add(row);
      }
      printHTMLTable(ocis, AVAILABLE_SQL_HINTS_MD, outputFileWriter, data, tableTitle, tableTitle, anchor);
      final NameValuePair<String, String> tuple = new NameValuePair<String, String>("Available SQL Hints",
              oracleInstance.getOptimizerInfoDirectoryWithinSameInstance() + "/AvailableSQLHints.html");
      oracleInstance.addLinkToPage(InstrumentationCategory.SUMMARY_INFO_CATEGORY, tuple);
    } catch (IOException ioe) {
      throw new RuntimeException("Unable to create AvailableSQLHints.html for available SQL hints", ioe);
    } finally {
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }

  }

  /**
   * Writes one row per ASH client ID and snapshot ID combination with its number of samples to
   * ClientIDSnapIDSummary.html in the summary info directory.
   */
  protected static void printClientIDSnapIDSummary(OracleCommonInstrumentationSupport ocis, AWRContext context,
                                                   IntervalBasedOracleCluster oracleCluster,
                                                   IntervalBasedOracleInstance oracleInstance) throws IOException {
    PrintWriter outputFileWriter = null;
    try {
      outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(
              context.getTargetDirectory() + File.separator +
                      oracleInstance.getSummaryInfoDirectory() + "/ClientIDSnapIDSummary.html")));
      printHTMLHeader(outputFileWriter, "Client ID/Snap ID Analysis");
      String tableTitle = "Client ID/Snap ID Summary";
      String anchor = "clientidsnapidsummary";
      List<Object[]> data = new ArrayList<>();
      for (ASHClientIDSnapIDSummary summary : oracleInstance.getAshClientIDSnapIDSummaries()) {
        Object[] row = new Object[]{summary.getSnapID(), summary.getClientID(), summary.getNumSamples()};
        data.add(row);
      }
      printHTMLTable(ocis, CLIENTID_SNAPID_SUMMARY_MD, outputFileWriter, data, tableTitle, tableTitle, anchor);
      final NameValuePair<String, String> tuple = new NameValuePair<String, String>("Client ID/Snap ID Summary",
              oracleInstance.getSummaryInfoDirectoryWithinSameInstance() + "/ClientIDSnapIDSummary.html");
      oracleInstance.addLinkToPage(InstrumentationCategory.SUMMARY_INFO_CATEGORY, tuple);
    } catch (IOException ioe) {
      throw new RuntimeException("Unable to create ClientIDSnapIDSummary.html for concurrent process history", ioe);
    } finally {
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }

  }

  /**
   * Writes one row per process history entry of the instance, with type, start and completion
   * dates, completion flag, operations done and failed and the failure reason, to
   * ConcurrentProcessHistory.html.
   */
  protected static void printConcurrentBatchProcessHistory(OracleCommonInstrumentationSupport ocis,
                                                           AWRContext context,
                                                           IntervalBasedOracleCluster oracleCluster,
                                                           IntervalBasedOracleInstance oracleInstance) throws IOException {
    PrintWriter outputFileWriter = null;
    try {
      outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(
              context.getTargetDirectory() + File.separator +
                      oracleInstance.getSummaryInfoDirectory() + "/ConcurrentProcessHistory.html")));
      printHTMLHeader(outputFileWriter, "Concurrent Batch Processes");
      String tableTitle = "Concurrent Batch Processes";
      String anchor = "concurrentbatchprocesses";
      List<Object[]> data = new ArrayList<>();
      for (ProcessHistory processHistory : oracleInstance.getConcurrentProcessHistory()) {
        Object[] row = new Object[]{processHistory.getProcessID(), processHistory.getProcessType(), processHistory.getStartDate(), processHistory.getCompleteDate(), processHistory.isRanToCompletion(), processHistory.getOpsPerformed(), processHistory.getFailedOps(), processHistory.getFailureReason()};
        data.add(row);
      }
      printHTMLTable(ocis, CONCURRENT_BATCH_PROCESS_HISTORY_MD, outputFileWriter, data, tableTitle, tableTitle, anchor);
      final NameValuePair<String, String> tuple = new NameValuePair<String, String>("Concurrent Batch Processes",
              oracleInstance.getSummaryInfoDirectoryWithinSameInstance() + "/ConcurrentProcessHistory.html");
      oracleInstance.addLinkToPage(InstrumentationCategory.SUMMARY_INFO_CATEGORY, tuple);
    } catch (IOException ioe) {
      throw new RuntimeException("Unable to create ConcurrentProcessHistory.html for concurrent process history", ioe);
    } finally {
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }



  /**
   * Writes a page with four tables: destination IDs with their names, then generated, sent, and
   * generated-and-sent message statistics per destination for the interval between the context's
   * begin and end snapshots.
   */
  protected static void printConcurrentMessagingAnalysis(OracleCommonInstrumentationSupport aOCIS,
                                                         AWRContext aContext,
                                                         IntervalBasedOracleCluster aOracleCluster,
                                                         IntervalBasedOracleInstance aOracleInstance)
    throws IOException
  {
    PrintWriter outputFileWriter = null;
    
    try
    {
      outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(aContext.getTargetDirectory() +
                                                                                   File.separator +
                                                                                   aOracleInstance.getSummaryInfoDirectory() +
                                                                                   "/ConcurrentMessaging.html")));

      printHTMLHeader(outputFileWriter,"Concurrent Messaging");

      String     tableTitle = "Message Destinations";
      String            anchor = "messagedestinations";
      OverallMessagingAnalysis                    messagingAnalysis = aOracleInstance.getConcurrentMessagingAnalysis();
      List<Object[]>                              data = new ArrayList();
      DBMSInstrumentationQueryResultColumnMetadata                      md[];
      for (Integer destinationID : messagingAnalysis.getDestinationNamesById().keySet())
      {
        String                                    destinationName = (String)messagingAnalysis.getDestinationNamesById().get(destinationID);
        
        // Destinations without a name are shown as UNKNOWN.
        if (destinationName == null)
        {
          destinationName = "UNKNOWN";
        }

        data.add(new Object[] { destinationID,destinationName } );      
      }

      DBMSInstrumentationQueryResultColumnMetadata destinationIDMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Destination ID").create();
      DBMSInstrumentationQueryResultColumnMetadata destinationNameMD = DBMSInstrumentationQueryResultColumnMetadata.varchar("Destination Name").create();

      md = new DBMSInstrumentationQueryResultColumnMetadata[] { destinationIDMD,destinationNameMD };

      printHTMLTable(aOCIS,md,outputFileWriter,data,tableTitle,tableTitle,anchor);

      // The interval text is appended to the three statistics titles, e.g. 'Sent Messages (t1,
      // t2)'.
      String                                      timeInterval = "(" + aContext.getBeginSnap().getSnapTime() + ", " +
                                 aContext.getEndSnap().getSnapTime()  + ")";
      DBMSInstrumentationQueryResultColumnMetadata numMessagesMD = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Messages").create();
      DBMSInstrumentationQueryResultColumnMetadata numAwaitingSendMD = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Awaiting Send").create();
      DBMSInstrumentationQueryResultColumnMetadata numInFlightMD = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num In Flight").create();
      DBMSInstrumentationQueryResultColumnMetadata numCompleteMD = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Complete").create();
      DBMSInstrumentationQueryResultColumnMetadata minCreationTimeMD = DBMSInstrumentationQueryResultColumnMetadata.timestamp("Min Creation Time").create();
      DBMSInstrumentationQueryResultColumnMetadata maxCreationTimeMD = DBMSInstrumentationQueryResultColumnMetadata.timestamp("Max Creation Time").create();
      DBMSInstrumentationQueryResultColumnMetadata minSendTimeMD = DBMSInstrumentationQueryResultColumnMetadata.timestamp("Min Send Time").create();
      DBMSInstrumentationQueryResultColumnMetadata maxSendTimeMD = DBMSInstrumentationQueryResultColumnMetadata.timestamp("Max Send Time").create();
      DBMSInstrumentationQueryResultColumnMetadata minDateDiffInSecsMD = DBMSInstrumentationQueryResultColumnMetadata.decimal("Min(Send - Create Time) (sec)").create();
      DBMSInstrumentationQueryResultColumnMetadata maxDateDiffInSecsMD = DBMSInstrumentationQueryResultColumnMetadata.decimal("Max(Send - Create Time) (sec)").create();
      DBMSInstrumentationQueryResultColumnMetadata avgDateDiffInSecsMD = DBMSInstrumentationQueryResultColumnMetadata.decimal("Avg(Send - Create Time) (sec)").create();
      DBMSInstrumentationQueryResultColumnMetadata minPayloadLengthMD = DBMSInstrumentationQueryResultColumnMetadata.decimal("Min Payload Length").create();
      DBMSInstrumentationQueryResultColumnMetadata maxPayloadLengthMD = DBMSInstrumentationQueryResultColumnMetadata.decimal("Max Payload Length").create();
      DBMSInstrumentationQueryResultColumnMetadata avgPayloadLengthMD = DBMSInstrumentationQueryResultColumnMetadata.decimal("Avg Payload Length").create();

      List<BasicMessagingAnalysis>                generatedMessagingAnalyses = messagingAnalysis.getGeneratedMessagingAnalyses();

      data = new ArrayList();

      for (BasicMessagingAnalysis analysis : generatedMessagingAnalyses)
      {
        // Generated rows have 16 cells, including the number awaiting send, matching the 16-column
        // md built below.
        data.add(new Object[] { analysis.getDestinationID(),
                                analysis.getDestinationName(),
                                analysis.getCount(),
                                analysis.getNumAwaitingSend(),
                                analysis.getNumInFlight(),
                                analysis.getNumComplete(),
                                analysis.getMinCreationTime(),
                                analysis.getMaxCreationTime(),
                                analysis.getMinSendTime(),
                                analysis.getMaxSendTime(),
                                analysis.getMinDateDiffInSeconds(),
                                analysis.getMaxDateDiffInSeconds(),
                                analysis.getAvgDateDiffInSeconds(),
                                analysis.getMinPayloadLength(),
                                analysis.getMaxPayloadLength(),
                                analysis.getAvgPayloadLength() } );      
      }

      md = new DBMSInstrumentationQueryResultColumnMetadata[] { destinationIDMD,
                                                                destinationNameMD,
                                                                numMessagesMD,
                                                                numAwaitingSendMD,
                                                                numInFlightMD,
                                                                numCompleteMD,
                                                                minCreationTimeMD,
                                                                maxCreationTimeMD,
                                                                minSendTimeMD,
                                                                maxSendTimeMD,
                                                                minDateDiffInSecsMD,
                                                                maxDateDiffInSecsMD,
                                                                avgDateDiffInSecsMD,
                                                                minPayloadLengthMD,
                                                                maxPayloadLengthMD,
                                                                avgPayloadLengthMD };
      tableTitle = "Generated Messages " + timeInterval;
      anchor = "generatedmessages";

      printHTMLTable(aOCIS,md,outputFileWriter,data,tableTitle,tableTitle,anchor);

      List<BasicMessagingAnalysis>                sentMessagingAnalyses = messagingAnalysis.getSentMessagingAnalyses();

      data = new ArrayList();

      for (BasicMessagingAnalysis analysis : sentMessagingAnalyses)
      {
        // Sent rows have 15 cells with no awaiting-send value, so the md below leaves that column
        // out.
        data.add(new Object[] { analysis.getDestinationID(),
                                analysis.getDestinationName(),
                                analysis.getCount(),
                                analysis.getNumInFlight(),
                                analysis.getNumComplete(),
                                analysis.getMinCreationTime(),
                                analysis.getMaxCreationTime(),
                                analysis.getMinSendTime(),
                                analysis.getMaxSendTime(),
                                analysis.getMinDateDiffInSeconds(),
                                analysis.getMaxDateDiffInSeconds(),
                                analysis.getAvgDateDiffInSeconds(),
                                analysis.getMinPayloadLength(),
                                analysis.getMaxPayloadLength(),
                                analysis.getAvgPayloadLength() } );      
      }

      md = new DBMSInstrumentationQueryResultColumnMetadata[] { destinationIDMD,
                                                                destinationNameMD,
                                                                numMessagesMD,
                                                                numInFlightMD,
                                                                numCompleteMD,
                                                                minCreationTimeMD,
                                                                maxCreationTimeMD,
                                                                minSendTimeMD,
                                                                maxSendTimeMD,
                                                                minDateDiffInSecsMD,
                                                                maxDateDiffInSecsMD,
                                                                avgDateDiffInSecsMD,
                                                                minPayloadLengthMD,
                                                                maxPayloadLengthMD,
                                                                avgPayloadLengthMD };
      tableTitle = "Sent Messages " + timeInterval;
      anchor = "sentmessages";

      printHTMLTable(aOCIS,md,outputFileWriter,data,tableTitle,tableTitle,anchor);

      List<BasicMessagingAnalysis>                gAndSMessagingAnalyses = messagingAnalysis.getGeneratedAndSentMessagingAnalyses();

      data = new ArrayList();

      for (BasicMessagingAnalysis analysis : gAndSMessagingAnalyses)
      {
        // Generated-and-sent rows use the same 15-cell layout as the sent table.
        data.add(new Object[] { analysis.getDestinationID(),
                                analysis.getDestinationName(),
                                analysis.getCount(),
                                analysis.getNumInFlight(),
                                analysis.getNumComplete(),
                                analysis.getMinCreationTime(),
                                analysis.getMaxCreationTime(),
                                analysis.getMinSendTime(),
                                analysis.getMaxSendTime(),
                                analysis.getMinDateDiffInSeconds(),
                                analysis.getMaxDateDiffInSeconds(),
                                analysis.getAvgDateDiffInSeconds(),
                                analysis.getMinPayloadLength(),
                                analysis.getMaxPayloadLength(),
                                analysis.getAvgPayloadLength() } );      
      }

      md = new DBMSInstrumentationQueryResultColumnMetadata[] { destinationIDMD,
                                                                destinationNameMD,
                                                                numMessagesMD,
                                                                numInFlightMD,
                                                                numCompleteMD,
                                                                minCreationTimeMD,
                                                                maxCreationTimeMD,
                                                                minSendTimeMD,
                                                                maxSendTimeMD,
                                                                minDateDiffInSecsMD,
                                                                maxDateDiffInSecsMD,
                                                                avgDateDiffInSecsMD,
                                                                minPayloadLengthMD,
                                                                maxPayloadLengthMD,
                                                                avgPayloadLengthMD };
      tableTitle = "Generated and Sent Messages " + timeInterval;
      anchor = "generatedandsentmessages";

      printHTMLTable(aOCIS,md,outputFileWriter,data,tableTitle,tableTitle,anchor);

      NameValuePair<String, String>       tuple;

      tuple = new NameValuePair("Concurrent Messaging",aOracleInstance.getSummaryInfoDirectoryWithinSameInstance() +
                                                       "/ConcurrentMessaging.html");

      aOracleInstance.addLinkToPage(InstrumentationCategory.SUMMARY_INFO_CATEGORY,tuple);
    }
    catch (IOException ioe)
    {
      throw new RuntimeException("Unable to create ConcurrentMessaging.html for concurrent messaging", ioe);
    }
    finally
    {
      if (outputFileWriter != null)
      {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }

  
  /**
   * Writes one page of segment, tablespace-and-table and table I/O statistics from either AWR
   * (aAWR true, io.html) or the V$ tables (V$io.html), and links it from the instance's I/O
   * category. Each table is sorted by logical reads, largest first.
   */
  protected static void printIOStatistics(AWRContext aContext,
                                          OracleCommonInstrumentationSupport aOCIS,
                                          boolean aAWR,
                                          OracleInstance aOracleInstance)
    throws IOException
  {
    PrintWriter outputFileWriter = null;
    String      bySegmentTableTitle = "I/O statistics by segment";
    String      bySegmentAnchor = "segment";
    String      byTablespaceAndTableTableTitle = "I/O statistics by (tablespace, table)";
    String      byTablespaceAndTableAnchor = "tablespaceandtable";
    String      byTableTableTitle = "I/O statistics by table";
    String      byTableAnchor = "table";

    List<InternalAnchorTextPair>  anchorPairs = new ArrayList();

    anchorPairs.add(new InternalAnchorTextPair(bySegmentAnchor,bySegmentTableTitle));
    anchorPairs.add(new InternalAnchorTextPair(byTablespaceAndTableAnchor,byTablespaceAndTableTableTitle));
    anchorPairs.add(new InternalAnchorTextPair(byTableAnchor,byTableTableTitle));

    Set<String>                           referencedTableNames = aOracleInstance.getAllReferencedTableNames();
    Set<String>                           unreferencedTableNames = new TreeSet(aContext.getAllTableNames());

    unreferencedTableNames.removeAll(referencedTableNames);

    String  source;
    String  fileName;
    List<IOStatisticsBySegment>                objectIOStatistics;
    List<IOStatisticsByTablespaceAndTable>     tableAndTableSpaceIOStatistics;
    List<IOStatisticsByTable>                  tableIOStatistics;
    
    // aAWR selects only the source lists, the file name and the source label; the page layout is
    // the same for both.
    if (aAWR)
    {
      source = "AWR";
      fileName = "io.html";
      objectIOStatistics = aOracleInstance.getAwrObjectIOStatistics();
      tableAndTableSpaceIOStatistics = aOracleInstance.getAwrTableAndTableSpaceIOStatistics();
      tableIOStatistics = aOracleInstance.getAwrTableIOStatistics();
    }
    else
    {
      source = "V$";
      fileName = "V$io.html";
      objectIOStatistics = aOracleInstance.getV$ObjectIOStatistics();
      tableAndTableSpaceIOStatistics = aOracleInstance.getV$TableAndTableSpaceIOStatistics();
      tableIOStatistics = aOracleInstance.getV$TableIOStatistics();
    }

    try
    {
      outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(aContext.getTargetDirectory() + File.separator + aOracleInstance.getTablesDirectory() + File.separator + fileName)));

      printHTMLHeader(outputFileWriter,"All tables");

      String      headerText = "I/O statistics by (segment), (tablespace, table), (table)";

      printH3(outputFileWriter,headerText);
      printLinksToAnchors(outputFileWriter,anchorPairs);

      DBMSInstrumentationQueryResultColumnMetadata[]                    md;
      List<Object[]>                              data;

      md = new DBMSInstrumentationQueryResultColumnMetadata[] { OBJECT_NAME_MD,
                                                                TABLESPACE_NAME_MD,
                                                                TABLE_NAME_MD,
                                                                OBJECT_TYPE_MD,
                                                                LOGICAL_READS_MD,
                                                                PERCENTAGE_OF_TOTAL_LOGICAL_READS_MD,
                                                                PHYSICAL_READS_MD,
                                                                ACTUAL_OBJECT_BLOCK_COUNT_MD,
                                                                RATIO_OF_PHYSICAL_READS_TO_ACTUAL_OBJECT_BLOCK_COUNT_MD,
                                                                PERCENTAGE_OF_TOTAL_PHYSICAL_READS_MD,
                                                                RATIO_OF_LOGICAL_TO_PHYSICAL_READS_MD,
                                                                PHYSICAL_WRITES_MD,
                                                                PERCENTAGE_OF_TOTAL_PHYSICAL_WRITES_MD,
                                                                PHYSICAL_READS_DIRECT_MD,
                                                                PERCENTAGE_OF_TOTAL_PHYSICAL_READS_DIRECT_MD,
                                                                PHYSICAL_WRITES_DIRECT_MD,
                                                                PERCENTAGE_OF_TOTAL_PHYSICAL_WRITES_DIRECT_MD,
                                                                ITL_WAITS_MD,
                                                                PERCENTAGE_OF_TOTAL_ITL_WAITS_MD };
      data = new ArrayList();
      
      for (IOStatisticsBySegment stats : objectIOStatistics)
      {
        data.add(stats.getObjectArray());
      }
      
      // Index 4 is LOGICAL_READS_MD in this md, so rows sort by logical reads, provided
      // getObjectArray fills cells in md's order.
      Collections.sort(data,new ObjectArrayBigDecimalDescendingComparator(4));
      printHTMLTable(aOCIS,md,outputFileWriter,data,bySegmentTableTitle,bySegmentTableTitle,bySegmentAnchor);

      md = new DBMSInstrumentationQueryResultColumnMetadata[] { TABLESPACE_NAME_MD,
                                                                TABLE_NAME_MD,
                                                                LOGICAL_READS_MD,
                                                                PERCENTAGE_OF_TOTAL_LOGICAL_READS_MD,
                                                                PHYSICAL_READS_MD,
                                                                PERCENTAGE_OF_TOTAL_PHYSICAL_READS_MD,
                                                                RATIO_OF_LOGICAL_TO_PHYSICAL_READS_MD,
                                                                PHYSICAL_WRITES_MD,
                                                                PERCENTAGE_OF_TOTAL_PHYSICAL_WRITES_MD,
                                                                PHYSICAL_READS_DIRECT_MD,
                                                                PERCENTAGE_OF_TOTAL_PHYSICAL_READS_DIRECT_MD,
                                                                PHYSICAL_WRITES_DIRECT_MD,
                                                                PERCENTAGE_OF_TOTAL_PHYSICAL_WRITES_DIRECT_MD,
                                                                ITL_WAITS_MD,
                                                                PERCENTAGE_OF_TOTAL_ITL_WAITS_MD };
      data = new ArrayList();
      
      for (IOStatisticsByTablespaceAndTable stats : tableAndTableSpaceIOStatistics)
      {
        data.add(stats.getObjectArray());
      }
      
      // Index 2 is logical reads in the tablespace-and-table layout, after the two key columns.
      Collections.sort(data,new ObjectArrayBigDecimalDescendingComparator(2));
      printHTMLTable(aOCIS,md,outputFileWriter,data,byTablespaceAndTableTableTitle,byTablespaceAndTableTableTitle,byTablespaceAndTableAnchor);

      md = new DBMSInstrumentationQueryResultColumnMetadata[] { TABLE_NAME_MD,
                                                                LOGICAL_READS_MD,
                                                                PERCENTAGE_OF_TOTAL_LOGICAL_READS_MD,
                                                                PHYSICAL_READS_MD,
                                                                PERCENTAGE_OF_TOTAL_PHYSICAL_READS_MD,
                                                                RATIO_OF_LOGICAL_TO_PHYSICAL_READS_MD,
                                                                PHYSICAL_WRITES_MD,
                                                                PERCENTAGE_OF_TOTAL_PHYSICAL_WRITES_MD,
                                                                PHYSICAL_READS_DIRECT_MD,
                                                                PERCENTAGE_OF_TOTAL_PHYSICAL_READS_DIRECT_MD,
                                                                PHYSICAL_WRITES_DIRECT_MD,
                                                                PERCENTAGE_OF_TOTAL_PHYSICAL_WRITES_DIRECT_MD,
                                                                ITL_WAITS_MD,
                                                                PERCENTAGE_OF_TOTAL_ITL_WAITS_MD };
      data = new ArrayList();
      
      for (IOStatisticsByTable stats : tableIOStatistics)
      {
        data.add(stats.getObjectArray());
      }
      
      // Index 1 is logical reads when the table name is the only key column.
      Collections.sort(data,new ObjectArrayBigDecimalDescendingComparator(1));
      printHTMLTable(aOCIS,md,outputFileWriter,data,byTableTableTitle,byTableTableTitle,byTableAnchor);

      NameValuePair<String, String>       valuePair;
      String                              name;
      
      name = "I/O statistics by (segment), (tablespace, table), (table) from " + source + " tables";
      valuePair = new NameValuePair(name,aOracleInstance.getTablesDirectoryWithinSameInstance() + "/" + fileName);
      aOracleInstance.addLinkToPage(InstrumentationCategory.IO_INFORMATION_CATEGORY,valuePair);
    }
    catch (IOException ioe)
    {
      // fileName is set before the try, so the message names the page that failed.
      throw new RuntimeException("Unable to create " + fileName + " for i/o", ioe);
    }
    finally
    {
      if (outputFileWriter != null)
      {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }
  /**
   * Writes one page per query type result, listing that type's queries under AWR resource usage,
   * optional bean-query aggregation, optional filtering row source tables from V$ plans, three ASH
   * DB time tables and where each query was found. Each page is registered under its type's
   * category and adds its counts to the summary pairs.
   */
  private static void printSummaryPagesForQueries( AWRContext awrContext, OracleCommonInstrumentationSupport ocis, OracleInstance oracleInstance, Map<AWRQueryTypeResults, List<OracleQuery>> queryTypeResultsToOracleQueriesMap ) throws IOException
  {
    AWRQueryTypeResults[] queryTypeResults = AWRQueryTypeResults.ALL_INSTANCE_QUERY_TYPE_RESULTS;
  
    final DBMSInstrumentationQueryResultColumnMetadata[] ashMD = new DBMSInstrumentationQueryResultColumnMetadata[]
      {
        SQLID_MD,
        ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
        SQL_TEXT_MD
      };
  
    final DBMSInstrumentationQueryResultColumnMetadata[] whereFoundMD = new DBMSInstrumentationQueryResultColumnMetadata[]
      {
        SQLID_MD,
        AWR_MD,
        ASH_MD,
        V$_TABLES_MD,
        SQL_TEXT_MD
      };

    // create metadata for query's estimated DB time by event
  
    Collection<ASHWaitEvent> foundWaitEvents = oracleInstance.getFoundASHWaitEvents();
    // One column per wait event found in the instance, in that collection's order, each linked to
    // the event's ASH page; the row loop below walks the same collection so cells line up with
    // columns.
    List<DBMSInstrumentationQueryResultColumnMetadata> mdList = new ArrayList<>();
    mdList.add(SQLID_MD);
    for( ASHWaitEvent waitEvent : foundWaitEvents )
    {
      mdList.add( DBMSInstrumentationQueryResultColumnMetadata.varchar( waitEvent.getName() )
                   .withDisplayLength(20)
                   .withHTMLCellDisplay( linkToASH( oracleInstance, waitEvent.getSafeNameForFile() ) )
                   .create() );
    }
    mdList.add(ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD);
    mdList.add(SQL_TEXT_MD);
    DBMSInstrumentationQueryResultColumnMetadata[] dbTimeByWaitEventMD = mdList.toArray(new DBMSInstrumentationQueryResultColumnMetadata[mdList.size()]);
  
    // create metadata for query's estimated DB time by wait class

    Collection<ASHWaitClass> foundWaitClasses = oracleInstance.getFoundASHWaitClasses();
    // Same pattern for wait classes, followed by seven AWR time columns that the rows fill from
    // resource usage or with zeros.
    mdList = new ArrayList<>();
    mdList.add(SQLID_MD);
    for( ASHWaitClass waitClass : foundWaitClasses )
    {
      mdList.add( DBMSInstrumentationQueryResultColumnMetadata.varchar( waitClass.getName() )
                   .withDisplayLength(20)
                   .withHTMLCellDisplay( linkToASH( oracleInstance, waitClass.getSafeNameForFile() ) )
                   .create() );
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
    DBMSInstrumentationQueryResultColumnMetadata[] dbTimeByWaitClassMD = mdList.toArray(new DBMSInstrumentationQueryResultColumnMetadata[mdList.size()]);
  
    String awrTableTitle = "Resource Usage Aggregated by SQLID";
    String awrTableAnchor = "awrresourceusagebysqlid";

    String beanQueriesAggregatedByTableTitle = "Bean Queries Aggregated by Table";
    String beanQueriesAggregatedByTableAnchor = "beanqueriesaggregatedbytable";

    String filteringSortOrderByStopkeyTableTitle = "Queries with a Filtering Sort Order By Stopkey Row Source";
    String filteringSortOrderByStopkeyTableAnchor = "querieswithasortorderbystopkeyrowsource";
    String filteringCountStopkeyTableTitle = "Queries with a Filtering Count Stopkey Row Source";
    String filteringCountStopkeyTableAnchor = "querieswithacountstopkeyrowsource";
    String filteringHashUniqueTableTitle = "Queries with a Filtering Hash Unique Row Source";
    String filteringHashUniqueTableAnchor = "querieswithhashuniquerowsource";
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

    for( AWRQueryTypeResults qtr : queryTypeResults )
    {
      List<InternalAnchorTextPair> anchorPairs = new ArrayList<>();
      anchorPairs.add( new InternalAnchorTextPair( awrTableAnchor, awrTableTitle ) );
      final boolean allBeanQueries = qtr.equals( AWRQueryTypeResults.BEAN_QUERIES );
      PrintWriter outputFileWriter = null;
      int numInAWRAndASH = 0;
      int numInASH = 0;
      int numInV$Tables = 0;
      int numInAWR = 0;
      int numQueriesWithMultiplePlansInInterval = 0;
      int numQueriesWithHistoricPlans = 0;
      // Flagged types are ordered by abbreviation; two types with the same abbreviation count as
      // one entry.
      Set<AWRQueryTypeResults> flaggedQTRs = new TreeSet<>(
        new Comparator()
        {
          @Override
          public int compare( Object o1, Object o2 )
          {
            AWRQueryTypeResults qtr1 = (AWRQueryTypeResults)o1;
            AWRQueryTypeResults qtr2 = (AWRQueryTypeResults)o2;
            return qtr1.getFlaggedAbbreviation().compareTo( qtr2.getFlaggedAbbreviation() );
          }
        } );
      Map<String, List<OracleQuery>> beanQueriesByTable = new TreeMap<>();
      // One pass over the type's queries gathers the counts used in the comments and summary, the
      // flagged types for the legend and the bean-query grouping.
      for( OracleQuery oracleQuery : queryTypeResultsToOracleQueriesMap.get( qtr ) )
      {
        if( oracleQuery.getAWRQueryPlansFromInterval().size() > 1 )
        {
          numQueriesWithMultiplePlansInInterval++;
        }
        if( oracleQuery.getHistoricAWRQueryPlans().size() > 0 )
        {
          numQueriesWithHistoricPlans++;
        }
        // Queries in both AWR and ASH are counted inside the AWR branch, so numInAWRAndASH never
        // exceeds numInAWR.
        if( oracleQuery.isFoundInAWR() )
        {
          numInAWR++;
          if( oracleQuery.isFoundInASH() )
          {
            numInAWRAndASH++;
          }
        }
        if( oracleQuery.isFoundInASH() )
        {
          numInASH++;
        }
        if( oracleQuery.isFoundInV$Tables() )
        {
          numInV$Tables++;
        }
        flaggedQTRs.addAll( oracleQuery.getFlaggedQueryTypeResultsOrderedByAbbrev() );
        if( allBeanQueries )
        {
          // Bean queries are grouped by the token that getPrecedingToken returns for ' bRoot ';
          // queries without such a token stay out of the grouping.
          String tableName = oracleQuery.getPrecedingToken( " bRoot " );
          if( tableName != null )
          {
            List<OracleQuery> beanQueries = beanQueriesByTable.get( tableName );
            if( beanQueries == null )
            {
              beanQueries = new ArrayList<>();
              beanQueriesByTable.put( tableName, beanQueries );
            }
            beanQueries.add( oracleQuery );
          }
        }
      }
  
      // Filtering row source tables exist only when the GV$ tables were probed, so their anchors
      // are added under the same flag.
      if( awrContext.isProbeGV$Tables() )
      {
        anchorPairs.add( new InternalAnchorTextPair( filteringSortOrderByStopkeyTableAnchor, filteringSortOrderByStopkeyTableTitle ) );
        anchorPairs.add( new InternalAnchorTextPair( filteringCountStopkeyTableAnchor, filteringCountStopkeyTableTitle ) );
        anchorPairs.add( new InternalAnchorTextPair( filteringHashUniqueTableAnchor, filteringHashUniqueTableTitle ) );
        anchorPairs.add( new InternalAnchorTextPair( filteringTableAccessTableAnchor, filteringTableAccessTableTitle ) );
      }
  
      anchorPairs.add( new InternalAnchorTextPair( estimatedDBTimeTableAnchor, estimatedDBTimeTableTitle ) );
  
      anchorPairs.add( new InternalAnchorTextPair( estimatedDBTimeByEventTableAnchor, estimatedDBTimeByEventTableTitle ) );
  
      anchorPairs.add( new InternalAnchorTextPair( estimatedDBTimeByWaitClassTableAnchor, estimatedDBTimeByWaitClassTableTitle ) );
  
      anchorPairs.add( new InternalAnchorTextPair( whereFoundTableAnchor, whereFoundTableTitle ) );
  
      try
      {
        outputFileWriter = new PrintWriter( new BufferedWriter( FileUtil.getFileWriter( awrContext.getTargetDirectory() + File.separator + oracleInstance.getQueryDirectory() + File.separator + qtr.getFileName() ) ) );
        printHTMLHeader( outputFileWriter, qtr.getHtmlHeader() );
        printH3( outputFileWriter, qtr.getH3String() );

        List<InternalAnchorTextPair> qtrAnchorPairs = new ArrayList<>();
        // Copied so the bean and plan history anchors can be added for this page without changing
        // the shared list.
        qtrAnchorPairs.addAll( anchorPairs );
        
        if( allBeanQueries )
        {
          qtrAnchorPairs.add( new InternalAnchorTextPair( beanQueriesAggregatedByTableAnchor, beanQueriesAggregatedByTableTitle ) );
        }
        
        // The plan history anchor depends on historic plans, the same condition under which
        // printQueriesWithMultipleHistoricPlans runs below.
        if( numQueriesWithHistoricPlans > 0 )
        {
          qtrAnchorPairs.add( new InternalAnchorTextPair( planHistoryForQueriesWithMultiplePlansTableAnchor, planHistoryForQueriesWithMultiplePlansTableTitle ) );
        }
        
        printLinksToAnchors( outputFileWriter, qtrAnchorPairs );
  
        if( flaggedQTRs.size() > 0 )
        {
          listFlaggedSetsKey( flaggedQTRs, outputFileWriter );
        }
        // AWR resource usage is the first table on every query type page.
        printAWRResourceUsageForQueries( ocis, awrTableTitle, awrTableAnchor, outputFileWriter, queryTypeResultsToOracleQueriesMap.get( qtr ) );
  
        List<Object[]> data = null;
        
        if( allBeanQueries )
        {
          data = new ArrayList<>();
          for( String tableName : beanQueriesByTable.keySet() )
          {
            // One aggregate per bean table, combining each query's AWR usage with its ASH DB time.
            AWRQueryResourceUsage ru = AWRQueryResourceUsage.getNewInstanceForAggregation();
            List<OracleQuery> beanQueries = beanQueriesByTable.get( tableName );
            for( OracleQuery query : beanQueries )
            {
              ru.aggregateWith( query.getAwrQueryResourceUsage(), query.getDBTime() );
            }
            // Row: table name, number of queries, then aggregated executions, rows processed, rows
            // per execution with minimum and maximum, elapsed time, disk reads and buffer gets.
            data.add(new Object[]
              {
                tableName,
                beanQueries.size(),
                ru.getNumExecutions(),
                ru.getNumRowsProcessed(),
                ru.getNumRowsProcessedPerExecution(),
                ru.getMinRowsProcessedPerExecution(),
                ru.getMaxRowsProcessedPerExecution(),
                ru.getElapsedTimeInSeconds(),
                ru.getNumDiskReads(),
                ru.getNumBufferGets()
              });
          }
          printHTMLTable( ocis, AGGREGATED_BEAN_QUERY_MD, outputFileWriter, data, beanQueriesAggregatedByTableTitle, beanQueriesAggregatedByTableTitle, beanQueriesAggregatedByTableAnchor );
        }
  
        if( awrContext.isProbeGV$Tables() )
        {
          data = new ArrayList<>();
          for( OracleQuery oracleQuery : queryTypeResultsToOracleQueriesMap.get( qtr ) )
          {
            // Each filtering table looks only at the first full V$ plan of a query.
            if( oracleQuery.isFoundInV$Tables() && oracleQuery.hasFullRowSourcePlanFromV$Tables() )
            {
              VDollarTablesFullRowSourcePlan vDollarPlan = oracleQuery.getFirstFullRowSourcePlan();
              VDollarTablesFullRowSource filteringRowSource = vDollarPlan.getFilteringSortOrderByStopKeyRowSource();
              if( filteringRowSource == null )
              {
                // Queries whose first plan has no such row source contribute no row.
                continue;
              }
              addRowForFilteringRowSource( data, oracleQuery, filteringRowSource );
            }
          }
          printHTMLTableForFilteringRowSource( ocis, filteringSortOrderByStopkeyTableTitle, filteringSortOrderByStopkeyTableAnchor, outputFileWriter, data );
  
          data = new ArrayList<>();
          for( OracleQuery oracleQuery : queryTypeResultsToOracleQueriesMap.get( qtr ) )
          {
            if( oracleQuery.isFoundInV$Tables() && oracleQuery.hasFullRowSourcePlanFromV$Tables() )
            {
              VDollarTablesFullRowSourcePlan vDollarPlan = oracleQuery.getFirstFullRowSourcePlan();
              VDollarTablesFullRowSource filteringRowSource = vDollarPlan.getCountStopKeyRowSource();
              if( filteringRowSource == null )
              {
                continue;
              }
              addRowForFilteringRowSource( data, oracleQuery, filteringRowSource );
            }
          }
          printHTMLTableForFilteringRowSource( ocis, filteringCountStopkeyTableTitle, filteringCountStopkeyTableAnchor, outputFileWriter, data );
  
          data = new ArrayList<>();
          for( OracleQuery oracleQuery : queryTypeResultsToOracleQueriesMap.get( qtr ) )
          {
            if( oracleQuery.isFoundInV$Tables() && oracleQuery.hasFullRowSourcePlanFromV$Tables() )
            {
              VDollarTablesFullRowSourcePlan vDollarPlan = oracleQuery.getFirstFullRowSourcePlan();
              List<VDollarTablesFullRowSource> filteringRowSources = vDollarPlan.getHashUniqueRowSources();
              for( VDollarTablesFullRowSource filteringRowSource : filteringRowSources )
              {
                if( filteringRowSource == null )
                {
                  continue;
                }
                addRowForFilteringRowSource( data, oracleQuery, filteringRowSource );
              }
            }
          }
          printHTMLTableForFilteringRowSource( ocis, filteringHashUniqueTableTitle, filteringHashUniqueTableAnchor, outputFileWriter, data );
  
          data = new ArrayList<>();
          for( OracleQuery oracleQuery : queryTypeResultsToOracleQueriesMap.get( qtr ) )
          {
            if( oracleQuery.isFoundInV$Tables() && oracleQuery.hasFullRowSourcePlanFromV$Tables() )
            {
              VDollarTablesFullRowSourcePlan vDollarPlan = oracleQuery.getFirstFullRowSourcePlan();
              List<VDollarTablesFullRowSource> tableAccessRowSources = vDollarPlan.getFilteringTableAccessByIndexRowidRowSources();
              for( VDollarTablesFullRowSource tableAccessRowSource : tableAccessRowSources )
              {
                // Table accesses without predicates are skipped, since only predicate-bearing
                // accesses are listed.
                if( ! tableAccessRowSource.hasPredicates() )
                {
                  continue;
                }
                // The right-most child supplies the rows counted as input; without one there is
                // nothing to compare against.
                VDollarTablesFullRowSource rightMostChildRowSource = tableAccessRowSource.getRightMostChildRowSource();
                if( rightMostChildRowSource == null )
                {
                  continue;
                }
                BigDecimal rsOutputRows = tableAccessRowSource.getRsOutputRows();
                BigDecimal rsOutputRowsIn = rightMostChildRowSource.getRsOutputRows();
                BigDecimal filterPercentage = tableAccessRowSource.getFilterPercentage();
                AWRQueryResourceUsage awrResourceUsage = oracleQuery.getAwrQueryResourceUsage();
                List<String> predicateStrings = tableAccessRowSource.getPredicateStrings();
                String formattedPredicates = getHTMLList( predicateStrings );
                BigDecimal awrElapsedTime = awrResourceUsage != null ? awrResourceUsage.getElapsedTimeInSeconds() : BigDecimal.ZERO;
                // Cells: SQLID, rows in, rows out, starts, filter percentage, the access's own
                // elapsed time (its time minus the child's, e.g. 5.0 - 3.5 = 1.5), both raw times,
                // AWR elapsed time, both object names, predicates as an HTML list and the SQL
                // text.
                data.add(
                  new Object[]
                    {
                      oracleQuery.getSQLID(),
                      rsOutputRowsIn,
                      rsOutputRows,
                      tableAccessRowSource.getStarts(),
                      filterPercentage,
                      tableAccessRowSource.getRsElapsedTime().subtract( rightMostChildRowSource.getRsElapsedTime() ),
                      tableAccessRowSource.getRsElapsedTime(),
                      rightMostChildRowSource.getRsElapsedTime(),
                      awrElapsedTime,
                      tableAccessRowSource.getObjectName(),
                      rightMostChildRowSource.getObjectName(),
                      formattedPredicates,
                      oracleQuery.getQueryText()
                    } );
              }
            }
          }
          printHTMLTable( ocis, FILTERING_TABLE_ACCESS_MD, outputFileWriter, data, filteringTableAccessTableTitle, filteringTableAccessTableTitle, filteringTableAccessTableAnchor );
        }
  
        // The three ASH tables include only queries found in ASH.
        data = new ArrayList<>();
        for( OracleQuery oracleQuery : queryTypeResultsToOracleQueriesMap.get( qtr ) )
        {
          if( oracleQuery.isFoundInASH() )
          {
            data.add( new Object[]{ oracleQuery.getSQLID(), oracleQuery.getDBTime(), oracleQuery.getQueryText() } );
          }
        }
        printHTMLTable( ocis, ashMD, outputFileWriter, data, estimatedDBTimeTableTitle, estimatedDBTimeTableTitle, estimatedDBTimeTableAnchor );
  
        data = new ArrayList<>();
        for( OracleQuery oracleQuery : queryTypeResultsToOracleQueriesMap.get( qtr ) )
        {
          if( oracleQuery.isFoundInASH() )
          {
            List<Object> objectList = new ArrayList<>();
            objectList.add( oracleQuery.getSQLID() );
            for( ASHWaitEvent waitEvent : foundWaitEvents )
            {
              objectList.add( oracleQuery.getDBTime( waitEvent ) );
            }
            objectList.add( oracleQuery.getDBTime() );
            objectList.add( oracleQuery.getQueryText() );
            data.add( objectList.toArray() );
          }
        }
        printHTMLTable( ocis, dbTimeByWaitEventMD, outputFileWriter, data, estimatedDBTimeByEventTableTitle, estimatedDBTimeByEventTableTitle, estimatedDBTimeByEventTableAnchor );
  
        data = new ArrayList<>();
        for( OracleQuery oracleQuery : queryTypeResultsToOracleQueriesMap.get( qtr ) )
        {
          if( oracleQuery.isFoundInASH() )
          {
            List<Object> objectList = new ArrayList<>();
            objectList.add( oracleQuery.getSQLID() );
            for( ASHWaitClass waitClass : foundWaitClasses )
            {
              objectList.add( oracleQuery.getDBTime( waitClass ) );
            }
            objectList.add( oracleQuery.getDBTime() );
            // Queries in ASH but not in AWR get seven zeros, so every row matches
            // dbTimeByWaitClassMD.
            if( oracleQuery.isFoundInAWR() )
            {
              AWRQueryResourceUsage resourceUsage = oracleQuery.getAwrQueryResourceUsage();
              objectList.add( resourceUsage.getElapsedTimeInSeconds() );
              objectList.add( resourceUsage.getCpuTimeInSeconds() );
              objectList.add( resourceUsage.getUserIOTimeInSeconds() );
              objectList.add( resourceUsage.getConcurrencyTimeInSeconds() );
              objectList.add( resourceUsage.getApplicationTimeInSeconds() );
              objectList.add( resourceUsage.getClusterTimeInSeconds() );
              objectList.add( resourceUsage.getJavaTimeInSeconds() );
            }
            else
            {
              objectList.add( BigDecimal.ZERO );
              objectList.add( BigDecimal.ZERO );
              objectList.add( BigDecimal.ZERO );
              objectList.add( BigDecimal.ZERO );
              objectList.add( BigDecimal.ZERO );
              objectList.add( BigDecimal.ZERO );
              objectList.add( BigDecimal.ZERO );
            }
            objectList.add( oracleQuery.getQueryText() );
            data.add( objectList.toArray() );
          }
        }
        printHTMLTable( ocis, dbTimeByWaitClassMD, outputFileWriter, data, estimatedDBTimeByWaitClassTableTitle, estimatedDBTimeByWaitClassTableTitle, estimatedDBTimeByWaitClassTableAnchor );
  
        data = new ArrayList<>();
        for( OracleQuery oracleQuery : queryTypeResultsToOracleQueriesMap.get( qtr ) )
        {
          // Every query of the type appears here, whatever its sources.
          data.add( new Object[]{ oracleQuery.getSQLID(), oracleQuery.isFoundInAWR(), oracleQuery.isFoundInASH(), oracleQuery.isFoundInV$Tables(), oracleQuery.getQueryText() } );
        }
        printHTMLTable( ocis, whereFoundMD, outputFileWriter, data, whereFoundTableTitle, whereFoundTableTitle, whereFoundTableAnchor );
  
        List<String> comments = new ArrayList<>();
  
        if( numQueriesWithMultiplePlansInInterval > 0 )
        {
          // A comment such as '2(s) queries with multiple plans within the interval' shown after
          // the page's link on the index page.
          comments.add( numQueriesWithMultiplePlansInInterval + "(s) queries with multiple plans within the interval" );
          NameValuePair<String,String> pair = new NameValuePair<>("Queries with multiple plans within the interval",  Integer.toString( numQueriesWithMultiplePlansInInterval ) );
          awrContext.getSummaryPairs().add(pair);
        }
  
        if( numQueriesWithHistoricPlans > 0 )
        {
          printQueriesWithMultipleHistoricPlans( queryTypeResultsToOracleQueriesMap.get( qtr ), ocis, awrContext, outputFileWriter, planHistoryForQueriesWithMultiplePlansTableTitle, planHistoryForQueriesWithMultiplePlansTableAnchor );
          comments.add( numQueriesWithHistoricPlans + "(s) queries with multiple historic plans" );
          NameValuePair<String,String> pair = new NameValuePair<>("Queries with multiple historic plans",  Integer.toString( numQueriesWithHistoricPlans ) );
          awrContext.getSummaryPairs().add(pair);
        }

        // Example: '10 in AWR, 8 in ASH, 6 in both AWR and ASH and 4 in the V$ tables'.
        String comment = numInAWR + " in AWR, " + numInASH + " in ASH, " + numInAWRAndASH + " in both AWR and ASH and " + numInV$Tables + " in the V$ tables";
        comments.add( comment );
        
        NameValueCommentsTuple tuple = new NameValueCommentsTuple( qtr.getHtmlHeader(), oracleInstance.getQueryDirectoryWithinSameInstance() + "/" + qtr.getFileName(), comments );
        oracleInstance.addLinkToPage( qtr.getInstrumentationCategory(), tuple );

         // A 'Queries' pair is added once per query type page, so the summary table gets one such
         // line per type.
         NameValuePair<String,String> pair = new NameValuePair<>("Queries", comment );
         awrContext.getSummaryPairs().add(pair);

      }
      catch( IOException ioe )
      {
        throw new RuntimeException( "Unable to create " + qtr.getFileName() + " for queries", ioe );
      }
      finally
      {
        if( outputFileWriter != null )
        {
          outputFileWriter.flush();
          outputFileWriter.close();
        }
      }
    }
  }

    /**
     * Shares one column layout, FILTERING_ROW_SOURCE_MD, among the sort-order-by-stopkey,
     * count-stopkey and hash-unique tables, whose rows come from addRowForFilteringRowSource.
     */
    private static void printHTMLTableForFilteringRowSource(OracleCommonInstrumentationSupport ocis, String tableTitle, String tableAnchor, PrintWriter outputFileWriter, List<Object[]> data) {
        printHTMLTable(ocis, FILTERING_ROW_SOURCE_MD, outputFileWriter, data, tableTitle, tableTitle, tableAnchor);
    }

    /**
     * Adds a row describing a filtering row source, i.e. a row source that does not return every row
     * that is processed by its child row source. The row holds the number of executions, the rows read
     * from the right-most child row source and the rows returned (in total and per execution), the
     * filter percentage and the AWR elapsed time of the query. Row sources without a right-most child
     * row source are skipped.
     */
    private static void addRowForFilteringRowSource(List<Object[]> data, OracleQuery oracleQuery, VDollarTablesFullRowSource filteringRowSource) {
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

        AWRQueryResourceUsage awrResourceUsage = oracleQuery.getAwrQueryResourceUsage();
        // Queries without AWR resource usage show zero elapsed time instead of null.
        BigDecimal awrElapsedTime = (awrResourceUsage != null) ? awrResourceUsage.getElapsedTimeInSeconds() : BigDecimal.ZERO;

        data.add(new Object[]{
                oracleQuery.getSQLID(),
                rsNumExecutions,
                rsRowsIn,
                rsRowsInPerExecution,
                rsRowsOut,
                rsRowsOutPerExecution,
                filterPercentage,
                awrElapsedTime,
                oracleQuery.getQueryText()
        });
    }

    /**
     * Prints one row per query found in AWR, combining AWR resource usage, ASH sampling results
     * and plan counts, sorted by total elapsed time, largest first. Queries not in AWR are
     * skipped, so the table can have fewer rows than the collection.
     */
    private static void printAWRResourceUsageForQueries(OracleCommonInstrumentationSupport ocis, String awrTableTitle, String awrTableAnchor, PrintWriter outputFileWriter, Collection<OracleQuery> oracleQueries) {
        List<Object[]> data = new ArrayList<Object[]>();
        for (OracleQuery oracleQuery : oracleQueries) {
            if (!oracleQuery.isFoundInAWR()) {
                continue;
            }
            AWRQueryResourceUsage ru = oracleQuery.getAwrQueryResourceUsage();
            int totalNumberOfPlansFoundInAWR = oracleQuery.getTotalNumberOfPlansFoundInAWR();
            int numQueryPlansInInterval = oracleQuery.getAWRQueryPlansFromInterval().size();
            // Distinct plan hash values among the full V$ plans; several child cursors can share
            // one value, so this count may be smaller than the number of plans.
            Set<BigDecimal> planHashValues = new HashSet<BigDecimal>();
            for (VDollarTablesFullRowSourcePlan fullRowSourcePlan : oracleQuery.getFullRowSourcePlans()) {
                planHashValues.add(fullRowSourcePlan.getPlanHashValue());
            }
            String flaggedAbbreviations = null;
            Collection<String> sortedFlaggedAbbreviations = oracleQuery.getSortedFlaggedAbbreviations();
            // One abbreviation is shown bare, several in list form such as '[A, B]', and none as
            // null.
            if (sortedFlaggedAbbreviations.size() == 1) {
                flaggedAbbreviations = sortedFlaggedAbbreviations.iterator().next();
            } else if (sortedFlaggedAbbreviations.size() > 1) {
                flaggedAbbreviations = sortedFlaggedAbbreviations.toString();
            }
            ASHQueryExecutionHistogram ashHistogram = oracleQuery.getAshHistogram();
            // The raw ASH maximum is scaled by AWRInfoBuilder.DECIMAL_1000 and rounded half-up to
            // scale 0; without a histogram the three ASH cells show 0, 0 and an empty interval
            // string.
            BigDecimal maxSampledTimeInMilliseconds = (ashHistogram != null) ? ashHistogram.getRawMax().multiply(AWRInfoBuilder.DECIMAL_1000).setScale(0, RoundingMode.HALF_UP) : BigDecimal.ZERO;
            int numSampledExecutions = (ashHistogram != null) ? ashHistogram.getCount().intValue() : 0;
            String surroundingIntervalDisplayString = (ashHistogram != null) ? getDisplayStringForSurroundingAWRInterval(ashHistogram.getSurroundingInterval()) : "";
            // Cell 5 is the elapsed time the sort below uses; plans outside the interval are the
            // total minus those in it, so 5 found with 2 in the interval gives 3.
            data.add(new Object[]{
                    flaggedAbbreviations,
                    oracleQuery.getSQLID(),
                    oracleQuery.getParsingAction(),
                    oracleQuery.getNonParsingActionNames(),
                    ru.getNumExecutions(),
                    ru.getElapsedTimeInSeconds(),
                    ru.getElapsedTimePerExecutionInMilliseconds(),
                    numSampledExecutions,
                    maxSampledTimeInMilliseconds,
                    surroundingIntervalDisplayString,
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
                    numQueryPlansInInterval,
                    totalNumberOfPlansFoundInAWR,
                    totalNumberOfPlansFoundInAWR - numQueryPlansInInterval,
                    planHashValues.size(),
                    oracleQuery.getFullRowSourcePlans().size(),

                    oracleQuery.getReasonsForChildCursorsAsDisplayString(),
                    ru.getProfile(),
                    ru.getOutline(),
                    oracleQuery.getQueryText()
            });
        }
        Collections.sort(data, new ObjectArrayBigDecimalDescendingComparator(5));
        printHTMLTable(ocis, AWR_INSTANCE_RESOURCE_USAGE_AGG_BY_SQLID_MD, outputFileWriter, data, awrTableTitle, awrTableTitle, awrTableAnchor);
    }

    /**
     * Writes up to two pages: queries seen only in the first snapshot and queries new in the last
     * snapshot, each split into AWR and ASH tables. A page is written only when at least one of
     * its two lists is non-empty.
     */
    protected static void printQueriesInOnlyOneSnapshotOfInterval(AWRContext context, OracleCommonInstrumentationSupport ocis, IntervalBasedOracleInstance oracleInstance) {
        List<OracleQueryStub> queriesMissingFromAWREndSnapshot = oracleInstance.getQueriesMissingFromAWREndSnapshot();
        List<OracleQueryStub> queriesMissingFromASHEndSnapshot = oracleInstance.getQueriesMissingFromASHEndSnapshot();
        if ((queriesMissingFromAWREndSnapshot.size() > 0) || (queriesMissingFromASHEndSnapshot.size() > 0)) {
            printQueriesInOnlyOneSnapshotOfInterval(context, ocis, oracleInstance,
                    queriesMissingFromAWREndSnapshot,
                    queriesMissingFromASHEndSnapshot,
                    "onlyinfirstsnapshot.html", "Queries that are only in the first snapshot", "Queries that are only in the first snapshot",
                    "Queries that are only in AWR in the first snapshot", "awr",
                    "Queries that are only in ASH in the first snapshot", "ash"
            );
        }
        List<OracleQuery> queriesNewToAWREndSnapshot = oracleInstance.getQueriesNewToAWREndSnapshot();
        List<OracleQuery> queriesNewToASHEndSnapshot = oracleInstance.getQueriesNewToASHEndSnapshot();
        if ((queriesNewToAWREndSnapshot.size() > 0) || (queriesNewToASHEndSnapshot.size() > 0)) {
            printQueriesInOnlyOneSnapshotOfInterval(context, ocis, oracleInstance,
                    queriesNewToAWREndSnapshot,
                    queriesNewToASHEndSnapshot,
                    "onlyinlastsnapshot.html", "Queries that are only in the last snapshot", "Queries that are only in the last snapshot",
                    "Queries in AWR that are only in the last snapshot", "awr",
                    "Queries in ASH that are only in the last snapshot", "ash"
            );
        }
    }

    /**
     * Every list element is cast to OracleQueryStub, so both lists must hold such objects. A table
     * and its anchor appear only when its list is non-empty, and the page is linked from the
     * instance's query type category.
     */
    private static void printQueriesInOnlyOneSnapshotOfInterval(AWRContext context, OracleCommonInstrumentationSupport ocis, OracleInstance oracleInstance, List awrQueries, List ashQueries, String fileName, String htmlHeader, String h3String, String awrTableTitle, String awrTableAnchor, String ashTableTitle, String ashTableAnchor) {

        DBMSInstrumentationQueryResultColumnMetadata[] intervalMD = new DBMSInstrumentationQueryResultColumnMetadata[]{
                SQLID_MD,
                PARSING_ACTION_MD,
                SQL_TEXT_MD
        };
        PrintWriter outputFileWriter = null;
        List<InternalAnchorTextPair> anchorPairs = new ArrayList<InternalAnchorTextPair>();
        if (awrQueries.size() > 0) {
            anchorPairs.add(new InternalAnchorTextPair(awrTableAnchor, awrTableTitle));
        }
        if (ashQueries.size() > 0) {
            anchorPairs.add(new InternalAnchorTextPair(ashTableAnchor, ashTableTitle));
        }
        try {
            outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + oracleInstance.getQueryDirectory() + File.separator + fileName)));
            printHTMLHeader(outputFileWriter, htmlHeader);
            printH3(outputFileWriter, h3String);
            if (anchorPairs.size() > 0) {
                printLinksToAnchors(outputFileWriter, anchorPairs);
            }
            if (awrQueries.size() > 0) {
                List<Object[]> data = new ArrayList<Object[]>();
                for (Object awrQuery : awrQueries) {
                    OracleQueryStub oracleQueryStub = (OracleQueryStub) awrQuery;
                    data.add(new Object[]{
                            oracleQueryStub.getSQLID(),
                            oracleQueryStub.getActionName(),
                            oracleQueryStub.getQueryText()
                    });
                }
                printHTMLTable(ocis, intervalMD, outputFileWriter, data, awrTableTitle, awrTableTitle, awrTableAnchor);
            }
            if (ashQueries.size() > 0) {
                List<Object[]> data = new ArrayList<Object[]>();
                for (Object ashQuery : ashQueries) {
                    OracleQueryStub oracleQueryStub = (OracleQueryStub) ashQuery;
                    data.add(new Object[]{
                            oracleQueryStub.getSQLID(),
                            oracleQueryStub.getActionName(),
                            oracleQueryStub.getQueryText()
                    });
                }
                printHTMLTable(ocis, intervalMD, outputFileWriter, data, ashTableTitle, ashTableTitle, ashTableAnchor);
            }
            List<String> comments = new ArrayList<String>();
            NameValueCommentsTuple tuple = new NameValueCommentsTuple(htmlHeader, oracleInstance.getQueryDirectoryWithinSameInstance() + "/" + fileName, comments);
            oracleInstance.addLinkToPage(InstrumentationCategory.QUERY_TYPE_CATEGORY, tuple);

            NameValuePair<String, String> pair = new NameValuePair<String, String>("Queries", "TODO");
            context.getSummaryPairs().add(pair);

        } catch (IOException ioe) {
            throw new RuntimeException("Unable to create " + fileName, ioe);
        } finally {
            if (outputFileWriter != null) {
                outputFileWriter.flush();
                outputFileWriter.close();
            }
        }
    }

    /**
     * Writes one page per query of the instance through printIndividualQueryPage, which also
     * writes the query's AWR plan page when the query has plans.
     */
    public static void printAllIndividualQueryPages(AWRContext context, OracleInstance oracleInstance, OracleCommonInstrumentationSupport ocis) throws IOException {
        for (OracleQuery oracleQuery : oracleInstance.getQueries()) {
            printIndividualQueryPage(context, oracleQuery, ocis);
        }
    }

    /**
     * Wraps the text in an H3 element through HTMLContentPrinter.
     */
    private static void printH3(PrintWriter outputFileWriter, String text) {
        new HTMLContentPrinter(text).withTag("H3").print(outputFileWriter);
    }

    /**
     * Starts a page through DatabaseHTMLSupport.writeHTMLHeader with the given title; the other
     * arguments are the same for every page in this class.
     */
    private static void printHTMLHeader(PrintWriter outputFileWriter, String title) {
        DatabaseHTMLSupport.writeHTMLHeader(outputFileWriter, null, title, true, null);
    }

    /**
     * Writes each item as-is inside an <li> element, without escaping, so callers can pass anchors
     * and other markup; an empty collection gives an empty <ul>.
     */
    private static void printHTMLList(PrintWriter outputFileWriter, Collection<String> items) {
        outputFileWriter.println("<ul>");
        for (String item : items) {
            outputFileWriter.println("<li>");
            outputFileWriter.println(item);
            outputFileWriter.println("</li>");
        }
        outputFileWriter.println("</ul>");
    }

  /**
   * Writes the main page for one query: its text, links to plan, peeked-bind, other_xml and ASH
   * pages, optimizer settings and materialized views from other_xml, flags, child cursor reasons,
   * related tables, indexes and views, the ASH histogram, AWR resource usage, bind values, ASH DB
   * time tables and plan history. Sections without data are left out.
   */
  private static void printIndividualQueryPage(
      final AWRContext context,
      final OracleQuery oracleQuery,
      final OracleCommonInstrumentationSupport ocis)
      throws IOException {
    // Checked only when assertions are enabled; otherwise a null query fails on the next line.
    assert (oracleQuery != null);

    final String sqlid = oracleQuery.getSQLID();
    final String pageTitle = "Info for query " + sqlid;

    final String fileName = "query" + sqlid + ".html";
    final PrintWriter outputFileWriter =
        new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(getFullPathToQueryDirectory(context, oracleQuery) + File.separator + fileName)));

    try {
      printHTMLHeader(outputFileWriter, pageTitle);

      printH3(outputFileWriter, pageTitle);

      // Add a span to hold the pretty print text for the query
      final String text = oracleQuery.getQueryText();
      // The text section is skipped for null or empty query text.
      if (text != null && text.length() > 0) {
        final String ppText = oracleQuery.getPrettyPrintedQueryText(true);

        outputFileWriter.println("<span style=\"font:bold 8pt Arial,Helvetica,sans-serif;color:#663300; vertical-align:top;margin-top:0pt; margin-bottom:0pt;\">");
        outputFileWriter.println("Text:");
        outputFileWriter.println(ppText);
        outputFileWriter.println("</span>");
      }

      // Firstly, links to the query execution plans, if present

      printH3(outputFileWriter, "Plan information:");
      List<String> listItems = new ArrayList<String>();

      // Computed once from each source and used to decide which other_xml links to offer.
      final boolean foundVDollarOtherXML = oracleQuery.getOtherXML(OtherXMLType.OTHER_XML_V$).size() > 0;
      final boolean foundAWROtherXML = oracleQuery.getOtherXML(OtherXMLType.OTHER_XML_AWR).size() > 0;

      // Cases for links to plans:
      //   1. Execution plans where other_xml is null
      //   2. Execution plans where other_xml is not null
      //   3. Peeked binds for plans found in v$/AWR (other_xml is not null)
      if (context.isProbeGV$Tables() && oracleQuery.isFoundInV$Tables()) {
        // V$ links need both probing of the GV$ tables and the query being found there; the V$
        // other_xml link is offered only together with detailed plans.
        if (oracleQuery.getFullRowSourcePlans().size() > 0) {
          listItems.add(getLinkToQueryPlanWithinAnInstance(sqlid, "detailedplan", "html", "Detailed row source plan from V$ tables"));
          if (foundVDollarOtherXML) {
            listItems.add(getLinkToQueryPlanWithinAnInstance(sqlid, OtherXMLType.OTHER_XML_V$));
          }
        }
        RowSourcePlanType rspt = RowSourcePlanType.PEEKED_BINDS_V$;
        if (oracleQuery.getRowSourcePlan(RowSourcePlanType.PEEKED_BINDS_V$) != null) {
          listItems.add(getLinkToQueryPlanWithinAnInstance(sqlid, rspt));
        }
      }

      // If the query was found in AWR, then put links to the different kinds of plans from AWR into the list.
      if (oracleQuery.isFoundInAWR()) {
        // Interval and historic plans share one link whose text gives the interval count and adds
        // the historic count only when there is at least one.
        final int numAWRQueryPlans = oracleQuery.getAWRQueryPlansFromInterval().size();
        final int numHistoricAWRQueryPlans = oracleQuery.getHistoricAWRQueryPlans().size();
        final int totalQueryPlans = (numAWRQueryPlans + numHistoricAWRQueryPlans);

        if (totalQueryPlans > 0) {
          final StringBuilder sb = new StringBuilder();
          sb.append("AWR Query Plan(s): ").append(numAWRQueryPlans).append(" found in interval ");
          if (numHistoricAWRQueryPlans > 0) {
            sb.append(", ").append(numHistoricAWRQueryPlans).append(" historic plan(s) (not executed in interval)");
          }
          listItems.add(getLinkToQueryPlanWithinAnInstance(sqlid, "", "html", sb.toString()));

          // The AWR plan page is written here, when at least one plan exists, so the file behind
          // the link just added is produced.
          printAWRQueryPlans(ocis, context, oracleQuery);
        }

        RowSourcePlanType rspt = RowSourcePlanType.PEEKED_BINDS_AWR;
        if (oracleQuery.getRowSourcePlan(rspt) != null) {
          listItems.add(getLinkToQueryPlanWithinAnInstance(sqlid, rspt));
        }
        if (foundAWROtherXML) {
          listItems.add(getLinkToQueryPlanWithinAnInstance(sqlid, OtherXMLType.OTHER_XML_AWR));
        }
     }

      if (oracleQuery.isFoundInASH()) {
        listItems.add(getLinkToQueryPlanWithinAnInstance(sqlid, "ASH", "html", "ASH report for query"));
      }

      printHTMLList(outputFileWriter, listItems);

      // Optimizer always shown for query plans -- do it again for the various sources, even though
      // this might duplicate ones already found for execution plans.
      List<OtherXML> otherXMLs;
      // Settings are listed per source even when they repeat those already seen in plans; each
      // helper prints nothing when no entry is found.
      otherXMLs = oracleQuery.getOtherXMLWithOptParamSettings(OtherXMLType.OTHER_XML_V$);
      printOptParamsFromQuery(outputFileWriter, otherXMLs, "Optimizer settings on session from v$ tables");

      otherXMLs = oracleQuery.getOtherXMLWithOptParamSettings(OtherXMLType.OTHER_XML_AWR);
      printOptParamsFromQuery(outputFileWriter, otherXMLs, "Optimizer settings on session from AWR tables");

      otherXMLs = oracleQuery.getOtherXMLWithMaterializedViews(OtherXMLType.OTHER_XML_V$);
      printMaterializedViewsFromQuery(outputFileWriter, otherXMLs, "Materialized views found in plans in v$ tables");

      otherXMLs = oracleQuery.getOtherXMLWithMaterializedViews(OtherXMLType.OTHER_XML_AWR);
      printMaterializedViewsFromQuery(outputFileWriter, otherXMLs, "Materialized views found in plans in AWR tables");

      // After the links, list the various higher-level info gathered in the AWR interval.  So for each,
      // show the relevant exceptions flagged.
      Collection<AWRQueryTypeResults> awrQueryTypeResults = oracleQuery.getFlaggedQueryTypeResultsOrderedByAbbrev();
      // Prints nothing when the query has no flagged types.
      listFlaggedSetsKey(awrQueryTypeResults, outputFileWriter);

      String reasonsForChildCursors = oracleQuery.getReasonsForChildCursorsAsDisplayString();
      // An empty display string means no reasons were recorded, and the section is skipped.
      if (reasonsForChildCursors.length() > 0) {
        printH3(outputFileWriter, "Reasons for child cursors:");
        printHTMLList(outputFileWriter, Collections.singleton(reasonsForChildCursors));
      }

      //  Links to all the participating objects that appeared in the stats.  Might be identical to
      // accessedXXX, depending on whether we could query all the fields of interest.
      final Set<OracleTable> accessedTables = oracleQuery.getAccessedTables();
      final Set<OracleIndex> accessedIndexes = oracleQuery.getAccessedIndexes();
      final Set<OracleTable> participatingTables = oracleQuery.getParticipatingTables();

      if (participatingTables.size() > 0) {
        printH3(outputFileWriter, "Participating tables:");
        listItems = new ArrayList<String>();
        for (final OracleTable oracleTable : participatingTables) {
          // Links use the encoded table name, matching the file names written by
          // printPersistedTablePage.
          final String encodedTableName = ZipUtil.encodeFileName(oracleTable.getName());
          listItems.add(getLinkToTablePageWithinAnInstance(encodedTableName));
        }
        printHTMLList(outputFileWriter, listItems);
      }

      if (accessedTables.size() > 0) {
        printH3(outputFileWriter, "Accessed tables:");
        listItems = new ArrayList<String>();
        for (final OracleTable oracleTable : accessedTables) {
          final String encodedTableName = ZipUtil.encodeFileName(oracleTable.getName());
          listItems.add(getLinkToTablePageWithinAnInstance(encodedTableName));
        }
        printHTMLList(outputFileWriter, listItems);
      }

      if (accessedIndexes.size() > 0) {
        printH3(outputFileWriter, "Accessed indexes:");
        listItems = new ArrayList<String>();
        for (final OracleIndex oracleIndex : accessedIndexes) {
          final String indexName = oracleIndex.getName();
          final String encodedTableName = ZipUtil.encodeFileName(oracleIndex.getTable().getName());
          // Index links point at an anchor on the owning table's page and are labelled with the
          // display string when one exists.
          String displayString = (String) context.getIndexNameToDisplayStringMap().get(indexName);
          if (displayString == null) {
            displayString = indexName;
          }
          final String string = getLinkToIndexAnchorWithinAnInstance(encodedTableName, indexName, displayString);
          listItems.add(string);
        }
        printHTMLList(outputFileWriter, listItems);
      }

      final Set<OracleMViewImpl> participatingMViews = oracleQuery.getParticipatingMaterializedViews();
      if (participatingMViews.size() > 0) {
        printH3(outputFileWriter, "Participating materialized views:");
        listItems = new ArrayList<String>();
        for (final OracleMViewImpl mView : participatingMViews) {
          final String encodedTableName = ZipUtil.encodeFileName(mView.getName());
          // Using same path to table page for MVs as for tables.
          listItems.add(getLinkToTablePageWithinAnInstance(encodedTableName));
        }
        printHTMLList(outputFileWriter, listItems);
      }

      final Set<OracleMViewImpl> accessedMViews = oracleQuery.getAccessedMViews();
      if (accessedMViews.size() > 0) {
        printH3(outputFileWriter, "Accessed materialized views:");
        listItems = new ArrayList<String>();
        for (final OracleMViewImpl mView : accessedMViews) {
          final String encodedMViewName = ZipUtil.encodeFileName(mView.getName());
          // Using same path to table page for MVs as for tables.
          listItems.add(getLinkToTablePageWithinAnInstance(encodedMViewName));
        }
        printHTMLList(outputFileWriter, listItems);
      }

      final Set<OracleMViewIndexImpl> accessedMViewIndexes = oracleQuery.getAccessedMViewIndexes();
      if (accessedMViewIndexes.size() > 0) {
        printH3(outputFileWriter, "Accessed indexes on materialized views:");
        listItems = new ArrayList<String>();
        for (final OracleMViewIndexImpl mViewIndex : accessedMViewIndexes) {
          final String indexName = mViewIndex.getName();
          // Indexes on materialized views link into the view's page, which uses the same naming as
          // table pages.
          final String encodedTableName = ZipUtil.encodeFileName(mViewIndex.getOracleMView().getName());
          String displayString = (String) context.getIndexNameToDisplayStringMap().get(indexName);
          if (displayString == null) {
            displayString = indexName;
          }
          final String string = getLinkToIndexAnchorWithinAnInstance(encodedTableName, indexName, displayString);
          listItems.add(string);
        }
        printHTMLList(outputFileWriter, listItems);
      }

      // Show ASH history if relevant
      final ASHQueryExecutionHistogram ashHistogram = oracleQuery.getAshHistogram();
      // The histogram table is a single row whose columns are assembled together with their
      // values, so mdList and objectList must grow in step.
      if (ashHistogram != null) {
        final BigDecimal[] bucketEndPoints = ashHistogram.getBucketEndPoints();
        List<DBMSInstrumentationQueryResultColumnMetadata> mdList;
        List<Object> objectList;
        List<Object[]> histogramInfo = new ArrayList<Object[]>();
        objectList = new ArrayList<Object>();

        AWRQueryResourceUsage awrQueryResourceUsage = oracleQuery.getAwrQueryResourceUsage();
        // Zero executions when the query has no AWR resource usage.
        final BigDecimal numAWRExecutions = (awrQueryResourceUsage != null) ? awrQueryResourceUsage.getNumExecutions() : BigDecimal.ZERO;

        final DBMSInstrumentationQueryResultColumnMetadata maxExecTimeMD =
                DBMSInstrumentationQueryResultColumnMetadata.decimal("Max (sec)").withHint("Max execution time within ASH samples").create();
        final DBMSInstrumentationQueryResultColumnMetadata sqlExecIdForMaxMD =
                DBMSInstrumentationQueryResultColumnMetadata.varchar("SQL_EXEC_ID for Max").withHint("SQL_EXEC_ID for max sampled execution time").create();

        final DBMSInstrumentationQueryResultColumnMetadata sqlExecIdForMaxActionMD =
                DBMSInstrumentationQueryResultColumnMetadata.varchar("Action for SQL_EXEC_ID for Max").withHint("Action for SQL_EXEC_ID for max sampled execution time").create();
        final DBMSInstrumentationQueryResultColumnMetadata sqlExecIdForMaxClientIDMD =
                DBMSInstrumentationQueryResultColumnMetadata.varchar("Client ID for SQL_EXEC_ID for Max").withHint("Client ID for SQL_EXEC_ID for max sampled execution time").create();


        final DBMSInstrumentationQueryResultColumnMetadata maxStartTimeMD =
                DBMSInstrumentationQueryResultColumnMetadata.timestamp("Start Time for Max Exec").withHint("Sample time for start of max sampled execution time").create();
        final DBMSInstrumentationQueryResultColumnMetadata maxEndTimeMD =
                DBMSInstrumentationQueryResultColumnMetadata.timestamp("End Time for Max Exec").withHint("Sample time for end of max sampled execution time").create();

        mdList = new ArrayList<DBMSInstrumentationQueryResultColumnMetadata>();
        mdList.add(NUM_EXECUTIONS_MD);
        objectList.add(numAWRExecutions);

        mdList.add(NUM_SAMPLED_EXECUTIONS_MD);
        objectList.add(ashHistogram.getCount());

        mdList.add(maxExecTimeMD);
        objectList.add(ashHistogram.getRoundedMax());

        // Minimum, average and buckets appear only when ASH sampled at least one execution.
        if (ashHistogram.getCount().intValue() > 0) {
          mdList.add(DBMSInstrumentationQueryResultColumnMetadata.decimal("Min (sec)").withHint("Min execution time within ASH samples").create());
          objectList.add(ashHistogram.getRoundedMin());

          mdList.add(DBMSInstrumentationQueryResultColumnMetadata.decimal("Avg (sec)").withHint("Avg execution time within ASH samples").create());
          objectList.add(ashHistogram.getRoundedAvg());

          // Labels show bucket bounds: the first is closed on the left, the last closed on the
          // right and the middle ones open, e.g. '[e0,e1)' and '(e4,e5]'; bucketEndPoints needs at
          // least six entries.
          mdList.add(DBMSInstrumentationQueryResultColumnMetadata.integer("Bucket 1 [" + bucketEndPoints[0] + "," + bucketEndPoints[1] + ")").withHint("1st bucket in histogram").create());
          objectList.add(ashHistogram.getNumBucket1());

          mdList.add(DBMSInstrumentationQueryResultColumnMetadata.integer("Bucket 2 (" + bucketEndPoints[1] + "," + bucketEndPoints[2] + ")").withHint("2nd bucket in histogram").create());
          objectList.add(ashHistogram.getNumBucket2());

          mdList.add(DBMSInstrumentationQueryResultColumnMetadata.integer("Bucket 3 (" + bucketEndPoints[2] + "," + bucketEndPoints[3] + ")").withHint("3rd bucket in histogram").create());
          objectList.add(ashHistogram.getNumBucket3());

          mdList.add(DBMSInstrumentationQueryResultColumnMetadata.integer("Bucket 4 (" + bucketEndPoints[3] + "," + bucketEndPoints[4] + ")").withHint("4th bucket in histogram").create());
          objectList.add(ashHistogram.getNumBucket4());

          mdList.add(DBMSInstrumentationQueryResultColumnMetadata.integer("Bucket 5 (" + bucketEndPoints[4] + "," + bucketEndPoints[5] + "]").withHint("5th bucket in histogram").create());
          objectList.add(ashHistogram.getNumBucket5());
        }

        mdList.add(maxStartTimeMD);
        objectList.add(ashHistogram.getMaxStartTime());

        mdList.add(maxEndTimeMD);
        objectList.add(ashHistogram.getMaxEndTime());

        mdList.add(sqlExecIdForMaxMD);
        objectList.add(ashHistogram.getMaxSQLExecID());

        mdList.add(sqlExecIdForMaxActionMD);
        // Null action and client ID become empty strings.
        String maxSQLExecIDAction = (ashHistogram.getMaxSQLExecIDAction() != null) ? ashHistogram.getMaxSQLExecIDAction() : "";
        objectList.add(maxSQLExecIDAction);

        mdList.add(sqlExecIdForMaxClientIDMD);
        String maxSQLExecIDClientID = (ashHistogram.getMaxSQLExecIDClientID() != null) ? ashHistogram.getMaxSQLExecIDClientID() : "";
        objectList.add(maxSQLExecIDClientID);

        DatabaseSnapshotInfo[] surroundingInterval = ashHistogram.getSurroundingInterval();
        // Interval columns appear when either end of the surrounding AWR interval is known; the
        // second column shows the report's own snapshot range, e.g. '100 - 104 (t1 - t2)'.
        if ((surroundingInterval[0] != null) || (surroundingInterval[1] != null)) {
          mdList.add(SURROUNDING_AWR_INTERVAL_FOR_MAX_EXEC);
          objectList.add(getDisplayStringForSurroundingAWRInterval(surroundingInterval));

          mdList.add(DBMSInstrumentationQueryResultColumnMetadata.varchar("AWR Interval").secondary().withHint("AWR Interval for download").create());
          StringBuilder sb = new StringBuilder();
          sb.append(context.getBeginSnapID()).append(" - ").append(context.getEndSnapID()).append(" (").append(context.getBeginSnap().getSnapTime()).append(" - ").append(context.getEndSnap().getSnapTime()).append(")");
          objectList.add(sb.toString());
        }

        // Add links to the ASH events of at most five sampled executions
        int ctr = 0;
        // ctr stops after five summaries, so at most five per-execution link columns are added.
        for (final ASHQueryExecutionSampleSummary summary : oracleQuery.getAshQueryExecutionSampleSummaries()) {
          if (ctr == 5) {
            break;
          }

          final String sqlExecId = summary.getSqlExecId();
          final String actionString = summary.getAction() != null ? ", action = " + summary.getAction() : "";
          final String clientidString = summary.getClientId() != null ? ", client_id = " + summary.getClientId() : "";
          mdList.add(DBMSInstrumentationQueryResultColumnMetadata.varchar("ASH Events for sql_exec_id = " + sqlExecId)
                  .withHTMLCellDisplay(getLinkToIndividualQueryPageWithinAnInstance()).secondary()
              .withHint(summary.getCount() + " ASH Events for sql_exec_id = " + sqlExecId + actionString + clientidString + " (if script executed)").create());
          // Cell values such as SQLID + '_' + exec id are rendered through
          // getLinkToIndividualQueryPageWithinAnInstance.
          objectList.add(sqlid + "_" + sqlExecId);
          ctr++;
        }

        mdList.add(DBMSInstrumentationQueryResultColumnMetadata.varchar("All ASH Events for query")
            .withHTMLCellDisplay(getLinkToIndividualQueryPageWithinAnInstance()).secondary()
            .withHint("All ASH Events for query (if script executed)").create());
        objectList.add(sqlid + "_all_ASH_events");

        mdList.add(DBMSInstrumentationQueryResultColumnMetadata.varchar("All concurrent ASH Events during max execution (if script executed)")
            .withHTMLCellDisplay(getLinkToIndividualQueryPageWithinAnInstance()).secondary()
            .withHint("All concurrent ASH Events during max execution (if script executed)").create());
        objectList.add(sqlid + "_concurrent_ASH_events");

        mdList.add(DBMSInstrumentationQueryResultColumnMetadata.varchar("Aggregated ASH Events for query (if script executed)")
            .withHTMLCellDisplay(getLinkToIndividualQueryPageWithinAnInstance()).secondary()
            .withHint("Aggregated ASH Events for query (if script executed)").create());
        objectList.add(sqlid + "_aggregated_ASH_events");

        histogramInfo.add(objectList.toArray(new Object[0]));
        printHTMLTable(
            ocis,
            mdList.toArray(new DBMSInstrumentationQueryResultColumnMetadata[0]),
            outputFileWriter,
            histogramInfo,
            "Sampled Execution Info From ASH",
            "Sampled Execution Info From ASH",
            null);
      }

      // Resource usage from AWR
      if (oracleQuery.isFoundInAWR()) {
        // Called only for AWR queries, since printAWRResourceUsageForQuery reads the resource
        // usage without a null check.
        printAWRResourceUsageForQuery(context, ocis, oracleQuery, outputFileWriter);
      }

      // Bind variable info
      printInfoOnSampledBindVariablesForIndividualQuery(oracleQuery, ocis, outputFileWriter);

      // Both ASH tables need the query to be found in ASH.
      if (oracleQuery.isFoundInASH()) {
        printDBTimeForQueryByAction(context, ocis, oracleQuery, outputFileWriter);
        printWaitEventTablesForQuery(context, ocis, oracleQuery, outputFileWriter);
      }

      if (!oracleQuery.getNonActionDBTime().equals(BigDecimal.ZERO)) {
      }

      // History of plan
      printPlanHistoryForQuery(context, ocis, oracleQuery, outputFileWriter);

      outputFileWriter.println("</body>\n</html>");

    } finally {
      outputFileWriter.flush();
      outputFileWriter.close();
    }
  }

  /**
   * Prints a table of AWR-captured bind values (name, value, position, capture time, snapshot ID)
   * when the query has any.
   */
  private static void printInfoOnSampledBindVariablesForIndividualQuery(
      OracleQuery oracleQuery,
      OracleCommonInstrumentationSupport ocis,
      PrintWriter outputFileWriter) {
    List<AWRBindVariable> awrBindVariableList = oracleQuery.getAWRBindVariables();

    if (awrBindVariableList.size() > 0) {
      DBMSInstrumentationQueryResultColumnMetadata[] awrSampledBindVariableMD =
          new DBMSInstrumentationQueryResultColumnMetadata[]{
              VARIABLE_NAME_MD, VARIABLE_VALUE_MD, POSITION_MD, LAST_CAPTURED_MD, SNAP_ID_MD};
      List<Object[]> bindVariableInfo = new ArrayList<Object[]>();

      for (final AWRBindVariable awrBindVariable : awrBindVariableList) {
        bindVariableInfo.add(new Object[]{
            awrBindVariable.getVariableName(),
            awrBindVariable.getVariableValue(),
            awrBindVariable.getVariablePosition(),
            awrBindVariable.getLastCaptured(),
            awrBindVariable.getSnapID()
        });
      }
      printHTMLTable(
          ocis,
          awrSampledBindVariableMD,
          outputFileWriter,
          bindVariableInfo,
          "Bind variable values from AWR",
          "Bind variable values from AWR",
          null);
    }
  }  
  
  /**
   * Formats the two surrounding snapshots as 'id - id (time - time)', e.g. '100 - 101 (t1 - t2)',
   * writing '<id not found>' for every part whose snapshot is null, time parts included. The array
   * needs at least two entries.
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
   * Collects 'name - value' strings from the optimizer parameter settings of all given other_xml
   * entries; the TreeSet drops repeats across plans and sorts them. Title and list appear only
   * when at least one setting is found.
   */
  private static void printOptParamsFromQuery(PrintWriter outputFileWriter, List<OtherXML> otherXMLs, String title) {
    if (otherXMLs.size() > 0) {
      Set<String> listItems = new TreeSet<String>();
      for (OtherXML otherXML : otherXMLs) {
        for (NameValuePair<String, String> pair : otherXML.getOptParamSettings()) {
          StringBuilder sb = new StringBuilder();
          sb.append(pair.getName()).append(" - ").append(pair.getValue());
          listItems.add(sb.toString());
        }
      }

      if (listItems.size() > 0) {
        printH3(outputFileWriter, title);
        printHTMLList(outputFileWriter, listItems);
      }
    }
  }

  /**
   * Same shape for materialized view names, each turned into a link to its table page through the
   * encoded name; repeats across plans collapse because their link strings are equal.
   */
  private static void printMaterializedViewsFromQuery(PrintWriter outputFileWriter, List<OtherXML> otherXMLs, String title) {
    if (otherXMLs.size() > 0) {
      Set<String> listItems = new TreeSet<String>();
      for (OtherXML otherXML : otherXMLs) {
        for (String materializedView : otherXML.getMaterializedViews()) {
          String encodedTableName = ZipUtil.encodeFileName(materializedView);
          listItems.add(getLinkToTablePageWithinAnInstance(encodedTableName));
        }
      }

      if (listItems.size() > 0) {
        printH3(outputFileWriter, title);
        printHTMLList(outputFileWriter, listItems);
      }
    }
  }

  /**
   * Prints a legend of flagging reasons: each item links the abbreviation to its query type page
   * by bare file name, followed by the type's heading text. Nothing is printed for an empty
   * collection.
   */
  private static void listFlaggedSetsKey(Collection<AWRQueryTypeResults> awrQueryTypeResults, PrintWriter outputFileWriter) throws IOException {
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
   * Groups the instance's queries by every query type they belong to, prints the per-type pages,
   * and then an aggregated page summing AWR usage and ASH DB time per type.
   */
  public static void printSummaryPagesForQueries(AWRContext context, OracleInstance oracleInstance, OracleCommonInstrumentationSupport oracleAWRSupport) throws IOException {
    AWRQueryTypeResults[] queryTypeResults = AWRQueryTypeResults.ALL_INSTANCE_QUERY_TYPE_RESULTS;
    // Every type starts with an empty list, so types without queries still get a page and a row.
    Map<AWRQueryTypeResults, List<OracleQuery>> qtrToQueries = new HashMap<AWRQueryTypeResults, List<OracleQuery>>();
    for (AWRQueryTypeResults qtr : queryTypeResults) {
      qtrToQueries.put(qtr, new ArrayList<OracleQuery>());
    }
    Collection<OracleQuery> oracleQueries = oracleInstance.getQueries();
    // First step - put all the queries into groups according to which AWRQueryTypeResults they belong to
    // Upshot of this is that queries can appear in more than one list.
    for (OracleQuery oracleQuery : oracleQueries) {
      for (AWRQueryTypeResults qtr : queryTypeResults) {
        // A query can belong to several types and then counts toward each of their totals.
        if (oracleQuery.belongsToQueryTypeResult(qtr)) {
          qtrToQueries.get(qtr).add(oracleQuery);
        }
      }      
    }


    printSummaryPagesForQueries(context, oracleAWRSupport, oracleInstance, qtrToQueries);

    // finally - print out resource usage aggregated by query type page (ie. what fraction of resource usage can we blame on each query type).
    PrintWriter outputFileWriter = null;

    try {
      outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + oracleInstance.getQueryDirectory() + File.separator + "aggregatedQueries.html")));
      printHTMLHeader(outputFileWriter, "Resource Usage Aggregated by query type");
      printH3(outputFileWriter, "Resource Usage Aggregated by query type");
      String tableTitle = "Resource Usage Aggregated by query type";
      List<Object[]> data = new ArrayList<Object[]>();
      // HashMap keys give no fixed row order.
      for (AWRQueryTypeResults qtr : qtrToQueries.keySet()) {
        AWRQueryResourceUsage aggregateRU = AWRQueryResourceUsage.getNewInstanceForAggregation();
        for (OracleQuery oracleQuery : qtrToQueries.get(qtr)) {
          AWRQueryResourceUsage ru = oracleQuery.getAwrQueryResourceUsage();
          // Queries without AWR usage are left out of the aggregate.
          if (ru != null) {
            aggregateRU.aggregateWith(ru, oracleQuery.getDBTime());
          }
        }
        data.add(new Object[] {qtr.getH3String(), aggregateRU.getNumExecutions(), aggregateRU.getNumLoadsDelta() , aggregateRU.getNumLoadsTotal(), aggregateRU.getNumDiskReads(), aggregateRU.getNumBufferGets(),
                               aggregateRU.getNumDirectWrites(), aggregateRU.getCpuTimeInSeconds(), aggregateRU.getElapsedTimeInSeconds(), aggregateRU.getUserIOTimeInSeconds(),
                               aggregateRU.getConcurrencyTimeInSeconds(), aggregateRU.getApplicationTimeInSeconds(), aggregateRU.getClusterTimeInSeconds(),
                               aggregateRU.getJavaTimeInSeconds(), aggregateRU.getDbTime(), aggregateRU.getNumRowsProcessed()});
      }
      // The title doubles as the anchor.
      printHTMLTable(oracleAWRSupport, AGGREGATED_RESOURCE_USAGE_FOR_QUERY_TYPE_MD, outputFileWriter, data, tableTitle, tableTitle, tableTitle);
      List<String> comments = new ArrayList<String>();
      NameValueCommentsTuple tuple = new NameValueCommentsTuple("Resource Usage Aggregated by query type", oracleInstance.getQueryDirectoryWithinSameInstance() + "/aggregatedQueries.html", comments);
      oracleInstance.addLinkToPage(InstrumentationCategory.RESOURCE_USAGE_CATEGORY, tuple);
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
   * Prints the AWR plan history of one query, one row per historic plan record, anchored as
   * 'planhistory'; nothing when there is none.
   */
  public static void printPlanHistoryForQuery(AWRContext context, OracleCommonInstrumentationSupport ocis, OracleQuery oracleQuery, PrintWriter outputFileWriter) throws IOException {
    List<AWRHistoricQueryPlanInfo> awrHistoricQueryPlanInfos = oracleQuery.getAwrHistoricQueryPlanInfos();
    if (awrHistoricQueryPlanInfos.size() > 0) {
      String tableTitle = "Plan history for query";
      List<Object[]> data = new ArrayList<Object[]>();
      for (AWRHistoricQueryPlanInfo queryPlanInfo : awrHistoricQueryPlanInfos) {
        data.add(new Object[] {queryPlanInfo.getPlanHashValue(), queryPlanInfo.getSnapID(), queryPlanInfo.getOptimizerCost() , queryPlanInfo.getStartupTime(), queryPlanInfo.getBeginIntervalTime(),
                               queryPlanInfo.getEndIntervalTime()});
      }
      printHTMLTable(ocis, PLAN_HISTORY_FOR_QUERY_MD, outputFileWriter, data, tableTitle, tableTitle, "planhistory");
    }
  }

  /**
   * Flattens the plan history of every given query into one table, prefixing each row with the
   * SQLID; queries without history add no rows.
   */
  private static void printQueriesWithMultipleHistoricPlans(List<OracleQuery> oracleQueries, OracleCommonInstrumentationSupport ocis, AWRContext context, PrintWriter outputFileWriter, String tableTitle, String tableAnchor) {
    List<Object[]> data = new ArrayList<Object[]>();
    for (OracleQuery oracleQuery : oracleQueries) {
      for (AWRHistoricQueryPlanInfo planInfo : oracleQuery.getAwrHistoricQueryPlanInfos()) {
        data.add(new Object[] {oracleQuery.getSQLID(), planInfo.getPlanHashValue(), planInfo.getSnapID(), planInfo.getOptimizerCost(), planInfo.getStartupTime(), planInfo.getBeginIntervalTime(),
                               planInfo.getEndIntervalTime()});
      }
    }
    printHTMLTable(ocis, PLAN_HISTORY_FOR_QUERIES_WITH_MULTIPLE_PLANS_MD, outputFileWriter, data, tableTitle, tableTitle, tableAnchor);
  }

  /**
   * Writes a page per action, then the actions index with where-found, parsing-action resource
   * usage, ASH DB time and per-sample-time tables, each present only when it has data, and
   * registers the index with a count comment and summary pair.
   */
  protected static void printResourceUsageByAction(AWRContext context, OracleCommonInstrumentationSupport ocis, OracleInstance oracleInstance) throws IOException {
    // The TreeSet orders actions by natural order and drops repeats, so OracleAction must be
    // Comparable.
    Set<OracleAction> allActions = new TreeSet<OracleAction>();    
    allActions.addAll(oracleInstance.getActions());
    // First print out the pages for each action. and create links to them
    for (OracleAction action : allActions) {
      // Action pages are written first; each opens and closes its own file.
      printActionPage(context, ocis, action);
    }
    // Then print out the rest of the pages
    List<Object[]> foundInData = new ArrayList<Object[]>();
    int numInAWR = 0;
    int numInASH = 0;
    int numInBothAWRAndASH = 0;
    int numInV$Tables = 0;
    for (OracleAction action : allActions) {
      if (action.isFoundInAWR()) {
        numInAWR++;
      }
      if (action.isFoundInASH()) {
        numInASH++;
      }
      if (action.isFoundInV$Tables()) {
        numInV$Tables++;
      }
      // The action object itself fills the action column.
      foundInData.add(new Object[]{action, action.isFoundInAWR(), action.isFoundInASH(), action.isFoundInV$Tables()});
      if (action.isFoundInAWR() && action.isFoundInASH()) {
        numInBothAWRAndASH++;
      }
    }
    List<AggregatedASHEventByActionAndTime> aggregatesByActionAndTime = oracleInstance.getAllAshEventsAggregatedByActionAndTime();
    PrintWriter outputFileWriter = null;
    String whereFoundTableTitle = "Actions found in AWR, ASH and/or V$ Tables";
    String whereFoundTableAnchor = "wherefound";
    String parsingActionTableTitle = "Resource Usage Aggregated by Parsing Action";
    String parsingActionTableAnchor = "parsingaction";
    String dbTimeTableTitle = "Estimated DB Time Aggregated by Action";
    String dbTimeTableAnchor = "dbtime";
    String eventsByActionAndSampleTimeTableTitle = "ASH Events Aggregated By Action And Sample Time";
    String eventsByActionAndSampleTimeTableAnchor = "eventsbyactionandsampletime";
    List<InternalAnchorTextPair> anchorPairs = new ArrayList<InternalAnchorTextPair>();
    anchorPairs.add(new InternalAnchorTextPair(whereFoundTableAnchor, whereFoundTableTitle));
    if (numInAWR > 0) {
      anchorPairs.add(new InternalAnchorTextPair(parsingActionTableAnchor, parsingActionTableTitle));
    }
    if (numInASH > 0) {
      anchorPairs.add(new InternalAnchorTextPair(dbTimeTableAnchor, dbTimeTableTitle));
    }
    if (aggregatesByActionAndTime.size() > 0) {
      anchorPairs.add(new InternalAnchorTextPair(eventsByActionAndSampleTimeTableAnchor, eventsByActionAndSampleTimeTableTitle));
    }

    try {
      outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + oracleInstance.getActionDirectory() + "/index.html")));
      printHTMLHeader(outputFileWriter, "All actions");
      printH3(outputFileWriter, "All actions");
      printLinksToAnchors(outputFileWriter, anchorPairs);

      DBMSInstrumentationQueryResultColumnMetadata[] actionFoundInMD = new DBMSInstrumentationQueryResultColumnMetadata[] { ACTION_MD, AWR_MD, ASH_MD, V$_TABLES_MD };
      printHTMLTable(ocis, actionFoundInMD, outputFileWriter, foundInData, whereFoundTableTitle, whereFoundTableTitle, whereFoundTableAnchor);

      if (numInAWR > 0) {
        List<Object[]> data = new ArrayList<Object[]>();
        for (OracleAction action : allActions) {
          if (!action.isFoundInAWR()) {
            continue;
          }
          AWRQueryResourceUsage aggregatedRU = AWRQueryResourceUsage.getNewInstanceForAggregation();
          for (OracleQuery oracleQuery : action.getParsedQueries()) {
            // Usage of the queries parsed by the action is summed with zero DB time; the DB time
            // column uses the action's module DB time instead.
            aggregatedRU.aggregateWith(oracleQuery.getAwrQueryResourceUsage(), BigDecimal.ZERO);
          }
          data.add(new Object[] { action, action.getParsedQueries().size(), aggregatedRU.getNumExecutions(), aggregatedRU.getElapsedTimeInSeconds(), aggregatedRU.getCpuTimeInSeconds(), aggregatedRU.getNumDiskReads(),
                  aggregatedRU.getNumBufferGets(), aggregatedRU.getNumDirectWrites(), aggregatedRU.getUserIOTimeInSeconds(), aggregatedRU.getConcurrencyTimeInSeconds(),
                  aggregatedRU.getApplicationTimeInSeconds(), aggregatedRU.getClusterTimeInSeconds(), aggregatedRU.getJavaTimeInSeconds(),
                  action.getDBTimeForModule(oracleInstance.getOurModule()), aggregatedRU.getNumRowsProcessed(), aggregatedRU.getNumLoadsDelta(), aggregatedRU.getNumLoadsTotal() });
        }
        // Index 3 is elapsed seconds, after action, query count and executions.
        Collections.sort(data, new ObjectArrayBigDecimalDescendingComparator(3));
        printHTMLTable(ocis, AWR_RESOUCE_USAGE_FOR_ACTIONS_MD, outputFileWriter, data, parsingActionTableTitle, parsingActionTableTitle, parsingActionTableAnchor);
      }
      if (numInASH > 0) {
        DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[]{ACTION_MD, ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD};        
        List<Object[]> data = new ArrayList<Object[]>();
        // Walks getActions() directly; row order comes from the sort below.
        for (OracleAction action : oracleInstance.getActions()) {
          if (action.isFoundInASH()) {
            data.add(new Object[]{action.getName(), action.getDBTimeForModule(oracleInstance.getOurModule())});
          }
        }
        Collections.sort(data, new ObjectArrayBigDecimalDescendingComparator(1));
        printHTMLTable(ocis, md, outputFileWriter, data, dbTimeTableTitle, dbTimeTableTitle, dbTimeTableAnchor);
      }
      if (aggregatesByActionAndTime.size() > 0) {
        DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[]{ACTION_MD, SAMPLE_TIME_MD, COUNT_MD};
        List<Object[]> data = new ArrayList<Object[]>();
        for (AggregatedASHEventByActionAndTime aggregate : aggregatesByActionAndTime) {
          String actionName = aggregate.getActionName();
          data.add(new Object[] {actionName, aggregate.getSampleTime(), aggregate.getCount()});
        }
        printHTMLTable(ocis, md, outputFileWriter, data, eventsByActionAndSampleTimeTableTitle, eventsByActionAndSampleTimeTableTitle, eventsByActionAndSampleTimeTableAnchor);
      }

      List<String> comments = new ArrayList<String>();
      String comment = numInAWR + " in AWR, " + numInASH + " in ASH, " + numInBothAWRAndASH + " in both AWR and ASH, " + numInV$Tables + " in V$ tables.";
      comments.add(comment);
      NameValueCommentsTuple tuple = new NameValueCommentsTuple("All actions", oracleInstance.getActionDirectoryWithinSameInstance() + "/index.html", comments);
      oracleInstance.addLinkToPage(InstrumentationCategory.ACTIONS_CATEGORY, tuple);
      NameValuePair<String, String> pair = new NameValuePair<String, String>("Actions", comment);
      context.getSummaryPairs().add(pair);

    } catch (IOException ioe) {
      throw new RuntimeException("Unable to create index.html for actions", ioe);
    } finally {
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }

  }

    /**
     * Writes one action's page: a link to its ASH report, then AWR resource usage of the queries
     * it parsed, its ASH DB time per SQLID, its ASH counts over time and its DB time by (SQLID,
     * event) with percentages of the module's DB time. Each ASH table needs the action in ASH and
     * data of its own.
     */
    private static void printActionPage(AWRContext context, OracleCommonInstrumentationSupport ocis,
                                        OracleAction oracleAction) throws IOException {
    	
		final String actionName = oracleAction.getName();

		final String pageTitle = "Info for action " + actionName;
		// File name is 'action' + encoded safe name + '.html', under the action directory of the
		// action's instance.
		final String encodedFileName = "action" + ZipUtil.encodeFileName(oracleAction.getSafeNameForFile()) + ".html";

		final boolean ashAction = oracleAction.isFoundInASH();
		final boolean awrAction = oracleAction.isFoundInAWR();

		final Collection<ASHResourceUsage> ashResourceUsages = oracleAction.getASHResourceUsagesForActions();

		final List<AggregatedASHEventByActionAndTime> aggregates = oracleAction.getAshEventsAggregatedByActionAndTime();

		final String awrTableTitle = "Resource Usage for SQLIDs within Parsing Action " + actionName;
		final String awrTableAnchor = "parsingaction";

		final String dbTimeTableTitle = "Estimated DB Time by sql_id for action " + actionName;
		final String dbTimeTableAchor = "dbtime";

		final String eventsByActionAndSampleTimeTableTitle = "ASH Events Aggregated By Action And Sample Time";
		final String eventsByActionAndSampleTimeTableAnchor = "eventsbyactionandsampletime";

		final String dbTimeBySQLIDAndEventTableTitle = "Estimated DB time by (sqlid, event)";
		final String dbTimeBySQLIDAndEventTableAnchor = "dbtimebysqlidandevent";

		List<InternalAnchorTextPair> anchorPairs = new ArrayList<InternalAnchorTextPair>();

		if (awrAction) {
			anchorPairs.add(new InternalAnchorTextPair(awrTableAnchor, awrTableTitle));
		}
		if (ashAction) {
			// A null collection is treated like an empty one.
			if (ashResourceUsages != null && ashResourceUsages.size() > 0) {
				anchorPairs.add(new InternalAnchorTextPair(dbTimeTableAchor, dbTimeTableTitle));
			}

			if (aggregates.size() > 0) {
				anchorPairs.add(new InternalAnchorTextPair(eventsByActionAndSampleTimeTableAnchor, eventsByActionAndSampleTimeTableTitle));
			}

			if (oracleAction.getASHWaitEvents().size() > 0) {
				anchorPairs.add(new InternalAnchorTextPair(dbTimeBySQLIDAndEventTableAnchor, dbTimeBySQLIDAndEventTableTitle));
			}
		}

		PrintWriter outputFileWriter =
				new PrintWriter(
						new BufferedWriter(FileUtil.getFileWriter(
								context.getTargetDirectory() +
								File.separator +
								oracleAction.getOracleInstance().getActionDirectory() +
								File.separator +
								encodedFileName
						)));

		try {
			printHTMLHeader(outputFileWriter, pageTitle);

			printH3(outputFileWriter, pageTitle);

			// One-item list holding the link to the action's ASH report.
			List<String> listItems = Arrays.asList(oracleAction.getOracleInstance().getLinkToASHReportForActionWithinSameInstance(actionName));

			printHTMLList(outputFileWriter, listItems);

			if (anchorPairs.size() > 0) {
				printLinksToAnchors(outputFileWriter, anchorPairs);
			}

			if (awrAction) {

				List<Object[]> data = new ArrayList<Object[]>();
				final Set<OracleQuery> parsedQueries = oracleAction.getParsedQueries();
				for (OracleQuery oracleQuery : parsedQueries) {
					// Used without a null check; parsed queries of an AWR action are expected to
					// carry resource usage.
					final AWRQueryResourceUsage resourceUsage = oracleQuery.getAwrQueryResourceUsage();

					data.add(new Object[] {oracleQuery.getSQLID(),
							resourceUsage.getProfile(),
							resourceUsage.getOutline(),
							resourceUsage.getNumExecutions(),
							resourceUsage.getElapsedTimeInSeconds(),
							resourceUsage.getElapsedTimePerExecutionInMilliseconds(),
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
							resourceUsage.getNumRowsProcessed(),
							resourceUsage.getNumRowsProcessedPerExecution(),
							resourceUsage.getNumLoadsDelta(),
							resourceUsage.getNumLoadsTotal(),
							oracleQuery.getQueryText()
					});
				}
				printHTMLTable(ocis, AWR_RESOURCE_USAGE_BY_PARSING_ACTION_MD, outputFileWriter, data, awrTableTitle, awrTableTitle, awrTableAnchor);
			}

			if (ashAction) {
				if (ashResourceUsages != null && ashResourceUsages.size() > 0) {
					// The title is passed again as the table ID argument.
					String tableID = "Estimated DB Time by sql_id for action " + actionName;
					DBMSInstrumentationQueryResultColumnMetadata[] md =
							{
									SQLID_MD,
									ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
									SQL_TEXT_MD
							};
					List<Object[]> data = new ArrayList<Object[]>();
					for (ASHResourceUsage ru : ashResourceUsages) {
						data.add(new Object[] {
								ru.getQuery().getSQLID(),
								ru.getDbTime(),
								ru.getQuery().getQueryText()
						});
					}
					printHTMLTable(ocis, md, outputFileWriter, data, dbTimeTableTitle, tableID, dbTimeTableAchor);
				}

				if (aggregates.size() > 0) {
					DBMSInstrumentationQueryResultColumnMetadata[] md =
							{
									SAMPLE_TIME_MD,
									COUNT_MD
							};
					List<Object[]> data = new ArrayList<Object[]>();
					for (AggregatedASHEventByActionAndTime aggregate : aggregates) {
						data.add(new Object[] {
								aggregate.getSampleTime(),
								aggregate.getCount()
						});
					}
					printHTMLTable(ocis, md, outputFileWriter, data, eventsByActionAndSampleTimeTableTitle, eventsByActionAndSampleTimeTableTitle, eventsByActionAndSampleTimeTableAnchor);
				}

				if (oracleAction.getASHWaitEvents().size() > 0) {

					final BigDecimal dbTimeForModule = oracleAction.getDBTimeForModule(oracleAction.getOracleInstance().getOurModule());

					List<SQLIDActionASHWaitEvent> waitEvents = oracleAction.getASHWaitEvents();

					DBMSInstrumentationQueryResultColumnMetadata[] md =
							{
									SQLID_MD,
									EVENT_MD,
									WAIT_CLASS_MD,
									SESSION_STATE_MD,
									ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
									PERCENTAGE_ESTIMATED_DB_TIME_MD,
									QUERY_TEXT_MD
							};

					List<Object[]> list = new ArrayList<Object[]>();
					for (SQLIDActionASHWaitEvent waitEvent : waitEvents) {

						final String sqlid = waitEvent.getOracleQuery().getSQLID();

						Object[] row = new Object[7];
						list.add(row);

						row[0] = sqlid;
						row[1] = waitEvent.getEvent().getName();
						row[2] = waitEvent.getWaitClass().getName();
						row[3] = waitEvent.getSessionState();
						row[4] = waitEvent.getDbTime();

						// Guarding zero avoids an ArithmeticException from divide and leaves the
						// cell null; 3 against 8 gives 300 / 8 = 37.50 at scale 2, rounded
						// half-up.
						if (!dbTimeForModule.equals(BigDecimal.ZERO)) {

							// Share of the module's DB time, in percent
							row[5] = waitEvent.getDbTime().multiply(BigDecimal.TEN).multiply(BigDecimal.TEN).divide(dbTimeForModule, 2, RoundingMode.HALF_UP);

						}

						row[6] = waitEvent.getOracleQuery().getQueryText();

					}

					printHTMLTable(ocis, md, outputFileWriter, list, dbTimeBySQLIDAndEventTableTitle, dbTimeBySQLIDAndEventTableTitle, dbTimeBySQLIDAndEventTableAnchor);

				}

				if (!oracleAction.getNonSQLIDDBTime().equals(BigDecimal.ZERO)) {
				}

			}

			outputFileWriter.println("</body>\n" +
					"</html>");

		} finally {
			outputFileWriter.flush();
			outputFileWriter.close();
		}
	}

    /**
     * Writes the optional session high water mark page and the resource limits page into the
     * instance details directory and links both from the resource usage category.
     */
    public static void printInstanceResourceUsage(
            AWRContext context,
            OracleCommonInstrumentationSupport ocis,
            IntervalBasedOracleInstance oracleInstance) throws IOException {

        PrintWriter outputFileWriter = null;
        String fileName = null;

        try {

            // Print high water mark pages

            OracleSessionUsage sessionUsage = oracleInstance.getOracleSessionUsage();

            if (sessionUsage != null) {

                // fileName is updated before each file, so the exception message names the failing
                // page.
                fileName = "sessionHighWaterMark.html";

                outputFileWriter =
                        new PrintWriter(
                                new BufferedWriter(FileUtil.getFileWriter(
                                        context.getTargetDirectory() +
                                                File.separator +
                                                oracleInstance.getDetailsDir() +
                                                File.separator +
                                                fileName)));

                oracleInstance.addLinkToPage(
                        InstrumentationCategory.RESOURCE_USAGE_CATEGORY,
                        new NameValuePair<>("Session high water mark",
                                oracleInstance.getDetailsDirWithinSameInstance() + "/" + fileName));

                String tableTitle = "Sessions";
                String anchor = "sessionHighWaterMark";

                printHTMLHeader(outputFileWriter, tableTitle);
                DBMSInstrumentationQueryResultColumnMetadata[] md = {
                        SESSIONS_MAX_MD,
                        SESSIONS_WARNING_MD,
                        SESSIONS_CURRENT_MD,
                        SESSIONS_HIGHWATER_MD
                };

                List<Object[]> data = new ArrayList<Object[]>();

                data.add(new Object[] {sessionUsage.getSessionsMax(),
                        sessionUsage.getSessionsWarning(),
                        sessionUsage.getSessionsCurrent(),
                        sessionUsage.getSessionsHighwater()});

                printHTMLTable(ocis, md, outputFileWriter, data, tableTitle, tableTitle, anchor);

                // Closed here so the variable can take the next writer; the finally block later
                // closes the last writer, and closing a PrintWriter twice has no further effect.
                outputFileWriter.flush();
                outputFileWriter.close();

            }

            fileName = "resourceLimitsAndUtilization.html";

            outputFileWriter =
                    new PrintWriter(
                            new BufferedWriter(FileUtil.getFileWriter(
                                    context.getTargetDirectory() +
                                            File.separator +
                                            oracleInstance.getDetailsDir() +
                                            File.separator +
                                            fileName)));

            oracleInstance.addLinkToPage(
                    InstrumentationCategory.RESOURCE_USAGE_CATEGORY,
                    new NameValuePair<>("Resouce limits and utilization",
                            oracleInstance.getDetailsDirWithinSameInstance() + "/" + fileName));

            String tableTitle = "Resource Limits and Allocations";
            String anchor = "resourceLimitsAndUtilization";
            printHTMLHeader(outputFileWriter, tableTitle);
            DBMSInstrumentationQueryResultColumnMetadata[] md = {
                    RESOURCE_NAME_MD,
                    SNAP_ID_MD,
                    BEGIN_UTILIZATION_MD,
                    END_UTILIZATION_MD,
                    BEGIN_MAX_UTILIZATION_MD,
                    END_MAX_UTILIZATION_MD,
                    BEGIN_INITIAL_ALLOCATION_MD,
                    END_INITIAL_ALLOCATION_MD,
                    BEGIN_LIMIT_VALUE_MD,
                    END_LIMIT_VALUE_MD
            };


            // Extract data from snapshots.

            List<OracleIntervalResourceUsageLimit> usages = oracleInstance.getOracleIntervalResourceUsageLimits();

            List<Object[]> data = new ArrayList<Object[]>();

            // One row per resource and snapshot, with begin and end values side by side.
            for (OracleIntervalResourceUsageLimit usage : usages) {

                data.add(new Object[] {
                        usage.getResourceName(),
                        usage.getSnapID(),
                        usage.getBeginCurrentUtilization(),
                        usage.getEndCurrentUtilization(),
                        usage.getBeginMaxUtilization(),
                        usage.getEndMaxUtilization(),
                        usage.getBeginInitialAllocation(),
                        usage.getEndInitialAllocation(),
                        usage.getBeginLimitValue(),
                        usage.getEndLimitValue()});
            }

            printHTMLTable(ocis, md, outputFileWriter, data, tableTitle, tableTitle, anchor);

        } catch (IOException ioe) {
            throw new RuntimeException("Unable to create " + fileName + " for i/o", ioe);
        } finally {
            if (outputFileWriter != null) {
                outputFileWriter.flush();
                outputFileWriter.close();
            }
        }
    }

    /**
     * Writes one page for AWR plans and one for V$ plans shared by more than one query, keyed by
     * plan hash value, each only when such plans exist. Link and summary pair are registered
     * before each page is written.
     */
    public static void printQueryPlansSharedByMultipleQueries(OracleCommonInstrumentationSupport ocis, AWRContext context, OracleInstance oracleInstance) throws IOException {
		Map<BigDecimal, OracleQueryGroup> awrPlansSharedByMultipleQueries = oracleInstance.getAWRQueryPlansSharedByMultipleQueries();
		if (awrPlansSharedByMultipleQueries.size() > 0) {
			final String pageTitle = "AWR query plans shared by multiple queries";
			PrintWriter outputFileWriter =
					new PrintWriter(
							new BufferedWriter(FileUtil.getFileWriter(
									context.getTargetDirectory() +
											File.separator +
											oracleInstance.getDetailsDir() +
											File.separator +
											"awrPlansSharedByMultipleQueries.html"
							)));

			List<String> comments = new ArrayList<String>();
			StringBuilder sb = new StringBuilder();
			sb.append(awrPlansSharedByMultipleQueries.size()).append(" query plans shared by multiple queries");
			NameValuePair<String, String> pair = new NameValuePair<String, String>("AWR query plans shared by multiple queries", Integer.toString(awrPlansSharedByMultipleQueries.size()));
			context.getSummaryPairs().add(pair);
			comments.add(sb.toString());
			NameValueCommentsTuple tuple = new NameValueCommentsTuple("AWR query plans shared by multiple queries", oracleInstance.getDetailsDirWithinSameInstance() + "/" + "awrPlansSharedByMultipleQueries.html", comments);
			oracleInstance.addLinkToPage(InstrumentationCategory.QUERY_PLAN_CATEGORY, tuple);

			try {
				printHTMLHeader(outputFileWriter, "AWR query plans shared by multiple queries");

				printH3(outputFileWriter, pageTitle);

				// Prefixes give titles like 'Queries Sharing AWR Plan ' + hash value and anchors
				// like 'queriesSharingAWRPlan' + hash value.
				printPlansSharedByMultipleQueries(ocis, outputFileWriter, awrPlansSharedByMultipleQueries, "Queries Sharing AWR Plan ", "queriesSharingAWRPlan", "aggregatedAWRPlanSet");

				outputFileWriter.println("</body>\n" +
						"</html>");
			} finally {
				outputFileWriter.flush();
				outputFileWriter.close();
			}
		}

		Map<BigDecimal, OracleQueryGroup> vDollarPlansSharedByMultipleQueries = oracleInstance.getVDollarQueryPlansSharedByMultipleQueries();
		if (vDollarPlansSharedByMultipleQueries.size() > 0) {
			final String pageTitle = "Detailed query plans from v$ tables shared by multiple queries";
			PrintWriter outputFileWriter =
					new PrintWriter(
							new BufferedWriter(FileUtil.getFileWriter(
									context.getTargetDirectory() +
											File.separator +
											oracleInstance.getDetailsDir() +
											File.separator +
											"vDollarPlansSharedByMultipleQueries.html"
							)));
			List<String> comments = new ArrayList<String>();
			StringBuilder sb = new StringBuilder();
			sb.append(vDollarPlansSharedByMultipleQueries.size()).append(" query plans shared by multiple queries");
			NameValuePair<String, String> pair = new NameValuePair<String, String>("Detailed query plans from v$ tables shared by multiple queries", Integer.toString(vDollarPlansSharedByMultipleQueries.size()));
			context.getSummaryPairs().add(pair);
			comments.add(sb.toString());
			NameValueCommentsTuple tuple = new NameValueCommentsTuple("Detailed query plans from v$ tables shared by multiple queries", oracleInstance.getDetailsDirWithinSameInstance() + "/" + "vDollarPlansSharedByMultipleQueries.html", comments);
			oracleInstance.addLinkToPage(InstrumentationCategory.QUERY_PLAN_CATEGORY, tuple);

			try {
				printHTMLHeader(outputFileWriter, "Detailed query plans from v$ tables shared by multiple queries");

				printH3(outputFileWriter, pageTitle);

				printPlansSharedByMultipleQueries(ocis, outputFileWriter, vDollarPlansSharedByMultipleQueries, "Queries Sharing Plan From V$ Tables ", "queriesSharingVDollarPlan", "aggregatedVDollarPlanSet");

				outputFileWriter.println("</body>\n" +
						"</html>");
			} finally {
				outputFileWriter.flush();
				outputFileWriter.close();
			}
		}

	}

	/**
	 * Writes a page of query groups whose token sets match fully, or match after IN-list
	 * filtering, when either kind has groups with several members; otherwise it returns before
	 * opening any file.
	 */
	public static void printQueriesMatchingOnFullOrFilteredTokenSets(OracleCommonInstrumentationSupport ocis, AWRContext context, OracleInstance oracleInstance) throws IOException {

    	Collection<TokenizedQueryGroup> fullTokenizedGroupsWithMultipleMembers = oracleInstance.getFullTokenizedQueryGroupsWithMultipleMembers();
    	int numFullMatches = fullTokenizedGroupsWithMultipleMembers.size();
    	Collection<TokenizedQueryGroup> filteredTokenizedGroupsWithMultipleMembers = oracleInstance.getFilteredINListTokenizedQueryGroupsWithMultipleMembers();
    	int numFilteredMatches = filteredTokenizedGroupsWithMultipleMembers.size();

    	if (numFullMatches == 0 && numFilteredMatches == 0) {
    		return;
		}

		final String pageTitle = "Potential problems with redundant queries";
		PrintWriter outputFileWriter =
				new PrintWriter(
						new BufferedWriter(FileUtil.getFileWriter(
								context.getTargetDirectory() +
										File.separator +
										oracleInstance.getDetailsDir() +
										File.separator +
										"potentialRedundantQueries.html"
						)));

		List<String> comments = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();

    	if (numFullMatches > 0) {
    		sb.append(numFullMatches).append(" groups of queries with matches on full set of tokens");
			NameValuePair<String, String> pair = new NameValuePair<String, String>("Query groups with matches on full set of tokens",
					Integer.toString(numFullMatches));
			context.getSummaryPairs().add(pair);
		}

		// Joins the two parts with ' and ' when both exist, giving one comment for the link.
		if (numFilteredMatches > 0) {
    		if (sb.length() > 0) {
    			sb.append(" and ");
			}
			sb.append(numFilteredMatches).append(" groups of queries with matches on filtered set of tokens");
			NameValuePair<String, String> pair = new NameValuePair<String, String>("Query groups with matches on filtered set of tokens", Integer.toString(numFilteredMatches));
			context.getSummaryPairs().add(pair);
		}

		comments.add(sb.toString());
		NameValueCommentsTuple tuple = new NameValueCommentsTuple("Potential problems with redundant queries", oracleInstance.getDetailsDirWithinSameInstance() + "/" + "potentialRedundantQueries.html", comments);
		oracleInstance.addLinkToPage(InstrumentationCategory.POTENTIAL_QUERY_TEXT_CATEGORY, tuple);

		try {
			printHTMLHeader(outputFileWriter, "Potential problems with redundant queries");

			printH3(outputFileWriter, pageTitle);

			if (numFullMatches > 0) {
				printTokenSetGroups(ocis, outputFileWriter, fullTokenizedGroupsWithMultipleMembers, "Query set with full token matches #", "fulltokenset", "aggregatedfulltokenset");
			}

			if (numFilteredMatches> 0) {
				printTokenSetGroups(ocis, outputFileWriter, filteredTokenizedGroupsWithMultipleMembers, "Query set with filtered token matches #", "filteredtokenset", "aggregatedfilteredtokenset");
			}

			outputFileWriter.println("</body>\n" +
					"</html>");
		} finally {
			outputFileWriter.flush();
			outputFileWriter.close();
		}

	}
  
  /**
   * For each plan hash value prints the sharing queries' AWR resource usage, then a one-row
   * aggregate for the group. Each row's cell order must match md.
   */
  private static void printPlansSharedByMultipleQueries(OracleCommonInstrumentationSupport ocis,
                                                        PrintWriter outputFileWriter,
                                                        Map<BigDecimal, OracleQueryGroup> sharedPlanMap,
                                                        String tableTitlePrefix,
                                                        String tableAnchorPrefix,
                                                        String aggregatedTableAnchorPrefix)
      throws IOException {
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
    for (BigDecimal planHashValue : sharedPlanMap.keySet()) {
      String tableTitle = tableTitlePrefix + planHashValue;
      String tableAnchor = tableAnchorPrefix + planHashValue;
      List<Object[]> data = new ArrayList<>();
      for (OracleQuery oracleQuery : sharedPlanMap.get(planHashValue).getQueries()) {
        AWRQueryResourceUsage ru = oracleQuery.getAwrQueryResourceUsage();
        // Queries without AWR usage get an empty aggregation instance, so their cells need no null
        // checks.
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
      printAWRAggregatedResourceUsageForGroup(ocis, outputFileWriter, sharedPlanMap.get(planHashValue), tableTitle, tableAnchor);
    }
  }
  
  /**
   * Same layout for tokenized groups, numbered from 1 in iteration order, with an extra column of
   * the query's interval AWR plan hash values.
   */
  private static void printTokenSetGroups(OracleCommonInstrumentationSupport ocis,
                                          PrintWriter outputFileWriter,
                                          Collection<TokenizedQueryGroup> groups,
                                          String tableTitlePrefix,
                                          String tableAnchorPrefix,
                                          String aggregatedTableAnchorPrefix)
      throws IOException {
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
      // Groups with a single query are skipped.
      if (group.size() > 1)
        interestingGroups.add(group);
    }
    // Without groups of two or more, no file, link or summary pair is created.
    if (interestingGroups.size() == 0)
      return;
    String title = "Queries grouped by force matching signature";
    PrintWriter outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + oracleInstance.getDetailsDir() + File.separator + "forceMatchingSignatures.html")));
    List<String> comments = new ArrayList<>();
    String comment = interestingGroups.size() + " groups of queries";
    comments.add(comment);
    NameValueCommentsTuple tuple = new NameValueCommentsTuple(title, oracleInstance.getDetailsDirWithinSameInstance() + "/forceMatchingSignatures.html", comments);
    oracleInstance.addLinkToPage(InstrumentationCategory.POTENTIAL_QUERY_TEXT_CATEGORY, tuple);
    // Add information to display in summary table
    final NameValuePair<String, String> pair = new NameValuePair<>("Query groups that may benefit from bind variables", Integer.toString(interestingGroups.size()));
    context.getSummaryPairs().add(pair);
    try {
      printHTMLHeader(outputFileWriter, "AWR Report Queries Grouped by Force Matching Signature");
      printH3(outputFileWriter, title);
      for (int problemCtr = 0; problemCtr < interestingGroups.size(); problemCtr++) {
        String tableTitle = "Group " + (problemCtr + 1);
        ForceMatchingSignatureQueryGroup group = interestingGroups.get(problemCtr);
        // Anchors are 1-based, 'group1' and 'aggregatedgroup1'; the per-query table skips queries
        // not found in AWR.
        printAWRResourceUsageForQueries(ocis, tableTitle, "group" + (problemCtr + 1), outputFileWriter, group.getQueries());
        tableTitle = "Aggregate Resource Usage for Group " + (problemCtr + 1);
        String tableAnchor = "aggregatedgroup" + (problemCtr + 1);
        printAWRAggregatedResourceUsageForGroup(ocis, outputFileWriter, group, tableTitle, tableAnchor);
      }
      outputFileWriter.println("</body>\n" +
          "</html>");
    } finally {
      outputFileWriter.flush();
      outputFileWriter.close();
    }
  }
  
  /**
   * Prints a one-row table of the group's size and its aggregated AWR usage and DB time from
   * group.getAggregatedResourceUsage().
   */
  private static void printAWRAggregatedResourceUsageForGroup(OracleCommonInstrumentationSupport ocis,
                                                              PrintWriter outputFileWriter,
                                                              OracleQueryGroup group, String tableTitle,
                                                              String tableAnchor)
      throws IOException {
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
  
  /**
   * Prints the single-query form of the AWR resource usage row, adding ASH sampling figures and
   * plan counts. resourceUsage is dereferenced directly; its caller in printIndividualQueryPage
   * checks isFoundInAWR first.
   */
  private static void printAWRResourceUsageForQuery(AWRContext context, OracleCommonInstrumentationSupport ocis, OracleQuery oracleQuery, PrintWriter outputFileWriter)
      throws IOException {
    String tableTitle = "Resource Usage From AWR";
    AWRQueryResourceUsage resourceUsage = oracleQuery.getAwrQueryResourceUsage();
    List<Object[]> data = new ArrayList<>();
    int totalNumberOfPlansFoundInAWR = oracleQuery.getTotalNumberOfPlansFoundInAWR();
    int numQueryPlansInInterval = oracleQuery.getAWRQueryPlansFromInterval().size();
    // Compute num unique plan hash values and total number of row source plans
    Set<BigDecimal> planHashValues = new HashSet<>();
    for (VDollarTablesFullRowSourcePlan fullRowSourcePlan : oracleQuery.getFullRowSourcePlans()) {
      planHashValues.add(fullRowSourcePlan.getPlanHashValue());
    }
    ASHQueryExecutionHistogram ashHistogram = oracleQuery.getAshHistogram();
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
    printHTMLTable(ocis, AWR_RESOURCE_USAGE_FOR_INSTANCE_QUERY_MD, outputFileWriter, data, tableTitle, tableTitle, "resourceusagefromawr");
  }
  
  /**
   * Lists the query's ASH DB time per action; a null collection prints nothing, an empty one an
   * empty table.
   */
  private static void printDBTimeForQueryByAction(AWRContext context, OracleCommonInstrumentationSupport ocis, OracleQuery oracleQuery, PrintWriter outputFileWriter)
      throws IOException {
    Collection<ASHResourceUsage> ashResourceUsages = oracleQuery.getASHResourceUsagesForActions();
    if (ashResourceUsages != null) {
      String tableTitle = "Estimated DB Time for query across all actions";
      List<Object[]> data = new ArrayList<>();
      for (ASHResourceUsage ru : ashResourceUsages) {
        data.add(new Object[]{ru.getAction(), ru.getDbTime()});
      }
      printHTMLTable(ocis, ACTION_DBTIME_MD, outputFileWriter, data, tableTitle, tableTitle, "estimateddbtime");
    }
  }
  /**
   * Prints the query's ASH DB time by (action, event) with percentages, I/O waits by (action,
   * event, object) when present, and single-row tables of DB time per wait event and per wait
   * class. The per-event and per-class columns come from the whole instance, so every query page
   * has the same columns.
   */
  private static void printWaitEventTablesForQuery(AWRContext awrContext, OracleCommonInstrumentationSupport dbmsInstrumentationQueryResultOutputManager, OracleQuery query, PrintWriter printWriter)
  throws IOException
  {
    if (query.getASHActionWaitEvents().size() > 0)
    {
      BigDecimal queryDBTime = query.getDBTime();
      List<SQLIDActionASHWaitEvent> sqlidActionASHWaitEventList = query.getASHActionWaitEvents();
      List<Object[]> dataList = new ArrayList<Object[]>();
      for (SQLIDActionASHWaitEvent sqlidActionASHWaitEvent : sqlidActionASHWaitEventList)
      {
        OracleAction oracleAction = sqlidActionASHWaitEvent.getAction();
        // Samples without an action show a null action cell.
        String oracleActionName = oracleAction != null ? oracleAction.getName() : null;
        Object[] row = new Object[6];

        dataList.add(row);

        row[0] = oracleActionName;
        row[1] = sqlidActionASHWaitEvent.getEvent().getName();
        row[2] = sqlidActionASHWaitEvent.getWaitClass().getName();
        row[3] = sqlidActionASHWaitEvent.getSessionState();
        row[4] = sqlidActionASHWaitEvent.getDbTime();
        //row[5] = share of the query's DB time in percent, rounded to 2 decimal places
        if (!queryDBTime.equals(BigDecimal.ZERO))
        {
          // Left null when the query's DB time is zero, which avoids dividing by zero; 1.5 of 6
          // gives 150 / 6 = 25.00.
          row[5] = sqlidActionASHWaitEvent.getDbTime().multiply(BigDecimal.TEN).multiply(BigDecimal.TEN).divide(queryDBTime, 2, RoundingMode.HALF_UP);
        }
      }
      // Sorted by column 4, DB time, largest first.
      Collections.sort(dataList, new AWRInfoPrinter.ObjectArrayBigDecimalDescendingComparator(4));

      printHTMLTable(
        dbmsInstrumentationQueryResultOutputManager,
        ACTION_EVENT_PERCENTAGE_ASH_MD,
        printWriter,
        dataList,
        "Estimated DB time by (action, event)",
        "Estimated DB time by (action, event)",
        "Estimated DB time by (action, event)");

      // The I/O table is nested under the action-event check, so it appears only when that table
      // does.
      if (query.getASHActionIOWaitEvents().size() > 0)
      {
        List<SQLIDActionASHIOWaitEvent> sqlidActionASHIOWaitEventList = query.getASHActionIOWaitEvents();
        dataList = new ArrayList<Object[]>();
        for (SQLIDActionASHIOWaitEvent sqlidActionASHIOWaitEvent : sqlidActionASHIOWaitEventList)
        {
          OracleAction oracleAction = sqlidActionASHIOWaitEvent.getAction();
          String oracleActionName = oracleAction != null ? oracleAction.getName() : null;
          // Twelve cells in IO_WAIT_EVENTS_ASH_MD order, ending with minimum, maximum and average
          // time waited.
          Object[] row = new Object[12];
          dataList.add(row);
          row[0] = oracleActionName;
          row[1] = sqlidActionASHIOWaitEvent.getEvent().getName();
          row[2] = sqlidActionASHIOWaitEvent.getWaitClass().getName();
          row[3] = sqlidActionASHIOWaitEvent.getSessionState();
          row[4] = sqlidActionASHIOWaitEvent.getObjectName();
          row[5] = sqlidActionASHIOWaitEvent.getObjectType();
          row[6] = sqlidActionASHIOWaitEvent.getTableName();
          row[7] = sqlidActionASHIOWaitEvent.getNumBlocks();
          row[8] = sqlidActionASHIOWaitEvent.getDbTime();
          row[9] = sqlidActionASHIOWaitEvent.getMinTimeWaited();
          row[10] = sqlidActionASHIOWaitEvent.getMaxTimeWaited();
          row[11] = sqlidActionASHIOWaitEvent.getAvgTimeWaited();
        }
        printHTMLTable(
          dbmsInstrumentationQueryResultOutputManager,
          IO_WAIT_EVENTS_ASH_MD,
          printWriter,
          dataList,
          "Estimated DB time for i/o by (action, event, object)",
          "Estimated DB time for i/o by (action, event, object)",
          "Estimated DB time for i/o by (action, event, object)");
      }
    }

    Collection<ASHWaitEvent> uniqueWaitEventsForQuery = query.getOracleInstance().getFoundASHWaitEvents();
    List<DBMSInstrumentationQueryResultColumnMetadata> list = new ArrayList<DBMSInstrumentationQueryResultColumnMetadata>();
    for (ASHWaitEvent waitEvent : uniqueWaitEventsForQuery)
    {
      list.add(DBMSInstrumentationQueryResultColumnMetadata.varchar(waitEvent.getName())
        .withDisplayLength(20)
        .withHTMLCellDisplay(linkToASH(query.getOracleInstance(), waitEvent.getSafeNameForFile()))
        .create());
    }
    list.add(DB_TIME_MD);
    DBMSInstrumentationQueryResultColumnMetadata[] dbTimeByWaitEventMD = list.toArray(new DBMSInstrumentationQueryResultColumnMetadata[list.size()]);
    List<Object[]> data = new ArrayList<Object[]>();

    List<Object> dbTimeArr = new ArrayList<Object>();
    for (ASHWaitEvent waitEvent : uniqueWaitEventsForQuery)
    {
      dbTimeArr.add(query.getDBTime(waitEvent));
    }
    // The last cell is the query's total ASH DB time, matching DB_TIME_MD.
    dbTimeArr.add(query.getDBTime());
    data.add(dbTimeArr.toArray());
    String dbTimeByWaitEventTableTitle = "Estimated DB Time Aggregated by (event)";
    String dbTimeByWaitEventTableAnchor = "estimateddbtimebywaitevent";
    printHTMLTable(
      dbmsInstrumentationQueryResultOutputManager,
      dbTimeByWaitEventMD,
      printWriter,
      data,
      dbTimeByWaitEventTableTitle,
      dbTimeByWaitEventTableTitle,
      dbTimeByWaitEventTableAnchor);

    Collection<ASHWaitClass> uniqueWaitClassesForQuery = query.getOracleInstance().getFoundASHWaitClasses();
    list = new ArrayList<DBMSInstrumentationQueryResultColumnMetadata>();
    for (ASHWaitClass waitClass : uniqueWaitClassesForQuery)
    {
      list.add(DBMSInstrumentationQueryResultColumnMetadata.varchar(waitClass.getName())
        .withDisplayLength(20)
        .withHTMLCellDisplay(linkToASH(query.getOracleInstance(), waitClass.getSafeNameForFile()))
        .create());
    }
    list.add(DB_TIME_MD);
    list.add(TOTAL_ELAPSED_TIME_FROM_AWR_MD);
    list.add(TOTAL_CPU_TIME_FROM_AWR_MD);
    list.add(TOTAL_USER_IO_TIME_FROM_AWR_MD);
    list.add(TOTAL_CONCURRENCY_TIME_FROM_AWR_MD);
    list.add(TOTAL_APPLICATION_TIME_FROM_AWR_MD);
    list.add(TOTAL_CLUSTER_TIME_FROM_AWR_MD);
    list.add(TOTAL_JAVA_TIME_FROM_AWR_MD);
    list.add(TOTAL_PLSQL_TIME_FROM_AWR_MD);

    DBMSInstrumentationQueryResultColumnMetadata[] dbTimeByWaitClassMD = list.toArray(new DBMSInstrumentationQueryResultColumnMetadata[list.size()]);
    data = new ArrayList<Object[]>();

    dbTimeArr = new ArrayList<Object>();
    for (ASHWaitClass waitClass : uniqueWaitClassesForQuery)
    {
      dbTimeArr.add(query.getDBTime(waitClass));
    }
    dbTimeArr.add(query.getDBTime());
    AWRQueryResourceUsage awrQueryResourceUsage = query.getAwrQueryResourceUsage();
    //AWR resource usage may be missing, so set total resource usage to 0 in that case
    if (awrQueryResourceUsage != null)
    {
      dbTimeArr.add(awrQueryResourceUsage.getElapsedTimeInSeconds());
      dbTimeArr.add(awrQueryResourceUsage.getCpuTimeInSeconds());
      dbTimeArr.add(awrQueryResourceUsage.getUserIOTimeInSeconds());
      dbTimeArr.add(awrQueryResourceUsage.getConcurrencyTimeInSeconds());
      dbTimeArr.add(awrQueryResourceUsage.getApplicationTimeInSeconds());
      dbTimeArr.add(awrQueryResourceUsage.getClusterTimeInSeconds());
      dbTimeArr.add(awrQueryResourceUsage.getJavaTimeInSeconds());
      dbTimeArr.add(awrQueryResourceUsage.getPlsqlTimeInSeconds());
    }
    else
    {
      dbTimeArr.add(BigDecimal.ZERO);
      dbTimeArr.add(BigDecimal.ZERO);
      dbTimeArr.add(BigDecimal.ZERO);
      dbTimeArr.add(BigDecimal.ZERO);
      dbTimeArr.add(BigDecimal.ZERO);
      dbTimeArr.add(BigDecimal.ZERO);
      dbTimeArr.add(BigDecimal.ZERO);
      dbTimeArr.add(BigDecimal.ZERO);
    }
    data.add(dbTimeArr.toArray());
    String dbTimeByWaitClassTableTitle = "Estimated DB Time Aggregated by (wait class)";
    String dbTimeByWaitClassTableAnchor = "estimateddbtimebywaitclass";
    printHTMLTable(
      dbmsInstrumentationQueryResultOutputManager,
      dbTimeByWaitClassMD,
      printWriter,
      data,
      dbTimeByWaitClassTableTitle,
      dbTimeByWaitClassTableTitle,
      dbTimeByWaitClassTableAnchor);
  }

  /**
   * Builds a cell display linking to a safe-named page in the ASH report directory; the '../'
   * prefix expects the linking page to sit in a directory beside the ASH report directory.
   */
  private static LinkToSafeNamePageDisplay linkToASH(OracleInstance oracleInstance, String fileName)
  {
    return new LinkToSafeNamePageDisplay("../" + oracleInstance.getAshReportDirectory() + "/", fileName);
  }
}
