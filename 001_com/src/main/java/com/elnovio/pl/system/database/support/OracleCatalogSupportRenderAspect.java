/*
 * Builds a zipped set of HTML pages that describe Oracle performance over a time window.
 * getInstrumentationPagesCore hands an in-memory directory to createPagesFromTimes, which reads
 * GV$INSTANCE, builds a cluster model, loads V$SQL and ASH data for the first instance and
 * assembles an index page. The index lists all queries, force matching groups of two or more
 * queries, and one page per wait class of event histograms. Each query also gets its own detail
 * page with resource usage, row source plans and ASH aggregations, plus raw ASH sample pages with
 * CSV exports when samples exist. Pages and CSV files are created against the same directory that
 * is then zipped.
 */
package com.elnovio.pl.system.database.support;

import com.elnovio.commons.util.StaticInt;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSCounters;
import com.elnovio.pl.system.database.oracleinstrumentation.ForceMatchingSignatureQueryGroup;
import com.elnovio.pl.system.database.oracleinstrumentation.FullASHWaitEvent;
import com.elnovio.pl.system.database.oracleinstrumentation.NonRACTimeBasedOracleClusterImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleDBMSCounters;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleEventHistogram;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleEventHistogramElement;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.RACTimeBasedOracleClusterImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLIDASHIOObjectNameNumBlocksWaitEvent;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLIDASHIOObjectNameWaitEvent;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLIDASHWaitEvent;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLIDVDollarResourceUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.TimeBasedOracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.TimeBasedOracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.TimeBasedOracleInstanceImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.VDollarTablesFullRowSource;
import com.elnovio.pl.system.database.oracleinstrumentation.VDollarTablesFullRowSourcePlan;
import com.elnovio.pl.web.util.DirectoryPopulator;
import com.elnovio.pl.web.util.ZipFileDownloadAction;
import com.elnovio.pl.web.util.report.CellPrinter;
import com.elnovio.pl.web.util.report.HTMLContentPrinter;
import com.elnovio.pl.web.util.report.HTMLPagePrinter;
import com.elnovio.pl.web.util.report.LinkPrinter;
import com.elnovio.pl.web.util.report.TablePrinter;

import gw.datatype.JdbcType;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sf.cotta.TDirectory;
import net.sf.cotta.TIoException;
import net.sf.cotta.memory.InMemoryFileSystem;

/**
 * Has no fields; each call works only on its arguments and on the directory it builds.
 */
public class OracleCatalogSupportRenderAspect {

  /**
   * Returns the bytes from getZipBytes, named DatabaseInfo and backed by a cotta
   * InMemoryFileSystem, so the pages are built in memory rather than on disk before zipping.
   */
  public byte[] getInstrumentationPagesCore(final Date beginTime, final Date endTime, final DBMSCounters initialDBMSCounters)
  {
    ZipFileDownloadAction action = new ZipFileDownloadAction("DatabaseInfo", new InMemoryFileSystem());

    // The populator is a callback: it receives the base directory from the action and writes the
    // whole page set into it through createPagesFromTimes.
    byte[] zip  = action.getZipBytes(new DirectoryPopulator() {
      public void populate( TDirectory baseDirectory )
              throws IOException
      {
        createPagesFromTimes(baseDirectory, beginTime, endTime, initialDBMSCounters);
      }
    });
    return zip;
  }

