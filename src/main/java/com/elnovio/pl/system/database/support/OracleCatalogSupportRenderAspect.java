/*
 * Builds a zip of HTML pages that report on Oracle activity between two times.
 * getInstrumentationPagesCore opens a ZipFileDownloadAction over an in-memory file system and
 * passes its directory to createPagesFromTimes. That method reads gv$instance and builds a RAC or
 * non-RAC cluster from the rows. It loads queries from V$SQL and ASH through the first instance,
 * then writes one detail page per query before the index page, because the index tables take those
 * pages as cells. The index page then gets per-group query tables and one page per histogram wait
 * class, and is printed last.
 */
package com.elnovio.pl.system.database.support;

import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLContentPrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.html.HTMLPagePrinter;
import com.elnovio.pl.perfdownload.platform.analyzer.html.LinkPrinter;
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
import com.elnovio.pl.web.util.ZipFileDownloadAction;
import com.elnovio.pl.web.util.report.CellPrinter;
import com.elnovio.pl.web.util.report.TablePrinter;

import gw.datatype.GWJdbcType;
import gw.pl.util.BigDecimalUtil;
import gw.pl.util.StaticInt;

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
 * All members are static; the class keeps no state between calls, and each call builds its pages
 * under the directory it is given.
 */
public class OracleCatalogSupportRenderAspect
{
  /**
   * Returns the zipped bytes of every page written under the directory handed to the callback.
   * createPagesFromTimes declares TIoException, so the lambda's functional interface must allow
   * that checked exception for this to compile.
   */
  public static byte[] getInstrumentationPagesCore( Date beginTime, Date endTime, DBMSCounters initialDBMSCounters )
  {
    String dirName = "DatabaseInfo";

    // The in-memory file system lets pages and CSVs be written and zipped without a real directory
    // on disk.
    ZipFileDownloadAction action = new ZipFileDownloadAction( dirName, new InMemoryFileSystem() );

    return action.getZipBytes( dir -> createPagesFromTimes( dir, beginTime, endTime, initialDBMSCounters )
    );
  }

  /**
   * Emits one row per resource-usage entry of each query, so a query with two entries appears
   * twice and a query with none does not appear at all. As in every table in this class, addCells
   * gets one more value than there are headers. Here the SQLID is that leading value, and the
   * detail page printer takes the first column's place. The DBTime column comes from the query
   * itself, so duplicate rows for one query repeat the same DBTime.
   */
  private static TablePrinter createTableForQueryGroup( String title, Collection<OracleQuery> oracleQueries, Map<OracleQuery, HTMLPagePrinter> queriesToPagePrinters )
  {
    TablePrinter queryTable = new TablePrinter( title );
    queryTable.addColumn(
      "SQLID",
      "DBTime",
      "Num Executions",
      "Buffer Gets",
      "Disk Reads",
      "Direct Writes",
      "Rows Processed",
      "CPU Time (seconds)",
      "Elapsed Time (seconds)",
      "Concurrency Wait Time (seconds)",
      "Cluster Wait Time (seconds)",
      "User I/O Wait Time (seconds)",
      "Java Exec Time (seconds)",
      "PL/SQL Exec Time (seconds)",
      "Optimizer Cost",
      "Outline Category",
      "Outline SID",
      "SQL Profile",
      "Last Active Time",
      "Query" );

    for( OracleQuery query: oracleQueries )
    {
      String id = query.getSQLID();
      List<SQLIDVDollarResourceUsage> resourceUsages = query.getSQLIDVDollarResourceUsages();
      for( SQLIDVDollarResourceUsage resourceUsage : resourceUsages )
      {
        // Null when the query has no entry in the map, for example when a group holds a query that
        // was not passed to createIndividualQueryPages.
        HTMLPagePrinter page = queriesToPagePrinters.get( query );
        // A null entry in the usage list still yields a row: numeric columns fall back to zero and
        // the text and date columns to null.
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
        queryTable.addCells(
          id,
          page,
          query.getDBTime(),
          numExecutions,
          bufferGets,
          diskReads,
          directWrites,
          rowsProcessed,
          cpuTime,
          elapsedTime,
          concurrencyWaitTime,
          clusterWaitTime,
          userIOWaitTIme,
          javaExecTime,
          plsqlExecTime,
          optimizerCost,
          outlineCategory,
          outlineSID,
          sqlProfile,
          new CellPrinter( lastActiveTime ),
          new CellPrinter( query.getQueryText() ).withWidth( 200 ).withTag( "pre" )
        );
      }
    }

    return queryTable;
  }


