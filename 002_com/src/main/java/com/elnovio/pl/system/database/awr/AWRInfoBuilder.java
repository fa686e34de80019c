package com.elnovio.pl.system.database.awr;

import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHQueryExecutionSampleSummary;
import com.elnovio.pl.system.database.oracleinstrumentation.AWROptimizerInfo;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleInstanceImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.NonRACIntervalBasedOracleClusterImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleAvailableSQLHint;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.RACIntervalBasedOracleClusterImpl;
import com.elnovio.pl.system.database.query.ADTValuePair;
import gw.datatype.JdbcType;
import gw.pl.util.StringUtil;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*
 * AWR and ASH helpers that build the cluster and instance model, gather query plans and hints,
 * and assemble the ASH column lists and summary queries.
 */
public class AWRInfoBuilder {
  
  public static final BigDecimal DECIMAL_100 = new BigDecimal( 100 );
  public static final BigDecimal DECIMAL_1000 = new BigDecimal( 1000 );
  
  /**
   * A query gets each instance-level result type that applies to it for AWR or for ASH. Once all
   * of an instance's queries have their types, that instance's per-type grouping is rebuilt.
   */
  static void addQueryTypeResultsToQueries( final AWRContext context, final IntervalBasedOracleCluster oracleCluster ) {
    for( final OracleInstance oracleInstance : oracleCluster.getAllOracleInstances() ) {
      final AWRQueryTypeResults[] queryTypeResults = AWRQueryTypeResults.ALL_INSTANCE_QUERY_TYPE_RESULTS;
      final Collection<OracleQuery> oracleQueries = oracleInstance.getQueries();
      for( final OracleQuery oracleQuery : oracleQueries ) {
        for( final AWRQueryTypeResults qtr : queryTypeResults ) {
          if( qtr.isApplicableForAWR( context, oracleQuery ) || qtr.isApplicableForASH( context, oracleQuery ) ) {
            // o if it's an awr qtr that is applicable
            // o if it's an ash qtr that is applicable
            oracleQuery.addQueryTypeResult( qtr );
          }
        }
      }
      // hook in the QTR's now that they are added to queries
      oracleInstance.calculateQueriesByQTR();
    }
  }
  /**
   * With no existing cluster, instances are read from gv$instance. Otherwise the existing
   * instances are copied into a new cluster for the given snap range, and no database read is
   * made.
   */
  static IntervalBasedOracleCluster getIntervalBasedClusterAndInstances( AWRContextBase context, int beginSnap, int endSnap, IntervalBasedOracleCluster existingOracleCluster ) {
    IntervalBasedOracleCluster oracleCluster;
    if( existingOracleCluster == null ) {
      final StringBuilder sb = new StringBuilder();
      sb.append( "SELECT inst_id, instance_number, instance_name, host_name, version, startup_time, " );
      sb.append( "status, parallel, thread#, archiver, log_switch_wait, logins, shutdown_pending, database_status, " );
      sb.append( "instance_role, active_state, blocked " );
      sb.append( "FROM gv$instance" );
  
      // One type per selected column, in the same order; adding a column to the SELECT needs a
      // matching entry here.
      final JdbcType[] classes = {JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.TIMESTAMP, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR};
      final List<Object[]> results = context.read( classes, sb.toString(), "Get info on instance(s).", Arrays.asList( "gv$instance" ) );
      // More than one instance row gives a RAC cluster. One row, or none, gives a non-RAC cluster,
      // which is empty when there are no rows.
      if( results.size() > 1 ) {
        oracleCluster = new RACIntervalBasedOracleClusterImpl( beginSnap, endSnap );
      }
      else {
        oracleCluster = new NonRACIntervalBasedOracleClusterImpl( beginSnap, endSnap );
      }
  
      for( final Object[] row : results ) {
        final Integer instanceId = (Integer) row[0];
        // Checked only when assertions are enabled.
        assert instanceId != null;
        final Integer instanceNumber = (Integer) row[1];
        assert instanceNumber != null;
        final String instanceName = (String) row[2];
        final String hostName = (String) row[3];
        final String version = (String) row[4];
        final Date startupTime = (Date) row[5];
        final String status = (String) row[6];
        final String parallel = (String) row[7];
        assert parallel != null;
        final Integer threadNumber = (Integer) row[8];
        final String archiver = (String) row[9];
        final String logSwitchWait = (String) row[10];
        final String logins = (String) row[11];
        final String shutdownPending = (String) row[12];
        final String databaseStatus = (String) row[13];
        final String instanceRole = (String) row[14];
        final String activeState = (String) row[15];
        final String blocked = (String) row[16];
        final IntervalBasedOracleInstance instance = new IntervalBasedOracleInstanceImpl( instanceId, instanceNumber, instanceName, hostName, version, startupTime, status, parallel, threadNumber, archiver, logSwitchWait, logins, shutdownPending, databaseStatus, instanceRole, activeState, blocked, beginSnap, endSnap );
        oracleCluster.addOracleInstance( instance );
      }
  
      // Interval times and the dbid are loaded only for an AWRContext; for other contexts they
      // stay unset.
      if( context instanceof AWRContext ) {
        // Takes snapshots after beginSnap, up to and including endSnap: begin 10 and end 12 read
        // 11 and 12.
        final String query = "SELECT s.instance_number, s.begin_interval_time, s.end_interval_time, s.dbid FROM DBA_HIST_SNAPSHOT s WHERE s.snap_id > " + beginSnap + " AND s.snap_id <= " + endSnap;
        final List<Object[]> list = context.read( new JdbcType[]{JdbcType.INTEGER, JdbcType.TIMESTAMP, JdbcType.TIMESTAMP, JdbcType.DECIMAL}, query, "Get the interval times for the begin and end snapshots for all instances", Arrays.asList( "DBA_HIST_SNAPSHOT" ) );
        for( final Object[] row : list ) {
          final Integer instanceID = (Integer) row[0];
          final IntervalBasedOracleInstance oracleInstance = oracleCluster.getOracleInstance( instanceID ).asIntervalBasedInstance();
          final Date beginIntervalTime = (Date) row[1];
          final Date endIntervalTime = (Date) row[2];
          oracleInstance.setBeginIntervalTime( beginIntervalTime );
          oracleInstance.setEndIntervalTime( endIntervalTime );
  
          // Set from every row, so the dbid of the last row read is the one kept.
          final BigDecimal dbid = (BigDecimal) row[3];
          ((AWRContext) context).setDbId( dbid.longValue() );
        }
      }
    }
    else {
      final Collection<OracleInstance> allOracleInstances = existingOracleCluster.getAllOracleInstances();
      // RAC is chosen again from the instance count, the same rule as above.
      if( allOracleInstances.size() > 1 ) {
        oracleCluster = new RACIntervalBasedOracleClusterImpl( beginSnap, endSnap );
      }
      else {
        oracleCluster = new NonRACIntervalBasedOracleClusterImpl( beginSnap, endSnap );
      }
      for( final OracleInstance oracleInstance : allOracleInstances ) {
        // Every instance of the existing cluster must be interval based, or this cast throws
        // ClassCastException.
        final IntervalBasedOracleInstance intervalBasedOracleInstance = (IntervalBasedOracleInstance) oracleInstance;
        // The copies keep their own begin and end snap IDs and interval times from the existing
        // instances. Only the new cluster carries beginSnap and endSnap.
        final IntervalBasedOracleInstance instance = new IntervalBasedOracleInstanceImpl(
          intervalBasedOracleInstance.getInstanceId(),
          intervalBasedOracleInstance.getInstanceNumber(),
          intervalBasedOracleInstance.getInstanceName(),
          intervalBasedOracleInstance.getHostName(),
          intervalBasedOracleInstance.getVersion(),
          intervalBasedOracleInstance.getStartupTime(),
          intervalBasedOracleInstance.getStatus(),
          intervalBasedOracleInstance.getParallel(),
          intervalBasedOracleInstance.getThreadNumber(),
          intervalBasedOracleInstance.getArchiver(),
          intervalBasedOracleInstance.getLogSwitchWait(),
          intervalBasedOracleInstance.getLogins(),
          intervalBasedOracleInstance.getShutdownPending(),
          intervalBasedOracleInstance.getDatabaseStatus(),
          intervalBasedOracleInstance.getInstanceRole(),
          intervalBasedOracleInstance.getActiveState(),
          intervalBasedOracleInstance.getBlocked(),
          intervalBasedOracleInstance.getBeginSnapID(),
          intervalBasedOracleInstance.getEndSnapID() );
      
        oracleCluster.addOracleInstance( instance );
      
        instance.setBeginIntervalTime( intervalBasedOracleInstance.getBeginIntervalTime() );
        instance.setEndIntervalTime( intervalBasedOracleInstance.getEndIntervalTime() );
      }
    }
    return oracleCluster;
  }
  