  /**
   * Produces one row per V$ resource usage entry of each query, not one per query. A query with no
   * usage entries gets no row, and one with several gets several rows that repeat its SQLID, DB
   * time and text. The SQLID and its detail page from queriesToPagePrinters go in as the first two
   * arguments; a query missing from the map passes a null page.
   */
  private TablePrinter createTableForQueryGroup(String title, Collection<OracleQuery> oracleQueries, Map<OracleQuery, HTMLPagePrinter> queriesToPagePrinters) {
    TablePrinter queryTable = new TablePrinter(title);
    queryTable.addColumn("SQLID", "DBTime", "Num Executions", "Buffer Gets", "Disk Reads", "Direct Writes", "Rows Processed", "CPU Time (seconds)", "Elapsed Time (seconds)", "Concurrency Wait Time (seconds)", "Cluster Wait Time (seconds)", "User I/O Wait Time (seconds)", "Java Exec Time (seconds)", "PL/SQL Exec Time (seconds)", "Optimizer Cost", "Outline Category", "Outline SID", "SQL Profile" , "Last Active Time", "Query");

    for (OracleQuery query : oracleQueries) {
      String id = query.getSQLID();
      List<SQLIDVDollarResourceUsage> resourceUsages = query.getSQLIDVDollarResourceUsages();

      for (SQLIDVDollarResourceUsage resourceUsage : resourceUsages) {
        HTMLPagePrinter page = queriesToPagePrinters.get(query);

        // These null checks let a null entry in the usage list still produce a row: numeric
        // columns fall back to zero, and outline, profile and last active time fall back to null.
        BigDecimal numExecutions = resourceUsage != null ? resourceUsage.getNumQueryExecutions() : BigDecimal.ZERO;
        BigDecimal bufferGets = resourceUsage != null ? resourceUsage.getBufferGets() : BigDecimal.ZERO;
        BigDecimal diskReads = resourceUsage != null ? resourceUsage.getDiskReads() : BigDecimal.ZERO;
        BigDecimal directWrites = resourceUsage != null ? resourceUsage.getDirectWrites() : BigDecimal.ZERO;
        BigDecimal rowsProcessed = resourceUsage != null ? resourceUsage.getRowsProcessed() : BigDecimal.ZERO;
        BigDecimal cpuTime = resourceUsage != null ? resourceUsage.getCpuTime() : BigDecimal.ZERO;
        BigDecimal elapsedTime = resourceUsage != null ? resourceUsage.getElapsedTime() : BigDecimal.ZERO;
        BigDecimal concurrencyWaitTime = resourceUsage != null ? resourceUsage.getConcurrencyWaitTime() : BigDecimal.ZERO;
        BigDecimal clusterWaitTime = resourceUsage != null ? resourceUsage.getClusterWaitTime() : BigDecimal.ZERO;
        BigDecimal userIOWaitTIme = resourceUsage != null ? resourceUsage.getUserIOWaitTime() : BigDecimal.ZERO;
        BigDecimal javaExecTime = resourceUsage != null ? resourceUsage.getJavaExecTime() : BigDecimal.ZERO;
        BigDecimal plsqlExecTime = resourceUsage != null ? resourceUsage.getPlsqlExecTime() : BigDecimal.ZERO;
        BigDecimal optimizerCost = resourceUsage != null ? resourceUsage.getOptimizerCost() : BigDecimal.ZERO;
        String outlineCategory = resourceUsage != null ? resourceUsage.getOutlineCategory() : null;
        BigDecimal outlineSID = resourceUsage != null ? resourceUsage.getOutlineSID() : null;
        String sqlProfile = resourceUsage != null ? resourceUsage.getSqlProfile() : null;
        Date lastActiveTime = resourceUsage != null ? resourceUsage.getLastActiveTime() : null;

        // The query text goes in a pre tag at width 200 so its line breaks and spacing are kept.
        queryTable.addCells(id, page, query.getDBTime(), numExecutions, bufferGets, diskReads, directWrites, rowsProcessed, cpuTime, elapsedTime, concurrencyWaitTime, clusterWaitTime, userIOWaitTIme, javaExecTime, plsqlExecTime, optimizerCost, outlineCategory, outlineSID, sqlProfile, new CellPrinter(lastActiveTime) ,
                new CellPrinter(query.getQueryText()).withWidth(200).withTag("pre")
        );
      }
    }
    return queryTable;
  }

  /**
   * Every detail page is created before any table is built, so createTableForQueryGroup can find
   * the page to pair with each SQLID. Keys rely on OracleQuery equality; if two queries are equal,
   * only the later page is kept.
   */
  private Map<OracleQuery, HTMLPagePrinter> createIndividualQueryPages(TDirectory directory, Date beginTime, Date endTime, Collection<OracleQuery> oracleQueries) throws TIoException {
    Map<OracleQuery, HTMLPagePrinter> queriesToPagePrinters = new HashMap<OracleQuery, HTMLPagePrinter>();
    for (OracleQuery query : oracleQueries) {
      HTMLPagePrinter page = getQueryPage(directory, query, beginTime, endTime);
      queriesToPagePrinters.put(query, page);
    }
    return queriesToPagePrinters;
  }

