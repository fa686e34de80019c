package com.elnovio.pl.system.database.awr;
import com.elnovio.pl.system.NameValueCommentsTuple;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationQueryResultColumnMetadata;
import com.elnovio.pl.system.database.dbmsinstrumentation.InstrumentationCategory;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleCommonInstrumentationSupport;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHWaitClass;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHWaitEvent;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedASHEventByActionAndTime;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedASHEventByEventSQLIDAndTime;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedASHEventByEventWaitClassAndTime;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedASHEventBySQLIDActionEventAndTime;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedASHEventBySQLIDAndTime;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedASHEventByWaitClassAndTime;
import com.elnovio.pl.system.database.oracleinstrumentation.GraphElement;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleAction;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleModule;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.web.util.report.HTMLContentPrinter;
import com.elnovio.pl.web.util.report.HTMLPagePrinter;
import com.elnovio.pl.web.util.report.ImagePrinter;
import com.elnovio.util.FileUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TPath;
import net.sf.cotta.physical.PhysicalFileSystem;

/**
 * Builds the HTML pages and PNG graphs that summarise ASH wait events for one Oracle instance.
 */
public class AWRInfoPrinter extends AWRInfoPrinterBase {

  // Orders Object[] rows by the BigDecimal at bdIndex, largest first.
  private static class ObjectArrayBigDecimalDescendingComparator implements Comparator {
    private int bdIndex;

    private ObjectArrayBigDecimalDescendingComparator(final int bdIndex) {
      this.bdIndex = bdIndex;
    }

    @Override
    public int compare(final Object o1, final Object o2) {
      final Object[] left = (Object[]) o1;
      final Object[] right = (Object[]) o2;
      final BigDecimal leftValue = (BigDecimal) left[bdIndex];
      final BigDecimal rightValue = (BigDecimal) right[bdIndex];
      // Arguments are swapped to sort largest first. BigDecimal.compareTo ignores scale, so 2.0
      // and 2.00 count as equal and keep their input order under the stable sort.
      return rightValue.compareTo(leftValue);
    }
  }

