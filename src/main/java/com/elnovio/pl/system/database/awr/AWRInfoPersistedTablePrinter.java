package com.elnovio.pl.system.database.awr;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.system.NameValueCommentsTuple;
import com.elnovio.pl.system.database.SQLUtil;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryResultColumnMetadata;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleCommonInstrumentationSupport;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHWaitEvent;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryResourceUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.IOStatisticsBySegment;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleMViewImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.OraclePersistedIndex;
import com.elnovio.pl.system.database.oracleinstrumentation.OraclePersistedTable;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleTable;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLIDActionASHIOWaitEvent;
import com.elnovio.util.io.CheckedPrintWriter;
import gw.pl.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Prints the table pages of an instance: the pages listing all tables and materialized views, and
 * one page per table or materialized view with its indexes, the queries accessing it, its I/O wait
 * events and its segment statistics.
 */
public class AWRInfoPersistedTablePrinter extends AWRInfoPrinterBase {

  /**
   * Writes the table and materialized view index pages, records their counts in the summary, and
   * then writes one page for each table and each materialized view.
   */
  public static void printTablePages(AWRContext context, OracleCommonInstrumentationSupport ocis, OracleInstance oracleInstance,
                                     IntervalBasedOracleCluster oracleCluster) throws IOException {
    CheckedPrintWriter outputFileWriter = null;
    final Set<String> referencedTableNames = oracleInstance.getAllReferencedTableNames();
    // Copying into a TreeSet sorts the names and leaves the context's set untouched. For example,
    // all {A, B, C} minus referenced {B} leaves {A, C}.
    final Set<String> unreferencedTableNames = new TreeSet<String>(context.getAllTableNames());
    unreferencedTableNames.removeAll(referencedTableNames);
    try {
      outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + oracleInstance.getTablesDirectory() + "/index.html")));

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
        outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + oracleInstance.getTablesDirectory() + "/allmviews.html")));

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

  /**
   * Writes one HTML page for a table or materialized view into the tables directory. The file is
   * named "table" plus the encoded table name plus ".html". The writer is flushed and closed in
   * finally, even if a section fails.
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
    final String encodedFileName = "table" + FileUtil.encodeFileName(tableName) + ".html";

    // BEGIN accumulate Wait Event information.
    Set<ASHWaitEvent> ioWaitEventsForTable = table.getIOWaitEventsForTable();
    Set<String> indexesWithASHIOWaitEvents = table.getIndexNamesWithASHIOWaitEvents();
    table.getIOWaitEventsForLOBs();

    // BEGIN Object IO information
    List<IOStatisticsBySegment> awrObjectIOForTable = oracleInstance.getAwrTableNameToObjectIOStatistics().get(tableName);
    // A null lookup means there are no segment statistics for this table. The matching link and
    // section are then both left out.
    List<IOStatisticsBySegment> v$ObjectIOForTable = oracleInstance.getV$TableNameToObjectIOStatistics().get(tableName);

    // BEGIN generating page
    final CheckedPrintWriter outputFileWriter =
        new CheckedPrintWriter(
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

    // The link list is built before any output so it can be printed near the top of the page. Each
    // entry must be added under the same condition that later prints its table; otherwise the link
    // points at an anchor that does not exist.
    List<InternalAnchorTextPair> anchorPairs = new ArrayList<InternalAnchorTextPair>();

    anchorPairs.add(new AWRInfoPrinterBase.InternalAnchorTextPair(indexesTableAnchor, indexesTableTitle));
    anchorPairs.add(new AWRInfoPrinterBase.InternalAnchorTextPair(resourceUsageTableAnchor, resourceUsageTableTitle));
    if(ioWaitEventsForTable.size() > 0) {
      anchorPairs.add(new AWRInfoPrinterBase.InternalAnchorTextPair(ashIOAndEnqueueTableAnchor, ashIOAndEnqueueTableTitle));
    }
    for(String indexName : indexesWithASHIOWaitEvents) {
      String indexDesc = context.getIndexNameToDisplayStringMap().get(indexName);
      String tableTitle = "I/O and Enqueue Wait Events for Index " + (indexDesc != null ? indexDesc : indexName);
      // This anchor must match the one built when the index table is printed below, or the link
      // will not resolve.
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
        // Only non-table entries reach here. The cast assumes every such entry is an
        // OracleMViewImpl.
        OracleMViewImpl mView = (OracleMViewImpl) table;

        printH3(outputFileWriter, "Materialized View Definition");
        outputFileWriter.println(SQLUtil.prettyPrintSQL(mView.getQuery(), true));
        outputFileWriter.println();

        List<Object[]> data = new ArrayList<Object[]>();
        // Value order must match the columns of ORACLE_METADATA_FOR_MVIEWS_MD. The single row
        // describes this view.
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

      // Printed after the view metadata, so the links appear just above the first linked table.
      printLinksToAnchors(outputFileWriter, anchorPairs);

      // BEGIN indexes for persisted table or mview
      List<Object[]> data = new ArrayList<Object[]>();
      for (OraclePersistedIndex index : table.getIndexes()) {
        String indexName = index.getName();
        String displayName = context.getIndexNameToDisplayStringMap().get(indexName);
        if(displayName != null) {
          // Keeps only the text after the first '.'. For example, "A.B" becomes "B". If there is
          // no '.', indexOf gives -1 and the whole string is kept.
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
      for (OracleQuery oracleQuery : table.getQueriesAccessingTableOrIndexes()) {
        boolean accessesTable = oracleQuery.getAccessedPersistedTables().contains(table);
        Set<OraclePersistedIndex> accessedIndexes = oracleQuery.getAccessedIndexes(table);
        StringBuffer accessedIndexesSB = new StringBuffer();
        // A non-breaking space keeps the HTML cell from being empty when the query uses no index
        // of this table.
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
            accessedIndexesSB.append(fullDisplayName != null ? fullDisplayName.substring(fullDisplayName.indexOf('.') + 1) : indexName);
          }
        }
        AWRQueryResourceUsage resourceUsage = oracleQuery.getAWRAggregatedQueryResourceUsage();
        // Value order must match ALL_QUERIES_ACCESSING_TABLE_OR_INDEXES_MD. The sort below depends
        // on elapsed time in seconds staying at position 8, counting from the SQLID at 0.
        data.add(new Object[]{
            oracleQuery.getSQLID(),
            accessesTable,
            accessedIndexesSB.toString(),
            resourceUsage.getProfile(),
            resourceUsage.getOutline(),
            oracleQuery.getActionName(),
            oracleQuery.getOtherActionNames(),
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
      Collections.sort(data, new ObjectArrayNumberDescendingComparator<BigDecimal>(8));
      // 9 gives time per execution

      printHTMLTable(ocis, ALL_QUERIES_ACCESSING_TABLE_OR_INDEXES_MD, outputFileWriter, data, resourceUsageTableTitle, resourceUsageTableTitle, resourceUsageTableAnchor);

      // BEGIN I/O Wait Events for Queries accessing this Persisted Table
      // i.e., Wait Events with wait class == IO
      if(ioWaitEventsForTable.size() > 0) {
        // Columns: SQLID, one per wait event, SQL text
        DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[ioWaitEventsForTable.size() + 2];
        md[0] = SQLID_MD;
        int ctr = 1;
        for(ASHWaitEvent event : ioWaitEventsForTable) {
          md[ctr++] = DBMSInstrumentationQueryResultColumnMetadata.decimal(event.getName()).withDisplayLength(20).canBeAggregated().create();
        }
        md[ctr] = SQL_TEXT_MD;

        // These rows are printed against the metadata just built from ioWaitEventsForTable, so
        // each row must hold the SQLID, then one value per event in that set's iteration order,
        // then the SQL text.
        data = table.getAggregatedDBTimeForQueriesByIOWaitEvents();
        printHTMLTable(ocis, md, outputFileWriter, data, ashIOAndEnqueueTableTitle, ashIOAndEnqueueTableTitle, ashIOAndEnqueueTableAnchor);
      }

      // BEGIN I/O Wait Events for Queries accessing this Persisted Table's Indexes
      // i.e., Wait Events with wait class == IO
      Set<ASHWaitEvent> ioWaitEventsForIndexes = table.getIOWaitEventsForIndexes();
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
            // Samples without a matching query cannot be keyed or shown, so they are dropped from
            // the totals.
            if(oracleQuery == null) {
              continue;
            }
            Map<ASHWaitEvent, BigDecimal> aggregatedDBTimeByWaitEvent = aggregatedDBTimeEventsByOracleQuery.get(oracleQuery);
            if(aggregatedDBTimeByWaitEvent == null) {
              aggregatedDBTimeByWaitEvent = new HashMap<ASHWaitEvent, BigDecimal>();
              // Initialize to predictable 0
              for(ASHWaitEvent event : ioWaitEventsForIndexes) {
                aggregatedDBTimeByWaitEvent.put(event, BigDecimal.ZERO);
              }
              aggregatedDBTimeEventsByOracleQuery.put(oracleQuery, aggregatedDBTimeByWaitEvent);
            }
            ASHWaitEvent event = ashIOWaitEvent.getEvent();
            // The zero-fill above lets add() work on the first hit for each event. It relies on
            // every event returned for this index being in ioWaitEventsForIndexes; any other event
            // would give a null here.
            BigDecimal aggregatedTime = aggregatedDBTimeByWaitEvent.get(event).add(ashIOWaitEvent.getDbTime());
            aggregatedDBTimeByWaitEvent.put(event, aggregatedTime);
          }

          data = new ArrayList<Object[]>();
          // Rows come out in HashMap order, which is unspecified.
          for(OracleQuery oracleQuery : aggregatedDBTimeEventsByOracleQuery.keySet()) {
            Map<ASHWaitEvent, BigDecimal> aggregatedDBTimeByWaitEvent = aggregatedDBTimeEventsByOracleQuery.get(oracleQuery);
            Object[] dataRow = new Object[ioWaitEventsForIndexes.size() + 2];
            data.add(dataRow);
            dataRow[0] = oracleQuery.getSQLID();
            ctr = 1;
            // Row cells must follow the column metadata built above. Both loops walk the same
            // unchanged set, so cell 1 lines up with md[1]. With 3 events a row has 5 cells: SQLID
            // at 0, events at 1 to 3, SQL text at 4.
            for(ASHWaitEvent event : ioWaitEventsForIndexes) {
              dataRow[ctr++] = aggregatedDBTimeByWaitEvent.get(event);
            }
            dataRow[ctr] = oracleQuery.getQueryText();
          }

          String indexDesc = context.getIndexNameToDisplayStringMap().get(indexName);
          String tableTitle = "I/O and Enqueue Wait Events for Index " + (indexDesc != null ? indexDesc : indexName);
          // Same string as the link built earlier for this index, so the link at the top of the
          // page finds this table.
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
   * Prints one row per segment, using each entry's own object array as the row. An empty list
   * still prints the table, with no rows.
   */
  private static void printSegmentStatisticsForTable(OracleCommonInstrumentationSupport ocis,
                                                     CheckedPrintWriter outputFileWriter,
                                                     List<IOStatisticsBySegment> objectIOForTable,
                                                     String tableTitle,
                                                     String anchor) throws IOException {

    List<Object[]> data = new ArrayList<Object[]>();
    for(IOStatisticsBySegment ioStats : objectIOForTable) {
      data.add(ioStats.getObjectArray());
    }
    printHTMLTable(ocis, SEGMENT_STATISTICS_FOR_TABLE_MD, outputFileWriter, data, tableTitle, tableTitle, anchor);
  }
}