  private void createPagesFromTimes(TDirectory directory, Date beginTime, Date endTime, DBMSCounters initialDBMSCounters)
      throws TIoException
  {
    TimeBasedOracleCluster oracleCluster = null;
    TimeBasedOracleInstance instance = null;

    //Read the instance rows from GV$INSTANCE and build an instance object for each
    StringBuilder sb = new StringBuilder();
    // The 17 selected columns match the 17 JdbcType entries below one for one, and the row[] casts
    // in the loop depend on the same order, so adding or moving a column means changing all three
    // together.
    sb.append("SELECT inst_id, instance_number, instance_name, host_name, version, startup_time, ")
        .append("status, parallel, thread#, archiver, log_switch_wait, logins, shutdown_pending, database_status, ")
        .append("instance_role, active_state, blocked ")
        .append("FROM gv$instance");

    JdbcType[] classes = {JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.TIMESTAMP, JdbcType.VARCHAR,
                          JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR,
                          JdbcType.VARCHAR, JdbcType.VARCHAR};

    List<Object[]> results = DatabaseDependencies.getDatabase().read(classes, sb.toString());
    // More than one GV$INSTANCE row means several instances, so the RAC cluster type is chosen;
    // one row, or none, gives the non-RAC type.
    if (results.size() > 1) {
      oracleCluster = new RACTimeBasedOracleClusterImpl(beginTime, endTime);
    }
    else {
      oracleCluster = new NonRACTimeBasedOracleClusterImpl(beginTime, endTime);
    }

    for (Object[] row : results) {
      Integer instanceId = (Integer) row[0];
      // The asserts run only with assertions enabled; without them a null id or number still fails
      // at the intValue calls below with a NullPointerException, while a null parallel value
      // passes through.
      assert instanceId != null;
      Integer instanceNumber = (Integer) row[1];
      assert instanceNumber != null;
      String instanceName = (String) row[2];
      String hostName = (String) row[3];
      String version = (String) row[4];
      Date startupTime = (Date) row[5];
      String status = (String) row[6];
      String parallel = (String) row[7];
      assert parallel != null;
      Integer threadNumber = (Integer) row[8];
      String archiver = (String) row[9];
      String logSwitchWait = (String) row[10];
      String logins = (String) row[11];
      String shutdownPending = (String) row[12];
      String databaseStatus = (String) row[13];
      String instanceRole = (String) row[14];
      String activeState = (String) row[15];
      String blocked = (String) row[16];

      instance = new TimeBasedOracleInstanceImpl(instanceId.intValue(), instanceNumber.intValue(), instanceName,
          hostName, version, startupTime, status, parallel, threadNumber, archiver,
          logSwitchWait, logins, shutdownPending, databaseStatus, instanceRole, activeState,
          blocked, beginTime, endTime);
      oracleCluster.addOracleInstance(instance);
    }

    // Looks up instance number 1 through the cluster and replaces whatever the loop last assigned
    // to instance.
    instance = oracleCluster.getOracleInstance(1).asTimeBasedInstance();  //Only the first instance is reported, even on RAC.

    // V$SQL objects are built on the cluster first, then ASH objects on the instance, seeded with
    // the initial counters. The query list is read only after both, and the detail pages come from
    // it before the index tables that link to them.
    oracleCluster.buildObjectsFromV$SQL();
    instance.buildObjectsFromASH(initialDBMSCounters);
    Collection<OracleQuery> oracleQueries = instance.getQueries();
    Map<OracleQuery, HTMLPagePrinter> queriesToPagePrinters = createIndividualQueryPages(directory, beginTime, endTime, oracleQueries);

    String title = "Oracle Instrumentation Page";
    HTMLPagePrinter mainPage = new HTMLPagePrinter(title, "index.html", directory);
    // Both bounds are rendered with Date.toString, so they appear in the JVM's default time zone.
    String timeRange = " (Begin interval: " + beginTime.toString() + ", End interval: " + endTime.toString() + ")";
    mainPage.addChild(new HTMLContentPrinter(title + timeRange).withTag("H1"));


    TablePrinter queryTable = createTableForQueryGroup("All Queries", oracleQueries, queriesToPagePrinters);
    mainPage.addChild(queryTable);

    Collection<ForceMatchingSignatureQueryGroup> groups = instance.getForceMatchingSignatureQueryGroups();
    for (ForceMatchingSignatureQueryGroup group : groups) {
      // Single-query groups are skipped because that query already appears in the All Queries
      // table.
      if (group.size() == 1)
        continue;

      TablePrinter groupTable = createTableForQueryGroup("Queries with force matching signature " + group.getForceMatchingSignature(), group.getQueries(), queriesToPagePrinters);
      mainPage.addChild(groupTable);
    }

    // The cast throws ClassCastException if the instance returns another DBMSCounters type. A null
    // result means no difference is available, and then no histogram pages are made.
    OracleDBMSCounters diffDBMSCounters = (OracleDBMSCounters)instance.getDiffDBMSCounters();
    if ( diffDBMSCounters != null ) {
      // Histograms are grouped by wait class and then by event name, both in TreeMaps, so pages
      // and tables come out in alphabetical order. A second histogram with the same class and
      // event name replaces the first.
      Map<String, Map<String, OracleEventHistogram>> waitClassMaps = new TreeMap<String, Map<String, OracleEventHistogram>>();
      for ( OracleEventHistogram eventHistogram : diffDBMSCounters.getEventHistograms() ) {
        String eventName = eventHistogram.getEventName();
        String waitClass = eventHistogram.getWaitClass();
        Map<String, OracleEventHistogram> waitClassMap = waitClassMaps.get(waitClass);
        if ( waitClassMap == null ) {
          waitClassMap = new TreeMap<String, OracleEventHistogram>();
          waitClassMaps.put( waitClass, waitClassMap );
        }
        waitClassMap.put(eventName, eventHistogram);
      }


      for ( String waitClass : waitClassMaps.keySet() ) {
        title = "Event histograms for wait class " + waitClass;
        // For example, wait class "User I/O" becomes the file User_I_O.html.
        String fileName = waitClassToFileName(waitClass);
        // Each wait class page is attached to the index page and holds one table per event name in
        // that class.
        HTMLPagePrinter waitClassPage = new HTMLPagePrinter(title, fileName, directory);
        mainPage.addChild(waitClassPage);

        Map<String, OracleEventHistogram> waitClassMap = waitClassMaps.get(waitClass);
        for ( String eventName : waitClassMap.keySet() ) {
          OracleEventHistogram eventHistogram = waitClassMap.get( eventName );
          queryTable = new TablePrinter("Event Histogram for " + eventName);
          // rowNumber restarts at 1 for each histogram and is passed ahead of the two values, one
          // argument more than the two named columns.
          int rowNumber = 1;
          queryTable.addColumn("Wait Time Milli", "Wait Count");
          for ( OracleEventHistogramElement element : eventHistogram.getElements() ) {
            queryTable.addCells(Integer.toString(rowNumber++),  element.getWaitTimeMillis(), element.getWaitCount());
          }
          waitClassPage.addChild(queryTable);
        }
      }
    }    

    // Only the index page is printed explicitly here, after all its children have been attached.
    mainPage.print();
  }