  /**
   * Same loader as the in-interval variant, with the interval flag set to false.
   */
  static void getAWRQueryPlansOutsideOfInterval( AWRContext context, IntervalBasedOracleCluster oracleCluster ) {
    getAWRQueryPlans( context, oracleCluster, false );
  }
  
  static void getAWRQueryPlansForInterval( AWRContext context, IntervalBasedOracleCluster oracleCluster ) {
    getAWRQueryPlans( context, oracleCluster, true );
  }
  
  static void getQueryPlansSharedByMultipleQueries( IntervalBasedOracleCluster oracleCluster ) {
    for( final OracleInstance anOracleCluster : oracleCluster.getAllOracleInstances() ) {
      anOracleCluster.findQueryPlansSharedByMultipleQueries();
    }
  }
  
  /**
   * The builder fills a fresh list, which then replaces the cluster's hint list as a whole.
   */
  static void getAvailableSQLHints( final AWRContext context, final IntervalBasedOracleCluster oracleCluster ) {
    final List<OracleAvailableSQLHint> sqlHints = new ArrayList<OracleAvailableSQLHint>();
    AWRObjectBuilderFactory.getOracleAvailableSQLHintBuilder().execute( context, sqlHints );
    oracleCluster.setAvailableSQLHints( sqlHints );
  }
  