  /**
   * Keys pages by the query object, so lookups depend on OracleQuery's equals and hashCode; two
   * equal queries leave only the later page in the map. Any TIoException from creating a page
   * stops the whole loop.
   */
  private static Map<OracleQuery, HTMLPagePrinter> createIndividualQueryPages( TDirectory directory, Date beginTime, Date endTime, Collection<OracleQuery> oracleQueries ) throws TIoException
  {
    Map<OracleQuery, HTMLPagePrinter> queriesToPagePrinters = new HashMap<>();

    for( OracleQuery query: oracleQueries )
    {
      HTMLPagePrinter page = getQueryPage( directory, query, beginTime, endTime );
      queriesToPagePrinters.put( query, page );
    }

    return queriesToPagePrinters;
  }

  /**
   * Call order matters here. Instances must be added before the first instance is taken, queries
   * must be built before pages are created, and query pages must exist before the index tables
   * that link them. The main page is printed only after all its children are attached.
   */
  private static void createPagesFromTimes( TDirectory directory, Date beginTime, Date endTime, DBMSCounters initialDBMSCounters ) throws TIoException
  {
    String title;
    TablePrinter queryTable;

    // Holds one JDBC type per selected column, in SELECT order. The casts in the row loop below
    // rely on this match: INTEGER rows are read as Integer, VARCHAR as String and TIMESTAMP as
    // Date. Adding or reordering a column means changing the SQL, this array and the indexes
    // together.
    GWJdbcType[] classes = {
      GWJdbcType.INTEGER,
      GWJdbcType.INTEGER,
      GWJdbcType.VARCHAR,
      GWJdbcType.VARCHAR,
      GWJdbcType.VARCHAR,
      GWJdbcType.TIMESTAMP,
      GWJdbcType.VARCHAR,
      GWJdbcType.VARCHAR,
      GWJdbcType.INTEGER,
      GWJdbcType.VARCHAR,
      GWJdbcType.VARCHAR,
      GWJdbcType.VARCHAR,
      GWJdbcType.VARCHAR,
      GWJdbcType.VARCHAR,
      GWJdbcType.VARCHAR,
      GWJdbcType.VARCHAR,
      GWJdbcType.VARCHAR
    };

    // Check for RAC
    List<Object[]> results = DatabaseDependencies.getDatabaseAccessor().read
    (
      classes,
      "SELECT inst_id, instance_number, instance_name, host_name, version, startup_time, status, parallel, " +
      "thread#, archiver, log_switch_wait, logins, shutdown_pending, " +
      "database_status, instance_role, active_state, blocked " +
      "FROM gv$instance"
    );

    TimeBasedOracleCluster oracleCluster;
    // Two or more gv$instance rows mean a cluster of several instances and select the RAC
    // implementation. A single row selects the non-RAC one.
    if( results.size() > 1 )
    {
      oracleCluster = new RACTimeBasedOracleClusterImpl(beginTime, endTime);
    }
    else
    {
      oracleCluster = new NonRACTimeBasedOracleClusterImpl(beginTime, endTime);
    }

    // Build the cluster dimension
    for( Object[] row: results )
    {
      Integer instanceId = (Integer)row[0];
      // These asserts only run when the JVM has assertions enabled; otherwise a null id passes
      // straight into the instance constructor.
      assert instanceId != null;
      Integer instanceNumber = (Integer)row[1];
      assert instanceNumber != null;
      String instanceName = (String)row[2];
      String hostName = (String)row[3];
      String version = (String)row[4];
      Date startupTime = (Date)row[5];
      String status = (String)row[6];
      String parallel = (String)row[7];
      assert parallel != null;
      Integer threadNumber = (Integer)row[8];
      String archiver = (String)row[9];
      String logSwitchWait = (String)row[10];
      String logins = (String)row[11];
      String shutdownPending = (String)row[12];
      String databaseStatus = (String)row[13];
      String instanceRole = (String)row[14];
      String activeState = (String)row[15];
      String blocked = (String)row[16];

      TimeBasedOracleInstance instance = new TimeBasedOracleInstanceImpl(instanceId,
                                                                         instanceNumber,
                                                                         instanceName,
                                                                         hostName,
                                                                         version,
                                                                         startupTime,
                                                                         status,
                                                                         parallel,
                                                                         threadNumber,
                                                                         archiver,
                                                                         logSwitchWait,
                                                                         logins,
                                                                         shutdownPending,
                                                                         databaseStatus,
                                                                         instanceRole,
                                                                         activeState,
                                                                         blocked,
                                                                         beginTime,
                                                                         endTime );
      // Each instance carries the same begin and end times as the cluster, so every time-based
      // lookup uses the one window.
      oracleCluster.addOracleInstance( instance );
    }

    // Get the first instance
    TimeBasedOracleInstance instance = oracleCluster.getFirstOracleInstance().asTimeBasedInstance();

    // Build the queries
    oracleCluster.buildObjectsFromV$SQL();

    // Build queries from ASH objects
    instance.buildObjectsFromASH( initialDBMSCounters );

    // Queries are read only after both build steps above, so they reflect the V$SQL and ASH data
    // just loaded.
    Collection<OracleQuery> oracleQueries = instance.getQueries();

    // Created before the index tables so each table row can carry the detail page of its query.
    Map<OracleQuery, HTMLPagePrinter> queriesToPagePrinters = createIndividualQueryPages( directory, beginTime, endTime, oracleQueries );

    // Create the main page
    title = "Oracle Instrumentation Page";
    HTMLPagePrinter mainPage = new HTMLPagePrinter( title, "index.html", directory );
    // Date.toString formats in the JVM's default time zone, so the shown interval depends on where
    // the report runs.
    String timeRange = " (Begin interval: " + beginTime.toString() + ", End interval: " + endTime.toString() + ")";
    mainPage.addChild( new HTMLContentPrinter( title +  timeRange  ).withTag( "H1" ) );

    queryTable = createTableForQueryGroup( "All Queries", oracleQueries, queriesToPagePrinters );
    mainPage.addChild( queryTable );

    // Each force-matching group gets its own table on the index page, below the All Queries table.
    Collection<ForceMatchingSignatureQueryGroup> groups = instance.getForceMatchingSignatureQueryGroups();
    for( ForceMatchingSignatureQueryGroup group: groups )
    {
      // A group of one query would only repeat a row already in All Queries, so only groups of two
      // or more get a table.
      if( group.size() == 1 )
      {
        continue;
      }
      queryTable = createTableForQueryGroup( "Queries with force matching signature " + group.getForceMatchingSignature(), group.getQueries(), queriesToPagePrinters );
      mainPage.addChild( queryTable );
    }

    // Build dbms counter pages
    OracleDBMSCounters diffDBMSCounters = (OracleDBMSCounters)instance.getDiffDBMSCounters();
    if( diffDBMSCounters != null )
    {
      // TreeMaps sort wait classes and event names alphabetically, which fixes the order of pages
      // and tables. With natural ordering they reject null keys, so a histogram needs a non-null
      // wait class and event name. A second histogram with the same event name in one class
      // replaces the first.
      Map<String, Map<String, OracleEventHistogram>> waitClassMaps = new TreeMap<>();
      Collection<OracleEventHistogram> eventHistograms = diffDBMSCounters.getEventHistograms();
      for( OracleEventHistogram eventHistogram: eventHistograms )
      {
        String eventName = eventHistogram.getEventName();
        String waitClass = eventHistogram.getWaitClass();

        Map<String, OracleEventHistogram> waitClassMap = waitClassMaps.get( waitClass );
        if( waitClassMap == null )
        {
          waitClassMap = new TreeMap<>();
          waitClassMaps.put( waitClass, waitClassMap );
        }

        waitClassMap.put( eventName, eventHistogram );
      }

      for( String waitClass: waitClassMaps.keySet() )
      {
        title = "Event histograms for wait class " + waitClass;
        String fileName = waitClassToFileName( waitClass );
        // Each wait class gets its own page file, attached to the index page as a child.
        HTMLPagePrinter waitClassPage = new HTMLPagePrinter( title, fileName, directory );

        mainPage.addChild( waitClassPage );

        Map<String, OracleEventHistogram> waitClassMap = waitClassMaps.get( waitClass );
        for( String eventName: waitClassMap.keySet() )
        {
          OracleEventHistogram eventHistogram = waitClassMap.get( eventName );

          queryTable = new TablePrinter( "Event Histogram for " + eventName );
          // Row numbering restarts at 1 for each event's histogram table.
          int rowNumber = 1;
          queryTable.addColumn( "Wait Time Milli", "Wait Count" );
          for( OracleEventHistogramElement element: eventHistogram.getElements() )
          {
            queryTable.addCells( rowNumber++, element.getWaitTimeMillis(), element.getWaitCount() );
          }
          waitClassPage.addChild( queryTable );
        }
      }
    }

    mainPage.print();
  }