  /**
   * Only spaces and slashes are replaced; every other character of the wait class name is kept
   * unchanged.
   */
  private String waitClassToFileName(String waitClass) {
    return waitClass.replace(' ', '_').replace('/', '_') + ".html";
  }

  /**
   * Builds the page named after the SQLID, with an Up link to index.html, the interval header, the
   * pretty-printed query text and then a fixed sequence of tables.
   */
  private HTMLPagePrinter getQueryPage(TDirectory directory, OracleQuery query, Date beginTime, Date endTime) throws TIoException {
    HTMLPagePrinter queryPage = new HTMLPagePrinter("Query Details", query.getSQLID() + ".html", directory);
    queryPage.addChild(new LinkPrinter("index.html", "Up"));
    String timeRange = " (Begin interval: " + beginTime.toString() + ", End interval: " + endTime.toString() + ")";
    queryPage.addChild(new HTMLContentPrinter("SQLID: " + query.getSQLID() + timeRange).withTag("H2"));
    HTMLContentPrinter content = new HTMLContentPrinter(query.getPrettyPrintedQueryText(true));
    queryPage.addChild(content);

    TablePrinter table = null;
    List<SQLIDVDollarResourceUsage> resourceUsages = query.getSQLIDVDollarResourceUsages();
    // Adds one single-row table per V$ usage entry, so a query with several entries gets several
    // tables.
    for (SQLIDVDollarResourceUsage resourceUsage : resourceUsages) {
      table = createVDollarResourceUsageTable(resourceUsage);
      queryPage.addChild(table);
    }

    Collection<VDollarTablesFullRowSourcePlan> fullRowSourcePlans = query.getFullRowSourcePlans();
    for (VDollarTablesFullRowSourcePlan fullRSP : fullRowSourcePlans) {
      Collection<VDollarTablesFullRowSource> orderedRowSources = fullRSP.getOrderedRowSources();
      // Plans without row sources are skipped, so no empty plan table appears.
      if (orderedRowSources.size() == 0)
        continue;

      table = createFullRowSourcePlanTable(fullRSP.getChildNumber(), orderedRowSources);
      queryPage.addChild(table);
    }

    // The four ASH tables are added even when their event lists are empty.
    table = createASHWaitEventTable(query);
    queryPage.addChild(table);

    table = createASHIOObjectNameNumBlocksWaitEventTable(query);
    queryPage.addChild(table);

    table = createASHIOObjectNameWaitEventTable(query);
    queryPage.addChild(table);

    table = createASHIOObjectNameTable(query);
    queryPage.addChild(table);

    // The raw ASH pages are made only when samples exist, since they write extra HTML and CSV
    // files for this query.
    if (query.getFullASHWaitEvents().size() > 0) {
      addFullASHWaitEventTables(directory, queryPage, query);
    }

    return queryPage;
  }