  /**
   * The builder fills a fresh list, which then replaces the cluster's optimizer info as a whole.
   */
  static void getAWROptimizerInfo( final AWRContext context, final IntervalBasedOracleCluster oracleCluster ) {
    final List<AWROptimizerInfo> optimizerInfos = new ArrayList<AWROptimizerInfo>();
    AWRObjectBuilderFactory.getAWROptimizerInfoBuilder().execute( context, optimizerInfos );
    oracleCluster.setOptimizerInfos( optimizerInfos );
  }

  private static final List<String> ASH_ON_DISK_COLUMNS_OF_INTEREST_LIST = Arrays.asList(
      "SAMPLE_ID",
      "SAMPLE_TIME",
      "SNAP_ID",
      "'<a href=\"query' || SQL_ID || '.html\">' || SQL_ID || '</a>' AS LINK_TO_QUERY",
      "ACTION",
      "SQL_PLAN_LINE_ID",
      "SQL_PLAN_OPERATION",
      "SQL_PLAN_OPTIONS",
      "SQL_EXEC_ID",
      "SQL_EXEC_START",
      "EVENT",
      "MACHINE",
      "P1TEXT",
      "P1",
      "P2TEXT",
      "P2",
      "P3TEXT",
      "P3",
      "WAIT_TIME",
      "TIME_WAITED",
      "CLIENT_ID",
      "SQL_OPNAME",
      "SESSION_STATE",
      "SESSION_SERIAL#",
      "SESSION_ID",
      "INSTANCE_NUMBER",
      "XID",
      "BLOCKING_SESSION_STATUS",
      "BLOCKING_INST_ID",
      "BLOCKING_SESSION_SERIAL#",
      "BLOCKING_SESSION" );  // when new interesting columns are introduced into all of the various select lists, add them here.
  
  /**
   * Each set must be declared after its list, because static fields initialize in textual order
   * and the HashSet would otherwise be built from a null list.
   */
  private static final Set<String> ASH_ON_DISK_COLUMNS_OF_INTEREST_SET = new HashSet<String>( ASH_ON_DISK_COLUMNS_OF_INTEREST_LIST );
  
