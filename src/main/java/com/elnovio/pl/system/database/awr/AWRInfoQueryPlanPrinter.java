/*
 * Writes each Oracle instance query's row source plans to report files under the context's target
 * directory, in the instance's details subdirectory. printDetailedRowSourcePlansFromVDollarTables
 * walks every query. It writes the V$ peeked-bind plan as a text file, and when full plans exist
 * it writes an HTML page with a resource usage table and two tables per non-empty child plan.
 * printRowSourcePlans handles one plan type: it records a query count in the context's summary
 * pairs, then writes one text file per query, each followed by a SQL*Plus script per parsed AWR
 * plan. printSQLPlusPage builds that script, using parsePeekedBind to turn each peeked bind line
 * into a declaration and an assignment.
 */
package com.elnovio.pl.system.database.awr;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.system.database.SQLUtil;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryResultColumnMetadata;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRPeekedBindRowSourcePlan;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.ParsedAWRPeekedBindRowSourcePlan;
import com.elnovio.pl.system.database.oracleinstrumentation.ParsedVDollarPeekedBindRowSourcePlan;
import com.elnovio.pl.system.database.oracleinstrumentation.RowSourcePlanType;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLIDVDollarResourceUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.VDollarPeekedBindRowSourcePlan;
import com.elnovio.pl.system.database.oracleinstrumentation.VDollarTablesFullRowSource;
import com.elnovio.pl.system.database.oracleinstrumentation.VDollarTablesFullRowSourcePlan;
import com.elnovio.util.io.CheckedPrintWriter;
import gw.pl.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Prints the row source plans of an instance's queries: the detailed plans from the V$ tables and
 * the peeked bind plans from AWR, one file per query in the instance's details directory.
 */
public class AWRInfoQueryPlanPrinter extends AWRInfoPrinterBase {

