/*
 * Writes the cluster-level HTML pages for a RAC analysis. These are per-action, per-table,
 * per-query and per-wait-event pages, plus index pages that summarize them across every instance
 * of a RACIntervalBasedOracleCluster. Each page-building method collects rows as Object arrays
 * whose positions must line up one-to-one with a column-metadata array, hands both to the
 * inherited printHTMLTable, and then registers the page with racCluster.addLinkToPage under an
 * InstrumentationCategory. Cluster pages link to per-instance pages with relative paths of the
 * form ../<instance directory>/<same file name>, so those links resolve only while both sides use
 * the same file-naming rules. Each writer is opened per file and flushed and closed in a finally
 * block, and most methods rethrow an IOException as a RuntimeException naming the file.
 */
package com.elnovio.pl.system.database.awr;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLContentPrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLSupport;
import com.elnovio.pl.system.NameValueCommentsTuple;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryResultColumnMetadata;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleCommonInstrumentationSupport;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHWaitClass;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHWaitEvent;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryResourceUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleAction;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleClusterAction;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleClusterQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleClusterTable;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleSafeFileNameableImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.RACIntervalBasedOracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLMonitorInMemoryCapturedExecution;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLMonitorOnDiskCapturedExecution;
import com.elnovio.pl.system.database.oracleinstrumentation.VDollarTablesFullRowSourcePlan;
import com.elnovio.util.io.CheckedPrintWriter;

import gw.pl.util.BigDecimalUtil;
import gw.pl.util.FileUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Holds only static methods. It relies on AWRInfoPrinterBase for the column-metadata constants
 * (ACTION_MD, WAIT_EVENT_MD and the like), for directory names such as getActionDirectory and
 * getASHReportsDirectory, and for the HTML helpers printHTMLTable, printHTMLList, printH3 and
 * printLinksToAnchors, none of which are declared here.
 */
public class AWRInfoRACClusterPrinter extends AWRInfoPrinterBase
{
  public static void printSummaryPagesForSnapshots(AWRContext context, RACIntervalBasedOracleCluster racCluster, OracleCommonInstrumentationSupport oracleAWRSupport) throws IOException
  {
  }