  /**
   * Stays null until the matching build method has run. Each build call overwrites this and the
   * CSV fields below.
   */
  protected static String ASH_ON_DISK_EVENT_SELECT_LIST = null;
  
  protected static void buildSelectListForOnDiskASHEventQueries( final AWRContext context ) {
    // The columns of interest come first, in their fixed order, and every other column the
    // dictionary reports is appended after them. The LINK_TO_QUERY expression never equals a
    // dictionary name, so plain SQL_ID is still appended near the end of the HTML list.
    final List<String> selectList = new ArrayList<String>( ASH_ON_DISK_COLUMNS_OF_INTEREST_LIST );
    final List<String> selectCSVList = new ArrayList<String>( ASH_ON_DISK_CSV_COLUMNS_OF_INTEREST_LIST );
    final List<Object[]> results = context.read( new JdbcType[]{JdbcType.VARCHAR}, "SELECT column_name FROM dba_tab_columns WHERE table_name = 'DBA_HIST_ACTIVE_SESS_HISTORY'", "Get column names for DBA_HIST_ACTIVE_SESS_HISTORY, since they change between releases", Arrays.asList( "dba_tab_columns" ) );
    for( final Object[] row : results ) {
      final String columnName = (String) row[0];
      // Names are compared exactly as the dictionary returns them, so a list entry differing only
      // in case would be selected twice.
      if( !ASH_ON_DISK_COLUMNS_OF_INTEREST_SET.contains( columnName ) ) {
        selectList.add( columnName );
      }
      if( !ASH_ON_DISK_CSV_COLUMNS_OF_INTEREST_SET.contains( columnName ) ) {
        selectCSVList.add( columnName );
      }
    }
    // Queries that use these lists must run after this assignment; before it, the fields are null.
    ASH_ON_DISK_EVENT_SELECT_LIST = StringUtil.join( ", ", selectList.toArray( new String[selectList.size()] ) ).toString();
    ASH_ON_DISK_CSV_EVENT_SELECT_COLUMNS = selectCSVList.toArray( new String[selectCSVList.size()] );
    ASH_ON_DISK_CSV_EVENT_SELECT_LIST = StringUtil.join( ", ", ASH_ON_DISK_CSV_EVENT_SELECT_COLUMNS ).toString();
  }
  
  private static final List<String> ASH_ON_DISK_CSV_COLUMNS_OF_INTEREST_LIST = Arrays.asList(
      "SAMPLE_ID",
      "SAMPLE_TIME",
      "SNAP_ID",
      "SQL_ID",
      "ACTION",
      "SQL_PLAN_LINE_ID",
      "SQL_PLAN_OPERATION",
      "SQL_PLAN_OPTIONS",
      "SQL_EXEC_ID",
      "SQL_EXEC_START",
      "EVENT",
      "MACHINE",
      "P1TEXT",
      "P1",
      "P2TEXT",
      "P2",
      "P3TEXT",
      "P3",
      "WAIT_TIME",
      "TIME_WAITED",
      "CLIENT_ID",
      "SQL_OPNAME",
      "SESSION_STATE",
      "SESSION_SERIAL#",
      "SESSION_ID",
      "INSTANCE_NUMBER",
      "XID",
      "BLOCKING_SESSION_STATUS",
      "BLOCKING_INST_ID",
      "BLOCKING_SESSION_SERIAL#",
      "BLOCKING_SESSION" );  // when new interesting columns are introduced into all of the various select lists, add them here.
  
  private static final Set<String> ASH_ON_DISK_CSV_COLUMNS_OF_INTEREST_SET = new HashSet<String>( ASH_ON_DISK_CSV_COLUMNS_OF_INTEREST_LIST );
  
  protected static String[] ASH_ON_DISK_CSV_EVENT_SELECT_COLUMNS;

  protected static String ASH_ON_DISK_CSV_EVENT_SELECT_LIST = null;
  