  /**
   * Builds the page file name by turning spaces and slashes into underscores; for example, "User
   * I/O" becomes "User_I_O.html". A null wait class would throw here.
   */
  private static String waitClassToFileName( String waitClass )
  {
    return waitClass.replace( ' ', '_' ).replace( '/', '_' ) + ".html";
  }

  /**
   * Builds the detail page for one query, named after its SQLID, with an Up link back to
   * index.html. The page holds the formatted query text, a table for each resource usage and each
   * non-empty row-source plan, and four ASH tables that are added even when empty. Full ASH pages
   * are added only when the query has full ASH events.
   */
  private static HTMLPagePrinter getQueryPage( TDirectory directory, OracleQuery query, Date beginTime, Date endTime ) throws TIoException
  {
    HTMLPagePrinter queryPage = new HTMLPagePrinter( "Query Details", query.getSQLID() + ".html", directory );

    queryPage.addChild( new LinkPrinter( "index.html", "Up" ) );

    String timeRange = " (Begin interval: " + beginTime.toString() + ", End interval: " + endTime.toString() + ")";
    queryPage.addChild( new HTMLContentPrinter( "SQLID: " + query.getSQLID() + timeRange ).withTag("H2") );

    HTMLContentPrinter content = new HTMLContentPrinter( query.getPrettyPrintedQueryText(true) );
    queryPage.addChild( content );

    // Add resource usages
    List<SQLIDVDollarResourceUsage> resourceUsages = query.getSQLIDVDollarResourceUsages();
    // Unlike the index table, this passes each usage straight to a method that reads its fields,
    // so a null entry in the list would throw.
    for( SQLIDVDollarResourceUsage resourceUsage : resourceUsages )
    {
      TablePrinter table = createVDollarResourceUsageTable( resourceUsage );
      queryPage.addChild( table );
    }

    Collection<VDollarTablesFullRowSourcePlan> fullRowSourcePlans = query.getFullRowSourcePlans();
    for( VDollarTablesFullRowSourcePlan fullRSP: fullRowSourcePlans )
    {
      Collection<VDollarTablesFullRowSource> orderedRowSources = fullRSP.getOrderedRowSources();
      // Plans without row sources are skipped rather than shown as header-only tables.
      if( orderedRowSources.size() == 0 )
      {
        continue;
      }

      TablePrinter table = createFullRowSourcePlanTable( fullRSP.getChildNumber(), orderedRowSources );
      queryPage.addChild( table );
    }

    // ASH Wait events
    TablePrinter table = createASHWaitEventTable( query );
    queryPage.addChild( table );

    table = createASHIOObjectNameNumBlocksWaitEventTable( query );
    queryPage.addChild( table );

    table = createASHIOObjectNameWaitEventTable( query );
    queryPage.addChild( table );

    table = createASHIOObjectNameTable( query );
    queryPage.addChild( table );

    if( query.getFullASHWaitEvents().size() > 0 )
    {
      addFullASHWaitEventTables( directory, queryPage, query );
    }

    return queryPage;
  }

