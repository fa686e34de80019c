package com.elnovio.pl.system.database.awr;
import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.commons.util.ZipUtil;
import com.elnovio.pl.system.NameValueCommentsTuple;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryResultColumnMetadata;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleCommonInstrumentationSupport;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRHistoricQueryPlanInfo;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryResourceUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedASHEventByActionAndTime;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleAction;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OtherXML;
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class AWRInfoPrinter extends AWRInfoPrinterBase {
  /**
   * Orders Object[] rows by the BigDecimal at bdIndex, largest first. Every row must hold a
   * non-null BigDecimal at that index, or compare throws ClassCastException or
   * NullPointerException.
   */
  private static class ObjectArrayBigDecimalDescendingComparator implements Comparator {
    private int bdIndex;

    private ObjectArrayBigDecimalDescendingComparator(int bdIndex) {
      this.bdIndex = bdIndex;
    }
    
    
    public int compare(Object o1, Object o2) {
      Object[] left = (Object[])o1;
      Object[] right = (Object[])o2;
      BigDecimal leftValue = (BigDecimal)left[bdIndex];
      BigDecimal rightValue = (BigDecimal)right[bdIndex];
      // The operands are swapped on purpose so the sort is descending: rows with 5 and 2 compare
      // as 2.compareTo(5) < 0, which puts 5 first.
      return rightValue.compareTo(leftValue);
    }
  }  
  
  /**
   * Expects at least two elements: the snapshots that begin and end the interval. Either may be
   * null and is then shown as a placeholder, e.g. "id1 - <id not found> (time1 - <id not found>)".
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

  private static void printOptParamsFromQuery(PrintWriter outputFileWriter, List<OtherXML> otherXMLs, String title) {
    if (otherXMLs.size() > 0) {
      // The TreeSet drops a "name - value" setting repeated across several OtherXMLs and keeps the
      // list sorted.
      Set<String> listItems = new TreeSet<String>();
      for (OtherXML otherXML : otherXMLs) {
        for (NameValuePair<String, String> pair : otherXML.getOptParamSettings()) {
          StringBuilder sb = new StringBuilder();
          sb.append(pair.getName()).append(" - ").append(pair.getValue());
          listItems.add(sb.toString());
        }
      }

      // The heading is printed only when some setting was found, so XMLs without settings print
      // nothing.
      if (listItems.size() > 0) {
        printH3(outputFileWriter, title);
        printHTMLList(outputFileWriter, listItems);
      }
    }
  }

  private static void printMaterializedViewsFromQuery(PrintWriter outputFileWriter, List<OtherXML> otherXMLs, String title) {
    if (otherXMLs.size() > 0) {
      Set<String> listItems = new TreeSet<String>();
      for (OtherXML otherXML : otherXMLs) {
        for (String materializedView : otherXML.getMaterializedViews()) {
          // The name is encoded so the link matches the file name used for that table's page.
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
   * Writes one list item per query type, linking to its page with the type's abbreviation as the
   * link text. An empty collection prints nothing, not even the heading.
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
  
  public static void printSummaryPagesForQueries(AWRContext context, OracleInstance oracleInstance, OracleCommonInstrumentationSupport oracleAWRSupport) throws IOException {
    AWRQueryTypeResults[] queryTypeResults = AWRQueryTypeResults.ALL_INSTANCE_QUERY_TYPE_RESULTS;
    Map<AWRQueryTypeResults, List<OracleQuery>> qtrToQueries = new HashMap<AWRQueryTypeResults, List<OracleQuery>>();
    for (AWRQueryTypeResults qtr : queryTypeResults) {
      // Every query type gets an empty list up front. This keeps get(qtr) below from returning
      // null, and types with no queries still get a row in the aggregated table.
      qtrToQueries.put(qtr, new ArrayList<OracleQuery>());
    }
    Collection<OracleQuery> oracleQueries = oracleInstance.getQueries();
    // First step - put all the queries into groups according to which AWRQueryTypeResults they belong to
    // Upshot of this is that queries can appear in more than one list.
    for (OracleQuery oracleQuery : oracleQueries) {
      for (AWRQueryTypeResults qtr : queryTypeResults) {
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
      // Because a query can be counted under several types, these per-type totals can add up to
      // more than the instance's real usage. HashMap key order is unspecified, so the order of the
      // rows is too.
      for (AWRQueryTypeResults qtr : qtrToQueries.keySet()) {
        AWRQueryResourceUsage aggregateRU = AWRQueryResourceUsage.getNewInstanceForAggregation();
        for (OracleQuery oracleQuery : qtrToQueries.get(qtr)) {
          AWRQueryResourceUsage ru = oracleQuery.getAwrQueryResourceUsage();
          // Queries without resource usage are left out of their type's totals.
          if (ru != null) {
            aggregateRU.aggregateWith(ru, oracleQuery.getDBTime());
          }
        }
        data.add(new Object[] {qtr.getH3String(), aggregateRU.getNumExecutions(), aggregateRU.getNumLoadsDelta() , aggregateRU.getNumLoadsTotal(), aggregateRU.getNumDiskReads(), aggregateRU.getNumBufferGets(),
                               aggregateRU.getNumDirectWrites(), aggregateRU.getCpuTimeInSeconds(), aggregateRU.getElapsedTimeInSeconds(), aggregateRU.getUserIOTimeInSeconds(),
                               aggregateRU.getConcurrencyTimeInSeconds(), aggregateRU.getApplicationTimeInSeconds(), aggregateRU.getClusterTimeInSeconds(),
                               aggregateRU.getJavaTimeInSeconds(), aggregateRU.getDbTime(), aggregateRU.getNumRowsProcessed()});
      }
      printHTMLTable(oracleAWRSupport, AGGREGATED_RESOURCE_USAGE_FOR_QUERY_TYPE_MD, outputFileWriter, data, tableTitle, tableTitle, tableTitle);
      List<String> comments = new ArrayList<String>();
      NameValueCommentsTuple tuple = new NameValueCommentsTuple("Resource Usage Aggregated by query type", oracleInstance.getQueryDirectoryWithinSameInstance() + "/aggregatedQueries.html", comments);
      oracleInstance.addLinkToPage(InstrumentationCategory.RESOURCE_USAGE_CATEGORY, tuple);
      NameValuePair<String, String> pair = new NameValuePair<String, String>("Queries", "TODO");
      context.getSummaryPairs().add(pair);

    } catch (IOException ioe) {
      // IOException is rethrown unchecked. The finally block still flushes and closes the writer.
      throw new RuntimeException("Unable to create aggregatedQueries.html for queries", ioe);
    } finally {
      // The writer is null when opening the file failed, and then there is nothing to close.
      if (outputFileWriter != null) {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }


  }

  public static void printPlanHistoryForQuery(AWRContext context, OracleCommonInstrumentationSupport ocis, OracleQuery oracleQuery, PrintWriter outputFileWriter) throws IOException {
    List<AWRHistoricQueryPlanInfo> awrHistoricQueryPlanInfos = oracleQuery.getAwrHistoricQueryPlanInfos();
    // A query with no plan history gets no table at all.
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
   * Writes one row per historic plan, so a query appears once for each plan it had.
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

  protected static void printResourceUsageByAction(AWRContext context, OracleCommonInstrumentationSupport ocis, OracleInstance oracleInstance) throws IOException {
    // The TreeSet puts actions in their natural order and drops duplicates. Both the action pages
    // and the rows of the where-found table follow that order.
    Set<OracleAction> allActions = new TreeSet<OracleAction>();    
    allActions.addAll(oracleInstance.getActions());
    // First print out the pages for each action. and create links to them
    for (OracleAction action : allActions) {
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
      foundInData.add(new Object[]{action, action.isFoundInAWR(), action.isFoundInASH(), action.isFoundInV$Tables()});
      // Actions found in both sources still add to numInAWR and numInASH, so the two counts can
      // add up to more than the number of actions.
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
    // Each anchor is added only when its table is printed below. These conditions must match the
    // checks that guard the tables, or the page links to anchors that are never written.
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
            // Zero is passed as the DB time because the DB time column for this row comes from
            // action.getDBTimeForModule, not from the aggregate.
            aggregatedRU.aggregateWith(oracleQuery.getAwrQueryResourceUsage(), BigDecimal.ZERO);
          }
          data.add(new Object[] { action, action.getParsedQueries().size(), aggregatedRU.getNumExecutions(), aggregatedRU.getElapsedTimeInSeconds(), aggregatedRU.getCpuTimeInSeconds(), aggregatedRU.getNumDiskReads(),
                  aggregatedRU.getNumBufferGets(), aggregatedRU.getNumDirectWrites(), aggregatedRU.getUserIOTimeInSeconds(), aggregatedRU.getConcurrencyTimeInSeconds(),
                  aggregatedRU.getApplicationTimeInSeconds(), aggregatedRU.getClusterTimeInSeconds(), aggregatedRU.getJavaTimeInSeconds(),
                  action.getDBTimeForModule(oracleInstance.getOurModule()), aggregatedRU.getNumRowsProcessed(), aggregatedRU.getNumLoadsDelta(), aggregatedRU.getNumLoadsTotal() });
        }
        // Index 3 of the rows built above is getElapsedTimeInSeconds(), so actions are listed by
        // elapsed time, highest first. If the row layout changes, this index must change with it.
        Collections.sort(data, new ObjectArrayBigDecimalDescendingComparator(3));
        printHTMLTable(ocis, AWR_RESOUCE_USAGE_FOR_ACTIONS_MD, outputFileWriter, data, parsingActionTableTitle, parsingActionTableTitle, parsingActionTableAnchor);
      }
      if (numInASH > 0) {
        DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[]{ACTION_MD, ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD};        
        List<Object[]> data = new ArrayList<Object[]>();
        for (OracleAction action : oracleInstance.getActions()) {
          if (action.isFoundInASH()) {
            data.add(new Object[]{action.getName(), action.getDBTimeForModule(oracleInstance.getOurModule())});
          }
        }
        // Index 1 is the DB time for our module, so the highest-DB-time actions come first. Rows
        // are sorted here, so the unordered getActions() loop above needs no ordering of its own.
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



}