  private static final List<String> ASH_IN_MEMORY_COLUMNS_OF_INTEREST_LIST = Arrays.asList(
      "SAMPLE_ID",
      "SAMPLE_TIME",
      "'<a href=\"query' || SQL_ID || '.html\">' || SQL_ID || '</a>' AS LINK_TO_QUERY",
      "ACTION",
      "SQL_PLAN_LINE_ID",
      "SQL_PLAN_OPERATION",
      "SQL_PLAN_OPTIONS",
      "SQL_EXEC_ID",
      "SQL_EXEC_START",
      "EVENT",
      "MACHINE",
      "P1TEXT",
      "P1",
      "P2TEXT",
      "P2",
      "P3TEXT",
      "P3",
      "WAIT_TIME",
      "TIME_WAITED",
      "CLIENT_ID",
      "SQL_OPNAME",
      "SESSION_STATE",
      "SESSION_SERIAL#",
      "SESSION_ID",
      "INST_ID",
      "XID",
      "BLOCKING_SESSION_STATUS",
      "BLOCKING_INST_ID",
      "BLOCKING_SESSION_SERIAL#",
      "BLOCKING_SESSION" ); // when new interesting columns are introduced into all of the various select lists, add them here.
  
  private static final Set<String> ASH_IN_MEMORY_COLUMNS_OF_INTEREST_SET = new HashSet<String>( ASH_IN_MEMORY_COLUMNS_OF_INTEREST_LIST );
  
  protected static String ASH_IN_MEMORY_EVENT_SELECT_LIST = null;
  
  /**
   * Same steps as the on-disk builder, but over the in-memory view, which uses INST_ID where the
   * on-disk table uses INSTANCE_NUMBER and has no SNAP_ID in the list.
   */
  protected static void buildSelectListForInMemoryASHEventQueries( final AWRContext context ) {
    final List<String> selectList = new ArrayList<String>( ASH_IN_MEMORY_COLUMNS_OF_INTEREST_LIST );
    final List<String> selectCSVList = new ArrayList<String>( ASH_IN_MEMORY_CSV_COLUMNS_OF_INTEREST_LIST );
    final List<Object[]> results = context.read( new JdbcType[]{JdbcType.VARCHAR}, "SELECT column_name FROM dba_tab_columns WHERE table_name = 'GV_$ACTIVE_SESSION_HISTORY'", "Get column names for GV$_ACTIVE_SESSION_HISTORY, since they change between releases", Arrays.asList( "dba_tab_columns" ) );
    for( final Object[] row : results ) {
      final String columnName = (String) row[0];
      if( !ASH_IN_MEMORY_COLUMNS_OF_INTEREST_SET.contains( columnName ) ) {
        selectList.add( columnName );
      }
      if( !ASH_IN_MEMORY_CSV_COLUMNS_OF_INTEREST_SET.contains( columnName ) ) {
        selectCSVList.add( columnName );
      }
    }
    ASH_IN_MEMORY_EVENT_SELECT_LIST = StringUtil.join( ", ", selectList.toArray( new String[selectList.size()] ) ).toString();
    ASH_IN_MEMORY_CSV_EVENT_SELECT_COLUMNS = selectCSVList.toArray( new String[selectCSVList.size()] );
    ASH_IN_MEMORY_CSV_EVENT_SELECT_LIST = StringUtil.join( ", ", ASH_IN_MEMORY_CSV_EVENT_SELECT_COLUMNS ).toString();
  }
  
  private static final List<String> ASH_IN_MEMORY_CSV_COLUMNS_OF_INTEREST_LIST = Arrays.asList(
      "SAMPLE_ID",
      "SAMPLE_TIME",
      "SQL_ID",
      "ACTION",
      "SQL_PLAN_LINE_ID",
      "SQL_PLAN_OPERATION",
      "SQL_PLAN_OPTIONS",
      "SQL_EXEC_ID",
      "SQL_EXEC_START",
      "EVENT",
      "MACHINE",
      "P1TEXT",
      "P1",
      "P2TEXT",
      "P2",
      "P3TEXT",
      "P3",
      "WAIT_TIME",
      "TIME_WAITED",
      "CLIENT_ID",
      "SQL_OPNAME",
      "SESSION_STATE",
      "SESSION_SERIAL#",
      "SESSION_ID",
      "INST_ID",
      "XID",
      "BLOCKING_SESSION_STATUS",
      "BLOCKING_INST_ID",
      "BLOCKING_SESSION_SERIAL#",
      "BLOCKING_SESSION" ); // when new interesting columns are introduced into all of the various select lists, add them here.
  