  /**
   * Writes a page with every raw ASH sample of the query, then one page per distinct event and
   * object name pair. Each table is also exported as CSV into the same directory, and each page is
   * attached as a child of the query page.
   */
  private void addFullASHWaitEventTables(TDirectory directory, HTMLPagePrinter queryPage, OracleQuery query)
    throws TIoException
  {
    // Samples are grouped by EventObjectNamePair, whose equals and hashCode compare the event and
    // object name, so each distinct pair collects its samples in arrival order.
    Map<EventObjectNamePair, List<FullASHWaitEvent>> waitEventsByPairs = new HashMap<EventObjectNamePair, List<FullASHWaitEvent>>();

    HTMLPagePrinter waitClassPage = new HTMLPagePrinter("Full ASH Wait Events", query.getSQLID() + "FullASHWaitEvents.html", directory);
    queryPage.addChild(waitClassPage);
    TablePrinter table = new TablePrinter("All ASH Wait Events For Query");
    table.addColumn( "Event", "Session State", "Wait Class", "P1 Text", "P1", "P2 Text", "P2", "P3 Text", "P3", "Object Name", "Current Object #", "Current File #", "Current Block #",
                                "Wait Time", "Time Waited", "In Memory ASH Event", "Sample Time");
    List<FullASHWaitEvent> waitEvents = query.getFullASHWaitEvents();
    int ctr = 0;
    for ( FullASHWaitEvent waitEvent : waitEvents ) {
      // The full table formats sample time with formatDateTimeForSortability, while the per-pair
      // tables below use the event's own getSampleTimeAsSortableString.
      table.addCells( Integer.toString(ctr), waitEvent.getEvent(), waitEvent.getSessionState(), waitEvent.getWaitClass(), waitEvent.getP1Text(), waitEvent.getP1(), waitEvent.getP2Text(), waitEvent.getP2(),
                      waitEvent.getP3Text(), waitEvent.getP3(), waitEvent.getObjectName(), waitEvent.getCurrentObjNum(), waitEvent.getCurrentFileNum(), waitEvent.getCurrentBlockNum(),
                      waitEvent.getWaitTime(), waitEvent.getTimeWaited(), waitEvent.getInMemory(), formatDateTimeForSortability(waitEvent.getSampleTime()) );
      ctr++;

      EventObjectNamePair pair = new EventObjectNamePair(waitEvent.getEvent(), waitEvent.getObjectName());
      List<FullASHWaitEvent> waitEventList = waitEventsByPairs.get(pair);
      if (waitEventList == null ) {
        waitEventList = new ArrayList<FullASHWaitEvent>();
        waitEventsByPairs.put(pair, waitEventList);
      }
      waitEventList.add(waitEvent);
    }
    // The CSV, named after the SQLID followed by FullASHWaitEvents.csv, is written and printed
    // before the table is attached to the page.
    table.toCSV(query.getSQLID() + "full ash wait events", query.getSQLID() + "FullASHWaitEvents.csv", directory).print();
    waitClassPage.addChild(table);

    // Pages follow HashMap iteration order, so their order is not fixed. ctr is not reset, so row
    // labels here continue from the count reached in the full table.
    for (EventObjectNamePair pair : waitEventsByPairs.keySet()) {
      // For example, event "db file sequential read" with object "EMP" yields the name SQLID +
      // ASHWaitEventsdb_file_sequential_readEMP.html.
      waitClassPage = new HTMLPagePrinter("ASH Wait Events for " + pair.getTupleName(), query.getSQLID() + "ASHWaitEvents" + makeNameSafeForFileName(pair.getConcatentatedNames()) + ".html", directory);
      queryPage.addChild(waitClassPage);
      table = new TablePrinter("ASH Wait Events for " + pair.getTupleName());
      table.addColumn( "Session State", "Wait Class", "P1 Text", "P1", "P2 Text", "P2", "P3 Text", "P3", "Current Object #", "Current File #", "Current Block #",
                                  "Wait Time", "Time Waited", "In Memory ASH Event", "Sample Time");
      List<FullASHWaitEvent> waitEventsList = waitEventsByPairs.get(pair);
      for ( FullASHWaitEvent waitEvent : waitEventsList ) {
        table.addCells( Integer.toString(ctr), waitEvent.getSessionState(), waitEvent.getWaitClass(), waitEvent.getP1Text(), waitEvent.getP1(), waitEvent.getP2Text(), waitEvent.getP2(),
                      waitEvent.getP3Text(), waitEvent.getP3(), waitEvent.getCurrentObjNum(), waitEvent.getCurrentFileNum(), waitEvent.getCurrentBlockNum(),
                      waitEvent.getWaitTime(), waitEvent.getTimeWaited(), waitEvent.getInMemory(), waitEvent.getSampleTimeAsSortableString() );
        ctr++;
      }
      table.toCSV(query.getSQLID() + "full ash wait events for " + pair.getTupleName(), query.getSQLID() + "ASHWaitEvents" + makeNameSafeForFileName(pair.getConcatentatedNames()) + ".csv", directory).print();
      waitClassPage.addChild(table);
    }
  }