  /**
   * Writes one page and CSV with every full ASH event for the query, then groups the events by
   * event and object name. Each group gets its own page and CSV, linked from the query page. The
   * row counter ctr is not reset between tables. With three events, for example, the full table
   * uses keys 0 to 2 and the first group table starts at 3.
   */
  private static void addFullASHWaitEventTables( TDirectory directory, HTMLPagePrinter queryPage, OracleQuery query ) throws TIoException
  {
    // A HashMap gives no fixed key order, so the order of the per-pair pages can differ from run
    // to run.
    Map<EventObjectNamePair, List<FullASHWaitEvent>> waitEventsByPairs = new HashMap<>();

    HTMLPagePrinter waitClassPage = new HTMLPagePrinter( "Full ASH Wait Events", query.getSQLID() + "FullASHWaitEvents.html", directory );
    queryPage.addChild( waitClassPage );
    TablePrinter table = new TablePrinter( "All ASH Wait Events For Query" );
    table.addColumn( "Event", "Session State", "Wait Class", "P1 Text", "P1", "P2 Text", "P2", "P3 Text", "P3",
                     "Object Name", "Current Object #", "Current File #", "Current Block #", "Wait Time", "Time Waited",
                     "In Memory ASH Event", "Sample Time" );

    List<FullASHWaitEvent> waitEvents = query.getFullASHWaitEvents();
    int ctr = 0;
    for( FullASHWaitEvent waitEvent: waitEvents )
    {
      // The full table formats sample times with formatDateTimeForSortability, while the per-pair
      // tables below use the event's own getSampleTimeAsSortableString.
      table.addCells( ctr, waitEvent.getEvent(), waitEvent.getSessionState(), waitEvent.getWaitClass(),
                      waitEvent.getP1Text(), waitEvent.getP1(), waitEvent.getP2Text(), waitEvent.getP2(), waitEvent.getP3Text(), waitEvent.getP3(),
                      waitEvent.getObjectName(), waitEvent.getCurrentObjNum(), waitEvent.getCurrentFileNum(),
                      waitEvent.getCurrentBlockNum(), waitEvent.getWaitTime(), waitEvent.getTimeWaited(),
                      waitEvent.getInMemory(), formatDateTimeForSortability( waitEvent.getSampleTime() ) );
      ctr++;

      // Events with a null object name share a pair with those whose name is empty, because the
      // pair stores null as "".
      EventObjectNamePair pair = new EventObjectNamePair( waitEvent.getEvent(), waitEvent.getObjectName() );
      List<FullASHWaitEvent> waitEventList = waitEventsByPairs.get( pair );
      if( waitEventList == null )
      {
        waitEventList = new ArrayList<>();
        waitEventsByPairs.put( pair, waitEventList );
      }
      waitEventList.add( waitEvent );
    }
    // Writes a CSV form of the same table into the directory before the table is attached to the
    // page.
    table.toCSV( query.getSQLID() + "full ash wait events", query.getSQLID() + "FullASHWaitEvents.csv", directory ).print();
    waitClassPage.addChild( table );

    for( EventObjectNamePair pair: waitEventsByPairs.keySet() )
    {
      // The file name joins SQLID, a fixed infix and the pair's names with every character that is
      // not a letter or digit replaced, so spaces and punctuation in event names cannot reach the
      // path.
      waitClassPage = new HTMLPagePrinter( "ASH Wait Events for " + pair.getTupleName(), query.getSQLID() + "ASHWaitEvents" + makeNameSafeForFileName( pair.getConcatentatedNames() ) + ".html", directory );
      queryPage.addChild( waitClassPage );
      table = new TablePrinter( "ASH Wait Events for " + pair.getTupleName() );
      table.addColumn( "Session State", "Wait Class", "P1 Text", "P1", "P2 Text", "P2", "P3 Text", "P3", "Current Object #", "Current File #", "Current Block #", "Wait Time", "Time Waited",
                       "In Memory ASH Event", "Sample Time" );

      List<FullASHWaitEvent> waitEventsList = waitEventsByPairs.get( pair );

      for( FullASHWaitEvent waitEvent: waitEventsList )
      {
        table.addCells( ctr, waitEvent.getSessionState(), waitEvent.getWaitClass(),
                        waitEvent.getP1Text(), waitEvent.getP1(), waitEvent.getP2Text(), waitEvent.getP2(), waitEvent.getP3Text(), waitEvent.getP3(),
                        waitEvent.getCurrentObjNum(), waitEvent.getCurrentFileNum(),
                        waitEvent.getCurrentBlockNum(), waitEvent.getWaitTime(), waitEvent.getTimeWaited(),
                        waitEvent.getInMemory(), waitEvent.getSampleTimeAsSortableString() );
        ctr++;
      }
      table.toCSV( query.getSQLID() + "full ash wait events for " + pair.getTupleName(), query.getSQLID() + "ASHWaitEvents" + makeNameSafeForFileName( pair.getConcatentatedNames() ) + ".csv", directory ).print();
      waitClassPage.addChild( table );
    }
  }