  private static final Set<String> ASH_IN_MEMORY_CSV_COLUMNS_OF_INTEREST_SET = new HashSet<String>( ASH_IN_MEMORY_CSV_COLUMNS_OF_INTEREST_LIST );
  
  protected static String[] ASH_IN_MEMORY_CSV_EVENT_SELECT_COLUMNS;

  protected static String ASH_IN_MEMORY_CSV_EVENT_SELECT_LIST = null;

  /**
   * Read once, when the class is initialized, so a later change to the module name is not seen by
   * the ASH summary query.
   */
  private static String _moduleName = getDatabase().getDBSupport().getModuleName();
  
  protected static void getSummaryOfASHEventsForQueryExecutionsInMultipleSamples( final AWRContext context, final IntervalBasedOracleCluster oracleCluster ) {
    final StringBuilder sb = new StringBuilder();
    sb.append( "SELECT instance_number, sql_id, sql_exec_id, action, client_id, COUNT(*), MIN(sample_time), MAX(sample_time) " );
    sb.append( "FROM dba_hist_active_sess_history " );
    sb.append( "WHERE " );
    if( context.isRestrictOnModule() ) {
      sb.append( "module = ? AND " );
    }
    // BETWEEN includes both ends: begin 10 and end 12 read snapshots 10, 11 and 12. The
    // interval-time query above reads only 11 and 12.
    sb.append( "snap_id BETWEEN ? AND ? " );
    sb.append( "GROUP BY instance_number, sql_id, sql_exec_id, action, client_id " );
    // Keeps only executions seen in two or more samples, so single-sample executions get no
    // summary.
    sb.append( "HAVING COUNT(*) > 1 " );
    sb.append( "ORDER BY COUNT(*) DESC, sql_id, sql_exec_id " );
    final List<String> tablenames = Arrays.asList( "dba_hist_active_sess_history" );
    final JdbcType[] classes = {JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.TIMESTAMP, JdbcType.TIMESTAMP};
    final List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    // Bind values must follow placeholder order: the module first, only when that filter was
    // appended, then the begin and end snap IDs.
    if( context.isRestrictOnModule() ) {
      pairs.add( new ADTValuePair( getShortTextDataType(), _moduleName ) );
    }
    pairs.add( new ADTValuePair( getIntegerDataType(), Integer.valueOf( oracleCluster.getBeginSnapID() ) ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), Integer.valueOf( oracleCluster.getEndSnapID() ) ) );
    // The summary rows are grouped by instance, sql_id, execution, action and client id, and
    // ordered by sample count, highest first.
    final PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler( sb.toString(), pairs, 100 );
    final List<Object[]> results = context.read( classes, pssh, "Get summary information for query execution time histograms from ASH for queries executed in the interval, where there a query execution appears in multiple samples", tablenames );
    for( final Object[] row : results ) {
      final OracleInstance oracleInstance = oracleCluster.getOracleInstance( (Integer) row[0] );
      final String sqlid = (String) row[1];
      final OracleQuery oracleQuery = oracleInstance.getQuery( sqlid );
      final String sqlexecid = (String) row[2];
      final String action = (String) row[3];
      final String clientid = (String) row[4];
      final Integer count = (Integer) row[5];
      final Date minSampleTime = (Date) row[6];
      final Date maxSampleTime = (Date) row[7];
      final ASHQueryExecutionSampleSummary summary = new ASHQueryExecutionSampleSummary( sqlid, sqlexecid, action, clientid, count, minSampleTime, maxSampleTime );
      // The sql_id may not be among this instance's queries; the summary is then kept only on the
      // instance.
      if( oracleQuery != null ) {
        oracleQuery.addAshQueryExecutionSampleSummary( summary );
      }
      oracleInstance.addAshQueryExecutionSampleSummary( summary );
    }
  }
}
