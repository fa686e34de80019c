package com.elnovio.pl.system.database.awr;
import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryResultColumnMetadata;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleCommonInstrumentationSupport;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHQueryExecutionHistogram;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHQueryExecutionSampleSummary;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRBindVariable;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryResourceUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleIndex;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleMViewImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleMViewIndexImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleTable;
import com.elnovio.pl.system.database.oracleinstrumentation.OtherXML;
import com.elnovio.pl.system.database.oracleinstrumentation.OtherXMLType;
import com.elnovio.pl.system.database.oracleinstrumentation.RowSourcePlanType;
import com.elnovio.util.FileUtil;

import gw.api.database.DatabaseSnapshotInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Lots of functions to print a given set of queries for a database to files which can be browsed.
 */
public class AWRInfoPrinter extends AWRInfoPrinterBase {

  /**
   * Writes one HTML page, "query<sqlid>.html", into the query's directory. Its sections are the
   * query text, plan links, optimizer settings, flagged sets, child cursor reasons, accessed
   * objects, ASH summary, AWR resource usage, bind variables, ASH-only tables and plan history.
   */
  private static void printIndividualQueryPage(
      final AWRContext context,
      final OracleQuery oracleQuery,
      final OracleCommonInstrumentationSupport ocis)
      throws IOException {
    // Only checked when assertions are enabled. Otherwise a null query fails with a
    // NullPointerException on the next line.
    assert (oracleQuery != null);

    final String sqlid = oracleQuery.getSQLID();
    final String pageTitle = "Info for query " + sqlid;

    final String fileName = "query" + sqlid + ".html";
    // The writer is created before the try, so if opening the file fails there is nothing to
    // close. PrintWriter does not throw on write errors, so later failures while printing go
    // unreported here.
    final PrintWriter outputFileWriter =
        new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(getFullPathToQueryDirectory(context, oracleQuery) + File.separator + fileName)));

    try {
      printHTMLHeader(outputFileWriter, pageTitle);

      printH3(outputFileWriter, pageTitle);

      // Add a span to hold the pretty print text for the query
      final String text = oracleQuery.getQueryText();
      // The pretty-printed text is computed and shown only when there is non-empty query text.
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

      final boolean foundVDollarOtherXML = oracleQuery.getOtherXML(OtherXMLType.OTHER_XML_V$).size() > 0;
      final boolean foundAWROtherXML = oracleQuery.getOtherXML(OtherXMLType.OTHER_XML_AWR).size() > 0;

      // Cases for links to plans:
      //   1. Execution plans where other_xml is null
      //   2. Execution plans where other_xml is not null
      //   3. Peeked binds for plans found in v$/AWR (other_xml is not null)
      if (context.isProbeGV$Tables() && oracleQuery.isFoundInV$Tables()) {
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
        final int numAWRQueryPlans = oracleQuery.getAWRQueryPlansFromInterval().size();
        final int numHistoricAWRQueryPlans = oracleQuery.getHistoricAWRQueryPlans().size();
        final int totalQueryPlans = (numAWRQueryPlans + numHistoricAWRQueryPlans);

        if (totalQueryPlans > 0) {
          final StringBuilder sb = new StringBuilder();
          // For 2 plans in the interval and 1 historic plan the label reads "AWR Query Plan(s): 2
          // found in interval , 1 historic plan(s) (not executed in interval)". The historic part
          // is left out when there are none.
          sb.append("AWR Query Plan(s): ").append(numAWRQueryPlans).append(" found in interval ");
          if (numHistoricAWRQueryPlans > 0) {
            sb.append(", ").append(numHistoricAWRQueryPlans).append(" historic plan(s) (not executed in interval)");
          }
          listItems.add(getLinkToQueryPlanWithinAnInstance(sqlid, "", "html", sb.toString()));

          // Writes the AWR plan pages that the link just added points to. It only runs when there
          // is at least one plan to write.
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

      // Printed even when no plan link qualified, so the "Plan information:" heading is always
      // followed by a list.
      printHTMLList(outputFileWriter, listItems);

      // Optimizer always shown for query plans -- do it again for the various sources, even though
      // this might duplicate ones already found for execution plans.
      List<OtherXML> otherXMLs;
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
      listFlaggedSetsKey(awrQueryTypeResults, outputFileWriter);

      String reasonsForChildCursors = oracleQuery.getReasonsForChildCursorsAsDisplayString();
      // An empty string means there are no reasons, and the whole section is omitted.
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
          // Falls back to the raw index name when the context has no display string for it. The
          // accessed MV index loop below does the same.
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
          // Links to an index on a materialized view point into that view's page, which uses the
          // table page path.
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
      if (ashHistogram != null) {
        final BigDecimal[] bucketEndPoints = ashHistogram.getBucketEndPoints();
        List<DBMSInstrumentationQueryResultColumnMetadata> mdList;
        List<Object> objectList;
        List<Object[]> histogramInfo = new ArrayList<Object[]>();
        objectList = new ArrayList<Object>();

        AWRQueryResourceUsage awrQueryResourceUsage = oracleQuery.getAwrQueryResourceUsage();
        // Zero stands in for the execution count when AWR resource usage is absent, so the column
        // is never empty.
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

        // mdList and objectList describe a single table row and must grow in lockstep. Every
        // column header is added together with its value, so inserting, removing or reordering one
        // without the other shifts every later value under the wrong header.
        mdList = new ArrayList<DBMSInstrumentationQueryResultColumnMetadata>();
        mdList.add(NUM_EXECUTIONS_MD);
        objectList.add(numAWRExecutions);

        mdList.add(NUM_SAMPLED_EXECUTIONS_MD);
        objectList.add(ashHistogram.getCount());

        mdList.add(maxExecTimeMD);
        objectList.add(ashHistogram.getRoundedMax());

        // Min, Avg and the five bucket columns are added only when ASH sampled at least one
        // execution, so the table is narrower for a query with no samples. The bucket labels read
        // the first six entries of bucketEndPoints, so the histogram must supply at least six.
        // Only the first bucket is closed on the left and only the last is closed on the right:
        // endpoints 0, 1, 5, 10, 30, 60 give "Bucket 1 [0,1)", "Bucket 2 (1,5)" and "Bucket 5
        // (30,60]".
        if (ashHistogram.getCount().intValue() > 0) {
          mdList.add(DBMSInstrumentationQueryResultColumnMetadata.decimal("Min (sec)").withHint("Min execution time within ASH samples").create());
          objectList.add(ashHistogram.getRoundedMin());

          mdList.add(DBMSInstrumentationQueryResultColumnMetadata.decimal("Avg (sec)").withHint("Avg execution time within ASH samples").create());
          objectList.add(ashHistogram.getRoundedAvg());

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
        // Null action or client id become empty cells rather than nulls.
        String maxSQLExecIDAction = (ashHistogram.getMaxSQLExecIDAction() != null) ? ashHistogram.getMaxSQLExecIDAction() : "";
        objectList.add(maxSQLExecIDAction);

        mdList.add(sqlExecIdForMaxClientIDMD);
        String maxSQLExecIDClientID = (ashHistogram.getMaxSQLExecIDClientID() != null) ? ashHistogram.getMaxSQLExecIDClientID() : "";
        objectList.add(maxSQLExecIDClientID);

        DatabaseSnapshotInfo[] surroundingInterval = ashHistogram.getSurroundingInterval();
        // The interval columns appear when either end of the surrounding interval is known. This
        // indexes entries 0 and 1, so the array must have at least two entries.
        if ((surroundingInterval[0] != null) || (surroundingInterval[1] != null)) {
          mdList.add(SURROUNDING_AWR_INTERVAL_FOR_MAX_EXEC);
          objectList.add(getDisplayStringForSurroundingAWRInterval(surroundingInterval));

          mdList.add(DBMSInstrumentationQueryResultColumnMetadata.varchar("AWR Interval").secondary().withHint("AWR Interval for download").create());
          StringBuilder sb = new StringBuilder();
          // Builds e.g. "100 - 112 (<begin snap time> - <end snap time>)" for begin snap 100 and
          // end snap 112. It reads the begin and end snaps from the context, so both must be set
          // there.
          sb.append(context.getBeginSnapID()).append(" - ").append(context.getEndSnapID()).append(" (").append(context.getBeginSnap().getSnapTime()).append(" - ").append(context.getEndSnap().getSnapTime()).append(")");
          objectList.add(sb.toString());
        }

        // Add links to the ASH events of at most five sampled executions
        int ctr = 0;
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
          // The cell holds a key rather than display text, and the link renderer set on the column
          // turns it into a link. For sqlid "q1" and exec id "42" the key is "q1_42". The three
          // fixed columns below use "_all_ASH_events", "_concurrent_ASH_events" and
          // "_aggregated_ASH_events" in the same way.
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

        // The table gets exactly one row.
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
        // The resource usage section applies only to queries found in AWR, and the two ASH tables
        // below only to queries found in ASH. The plan history is printed for every query.
        printAWRResourceUsageForQuery(context, ocis, oracleQuery, outputFileWriter);
      }

      // Bind variable info
      printInfoOnSampledBindVariablesForIndividualQuery(oracleQuery, ocis, outputFileWriter);

      if (oracleQuery.isFoundInASH()) {
        printDBTimeForQueryByAction(context, ocis, oracleQuery, outputFileWriter);
        printWaitEventTablesForQuery(context, ocis, oracleQuery, outputFileWriter);
      }

      if (!oracleQuery.getNonActionDBTime().equals(BigDecimal.ZERO)) {
      }

      // History of plan
      printPlanHistoryForQuery(context, ocis, oracleQuery, outputFileWriter);

      // The closing tags are written only when every section succeeded. The finally block still
      // closes the file if a section throws, leaving a truncated page.
      outputFileWriter.println("</body>\n</html>");

    } finally {
      outputFileWriter.flush();
      outputFileWriter.close();
    }
  }

  /**
   * Prints nothing, not even a heading, when AWR captured no bind variables.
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
        // The element order must match the column order in awrSampledBindVariableMD.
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
}