  /**
   * Serves as the map key that groups full ASH events. Equality and hash use the event and the
   * object name, with null stored as "", so the event itself must be non-null. The display tuple
   * omits a missing object name: an event E with no object shows as "(E)", and with object O as
   * "(E, O)".
   */
  private static class EventObjectNamePair
  {
    private String _event;
    private String _objectName;
    private String _tupleName;

    private EventObjectNamePair( String event, String objectName )
    {
      _event = event;
      _objectName = objectName != null ? objectName : "";
      StringBuilder sb = new StringBuilder();
      sb.append( "(" ).append( _event );
      if( objectName != null )
      {
        sb.append( ", " ).append( objectName );
      }
      sb.append( ")" );
      _tupleName = sb.toString();
    }

    public String getEvent()
    {
      return _event;
    }

    public String getObjectName()
    {
      return _objectName;
    }

    public String getConcatentatedNames()
    {
      // Joins the two names with no separator and turns spaces and colons into underscores;
      // callers also pass the result through makeNameSafeForFileName.
      return ( _event + _objectName ).replace( ' ', '_' ).replace( ':', '_' );
    }

    public String getTupleName()
    {
      return _tupleName;
    }

    @Override
    public int hashCode()
    {
      // Adding both hashes stays consistent with equals, which compares the same two fields.
      return _event.hashCode() + _objectName.hashCode();
    }

