/*
 * Loads Oracle AWR, ASH, SQL Monitor and GV$ diagnostics for one snapshot interval into an
 * in-memory cluster model of instances, queries, plans, tables and snapshots. Most helpers build a
 * SQL string, bind the snapshot bounds (and the module name when the context restricts on module)
 * in the order the placeholders appear, read rows through the context, and attach each row to the
 * instance, query, table or snapshot it belongs to. The cluster and its instances have to exist
 * first, because later steps look instances up by number and queries by SQL ID. Several ASH select
 * lists are static fields that stay null until their builder method runs.
 */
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
import gw.datatype.GWJdbcType;
import gw.pl.util.StringUtil;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.statistics.DatabaseStatistics;
import com.elnovio.pl.system.database.dbmsinstrumentation.BatchProcessAnalysis;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationError;
import com.elnovio.pl.system.database.dbmsinstrumentation.HistoryAnalysis;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleCommonInstrumentationSupport;
import com.elnovio.pl.system.database.dbmsinstrumentation.OverallMessagingAnalysis;
import com.elnovio.pl.system.database.oracleinstrumentation.SystemTableColumnMetadata;
import com.elnovio.pl.system.database.oracleinstrumentation.SystemTableMetadata;
import com.elnovio.pl.system.database.dbmsinstrumentation.WorkerAnalysis;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHQueryExecutionHistogram;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHWaitEvent;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRBindVariable;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRHistoricQueryPlanInfo;
import com.elnovio.pl.system.database.oracleinstrumentation.AWROutline;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRPeekedBindRowSourcePlan;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryPlan;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryResourceUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRRowSource;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRSnapshot;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedOracleQueryImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.ObjectTypeAndName;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleAction;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleClusterQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleHotObject;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleIndex;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleIntervalResizeInfo;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleIntervalResourceUsageLimit;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleMViewImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleMViewIndexImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.OraclePersistedIndex;
import com.elnovio.pl.system.database.oracleinstrumentation.OraclePersistedTable;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQueryGroup;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQueryStubImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleSessionUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleSysTimeModelStat;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleTable;
import com.elnovio.pl.system.database.oracleinstrumentation.OtherXML;
import com.elnovio.pl.system.database.oracleinstrumentation.OtherXMLType;
import com.elnovio.pl.system.database.oracleinstrumentation.RACIntervalBasedOracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.RowSourcePlan;
import com.elnovio.pl.system.database.oracleinstrumentation.RowSourcePlanType;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLIDActionASHIOWaitEvent;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLMonitorInMemoryCapturedExecution;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLMonitorOnDiskCapturedExecution;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLPlanDirective;
import com.elnovio.pl.system.database.oracleinstrumentation.TokenizedQueryGroup;
import com.elnovio.pl.system.database.oracleinstrumentation.VDollarPeekedBindRowSourcePlan;
import com.elnovio.pl.system.database.query.InListQueryHelper;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.logging.PLLoggerCategory;
import com.google.common.base.Joiner;
import gw.api.database.TableStatistics;
import gw.datatype.IDataType;
import gw.util.CiHashMap;
import java.io.IOException;
import java.math.RoundingMode;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/*
 * AWR and ASH helpers that build the cluster and instance model, gather query plans and hints,
 * and assemble the ASH column lists and summary queries.
 */
public class AWRInfoBuilder {
  
  public static final BigDecimal DECIMAL_100 = new BigDecimal( 100 );
  /**
   * Divisor that turns the ASH time_waited values read by the I/O drill-down, which are in
   * microseconds, into milliseconds; for example 1234567 divided at scale 3 gives 1234.567.
   */
  public static final BigDecimal DECIMAL_1000 = new BigDecimal( 1000 );
  /**
   * Separates the table name from the partition name in the object name of a table partition.
   */
  public static final String PARTITION_SEPARATOR = ":";
  
  /**
   * For every instance, tests each of its queries against each entry of the fixed all-instance
   * query-type array and attaches every entry that applies to either AWR or ASH data, so one query
   * can receive several. calculateQueriesByQTR runs once per instance, after all of that
   * instance's queries are tagged, so it sees the complete set of tags.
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
   * Returns a new cluster for the pair beginSnap..endSnap. With no existing cluster it reads
   * gv$instance live and, for an AWR context, adds interval times and the db id from the snapshot
   * history; with an existing cluster it copies that cluster's instances and runs no query. In
   * both branches more than one instance produces the RAC implementation, and one or none produces
   * the non-RAC one.
   */
  static IntervalBasedOracleCluster getIntervalBasedClusterAndInstances( AWRContextBase context, int beginSnap, int endSnap, IntervalBasedOracleCluster existingOracleCluster ) {
    IntervalBasedOracleCluster oracleCluster;
    if( existingOracleCluster == null ) {
      final StringBuilder sb = new StringBuilder();
      sb.append( "SELECT inst_id, instance_number, instance_name, host_name, version, startup_time, " );
      sb.append( "status, parallel, thread#, archiver, log_switch_wait, logins, shutdown_pending, database_status, " );
      sb.append( "instance_role, active_state, blocked " );
      sb.append( "FROM gv$instance" );
  
      // The seventeen JDBC types line up one-to-one with the selected columns, so adding or
      // reordering a column in the SELECT needs the same change here and in the row unpacking
      // below.
      final GWJdbcType[] classes = {GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.TIMESTAMP, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR};
      final List<Object[]> results = context.read( classes, sb.toString(), "Get info on instance(s).", Arrays.asList( "gv$instance" ) );
      // Each gv$instance row is one running instance; two or more rows mean several instances
      // serve the database, which selects the RAC cluster implementation.
      if( results.size() > 1 ) {
        oracleCluster = new RACIntervalBasedOracleClusterImpl( beginSnap, endSnap );
      }
      else {
        oracleCluster = new NonRACIntervalBasedOracleClusterImpl( beginSnap, endSnap );
      }
  
      // Row positions follow the SELECT order, from 0 for inst_id up to 16 for blocked; inst_id,
      // instance_number and parallel are asserted non-null, while every other value may be null
      // and is passed on as is.
      for( final Object[] row : results ) {
        final Integer instanceId = (Integer) row[0];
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
  
      // Interval times and the db id come from the AWR snapshot history, so they are only loaded
      // for the AWR kind of context; other contexts leave these instances without interval times.
      if( context instanceof AWRContext ) {
        // The range excludes beginSnap and includes endSnap: for beginSnap 100 and endSnap 105 it
        // groups snapshots 101 to 105, so each instance's interval runs from the earliest begin
        // time among them to the latest end time.
        final String query = "SELECT s.instance_number, MIN(s.begin_interval_time), MAX(s.end_interval_time), s.dbid FROM DBA_HIST_SNAPSHOT s WHERE s.snap_id > " + beginSnap + " AND s.snap_id <= " + endSnap + " GROUP BY s.instance_number, s.dbid";
        final List<Object[]> list = context.read( new GWJdbcType[]{GWJdbcType.INTEGER, GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP, GWJdbcType.DECIMAL}, query, "Get the interval times for the begin and end snapshots for all instances", Arrays.asList( "DBA_HIST_SNAPSHOT" ) );
        for( final Object[] row : list ) {
          final Integer instanceID = (Integer) row[0];
          // The instance is looked up by the instance_number from the snapshot history; a lookup
          // that returns null makes the chained call throw NullPointerException, so every number
          // here must belong to an instance created from gv$instance above.
          final IntervalBasedOracleInstance oracleInstance = oracleCluster.getOracleInstance( instanceID ).asIntervalBasedInstance();
          final Date beginIntervalTime = (Date) row[1];
          final Date endIntervalTime = (Date) row[2];
          oracleInstance.setBeginIntervalTime( beginIntervalTime );
          oracleInstance.setEndIntervalTime( endIntervalTime );
  
          // The db id is set once per result row, so with several instances or db ids the last row
          // read decides the value kept on the context.
          final BigDecimal dbid = (BigDecimal) row[3];
          ((AWRContext) context).setDbId( dbid.longValue() );
        }
      }
    }
    else {
      // Copy branch: a fresh cluster is created for the new snapshot pair and filled with copies
      // of the existing instances, without any database round trip.
      final Collection<OracleInstance> allOracleInstances = existingOracleCluster.getAllOracleInstances();
      if( allOracleInstances.size() > 1 ) {
        oracleCluster = new RACIntervalBasedOracleClusterImpl( beginSnap, endSnap );
      }
      else {
        oracleCluster = new NonRACIntervalBasedOracleClusterImpl( beginSnap, endSnap );
      }
      for( final OracleInstance oracleInstance : allOracleInstances ) {
        // Every instance of the existing cluster must be interval based; any other kind fails this
        // cast with ClassCastException.
        final IntervalBasedOracleInstance intervalBasedOracleInstance = (IntervalBasedOracleInstance) oracleInstance;
        // The copies take their begin and end snapshot IDs from the source instance rather than
        // from beginSnap and endSnap, while the new cluster itself is created with the passed-in
        // pair.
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
      
        // Interval times are set after construction because the constructor takes none; they are
        // copied from the source instance instead of being re-read from the snapshot history.
        instance.setBeginIntervalTime( intervalBasedOracleInstance.getBeginIntervalTime() );
        instance.setEndIntervalTime( intervalBasedOracleInstance.getEndIntervalTime() );
      }
    }
    return oracleCluster;
  }
  
  /**
   * Loads, filed as historic plans, stored plans of interval queries whose plan hash value differs
   * from a plan hash value the query ran with during the interval.
   */
  static void getAWRQueryPlansOutsideOfInterval( AWRContext context, IntervalBasedOracleCluster oracleCluster ) {
    getAWRQueryPlans( context, oracleCluster, false );
  }
  
  /**
   * Loads the stored plans whose plan hash value matches one the query ran with during the
   * interval, filed as interval plans.
   */
  static void getAWRQueryPlansForInterval( AWRContext context, IntervalBasedOracleCluster oracleCluster ) {
    getAWRQueryPlans( context, oracleCluster, true );
  }
  
  /**
   * Asks each instance in turn to find the query plans that more than one of its queries uses.
   */
  static void getQueryPlansSharedByMultipleQueries( IntervalBasedOracleCluster oracleCluster ) {
    for( final OracleInstance anOracleCluster : oracleCluster.getAllOracleInstances() ) {
      anOracleCluster.findQueryPlansSharedByMultipleQueries();
    }
  }
  
  /**
   * Fills a new list through the available-hint builder for this context and hands the filled list
   * to the cluster.
   */
  static void getAvailableSQLHints( final AWRContext context, final IntervalBasedOracleCluster oracleCluster ) {
    final List<OracleAvailableSQLHint> sqlHints = new ArrayList<OracleAvailableSQLHint>();
    AWRObjectBuilderFactory.getOracleAvailableSQLHintBuilder().execute( context, sqlHints );
    oracleCluster.setAvailableSQLHints( sqlHints );
  }
  
  /**
   * Same pattern for optimizer information: a new list is filled by its builder and then set on
   * the cluster.
   */
  static void getAWROptimizerInfo( final AWRContext context, final IntervalBasedOracleCluster oracleCluster ) {
    final List<AWROptimizerInfo> optimizerInfos = new ArrayList<AWROptimizerInfo>();
    AWRObjectBuilderFactory.getAWROptimizerInfoBuilder().execute( context, optimizerInfos );
    oracleCluster.setOptimizerInfos( optimizerInfos );
  }

  /**
   * Columns that open the on-disk ASH display select list, in this order. SQL_ID is selected as an
   * HTML link built by string concatenation in SQL and aliased LINK_TO_QUERY; for SQL ID abc the
   * value is <a href="queryabc.html">abc</a>. Any other column of the view is appended after these
   * by the builder method.
   */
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
   * Set form of the list above, used to skip dictionary columns that already head the display
   * select list.
   */
  private static final Set<String> ASH_ON_DISK_COLUMNS_OF_INTEREST_SET = new HashSet<String>( ASH_ON_DISK_COLUMNS_OF_INTEREST_LIST );
  
  /**
   * Comma-separated on-disk display select list; null until
   * buildSelectListForOnDiskASHEventQueries has run, and overwritten by each later run.
   */
  protected static String ASH_ON_DISK_EVENT_SELECT_LIST = null;
  
  /**
   * Builds both on-disk ASH select lists, one for display and one for CSV, from the fixed columns
   * of interest followed by every other column that dba_tab_columns reports for
   * DBA_HIST_ACTIVE_SESS_HISTORY, so columns added in later database releases are picked up
   * without code changes. The results go into shared static fields, so the most recent call
   * decides the lists for every reader.
   */
  protected static void buildSelectListForOnDiskASHEventQueries( final AWRContext context ) {
    // Copies are needed because Arrays.asList returns a fixed-size list, on which add would throw
    // UnsupportedOperationException.
    final List<String> selectList = new ArrayList<String>( ASH_ON_DISK_COLUMNS_OF_INTEREST_LIST );
    final List<String> selectCSVList = new ArrayList<String>( ASH_ON_DISK_CSV_COLUMNS_OF_INTEREST_LIST );
    // Without an ORDER BY, the extra columns are appended in whatever order the dictionary returns
    // them.
    final List<Object[]> results = context.read( new GWJdbcType[]{GWJdbcType.VARCHAR}, "SELECT column_name FROM dba_tab_columns WHERE table_name = 'DBA_HIST_ACTIVE_SESS_HISTORY'", "Get column names for DBA_HIST_ACTIVE_SESS_HISTORY, since they change between releases", Arrays.asList( "dba_tab_columns" ) );
    for( final Object[] row : results ) {
      final String columnName = (String) row[0];
      // The two checks are independent because the display and CSV lists differ in how SQL_ID is
      // selected; a dictionary column missing from a list is appended to that list.
      if( !ASH_ON_DISK_COLUMNS_OF_INTEREST_SET.contains( columnName ) ) {
        selectList.add( columnName );
      }
      if( !ASH_ON_DISK_CSV_COLUMNS_OF_INTEREST_SET.contains( columnName ) ) {
        selectCSVList.add( columnName );
      }
    }
    // Each list is joined with ", ", giving for example "SAMPLE_ID, SAMPLE_TIME, SNAP_ID, ...".
    // The CSV list string is derived from the CSV column array, so the two always agree.
    ASH_ON_DISK_EVENT_SELECT_LIST = StringUtil.join( ", ", selectList.toArray( new String[selectList.size()] ) ).toString();
    ASH_ON_DISK_CSV_EVENT_SELECT_COLUMNS = selectCSVList.toArray( new String[selectCSVList.size()] );
    ASH_ON_DISK_CSV_EVENT_SELECT_LIST = StringUtil.join( ", ", ASH_ON_DISK_CSV_EVENT_SELECT_COLUMNS ).toString();
  }
  
  /**
   * CSV columns of interest: the same columns in the same order as the display list, except that
   * SQL_ID is selected as a plain column instead of an HTML link.
   */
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
  
  /**
   * Set form of the CSV list, used to skip columns that already head the CSV select list.
   */
  private static final Set<String> ASH_ON_DISK_CSV_COLUMNS_OF_INTEREST_SET = new HashSet<String>( ASH_ON_DISK_CSV_COLUMNS_OF_INTEREST_LIST );
  
  /**
   * Column names of the on-disk CSV select list, in select order; null until the builder runs.
   */
  protected static String[] ASH_ON_DISK_CSV_EVENT_SELECT_COLUMNS;

  /**
   * The on-disk CSV column names joined with ", "; null until the builder runs.
   */
  protected static String ASH_ON_DISK_CSV_EVENT_SELECT_LIST = null;
  
  /**
   * Columns of interest for the in-memory ASH view: unlike the on-disk list there is no SNAP_ID,
   * and the instance is identified by INST_ID instead of INSTANCE_NUMBER.
   */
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
  
  /**
   * Set form of the in-memory display list, used to skip columns already at its head.
   */
  private static final Set<String> ASH_IN_MEMORY_COLUMNS_OF_INTEREST_SET = new HashSet<String>( ASH_IN_MEMORY_COLUMNS_OF_INTEREST_LIST );
  
  /**
   * Comma-separated in-memory display select list; null until
   * buildSelectListForInMemoryASHEventQueries has run.
   */
  protected static String ASH_IN_MEMORY_EVENT_SELECT_LIST = null;
  
  /**
   * Same construction as the on-disk builder, for the in-memory ASH view: fixed columns first,
   * then every other column the dictionary lists for that view, written to the shared in-memory
   * static fields.
   */
  protected static void buildSelectListForInMemoryASHEventQueries( final AWRContext context ) {
    final List<String> selectList = new ArrayList<String>( ASH_IN_MEMORY_COLUMNS_OF_INTEREST_LIST );
    final List<String> selectCSVList = new ArrayList<String>( ASH_IN_MEMORY_CSV_COLUMNS_OF_INTEREST_LIST );
    // The dictionary holds the view behind the GV$ name under GV_$ACTIVE_SESSION_HISTORY, so that
    // is the name matched in dba_tab_columns.
    final List<Object[]> results = context.read( new GWJdbcType[]{GWJdbcType.VARCHAR}, "SELECT column_name FROM dba_tab_columns WHERE table_name = 'GV_$ACTIVE_SESSION_HISTORY'", "Get column names for GV$_ACTIVE_SESSION_HISTORY, since they change between releases", Arrays.asList( "dba_tab_columns" ) );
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
  
  /**
   * In-memory CSV columns of interest: the in-memory display columns in the same order, with
   * SQL_ID as a plain column instead of the link expression.
   */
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
  
  /**
   * Set form of the in-memory CSV list, used to skip columns already at its head.
   */
  private static final Set<String> ASH_IN_MEMORY_CSV_COLUMNS_OF_INTEREST_SET = new HashSet<String>( ASH_IN_MEMORY_CSV_COLUMNS_OF_INTEREST_LIST );
  
  /**
   * Column names of the in-memory CSV select list, in select order; null until the in-memory
   * builder runs.
   */
  protected static String[] ASH_IN_MEMORY_CSV_EVENT_SELECT_COLUMNS;

  /**
   * The in-memory CSV column names joined with ", "; null until the in-memory builder runs.
   */
  protected static String ASH_IN_MEMORY_CSV_EVENT_SELECT_LIST = null;

  /**
   * Module name bound wherever the context restricts on module. It is read once during class
   * initialization, so the database must already be reachable at that point, and nothing in this
   * class refreshes it afterwards.
   */
  private static String _moduleName = getDatabase().getDBSupport().getModuleName();
  
  /**
   * Finds query executions caught by more than one on-disk ASH sample in the interval and records,
   * per instance, SQL ID, execution ID, action and client ID, the sample count and the first and
   * last sample times. Each summary goes to its instance, and also to the query when the instance
   * already holds that SQL ID.
   */
  protected static void getSummaryOfASHEventsForQueryExecutionsInMultipleSamples( final AWRContext context, final IntervalBasedOracleCluster oracleCluster ) {
    final StringBuilder sb = new StringBuilder();
    sb.append( "SELECT instance_number, sql_id, sql_exec_id, action, client_id, COUNT(*), MIN(sample_time), MAX(sample_time) " );
    sb.append( "FROM dba_hist_active_sess_history " );
    sb.append( "WHERE " );
    // The module predicate precedes the snapshot range in the WHERE clause, which is why the
    // module value is bound before the two snapshot IDs below.
    if( context.isRestrictOnModule() ) {
      sb.append( "module = ? AND " );
    }
    // BETWEEN includes both end snapshots, unlike the range used by most other queries in this
    // class, which leaves out beginSnap.
    sb.append( "snap_id BETWEEN ? AND ? " );
    sb.append( "GROUP BY instance_number, sql_id, sql_exec_id, action, client_id " );
    // Executions seen in only one sample are dropped; ordering by count descending lists the
    // executions seen in the most samples first.
    sb.append( "HAVING COUNT(*) > 1 " );
    sb.append( "ORDER BY COUNT(*) DESC, sql_id, sql_exec_id " );
    final List<String> tablenames = Arrays.asList( "dba_hist_active_sess_history" );
    final GWJdbcType[] classes = {GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP};
    final List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    if( context.isRestrictOnModule() ) {
      pairs.add( new ADTValuePair( getShortTextDataType(), _moduleName ) );
    }
    pairs.add( new ADTValuePair( getIntegerDataType(), Integer.valueOf( oracleCluster.getBeginSnapID() ) ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), Integer.valueOf( oracleCluster.getEndSnapID() ) ) );
    final PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler( sb.toString(), pairs, 100 );
    final List<Object[]> results = context.read( classes, pssh, "Get summary information for query execution time histograms from ASH for queries executed in the interval, where there a query execution appears in multiple samples", tablenames );
    for( final Object[] row : results ) {
      // getQuery is called on the looked-up instance without a null check, so every
      // instance_number in the result must belong to an instance of the cluster.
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
      // ASH can contain SQL IDs the instance holds no query for; their summaries are still kept on
      // the instance.
      if( oracleQuery != null ) {
        oracleQuery.addAshQueryExecutionSampleSummary( summary );
      }
      oracleInstance.addAshQueryExecutionSampleSummary( summary );
    }
  }


  /**
   * For each system table name, get the metadata for all columns in that table.
   * Also records, for each Oracle table, which of the columns of interest it contains.
   */
  protected static void getMetadataForInstrumentationTables(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    // Column metadata and columns of interest are added to the cluster's metadata object, whose
    // per-table map is filled in place.
    SystemTableMetadata systemTableMetadata = oracleCluster.getSystemTableMetadata();

    List<String> ourTableNames = new ArrayList<String>();
    List<String> oracleTableNames = new ArrayList<String>();
    // Accessed names are split by whether their upper-case form is one of the context's table
    // names; those are read from user_tab_columns, every other name from dba_tab_columns.
    for (String tableName : context.getAccessedSystemTableNames()) {
      if (context.getAllTableNames().contains(tableName.toUpperCase())) {
        ourTableNames.add(tableName);
      } else {
        oracleTableNames.add(tableName);
      }
    }

    StringBuilder sb = new StringBuilder();
    StringBuilder oracleTableNamesINListSB = new StringBuilder();
    List<String> tableNames;
    // With context tables present the query becomes a UNION ALL of a user_tab_columns branch and a
    // dba_tab_columns branch; without them only the dba_tab_columns branch is built, and the list
    // of read tables shrinks to match.
    if (ourTableNames.size() > 0) {
      tableNames = Arrays.asList(new String[] {"dba_tab_columns", "user_tab_columns"});
      sb
        .append("SELECT table_name, column_name, data_type, data_length, data_precision, data_scale, nullable, column_id FROM user_tab_columns ")
        .append("WHERE table_name IN (");
      boolean first = true;
      for (String tableName : ourTableNames) {
        if (!first) sb.append(", ");
        else first = false;

        // Names are upper-cased because the data dictionary stores unquoted identifiers in upper
        // case; for example my_table is matched as 'MY_TABLE'.
        sb.append("'").append(tableName.toUpperCase()).append("'");
      }
      sb.append(") UNION ALL ");
    } else {
      tableNames = Arrays.asList(new String[] {"dba_tab_columns"});
    }
    sb.append("SELECT table_name, column_name, data_type, data_length, data_precision, data_scale, nullable, column_id FROM dba_tab_columns ")
      .append("WHERE table_name IN ");
    oracleTableNamesINListSB.append("(");
    boolean first = true;
    for (String tableName : oracleTableNames) {
      if (!first) oracleTableNamesINListSB.append(", ");
      else first = false;

      String upperCaseTableName = tableName.toUpperCase();
      // Dictionary entries for GV$ views are held under GV_$ names, so GV$SQLSTAT is listed as
      // 'GV_$SQLSTAT'; substring(3) drops the three characters of the GV$ prefix.
      if (upperCaseTableName.startsWith("GV$")) {
        upperCaseTableName = "GV_$" + upperCaseTableName.substring(3);
      }
      oracleTableNamesINListSB.append("'").append(upperCaseTableName).append("' ");
    }
    oracleTableNamesINListSB.append(")");
    sb.append(oracleTableNamesINListSB)
      .append(" ORDER BY table_name, column_name");
    GWJdbcType[] classes = new GWJdbcType[] {GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.INTEGER};
    List<Object[]> results = context.read(classes, sb.toString(), "Get metadata for all Oracle and Elnovio tables accessed in AWR download", tableNames);

    Map<String, List<SystemTableColumnMetadata>> columnMetadataBySystemTable = systemTableMetadata.getColumnMetadataBySystemTable();
    for (Object[] row : results) {
      String tableName = (String) row[0];
      // Reverse mapping: GV_$ names go back to GV$ so the metadata is keyed by the same name the
      // collection code used; substring(4) drops the four characters of the GV_$ prefix.
      if (tableName.startsWith("GV_$")) {
        tableName = "GV$" + tableName.substring(4);
      }
      String columnName = (String) row[1];
      String dataType = (String) row[2];
      Integer dataLength = (Integer) row[3];
      Integer precision = (Integer) row[4];
      Integer scale = (Integer) row[5];
      String nullable = (String) row[6];
      Integer columnID = (Integer) row[7];
      // The ORDER BY applies to the whole UNION ALL, so each table's list ends up in column-name
      // order rather than column_id order; the column_id is kept on each entry.
      List<SystemTableColumnMetadata> columnMetadata = columnMetadataBySystemTable.get(tableName);
      if (columnMetadata == null) {
        columnMetadata = new ArrayList<SystemTableColumnMetadata>();
        columnMetadataBySystemTable.put(tableName, columnMetadata);
      }
      columnMetadata.add(new SystemTableColumnMetadata(columnName, dataType, dataLength, precision, scale, nullable, columnID));
    }

    // The five columns whose presence is recorded per table; the same list is stored on the
    // metadata and turned into a quoted IN list below.
    List<String> columnsOfInterest = Arrays.asList(new String[] {"INSTANCE_NUMBER", "PLAN_HASH_VALUE", "SNAP_ID", "SQL_ID", "SQL_EXEC_ID"});

    systemTableMetadata.addColumnNamesOfInterest(columnsOfInterest);

    StringBuilder columnsOfInterestINList = new StringBuilder();
    first = true;
    columnsOfInterestINList.append("(");
    for (String column : columnsOfInterest) {
      if (!first) columnsOfInterestINList.append(", ");
      else first = false;

      // Produces an IN list of the form ('INSTANCE_NUMBER', 'PLAN_HASH_VALUE', 'SNAP_ID',
      // 'SQL_ID', 'SQL_EXEC_ID').
      columnsOfInterestINList.append("'").append(column).append("'");
    }
    columnsOfInterestINList.append(")");

    // find all the Oracle tables containing these columns:
    classes = new GWJdbcType[] {GWJdbcType.VARCHAR, GWJdbcType.VARCHAR};
    sb = new StringBuilder();
    // Keeps tables whose names start with GV or V or contain no '$', drops ALL% and USER%
    // dictionary views, and excludes the tables already read above by reusing the same GV_$-mapped
    // IN list.
    sb.append("SELECT table_name, column_name FROM dba_tab_columns WHERE column_name IN ")
      .append(columnsOfInterestINList.toString())
      .append(" AND (table_name LIKE 'GV%' OR table_name LIKE 'V%' OR table_name NOT LIKE '%$%') AND table_name NOT LIKE 'ALL%' AND table_name NOT LIKE 'USER%' AND table_name NOT IN ")
      .append(oracleTableNamesINListSB)
      .append(" ORDER BY table_name, column_name");

    results = context.read(classes, sb.toString(), "Find all Oracle tables having any columns in " + columnsOfInterestINList, Arrays.asList(new String[] {"dba_tab_columns"}));

    // Each (table, column) pair is recorded on its own, so a table holding three of the columns
    // produces three calls.
    for (Object[] row : results) {
      String tableName = (String) row[0];
      String columnName = (String) row[1];
      systemTableMetadata.addColumnOfInterest(tableName, columnName);
    }
  }

  /**
   * Capture the on-disk SQL Monitor reports (from dba_hist_reports) for the queries in the snapshot interval,
   * calling DBMS_SQLTUNE.REPORT_SQL_MONITOR to get the full report for each execution, and attach them
   * to the matching queries.
   */
  static void captureOnDiskInfoFromSQLMonitor(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    // Inner select list: rep.key2 is aliased sql_exec_id and every column is qualified, so the
    // outer list below can use the bare names the inner query exposes.
    String selectList = "SELECT sql.instance_number, sql.sql_id, rep.key2 AS sql_exec_id, rep.key3, rep.report_id, rep.session_id, rep.period_start_time, rep.period_end_time, rep.generation_time, rep.report_parameters, ";
    // Outer select list for the ranked variant, naming the inner query's columns without table
    // aliases.
    String selectList2 = "SELECT instance_number, sql_id, sql_exec_id, key3, report_id, session_id, period_start_time, period_end_time, generation_time, report_parameters, ";
    // Report call for the unranked variant, which refers to the joined tables through their
    // aliases sql and rep.
    String dbmsSqltune = "DBMS_SQLTUNE.REPORT_SQL_MONITOR(inst_id=>sql.instance_number, sql_id=>sql.sql_id, sql_exec_id=>rep.key2, report_level=> 'ALL -BINDS', type => 'ACTIVE', report_id =>rep.report_id) ";
    // Report call for the ranked variant; it can only see the inner query's columns, hence the
    // unqualified arguments.
    String dbmsSqltune2 = "DBMS_SQLTUNE.REPORT_SQL_MONITOR(inst_id=>instance_number, sql_id=>sql_id, sql_exec_id=>sql_exec_id, report_level=> 'ALL -BINDS', type => 'ACTIVE', report_id=>report_id) ";
    // Ranks the reports of each instance, SQL ID and plan by report period length, longest first.
    // RANK gives ties the same number, so periods of 9, 7, 7 and 5 get ranks 1, 2, 2 and 4, and
    // more than 20 rows can pass the R <= 20 filter.
    String rankOver = "RANK() OVER (PARTITION BY sql.instance_number, sql.sql_id,  sql.plan_hash_value ORDER BY rep.period_end_time-rep.period_start_time DESC) R ";
    // Reports are joined to the SQL statistics on snapshot, db id, instance and SQL ID, which the
    // reports hold in key1.
    String fromWhere = "FROM dba_hist_sqlstat sql INNER JOIN dba_hist_reports rep ON sql.snap_id = rep.snap_id AND sql.dbid = rep.dbid AND sql.instance_number = rep.instance_number AND sql.sql_id = rep.key1 WHERE ";
    fromWhere += context.isRestrictOnModule() ? "sql.module = ? AND " : "";
    // Leaves out beginSnap, includes endSnap, and reads only reports whose component_name is
    // 'sqlmonitor'.
    fromWhere += "sql.snap_id > ? AND sql.snap_id <= ? AND component_name = 'sqlmonitor'";
    String sql;
    // The ranked variant nests the same WHERE clause once inside the outer query, so both variants
    // have the same placeholders in the same order.
    if (context.isOnDiskSQLMonitorIncludeAllExecutions()) {
      // version that includes all executions
      sql = selectList + dbmsSqltune + fromWhere;
    } else {
      // version that keeps at most 20 ranked reports per instance, query and plan
      sql = selectList2 + dbmsSqltune2 + " FROM (" + selectList + rankOver + fromWhere + ") M WHERE R <= 20";
    }
    // Bind order module, begin snapshot, end snapshot matches the placeholders in fromWhere.
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    if (context.isRestrictOnModule()) pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
    pairs.add(new ADTValuePair(getIntegerDataType(), (Integer) context.getBeginSnapID()));
    pairs.add(new ADTValuePair(getIntegerDataType(), (Integer) context.getEndSnapID()));
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sql, pairs, 100);
    // Eleven types: the ten report columns plus the CLOB returned by the report function as the
    // last column.
    GWJdbcType[] types = new GWJdbcType[] {GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.DECIMAL, GWJdbcType.INTEGER, GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP, GWJdbcType.VARCHAR, GWJdbcType.CLOB};
    List<Object[]> results = context.read(types, pssh, "Get info on long running queries from on disk SQL Monitor",
      Arrays.asList(new String[] {"dba_hist_sqlstat", "dba_hist_reports", "DBMS_SQLTUNE.REPORT_SQL_MONITOR"}));

    for (Object[] row : results) {
      Integer instanceNumber = (Integer) row[0];
      OracleInstance instance = oracleCluster.getOracleInstance(instanceNumber);
      String sqlID = (String) row[1];
      // The execution is added to the query without a null check, so each returned SQL ID must
      // already be a query of its instance.
      OracleQuery oracleQuery = instance.getQuery(sqlID);
      String sqlExecID = (String) row[2];
      String key3 = (String) row[3];
      BigDecimal reportID = (BigDecimal) row[4];
      Integer sessionID = (Integer) row[5];
      Date periodStartTime = (Date) row[6];
      Date periodEndTime = (Date) row[7];
      Date generationTime = (Date) row[8];
      String reportParameters = (String) row[9];
      String report = (String) row[10];
      SQLMonitorOnDiskCapturedExecution exec = new SQLMonitorOnDiskCapturedExecution(oracleQuery, report, sqlExecID, key3, reportID, sessionID, periodStartTime, periodEndTime, generationTime, reportParameters);
      oracleQuery.addSQLMonitorOnDiskCapturedExecution(exec);
    }
  }