  /**
   * Prints a "detailed" row source plan for the query to a file for all queries in the $v tables
   * if it exists and use the SQLID to generate the file name.
   */
  public static void printDetailedRowSourcePlansFromVDollarTables(OracleAWRSupport ocis,
                                                                     AWRContext context,
                                                                     OracleInstance oracleInstance)
      throws IOException {
    // Each query can produce up to two files: the peeked-bind text file and the detailed HTML
    // page.
    for (OracleQuery oracleQuery : oracleInstance.getQueries())
    {
      String sqlid = oracleQuery.getSQLID();
      String queryText = oracleQuery.getQueryText();

      // The same type is looked up again for each full plan below, to get the bind values that
      // match that plan's hash value.
      RowSourcePlanType rspt = RowSourcePlanType.PEEKED_BINDS_V$;

      // First, print the peeked bind row source plan for the query, if there is one, to its own file.
      if (oracleQuery.getRowSourcePlan(rspt) != null)
      {
        // The cast assumes any plan stored under PEEKED_BINDS_V$ is a
        // VDollarPeekedBindRowSourcePlan; any other subtype would raise ClassCastException here.
        VDollarPeekedBindRowSourcePlan rsp = (VDollarPeekedBindRowSourcePlan) oracleQuery.getRowSourcePlan(rspt);
        // The name is "query", the SQLID, the type's suffix, a dot and the type's extension, so
        // each query gets its own file for each plan type.
        String fileName = "query" + sqlid +
            rspt.getFileNameSuffix() + "." + rspt.getFileNameExtension();
        // The writer is opened before the try block, so a failure to open the file leaves nothing
        // to close and propagates as IOException.
        CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() +
            File.separator + oracleInstance.getDetailsDir() + File.separator + fileName)));
        try
        {
          // Without query text the header is skipped and the file holds only the plan text.
          if (queryText != null)
          {
            outputFileWriter.println("Query for " + sqlid + ": ");
            // The formatting flag is false for both plain text files and true on the HTML page
            // below.
            outputFileWriter.println(SQLUtil.prettyPrintSQL(queryText, false));
            outputFileWriter.println();
          }

          // Print the raw output from the view.
          outputFileWriter.println("Row Source Plan:");
          outputFileWriter.println(rsp.getText());
        }
        finally
        {
          // Flushing and closing in finally puts buffered output on disk even when printing
          // throws; the exception still propagates afterwards.
          outputFileWriter.flush();
          outputFileWriter.close();
        }
      }

      // size() is called directly on the result, so getFullRowSourcePlans must not return null.
      Collection<VDollarTablesFullRowSourcePlan> fullRowSourcePlans = oracleQuery.getFullRowSourcePlans();
      if (fullRowSourcePlans.size() == 0)
      {
        // Without full plans no HTML page is written, although the peeked-bind text file above may
        // already exist.
        continue;
      }

      // Prints a "detailed" row source plan for the query to a file for all queries in the $v tables
      // if it exists and use the SQLID to generate the file name.
      String fileName = "query" + sqlid +
          "detailedplan" + ".html";
      // The HTML name does not depend on the plan type: for a query it is always "query" + SQLID +
      // "detailedplan.html".
      CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() +
          File.separator + oracleInstance.getDetailsDir() + File.separator + fileName)));

      try {
        String titlePrefix = "Detailed Row Source Plan for ";
        // With query text, the page gets a title naming the SQLID plus the formatted SQL. Without
        // it, the page gets only a title.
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

        // The resource usage table appears once per page, before any plan tables, and only when at
        // least one usage row exists.
        List<SQLIDVDollarResourceUsage> resourceUsages = oracleQuery.getSQLIDVDollarResourceUsages();
        if (resourceUsages.size() > 0)
        {
          String resourceUsageTableTitle = "Resource Usage From Full Row Source Plan From V$ Tables";
          String resourceUsageTableAnchor = "resourceusage";

          // Each row is an Object[] whose positions must line up with the column metadata passed
          // to printHTMLTable, so columns are added or reordered in both places together.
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

          // The same string is passed for two title arguments. The anchor string lets the table be
          // linked within the page.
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
        // Each full plan gets a numbered heading, a metadata list, optional child-cursor reasons,
        // and two tables: all executions and last execution.
        for (VDollarTablesFullRowSourcePlan fullRSP : fullRowSourcePlans)
        {
          // Empty plans are skipped before ctr is incremented, so numbering counts only printed
          // plans. For example, three plans with the second empty print as Plan #1 and Plan #2.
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
          // The parsed bind plan is chosen by this full plan's hash value, so the listed bind
          // values belong to this plan. A missing V$ plan, or a null result, leaves no bind lines.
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
          // The list always has at least the hash value and timestamp entries, followed by one
          // entry per peeked bind string.
          printHTMLList(outputFileWriter, listItems);

          // Print the reasons for child cursors if there are any.
          Set<DBMSInstrumentationQueryResultColumnMetadata> sharedCursorTrueSet = fullRSP.getReasonsForChildCursorsMetadata();
          // Each element is column metadata; only the column names are listed, as the reasons this
          // child cursor was created.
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
          // The anchor is built from the child number, so tables for different children get
          // distinct anchors, such as "childnumberall0" and "childnumberall1".
          String planTableAnchor = "childnumberall" + fullRSP.getChildNumber();
          List<Object[]> data = new ArrayList<Object[]>();

          for (VDollarTablesFullRowSource rs : orderedRowSources)
          {
            String operation = rs.getOperation();
            // An operation counts as index access when "INDEX" appears anywhere in it; a null
            // operation never counts.
            boolean indexAccess = operation != null && operation.indexOf("INDEX") != -1;

            String objectName = rs.getObjectName();
            if (indexAccess)
            {
              // Index names found in the context's map are replaced by their display string.
              // Unmapped names, and all non-index rows, keep the raw object name.
              String displayString = context.getIndexNameToDisplayStringMap().get(objectName);
              if (displayString != null)
              {
                objectName = displayString;
              }
            }

            // The position order must match V$_DETAILED_ROW_SOURCE_PLAN_ALL_EXECUTIONS_MD. This
            // table shows cumulative values with per-start and per-execution ratios.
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
          // A new list is needed so that rows from the all-executions table are not printed again
          // in the last-execution table.
          data = new ArrayList<Object[]>();

          for (VDollarTablesFullRowSource rs : orderedRowSources)
          {
            String operation = rs.getOperation();
            boolean indexAccess = operation != null && operation.indexOf("INDEX") != -1;

            String objectName = rs.getObjectName();
            if (indexAccess)
            {
              String displayString = context.getIndexNameToDisplayStringMap().get(objectName);
              if (displayString != null)
              {
                objectName = displayString;
              }
            }

            // This row uses the last-execution counters and drops the per-start, per-execution and
            // executions columns. Its order must match
            // V$_DETAILED_ROW_SOURCE_PLAN_LAST_EXECUTION_MD.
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
        // Closing here ends the page even when a table fails part way, leaving a partial file
        // behind.
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }


  /**
   * Adds a summary pair with the number of queries that have the given plan type, then writes one
   * text file per such query. Each file holds the formatted SQL, the raw plan text, and one
   * SQL*Plus script per parsed AWR plan.
   */
  public static void printRowSourcePlans(AWRContext context, RowSourcePlanType rspt, OracleInstance oracleInstance) throws IOException {
    List<OracleQuery> queries = oracleInstance.getAllQueriesWithRowSourcePlanType(rspt);
    // The pair's name includes the type's description and its value is the decimal count. For
    // example, four queries give the value "4", even when the count is zero.
    NameValuePair<String, String> pair = new NameValuePair<String, String>("# of row source plans (" + rspt.getDescription() + ")", Integer.toString(queries.size()));

    context.getSummaryPairs().add(pair);

    for (OracleQuery query : queries) {
      String sqlid = query.getSQLID();
      String queryText = query.getQueryText();
      // The name is the same as in the V$ method: "query", the SQLID, the type's suffix, a dot and
      // the extension.
      String fileName = "query" + sqlid + rspt.getFileNameSuffix() + "." + rspt.getFileNameExtension();
      CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + oracleInstance.getDetailsDir() + File.separator + fileName)));
      try {
        if (queryText != null) {
          outputFileWriter.println("Query for " + sqlid + ": ");
          outputFileWriter.println(SQLUtil.prettyPrintSQL(queryText, false));
          outputFileWriter.println();
        }
        outputFileWriter.println("Row Source Plan:");
        // The plan is dereferenced without a null check; the queries come from
        // getAllQueriesWithRowSourcePlanType for this same type.
        outputFileWriter.println(query.getRowSourcePlan(rspt).getText());

        // The plan is cast to AWRPeekedBindRowSourcePlan. For a type whose plans are another
        // subtype, ClassCastException is thrown after the raw text is written, and finally still
        // closes the file.
        AWRPeekedBindRowSourcePlan rsp = (AWRPeekedBindRowSourcePlan) query.getRowSourcePlan(rspt);

        List<ParsedAWRPeekedBindRowSourcePlan> parsedRspPlans = rsp.getParsedPlans();
        // Each parsed plan gets its own script, appended after the raw plan text in the same file.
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
   * Splits a peeked bind line of the plan, e.g. "2 - :B2 (VARCHAR2(30), CSID=178): 'abc'", into its
   * position, a SQL*Plus variable type and the value to assign. Binds that SQL*Plus cannot declare,
   * such as timestamps, are declared as characters and their value quoted.
   */
  private static String[] parsePeekedBind(String bindVar) {
    // Worked example: "2 - :B2 (VARCHAR2(30), CSID=178): 'abc'" gives dash 1, position "2", and
    // open at the "(" after ":B2". The inner ")" of "(30)" is followed by a comma, not a colon, so
    // close is the ")" before ": 'abc'". The type is cut to "VARCHAR2(30)" and the value is
    // "'abc'", which stays as it is.
    String line = bindVar.trim();
    int dash = line.indexOf(" - ");
    // Without " - " the whole trimmed line becomes the position.
    String position = dash > 0 ? line.substring(0, dash).trim() : line;
    // The search starts at the dash, or at 0 when there is none, so a parenthesis inside the
    // position part is not taken as the type.
    int open = line.indexOf('(', Math.max(dash, 0));
    int close = open < 0 ? -1 : line.indexOf("):", open);
    // When no "):" follows, the type defaults to VARCHAR2(4000). Because close > open is required,
    // a missing "(" (open -1, close -1) also falls back.
    String type = close > open ? line.substring(open + 1, close) : "VARCHAR2(4000)";
    if (type.indexOf(", ") >= 0) {
      type = type.substring(0, type.indexOf(", "));
    }
    // Without "):" the value is the unquoted literal NULL.
    String value = close >= 0 ? line.substring(close + 2).trim() : "NULL";
    boolean number = type.startsWith("NUMBER") || type.startsWith("BINARY_");
    // Types other than numeric or character types are declared as VARCHAR2(4000). For example,
    // "TIMESTAMP" becomes VARCHAR2(4000) and its value is quoted below.
    if (!number && !(type.startsWith("VARCHAR") || type.startsWith("NVARCHAR") || type.startsWith("CHAR") || type.startsWith("NCHAR"))) {
      type = "VARCHAR2(4000)";
    }
    // Non-numeric values are quoted, with embedded quotes doubled: ab'c becomes 'ab''c'. Values
    // already starting with a quote, and NULL, are left unchanged.
    if (!number && !value.startsWith("'") && !value.equals("NULL")) {
      value = "'" + value.replace("'", "''") + "'";
    }
    return new String[]{position, type, value};
  }

  /**
   * Builds a SQL*Plus script that declares and assigns each peeked bind, runs the query with its
   * placeholders renamed, and then displays the last cursor's plan with actual statistics.
   * Optional flush and trace steps are left as comment lines.
   */
  private static String printSQLPlusPage(String queryText, ParsedAWRPeekedBindRowSourcePlan prsp) {
    StringBuffer fullText = new StringBuffer();
    StringBuffer newqueryText = new StringBuffer();
    List<String> bindVarStrings = prsp.getBindVariableStrings();
    List<String[]> vars = new ArrayList<String[]>();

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
    // This is the only active setting; it makes the ALLSTATS display at the end report actual
    // rows, time and reads.
    fullText.append("alter session set statistics_level = ALL;").append("\n");
    fullText.append("-- alter session set events '10046 trace name context forever, level 12'; ").append("\n");
    fullText.append("-- alter session set events '10053 trace name context forever, level 1'; ").append("\n");
    fullText.append("-- alter session set tracefile_identifier=GWsql; ").append("\n\n");


    // Each bind becomes "variable a<position> <type>;", for example "variable a2 VARCHAR2(30);".
    // The parsed triples are kept so the assignments below use the same order.
    for (String bindVar : bindVarStrings) {
      String[] awrBindVar = parsePeekedBind(bindVar);
      vars.add(awrBindVar);
      fullText.append("variable a" + awrBindVar[0] + " " + awrBindVar[1] + ";").append("\n");
    }
    // The anonymous block assigns the values, for example ":a2 := 'abc';". The "/" line makes
    // SQL*Plus run the block.
    fullText.append("\n").append("begin").append("\n");
    for (String[] var : vars) {
      fullText.append(":a" + var[0] + " := " + var[2] + ";").append("\n");
    }
    fullText.append("end;").append("\n").append("/").append("\n");

    // Replace every run of colons with ":a" so the placeholders refer to the variables declared above
    String delims = "[:]+";
    // Every run of one or more colons becomes ":a", so "where id = :1" becomes "where id = :a1",
    // matching a variable declared for position 1. Null query text gives no tokens, so only the
    // terminator follows.
    String[] tokens = (queryText != null) ? queryText.split(delims) : new String[0];
    for (int i = 0; i < tokens.length; i++) {
      newqueryText.append(tokens[i]);
      // No ":a" is added after the last token. Because split drops trailing empty strings, a colon
      // at the very end of the text is removed.
      if (i < tokens.length - 1) {
        newqueryText.append(":a");
      }
    }
    fullText.append(SQLUtil.prettyPrintSQL(newqueryText.toString(), false));
    fullText.append(";\n\n");
    // DISPLAY_CURSOR with null arguments reports the last statement run in the session, which here
    // is the query just executed.
    fullText.append("SELECT * FROM TABLE(DBMS_XPLAN.DISPLAY_CURSOR(null, null, 'ALLSTATS')); ").append("\n");
    fullText.append("-- alter session set events '10046 trace name context off'; ").append("\n");
    fullText.append("-- alter session set events '10053 trace name context off'; ").append("\n");
    fullText.append("--------------------------------------------------------------").append("\n");

    return fullText.toString();
  }
}