  /**
   * Writes index.html with eight anchored tables into the instance's ASH report directory, plus
   * four graph pages (queries, actions, wait classes, events). Then registers links to all five
   * pages on the instance. The SQLID/action/event/time aggregation must not be empty, or the
   * method fails at allTimestamps.first() before any file is opened.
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

    // Order here is the order of the links at the top of index.html. Each anchor must equal the
    // anchor later passed to printHTMLTable, or its link lands nowhere.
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

    // The sorted, de-duplicated sample times from this one aggregation form the shared x-axis and
    // date range for every graph below, so all graphs line up in time.
    final TreeSet<Date> allTimestamps = new TreeSet<Date>();
    for (final AggregatedASHEventBySQLIDActionEventAndTime aggregate : oracleInstance.getAshEventsAggregatedBySQLIDActionEventAndTime()) {
      allTimestamps.add(aggregate.getSampleTime());
    }
    // TreeSet.first() and last() throw NoSuchElementException on an empty set.
    final Date minDate = allTimestamps.first();
    final Date maxDate = allTimestamps.last();
    // Passed to every graph, which receives it alongside the active-instance counts.
    final int numCPUs = oracleInstance.getCPUCount();

    try {
      // Both the index page and the PNG files use the full path. Only the links registered at the
      // end use the path within the instance.
      htmlFileWriter = new PrintWriter(new BufferedWriter(FileUtil.getFileWriter(getFullPathToASHReportDirectory(context, oracleInstance) + "/index.html")));

      printHTMLHeader(htmlFileWriter, pageTitle);

      printH3(htmlFileWriter, pageTitle);

      printLinksToAnchors(htmlFileWriter, anchorPairs);

      List<Object[]> data = new ArrayList<Object[]>();
      // Total DB time per wait event is the sum over every query that saw the event. An event with
      // no queries gets a zero row rather than being dropped.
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
      // Metadata order must match the Object[] layout above: name, wait class, time.
      DBMSInstrumentationQueryResultColumnMetadata[] md = new DBMSInstrumentationQueryResultColumnMetadata[3];
      md[0] = WAIT_EVENT_MD;
      md[1] = WAIT_CLASS_MD;
      md[2] = TOTAL_WAIT_EVENT_TIME_FROM_ASH_MD;
      // Column 2 is the summed wait event time.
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
      // Two-column layout here, so the sort key moves to index 1.
      md = new DBMSInstrumentationQueryResultColumnMetadata[2];
      md[0] = WAIT_CLASS_MD;
      md[1] = TOTAL_WAIT_EVENT_TIME_FROM_ASH_MD;
      // Column 1 is the summed wait class time.
      Collections.sort(data, new ObjectArrayBigDecimalDescendingComparator(1));
      printHTMLTable(ocis, md, htmlFileWriter, data, waitClassTimeAggregatedAcrossAllDimensionsTitle, waitClassTimeAggregatedAcrossAllDimensionsTitle, waitClassTimeAggregatedAcrossAllDimensionsAnchor);

      data = new ArrayList<Object[]>();
      final Map<OracleQuery, Map<Date, BigDecimal>> foundQueries = new HashMap<OracleQuery, Map<Date, BigDecimal>>();
      Map<Date, BigDecimal> timestampsToValues;
      // TreeMap keeps each series in time order. It is reassigned before each section, so every
      // "all" graph sums only its own dimension.
      Map<Date, BigDecimal> timestampsToSums = new TreeMap<Date, BigDecimal>();
      for (final AggregatedASHEventBySQLIDAndTime aggregate : oracleInstance.getAshEventsAggregatedBySQLIDAndTime()) {
        final OracleQuery oracleQuery = aggregate.getOracleQuery();
        // Rows with no resolved query still appear in the table but are left out of the per-query
        // series and the all-queries total.
        if (oracleQuery != null) {
          timestampsToValues = foundQueries.get(oracleQuery);
          if (timestampsToValues == null) {
            timestampsToValues = new TreeMap<Date, BigDecimal>();
            foundQueries.put(oracleQuery, timestampsToValues);
          }
          // A second row for the same query and sample time replaces the first in the per-query
          // series, while the total below adds both.
          timestampsToValues.put(aggregate.getSampleTime(), aggregate.getCount());
          // Running per-timestamp total across all queries. For example, counts 3 and 5 at one
          // sample time give 8.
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

      // Graph pages are written to the same directory as the PNGs, so ImagePrinter can use bare
      // file names relative to the page.
      TDirectory destination = new TDirectory(new PhysicalFileSystem(), TPath.parse(getFullPathToASHReportDirectory(context, oracleInstance)));
      HTMLPagePrinter graphsPage = new HTMLPagePrinter(allQueryGraphsPageTitle, allQueryGraphsFileName, destination);

      String fileName = getFullPathToASHReportDirectory(context, oracleInstance) + "/" + "allQueries" + ".png";
      String graphTitle = "Active instances of queries from module " + oracleInstance.getOurModule().getName();
      AWRInfoGrapher.createActiveIntancesGraph(fileName, "All queries", timestampsToSums,
              graphTitle, minDate, maxDate, allTimestamps, numCPUs);

      // This name must match the file written above minus the directory, or the page shows a
      // broken image.
      graphsPage.addChild(new ImagePrinter("allQueries.png", "All queries"));
      graphsPage.addChild(new HTMLContentPrinter("").withBreak());

      // HashMap key order is unspecified, so the list is sorted by total DB time, largest first,
      // to put the heaviest queries at the top and decide which get graphed.
      final List<OracleQuery> queriesToGraph = new ArrayList<OracleQuery>(foundQueries.keySet());
      Collections.sort(queriesToGraph, new Comparator() {
        @Override
        public int compare(final Object o1, final Object o2) {
          final OracleQuery query1 = (OracleQuery) o1;
          final OracleQuery query2 = (OracleQuery) o2;
          return query2.getDBTime().compareTo(query1.getDBTime());
        }
      });
      // The break follows the graph for index i, so indices 0 through numQueriesToGraph are drawn.
      // With numQueriesToGraph = 5, six query graphs follow the all-queries graph. With 0 or a
      // negative value, exactly one is drawn.
      for (int i = 0; i < queriesToGraph.size(); i++) {
        final OracleQuery oracleQuery = queriesToGraph.get(i);

        // Query file names use the SQLID as is. Actions, wait classes and events go through
        // getSafeNameForFile.
        fileName = getFullPathToASHReportDirectory(context, oracleInstance) + "/query" + oracleQuery.getSQLID() + ".png";
        graphTitle = "Active instances of query " + oracleQuery.getSQLID();
        final String elementTitle = "Query " + oracleQuery.getSQLID();
        AWRInfoGrapher.createActiveIntancesGraph(fileName, elementTitle, foundQueries.get(oracleQuery),
                graphTitle, minDate, maxDate, allTimestamps, numCPUs);

        graphsPage.addChild(new ImagePrinter("query" + oracleQuery.getSQLID() + ".png", elementTitle));
        graphsPage.addChild(new HTMLContentPrinter("").withBreak());

        if (i >= numQueriesToGraph) {
          break;
        }
      }
      // Nothing is written for a graph page until print(), after all of its children are added.
      graphsPage.print();

      data = new ArrayList<Object[]>();
      timestampsToSums = new TreeMap<Date, BigDecimal>();
      final Map<OracleAction, Map<Date, BigDecimal>> foundActions = new HashMap<OracleAction, Map<Date, BigDecimal>>();
      for (final AggregatedASHEventByActionAndTime aggregate : oracleInstance.getAllAshEventsAggregatedByActionAndTime()) {
        final OracleAction oracleAction = aggregate.getAction();
        // As with queries, rows without an action are kept in the table but left out of the graphs
        // and totals.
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
      // Captured in a final local so the anonymous comparator can use it. Actions are ranked by DB
      // time within this module only.
      final OracleModule ourModule = oracleInstance.getOurModule();
      Collections.sort(actionsToGraph, new Comparator() {
        @Override
        public int compare(final Object o1, final Object o2) {
          final OracleAction action1 = (OracleAction) o1;
          final OracleAction action2 = (OracleAction) o2;
          return action2.getDBTimeForModule(ourModule).compareTo(action1.getDBTimeForModule(ourModule));
        }
      });
      // Unlike queries, every action found gets a graph, with no cap.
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
      // This loop has no null check, so every row feeds the per-class series and the total.
      for (final AggregatedASHEventByWaitClassAndTime aggregate : oracleInstance.getAshEventsAggregatedByWaitClassAndTime()) {
        final ASHWaitClass waitClass = aggregate.getWaitClass();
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

      // One series per wait class for the stacked graph. The series follow HashMap key order, not
      // the DB time ranking used further down.
      List<GraphElement> graphElements = new ArrayList<GraphElement>();
      for (final ASHWaitClass waitClass : foundWaitClasses.keySet()) {
        final Map<Date, BigDecimal> tsToSums = foundWaitClasses.get(waitClass);
        final GraphElement graphElement = new GraphElement(waitClass.getName(), tsToSums);
        graphElements.add(graphElement);
      }

      fileName = getFullPathToASHReportDirectory(context, oracleInstance) + "/" + "allStackedWaitClasses" + ".png";
      graphTitle = "Stacked active instances of wait classes from module " + oracleInstance.getOurModule().getName();
      // This graph API takes the range as epoch milliseconds and the sample times as an array.
      AWRInfoGrapher.plotUsageGraphToFile(minDate.getTime(), maxDate.getTime(), allTimestamps.toArray(new Date[0]),
              graphElements, fileName, graphTitle, numCPUs);
      graphsPage.addChild(new ImagePrinter("allStackedWaitClasses.png", "Stacked active instances of wait classes from module " + oracleInstance.getOurModule().getName()));
      graphsPage.addChild(new HTMLContentPrinter("").withBreak());

      // Ranked by the wait class's own DB time, largest first, for the order on the graph page.
      List<ASHWaitClass> waitClassesToGraph = new ArrayList<ASHWaitClass>(foundWaitClasses.keySet());
      Collections.sort(waitClassesToGraph, new Comparator() {
        @Override
        public int compare(final Object o1, final Object o2) {
          final ASHWaitClass waitClass1 = (ASHWaitClass) o1;
          final ASHWaitClass waitClass2 = (ASHWaitClass) o2;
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
      // Rows with a null event are left out of the series and totals.
      for (final AggregatedASHEventByEventWaitClassAndTime aggregate : oracleInstance.getAshEventsAggregatedByEventWaitClassAndTime()) {
        final ASHWaitEvent event = aggregate.getEvent();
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
                event.getName(),
                event.getWaitClass().getName(),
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

      // Ranked by each event's own DB time, largest first.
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

      // One empty list is shared by all five link tuples, so adding to it would change every
      // link's comments.
      final List<String> comments = new ArrayList<String>();
      // Link paths are relative within the instance, while the files were written under the full
      // report path. Both must name the same directory.
      NameValueCommentsTuple tuple = new NameValueCommentsTuple(
          pageTitle,
          oracleInstance.getAshReportDirectoryWithinSameInstance() + "/index.html",
          comments
      );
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
      // Wraps IOException as unchecked, so callers see a RuntimeException from this body rather
      // than the declared IOException.
      throw new RuntimeException("Unable to create index.html for wait event summary", ioe);
    } finally {
      // Null only if opening index.html failed. Otherwise the page is flushed and closed even when
      // a later step throws, leaving a partial index.html.
      if (htmlFileWriter != null) {
        htmlFileWriter.flush();
        htmlFileWriter.close();
      }
    }
  }
}