  /**
   * Reads the SQL plan directives on objects of the schema that were created no later than the end
   * snapshot's time, stores each on the cluster, and attaches it to the table of the same name on
   * every instance.
   */
  static void captureSQLPlanDirectives(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT o.object_name, o.subobject_name, o.object_type, xmltype.getclobval(o.notes), ")
      .append("d.type, d.state, d.reason, d.created, d.last_modified, d.last_used, d.auto_drop, d.directive_id ")
      .append("FROM dba_sql_plan_directives d, dba_sql_plan_dir_objects o ")
      .append("WHERE d.directive_id = o.directive_id AND o.owner = ? AND d.created <= ?");
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    // Owner is bound to the schema name, so only directives on the schema's own objects are read.
    pairs.add(new ADTValuePair(getShortTextDataType(), context.getDatabase().getSchemaName()));
    // The end snapshot's time is the upper bound for a directive's creation time.
    pairs.add(new ADTValuePair(getTimestampDataType(), context.getEndSnap().getSnapTime()));
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sb.toString(), pairs, 100);
    GWJdbcType[] types = new GWJdbcType[] {GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.CLOB, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR};
    List<Object[]> results = context.read(types, pssh, "Get sql plan directives",
      Arrays.asList(new String[] {"dba_sql_plan_directives", "dba_sql_plan_dir_objects"}));