  /**
   * Keeps letters and digits as Character.isLetterOrDigit defines them, so non-ASCII letters pass.
   * Every other character, including a dot or dash, becomes an underscore, so the length is
   * unchanged.
   */
  private String makeNameSafeForFileName(String name) {
    StringBuilder sb = new StringBuilder();
    for (int ctr = 0; ctr < name.length(); ctr++) {
      char ch = name.charAt(ctr);
      if ( Character.isLetterOrDigit(ch) )
        sb.append(ch);
      else
        sb.append('_');
    }
    return sb.toString();
  }

  /**
   * Calendar.MONTH is zero-based, hence the +1; the two ints are added before the first string is
   * appended. Fields are not zero-padded, so minute 7 prints as 7, and the default time zone from
   * Calendar.getInstance applies.
   */
  private String formatDateTimeForSortability(Date date) {
    Calendar dateTime = Calendar.getInstance();
    dateTime.setTime(date);
    return dateTime.get(Calendar.MONTH) + 1 + "/" +  dateTime.get(Calendar.DAY_OF_MONTH) + "/" +  dateTime.get(Calendar.YEAR) + " "  +
            dateTime.get(Calendar.HOUR_OF_DAY) + ":" + dateTime.get(Calendar.MINUTE) + ":" + dateTime.get(Calendar.SECOND);
  }

  /**
   * Builds a single-row table for one V$ usage entry, with the row labelled 1. Its getters are
   * called directly, so it expects a non-null entry.
   */
  private TablePrinter createVDollarResourceUsageTable(SQLIDVDollarResourceUsage resourceUsage) {
    TablePrinter table = new TablePrinter("Resource Usage From V$ Tables");
    table.addColumn("Num Executions", "Buffer Gets", "Disk Reads", "Direct Writes", "Rows Processed", "CPU Time (seconds)", "Elapsed Time (seconds)", "Concurrency Wait Time (seconds)", "Cluster Wait Time (seconds)", "User I/O Wait Time (seconds)", "Java Exec Time (seconds)", "PL/SQL Exec Time (seconds)", "Optimizer Cost", "Outline Category", "Outline SID", "SQL Profile", "Last Active Time");
    table.addCells(Integer.toString(1), resourceUsage.getNumQueryExecutions(), resourceUsage.getBufferGets(), resourceUsage.getDiskReads(), resourceUsage.getDirectWrites(),
                   resourceUsage.getRowsProcessed(), resourceUsage.getCpuTime(), resourceUsage.getElapsedTime(), resourceUsage.getConcurrencyWaitTime(),
                   resourceUsage.getClusterWaitTime(), resourceUsage.getUserIOWaitTime(), resourceUsage.getJavaExecTime(), resourceUsage.getPlsqlExecTime(),
                   resourceUsage.getOptimizerCost(), resourceUsage.getOutlineCategory(), resourceUsage.getOutlineSID(), resourceUsage.getSqlProfile(), new CellPrinter(resourceUsage.getLastActiveTime()) );
    return table;
  }

