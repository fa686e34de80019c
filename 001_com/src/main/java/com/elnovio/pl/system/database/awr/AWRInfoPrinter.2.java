package com.elnovio.pl.system.database.awr;
import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.NameValueCommentsTuple;
import com.elnovio.pl.system.database.SQLUtil;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryResultColumnMetadata;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentedInstrumentationQuery;
import com.elnovio.pl.system.database.dbmsinstrumentation.LinkToSimpleInternalAnchorCellDisplay;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleCommonInstrumentationSupport;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRBindVariable;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRPeekedBindRowSourcePlan;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryPlan;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleMViewImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.OraclePersistedTable;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQueryPlanBase;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleTable;
import com.elnovio.pl.system.database.oracleinstrumentation.OtherXML;
import com.elnovio.pl.system.database.oracleinstrumentation.ParsedAWRPeekedBindRowSourcePlan;
import com.elnovio.pl.system.database.oracleinstrumentation.RowSourcePlanType;
import com.elnovio.pl.system.database.oracleinstrumentation.SystemTableMetadata;
import com.elnovio.pl.system.database.oracleinstrumentation.VDollarTablesFullRowSourcePlan;
import com.elnovio.util.FileUtil;
import com.elnovio.util.StringUtil;

import gw.api.database.DatabaseSnapshotInfo;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class AWRInfoPrinter extends AWRInfoPrinterBase {

  /**
   * Writes one file per query that has a plan of the given type and adds the query count to the
   * summary. The count is recorded before any file is written.
   */
  protected static void printRowSourcePlans(AWRContext context, RowSourcePlanType rspt, OracleInstance oracleInstance) throws IOException {
    List<OracleQuery> queries = oracleInstance.getAllQueriesWithRowSourcePlanType(rspt);
    NameValuePair<String, String> pair = new NameValuePair<String, String>("# of row source plans (" + rspt.getDescription() + ")", Integer.toString(queries.size()));

    context.getSummaryPairs().add(pair);

    for (OracleQuery query : queries) {
      String sqlid = query.getSQLID();
      String queryText = query.getQueryText();
      // The file name is "query" + SQL id + the type's suffix and extension, so plan types that
      // differ in either do not overwrite each other.
      String fileName = "query" + sqlid + rspt.getFileNameSuffix() + "." + rspt.getFileNameExtension();
      PrintWriter outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + oracleInstance.getDetailsDir() + File.separator + fileName)));
      try {
        if (queryText != null) {
          outputFileWriter.println("Query for " + sqlid + ": ");
          outputFileWriter.println(SQLUtil.prettyPrintSQL(queryText, false));
          outputFileWriter.println();
        }
        outputFileWriter.println("Row Source Plan:");
        outputFileWriter.println(query.getRowSourcePlan(rspt).getText());

        // This cast requires every plan of this type to be an AWRPeekedBindRowSourcePlan; any
        // other kind throws ClassCastException after the plan text has already been written.
        AWRPeekedBindRowSourcePlan rsp = (AWRPeekedBindRowSourcePlan) query.getRowSourcePlan(rspt);

        List<ParsedAWRPeekedBindRowSourcePlan> parsedRspPlans = rsp.getParsedPlans();
        for (ParsedAWRPeekedBindRowSourcePlan prsp : parsedRspPlans) {
          outputFileWriter.println(printSQLPlusPage(queryText, prsp));
        }
      } finally {
        // Flushing and closing in finally still writes out whatever was printed if a plan cannot
        // be read or parsed.
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }

  /**
   * Builds a SQL*Plus script that declares and assigns the peeked bind values, reruns the query
   * with them and then displays the plan actually used.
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
    // This is the one setting left active, since the ALLSTATS call at the end needs it to report
    // per-step actuals.
    fullText.append("alter session set statistics_level = ALL;").append("\n");
    fullText.append("-- alter session set events '10046 trace name context forever, level 12'; ").append("\n");
    fullText.append("-- alter session set events '10053 trace name context forever, level 1'; ").append("\n");
    fullText.append("-- alter session set tracefile_identifier=GWsql; ").append("\n\n");


    for (String bindVar : bindVarStrings) {
      AWRBindVariable awrBindVar = new AWRBindVariable(bindVar);
      vars.add(awrBindVar);
      // Each SQL*Plus variable is named "a" plus its bind position so that the rewritten query
      // below lines up with it, e.g. ":1" becomes ":a1". All declarations come before the begin
      // block because VARIABLE is a SQL*Plus command and cannot appear inside PL/SQL.
      fullText.append("variable a" + awrBindVar.getVariablePosition() + " " + awrBindVar.getVariableDataType() + ";").append("\n");
    }
    fullText.append("\n").append("begin").append("\n");
    for (AWRBindVariable var : vars) {
      fullText.append(":a" + var.getVariablePosition() + " := " + var.getVariableValue() + ";").append("\n");
    }
    // The "/" makes SQL*Plus run the PL/SQL block that assigns the bind values.
    fullText.append("end;").append("\n").append("/").append("\n");

    // Replace every run of colons with ":a" so the placeholders refer to the variables declared above
    String delims = "[:]+";
    // Java's split drops the empty tokens that a trailing colon would leave, and a run such as
    // "::" counts as one delimiter. For example, "where id = :1 and x = :2" becomes "where id =
    // :a1 and x = :a2".
    String[] tokens = queryText.split(delims);
    for (int i = 0; i < tokens.length; i++) {
      newqueryText.append(tokens[i]);
      if (i < tokens.length - 1) {
        newqueryText.append(":a");
      }
    }
    fullText.append(SQLUtil.prettyPrintSQL(newqueryText.toString(), false));
    fullText.append(";\n\n");
    // With a null sql_id and child number, DISPLAY_CURSOR reports the last statement run in this
    // session, so this must directly follow the query. ALLSTATS shows actual figures only because
    // statistics_level is set to ALL above.
    fullText.append("SELECT * FROM TABLE(DBMS_XPLAN.DISPLAY_CURSOR(null, null, 'ALLSTATS')); ").append("\n");
    fullText.append("-- alter session set events '10046 trace name context off'; ").append("\n");
    fullText.append("-- alter session set events '10053 trace name context off'; ").append("\n");
    fullText.append("--------------------------------------------------------------").append("\n");

    return fullText.toString();
  }

  /**
   * Writes up to two XML files per query: one for AWR plans and one for full row source plans.
   * Queries with neither are skipped.
   */
  protected static void printOtherXML(OracleInstance oracleInstance, AWRContext context) throws IOException {
    for (OracleQuery query : oracleInstance.getQueries()) {
      final Collection<AWRQueryPlan> queryPlans = query.getAWRQueryPlansFromInterval();
      final Collection<VDollarTablesFullRowSourcePlan> rowSourcePlans = query.getFullRowSourcePlans();

      // Skipping here means no file is created for a query that has no plans at all.
      if ((queryPlans.size() == 0) && (rowSourcePlans.size() == 0)) {
        continue;
      }

      String sqlid = query.getSQLID();
      PrintWriter outputFileWriter;

      // Each file gets its own writer, which printOtherXMLContents closes.
      if (queryPlans.size() > 0) {
        String fileName = "query" + sqlid + "AWROtherXML.xml";
        outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + oracleInstance.getDetailsDir() + File.separator + fileName)));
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
   * Takes ownership of the writer and always closes it. Plans without OtherXML are skipped, so the
   * output can be an empty <other_xmls> element. The wrapper gives the concatenated fragments a
   * single root element.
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
   * Writes the instrumentation index.html. It contains parameter, query, accessed-object and
   * snapshot tables, plus a metadata table for each system table when that display is enabled, and
   * it links the page from the cluster summary.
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

    List<InternalAnchorTextPair> anchorPairs = new ArrayList<InternalAnchorTextPair>();
    anchorPairs.add(new InternalAnchorTextPair(parameterValuesAnchor, parameterValuesTableTitle));
    anchorPairs.add(new InternalAnchorTextPair(instrumentationQueriesAnchor, instrumentationQueriesTableTitle));
    anchorPairs.add(new InternalAnchorTextPair(accessedObjectsAnchor, accessedObjectsTableTitle));
    anchorPairs.add(new InternalAnchorTextPair(snapshotsInIntervalAnchor, snapshotsInIntervalTableTitle));

    try {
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
      // Query numbers start at 1 and follow list order. They are stored on each query here and
      // must be set before the accessed-objects loop below reads them back.
      int ctr = 1;
      for (InstrumentedInstrumentationQuery iiq : instrumentationQueries) {
        iiq.setQueryNumber(ctr++);
        Date beginTime = iiq.getStartTime();
        Date endTime = iiq.getEndTime();
        Integer numRowsReturned = StaticInt.get(iiq.getNumRowsReturned());
        BigDecimal duration = iiq.getDuration();
        String sql = iiq.getQuery();
        String description = iiq.getDescription();
        // When metadata is displayed, the raw collection is kept so the linking column metadata
        // can render each name. Otherwise the names are joined into one cell, e.g. [A, B] becomes
        // "A, B".
        Object accessedTablesNames = context.isDisplayMetadataForSystemObjects() ? iiq.getAccessedTableNames() : StringUtil.join(", ", iiq.getAccessedTableNames()).toString();
        data.add(new Object[]{iiq.getQueryNumber(), accessedTablesNames, beginTime, endTime, duration, numRowsReturned, sql, description});
      }
      DBMSInstrumentationQueryResultColumnMetadata[] md = context.isDisplayMetadataForSystemObjects() ? INSTRUMENTATION_QUERIES_WITH_LINKS_TO_TABLES_MD : INSTRUMENTATION_QUERIES_MD;
      printHTMLTable(ocis, md, outputFileWriter, data, instrumentationQueriesTableTitle, instrumentationQueriesTableTitle, instrumentationQueriesAnchor);

      Set<String> accessedTableNames = context.getAccessedSystemTableNames();
      data = new ArrayList<Object[]>();
      for (String accessedTableName : accessedTableNames) {
        boolean first = true;
        StringBuilder sb = new StringBuilder();
        for (InstrumentedInstrumentationQuery iiq : instrumentationQueries) {
          // Names are compared upper-cased, so a query is listed only if its accessed table names
          // are held in upper case. The cell joins the matching query numbers, e.g. "1, 4".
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
      if (!context.isDisplayMetadataForSystemObjects()) {
        md = new DBMSInstrumentationQueryResultColumnMetadata[]{
            DBMSInstrumentationQueryResultColumnMetadata.varchar("Accessing Queries").create(),
            DBMSInstrumentationQueryResultColumnMetadata.varchar("Object Name").create()
        };
      } else {
        // Object names become links only in this mode, because the per-table metadata tables
        // further down are written only when the same flag is set.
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
        for (String tableName : oracleCluster.getColumnMetadataBySystemTable().keySet()) {
          // The map value is cast through a raw List to the element type.
          List<SystemTableMetadata> columnMetadatas = (List) oracleCluster.getColumnMetadataBySystemTable().get(tableName);
          data = new ArrayList<Object[]>();
          for (SystemTableMetadata columnMetadata : columnMetadatas) {
            data.add(new Object[]{columnMetadata.getColumnName(), columnMetadata.getDataType(), columnMetadata.getNullable(), columnMetadata.getDataLength(), columnMetadata.getPrecision(), columnMetadata.getScale(), columnMetadata.getColumnID()});
          }
          printHTMLTable(ocis, md, outputFileWriter, data, "Metadata for " + tableName, "Metadata for " + tableName, tableName);
        }
      }

      List<String> comments = new ArrayList<String>();
      // Integer division truncates milliseconds to whole seconds, e.g. 2999 ms shows as 2.
      comments.add("Total elapsed time (seconds) to build zip file: " + (context.getTotalElapsedTime() / 1000L) +
          ", Total DB time (seconds) to build zip file: " + (context.getElapsedDBTime() / 1000L) +
          ", Number of queries executed: " + instrumentationQueries.size());
      NameValueCommentsTuple tuple = new NameValueCommentsTuple("AWR support instrumentation", getInstrumentationInfoDirectory() + "/index.html", comments);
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
   * Writes the table and materialized view index pages, records their counts in the summary, and
   * then writes one page for each table and each materialized view.
   */
  protected static void printTablePages(AWRContext context, OracleCommonInstrumentationSupport ocis, OracleInstance oracleInstance) throws IOException {
    PrintWriter outputFileWriter = null;
    final Set<String> referencedTableNames = oracleInstance.getAllReferencedTableNames();
    // Copying into a TreeSet sorts the names and leaves the context's set untouched. For example,
    // all {A, B, C} minus referenced {B} leaves {A, C}.
    final Set<String> unreferencedTableNames = new TreeSet<String>(context.getAllTableNames());
    unreferencedTableNames.removeAll(referencedTableNames);
    try {
      outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + oracleInstance.getTablesDirectory() + "/index.html")));

      printHTMLHeader(outputFileWriter, "All tables");
      printH3(outputFileWriter, "All tables");
      printLinksToEachTablePage(context, outputFileWriter, "All referenced tables", referencedTableNames);
      printLinksToEachTablePage(context, outputFileWriter, "All unreferenced tables", unreferencedTableNames);

      List<String> comments = new ArrayList<String>();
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
    // The materialized view page, its link and its summary entry appear only when the instance has
    // at least one materialized view.
    if (allMViews.size() > 0) {
      Set<String> referencedMViewNames = new TreeSet<String>();
      Set<String> unreferencedMViewNames = new TreeSet<String>();
      for (OracleMViewImpl mView : allMViews) {
        if (accessedMViews.contains(mView)) {
          referencedMViewNames.add(mView.getName());
        } else {
          unreferencedMViewNames.add(mView.getName());
        }
      }

      // Reusing the variable is fine here because the finally block above has already closed the
      // first writer.
      try {
        outputFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + oracleInstance.getTablesDirectory() + "/allmviews.html")));

        printHTMLHeader(outputFileWriter, "All materialized views");
        printH3(outputFileWriter, "All materialized views");
        printLinksToEachTablePage(context, outputFileWriter, "All referenced materialized views", referencedMViewNames);
        printLinksToEachTablePage(context, outputFileWriter, "All unreferenced materialized views", unreferencedMViewNames);

        List<String> comments = new ArrayList<String>();
        // The noun is singular only for a count of exactly 1, e.g. "1 referenced materialized
        // view, 0 unreferenced materialized views".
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

    // Per-table pages are written after the index pages, and outside their try blocks, so a
    // failure here leaves the index pages complete.
    for (OracleTable table : oracleInstance.getTables()) {
      printPersistedTablePage(context, ocis, oracleInstance, table);
    }

    // Pages are written for every materialized view, not only the accessed ones, so both lists on
    // the index page have targets.
    Iterator<OracleMViewImpl> mViewIterator = allMViews.iterator();
    while (mViewIterator.hasNext()) {
      OraclePersistedTable mView = mViewIterator.next();
      printPersistedTablePage(context, ocis, oracleInstance, mView);
    }

  }

}