    for (Object[] row : results) {
      String tableName = (String) row[0];
      String subobjectName = (String) row[1];
      String objectType = (String) row[2];
      // The notes arrive as text because the SQL converts the XML notes to a CLOB with
      // xmltype.getclobval.
      String notes = (String) row[3];
      String type = (String) row[4];
      String state = (String) row[5];
      String reason = (String) row[6];
      Date created = (Date) row[7];
      Date lastModified = (Date) row[8];
      Date lastUsed = (Date) row[9];
      String autoDrop = (String) row[10];
      String directiveID = (String) row[11];
      SQLPlanDirective directive = new SQLPlanDirective(tableName, directiveID, subobjectName, objectType, notes, type, state, reason, created, lastModified, lastUsed, autoDrop);
      oracleCluster.addSQLPlanDirective(directive);

      // The same directive object is shared by the cluster and each instance's table; getTable
      // must return a table for the directive's object name on every instance, since the result is
      // used without a null check.
      for (OracleInstance instance : oracleCluster.getAllOracleInstances()) {
        OraclePersistedTable opt = instance.getTable(tableName);
        opt.addSQLPlanDirective(directive);
      }
    }
  }

  /**
   * Get ASH history aggregated by SQL_ID and instance. This includes max, min and avg query run times, as well as bucketed counts over several
   * run times
   */
  protected static void getQueryHistogramsFromASH(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    // The SQL is built in layers from the inside out: per-sample elapsed seconds, per-execution
    // maximum, per-query window aggregates with a bucket number, and a PIVOT that counts
    // executions per bucket. width_bucket splits mn-.1 to mx+.1 into five equal buckets; with mn
    // 10 and mx 60 each bucket spans 10.04, so 10 lands in bucket 1, 35 in bucket 3 and 60 in
    // bucket 5, and when mn equals mx every execution lands in bucket 3.
    StringBuilder sb = new StringBuilder();
    // Each execution's duration is rounded and left-padded to ten characters and put in front of
    // its times, execution ID, action and client ID, so a plain string MAX over a query picks the
    // entry of its longest execution; SUBSTR(..., 12) then strips the ten padded characters and
    // the space. Durations 95 and 120 become '        95 ...' and '       120 ...', and the second
    // sorts higher.
    sb.append("WITH pivot_data AS (\n")
      .append("SELECT sql_id, instance_number, ct, mxdelta mx, mndelta mn, avdelta av,\n")
      .append("      width_bucket(delta_in_seconds,mndelta-.1,mxdelta+.1,5) AS bucket  ,\n")
      .append("      SUBSTR(times,12) max_run_time,\n")
      .append("      SUBSTR(longest_sql_exec_id, 12) longest_sql_exec_id,\n")
      .append("      SUBSTR(longest_sql_exec_id_action, 12) longest_sql_exec_id_action,\n")
      .append("      SUBSTR(longest_sql_exec_id_client_id, 12) longest_sql_exec_id_client_id\n")
      .append("FROM (\n")
      .append("SELECT sql_id, instance_number, delta_in_seconds, COUNT(*) OVER (PARTITION BY sql_id, instance_number) ct,\n")
      .append("   MAX(delta_in_seconds) OVER (PARTITION BY sql_id, instance_number) mxdelta,\n")
      .append("   MIN(delta_in_seconds) OVER (PARTITION BY sql_id, instance_number) mndelta,\n")
      .append("   AVG(delta_in_seconds) OVER (PARTITION BY sql_id, instance_number) avdelta,\n")
      .append("   MAX(times) OVER (PARTITION BY sql_id, instance_number) times,\n")
      .append("   MAX(longest_sql_exec_id) OVER (PARTITION BY sql_id, instance_number) longest_sql_exec_id,\n")
      .append("   MAX(longest_sql_exec_id_action) OVER (PARTITION BY sql_id, instance_number) longest_sql_exec_id_action,\n")
      .append("   MAX(longest_sql_exec_id_client_id) OVER (PARTITION BY sql_id, instance_number) longest_sql_exec_id_client_id\n")
      .append("FROM (\n")
      .append("   SELECT sql_id, sql_exec_id, instance_number,\n")
      .append("        MAX(delta_in_seconds) delta_in_seconds ,\n")
      .append("        LPAD(ROUND(MAX(delta_in_seconds),0),10) || ' ' ||\n")
      .append("       TO_CHAR(MIN(start_time),'YYYY-MM-DD HH24:MI:SS')  || '$' ||\n")
      .append("        TO_CHAR(MAX(end_time),'YYYY-MM-DD HH24:MI:SS')  times,\n")
      .append("        LPAD(ROUND(MAX(delta_in_seconds),0),10) || ' ' ||\n")
      .append("        TO_CHAR(MAX(sql_exec_id)) longest_sql_exec_id,\n")
      .append("        LPAD(ROUND(MAX(delta_in_seconds),0),10) || ' ' ||\n")
      .append("        TO_CHAR(MAX(action)) longest_sql_exec_id_action,\n")
      .append("        LPAD(ROUND(MAX(delta_in_seconds),0),10) || ' ' ||\n")
      .append("        TO_CHAR(MAX(client_id)) longest_sql_exec_id_client_id\n")
      .append("   FROM ( SELECT sql_id, sql_exec_id, instance_number, action, client_id,\n")
      .append("              CAST(sample_time AS DATE)     end_time,\n")
      .append("              CAST(sql_exec_start AS DATE)  start_time,\n")
      .append("              ((CAST(sample_time    AS DATE)) -\n")
      .append("               (CAST(sql_exec_start AS DATE))) * (3600*24) delta_in_seconds\n")
      .append("           FROM dba_hist_active_sess_history\n")
      .append("           WHERE sql_exec_id IS NOT NULL AND ");
    // The module predicate comes before the snapshot range, so its value is bound first.
    if (context.isRestrictOnModule()) {
      sb.append("module = ? AND ");
    }
    // The innermost layer ends here; its sample_time minus sql_exec_start, both cast to DATE, is
    // in days, and multiplying by 3600*24 gives seconds, so a sample 90 seconds after the
    // execution started yields 90.
    sb.append("snap_id BETWEEN ? AND ?\n")
      .append("        )\n")
      .append("   GROUP BY sql_id, sql_exec_id, instance_number\n")
      .append(")\n")
      .append(")\n")
      .append(")\n")
      .append("SELECT sql_id, instance_number, ct, mx, mn, av, max_run_time, longest_sql_exec_id, longest_sql_exec_id_action, longest_sql_exec_id_client_id, \"1\", \"2\", \"3\", \"4\", \"5\" FROM pivot_data\n")
      .append("PIVOT ( COUNT(*) FOR bucket IN (1,2,3,4,5))\n")
      .append("ORDER BY mx DESC,av DESC");

    List<String> tablenames = Arrays.asList(new String[] {"dba_hist_active_sess_history"});
    // Fifteen types: SQL ID, instance, execution count, max, min and average seconds, the longest
    // execution's times, execution ID, action and client ID, and the five bucket counts.
    GWJdbcType[] classes = new GWJdbcType[] {GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER};
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    if (context.isRestrictOnModule()) {
      pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
    }
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getBeginSnapID()));
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getEndSnapID()));
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sb.toString(), pairs, 100);

    List<Object[]> results = context.read(classes, pssh,
      "Get query execution time histograms from ASH for queries executed in the interval", tablenames);

    for (Object[] row : results) {
      // This query returns the instance number in column 1 and the SQL ID in column 0, the reverse
      // of most other queries here.
      OracleInstance oracleInstance = oracleCluster.getOracleInstance((Integer) row[1]);
      String sqlid = (String) row[0];
      OracleQuery oracleQuery = oracleInstance.getQuery(sqlid);
      Integer count = (Integer) row[2];
      BigDecimal rawMax = (BigDecimal) row[3];
      BigDecimal rawMin = (BigDecimal) row[4];
      BigDecimal rawAvg = (BigDecimal) row[5];
      String maxRunTime = (String) row[6];
      // The times string has the form start$end; it is split at '$', and without a '$' the whole
      // string is taken as the start and the end stays null.
      int delimiterIndex = maxRunTime.indexOf("$");
      String maxStartTime = delimiterIndex != -1 ? maxRunTime.substring(0, delimiterIndex) : maxRunTime;
      String maxEndTime = delimiterIndex != -1 ? maxRunTime.substring(delimiterIndex + 1) : null;
      String maxSQLExecID = (String) row[7];
      String maxSQLExecIDAction = (String) row[8];
      String maxSQLExecIDClientID = (String) row[9];
      Integer bucket1 = (Integer) row[10];
      Integer bucket2 = (Integer) row[11];
      Integer bucket3 = (Integer) row[12];
      Integer bucket4 = (Integer) row[13];
      Integer bucket5 = (Integer) row[14];

      Timestamp maxStartTimestamp = null;
      // Timestamp.valueOf expects yyyy-mm-dd hh:mm:ss, which the SQL's TO_CHAR format produces; a
      // string it rejects is logged and the timestamp stays null instead of aborting the whole
      // read.
      if (maxStartTime != null && maxStartTime.length() > 0) {
        try {
          maxStartTimestamp = Timestamp.valueOf(maxStartTime);
        } catch (Exception e) {
          PLLoggerCategory.SERVER_DATABASE.error("Error extracting maxStartTime as Timestamp from ASH histogram query, maxRunTime = #" + maxRunTime + "#", e);
        }
      }

      Timestamp maxEndTimestamp = null;
      if (maxEndTime != null && maxEndTime.length() > 0) {
        try {
          maxEndTimestamp = Timestamp.valueOf(maxEndTime);
        } catch (Exception e) {
          PLLoggerCategory.SERVER_DATABASE.error("Error extracting maxEndTime as Timestamp from ASH histogram query, maxRunTime = #" + maxRunTime + "#", e);
        }
      }
      // The constructor takes the minimum before the maximum, the reverse of the column order.
      ASHQueryExecutionHistogram ashHistogram = new ASHQueryExecutionHistogram(sqlid,
          count,
          rawMin,
          rawMax,
          rawAvg,
          maxStartTimestamp,
          maxEndTimestamp,
          maxSQLExecID,
          maxSQLExecIDAction,
          maxSQLExecIDClientID,
          bucket1,
          bucket2,
          bucket3,
          bucket4,
          bucket5);
      // The AWR interval surrounding the longest execution is worked out from the context before
      // the histogram is stored.
      ashHistogram.calculateSurroundingAWRIntervalForMaxExecutionTime(context);
      // A histogram for a SQL ID the instance holds no query for is still kept on the instance.
      if (oracleQuery != null) {
        oracleQuery.setAshHistogram(ashHistogram);
      }
      oracleInstance.addASHQueryExecutionHistogram(ashHistogram);
    }
  }

	/**
	 * Reads the row sources of stored AWR plans for queries executed in the interval and rebuilds
	 * them as plan objects on those queries. forInterval selects plans whose hash matches one the
	 * query ran with; otherwise plans with a different hash are read and filed as historic. The
	 * row order makes each plan's rows arrive together, starting at row-source id 0.
	 */
	private static void getAWRQueryPlans(AWRContext context, IntervalBasedOracleCluster oracleCluster, boolean forInterval) {
		//get all relevant query plans
		StringBuilder sb = new StringBuilder();
		sb.append("SELECT s.instance_number, p.sql_id, p.plan_hash_value, p.id, p.dbid, p.operation, p.options, ")
		  .append("       p.object_node, p.object#, p.object_owner, p.object_name, p.object_alias, p.object_type, ")
		  .append("       p.optimizer, p.parent_id, p.depth, p.position, p.search_columns, p.cost, p.cardinality, p.bytes, p.other_tag, ")
		  .append("       p.partition_start, p.partition_stop, p.partition_id, p.other, p.distribution, p.cpu_cost, p.io_cost, p.temp_space, ")
		  .append("       p.access_predicates, p.filter_predicates, p.projection, p.time, p.qblock_name, p.remarks, p.timestamp, p.other_xml ")
		  .append("FROM dba_hist_sql_plan p, ");

		// The DISTINCT subquery lists the (instance, SQL ID, plan hash) triples executed in the
		// interval; its module predicate precedes the snapshot range, which fixes the bind order
		// below.
		sb.append("   (SELECT DISTINCT instance_number, sql_id, plan_hash_value  FROM dba_hist_sqlstat s ")
		  .append("    WHERE ");
		if (context.isRestrictOnModule()) {
			sb.append("module = ? AND ");
		}
		sb.append("snap_id > ? AND snap_id <= ?) s ")
		  .append("WHERE s.sql_id = p.sql_id AND ");
		// With forInterval false a plan comes back once for each interval triple of its SQL ID
		// with a different hash: a query that ran plans A and B in the interval gets A through the
		// triple of B and B through the triple of A.
		if (forInterval) {
			sb.append("s.plan_hash_value = p.plan_hash_value ");
		} else {
			sb.append("s.plan_hash_value != p.plan_hash_value ");
		}
		// This ordering is what makes the id 0 grouping below work; without it row sources of
		// different plans would interleave.
		sb.append("ORDER BY instance_number, sql_id, plan_hash_value, id");

		final List<String> tablenames = Arrays.asList("dba_hist_sql_plan", "dba_hist_sqlstat");

		// Thirty-eight types matching the selected columns in order; position is read as BIGINT
		// and therefore arrives as a Long.
		final GWJdbcType[] classes = {GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.DECIMAL, GWJdbcType.INTEGER, GWJdbcType.DECIMAL, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.DECIMAL, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.BIGINT, GWJdbcType.INTEGER, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.DECIMAL, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.DECIMAL, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.TIMESTAMP, GWJdbcType.VARCHAR};

		IDataType integerDataType = getIntegerDataType();
		List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
		if (context.isRestrictOnModule()) {
			pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
		}
		pairs.add(new ADTValuePair(integerDataType, oracleCluster.getBeginSnapID()));
		pairs.add(new ADTValuePair(integerDataType, oracleCluster.getEndSnapID()));
		PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sb.toString(), pairs, 100);
		final String queryDesc;
		if (forInterval) {
			queryDesc = "Get all executed query plans from AWR for queries captured during interval";
		} else {
			queryDesc = "Get historic query plans from AWR for queries captured during interval";
		}
		List<Object[]> results = context.read(classes, pssh, queryDesc, tablenames);

		AWRQueryPlan awrQueryPlan = null;
		for (Object[] row : results) {
			// Instance and query are used without null checks beyond the assert, so both must
			// already exist for every row.
			OracleInstance oracleInstance = oracleCluster.getOracleInstance((Integer) row[0]);
			String sqlid = (String) row[1];
			OracleQuery oracleQuery = oracleInstance.getQuery(sqlid);

			BigDecimal planHashValue = (BigDecimal) row[2];

			// rowSourceID, depth and search_columns are unboxed to int, so a null in any of these
			// columns throws NullPointerException.
			int rowSourceID = (Integer) row[3];
			BigDecimal dbid = (BigDecimal) row[4];
			String operation = (String) row[5];
			String options = (String) row[6];
			String objectNode = (String) row[7];
			BigDecimal objectNumber = (BigDecimal) row[8];
			String objectOwner = (String) row[9];
			String objectName = (String) row[10];
			String objectAlias = (String) row[11];
			String objectType = (String) row[12];
			String optimizer = (String) row[13];
			Integer parentID = (Integer) row[14];
			int depth = (Integer) row[15];
			// The BIGINT position arrives as a Long and is converted to BigDecimal; a null
			// position stays null.
			BigDecimal position = row[16] != null ? BigDecimal.valueOf((Long) row[16]) : null;
			int searchColumns = (Integer) row[17];
			BigDecimal cost = (BigDecimal) row[18];
			BigDecimal cardinality = (BigDecimal) row[19];
			BigDecimal bytes = (BigDecimal) row[20];
			String otherTag = (String) row[21];
			String partitionStart = (String) row[22];
			String partitionStop = (String) row[23];
			BigDecimal partitionID = (BigDecimal) row[24];
			String other = (String) row[25];
			String distribution = (String) row[26];
			BigDecimal cpuCost = (BigDecimal) row[27];
			BigDecimal ioCost = (BigDecimal) row[28];
			BigDecimal tempSpace = (BigDecimal) row[29];
			String accessPredicates = (String) row[30];
			String filterPredicates = (String) row[31];
			String projection = (String) row[32];
			BigDecimal time = (BigDecimal) row[33];
			String qblockName = (String) row[34];
			String remarks = (String) row[35];
			Date timestamp = (Date) row[36];
			String otherXMLString = (String) row[37];

			assert oracleQuery != null;
			// a new awrQueryPlan starts with new row's id of 0
			if (rowSourceID == 0) {
				// Each plan gets its own OtherXML holder, registered on the query and then filled
				// line by line from the other_xml column of that plan's rows.
				OtherXML otherXML = new OtherXML(OtherXMLType.OTHER_XML_AWR);
				oracleQuery.addOtherXML(otherXML);
				awrQueryPlan = new AWRQueryPlan(planHashValue, dbid, timestamp, otherXML);
				awrQueryPlan.setOracleQuery(oracleQuery);
				if (forInterval) {
					oracleQuery.addAWRQueryPlanForInterval(awrQueryPlan);
				} else {
					oracleQuery.addHistoricAWRQueryPlanForInterval(awrQueryPlan);
				}
			}
			// A row with a non-zero id belongs to the plan started by the latest id 0 row; the
			// assert also checks that it carries that plan's timestamp.
			assert awrQueryPlan != null && timestamp.equals(awrQueryPlan.getTimestamp());

			// Rows without other_xml add nothing to the holder.
			if (otherXMLString != null) {
				awrQueryPlan.getOtherXML().addLine(otherXMLString);
			}

			AWRRowSource rowSource = new AWRRowSource(rowSourceID, operation, options, objectNode, objectNumber, objectOwner, objectName, objectAlias, objectType, optimizer, parentID, depth, position, searchColumns, cost, cardinality, bytes, otherTag, partitionStart, partitionStop, partitionID, other, distribution, cpuCost, ioCost, tempSpace, accessPredicates, filterPredicates, projection, time, qblockName, remarks);
			awrQueryPlan.addRowSource(rowSource);
			// Row source and plan reference each other, so either can be reached from the other.
			rowSource.setAWRQueryPlan(awrQueryPlan);
		}
	}

	private static IDataType getIntegerDataType() {
		return PLDataTypes.integer();
	}

	private static IDataType getShortTextDataType() {
		return PLDataTypes.shorttext();
	}

	private static IDataType getTimestampDataType() {
		return PLDataTypes.datetime();
	}

	/**
	 * Records, per instance, the largest NUM_CPUS value seen in AWR OS statistics for snapshots
	 * after beginSnap up to endSnap, so a CPU count that changed during the interval is reported
	 * at its highest value.
	 */
	static void getMaxNumCPUsForInterval(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
		String sql = "SELECT instance_number,MAX(value) FROM dba_hist_osstat WHERE stat_name = 'NUM_CPUS' AND " +
		              "snap_id > ? AND snap_id <= ? group by instance_number";
		List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
		IDataType integerDataType = getIntegerDataType();
		pairs.add(new ADTValuePair(integerDataType, oracleCluster.getBeginSnapID()));
		pairs.add(new ADTValuePair(integerDataType, oracleCluster.getEndSnapID()));
		PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sql, pairs, 10);
		final List<Object[]> results = context.read(new GWJdbcType[]{GWJdbcType.INTEGER, GWJdbcType.INTEGER}, pssh, "Get max number of CPUs for the interval across cluster", Arrays.asList("dba_hist_osstat")); 
		for (Object[] row : results) {
			Integer instanceNumber = (Integer) row[0];
			Integer numCPUs = (Integer) row[1];
			oracleCluster.getOracleInstance(instanceNumber).setCPUCount(numCPUs);
		}
	}

	/**
	 * Builds aggregate query objects per instance for two kinds of groups: queries sharing one
	 * plan hash value, identified as "PHV_" plus the hash (for example PHV_12345), and tokenized
	 * query groups with several members, identified as "QS_" plus the group's set identifier. Each
	 * aggregate takes its text, parsing module and action from the group's representative member
	 * and its resource usage from the group's aggregate.
	 */
	static void generateAggregatedQueries(IntervalBasedOracleCluster oracleCluster) { 
		for (OracleInstance oracleInstance : oracleCluster.getAllOracleInstances()) {
			Map<BigDecimal, OracleQueryGroup> awrQueryPlansSharedByMultipleQueries = oracleInstance.getAWRQueryPlansSharedByMultipleQueries();
			for (BigDecimal planHashValue : awrQueryPlansSharedByMultipleQueries.keySet()) {
				OracleQueryGroup group = awrQueryPlansSharedByMultipleQueries.get(planHashValue);
				OracleQuery representativeQuery = group.getRepresentativeMember();
				AWRQueryResourceUsage aggregatedResourceUsage = group.getAggregatedResourceUsage();
				OracleQuery aggregatedQuery = new AggregatedOracleQueryImpl(oracleInstance, group.getQueries(), "PHV_" + planHashValue.toString(), representativeQuery.getQueryText(), representativeQuery.getParsingModule(), representativeQuery.getParsingAction());
				aggregatedQuery.setAWRAggregatedQueryResourceUsage(aggregatedResourceUsage);
				oracleInstance.addAggregatedGroupQuery(aggregatedQuery);
			}
			for (TokenizedQueryGroup tqg : oracleInstance.getFilteredINListTokenizedQueryGroupsWithMultipleMembers()) {
				OracleQuery representativeQuery = tqg.getRepresentativeMember();
				AWRQueryResourceUsage aggregatedResourceUsage = tqg.getAggregatedResourceUsage();
				OracleQuery aggregatedQuery = new AggregatedOracleQueryImpl(oracleInstance, tqg.getQueries(), "QS_" + tqg.getSetIdentifier(), representativeQuery.getQueryText(), representativeQuery.getParsingModule(), representativeQuery.getParsingAction());
				aggregatedQuery.setAWRAggregatedQueryResourceUsage(aggregatedResourceUsage);
				oracleInstance.addAggregatedGroupQuery(aggregatedQuery);
			}
		}
	}

	/**
	 * Builds, per instance and resource, a chain of usage records over the interval's snapshots,
	 * each pairing a snapshot's values with those of the snapshot before it.
	 */
	static void getAWRResourceUsageAndLimit(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
		String sql = "SELECT instance_number, resource_name, snap_id, current_utilization, max_utilization, " +
		              "initial_allocation, limit_value FROM dba_hist_resource_limit " +
		              "WHERE snap_id > ? AND snap_id <= ? ORDER BY resource_name, snap_id";

		List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
		IDataType integerDataType = getIntegerDataType();
		pairs.add(new ADTValuePair(integerDataType, oracleCluster.getBeginSnapID()));
		pairs.add(new ADTValuePair(integerDataType, oracleCluster.getEndSnapID()));
		PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sql, pairs, 10);
		final List<Object[]> results = context.read(new GWJdbcType[]{GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR}, pssh, "Get resource usage from AWR for all snapshots in the interval", Arrays.asList("dba_hist_resource_limit")); 
        // Nested maps instance id to resource name to snapshot id to row; the TreeMaps sort by
        // resource name and ascending snapshot id, so the SQL ORDER BY is not relied on. Each
        // instance gets its map up front, and a row whose instance_number matches no instance id
        // would meet a null map.
        Map<Integer, Map<String, Map<Integer, Object[]>>> mapByInstanceID = new HashMap<Integer, Map<String, Map<Integer, Object[]>>>();
        for (OracleInstance oracleInstance : oracleCluster.getAllOracleInstances()) {
            int instanceID = oracleInstance.getInstanceId();
            Map<String, Map<Integer, Object[]>> rowsByResourceNameAndSnapID = new TreeMap<String, Map<Integer, Object[]>>(); 
            mapByInstanceID.put(instanceID, rowsByResourceNameAndSnapID);
        }
        for (Object[] row : results) {
            Integer instanceID = (Integer) row[0];
            Map<String, Map<Integer, Object[]>> rowsByResourceNameAndSnapID = mapByInstanceID.get(instanceID);
            String resourceName = (String) row[1];
            Integer snapID = (Integer) row[2];
            Map<Integer, Object[]> rowsBySnapID = rowsByResourceNameAndSnapID.get(resourceName);
            if (rowsBySnapID == null) {
                rowsBySnapID = new TreeMap<Integer, Object[]>();
                rowsByResourceNameAndSnapID.put(resourceName, rowsBySnapID);
            }
            // A second row for the same instance, resource and snapshot replaces the first.
            rowsBySnapID.put(snapID, row);
        }
        for (OracleInstance oracleInstance : oracleCluster.getAllOracleInstances()) {
            int instanceID = oracleInstance.getInstanceId();
            Map<String, Map<Integer, Object[]>> rowsByResourceNameAndSnapID = mapByInstanceID.get(instanceID);
            for (String resourceName : rowsByResourceNameAndSnapID.keySet()) {
                Map<Integer, Object[]> rowsBySnapID = rowsByResourceNameAndSnapID.get(resourceName);
                boolean firstSnapshotForResource = true;
                Object[] prevRow = null;
                for (Object[] row : rowsBySnapID.values()) {
                    Integer snapID = (Integer) row[2];
                    // The first snapshot of a resource has no predecessor, so its previous values
                    // are null. With current utilization 40 at snapshot 101 and 55 at 102 the
                    // records are (101, previous null, current 40) and (102, previous 40, current
                    // 55).
                    if (firstSnapshotForResource) {
                        OracleIntervalResourceUsageLimit usage = new OracleIntervalResourceUsageLimit(resourceName, snapID, null, (Integer)row[3], null, (Integer)row[4], null, (String)row[5], null, (String)row[6]);
                        oracleInstance.asIntervalBasedInstance().addOracleIntervalResourceUsageLimit(usage);
                        firstSnapshotForResource = false;
                    } else {
                        // Arguments come in previous/current pairs for current utilization, max
                        // utilization, initial allocation and limit value.
                        OracleIntervalResourceUsageLimit usage = new OracleIntervalResourceUsageLimit(resourceName, snapID, (Integer)prevRow[3], (Integer)row[3], (Integer)prevRow[4], (Integer)row[4], (String)prevRow[5], (String)row[5], (String)prevRow[6], (String)row[6]);
                        oracleInstance.asIntervalBasedInstance().addOracleIntervalResourceUsageLimit(usage);
                    }
                    prevRow = row;
                }
            }
        }
	}

	/**
	 * Resource usage per action is gathered by the per-SQL-ID resource usage read.
	 */
	static void getResourceUsageInfoForActions(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
		getResourceUsageByParsingAction(context, oracleCluster);
	}

	/**
	 * Records, per instance, stubs for SQL IDs present in the begin snapshot but absent from the
	 * end snapshot, checked once against AWR SQL statistics and once against on-disk ASH samples.
	 */
	static void getAllSQLInBeginButNotEndSnapshot(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
		// Get all SQL in begin snapshot, but not in end snapshots
        String awrQuery = "SELECT s.instance_number, s.sql_id, s.action, t.sql_text FROM DBA_HIST_SQLSTAT S LEFT OUTER JOIN DBA_HIST_SQLTEXT T ON s.sql_id = t.sql_id WHERE SNAP_ID = ? ";
        // Each optional module placeholder follows its snapshot placeholder, one in the outer
        // query and one in the NOT EXISTS subquery, which gives the bind order begin, module, end,
        // module below.
        if (context.isRestrictOnModule()) {
            awrQuery += "AND module = ? ";
        }
        awrQuery += "AND NOT EXISTS " +
            "(SELECT * FROM dba_hist_sqlstat s2 WHERE snap_id = ? ";
        if (context.isRestrictOnModule()) {
            awrQuery += "AND module = ? ";
        }
        awrQuery += "AND s2.sql_id = s.sql_id AND s.instance_number = s2.instance_number)";

        List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
        pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getBeginSnapID()));
        if (context.isRestrictOnModule()) {
            pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
        }
        pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getEndSnapID()));
        if (context.isRestrictOnModule()) {
            pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
        }
        PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(awrQuery, pairs, 100);
        String desc = "Find the queries captured by AWR in begin, but not end snapshots" + (context.isRestrictOnModule() ? ", for module '" + _moduleName + "'" : "");
        final List<Object[]> awrResults = context.read(new GWJdbcType[]{GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR}, pssh, desc, Arrays.asList("DBA_HIST_SQLSTAT", "DBA_HIST_SQLTEXT", "dba_hist_sqlstat")); 
        for (Object[] row : awrResults) {
            Integer instanceID = (Integer) row[0];
			IntervalBasedOracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID).asIntervalBasedInstance();
            String sqlid = (String) row[1];
            // A missing action or text is replaced by the HTML entity &nbsp;, which renders as a
            // blank.
            String action = row[2] != null ? (String)row[2] : "&nbsp;"; 
			String sqlText = row[3] != null ? (String)row[3] : "&nbsp;"; 
            oracleInstance.addQueryMissingFromEndAWRSnapshot(new OracleQueryStubImpl(sqlid, action, sqlText));
        }

        // Same check against the ASH history
        String ashQuery = "SELECT s.instance_number, s.sql_id, s.action, t.sql_text FROM dba_hist_active_sess_history S LEFT OUTER JOIN DBA_HIST_SQLTEXT T ON s.sql_id = t.sql_id WHERE SNAP_ID = ? ";
        // Same shape as the AWR check but on ASH samples; samples without a SQL ID are skipped,
        // and without DISTINCT each begin-snapshot sample of a qualifying SQL ID yields its own
        // row and stub.
        if (context.isRestrictOnModule()) {
            ashQuery += "AND module = ? ";
        }
        ashQuery += "AND s.sql_id IS NOT NULL AND NOT EXISTS " +
            "(SELECT * FROM dba_hist_active_sess_history s2 WHERE snap_id = ? ";
        if (context.isRestrictOnModule()) {
            ashQuery += "AND module = ? ";
        }
        ashQuery += "AND s2.sql_id = s.sql_id AND s.instance_number = s2.instance_number)";

        pairs = new ArrayList<ADTValuePair>();
        pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getBeginSnapID()));
        if (context.isRestrictOnModule()) {
            pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
        }
        pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getEndSnapID()));
        if (context.isRestrictOnModule()) {
            pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
        }
        pssh = new PreparedSelectByADTValuePairListHandler(ashQuery, pairs, 100);
        desc = "Find the queries captured by ASH in begin, but not end snapshots" + (context.isRestrictOnModule() ? ", for module '" + _moduleName + "'" : "");
        final List<Object[]> ashResults = context.read(new GWJdbcType[]{GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR}, pssh, desc, Arrays.asList("dba_hist_active_sess_history", "DBA_HIST_SQLTEXT")); 
        for (Object[] row : ashResults) {
            Integer instanceID = (Integer) row[0];
			IntervalBasedOracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID).asIntervalBasedInstance();
            String sqlid = (String) row[1];
            String action = row[2] != null ? (String)row[2] : "&nbsp;"; 
			String sqlText = row[3] != null ? (String)row[3] : "&nbsp;"; 
            oracleInstance.addQueryMissingFromEndASHSnapshot(new OracleQueryStubImpl(sqlid, action, sqlText));
        }
    }

  /**
   * Find queries that are in the end AWR/ASH snapshot, but aren't in the begin snapshot, i.e.
   * queries that were created during the interval being evaluated. We'll do this for both
   * AWR and ASH, since they might catch different queries.
   */
  static void getAllSQLNewToEndSnapshot(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    // First, AWR
    String awrQuery = "SELECT s.instance_number, s.sql_id FROM DBA_HIST_SQLSTAT s " +
            "WHERE SNAP_ID = ? ";
    if (context.isRestrictOnModule())
      awrQuery += "AND module = ? ";

    awrQuery += "AND NOT EXISTS " +
            "(SELECT * FROM dba_hist_sqlstat s2 WHERE snap_id = ? ";

    if (context.isRestrictOnModule())
      awrQuery += "AND module = ? ";

    awrQuery += "AND s2.sql_id = s.sql_id AND s.instance_number = s2.instance_number)";

    // End snapshot first, then begin: the outer query reads endSnap and the NOT EXISTS subquery
    // reads beginSnap, the reverse of the missing-from-end check; each optional module value
    // follows its snapshot ID.
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getEndSnapID()));

    if (context.isRestrictOnModule())
      pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));

    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getBeginSnapID()));

    if (context.isRestrictOnModule())
      pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));

    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(awrQuery, pairs, 100);

    String desc = "Find the queries captured by AWR in end, but not begin snapshots"
                  + (context.isRestrictOnModule() ? ", for module '" + _moduleName + "'" : "");
    List<Object[]> awrResults = context.read(new GWJdbcType[]{GWJdbcType.INTEGER, GWJdbcType.VARCHAR}, pssh, desc, Arrays.asList("DBA_HIST_SQLSTAT"));

    for (Object[] row : awrResults) {
      Integer instanceID = (Integer) row[0];
      IntervalBasedOracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID).asIntervalBasedInstance();
      String sqlid = (String) row[1];

      // The query is looked up, not created, so a SQL ID the instance does not hold is passed on
      // as null.
      oracleInstance.addQueryNewToAWREndSnapshot(oracleInstance.getQuery(sqlid));
    }

    // Second, ASH
    String ashQuery = "SELECT DISTINCT s.instance_number, s.sql_id FROM dba_hist_active_sess_history s " +
            "WHERE SNAP_ID = ? ";
    if (context.isRestrictOnModule())
      ashQuery += "AND module = ? ";

    // The ASH variant selects DISTINCT, so each SQL ID appears at most once per instance.
    ashQuery += "AND sql_id IS NOT NULL AND NOT EXISTS " +
            "(SELECT * FROM dba_hist_active_sess_history s2 WHERE snap_id = ? ";

    if (context.isRestrictOnModule())
      ashQuery += "AND module = ? ";

    ashQuery += "AND s2.sql_id = s.sql_id AND s.instance_number = s2.instance_number)";

    pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getEndSnapID()));

    if (context.isRestrictOnModule())
      pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));

    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getBeginSnapID()));

    if (context.isRestrictOnModule())
      pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));

    pssh = new PreparedSelectByADTValuePairListHandler(ashQuery, pairs, 100);

    desc = "Find the queries captured by ASH in end, but not begin snapshots"
           + (context.isRestrictOnModule() ? ", for module '" + _moduleName + "'" : "");
    List<Object[]> ashResults = context.read(new GWJdbcType[]{GWJdbcType.INTEGER, GWJdbcType.VARCHAR}, pssh, desc, Arrays.asList("dba_hist_active_sess_history"));

    for (Object[] row : ashResults) {
      Integer instanceID = (Integer) row[0];
      IntervalBasedOracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID).asIntervalBasedInstance();
      String sqlid = (String) row[1];

      oracleInstance.addQueryNewToASHEndSnapshot(oracleInstance.getQuery(sqlid));
    }
  }

  /**
   * Get sql text from AWR for all queries captured by AWR during the interval. Also get the
   * parsing action and the force matching signature of each query.
   */
  static void getAllSQLTextWithinInterval(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    /*
    The following query gets the action and force matching signature for any query matching
    these parameters, regardless of its plan_hash_value.
     */
    String awrQuery = "SELECT s.instance_number, s.sql_id, s.action, s.force_matching_signature, t.sql_text " +
            "FROM DBA_HIST_SQLSTAT S " +
            "LEFT OUTER JOIN DBA_HIST_SQLTEXT T ON s.sql_id = t.sql_id " +
            "WHERE SNAP_ID > ? AND SNAP_ID <= ?";

    // The module predicate is appended last, so its value is bound after the two snapshot IDs.
    if (context.isRestrictOnModule())
      awrQuery += " AND module = ?";

    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getBeginSnapID()));
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getEndSnapID()));

    if (context.isRestrictOnModule())
      pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));

    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(awrQuery, pairs, 100);

    String desc = "Get sql text from AWR for all queries"
                  + (context.isRestrictOnModule() ? " from module '" + _moduleName + "'" : "")
                  + " captured by AWR during the interval";
    List<Object[]> awrResults = context.read(new GWJdbcType[]{GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.DECIMAL, GWJdbcType.VARCHAR}, pssh, desc,
                                             Arrays.asList("DBA_HIST_SQLSTAT", "DBA_HIST_SQLTEXT"));

    for (Object[] row : awrResults) {
      Integer instanceID = (Integer) row[0];
      OracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID);
      String sqlid = (String) row[1];
      String parsingActionName = (String) row[2];
      BigDecimal forceMatchingSignature = (BigDecimal) row[3];
      String sqlText = (String) row[4];

      // An action is registered only when AWR reports one, and is then marked as found in AWR; a
      // null action leaves the query without one.
      OracleAction action = (parsingActionName != null ? oracleInstance.addActionForOurModule(parsingActionName) : null);
      if (action != null)
        action.markFoundInAWR();

      // Without DISTINCT the same SQL ID comes back once per matching statistics row, so addQuery
      // is called repeatedly for it.
      OracleQuery oracleQuery = oracleInstance.addQuery(sqlid, sqlText, oracleInstance.getOurModule(), action);

      // The signature and the AWR mark are set on every row, so the last row read for a SQL ID
      // decides the signature.
      oracleQuery.setForceMatchingSignature(forceMatchingSignature);
      oracleQuery.markFoundInAWR();
    }
  }

  /**
   * There may be queries captured by ASH but not by AWR. Try to get the query text for those
   * queries from DBA_HIST_SQLTEXT.
   */
  static void findMissingSQLText(final AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    // A non-RAC cluster holds a single instance, so the first from the iterator is the one; an
    // empty cluster would make next() throw NoSuchElementException.
    if (!oracleCluster.isRACCluster()) {
      OracleInstance oracleInstance = oracleCluster.getAllOracleInstances().iterator().next();

      final Map<String, OracleQuery> queriesBySQLID = new HashMap<String, OracleQuery>();

      // Aggregated queries are left out; only real queries still lacking text are looked up.
      for (OracleQuery query : oracleInstance.getQueries())
        if (query.getQueryText() == null && !query.isAggregatedQuery())  // If the query text isn't null, it was found in DBA_HIST_SQLTEXT
          queriesBySQLID.put(query.getSQLID(), query);

      if (!queriesBySQLID.isEmpty()) {
        // The SQL IDs go to the IN-list helper, which calls operate with chunks of the list; each
        // chunk becomes one query.
        InListQueryHelper.operateOnPotentiallyLargeINList(new ArrayList<String>(queriesBySQLID.keySet()), new InListQueryHelper.InListOperation<String>() {
          @Override
          public void operate(List<String> chunkedSqlIds) {
            StringBuilder sb = new StringBuilder();

            sb.append("SELECT sql_id, sql_text ")
                    .append("FROM dba_hist_sqltext ")
                    .append("WHERE sql_id IN ('");

            // Joiner puts "', '" between IDs inside the opening and closing quote, so the chunk
            // [a, b] gives IN ('a', 'b').
            Joiner.on("', '").appendTo(sb, chunkedSqlIds);
            sb.append("')");

            String desc = "Try to get sql text for all queries captured by ASH, but not by AWR";

            List<Object[]> ashResults = context.read(new GWJdbcType[]{GWJdbcType.VARCHAR, GWJdbcType.VARCHAR}, sb.toString(), desc, Arrays.asList("dba_hist_sqltext"));

            for (Object[] row : ashResults) {
              String sqlid = (String) row[0];
              String text = (String) row[1];

              // Every returned SQL ID came from the map's keys, so the lookup finds its query.
              OracleQuery query = queriesBySQLID.get(sqlid);
              query.setQueryText(text);
            }
          }});
      }
    } else {
      // RAC clusters keep queries at cluster level, so the text is looked up once per SQL ID
      // across all instances and set on the cluster query.
      final Map<String, OracleClusterQuery> queriesBySQLID = new HashMap<String, OracleClusterQuery>();

      for (OracleClusterQuery oracleClusterQuery : ((RACIntervalBasedOracleCluster) oracleCluster).getAllOracleClusterQueries()) {
        if (oracleClusterQuery.getQueryText() == null) {
          queriesBySQLID.put(oracleClusterQuery.getSQLID(), oracleClusterQuery);
        }
      }

      if (!queriesBySQLID.isEmpty()) {
        InListQueryHelper.operateOnPotentiallyLargeINList(new ArrayList<String>(queriesBySQLID.keySet()), new InListQueryHelper.InListOperation<String>() {
          @Override
          public void operate(List<String> chunkedSqlIds) {
            StringBuilder sb = new StringBuilder();

            sb.append("SELECT sql_id, sql_text ")
                    .append("FROM dba_hist_sqltext ")
                    .append("WHERE sql_id IN ('");

            Joiner.on("', '").appendTo(sb, chunkedSqlIds);
            sb.append("')");

            String desc = "Try to get sql text for all queries captured by ASH, but not by AWR";

            List<Object[]> ashResults = context.read(new GWJdbcType[]{GWJdbcType.VARCHAR, GWJdbcType.VARCHAR}, sb.toString(), desc, Arrays.asList("dba_hist_sqltext"));

            for (Object[] row : ashResults) {
              String sqlid = (String) row[0];
              String text = (String) row[1];

              OracleClusterQuery query = queriesBySQLID.get(sqlid);
              query.setQueryText(text);
            }
          }});
      }
    }
  }

  /**
   * Reads DBMS_XPLAN.DISPLAY_AWR output, with peeked binds and outline, for each distinct SQL ID
   * the given instance ran in the interval, and stores the lines as peeked-bind plans on that
   * instance's queries.
   */
  static void getPeekedBindVariablesPlansFromAWR(AWRContext context, OracleInstance oracleInstance) {
    // We may be getting the body of a query plan & peeked bind variables twice for some queries,
    // and we may also be getting it even when we don't have query text.

    String sql = "SELECT s.sql_id, t.* FROM (SELECT DISTINCT sql_id FROM dba_hist_sqlstat  WHERE ";
    if (context.isRestrictOnModule())
      sql += "module = ? AND ";
    // The function runs once per SQL ID from the subquery, with null plan hash value and db id;
    // its output is the second selected column, one plan text line per row.
    sql +=
            "snap_id > ? AND snap_id <= ? AND instance_number = ? ) s, " +
            "TABLE(DBMS_XPLAN.DISPLAY_AWR(s.sql_id,null,null,'ALL PEEKED_BINDS OUTLINE')) t ";

    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    if (context.isRestrictOnModule())
      pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
    pairs.add(new ADTValuePair(getIntegerDataType(), context.getBeginSnapID()));
    pairs.add(new ADTValuePair(getIntegerDataType(), context.getEndSnapID()));
    // Bind order module, begin snapshot, end snapshot, instance id matches the placeholders.
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleInstance.getInstanceId()));

    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sql, pairs, 100);

    String desc = "Get peeked bind variables from AWR for all query plans"
                  + (context.isRestrictOnModule() ? " from module '" + _moduleName + "'" : "")
                  + " captured by AWR during the interval";
    List<Object[]> results = context.read(new GWJdbcType[]{GWJdbcType.VARCHAR, GWJdbcType.VARCHAR}, pssh, desc,
                                          Arrays.asList("dba_hist_sqlstat", "DBMS_XPLAN.DISPLAY_AWR"));

    OracleQuery oracleQuery = null;
    AWRPeekedBindRowSourcePlan rsp = null;

    // Whenever the sql id differs from the one in our oracleQuery object, complete the current
    // row source plan and start a new one for the new query
    for (Object[] row : results) {
      String sqlid = (String) row[0];
      String plan = (String) row[1];

      // Lines accumulate in one plan object until the SQL ID changes, which starts a new plan on
      // the next query; this needs all lines of a SQL ID to arrive together, and everything the
      // function prints for one SQL ID lands in the same object.
      if (oracleQuery == null) {
        // The query is fetched, not created, and used without a null check, so each SQL ID must
        // already be on the instance.
        oracleQuery = oracleInstance.getQuery(sqlid);
        rsp = new AWRPeekedBindRowSourcePlan();
        oracleQuery.addRowSourcePlan(rsp);
      } else {
        if (!oracleQuery.getSQLID().equals(sqlid)) {
          // done with previous query. build a new query and row source plan objects
          oracleQuery = oracleInstance.getQuery(sqlid);
          rsp = new AWRPeekedBindRowSourcePlan();
          oracleQuery.addRowSourcePlan(rsp);
        }
      }

      // Each output row is one line of the current plan, appended in arrival order.
      rsp.addLine(plan);
    }
  }

  /**
   * Get all tables and indexes that were used by queries during the interval.
   */
  static void getAllAccessedTablesAndIndexesWithinInterval(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    // Reads, per instance and SQL ID, every named object in the plans the query ran with during
    // the interval, and links query and object in both directions.
    String awrQuery = "SELECT DISTINCT s.instance_number, s.sql_id, p.object_name " +
            "FROM DBA_HIST_SQLSTAT S, dba_hist_sql_plan p " +
            "WHERE s.SNAP_ID > ? AND s.SNAP_ID <= ? ";

    if (context.isRestrictOnModule())
      awrQuery += " AND s.module = ? ";

    // Joining on plan hash value limits objects to the plans that actually ran; the module
    // predicate sits after the snapshot range, so its value is bound last.
    awrQuery += "AND s.sql_id = p.sql_id AND s.dbid = p.dbid AND s.plan_hash_value = p.plan_hash_value AND p.object_name IS NOT NULL " +
            "ORDER BY s.instance_number, s.sql_id, p.object_name";

    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getBeginSnapID()));
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getEndSnapID()));

    if (context.isRestrictOnModule())
      pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));

    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(awrQuery, pairs, 100);

    String desc = "Get all tables and indexes, from AWR, accessed by queries"
                  + ((context.isRestrictOnModule()) ? " from module '" + _moduleName + "'" : "") + " during interval";
    List<Object[]> tableResults = context.read(new GWJdbcType[]{GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR}, pssh, desc, Arrays.asList("DBA_HIST_SQLSTAT", "dba_hist_sql_plan"));

    for (Object[] row : tableResults) {
      OracleInstance oracleInstance = oracleCluster.getOracleInstance((Integer) row[0]);
      String sqlid = (String) row[1];
      OracleQuery oracleQuery = oracleInstance.getQuery(sqlid);
      String object = (String) row[2];

      // Objects are classified in order: an existing table, else an index known to the context
      // (resolved to its table), else a materialized view, else an index on one; any other object
      // is ignored.
      OracleTable oracleTable = oracleInstance.returnExistingOracleTable(object);
      if (oracleTable != null) {
        // It's an oracle table
        oracleInstance.addAccessedTable(oracleTable);
        oracleQuery.addAccessedTable(oracleTable);
        oracleTable.addAccessingQuery(oracleQuery);
      } else {
        // This may be the index of an Oracle table.

        if (context.getAllIndexNames().contains(object)) {
          String tableName = context.getIndexNameToTableNameMap().get(object);

          // The index may no longer be in the table definition, so force its creation if it's not already present.
          oracleTable = oracleInstance.getTable(tableName);
          OracleIndex oracleIndex = oracleTable.getIndexOrForceCreation(object);
          oracleQuery.addAccessedIndex(oracleIndex);
          oracleIndex.addAccessingQuery(oracleQuery);
          // The index's table is counted as accessed by the instance, but is not added to the
          // query's accessed tables.
          oracleInstance.addAccessedTable(oracleIndex.getTable());
        } else {
          // if the query touches a materialized view (or an index on it) make sure we've got
          // its view as an entry as well

          OracleMViewImpl mView = context.getMaterializedView(object);
          // A materialized view is linked to instance and query in both directions, like a table.
          if (mView != null) {
            oracleInstance.addAccessedMView(mView);
            oracleQuery.addAccessedMView(mView);
            mView.addAccessingQuery(oracleQuery);
          } else {
            // For an index on a materialized view, the query records the index while the instance
            // records the view.
            OracleMViewIndexImpl mViewIndex = context.getMaterializedViewIndex(object);
            if (mViewIndex != null) {
              mView = mViewIndex.getOracleMView();
              oracleQuery.addAccessedMViewIndex(mViewIndex);
              mViewIndex.addAccessingQuery(oracleQuery);
              oracleInstance.addAccessedMView(mView);
            }
          }
        }
      }
    }
  }
  /**
   * Fills the context's object-id map from user_objects: non-LOB objects map to their own type and
   * name, and LOB segments map to type "LOB" with the name of their owning table, so a LOB segment
   * of table ORDERS resolves to ("LOB", "ORDERS").
   */
  static void buildObjectIDToTypeAndNameMap(AWRContextBase context) {
    String sql = "SELECT object_id, object_type, object_name FROM user_objects WHERE object_type <> 'LOB'";
    String desc = "Get (object_id, object_type, object_name) for every non-LOB object";
    List<Object[]> results = context.read(new GWJdbcType[]{GWJdbcType.DECIMAL, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR}, sql, desc, Collections.singletonList("user_objects"));

    for (Object[] row : results) {
      BigDecimal object_id = (BigDecimal) row[0];
      String object_type = (String) row[1];
      String object_name = (String) row[2];

      ObjectTypeAndName pair = new ObjectTypeAndName(object_type, object_name);
      context.addObjectTypeAndName(object_id, pair);
    }

    // LOB segment names are joined to user_objects to find each segment's object id.
    sql = "SELECT object_id, table_name FROM user_lobs l, user_objects o WHERE o.object_name = l.segment_name";
    desc = "Get (object_id, table_name) for LOBs";
    results = context.read(new GWJdbcType[]{GWJdbcType.DECIMAL, GWJdbcType.VARCHAR}, sql, desc, Arrays.asList("user_lobs", "user_objects"));

    for (Object[] row : results) {
      BigDecimal object_id = (BigDecimal) row[0];
      String object_name = (String) row[1];

      ObjectTypeAndName pair = new ObjectTypeAndName("LOB", object_name);
      context.addObjectTypeAndName(object_id, pair);
    }
  }
  /**
   * Collect wait events from ASH for user i/o and enqueues by SQL ID, action, event and object,
   * and attach them to queries, actions and tables
   */
  static void getEstimatedDBTimeBySQLIDActionWaitEventAndObjectForIO(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
      StringBuilder sb = new StringBuilder();
      // The action is cut at its first '-', so "Batch-17" becomes "Batch" and an action without
      // '-' is kept whole. p3 is kept only for User I/O waits and replaced by 0 otherwise, so
      // enqueue rows are not split by p3.
      sb.append("SELECT instance_number, sql_id, ")
        .append("(CASE WHEN INSTR(action,'-') > 0 THEN SUBSTR(action, 1, INSTR(action,'-')-1) ELSE action END) AS action, ")
        .append("event, session_state, o.object_name, o.object_type, ")
        .append("(CASE WHEN wait_class = 'User I/O' THEN p3 ELSE 0 END) p3, ")
        .append("COUNT(*), MIN(time_waited), MAX(time_waited), AVG(time_waited) ")
        .append("FROM dba_hist_active_sess_history LEFT OUTER JOIN user_objects o ON current_obj# = o.object_id ")
        .append("WHERE ");
        if(context.isRestrictOnModule()){
          sb.append("module = ? AND ");
        }
        // Only User I/O waits and enqueue events (names starting "enq:") are read, over snapshots
        // after beginSnap up to endSnap.
        sb.append( "SNAP_ID > ? AND SNAP_ID <= ? AND (wait_class = 'User I/O' OR EVENT LIKE 'enq:%') " )
        .append("GROUP BY instance_number, sql_id, ")
        .append("(CASE WHEN INSTR(action,'-') > 0 THEN SUBSTR(action, 1, INSTR(action,'-')-1) ELSE action END), ")
        .append("event, session_state, o.object_name, o.object_type, (CASE WHEN wait_class = 'User I/O' THEN p3 ELSE 0 END)");
      // The module predicate precedes the snapshot range, so its value is bound first.
      List<ADTValuePair> pairs = new ArrayList<>();
      if(context.isRestrictOnModule()){
        pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
      }
      pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getBeginSnapID()));
      pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getEndSnapID()));

      PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sb.toString(), pairs, 100);

      String desc = "Drill down on user i/o and enqueues.  Get DB time for user i/o and enqueue wait events from ASH, aggregated by (sql_id, action, event, session_state, object_name, p3)" + (context.isRestrictOnModule() ? ", for module '" + _moduleName + "'" : "") + " for the interval";

      List<Object[]> ashResults = context.read(new GWJdbcType[] {GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL}, pssh, desc, Arrays.asList(new String[] {"dba_hist_active_sess_history", "user_objects"}));
      for (Object[] row : ashResults) {
        Integer instanceID = (Integer) row[0];
        OracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID);

        String actionName = (String) row[2];
        // The action is looked up, not created; an action the instance does not know yields null.
        OracleAction action = (actionName != null) ? oracleInstance.getActionForOurModule(actionName) : null;

        String sqlid = (String) row[1];
        // The query is created when missing; rows without a SQL ID get no query.
        OracleQuery oracleQuery = (sqlid != null) ? oracleInstance.addQuery(sqlid, null, oracleInstance.getOurModule(), action) : null;

        String eventName = (String) row[3];
        String sessionState = (String) row[4];
        // The wait event is marked as found and used without a null check, since its wait class is
        // read below.
        ASHWaitEvent event = oracleInstance.getASHWaitEventAndMarkAsFound(eventName);
        String objectName = (String) row[5];
        String objectType = (String) row[6];
        BigDecimal numBlocks = (BigDecimal) row[7];

        String tableName = null;
        OraclePersistedTable oraclePersistedTable = null;
        // TABLE and MATERIALIZED VIEW rows name the table directly, INDEX rows are mapped to their
        // table, and LOB and other types leave the table name null.
        if (objectType != null) {
          switch (objectType) {
            case "TABLE":
              tableName = objectName;
              break;
            case "INDEX":
              tableName = context.getIndexNameToTableNameMap().get(objectName);
              break;
            case "MATERIALIZED VIEW":
              tableName = objectName;
              break;
            case "LOB":
              break;
          }
        }
        // The name is looked up first as a table and then as a materialized view; neither match
        // leaves the persisted table null.
        if (tableName != null) {
          oraclePersistedTable = oracleInstance.returnExistingOracleTable(tableName);
          if (oraclePersistedTable == null) {
            oraclePersistedTable = oracleInstance.returnExistingOracleMViewImpl(tableName);
          }
        }

        BigDecimal dbTime = (BigDecimal) row[8];
        // Estimated DB time is the sample count times the context's disk filter ratio; 12 samples
        // with a ratio of 10 give 120.
        dbTime = dbTime.multiply(context.getAshDiskFilterRatio());
        BigDecimal minTimeWaited = (BigDecimal) row[9];
        // Wait times are converted from microseconds to milliseconds at scale 3, rounding half up.
        minTimeWaited = minTimeWaited.divide(DECIMAL_1000, 3, RoundingMode.HALF_UP);
        BigDecimal maxTimeWaited = (BigDecimal) row[10];
        maxTimeWaited = maxTimeWaited.divide(DECIMAL_1000, 3, RoundingMode.HALF_UP);
        BigDecimal avgTimeWaited = (BigDecimal) row[11];
        avgTimeWaited = avgTimeWaited.divide(DECIMAL_1000, 3, RoundingMode.HALF_UP);

        // The same wait event object is attached to each of query, action and table that exists.
        SQLIDActionASHIOWaitEvent ashWaitEvent = new SQLIDActionASHIOWaitEvent(oracleQuery, action, event, sessionState, event.getWaitClass(), objectName, objectType, tableName, oraclePersistedTable, numBlocks, dbTime, minTimeWaited, maxTimeWaited, avgTimeWaited);
        if (oracleQuery != null) {
          oracleQuery.addASHActionIOWaitEvent(ashWaitEvent);
        }
        if (action != null) {
          action.addASHIOWaitEvent(ashWaitEvent);
        }
        if (oraclePersistedTable != null) {
          oraclePersistedTable.addASHIOWaitEvent(ashWaitEvent);
        }
      }
      
    }
  
  /**
   * Sets every query's DB time to its number of wait events times the disk filter ratio; 7 events
   * with a ratio of 10 give 70.
   */
  public static void setDBTimeForAllQueries(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    for (OracleInstance instance : oracleCluster.getAllOracleInstances()) {
      for (OracleQuery query : instance.getQueries()) {
        query.setDBTime(new BigDecimal(query.getNumWaitEvents()).multiply(context.getAshDiskFilterRatio()));
      }
    }
  }

  /**
   * For each SQL in the range, get consumption by plan
   */
  static void getResourceUsageByParsingAction(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    // Sums AWR SQL statistics deltas over the interval per instance, SQL ID, SQL profile and plan
    // hash value, converts time values, and attaches one usage object per plan hash to each known
    // query.
    String awrQuery;
    // These indexes must match the positions in the SELECT below; inserting a column there means
    // shifting every later index.
    final int INSTANCE_NUMBER_INDEX = 0;
    final int SQLID_INDEX = 1;
    final int SQL_PROFILE = 2;
    final int NUM_EXECUTIONS = 3;
    final int NUM_LOADS_DELTA = 4;
    final int NUM_LOADS_TOTAL = 5;
    final int NUM_DISK_READS = 6;
    final int NUM_BUFFER_GETS = 7;
    final int NUM_DIRECT_WRITES = 8;
    final int NUM_CPU_TIME = 9;
    final int NUM_ELAPSED_TIME = 10;
    final int NUM_ROWS_PROCESSED = 11;
    final int NUM_USER_IO_TIME = 12;
    final int NUM_CONCURRENCY_TIME = 13;
    final int NUM_APPLICATION_TIME = 14;
    final int NUM_CLUSTER_TIME = 15;
    final int NUM_JAVA_TIME = 16;
    final int NUM_PLSQL_TIME = 17;
    final int NUM_INVALIDATIONS = 18;
    final int NUM_VERSION_COUNT = 19;
    final int NUM_OPTIMIZED_PHYSICAL_READS = 20;
    final int NUM_CELL_UNCOMPRESSED_BYTES = 21;
    final int NUM_IO_OFFLOAD_RETURN_BYTES = 22;
    final int NUM_IO_INTERCONNECT_BYTES = 23;
    final int PLAN_HASH_VALUE_INDEX = 24;

    // Most columns sum per-snapshot deltas; loads_total is cumulative, so its maximum is taken,
    // and version_count is averaged.
    awrQuery = "SELECT s.instance_number, S.sql_id, S.sql_profile, " +
            "SUM(executions_delta), " +
            "SUM(loads_delta), " +
            "MAX(loads_total), " +
            "SUM(disk_reads_delta), " +
            "SUM(buffer_gets_delta), " +
            "SUM(direct_writes_delta), " +
            "SUM(cpu_time_delta), " +
            "SUM(elapsed_time_delta), " +
            "SUM(rows_processed_delta), " +
            "SUM(iowait_delta), " +
            "SUM(ccwait_delta), " +
            "SUM(apwait_delta), " +
            "SUM(clwait_delta), " +
            "SUM(javexec_time_delta), " +
            "SUM(plsexec_time_delta), " +
            "SUM(invalidations_delta), " +
            "AVG(version_count), " +
            "SUM(optimized_physical_reads_delta), " +
            "SUM(cell_uncompressed_bytes_delta), " +
            "SUM(io_offload_return_bytes_delta), " +
            "SUM(io_interconnect_bytes_delta), " +
            "plan_hash_value " +
            "FROM  DBA_HIST_SQLSTAT S " +
            "WHERE S.SNAP_ID > ? AND S.SNAP_ID <= ?";
    if(context.isRestrictOnModule()) {
      awrQuery = awrQuery + " AND S.module = ?";
    }
    // Rows without a SQL ID are dropped; grouping by plan hash value means a query run with two
    // plans yields two rows.
    awrQuery = awrQuery + " AND s.sql_id IS NOT NULL " +
            "GROUP BY s.instance_number, sql_id, sql_profile, plan_hash_value";

    // Bind order begin snapshot, end snapshot, module matches the placeholders.
    List<ADTValuePair> pairs = new ArrayList<>();
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getBeginSnapID()));
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getEndSnapID()));

    if(context.isRestrictOnModule()){
      pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
    }

    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(awrQuery, pairs, 100);

    String desc = "Get resource usage from AWR for every query" + (context.isRestrictOnModule() ? " from module '" + _moduleName + "'" : "") + " in interval";
    List<Object[]> awrResults = context.read(new GWJdbcType[] {GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL,
                    GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL,
                    GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL,
                    GWJdbcType.DECIMAL, GWJdbcType.DECIMAL },
            pssh, desc, Arrays.asList(new String[] {"DBA_HIST_SQLSTAT"}));

      for (Object[] row : awrResults) {
        Integer instanceID = (Integer) row[INSTANCE_NUMBER_INDEX];
        OracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID);
        String sqlid = (String) row[SQLID_INDEX];

        OracleQuery oracleQuery = (sqlid != null) ? oracleInstance.getQuery(sqlid) : null;
        String sqlProfile = (String) row[SQL_PROFILE];
        List<AWROutline> outlines;

        // The first AWR outline already attached to the query is used; unknown SQL IDs get an
        // empty list and thus no outline.
        if (oracleQuery != null) {
          outlines = oracleQuery.getAWROutlines();
        } else {
          outlines = Collections.emptyList();
        }
        AWROutline awrOutline = outlines.size() > 0 ? outlines.get(0) : null;

        BigDecimal cpuTime = (BigDecimal) row[NUM_CPU_TIME];
        // Time deltas are in microseconds and are turned into milliseconds at scale 3 with
        // half-even rounding; 2500000 becomes 2500.000.
        BigDecimal cpuTimeInMilliSeconds = cpuTime.divide(new BigDecimal(1000), 3, RoundingMode.HALF_EVEN);
        BigDecimal elapsedTime = (BigDecimal) row[NUM_ELAPSED_TIME];
        BigDecimal elapsedTimeInMilliSeconds = elapsedTime.divide(new BigDecimal(1000), 3, RoundingMode.HALF_EVEN);

        BigDecimal numExecutions = (BigDecimal) row[NUM_EXECUTIONS];
        BigDecimal numLoadsDelta = (BigDecimal) row[NUM_LOADS_DELTA];
        BigDecimal numLoadsTotal = (BigDecimal) row[NUM_LOADS_TOTAL];
        BigDecimal numDiskReads = (BigDecimal) row[NUM_DISK_READS];
        BigDecimal numBufferGets = (BigDecimal) row[NUM_BUFFER_GETS];
        BigDecimal numDirectWrites = (BigDecimal) row[NUM_DIRECT_WRITES];
        BigDecimal numRowsProcessed = (BigDecimal) row[NUM_ROWS_PROCESSED];
        BigDecimal userIOTime = (BigDecimal) row[NUM_USER_IO_TIME];
        BigDecimal userIOInMilliseconds = userIOTime.divide(new BigDecimal(1000), 3, RoundingMode.HALF_EVEN);
        BigDecimal clusterTime = (BigDecimal) row[NUM_CLUSTER_TIME];
        BigDecimal clusterTimeInMilliseconds = clusterTime.divide(new BigDecimal(1000), 3, RoundingMode.HALF_EVEN);
        BigDecimal applicationTime = (BigDecimal) row[NUM_APPLICATION_TIME];
        BigDecimal applicationTimeInMilliseconds = applicationTime.divide(new BigDecimal(1000), 3, RoundingMode.HALF_EVEN);
        BigDecimal concurrencyTime = (BigDecimal) row[NUM_CONCURRENCY_TIME];
        BigDecimal concurrencyTimeInMilliseconds = concurrencyTime.divide(new BigDecimal(1000), 3, RoundingMode.HALF_EVEN);
        BigDecimal javaTime = (BigDecimal) row[NUM_JAVA_TIME];
        BigDecimal javaTimeInMilliseconds = javaTime.divide(new BigDecimal(1000), 3, RoundingMode.HALF_EVEN);
        BigDecimal plsqlTime = (BigDecimal) row[NUM_PLSQL_TIME];
        BigDecimal plsqlTimeInMilliseconds = plsqlTime.divide(new BigDecimal(1000), 3, RoundingMode.HALF_EVEN);
        BigDecimal numInvalidations = (BigDecimal) row[NUM_INVALIDATIONS];
        BigDecimal versionCount = (BigDecimal) row[NUM_VERSION_COUNT];
        BigDecimal numOptimizedPhysicalReads = (BigDecimal) row[NUM_OPTIMIZED_PHYSICAL_READS];
        BigDecimal numCellUncompressedBytes = (BigDecimal) row[NUM_CELL_UNCOMPRESSED_BYTES];
        BigDecimal numIOOffloadReturnBytes = (BigDecimal) row[NUM_IO_OFFLOAD_RETURN_BYTES];
        BigDecimal numIOInterconnectBytes = (BigDecimal) row[NUM_IO_INTERCONNECT_BYTES];
        BigDecimal planHashValue = (BigDecimal) row[PLAN_HASH_VALUE_INDEX];

        // Usage for a SQL ID the instance holds no query for is built but not stored.
        AWRQueryResourceUsage awrqru = new AWRQueryResourceUsage(sqlProfile, awrOutline, numExecutions, numLoadsDelta, numLoadsTotal, numDiskReads, numBufferGets,
                numDirectWrites, cpuTimeInMilliSeconds, elapsedTimeInMilliSeconds, userIOInMilliseconds,
                concurrencyTimeInMilliseconds, applicationTimeInMilliseconds, clusterTimeInMilliseconds,
                javaTimeInMilliseconds, plsqlTimeInMilliseconds, numRowsProcessed, numInvalidations, versionCount,
                numOptimizedPhysicalReads, numCellUncompressedBytes, numIOOffloadReturnBytes, numIOInterconnectBytes);

      if (oracleQuery != null) {
        oracleQuery.addAWRQueryResourceUsage(planHashValue, awrqru);
      }
    }
  }

  /**
   * Builds the SQL that reads per-segment I/O statistics from AWR for the snapshot interval
   * (no bind parameters).
   * @param accessedTableNames adds set of names of tables whose contents will be accessed by this query
   * @return SQL query (no bind parameters)
   */
  private static String getIOStatisticsFromAWRQuery(AWRContextBase context, Collection<String> accessedTableNames) {
    // Snapshot IDs and, under module restriction, the schema name are written into the SQL as
    // literals, so the query has no bind parameters.
    String awrQuery;
    awrQuery = "WITH sys_segs AS (\n" +
              "SELECT owner, segment_name, partition_name, blocks, segment_type FROM dba_segments \n";
    // Under module restriction only segments owned by the schema are considered for block counts.
    if(context.isRestrictOnModule()){
      awrQuery = awrQuery + " WHERE owner = '" + getDatabase().getSchemaName() + "'";
    }
    awrQuery = awrQuery + ") ";
    // The CASE maps each segment to its owning table: tables and partitions are themselves,
    // indexes go through dba_indexes, LOBs through dba_lobs, and other types yield
    // 'UNEXPECTED_OBJECT_TYPE'. Block counts come from dba_segments, per partition for partition
    // types and 1 for anything else.
    awrQuery = awrQuery + "SELECT r.snap_id, r.instance_number, n.object_name, n.tablespace_name, " +
    "CASE WHEN n.object_type = 'TABLE' THEN n.object_name " +
    "WHEN n.object_type = 'TABLE PARTITION' THEN n.object_name " +
    "WHEN n.object_type = 'INDEX' THEN (SELECT table_name FROM dba_indexes WHERE index_name = n.object_name AND owner = n.owner) " +
    "WHEN n.object_type = 'INDEX PARTITION' THEN (SELECT table_name FROM dba_indexes WHERE index_name = n.object_name AND owner = n.owner) " +
    "WHEN n.object_type = 'LOB' THEN (SELECT table_name FROM dba_lobs WHERE segment_name = n.object_name AND owner = n.owner) " +
    "WHEN n.object_type = 'LOB PARTITION' THEN (SELECT table_name FROM dba_lobs WHERE segment_name = n.object_name AND owner = n.owner) " +
    "ELSE 'UNEXPECTED_OBJECT_TYPE' END AS Table_name, " +
    "n.object_type, r.logical_reads, r.physical_reads, r.physical_writes, r.physical_reads_direct, r.physical_writes_direct, r.itl_waits, " +
    "CASE WHEN n.object_type IN ('TABLE PARTITION', 'INDEX PARTITION', 'LOB PARTITION') " +
    "THEN (SELECT blocks FROM sys_segs WHERE  sys_segs.segment_name = n.object_name AND sys_segs.partition_name = subobject_name AND sys_segs.owner = n.owner AND sys_segs.segment_type = n.object_type) " +
    "WHEN object_type IN ('TABLE', 'INDEX', 'LOB') " +
    "THEN (SELECT blocks FROM sys_segs WHERE sys_segs.segment_name = n.object_name AND sys_segs.owner = n.owner AND sys_segs.segment_type = n.object_type) " +
    "ELSE 1 END AS actualblockcnt, " +
    "r.buffer_busy_waits, r.chain_row_excess, r.db_block_changes, r.gc_buffer_busy, r.gc_cr_blocks_received, gc_cr_blocks_served, " +
    "r.gc_cu_blocks_received, r.gc_cu_blocks_served, r.optimized_physical_reads, n.subobject_name " +
    "FROM dba_hist_seg_stat_obj n, " +
    "(SELECT e.snap_id, e.instance_number, e.obj#, e.dbid, " +
    "SUM(e.logical_reads_delta) logical_reads, " +
    "SUM(e.physical_reads_delta) physical_reads, " +
    "SUM(e.physical_writes_delta) physical_writes, " +
    "SUM(e.physical_reads_direct_delta) physical_reads_direct, " +
    "SUM(e.physical_writes_direct_delta) physical_writes_direct, " +
    "SUM(e.itl_waits_delta) itl_waits, " +
    "SUM(e.buffer_busy_waits_delta) buffer_busy_waits, " +
    "SUM(e.chain_row_excess_delta) chain_row_excess, " +
    "SUM(e.db_block_changes_delta) db_block_changes, " +
    "SUM(e.gc_buffer_busy_delta) gc_buffer_busy, " +
    "SUM(e.gc_cr_blocks_received_delta) gc_cr_blocks_received, " +
    "SUM(e.gc_cr_blocks_served_delta) gc_cr_blocks_served, " +
    "SUM(e.gc_cu_blocks_received_delta) gc_cu_blocks_received, " +
    "SUM(e.gc_cu_blocks_served_delta) gc_cu_blocks_served, " +
    "SUM(e.optimized_physical_reads_delta) optimized_physical_reads " +
    "FROM dba_hist_seg_stat e " +
    "WHERE e.snap_id > " + context.getBeginSnapID() + " AND e.snap_id <= " + context.getEndSnapID() + " " +
    "GROUP BY e.snap_id, e.instance_number, e.obj#, e.dbid " +
    "HAVING " +
    "SUM(e.logical_reads_delta) > 0 OR " +
    "SUM(e.physical_reads_delta) > 0 OR " +
    "SUM(e.physical_writes_delta) > 0 OR " +
    "SUM(e.physical_reads_direct_delta) > 0 OR " +
    "SUM(e.physical_writes_direct_delta) > 0 OR " +
    "SUM(e.itl_waits_delta) > 0) r " +
    "WHERE n.obj# = r.obj#";
    // The inner query keeps a snapshot's per-object sums only when a read, write or ITL-wait
    // counter is above zero; under module restriction objects are also limited to the schema
    // owner.
    if(context.isRestrictOnModule()) {
      awrQuery = awrQuery + " AND n.owner = '" + getDatabase().getSchemaName() + "'";
    }
    // The read dictionary views are added to the caller's collection, which is passed to the read
    // call.
    accessedTableNames.add("dba_indexes");
    accessedTableNames.add("dba_lobs");
    accessedTableNames.add("dba_segments");
    accessedTableNames.add("dba_hist_seg_stat_obj");
    accessedTableNames.add("dba_hist_seg_stat");
    return awrQuery;
  }
  
  /**
   * Reads the sampled bind values of queries executed in the interval and attaches them to those
   * queries.
   */
  static void getAllSQLBindVariablesWithinInterval(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    // Captured TIMESTAMP binds are read from value_anydata and converted to text, all others use
    // value_string; last_captured comes back as text in MM-DD-YYYY hh24:mi:ss form.
    String awrQuery = "SELECT b.instance_number, b.sql_id, b.name, (case when datatype_string = 'TIMESTAMP' and was_captured = 'YES' " + 
                      "then to_char(anydata.accesstimestamp(value_anydata)) " + 
                      "else value_string end), b.position, TO_CHAR(b.last_captured,'MM-DD-YYYY hh24:mi:ss'), b.snap_id " +
                      "FROM dba_hist_sqlbind b " + 
                      "WHERE  EXISTS " +
                      "(SELECT * " + 
                      "FROM dba_hist_sqlstat s " + 
                      "WHERE s.SNAP_ID > ? AND s.SNAP_ID <= ? " + 
                      "AND s.snap_id = b.snap_id AND s.sql_id = b.sql_id AND s.dbid = b.dbid AND s.instance_number = b.instance_number ";
    if (context.isRestrictOnModule()) 
      awrQuery += "AND s.module = ? ";
    awrQuery += ") ORDER BY b.instance_number,  b.sql_id, b.last_captured, b.snap_id, b.position";
    List<ADTValuePair> pairs = new ArrayList<>();
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getBeginSnapID()));
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getEndSnapID()));
    if (context.isRestrictOnModule()) 
      pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(awrQuery, pairs, 100);
    List<Object []> awrResults = context.read(new GWJdbcType[] {GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR,
                                                              GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.VARCHAR,
                                                              GWJdbcType.INTEGER},
                                              pssh, "Get all sampled bind variable values from AWR for all queries captured by AWR during the interval",
                                              Arrays.asList(new String[] {"dba_hist_sqlstat", "dba_hist_sqlbind"}));
    // Every returned SQL ID must already be a query of its instance, since the bind is added
    // without a null check.
    for (Object [] row : awrResults) {
      Integer instanceID = (Integer) row[0];
      OracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID);
      String sqlid = (String) row[1];
      OracleQuery oracleQuery = oracleInstance.getQuery(sqlid);
      String variableName = (String) row[2];
      String variableValue = (String) row[3];
      Integer variablePosition = (Integer) row[4];
      String lastCaptured = (String) row[5];
      Integer snapID = (Integer) row[6];
      AWRBindVariable awrBindVariable = new AWRBindVariable(variableName,
                                                            variableValue,
                                                            variablePosition,
                                                            lastCaptured,
                                                            snapID);
      oracleQuery.addAWRBindVariable(awrBindVariable);
    }
  }
  
  /**
   * Finds stored outlines whose names appear in the other_xml of plans the query ran with during
   * the interval; a category qualifies the name, so category DEFAULT and name OL1 become
   * "DEFAULT.OL1".
   */
  static void getAllOutlinesForSQLInInterval(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    String outlineQuery = "SELECT s.instance_number, s.sql_id, o.category, o.name, s.snap_id " +
                          "FROM dba_hist_sqlstat s, user_outlines o, dba_hist_sql_plan p " + 
                          "WHERE s.snap_id > ? AND s.snap_id <= ? ";
      if (context.isRestrictOnModule()) 
        outlineQuery += "AND s.module = ? ";
      // The LIKE pattern matches any plan whose other_xml contains the outline name anywhere; the
      // module value precedes this part, so it is bound after the snapshot IDs.
      outlineQuery += "AND " + 
                      "s.sql_id = p.sql_id AND s.dbid = p.dbid AND s.plan_hash_value = p.plan_hash_value AND " +
                      "p.other_xml LIKE '%' || o.name || '%'";
    List<ADTValuePair> pairs = new ArrayList<>();
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getBeginSnapID()));
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getEndSnapID()));
    if (context.isRestrictOnModule()) 
      pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(outlineQuery, pairs, 100);
    List<Object []> outlineResults = context.read(new GWJdbcType[] {GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR,
                                                                  GWJdbcType.VARCHAR, GWJdbcType.INTEGER},
                                                  pssh, "Get outlines from AWR for all queries executed during the interval",
                                                  Arrays.asList(new String[] {"dba_hist_sqlstat", "user_outlines", "dba_hist_sql_plan"}));
    for (Object [] row : outlineResults) {
      Integer instanceID = (Integer) row[0];
      OracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID);
      String sqlid = (String) row[1];
      OracleQuery oracleQuery = oracleInstance.getQuery(sqlid);
      String category = (String) row[2];
      String outlineName = (String) row[3];
      String outline = category != null ? category + "." + outlineName : outlineName;
      Integer snapID = (Integer) row[4];
      AWROutline awrOutline = new AWROutline(outline, snapID);
      oracleQuery.addAWROutline(awrOutline);
    }
  }
  
  /**
   * Returns every historical snapshot row, not only those in the interval, for SQL IDs that ran
   * during the interval and have more than one distinct plan hash in history for the same db,
   * instance and parsing schema; rows come ordered by instance, SQL ID and snapshot.
   */
  static void getAllQueriesWithMultiplePlans(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    String awrQuery = "SELECT o.instance_number, o.SQL_ID, o.PLAN_HASH_VALUE, o.SNAP_ID, o.optimizer_cost, s.startup_time, s.begin_interval_time, s.end_interval_time " +
                      "FROM DBA_HIST_SQLSTAT o, dba_hist_snapshot s " + 
                      "WHERE ";
    // This restriction compares the parsing schema name with the schema name, not the module.
    if (context.isRestrictOnModule()) 
      awrQuery += "o.parsing_schema_name = ? AND ";
    awrQuery += "      o.snap_id = s.snap_id AND o.dbid = s.dbid AND o.instance_number = s.instance_number AND o.instance_number = s.instance_number AND " +
                "      o.sql_id IN (SELECT SQL_ID " +
                "                   FROM DBA_HIST_SQLSTAT i " +
                "                   WHERE o.dbid = i.dbid AND o.instance_number = i.instance_number AND " +
                "o.parsing_schema_id = i.parsing_schema_id AND i.snap_id > ? AND i.snap_id <= ?) AND " + 
                "      o.SQL_ID IN (SELECT SQL_ID " +
                "                   FROM DBA_HIST_SQLSTAT i " +
                "                   WHERE o.dbid = i.dbid AND o.instance_number = i.instance_number AND o.parsing_schema_id = i.parsing_schema_id " +
                "                   GROUP BY SQL_ID " +
                "                   HAVING   COUNT(DISTINCT PLAN_HASH_VALUE) > 1) " +
                "ORDER BY 1, 2, 4";
    // Bind order schema name, begin snapshot, end snapshot matches the placeholders.
    List<ADTValuePair> pairs = new ArrayList<>();
    if (context.isRestrictOnModule()) {
      pairs.add(new ADTValuePair(getShortTextDataType(), getDatabase().getSchemaName()));
    }
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getBeginSnapID()));
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getEndSnapID()));
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(awrQuery, pairs, 100);
    List<Object []> awrResults = context.read(new GWJdbcType[] {GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.DECIMAL,
                                                              GWJdbcType.INTEGER, GWJdbcType.DECIMAL, 
                                                              GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP},
                                              pssh, "Find queries executed during the interval that have multiple historic query plans",
                                              Arrays.asList(new String[] {"DBA_HIST_SQLSTAT", "dba_hist_snapshot", "DBA_HIST_SQLSTAT", "DBA_HIST_SQLSTAT"}));
    for (Object [] row : awrResults) {
      Integer instanceID = (Integer) row[0];
      OracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID);
      String sqlid = (String) row[1];
      OracleQuery oracleQuery = oracleInstance.getQuery(sqlid);
      // SQL IDs the instance does not hold are skipped, since these rows reach back beyond the
      // interval.
      if (oracleQuery == null) {
        // Query not known to this instance; skip it.
        continue;
      }
      BigDecimal planHashValue = (BigDecimal) row[2];
      Integer snapID = (Integer) row[3];
      BigDecimal optimizerCost = (BigDecimal) row[4];
      Date startupTime = (Date) row[5];
      Date beginIntervalTime = (Date) row[6];
      Date endIntervalTime = (Date) row[7];
      AWRHistoricQueryPlanInfo planInfo = new AWRHistoricQueryPlanInfo(planHashValue, snapID, optimizerCost, startupTime, beginIntervalTime, endIntervalTime);
      oracleQuery.addAWRHistoricQueryPlanInfo(planInfo);
    }
  }
  
  /**
   * Reads SQL Monitor executions from gv$sql_monitor for SQL IDs AWR saw in the interval, with an
   * active report for each, and attaches them to queries created on demand; any failure is logged
   * and recorded on the context instead of propagating.
   */
  static void captureInMemoryInfoFromSQLMonitor(AWRContext context,
                                                IntervalBasedOracleCluster oracleCluster) {
    /**
     * Capture either all executions that SQL Monitor has captured, or only the longest ones
     * per instance, query and plan.
     */
    boolean getAll = context.isInMemorySQLMonitorIncludeAllExecutions();
    // Time columns are divided by 1000000 to turn microseconds into seconds, so 2500000 becomes
    // 2.5.
    StringBuilder selectList = new StringBuilder();
    selectList.append("SELECT inst_id, sql_id, sql_exec_id, action, client_identifier, ")
              .append("elapsed_time/1000000 elapsed_time_in_sec, cpu_time/1000000 cpu_time_in_sec, user_io_wait_time/1000000 user_io_wait_time_in_sec, queuing_time/1000000 queuing_time_in_sec, ")
              .append("fetches, buffer_gets, disk_reads, physical_read_requests, physical_read_bytes, ")
              .append("sql_exec_start, first_refresh_time, last_refresh_time, refresh_count, sql_plan_hash_value, ")
              .append("direct_writes, io_interconnect_bytes, physical_write_requests, physical_write_bytes, ")
              .append("application_wait_time/1000000 application_wait_time_in_sec, concurrency_wait_time/1000000 concurrency_wait_time_in_sec, ")
              .append("cluster_wait_time/1000000 cluster_wait_time_in_sec, plsql_exec_time/1000000 plsql_exec_time_in_sec, java_exec_time/1000000 java_exec_time_in_sec, ")
              .append("status, binds_xml, ");
    // Outer list for the ranked variant, naming the seconds aliases defined by the inner list.
    StringBuilder selectList2 = new StringBuilder();
    selectList2.append("SELECT inst_id, sql_id, sql_exec_id, action, client_identifier, ")
              .append("elapsed_time_in_sec, cpu_time_in_sec, user_io_wait_time_in_sec, queuing_time_in_sec, ")
              .append("fetches, buffer_gets, disk_reads, physical_read_requests, physical_read_bytes, ")
              .append("sql_exec_start, first_refresh_time, last_refresh_time, refresh_count, sql_plan_hash_value, ")
              .append("direct_writes, io_interconnect_bytes, physical_write_requests, physical_write_bytes, ")
              .append("application_wait_time_in_sec, concurrency_wait_time_in_sec, cluster_wait_time_in_sec, plsql_exec_time_in_sec, java_exec_time_in_sec, ")
              .append("status, binds_xml, ");
    // Each report is identified by instance, SQL ID, execution start and execution ID.
    String sqlMonitorSql = "DBMS_SQLTUNE.REPORT_SQL_MONITOR(inst_id=>inst_id, sql_id=>sql_id, sql_exec_start=> sql_exec_start, sql_exec_id=>sql_exec_id, report_level=>'ALL -BINDS', type => 'ACTIVE') ";
    StringBuilder fromAndWhere = new StringBuilder();
    fromAndWhere.append("FROM gv$sql_monitor WHERE ");
    /**
     * Always restrict on snap_id.
     */
    if (context.isRestrictOnModule()) 
      fromAndWhere.append("module = ? AND ");
    // The module predicate precedes the snapshot subquery, so the module value is bound first.
    fromAndWhere.append("sql_id IN (SELECT sql_id FROM dba_hist_sqlstat WHERE snap_id > ? AND snap_id <= ?)");
    StringBuilder sql = new StringBuilder();
    if (getAll) {
      sql = selectList.append(sqlMonitorSql).append(fromAndWhere);
    } else {
      // Ranked variant: keeps executions with rank 20 or better per instance, SQL ID and plan by
      // elapsed time, longest first; ties share a rank, so more than 20 can pass.
      sql.append(selectList2).append(" ").append(sqlMonitorSql).append("FROM (").append(selectList).append("RANK() OVER (PARTITION BY inst_id, sql_id, sql_plan_hash_value ORDER BY elapsed_time DESC) R ").append(fromAndWhere).append(") M WHERE R <= 20");
    }
    // Thirty-one types: the thirty monitor columns plus the report, with binds_xml and report read
    // as CLOBs.
    GWJdbcType[] types = { GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR,
                        GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL,
                        GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL,
                        GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP,
                        GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL,
                        GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL,
                        GWJdbcType.DECIMAL, GWJdbcType.VARCHAR, GWJdbcType.CLOB, GWJdbcType.CLOB };
    List<ADTValuePair> pairs = new ArrayList<>();
    if (context.isRestrictOnModule()) {
      pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
    }
    pairs.add(new ADTValuePair(getIntegerDataType(), context.getBeginSnapID()));
    pairs.add(new ADTValuePair(getIntegerDataType(), context.getEndSnapID()));
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sql.toString(), pairs, 100);
    try {
	    List<Object[]> results = context.read(types, pssh, "Get info on long running queries from in-memory SQL Monitor",
	                                          Arrays.asList(new String[] {"DBMS_SQLTUNE.REPORT_SQL_MONITOR", "gv$sql_monitor"}));
	    /**
	     * Now process all of the captured long running queries from in memory SQL Monitor and add them to the OracleCluster model object
	     */
	    for (Object[] result : results) {
	      Integer instID = (Integer) result[0];
	      OracleInstance oracleInstance = oracleCluster.getOracleInstance(instID);
	      String sqlID = (String) result[1];
	      // The query is created when missing, without text or action.
	      OracleQuery oracleQuery = oracleInstance.addQuery(sqlID, null, oracleInstance.getOurModule(), null);
	      String sqlExecID = (String) result[2];
	      String action = (String) result[3];
	      String clientIdentifier = (String) result[4];
	      BigDecimal elapsedTimeInSeconds = (BigDecimal) result[5];
	      BigDecimal cpuTimeInSeconds = (BigDecimal) result[6];
	      BigDecimal userIOWaitTimeInSeconds = (BigDecimal) result[7];
	      BigDecimal queuingTimeInSeconds = (BigDecimal) result[8];
	      BigDecimal fetches = (BigDecimal) result[9];
	      BigDecimal bufferGets = (BigDecimal) result[10];
	      BigDecimal diskReads = (BigDecimal) result[11];
	      BigDecimal physicalReadRequests = (BigDecimal) result[12];
	      BigDecimal physicalReadBytes = (BigDecimal) result[13];
	      Date sqlExecStart = (Date) result[14];
	      Date firstRefreshTime = (Date) result[15];
	      Date lastRefreshTime = (Date) result[16];
	      BigDecimal refreshCount = (BigDecimal) result[17];
	      BigDecimal sqlPlanHashValue = (BigDecimal) result[18];
	      BigDecimal directWrites = (BigDecimal) result[19];
	      BigDecimal ioInterconnectBytes = (BigDecimal) result[20];
	      BigDecimal physicalWriteRequests = (BigDecimal) result[21];
	      BigDecimal physicalWriteBytes = (BigDecimal) result[22];
	      BigDecimal applicationWaitTimeInSeconds = (BigDecimal) result[23];
	      BigDecimal concurrencyWaitTimeInSeconds = (BigDecimal) result[24];
	      BigDecimal clusterWaitTimeInSeconds = (BigDecimal) result[25];
	      BigDecimal plsqlExecTimeInSeconds = (BigDecimal) result[26];
	      BigDecimal javaExecTimeInSeconds = (BigDecimal) result[27];
	      String status = (String) result[28];
	      String bindsXML = (String) result[29];
	      String report = (String) result[30];
	      SQLMonitorInMemoryCapturedExecution execution = new SQLMonitorInMemoryCapturedExecution(oracleQuery, sqlExecID, action,
	                                                                                              clientIdentifier, elapsedTimeInSeconds,
	                                                                                              cpuTimeInSeconds, userIOWaitTimeInSeconds,
	                                                                                              queuingTimeInSeconds, fetches,
	                                                                                              bufferGets, diskReads, physicalReadRequests,
	                                                                                              physicalReadBytes, sqlExecStart, firstRefreshTime,
	                                                                                              lastRefreshTime, refreshCount, sqlPlanHashValue,
	                                                                                              directWrites, ioInterconnectBytes,
	                                                                                              physicalWriteRequests, physicalWriteBytes,
	                                                                                              applicationWaitTimeInSeconds,
	                                                                                              concurrencyWaitTimeInSeconds,
	                                                                                              clusterWaitTimeInSeconds,
	                                                                                              plsqlExecTimeInSeconds,
	                                                                                              javaExecTimeInSeconds, status, bindsXML, report);
	      oracleQuery.addSQLMonitorInMemoryCapturedExecution(execution);
	    }
    } catch (Exception e) {
      // The error is stamped with the system clock time and carries the exception text appended
      // directly after the message.
      String errorString = "Error thrown while getting info on long running queries from in-memory SQL Monitor";
      PLLoggerCategory.SERVER_DATABASE.error(errorString);
      PLLoggerCategory.SERVER_DATABASE.error(e.toString());
      context.addError(new DBMSInstrumentationError(PLDependencies.getSystemClock().getDateTime(), errorString + e.toString()));
    }
  }
  
  /**
   * Runs the GV$ captures in a fixed order: full row source plans, peeked-bind plans from the
   * cursor cache, segment I/O statistics, session usage, then the in-memory ASH CSV export.
   */
  static void captureInfoFromGV$Tables(OracleCommonInstrumentationSupport ocis, AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    
    oracleCluster.buildFullRowSourcePlans(context);
    
    // Peeked-bind plans from the cursor cache are loaded into instance number 1 only, so
    // getOracleInstance(1) must return an instance.
    OracleInstance oracleInstance1 = oracleCluster.getOracleInstance(1);
    getPeekedBindVariablesPlansFromV$Tables(context, oracleInstance1.asIntervalBasedInstance());
    
    getRawIOStatisticsFromGV$Tables(context, oracleCluster);
    
    // Session limits and usage per instance come from gv$license.
    String sql = "SELECT inst_id, sessions_max, sessions_warning, sessions_current, sessions_highwater FROM gv$license";
    List<Object []> results = context.read(new GWJdbcType[] {GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER}, sql,
                                           "Get session usage information from gv$license", Arrays.asList(new String[] {"gv$license"}));
    for (Object [] row : results) {
      Integer instID = (Integer) row[0];
      Integer sessionsMax = (Integer) row[1];
      Integer sessionsWarning = (Integer) row[2];
      Integer sessionsCurrent = (Integer) row[3];
      Integer sessionsHighwater = (Integer) row[4];
      OracleSessionUsage usage = new OracleSessionUsage(sessionsMax, sessionsWarning, sessionsCurrent, sessionsHighwater);
      OracleInstance oracleInstance = oracleCluster.getOracleInstance(instID);
      oracleInstance.setOracleSessionUsage(usage);
    }
    // The in-memory select lists are rebuilt immediately before the CSV print call.
    buildSelectListForInMemoryASHEventQueries(context);
    // An IOException from printing is only printed, so a failed export does not stop the caller.
    try {
		AWRInfoPrinter.printAllInMemoryASHEventsToCSVFile(context, oracleCluster);
	} catch (IOException e) {
		e.printStackTrace();
	}
  }

  static void getSysTimeModelStatsFromGV$Tables(AWRContext context, IntervalBasedOracleCluster oracleCluster) {

    // An instance with no "DB time" row has no entry, and null is then what each of its stats
    // receives as its base.
    final Map<OracleInstance, BigDecimal> dbTimeByInstance = new HashMap<OracleInstance, BigDecimal>();

    // value/1000000 turns the microsecond values into seconds, so 3500000 becomes 3.5.
    final String query = "SELECT inst_id, stat_name, value/1000000 FROM gv$sys_time_model";
    final String description = "Get the sys time model statistics (in seconds) from the GV$ tables for all instances";

    final List<Object[]> results = context.read(
      new GWJdbcType[]{
        GWJdbcType.INTEGER,
        GWJdbcType.VARCHAR,
        GWJdbcType.DECIMAL
      },
      query,
      description,
      Arrays.asList("gv$sys_time_model")
    );

    for (final Object[] row : results) {

      final Integer instId = (Integer) row[0];
      final OracleInstance instance = oracleCluster.getOracleInstance(instId);

      final String statName = (String) row[1];
      final BigDecimal value = (BigDecimal) row[2];
      final OracleSysTimeModelStat sysTimeModelStat = new OracleSysTimeModelStat(statName, value);

      if (statName.equals("DB time")) {
        // Each instance keeps its own "DB time" as the base for its own stats.
        dbTimeByInstance.put(instance, value);
        sysTimeModelStat.setDbTime(true);
      } else if (statName.equals("CPU time")) {
        sysTimeModelStat.setCpuTime(true);
      }

      instance.addV$SysTimeModeStats(sysTimeModelStat);
    }

    // the DB time value is only known after all rows are read, so the percentages are set in a second pass
    for (final OracleInstance instance : oracleCluster.getAllOracleInstances()) {
      for (final OracleSysTimeModelStat stat : instance.getV$SysTimeModelStats()) {
        stat.setPercentOfDBTime(dbTimeByInstance.get(instance));
      }
    }

  }

  /**
   * Same approach as the AWR peeked-bind read, but through DBMS_XPLAN.DISPLAY_CURSOR on cursors
   * still cached; all rows are assigned to the given instance.
   */
  static void getPeekedBindVariablesPlansFromV$Tables(AWRContext context, OracleInstance oracleInstance)
  {
    String sql = "SELECT s.sql_id, t.* FROM (SELECT DISTINCT sql_id FROM dba_hist_sqlstat WHERE ";
    if (context.isRestrictOnModule()) {
      sql += "module = ? AND ";
    }

    // DISPLAY_CURSOR is called once per SQL ID with a null child number and a format that adds
    // peeked binds, outline, aliases and execution statistics.
    sql += "snap_id > ? AND snap_id <= ? ) s, " +
        "TABLE(DBMS_XPLAN.DISPLAY_CURSOR(s.sql_id,null,'PEEKED_BINDS OUTLINE ALIAS ALLSTATS')) t ";

    final List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    if (context.isRestrictOnModule()){
      pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
    }
    pairs.add(new ADTValuePair(getIntegerDataType(), context.getBeginSnapID()));
    pairs.add(new ADTValuePair(getIntegerDataType(), context.getEndSnapID()));

    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sql, pairs, 100);
    final String desc = "Get peeked bind variables from V$ tables for all query plans " + (context.isRestrictOnModule() ? "from module '"+_moduleName+"' " : "") + "captured by AWR during interval";
    final List<Object[]> results = context.read(
      new GWJdbcType[]{
        GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR
      },
      pssh,
      desc,
      Arrays.asList("dba_hist_sqlstat", "DBMS_XPLAN.DISPLAY_CURSOR")
    );

    // Rows are grouped by SQL ID into V$ peeked-bind plans on the given instance.
    addRowSourcePlansToQueries(oracleInstance, results, RowSourcePlanType.PEEKED_BINDS_V$);

  }

  /**
   * Consecutive rows with the same SQL ID form one plan: rows (a, l1), (a, l2), (b, l3) give query
   * a a plan of l1 and l2 and query b a plan of l3. Queries are created when missing and marked as
   * found in the V$ tables.
   */
  private static void addRowSourcePlansToQueries(OracleInstance oracleInstance, List<Object[]> results, RowSourcePlanType rspt)
  {
    OracleQuery oracleQuery = null;
    RowSourcePlan rsp = null;
    for (final Object[] row : results) {
      final String sqlid = (String) row[0];
      final String plan = (String) row[1];
      if ( oracleQuery == null ) {
        oracleQuery = oracleInstance.addQuery(sqlid, null, oracleInstance.getOurModule(), null);
        rsp = getNewRowSourcePlan(rspt);
        oracleQuery.addRowSourcePlan(rsp);
        oracleQuery.markFoundInV$Tables();
      }
      else if (!oracleQuery.getSQLID().equals(sqlid)) {
        oracleQuery = oracleInstance.addQuery(sqlid, null, oracleInstance.getOurModule(), null);
        rsp = getNewRowSourcePlan(rspt);
        oracleQuery.addRowSourcePlan(rsp);
        oracleQuery.markFoundInV$Tables();
      }
      // Each row is one plan line, appended to the current plan.
      rsp.addLine(plan);
    }
  } // addRowSourcePlansToQueries(OracleInstance, List<Object[]>, RowSourcePlanType)

  /**
   * Only PEEKED_BINDS_V$ is supported; the assert checks this when assertions are enabled, and
   * otherwise the V$ plan type is returned for any argument.
   */
  private static RowSourcePlan getNewRowSourcePlan(RowSourcePlanType rspt)
  {
    RowSourcePlan rsp = null;
    assert rspt.equals(RowSourcePlanType.PEEKED_BINDS_V$);
    rsp = new VDollarPeekedBindRowSourcePlan();
    return rsp;
  } // getNewRowSourcePlan(RowSourcePlanType)

  /**
   * Reads segment statistics from the GV$ tables per instance and stores each segment as a hot
   * object on its instance.
   */
  private static void getRawIOStatisticsFromGV$Tables (AWRContext context, IntervalBasedOracleCluster oracleCluster)
  {
    final Collection<String> accessedTableNames = new ArrayList<String>();
    // The query builder adds the views it reads to this collection, which then goes to the read
    // call.
    final String query = getIOStatisticsFromGV$Query(accessedTableNames);

    final String description = "Get i/o statistics by segment from GV$ tables";
    final List<Object[]> rawResults = context.read(
      new GWJdbcType[]{
        GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR,
        GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL,
        GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL,
        GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL,
        GWJdbcType.DECIMAL, GWJdbcType.VARCHAR
      },
      query,
      description,
      accessedTableNames
    );

    for (final Object[] rawResult : rawResults) {

      final Integer instanceID = (Integer)rawResult[0];
      final OracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID);

      final String objectName = (String) rawResult[1];
      final String tablespaceName = (String) rawResult[2];
      final String tableName = (String) rawResult[3];
      // getTable may give no table for the name; then no index is linked below.
      final OracleTable oracleTable = oracleInstance.getTable(tableName);
      final String objectType = (String) rawResult[4];
      final BigDecimal logicalReads = (BigDecimal) rawResult[5];
      final BigDecimal physicalReads = (BigDecimal) rawResult[6];
      final BigDecimal physicalWrites = (BigDecimal) rawResult[7];
      final BigDecimal physicalReadsDirect = (BigDecimal) rawResult[8];
      final BigDecimal physicalWritesDirect = (BigDecimal) rawResult[9];
      final BigDecimal itlWaits = (BigDecimal) rawResult[10];
      final BigDecimal actualBlockCount = (BigDecimal) rawResult[11];
      final BigDecimal bufferBusyWaits = (BigDecimal) rawResult[12];
      final BigDecimal chainRowExcess = (BigDecimal) rawResult[13];
      final BigDecimal dbBlockChanges = (BigDecimal) rawResult[14];
      final BigDecimal gcBufferBusy = (BigDecimal) rawResult[15];
      final BigDecimal gcCRBlocksReceived = (BigDecimal) rawResult[16];
      final BigDecimal gcCRBlocksServed = (BigDecimal) rawResult[17];
      final BigDecimal gcCUBlocksReceived = (BigDecimal) rawResult[18];
      final BigDecimal gcCUBlocksServed = (BigDecimal) rawResult[19];
      final BigDecimal optimizedPhysicalReads = (BigDecimal) rawResult[20];
      final String subobjectName = (String) rawResult[21];
      
      OraclePersistedIndex oracleIndex = null;

      // ok, if this is infact an index. then get the index cache of stats in now
      if ( oracleTable != null && objectType.equals("INDEX") ) {
        oracleIndex = oracleTable.getIndexOrForceCreation(objectName);
      }

      // Argument order follows the constructor, not the column order: object, subobject,
      // tablespace and table names come first.
      final OracleHotObject hotObject = new OracleHotObject(objectName, subobjectName, tablespaceName, tableName, 
          oracleTable, oracleIndex, objectType, logicalReads, physicalReads, physicalWrites, 
          physicalReadsDirect, physicalWritesDirect, itlWaits, actualBlockCount, bufferBusyWaits,
          chainRowExcess, dbBlockChanges, gcBufferBusy, gcCRBlocksReceived, gcCRBlocksServed,
          gcCUBlocksReceived, gcCUBlocksServed, optimizedPhysicalReads);

      oracleInstance.addV$IOStatistics(hotObject);
    }

  }

  /**
   * AWR variant of the segment statistics: each row becomes a hot object on its snapshot, and rows
   * are also folded into one aggregate per instance and object name.
   */
  protected static void getIOStatisticsFromAWR (AWRContext context, IntervalBasedOracleCluster oracleCluster)
  {
    final Collection<String> accessedTableNames = new ArrayList<String>();
    final String query = getIOStatisticsFromAWRQuery(context,accessedTableNames);

    final String description = "Get i/o statistics by segment from AWR";
    final List<Object[]> rawResults = context.read(
      new GWJdbcType[]{
        GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL,  GWJdbcType.DECIMAL, GWJdbcType.DECIMAL,
        GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL,
        GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL,
        GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.VARCHAR
      },
      query,
      description,
      accessedTableNames
    );

    final Map<OracleInstance, Map<String, OracleHotObject>> hotObjectsByNameAndInstance = new HashMap<OracleInstance, Map<String, OracleHotObject>>();
    for (final Object[] rawResult : rawResults) {

      final Integer snapID = (Integer)rawResult[0];
      final Integer instanceID = (Integer)rawResult[1];
      final OracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID);
      // The snapshot is looked up by ID and used without a null check, so every snapshot ID
      // returned must be present on the instance.
      final AWRSnapshot awrSnapshot = oracleInstance.getSnapshotsByID().get(snapID);

      final String objectName = (String) rawResult[2];
      final String tablespaceName = (String) rawResult[3];
      final String tableName = (String) rawResult[4];
      final OracleTable oracleTable = oracleInstance.getTable(tableName);
      final String objectType = (String) rawResult[5];
      final BigDecimal logicalReads = (BigDecimal) rawResult[6];
      final BigDecimal physicalReads = (BigDecimal) rawResult[7];
      final BigDecimal physicalWrites = (BigDecimal) rawResult[8];
      final BigDecimal physicalReadsDirect = (BigDecimal) rawResult[9];
      final BigDecimal physicalWritesDirect = (BigDecimal) rawResult[10];
      final BigDecimal itlWaits = (BigDecimal) rawResult[11];
      final BigDecimal actualBlockCount = (BigDecimal) rawResult[12];
      final BigDecimal bufferBusyWaits = (BigDecimal) rawResult[13];
      final BigDecimal chainRowExcess = (BigDecimal) rawResult[14];
      final BigDecimal dbBlockChanges = (BigDecimal) rawResult[15];
      final BigDecimal gcBufferBusy = (BigDecimal) rawResult[16];
      final BigDecimal gcCRBlocksReceived = (BigDecimal) rawResult[17];
      final BigDecimal gcCRBlocksServed = (BigDecimal) rawResult[18];
      final BigDecimal gcCUBlocksReceived = (BigDecimal) rawResult[19];
      final BigDecimal gcCUBlocksServed = (BigDecimal) rawResult[20];
      final BigDecimal optimizedPhysicalReads = (BigDecimal) rawResult[21];
      final String subobjectName = (String) rawResult[22];

      OraclePersistedIndex oracleIndex = null;

      // ok, if this is infact an index. then get the index cache of stats in now
      if ( oracleTable != null && objectType.equals("INDEX") ) {
        oracleIndex = oracleTable.getIndexOrForceCreation(objectName);
      }

      final OracleHotObject hotObject = new OracleHotObject(objectName, subobjectName, tablespaceName, tableName, 
          oracleTable, oracleIndex, objectType, logicalReads, physicalReads, physicalWrites, 
          physicalReadsDirect, physicalWritesDirect, itlWaits, actualBlockCount, bufferBusyWaits,
          chainRowExcess, dbBlockChanges, gcBufferBusy, gcCRBlocksReceived, gcCRBlocksServed,
          gcCUBlocksReceived, gcCUBlocksServed, optimizedPhysicalReads);
      
      awrSnapshot.addHotObject( hotObject );

      // aggregate the statistics per object name and instance over all snapshots
      Map<String, OracleHotObject> hotObjectsByName = hotObjectsByNameAndInstance.get(oracleInstance);
      if ( hotObjectsByName == null ) {
        hotObjectsByName = new HashMap<String, OracleHotObject>();
        hotObjectsByNameAndInstance.put(oracleInstance, hotObjectsByName);
      }
      // The first row for an object name seeds the aggregate and later rows are added into it;
      // partitions share their object name, so partitions P1 and P2 of table T over snapshots 101
      // and 102 give four snapshot entries but one aggregate for T.
      OracleHotObject aggregatedObject = hotObjectsByName.get(objectName);
      if ( aggregatedObject == null ) {
        // A partitioned object is renamed "ALL PARTITIONS" before seeding, since the aggregate
        // stands for all of its partitions.
        if (subobjectName != null) {
          hotObject.setSubobjectName("ALL PARTITIONS");
        }
        aggregatedObject = hotObject.getInstanceForAggregation();
        oracleInstance.addAWRIOStatistics(aggregatedObject);
        hotObjectsByName.put(objectName, aggregatedObject);
      }
      else {
        aggregatedObject.aggregate(hotObject);
      }

    }

  }

  /**
   * Builds the GV$ segment statistics query with the schema name written in as a literal in
   * several places. The inner query pivots gv$segment_statistics rows into one column per
   * statistic with SUM(CASE ...), and the outer query maps segments to tables and block counts
   * like the AWR variant.
   */
  private static String getIOStatisticsFromGV$Query (final Collection<String> accessedTableNames) {
    final String awrQuery =
      "WITH sys_segs AS (\n" +
      "SELECT segment_name, partition_name, blocks, segment_type FROM dba_segments \n" +
      "       WHERE owner = '"+ getDatabase().getSchemaName() +"') " +
      "SELECT inst_id, object_name, tablespace_name, " +
      "CASE WHEN object_type = 'TABLE' THEN n.object_name " +
      "WHEN object_type = 'TABLE PARTITION' THEN n.object_name "+
      "WHEN object_type = 'INDEX' THEN (SELECT table_name FROM dba_indexes WHERE index_name = n.object_name AND owner = '"+ getDatabase().getSchemaName() +"') " +
      "WHEN object_type = 'INDEX PARTITION' THEN (SELECT table_name FROM dba_indexes WHERE index_name = n.object_name AND owner = '"+ getDatabase().getSchemaName() +"') " +
      "WHEN object_type = 'LOB' THEN (SELECT table_name FROM dba_lobs WHERE segment_name = n.object_name AND owner = '"+ getDatabase().getSchemaName() +"') " +
      "WHEN object_type = 'LOB PARTITION' THEN (SELECT table_name FROM dba_lobs WHERE segment_name = n.object_name AND owner = '"+ getDatabase().getSchemaName() +"') " +
      "ELSE 'UNEXPECTED_OBJECT_TYPE' END AS Table_name, object_type, " +
      "logical_reads, physical_reads, physical_writes, physical_reads_direct, physical_writes_direct, itl_waits, " +
      "CASE WHEN n.object_type IN ('TABLE PARTITION', 'INDEX PARTITION', 'LOB PARTITION') "+
      "THEN (SELECT blocks FROM sys_segs WHERE  sys_segs.segment_name = n.object_name AND sys_segs.partition_name = subobject_name AND sys_segs.segment_type = n.object_type ) " +
      "WHEN object_type IN ('TABLE', 'INDEX', 'LOB') " +
      "THEN (SELECT blocks FROM sys_segs WHERE sys_segs.segment_name = n.object_name AND sys_segs.segment_type = n.object_type ) " +
      "ELSE 1 END AS actualblockcnt, " +
      "buffer_busy_waits, chain_row_excess, db_block_changes, gc_buffer_busy, gc_cr_blocks_received, gc_cr_blocks_served, " +
      "gc_current_blocks_received, gc_current_blocks_served, optimized_physical_reads, subobject_name " +
      "FROM (SELECT inst_id, object_name, tablespace_name, object_type, subobject_name, " +
      "SUM(CASE WHEN statistic_name = 'logical reads' THEN value ELSE 0 END) logical_reads, " +
      "SUM(CASE WHEN statistic_name = 'physical reads' THEN value ELSE 0 END) physical_reads, " +
      "SUM(CASE WHEN statistic_name = 'physical writes' THEN value ELSE 0 END) physical_writes, " +
      "SUM(CASE WHEN statistic_name = 'physical reads direct' THEN value ELSE 0 END) physical_reads_direct, " +
      "SUM(CASE WHEN statistic_name = 'physical writes direct' THEN value ELSE 0 END) physical_writes_direct, " +
      "SUM(CASE WHEN statistic_name = 'ITL waits' THEN value ELSE 0 END) itl_waits, " +
      "SUM(CASE WHEN statistic_name = 'buffer busy waits' THEN value ELSE 0 END) buffer_busy_waits, " +
      "SUM(CASE WHEN statistic_name = 'chain row excess' THEN value ELSE 0 END) chain_row_excess, " +
      "SUM(CASE WHEN statistic_name = 'db block changes' THEN value ELSE 0 END) db_block_changes, " +
      "SUM(CASE WHEN statistic_name = 'gc buffer busy' THEN value ELSE 0 END) gc_buffer_busy, " +
      "SUM(CASE WHEN statistic_name = 'gc cr blocks received' THEN value ELSE 0 END) gc_cr_blocks_received, " +
      "SUM(CASE WHEN statistic_name = 'gc cr blocks served' THEN value ELSE 0 END) gc_cr_blocks_served, " +
      "SUM(CASE WHEN statistic_name = 'gc current blocks received' THEN value ELSE 0 END) gc_current_blocks_received, " +
      "SUM(CASE WHEN statistic_name = 'gc current blocks served' THEN value ELSE 0 END) gc_current_blocks_served, " +
      "SUM(CASE WHEN statistic_name = 'optimized physical reads' THEN value ELSE 0 END) optimized_physical_reads " +
      "FROM gv$segment_statistics " +
      "WHERE owner = '"+getDatabase().getSchemaName()+"' " +
      "GROUP BY inst_id, object_name, tablespace_name, object_type, subobject_name " +
      ") n " +
      "WHERE logical_reads > 0 OR physical_reads > 0 OR physical_writes > 0 OR physical_reads_direct > 0 OR physical_writes_direct > 0 OR itl_waits > 0";

    // The read dictionary views are added to the caller's collection.
    accessedTableNames.add("dba_indexes");
    accessedTableNames.add("dba_lobs");
    accessedTableNames.add("dba_segments");
    accessedTableNames.add("gv$segment_statistics");

    return awrQuery;
  }

    /**
     * Reads memory resize operations for the interval and attaches each to its instance; snap_id
     * >= includes the begin snapshot, unlike most reads in this class.
     */
    static void getStatisticsFromDbaHistMemoryOps(AWRContextBase context, OracleCluster cluster) {

        String query = "SELECT" +
                " snap_id," +
                " dbid," +
                " instance_number," +
                " component," +
                " oper_type," +
                " start_time," +
                " end_time," +
                " target_size," +
                " oper_mode," +
                " parameter," +
                " initial_size," +
                " final_size," +
                " status," +
                " con_dbid," +
                " con_id" +
                " FROM dba_hist_memory_resize_ops" +
                " WHERE snap_id >= ?" +
                " AND snap_id <= ?" +
                " ORDER BY snap_id, start_time, parameter";

        List<ADTValuePair> pairs = new ArrayList<>();
        pairs.add(new ADTValuePair(getIntegerDataType(), Integer.valueOf(context.getBeginSnapID())));
        pairs.add(new ADTValuePair(getIntegerDataType(), Integer.valueOf(context.getEndSnapID())));
        PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(query, pairs, 100);

        String desc = "Get info from dba_hist_memory_resize_ops captured by AWR during interval";

        GWJdbcType[] jdbcTypes = new GWJdbcType[]{
                GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.TIMESTAMP, GWJdbcType.TIMESTAMP,
                GWJdbcType.DECIMAL, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.VARCHAR, GWJdbcType.DECIMAL,
                GWJdbcType.DECIMAL};

        List<Object[]> results = context.read(jdbcTypes, pssh, desc, Arrays.asList("dba_hist_memory_resize_ops"));

        // Each row's instance must exist, since the resize info is added without a null check.
        for (Object[] row : results) {
            Integer instanceID = (Integer) row[2];
            OracleInstance instance = cluster.getOracleInstance(instanceID);
            OracleIntervalResizeInfo resizeInfo = new OracleIntervalResizeInfo((BigDecimal) row[0], (BigDecimal) row[1], instanceID,
                    (String) row[3], (String) row[4], (Date) row[5], (Date) row[6], (BigDecimal) row[7], (String) row[8], (String) row[9],
                    (BigDecimal) row[10], (BigDecimal) row[11], (String) row[12], (BigDecimal) row[13], (BigDecimal) row[14]);
            instance.asIntervalBasedInstance().addOracleIntervalResizeInfo(resizeInfo);
        }
    }

    static void getStatisticsFromDbaHistSysstat(AWRContextBase context, OracleCluster cluster) {

        // LAG subtracts the previous row in instance, stat and snapshot order. The begin snapshot
        // is included so its row supplies the base: values 500, 650 and 700 at snapshots 100, 101
        // and 102 give deltas 150 and 50, and the row for 100 is skipped. This relies on every
        // instance and stat having a begin-snapshot row.
        String query = "SELECT" +
                " instance_number," +
                " snap_id," +
                " stat_name," +
                " value," +
                " value - LAG(value) OVER (ORDER BY instance_number, stat_name, snap_id)" +
                " FROM dba_hist_sysstat" +
                " WHERE snap_id >= ?" +
                " AND snap_id <= ?" +
                " ORDER BY instance_number, stat_name, snap_id";

        List<ADTValuePair> pairs = new ArrayList<>();
        pairs.add(new ADTValuePair(getIntegerDataType(), Integer.valueOf(context.getBeginSnapID())));
        pairs.add(new ADTValuePair(getIntegerDataType(), Integer.valueOf(context.getEndSnapID())));
        PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(query, pairs, 100);

        String desc = "Get info from dba_hist_sysstat captured by AWR during interval";

        List<Object[]> results = context.read(new GWJdbcType[]{GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL}, pssh, desc, Arrays.asList("dba_hist_sysstat"));

        for (Object[] row : results) {
            // instance_number
            Integer instanceID = (Integer) row[0];
            OracleInstance instance = cluster.getOracleInstance(instanceID);
            // snap_id
            Integer snapID = (Integer) row[1];
            // the first row returned is just used for the calculation of the first delta we actually use
            if (snapID.equals(context.getBeginSnapID())) {
                continue;
            }
            AWRSnapshot snapshot = instance.getSnapshotsByID().get(snapID);
            // stat_name
            String statName = (String) row[2];
            // value - LAG(value)
            BigDecimal delta = (BigDecimal) row[4];
            // The delta is stored on its snapshot and also added to the instance total.
            snapshot.addSysstat(statName, delta);
            instance.aggregateSysstat(statName, delta);
        }
    }

    /**
     * Reads wait statistics per class for the interval and turns cumulative wait counts and times
     * into per-snapshot deltas.
     */
    static void getStatisticsFromDbaHistWaitstat(AWRContextBase context, OracleCluster cluster) {

        // Two LAGs, one for wait_count and one for time, over instance, class and snapshot order;
        // the begin snapshot rows only supply the base values.
        String query = "SELECT" +
                " instance_number," +
                " snap_id," +
                " class," +
                " wait_count," +
                " wait_count - LAG(wait_count) OVER (ORDER BY instance_number, class, snap_id)," +
                " time," +
                " time - LAG(time) OVER (ORDER BY instance_number, class, snap_id)" +
                " FROM dba_hist_waitstat" +
                " WHERE snap_id >= ?" +
                " AND snap_id <= ?" +
                " ORDER BY instance_number, class, snap_id";

        List<ADTValuePair> pairs = new ArrayList<>();
        pairs.add(new ADTValuePair(getIntegerDataType(), Integer.valueOf(context.getBeginSnapID())));
        pairs.add(new ADTValuePair(getIntegerDataType(), Integer.valueOf(context.getEndSnapID())));
        PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(query, pairs, 100);

        String desc = "Get info from dba_hist_waitstat captured by AWR during interval";

        List<Object[]> results = context.read(new GWJdbcType[]{GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL}, pssh, desc, Arrays.asList("dba_hist_waitstat"));

        for (Object[] row : results) {
            // instance_number
            Integer instanceID = (Integer) row[0];
            OracleInstance instance = cluster.getOracleInstance(instanceID);
            // snap_id
            Integer snapID = (Integer) row[1];
            // the first row returned is just used for the calculation of the first delta we actually use
            if (snapID.equals(context.getBeginSnapID())) {
                continue;
            }
            AWRSnapshot snapshot = instance.getSnapshotsByID().get(snapID);
            // class
            String className = (String) row[2];
            // wait_count
            BigDecimal waitCountNotUsed = (BigDecimal) row[3];
            // wait_count - LAG(wait_count)
            BigDecimal waitCountDelta = (BigDecimal) row[4];
            // time
            BigDecimal time = (BigDecimal) row[5];
            // time - LAG(time)
            BigDecimal timeDelta = (BigDecimal) row[6];
            // Count and time deltas are stored on the snapshot and added to the instance totals.
            snapshot.addWaitstat(className, waitCountDelta, timeDelta);
            instance.aggregateWaitstat(className, waitCountDelta, timeDelta);
        }
    }

    /**
     * Reads system time model statistics for the interval and turns cumulative values into
     * per-snapshot deltas, the same way as the sysstat read.
     */
    static void getStatisticsFromDbaHistSysTimeModel(AWRContextBase context, OracleCluster cluster) {

        // LAG over instance, stat and snapshot order; the begin snapshot rows only supply the base
        // values and are skipped below.
        String query = "SELECT" +
                " instance_number," +
                " snap_id," +
                " stat_name," +
                " value," +
                " value - LAG(value) OVER (ORDER BY instance_number, stat_name, snap_id)" +
                " FROM dba_hist_sys_time_model" +
                " WHERE snap_id >= ?" +
                " AND snap_id <= ?" +
                " ORDER BY instance_number, stat_name, snap_id";

        List<ADTValuePair> pairs = new ArrayList<>();
        pairs.add(new ADTValuePair(getIntegerDataType(), Integer.valueOf(context.getBeginSnapID())));
        pairs.add(new ADTValuePair(getIntegerDataType(), Integer.valueOf(context.getEndSnapID())));
        PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(query, pairs, 100);

        String desc = "Get info from dba_hist_sys_time_model captured by AWR during interval";

        List<Object[]> results = context.read(new GWJdbcType[]{GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL}, pssh, desc, Arrays.asList("dba_hist_sys_time_model"));

        for (Object[] row : results) {
            // instance_number
            Integer instanceID = (Integer) row[0];
            OracleInstance instance = cluster.getOracleInstance(instanceID);
            // snap_id
            Integer snapID = (Integer) row[1];
            // the first row returned is just used for the calculation of the first delta we actually use
            if (snapID.equals(context.getBeginSnapID())) {
                continue;
            }
            AWRSnapshot snapshot = instance.getSnapshotsByID().get(snapID);
            // stat_name
            String statName = (String) row[2];
            // value - LAG(value)
            BigDecimal delta = (BigDecimal) row[4];
            snapshot.addSysTimeModelDelta(statName, delta);
            instance.aggregateSysTimeModelDelta(statName, delta);
        }
    }

    /**
     * Reads SQL summary counts for the interval; each snapshot gets both the absolute values and
     * their deltas from the previous row in instance and snapshot order.
     */
    static void getStatisticsFromDbaHistSqlSummary(AWRContextBase context, OracleCluster cluster) {

        String query = "SELECT" +
                " instance_number," +
                " snap_id," +
                " total_sql," +
                " total_sql - LAG(total_sql) OVER (ORDER BY instance_number, snap_id)," +
                " total_sql_mem," +
                " total_sql_mem - LAG(total_sql_mem) OVER (ORDER BY instance_number, snap_id)," +
                " single_use_sql," +
                " single_use_sql - LAG(single_use_sql) OVER (ORDER BY instance_number, snap_id)," +
                " single_use_sql_mem," +
                " single_use_sql_mem - LAG(single_use_sql_mem) OVER (ORDER BY instance_number, snap_id)" +
                " FROM dba_hist_sql_summary" +
                " WHERE snap_id >= ?" +
                " AND snap_id <= ?" +
                " ORDER BY instance_number, snap_id";

        List<ADTValuePair> pairs = new ArrayList<>();
        pairs.add(new ADTValuePair(getIntegerDataType(), Integer.valueOf(context.getBeginSnapID())));
        pairs.add(new ADTValuePair(getIntegerDataType(), Integer.valueOf(context.getEndSnapID())));
        PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(query, pairs, 100);

        String desc = "Get info from dba_hist_sql_summary captured by AWR during interval";

        List<Object[]> results = context.read(new GWJdbcType[]{GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL}, pssh, desc, Arrays.asList("dba_hist_sql_summary"));

        for (Object[] row : results) {
            // instance_number
            Integer instanceID = (Integer) row[0];
            OracleInstance instance = cluster.getOracleInstance(instanceID);
            // snap_id
            Integer snapID = (Integer) row[1];
            // the first row returned is just used for the calculation of the first delta we actually use
            if (snapID.equals(context.getBeginSnapID())) {
                continue;
            }
            AWRSnapshot snapshot = instance.getSnapshotsByID().get(snapID);
            // total_sql
            BigDecimal totalSql = (BigDecimal) row[2];
            // total_sql - LAG(total_sql)
            BigDecimal totalSqlDelta = (BigDecimal) row[3];
            // total_sql_mem
            BigDecimal totalSqlMem = (BigDecimal) row[4];
            // total_sql_mem - LAG(total_sql_mem)
            BigDecimal totalSqlMemDelta = (BigDecimal) row[5];
            // single_use_sql
            BigDecimal singleUseSql = (BigDecimal) row[6];
            // single_use_sql - LAG(single_use_sql)
            BigDecimal singleUseSqlDelta = (BigDecimal) row[7];
            // single_use_sql_mem
            BigDecimal singleUseSqlMem = (BigDecimal) row[8];
            // single_use_sql_mem - LAG(single_use_sql_mem)
            BigDecimal singleUseSqlMemDelta = (BigDecimal) row[9];
            // Only the snapshot receives the summary; no instance total is kept.
            snapshot.addSqlSummary(totalSql, totalSqlDelta,
                    totalSqlMem, totalSqlMemDelta,
                    singleUseSql, singleUseSqlDelta,
                    singleUseSqlMem, singleUseSqlMemDelta);
        }
    }

    /**
     * Stores the database statistics on the context and fills its table statistics map, keyed by
     * table name, from the catalog statistics of all tables.
     */
    static void getDatabaseStatistics(AWRContext context) {
        DatabaseStatistics databaseStatistics = getDatabase().getDBCatalogSupport().getDatabaseStatistics(false, null);
        context.setDatabaseStatistics(databaseStatistics);
        CiHashMap<String, TableStatistics> tableStatisticsByName = context.getTableStatisticsByName();
        TableStatistics[] tableCatalogStatisticsOrderedByName = databaseStatistics.getTableCatalogStatisticsOrderedByName(DatabaseStatistics.TableType.ALL_TABLES);
        for (TableStatistics tableStatistics : tableCatalogStatisticsOrderedByName) {
            String tableName = tableStatistics.getTable().getName();
            tableStatisticsByName.put(tableName, tableStatistics);
        }
    }

    /**
     * Gathers batch process and worker analyses for the interval's offset begin and end times and
     * adds them to the cluster, with workers split into process-history-based and other.
     */
    static void getConcurrentBatchProcessInfo(AWRContext context, OracleCluster oracleCluster) {
        for (BatchProcessAnalysis bpa : getDatabase().getDBInstrumentationSupport().getBatchProcessAnalyses(context, context.getOffsetedBeginIntervalTimeAsTimestamp(), context.getOffsetedEndIntervalTimeAsTimestamp())) {
            oracleCluster.addConcurrentBatchProcessAnalysis(bpa);
        }
        // The two lists are filled by the instrumentation support call below and then copied into
        // the cluster.
        List<WorkerAnalysis> processHistoryBasedWAs = new ArrayList<WorkerAnalysis>();
        List<WorkerAnalysis> nonProcessHistoryBasedWAs = new ArrayList<WorkerAnalysis>();
        getDatabase().getDBInstrumentationSupport().addConcurrentWorkerAnalyses(context, context.getOffsetedBeginIntervalTimeAsTimestamp(), context.getOffsetedEndIntervalTimeAsTimestamp(), processHistoryBasedWAs, nonProcessHistoryBasedWAs);
        for (WorkerAnalysis wa : processHistoryBasedWAs) {
            oracleCluster.addConcurrentProcessHistoryBasedWorkerAnalysis(wa);
        }
        for (WorkerAnalysis wa : nonProcessHistoryBasedWAs) {
            oracleCluster.addConcurrentNonProcessHistoryBasedWorkerAnalysis(wa);
        }
    }

    /**
     * Stores on the cluster the history analysis for the interval's offset begin and end times.
     */
    static void getConcurrentHistoryInfo(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
        HistoryAnalysis historyAnalysis = getDatabase().getDBInstrumentationSupport().getHistoryAnalysis(context, context.getOffsetedBeginIntervalTimeAsTimestamp(), context.getOffsetedEndIntervalTimeAsTimestamp());
        oracleCluster.setHistoryAnalysis(historyAnalysis);
    }

    /**
     * Stores on the cluster the messaging analysis for the interval's offset begin and end times.
     */
    static void getConcurrentMessagingInfo(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
        OverallMessagingAnalysis overallMessagingAnalysis = getDatabase().getDBInstrumentationSupport().getConcurrentMessagingInfo(context, context.getOffsetedBeginIntervalTimeAsTimestamp(), context.getOffsetedEndIntervalTimeAsTimestamp());
        oracleCluster.setConcurrentMessagingAnalysis(overallMessagingAnalysis);
    }

    /**
     * Single access point to the database, also used when the module name is read at class
     * initialization.
     */
    private static Database getDatabase() {
        return DatabaseDependencies.getDatabase();
    }
}