  private TablePrinter createFullRowSourcePlanTable(Integer childNumber, Collection<VDollarTablesFullRowSource> orderedRowSources) {
    // makeUnsortable keeps the rows in the order getOrderedRowSources returns.
    TablePrinter table = new TablePrinter("Full Row Source Plan From V$ Tables (Child # " + childNumber + ")" ).makeUnsortable();
    table.addColumn("Id", "Operation", "Object Name", "Starts", "Last Starts", "Estimated Row Count", "Actual Row Count", "Last Row Count", "Estimated Time (seconds)", "Elapsed Time (Seconds)", "Last Elapsed Time (Seconds)", "CR Buffer Gets", "Last CR Buffer Gets", "CU Buffer Gets", "Last CU Buffer Gets", "Physical Reads", "Last Physical Reads", "Physical Writes", "Last Physical Writes", "Cost", "CPU Cost", "I/O Cost", "Bytes", "Executions", "Search Columns", "Predicates", "Filters" );
    int ctr = 0;
    for (VDollarTablesFullRowSource rs : orderedRowSources) {
      // The first argument is a running counter from zero. The displayed Id adds 1 to the row
      // source ID, so ID 0 shows as 1, and the operation text is wrapped in pre so its indentation
      // survives.
      table.addCells(StaticInt.get(ctr++), rs.getRowSourceID().intValue() + 1, new CellPrinter(rs.getIndentedOperationAndOptions(false)).withTag("pre"), rs.getObjectName(),
              rs.getStarts(), rs.getLastStarts(), rs.getCardinality(), rs.getRsOutputRows(), rs.getRsLastOutputRows(), rs.getEstimatedTime(),
              rs.getRsElapsedTime(), rs.getRsLastElapsedTime(), rs.getRsCRBufferGets(), rs.getRsLastCRBufferGets(), rs.getRsCUBufferGets(), rs.getRsLastCUBufferGets(),
              rs.getRsReads(), rs.getRsLastReads(), rs.getRsWrites(), rs.getRsLastWrites(), rs.getCost(), rs.getCpuCost(), rs.getIoCost(), rs.getBytes(),
              rs.getExecutions(), rs.getSearchColumns(), rs.getAccessPredicates(), rs.getFilterPredicates()
      );
    }
    return table;
  }

  private TablePrinter createASHWaitEventTable(OracleQuery query) {
    List<SQLIDASHWaitEvent> events = query.getASHWaitEvents();
    BigDecimal dbTime = query.getDBTime();
    TablePrinter table = new TablePrinter("ASH Wait Events");
    table.addColumn("Event", "Wait Class", "Session State", "DB Time", "Percentage DB Time");
    for (int i=0; i<events.size(); i++) {
      SQLIDASHWaitEvent event = events.get(i);
      // Event DB time times 100 over the query's DB time, rounded half up to two places; for
      // example, 37 over 120 gives 3700/120 = 30.833..., shown as 30.83. A query DB time equal to
      // BigDecimal.ZERO yields 0 instead of dividing.
      BigDecimal percentageDBTime = !dbTime.equals(BigDecimal.ZERO) ?
          event.getDbTime().multiply(BigDecimal.TEN).multiply(BigDecimal.TEN).divide(dbTime, 2, RoundingMode.HALF_UP) : BigDecimal.ZERO;
      table.addCells(Integer.toString(i), event.getEvent().getName(), event.getWaitClass().getName(), event.getSessionState(), event.getDbTime(), percentageDBTime);
    }
    return table;
  }

  private TablePrinter createASHIOObjectNameNumBlocksWaitEventTable(OracleQuery query) {
    List<SQLIDASHIOObjectNameNumBlocksWaitEvent> events = query.getASHIObjectNameNumBlocksWaitEvents();
    TablePrinter table = new TablePrinter("ASH User I/O Wait Events");
    table.addColumn("Event", "Wait Class", "Session State", "Object Name", "# Blocks", "DB Time");
    // Rows come straight from the query's list, one per entry, without aggregation.
    for (int i=0; i< events.size(); i++) {
      SQLIDASHIOObjectNameNumBlocksWaitEvent event = events.get(i);
      table.addCells(Integer.toString(i), event.getEvent().getName(), event.getWaitClass().getName(), event.getSessionState(), event.getObjectName(), event.getNumBlocks(), event.getDbTime());
    }
    return table;
  }