    @Override
    public boolean equals( Object obj )
    {
      if( this == obj )
      {
        return true;
      }

      // Comparing exact classes rather than using instanceof keeps equals symmetric.
      if( obj == null || getClass() != obj.getClass() )
      {
        return false;
      }

      EventObjectNamePair other = (EventObjectNamePair)obj;

      return _event.equals( other.getEvent() ) && _objectName.equals( other.getObjectName() );
    }
  }

  /**
   * Replaces each character that is not a letter or digit with an underscore, one for one, so the
   * length never changes. For example, "a.b c" becomes "a_b_c". Character.isLetterOrDigit accepts
   * non-ASCII letters, so those pass through unchanged.
   */
  private static String makeNameSafeForFileName( String name )
  {
    StringBuilder sb = new StringBuilder();
    for( int ctr = 0; ctr < name.length(); ctr++ )
    {
      char ch = name.charAt( ctr );
      if( Character.isLetterOrDigit( ch ) )
      {
        sb.append( ch );
      }
      else
      {
        sb.append( '_' );
      }
    }
    return sb.toString();
  }

  /**
   * Formats as month/day/year hour:minute:second in the default time zone, with no zero padding
   * and a 24-hour clock. Calendar.MONTH counts from 0, hence the plus one. For example, month
   * index 0, day 5, hour 9, minute 7 and second 3 in year Y give "1/5/Y 9:7:3". Calendar.setTime
   * requires a non-null date.
   */
  private static String formatDateTimeForSortability( Date date )
  {
    Calendar dateTime = Calendar.getInstance();
    dateTime.setTime( date );
    // Java evaluates + from left to right, so MONTH + 1 is added as integers before the first "/"
    // turns the expression into a string.
    return dateTime.get( Calendar.MONTH ) + 1 + "/" + dateTime.get(Calendar.DAY_OF_MONTH) + "/" + dateTime.get(Calendar.YEAR) +
           " " + dateTime.get(Calendar.HOUR_OF_DAY) + ":" + dateTime.get(Calendar.MINUTE) + ":" + dateTime.get(Calendar.SECOND);
  }

  /**
   * Builds a one-row table whose leading value is the constant 1. The usage must be non-null,
   * since every field is read without the fallbacks used in createTableForQueryGroup.
   */
  private static TablePrinter createVDollarResourceUsageTable( SQLIDVDollarResourceUsage resourceUsage )
  {
    TablePrinter table = new TablePrinter( "Resource Usage From V$ Tables" );

    table.addColumn( "Num Executions", "Buffer Gets", "Disk Reads", "Direct Writes", "Rows Processed", "CPU Time (seconds)",
                     "Elapsed Time (seconds)", "Concurrency Wait Time (seconds)", "Cluster Wait Time (seconds)", "User I/O Wait Time (seconds)",
                     "Java Exec Time (seconds)", "PL/SQL Exec Time (seconds)", "Optimizer Cost", "Outline Category", "Outline SID", "SQL Profile", "Last Active Time" );

    table.addCells(
      1,
      resourceUsage.getNumQueryExecutions(),
      resourceUsage.getBufferGets(),
      resourceUsage.getDiskReads(),
      resourceUsage.getDirectWrites(),
      resourceUsage.getRowsProcessed(),
      resourceUsage.getCpuTime(),
      resourceUsage.getElapsedTime(),
      resourceUsage.getConcurrencyWaitTime(),
      resourceUsage.getClusterWaitTime(),
      resourceUsage.getUserIOWaitTime(),
      resourceUsage.getJavaExecTime(),
      resourceUsage.getPlsqlExecTime(),
      resourceUsage.getOptimizerCost(),
      resourceUsage.getOutlineCategory(),
      resourceUsage.getOutlineSID(),
      resourceUsage.getSqlProfile(),
      new CellPrinter( resourceUsage.getLastActiveTime() )
    );

    return table;
  }

