/*
 * Writes the HTML and CSV pages of an Oracle AWR and ASH report into the context's target
 * directory. Most methods fill a list of Object[] rows, pair it with an array of column metadata
 * in the same cell order, sort where needed with ObjectArrayNumberDescendingComparator, and pass
 * both to the inherited printHTMLTable. After a page is written, its path is registered on the
 * cluster or instance through addLinkToPage under an InstrumentationCategory.
 * printIndexHTMLForInterval builds the index pages from those registered categories, so it has to
 * run after the pages it should list. I/O failures while writing a page mostly surface as a
 * RuntimeException wrapping the IOException.
 */
package com.elnovio.pl.system.database.awr;

import com.google.gdata.util.common.base.Pair;
import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLContentPrinter;
import com.elnovio.pl.system.NameValueCommentsTuple;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.csv.CSVResultSetHandler;
import com.elnovio.pl.system.database.dbmsinstrumentation.BatchProcessAnalysis;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationError;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryResultColumnMetadata;
import com.elnovio.pl.system.database.dbmsinstrumentation.HistoryAnalysis;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentedInstrumentationQuery;
import com.elnovio.pl.system.database.dbmsinstrumentation.MessageLockingAnalysis;
import com.elnovio.pl.system.database.dbmsinstrumentation.MessagingAnalysis;
import com.elnovio.pl.system.database.dbmsinstrumentation.MessagingAnalysisRow;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleCommonInstrumentationSupport;
import com.elnovio.pl.system.database.dbmsinstrumentation.OverallMessagingAnalysis;
import com.elnovio.pl.system.database.oracleinstrumentation.SystemTableColumnMetadata;
import com.elnovio.pl.system.database.oracleinstrumentation.SystemTableMetadata;
import com.elnovio.pl.system.database.dbmsinstrumentation.WorkerAnalysis;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHBusyInterval;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHSampleTimeAndID;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHWaitClass;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHWaitEvent;
import com.elnovio.pl.system.database.oracleinstrumentation.AWROptimizerInfo;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryResourceUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregateASHEventListenerByPlanNode;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedASHEventListenerByAction;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedASHEventListenerByClientID;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedASHEventListenerByInstanceID;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedASHEventListenerBySQLID;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedASHEventListenerBySQLIDAndSQLExecID;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedASHEventListenerByWaitEventAndClass;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleAction;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleAvailableSQLHint;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleIntervalResizeInfo;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleIntervalResourceUsageLimit;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleSessionUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleTable;
import com.elnovio.pl.system.database.parameters.DatabaseParametersSupport;
import com.elnovio.pl.system.database.schema.version.SchemaVersion;
import com.elnovio.pl.system.server.Version;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.api.tools.DatabaseInfo;
import gw.api.tools.DatabaseTableInfoHelper;
import gw.pl.util.BigDecimalUtil;
import gw.pl.util.FileUtil;
import gw.util.CaseInsensitiveSet;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Holds only static methods. The column descriptors used here, such as SQLID_MD and
 * NUM_WAIT_EVENTS_MD, and the helpers printHTMLHeader, printH3, printLinksToAnchors, printHTMLList
 * and printHTMLTable are inherited through AWRInfoPrinterBase. Changing one of those shared
 * descriptors therefore changes every table in this class that lists it.
 */
public class AWRInfoPrinter extends AWRInfoPrinterBase {