  /**
   * Writes one page per cluster action, then the actions index page with two tables: the data
   * source in which each action was found, and the instances in which it occurs. The per-action
   * pages are written inside the counting loop, before the index is opened, so a failure on any
   * action page stops the method before index.html exists. The summary counts are gathered in that
   * same pass and placed in the comment attached to the link registered under ACTIONS_CATEGORY.
   */
  public static void printSummaryAndIndividualPagesForActions(AWRContext context, RACIntervalBasedOracleCluster racCluster, OracleCommonInstrumentationSupport ocis) throws IOException
  {
    // Counters for the comment line of the index link. They are filled in the first loop and read
    // only after both tables are printed.
    int numInAWR = 0;
    int numInASH = 0;
    int numInVDollarTables = 0;
    int numInBothAWRAndASH = 0;
    List<Object[]> foundInData = new ArrayList<Object[]>();
    for (OracleClusterAction oracleClusterAction : racCluster.getAllOracleClusterActions())
    {
      // Writing the individual page here means every action returned by getAllOracleClusterActions
      // gets its own page, whatever data sources it was found in.
      printIndividualActionPage(context, racCluster, oracleClusterAction);

      boolean foundInASH = oracleClusterAction.isFoundInASH();
      if (foundInASH)
        numInASH++;
      boolean foundInAWR = oracleClusterAction.isFoundInAWR();
      if (foundInAWR)
      {
        numInAWR++;
        // An action counts toward "both AWR and ASH" only inside the AWR branch. For example, an
        // action found in ASH alone raises numInASH but neither numInAWR nor numInBothAWRAndASH.
        if (oracleClusterAction.isFoundInASH())
          numInBothAWRAndASH++;
      }
      boolean foundInVDollarTables = oracleClusterAction.isFoundInVDollarTables();
      if (foundInVDollarTables)
        numInVDollarTables++;
      foundInData.add(new Object[] {oracleClusterAction, foundInAWR, foundInASH, foundInVDollarTables});
    }

    CheckedPrintWriter outputFileWriter = null;
    try
    {
      // Each table title is paired with an anchor. printLinksToAnchors writes links to these
      // anchors at the top of the page, and printHTMLTable is passed the same anchor so the links
      // land on the matching table.
      String instrumentationWhereFoundTableTitle = "Actions Found in AWR and/or ASH and/or V$ tables";
      String instrumentationWhereFoundTableAnchor = "instrumentationwherefound";
      String instanceWhereFoundTableTitle = "Instances in Which the Actions Were Found";
      String instanceWhereFoundTableAnchor = "instancewherefound";

      String fileName = "index.html";
      List<InternalAnchorTextPair> anchorPairs = new ArrayList<InternalAnchorTextPair>();
      anchorPairs.add(new InternalAnchorTextPair(instrumentationWhereFoundTableAnchor, instrumentationWhereFoundTableTitle));
      anchorPairs.add(new InternalAnchorTextPair(instanceWhereFoundTableAnchor, instanceWhereFoundTableTitle));
      outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + getActionDirectory() + File.separator + fileName)));
      HTMLSupport.writeHTMLHeader(outputFileWriter, null, "All actions", true, null);
      new HTMLContentPrinter("All actions").withTag("H3").print(outputFileWriter);
      printLinksToAnchors(outputFileWriter, anchorPairs);
      DBMSInstrumentationQueryResultColumnMetadata[] actionFoundInMD = new DBMSInstrumentationQueryResultColumnMetadata[] {ACTION_MD, AWR_MD, ASH_MD, V$_TABLES_MD};
      printHTMLTable(ocis, actionFoundInMD, outputFileWriter, foundInData, instrumentationWhereFoundTableTitle, instrumentationWhereFoundTableTitle, instrumentationWhereFoundTableAnchor);
      Collection<OracleInstance> allInstances = racCluster.getAllOracleInstances();
      List<DBMSInstrumentationQueryResultColumnMetadata> mdList = new ArrayList<DBMSInstrumentationQueryResultColumnMetadata>();
      mdList.add(ACTION_MD);
      // Adds one boolean column per instance, labelled with the instance name. The data rows below
      // walk allInstances in the same order, so column k+1 always describes the k-th instance of
      // this collection.
      for (OracleInstance oracleInstance : allInstances)
        mdList.add(DBMSInstrumentationQueryResultColumnMetadata.bit(oracleInstance.getInstanceName()).withDisplayLength(20).create());
      foundInData.clear();
      // Builds one row per action: the action itself in column 0, then true or false for each
      // instance depending on whether getInstanceAction returns a per-instance action. With three
      // instances and an action present only on the second, the row is {action, false, true,
      // false}.
      for (OracleClusterAction oracleClusterAction : racCluster.getAllOracleClusterActions())
      {
        // The row is sized from mdList so that it has exactly one cell per column, the action
        // column plus one per instance.
        Object[] dataArray = new Object[mdList.size()];
        dataArray[0] = oracleClusterAction;
        foundInData.add(dataArray);
        int index = 1;
        for (OracleInstance oracleInstance : allInstances)
        {
          OracleAction oracleAction = oracleClusterAction.getInstanceAction(oracleInstance);
          dataArray[index++] = (oracleAction != null);
        }
      }
      DBMSInstrumentationQueryResultColumnMetadata[] md = mdList.toArray(new DBMSInstrumentationQueryResultColumnMetadata[mdList.size()]);
      printHTMLTable(ocis, md, outputFileWriter, foundInData, instanceWhereFoundTableTitle, instanceWhereFoundTableTitle, instanceWhereFoundTableAnchor);
      List<String> comments = new ArrayList<String>();
      // For example, with 12 actions in AWR, 9 in ASH, 7 in both and 4 in V$ tables, the comment
      // reads "12 in AWR, 9 in ASH, 7 in both AWR and ASH, 4 in V$ table."
      String comment = numInAWR + " in AWR, " + numInASH + " in ASH, " + numInBothAWRAndASH + " in both AWR and ASH, " +
        numInVDollarTables + " in V$ table.";
      comments.add(comment);
      NameValueCommentsTuple tuple = new NameValueCommentsTuple("All actions", getActionDirectory() + "/index.html", comments);
      racCluster.addLinkToPage(InstrumentationCategory.ACTIONS_CATEGORY, tuple);
    }
    catch (IOException ioe)
    {
      // Wraps the IOException so callers see an unchecked failure that names the file. The finally
      // block still flushes and closes whatever writer was opened.
      throw new RuntimeException("Unable to create index.html for actions", ioe);
    }
    finally
    {
      // The writer is null when opening the file itself failed. Only an opened writer is flushed
      // and closed.
      if (outputFileWriter != null)
      {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }
  }

  /**
   * Builds the ASH wait-event index page with five tables: wait events, wait classes, actions,
   * end-user identifiers and modules. All per-instance ASH counts are first summed into
   * cluster-wide maps. Every count is then turned into seconds by multiplying by
   * context.getAshDiskFilterRatio(), and each percentage is taken against the summed wait-event
   * total. The per-event and per-class pages are written before the index.
   */
  protected static void printWaitEventSummary(OracleCommonInstrumentationSupport ocis, AWRContext context, RACIntervalBasedOracleCluster racCluster) throws IOException
  {
    String waitEventsAggregatedAcrossAllDimensionsTitle = "Wait Events Aggregated Across All Dimensions From ASH";
    String waitEventsAggregatedAcrossAllDimensionsAnchor = "waiteventsaggregatedacrossalldimensions";
    String waitClassTimeAggregatedAcrossAllDimensionsTitle = "Wait Time for Wait Classes Aggregated Across " +
      "All Dimensions";
    String waitClassTimeAggregatedAcrossAllDimensionsAnchor = "waitclassesaggregatedacrossalldimensions";
    String actionTimeAggregatedAcrossAllDimensionsTitle = "Wait Time for Actions Aggregated Across " +
      "All Dimensions";
    String actionTimeAggregatedAcrossAllDimensionsAnchor = "actionsaggregatedacrossalldimensions";
    String clientIDTimeAggregatedAcrossAllDimensionsTitle = "Wait Time for End Users Aggregated Across " +
      "All Dimensions (Wait Time > 1% of Total)";
    String clientIDTimeAggregatedAcrossAllDimensionsAnchor = "clientidssaggregatedacrossalldimensions";
    String moduleTimeAggregatedAcrossAllDimensionsTitle = "Wait Time for Modules Aggregated Across " +
      "All Dimensions";
    String moduleTimeAggregatedAcrossAllDimensionsAnchor = "modulesaggregatedacrossalldimensions";

    // One anchor pair per table, in the order the tables are printed further down, so the link
    // list at the top of the page follows the page layout.
    List<InternalAnchorTextPair> anchorPairs = new ArrayList<InternalAnchorTextPair>();
    anchorPairs.add(new InternalAnchorTextPair(waitEventsAggregatedAcrossAllDimensionsAnchor, waitEventsAggregatedAcrossAllDimensionsTitle));
    anchorPairs.add(new InternalAnchorTextPair(waitClassTimeAggregatedAcrossAllDimensionsAnchor, waitClassTimeAggregatedAcrossAllDimensionsTitle));
    anchorPairs.add(new InternalAnchorTextPair(actionTimeAggregatedAcrossAllDimensionsAnchor, actionTimeAggregatedAcrossAllDimensionsTitle));
    anchorPairs.add(new InternalAnchorTextPair(clientIDTimeAggregatedAcrossAllDimensionsAnchor, clientIDTimeAggregatedAcrossAllDimensionsTitle));
    anchorPairs.add(new InternalAnchorTextPair(moduleTimeAggregatedAcrossAllDimensionsAnchor, moduleTimeAggregatedAcrossAllDimensionsTitle));

    CheckedPrintWriter outputFileWriter = null;

    // Cluster-wide sums keyed by name. waitEventsToWaitClass records the wait class of each event
    // the first time that event is seen. totalCounts is the denominator for every percentage
    // column on the page.
    Map<String, Integer> waitEventCounts = new HashMap<String, Integer>();
    Map<String, String> waitEventsToWaitClass = new HashMap<String, String>();
    Map<String, Integer> waitClassCounts = new HashMap<String, Integer>();
    Map<String, Integer> actionCounts = new HashMap<String, Integer>();
    Map<String, Integer> identifierCounts = new HashMap<String, Integer>();
    Map<String, Integer> moduleCounts = new HashMap<String, Integer>();
    int totalCounts = 0;

    Collection<OracleInstance> allOracleInstances = racCluster.getAllOracleInstances();
    // The instances are copied into an array so that index ctr picks the same instance when the
    // per-instance cells are filled and when the matching column headers are built. For example,
    // with instances A and B, column 7 is always A and column 8 is always B in the wait-event
    // table.
    OracleInstance[] instances = allOracleInstances.toArray(new OracleInstance[allOracleInstances.size()]);
    for (OracleInstance oracleInstance : instances)
    {
      // Each wait event adds its per-instance count to three places: its event total, its
      // wait-class total and totalCounts. For example, an event seen 4 times on A and 6 times on B
      // ends with an event total of 10, and it adds 10 to both its class and totalCounts.
      for (ASHWaitEvent waitEvent : oracleInstance.getFoundASHWaitEvents())
      {
        String waitEventName = waitEvent.getName();
        Integer instanceCount = waitEvent.getCount();
        String waitClassName = waitEvent.getWaitClass().getName();
        Integer count = waitEventCounts.get(waitEventName);
        if (count == null)
        {
          // The first sighting stores the count as it is and fixes the event's wait class. Later
          // sightings only add to the count, so a class name reported differently by another
          // instance does not replace the stored one.
          waitEventCounts.put(waitEventName, instanceCount);
          waitEventsToWaitClass.put(waitEventName, waitClassName);
        }
        else
          waitEventCounts.put(waitEventName, count + instanceCount);
        count = waitClassCounts.get(waitClassName);
        if (count == null)
          waitClassCounts.put(waitClassName, instanceCount);
        else
          waitClassCounts.put(waitClassName, count + instanceCount);
        totalCounts += instanceCount;
      }
      for (OracleAction action : oracleInstance.getActions())
      {
        // Actions with no ASH wait events are skipped, so they appear neither in actionCounts nor
        // in the action table.
        int occurrences = action.getNumWaitEvents();
        if (occurrences == 0)
          continue;
        // Actions are merged across instances by name. For example, the same action name with 5
        // wait events on one instance and 3 on another gives 8.
        Integer currActionCount = actionCounts.get(action.getName());
        if (currActionCount == null)
          actionCounts.put(action.getName(), occurrences);
        else
          actionCounts.put(action.getName(), currActionCount + occurrences);
      }
      for (Map.Entry<String, Integer> entry : oracleInstance.getIdentifierCounts().entrySet())
      {
        String identifier = entry.getKey();
        Integer instanceIdentifierCount = entry.getValue();
        // Null counts from the per-instance identifier map are skipped instead of being unboxed.
        if (instanceIdentifierCount == null)
          continue;
        Integer currIdentifierCount = identifierCounts.get(identifier);
        if (currIdentifierCount == null)
          identifierCounts.put(identifier, instanceIdentifierCount);
        else
          identifierCounts.put(identifier, currIdentifierCount + instanceIdentifierCount);
      }
      // Module counts are merged the same way as identifier counts: null entries are skipped, and
      // equal module names are summed across instances.
      for (Map.Entry<String, Integer> entry : oracleInstance.getAshEventsByModule().entrySet())
      {
        String module = entry.getKey();
        Integer instanceModuleCount = entry.getValue();
        if (instanceModuleCount == null)
          continue;
        Integer currModuleCount = moduleCounts.get(module);
        if (currModuleCount == null)
          moduleCounts.put(module, instanceModuleCount);
        else
          moduleCounts.put(module, currModuleCount + instanceModuleCount);
      }
    }
    // The cluster-wide total in seconds. For example, 1200 samples with a ratio of 1 give 1200.
    // This is the divisor of every percentage below, so it covers wait events only, not the
    // action, identifier or module maps.
    BigDecimal totalWaitTime = new BigDecimal(totalCounts).multiply(context.getAshDiskFilterRatio());

    // Writes one page per wait event and one per wait class before the index is opened. Both sets
    // of names are the keys of the maps just summed.
    printIndividualWaitClassAndEventsPages(context, racCluster, waitEventCounts, waitClassCounts);

    try
    {
      outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + getASHReportsDirectory() + File.separator + "index.html")));
      String pageTitle = "ASH Wait Event Summary Information";
      printHTMLHeader(outputFileWriter, pageTitle);
      printH3(outputFileWriter, pageTitle);
      printLinksToAnchors(outputFileWriter, anchorPairs);

      // A single row list is reused for all five tables. Each table clears it, refills it, sorts
      // it and prints it before the next one starts.
      List<Object[]> data = new ArrayList<Object[]>();
      int numInstances = racCluster.getAllOracleInstances().size();
      for (Map.Entry<String, Integer> entry : waitEventCounts.entrySet())
      {
        String waitEventName = entry.getKey();
        Integer count = entry.getValue();
        BigDecimal waitTime = new BigDecimal(count).multiply(context.getAshDiskFilterRatio());
        String waitClassName = waitEventsToWaitClass.get(waitEventName);
        // The percentage of total wait time, rounded HALF_UP to two places. For example, 300
        // seconds out of 1200 gives 300 × 100 / 1200 = 25.00. BigDecimal.divide throws
        // ArithmeticException when the divisor is zero.
        BigDecimal percent = waitTime.multiply(AWRInfoBuilder.DECIMAL_100).divide(totalWaitTime, 2, RoundingMode.HALF_UP);
        int numNullSQLIDs = 0;
        Date firstSampleTime = null;
        Date lastSampleTime = null;
        // Row layout for n instances: 0 event, 1 class, 2 wait seconds, 3 percent, 4 null-SQLID
        // seconds, 5 count, 6 null-SQLID count, 7 to 6+n per-instance seconds, 7+n first sample,
        // 8+n last sample, 9+n interval. With n = 2 the row has 12 cells, and the per-instance
        // cells are 7 and 8.
        Object[] elements = new Object[10 + numInstances];
        elements[0] = waitEventName;
        elements[1] = waitClassName;
        elements[2] = waitTime;
        elements[3] = percent;
        elements[5] = count;
        for (int ctr = 0; ctr < numInstances; ctr++)
        {
          // Each instance is asked for this event by name, and the returned object is used without
          // a null check, while its count may be null. A null count becomes zero seconds for that
          // instance column, so the row still has one cell per instance.
          ASHWaitEvent waitEvent = instances[ctr].getASHWaitEvent(waitEventName);
          Integer numInstanceEvents = waitEvent.getCount();
          numNullSQLIDs += waitEvent.getNullSQLIDCount();
          BigDecimal instanceWaitTime = numInstanceEvents != null ?
                                        new BigDecimal(numInstanceEvents).multiply(context.getAshDiskFilterRatio()) :
                                        BigDecimal.ZERO;
          elements[7 + ctr] = instanceWaitTime;
          Date waitEventFirstSampleTime = waitEvent.getFirstSampleTime();
          Date waitEventLastSampleTime = waitEvent.getLastSampleTime();
          // Keeps the earliest first-sample time across instances. A null start is replaced by
          // whatever the next instance reports, and a null from a later instance never replaces a
          // known time.
          if (firstSampleTime == null)
            firstSampleTime = waitEventFirstSampleTime;
          else
            if ((waitEventFirstSampleTime != null) && (firstSampleTime.after(waitEventFirstSampleTime)))
              firstSampleTime = waitEventFirstSampleTime;
          // Keeps the latest last-sample time across instances, with the same null handling as the
          // first-sample time.
          if (lastSampleTime == null)
            lastSampleTime = waitEventLastSampleTime;
          else
            if ((waitEventLastSampleTime != null) && (lastSampleTime.before(waitEventLastSampleTime)))
              lastSampleTime = waitEventLastSampleTime;
        }
        // The null-SQLID cells are filled only after the instance loop has summed them. Cell 4
        // holds that sum in seconds and cell 6 holds the raw count.
        elements[4] = new BigDecimal(numNullSQLIDs).multiply(context.getAshDiskFilterRatio());
        elements[6] = numNullSQLIDs;
        elements[7 + numInstances] = firstSampleTime;
        elements[8 + numInstances] = lastSampleTime;
        // The interval is the span between the two dates in milliseconds divided by 1000, kept to
        // three places with HALF_EVEN. For example, 10:00:00.000 to 10:00:02.500 gives 2.500. If
        // either date is null, the cell stays null.
        if ((firstSampleTime != null) && (lastSampleTime != null))
          elements[9 + numInstances] = new BigDecimal(lastSampleTime.getTime() - firstSampleTime.getTime()).divide(AWRInfoBuilder.DECIMAL_1000, 3, RoundingMode.HALF_EVEN);
        data.add(elements);
      }
      DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[10 + numInstances];
      md[0] = WAIT_EVENT_MD;
      md[1] = WAIT_CLASS_MD;
      md[2] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Wait Time (sec)").withDisplayLength(20).create();
      md[3] = PERCENTAGE_OF_TOTAL_WAIT_TIME_MD;
      md[4] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Wait Time for Null SQLID (sec)").withDisplayLength(20).create();
      md[5] = NUM_WAIT_EVENTS_MD;
      md[6] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Wait Events with Null SQLID").withDisplayLength(20).create();
      for (int ctr = 0; ctr < numInstances; ctr++)
       md[7 + ctr] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Wait Time for " + instances[ctr].getInstanceName() + " (sec)").withDisplayLength(20).create();
      md[7 + numInstances] = DBMSInstrumentationQueryResultColumnMetadata.timestamp("First Sample Time for Action").withDisplayLength(22).create();
      md[8 + numInstances] = DBMSInstrumentationQueryResultColumnMetadata.timestamp("Last Sample Time for Action").withDisplayLength(22).create();
      md[9 + numInstances] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Sample Time Interval (sec)").withDisplayLength(20).create();
      // The wait-event rows are ordered on column 2, total wait seconds, through
      // ObjectArrayNumberDescendingComparator.
      Collections.sort(data, new ObjectArrayNumberDescendingComparator(2));
      printHTMLTable(ocis, md, outputFileWriter, data, waitEventsAggregatedAcrossAllDimensionsTitle, waitEventsAggregatedAcrossAllDimensionsTitle, waitEventsAggregatedAcrossAllDimensionsAnchor);

      data.clear();
      for (Map.Entry<String, Integer> entry : waitClassCounts.entrySet())
      {
        String waitClassName = entry.getKey();
        Integer count = entry.getValue();
        BigDecimal waitTime = new BigDecimal(count).multiply(context.getAshDiskFilterRatio());
        BigDecimal percent = waitTime.multiply(AWRInfoBuilder.DECIMAL_100).divide(totalWaitTime, 2, RoundingMode.HALF_UP);
        // Wait-class rows use a shorter layout: 0 class, 1 seconds, 2 percent, 3 count, then
        // per-instance seconds from column 4.
        Object[] elements = new Object[4 + numInstances];
        elements[0] = waitClassName;
        elements[1] = waitTime;
        elements[2] = percent;
        elements[3] = count;
        for (int ctr = 0; ctr < numInstances; ctr++)
        {
          // Each instance is asked for this wait class by name and the result is used directly.
          // Only a null count is turned into zero seconds.
          Integer numInstanceEvents = instances[ctr].getASHWaitClass(waitClassName).getCount();
          BigDecimal instanceWaitTime = numInstanceEvents != null ?
                                        new BigDecimal(numInstanceEvents).multiply(context.getAshDiskFilterRatio()) :
                                        BigDecimal.ZERO;
          elements[4 + ctr] = instanceWaitTime;
        }
        data.add(elements);
      }
      md = new DBMSInstrumentationQueryResultColumnMetadata[4 + numInstances];
      md[0] = WAIT_CLASS_MD;
      md[1] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Wait Time (sec)").withDisplayLength(20).create();
      md[2] = PERCENTAGE_OF_TOTAL_WAIT_TIME_MD;
      md[3] = NUM_WAIT_EVENTS_MD;
      for (int ctr = 0; ctr < numInstances; ctr++)
        md[4 + ctr] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Wait Time for " + instances[ctr].getInstanceName() + " (sec)").withDisplayLength(20).create();
      // Wait-class rows, and the action, identifier and module rows that follow, are ordered on
      // column 1, their total seconds.
      Collections.sort(data, new ObjectArrayNumberDescendingComparator(1));
      printHTMLTable(ocis, md, outputFileWriter, data, waitClassTimeAggregatedAcrossAllDimensionsTitle, waitClassTimeAggregatedAcrossAllDimensionsTitle, waitClassTimeAggregatedAcrossAllDimensionsAnchor);

      data.clear();
      for (Map.Entry<String, Integer> entry : actionCounts.entrySet())
      {
        String actionName = entry.getKey();
        Integer count = entry.getValue();
        BigDecimal waitTime = new BigDecimal(count).multiply(context.getAshDiskFilterRatio());
        BigDecimal percent = waitTime.multiply(AWRInfoBuilder.DECIMAL_100).divide(totalWaitTime, 2, RoundingMode.HALF_UP);
        // Action row layout for n instances: 0 action, 1 seconds, 2 percent, 3 null-SQLID seconds,
        // 4 count, 5 null-SQLID count, 6 to 5+n per-instance seconds, 6+n first sample, 7+n last
        // sample, 8+n interval, 9+n multiple-raw-actions flag.
        Object[] elements = new Object[10 + numInstances];
        elements[0] = actionName;
        elements[1] = waitTime;
        elements[2] = percent;
        elements[4] = count;
        int numNullSQLIDs = 0;
        Date firstSampleTime = null;
        Date lastSampleTime = null;
        boolean multipleRawActions = false;
        for (int ctr = 0; ctr < numInstances; ctr++)
        {
          int occurrences = 0;
          // The per-instance cell uses getActionForOurModule. An instance that returns null adds
          // nothing to the null-SQLID sum or the sample times, and its column shows zero seconds.
          OracleAction action = instances[ctr].getActionForOurModule(actionName);
          if (action != null)
          {
            occurrences += action.getNumWaitEvents();
            numNullSQLIDs += action.getNullSQLIDWaitEventCount();
            Date actionFirstSampleTime = action.getFirstSampleTime();
            Date actionLastSampleTime = action.getLastSampleTime();
            if (firstSampleTime == null)
              firstSampleTime = actionFirstSampleTime;
            else
              if ((actionFirstSampleTime != null) && (firstSampleTime.after(actionFirstSampleTime)))
                firstSampleTime  = actionFirstSampleTime;
            if (lastSampleTime == null)
              lastSampleTime = actionLastSampleTime;
            else
              if ((actionLastSampleTime != null) && (lastSampleTime.before(actionLastSampleTime)))
                lastSampleTime  = actionLastSampleTime;
            // Set once any instance's action counts wait events under more than one raw action
            // name. One instance with two raw names is enough to make the whole row true.
            multipleRawActions |= action.getWaitEventCountsByRawActionName().size() > 1;
          }
          BigDecimal instanceWaitTime = new BigDecimal(occurrences).multiply(context.getAshDiskFilterRatio());
          elements[6 + ctr] = instanceWaitTime;
        }
        elements[3] = new BigDecimal(numNullSQLIDs).multiply(context.getAshDiskFilterRatio());
        elements[5] = numNullSQLIDs;
        elements[6 + numInstances] = firstSampleTime;
        elements[7 + numInstances] = lastSampleTime;
        elements[9 + numInstances] = multipleRawActions;
        // Same interval rule as for wait events: the span in milliseconds divided by 1000 to three
        // places, left null unless both dates are known.
        if ((firstSampleTime != null) && (lastSampleTime != null))
          elements[8 + numInstances] = new BigDecimal(lastSampleTime.getTime() - firstSampleTime.getTime()).divide(AWRInfoBuilder.DECIMAL_1000, 3, RoundingMode.HALF_EVEN);
        data.add(elements);
      }
      md = new DBMSInstrumentationQueryResultColumnMetadata[10 + numInstances];
      md[0] = ACTION_MD;
      md[1] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Wait Time (sec)").withDisplayLength(20).create();
      md[2] = PERCENTAGE_OF_TOTAL_WAIT_TIME_MD;
      md[3] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Wait Time for Null SQLID (sec)").withDisplayLength(20).create();
      md[4] = NUM_WAIT_EVENTS_MD;
      md[5] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Num Wait Events with Null SQLID").withDisplayLength(20).create();
      for (int ctr = 0; ctr < numInstances; ctr++)
        md[6 + ctr] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Wait Time for " + instances[ctr].getInstanceName() + " (sec)").withDisplayLength(20).create();
      md[6 + numInstances] = DBMSInstrumentationQueryResultColumnMetadata.timestamp("First Sample Time for Action").withDisplayLength(22).create();
      md[7 + numInstances] = DBMSInstrumentationQueryResultColumnMetadata.timestamp("Last Sample Time for Action").withDisplayLength(22).create();
      md[8 + numInstances] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Sample Time Interval (sec)").withDisplayLength(20).create();
      md[9 + numInstances] = DBMSInstrumentationQueryResultColumnMetadata.bool("Multiple Raw Actions").withDisplayLength(20).create();
      Collections.sort(data, new ObjectArrayNumberDescendingComparator(1));
      printHTMLTable(ocis, md, outputFileWriter, data, actionTimeAggregatedAcrossAllDimensionsTitle, actionTimeAggregatedAcrossAllDimensionsTitle, actionTimeAggregatedAcrossAllDimensionsAnchor);

      // Identifier rows are kept only when their percentage, after rounding to two places, is
      // strictly above 1. For example, 1.00 is dropped and 1.01 is kept, and a raw 1.004 rounds
      // HALF_UP to 1.00 and is dropped.
      BigDecimal threshold = new BigDecimal(1);
      data.clear();
      for (Map.Entry<String, Integer> entry : identifierCounts.entrySet())
      {
        String identifier = entry.getKey();
        Integer count = entry.getValue();
        BigDecimal waitTime = new BigDecimal(count).multiply(context.getAshDiskFilterRatio());
        BigDecimal percent = waitTime.multiply(AWRInfoBuilder.DECIMAL_100).divide(totalWaitTime, 2, RoundingMode.HALF_UP);
        if (percent.compareTo(threshold) > 0)
        {
          Object[] elements = new Object[4 + numInstances];
          elements[0] = identifier;
          elements[1] = waitTime;
          elements[2] = percent;
          elements[3] = count;
          for (int ctr = 0; ctr < numInstances; ctr++)
          {
            // Per-instance identifier counts come from the same map that fed the totals. An
            // instance without this identifier shows zero seconds.
            Integer numInstanceEvents = instances[ctr].getIdentifierCounts().get(identifier);
            BigDecimal instanceWaitTime = numInstanceEvents != null ?
                                          new BigDecimal(numInstanceEvents).multiply(context.getAshDiskFilterRatio()) :
                                          BigDecimal.ZERO;
            elements[4 + ctr] = instanceWaitTime;
          }
          data.add(elements);
        }
      }
      md = new DBMSInstrumentationQueryResultColumnMetadata[4 + numInstances];
      md[0] = IDENTIFIER_MD;
      md[1] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Wait Time (sec)").withDisplayLength(20).create();
      md[2] = PERCENTAGE_OF_TOTAL_WAIT_TIME_MD;
      md[3] = NUM_WAIT_EVENTS_MD;
      for (int ctr = 0; ctr < numInstances; ctr++)
        md[4 + ctr] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Wait Time for " + instances[ctr].getInstanceName() + " (sec)").withDisplayLength(20).create();
      Collections.sort(data, new ObjectArrayNumberDescendingComparator(1));
      printHTMLTable(ocis, md, outputFileWriter, data, clientIDTimeAggregatedAcrossAllDimensionsTitle, clientIDTimeAggregatedAcrossAllDimensionsTitle, clientIDTimeAggregatedAcrossAllDimensionsAnchor);

      data.clear();
      // Module rows are not filtered. Each module in moduleCounts gets a row with the same four
      // leading cells plus one cell per instance.
      for (Map.Entry<String, Integer> entry : moduleCounts.entrySet())
      {
        String module = entry.getKey();
        Integer count = entry.getValue();
        BigDecimal waitTime = new BigDecimal(count).multiply(context.getAshDiskFilterRatio());
        BigDecimal percent = waitTime.multiply(AWRInfoBuilder.DECIMAL_100).divide(totalWaitTime, 2, RoundingMode.HALF_UP);
        Object[] elements = new Object[4 + numInstances];
        elements[0] = module;
        elements[1] = waitTime;
        elements[2] = percent;
        elements[3] = count;
        for (int ctr = 0; ctr < numInstances; ctr++)
        {
          Integer numInstanceEvents = instances[ctr].getAshEventsByModule().get(module);
          BigDecimal instanceWaitTime = numInstanceEvents != null ?
                                        new BigDecimal(numInstanceEvents).multiply(context.getAshDiskFilterRatio()) :
                                        BigDecimal.ZERO;
          elements[4 + ctr] = instanceWaitTime;
        }
        data.add(elements);
      }
      md = new DBMSInstrumentationQueryResultColumnMetadata[4 + numInstances];
      md[0] = MODULE_MD;
      md[1] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Wait Time (sec)").withDisplayLength(20).create();
      md[2] = PERCENTAGE_OF_TOTAL_WAIT_TIME_MD;
      md[3] = NUM_WAIT_EVENTS_MD;
      for (int ctr = 0; ctr < numInstances; ctr++)
        md[4 + ctr] = DBMSInstrumentationQueryResultColumnMetadata.decimal("Total Wait Time for " + instances[ctr].getInstanceName() + " (sec)").withDisplayLength(20).create();
      Collections.sort(data, new ObjectArrayNumberDescendingComparator(1));
      printHTMLTable(ocis, md, outputFileWriter, data, moduleTimeAggregatedAcrossAllDimensionsTitle, moduleTimeAggregatedAcrossAllDimensionsTitle, moduleTimeAggregatedAcrossAllDimensionsAnchor);

      List<String> comments = new ArrayList<String>();
      // The ASH index is registered under ASH_WAIT_EVENT_CATEGORY with an empty comment list.
      NameValueCommentsTuple tuple = new NameValueCommentsTuple(pageTitle, getASHReportsDirectory() + "/index.html", comments);
      racCluster.addLinkToPage(InstrumentationCategory.ASH_WAIT_EVENT_CATEGORY, tuple);
    }
    catch (IOException ioe)
    {
      throw new RuntimeException("Unable to create index.html for ASH", ioe);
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
   * Registers a link to the AWR RAC report page for the context's snapshot interval. The page name
   * embeds both snapshot IDs; for example, snapshots 100 and 104 give awrRACReport_100_104.html.
   * The page itself is not written in this method.
   */
  public static void addLinkToAWRRACReport(AWRContext context, RACIntervalBasedOracleCluster racCluster)
  {
    String pageTitle = "AWR RAC report for interval(" + context.getBeginSnapID() + ", " + context.getEndSnapID() + ") (" + context.getBeginSnap().getSnapTime() + ", " + context.getEndSnap().getSnapTime() + ")";
    String pageName = "awrRACReport_" + context.getBeginSnapID() + "_" + context.getEndSnapID() + ".html";
    NameValueCommentsTuple tuple = new NameValueCommentsTuple(pageTitle, pageName, Collections.<String>emptyList());
    racCluster.addLinkToPage(InstrumentationCategory.AWR_REPORTS_CATEGORY, tuple);
  }

  /**
   * Writes one small page per wait event name and per wait class name, each listing links to the
   * instances where it occurred. The page name comes from the getSafeNameForFile of ASHWaitEvent
   * or ASHWaitClass, and the link to each instance's page reuses that same name under the
   * instance's ASH report directory.
   */
  private static void printIndividualWaitClassAndEventsPages(AWRContext context, RACIntervalBasedOracleCluster racCluster,  Map<String, Integer> waitEventCounts,
                                                             Map<String, Integer> waitClassCounts) throws IOException
  {
    for (String waitEventName : waitEventCounts.keySet())
    {
      // Each page has its own writer, opened and closed inside one loop turn, so a failure leaves
      // earlier pages complete and stops before later ones.
      CheckedPrintWriter outputFileWriter = null;
      String safeName = null;
      try
      {
        safeName = ASHWaitEvent.getSafeNameForFile(waitEventName);
        outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator +
          getASHReportsDirectory() + File.separator + safeName + ".html")));
        String pageTitle = "Info for Wait Event: " + waitEventName;
        printHTMLHeader(outputFileWriter, pageTitle);
        printH3(outputFileWriter, pageTitle);
        List<String> listItems = new ArrayList<String>();
        for (OracleInstance instance : racCluster.getAllOracleInstances())
        {
          ASHWaitEvent waitEvent = instance.getASHWaitEvent(waitEventName);
          // Instances reporting a count of zero for this event get no link. The list can therefore
          // be empty when no instance has samples.
          if (waitEvent.getCount() == 0)
            continue;
          // The link climbs out of the cluster ASH directory with "..", then goes into the
          // instance's ASH report directory. This resolves only because the cluster page sits one
          // directory below the target directory.
          String link = ".." + File.separator + instance.getAshReportDirectory() + File.separator +
            safeName + ".html";
          listItems.add("<a href=\"" + link + "\">" + instance.getInstanceName() + "</a>");
        }
        printHTMLList(outputFileWriter, listItems);
      }
      catch (IOException ioe)
      {
        throw new RuntimeException("Unable to create " + safeName + ".html for ASH", ioe);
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
    for (String waitClassName : waitClassCounts.keySet())
    {
      CheckedPrintWriter outputFileWriter = null;
      String safeName = null;
      try
      {
        safeName = ASHWaitClass.getSafeNameForFile(waitClassName);
        outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator +
          getASHReportsDirectory() + File.separator + safeName + ".html")));
        String pageTitle = "Info for Wait Class: " + waitClassName;
        printHTMLHeader(outputFileWriter, pageTitle);
        printH3(outputFileWriter, pageTitle);
        List<String> listItems = new ArrayList<String>();
        for (OracleInstance instance : racCluster.getAllOracleInstances())
        {
          ASHWaitClass waitClass = instance.getASHWaitClass(waitClassName);
          // As for events, instances with a zero count for the class get no link.
          if (waitClass.getCount() == 0)
            continue;
          String link = ".." + File.separator + instance.getAshReportDirectory() + File.separator +
            safeName + ".html";
          listItems.add("<a href=\"" + link + "\">" + instance.getInstanceName() + "</a>");
        }
        printHTMLList(outputFileWriter, listItems);
      }
      catch (IOException ioe)
      {
        throw new RuntimeException("Unable to create " + safeName + ".html for ASH", ioe);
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
  }

  /**
   * Writes the tables index, which lists referenced and unreferenced table names and reports how
   * many of each there are. It then writes one page per cluster table. The index writer is closed
   * in the finally block before any per-table page is opened.
   */
  protected static void printTablePages(AWRContext context, RACIntervalBasedOracleCluster racCluster, OracleCommonInstrumentationSupport oracleAWRSupport) throws
    IOException
  {
    CheckedPrintWriter outputFileWriter = null;


    Set<String> referencedTableNames = racCluster.getAllReferencedTableNames();

    /*
     * The unreferenced set is only listed on the "All tables" page; no individual pages
     * are built for unreferenced tables below.
     */
    Set<String> unreferencedTableNames = new TreeSet<String>(context.getAllTableNames());
    // A TreeSet copy of all table names, minus the referenced ones, so the unreferenced list is
    // sorted and the context's own set is left unchanged.
    unreferencedTableNames.removeAll(referencedTableNames);
    try
    {
      outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + getTablesDirectory() + File.separator + "index.html")));
      HTMLSupport.writeHTMLHeader(outputFileWriter, null, "All tables", true, null);
      new HTMLContentPrinter("All tables").withTag("H3").print(outputFileWriter);
      printLinksToEachTablePage(context, outputFileWriter, "All referenced tables", referencedTableNames);
      printLinksToEachTablePage(context, outputFileWriter, "All unreferenced tables", unreferencedTableNames);
      List<String> comments = new ArrayList<String>();
      // For example, 40 referenced and 15 unreferenced tables give "40 referenced tables, 15
      // unreferenced tables".
      String comment = referencedTableNames.size() + " referenced tables, " + unreferencedTableNames.size() + " unreferenced tables";
      comments.add(comment);
      NameValueCommentsTuple tuple = new NameValueCommentsTuple("All tables", getTablesDirectory() + "/index.html", comments);
      racCluster.addLinkToPage(InstrumentationCategory.TABLE_TYPE_CATEGORY, tuple);
    }
    catch (IOException ioe)
    {
      throw new RuntimeException("Unable to create index.html for tables", ioe);
    }
    finally
    {
      if (outputFileWriter != null)
      {
        outputFileWriter.flush();
        outputFileWriter.close();
      }
    }

    // Individual pages are written for every table that getAllOracleClusterTables returns.
    // printTablePage skips a table with a null name.
    for (OracleClusterTable table : racCluster.getAllOracleClusterTables())
      printTablePage(context, racCluster, table);
  }

  /**
   * Writes clusterresourcebyinstance.html with one AWR resource-usage row per instance and
   * registers it under INSTANCE_CATEGORY. The link is registered before the table is written, so
   * it is in place even if writing the table then fails.
   */
  protected static void printClusterResourceUsageByInstance(AWRContext context, RACIntervalBasedOracleCluster racCluster, OracleCommonInstrumentationSupport ocis) throws IOException
  {
    CheckedPrintWriter outputFileWriter = null;
    try
    {
      outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + "/" + "clusterresourcebyinstance" + ".html")));
      HTMLSupport.writeHTMLHeader(outputFileWriter, null, "All instances", true, null);
      new HTMLContentPrinter("All instances").withTag("H3").print(outputFileWriter);
      List<String> comments = new ArrayList<String>();
      NameValueCommentsTuple tuple = new NameValueCommentsTuple("All instances", "clusterresourcebyinstance.html", comments);
      racCluster.addLinkToPage(InstrumentationCategory.INSTANCE_CATEGORY, tuple);
      {
        String awrTableTitle = "Resource Usage Aggregated by Instance";
        String awrTableAnchor = "awrresourceusagebyInstance";
        List<InternalAnchorTextPair> anchorPairs = new ArrayList<InternalAnchorTextPair>();
        printLinksToAnchors(outputFileWriter, anchorPairs);
        anchorPairs.add(new InternalAnchorTextPair(awrTableAnchor, awrTableTitle));
        List<Object[]> data = new ArrayList<Object[]>();
        for (OracleInstance oracleInstance : racCluster.getAllOracleInstances())
        {
          AWRQueryResourceUsage ru = oracleInstance.getInstanceResourceUsage();
          // Cell order must match AWR_CLUSTER_RESOURCE_USAGE_AGG_BY_INSTANCE_MD. Column 0 is the
          // instance name, and the rest are pairs of a total and its per-execution value.
          data.add(new Object[] {oracleInstance.getInstanceName(),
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
                                 ru.getDbTime(),
                                 ru.getNumRowsProcessed(),
                                 ru.getNumRowsProcessedPerExecution(),
                                 ru.getNumCellUncompressedBytes(),
                                 ru.getNumCellUncompressedBytesPerExecution(),
                                 ru.getNumIOOffloadReturnBytes(),
                                 ru.getNumIOOffloadReturnBytesPerExecution(),
                                 ru.getNumIOInterconnectBytes(),
                                 ru.getNumIOInterconnectBytesPerExecution()});
        }
        printHTMLTable(ocis, AWR_CLUSTER_RESOURCE_USAGE_AGG_BY_INSTANCE_MD, outputFileWriter, data, awrTableTitle, awrTableTitle, awrTableAnchor);
      }
    }
    catch (IOException ioe)
    {
      throw new RuntimeException("Unable to create " + "clusterresourcebyinstance" + ".html for instance", ioe);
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
   * Writes one table's page, listing links to the instances that have that table. Unlike the index
   * methods, an IOException here reaches the caller as is. The writer is opened before the try, so
   * a failure to open the file leaves nothing to close.
   */
  private static void printTablePage(AWRContext context, RACIntervalBasedOracleCluster racCluster, OracleClusterTable table) throws IOException
  {
    String tableName = table.getName();
    // A null table name produces no page and no file.
    if (tableName == null)
      return;
    String pageTitle = "Info for table " + tableName;
    String encodedFileName = "table" + FileUtil.encodeFileName(OracleSafeFileNameableImpl.getSafeNameForFile(tableName)) + ".html";
    CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + getTablesDirectory() + File.separator + encodedFileName)));
    try
    {
      HTMLSupport.writeHTMLHeader(outputFileWriter, null, pageTitle, true, null);
      new HTMLContentPrinter(pageTitle).withTag("H3").print(outputFileWriter);
      List<String> listItems = new ArrayList<String>();
      for (OracleInstance instance : racCluster.getAllOracleInstances())
      {
        // Instances for which getInstanceTable returns null are left out of the list.
        if(table.getInstanceTable(instance) == null)
          continue;
        String link = ".." + File.separator + instance.getTablesDirectory() + File.separator + encodedFileName;
        listItems.add("<a href=\"" + link + "\">" + instance.getInstanceName() + "</a>");
      }
      printHTMLList(outputFileWriter, listItems);
      outputFileWriter.println("</body>\n</html>");
    }
    finally
    {
      outputFileWriter.flush();
      outputFileWriter.close();
    }
  }

  /**
   * Writes one action's page, linking to each instance that holds a per-instance copy of the
   * action. It uses the same "action" plus encoded safe name both for its own file and for the
   * file name inside each instance's action directory.
   */
  private static void printIndividualActionPage(AWRContext context, RACIntervalBasedOracleCluster racCluster, OracleClusterAction oracleClusterAction) throws IOException
  {
    String actionName = oracleClusterAction.getName();
    String pageTitle = "Info for action " + actionName;
    String encodedFileName = "action" + FileUtil.encodeFileName(oracleClusterAction.getSafeNameForFile()) + ".html";
    CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + getActionDirectory() + File.separator + encodedFileName)));
    try
    {
      HTMLSupport.writeHTMLHeader(outputFileWriter, null, pageTitle, true, null);
      new HTMLContentPrinter(pageTitle).withTag("H3").print(outputFileWriter);
      List<String> listItems = new ArrayList<String>();
      for (OracleInstance instance : racCluster.getAllOracleInstances())
      {
        if (oracleClusterAction.getInstanceAction(instance) != null)
        {
          String link = ".." + File.separator + instance.getActionDirectory() + File.separator + encodedFileName;
          listItems.add("<a href=\"" + link + "\">" + instance.getInstanceName() + "</a>");
        }
      }
      printHTMLList(outputFileWriter, listItems);
      outputFileWriter.println("</body>\n</html>");
    }
    finally
    {
      outputFileWriter.flush();
      outputFileWriter.close();
    }
  }

  public static void printSummaryPagesForClusterQueries(AWRContext context, RACIntervalBasedOracleCluster racCluster, OracleCommonInstrumentationSupport oracleAWRSupport) throws IOException
  {
    // Puts every cluster query into a list for each query-type result it belongs to. A query that
    // matches several types appears in several lists.
    AWRQueryTypeResults[] queryTypeResults = AWRQueryTypeResults.ALL_CLUSTER_QUERY_TYPE_RESULTS;

    Map<AWRQueryTypeResults, List<OracleClusterQuery>> qtrToQueries = new HashMap<AWRQueryTypeResults, List<OracleClusterQuery>>();

    for (AWRQueryTypeResults qtr : queryTypeResults)
      qtrToQueries.put(qtr, new ArrayList<OracleClusterQuery>());
    Collection<OracleClusterQuery> oracleClusterQueries = racCluster.getAllOracleClusterQueries();
    for (OracleClusterQuery oracleClusterQuery : oracleClusterQueries)
    {
      for (AWRQueryTypeResults qtr : queryTypeResults)
      {
        if (oracleClusterQuery.belongsToQueryTypeResult(qtr))
          qtrToQueries.get(qtr).add(oracleClusterQuery);
      }
    }

    // Calls the private overload, which writes one summary page per query type and registers each
    // page under that type's own category.
    printSummaryPagesForClusterQueries(context, oracleAWRSupport, racCluster, qtrToQueries);

    CheckedPrintWriter outputFileWriter = null;
      try
      {
        // The aggregatedQueries.html writer is opened inside the query directory, and its path is
        // registered under RESOURCE_USAGE_CATEGORY. Its IOException is wrapped and its writer
        // closed like the other index pages.
        outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + racCluster.getQueryDirectory() + File.separator + "aggregatedQueries.html")));
        List<String> comments = new ArrayList<String>();
        NameValueCommentsTuple tuple = new NameValueCommentsTuple("Resource Usage Aggregated by query type", racCluster.getQueryDirectory() + "/aggregatedQueries.html", comments);
        racCluster.addLinkToPage(InstrumentationCategory.RESOURCE_USAGE_CATEGORY, tuple);
      }
      catch (IOException ioe)
      {
        throw new RuntimeException("Unable to create aggregatedQueries.html for queries", ioe);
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
   * Writes one page per cluster query type. Each page has an optional key of flagged types, an AWR
   * resource table of the type's queries, and an estimated-DB-time table for those found in ASH.
   * The found-in counts for each type go into the comment of that page's link.
   */
  private static void printSummaryPagesForClusterQueries(AWRContext context, OracleCommonInstrumentationSupport ocis, RACIntervalBasedOracleCluster racCluster,
                                                         Map<AWRQueryTypeResults, List<OracleClusterQuery>> qtrToQueries
                                                         ) throws IOException
  {
    AWRQueryTypeResults[] queryTypeResults = AWRQueryTypeResults.ALL_CLUSTER_QUERY_TYPE_RESULTS;

    DBMSInstrumentationQueryResultColumnMetadata[] ashMD = new DBMSInstrumentationQueryResultColumnMetadata[] {
                                                        SQLID_MD,
                                                        ESTIMATED_TOTAL_DB_TIME_FROM_ASH_MD,
                                                        SQL_TEXT_MD};

    String awrTableTitle = "Resource Usage Aggregated by SQLID";
    String awrTableAnchor = "awrresourceusagebysqlid";

    String estimatedDBTimeTableTitle = "Estimated DB Time Aggregated by SQLID";
    String estimatedDBTimeTableAnchor = "estimateddbtime";

    for (AWRQueryTypeResults qtr : queryTypeResults)
    {
      CheckedPrintWriter outputFileWriter = null;
      int numInAWRAndASH = 0;
      int numInASH = 0;
      int numInV$Tables = 0;
      int numInAWR = 0;

      // The TreeSet is ordered and deduplicated by flagged abbreviation. Types sharing an
      // abbreviation collapse into one entry, and the key lists abbreviations in sorted order.
      Set<AWRQueryTypeResults> flaggedQTRs = new TreeSet<AWRQueryTypeResults>(new Comparator<AWRQueryTypeResults>()
      {
        public int compare(AWRQueryTypeResults qtr1, AWRQueryTypeResults qtr2)
        {
          return qtr1.getFlaggedAbbreviation().compareTo(qtr2.getFlaggedAbbreviation());
        }
      }
     );

      for (OracleClusterQuery oracleClusterQuery : qtrToQueries.get(qtr))
      {
        // numInAWRAndASH is raised only inside the AWR branch, while numInASH counts every query
        // found in ASH. For example, 3 queries in both sources plus 2 in ASH alone give numInASH =
        // 5 and numInAWRAndASH = 3.
        if (oracleClusterQuery.isFoundInAWR())
        {
          numInAWR++;
          if (oracleClusterQuery.isFoundInASH())
            numInAWRAndASH++;
        }
        if (oracleClusterQuery.isFoundInASH())
          numInASH++;
        if (oracleClusterQuery.isFoundInVDollarTables())
          numInV$Tables++;
        flaggedQTRs.addAll(oracleClusterQuery.getFlaggedQueryTypeResultsOrderedByAbbrev());
      }
      try
      {
        // Each type writes its own file, named by qtr.getFileName(), inside the cluster query
        // directory.
        outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + racCluster.getQueryDirectory() + File.separator + qtr.getFileName())));

        HTMLSupport.writeHTMLHeader(outputFileWriter, null, qtr.getHtmlHeader(), true, null);
        new HTMLContentPrinter(qtr.getH3String()).withTag("H3").print(outputFileWriter);
        // The key of flagged sets is printed only when at least one query of this type carries a
        // flag.
        if (flaggedQTRs.size() > 0)
          AWRInfoQueryPrinter.listFlaggedSetsKey(flaggedQTRs, outputFileWriter);
        printAWRResourceUsageForClusterQueries(ocis, awrTableTitle, awrTableAnchor, outputFileWriter, qtrToQueries.get(qtr));
        List<Object[]> data = new ArrayList<Object[]>();
        for (OracleClusterQuery oracleClusterQuery : qtrToQueries.get(qtr))
        {
          // Only queries found in ASH get a row in the estimated-DB-time table. The AWR table
          // above applies its own filter to queries found in AWR.
          if (!oracleClusterQuery.isFoundInASH())
            continue;
          data.add(new Object[] {oracleClusterQuery.getSQLID(),
                                 oracleClusterQuery.getAggregatedDBTime(),
                                 oracleClusterQuery.getQueryText()
                                 });
        }
        printHTMLTable(ocis, ashMD, outputFileWriter, data, estimatedDBTimeTableTitle, estimatedDBTimeTableTitle, estimatedDBTimeTableAnchor);

        List<String> comments = new ArrayList<String>();
        String comment = numInAWR + " in AWR, " + numInASH + " in ASH, " + numInAWRAndASH + " in both AWR and ASH and " + numInV$Tables + " in the V$ tables";
        comments.add(comment);
        // The link for each page goes into the category reported by its query type, not a fixed
        // one. Pages of different types may therefore appear under different headings.
        NameValueCommentsTuple tuple = new NameValueCommentsTuple(qtr.getHtmlHeader(), racCluster.getQueryDirectory() + "/" + qtr.getFileName(), comments);
        racCluster.addLinkToPage(qtr.getInstrumentationCategory(), tuple);
      }
      catch (IOException ioe)
      {
        throw new RuntimeException("Unable to create " + qtr.getFileName() + " for queries", ioe);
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
  }

  /**
   * Writes one page per cluster query. The oracleAWRSupport argument is passed where an
   * OracleCommonInstrumentationSupport is expected.
   */
  public static void printAllIndividualQueryPagesForCluster(AWRContext context, RACIntervalBasedOracleCluster racCluster, OracleAWRSupport oracleAWRSupport) throws IOException
  {
    Collection<OracleClusterQuery> oracleClusterQueries = racCluster.getAllOracleClusterQueries();
    for (OracleClusterQuery oracleClusterQuery : oracleClusterQueries)
      printIndividualQueryPageForCluster(context, racCluster, oracleClusterQuery, oracleAWRSupport);
  }

  /**
   * Writes one query's cluster page: text, facts, flagged key, child-cursor reasons, SQL Monitor
   * tables, aggregated and per-instance AWR tables, and ASH DB-time tables, in that order. An
   * IOException is not wrapped here. The finally block still flushes and closes the writer opened
   * before the try.
   */
  private static void printIndividualQueryPageForCluster(AWRContext context, RACIntervalBasedOracleCluster racCluster, OracleClusterQuery oracleClusterQuery,
    OracleCommonInstrumentationSupport ocis) throws IOException
  {
    String sqlid = oracleClusterQuery.getSQLID();
    String pageTitle = "Info for query " + sqlid;
    // The file name is "query" plus the SQLID, for example queryabc123.html, inside the path that
    // getFullPathToClusterQueryDirectory returns.
    String fileName = "query" + sqlid + ".html";
    String awrTableTitle = "Aggregated AWR Resource Usage";
    String awrTableAnchor = "aggregateawrresourceusage";
    String awrInstanceTableTitle = "AWR Resource Usage per Instance";
    String awrInstanceTableAnchor = "awrresourceusageperinstance";
    CheckedPrintWriter outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(getFullPathToClusterQueryDirectory(context, racCluster) + File.separator + fileName)));
    try
    {
      HTMLSupport.writeHTMLHeader(outputFileWriter, null, pageTitle, true, null);
      new HTMLContentPrinter(pageTitle).withTag("H3").print(outputFileWriter);
      String text = oracleClusterQuery.getQueryText();
      // The text section is printed only when the raw query text is non-null and non-empty. The
      // pretty-printed form is then what is written.
      if ((text != null) && (text.length() > 0))
      {
        String ppText = oracleClusterQuery.getPrettyPrintedQueryText(true);
        outputFileWriter.println("Text:");
        outputFileWriter.println(ppText);
      }

      // Facts
      {
        int numInstancesInCluster = racCluster.getAllOracleInstances().size();
        int numInstancesForQuery = oracleClusterQuery.getInstanceQueries().size();
        outputFileWriter.println("<ul>");
        StringBuilder sb = new StringBuilder();
        // The count of queries per instance is compared with the cluster's instance count. With 2
        // of 4 instances the line reads "Found in 2 instance(s) in 4 instance RAC cluster".
        if (numInstancesForQuery == numInstancesInCluster)
          sb.append("Found in all instances within RAC cluster");
        else
          sb.append("Found in ").append(numInstancesForQuery).append(" instance(s) in ").append(numInstancesInCluster).append(" instance RAC cluster");
        outputFileWriter.println("<li>");
        outputFileWriter.println(sb.toString());
        outputFileWriter.println("</li>");
        // The plan comparison line appears only for queries found in AWR.
        if (oracleClusterQuery.isFoundInAWR())
        {
          sb = new StringBuilder();
          if (oracleClusterQuery.awrQueryPlansDifferBetweenInstances())
            sb.append("AWR query plans differ between instances");
          else
            sb.append("AWR query plans do not differ between instances");
          outputFileWriter.println("<li>");
          outputFileWriter.println(sb.toString());
          outputFileWriter.println("</li>");
        }
        outputFileWriter.println("</ul>");
      }

      // AWR properties.
      {
        Collection<AWRQueryTypeResults> awrQueryTypeResults = oracleClusterQuery.getFlaggedQueryTypeResultsOrderedByAbbrev();
        AWRInfoQueryPrinter.listFlaggedSetsKey(awrQueryTypeResults, outputFileWriter);
        String reasonsForChildCursors = oracleClusterQuery.getReasonsForChildCursorsAsDisplayString();
        // The reasons string is called with length() directly, so
        // getReasonsForChildCursorsAsDisplayString must not return null. An empty string skips the
        // section.
        if (reasonsForChildCursors.length() > 0)
        {
          printH3(outputFileWriter, "Reasons for child cursors:");
          printHTMLList(outputFileWriter, Collections.singleton(reasonsForChildCursors));
        }
      }
      // SQL Monitor
      if(oracleClusterQuery.getInMemorySQLMonitorCapturedExecutions().size() > 0)
        printInMemorySQLMonitorInfoForClusterQuery(oracleClusterQuery, ocis, sqlid, outputFileWriter);

      // The in-memory and on-disk SQL Monitor tables are printed independently, each only when its
      // list of captured executions is non-empty.
      if(oracleClusterQuery.getOnDiskSQLMonitorCapturedExecutions().size() > 0)
        printOnDiskSQLMonitorInfoForClusterQuery(oracleClusterQuery, ocis, sqlid, outputFileWriter);

      {
        if (oracleClusterQuery.isFoundInAWR())
        {
          List<Object[]> data = new ArrayList<Object[]>();

          // Aggregated AWR info
          AWRQueryResourceUsage ru = oracleClusterQuery.getAggregatedAWRResourceUsage();
          // A single aggregated row whose cell order must match
          // AGGREGATED_AWR_RESOURCE_USAGE_FOR_CLUSTER_QUERY_MD. The last cell is the number of
          // instances in which the query was found.
          data.add(new Object[] {ru.getNumExecutions(),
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
                                 ru.getNumOptimizedPhysicalReads(),
                                 ru.getNumOptimizedPhysicalReadsPerExecution(),
                                 ru.getUserIOTimeInSeconds(),
                                 ru.getUserIOTimePerExecutionInMilliseconds(),
                                 ru.getConcurrencyTimeInSeconds(),
                                 ru.getConcurrencyTimePerExecutionInMilliseconds(),
                                 ru.getApplicationTimeInSeconds(),
                                 ru.getApplicationTimePerExecutionInMilliseconds(),
                                 ru.getJavaTimeInSeconds(),
                                 ru.getJavaTimePerExecutionInMilliseconds(),
                                 ru.getPlsqlTimeInSeconds(),
                                 ru.getPlsqlTimePerExecutionInMilliseconds(),
                                 ru.getClusterTimeInSeconds(),
                                 ru.getClusterTimePerExecutionInMilliseconds(),
                                 oracleClusterQuery.getAggregatedDBTime(),
                                 ru.getNumRowsProcessed(),
                                 ru.getNumRowsProcessedPerExecution(),
                                 ru.getNumCellUncompressedBytes(),
                                 ru.getNumCellUncompressedBytesPerExecution(),
                                 ru.getNumIOOffloadReturnBytes(),
                                 ru.getNumIOOffloadReturnBytesPerExecution(),
                                 ru.getNumIOInterconnectBytes(),
                                 ru.getNumIOInterconnectBytesPerExecution(),
                                 oracleClusterQuery.getInstanceQueries().size()
                                 });
          printHTMLTable(ocis, AGGREGATED_AWR_RESOURCE_USAGE_FOR_CLUSTER_QUERY_MD, outputFileWriter, data, awrTableTitle, awrTableTitle, awrTableAnchor);

          // AWR per instance
          data.clear();
          // One row per instance query that was found in AWR. Instance queries missing from AWR
          // are skipped, so this table can have fewer rows than the instance count.
          for (OracleQuery oracleQuery : oracleClusterQuery.getInstanceQueries())
          {
            if (!oracleQuery.isFoundInAWR())
              continue;
            // The difference of these two values fills the plans-outside-interval column. For
            // example, 5 plans in AWR with 2 in the interval gives 3.
            int totalNumberOfPlansFoundInAWR = oracleQuery.getTotalNumberOfPlansFoundInAWR();
            int numQueryPlansInInterval = oracleQuery.getAWRQueryPlansFromInterval().size();
            // Plan hash values are collected in a set, so the distinct-hash column can be smaller
            // than the full row-source plan count printed next to it.
            Set<BigDecimal> planHashValues = new HashSet<BigDecimal>();
            for (VDollarTablesFullRowSourcePlan fullRowSourcePlan : oracleQuery.getFullRowSourcePlans())
              planHashValues.add(fullRowSourcePlan.getPlanHashValue());
            ru = oracleQuery.getAWRAggregatedQueryResourceUsage();
            String flaggedAbbreviations = null;
            Collection<String> sortedFlaggedAbbreviations = oracleQuery.getSortedFlaggedAbbreviations();
            // One flagged abbreviation is shown as it is. Several are shown as the collection's
            // toString, such as "[A, B]", and none leaves the cell null.
            if (sortedFlaggedAbbreviations.size() == 1)
              flaggedAbbreviations = sortedFlaggedAbbreviations.iterator().next();
            else if (sortedFlaggedAbbreviations.size() > 1)
              flaggedAbbreviations = sortedFlaggedAbbreviations.toString();
            // Cell order must match INSTANCE_AWR_RESOURCE_USAGE_FOR_CLUSTER_QUERY_MD. The same
            // OracleQuery object fills cells 1 and 4, and that metadata decides how each is shown.
            data.add(new Object[] {
                                   flaggedAbbreviations,
                                   oracleQuery,
                                   ru.getProfile(),
                                   ru.getOutline(),
                                   oracleQuery,
                                   oracleQuery.getOtherActionNames(),
                                   ru.getNumExecutions(),
                                   ru.getElapsedTimeInSeconds(),
                                   ru.getElapsedTimePerExecutionInMilliseconds(),
                                   oracleQuery.getRawMaxSampledTime().multiply(AWRInfoBuilder.DECIMAL_1000).setScale(0, RoundingMode.HALF_UP),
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
                                   ru.getNumIOInterconnectBytesPerExecution()
                                  });
          }
          printHTMLTable(ocis, INSTANCE_AWR_RESOURCE_USAGE_FOR_CLUSTER_QUERY_MD, outputFileWriter, data, awrInstanceTableTitle, awrInstanceTableTitle,
              awrInstanceTableAnchor);
        }
      }
      printDBTimeForOracleClusterQuery(ocis, oracleClusterQuery, outputFileWriter);
    }
    finally
    {
      outputFileWriter.flush();
      outputFileWriter.close();
    }
  }

  /**
   * Builds the per-type AWR table with one row per cluster query found in AWR. Flags are merged
   * across instances, the largest sampled time is taken, and sampled executions are summed. Rows
   * are then ordered on column 3, elapsed seconds, through ObjectArrayNumberDescendingComparator.
   */
  private static void printAWRResourceUsageForClusterQueries(OracleCommonInstrumentationSupport ocis, String awrTableTitle, String awrTableAnchor, CheckedPrintWriter outputFileWriter,
                                                             Collection<OracleClusterQuery> oracleClusterQueries) throws IOException
  {
    List<Object[]> data = new ArrayList<Object[]>();

    for (OracleClusterQuery oracleClusterQuery : oracleClusterQueries)
    {
      if (!oracleClusterQuery.isFoundInAWR())
        continue;
      String flaggedAbbreviations = null;
      // A TreeSet holds the union of every instance's flagged abbreviations, sorted and without
      // duplicates.
      Set<String> sortedFlaggedAbbreviations = new TreeSet<String>();
      // The maximum starts at zero, so the cell is 0 when no instance reports a larger value.
      BigDecimal maxSampledTimeInMilliseconds = BigDecimal.ZERO;
      int numSampledExecutions = 0;
      for (OracleQuery oracleQuery : oracleClusterQuery.getInstanceQueries())
      {
        sortedFlaggedAbbreviations.addAll(oracleQuery.getSortedFlaggedAbbreviations());
        BigDecimal thisMaxSampledTime = oracleQuery.getRawMaxSampledTime().multiply(AWRInfoBuilder.DECIMAL_1000).setScale(0, RoundingMode.HALF_UP);
        if (thisMaxSampledTime.compareTo(maxSampledTimeInMilliseconds) > 0)
          maxSampledTimeInMilliseconds = thisMaxSampledTime;
        // Sampled executions are summed, not maximized. For example, 4 on one instance and 6 on
        // another give 10.
        numSampledExecutions += oracleQuery.getNumSampledExecutions();
      }
      // The same single, several or none rule as the per-instance table applies to the merged
      // abbreviations.
      if (sortedFlaggedAbbreviations.size() == 1)
        flaggedAbbreviations = sortedFlaggedAbbreviations.iterator().next();
      else if (sortedFlaggedAbbreviations.size() > 1)
        flaggedAbbreviations = sortedFlaggedAbbreviations.toString();

      // Aggregated AWR info
      AWRQueryResourceUsage ru = oracleClusterQuery.getAggregatedAWRResourceUsage();
      // Cell order must match AWR_CLUSTER_RESOURCE_USAGE_MD. Columns 5 and 6 hold the
      // sampled-execution sum and the millisecond maximum computed above.
      data.add(new Object[] {flaggedAbbreviations,
                             oracleClusterQuery.getSQLID(),
                             ru.getNumExecutions(),
                             ru.getElapsedTimeInSeconds(),
                             ru.getElapsedTimePerExecutionInMilliseconds(),
                             numSampledExecutions,
                             maxSampledTimeInMilliseconds,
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
                             oracleClusterQuery.getAggregatedDBTime(),
                             ru.getNumRowsProcessed(),
                             ru.getNumRowsProcessedPerExecution(),
                             ru.getNumCellUncompressedBytes(),
                             ru.getNumCellUncompressedBytesPerExecution(),
                             ru.getNumIOOffloadReturnBytes(),
                             ru.getNumIOOffloadReturnBytesPerExecution(),
                             ru.getNumIOInterconnectBytes(),
                             ru.getNumIOInterconnectBytesPerExecution(),
                             oracleClusterQuery.getInstanceQueries().size(),
                             oracleClusterQuery.getQueryText()
                             });
    }
    Collections.sort(data, new ObjectArrayNumberDescendingComparator(3));
    printHTMLTable(ocis, AWR_CLUSTER_RESOURCE_USAGE_MD, outputFileWriter, data, awrTableTitle, awrTableTitle, awrTableAnchor);
  }

  private static void printDBTimeForOracleClusterQuery(OracleCommonInstrumentationSupport ocis, OracleClusterQuery oracleClusterQuery, CheckedPrintWriter outputFileWriter) throws IOException
  {
    // Estimated ASH Time
    if (oracleClusterQuery.isFoundInASH())
    {
      String tableTitle = "Estimated DB Time for query across cluster";
      DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[] {
                                                           DB_TIME_MD};
      List<Object[]> data = new ArrayList<Object[]>();
      data.add(new Object[] {oracleClusterQuery.getAggregatedDBTime()});
      printHTMLTable(ocis, md, outputFileWriter, data, tableTitle, tableTitle, "estimateddbtimecluster");
      tableTitle = "Estimated DB Time for query on each node in cluster";
      data.clear();
      for (OracleQuery oracleQuery : oracleClusterQuery.getInstanceQueries())
        data.add(new Object[] {oracleQuery, oracleQuery.getDBTime()});
      printHTMLTable(ocis, INSTANCE_DBTIME_MD, outputFileWriter, data, tableTitle, tableTitle, "estimateddbtimenodes");
    }
  }

  /**
   * The directory for all per-query cluster pages, formed from the target directory and the
   * cluster's query directory.
   */
  private static String getFullPathToClusterQueryDirectory(AWRContext context, RACIntervalBasedOracleCluster racCluster)
  {
    return context.getTargetDirectory() + File.separator + racCluster.getQueryDirectory();
  }


  /**
   * Prints one row per in-memory SQL Monitor capture of this query. Rows are ordered on column 8,
   * the refresh count, through ObjectArrayNumberDescendingComparator.
   */
  private static void printInMemorySQLMonitorInfoForClusterQuery( OracleClusterQuery oracleClusterQuery, OracleCommonInstrumentationSupport ocis, String sqlid, CheckedPrintWriter outputFileWriter)
      throws IOException
  {
    List<SQLMonitorInMemoryCapturedExecution> sqlMonitorInMemoryCapturedExecutions = oracleClusterQuery.getInMemorySQLMonitorCapturedExecutions();
    int numCaptured = sqlMonitorInMemoryCapturedExecutions.size();
    // The title is singular for exactly one capture, for example "1 Execution captured by in
    // memory SQL Monitor:". Any other count gets "Executions".
    String executions = numCaptured == 1 ? " Execution " : " Executions ";
    String title = new StringBuilder().append(numCaptured).append(executions).append("captured by in memory SQL Monitor:").toString();
    List<Object[]> data = new ArrayList<Object[]>();

    List<DBMSInstrumentationQueryResultColumnMetadata> mdList = new ArrayList<DBMSInstrumentationQueryResultColumnMetadata>();
    mdList.add(SQLID_INSTANCE_MD);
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

    mdList.add(IN_MEMORY_SQL_MONITOR_REPORT_WITH_SIMPLE_LINK_MD);
    for (SQLMonitorInMemoryCapturedExecution execution : sqlMonitorInMemoryCapturedExecutions)
    {
      // The last cell is a path from the target directory into the capturing instance's queries
      // directory. For instance inst1, SQLID abc and execution ID 5, it is instance_inst1/<queries
      // dir>/query_inmemory_SQLMONITOR_abc5.
      data.add(new Object[] {execution.getOracleQuery(), execution.getSqlExecID(), execution.getAction(), execution.getClientIdentifier(),execution.getStatus(),execution.getSqlExecStart(), execution.getFirstRefreshTime(), execution.getLastRefreshTime(),execution.getRefreshCount(),
                            execution.getElapsedTimeInSeconds(), execution.getCpuTimeInSeconds(), execution.getUserIOWaitTimeInSeconds(), execution.getQueuingTimeInSeconds(), execution.getApplicationWaitTimeInSeconds(), execution.getConcurrencyWaitTimeInSeconds(), execution.getClusterWaitTimeInSeconds(), execution
                                .getPlsqlExecTimeInSeconds(), execution.getJavaExecTimeInSeconds(),
                            execution.getPhysicalReadRequests(), execution.getDiskReads(), execution.getPhysicalReadBytes(), execution.getBufferGets(),
                            execution.getDirectWrites(), execution.getIoInterconnectBytes(),
                            execution.getPhysicalWriteRequests(), execution.getPhysicalWriteBytes(),
                            execution.getFetches(),
                            execution.getSqlPlanHashValue(),
                            execution.getBindsXML(),
                            "instance_" + execution.getOracleQuery().getOracleInstance().getInstanceName() + File.separator + getQueriesDirectory() + File.separator + "query_inmemory_SQLMONITOR_" + sqlid + execution.getSqlExecID()
      });
    }
    Collections.sort(data,new ObjectArrayNumberDescendingComparator(8));

    printHTMLTable(ocis, mdList.toArray(new DBMSInstrumentationQueryResultColumnMetadata[mdList.size()]), outputFileWriter, data, title, title, "executionscapturedbyinmemorysqlmonitor");
  }

  /**
   * Prints one row per on-disk SQL Monitor capture. Rows are ordered on column 6, the duration in
   * seconds, through ObjectArrayNumberDescendingComparator.
   */
  private static void printOnDiskSQLMonitorInfoForClusterQuery(OracleClusterQuery oracleClusterQuery, OracleCommonInstrumentationSupport ocis, String sqlid, CheckedPrintWriter outputFileWriter)
      throws IOException
  {
    List<SQLMonitorOnDiskCapturedExecution> sqlMonitorOnDiskCapturedExecutions = oracleClusterQuery.getOnDiskSQLMonitorCapturedExecutions();
    int numCaptured = sqlMonitorOnDiskCapturedExecutions.size();
    String executions = numCaptured == 1 ? " Execution " : " Executions ";
    String title = new StringBuilder().append(numCaptured).append(executions).append("captured by SQL Monitor (on disk):").toString();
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
    mdList.add(ON_DISK_SQL_MONITOR_REPORT_WITH_SIMPLE_LINK_MD);
    for (SQLMonitorOnDiskCapturedExecution execution : sqlMonitorOnDiskCapturedExecutions)
    {
      // Cell order follows mdList. getKey3 fills the "SQL EXEC START TIME" column, and the last
      // cell uses the query_ondisk_SQLMONITOR_ prefix in place of the in-memory one.
      data.add(new Object[] {execution.getSqlExecID(),
                             execution.getKey3(),
                             execution.getReportID(),
                             execution.getSessionID(),
                             execution.getPeriodStartTime(),
                             execution.getPeriodEndTime(),
                             execution.getDurationInSeconds(),
                             execution.getGenerationTime(),
                             execution.getReportParameters(),
                             "instance_" + execution.getOracleQuery().getOracleInstance().getInstanceName() + File.separator + getQueriesDirectory() + File.separator + "query_ondisk_SQLMONITOR_" + sqlid + execution.getSqlExecID()
      });

    }
    Collections.sort(data, new ObjectArrayNumberDescendingComparator(6));
    printHTMLTable(ocis, mdList.toArray(mdList.toArray(new DBMSInstrumentationQueryResultColumnMetadata[mdList.size()])), outputFileWriter, data, title, title, "executionscapturedbyondisksqlmonitor");
  }

  /**
   * Writes BeanAnalysis.html with one row per cluster table that loaded beans or keys, then
   * registers the page under APPLICATION_ANALYSIS_CATEGORY. The link is registered only after the
   * table has been printed.
   */
  protected static void printBeanAnalysis(OracleCommonInstrumentationSupport ocis, AWRContext context, RACIntervalBasedOracleCluster racCluster) throws IOException
  {
    CheckedPrintWriter outputFileWriter = null;
    try
    {
      outputFileWriter = new CheckedPrintWriter(new BufferedWriter(FileUtil.getFileWriter(context.getTargetDirectory() + File.separator + racCluster.getSummaryInfoDirectory() + "/BeanAnalysis.html")));
      printHTMLHeader(outputFileWriter, "Bean Analysis");
      List<Object[]> data = new ArrayList<Object[]>();
      for (OracleClusterTable oracleClusterTable : racCluster.getAllOracleClusterTables())
      {
        // A table is skipped only when both its beans loaded and its total keys loaded are zero. A
        // table with a non-zero value for either one still gets a row.
        if (BigDecimalUtil.isZero(oracleClusterTable.getNumberOfBeansLoaded()) && BigDecimalUtil.isZero(oracleClusterTable.getTotalNumberOfKeysLoadedDirectlyOrThroughArrays()))
          continue;
        data.add(new Object[]{oracleClusterTable.getName(),
                              oracleClusterTable.getNumberOfBeansLoaded(),
                              oracleClusterTable.getTotalNumberOfKeysLoadedDirectlyOrThroughArrays(),
                              oracleClusterTable.getNumberOfKeysLoadedDirectly(),
                              oracleClusterTable.getNumberOfArrayKeysLoaded(),
                              oracleClusterTable.getNumberOfArrayMPKeysLoaded(),
                              oracleClusterTable.getNumberOfViewBeanKeysLoaded(),
                              oracleClusterTable.getNumberOfRowsInserted(),
                              oracleClusterTable.getNumberOfRowsUpdated(),
                              oracleClusterTable.getNumberOfRowsDeleted()
        });
      }
      DBMSInstrumentationQueryResultColumnMetadata numBeansLoadedMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Num Beans Loaded").create();
      DBMSInstrumentationQueryResultColumnMetadata numTotalKeysLoadedMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Total Num Keys Loaded").withHint("Keys loaded directly or through arrays").create();
      DBMSInstrumentationQueryResultColumnMetadata numKeysLoadedDirectlyMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Total Num Keys Loaded Directly").withHint("Keys loaded directly").create();
      DBMSInstrumentationQueryResultColumnMetadata numArrayKeysLoadedMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Num Array Keys Loaded").withHint("Keys loaded through arrays").create();
      DBMSInstrumentationQueryResultColumnMetadata numArrayMPKeysLoadedMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Num Array MP Keys Loaded").withHint("Keys loaded through array MPs").create();
      DBMSInstrumentationQueryResultColumnMetadata numViewBeanKeysLoadedMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Num View Bean Keys Loaded").withHint("Keys loaded through View Beans").create();
      DBMSInstrumentationQueryResultColumnMetadata numRowsInsertedMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Num Rows Inserted").create();
      DBMSInstrumentationQueryResultColumnMetadata numRowsUpdatedMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Num Rows Updated").create();
      DBMSInstrumentationQueryResultColumnMetadata numRowsDeletedMD = DBMSInstrumentationQueryResultColumnMetadata.integer("Num Rows Deleted").create();
      DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[]{TABLE_NAME_MD, numBeansLoadedMD, numTotalKeysLoadedMD, numKeysLoadedDirectlyMD, numArrayKeysLoadedMD, numArrayMPKeysLoadedMD, numViewBeanKeysLoadedMD, numRowsInsertedMD, numRowsUpdatedMD, numRowsDeletedMD};
      printHTMLTable(ocis, md, outputFileWriter, data, "Bean Analysis", "Bean Analysis", "beananalysisbytable");
      // Unlike the other pages, the link is registered as a NameValuePair with no comment list.
      NameValuePair<String, String> tuple = new NameValuePair<String, String>("Bean Analysis", racCluster.getSummaryInfoDirectory() + "/BeanAnalysis.html");
      racCluster.addLinkToPage(InstrumentationCategory.APPLICATION_ANALYSIS_CATEGORY, tuple);
    }
    catch (IOException ioe)
    {
      throw new RuntimeException("Unable to create " + "BeanAnalysis" + ".html for bean analysis", ioe);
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
}