  private TablePrinter createASHIOObjectNameWaitEventTable(OracleQuery query) {
    List<SQLIDASHIOObjectNameNumBlocksWaitEvent> events = query.getASHIObjectNameNumBlocksWaitEvents();
    // Groups the same list by getObjectNameWaitEventKey, dropping the block count. The first event
    // of each key seeds a new aggregate with zero blocks and its own DB time, and later events
    // with that key are folded in with aggregate.
    Map<Comparable, SQLIDASHIOObjectNameWaitEvent> map = new HashMap<Comparable, SQLIDASHIOObjectNameWaitEvent>();
    for (Object o : events) {
      // The element is used through its supertype for the key and aggregate calls; aggregate
      // changes the new object held in the map, not the list element.
      SQLIDASHIOObjectNameWaitEvent event = (SQLIDASHIOObjectNameNumBlocksWaitEvent) o;
      Comparable key = event.getObjectNameWaitEventKey();
      SQLIDASHIOObjectNameWaitEvent agg = map.get(key);
      if (agg == null) {
        agg =
           new SQLIDASHIOObjectNameNumBlocksWaitEvent(event.getOracleQuery(), event.getEvent(), event.getSessionState(),
               event.getWaitClass(), event.getObjectName(), BigDecimal.ZERO, event.getDbTime());
        map.put(key, agg);
      } else {
        agg.aggregate(event);
      }
    }

    TablePrinter table = new TablePrinter("ASH User I/O Wait Events by Object Name and Wait Event");
    table.addColumn("Event", "Wait Class", "Session State", "Object Name", "DB Time");
    int ctr = 0;
    // Row order follows HashMap iteration, not the order of the source list.
    for (SQLIDASHIOObjectNameWaitEvent agg : map.values()) {
      table.addCells(Integer.toString(ctr++), agg.getEvent().getName(), agg.getWaitClass().getName(),
          agg.getSessionState(), agg.getObjectName(), agg.getDbTime());
    }
    return table;
  }

  private TablePrinter createASHIOObjectNameTable(OracleQuery query) {
    List<SQLIDASHIOObjectNameNumBlocksWaitEvent> events = query.getASHIObjectNameNumBlocksWaitEvents();
    Map<Comparable, SQLIDASHIOObjectNameWaitEvent> map = new HashMap<Comparable, SQLIDASHIOObjectNameWaitEvent>();
    for (SQLIDASHIOObjectNameNumBlocksWaitEvent event : events) {
      // A null object name is keyed as the empty string, so events with no name and events with an
      // empty name share one row.
      Comparable key = event.getObjectName() != null ? event.getObjectName() : "";
      SQLIDASHIOObjectNameWaitEvent agg = map.get(key);
      // The seed keeps the first event's event, wait class and session state, but the table below
      // shows only the object name and the combined DB time.
      if (agg == null) {
        agg =
           new SQLIDASHIOObjectNameNumBlocksWaitEvent(event.getOracleQuery(), event.getEvent(), event.getSessionState(),
               event.getWaitClass(), event.getObjectName(), BigDecimal.ZERO, event.getDbTime());
        map.put(key, agg);
      } else {
        agg.aggregate(event);
      }
    }

    TablePrinter table = new TablePrinter("ASH User I/O Wait Events by Object Name");
    table.addColumn("Object Name", "DB Time");
    int ctr = 0;
    for (SQLIDASHIOObjectNameWaitEvent agg : map.values()) {
      table.addCells(Integer.toString(ctr++), agg.getObjectName(), agg.getDbTime());
    }
    return table;
  }

  /**
   * Map key for grouping raw ASH samples; equality and hashing use the event and the object name
   * after null is turned into empty.
   */
  private class EventObjectNamePair {
    private String _event;
    private String _objectName;
    /**
     * Display label built once in the constructor and used in page titles.
     */
    private String _tupleName;


    private EventObjectNamePair(String event, String objectName) {
       _event = event;
       // A null object name is stored as empty, so null and empty names compare equal. The label
       // adds ", name" only for a non-null name: ("enq: TX", null) gives (enq: TX), while ("enq:
       // TX", "") gives (enq: TX, ).
       _objectName = objectName != null ? objectName : "";
       StringBuilder sb = new StringBuilder();
       sb.append("(").append(_event);
       if (objectName != null) {
        sb.append(", ").append(objectName);
       }
       sb.append(")");
       _tupleName = sb.toString();
    }

    public String getEvent() {
      return _event;
    }

    public String getObjectName() {
      return _objectName;
    }

    /**
     * Spaces and colons become underscores. Callers also pass the result through
     * makeNameSafeForFileName, which replaces every remaining character that is not a letter or
     * digit.
     */
    public String getConcatentatedNames() {
      return (_event + _objectName).replace(' ', '_').replace(':', '_');
    }

    public String getTupleName() {
      return _tupleName;
    }

    /**
     * Sum of the two string hashes; consistent with equals because both use the same two fields.
     */
    public int hashCode() {
      return _event.hashCode() + _objectName.hashCode();
    }

    /**
     * Two pairs are equal when both the event and the normalised object name match. In this code
     * it is only compared against other EventObjectNamePair keys.
     */
    public boolean equals(Object obj) {
      EventObjectNamePair other = (EventObjectNamePair)obj;
      return _event.equals(other.getEvent()) && _objectName.equals(other.getObjectName());
    }
  }
}