  /**
   * Main index.html file for information for the entire interval.
   */
  protected static void printIndexHTMLForInterval(AWRContext awrContext, IntervalBasedOracleCluster oracleCluster) {
    // For a RAC cluster, a link to each instance's own index page is added to the cluster's
    // INSTANCE_CATEGORY before the cluster index is written. That way the links are already
    // registered when the index file is produced. A single-instance cluster skips both RAC loops
    // and gets only the top-level index.
    if (oracleCluster.isRACCluster()) {
      // For RAC, print link to per-instance index.html files
      for (OracleInstance oracleInstance : oracleCluster.getAllOracleInstances()) {
        // The link is relative to the cluster index page. For an instance directory named inst1,
        // it becomes inst1/index.html.
        String instanceFileName = oracleInstance.getInstanceDirectoryName() + "/index.html";
        NameValueCommentsTuple tuple = new NameValueCommentsTuple("Instance information for " + oracleInstance.getInstanceName(),
            instanceFileName, Collections.<String>emptyList());
        // Each link carries an empty comment list, so the index shows only the instance name as
        // its label.
        oracleCluster.addLinkToPage(InstrumentationCategory.INSTANCE_CATEGORY, tuple);
      }
    }

    /* Print this after printing any relevant links to the cluster's content object, since this will generate the index.html file */
    try (CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(awrContext.getTargetDirectory() + File.separator + "index.html")))) {
      // The category set taken here is what printIndexHTMLForIntervalCore receives. The file is
      // fully written inside this try, so links registered on the cluster after this call cannot
      // reach this page.
      Set<InstrumentationCategory> instrumentationCategories = oracleCluster.getInstrumentationCategories();
      printIndexHTMLForIntervalCore(outputFileWriter, instrumentationCategories);
    } catch (IOException ioe) {
      // The try-with-resources closes the writer before this rethrow. The unchecked wrapper means
      // callers see a RuntimeException rather than the IOException.
      throw new RuntimeException("Unable to create index.html", ioe);
    }

    // Per-instance index pages are written only after the cluster index, each from that instance's
    // own category set. index.html is appended directly to getDirectoryPrefix, with no separator
    // added here.
    if (oracleCluster.isRACCluster()) {
      for (OracleInstance oracleInstance1 : oracleCluster.getAllOracleInstances()) {
        /* Print this after printing any relevant links to the instance's content object, since this will generate the individual instance index.html file */
        String instanceFileName = awrContext.getTargetDirectory() +
            File.separator + oracleCluster.getDirectoryPrefix(oracleInstance1) + "index.html";
        // Each instance page has its own try-with-resources. A failure on one instance stops the
        // loop, and any later instances get no index page.
        try (CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(instanceFileName)))) {
          Set<InstrumentationCategory> instrumentationCategories = oracleInstance1.getInstrumentationCategories();
          printIndexHTMLForIntervalCore(outputFileWriter, instrumentationCategories);
        } catch (IOException ioe) {
          throw new RuntimeException("Unable to create index.html", ioe);
        }
      }
    }
  }

  /**
   * Streams every on-disk ASH row of the interval into AllOnDiskASHEvents.csv while the same read
   * feeds per-instance aggregating listeners. It then writes AllQueries.csv from the queries the
   * instances hold. Finally it registers links for both CSV files and for the xlsm report under
   * ASH_WAIT_EVENT_CATEGORY.
   */
  protected static void printAllOnDiskASHEventsToCSVFile(OracleCommonInstrumentationSupport ocis,
                                                         AWRContext awrContext,
                                                         IntervalBasedOracleCluster oracleCluster) throws IOException {
    StringBuilder sb = new StringBuilder();
    // The CSV header given to the handler comes from ASH_ON_DISK_CSV_EVENT_SELECT_COLUMNS. The two
    // AWRInfoBuilder constants therefore have to describe the same columns in the same order, or
    // header and data will not line up.
    sb.append("SELECT ").append(AWRInfoBuilder.ASH_ON_DISK_CSV_EVENT_SELECT_LIST);
    sb.append(" FROM dba_hist_active_sess_history");
    /* Restrict to the snap ids of the interval */
    sb.append(" WHERE snap_id > ").append(oracleCluster.getBeginSnapID());
    // The snapshot range is half-open. With begin snap 100 and end snap 105, snaps 101 through 105
    // are read and snap 100 itself is excluded.
    sb.append(" AND snap_id <= ").append(oracleCluster.getEndSnapID());
    // Rows arrive grouped by sample, then instance, then SQL ID. All rows of one sample reach the
    // listeners before the next sample starts.
    sb.append(" ORDER BY sample_id, instance_number, sql_id");

    CSVResultSetHandler rsHandler = new CSVResultSetHandler(awrContext.getTargetDirectory(),
        "AllOnDiskASHEvents", AWRInfoBuilder.ASH_ON_DISK_CSV_EVENT_SELECT_COLUMNS);

    // Six listeners are registered per instance, plus one per qualifying query. A two-instance
    // cluster therefore has twelve fixed listeners before any per-query ones.
    for (OracleInstance instance : oracleCluster.getAllOracleInstances()) {
      // The SQL ID listener receives the context as well as the instance, unlike most of the other
      // fixed listeners here.
      rsHandler.addResultSetListener(new AggregatedASHEventListenerBySQLID(awrContext, instance));
      rsHandler.addResultSetListener(new AggregateASHEventListenerByPlanNode(instance));
      rsHandler.addResultSetListener(new AggregatedASHEventListenerByWaitEventAndClass(instance));
      rsHandler.addResultSetListener(new AggregatedASHEventListenerByAction(instance));
      rsHandler.addResultSetListener(new AggregatedASHEventListenerByClientID(instance));
      rsHandler.addResultSetListener(new AggregatedASHEventListenerByInstanceID(instance));
      for (OracleQuery query : instance.getQueries()) {
        // Only queries that already carry ASH execution sample summaries get a per-execution
        // listener. Queries with an empty summary collection get none.
        if (query.getAshQueryExecutionSampleSummaries().size() > 0) {
          rsHandler.addResultSetListener(new AggregatedASHEventListenerBySQLIDAndSQLExecID(awrContext, instance, query, ocis));
        }
      }
    }

    // Every listener must be registered before this call, because the rows are consumed in this
    // single read.
    try {
      awrContext.read(rsHandler, sb.toString(), "Download all ASH events for AWR interval (" +
          oracleCluster.getBeginSnapID() + ", " + oracleCluster.getEndSnapID() + ")",
          Collections.singletonList("dba_hist_active_sess_history"));
    } finally {
      // Closing in finally releases the CSV file even when the read throws. The exception then
      // propagates, and none of the links below are registered.
      rsHandler.close();
    }

    List<String> comments = new ArrayList<>();
    // The handler's result count becomes the link comment. For example, 48213 rows give "48213
    // wait events".
    comments.add(rsHandler.getNumResults() + " wait events");
    NameValueCommentsTuple tuple = new NameValueCommentsTuple("All On Disk ASH Wait Events (csv file)",
        "AllOnDiskASHEvents.csv", comments);
    // The link points to the CSV file by name only, relative to the page that lists ASH wait event
    // links.
    oracleCluster.addLinkToPage(InstrumentationCategory.ASH_WAIT_EVENT_CATEGORY, tuple);

    /* Now print all queries to a file also in the local directory */
    rsHandler = new CSVResultSetHandler(awrContext.getTargetDirectory(), "AllQueries", "SQL_ID", "TEXT");
    // SQL IDs are deduplicated across instances. A SQL ID present on two RAC instances is written
    // once, with the text from whichever instance is iterated first.
    Set<String> sqlids = new HashSet<>();
    for (OracleInstance instance : oracleCluster.getAllOracleInstances()) {
      for (OracleQuery query : instance.getQueries()) {
        String sqlid = query.getSQLID();
        if (sqlids.add(sqlid)) {
          // writeLine quotes the SQL text when needed, so commas and quotes inside a statement stay
          // in one CSV field.
          rsHandler.writeLine(sqlid, query.getQueryText());
        }
      }
    }
    // AllQueries.csv is complete only after this close. The link count below comes from the set,
    // not from the handler.
    rsHandler.close();
    comments.clear();
    // The count is the number of distinct SQL IDs. For example, three instances that share the
    // same 200 IDs give "200 queries".
    comments.add(sqlids.size() + " queries");
    tuple = new NameValueCommentsTuple("All Queries (csv file)", "AllQueries.csv", comments);
    // Both CSV links go to the same category as the on-disk event file, so all three appear
    // together.
    oracleCluster.addLinkToPage(InstrumentationCategory.ASH_WAIT_EVENT_CATEGORY, tuple);

    comments.clear();
    // Only a link is registered for ASHEventsReport.xlsm. Nothing in this method writes that file.
    tuple = new NameValueCommentsTuple("ASH Events Report (xlsm file)", "ASHEventsReport.xlsm", comments);
    oracleCluster.addLinkToPage(InstrumentationCategory.ASH_WAIT_EVENT_CATEGORY, tuple);
  }

  /**
   * Dumps the whole in-memory ASH view across instances into AllInMemoryASHEvents.csv, with no
   * listeners and no snapshot filter. It then links the file with its row count under
   * ASH_WAIT_EVENT_CATEGORY.
   */
  protected static void printAllInMemoryASHEventsToCSVFile(AWRContext awrContext,
                                                           IntervalBasedOracleCluster oracleCluster) throws IOException {
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT ").append(AWRInfoBuilder.ASH_IN_MEMORY_CSV_EVENT_SELECT_LIST);
    sb.append(" FROM gv$active_session_history ");
    // Unlike the on-disk dump, there is no WHERE clause, so every row currently held in
    // gv$active_session_history is read regardless of the AWR interval. The ordering uses inst_id
    // because that is the instance column name in gv$ views.
    sb.append("ORDER BY sample_id, inst_id, sql_id");

    CSVResultSetHandler rsHandler = new CSVResultSetHandler(awrContext.getTargetDirectory(),
        "AllInMemoryASHEvents", AWRInfoBuilder.ASH_IN_MEMORY_CSV_EVENT_SELECT_COLUMNS);
    try {
      awrContext.read(rsHandler, sb.toString(), "Download all in memory ASH events",
          Collections.singletonList("gv$active_session_history"));
    } finally {
      // Closed in finally so the file is released on a failed read. In that case the link below is
      // never added.
      rsHandler.close();
    }

    List<String> comments = new ArrayList<>();
    // The count label matches the on-disk link, so both CSV entries read alike on the index.
    comments.add(rsHandler.getNumResults() + " wait events");
    NameValueCommentsTuple tuple = new NameValueCommentsTuple("All In Memory ASH Wait Events (csv file)",
        "AllInMemoryASHEvents.csv", comments);
    // Registered on the cluster, not on an instance, so the link appears once even for RAC.
    oracleCluster.addLinkToPage(InstrumentationCategory.ASH_WAIT_EVENT_CATEGORY, tuple);
  }

  /**
   * Writes the instrumentation index page: an optional Errors table, the parameter table, the
   * instrumentation query tables and, when enabled, system table metadata. The page is registered
   * under SUMMARY_INFO_CATEGORY by printInstrumentationQueries, which shares this writer.
   */
  protected static void printParametersAndInstrumentationQueries(OracleCommonInstrumentationSupport ocis,
                                                                 AWRContext awrContext,
                                                                 IntervalBasedOracleCluster oracleCluster) throws IOException {
    CheckedPrintWriter outputFileWriter = null;
    // Each title and anchor is used twice: once in the link list at the top and once when the
    // matching table is printed. Keeping the pair in one variable ensures each link leads to its
    // table.
    String parameterValuesTableTitle = "Parameter Values";
    String parameterValuesAnchor = "parametervalues";
    String errorsTableTitle = "Errors";
    String errorsAnchor = "errors";
    String formattedInstrumentationQueriesTableTitle = "Instrumentation Queries (Formatted)";
    String formattedInstrumentationQueriesAnchor = "formattedinstrumentationqueries";
    String instrumentationQueriesTableTitle = "Instrumentation Queries";
    String instrumentationQueriesAnchor = "instrumentationqueries";
    String accessedObjectsTableTitle = "Accessed System Objects";
    String accessedObjectsAnchor = "accessedobjects";
    String snapshotsInIntervalTableTitle = "AWR Snapshots in Interval";
    String snapshotsInIntervalAnchor = "snapshotsininterval";
    String metadataTableTitle = "Metadata for Instrumentation Tables";
    String metadataAnchor = "metadata";

    // Errors are read once and used both for the anchor decision and for the table, so the two
    // cannot disagree.
    List<DBMSInstrumentationError> errors = awrContext.getErrors();
    List<InternalAnchorTextPair> anchorPairs = new ArrayList<>();
    // The Errors link is added only when errors exist, the same condition that prints the Errors
    // table, so the page never lists a link to a missing anchor.
    if (errors.size() > 0) {
      anchorPairs.add(new InternalAnchorTextPair(errorsAnchor, errorsTableTitle));
    }
    anchorPairs.add(new InternalAnchorTextPair(parameterValuesAnchor, parameterValuesTableTitle));
    anchorPairs.add(new InternalAnchorTextPair(instrumentationQueriesAnchor, instrumentationQueriesTableTitle));
    anchorPairs.add(new InternalAnchorTextPair(accessedObjectsAnchor, accessedObjectsTableTitle));
    anchorPairs.add(new InternalAnchorTextPair(formattedInstrumentationQueriesAnchor, formattedInstrumentationQueriesTableTitle));
    anchorPairs.add(new InternalAnchorTextPair(snapshotsInIntervalAnchor, snapshotsInIntervalTableTitle));
    // Metadata is listed only when the context enables it. The same flag gates the metadata
    // section in printInstrumentationQueries.
    if (awrContext.isDisplayMetadataForSystemObjects()) {
      anchorPairs.add(new InternalAnchorTextPair(metadataAnchor, metadataTableTitle));
    }

    try {
      // The page is written as index.html inside the instrumentation directory under the target
      // directory. The link added later uses the same directory, relative to the target directory.
      outputFileWriter = new CheckedPrintWriter(
          new BufferedWriter(FileUtil.getFileWriter(awrContext.getTargetDirectory() + File.separator +
              AWRInfoPrinterBase.getInstrumentationInfoDirectory() + "/index.html")));

      // The header and link list come first, so every table below follows the navigation block.
      printHTMLHeader(outputFileWriter, "Instrumentation Information");
      // All anchors are printed up front, including ones whose tables are written later by
      // printInstrumentationQueries and its helper.
      printLinksToAnchors(outputFileWriter, anchorPairs);

      /* Errors */
      List<Object[]> data = new ArrayList<>();
      // Each error becomes a two-cell row of time then message, matching the timestamp and varchar
      // columns built just after.
      if (errors.size() > 0) {
        for (DBMSInstrumentationError error : errors) {
          data.add(new Object[]{
              error.getErrorTime(),
              error.getErrorString()
          });
        }
        // Built inline because this two-column layout is used only for the Errors table.
        DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[]{
            DBMSInstrumentationQueryResultColumnMetadata.timestamp("Error Time").create(),
            DBMSInstrumentationQueryResultColumnMetadata.varchar("Error String").create()
        };
        // The anchor passed here equals the one listed at the top when errors exist.
        printHTMLTable(ocis, md, outputFileWriter, data, errorsTableTitle, errorsTableTitle, errorsAnchor);
      }

      /* Parameters */
      List<NameValuePair> pairs = awrContext.getParameterPairs();
      // The two offset interval times are appended after the parameters returned by the context,
      // so they form the last two rows of the parameter table.
      pairs.add(new NameValuePair<>("Offseted Begin Interval Time", awrContext.getOffsetedBeginIntervalTimeAsTimestamp()));
      pairs.add(new NameValuePair<>("Offseted End Interval Time", awrContext.getOffsetedEndIntervalTimeAsTimestamp()));

      // The data list is reused. Clearing it drops the error rows already printed, so they do not
      // reappear in the parameter table.
      data.clear();
      // Each pair becomes a name then value row, matching the two columns of PARAMETER_VALUES_MD.
      for (NameValuePair pair : pairs) {
        data.add(new Object[]{pair.getName(), pair.getValue()});
      }

      printHTMLTable(ocis, PARAMETER_VALUES_MD, outputFileWriter, data, parameterValuesTableTitle, parameterValuesTableTitle, parameterValuesAnchor);

      // The remaining titles and anchors are passed on, so the tables printed later match the
      // links already written at the top of the page.
      printInstrumentationQueries(ocis, awrContext, oracleCluster,
          outputFileWriter, formattedInstrumentationQueriesTableTitle,
          formattedInstrumentationQueriesAnchor, instrumentationQueriesTableTitle,
          instrumentationQueriesAnchor, accessedObjectsTableTitle, accessedObjectsAnchor,
          snapshotsInIntervalTableTitle, snapshotsInIntervalAnchor);
    } catch (IOException ioe) {
      // Only IOExceptions from the try are wrapped here. The finally block still flushes and
      // closes the writer before the exception leaves the method.
      throw new RuntimeException("Unable to create index.html for instrumentation", ioe);
    } finally {
      // The writer stays null if opening the file failed. The null check prevents a
      // NullPointerException in finally from replacing the original error.
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }

  /**
   * Continues the instrumentation page on the writer opened by
   * printParametersAndInstrumentationQueries. It adds the optional metadata tables and registers
   * the instrumentation link. It neither opens nor closes the writer, so closing stays with the
   * caller.
   */
  private static void printInstrumentationQueries(OracleCommonInstrumentationSupport ocis,
                                                  AWRContext awrContext,
                                                  IntervalBasedOracleCluster oracleCluster,
                                                  CheckedPrintWriter outputFileWriter,
                                                  String formattedInstrumentationQueriesTableTitle,
                                                  String formattedInstrumentationQueriesAnchor,
                                                  String instrumentationQueriesTableTitle,
                                                  String instrumentationQueriesAnchor,
                                                  String accessedObjectsTableTitle,
                                                  String accessedObjectsAnchor,
                                                  String snapshotsInIntervalTableTitle,
                                                  String snapshotsInIntervalAnchor) throws IOException {
    List<Object[]> data = new ArrayList<>();

    // The instrumented query list is used here only for the query count reported in the link
    // comment at the end.
    List<InstrumentedInstrumentationQuery> instrumentationQueries = awrContext.getInstrumentedQueries();
    printInstrumentationQueriesWithAllDetails(ocis, awrContext,
        outputFileWriter, instrumentationQueriesTableTitle, instrumentationQueriesAnchor,
        accessedObjectsTableTitle, accessedObjectsAnchor, snapshotsInIntervalTableTitle,
        snapshotsInIntervalAnchor, formattedInstrumentationQueriesTableTitle,
        formattedInstrumentationQueriesAnchor);

    /* Metadata */
    if (awrContext.isDisplayMetadataForSystemObjects()) {
      // The anchor name is written literally. It has to equal the metadata anchor the caller
      // listed at the top of the page, or that link goes nowhere.
      outputFileWriter.println("<a name=\"metadata\"></a>");
      new HTMLContentPrinter("Metadata for Instrumentation")
          .withTag("H3")
          .print(outputFileWriter);

      // The system table metadata comes from the cluster, not the context, so it is the same for
      // every instance.
      SystemTableMetadata systemTableMetadata = oracleCluster.getSystemTableMetadata();
      Collection<String> columnNamesOfInterest = systemTableMetadata.getColumnNamesOfInterest();
      // One leading Table Name column plus one column per column of interest. With 3 columns of
      // interest, md has 4 entries.
      DBMSInstrumentationQueryResultColumnMetadata[] md =
          new DBMSInstrumentationQueryResultColumnMetadata[1 + columnNamesOfInterest.size()];
      md[0] = DBMSInstrumentationQueryResultColumnMetadata.varchar("Table Name").create();
      int ctr = 1;
      data.clear();
      // Header columns follow the iteration order of getColumnNamesOfInterest, while each row's
      // Y/N cells follow the index order of the boolean arrays. Both must list the columns in the
      // same order and length for the cells to sit under the right headers.
      for (String columnName : columnNamesOfInterest) {
        md[ctr++] = DBMSInstrumentationQueryResultColumnMetadata.varchar(columnName).create();
      }

      /* Table of which columns of interest found in which system tables */
      Map<String, boolean[]> columnsOfInterestByTable = systemTableMetadata.getColumnsOfInterestByTable();
      for (Map.Entry<String, boolean[]> entry : columnsOfInterestByTable.entrySet()) {
        String tableName = entry.getKey();
        List<Object> values = new ArrayList<>();
        values.add(tableName);
        // Each flag becomes Y or N. For example, flags {true, false, true} give the row [table
        // name, "Y", "N", "Y"].
        for (boolean value : entry.getValue()) {
          if (value) {
            values.add("Y");
          } else {
            values.add("N");
          }
        }
        data.add(values.toArray(new Object[values.size()]));
      }

      // This table uses the fixed anchor othersystemtables, which is not in the caller's link
      // list.
      printHTMLTable(ocis, md, outputFileWriter, data, "Other System Tables with Columns of Interest",
          "Other System Tables with Columns of Interest", "othersystemtables");

      /* Column metadata for System Tables */
      md = new DBMSInstrumentationQueryResultColumnMetadata[]{
          DBMSInstrumentationQueryResultColumnMetadata.varchar("Column Name").create(),
          DBMSInstrumentationQueryResultColumnMetadata.varchar("Data Type").create(),
          DBMSInstrumentationQueryResultColumnMetadata.varchar("Nullable").create(),
          DBMSInstrumentationQueryResultColumnMetadata.integer("Length").create(),
          DBMSInstrumentationQueryResultColumnMetadata.integer("Precision").create(),
          DBMSInstrumentationQueryResultColumnMetadata.integer("Scale").create(),
          DBMSInstrumentationQueryResultColumnMetadata.integer("Column ID").secondary().create()
      };
      // One table per system table, all sharing the seven-column layout above. Each table's anchor
      // is the table name itself.
      for (Map.Entry<String, List<SystemTableColumnMetadata>> entry : systemTableMetadata.getColumnMetadataBySystemTable().entrySet()) {
        String tableName = entry.getKey();
        List<SystemTableColumnMetadata> columnMetadatas = entry.getValue();
        // A fresh list is made for each system table rather than clearing the shared one.
        data = new ArrayList<>();
        for (SystemTableColumnMetadata columnMetadata : columnMetadatas) {
          data.add(new Object[]{
              columnMetadata.getColumnName(),
              columnMetadata.getDataType(),
              columnMetadata.getNullable(),
              columnMetadata.getDataLength(),
              columnMetadata.getPrecision(),
              columnMetadata.getScale(),
              columnMetadata.getColumnID()
          });
        }
        // The title and table ID are both "Metadata for" plus the table name. Two system tables
        // with the same name would share an anchor.
        printHTMLTable(ocis, md, outputFileWriter, data, "Metadata for " + tableName, "Metadata for " + tableName, tableName);
      }
    }

    List<String> comments = new ArrayList<>();
    // Elapsed and DB times are divided by 1000 to match the seconds label, so 125000 shows as 125.
    // The query count comes from the instrumented query list read at the start.
    comments.add("Total elapsed time (seconds) to build zip file: " + awrContext.getTotalElapsedTime() / 1000 +
        ", Total DB time (seconds) to build zip file: " + awrContext.getElapsedDBTime() / 1000 +
        ", Number of queries executed: " + instrumentationQueries.size());
    // The link path is the instrumentation directory relative to the target directory, mirroring
    // the file path the caller opened.
    NameValueCommentsTuple tuple = new NameValueCommentsTuple("AWR support instrumentation",
        AWRInfoPrinterBase.getInstrumentationInfoDirectory() + "/index.html", comments);
    oracleCluster.addLinkToPage(InstrumentationCategory.SUMMARY_INFO_CATEGORY, tuple);
  }

  /**
   * Writes one HTML page per wait class found on the instance, and one per wait event within each
   * class. Each page lists the queries that spent time in it, and all pages go into the instance's
   * ASH report directory.
   */
  protected static void printIndividualWaitClassAndEventsPages(AWRContext awrContext,
                                                               OracleCommonInstrumentationSupport ocis,
                                                               OracleInstance oracleInstance) throws IOException {
    // The safeNames set records each name from getSafeNameForFile, compared without regard to
    // case. The assertions catch two pages that would map to the same file on a case-insensitive
    // file system. Assertions run only when the JVM enables them; without that, a duplicate would
    // overwrite the earlier page.
    Set<String> safeNames = new CaseInsensitiveSet();
    for (ASHWaitClass waitClass : oracleInstance.getFoundASHWaitClasses()) {
      // The page title uses the raw wait class name, while the file name uses the name from
      // getSafeNameForFile.
      String pageTitle = "Info for Wait Class: " + waitClass.getName();
      String safeName = waitClass.getSafeNameForFile();
      assert (!safeNames.contains(safeName));
      safeNames.add(safeName);
      // The name is passed through FileUtil.encodeFileName and given an .html suffix. The file
      // sits directly in the ASH report directory, with no subfolder per class.
      String encodedFileName = FileUtil.encodeFileName(safeName) + ".html";
      // The writer is opened outside the try, so a failure to open throws before the finally and
      // nothing needs closing. Once open, the finally always flushes and closes it.
      CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(
          new BufferedWriter(FileUtil.getFileWriter(getFullPathToASHReportDirectory(awrContext, oracleInstance) + "/" + encodedFileName)));

      try {
        printHTMLHeader(outputFileWriter, pageTitle);
        // Title and heading share the same text, so the page shows its subject both in the browser
        // title and on the page.
        printH3(outputFileWriter, pageTitle);

        // A class with no queries still gets a page with its header and heading; only the table is
        // skipped.
        Collection<OracleQuery> queries = waitClass.getQueries();
        if (queries.size() > 0) {
          DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[]{
              SQLID_MD,
              TOTAL_WAIT_CLASS_TIME_FROM_ASH_MD,
              ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
              TOTAL_ELAPSED_TIME_FROM_AWR_MD,
              SQL_TEXT_MD
          };

          // Cells are placed by index and must match md: 0 SQL ID, 1 time in this wait class, 2
          // total DB time, 3 AWR elapsed time, 4 SQL text.
          List<Object[]> data = new ArrayList<>();
          for (OracleQuery oracleQuery : queries) {
            Object[] dataRow = new Object[5];
            data.add(dataRow);
            dataRow[0] = oracleQuery.getSQLID();
            // getDBTime with the wait class fills the per-class column. The no-argument call on
            // the next line fills the estimated total DB time column.
            dataRow[1] = oracleQuery.getDBTime(awrContext, waitClass);
            dataRow[2] = oracleQuery.getDBTime();
            AWRQueryResourceUsage ru = oracleQuery.getAWRAggregatedQueryResourceUsage();
            // A query without AWR resource usage shows zero elapsed seconds instead of an empty
            // cell.
            dataRow[3] = (ru != null) ? ru.getElapsedTimeInSeconds() : BigDecimal.ZERO;
            dataRow[4] = oracleQuery.getQueryText();
          }

          // Every class and event page uses the same anchor, "queries", because each page holds
          // only one table.
          String tableTitle = "Time Spent by Query for Wait Class";
          String tableAnchor = "queries";
          // Sorted on column 1 in descending order, so the query with the most time in this wait
          // class comes first; for example, 12.5 s is listed before 3.0 s.
          Collections.sort(data, new ObjectArrayNumberDescendingComparator(1 /* total wait class time from ash */));
          printHTMLTable(ocis, md, outputFileWriter, data, tableTitle, tableTitle, tableAnchor);
        }
      } finally {
        outputFileWriter.flush();
        outputFileWriter.close();
      }

      // Event pages are written after the class page is closed, reusing the same local variables.
      // Event names are checked against the same set as class names, so a class and an event
      // cannot share a file name either.
      for (ASHWaitEvent waitEvent : waitClass.getFoundASHWaitEvents()) {
        pageTitle = "Info for Wait Event: " + waitEvent.getName();
        safeName = waitEvent.getSafeNameForFile();
        assert (!safeNames.contains(safeName));
        safeNames.add(safeName);
        // Event files go in the same directory as class files, which is why the two share the
        // safeNames set.
        encodedFileName = FileUtil.encodeFileName(safeName) + ".html";
        outputFileWriter = new CheckedPrintWriter(
            new BufferedWriter(FileUtil.getFileWriter(getFullPathToASHReportDirectory(awrContext, oracleInstance) + "/" + encodedFileName)));

        try {
          printHTMLHeader(outputFileWriter, pageTitle);
          printH3(outputFileWriter, pageTitle);

          // An event with no queries gets a page with only its header and heading.
          Collection<OracleQuery> queries = waitEvent.getQueries();
          if (queries.size() > 0) {
            DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[]{
                SQLID_MD,
                TOTAL_WAIT_EVENT_TIME_FROM_ASH_MD,
                ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
                TOTAL_ELAPSED_TIME_FROM_AWR_MD,
                SQL_TEXT_MD
            };

            List<Object[]> data = new ArrayList<>();
            for (OracleQuery oracleQuery : queries) {
              Object[] dataRow = new Object[5];
              data.add(dataRow);
              dataRow[0] = oracleQuery.getSQLID();
              // The event argument selects the per-event time shown in the
              // TOTAL_WAIT_EVENT_TIME_FROM_ASH_MD column. The next line fills the estimated total
              // DB time column.
              dataRow[1] = oracleQuery.getDBTime(awrContext, waitEvent);
              dataRow[2] = oracleQuery.getDBTime();
              AWRQueryResourceUsage ru = oracleQuery.getAWRAggregatedQueryResourceUsage();
              dataRow[3] = (ru != null) ? ru.getElapsedTimeInSeconds() : BigDecimal.ZERO;
              dataRow[4] = oracleQuery.getQueryText();
            }

            String tableTitle = "Time Spent by Query for Wait Event";
            String tableAnchor = "queries";
            // Sorted on column 1 descending, so the query spending the most time in this event
            // comes first.
            Collections.sort(data, new ObjectArrayNumberDescendingComparator(1 /* total wait event time from ash */));
            printHTMLTable(ocis, md, outputFileWriter, data, tableTitle, tableTitle, tableAnchor);
          }
        } finally {
          outputFileWriter.flush();
          outputFileWriter.close();
        }
      }
    }
  }

  /**
   * Writes the ASH summary index page for one instance with seven tables: wait events, wait
   * classes, actions, end users, modules, machine and program, and machine and module. The page is
   * registered under ASH_WAIT_EVENT_CATEGORY. When some samples exceed the CPU count, the
   * busiest-samples page is also written and linked.
   */
  protected static void printWaitEventSummary(OracleCommonInstrumentationSupport ocis,
                                              AWRContext awrContext,
                                              OracleInstance oracleInstance) throws IOException {
    CheckedPrintWriter htmlFileWriter = null;
    String waitEventsAggregatedAcrossAllDimensionsTitle = "Wait Events Aggregated Across All Dimensions From ASH";
    String waitEventsAggregatedAcrossAllDimensionsAnchor = "waiteventsaggregatedacrossalldimensions";
    String waitClassTimeAggregatedAcrossAllDimensionsTitle = "Wait Time for Wait Classes Aggregated Across All Dimensions";
    String waitClassTimeAggregatedAcrossAllDimensionsAnchor = "waitclassesaggregatedacrossalldimensions";
    String actionTimeAggregatedAcrossAllDimensionsTitle = "Wait Time for Actions Aggregated Across All Dimensions";
    String actionTimeAggregatedAcrossAllDimensionsAnchor = "actionsaggregatedacrossalldimensions";
    // The "> 1% of Total" in this title describes the threshold applied in the client identifier
    // loop below.
    String clientIDTimeAggregatedAcrossAllDimensionsTitle = "Wait Time for End Users Aggregated Across All Dimensions (Wait Time > 1% of Total)";
    String clientIDTimeAggregatedAcrossAllDimensionsAnchor = "clientidssaggregatedacrossalldimensions";
    String moduleTimeAggregatedAcrossAllDimensionsTitle = "Wait Time for Modules Aggregated Across All Dimensions";
    String moduleTimeAggregatedAcrossAllDimensionsAnchor = "modulesaggregatedacrossalldimensions";
    String machineAndProgramTimeAggregatedAcrossAllDimensionsTitle = "Wait Time for (Machine, Program) Aggregated Across All Dimensions";
    String machineAndProgramTimeAggregatedAcrossAllDimensionsAnchor = "machineandprogramaggregatedacrossalldimensions";
    String machineAndModuleTimeAggregatedAcrossAllDimensionsTitle = "Wait Time for (Machine, Module) Aggregated Across All Dimensions";
    String machineAndModuleTimeAggregatedAcrossAllDimensionsAnchor = "machineandmoduleaggregatedacrossalldimensions";

    List<InternalAnchorTextPair> anchorPairs = new ArrayList<>();
    anchorPairs.add(new InternalAnchorTextPair(waitEventsAggregatedAcrossAllDimensionsAnchor,
        waitEventsAggregatedAcrossAllDimensionsTitle));
    anchorPairs.add(new InternalAnchorTextPair(waitClassTimeAggregatedAcrossAllDimensionsAnchor,
        waitClassTimeAggregatedAcrossAllDimensionsTitle));
    anchorPairs.add(new InternalAnchorTextPair(actionTimeAggregatedAcrossAllDimensionsAnchor,
        actionTimeAggregatedAcrossAllDimensionsTitle));
    anchorPairs.add(new InternalAnchorTextPair(clientIDTimeAggregatedAcrossAllDimensionsAnchor,
        clientIDTimeAggregatedAcrossAllDimensionsTitle));
    anchorPairs.add(new InternalAnchorTextPair(moduleTimeAggregatedAcrossAllDimensionsAnchor,
        moduleTimeAggregatedAcrossAllDimensionsTitle));
    anchorPairs.add(new InternalAnchorTextPair(machineAndProgramTimeAggregatedAcrossAllDimensionsAnchor,
        machineAndProgramTimeAggregatedAcrossAllDimensionsTitle));
    anchorPairs.add(new InternalAnchorTextPair(machineAndModuleTimeAggregatedAcrossAllDimensionsAnchor,
        machineAndModuleTimeAggregatedAcrossAllDimensionsTitle));

    // The busiest-samples title and file name are defined here because the link to that page is
    // added at the end of this method.
    String pageTitle = "ASH Wait Event Summary Information";
    String busiestASHSamplesPageTitle = "Busiest ASH Sample Times";
    String busiestASHSamplesFileName = "busiest_ash_sample_times.html";

    try {
      htmlFileWriter = new CheckedPrintWriter(
          new BufferedWriter(FileUtil.getFileWriter(getFullPathToASHReportDirectory(awrContext, oracleInstance) + "/index.html")));

      // The page opens with header, heading and links, followed by the seven tables in the order
      // their anchors were added.
      printHTMLHeader(htmlFileWriter, pageTitle);
      printH3(htmlFileWriter, pageTitle);
      printLinksToAnchors(htmlFileWriter, anchorPairs);

      List<Object[]> data = new ArrayList<>();
      // Counts per wait class are accumulated while walking the events, so a class total is the
      // sum of its events' raw counts. For example, two events of one class with 40 and 25 samples
      // give 65.
      Map<ASHWaitClass, Integer> waitClassOccurrences = new HashMap<>();
      for (ASHWaitEvent waitEvent : oracleInstance.getFoundASHWaitEvents()) {
        // The raw sample count is kept both for the "Num Wait Events" column and for the class
        // total.
        int count = waitEvent.getCount();
        // Time is estimated from sample counts as count times the ASH disk filter ratio. If the
        // ratio were 10, 30 samples would give 300 seconds.
        BigDecimal waitTime = new BigDecimal(count).multiply(awrContext.getAshDiskFilterRatio());
        ASHWaitClass waitClass = waitEvent.getWaitClass();
        // Samples without a SQL ID are scaled by the same ratio to give the null-SQLID wait time
        // column.
        int numNullSQLIDs = waitEvent.getNullSQLIDCount();
        BigDecimal nullSQLIDWaitTime = new BigDecimal(numNullSQLIDs).multiply(awrContext.getAshDiskFilterRatio());
        // Percent of the instance's ASH time, rounded to two places half-up; 300 s of 1200 s gives
        // 25.00. A zero ASH time makes divide throw ArithmeticException, which this method does
        // not catch.
        BigDecimal percent = waitTime.multiply(AWRInfoBuilder.DECIMAL_100).divide(oracleInstance.getASHTime(awrContext), 2, RoundingMode.HALF_UP);
        data.add(new Object[]{
            waitEvent.getName(),
            waitClass.getName(),
            waitTime,
            percent,
            nullSQLIDWaitTime,
            count,
            numNullSQLIDs,
            waitEvent.getFirstSampleTime(),
            waitEvent.getLastSampleTime(),
            waitEvent.getSampleTimeIntervalInSeconds()
        });
        Integer occurrences = waitClassOccurrences.get(waitClass);
        // The first event of a class stores its count; later events of the same class add to it.
        if (occurrences == null) {
          waitClassOccurrences.put(waitClass, count);
        } else {
          // The map is keyed by the wait class object returned by getWaitClass, so events must
          // return the same key for their counts to merge.
          waitClassOccurrences.put(waitClass, count + occurrences);
        }
      }

      // Ten columns, in the same order as the row array built in the loop above. Index 2 is the
      // total wait time used for sorting.
      DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[10];
      md[0] = WAIT_EVENT_MD;
      md[1] = WAIT_CLASS_MD;
      md[2] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Wait Time (sec)").withDisplayLength(15).create();
      md[3] = PERCENTAGE_OF_TOTAL_WAIT_TIME_MD;
      md[4] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Wait Time for Null SQLID (sec)").withDisplayLength(10).create();
      md[5] = NUM_WAIT_EVENTS_MD;
      md[6] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Wait Events with Null SQLID").withDisplayLength(10).create();
      md[7] = DBMSInstrumentationQueryResultColumnMetadata.timestamp("First Sample Time for Wait Event").withDisplayLength(22).create();
      md[8] = DBMSInstrumentationQueryResultColumnMetadata.timestamp("Last Sample Time for Wait Event").withDisplayLength(22).create();
      md[9] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Sample Time Interval (sec)").withDisplayLength(20).create();
      // Sorting on column 2 puts the event with the largest estimated wait time first.
      Collections.sort(data, new ObjectArrayNumberDescendingComparator(2));
      printHTMLTable(ocis, md, htmlFileWriter, data, waitEventsAggregatedAcrossAllDimensionsTitle, waitEventsAggregatedAcrossAllDimensionsTitle, waitEventsAggregatedAcrossAllDimensionsAnchor);

      // The data list is reused for each table, so each table is printed before the next clear.
      data.clear();
      // Class rows come only from the accumulated counts. A class therefore appears only if at
      // least one of its events was found on this instance.
      for (Map.Entry<ASHWaitClass, Integer> entry : waitClassOccurrences.entrySet()) {
        ASHWaitClass waitClass = entry.getKey();
        Integer occurrences = entry.getValue();
        // Class time is derived from the summed raw count, not by adding already-scaled event
        // times. The result is the same, since the ratio is applied once to the total.
        BigDecimal waitTime = new BigDecimal(occurrences).multiply(awrContext.getAshDiskFilterRatio());
        BigDecimal percent = waitTime.multiply(AWRInfoBuilder.DECIMAL_100).divide(oracleInstance.getASHTime(awrContext), 2, RoundingMode.HALF_UP);
        data.add(new Object[]{
            waitClass.getName(),
            waitTime,
            percent
        });
      }
      // Three columns only: class, wait time and percent.
      md = new DBMSInstrumentationQueryResultColumnMetadata[3];
      md[0] = WAIT_CLASS_MD;
      md[1] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Wait Time (sec)").withDisplayLength(20).create();
      md[2] = PERCENTAGE_OF_TOTAL_WAIT_TIME_MD;
      Collections.sort(data, new ObjectArrayNumberDescendingComparator(1));
      printHTMLTable(ocis, md, htmlFileWriter, data, waitClassTimeAggregatedAcrossAllDimensionsTitle, waitClassTimeAggregatedAcrossAllDimensionsTitle, waitClassTimeAggregatedAcrossAllDimensionsAnchor);

      // The action table is written by a shared helper that is also used on the actions index
      // page, so both pages show the same rows.
      printWaitEventSummaryForAllActions(ocis, awrContext, oracleInstance,
          htmlFileWriter, actionTimeAggregatedAcrossAllDimensionsTitle, actionTimeAggregatedAcrossAllDimensionsAnchor);

      data.clear();
      // Only identifiers above 1 percent are listed, and the comparison is strict: 1.00 is
      // dropped, 1.01 is kept. With 1200 s of ASH time and a ratio of 10, one sample gives 0.83
      // and is dropped, while two samples give 1.67 and are kept.
      BigDecimal threshold = new BigDecimal(1);
      // Identifier counts come straight from the instance rather than from the per-event data
      // above.
      for (Map.Entry<String, Integer> entry : oracleInstance.getIdentifierCounts().entrySet()) {
        String identifier = entry.getKey();
        Integer occurrences = entry.getValue();
        BigDecimal waitTime = new BigDecimal(occurrences).multiply(awrContext.getAshDiskFilterRatio());
        BigDecimal percent = waitTime.multiply(AWRInfoBuilder.DECIMAL_100).divide(oracleInstance.getASHTime(awrContext), 2, RoundingMode.HALF_UP);
        // compareTo ignores BigDecimal scale, so 1.00 and 1 count as equal here.
        if (percent.compareTo(threshold) > 0) {
          data.add(new Object[]{
              identifier,
              waitTime,
              percent,
              occurrences
          });
        }
      }
      // The client identifier table has four columns, ending with the raw sample count.
      md = new DBMSInstrumentationQueryResultColumnMetadata[4];
      md[0] = CLIENT_IDENTIFIER_MD;
      md[1] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Wait Time (sec)").withDisplayLength(20).create();
      md[2] = PERCENTAGE_OF_TOTAL_WAIT_TIME_MD;
      md[3] = NUM_WAIT_EVENTS_MD;
      Collections.sort(data, new ObjectArrayNumberDescendingComparator(1));
      printHTMLTable(ocis, md, htmlFileWriter, data, clientIDTimeAggregatedAcrossAllDimensionsTitle, clientIDTimeAggregatedAcrossAllDimensionsTitle, clientIDTimeAggregatedAcrossAllDimensionsAnchor);

      data.clear();
      // Module rows have no threshold, unlike the client identifier table, so every module with
      // events is listed.
      for (Map.Entry<String, Integer> entry : oracleInstance.getAshEventsByModule().entrySet()) {
        String module = entry.getKey();
        Integer occurrences = entry.getValue();
        BigDecimal waitTime = new BigDecimal(occurrences).multiply(awrContext.getAshDiskFilterRatio());
        BigDecimal percent = waitTime.multiply(AWRInfoBuilder.DECIMAL_100).divide(oracleInstance.getASHTime(awrContext), 2, RoundingMode.HALF_UP);
        data.add(new Object[]{
            module,
            waitTime,
            percent,
            occurrences
        });
      }
      // Same four-column shape as the client table, with the module descriptor in first place.
      md = new DBMSInstrumentationQueryResultColumnMetadata[4];
      md[0] = MODULE_MD;
      md[1] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Wait Time (sec)").withDisplayLength(20).create();
      md[2] = PERCENTAGE_OF_TOTAL_WAIT_TIME_MD;
      md[3] = NUM_WAIT_EVENTS_MD;
      Collections.sort(data, new ObjectArrayNumberDescendingComparator(1));
      printHTMLTable(ocis, md, htmlFileWriter, data, moduleTimeAggregatedAcrossAllDimensionsTitle, moduleTimeAggregatedAcrossAllDimensionsTitle, moduleTimeAggregatedAcrossAllDimensionsAnchor);

      data.clear();
      // Each key is a machine and program pair: the pair's name is the machine and its value the
      // program, matching the header order.
      for (Map.Entry<NameValuePair<String, String>, Integer> entry : oracleInstance.getWaitEventCountsByMachineAndProgram().entrySet()) {
        NameValuePair<String, String> machineProgramPair = entry.getKey();
        Integer occurrences = entry.getValue();
        BigDecimal waitTime = new BigDecimal(occurrences).multiply(awrContext.getAshDiskFilterRatio());
        BigDecimal percent = waitTime.multiply(AWRInfoBuilder.DECIMAL_100).divide(oracleInstance.getASHTime(awrContext), 2, RoundingMode.HALF_UP);
        data.add(new Object[]{
            machineProgramPair.getName(),
            machineProgramPair.getValue(),
            waitTime,
            percent,
            occurrences
        });
      }
      // Five columns, because the key pair is split into two leading cells.
      md = new DBMSInstrumentationQueryResultColumnMetadata[5];
      md[0] = DBMSInstrumentationQueryResultColumnMetadata.varchar("Machine").withDisplayLength(20).create();
      md[1] = DBMSInstrumentationQueryResultColumnMetadata.varchar("Program").withDisplayLength(20).create();
      md[2] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Wait Time (sec)").withDisplayLength(20).create();
      md[3] = PERCENTAGE_OF_TOTAL_WAIT_TIME_MD;
      md[4] = NUM_WAIT_EVENTS_MD;
      // Column 2 is the wait time here, because the first two columns hold the two parts of the
      // pair.
      Collections.sort(data, new ObjectArrayNumberDescendingComparator(2));
      printHTMLTable(ocis, md, htmlFileWriter, data,
          machineAndProgramTimeAggregatedAcrossAllDimensionsTitle,
          machineAndProgramTimeAggregatedAcrossAllDimensionsTitle,
          machineAndProgramTimeAggregatedAcrossAllDimensionsAnchor);

      data.clear();
      // The same layout as above, with module in place of program.
      for (Map.Entry<NameValuePair<String, String>, Integer> entry : oracleInstance.getWaitEventCountsByMachineAndModule().entrySet()) {
        NameValuePair<String, String> machineModulePair = entry.getKey();
        Integer occurrences = entry.getValue();
        BigDecimal waitTime = new BigDecimal(occurrences).multiply(awrContext.getAshDiskFilterRatio());
        BigDecimal percent = waitTime.multiply(AWRInfoBuilder.DECIMAL_100).divide(oracleInstance.getASHTime(awrContext), 2, RoundingMode.HALF_UP);
        data.add(new Object[]{
            machineModulePair.getName(),
            machineModulePair.getValue(),
            waitTime,
            percent,
            occurrences
        });
      }
      // The module column reuses MODULE_MD, while the machine column is built inline with a
      // display length of 20.
      md = new DBMSInstrumentationQueryResultColumnMetadata[5];
      md[0] = DBMSInstrumentationQueryResultColumnMetadata.varchar("Machine").withDisplayLength(20).create();
      md[1] = MODULE_MD;
      md[2] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Wait Time (sec)").withDisplayLength(20).create();
      md[3] = PERCENTAGE_OF_TOTAL_WAIT_TIME_MD;
      md[4] = NUM_WAIT_EVENTS_MD;
      // Again sorted on column 2, the wait time after the machine and module cells.
      Collections.sort(data, new ObjectArrayNumberDescendingComparator(2));
      printHTMLTable(ocis, md, htmlFileWriter, data,
          machineAndModuleTimeAggregatedAcrossAllDimensionsTitle,
          machineAndModuleTimeAggregatedAcrossAllDimensionsTitle,
          machineAndModuleTimeAggregatedAcrossAllDimensionsAnchor);

      // This empty comment list is passed to both links added below.
      List<String> comments = new ArrayList<>();
      NameValueCommentsTuple tuple = new NameValueCommentsTuple(pageTitle,
          oracleInstance.getAshReportDirectoryWithinSameInstance() + "/index.html", comments);
      oracleInstance.addLinkToPage(InstrumentationCategory.ASH_WAIT_EVENT_CATEGORY, tuple);

      // Add link to busiest ASH samples, if there are any
      if (oracleInstance.getASHSamplesExceedingCPUCount().size() > 0) {
        printBusiestASHSamplesPage(ocis, awrContext, oracleInstance, busiestASHSamplesFileName, busiestASHSamplesPageTitle);
        // The page is written before its link is registered, so a failed write leaves no link.
        tuple = new NameValueCommentsTuple(busiestASHSamplesPageTitle,
            oracleInstance.getAshReportDirectoryWithinSameInstance() + "/" +
                busiestASHSamplesFileName, comments);
        oracleInstance.addLinkToPage(InstrumentationCategory.ASH_WAIT_EVENT_CATEGORY, tuple);
      }

    } catch (IOException ioe) {
      // The busiest-samples page wraps its own IOException. An IOException caught here comes from
      // this page's writer, including the action helper that shares it.
      throw new RuntimeException("Unable to create index.html for wait event summary", ioe);
    } finally {
      if (htmlFileWriter != null) {
        htmlFileWriter.flush();
        htmlFileWriter.close();
      }
    }
  }

  /**
   * Builds the action table on a writer opened by the caller. It adds one row per action plus a
   * final row for events with no action, then sorts by estimated wait time. Both the ASH summary
   * page and the actions index page use it.
   */
  private static void printWaitEventSummaryForAllActions(OracleCommonInstrumentationSupport ocis,
                                                         AWRContext awrContext,
                                                         OracleInstance oracleInstance,
                                                         CheckedPrintWriter htmlFileWriter,
                                                         String actionTimeAggregatedAcrossAllDimensionsTitle,
                                                         String actionTimeAggregatedAcrossAllDimensionsAnchor) throws IOException {
    // A local list, so the table does not disturb the caller's reused data list.
    List<Object[]> data = new ArrayList<>();
    for (OracleAction action : oracleInstance.getActions()) {
      // The raw event count is kept for the "Num Wait Events" column and scaled below for the time
      // columns.
      int occurrences = action.getNumWaitEvents();
      int numNullSQLIDs = action.getNullSQLIDWaitEventCount();
      // Null-SQLID time uses the same ratio as total time, so the two columns are directly
      // comparable.
      BigDecimal nullSQLIDWaitTime = new BigDecimal(numNullSQLIDs).multiply(awrContext.getAshDiskFilterRatio());
      BigDecimal waitTime = new BigDecimal(occurrences).multiply(awrContext.getAshDiskFilterRatio());
      BigDecimal percent = waitTime.multiply(AWRInfoBuilder.DECIMAL_100).divide(oracleInstance.getASHTime(awrContext), 2, RoundingMode.HALF_UP);
      // An action has multiple raw names when its per-raw-name map has more than one key. A single
      // raw name shows false.
      boolean hasMultipleRawActionNames = action.getWaitEventCountsByRawActionName().size() > 1;
      data.add(new Object[]{
          action.getName(),
          waitTime,
          percent,
          nullSQLIDWaitTime,
          occurrences,
          numNullSQLIDs,
          action.getFirstSampleTime(),
          action.getLastSampleTime(),
          action.getSampleTimeIntervalInSeconds(),
          hasMultipleRawActionNames
      });
    }
    // The extra "null" row covers ASH events with no action, scaled the same way as the others.
    BigDecimal nullWaitTime = new BigDecimal(oracleInstance.getNumNullActionEvents()).multiply(awrContext.getAshDiskFilterRatio());
    // Columns without data are left null. The row is sorted like any other row, so it may land
    // anywhere in the table.
    data.add(new Object[]{
        "null",
        nullWaitTime,
        nullWaitTime.multiply(AWRInfoBuilder.DECIMAL_100).divide(oracleInstance.getASHTime(awrContext), 2, RoundingMode.HALF_UP),
        null,
        oracleInstance.getNumNullActionEvents(),
        null, null, null, null,
        false // No multiple raw actions for the null action
    });
    // Column order must match the rows: index 1 is wait time, 4 the number of events, and 9 the
    // boolean flag.
    DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[10];
    md[0] = ACTION_MD;
    md[1] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Wait Time (sec)").withDisplayLength(20).create();
    md[2] = PERCENTAGE_OF_TOTAL_WAIT_TIME_MD;
    md[3] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Wait Time for Null SQLID (sec)").withDisplayLength(20).create();
    md[4] = NUM_WAIT_EVENTS_MD;
    md[5] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Wait Events with Null SQLID").withDisplayLength(20).create();
    md[6] = DBMSInstrumentationQueryResultColumnMetadata.timestamp("First Sample Time for Action").withDisplayLength(22).create();
    md[7] = DBMSInstrumentationQueryResultColumnMetadata.timestamp("Last Sample Time for Action").withDisplayLength(22).create();
    md[8] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Sample Time Interval (sec)").withDisplayLength(20).create();
    md[9] = DBMSInstrumentationQueryResultColumnMetadata.bool("Multiple Raw Actions").withDisplayLength(20).create();
    // Sorted on column 1, the estimated wait time, so the busiest action comes first.
    Collections.sort(data, new ObjectArrayNumberDescendingComparator(1));
    printHTMLTable(ocis, md, htmlFileWriter, data,
        actionTimeAggregatedAcrossAllDimensionsTitle,
        actionTimeAggregatedAcrossAllDimensionsTitle,
        actionTimeAggregatedAcrossAllDimensionsAnchor);
  }

  /**
   * Writes two tables for one instance: each ASH sample whose event count exceeds the CPU count,
   * and the continuous intervals formed by such samples. The page goes into the instance's ASH
   * report directory.
   */
  private static void printBusiestASHSamplesPage(OracleCommonInstrumentationSupport ocis,
                                                 AWRContext awrContext,
                                                 OracleInstance oracleInstance,
                                                 String fileName,
                                                 String pageTitle) throws IOException {
    CheckedPrintWriter htmlFileWriter = null;
    String busiestASHSamplesTableTitle = "ASH Samples Where Number of Events Exceed Number of CPUs";
    String busiestASHSamplesTableAnchor = "busiestashsamples";
    String busyASHIntervalsTableTitle = "Continuous Intervals of ASH Samples Where Number of Events Exceed Number of CPUs";
    String busyASHIntervalsTableAnchor = "busiestashsampleintervals";

    // Both anchors are printed as links at the top, before the two tables.
    List<InternalAnchorTextPair> anchorPairs = new ArrayList<>();
    anchorPairs.add(new InternalAnchorTextPair(busiestASHSamplesTableAnchor, busiestASHSamplesTableTitle));
    anchorPairs.add(new InternalAnchorTextPair(busyASHIntervalsTableAnchor, busyASHIntervalsTableTitle));

    try {
      // The file name comes from the caller, which also uses it for the link, so the two stay
      // identical.
      htmlFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(
          getFullPathToASHReportDirectory(awrContext, oracleInstance) + "/" + fileName)));

      printHTMLHeader(htmlFileWriter, pageTitle);
      printH3(htmlFileWriter, pageTitle);
      printLinksToAnchors(htmlFileWriter, anchorPairs);

      // The map of all sample times is needed only to find the sample ID for each busy time.
      TreeMap<Date, BigDecimal> allTimestampsAndEventIDs =
          oracleInstance.getAllASHSampleTimesAndEventIDs();
      // Only the keys of this map are used below. Its values are not read in this method.
      TreeMap<Date, BigDecimal> ashSamplesExceedingCPUCount =
          oracleInstance.getASHSamplesExceedingCPUCount();
      List<Object[]> data = new ArrayList<>();

      // The sample ID for each busy time is looked up in the full map by the same Date key, then
      // used with the time to fetch the sample.
      for (Date sampleTime : ashSamplesExceedingCPUCount.keySet()) {
        BigDecimal sampleID = allTimestampsAndEventIDs.get(sampleTime);
        // The sample carries the per-sample summaries, such as most common event, SQL ID and
        // action, shown in the row.
        ASHSampleTimeAndID ashSample = oracleInstance.getASHSample(sampleTime, sampleID);
        OracleQuery mostCommonQuery = ashSample.getMostCommonQuery();
        // A missing most-common query or action is shown as a null cell rather than dropping the
        // row.
        String mostCommonSQLID = (mostCommonQuery != null) ? mostCommonQuery.getSQLID() : null;
        OracleAction mostCommonAction = ashSample.getMostCommonAction();
        String mostCommonActionName = (mostCommonAction != null) ? mostCommonAction.getName() : null;
        data.add(new Object[]{
            sampleTime,
            sampleID,
            ashSample.getNumWaitEvents(),
            ashSample.getMostCommonWaitEvent().getName(),
            ashSample.getWaitEventsAndCountString(),
            mostCommonSQLID,
            ashSample.getSqlidsAndCountString(),
            mostCommonActionName,
            ashSample.getActionsAndCountsString()
        });
      }
      // Column 2 is the number of wait events, so the most crowded samples come first. The
      // TreeMap's time order is not kept after this sort.
      Collections.sort(data, new ObjectArrayNumberDescendingComparator(2));
      DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[9];
      md[0] = SAMPLE_TIME_MD;
      md[1] = SAMPLE_ID_MD;
      md[2] = NUM_SESSIONS_MD;
      md[3] = MOST_COMMON_WAIT_EVENT_MD;
      md[4] = ALL_WAIT_EVENTS_WITH_COUNTS_MD;
      md[5] = MOST_COMMON_SQLID_MD;
      md[6] = ALL_SQLIDS_WITH_COUNTS_MD;
      md[7] = MOST_COMMON_ACTION_MD;
      md[8] = ALL_ACTIONS_WITH_COUNTS_MD;

      printHTMLTable(ocis, md, htmlFileWriter, data, busiestASHSamplesTableTitle, busyASHIntervalsTableTitle, busiestASHSamplesTableAnchor);

      // Busy intervals come precomputed from the instance. Each row shows the interval's first and
      // last sample, how many samples it spans, and the minimum, maximum and average session
      // counts.
      List<ASHBusyInterval> busyASHIntervals = oracleInstance.getBusyASHIntervals();
      data.clear();
      for (ASHBusyInterval busyInterval : busyASHIntervals) {
        data.add(new Object[]{
            busyInterval.getStartSample().getSampleTime(),
            busyInterval.getStartSample().getSampleID(),
            busyInterval.getEndSample().getSampleTime(),
            busyInterval.getEndSample().getSampleID(),
            busyInterval.getAllSamples().size(),
            busyInterval.getMinimumNumberOfSessions(),
            busyInterval.getMaximumNumberOfSessions(),
            busyInterval.getAverageNumberOfSessions()
        });
      }
      // Eight columns; the two sample ID columns are built inline because they carry links.
      md = new DBMSInstrumentationQueryResultColumnMetadata[8];
      md[0] = FIRST_SAMPLE_TIME_MD;
      // Sample ID cells link to a page named ASH_events_sample within the instance. The hint tells
      // the reader that page exists only if its script was run.
      md[1] = DBMSInstrumentationQueryResultColumnMetadata.decimal("First Sample ID")
          .withHTMLCellDisplay(getLinkToIndividualQueryPageWithinAnInstance("ASH_events_sample"))
          .withHint(" ASH Events for sample id (if script executed)")
          .create();

      md[2] = LAST_SAMPLE_TIME_MD;
      md[3] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Last Sample ID")
          .withHTMLCellDisplay(getLinkToIndividualQueryPageWithinAnInstance("ASH_events_sample"))
          .withHint(" ASH Events for sample id (if script executed)")
          .create();
      md[4] = NUM_SAMPLE_TIMES_IN_INTERVAL_MD;
      md[5] = MIN_SESSIONS_IN_INTERVAL_MD;
      md[6] = MAX_SESSIONS_IN_INTERVAL_MD;
      md[7] = AVG_SESSIONS_IN_INTERVAL_MD;

      // The intervals table reuses the data list cleared above, with its own title and anchor.
      printHTMLTable(ocis, md, htmlFileWriter, data, busyASHIntervalsTableTitle, busyASHIntervalsTableTitle, busyASHIntervalsTableAnchor);
    } catch (IOException ioe) {
      throw new RuntimeException("Unable to create " + fileName + pageTitle, ioe);
    } finally {
      if (htmlFileWriter != null) {
        htmlFileWriter.flush();
        htmlFileWriter.close();
      }
    }
  }

  /**
   * Writes the version page. Each Version property becomes a row, followed by the application and
   * platform schema versions read from the database. The page is then linked under
   * SUMMARY_INFO_CATEGORY.
   */
  protected static void printVersionInformation(OracleCommonInstrumentationSupport ocis,
                                                AWRContext awrContext,
                                                IntervalBasedOracleCluster oracleCluster) throws IOException {
    // Keys and values are cast to String, so a non-String key or value would throw
    // ClassCastException.
    Object[] keys = Version.getPropertyKeys();
    List<Pair<String, Object>> pairs = new ArrayList<>();
    // Rows keep the order returned by getPropertyKeys; nothing sorts them.
    for (Object key : keys) {
      String keyString = (String) key;
      String value = (String) Version.getPropertyValue(keyString);
      pairs.add(new Pair(keyString, value));
    }

    // The schema version is read before the output file is opened. A database failure here leaves
    // no partial file and no link.
    SchemaVersion schemaVersion = SchemaVersion.readFromDatabase(DatabaseDependencies.getDatabase());
    // The two minor versions are added after the build properties, so they are the last two rows.
    pairs.add(new Pair("Application Schema Version", schemaVersion.getApplicationMinorVersion()));
    pairs.add(new Pair("Platform Schema Version", schemaVersion.getPlatformMinorVersion()));

    CheckedPrintWriter outputFileWriter = null;
    // The page goes into the cluster's version directory as index.html, the same path used in the
    // link below.
    try {
      outputFileWriter = new CheckedPrintWriter(
          new BufferedWriter(FileUtil.getFileWriter(awrContext.getTargetDirectory() + File.separator +
              oracleCluster.getVersionInfoDirectory() + "/index.html")));
      printHTMLHeader(outputFileWriter, "Version Information");

      // A single table, so one title and one anchor serve both roles.
      String tableTitle = "Version Information";
      String anchor = "versioninformation";

      List<Object[]> data = new ArrayList<>();

      // Each pair becomes a two-cell row, key then value, in VERSION_INFORMATION_MD order.
      for (Pair pair : pairs) {
        data.add(new Object[]{pair.getFirst(), pair.getSecond()});
      }

      // The table is written before the link is added, so a write failure leaves no link.
      printHTMLTable(ocis, VERSION_INFORMATION_MD, outputFileWriter, data,
          tableTitle, tableTitle, anchor);

      // The link is added only after the table is written; an IOException before this point means
      // no link.
      NameValuePair<String, String> tuple = new NameValuePair<>("Version information",
          oracleCluster.getVersionInfoDirectory() + "/index.html");
      oracleCluster.addLinkToPage(InstrumentationCategory.SUMMARY_INFO_CATEGORY, tuple);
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
   * Writes the optimizer session environment table (id, name, value, default) to the optimizer
   * directory's index page and links it under SUMMARY_INFO_CATEGORY.
   */
  protected static void printOptimizerSessionEnvironment(OracleCommonInstrumentationSupport ocis,
                                                         AWRContext awrContext,
                                                         IntervalBasedOracleCluster oracleCluster) throws IOException {
    CheckedPrintWriter outputFileWriter = null;
    try {
      outputFileWriter = new CheckedPrintWriter(
          new BufferedWriter(FileUtil.getFileWriter(awrContext.getTargetDirectory() + File.separator +
              oracleCluster.getOptimizerInfoDirectory() + "/index.html")));
      printHTMLHeader(outputFileWriter, "Optimizer Session Environment");

      String tableTitle = "Optimizer Session Environment";
      String anchor = "optimizersessionenvironment";

      List<Object[]> data = new ArrayList<>();

      // Rows keep the order in which the cluster returns optimizer infos; no sort is applied.
      for (AWROptimizerInfo optimizerInfo : oracleCluster.getOptimizerInfos()) {
        Object[] row = new Object[]{
            optimizerInfo.getId(),
            optimizerInfo.getName(),
            optimizerInfo.getValue(),
            optimizerInfo.getDefault()
        };
        data.add(row);
      }

      // The four cells of each row must match OPTIMIZER_INFORMATION_MD in order.
      printHTMLTable(ocis, OPTIMIZER_INFORMATION_MD, outputFileWriter, data,
          tableTitle, tableTitle, anchor);

      NameValuePair<String, String> tuple = new NameValuePair<>("Optimizer Session Environment",
          oracleCluster.getOptimizerInfoDirectory() + "/index.html");
      // Same category as the version page, so both appear together on the index.
      oracleCluster.addLinkToPage(InstrumentationCategory.SUMMARY_INFO_CATEGORY, tuple);
    } catch (IOException ioe) {
      throw new RuntimeException("Unable to create " + "index.html" + " for optimizer session environment", ioe);
    } finally {
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }

  /**
   * Writes AvailableSQLHints.html next to the optimizer index page, one row per hint known to the
   * cluster, and links it under SUMMARY_INFO_CATEGORY.
   */
  protected static void printAvailableSQLHits(OracleCommonInstrumentationSupport ocis,
                                              AWRContext awrContext,
                                              IntervalBasedOracleCluster oracleCluster) throws IOException {
    CheckedPrintWriter outputFileWriter = null;
    try {
      outputFileWriter = new CheckedPrintWriter(
          new BufferedWriter(FileUtil.getFileWriter(awrContext.getTargetDirectory() + File.separator +
              oracleCluster.getOptimizerInfoDirectory() + "/AvailableSQLHints.html")));
      printHTMLHeader(outputFileWriter, "Available SQL Hints");

      String tableTitle = "Available SQL Hints";
      String anchor = "availablesqlhints";

      List<Object[]> data = new ArrayList<>();

      for (OracleAvailableSQLHint sqlHint : oracleCluster.getAvailableSQLHints()) {
        // Eight cells per hint, in the column order of AVAILABLE_SQL_HINTS_MD.
        Object[] row = new Object[]{
            sqlHint.getName(),
            sqlHint.getInverse(),
            sqlHint.getVersion(),
            sqlHint.getVersionOutline(),
            sqlHint.getHintClass(),
            sqlHint.getSqlFeature(),
            sqlHint.getTargetLevel(),
            sqlHint.getProperty()
        };
        data.add(row);
      }

      // Rows keep the cluster's order; nothing sorts them.
      printHTMLTable(ocis, AVAILABLE_SQL_HINTS_MD, outputFileWriter, data,
          tableTitle, tableTitle, anchor);

      // The link path repeats the file name used when opening the writer, so both literals have to
      // change together.
      NameValuePair<String, String> tuple = new NameValuePair<>("Available SQL Hints",
          oracleCluster.getOptimizerInfoDirectory() + "/" + "AvailableSQLHints.html");
      oracleCluster.addLinkToPage(InstrumentationCategory.SUMMARY_INFO_CATEGORY, tuple);
    } catch (IOException ioe) {
      throw new RuntimeException("Unable to create " + "AvailableSQLHints.html" + " for available SQL hints", ioe);
    } finally {
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }

  /**
   * Writes ConcurrentProcessHistory.html in the summary directory, one row per concurrent batch
   * process analysis, and links it under APPLICATION_ANALYSIS_CATEGORY.
   */
  protected static void printConcurrentBatchProcessHistory(OracleCommonInstrumentationSupport ocis,
                                                           AWRContext awrContext,
                                                           IntervalBasedOracleCluster oracleCluster) throws IOException {
    CheckedPrintWriter outputFileWriter = null;
    try {
      outputFileWriter = new CheckedPrintWriter(
          new BufferedWriter(FileUtil.getFileWriter(awrContext.getTargetDirectory() + File.separator +
              oracleCluster.getSummaryInfoDirectory() + "/ConcurrentProcessHistory.html")));
      printHTMLHeader(outputFileWriter, "Concurrent Batch Processes");

      String tableTitle = "Concurrent Batch Processes";
      String anchor = "concurrentbatchprocesses";

      List<Object[]> data = new ArrayList<>();

      for (BatchProcessAnalysis bpa : oracleCluster.getConcurrentBatchProcessAnalyses()) {
        // Nine cells per process, in CONCURRENT_BATCH_PROCESS_HISTORY_MD order.
        Object[] row = new Object[]{
            bpa.getProcessID(),
            bpa.getProcessType(),
            bpa.getStartDate(),
            bpa.getCompleteDate(),
            bpa.getDurationInSeconds(),
            bpa.getRanToCompletion(),
            bpa.getOpsPerformed(),
            bpa.getFailedOps(),
            bpa.getFailureReason()
        };
        data.add(row);
      }

      // An empty analysis list still produces a page, with an empty table and a link.
      printHTMLTable(ocis, CONCURRENT_BATCH_PROCESS_HISTORY_MD, outputFileWriter, data,
          tableTitle, tableTitle, anchor);

      NameValuePair<String, String> tuple = new NameValuePair<>("Concurrent Batch Processes",
          oracleCluster.getSummaryInfoDirectory() + "/" + "ConcurrentProcessHistory.html");
      // This page and the other concurrent analyses share APPLICATION_ANALYSIS_CATEGORY.
      oracleCluster.addLinkToPage(InstrumentationCategory.APPLICATION_ANALYSIS_CATEGORY, tuple);
    } catch (IOException ioe) {
      throw new RuntimeException("Unable to create " + "ConcurrentProcessHistory.html" + " for concurrent process history", ioe);
    } finally {
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }

  /**
   * Writes ConcurrentHistoryAnalysis.html with a one-row table of foreign key counts and a table
   * of rows per history type. When the cluster has no history analysis, nothing is written and no
   * link is added.
   */
  protected static void printConcurrentHistoryAnalyses(OracleCommonInstrumentationSupport ocis,
                                                       AWRContext awrContext,
                                                       IntervalBasedOracleCluster oracleCluster) throws IOException {
    CheckedPrintWriter outputFileWriter = null;
    HistoryAnalysis historyAnalysis = oracleCluster.getHistoryAnalysis();
    // The null check comes before the writer is opened, so the early return leaves no empty file
    // behind.
    if (historyAnalysis == null) {
      return;
    }

    try {
      outputFileWriter = new CheckedPrintWriter(
          new BufferedWriter(FileUtil.getFileWriter(awrContext.getTargetDirectory() + File.separator +
              oracleCluster.getSummaryInfoDirectory() + "/ConcurrentHistoryAnalysis.html")));
      printHTMLHeader(outputFileWriter, "Concurrent History");

      String tableTitle = "# Distinct Instances of Each Foreign Key";
      String anchor = "fkanalysis";

      // The map's iteration order decides the column order of the first table.
      Map<String, Long> fkColumnCounts = historyAnalysis.getFkColumnCounts();
      List<Object[]> data = new ArrayList<>();
      // The first table is transposed: each foreign key column becomes a table column, and the
      // counts fill a single row. With counts {A=5, B=12}, the headers are A and B and the one row
      // is [5, 12].
      Object[] row = new Object[fkColumnCounts.size()];
      DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[fkColumnCounts.size()];
      int ctr = 0;
      for (Map.Entry<String, Long> entry : fkColumnCounts.entrySet()) {
        String fkColumnName = entry.getKey();
        md[ctr] = DBMSInstrumentationQueryResultColumnMetadata.varchar(fkColumnName).withDisplayLength(20).create();
        row[ctr++] = entry.getValue();
      }
      data.add(row);

      // md and the single row have the same length by construction, one entry per map entry.
      printHTMLTable(ocis, md, outputFileWriter, data, tableTitle, tableTitle, anchor);

      /* Next, break down # of rows of each type */
      tableTitle = "# Rows/History Type";
      anchor = "rowsperhistorytype";
      // Reusing data after clear drops the single count row already printed.
      data.clear();
      for (NameValuePair<String, Long> pair : historyAnalysis.getTypeCountPairs()) {
        data.add(new Object[]{pair.getName(), pair.getValue()});
      }
      md = new DBMSInstrumentationQueryResultColumnMetadata[]{
          DBMSInstrumentationQueryResultColumnMetadata.varchar("History Type").withDisplayLength(20).create(),
          DBMSInstrumentationQueryResultColumnMetadata.bigint("Num Rows").create()
      };
      // Rows keep the order of getTypeCountPairs; the table is not sorted.
      printHTMLTable(ocis, md, outputFileWriter, data, tableTitle, tableTitle, anchor);

      NameValuePair<String, String> tuple = new NameValuePair<>("Concurrent History",
          oracleCluster.getSummaryInfoDirectory() + "/" + "ConcurrentHistoryAnalysis.html");
      // The link is added only after both tables are written.
      oracleCluster.addLinkToPage(InstrumentationCategory.APPLICATION_ANALYSIS_CATEGORY, tuple);
    } catch (IOException ioe) {
      throw new RuntimeException("Unable to create " + "ConcurrentHistoryAnalysis.html" + " for concurrent history", ioe);
    } finally {
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }

  /**
   * Writes ConcurrentWorkerAnalysis.html with two worker tables: process-history-based workers
   * (eight columns, ending with the process history ID) and all others (seven columns). The page
   * is linked under APPLICATION_ANALYSIS_CATEGORY.
   */
  protected static void printConcurrentWorkerAnalyses(OracleCommonInstrumentationSupport ocis,
                                                      AWRContext awrContext,
                                                      IntervalBasedOracleCluster oracleCluster) throws IOException {
    CheckedPrintWriter outputFileWriter = null;
    try {
      outputFileWriter = new CheckedPrintWriter(
          new BufferedWriter(FileUtil.getFileWriter(awrContext.getTargetDirectory() + File.separator +
              oracleCluster.getSummaryInfoDirectory() + "/ConcurrentWorkerAnalysis.html")));
      printHTMLHeader(outputFileWriter, "Concurrent Workers");

      String processHistoryBasedTableTitle = "Concurrent Process History Based Workers";
      String processHistoryBasedAnchor = "concurrentprocesshistorybasedworkers";

      List<Object[]> data = new ArrayList<>();

      // Rows keep the cluster's order; neither table is sorted.
      for (WorkerAnalysis wa : oracleCluster.getConcurrentProcessHistoryBasedWorkerAnalyses()) {
        Object[] row = new Object[]{
            wa.getTypecode(),
            wa.getRanToCompletion(),
            wa.getNumWorkerTasks(),
            wa.getNumItemsProcessed(),
            wa.getNumItemsFailed(),
            wa.getMinStartTime(),
            wa.getMaxEndTime(),
            wa.getProcessHistoryID()
        };
        data.add(row);
      }

      // Column metadata is built after the rows and must follow the same cell order. The first
      // table has the extra ProcessHistoryID column at the end.
      DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[]{
          DBMSInstrumentationQueryResultColumnMetadata.varchar("Typecode").withDisplayLength(20).create(),
          DBMSInstrumentationQueryResultColumnMetadata.bool("Ran to Completion").create(),
          DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Worker Tasks").withDisplayLength(10).create(),
          DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Items Processed").withDisplayLength(10).create(),
          DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Items Failed").withDisplayLength(10).create(),
          DBMSInstrumentationQueryResultColumnMetadata.timestamp("Min Start Time").withDisplayLength(10).create(),
          DBMSInstrumentationQueryResultColumnMetadata.timestamp("Max End Time").withDisplayLength(10).create(),
          DBMSInstrumentationQueryResultColumnMetadata.decimal("ProcessHistoryID").withDisplayLength(10).create()
      };

      // The first table has its own anchor, so both worker tables can be reached separately within
      // the page.
      printHTMLTable(ocis, md, outputFileWriter, data,
          processHistoryBasedTableTitle, processHistoryBasedTableTitle, processHistoryBasedAnchor);

      String nonProcessHistoryBasedTableTitle = "Concurrent Non-Process History Based Workers";
      String nonProcessHistoryBasedAnchor = "concurrentnonprocesshistorybasedworkers";

      data.clear();
      // Clearing reuses the list for the second table, whose rows omit the process history ID to
      // match the seven-entry md below.
      for (WorkerAnalysis wa : oracleCluster.getConcurrentNonProcessHistoryBasedWorkerAnalyses()) {
        Object[] row = new Object[]{
            wa.getTypecode(),
            wa.getRanToCompletion(),
            wa.getNumWorkerTasks(),
            wa.getNumItemsProcessed(),
            wa.getNumItemsFailed(),
            wa.getMinStartTime(),
            wa.getMaxEndTime()
        };
        data.add(row);
      }

      // The trailing comma in this initializer is allowed by Java and adds no element, so md has
      // seven entries.
      md = new DBMSInstrumentationQueryResultColumnMetadata[]{
          DBMSInstrumentationQueryResultColumnMetadata.varchar("Typecode").withDisplayLength(20).create(),
          DBMSInstrumentationQueryResultColumnMetadata.bool("Ran to Completion").create(),
          DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Worker Tasks").withDisplayLength(10).create(),
          DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Items Processed").withDisplayLength(10).create(),
          DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Items Failed").withDisplayLength(10).create(),
          DBMSInstrumentationQueryResultColumnMetadata.timestamp("Min Start Time").withDisplayLength(10).create(),
          DBMSInstrumentationQueryResultColumnMetadata.timestamp("Max End Time").withDisplayLength(10).create(),
      };

      printHTMLTable(ocis, md, outputFileWriter, data,
          nonProcessHistoryBasedTableTitle, nonProcessHistoryBasedTableTitle, nonProcessHistoryBasedAnchor);

      NameValuePair<String, String> tuple = new NameValuePair<>("Concurrent Workers",
          oracleCluster.getSummaryInfoDirectory() + "/" + "ConcurrentWorkerAnalysis.html");
      oracleCluster.addLinkToPage(InstrumentationCategory.APPLICATION_ANALYSIS_CATEGORY, tuple);
    } catch (IOException ioe) {
      throw new RuntimeException("Unable to create " + "ConcurrentWorkerAnalysis.html" + " for concurrent workers", ioe);
    } finally {
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }

  /**
   * Writes ConcurrentMessaging.html with: the destination list, one table per messaging analysis,
   * lock acquisition and lock held tables by table name, and queue depth over time by destination.
   * The page is linked under APPLICATION_ANALYSIS_CATEGORY. Nothing is written when the analysis
   * is empty.
   */
  protected static void printConcurrentMessagingAnalysis(OracleCommonInstrumentationSupport ocis,
                                                         AWRContext awrContext,
                                                         IntervalBasedOracleCluster oracleCluster) throws IOException {
    CheckedPrintWriter outputFileWriter = null;

    // Create anchor information up front, so include in pairs list for file.
    List<InternalAnchorTextPair> anchorPairs = new ArrayList<>();
    // Anchors are collected before the file opens, because the link list is printed at the top,
    // ahead of every table.
    String messageDestinationsTitle = "Message Destinations";
    String messageDestinationsAnchor = "messagedestinations";
    anchorPairs.add(new InternalAnchorTextPair(messageDestinationsAnchor, messageDestinationsTitle));

    // The analysis is fetched from the cluster once, and every table below reads from this same
    // object.
    OverallMessagingAnalysis overallMessagingAnalysis = oracleCluster.getConcurrentMessagingAnalysis();

    // Returning here, before any file is opened, leaves neither a page nor a link for an empty
    // analysis.
    if (overallMessagingAnalysis.isEmpty()) {
      return;
    }

    // Messaging analyses
    List<MessagingAnalysis> messagingAnalyses = overallMessagingAnalysis.getMessagingAnalyses();
    // Anchors are numbered by position: analysis0, analysis1 and so on. The printing loop further
    // down walks the same list in the same order with its own counter, so the nth table gets the
    // nth anchor.
    String[] messagingAnchors = new String[messagingAnalyses.size()];
    int analysisCtr = 0;
    for (MessagingAnalysis messagingAnalysis : messagingAnalyses) {
      messagingAnchors[analysisCtr] = "analysis" + analysisCtr;
      anchorPairs.add(new InternalAnchorTextPair(messagingAnchors[analysisCtr],
          messagingAnalysis.getDescription()));
      analysisCtr++;
    }

    // Message lock acquiring analyses
    String messageLockAcquisitionAnalysisTitle = "Message Lock Acquisition Analysis";
    // The lock, lock-held and queue depth anchors come after all per-analysis anchors, matching
    // the order the tables are printed.
    String messageLockAcquisitionAnalysisAnchor = "messagelockacquisitionanalysis";
    anchorPairs.add(new InternalAnchorTextPair(messageLockAcquisitionAnalysisAnchor,
        messageLockAcquisitionAnalysisTitle));

    // Message lock held analyses
    String messageLockHeldAnalysisTitle = "Message Lock Held Analysis";
    String messageLockHeldAnalysisAnchor = "messagelockheldanalysis";
    anchorPairs.add(new InternalAnchorTextPair(messageLockHeldAnalysisAnchor,
        messageLockHeldAnalysisTitle));

    // Message queue depths by DestinationID
    String messageQueueDepthTitle = "Message Queue Depth";
    String messageQueueDepthAnchor = "messagequeuedepth";
    anchorPairs.add(new InternalAnchorTextPair(messageQueueDepthAnchor, messageQueueDepthTitle));

    try {
      outputFileWriter = new CheckedPrintWriter(
          new BufferedWriter(FileUtil.getFileWriter(awrContext.getTargetDirectory() + File.separator +
              oracleCluster.getSummaryInfoDirectory() + "/ConcurrentMessaging.html")));
      printHTMLHeader(outputFileWriter, "Concurrent Messaging");

      // Internal links
      printLinksToAnchors(outputFileWriter, anchorPairs);

      /* Message destinations */
      List<Object[]> data = new ArrayList<>();
      // One row per destination ID from the name map; destinations known only to the send-thread
      // map are not listed.
      for (Map.Entry<Integer, String> entry : overallMessagingAnalysis.getDestinationNamesById().entrySet()) {
        Integer destinationID = entry.getKey();
        String destinationName = entry.getValue();
        // A missing name is shown as UNKNOWN, so the row still appears.
        if (destinationName == null) {
          destinationName = "UNKNOWN";
        }
        // Requires the send-thread map to hold Integer values, looked up by the same
        // destination ID.
        Integer numSendThreads = overallMessagingAnalysis.getDestinationSendThreadsById().get(destinationID);
        if (numSendThreads == null) {
          // -1 in the send-thread column marks an unknown count, not zero threads.
          numSendThreads = -1; // Unknown number of send threads
        }
        data.add(new Object[]{
            destinationID,
            destinationName,
            numSendThreads
        });
      }
      // These three column descriptors are reused by the analysis tables below, so destination ID
      // and name look the same in every table.
      DBMSInstrumentationQueryResultColumnMetadata destinationIDMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Destination ID").create();
      DBMSInstrumentationQueryResultColumnMetadata destinationNameMD = DBMSInstrumentationQueryResultColumnMetadata.varchar("Destination Name").create();
      DBMSInstrumentationQueryResultColumnMetadata numSendThreadsMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Number of Send Threads").create();
      DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[]{
          destinationIDMD, destinationNameMD, numSendThreadsMD};

      // The destinations table is printed first, matching the first anchor added at the top.
      printHTMLTable(ocis, md, outputFileWriter, data,
          messageDestinationsTitle, messageDestinationsTitle, messageDestinationsAnchor);

      /* Print each MessagingAnalysis */
      DBMSInstrumentationQueryResultColumnMetadata leastGranularMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Hour").create();
      DBMSInstrumentationQueryResultColumnMetadata mostGranularGroupMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Minute").create();
      DBMSInstrumentationQueryResultColumnMetadata statusMD = DBMSInstrumentationQueryResultColumnMetadata.varchar("Status").create();
      DBMSInstrumentationQueryResultColumnMetadata numRowsMD = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Rows").create();
      DBMSInstrumentationQueryResultColumnMetadata minNumMillisMD = DBMSInstrumentationQueryResultColumnMetadata.decimal("Min Num Millis").create();
      DBMSInstrumentationQueryResultColumnMetadata maxNumMillisMD = DBMSInstrumentationQueryResultColumnMetadata.decimal("Max Num Millis").create();
      DBMSInstrumentationQueryResultColumnMetadata avgNumMillisMD = DBMSInstrumentationQueryResultColumnMetadata.decimal("Avg Num Millis").create();
      DBMSInstrumentationQueryResultColumnMetadata stddevNumMillisMD = DBMSInstrumentationQueryResultColumnMetadata.decimal("Std Dev Num Millis").create();
      // Ten columns: hour and minute groups, destination ID and name, status, row count, then min,
      // max, average and standard deviation of milliseconds. Each MessagingAnalysisRow is written
      // in exactly this order.
      md = new DBMSInstrumentationQueryResultColumnMetadata[]{
          leastGranularMD,
          mostGranularGroupMD,
          destinationIDMD,
          destinationNameMD,
          statusMD,
          numRowsMD,
          minNumMillisMD,
          maxNumMillisMD,
          avgNumMillisMD,
          stddevNumMillisMD
      };
      // The counter is reset to restart at analysis0, in step with the anchors created before the
      // file was opened.
      analysisCtr = 0;
      for (MessagingAnalysis messagingAnalysis : messagingAnalyses) {
        // Cleared at the start of each analysis, so every table shows only its own rows.
        data.clear();
        for (MessagingAnalysisRow mar : messagingAnalysis.getMessagingAnalysisRows()) {
          data.add(new Object[]{
              mar.getLeastGranularGroup(),
              mar.getMostGranularGroup(),
              mar.getDestinationID(),
              mar.getDestinationName(),
              mar.getStatus(),
              mar.getNumRows(),
              mar.getMinNumMillis(),
              mar.getMaxNumMillis(),
              mar.getAvgNumMillis(),
              mar.getStddevNumMillis()
          });
        }
        // The analysis description serves as both title and table ID, while the anchor comes from
        // the positional array.
        printHTMLTable(ocis, md, outputFileWriter, data,
            messagingAnalysis.getDescription(), messagingAnalysis.getDescription(),
            messagingAnchors[analysisCtr++]);
      }

      /* Message lock/lock held */
      md = new DBMSInstrumentationQueryResultColumnMetadata[18];
      // Eighteen columns: table name, seven counts and times, then ten lock-wait buckets in
      // seconds. By the labels' half-open ranges, a 2.0 second wait belongs to [2, 5), not [1, 2).
      md[0] = DBMSInstrumentationQueryResultColumnMetadata.varchar("Table Name").create();
      md[1] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Rows Waiting on Locks During Interval").create();
      md[2] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Max Messages per Row").create();
      md[3] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Messages for All Rows").create();
      md[4] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Avg Messages/Row").create();
      md[5] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Max Time Waiting on Lock (ms) for Any Row").create();
      md[6] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Time Waiting on Locks (ms) for All Rows").create();
      md[7] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Avg Time Waiting on Lock (ms)/Row").create();
      md[8] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Rows Waiting on Locks < 1 Second").create();
      md[9] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Rows Waiting on Locks [1, 2) Seconds").create();
      md[10] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Rows Waiting on Locks [2, 5) Seconds").create();
      md[11] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Rows Waiting on Locks [5, 10) Seconds").create();
      md[12] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Rows Waiting on Locks [10, 15) Seconds").create();
      md[13] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Rows Waiting on Locks [15, 20) Seconds").create();
      md[14] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Rows Waiting on Locks [20, 50) Seconds").create();
      md[15] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Rows Waiting on Locks [50, 100) Seconds").create();
      md[16] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Rows Waiting on Locks [100, 1000) Seconds").create();
      md[17] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Rows Waiting on Locks >= 1000 Seconds").create();
      // Reused list cleared after the last messaging analysis table.
      data.clear();
      // One row per table name from the lock-acquiring map, with cells in the same order as md.
      for (Map.Entry<String, MessageLockingAnalysis> entry : overallMessagingAnalysis.getMessageLockAcquiringAnalysesByTableName().entrySet()) {
        String tableName = entry.getKey();
        MessageLockingAnalysis mla = entry.getValue();
        data.add(new Object[]{
            tableName,
            mla.getNumObjects(),
            mla.getMaxMessagesPerObject(),
            mla.getNumMessages(),
            mla.getAvgMessagesPerObject(),
            mla.getMaxLockTimeForObjectInMillis(),
            mla.getTotalLockTimeInMillis(),
            mla.getAvgLockTimePerObjectInMillis(),
            mla.getNumObjectsLockedUnder1Second(),
            mla.getNumObjectsLockedBetween1AndUnder2Seconds(),
            mla.getNumObjectsLockedBetween2AndUnder5Seconds(),
            mla.getNumObjectsLockedBetween5AndUnder10Seconds(),
            mla.getNumObjectsLockedBetween10AndUnder15Seconds(),
            mla.getNumObjectsLockedBetween15AndUnder20Seconds(),
            mla.getNumObjectsLockedBetween20AndUnder50Seconds(),
            mla.getNumObjectsLockedBetween50AndUnder100Seconds(),
            mla.getNumObjectsLockedBetween100AndUnder1000Seconds(),
            mla.getNumObjectsLocked1000SecondsOrGreater()
        });
      }
      // Printed under the lock acquisition anchor listed at the top.
      printHTMLTable(ocis, md, outputFileWriter, data,
          messageLockAcquisitionAnalysisTitle, messageLockAcquisitionAnalysisTitle, messageLockAcquisitionAnalysisAnchor);

      // The lock-held table uses the same MessageLockingAnalysis getters and cell layout as the
      // acquisition table; only the header wording differs.
      md = new DBMSInstrumentationQueryResultColumnMetadata[18];
      md[0] = DBMSInstrumentationQueryResultColumnMetadata.varchar("Table Name").create();
      md[1] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Rows Locked During Interval").create();
      md[2] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Max Messages per Row").create();
      md[3] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Messages for All Rows").create();
      md[4] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Avg Messages/Row").create();
      md[5] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Max Lock Time (ms) for Any Row").create();
      md[6] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Lock Time (ms) for All Rows").create();
      md[7] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Avg Lock Time (ms)/Row").create();
      md[8] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Rows Locked < 1 Second").create();
      md[9] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Rows Locked [1, 2) Seconds").create();
      md[10] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Rows Locked [2, 5) Seconds").create();
      md[11] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Rows Locked [5, 10) Seconds").create();
      md[12] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Rows Locked [10, 15) Seconds").create();
      md[13] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Rows Locked [15, 20) Seconds").create();
      md[14] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Rows Locked [20, 50) Seconds").create();
      md[15] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Rows Locked [50, 100) Seconds").create();
      md[16] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Rows Locked [100, 1000) Seconds").create();
      md[17] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Rows Locked >= 1000 Seconds").create();
      // Cleared again so the lock-held table does not repeat acquisition rows.
      data.clear();
      for (Map.Entry<String, MessageLockingAnalysis> entry : overallMessagingAnalysis.getMessageLockHeldAnalysesByTableName().entrySet()) {
        String tableName = entry.getKey();
        MessageLockingAnalysis mla = entry.getValue();
        data.add(new Object[]{
            tableName,
            mla.getNumObjects(),
            mla.getMaxMessagesPerObject(),
            mla.getNumMessages(),
            mla.getAvgMessagesPerObject(),
            mla.getMaxLockTimeForObjectInMillis(),
            mla.getTotalLockTimeInMillis(),
            mla.getAvgLockTimePerObjectInMillis(),
            mla.getNumObjectsLockedUnder1Second(),
            mla.getNumObjectsLockedBetween1AndUnder2Seconds(),
            mla.getNumObjectsLockedBetween2AndUnder5Seconds(),
            mla.getNumObjectsLockedBetween5AndUnder10Seconds(),
            mla.getNumObjectsLockedBetween10AndUnder15Seconds(),
            mla.getNumObjectsLockedBetween15AndUnder20Seconds(),
            mla.getNumObjectsLockedBetween20AndUnder50Seconds(),
            mla.getNumObjectsLockedBetween50AndUnder100Seconds(),
            mla.getNumObjectsLockedBetween100AndUnder1000Seconds(),
            mla.getNumObjectsLocked1000SecondsOrGreater()
        });
      }
      // Printed under the lock-held anchor listed at the top.
      printHTMLTable(ocis, md, outputFileWriter, data,
          messageLockHeldAnalysisTitle, messageLockHeldAnalysisTitle, messageLockHeldAnalysisAnchor);

      /* Message queue depths by destination */
      Set<Integer> activeDestinationIDs = new TreeSet<>();
      // A TreeSet sorts destination IDs ascending and fixes one iteration order, used both for the
      // header columns and for each row's depth cells.
      activeDestinationIDs.addAll(overallMessagingAnalysis.getQueueDepthByDestinationId().keySet());
      // Two extra columns: time first and the all-destinations total last. With IDs {3, 7}, the
      // headers are Time, DestinationID 3, DestinationID 7 and All DestinationIDs.
      md = new DBMSInstrumentationQueryResultColumnMetadata[activeDestinationIDs.size() + 2];
      md[0] = DBMSInstrumentationQueryResultColumnMetadata.timestamp("Time").create();
      int ctr = 1;
      for (Integer destinationId : activeDestinationIDs) {
        md[ctr++] = DBMSInstrumentationQueryResultColumnMetadata.varchar("DestinationID " + destinationId).create();
      }
      // The total column's index is size + 1, the last slot of md.
      md[activeDestinationIDs.size() + 1] = DBMSInstrumentationQueryResultColumnMetadata.varchar("All DestinationIDs ").create();

      data.clear();
      List<Object> values = new ArrayList<>();
      // Each timestamp gives one row: the time, one depth per active destination from
      // getQueueDepth, then the total for that timestamp taken from the map value.
      for (Map.Entry<Date, BigDecimal> entry : overallMessagingAnalysis.getQueueDepthByTimestamp().entrySet()) {
        Date timestamp = entry.getKey();
        values.add(timestamp);
        for (Integer destinationID : activeDestinationIDs) {
          // The depth is looked up per timestamp and destination, so a destination with no entry
          // at that time gets whatever getQueueDepth returns for it.
          BigDecimal depth = overallMessagingAnalysis.getQueueDepth(timestamp, destinationID);
          values.add(depth);
        }
        values.add(entry.getValue());
        // toArray builds a separate array from the cells. That is why the same values list can be
        // cleared and refilled for the next timestamp.
        data.add(values.toArray(new Object[values.size()]));
        values.clear();
      }

      // Printed last, matching the final anchor in the link list.
      printHTMLTable(ocis, md, outputFileWriter, data,
          messageQueueDepthTitle, messageQueueDepthTitle, messageQueueDepthAnchor);

      NameValuePair<String, String> tuple = new NameValuePair<>("Concurrent Messaging",
          oracleCluster.getSummaryInfoDirectory() + "/" + "ConcurrentMessaging.html");
      oracleCluster.addLinkToPage(InstrumentationCategory.APPLICATION_ANALYSIS_CATEGORY, tuple);
    } catch (IOException ioe) {
      throw new RuntimeException("Unable to create " + "ConcurrentMessaging.html" + " for concurrent messaging", ioe);
    } finally {
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }

  /**
   * Writes BeanAnalysis.html for one instance, one row per table that loaded beans or keys. The
   * page is linked under APPLICATION_ANALYSIS_CATEGORY using the instance-relative summary path.
   */
  protected static void printBeanAnalysis(OracleCommonInstrumentationSupport ocis,
                                          AWRContext awrContext,
                                          IntervalBasedOracleInstance oracleInstance) throws IOException {
    CheckedPrintWriter outputFileWriter = null;
    try {
      outputFileWriter = new CheckedPrintWriter(
          new BufferedWriter(FileUtil.getFileWriter(awrContext.getTargetDirectory() + File.separator +
              oracleInstance.getSummaryInfoDirectory() + "/BeanAnalysis.html")));
      // The page has no link list, since it holds a single table.
      printHTMLHeader(outputFileWriter, "Bean Analysis");

      List<Object[]> data = new ArrayList<>();

      /* One row per table with beans or keys loaded */
      for (OracleTable oracleTable : oracleInstance.getTables()) {
        // A table is skipped only when both beans loaded and total keys loaded are zero. A table
        // with zero beans but some keys is still listed.
        if (BigDecimalUtil.isZero(oracleTable.getNumberOfBeansLoaded()) && BigDecimalUtil.isZero(oracleTable.getTotalNumberOfKeysLoadedDirectlyOrThroughArrays())) {
          continue;
        }
        // Sixteen cells: the name, ten load and row counts, then the sizes of five query
        // collections, in the order of md below.
        data.add(new Object[]{
            oracleTable.getName(),
            oracleTable.getNumberOfBeansLoaded(),
            oracleTable.getTotalNumberOfKeysLoadedDirectlyOrThroughArrays(),
            oracleTable.getNumberOfKeysLoadedDirectly(),
            oracleTable.getNumberOfArrayKeysLoaded(),
            oracleTable.getNumberOfArrayMPKeysLoaded(),
            oracleTable.getNumberOfEffDatedArrayKeysLoaded(),
            oracleTable.getNumberOfViewBeanKeysLoaded(),
            oracleTable.getNumberOfRowsInserted(),
            oracleTable.getNumberOfRowsUpdated(),
            oracleTable.getNumberOfRowsDeleted(),
            oracleTable.getBeanQueries().size(),
            oracleTable.getDirectKeyLoadQueries().size(),
            oracleTable.getArrayLoadQueries().size(),
            oracleTable.getArrayMPLoadQueries().size(),
            oracleTable.getViewBeanQueries().size()
        });
      }

      // Descriptors are named one by one so the md array below reads in the same order as the row
      // cells.
      DBMSInstrumentationQueryResultColumnMetadata numBeansLoadedMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Num Beans Loaded").create();
      DBMSInstrumentationQueryResultColumnMetadata numTotalKeysLoadedMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Total Num Keys Loaded").withHint("Keys loaded directly or through arrays").create();
      DBMSInstrumentationQueryResultColumnMetadata numKeysLoadedDirectlyMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Total Num Keys Loaded Directly").withHint("Keys loaded directly").create();
      DBMSInstrumentationQueryResultColumnMetadata numArrayKeysLoadedMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Num Array Keys Loaded").withHint("Keys loaded through arrays").create();
      DBMSInstrumentationQueryResultColumnMetadata numArrayMPKeysLoadedMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Num Array MP Keys Loaded").withHint("Keys loaded through array MPs").create();
      DBMSInstrumentationQueryResultColumnMetadata numEffDatedArrayKeysLoadedMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Num Effective Dated Array Keys Loaded").withHint("Keys loaded through effective dated arrays").create();
      DBMSInstrumentationQueryResultColumnMetadata numViewBeanKeysLoadedMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Num View Bean Keys Loaded").withHint("Keys loaded through View Beans").create();
      DBMSInstrumentationQueryResultColumnMetadata numRowsInsertedMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Num Rows Inserted").create();
      DBMSInstrumentationQueryResultColumnMetadata numRowsUpdatedMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Num Rows Updated").create();
      DBMSInstrumentationQueryResultColumnMetadata numRowsDeletedMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Num Rows Deleted").create();
      DBMSInstrumentationQueryResultColumnMetadata numDistinctBeanLoadQueriesMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Num Distinct Bean Load Queries").create();
      DBMSInstrumentationQueryResultColumnMetadata numDistinctKeyLoadQueriesMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Num Distinct Direct Key Load Queries").create();
      DBMSInstrumentationQueryResultColumnMetadata numDistinctArrayLoadQueriesMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Num Distinct Array Load Queries").create();
      DBMSInstrumentationQueryResultColumnMetadata numDistinctArrayMPLoadQueriesMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Num Array MP Bean Load Queries").create();
      DBMSInstrumentationQueryResultColumnMetadata numDistinctViewBeanKeyLoadQueriesMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Num Distinct View Bean Key Load Queries").create();
      // TABLE_NAME_MD comes from the base class; the other fifteen columns are defined just above.
      DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[]{
          TABLE_NAME_MD,
          numBeansLoadedMD,
          numTotalKeysLoadedMD,
          numKeysLoadedDirectlyMD,
          numArrayKeysLoadedMD,
          numArrayMPKeysLoadedMD,
          numEffDatedArrayKeysLoadedMD,
          numViewBeanKeysLoadedMD,
          numRowsInsertedMD,
          numRowsUpdatedMD,
          numRowsDeletedMD,
          numDistinctBeanLoadQueriesMD,
          numDistinctKeyLoadQueriesMD,
          numDistinctArrayLoadQueriesMD,
          numDistinctArrayMPLoadQueriesMD,
          numDistinctViewBeanKeyLoadQueriesMD
      };

      // Rows keep the order of getTables; the table is not sorted.
      printHTMLTable(ocis, md, outputFileWriter, data, "Bean Analysis", "Bean Analysis", "beananalysisbytable");

      // The link uses the summary directory relative to the instance. The file was written under
      // the full summary path from getSummaryInfoDirectory.
      NameValuePair<String, String> tuple = new NameValuePair<>("Bean Analysis", oracleInstance.getSummaryInfoDirectoryWithinSameInstance() + "/" + "BeanAnalysis.html");
      oracleInstance.addLinkToPage(InstrumentationCategory.APPLICATION_ANALYSIS_CATEGORY, tuple);
    } catch (IOException ioe) {
      throw new RuntimeException("Unable to create " + "BeanAnalysis.html" + " for bean analysis", ioe);
    } finally {
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }

  /**
   * Writes a page for each action found on the instance, then the actions index page with an
   * optional ASH DB time table and an optional AWR resource table by parsing action. The index is
   * linked under ACTIONS_CATEGORY with counts of where actions were found.
   */
  protected static void printResourceUsageByAction(AWRContext awrContext,
                                                   OracleCommonInstrumentationSupport ocis,
                                                   OracleInstance oracleInstance) throws IOException {
    // The TreeSet sorts actions by their natural order, so OracleAction has to be Comparable.
    // Actions that compare equal collapse into one entry.
    Set<OracleAction> allActions = new TreeSet<>();
    allActions.addAll(oracleInstance.getActions());

    // Print individual action pages
    for (OracleAction action : allActions) {
      // Action pages are written before the index page. A failure on one action stops before the
      // index is opened.
      printActionPage(awrContext, ocis, action);
    }

    // These counts drive both which tables appear and the link comment. An action found in both
    // AWR and ASH adds to numInAWR, numInASH and numInBothAWRAndASH.
    int numInAWR = 0;
    int numInASH = 0;
    int numInBothAWRAndASH = 0;
    int numInV$Tables = 0;

    // Each flag is tested separately, so one action can add to several counters at once.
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
      if (action.isFoundInAWR() && action.isFoundInASH()) {
        numInBothAWRAndASH++;
      }
    }

    // The writer stays null until the file opens, which the finally block relies on.
    CheckedPrintWriter outputFileWriter = null;
    String parsingActionTableTitle = "Resource Usage Aggregated by Parsing Action";
    String parsingActionTableAnchor = "parsingaction";
    String dbTimeTableTitle = "Estimated DB Time Aggregated by Action";
    String dbTimeTableAnchor = "dbtime";

    List<InternalAnchorTextPair> anchorPairs = new ArrayList<>();
    // A table and its anchor appear only when at least one action came from the matching source,
    // so a page with no ASH actions has no DB time link.
    if (numInASH > 0) {
      anchorPairs.add(new InternalAnchorTextPair(dbTimeTableAnchor, dbTimeTableTitle));
    }
    if (numInAWR > 0) {
      anchorPairs.add(new InternalAnchorTextPair(parsingActionTableAnchor, parsingActionTableTitle));
    }

    try {
      // The index page goes into the instance's action directory, the same directory as the
      // individual action pages.
      outputFileWriter = new CheckedPrintWriter(
          new BufferedWriter(FileUtil.getFileWriter(awrContext.getTargetDirectory() + File.separator +
              oracleInstance.getActionDirectory() + "/index.html")));
      printHTMLHeader(outputFileWriter, "All actions");
      printH3(outputFileWriter, "All actions");

      // Internal links
      printLinksToAnchors(outputFileWriter, anchorPairs);

      if (numInASH > 0) {
        // The same helper as on the ASH summary page, here given this page's own title and anchor.
        printWaitEventSummaryForAllActions(ocis, awrContext, oracleInstance,
            outputFileWriter, dbTimeTableTitle, dbTimeTableAnchor);
      }

      if (numInAWR > 0) {
        List<Object[]> data = new ArrayList<>();
        for (OracleAction action : allActions) {
          // Actions not found in AWR are left out of the AWR table but still counted for ASH
          // above.
          if (!action.isFoundInAWR()) {
            continue;
          }
          // Resource usage is summed over the queries parsed under each action into a fresh
          // aggregation instance, one per action.
          AWRQueryResourceUsage aggregatedRU = AWRQueryResourceUsage.getNewInstanceForAggregation();
          for (OracleQuery oracleQuery : action.getParsedQueries()) {
            aggregatedRU.aggregateWith(oracleQuery.getAWRAggregatedQueryResourceUsage(), BigDecimal.ZERO);
          }
          // Column 0 holds the action object itself rather than its name;
          // AWR_RESOUCE_USAGE_FOR_ACTIONS_MD decides how it is displayed.
          data.add(new Object[]{
              action,
              action.getParsedQueries().size(),
              aggregatedRU.getNumExecutions(),
              aggregatedRU.getElapsedTimeInSeconds(),
              aggregatedRU.getCpuTimeInSeconds(),
              aggregatedRU.getNumDiskReads(),
              aggregatedRU.getNumBufferGets(),
              aggregatedRU.getNumDirectWrites(),
              aggregatedRU.getUserIOTimeInSeconds(),
              aggregatedRU.getConcurrencyTimeInSeconds(),
              aggregatedRU.getApplicationTimeInSeconds(),
              aggregatedRU.getClusterTimeInSeconds(),
              aggregatedRU.getJavaTimeInSeconds(),
              action.getASHTime(awrContext),
              aggregatedRU.getNumRowsProcessed(),
              aggregatedRU.getNumLoadsDelta(),
              aggregatedRU.getNumLoadsTotal()
          });
        }

        // Index 3 is the aggregated elapsed time, after the action, the query count and the
        // execution count.
        Collections.sort(data, new ObjectArrayNumberDescendingComparator(3 /* elapsed time */));
        printHTMLTable(ocis, AWR_RESOUCE_USAGE_FOR_ACTIONS_MD, outputFileWriter, data,
            parsingActionTableTitle, parsingActionTableTitle, parsingActionTableAnchor);
      }

      List<String> comments = new ArrayList<>();
      // For example: "6 in AWR, 7 in ASH, 4 in both AWR and ASH, 0 in V$ tables."
      String comment = numInAWR + " in AWR, " + numInASH + " in ASH, " + numInBothAWRAndASH +
          " in both AWR and ASH, " + numInV$Tables + " in V$ tables.";
      comments.add(comment);
      NameValueCommentsTuple tuple = new NameValueCommentsTuple("All actions",
          oracleInstance.getActionDirectoryWithinSameInstance() + "/index.html", comments);
      oracleInstance.addLinkToPage(InstrumentationCategory.ACTIONS_CATEGORY, tuple);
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
   * Writes the page for one action: a link to its ASH report, an AWR resource table per parsed SQL
   * ID, an ASH DB time table per SQL ID, and a breakdown by raw action name when the action was
   * seen under more than one raw name.
   */
  private static void printActionPage(AWRContext awrContext,
                                      OracleCommonInstrumentationSupport ocis,
                                      OracleAction oracleAction) throws IOException {
    String actionName = oracleAction.getName();
    String pageTitle = "Info for action " + actionName;
    // The file name is "action", followed by the FileUtil-encoded result of getSafeNameForFile,
    // then ".html".
    String encodedFileName = "action" + FileUtil.encodeFileName(oracleAction.getSafeNameForFile()) + ".html";

    // Both flags are read once, so the anchors and tables below use the same values.
    boolean ashAction = oracleAction.isFoundInASH();
    boolean awrAction = oracleAction.isFoundInAWR();
    Map<String, Integer> actionCountsByRawAction = oracleAction.getWaitEventCountsByRawActionName();
    boolean multipleRawActions = false;
    // A null map is treated like a single raw action, so no breakdown table is made.
    if (actionCountsByRawAction != null && actionCountsByRawAction.size() > 1) {
      multipleRawActions = true;
    }

    // The title includes the action name, while the anchor stays fixed, because each action page
    // has its own file.
    String awrTableTitle = "Resource Usage for SQLIDs within Parsing Action " + actionName;
    String awrTableAnchor = "parsingaction";
    String dbTimeTableTitle = "Estimated DB Time by sql_id for action " + actionName;
    String dbTimeTableAchor = "dbtime";
    String rawActionTableTitle = "Breakdown by raw action for " + actionName;
    String rawActionTableAnchor = "breakdownbyrawaction";

    // Create anchor information for file
    List<InternalAnchorTextPair> anchorPairs = new ArrayList<>();
    // The DB time anchor uses the same condition as the DB time table below, so links and tables
    // always match. The same holds for the AWR and raw action anchors.
    if (ashAction && oracleAction.getQueryASHEventCounts().size() > 0) {
      anchorPairs.add(new InternalAnchorTextPair(dbTimeTableAchor, dbTimeTableTitle));
    }
    if (awrAction) {
      anchorPairs.add(new InternalAnchorTextPair(awrTableAnchor, awrTableTitle));
    }
    if (multipleRawActions) {
      anchorPairs.add(new InternalAnchorTextPair(rawActionTableAnchor, rawActionTableTitle));
    }

    // Opened outside the try, so a failure here throws before the finally. The directory comes
    // from the action's own instance.
    CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(
        new BufferedWriter(FileUtil.getFileWriter(awrContext.getTargetDirectory() + File.separator +
            oracleAction.getOracleInstance().getActionDirectory() + File.separator + encodedFileName)));

    try {
      printHTMLHeader(outputFileWriter, pageTitle);
      printH3(outputFileWriter, pageTitle);

      // The list's single item is a link to the ASH report for this action within the same
      // instance.
      List<String> listItems = Arrays.asList(
          oracleAction.getOracleInstance().getLinkToASHReportForActionWithinSameInstance(actionName));
      printHTMLList(outputFileWriter, listItems);

      // Internal links
      if (anchorPairs.size() > 0) {
        printLinksToAnchors(outputFileWriter, anchorPairs);
      }

      if (awrAction) {
        List<Object[]> data = new ArrayList<>();
        // AWR rows are built from the queries parsed under this action, not from the ASH counts.
        Set<OracleQuery> parsedQueries = oracleAction.getParsedQueries();
        for (OracleQuery oracleQuery : parsedQueries) {
          // Resource usage is used here without a null check, so each parsed query of an AWR
          // action needs one.
          AWRQueryResourceUsage resourceUsage = oracleQuery.getAWRAggregatedQueryResourceUsage();
          data.add(new Object[]{
              oracleQuery.getSQLID(),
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
              resourceUsage.getNumRowsProcessed(),
              resourceUsage.getNumRowsProcessedPerExecution(),
              resourceUsage.getNumLoadsDelta(),
              resourceUsage.getNumLoadsTotal(),
              oracleQuery.getReasonsForChildCursorsAsDisplayString(),
              resourceUsage.getNumInvalidations(),
              resourceUsage.getVersionCount(),
              resourceUsage.getNumCellUncompressedBytes(),
              resourceUsage.getNumCellUncompressedBytesPerExecution(),
              resourceUsage.getNumIOOffloadReturnBytes(),
              resourceUsage.getNumIOOffloadReturnBytesPerExecution(),
              resourceUsage.getNumIOInterconnectBytes(),
              resourceUsage.getNumIOInterconnectBytesPerExecution(),
              oracleQuery.getQueryText()
          });
        }

        // Index 4 is elapsed time in seconds, after SQL ID, profile, outline and executions.
        Collections.sort(data, new ObjectArrayNumberDescendingComparator(4 /* elapsed time */));
        printHTMLTable(ocis, AWR_RESOURCE_USAGE_BY_PARSING_ACTION_MD, outputFileWriter, data,
            awrTableTitle, awrTableTitle, awrTableAnchor);
      }

      if (ashAction && oracleAction.getQueryASHEventCounts().size() > 0) {
        // The table ID differs from the visible title and is passed separately to printHTMLTable.
        String tableID = "Estimated DB Time by sql_id for action " + actionName;

        DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[]{
            SQLID_MD,
            ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
            PERCENTAGE_ESTIMATED_DB_TIME_FOR_ACTION_MD,
            NUM_WAIT_EVENTS_MD,
            SQL_TEXT_MD
        };

        List<Object[]> data = new ArrayList<>();
        // Percentages here are relative to the action's own ASH time, not the instance total; 50 s
        // of a 200 s action gives 25.00.
        BigDecimal ashTime = oracleAction.getASHTime(awrContext);
        for (Map.Entry<OracleQuery, Integer> entry : oracleAction.getQueryASHEventCounts().entrySet()) {
          OracleQuery query = entry.getKey();
          int count = entry.getValue();
          // Each query's sample count is scaled by the same ratio as on the summary page.
          BigDecimal waitTime = new BigDecimal(count).multiply(awrContext.getAshDiskFilterRatio());
          BigDecimal percent = waitTime.multiply(AWRInfoBuilder.DECIMAL_100).divide(ashTime, 2, RoundingMode.HALF_UP);
          data.add(new Object[]{
              query.getSQLID(),
              waitTime,
              percent,
              count,
              query.getQueryText()
          });
        }

        Collections.sort(data, new ObjectArrayNumberDescendingComparator(1 /* DB time from ASH */));
        printHTMLTable(ocis, md, outputFileWriter, data,
            dbTimeTableTitle, tableID, dbTimeTableAchor);
      }

      if (multipleRawActions) {
        // Raw-name rows are computed the same way. If the action's ASH time equals the scaled time
        // of 40 samples, raw names with 30 and 10 samples give 75.00 and 25.00.
        BigDecimal ashTime = oracleAction.getASHTime(awrContext);

        String tableID = "Estimated DB Time by raw action for action " + actionName;

        DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[]{
            DBMSInstrumentationQueryResultColumnMetadata.varchar("Raw Action Name").create(),
            ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
            PERCENTAGE_ESTIMATED_DB_TIME_FOR_ACTION_MD,
            NUM_WAIT_EVENTS_MD
        };

        List<Object[]> data = new ArrayList<>();
        // Keys are the raw action names as recorded; values are their sample counts.
        for (Map.Entry<String, Integer> entry : actionCountsByRawAction.entrySet()) {
          String rawAction = entry.getKey();
          Integer count = entry.getValue();
          BigDecimal waitTime = new BigDecimal(count).multiply(awrContext.getAshDiskFilterRatio());
          BigDecimal percent = waitTime.multiply(AWRInfoBuilder.DECIMAL_100).divide(ashTime, 2, RoundingMode.HALF_UP);
          data.add(new Object[]{
              rawAction,
              waitTime,
              percent,
              count
          });
        }

        Collections.sort(data, new ObjectArrayNumberDescendingComparator(1 /* DB time from ASH */));
        printHTMLTable(ocis, md, outputFileWriter, data,
            rawActionTableTitle, tableID, rawActionTableAnchor);
      }

      // This page writes the closing body and html tags itself, before the writer is closed.
      outputFileWriter.println("</body>\n</html>");
    } finally {
      outputFileWriter.flush();
      outputFileWriter.close();
    }
  }

  /**
   * Writes up to three resource pages into the instance's details directory: a sessions page when
   * session usage exists, a resource limits page when any limits exist, and a resize page when any
   * resize records exist. Each page is linked under RESOURCE_USAGE_CATEGORY by
   * print1ResourceUsageFile.
   */
  public static void printInstanceResourceUsage(AWRContext awrContext,
                                                OracleCommonInstrumentationSupport ocis,
                                                IntervalBasedOracleInstance oracleInstance) throws IOException {
    // The session usage comes from the instance, not the cluster, so each RAC instance gets its
    // own page.
    OracleSessionUsage sessionUsage = oracleInstance.getOracleSessionUsage();
    // Null session usage means no sessions page and no link.
    if (sessionUsage != null) {
      String fileName = "sessionHighWaterMark.html";
      String tableTitle = "Sessions";
      String anchor = "sessionHighWaterMark";
      DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[]{
          SESSIONS_MAX_MD,
          SESSIONS_WARNING_MD,
          SESSIONS_CURRENT_MD,
          SESSIONS_HIGHWATER_MD
      };

      List<Object[]> data = new ArrayList<>();
      // The sessions table has a single row: max, warning, current and high water.
      data.add(new Object[]{
          sessionUsage.getSessionsMax(),
          sessionUsage.getSessionsWarning(),
          sessionUsage.getSessionsCurrent(),
          sessionUsage.getSessionsHighwater()
      });

      // Each page goes through the same helper, so file, link and table follow one pattern.
      print1ResourceUsageFile(awrContext, oracleInstance, ocis, fileName, tableTitle, anchor, md, data);
    }

    List<OracleIntervalResourceUsageLimit> usages = oracleInstance.getOracleIntervalResourceUsageLimits();
    // An empty list produces no page. Otherwise, each resource gets one row with its begin and end
    // values side by side.
    if (usages.size() > 0) {
      List<Object[]> data = new ArrayList<>();

      for (OracleIntervalResourceUsageLimit usage : usages) {
        data.add(new Object[]{
            usage.getResourceName(),
            usage.getSnapID(),
            usage.getBeginCurrentUtilization(),
            usage.getEndCurrentUtilization(),
            usage.getBeginMaxUtilization(),
            usage.getEndMaxUtilization(),
            usage.getBeginInitialAllocation(),
            usage.getEndInitialAllocation(),
            usage.getBeginLimitValue(),
            usage.getEndLimitValue()
        });
      }

      // File name, title and anchor are set after the rows, but before the helper needs them.
      String fileName = "resourceLimitsAndUtilization.html";
      String tableTitle = "Resource Limits and Allocations";
      String anchor = "resourceLimitsAndUtilization";

      DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[]{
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

      print1ResourceUsageFile(awrContext, oracleInstance, ocis, fileName, tableTitle, anchor, md, data);
    }

    List<OracleIntervalResizeInfo> resizes = oracleInstance.getOracleIntervalResizeInfo();
    // Same rule for resizes: no page unless at least one resize record exists.
    if (resizes.size() > 0) {
      List<Object[]> data = new ArrayList<>();
      for (OracleIntervalResizeInfo resize : resizes) {
        data.add(new Object[]{
            resize.getSnapID(),
            resize.getDBId(),
            resize.getInstanceNumber(),
            resize.getComponent(),
            resize.getOperation(),
            resize.getStartDate(),
            resize.getEndDate(),
            resize.getOperationMode(),
            resize.getParameter(),
            resize.getTargetSizeHumanReadable(),
            resize.getInitialSizeHumanReadable(),
            resize.getFinalSizeHumanReadable(),
            resize.getStatus(),
            resize.getConDBId(),
            resize.getConId()
        });
      }

      // The three size columns use the human-readable getters rather than raw sizes.
      String fileName = "resizeInfo.html";
      String tableTitle = "Resize Information";
      String anchor = "resizeInfo";

      DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[]{
          SNAP_ID_MD,
          DBID_MD,
          INSTANCE_MD,
          COMPONENT_MD,
          OPERATION_MD,
          START_DATE_MD,
          END_DATE_MD,
          OPERATION_MODE_MD,
          PARAMETER_MD,
          TARGET_SIZE_MD,
          INITIAL_SIZE_MD,
          FINAL_SIZE_MD,
          STATUS_MD,
          CON_DBID_MD,
          CON_ID_MD
      };

      print1ResourceUsageFile(awrContext, oracleInstance, ocis, fileName, tableTitle, anchor, md, data);
    }
  }

  /**
   * Writes one titled table into the instance's details directory and registers its link. The link
   * is added right after the file opens and before the table is written. An IOException is
   * rethrown as RuntimeException.
   */
  private static void print1ResourceUsageFile(AWRContext awrContext,
                                              IntervalBasedOracleInstance oracleInstance,
                                              OracleCommonInstrumentationSupport ocis,
                                              String fileName,
                                              String tableTitle,
                                              String anchor,
                                              DBMSInstrumentationQueryResultColumnMetadata[] md,
                                              List<Object[]> data) {
    try (CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(awrContext.getTargetDirectory() + File.separator + oracleInstance.getDetailsDir() + File.separator + fileName)))) {
      // The link uses the instance-relative details path. The file was opened under the full path
      // built from the target directory.
      oracleInstance.addLinkToPage(InstrumentationCategory.RESOURCE_USAGE_CATEGORY, new NameValuePair<String, String>(tableTitle, oracleInstance.getDetailsDirWithinSameInstance() + "/" + fileName));
      printHTMLHeader(outputFileWriter, tableTitle);
      printHTMLTable(ocis, md, outputFileWriter, data, tableTitle, tableTitle, anchor);
    } catch (IOException ioe) {
      throw new RuntimeException("Unable to create " + fileName + " for Sessions/Resource Usage Limits/Resize Info", ioe);
    }
  }

  /**
   * Delegates the database parameters page to the DatabaseParametersSupport of the context's
   * database, pointing it at the parameters directory under the functionality directory.
   * databaseParameters.html is then linked under SUMMARY_INFO_CATEGORY.
   */
  public static void printDatabaseParametersForInstance(OracleCommonInstrumentationSupport ocis,
                                                        AWRContext awrContext,
                                                        IntervalBasedOracleCluster oracleCluster) throws IOException {
    DatabaseParametersSupport databaseParametersSupport = awrContext.getDatabase().getDBSupport().getDatabaseParametersSupport();
    // This directory is built from the functionality directory name, not from the context's target
    // directory used by the other pages here.
    String directoryName = ocis.getFunctionalityDirectoryName() + File.separator + oracleCluster.getDatabaseParametersDir();
    // initDirectory is called before renderPage, so the page is rendered into the directory just
    // set.
    databaseParametersSupport.initDirectory(directoryName);
    // The file name passed here must equal the one in the link below.
    databaseParametersSupport.renderPage("databaseParameters.html");

    NameValueCommentsTuple tuple = new NameValueCommentsTuple("Database Parameters",
            oracleCluster.getDatabaseParametersDir() + "/" + "databaseParameters.html", Collections.<String>emptyList());
    oracleCluster.addLinkToPage(InstrumentationCategory.SUMMARY_INFO_CATEGORY, tuple);
  }

  public static void printDatabaseTableInfoInstance(OracleCommonInstrumentationSupport ocis,
                                                    AWRContext awrContext,
                                                    IntervalBasedOracleCluster oracleCluster) throws IOException {
    // Uses the same pattern for table info: the helper is pointed at the details directory under
    // the functionality directory.
    String directoryName = ocis.getFunctionalityDirectoryName() + File.separator + oracleCluster.getDetailsDir();

    // A new helper is created per call, so no directory setting carries over between calls.
    DatabaseTableInfoHelper databaseTableInfoHelper = new DatabaseTableInfoHelper();
    databaseTableInfoHelper.initDirectory(directoryName);
    // The helper renders from a freshly constructed DatabaseInfo.
    databaseTableInfoHelper.renderDatabaseTableInfo(new DatabaseInfo());

    // The link's DatabaseTableInfo/index.html path is fixed here, not read back from the helper.
    NameValueCommentsTuple tuple = new NameValueCommentsTuple("Database Table Info",
      oracleCluster.getDetailsDir() + "/DatabaseTableInfo/index.html", Collections.<String>emptyList());
    oracleCluster.addLinkToPage(InstrumentationCategory.SUMMARY_INFO_CATEGORY, tuple);
  }

}