  private static TablePrinter createFullRowSourcePlanTable( Integer childNumber, Collection<VDollarTablesFullRowSource> orderedRowSources )
  {
    // Marked unsortable so rows stay in plan order, which the indented operation column depends on
    // to show the tree.
    TablePrinter table = new TablePrinter( "Full Row Source Plan From V$ Tables (Child # " + childNumber + ")" ).makeUnsortable();

    table.addColumn( "Id",
                     "Operation",
                     "Object Name",
                     "Starts",
                     "Last Starts",
                     "Estimated Row Count",
                     "Actual Row Count",
                     "Last Row Count",
                     "Estimated Time (seconds)",
                     "Elapsed Time (Seconds)",
                     "Last Elapsed Time (Seconds)",
                     "CR Buffer Gets",
                     "Last CR Buffer Gets",
                     "CU Buffer Gets",
                     "Last CU Buffer Gets",
                     "Physical Reads",
                     "Last Physical Reads",
                     "Physical Writes",
                     "Last Physical Writes",
                     "Cost",
                     "CPU Cost",
                     "I/O Cost",
                     "Bytes",
                     "Executions",
                     "Search Columns",
                     "Last Temp Segment Size (Bytes)",
                     "Predicates",
                     "Filters" );

    // The leading key counts from 0 in iteration order, while the Id column shows the row source
    // ID plus one, so ID 0 appears as 1.
    int ctr = 0;
    for( VDollarTablesFullRowSource rs: orderedRowSources )
    {
      table.addCells(
        StaticInt.get( ctr++ ),
        rs.getRowSourceID().intValue() + 1,
        new CellPrinter( rs.getIndentedOperationAndOptions(false) ).withTag( "pre" ),
        rs.getObjectName(),
        rs.getStarts(),
        rs.getLastStarts(),
        rs.getCardinality(),
        rs.getRsOutputRows(),
        rs.getRsLastOutputRows(),
        rs.getEstimatedTime(),
        rs.getRsElapsedTime(),
        rs.getRsLastElapsedTime(),
        rs.getRsCRBufferGets(),
        rs.getRsLastCRBufferGets(),
        rs.getRsCUBufferGets(),
        rs.getRsLastCUBufferGets(),
        rs.getRsReads(),
        rs.getRsLastReads(),
        rs.getRsWrites(),
        rs.getRsLastWrites(),
        rs.getCost(),
        rs.getCpuCost(),
        rs.getIoCost(),
        rs.getBytes(),
        rs.getExecutions(),
        rs.getSearchColumns(),
        rs.getRsLastTempsegSize(),
        rs.getAccessPredicates(),
        rs.getFilterPredicates()
      );
    }

    return table;
  }

  /**
   * Lists the query's ASH wait events in list order, each with its share of the query's DB time.
   * The share is the event's DB time times 100 over the query's DB time, rounded half-up to two
   * places. For example, 3 over 8 gives 300 / 8 = 37.50. A zero query DB time yields 0 instead of
   * dividing.
   */
  private static TablePrinter createASHWaitEventTable( OracleQuery query )
  {
    List<SQLIDASHWaitEvent> events = query.getASHWaitEvents();

    // Calculate the percent db time
    BigDecimal dbTime = query.getDBTime();

    TablePrinter table = new TablePrinter( "ASH Wait Events" );
    table.addColumn( "Event", "Wait Class", "Session State", "DB Time", "Percentage DB Time" );
    for( int i = 0; i < events.size(); i++ )
    {
      SQLIDASHWaitEvent event = events.get( i );

      // Multiplying by TEN twice scales to a percentage before the division, so the two kept
      // decimals are percentage decimals.
      BigDecimal percentageDBTime = !BigDecimalUtil.isZero( dbTime ) ? event.getDbTime().multiply( BigDecimal.TEN ).multiply( BigDecimal.TEN ).divide( dbTime, 2, RoundingMode.HALF_UP ) : BigDecimal.ZERO;
      table.addCells( i, event.getEvent().getName(), event.getWaitClass().getName(), event.getSessionState(), event.getDbTime(), percentageDBTime );
    }

    return table;
  }

  /**
   * Lists each I/O event unaggregated, one row per element of the query's list and keyed by its
   * position.
   */
  private static TablePrinter createASHIOObjectNameNumBlocksWaitEventTable( OracleQuery query )
  {
    List<SQLIDASHIOObjectNameNumBlocksWaitEvent> events = query.getASHIObjectNameNumBlocksWaitEvents();

    TablePrinter table = new TablePrinter( "ASH User I/O Wait Events" );
    table.addColumn( "Event", "Wait Class", "Session State", "Object Name", "# Blocks", "DB Time" );
    for( int i = 0; i < events.size(); i++ )
    {
      SQLIDASHIOObjectNameNumBlocksWaitEvent event = events.get( i );
      table.addCells( i, event.getEvent().getName(), event.getWaitClass().getName(), event.getSessionState(), event.getObjectName(), event.getNumBlocks(), event.getDbTime() );
    }

    return table;
  }

  /**
   * Merges the same event list by the key each event reports for object name and wait event,
   * dropping the block count. The loop can take the wider type only because the block-count event
   * class is assignable to it. Each key is seeded with a new event carrying the first event's
   * fields, zero blocks and its DB time. Later events are folded in by calling aggregate() on that
   * new object, not on an event from the query's list. HashMap iteration makes row order
   * unspecified.
   */
  private static TablePrinter createASHIOObjectNameWaitEventTable( OracleQuery query )
  {
    List<SQLIDASHIOObjectNameNumBlocksWaitEvent> events = query.getASHIObjectNameNumBlocksWaitEvents();

    Map<Comparable, SQLIDASHIOObjectNameWaitEvent> map = new HashMap<>();
    for( SQLIDASHIOObjectNameWaitEvent event: events )
    {
      Comparable key = event.getObjectNameWaitEventKey();
      SQLIDASHIOObjectNameWaitEvent agg = map.get( key );
      if( agg == null )
      {
        agg = new SQLIDASHIOObjectNameNumBlocksWaitEvent( event.getOracleQuery(), event.getEvent(), event.getSessionState(), event.getWaitClass(), event.getObjectName(), BigDecimal.ZERO, event.getDbTime() );
        map.put( key, agg );
      }
      else
      {
        agg.aggregate( event );
      }
    }

    TablePrinter table = new TablePrinter( "ASH User I/O Wait Events by Object Name and Wait Event" );
    table.addColumn( "Event", "Wait Class", "Session State", "Object Name", "DB Time" );
    int ctr = 0;
    for( SQLIDASHIOObjectNameWaitEvent agg: map.values() )
    {
      table.addCells( ctr++, agg.getEvent().getName(), agg.getWaitClass().getName(), agg.getSessionState(), agg.getObjectName(), agg.getDbTime() );
    }

    return table;
  }

  /**
   * Merges the same events by object name alone, so all wait events on one object collapse to one
   * row; null names map to the "" key and share a row. Only the object name and the merged DB time
   * are shown, and the name shown is the one from the first event seen for that key.
   */
  private static TablePrinter createASHIOObjectNameTable( OracleQuery query )
  {
    List<SQLIDASHIOObjectNameNumBlocksWaitEvent> events = query.getASHIObjectNameNumBlocksWaitEvents();

    Map<Comparable, SQLIDASHIOObjectNameWaitEvent> map = new HashMap<>();
    for( SQLIDASHIOObjectNameNumBlocksWaitEvent event: events )
    {
      Comparable key = event.getObjectName() != null ? event.getObjectName() : "";
      SQLIDASHIOObjectNameWaitEvent agg = map.get( key );
      if( agg == null )
      {
        agg = new SQLIDASHIOObjectNameNumBlocksWaitEvent( event.getOracleQuery(), event.getEvent(), event.getSessionState(), event.getWaitClass(), event.getObjectName(), BigDecimal.ZERO, event.getDbTime() );
        map.put( key, agg );
      }
      else
      {
        agg.aggregate( event );
      }
    }

    TablePrinter table = new TablePrinter( "ASH User I/O Wait Events by Object Name" );
    table.addColumn( "Object Name", "DB Time" );
    int ctr = 0;
    for( SQLIDASHIOObjectNameWaitEvent agg: map.values() )
    {
      // Row keys follow HashMap iteration order, not any sort of object name or DB time.
      table.addCells( ctr++, agg.getObjectName(), agg.getDbTime() );
    }

    return table;
  }
}
