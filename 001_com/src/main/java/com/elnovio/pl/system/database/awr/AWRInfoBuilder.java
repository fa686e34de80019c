/*
 * Reads Oracle AWR and ASH history views, GV$ and V$ views and the application's message tables
 * through an AWRContext, and turns the rows into a model of one snapshot interval held by an
 * IntervalBasedOracleCluster: instances, queries, actions, plans, wait-event times, I/O
 * statistics, resource limits and messaging summaries. getIntervalBasedClusterAndInstances creates
 * that cluster. Most other steps take it, read rows and find the target instance through the
 * instance number carried in each row. Call order matters: getAllSQLTextWithinInterval registers
 * the queries and actions that later steps fetch with getQuery, and several of those steps use the
 * result without a null check, so they need it to have run first. Most SQL binds the product name
 * as the module and the cluster's begin and end snapshot ids; the begin snapshot itself is
 * excluded except where BETWEEN is used. The only shared static state is ASH_EVENT_SELECT_LIST,
 * which buildSelectListForASHEventQueries fills.
 */
package com.elnovio.pl.system.database.awr;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.batchprocessing.ProcessHistory;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHClientIDSnapIDSummary;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHQueryExecutionHistogram;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHQueryExecutionSampleSummary;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHResourceUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHWaitEvent;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRBindVariable;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRHistoricQueryPlanInfo;
import com.elnovio.pl.system.database.oracleinstrumentation.AWROptimizerInfo;
import com.elnovio.pl.system.database.oracleinstrumentation.AWROutline;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRPeekedBindRowSourcePlan;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryPlan;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryResourceUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRRowSource;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedASHEventByActionAndTime;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedASHEventByEventSQLIDAndTime;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedASHEventByEventWaitClassAndTime;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedASHEventBySQLIDActionEventAndTime;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedASHEventBySQLIDAndTime;
import com.elnovio.pl.system.database.oracleinstrumentation.AggregatedASHEventByWaitClassAndTime;
import com.elnovio.pl.system.database.oracleinstrumentation.BasicMessagingAnalysis;
import com.elnovio.pl.system.database.oracleinstrumentation.IOStatistics;
import com.elnovio.pl.system.database.oracleinstrumentation.IOStatisticsBySegment;
import com.elnovio.pl.system.database.oracleinstrumentation.IOStatisticsByTable;
import com.elnovio.pl.system.database.oracleinstrumentation.IOStatisticsByTablespaceAndTable;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleInstanceImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.NonRACIntervalBasedOracleClusterImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleAction;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleAvailableSQLHint;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleIndex;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleIntervalResourceUsageLimit;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleMViewImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleMViewIndexImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleModule;
import com.elnovio.pl.system.database.oracleinstrumentation.OraclePersistedTable;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQueryStubImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleSessionUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleTable;
import com.elnovio.pl.system.database.oracleinstrumentation.OtherXML;
import com.elnovio.pl.system.database.oracleinstrumentation.OtherXMLType;
import com.elnovio.pl.system.database.oracleinstrumentation.OverallMessagingAnalysis;
import com.elnovio.pl.system.database.oracleinstrumentation.RACIntervalBasedOracleClusterImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.RowSourcePlan;
import com.elnovio.pl.system.database.oracleinstrumentation.RowSourcePlanType;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLIDActionASHIOWaitEvent;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLIDActionASHWaitEvent;
import com.elnovio.pl.system.database.oracleinstrumentation.SystemTableMetadata;
import com.elnovio.pl.system.database.oracleinstrumentation.VDollarPeekedBindRowSourcePlan;
import com.elnovio.pl.system.database.oracleinstrumentation.WaitEventSessionStatePair;
import com.elnovio.pl.system.database.query.ADTValuePair;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.messaging.MessageBase;
import com.elnovio.pl.system.messaging.MessageHistoryBase;
import com.elnovio.pl.system.server.InitTab;
import com.elnovio.util.StringUtil;

import gw.api.database.Query;
import gw.datatype.IDataType;
import gw.datatype.JdbcType;
import gw.entity.IEntityType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Timestamp;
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

public class AWRInfoBuilder {

  /**
   * Divisor used to convert ASH time values, such as TIME_WAITED, into milliseconds.
   */
  public static final BigDecimal DECIMAL_1000 = new BigDecimal(1000);

  /**
   * Multiplier that turns a share into a percentage in updateIOPercents: 25 reads out of a total
   * of 200 give 25 × 100 / 200 = 12.50.
   */
  private static final BigDecimal DECIMAL_100 = new BigDecimal(100);

  /**
   * Entries placed first, in this order, at the head of ASH_EVENT_SELECT_LIST; they are SQL select
   * expressions, not only bare column names.
   */
  private static final List<String> ASH_COLUMNS_OF_INTEREST_LIST;

  /**
   * Holds the same entries as the list, as a set, so buildSelectListForASHEventQueries can skip
   * columns already listed in constant time. Only bare column names can equal a dba_tab_columns
   * row, so SQL_ID, which appears here only inside the link expression, is appended again later as
   * a plain column.
   */
  private static final Set<String> ASH_COLUMNS_OF_INTEREST_SET;

  static {
    // Arrays.asList gives a fixed-size list, which is why buildSelectListForASHEventQueries copies
    // it into an ArrayList before appending the remaining columns.
    ASH_COLUMNS_OF_INTEREST_LIST = Arrays.asList( new String[] {
      "SAMPLE_ID",
      "SAMPLE_TIME",
      "SNAP_ID",
      "'<a href=\"query' || SQL_ID || '.html\">' || SQL_ID || '</a>' AS LINK_TO_QUERY", // links each row to the query's HTML page
      "ACTION",
      "SQL_PLAN_LINE_ID",
      "SQL_PLAN_OPERATION",
      "SQL_PLAN_OPTIONS",
      "SQL_EXEC_ID",
      "SQL_EXEC_START",
      "EVENT",
      "P1TEXT",
      "P1",
      "P2TEXT",
      "P2",
      "P3TEXT",
      "P3",
      "WAIT_TIME",
      "TIME_WAITED",
      "CLIENT_ID",
      "BLOCKING_SESSION_STATUS",
      "SESSION_STATE"
      });
    // Built from the list in the same static block, after the list is assigned, so both always
    // hold the same strings.
    ASH_COLUMNS_OF_INTEREST_SET = new HashSet<String>( ASH_COLUMNS_OF_INTEREST_LIST );
  }

  /**
   * Null until buildSelectListForASHEventQueries runs; each call replaces it with a fresh
   * comma-separated list, and the value is shared by every user of the class, so that method must
   * run before anything reads this field.
   */
  protected static String ASH_EVENT_SELECT_LIST = null; //this will be filled in programmatically, because the columns of the ASH tables change between releases

  /**
   * Attaches query-type results to queries in every instance of the cluster. Only queries marked
   * as found in AWR are considered, so this must run after getAllSQLTextWithinInterval has marked
   * them; a query seen only in ASH gets no result even when an entry's ASH check would accept it.
   * Each entry of ALL_INSTANCE_QUERY_TYPE_RESULTS is tried in array order and added when either
   * its AWR or its ASH applicability check passes.
   */
  static void addQueryTypeResultsToQueries(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    for (OracleInstance oracleInstance : oracleCluster.getAllOracleInstances()) {
      AWRQueryTypeResults[] queryTypeResults = AWRQueryTypeResults.ALL_INSTANCE_QUERY_TYPE_RESULTS;
      Collection<OracleQuery> oracleQueries = oracleInstance.getQueries();
      for (OracleQuery oracleQuery : oracleQueries) {
        if (oracleQuery.isFoundInAWR()) {
          for (AWRQueryTypeResults qtr : queryTypeResults) {
            if (qtr.isApplicableForAWR(context, oracleQuery)  || qtr.isApplicableForASH(context, oracleQuery)) {
              oracleQuery.addQueryTypeResult(qtr);
            }
          }
        }
      }
    }
  }

  /**
   * Delegates entirely to each instance, which builds its own maps from the queries and events
   * already attached to it.
   */
  static void buildMapsOfOracleQuerysByWaitEventAndClass(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    for (OracleInstance oracleInstance : oracleCluster.getAllOracleInstances()) {
      oracleInstance.buildMapsOfOracleQuerysByWaitEventAndClass();
    }
  }
  /**
   * Gets the information about all the instances in Oracle, from GV$INSTANCE,
   * and builds an {@link IntervalBasedOracleInstance} associated with the {@link IntervalBasedOracleCluster} for each
   * instance. When an existing cluster is given, its instances are copied instead.
   *
   * @param context - the current context. The interval times are read from DBA_HIST_SNAPSHOT only when
   *   existingOracleCluster is null and the context is an AWRContext.
   * @param existingOracleCluster - a cluster whose instance information has already been derived and should be reused
   * @return the current OracleCluster with information on the OracleInstance
   */
  static IntervalBasedOracleCluster getIntervalBasedClusterAndInstances(AWRContextBase context, int beginSnap, int endSnap, IntervalBasedOracleCluster existingOracleCluster) {
    IntervalBasedOracleCluster oracleCluster = null;
    // Fresh build: read GV$INSTANCE and then, for an AWRContext, the interval times; the else
    // branch instead copies the instances of an earlier cluster without reading the database.
    if( existingOracleCluster == null ) {
      StringBuilder sb = new StringBuilder();
      sb.append( "SELECT inst_id, instance_number, instance_name, host_name, version, startup_time, " );
      sb.append( "status, parallel, thread#, archiver, log_switch_wait, logins, shutdown_pending, database_status, " );
      sb.append( "instance_role, active_state, blocked " );
      sb.append( "FROM gv$instance" );
      JdbcType[] classes = new JdbcType[] {JdbcType.INTEGER,
          JdbcType.INTEGER,
          JdbcType.VARCHAR,
          JdbcType.VARCHAR,
          JdbcType.VARCHAR,
          JdbcType.TIMESTAMP,
          JdbcType.VARCHAR,
          JdbcType.VARCHAR,
          JdbcType.INTEGER,
          JdbcType.VARCHAR,
          JdbcType.VARCHAR,
          JdbcType.VARCHAR,
          JdbcType.VARCHAR,
          JdbcType.VARCHAR,
          JdbcType.VARCHAR,
          JdbcType.VARCHAR,
          JdbcType.VARCHAR };
      List<Object[]> results = context.read(classes, sb.toString(), "Get info on instance(s).", Arrays.asList( new String[] {"gv$instance"}));
      // The cluster is treated as RAC only when GV$INSTANCE returns more than one row, so a single
      // instance, and also an empty result, takes the non-RAC implementation.
      if( results.size() > 1 ) {
        oracleCluster = new RACIntervalBasedOracleClusterImpl (beginSnap, endSnap);
      }
      else {
        oracleCluster = new NonRACIntervalBasedOracleClusterImpl(beginSnap, endSnap);
      }
      for( Object[] row : results ) {
        // Columns are read by position, so the SELECT list, the JdbcType array and these indexes
        // must stay aligned; the asserts check the columns expected to be non-null only when
        // assertions are enabled.
        Integer instanceId = (Integer) row[0];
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
        // Every instance receives the same begin and end snapshot ids as the cluster.
        IntervalBasedOracleInstance instance = new IntervalBasedOracleInstanceImpl(instanceId, instanceNumber, instanceName, hostName, version, startupTime, status, parallel, threadNumber,
            archiver, logSwitchWait, logins, shutdownPending, databaseStatus, instanceRole, activeState, blocked, beginSnap, endSnap);
        oracleCluster.addOracleInstance(instance);
      }
      // Interval times come only from DBA_HIST_SNAPSHOT and only for an AWRContext; with any other
      // context the begin and end interval times are left unset here.
      if (context instanceof AWRContext) {
        // The snapshot ids are concatenated into the SQL rather than bound. The range excludes the
        // begin snapshot: with begin 100 and end 105 it covers snapshots 101 to 105, and the
        // grouping yields the earliest begin and latest end interval time of each instance over
        // those snapshots.
        String query = "SELECT s.instance_number, MIN(s.begin_interval_time), MAX(s.end_interval_time), s.dbid " +
            "FROM DBA_HIST_SNAPSHOT s " +
            "WHERE s.snap_id > " + beginSnap +
            " AND s.snap_id <= " + endSnap +
            " GROUP BY s.instance_number, s.dbid";

        List<Object[]> list = context.read(new JdbcType[]{JdbcType.INTEGER,
                JdbcType.TIMESTAMP,
                JdbcType.TIMESTAMP,
                JdbcType.DECIMAL},
            query,
            "Get the interval times for the begin and end snapshots for all instances",
            Arrays.asList("DBA_HIST_SNAPSHOT"));
        // There is one row per instance, holding the start of its first snapshot and the end of
        // its last snapshot in the range. Each row sets that instance's interval times and the
        // context's dbid.
        for (Object[] row : list) {
          Integer instanceID = (Integer) row[0];
          // The row's instance_number is used as the lookup key, so it must match the key under
          // which addOracleInstance stored each instance; asIntervalBasedInstance gives access to
          // the interval-time setters.
          IntervalBasedOracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID).asIntervalBasedInstance();
          Date beginIntervalTime = (Date) row[1];
          Date endIntervalTime = (Date) row[2];
          oracleInstance.setBeginIntervalTime(beginIntervalTime);
          oracleInstance.setEndIntervalTime(endIntervalTime);
          // Every row overwrites the context's dbid, so with several rows the last one read wins.
          BigDecimal dbid = (BigDecimal) row[3];
          ((AWRContext) context).setDbid(dbid.longValue());
        }
      }
    }
    else {
      // Copy path: the RAC choice is made again from the instance count, e.g. two existing
      // instances give a RAC cluster.
      Collection<OracleInstance> allOracleInstances = existingOracleCluster.getAllOracleInstances();
      if( allOracleInstances.size() > 1 ) {
        oracleCluster = new RACIntervalBasedOracleClusterImpl (beginSnap, endSnap);
      }
      else {
        oracleCluster = new NonRACIntervalBasedOracleClusterImpl(beginSnap, endSnap);
      }

      for (OracleInstance oracleInstance : allOracleInstances) {
        IntervalBasedOracleInstance intervalBasedOracleInstance = (IntervalBasedOracleInstance) oracleInstance;

        // The copied instance takes its begin and end snapshot ids from the existing instance,
        // while the new cluster was built with the beginSnap and endSnap arguments.
        IntervalBasedOracleInstance instance = new IntervalBasedOracleInstanceImpl
            (intervalBasedOracleInstance.getInstanceId(),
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
                intervalBasedOracleInstance.getEndSnapID());
        oracleCluster.addOracleInstance(instance);
        // Interval times are copied after the instance is added, since the constructor does not
        // take them.
        instance.setBeginIntervalTime(intervalBasedOracleInstance.getBeginIntervalTime());
        instance.setEndIntervalTime(intervalBasedOracleInstance.getEndIntervalTime());
      }
    }
    return oracleCluster;
  }

  /**
   * Historic plans: the plan lines of each interval query whose plan hash value differs from a
   * plan the query recorded in DBA_HIST_SQLSTAT for the interval.
   */
  static void getAWRQueryPlansOutsideOfInterval(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    getAWRQueryPlans(context, oracleCluster, false);
  }

  /**
   * Interval plans: only the plan lines whose plan hash value matches one the query recorded in
   * DBA_HIST_SQLSTAT for the interval.
   */
  static void getAWRQueryPlansForInterval(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    getAWRQueryPlans(context, oracleCluster, true);
  }
  
  /**
   * Each instance searches its own queries; nothing is read from the database here.
   */
  static void getQueryPlansSharedByMultipleQueries(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    for(OracleInstance instance : oracleCluster.getAllOracleInstances()) {
      instance.findQueryPlansSharedByMultipleQueries();
    }
  }
  
  /**
   * Gets the available SQL hints, from V$SQL_HINT.
   *
   * @param context - the current context
   * @param oracleCluster - the current OracleCluster with information on the OracleInstance
   */
  static void getAvailableSQLHints(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    String query = "SELECT NAME, SQL_FEATURE, CLASS, INVERSE, TARGET_LEVEL, PROPERTY, VERSION, VERSION_OUTLINE " +
      "FROM V$SQL_HINT";
    List<String> tablenames = Arrays.asList( new String[] {"v$sql_hint"} );
    JdbcType[] classes = new JdbcType[]{ JdbcType.VARCHAR,
      JdbcType.VARCHAR,
      JdbcType.VARCHAR,
      JdbcType.VARCHAR,
      JdbcType.INTEGER,
      JdbcType.INTEGER,
      JdbcType.VARCHAR,
      JdbcType.VARCHAR };

    List<Object[]> results = context.read(classes, query, "Get current optimizer setttings", tablenames);
    // V$SQL_HINT is read once on the current connection; each row becomes one hint in the order
    // returned, and the single list object built here is the one passed to each instance below.
    List<OracleAvailableSQLHint> sqlHints = new ArrayList();
    for( Object[] row : results ) {
      String name = (String) row[0];
      String sqlFeature = (String) row[1];
      String hintClass = (String) row[2];
      String inverse = (String) row[3];
      Integer targetLevel = (Integer) row[4];
      Integer property = (Integer) row[5];
      String version = (String) row[6];
      String versionProperty = (String) row[7];
      OracleAvailableSQLHint hint = new OracleAvailableSQLHint(name, sqlFeature, hintClass, inverse , targetLevel , property , version , versionProperty);
      sqlHints.add(hint);
    }
    
    // Add the same hints to all instances
    Collection<OracleInstance> oracleInstances = oracleCluster.getAllOracleInstances();
    for( OracleInstance oracleInstance : oracleInstances ) {
      oracleInstance.setAvailableSQLHints(sqlHints);
    }
  }

  /**
   * Gets the Optimizer settings, from V$SES_OPTIMIZER_ENV.
   *
   * @param context - the current context
   * @param oracleCluster - the current OracleCluster with information on the OracleInstance
   */
  static void getAWROptimizerInfo(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    // The sys_context('USERENV','SID') filter restricts V$SES_OPTIMIZER_ENV to the session running
    // this read, so the settings describe the analysing connection, not the sessions active during
    // the interval.
    String query = "SELECT ID, NAME, VALUE, ISDEFAULT FROM V$SES_OPTIMIZER_ENV " +
      "where sid = sys_context('USERENV', 'SID')";
    List<String> tablenames = Arrays.asList( new String[] {"v$ses_optimizer_env"} );
    JdbcType[] classes = new JdbcType[]{ JdbcType.INTEGER,
      JdbcType.VARCHAR,
      JdbcType.VARCHAR,
      JdbcType.VARCHAR };

    List<Object[]> results = context.read(classes, query, "Get current optimizer setttings", tablenames);
    // One AWROptimizerInfo per parameter row; the resulting single list object is passed to each
    // instance below.
    List<AWROptimizerInfo> optimizerInfos = new ArrayList();
    for( Object[] row : results ) {
      Integer id = (Integer) row[0];
      String name = (String) row[1];
      String value = (String) row[2];
      String isDefault = (String) row[3];

      AWROptimizerInfo awrOptimizerInfo = new AWROptimizerInfo(id, name, value, isDefault);
      optimizerInfos.add(awrOptimizerInfo);
    }
    
    // Add the same optimizer settings to all instances
    Collection<OracleInstance> oracleInstances = oracleCluster.getAllOracleInstances();
    for( OracleInstance oracleInstance : oracleInstances ) {
      oracleInstance.setOptimizerInfo(optimizerInfos);
    }
  }
  
  /**
   * Builds the select list for ASH event queries: the columns of interest, followed by all other columns
   * that DBA_HIST_ACTIVE_SESS_HISTORY has in this database.
   *
   * @param context - the current context
   */
  protected static void buildSelectListForASHEventQueries(AWRContext context) {
    // Starts from a copy of the columns of interest so the static list itself is never modified.
    List<String> selectList = new ArrayList<String>( ASH_COLUMNS_OF_INTEREST_LIST );

    // dba_tab_columns is filtered by table name only, and the view's current columns decide what
    // is appended, so the select list follows the release that is installed.
    List<Object[]> results = context.read(new JdbcType[] { JdbcType.VARCHAR }, "SELECT column_name FROM dba_tab_columns WHERE table_name = 'DBA_HIST_ACTIVE_SESS_HISTORY'",
        "Get column names for DBA_HIST_ACTIVE_SESS_HISTORY, since they change between releases", Arrays.asList( new String[] {"dba_tab_columns"}));
    for( Object[] row : results ) {
      String columnName = (String) row[0];
      // Columns already in the set are skipped so none is selected twice. Example: if the view has
      // SAMPLE_ID, SQL_ID and MODULE, only SQL_ID and MODULE are appended, after SESSION_STATE.
      if( !ASH_COLUMNS_OF_INTEREST_SET.contains( columnName ) ) {
        selectList.add( columnName );
      }
    }
    // Joined with ", " into one SQL fragment, e.g. "SAMPLE_ID, SAMPLE_TIME, ..., SESSION_STATE,
    // SQL_ID, MODULE".
    ASH_EVENT_SELECT_LIST = StringUtil.join( ", ", selectList.toArray( new String[0] ) ).toString();
  }
  
  /**
   * Counts the ASH samples of our module within the interval, grouped by (instance, client_id, snap_id).
   *
   * @param context - the current context
   * @param oracleCluster - the current OracleCluster with information on the OracleInstance
   */
  protected static void getSummaryOfASHEventsForClientIDAndSnapID(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    StringBuilder sb = new StringBuilder();
    sb.append( "SELECT instance_number, client_id, snap_id, COUNT(*) ");
    sb.append( "FROM dba_hist_active_sess_history " );
    // BETWEEN makes both snapshot bounds inclusive here, so with begin 100 and end 105 the counts
    // cover six snapshots, one more than the methods that use snap_id > begin.
    sb.append( "WHERE module = ? AND snap_id BETWEEN ? AND ? " );
    sb.append( "GROUP BY instance_number, client_id, snap_id " );
    sb.append( "ORDER BY client_id, snap_id ");

    List<String> tablenames = Arrays.asList( new String[] {"dba_hist_active_sess_history"} );
    JdbcType[] classes = new JdbcType[] { JdbcType.INTEGER,
        JdbcType.VARCHAR,
        JdbcType.INTEGER,
        JdbcType.INTEGER };

    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    // The module bound here is the product name from InitTab, and binds are added in the order of
    // the placeholders: module, begin snapshot, end snapshot; only ASH samples tagged with that
    // module are counted.
    String moduleName = InitTab.getInstance().getProduct().getProductName();
    pairs.add( new ADTValuePair( getShortTextDataType(), moduleName ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getBeginSnapID() ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getEndSnapID() ) );
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler( sb.toString(), pairs, 100 );
    List<Object[]> results = context.read(classes, pssh, "Get summary information by (client_id, snap_id) from ASH for activity in the interval", tablenames);
    // One summary per (instance, client_id, snap_id) row, stored on the instance named by the row;
    // rows arrive ordered by client_id and then snap_id, so each instance receives its summaries
    // in that order.
    for( Object[] row : results ) {
      OracleInstance oracleInstance = oracleCluster.getOracleInstance((Integer) row[0]);
      String clientid = (String) row[1];
      Integer snapid = (Integer) row[2];
      Integer count = (Integer) row[3];
      ASHClientIDSnapIDSummary summary = new ASHClientIDSnapIDSummary( clientid, snapid, count );
      oracleInstance.addAshClientIDSnapIDSampleSummary(summary);
    }
  }

  /**
   * Summarizes the query executions that appear in more than one ASH sample within the interval,
   * counting the samples by (instance, sql_id, sql_exec_id, action, client_id).
   *
   * @param context - the current context
   * @param oracleCluster - the current OracleCluster with information on the OracleInstance
   */
  protected static void getSummaryOfASHEventsForQueryExecutionsInMultipleSamples(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    StringBuilder sb = new StringBuilder();
    sb.append( "SELECT instance_number, sql_id, sql_exec_id, action, client_id, COUNT(*) " );
    sb.append( "FROM dba_hist_active_sess_history " );
    sb.append( "WHERE module = ? AND snap_id BETWEEN ? AND ? " );
    sb.append( "GROUP BY instance_number, sql_id, sql_exec_id, action, client_id " );
    // HAVING COUNT(*) > 1 drops executions caught by only one sample, and the ORDER BY puts the
    // executions seen in the most samples first, which is also the order in which the summaries
    // are added.
    sb.append( "HAVING COUNT(*) > 1 " );
    sb.append( "ORDER BY COUNT(*) DESC, sql_id, sql_exec_id " );

    List<String> tablenames = Arrays.asList( new String[] {"dba_hist_active_sess_history"} );
    JdbcType[] classes = new JdbcType[] { JdbcType.INTEGER,
        JdbcType.VARCHAR,
        JdbcType.VARCHAR,
        JdbcType.VARCHAR,
        JdbcType.VARCHAR,
        JdbcType.INTEGER };

    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    String moduleName = InitTab.getInstance().getProduct().getProductName();
    pairs.add( new ADTValuePair( getShortTextDataType(), moduleName ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getBeginSnapID() ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getEndSnapID() ) );
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler( sb.toString(), pairs, 100 );

    List<Object[]> results = context.read(classes, pssh, "Get summary information for query execution time histograms from ASH for queries executed in the interval, where there a query execution appears in multiple samples", tablenames);
    for( Object[] row : results ) {
      OracleInstance oracleInstance = oracleCluster.getOracleInstance((Integer) row[0]);
      String sqlid = (String) row[1];

      OracleQuery oracleQuery = oracleInstance.getQuery(sqlid);

      String sqlexecid = (String) row[2];
      String action = (String) row[3];
      String clientid = (String) row[4];

      Integer count = (Integer) row[5];

      ASHQueryExecutionSampleSummary summary = new ASHQueryExecutionSampleSummary( sqlid, sqlexecid, action, clientid, count );
      // Every summary is added to the instance; it is also added to its query only when the sql_id
      // is already registered, so sql_ids unknown to the model are kept at instance level only.
      if( oracleQuery != null ) {
        oracleQuery.addAshQueryExecutionSampleSummary(summary);
      }
      oracleInstance.addAshQueryExecutionSampleSummary( summary );
    }
  }
    
  /**
   * Reads the column metadata from DBA_TAB_COLUMNS for every system table accessed so far,
   * and stores it on the cluster by table name.
   *
   * @param context - the current context
   * @param oracleCluster - the current OracleCluster with information on the OracleInstance
   */
  protected static void getMetadataForInstrumentationTables(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    StringBuilder sb = new StringBuilder ();
    sb.append( "SELECT table_name, column_name, data_type, data_length, data_precision, data_scale, nullable, column_id FROM dba_tab_columns " );
    sb.append( "WHERE table_name IN (" );
    // Builds a quoted, upper-cased IN list from the system tables recorded by earlier reads, so
    // this must run after them; e.g. recorded names gv$instance and v$sql_hint produce IN
    // ('GV$INSTANCE' , 'V$SQL_HINT' ).
    boolean first = true;
    
    for( String tableName : context.getAccessedSystemTableNames() ) {
      // The first name is written without a separator; every later name is preceded by ", ".
      if( !first ) {
        sb.append( ", " );
      }
      else {
        first = false;
      }
      sb.append( "'" ).append( tableName.toUpperCase() ).append( "' " );
    }
    sb.append( ")" );

    List<String> tablenames = Arrays.asList( new String[] {"dba_tab_columns"} );
    JdbcType[] classes = new JdbcType[] { JdbcType.VARCHAR,
      JdbcType.VARCHAR,
      JdbcType.VARCHAR,
      JdbcType.INTEGER,
      JdbcType.INTEGER,
      JdbcType.INTEGER,
      JdbcType.VARCHAR,
      JdbcType.INTEGER };  

    List<Object[]> results = context.read(classes, sb.toString(), "Get query execution time histograms from ASH for queries executed in the interval", tablenames);
    Map<String, List<SystemTableMetadata>> columnMetadataBySystemTable = new HashMap<String, List<SystemTableMetadata>>();

    for( Object[] row : results ) {
      String tableName = (String) row[0];
      String columnName = (String) row[1];
      String dataType = (String) row[2];
      Integer dataLength = (Integer) row[3];
      Integer precision = (Integer) row[4];
      Integer scale = (Integer) row[5];
      String nullable = (String) row[6];
      Integer columnID = (Integer) row[7];

      // Rows are grouped by table name, keeping the order in which dba_tab_columns returned them
      // within each table.
      List<SystemTableMetadata> columnMetadata = columnMetadataBySystemTable.get(tableName);
      if(columnMetadata == null) {
        columnMetadata = new ArrayList<SystemTableMetadata>();
        columnMetadataBySystemTable.put(tableName, columnMetadata);
      }
      columnMetadata.add(new SystemTableMetadata(columnName, dataType, dataLength, precision, scale, nullable, columnID));
    }
    oracleCluster.setColumnMetadataBySystemTable(columnMetadataBySystemTable);
  }
  
  /**
   * Builds, for each query, a histogram of its execution durations from ASH, using instance, sql_id and sql_exec_id as key.
   * Along with the count and the min, max and average durations, the start / end timestamp, sql_exec_id, action and client_id
   * of the longest execution are captured, so the surrounding AWR snapshots can be looked up afterwards.
   *
   * @param context - the current context
   * @param oracleCluster - the current OracleCluster with information on the OracleInstance
   */
  protected static void getQueryHistogramsFromASH(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    StringBuilder sb = new StringBuilder ();
    // The SQL works from the inside out: each ASH sample gets delta_in_seconds, the time from its
    // execution's sql_exec_start to the sample; per (sql_id, sql_exec_id, instance) the largest
    // delta is taken as that execution's duration; window functions then give per-query count,
    // max, min and average; and width_bucket with PIVOT counts executions in five equal-width
    // duration buckets.
    sb.append( "WITH pivot_data AS (\n" );
    sb.append( "SELECT sql_id, instance_number, ct, mxdelta mx, mndelta mn, avdelta av,\n" );
    // width_bucket widens the range by 0.1 on each side so the minimum and maximum fall inside
    // buckets 1 and 5. Example: min 2 s and max 12 s give a range of 1.9 to 12.1 with buckets 2.04
    // wide, and a 7 s execution lands in floor((7 − 1.9) / 2.04) + 1 = 3. When every execution
    // lasts the same d seconds, the range is d − 0.1 to d + 0.1 and all fall in bucket 3.
    sb.append( "      width_bucket(delta_in_seconds,mndelta-.1,mxdelta+.1,5) AS bucket  ,\n" );
    // SUBSTR(..., 12) removes the 11-character sort prefix built further in, leaving the
    // timestamps, exec id, action or client id of the longest execution.
    sb.append( "      SUBSTR(times,12) max_run_time,\n" );
    sb.append( "      SUBSTR(longest_sql_exec_id, 12) longest_sql_exec_id,\n" );
    sb.append( "      SUBSTR(longest_sql_exec_id_action, 12) longest_sql_exec_id_action,\n" );
    sb.append( "      SUBSTR(longest_sql_exec_id_client_id, 12) longest_sql_exec_id_client_id\n" );
    sb.append( "FROM (\n" );
    sb.append( "SELECT sql_id, instance_number, delta_in_seconds, COUNT(*) OVER (PARTITION BY sql_id, instance_number) ct,\n" );
    sb.append( "   MAX(delta_in_seconds) OVER (PARTITION BY sql_id, instance_number) mxdelta,\n" );
    sb.append( "   MIN(delta_in_seconds) OVER (PARTITION BY sql_id, instance_number) mndelta,\n" );
    sb.append( "   AVG(delta_in_seconds) OVER (PARTITION BY sql_id, instance_number) avdelta,\n" );
    // MAX over these prefixed strings picks the longest execution because the left-padded rounded
    // duration comes first and equal-width digit strings compare like numbers, e.g. "        42
    // ..." sorts after "         7 ...". Each of the four MAX picks compares its own string, so
    // when rounded durations are equal, each is decided by the text after its prefix.
    sb.append( "   MAX(times) OVER (PARTITION BY sql_id, instance_number) times,\n" );
    sb.append( "   MAX(longest_sql_exec_id) OVER (PARTITION BY sql_id, instance_number) longest_sql_exec_id,\n" );
    sb.append( "   MAX(longest_sql_exec_id_action) OVER (PARTITION BY sql_id, instance_number) longest_sql_exec_id_action,\n" );
    sb.append( "   MAX(longest_sql_exec_id_client_id) OVER (PARTITION BY sql_id, instance_number) longest_sql_exec_id_client_id\n" );
    sb.append( "FROM (\n" );
    sb.append( "   SELECT sql_id, sql_exec_id, instance_number,\n" );
    sb.append( "        MAX(delta_in_seconds) delta_in_seconds ,\n" );
    // The prefix is the rounded duration padded to 10 characters plus a space, which is why the
    // value proper starts at position 12. Start and end times are joined with '$', which the Java
    // code splits on.
    sb.append( "        LPAD(ROUND(MAX(delta_in_seconds),0),10) || ' ' ||\n" );
    sb.append( "       TO_CHAR(MIN(start_time),'YYYY-MM-DD HH24:MI:SS')  || '$' ||\n" );
    sb.append( "        TO_CHAR(MAX(end_time),'YYYY-MM-DD HH24:MI:SS')  times,\n" );
    sb.append( "        LPAD(ROUND(MAX(delta_in_seconds),0),10) || ' ' ||\n" );
    sb.append( "        TO_CHAR(MAX(sql_exec_id)) longest_sql_exec_id,\n" );
    sb.append( "        LPAD(ROUND(MAX(delta_in_seconds),0),10) || ' ' ||\n" );
    sb.append( "        TO_CHAR(MAX(action)) longest_sql_exec_id_action,\n" );
    sb.append( "        LPAD(ROUND(MAX(delta_in_seconds),0),10) || ' ' ||\n" );
    sb.append( "        TO_CHAR(MAX(client_id)) longest_sql_exec_id_client_id\n" );
    sb.append( "   FROM ( SELECT sql_id, sql_exec_id, instance_number, action, client_id,\n" );
    sb.append( "              CAST(sample_time AS DATE)     end_time,\n" );
    sb.append( "              CAST(sql_exec_start AS DATE)  start_time,\n" );
    // Subtracting two DATE values gives days, so multiplying by 3600*24 gives seconds; a sample
    // 0.0005 days after the execution start gives 43.2 seconds.
    sb.append( "              ((CAST(sample_time    AS DATE)) -\n" );
    sb.append( "               (CAST(sql_exec_start AS DATE))) * (3600*24) delta_in_seconds\n" );
    sb.append( "           FROM dba_hist_active_sess_history\n" );
    // sql_exec_id IS NOT NULL keeps only samples that belong to a tracked execution; BETWEEN
    // includes the begin snapshot.
    sb.append( "           WHERE sql_exec_id IS NOT NULL AND module = ? AND snap_id BETWEEN ? AND ?\n" );
    sb.append( "        )\n" );
    sb.append( "   GROUP BY sql_id, sql_exec_id, instance_number\n" );
    sb.append( ")\n" );
    sb.append( ")\n" );
    sb.append( ")\n" );
    sb.append( "SELECT sql_id, instance_number, ct, mx, mn, av, max_run_time, longest_sql_exec_id, longest_sql_exec_id_action, longest_sql_exec_id_client_id, \"1\", \"2\", \"3\", \"4\", \"5\" FROM pivot_data\n" );
    // PIVOT turns bucket numbers 1 to 5 into the quoted columns "1" to "5", each holding how many
    // executions of the query fell into that bucket, with 0 for an empty bucket; the outer ORDER
    // BY puts the queries with the longest maximum first.
    sb.append( "PIVOT ( COUNT(*) FOR bucket IN (1,2,3,4,5))\n" );
    sb.append( "ORDER BY mx DESC,av DESC" );
    
    List<String> tablenames = Arrays.asList( new String[] {"dba_hist_active_sess_history"} );
    // Mirrors the final SELECT list position by position: sql_id, instance_number, count, max,
    // min, average, the time string, three longest-execution fields and five bucket counts.
    JdbcType[] classes = new JdbcType[] { JdbcType.VARCHAR,
      JdbcType.INTEGER,
      JdbcType.INTEGER,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL,
      JdbcType.VARCHAR,
      JdbcType.VARCHAR,
      JdbcType.VARCHAR,
      JdbcType.VARCHAR,
      JdbcType.INTEGER,
      JdbcType.INTEGER,
      JdbcType.INTEGER,
      JdbcType.INTEGER,
      JdbcType.INTEGER }; 
      
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    String moduleName = InitTab.getInstance().getProduct().getProductName();
    pairs.add( new ADTValuePair( getShortTextDataType(), moduleName ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getBeginSnapID() ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getEndSnapID() ) );
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler( sb.toString(), pairs, 100 );
    
    List<Object[]> results = context.read(classes, pssh, "Get query execution time histograms from ASH for queries executed in the interval", tablenames);
    for( Object[] row : results ) {
      // This result puts sql_id first and instance_number second, unlike most reads here, hence
      // row[1] for the instance.
      OracleInstance oracleInstance = oracleCluster.getOracleInstance((Integer) row[1]);
      String sqlid = (String) row[0];
      OracleQuery oracleQuery = oracleInstance.getQuery(sqlid);

      Integer count = (Integer) row[2];
      BigDecimal rawMax = (BigDecimal) row[3];
      BigDecimal rawMin = (BigDecimal) row[4];
      BigDecimal rawAvg = (BigDecimal) row[5];
      String maxRunTime = (String) row[6];
      // Start and end times are separated by '$'; without it, the whole value is taken as the start time
      int delimiterIndex = maxRunTime.indexOf("$");
      String maxStartTime = delimiterIndex != -1? maxRunTime.substring(0, delimiterIndex) : maxRunTime;
      String maxEndTime = delimiterIndex != -1? maxRunTime.substring(delimiterIndex + 1) : null;

      String maxSQLExecID = (String) row[7];
      String maxSQLExecIDAction = (String) row[8];
      String maxSQLExecIDClientID = (String) row[9];
      
      Integer bucket1 = (Integer) row[10];
      Integer bucket2 = (Integer) row[11];
      Integer bucket3 = (Integer) row[12];
      Integer bucket4 = (Integer) row[13];
      Integer bucket5 = (Integer) row[14];

      // Timestamp.valueOf expects yyyy-mm-dd hh:mm:ss text, which is the form TO_CHAR with
      // 'YYYY-MM-DD HH24:MI:SS' produced in the SQL. The constructor takes the minimum before the
      // maximum although the row holds the maximum first.
      ASHQueryExecutionHistogram ashHistogram = new ASHQueryExecutionHistogram( sqlid,
          count,
          rawMin,
          rawMax,
          rawAvg,
          Timestamp.valueOf(maxStartTime),
          Timestamp.valueOf(maxEndTime),
          maxSQLExecID,
          maxSQLExecIDAction,
          maxSQLExecIDClientID,
          bucket1,
          bucket2,
          bucket3,
          bucket4,
          bucket5);
      
      // Runs before the histogram is attached anywhere, using the context to find the AWR interval
      // around the longest execution.
      ashHistogram.calculateSurroundingAWRIntervalForMaxExecutionTime( context );
      
      // The histogram is kept on the instance for every row and on the query only when the sql_id
      // is already registered.
      if( oracleQuery != null ) {
        oracleQuery.setAshHistogram(ashHistogram);
      }
      oracleInstance.addASHQueryExecutionHistogram(ashHistogram);
    }
  }
  
  /**
   * Fetches the query plans from the AWR table dba_hist_sql_plan according to the startSnap and endSnap,
   * and updates information on them in oracleCluster.
   *
   * @param context - the current context
   * @param oracleCluster - the current OracleCluster with information on the OracleInstance
   * @param forInterval - true for the plans used during the interval, false for the other (historic) plans
   */
  private static void getAWRQueryPlans(AWRContext context, IntervalBasedOracleCluster oracleCluster, boolean forInterval) {
    // The inline view selects the distinct (instance, sql_id, plan_hash_value) triples our module
    // recorded in DBA_HIST_SQLSTAT for snapshots begin+1 to end, and plan lines are joined to it
    // by sql_id; forInterval then keeps either the lines of the same plan or those of the sql_id's
    // other plans.
    StringBuilder sb = new StringBuilder ();
    sb.append( "SELECT s.instance_number, p.sql_id, p.plan_hash_value, p.id, p.dbid, p.operation, p.options, " );
    sb.append( "       p.object_node, p.object#, p.object_owner, p.object_name, p.object_alias, p.object_type, " );
    sb.append( "       p.optimizer, p.parent_id, p.depth, p.position, p.search_columns, p.cost, p.cardinality, p.bytes, p.other_tag, " );
    sb.append( "       p.partition_start, p.partition_stop, p.partition_id, p.other, p.distribution, p.cpu_cost, p.io_cost, p.temp_space, " );
    sb.append( "       p.access_predicates, p.filter_predicates, p.projection, p.time, p.qblock_name, p.remarks, p.timestamp, p.other_xml " );
    sb.append( "FROM dba_hist_sql_plan p, " );
    sb.append( "   (SELECT DISTINCT instance_number, sql_id, plan_hash_value  FROM dba_hist_sqlstat s " );
    sb.append( "    WHERE module = ? AND snap_id > ? AND snap_id <= ?) s " );
    sb.append( "WHERE s.sql_id = p.sql_id AND " );
    if( forInterval ) {
      sb.append( "s.plan_hash_value = p.plan_hash_value " );
    }
    else {
      sb.append( "s.plan_hash_value != p.plan_hash_value " );
    }
    // The ORDER BY makes each plan's lines arrive together with row source id 0 first, which the
    // loop needs: id 0 opens a new AWRQueryPlan and every following line is attached to the most
    // recently opened plan.
    sb.append( "ORDER BY sql_id, plan_hash_value, id" );

    List<String> tablenames = Arrays.asList( new String[] {"dba_hist_sql_plan", "dba_hist_sqlstat"} );
    JdbcType[] classes = new JdbcType[] { JdbcType.INTEGER,
      JdbcType.VARCHAR,
      JdbcType.DECIMAL,
      JdbcType.INTEGER,
      JdbcType.DECIMAL,
      JdbcType.VARCHAR,
      JdbcType.VARCHAR,
      JdbcType.VARCHAR,
      JdbcType.DECIMAL,
      JdbcType.VARCHAR,
      JdbcType.VARCHAR,
      JdbcType.VARCHAR,
      JdbcType.VARCHAR,
      JdbcType.VARCHAR,
      JdbcType.INTEGER,
      JdbcType.INTEGER,
      JdbcType.BIGINT,
      JdbcType.INTEGER,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL,
      JdbcType.VARCHAR,
      JdbcType.VARCHAR,
      JdbcType.VARCHAR,
      JdbcType.DECIMAL,
      JdbcType.VARCHAR,
      JdbcType.VARCHAR,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL,
      JdbcType.VARCHAR,
      JdbcType.VARCHAR,
      JdbcType.VARCHAR,
      JdbcType.DECIMAL,
      JdbcType.VARCHAR,
      JdbcType.VARCHAR,
      JdbcType.TIMESTAMP,
      JdbcType.VARCHAR }; 

    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    String moduleName = InitTab.getInstance().getProduct().getProductName();
    pairs.add( new ADTValuePair( getShortTextDataType(), moduleName ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getBeginSnapID() ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getEndSnapID() ) );
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler( sb.toString(), pairs, 100 );

    String queryDesc = null;
    if( forInterval ) {
      queryDesc = "Get all executed query plans from AWR for queries captured during interval";
    }
    else {
      queryDesc = "Get historic query plans from AWR for queries captured during interval";
    }
    
    List<Object[]> results = context.read(classes, pssh, queryDesc, tablenames);
    AWRQueryPlan awrQueryPlan = null;
    for( Object[] row : results ) {
      OracleInstance oracleInstance = oracleCluster.getOracleInstance((Integer) row[0]);
      String sqlid = (String) row[1];
      // getQuery must find the sql_id, as the assert below expects, so getAllSQLTextWithinInterval
      // has to run before this.
      OracleQuery oracleQuery = oracleInstance.getQuery(sqlid);
      
      BigDecimal planHashValue = (BigDecimal) row[2];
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
      Long position = (Long) row[16];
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

      // Row source id 0 is a plan's root line, so it starts a new AWRQueryPlan with its own
      // OtherXML, registered with the query as an interval or a historic plan depending on
      // forInterval.
      if( rowSourceID == 0 ) {
        OtherXML otherXML = new OtherXML(OtherXMLType.OTHER_XML_AWR);
        oracleQuery.addOtherXML(otherXML);
        awrQueryPlan = new AWRQueryPlan( planHashValue, dbid, timestamp, otherXML );
        awrQueryPlan.setOracleQuery(oracleQuery);
        if( forInterval ) {
          oracleQuery.addAWRQueryPlanForInterval(awrQueryPlan);
        }
        else {
          oracleQuery.addHistoricAWRQueryPlanForInterval(awrQueryPlan);
        }
      }
      
      // Every line of a plan is expected to carry the same timestamp as its id 0 line; the check
      // runs only with assertions enabled.
      assert timestamp.equals(awrQueryPlan.getTimestamp());
      
      // other_xml is filled only on some plan lines; each non-null value is appended as one line
      // to the current plan's OtherXML.
      if( otherXMLString != null ) {
        awrQueryPlan.getOtherXML().addLine(otherXMLString);
      }
       
      AWRRowSource rowSource = new AWRRowSource( rowSourceID,
        operation,
        options,
        objectNode,
        objectNumber,
        objectOwner,
        objectName,
        objectAlias,
        objectType,
        optimizer,
        parentID,
        depth,
        position,
        searchColumns,
        cost,
        cardinality,
        bytes,
        otherTag,
        partitionStart,
        partitionStop,
        partitionID,
        other,
        distribution,
        cpuCost,
        ioCost,
        tempSpace,
        accessPredicates,
        filterPredicates,
        projection,
        time,
        qblockName,
        remarks);
      // The row source and its plan are linked in both directions.
      awrQueryPlan.addRowSource(rowSource);
      rowSource.setAWRQueryPlan(awrQueryPlan);
    }
  }
  
  /**
   * These three helpers supply the data types used to bind ADTValuePair parameters: integer for
   * snapshot and instance ids, short text for module and schema names, datetime for snapshot
   * times.
   */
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
   * Takes the highest NUM_CPUS value each instance reported over snapshots begin+1 to end, so an
   * instance that showed 8 and then 16 CPUs during the interval is stored with 16; an instance
   * with no dba_hist_osstat row is not updated.
   */
  static void getMaxNumCPUsForInterval(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    String sql = "SELECT instance_number,MAX(value) FROM dba_hist_osstat WHERE stat_name = 'NUM_CPUS' AND snap_id > ? AND snap_id <= ? group by instance_number";
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getBeginSnapID() ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getEndSnapID() ) );
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler( sql, pairs, 10 );
    List<Object[]> results = context.read(new JdbcType[] {JdbcType.INTEGER, JdbcType.INTEGER}, pssh, "Get max number of CPUs for the interval across cluster", Arrays.asList( new String[] {"dba_hist_osstat"}));
    for( Object[] row : results ) {
      Integer instanceNumber = (Integer) row[0];
      Integer numCPUs = (Integer) row[1];
      OracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceNumber);
      oracleInstance.setCPUCount(numCPUs);
    }
  }
  
  /**
   * Builds, per instance and per resource, one OracleIntervalResourceUsageLimit per snapshot in
   * the interval, pairing each snapshot's values with those of the previous snapshot of the same
   * resource.
   */
  static void getAWRResourceUsageAndLimit(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    String sql = "SELECT instance_number, resource_name, snap_id, current_utilization, max_utilization, initial_allocation, limit_value "
      + "FROM dba_hist_resource_limit "
      + "WHERE snap_id > ? AND snap_id <= ?"
      + " ORDER BY resource_name, snap_id"
      ;

    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getBeginSnapID() ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getEndSnapID() ) );
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler( sql, pairs, 10 );
    List<Object[]> results = context.read(new JdbcType[] {JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER }, pssh, "Get resource usage from AWR for all snapshots in the interval", Arrays.asList( new String[] {"dba_hist_resource_limit"} ));
    // Nested maps: instance id, then resource name, then snapshot id, then the raw row.
    Map<Integer, Map<String, Map<Integer, Object[]>>> mapByInstanceID = new HashMap<Integer, Map<String, Map<Integer, Object[]>>>();
    
    // Each instance gets an empty TreeMap first, so resources are later visited in name order and
    // instances without rows are still iterated; each row must name an instance id present in the
    // cluster, since its map is fetched without a null check.
    for (OracleInstance oracleInstance : oracleCluster.getAllOracleInstances()) {
      int instanceID = oracleInstance.getInstanceId();
      Map<String, Map<Integer, Object[]>> rowsByResourceNameAndSnapID = new TreeMap<String, Map<Integer, Object[]>>();
      mapByInstanceID.put(instanceID, rowsByResourceNameAndSnapID );
    }
    
    for( Object[] row : results ) {
      Integer instanceID = (Integer) row[0];
      Map<String, Map<Integer, Object[]>> rowsByResourceNameAndSnapID = mapByInstanceID.get(instanceID);
      
      String resourceName = (String) row[1];
      Integer snapID = (Integer) row[2];
      Map<Integer, Object[]> rowsBySnapID = rowsByResourceNameAndSnapID.get(resourceName);
      if(rowsBySnapID == null) {
        // A TreeMap keyed by snapshot id orders each resource's rows by snapshot regardless of the
        // order in which rows were read.
        rowsBySnapID = new TreeMap<Integer, Object[]>();
        rowsByResourceNameAndSnapID.put(resourceName, rowsBySnapID);
      }
      // A second row for the same (instance, resource, snapshot) replaces the first.
      rowsBySnapID.put(snapID, row);
    }
    
    for (OracleInstance oracleInstance : oracleCluster.getAllOracleInstances()) {
      int instanceID = oracleInstance.getInstanceId();
      Map<String, Map<Integer, Object[]>> rowsByResourceNameAndSnapID = mapByInstanceID.get(instanceID);
      
      for (String resourceName : rowsByResourceNameAndSnapID.keySet()) {
        Map<Integer, Object[]> rowsBySnapID = rowsByResourceNameAndSnapID.get(resourceName);
        boolean firstSnapshotForResource = true;
        Object[] prevRow = null;

        // Example for one resource with snapshots 101 (current 5, max 7) and 102 (current 8, max
        // 9): 101 yields begin null, end 5 and begin null, end 7; 102 yields begin 5, end 8 and
        // begin 7, end 9.
        for (Object[] row : rowsBySnapID.values()) {
          Integer snapID = (Integer) row[2];
          if (firstSnapshotForResource) {
            OracleIntervalResourceUsageLimit usage = new OracleIntervalResourceUsageLimit(resourceName,
              snapID, 
              null, (Integer) row[3], //only capture ending utilization for first snapshot 
              null, (Integer) row[4], //only capture ending utilization for first snapshot
              null, (Integer) row[5], //this is the initial allocation for the resource 
              null, (Integer) row[6]);//this is the limit for the resource 
            oracleInstance.asIntervalBasedInstance().addOracleIntervalResourceUsageLimit(usage);
            firstSnapshotForResource = false;
          } else {
            OracleIntervalResourceUsageLimit usage = new OracleIntervalResourceUsageLimit(resourceName,
              snapID, 
              (Integer) prevRow[3], (Integer) row[3], //capture beginning and ending utilization 
              (Integer) prevRow[4], (Integer) row[4], //capture beginning and ending utilization 
              (Integer) prevRow[5], (Integer) row[5], //we need to capture the initial allocation value, in case it has changed during the interval
              (Integer) prevRow[6], (Integer) row[6]);//we need to capture the limit value, in case it has changed during the interval

            oracleInstance.asIntervalBasedInstance().addOracleIntervalResourceUsageLimit(usage);
          }
          // Kept so the next snapshot of the same resource can use it as its begin values; it
          // starts as null again for each resource.
          prevRow = row;
        }
      }
    }
  }
  
  
  /**
   * Runs the ASH DB-time pass and then the AWR resource-usage pass, in that fixed order.
   */
  static void getResourceUsageInfoForActions(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    getEstimatedDBTimeForInterval(context, oracleCluster);
    getResourceUsageByParsingAction(context, oracleCluster);
  }

  static void getAllSQLInBeginButNotEndSnapshot(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    // Finds sql_ids our module recorded in exactly the begin snapshot that have no row for the
    // same instance in the end snapshot. They become stubs rather than full queries, since they
    // were seen only in the begin snapshot, which the interval range used elsewhere excludes.
    String awrQuery = "SELECT s.instance_number, s.sql_id, s.action, t.sql_text " +
      "FROM DBA_HIST_SQLSTAT S " +
      "LEFT OUTER JOIN DBA_HIST_SQLTEXT T ON s.sql_id = t.sql_id " +
      "WHERE SNAP_ID = ?  AND module = ? " +
      "AND NOT EXISTS (SELECT * FROM dba_hist_sqlstat s2 WHERE snap_id = ? AND module = ? AND s2.sql_id = s.sql_id AND s.instance_number = s2.instance_number)";
    // Binds follow the placeholders: begin snapshot and module for the outer query, then end
    // snapshot and module for the NOT EXISTS subquery.
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getBeginSnapID() ) );
    String moduleName = InitTab.getInstance().getProduct().getProductName();
    pairs.add( new ADTValuePair( getShortTextDataType(), moduleName ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getEndSnapID()) );
    pairs.add( new ADTValuePair( getShortTextDataType(), moduleName) );
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler( awrQuery, pairs, 100 );
    List<Object[]> awrResults = context.read(new JdbcType[] {JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR }, pssh, "Find the queries captured by AWR in begin, but not end snapshots, for module '" + moduleName + "'", Arrays.asList(new String[]{ "DBA_HIST_SQLSTAT", "DBA_HIST_SQLTEXT", "dba_hist_sqlstat" } ));

    for( Object[] row : awrResults ) {
      Integer instanceID = (Integer) row[0];
      IntervalBasedOracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID).asIntervalBasedInstance();

      String sqlid = (String) row[1];
      // "&nbsp;" keeps HTML cells non-empty when the action or text is null. The left outer join
      // keeps sql_ids that have no stored text.
      String action = row[2] != null ? (String) row[2] : "&nbsp;";
      String sqlText = row[3] != null ? (String) row[3] : "&nbsp;";
      
      oracleInstance.addQueryMissingFromEndAWRSnapshot( new OracleQueryStubImpl( sqlid, action, sqlText ) );
    }
    
    // Same check against ASH samples; s.sql_id IS NOT NULL leaves out samples with no statement.
    // There is no DISTINCT, so a sql_id sampled several times in the begin snapshot yields one
    // stub per sample row.
    String ashQuery = "SELECT s.instance_number, s.sql_id, s.action, t.sql_text " +
      "FROM dba_hist_active_sess_history S " +
      "LEFT OUTER JOIN DBA_HIST_SQLTEXT T ON s.sql_id = t.sql_id " +
      "WHERE SNAP_ID = ?  AND module = ? AND s.sql_id IS NOT NULL " +
      "AND NOT EXISTS (SELECT * FROM dba_hist_active_sess_history s2 WHERE snap_id = ? AND module = ? AND s2.sql_id = s.sql_id AND s.instance_number = s2.instance_number)";
    pairs = new ArrayList<ADTValuePair>();
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getBeginSnapID() ) );
    pairs.add( new ADTValuePair( getShortTextDataType(), moduleName ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getEndSnapID()) );
    pairs.add( new ADTValuePair( getShortTextDataType(), moduleName) );
    pssh = new PreparedSelectByADTValuePairListHandler( ashQuery, pairs, 100 );
    List<Object[]> ashResults = context.read(new JdbcType[] {JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR }, pssh, "Find the queries captured by ASH in begin, but not end snapshots, for module '" + moduleName + "'", Arrays.asList( new String[]{"dba_hist_active_sess_history", "DBA_HIST_SQLTEXT"} ));

    for( Object[] row : ashResults ) {
      Integer instanceID = (Integer) row[0];
      IntervalBasedOracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID).asIntervalBasedInstance();

      String sqlid = (String) row[1];
      String action = row[2] != null ? (String) row[2] : "&nbsp;";
      String sqlText = row[3] != null ? (String) row[3] : "&nbsp;";

      oracleInstance.addQueryMissingFromEndASHSnapshot(new OracleQueryStubImpl(sqlid, action, sqlText));
    }
  }

  /**
   * Mirror of getAllSQLInBeginButNotEndSnapshot: the end snapshot is used in the outer query and
   * the begin snapshot in the NOT EXISTS, as the bind order below shows.
   */
  static void getAllSQLNewToEndSnapshot(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    String awrQuery = "SELECT s.instance_number, s.sql_id " +
      "FROM DBA_HIST_SQLSTAT s " +
      "WHERE SNAP_ID = ? AND module = ? " +
      "AND NOT EXISTS (SELECT * FROM dba_hist_sqlstat s2 WHERE snap_id = ? AND module = ? AND s2.sql_id = s.sql_id AND s.instance_number = s2.instance_number)";    
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getEndSnapID() ) );
    String moduleName = InitTab.getInstance().getProduct().getProductName();
    pairs.add( new ADTValuePair( getShortTextDataType(), moduleName ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getBeginSnapID()) );
    pairs.add( new ADTValuePair( getShortTextDataType(), moduleName) );
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler( awrQuery, pairs, 100 );      
    List<Object[]> awrResults = context.read(new JdbcType[] {JdbcType.INTEGER, JdbcType.VARCHAR }, pssh, "Find the queries captured by AWR in end, but not begin snapshots, for module '" + moduleName + "'", Arrays.asList( new String[]{"DBA_HIST_SQLSTAT"} ));

    for( Object[] row : awrResults ) {
      Integer instanceID = (Integer) row[0];
      IntervalBasedOracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID).asIntervalBasedInstance();

      String sqlid = (String) row[1];
      
      // No stub is created: the query is fetched with getQuery, which finds it because the end
      // snapshot lies inside the begin+1 to end range that getAllSQLTextWithinInterval registers;
      // if that step has not run, the lookup result is passed on as it is.
      oracleInstance.addQueryNewToAWREndSnapshot( oracleInstance.getQuery( sqlid ) );
    }
    
    // DISTINCT keeps one row per (instance, sql_id), unlike the ASH query for the begin snapshot.
    String ashQuery = "SELECT DISTINCT s.instance_number, s.sql_id " +
      "FROM dba_hist_active_sess_history s " +
      "WHERE SNAP_ID = ? AND module = ? AND sql_id IS NOT NULL " +
      "AND NOT EXISTS (SELECT * FROM dba_hist_active_sess_history s2 WHERE snap_id = ? AND module = ? AND s2.sql_id = s.sql_id AND s.instance_number = s2.instance_number)";
    pairs = new ArrayList<ADTValuePair>();
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getEndSnapID() ) );
    pairs.add( new ADTValuePair( getShortTextDataType(), moduleName ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getBeginSnapID()) );
    pairs.add( new ADTValuePair( getShortTextDataType(), moduleName) );
    pssh = new PreparedSelectByADTValuePairListHandler( ashQuery, pairs, 100 );
    List<Object[]> ashResults = context.read(new JdbcType[] {JdbcType.INTEGER, JdbcType.VARCHAR }, pssh, "Find the queries captured by ASH in end, but not begin snapshots, for module '" + moduleName + "'", Arrays.asList( new String[]{"dba_hist_active_sess_history"}));

    for( Object[] row : ashResults ) {
      Integer instanceID = (Integer) row[0];
      IntervalBasedOracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID).asIntervalBasedInstance();

      String sqlid = (String) row[1];

      oracleInstance.addQueryNewToASHEndSnapshot( oracleInstance.getQuery( sqlid ) );
    }
  }

  static void getAllSQLTextWithinInterval(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    // Registers every statement our module recorded in DBA_HIST_SQLSTAT for snapshots begin+1 to
    // end, with its text, parsing action and force-matching signature. A sql_id appears once per
    // snapshot row, so the same sql_id reaches addQuery several times.
    String awrQuery = "SELECT s.instance_number, s.sql_id, s.action, s.force_matching_signature, t.sql_text FROM DBA_HIST_SQLSTAT S LEFT OUTER JOIN DBA_HIST_SQLTEXT T " +
      "ON s.sql_id = t.sql_id WHERE SNAP_ID > ? AND SNAP_ID <= ? AND module = ?";
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getBeginSnapID() ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getEndSnapID()) );
    String moduleName = InitTab.getInstance().getProduct().getProductName();
    pairs.add( new ADTValuePair( getShortTextDataType(), moduleName) );
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler( awrQuery, pairs, 100 );
  
    List<Object[]> awrResults = context.read(new JdbcType[] {JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.DECIMAL, JdbcType.VARCHAR }, pssh, "Get sql text from AWR for all queries from module '" + moduleName + "' captured by AWR during the interval", Arrays.asList(new String[]{ "DBA_HIST_SQLSTAT", "DBA_HIST_SQLTEXT"} ));
    for (Object[] row : awrResults) {
      Integer instanceID = (Integer) row[0];
      OracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID);

      String sqlid = (String) row[1];
      String parsingActionName = (String) row[2];
      BigDecimal forceMatchingSignature = (BigDecimal) row[3];
      String sqlText = (String) row[4];

      // A null parsing action registers the query without one; a non-null name is added to the
      // module's actions and marked as seen in AWR.
      OracleAction action = parsingActionName != null ? oracleInstance.addActionForOurModule(parsingActionName) : null;
      // Mark the action as found in AWR
      if (action != null) {
        action.markFoundInAWR();
      }

      // Returns the query object for the sql_id, which is then marked as found in AWR;
      // addQueryTypeResultsToQueries relies on that mark.
      OracleQuery oracleQuery = oracleInstance.addQuery(sqlid, sqlText, oracleInstance.getOurModule(), action);
      oracleQuery.setForceMatchingSignature(forceMatchingSignature);
      oracleQuery.markFoundInAWR();
    }
    
    // ASH pass over the same range: every sampled statement is registered too, so queries seen
    // only by ASH enter the model here.
    String ashQuery = "SELECT s.instance_number, s.sql_id, s.action, t.sql_text FROM dba_hist_active_sess_history s LEFT OUTER JOIN dba_hist_sqltext t " +
      "ON s.sql_id = t.sql_id WHERE s.sql_id IS NOT NULL AND SNAP_ID > ? AND SNAP_ID <= ? AND module = ?";
    pairs = new ArrayList<ADTValuePair>();
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getBeginSnapID() ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getEndSnapID()) );
    pairs.add( new ADTValuePair( getShortTextDataType(), moduleName) );
    pssh = new PreparedSelectByADTValuePairListHandler( ashQuery, pairs, 100 );
  
    List<Object[]> ashResults = context.read(new JdbcType[] {JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR}, pssh, "Get sql text from AWR for all queries from module '" + moduleName + "' captured by ASH during the interval", Arrays.asList( new String[]{"dba_hist_active_sess_history", "dba_hist_sqltext"} ));
    for (Object[] row : ashResults) {
      Integer instanceID = (Integer) row[0];
      OracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID);

      String sqlid = (String) row[1];
      String actionName = (String) row[2];
      String sqlText = (String) row[3];

      // The query is registered with no action, and the action is then linked in both directions
      // here, whereas the AWR pass hands the action to addQuery.
      OracleQuery oracleQuery = oracleInstance.addQuery(sqlid, sqlText, oracleInstance.getOurModule(), null);
      if( actionName != null ) {
        OracleAction oracleAction = oracleInstance.addActionForOurModule(actionName);
        oracleQuery.addAction(oracleAction);
        oracleAction.addQuery(oracleQuery);
        oracleAction.markFoundInASH();
      }
      oracleQuery.markFoundInASH();
    }
  }

  /**
   * Loads peeked-bind plans for one instance only; the snapshot range comes from the context
   * rather than the cluster.
   */
  static void getPeekedBindVariablesPlansFromAWR(AWRContext context, OracleInstance oracleInstance) {
    // Row source plans with peeked binds for every query of our module, via DBMS_XPLAN.DISPLAY_AWR
    String sql = "SELECT s.sql_id, t.* "
      + "FROM dba_hist_sqlstat s, TABLE(DBMS_XPLAN.DISPLAY_AWR(s.sql_id,null,null,'ALL PEEKED_BINDS')) t "
      + "WHERE module = ? AND snap_id > ? AND snap_id <= ? AND s.instance_number = ?";

    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    String moduleName = InitTab.getInstance().getProduct().getProductName();
    pairs.add( new ADTValuePair( getShortTextDataType(), moduleName ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), context.getBeginSnapID() ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), context.getEndSnapID() ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleInstance.getInstanceId() ) );
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler( sql, pairs, 100 );

    // t.* is the text column of DBMS_XPLAN's output, so each row carries a sql_id and one plan
    // line.
    List<Object[]> results = context.read(new JdbcType[] {JdbcType.VARCHAR, JdbcType.VARCHAR }, pssh, "Get peeked bind variables from AWR for all query plans from module '" + moduleName + "' captured by AWR during the interval", Arrays.asList( new String[]{"dba_hist_sqlstat", "DBMS_XPLAN.DISPLAY_AWR"} ));

    OracleQuery oracleQuery = null;
    AWRPeekedBindRowSourcePlan rsp = null;
    // Consecutive rows with the same sql_id are gathered into one AWRPeekedBindRowSourcePlan; a
    // plan is completed when the sql_id changes or, for the last one, after the loop. With no rows
    // nothing is created or completed.
    for (Object[] row : results) {
      String sqlid = (String) row[0];
      String plan = (String) row[1];

      if (oracleQuery == null) {
        // The query must already be registered, since getQuery's result is handed straight to the
        // plan and used below.
        oracleQuery = oracleInstance.getQuery(sqlid);
        rsp = new AWRPeekedBindRowSourcePlan(oracleQuery);
        oracleQuery.addRowSourcePlan(rsp);
      }
      else if (!oracleQuery.getSQLID().equals(sqlid)) {
        rsp.complete();
        oracleQuery = oracleInstance.getQuery(sqlid);
        rsp = new AWRPeekedBindRowSourcePlan(oracleQuery);
        oracleQuery.addRowSourcePlan(rsp);
      }
      rsp.addLine(plan);
    }
    if (rsp != null) {
      rsp.complete();
    }
  }
  
  /**
   * For each distinct (instance, sql_id, object) used by one of our module's plans in snapshots
   * begin+1 to end, the object name is tried in turn as a table, an index, a materialized view and
   * a materialized view index; the first match records the access and the continue statements skip
   * the rest, while names matching none are ignored.
   */
  static void getAllAccessedTablesAndIndexesWithinInterval(AWRContext context, IntervalBasedOracleCluster oracleCluster) {    
    String awrQuery = "SELECT DISTINCT s.instance_number, s.sql_id, p.object_name FROM DBA_HIST_SQLSTAT S, dba_hist_sql_plan p " +
      "WHERE s.SNAP_ID > ? AND s.SNAP_ID <= ? " +
      " AND s.module = ?" +
      " AND s.sql_id = p.sql_id AND s.dbid = p.dbid AND s.plan_hash_value = p.plan_hash_value" +
      " AND p.object_name IS NOT NULL " +
      "ORDER BY s.instance_number, s.sql_id, p.object_name";

    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getBeginSnapID() ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getEndSnapID()) );
    String moduleName = InitTab.getInstance().getProduct().getProductName();
    pairs.add( new ADTValuePair( getShortTextDataType(), moduleName ) );
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler( awrQuery, pairs, 100 );

    List<Object[]> tableResults = context.read(new JdbcType[] {JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR }, pssh, "Get all tables and indexes, from AWR, accessed by queries from module '" + moduleName + "' during the interval", Arrays.asList(new String[]{ "DBA_HIST_SQLSTAT", "dba_hist_sql_plan" }));
    for (Object[] row : tableResults) {
      OracleInstance oracleInstance = oracleCluster.getOracleInstance((Integer) row[0]);
      String sqlid = (String) row[1];
      // No null check follows, so every sql_id found by this join must already be registered.
      OracleQuery oracleQuery = oracleInstance.getQuery(sqlid);
      String object = (String) row[2];

      OracleTable oracleTable = oracleInstance.returnExistingOracleTable(object);
      if (oracleTable != null) {
        oracleInstance.addAccessedTable(oracleTable);
        oracleQuery.addAccessedTable(oracleTable);
        oracleTable.addAccessingQuery(oracleQuery);
        continue;
      }

      // For an index, the owning table comes from the context's index-to-table map; the table is
      // added to the instance's accessed tables, but only the index is added to the query.
      if (context.getAllIndexNames().contains(object)) {
        String tableName = (String) context.getIndexNameToTableNameMap().get(object);
        oracleTable = oracleInstance.getTable(tableName);
        OracleIndex oracleIndex = oracleTable.getIndex(object);
        oracleQuery.addAccessedIndex(oracleIndex);
        oracleIndex.addAccessingQuery(oracleQuery);
        oracleInstance.addAccessedTable(oracleIndex.getTable());
        continue;
      }
      OracleMViewImpl mView = context.getMaterializedView(object);
      if (mView != null) {
        oracleInstance.addAccessedMView(mView);
        oracleQuery.addAccessedMView(mView);
        mView.addAccessingQuery(oracleQuery);
        continue;
      }
      // A materialized view index records access on the index and adds its view to the instance,
      // but does not add the view to the query's accessed views.
      OracleMViewIndexImpl mViewIndex = context.getMaterializedViewIndex(object);
      if (mViewIndex != null) {
        mView = mViewIndex.getOracleMView();
        oracleQuery.addAccessedMViewIndex(mViewIndex);
        mViewIndex.addAccessingQuery(oracleQuery);
        oracleInstance.addAccessedMView(mView);
      }
    }
  }

  static void getEstimatedDBTimeBySQLIDActionWaitEventAndObjectForIO(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    StringBuilder sb = new StringBuilder();
    // Keeps ASH samples for User I/O waits and enqueue events ('enq:%'). p3 is kept only for User
    // I/O and replaced by 0 otherwise, so enqueue samples with different p3 values collapse into
    // one group; the value is later read as numBlocks.
    sb.append( "SELECT instance_number, sql_id, action, event, " );
    sb.append( "session_state, o.object_name, o.object_type, (CASE WHEN wait_class = 'User I/O' THEN p3 ELSE 0 END) p3, " );
    sb.append( "COUNT(*), MIN(time_waited), MAX(time_waited), AVG(time_waited) ");
    // The outer join to user_objects keeps samples whose current object is not found there; they
    // get a null object name and type and so no table below.
    sb.append( "FROM dba_hist_active_sess_history LEFT OUTER JOIN user_objects o ON current_obj# = o.object_id " );
    sb.append( "WHERE module = ? AND SNAP_ID > ? AND SNAP_ID <= ? AND (wait_class = 'User I/O' OR EVENT LIKE 'enq:%') " );
    sb.append( "GROUP BY instance_number, sql_id, action, event, session_state, o.object_name, o.object_type, (CASE WHEN wait_class = 'User I/O' THEN p3 ELSE 0 END)" );
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    String moduleName = InitTab.getInstance().getProduct().getProductName();
    pairs.add( new ADTValuePair( getShortTextDataType(), moduleName ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getBeginSnapID() ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getEndSnapID() ) );
    
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler( sb.toString(), pairs, 100 );

    List<Object[]> ashResults = context.read(new JdbcType[] {JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, 
      JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.DECIMAL,
      JdbcType.DECIMAL, JdbcType.DECIMAL,
      JdbcType.DECIMAL, JdbcType.DECIMAL }, pssh,
      "Drill down on user i/o and enqueues.  Get DB time for user i/o and enqueue wait events from ASH, aggregated by (sql_id, action, event, session_state, object_name, p3), for module '" + moduleName + "' for the interval", Arrays.asList(new String[]{ "dba_hist_active_sess_history",  "user_objects" }));
    
    for (Object[] row : ashResults) {
      Integer instanceID = (Integer) row[0];
      OracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID);

      String sqlid = (String) row[1];
      OracleQuery oracleQuery = sqlid != null ? oracleInstance.getQuery(sqlid) : null;

      String actionName = (String) row[2];
      OracleAction action = actionName != null ? oracleInstance.getActionForOurModule(actionName) : null;

      String eventName = (String) row[3];
      String sessionState = (String) row[4];
      // Looking up the event also marks it as found on the instance.
      ASHWaitEvent event = oracleInstance.getASHWaitEventAndMarkAsFound(eventName);
      
      String objectName = (String) row[5];
      String objectType = (String) row[6];
      BigDecimal numBlocks = (BigDecimal) row[7];
      String tableName = null;
      OraclePersistedTable oraclePersistedTable = null;
      // Object type decides how a table name is found: tables and materialized views use their own
      // name, indexes go through the context's index-to-table map, and LOB and other types get
      // none.
      if(objectType != null) {
        if(objectType.equals("TABLE")) {
          tableName = objectName;
        }
        else if(objectType.equals("INDEX")) {
          tableName = (String) context.getIndexNameToTableNameMap().get(objectName);
        }
        else if(objectType.equals("MATERIALIZED VIEW")) {
          tableName = objectName;
        }
        else if(objectType.equals("LOB")) {
          // LOB segments are not mapped to a table
        }
      }
      if( tableName != null ) {
        // The table name is tried first as a table, then as a materialized view.
        oraclePersistedTable = oracleInstance.returnExistingOracleTable(tableName);
        if( oraclePersistedTable == null ) {
          oraclePersistedTable = oracleInstance.returnExistingOracleMViewImpl(tableName);
        }
      }

      BigDecimal dbTime = (BigDecimal) row[8];
      // The sample count is scaled by the context's ASH disk filter ratio; e.g. 12 samples with a
      // ratio of 10 give 120.
      dbTime = dbTime.multiply(context.getAshDiskFilterRatio());
      
      BigDecimal minTimeWaited = (BigDecimal) row[9];
      // time_waited is divided by 1000 to three decimals, rounding half up: 12345.6 becomes
      // 12.346.
      minTimeWaited = minTimeWaited.divide( DECIMAL_1000, 3, RoundingMode.HALF_UP );

      BigDecimal maxTimeWaited = (BigDecimal) row[10];
      maxTimeWaited = maxTimeWaited.divide( DECIMAL_1000, 3, RoundingMode.HALF_UP );

      BigDecimal avgTimeWaited = (BigDecimal) row[11];
      avgTimeWaited = avgTimeWaited.divide( DECIMAL_1000, 3, RoundingMode.HALF_UP );
      
      // One event per group; it is attached to the query, the action and the table only where each
      // was found, so a row with none of them is built but kept nowhere.
      SQLIDActionASHIOWaitEvent ashWaitEvent = new SQLIDActionASHIOWaitEvent( oracleQuery, action, event, sessionState, event.getWaitClass(), objectName, objectType, tableName, oraclePersistedTable, numBlocks, dbTime, minTimeWaited, maxTimeWaited, avgTimeWaited );
      if( oracleQuery != null ) {
        oracleQuery.addASHActionIOWaitEvent( ashWaitEvent );
      }
      if( action != null ) {
        action.addASHIOWaitEvent(ashWaitEvent);
      }
      if( oraclePersistedTable != null ) {
        oraclePersistedTable.addASHIOWaitEvent(ashWaitEvent);
      }
    }
  }
  
  
  //get estimated DB time from ASH by SQL ID, action, wait event and session state
  static void getEstimatedDBTimeBySQLIDActionAndWaitEvent(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    StringBuilder sb = new StringBuilder();
    // A null event means the sample was on CPU, so NVL labels it 'CPU + Wait for CPU' in both the
    // SELECT and the GROUP BY, keeping such samples in one group per (instance, sql_id, action,
    // session_state).
    sb.append( "SELECT instance_number, sql_id, action, NVL(event, 'CPU + Wait for CPU') event, " );
    sb.append( "session_state, COUNT(*) " );
    sb.append( "FROM dba_hist_active_sess_history " );
    sb.append( "WHERE module = ? AND SNAP_ID > ? AND SNAP_ID <= ? " );
    sb.append( "GROUP BY instance_number, sql_id, action, NVL(event, 'CPU + Wait for CPU'), session_state " );
    sb.append( "ORDER BY 1, 2, 3, 4, 5, 6");
    
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    String moduleName = InitTab.getInstance().getProduct().getProductName();
    pairs.add( new ADTValuePair( getShortTextDataType(), moduleName ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getBeginSnapID() ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getEndSnapID() ) );
    
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler( sb.toString(), pairs, 100 );

    List<Object[]> ashResults = context.read(new JdbcType[] {JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.DECIMAL}, pssh, "Get DB time from ASH, aggregated by (sql_id, action, event, session_state), for module '" + moduleName + "' for the interval", Arrays.asList(new String[]{ "dba_hist_active_sess_history" }));
    for (Object[] row : ashResults) {
      Integer instanceID = (Integer) row[0];
      OracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID);

      String sqlid = (String) row[1];
      OracleQuery oracleQuery = sqlid != null ? oracleInstance.getQuery(sqlid) : null;

      String actionName = (String) row[2];
      // A null action name, as for samples not tagged with one, leaves the event off every action.
      OracleAction action = actionName != null ? oracleInstance.getActionForOurModule(actionName) : null;

      String eventName = (String) row[3];
      String sessionState = (String) row[4];
      ASHWaitEvent event = oracleInstance.getASHWaitEventAndMarkAsFound(eventName);
      
      BigDecimal dbTime = (BigDecimal) row[5];
      dbTime = dbTime.multiply(context.getAshDiskFilterRatio());
      SQLIDActionASHWaitEvent ashWaitEvent = new SQLIDActionASHWaitEvent( oracleQuery, action, event, sessionState, event.getWaitClass(), dbTime );
      new WaitEventSessionStatePair( eventName, sessionState );
      // The event reaches the action only inside the query branch, so rows with an action but no
      // registered query are recorded on neither.
      if( oracleQuery != null ) {
        oracleQuery.addASHActionWaitEvent(ashWaitEvent);
        if( action != null ) {
          action.addASHWaitEvent(ashWaitEvent);
        }
      }
    }
  }
  
  static void getEstimatedDBTimeForInterval(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    // First pass counts all ASH samples of every module per instance, giving each instance's total
    // DB time and, for the module whose name equals ours, its share.
    String ashQuery = "SELECT instance_number, module, COUNT(*) FROM dba_hist_active_sess_history WHERE SNAP_ID > ? AND SNAP_ID <= ? GROUP BY instance_number, module";

    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getBeginSnapID() ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getEndSnapID() ) );
    
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler( ashQuery, pairs, 100 );

    List<Object[]> ashResults = context.read(new JdbcType[] {JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.DECIMAL}, pssh, "Get DB time from ASH, aggregated by (module), for the interval", Arrays.asList(new String[]{ "dba_hist_active_sess_history" }));
    Map<Integer, BigDecimal> totalInstanceTimeByID = new HashMap<Integer, BigDecimal>();
    
    // Each instance starts at zero, so instances without samples still get a total of 0.
    for(OracleInstance oracleInstance : oracleCluster.getAllOracleInstances()) {
      totalInstanceTimeByID.put(oracleInstance.getInstanceId(), BigDecimal.ZERO);
    }
    
    for (Object[] row : ashResults) {
      Integer instanceID = (Integer) row[0];
      OracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID);

      String moduleName = (String) row[1];
      OracleModule ourModule = oracleInstance.getOurModule();

      BigDecimal dbTime = (BigDecimal) row[2];
      dbTime = dbTime.multiply(context.getAshDiskFilterRatio());

      // Example with a ratio of 10: an instance has 30 samples for another module and 70 for ours;
      // ours is set to 700 and the instance total becomes 300 + 700 = 1000.
      if( moduleName != null && moduleName.equals( ourModule.getName() ) ) {
        ourModule.setTotalDBTime(dbTime);
      }
      
      BigDecimal totalInstanceTime = totalInstanceTimeByID.get(oracleInstance.getInstanceId());
      totalInstanceTime = totalInstanceTime.add(dbTime);
      totalInstanceTimeByID.put( oracleInstance.getInstanceId(), totalInstanceTime);
    }
    
    for(Integer instanceID : totalInstanceTimeByID.keySet()) {
      OracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID);
      oracleInstance.setTotalDBTime( totalInstanceTimeByID.get(instanceID) );
    }
    
    String ourModuleName = InitTab.getInstance().getProduct().getProductName();
    // Second pass splits our module's samples by (sql_id, action); each (instance, sql_id, action)
    // group is one row, so each setter below is reached once per combination per instance.
    ashQuery = "SELECT instance_number, sql_id, action, COUNT(*) " +
      "FROM dba_hist_active_sess_history " +
      "WHERE SNAP_ID > ? AND SNAP_ID <= ? AND module = ? " +
      "GROUP BY instance_number, sql_id, action";
    pairs = new ArrayList<ADTValuePair>();
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getBeginSnapID() ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getEndSnapID() ) );
    pairs.add( new ADTValuePair( getShortTextDataType(), ourModuleName ) );
    pssh = new PreparedSelectByADTValuePairListHandler( ashQuery, pairs, 100 );

    ashResults = context.read(new JdbcType[] {JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.DECIMAL}, pssh,
      "Get DB time from ASH, aggregated by (sql_id, action), for module '" + ourModuleName + "' for the interval", Arrays.asList(new String[]{ "dba_hist_active_sess_history" }));
    for (Object[] row : ashResults) {
      Integer instanceID = (Integer) row[0];
      OracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID);

      String sqlid = (String) row[1];
      OracleQuery oracleQuery = sqlid != null ? oracleInstance.getQuery(sqlid) : null;

      String actionName = (String) row[2];
      // Actions are created here if missing, unlike the other ASH passes, which only look them up.
      OracleAction oracleAction = actionName != null ? oracleInstance.addActionForOurModule(actionName) : null;

      BigDecimal dbTime = (BigDecimal) row[3];
      dbTime = dbTime.multiply(context.getAshDiskFilterRatio());

      // Four cases: query and action give a shared ASHResourceUsage linked to both; action only
      // gives the action's non-SQL time; neither gives the module's time outside any SQL and
      // action; query only gives the query's time outside any action.
      if (oracleQuery != null && oracleAction != null) {
        oracleQuery.addAction(oracleAction);
        ASHResourceUsage ashResourceUsage = new ASHResourceUsage(oracleQuery, oracleAction, dbTime);
        oracleQuery.addASHResourceUsageForAction(ashResourceUsage);
        oracleAction.addASHResourceUsageForQuery(ashResourceUsage);
      }
      else if (oracleQuery == null) {
        if( oracleAction == null ) {
          oracleInstance.getOurModule().setNonSQLIDNonActionDBTime(dbTime);
        }
        else {
          oracleAction.setNonSQLIDDBTime(dbTime);
          oracleAction.markFoundInASH();
        }
      }
      else {
        oracleQuery.setNonActionDBTime(dbTime);
        oracleQuery.markFoundInASH();
      }
    }
  }
  
  
  //get aggregated ASH events by EventWaitClassAndTime, EventSQLIDAndTime, WaitClassAndTime, ActionAndTime, SQLIDAndTime, SQLIDActionEventAndTime
  //all aggregations are done in a single pass over the result set
  public static void getAggregatedWaitEventInfo(AWRContext context, IntervalBasedOracleCluster oracleCluster ) {
      
    // The cluster's module receives the non-action time below, in addition to each instance.
    OracleModule ourModule = oracleCluster.getOurModule();
    // One row per (instance, event, sql_id, action, sample time) with its sample count; all
    // aggregations are then built from these rows in memory rather than with separate queries.
    String ashQuery = "SELECT instance_number, NVL(event, 'CPU + Wait for CPU') event, sql_id, action, sample_time, COUNT(*) " +
      "FROM dba_hist_active_sess_history " +
      "WHERE SNAP_ID > ? AND SNAP_ID <= ? AND module = ? " +
      "GROUP BY instance_number, NVL(event, 'CPU + Wait for CPU'), sql_id, action, sample_time";
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getBeginSnapID() ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getEndSnapID() ) );
    String moduleName = InitTab.getInstance().getProduct().getProductName();
    pairs.add( new ADTValuePair( getShortTextDataType(), moduleName ) );
    
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler( ashQuery, pairs, 100 );

    List<Object[]> ashResults = context.read(new JdbcType[] {JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.TIMESTAMP, JdbcType.DECIMAL}, pssh, "Get wait events, aggregated by (event, sql_id, action, sample_time) from ASH for module '" + moduleName + "' - Use results to do various aggregations within application", Arrays.asList(new String[]{ "dba_hist_active_sess_history" }));

    // Each map holds an aggregate as both key and value, so HashMap lookup relies on the aggregate
    // classes' equals and hashCode to find the entry for the same combination. The maps are
    // created once for all instances, not per instance.
    Map<AggregatedASHEventByEventWaitClassAndTime, AggregatedASHEventByEventWaitClassAndTime> byEventWaitClassAndTimeMap = new HashMap<AggregatedASHEventByEventWaitClassAndTime, AggregatedASHEventByEventWaitClassAndTime>();
    Map<AggregatedASHEventByWaitClassAndTime, AggregatedASHEventByWaitClassAndTime> byWaitClassAndTimeMap = new HashMap<AggregatedASHEventByWaitClassAndTime, AggregatedASHEventByWaitClassAndTime>();
    Map<AggregatedASHEventByEventSQLIDAndTime, AggregatedASHEventByEventSQLIDAndTime> byEventSQLIDAndTimeMap = new HashMap<AggregatedASHEventByEventSQLIDAndTime, AggregatedASHEventByEventSQLIDAndTime>();
    Map<AggregatedASHEventByActionAndTime, AggregatedASHEventByActionAndTime> byActionAndTimeMap = new HashMap<AggregatedASHEventByActionAndTime, AggregatedASHEventByActionAndTime>();
    Map<AggregatedASHEventBySQLIDAndTime, AggregatedASHEventBySQLIDAndTime> bySQLIDAndTimeMap = new HashMap<AggregatedASHEventBySQLIDAndTime, AggregatedASHEventBySQLIDAndTime>();
    
    // The ratio is read once and applied to every row.
    BigDecimal dbTimeMultipler = context.getAshDiskFilterRatio();
    for (Object[] row : ashResults) {
      Integer instanceID = (Integer) row[0];
      OracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID);

      String eventName = (String) row[1];

      String sql_id = (String) row[2];
      String actionName = (String) row[3];
      Date sampleTime = (Date) row[4];
      BigDecimal count = (BigDecimal) row[5];
      OracleQuery oracleQuery = oracleInstance.getQuery(sql_id);
      // These lookups have no null guard; when a result is null, the else branches below book the
      // time as non-SQL or non-action time.
      OracleAction oracleAction = oracleInstance.getActionForOurModule(actionName);
      
      ASHWaitEvent ashWaitEvent = oracleInstance.getASHWaitEventAndMarkAsFound(eventName);
      
      // The scaled time is set to two decimals with no rounding mode, so the product must need at
      // most two decimals; e.g. 3 samples × 0.5 = 1.5 becomes 1.50.
      BigDecimal dbTime = count.multiply( dbTimeMultipler ).setScale(2);
      
      //aggregate db time by wait event and wait class
      ashWaitEvent.incrementDBTime( dbTime );
      // Time is booked on the event and on its wait class.
      ashWaitEvent.getWaitClass().incrementDBTime( dbTime );

      //aggregate db time by SQL ID and by action
      if( oracleQuery != null ) {
        oracleQuery.incrementDBTime( dbTime );
        oracleQuery.markFoundInASH();
      }
      else {
        // Time not tied to a registered query goes to the instance's non-SQL total.
        oracleInstance.incrementNonSQLIDDBTime(dbTime);
      }
      if( oracleAction != null ) {
        oracleAction.incrementDBTimeForModule(ourModule, dbTime);
        oracleAction.markFoundInASH();
      }
      else {
        // Time without an action is booked on both the instance and the cluster's module.
        oracleInstance.incrementNonActionDBTime(dbTime);
        ourModule.incrementNonActionDBTime(dbTime);
      }

      // The finest-grained aggregate is added for every row without merging, since the rows are
      // already unique per (instance, event, sql_id, action, sample time).
      AggregatedASHEventBySQLIDActionEventAndTime aggregateASHEventBySQLIDActionEventAndTime = new AggregatedASHEventBySQLIDActionEventAndTime( sampleTime, oracleQuery, oracleAction, ashWaitEvent, count );
      oracleInstance.addASHEventAggregatedBySQLIDActionEventAndTime( aggregateASHEventBySQLIDActionEventAndTime );

      //aggregate by event, sql id and time
      {
        AggregatedASHEventByEventSQLIDAndTime newByEventSQLIDAndTime = new AggregatedASHEventByEventSQLIDAndTime(sampleTime, oracleQuery, ashWaitEvent, count);
        // For each coarser grouping, the first row for a key is added to the instance and
        // remembered; later rows with an equal key only add their count to that first object, so
        // the instance holds one entry per key.
        AggregatedASHEventByEventSQLIDAndTime existingByEventSQLIDAndTime = byEventSQLIDAndTimeMap.get(newByEventSQLIDAndTime);
        if (existingByEventSQLIDAndTime == null) {
          oracleInstance.addASHEventAggregatedByEventSQLIDAndTime(newByEventSQLIDAndTime);
          byEventSQLIDAndTimeMap.put(newByEventSQLIDAndTime, newByEventSQLIDAndTime);
        }
        else {
          existingByEventSQLIDAndTime.incrementCount(newByEventSQLIDAndTime);
        }
      }

      //aggregate by event, wait class and time
      {
        AggregatedASHEventByEventWaitClassAndTime newByEventWaitClassAndTime = new AggregatedASHEventByEventWaitClassAndTime(ashWaitEvent, sampleTime, count);
        AggregatedASHEventByEventWaitClassAndTime existingByEventWaitClassAndTime = byEventWaitClassAndTimeMap.get(newByEventWaitClassAndTime);
        if (existingByEventWaitClassAndTime == null) {
            oracleInstance.addASHEventAggregatedByEventWaitClassAndTime(newByEventWaitClassAndTime);
            byEventWaitClassAndTimeMap.put(newByEventWaitClassAndTime, newByEventWaitClassAndTime);
        }
        else {
          existingByEventWaitClassAndTime.incrementCount(newByEventWaitClassAndTime);
        }
      }

      //aggregate by wait class and time
      {
        AggregatedASHEventByWaitClassAndTime newByWaitClassAndTime = new AggregatedASHEventByWaitClassAndTime(ashWaitEvent.getWaitClass(), sampleTime, count);
        AggregatedASHEventByWaitClassAndTime existingByWaitClassAndTime = byWaitClassAndTimeMap.get(newByWaitClassAndTime);
        if (existingByWaitClassAndTime == null) {
          oracleInstance.addASHEventAggregatedByWaitClassAndTime(newByWaitClassAndTime);
          byWaitClassAndTimeMap.put(newByWaitClassAndTime, newByWaitClassAndTime);
        }
        else {
          existingByWaitClassAndTime.incrementCount(newByWaitClassAndTime);
        }
      }

      //aggregate by time and OracleAction
      {
        AggregatedASHEventByActionAndTime newByActionAndTime = new AggregatedASHEventByActionAndTime(oracleAction, sampleTime, count);
        AggregatedASHEventByActionAndTime existingByActionAndTime = byActionAndTimeMap.get(newByActionAndTime);
        if (existingByActionAndTime == null) {
          oracleInstance.addASHEventAggregatedByActionAndTime(newByActionAndTime);
          byActionAndTimeMap.put(newByActionAndTime, newByActionAndTime);
        }
        else {
          existingByActionAndTime.incrementCount(newByActionAndTime);
        }
      }
      //aggregate by time and OracleQuery
      {
        AggregatedASHEventBySQLIDAndTime newBySQLIDAndTime = new AggregatedASHEventBySQLIDAndTime(sampleTime, oracleQuery, count);
        AggregatedASHEventBySQLIDAndTime existingBySQLIDAndTime = bySQLIDAndTimeMap.get(newBySQLIDAndTime);
        if (existingBySQLIDAndTime == null) {
          oracleInstance.addASHEventAggregatedBySQLIDAndTime(newBySQLIDAndTime);
          bySQLIDAndTimeMap.put(newBySQLIDAndTime, newBySQLIDAndTime);
        }
        else {
          existingBySQLIDAndTime.incrementCount(newBySQLIDAndTime);
        }
      }
    }
  }


  static void getResourceUsageByParsingAction(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    
    // Column positions of the SELECT list below; reading by named index keeps row access in step
    // with the 18 selected columns.
    int INSTANCE_NUMBER_INDEX = 0;
    int SQLID_INDEX = 1;
    int SQL_PROFILE = 2;
    int NUM_EXECUTIONS = 3;
    int NUM_LOADS_DELTA = 4;
    int NUM_LOADS_TOTAL = 5;
    int NUM_DISK_READS = 6;
    int NUM_BUFFER_GETS = 7;
    int NUM_DIRECT_WRITES = 8;
    int NUM_CPU_TIME = 9;
    int NUM_ELAPSED_TIME = 10;
    int NUM_ROWS_PROCESSED = 11;
    int NUM_USER_IO_TIME = 12;
    int NUM_CONCURRENCY_TIME = 13;
    int NUM_APPLICATION_TIME = 14;
    int NUM_CLUSTER_TIME = 15;
    int NUM_JAVA_TIME = 16;
    int NUM_PLSQL_TIME = 17;
    
    // Deltas are summed over the interval per (instance, sql_id, sql_profile), while loads_total
    // is a running total and so takes MAX. Grouping includes sql_profile, so one sql_id with two
    // profiles yields two rows.
    String awrQuery = "SELECT s.instance_number, S.sql_id, S.sql_profile, SUM(executions_delta), SUM(loads_delta), MAX(loads_total), SUM(disk_reads_delta), SUM(buffer_gets_delta), SUM(direct_writes_delta), SUM(cpu_time_delta), SUM(elapsed_time_delta), SUM(rows_processed_delta), SUM(iowait_delta), SUM(ccwait_delta), SUM(apwait_delta), SUM(clwait_delta), SUM(javexec_time_delta), SUM(plsexec_time_delta) " +
      "FROM  DBA_HIST_SQLSTAT S " +
      "WHERE S.SNAP_ID > ? AND S.SNAP_ID <= ? " +
      "AND S.module = ? " +
      "AND s.sql_id IS NOT NULL " +
      "GROUP BY s.instance_number, sql_id, sql_profile";
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getBeginSnapID() ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getEndSnapID() ) );
    String moduleName = InitTab.getInstance().getProduct().getProductName();
    pairs.add( new ADTValuePair( getShortTextDataType(), moduleName ) );
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler( awrQuery, pairs, 100 );

    List<Object[]> awrResults = context.read(new JdbcType[] {JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.DECIMAL,
      JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL,
      JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL,
      JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL,
      JdbcType.DECIMAL, JdbcType.DECIMAL}, pssh, "Get resource usage from AWR for every query from module '" + moduleName + "' in interval", Arrays.asList(new String[]{ "DBA_HIST_SQLSTAT" }));

    for( Object[] row : awrResults ) {
      Integer instanceID = (Integer) row[INSTANCE_NUMBER_INDEX];
      OracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID);

      String sqlid = (String) row[SQLID_INDEX];
      OracleQuery oracleQuery = sqlid != null ? oracleInstance.getQuery(sqlid) : null;

      String sqlProfile = (String) row[SQL_PROFILE];
      // Only the first AWR outline of the query is used, so getAllOutlinesForSQLInInterval must
      // run before this for an outline to appear.
      List<AWROutline> outlines = oracleQuery != null ? oracleQuery.getAWROutlines() : Collections.EMPTY_LIST;
      AWROutline awrOutline = outlines.size() > 0 ? outlines.get(0) : null;

      BigDecimal cpuTime = (BigDecimal) row[NUM_CPU_TIME];
      // DBA_HIST_SQLSTAT times are in microseconds; dividing by 1000 to three decimals with
      // half-even rounding gives milliseconds: 1234567 becomes 1234.567 and 2000.5 becomes 2.000.
      BigDecimal cpuTimeInMilliSeconds = cpuTime.divide( new BigDecimal(1000), 3, RoundingMode.HALF_EVEN );

      BigDecimal elapsedTime = (BigDecimal) row[NUM_ELAPSED_TIME];
      BigDecimal elapsedTimeInMilliSeconds = elapsedTime.divide( new BigDecimal(1000), 3, RoundingMode.HALF_EVEN );

      BigDecimal numExecutions = (BigDecimal) row[NUM_EXECUTIONS];
      BigDecimal numLoadsDelta = (BigDecimal) row[NUM_LOADS_DELTA];
      BigDecimal numLoadsTotal = (BigDecimal) row[NUM_LOADS_TOTAL];
      BigDecimal numDiskReads = (BigDecimal) row[NUM_DISK_READS];
      BigDecimal numBufferGets = (BigDecimal) row[NUM_BUFFER_GETS];
      BigDecimal numDirectWrites = (BigDecimal) row[NUM_DIRECT_WRITES];
      BigDecimal numRowsProcessed = (BigDecimal) row[NUM_ROWS_PROCESSED];
     
      //time spent per wait class: user I/O (iowait), cluster (clwait), application (apwait),
      //concurrency (ccwait), Java execution and PL/SQL execution
      BigDecimal userIOTime = (BigDecimal) row[NUM_USER_IO_TIME];
      BigDecimal userIOInMilliseconds = userIOTime.divide( new BigDecimal(1000), 3, RoundingMode.HALF_EVEN );

      BigDecimal clusterTime = (BigDecimal) row[NUM_CLUSTER_TIME];
      BigDecimal clusterTimeInMilliseconds = clusterTime.divide( new BigDecimal(1000), 3, RoundingMode.HALF_EVEN );
      
      BigDecimal applicationTime = (BigDecimal) row[NUM_APPLICATION_TIME];
      BigDecimal applicationTimeInMilliseconds = applicationTime.divide( new BigDecimal(1000), 3, RoundingMode.HALF_EVEN );

      BigDecimal concurrencyTime = (BigDecimal) row[NUM_CONCURRENCY_TIME];
      BigDecimal concurrencyTimeInMilliseconds = concurrencyTime.divide( new BigDecimal(1000), 3, RoundingMode.HALF_EVEN );

      BigDecimal javaTime = (BigDecimal) row[NUM_JAVA_TIME];
      BigDecimal javaTimeInMilliseconds = javaTime.divide( new BigDecimal(1000), 3, RoundingMode.HALF_EVEN );

      BigDecimal plsqlTime = (BigDecimal) row[NUM_PLSQL_TIME];
      BigDecimal plsqlTimeInMilliseconds = plsqlTime.divide( new BigDecimal(1000), 3, RoundingMode.HALF_EVEN );

      // The usage is built for every row but stored only on a registered query; a sql_id with two
      // profiles has its usage set twice, the later row last.
      AWRQueryResourceUsage awrqru = new AWRQueryResourceUsage(oracleQuery,
        sqlProfile,
        awrOutline,
        numExecutions,
        numLoadsDelta,
        numLoadsTotal,
        numDiskReads,
        numBufferGets,
        numDirectWrites,
        cpuTimeInMilliSeconds,
        elapsedTimeInMilliSeconds,
        userIOInMilliseconds,
        concurrencyTimeInMilliseconds,
        applicationTimeInMilliseconds,
        clusterTimeInMilliseconds,
        javaTimeInMilliseconds,
        plsqlTimeInMilliseconds,
        numRowsProcessed);
      if( oracleQuery != null ) {
        oracleQuery.setAWRQueryResourceUsage(awrqru);
      }
    }
  }
  
  private static String getIOStatisticsFromAWRQuery(AWRContext context, IntervalBasedOracleCluster oracleCluster, Collection<String> accessedTableNames) {
    // The schema name is concatenated into the SQL text in both owner filters. sys_segs supplies
    // block counts for the schema's segments; Table_name maps indexes and LOBs to their table
    // through dba_indexes and dba_lobs and gives 'N/A' for other types; actualblockcnt falls back
    // to 1 for types without a segment lookup. Segments whose deltas all sum to zero over
    // snapshots begin+1 to end are dropped by the HAVING clause.
    String awrQuery = new StringBuilder()
    .append( "WITH sys_segs AS (\n" )
    .append( "SELECT segment_name, partition_name, blocks FROM dba_segments \n" )
    .append( "            WHERE owner = '" ).append( getDatabase().getSchemaName() ).append( "') " )
    .append( "SELECT r.instance_number, n.object_name, n.tablespace_name, " )
    .append( "CASE WHEN n.object_type = 'TABLE' THEN n.object_name " )
    .append( "WHEN n.object_type = 'TABLE PARTITION' THEN n.object_name " )
    .append( "WHEN n.object_type = 'INDEX' THEN (SELECT table_name FROM dba_indexes WHERE index_name = n.object_name AND owner = n.owner) " )
    .append( "WHEN n.object_type = 'INDEX PARTITION' THEN (SELECT table_name FROM dba_indexes WHERE index_name = n.object_name AND owner = n.owner) " )
    .append( "WHEN n.object_type = 'LOB' THEN (SELECT table_name FROM dba_lobs WHERE segment_name = n.object_name AND owner = n.owner) " )
    .append( "ELSE 'N/A' END AS Table_name, " )
    .append( "n.object_type, r.logical_reads, r.physical_reads, r.physical_writes, r.physical_reads_direct, r.physical_writes_direct, r.itl_waits, " )
    .append( "CASE WHEN n.object_type IN ('TABLE PARTITION', 'INDEX PARTITION') " )
    .append( "THEN (SELECT blocks FROM sys_segs WHERE  sys_segs.segment_name = n.object_name AND sys_segs.partition_name = subobject_name) " )
    .append( "WHEN object_type IN ('TABLE', 'INDEX', 'LOB') " )
    .append( "THEN (SELECT blocks FROM sys_segs WHERE sys_segs.segment_name = n.object_name) " )
    .append( "ELSE 1 END AS actualblockcnt " )
    .append( "FROM dba_hist_seg_stat_obj n, " )
    .append( "(SELECT e.instance_number, e.obj#, e.dbid, " )
    .append( "SUM(e.logical_reads_delta) logical_reads, " )
    .append( "SUM(e.physical_reads_delta) physical_reads, " )
    .append( "SUM(e.physical_writes_delta) physical_writes, " )
    .append( "SUM(e.physical_reads_direct_delta) physical_reads_direct, " )
    .append( "SUM(e.physical_writes_direct_delta) physical_writes_direct, " )
    .append( "SUM(e.itl_waits_delta) itl_waits " )
    .append( "FROM dba_hist_seg_stat e " )
    .append( "WHERE e.snap_id > ").append( oracleCluster.getBeginSnapID() ).append(" AND e.snap_id <= ").append(oracleCluster.getEndSnapID()).append(" " )
    .append( "GROUP BY e.instance_number, e.obj#, e.dbid " )
    .append( "HAVING SUM(e.logical_reads_delta) > 0 OR SUM(e.physical_reads_delta) > 0 OR SUM(e.physical_writes_delta) > 0 OR SUM(e.physical_reads_direct_delta) > 0 OR SUM(e.physical_writes_direct_delta) > 0 OR SUM(e.itl_waits_delta) > 0)r " )
    .append( "WHERE n.obj# = r.obj# AND n.owner = '" ).append( getDatabase().getSchemaName() ).append( "'" )
    .toString();
    
    // Besides returning the SQL, the method records every view it reads into the caller's
    // collection, which getRawIOStatistics passes to the read; the selected columns must match the
    // 12-entry JdbcType array there: instance, object, tablespace, table, type, six counters and
    // the block count.
    accessedTableNames.add( "dba_indexes" );
    accessedTableNames.add( "dba_lobs" );
    accessedTableNames.add( "dba_segments" );
    accessedTableNames.add( "dba_hist_seg_stat_obj" );
    accessedTableNames.add( "dba_hist_seg_stat" );
    return awrQuery;
  }
  
  static void getAllSQLBindVariablesWithinInterval(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    // Bind rows are matched to statements by snapshot, sql_id, database and instance; captured
    // TIMESTAMP binds are converted from value_anydata while all others use value_string, and
    // last_captured is returned as MM-DD-YYYY hh24:mi:ss text.
    String awrQuery = "SELECT b.instance_number, b.sql_id, b.name, (case when datatype_string = 'TIMESTAMP' and was_captured = 'YES' then to_char(anydata.accesstimestamp(value_anydata)) else value_string end), b.position, TO_CHAR(b.last_captured,'MM-DD-YYYY hh24:mi:ss'), b.snap_id FROM dba_hist_sqlstat s, dba_hist_sqlbind b " +
      "WHERE s.SNAP_ID > ? AND s.SNAP_ID <= ? " +
      "AND s.snap_id = b.snap_id " +
      "AND s.sql_id = b.sql_id " +
      "AND s.dbid = b.dbid " +
      "AND s.instance_number = b.instance_number " +
      "AND s.module = ? " +
      "ORDER BY b.instance_number,  b.sql_id, b.last_captured, b.snap_id, b.position";
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getBeginSnapID() ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getEndSnapID() ) );
    pairs.add( new ADTValuePair( getShortTextDataType(), InitTab.getInstance().getProduct().getProductName() ) );
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler( awrQuery, pairs, 100 );

    List<Object[]> awrResults = context.read(new JdbcType[] { JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.INTEGER }, pssh, "Get all sampled bind variable values from AWR for all queries captured by AWR during the interval", Arrays.asList(new String[]{"dba_hist_sqlstat", "dba_hist_sqlbind" }) );

    for( Object[] row : awrResults ) {
      Integer instanceID = (Integer) row[0];
      OracleInstance oracleInstance = (OracleInstance) oracleCluster.getOracleInstance(instanceID);

      String sqlid = (String) row[1];
      OracleQuery oracleQuery = oracleInstance.getQuery(sqlid);

      String variableName = (String) row[2];
      String variableValue = (String) row[3];
      Integer variablePosition = (Integer) row[4];
      String lastCaptured = (String) row[5];
      Integer snapID = (Integer) row[6];

      AWRBindVariable awrBindVariable = new AWRBindVariable(variableName, variableValue, variablePosition.intValue(), lastCaptured, snapID.intValue());
      
      // The query must already be registered, since getQuery's result is used without a null
      // check.
      oracleQuery.addAWRBindVariable( awrBindVariable );
    }
  }

  static void getAllOutlinesForSQLInInterval(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    // An outline is tied to a statement when its name appears anywhere in the other_xml of one of
    // the statement's interval plan lines; with no DISTINCT, one AWROutline is added per matching
    // (snapshot, plan line) row.
    String outlineQuery = "SELECT s.instance_number, s.sql_id, o.category, o.name, s.snap_id " +
      "FROM dba_hist_sqlstat s, user_outlines o, dba_hist_sql_plan p " +
      "WHERE s.snap_id > ? AND s.snap_id <= ? " +
      "AND s.module = ? " +
      "AND s.sql_id = p.sql_id AND s.dbid = p.dbid AND s.plan_hash_value = p.plan_hash_value " +
      "AND p.other_xml LIKE '%' || o.name || '%'";
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getBeginSnapID() ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getEndSnapID() ) );
    pairs.add( new ADTValuePair( getShortTextDataType(), InitTab.getInstance().getProduct().getProductName() ) );
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler( outlineQuery, pairs, 100 );

    List<Object[]> outlineResults = context.read(new JdbcType[] { JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.INTEGER}, pssh, "Get outlines from AWR for all queries executed during the interval", Arrays.asList(new String[]{"dba_hist_sqlstat", "user_outlines", "dba_hist_sql_plan"}));
    for( Object[] row : outlineResults ) {
      Integer instanceID = (Integer) row[0];
      OracleInstance oracleInstance = (OracleInstance) oracleCluster.getOracleInstance(instanceID);

      String sqlid = (String) row[1];
      OracleQuery oracleQuery = oracleInstance.getQuery(sqlid);

      String category = (String) row[2];
      String outlineName = (String) row[3];
      // A category is joined to the name with a dot: category DEFAULT and name OL1 give
      // "DEFAULT.OL1"; with no category the bare name is used.
      String outline = category != null ? category + "." + outlineName : outlineName;
      Integer snapID = (Integer) row[4];
      AWROutline awrOutline = new AWROutline(outline, snapID);

      oracleQuery.addAWROutline(awrOutline);
    }
  }

  static void getAllQueriesWithMultiplePlans(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    // Unlike the other AWR reads, this filters on parsing_schema_name, bound to the database
    // schema name, not on module. The first subquery keeps sql_ids with a row in snapshots begin+1
    // to end; the second keeps those with more than one distinct plan hash in all stored history;
    // the outer query returns every stored snapshot row of them, inside the interval or not, with
    // that snapshot's times.
    String awrQuery = "SELECT o.instance_number, o.SQL_ID, o.PLAN_HASH_VALUE, o.SNAP_ID, o.optimizer_cost, s.startup_time, s.begin_interval_time, s.end_interval_time " +
      "FROM DBA_HIST_SQLSTAT o, dba_hist_snapshot s " +
      "WHERE o.parsing_schema_name = ? AND " +
      "      o.snap_id = s.snap_id AND o.dbid = s.dbid AND o.instance_number = s.instance_number AND " +      
      "o.instance_number = s.instance_number AND " +      
      "      o.sql_id IN (SELECT SQL_ID " +
      "                   FROM DBA_HIST_SQLSTAT i " +
      "                   WHERE o.dbid = i.dbid AND o.instance_number = i.instance_number AND o.parsing_schema_id = i.parsing_schema_id " +
      "AND i.snap_id > ? AND i.snap_id <= ?) AND " +
      "      o.SQL_ID IN (SELECT SQL_ID " +
      "                   FROM DBA_HIST_SQLSTAT i " +
      "                   WHERE o.dbid = i.dbid AND o.instance_number = i.instance_number AND o.parsing_schema_id = i.parsing_schema_id " +
      "                   GROUP BY SQL_ID " +
      "                   HAVING   COUNT(DISTINCT PLAN_HASH_VALUE) > 1) " +
      "ORDER BY 1, 2, 4";
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    pairs.add( new ADTValuePair( getShortTextDataType(), getDatabase().getSchemaName() ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getBeginSnapID() ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), oracleCluster.getEndSnapID() ) );
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler( awrQuery, pairs, 100 );

    List<Object[]> awrResults = context.read(new JdbcType[] {JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.DECIMAL, JdbcType.INTEGER, JdbcType.DECIMAL, JdbcType.TIMESTAMP, JdbcType.TIMESTAMP, JdbcType.TIMESTAMP }, pssh, "Find queries executed during the interval that have multiple historic query plans", Arrays.asList(new String[]{"DBA_HIST_SQLSTAT", "dba_hist_snapshot", "DBA_HIST_SQLSTAT", "DBA_HIST_SQLSTAT"}));
    
    for( Object[] row : awrResults ) {
      Integer instanceID = (Integer) row[0];
      OracleInstance oracleInstance = (OracleInstance) oracleCluster.getOracleInstance(instanceID);

      String sqlid = (String) row[1];
      OracleQuery oracleQuery = (OracleQuery) oracleInstance.getQuery(sqlid);
      
      //if this query is not executed during the interval, then ignore it
      if( oracleQuery == null ) {
        continue;
      }
      // Rows arrive ordered by instance, sql_id and snapshot, so each query receives its plan
      // history in snapshot order.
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

  static void captureInfoFromGV$Tables(AWRContext context, IntervalBasedOracleCluster oracleCluster) {  
    // Order matters: row source plans are built first, then peeked-bind plans are read, then raw
    // GV$ I/O rows are stored per instance, and only then does the loop turn each instance's raw
    // rows into its V$ statistics lists. The peeked-bind step needs an instance registered under
    // id 1.
    oracleCluster.buildFullRowSourcePlans(context);
    
    //just put this into the first instance for now since it is GV$ info only
    getPeekedBindVariablesPlansFromV$Tables(context, oracleCluster, oracleCluster.getOracleInstance(1).asIntervalBasedInstance());
    getRawIOStatisticsFromGV$Tables(context, oracleCluster);
    
    for(OracleInstance oracleInstance : oracleCluster.getAllOracleInstances()) {
      getIOStatistics(context,
        oracleInstance.getRawV$IOStatistics(),
        oracleInstance.getV$ObjectIOStatistics(),
        oracleInstance.getV$TableNameToObjectIOStatistics(),
        oracleInstance.getV$TableIOStatistics(),
        oracleInstance.getV$TableAndTableSpaceIOStatistics());
    }
    // Each gv$license row's session limits and counts go to the instance named by its inst_id.
    String sql = "SELECT inst_id, sessions_max, sessions_warning, sessions_current, sessions_highwater FROM gv$license";

    List<Object[]> results = context.read(new JdbcType[] { JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.INTEGER }, sql, "Get session usage information from gv$license", Arrays.asList( new String[] { "gv$license" }));
    for( Object[] row : results ) {
      Integer instID = (Integer) row[0];
      Integer sessionsMax = (Integer) row[1];
      Integer sessionsWarning = (Integer) row[2];
      Integer sessionsCurrent = (Integer) row[3];
      Integer sessionsHighwater = (Integer) row[4];
      
      OracleSessionUsage usage = new OracleSessionUsage(sessionsMax,
        sessionsWarning,
        sessionsCurrent,
        sessionsHighwater);
      OracleInstance oracleInstance = oracleCluster.getOracleInstance(instID);
      oracleInstance.setOracleSessionUsage(usage);
    }
  }
  

  /**
   * Like getPeekedBindVariablesPlansFromAWR, but from the cursor cache through DISPLAY_CURSOR and
   * with no instance filter; every plan goes to the single instance the caller passes.
   */
  static void getPeekedBindVariablesPlansFromV$Tables(AWRContext context, IntervalBasedOracleCluster oracleCluster, OracleInstance oracleInstance) {
    // Row source plans with peeked binds for every query of our module, via DBMS_XPLAN.DISPLAY_CURSOR
    String sql = "SELECT s.sql_id, t.* "
      + "FROM dba_hist_sqlstat s, TABLE(DBMS_XPLAN.DISPLAY_CURSOR(s.sql_id,null,'PEEKED_BINDS')) t "
      + "WHERE module = ? AND snap_id > ? AND snap_id <= ?";

    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    String moduleName = InitTab.getInstance().getProduct().getProductName();
    pairs.add( new ADTValuePair( getShortTextDataType(), moduleName ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), context.getBeginSnapID() ) );
    pairs.add( new ADTValuePair( getIntegerDataType(), context.getEndSnapID() ) );
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler( sql, pairs, 100 );

    List<Object[]> results = context.read(new JdbcType[] {JdbcType.VARCHAR, JdbcType.VARCHAR }, pssh, "Get peeked bind variables from V$ tables for all query plans from module '" + moduleName + "' captured by AWR during the interval", Arrays.asList( new String[]{"dba_hist_sqlstat", "DBMS_XPLAN.DISPLAY_CURSOR"} ));
    // addRowSourcePlansToQueries registers missing queries instead of requiring them, so sql_ids
    // not yet in the model are added.
    addRowSourcePlansToQueries(oracleInstance, results, RowSourcePlanType.PEEKED_BINDS_V$);
  }
  
  /**
   * Groups consecutive rows by sql_id: rows (A, l1), (A, l2), (B, l1) give a two-line plan for A,
   * completed when B appears, and a one-line plan for B, completed after the loop. Each query met
   * is added if missing and marked as found in the V$ tables; a sql_id that reappears after
   * another one starts a second plan.
   */
  private static void addRowSourcePlansToQueries(OracleInstance oracleInstance, List<Object[]> results, RowSourcePlanType rspt) {
    OracleQuery oracleQuery = null;
    RowSourcePlan rsp = null;
    for (Object[] row : results) {
      String sqlid = (String) row[0];
      String plan = (String) row[1];

      if (oracleQuery == null) {
        oracleQuery = oracleInstance.addQuery(sqlid, null, oracleInstance.getOurModule(), null);
        rsp = getNewRowSourcePlan(rspt);
        oracleQuery.addRowSourcePlan(rsp);
        oracleQuery.markFoundInV$Tables();
      }
      else if (!oracleQuery.getSQLID().equals(sqlid)) {
        rsp.complete();
        oracleQuery = oracleInstance.addQuery(sqlid, null, oracleInstance.getOurModule(), null);
        rsp = getNewRowSourcePlan(rspt);
        oracleQuery.addRowSourcePlan(rsp);
        oracleQuery.markFoundInV$Tables();
      }
      rsp.addLine(plan);
    }
    if (rsp != null) {
      rsp.complete();
    }
  }

  /**
   * Only the PEEKED_BINDS_V$ type is expected; with assertions disabled any type yields a
   * VDollarPeekedBindRowSourcePlan.
   */
  private static RowSourcePlan getNewRowSourcePlan(RowSourcePlanType rspt) {
    assert rspt.equals(RowSourcePlanType.PEEKED_BINDS_V$);
    return new VDollarPeekedBindRowSourcePlan();
  }

  /**
   * Raw rows are split by inst_id and stored on each instance as they are; instances with no rows
   * are not updated.
   */
  private static void getRawIOStatisticsFromGV$Tables(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    Collection<String> accessedTableNames = new ArrayList<String>();
    Map<Integer, List<Object[]>> rowsByInstanceID = getRawIOStatistics(context, getIOStatisticsFromGV$Query(context, accessedTableNames), "Get i/o statistics by segment from GV$ tables", accessedTableNames);
    for(Integer instanceID : rowsByInstanceID.keySet()) {
      List<Object[]> rows = rowsByInstanceID.get(instanceID);
      OracleInstance oracleInstance = (OracleInstance) oracleCluster.getOracleInstance(instanceID);
      oracleInstance.setRawV$IOStatistics(rows);
    }
  }

  /**
   * Reads the 12 columns and regroups rows by the instance id in column 0, dropping that column: a
   * 12-element row becomes an 11-element row, so every later index is one lower than in the SQL,
   * with the object name at 0 and the block count at 10. Rows keep their read order within each
   * instance.
   */
  static Map<Integer, List<Object[]>> getRawIOStatistics(AWRContext context, String query, String description, Collection<String> accessedTableNames) {
    List<Object[]> rawResults = context.read(new JdbcType[] { JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR,
      JdbcType.VARCHAR, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL,
      JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL }, query, description, accessedTableNames);
    Map<Integer, List<Object[]>> resultsByInstanceID = new HashMap<Integer, List<Object[]>>();
    for(Object[] rawResult : rawResults) {
      Integer instanceID = (Integer) rawResult[0];
      Object[] result = new Object[rawResult.length - 1];
      for(int ctr = 1; ctr < rawResult.length; ctr++) {
        result[ctr - 1] = rawResult[ctr];
      }
      List<Object[]> list = resultsByInstanceID.get( instanceID );
      if(list == null) {
        list = new ArrayList<Object[]>();
        resultsByInstanceID.put(instanceID, list);
      }
      list.add(result);
    }
    return resultsByInstanceID;
  }

  /**
   * AWR counterpart of the GV$ path: each instance's raw rows are aggregated into that instance's
   * AWR lists and map, which are filled in place.
   */
  protected static void getIOStatistics(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    Collection<String> accessedTableNames = new ArrayList<String>();
    String awrQuery = getIOStatisticsFromAWRQuery(context, oracleCluster, accessedTableNames);
    
    Map<Integer, List<Object[]>> rowsByInstanceID = getRawIOStatistics(context, awrQuery, "Get i/o statistics by segment from AWR", accessedTableNames);

    for(Integer instanceID : rowsByInstanceID.keySet()) {
      List<Object[]> results = rowsByInstanceID.get(instanceID);
      OracleInstance oracleInstance = (OracleInstance) oracleCluster.getOracleInstance(instanceID);
      
      List<IOStatisticsBySegment> objectIOStatistics = oracleInstance.getAwrObjectIOStatistics();
      Map<String, List<IOStatisticsBySegment>> tableNameToObjectIOStatistics = oracleInstance.getAwrTableNameToObjectIOStatistics();
      List<IOStatisticsByTable> tableIOStatistics = oracleInstance.getAwrTableIOStatistics();
      List<IOStatisticsByTablespaceAndTable> tableAndTablespaceIOStatistics = oracleInstance.getAwrTableAndTableSpaceIOStatistics();
      
      getIOStatistics(context, results, objectIOStatistics, tableNameToObjectIOStatistics, tableIOStatistics, tableAndTablespaceIOStatistics);
    }
  }
  
  /**
   * Aggregates one instance's raw segment rows at three levels, segment, table plus tablespace,
   * and table, appending to the lists and map passed in, then sets each entry's share of the
   * instance totals.
   */
  private static void getIOStatistics(AWRContext context, List<Object[]> results,
    List<IOStatisticsBySegment> objectIOStatistics, Map<String, List<IOStatisticsBySegment>> tableNameToObjectIOStatistics,
    List<IOStatisticsByTable> tableIOStatistics, List<IOStatisticsByTablespaceAndTable> tableAndTablespaceIOStatistics) {

    Map<String, IOStatisticsByTable> tableToIOStatistics = new HashMap<String, IOStatisticsByTable>();
    Map<TableAndTablespaceKey, IOStatisticsByTablespaceAndTable> tableAndTablespaceToIOStatistics = new HashMap<TableAndTablespaceKey, IOStatisticsByTablespaceAndTable>();

    BigDecimal totalLogicalReads = BigDecimal.ZERO;
    BigDecimal totalPhysicalReads = BigDecimal.ZERO;
    BigDecimal totalPhysicalWrites = BigDecimal.ZERO;
    BigDecimal totalPhysicalReadsDirect = BigDecimal.ZERO;
    BigDecimal totalPhysicalWritesDirect = BigDecimal.ZERO;
    BigDecimal totalItlWaits = BigDecimal.ZERO;
    
    for (int resultsCtr = 0; resultsCtr < results.size(); resultsCtr++) {
      Object[] row = (Object[]) results.get(resultsCtr);
      String rawObjectName = (String) row[0];
      String tablespaceName = (String) row[1];
      // A null table name, e.g. for an index whose dba_indexes lookup returned nothing, is grouped
      // under "<UNKNOWN>".
      String tableName = (String) (row[2] != null ? row[2] : "<UNKNOWN>");
      String objectType = (String) row[3];
      BigDecimal logicalReads = (BigDecimal) row[4];
      BigDecimal physicalReads = (BigDecimal) row[5];
      BigDecimal physicalWrites = (BigDecimal) row[6];
      BigDecimal physicalReadsDirect = (BigDecimal) row[7];
      BigDecimal physicalWritesDirect = (BigDecimal) row[8];
      BigDecimal itlWaits = (BigDecimal) row[9];
      BigDecimal objectBlockCount = (BigDecimal) row[10];
      
      // Totals are summed over every segment row of the instance and serve as the denominators for
      // all three levels.
      totalLogicalReads = totalLogicalReads.add(logicalReads);
      totalPhysicalReads = totalPhysicalReads.add(physicalReads);
      totalPhysicalWrites = totalPhysicalWrites.add(physicalWrites);
      totalPhysicalReadsDirect = totalPhysicalReadsDirect.add(physicalReadsDirect);
      totalPhysicalWritesDirect = totalPhysicalWritesDirect.add(physicalWritesDirect);
      totalItlWaits = totalItlWaits.add(itlWaits);
      
      String objectName = rawObjectName;
      // Index names are replaced by the part after the first '.' of their display string: "X.Y"
      // becomes "Y"; without a dot, indexOf returns −1 and the whole string is kept.
      if (objectType.equals("INDEX")) {
        String indexDisplayName = (String) context.getIndexNameToDisplayStringMap().get(objectName);
        if (indexDisplayName != null) {
          objectName = indexDisplayName.substring(indexDisplayName.indexOf(".") + 1);
        }
      }

      IOStatisticsBySegment ioStatistics = new IOStatisticsBySegment(objectName, tablespaceName, tableName, objectType,
        logicalReads, physicalReads, physicalWrites, physicalReadsDirect, physicalWritesDirect, itlWaits, objectBlockCount);
      objectIOStatistics.add(ioStatistics);

      // The per-table map belongs to the caller, so segments are appended to any lists already
      // there.
      List<IOStatisticsBySegment> objectIOStatisticsForTable = tableNameToObjectIOStatistics.get(tableName);
      if(objectIOStatisticsForTable == null) {
        objectIOStatisticsForTable = new ArrayList<IOStatisticsBySegment>();
        tableNameToObjectIOStatistics.put(tableName, objectIOStatisticsForTable);
      }
      objectIOStatisticsForTable.add(ioStatistics);

      // Table plus tablespace, and table alone, are each summed into one object per key: the first
      // segment creates it with its counters and later segments add theirs.
      TableAndTablespaceKey tAndTKey = new TableAndTablespaceKey(tableName, tablespaceName);
      IOStatisticsByTablespaceAndTable currentTAndTIOStatistics = tableAndTablespaceToIOStatistics.get(tAndTKey);
      if (currentTAndTIOStatistics == null) {
        currentTAndTIOStatistics = new IOStatisticsByTablespaceAndTable(tablespaceName, tableName, logicalReads,
          physicalReads, physicalWrites, physicalReadsDirect, physicalWritesDirect, itlWaits);
        tableAndTablespaceToIOStatistics.put(tAndTKey, currentTAndTIOStatistics);
      }
      else {
        currentTAndTIOStatistics.addLogicalReads(logicalReads);
        currentTAndTIOStatistics.addPhysicalReads(physicalReads);
        currentTAndTIOStatistics.addPhysicalWrites(physicalWrites);
        currentTAndTIOStatistics.addPhysicalReadsDirect(physicalReadsDirect);
        currentTAndTIOStatistics.addPhysicalWritesDirect(physicalWritesDirect);
        currentTAndTIOStatistics.addITLWaits(itlWaits);
      }

      IOStatisticsByTable currentTableIOStatistics = tableToIOStatistics.get(tableName);
      if (currentTableIOStatistics == null) {
        currentTableIOStatistics = new IOStatisticsByTable(tableName, logicalReads, physicalReads, physicalWrites,
          physicalReadsDirect, physicalWritesDirect, itlWaits);
        tableToIOStatistics.put(tableName, currentTableIOStatistics);
      }
      else {
        currentTableIOStatistics.addLogicalReads(logicalReads);
        currentTableIOStatistics.addPhysicalReads(physicalReads);
        currentTableIOStatistics.addPhysicalWrites(physicalWrites);
        currentTableIOStatistics.addPhysicalReadsDirect(physicalReadsDirect);
        currentTableIOStatistics.addPhysicalWritesDirect(physicalWritesDirect);
        currentTableIOStatistics.addITLWaits(itlWaits);
      }
    }
    // HashMap values give the aggregates in no defined order.
    tableIOStatistics.addAll(tableToIOStatistics.values());
    tableAndTablespaceIOStatistics.addAll(tableAndTablespaceToIOStatistics.values());
    updateIOPercents(objectIOStatistics, totalLogicalReads, totalPhysicalReads, totalPhysicalWrites, totalPhysicalReadsDirect, totalPhysicalWritesDirect, totalItlWaits);
    updateIOPercents(tableAndTablespaceIOStatistics, totalLogicalReads, totalPhysicalReads, totalPhysicalWrites, totalPhysicalReadsDirect, totalPhysicalWritesDirect, totalItlWaits);
    updateIOPercents(tableIOStatistics, totalLogicalReads, totalPhysicalReads, totalPhysicalWrites, totalPhysicalReadsDirect, totalPhysicalWritesDirect, totalItlWaits);
  }

  /**
   * Sets six percentages on each entry; a zero total gives 0 instead of dividing.
   */
  private static void updateIOPercents(List<? extends IOStatistics> iostatistics, BigDecimal totalLogicalReads, BigDecimal totalPhysicalReads,
    BigDecimal totalPhysicalWrites, BigDecimal totalPhysicalReadsDirect, BigDecimal totalPhysicalWritesDirect, BigDecimal totalItlWaits) {
    for( IOStatistics row : iostatistics ) {
      BigDecimal logicalReads = row.getLogicalReads();
      BigDecimal physicalReads = row.getPhysicalReads();
      BigDecimal physicalWrites = row.getPhysicalWrites();
      BigDecimal physicalReadsDirect = row.getPhysicalReadsDirect();
      BigDecimal physicalWritesDirect = row.getPhysicalWritesDirect();
      BigDecimal itlWaitsDirect = row.getItlWaits();
      
      // divide(total, 2, 4) keeps two decimals with rounding mode 4, BigDecimal's ROUND_HALF_UP: 1
      // of 3 reads gives 100 / 3 = 33.33, and 2 of 3 gives 66.67.
      row.setPercentageLogicalReads( totalLogicalReads.equals( BigDecimal.ZERO ) ? BigDecimal.ZERO : logicalReads.multiply(DECIMAL_100).divide(totalLogicalReads, 2,4 ) );
      row.setPercentagePhysicalReads( totalPhysicalReads.equals( BigDecimal.ZERO ) ? BigDecimal.ZERO : physicalReads.multiply(DECIMAL_100).divide(totalPhysicalReads, 2,4 ) );
      row.setPercentagePhysicalWrites( totalPhysicalWrites.equals( BigDecimal.ZERO ) ? BigDecimal.ZERO : physicalWrites.multiply(DECIMAL_100).divide(totalPhysicalWrites, 2,4 ) );
      row.setPercentagePhysicalReadsDirect( totalPhysicalReadsDirect.equals( BigDecimal.ZERO ) ? BigDecimal.ZERO : physicalReadsDirect.multiply(DECIMAL_100).divide(totalPhysicalReadsDirect, 2,4 ) );
      row.setPercentagePhysicalWritesDirect( totalPhysicalWritesDirect.equals( BigDecimal.ZERO ) ? BigDecimal.ZERO : physicalWritesDirect.multiply(DECIMAL_100).divide(totalPhysicalWritesDirect, 2,4 ) );
      row.setPercentageITLWaits( totalItlWaits.equals( BigDecimal.ZERO ) ? BigDecimal.ZERO : itlWaitsDirect.multiply(DECIMAL_100).divide(totalItlWaits, 2,4 ) );
    }
  }
  
  private static String getIOStatisticsFromGV$Query(AWRContext context, Collection<String> accessedTableNames) {
    // Reads segment statistics from gv$segment_statistics, whose values are not limited to the
    // snapshot interval. The inner query turns one row per statistic into one column per statistic
    // with SUM(CASE ...), and segments where all six are zero are dropped; table names and block
    // counts are derived as in the AWR query, with the schema name concatenated into each owner
    // filter.
    String awrQuery = new StringBuilder()
    .append( "WITH sys_segs AS (\n" )
    .append( "SELECT segment_name, partition_name, blocks FROM dba_segments \n" )
    .append( "            WHERE owner = '" ).append( getDatabase().getSchemaName() ).append( "') " )
    .append( "SELECT inst_id, object_name, tablespace_name, " )
    .append( "CASE WHEN object_type = 'TABLE' THEN n.object_name " )
    .append( "WHEN object_type = 'TABLE PARTITION' THEN n.object_name " )
    .append( "WHEN object_type = 'INDEX' THEN (SELECT table_name FROM dba_indexes WHERE index_name = n.object_name AND owner = '" ).append( getDatabase().getSchemaName() ).append( "') " )
    .append( "WHEN object_type = 'INDEX PARTITION' THEN (SELECT table_name FROM dba_indexes WHERE index_name = n.object_name AND owner = '" ).append( getDatabase().getSchemaName() ).append( "') " )
    .append( "WHEN object_type = 'LOB' THEN (SELECT table_name FROM dba_lobs WHERE segment_name = n.object_name AND owner = '" ).append( getDatabase().getSchemaName() ).append( "') " )
    .append( "ELSE 'N/A' END AS Table_name, ")
    .append( "object_type, logical_reads, physical_reads, physical_writes, physical_reads_direct, physical_writes_direct, itl_waits, " )
    .append( "CASE WHEN n.object_type IN ('TABLE PARTITION', 'INDEX PARTITION') " )
    .append( "THEN (SELECT blocks FROM sys_segs WHERE  sys_segs.segment_name = n.object_name AND sys_segs.partition_name = subobject_name) " )
    .append( "WHEN object_type IN ('TABLE', 'INDEX', 'LOB') " )
    .append( "THEN (SELECT blocks FROM sys_segs WHERE sys_segs.segment_name = n.object_name) " )
    .append( "ELSE 1 END AS actualblockcnt " )
    .append( "FROM (SELECT inst_id, object_name, tablespace_name, object_type, subobject_name, " )
    .append( "SUM(CASE WHEN statistic_name = 'logical reads' THEN value ELSE 0 END) logical_reads, " )
    .append( "SUM(CASE WHEN statistic_name = 'physical reads' THEN value ELSE 0 END) physical_reads, " )
    .append( "SUM(CASE WHEN statistic_name = 'physical writes' THEN value ELSE 0 END) physical_writes, " )
    .append( "SUM(CASE WHEN statistic_name = 'physical reads direct' THEN value ELSE 0 END) physical_reads_direct, " )
    .append( "SUM(CASE WHEN statistic_name = 'physical writes direct' THEN value ELSE 0 END) physical_writes_direct, " )
    .append( "SUM(CASE WHEN statistic_name = 'ITL waits' THEN value ELSE 0 END) itl_waits " )
    .append( "FROM gv$segment_statistics " )
    .append( "WHERE owner = '" ).append( getDatabase().getSchemaName() ).append( "' " )
    .append( "GROUP BY inst_id, object_name, tablespace_name, object_type, subobject_name " )
    .append( ") n " )
    .append( "WHERE logical_reads > 0 OR physical_reads > 0 OR physical_writes > 0 OR physical_reads_direct > 0 OR physical_writes_direct > 0 OR itl_waits > 0")
    .toString();
    
    accessedTableNames.add( "dba_indexes" );
    accessedTableNames.add( "dba_lobs" );
    accessedTableNames.add( "dba_segments" );
    accessedTableNames.add( "gv$segment_statistics" );
    return awrQuery;
  }
  

  /**
   * Loads batch process history between the begin snapshot's interval start and the end snapshot's
   * time through the data model, and hands the same list to each instance.
   */
  static void getConcurrentBatchProcessInfo(AWRContext context, OracleCluster oracleCluster) {
    Query<ProcessHistory> query = getDatabase().getDataModel().getConcurrentBatchProcessesQuery(
      context.getBeginSnap().getBeginIntervalTime(), 
      context.getEndSnap().getSnapTime() );

    List<ProcessHistory> processHistory = query.getRawQuery().getProcessor().getResultsAsList();
    for( OracleInstance oracleInstance : oracleCluster.getAllOracleInstances() ) {
      oracleInstance.setConcurrentProcessHistory(processHistory);
    }
  }


  /**
   * Builds one OverallMessagingAnalysis shared by all instances and fills it from three reads:
   * messages created in the interval, messages sent in it, and messages both created and sent in
   * it. Each read unions the message table, counted as in flight, with the message-history table,
   * counted as completed, and groups by destination.
   */
  static void getConcurrentMessagingInfo(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    IEntityType messageIET = MessageBase.TYPE.get();
    DBTable messageTable = getDatabase().getDataModel().getDBTable(messageIET);
    String messageTableName = messageTable.getName();
    
    IEntityType messageHistoryEIT = MessageHistoryBase.TYPE.get();
    DBTable messageHistoryTable = getDatabase().getDataModel().getDBTable(messageHistoryEIT);
    String messageHistoryTableName = messageHistoryTable.getName();

    
    Map<Integer, String> destinationNamesById = new TreeMap<Integer, String>();
    // Attached to the instances before any read; the reads then fill this same object and the
    // shared destination-name map.
    OverallMessagingAnalysis messagingAnalysis = new OverallMessagingAnalysis();
    messagingAnalysis.setDestinationNamesById(destinationNamesById);
    for (OracleInstance oracleInstance : oracleCluster.getAllOracleInstances()) {
      oracleInstance.setConcurrentMessagingAnalysis(messagingAnalysis);
    }
    StringBuilder sb = new StringBuilder();
    sb.append( "SELECT destinationid, COUNT(*), MIN(creationtime), MAX(creationtime), MIN(sendtime), MAX(sendtime), MIN(datediff_in_secs), MAX(datediff_in_secs), AVG(datediff_in_secs), ");
    sb.append( "MIN(payload_length), MAX(payload_length), AVG(payload_length), SUM(awaiting_send), SUM(in_flight), SUM(completed) ");
    sb.append( "FROM " );
    // DATE minus DATE gives days, so × 24 × 3600 gives seconds; a message sent 90 seconds after
    // creation gives 90. A null sendtime gives a null difference, which MIN, MAX and AVG skip.
    sb.append( "(SELECT destinationid, creationtime, sendtime, (CAST(sendtime AS DATE) - CAST(creationtime AS DATE)) * 24 * 3600 AS datediff_in_secs, " );
    // In this read a message-table row counts as awaiting send when it has no send time or was
    // sent after the end snapshot's time; history rows always count 0.
    sb.append( "LENGTH(payload) AS payload_length, (CASE WHEN sendtime IS NULL OR sendtime > ? THEN 1 ELSE 0 END) as awaiting_send, 1 AS in_flight, 0 AS completed ") ;
    sb.append( "FROM " ).append( messageTableName ).append( " WHERE creationtime BETWEEN ? AND ? ");
    sb.append( "UNION ALL " );
    sb.append( "SELECT destinationid, creationtime, sendtime, (CAST(sendtime AS DATE) - CAST(creationtime AS DATE)) * 24 * 3600 AS datediff_in_secs, " );
    sb.append( "LENGTH(payload) AS payload_length, 0 AS awaiting_send, 0 AS in_flight, 1 AS completed ") ;
    sb.append( "FROM " ).append( messageHistoryTableName ).append( " WHERE creationtime BETWEEN ? AND ?)c GROUP BY destinationid");
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    // Bind order matches the placeholders: the end time for the awaiting-send test first, then
    // begin and end for each branch's creationtime BETWEEN.
    pairs.add( new ADTValuePair( getTimestampDataType(), context.getEndSnap().getSnapTime() ) );
    
    pairs.add( new ADTValuePair( getTimestampDataType(), context.getBeginSnap().getSnapTime() ) );
    pairs.add( new ADTValuePair( getTimestampDataType(), context.getEndSnap().getSnapTime() ) );
    
    pairs.add( new ADTValuePair( getTimestampDataType(), context.getBeginSnap().getSnapTime() ) );
    pairs.add( new ADTValuePair( getTimestampDataType(), context.getEndSnap().getSnapTime() ) );

    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler( sb.toString(), pairs, 100 );
    JdbcType[] classes = new JdbcType[] { JdbcType.INTEGER,
      JdbcType.DECIMAL,
      JdbcType.TIMESTAMP,
      JdbcType.TIMESTAMP,
      JdbcType.TIMESTAMP,
      JdbcType.TIMESTAMP,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL };

    List<Object[]> results = context.read( classes, pssh, "Messages generated in interval, by destinationid", Arrays.asList( new String[] {messageTableName, messageHistoryTableName} ) );    
    List<BasicMessagingAnalysis> generatedMessagingAnalyses = getBasicMessagingAnalysisObjects(results, destinationNamesById);
    messagingAnalysis.setGeneratedMessagingAnalyses(generatedMessagingAnalyses);
    
    sb = new StringBuilder();
    sb.append( "SELECT destinationid, COUNT(*), MIN(creationtime), MAX(creationtime), MIN(sendtime), MAX(sendtime), MIN(datediff_in_secs), MAX(datediff_in_secs), AVG(datediff_in_secs), ");
    sb.append( "MIN(payload_length), MAX(payload_length), AVG(payload_length), SUM(awaiting_send), SUM(in_flight), SUM(completed) ");
    sb.append( "FROM " );
    sb.append( "(SELECT destinationid, creationtime, sendtime, (CAST(sendtime AS DATE) - CAST(creationtime AS DATE)) * 24 * 3600 AS datediff_in_secs, " );
    sb.append( "LENGTH(payload) AS payload_length, 0 AS awaiting_send, 1 AS in_flight, 0 AS completed ") ;
    // Selecting by sendtime means every row here has been sent, so awaiting_send is 0 in both
    // branches.
    sb.append( "FROM " ).append( messageTableName ).append( " WHERE sendtime BETWEEN ? AND ? ");
    sb.append( "UNION ALL " );
    sb.append( "SELECT destinationid, creationtime, sendtime, (CAST(sendtime AS DATE) - CAST(creationtime AS DATE)) * 24 * 3600 AS datediff_in_secs, " );
    sb.append( "LENGTH(payload) AS payload_length, 0 AS awaiting_send, 0 AS in_flight, 1 AS completed ") ;
    sb.append( "FROM " ).append( messageHistoryTableName ).append( " WHERE sendtime BETWEEN ? AND ?)c GROUP BY destinationid");
    pairs = new ArrayList<ADTValuePair>();
    pairs.add( new ADTValuePair( getTimestampDataType(), context.getBeginSnap().getSnapTime() ) );
    pairs.add( new ADTValuePair( getTimestampDataType(), context.getEndSnap().getSnapTime() ) );
    pairs.add( new ADTValuePair( getTimestampDataType(), context.getBeginSnap().getSnapTime() ) );
    pairs.add( new ADTValuePair( getTimestampDataType(), context.getEndSnap().getSnapTime() ) );
    pssh = new PreparedSelectByADTValuePairListHandler( sb.toString(), pairs, 100 );
    classes = new JdbcType[] { JdbcType.INTEGER,
      JdbcType.DECIMAL,
      JdbcType.TIMESTAMP,
      JdbcType.TIMESTAMP,
      JdbcType.TIMESTAMP,
      JdbcType.TIMESTAMP,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL };
    
    results = context.read( classes, pssh, "Messages sent in interval, by destinationid", Arrays.asList( new String[] {messageTableName, messageHistoryTableName} ) );
    List<BasicMessagingAnalysis> sentMessagingAnalyses = getBasicMessagingAnalysisObjects(results, destinationNamesById);
    messagingAnalysis.setSentMessagingAnalyses(sentMessagingAnalyses);
    
    sb = new StringBuilder();
    sb.append( "SELECT destinationid, COUNT(*), MIN(creationtime), MAX(creationtime), MIN(sendtime), MAX(sendtime), MIN(datediff_in_secs), MAX(datediff_in_secs), AVG(datediff_in_secs), ");
    sb.append( "MIN(payload_length), MAX(payload_length), AVG(payload_length), SUM(awaiting_send), SUM(in_flight), SUM(completed) ");
    sb.append( "FROM " );
    sb.append( "(SELECT destinationid, creationtime, sendtime, (CAST(sendtime AS DATE) - CAST(creationtime AS DATE)) * 24 * 3600 AS datediff_in_secs, " );
    sb.append( "LENGTH(payload) AS payload_length, 0 AS awaiting_send, 1 AS in_flight, 0 AS completed ") ;
    // Both creationtime and sendtime must fall in the interval, hence eight binds, begin and end
    // in pairs.
    sb.append( "FROM " ).append( messageTableName ).append( " WHERE creationtime BETWEEN ? AND ? AND sendtime BETWEEN ? AND ? ");
    sb.append( "UNION ALL " );
    sb.append( "SELECT destinationid, creationtime, sendtime, (CAST(sendtime AS DATE) - CAST(creationtime AS DATE)) * 24 * 3600 AS datediff_in_secs, " );
    sb.append( "LENGTH(payload) AS payload_length, 0 AS awaiting_send, 0 AS in_flight, 1 AS completed ") ;
    sb.append( "FROM " ).append( messageHistoryTableName ).append( " WHERE creationtime BETWEEN ? AND ? AND sendtime BETWEEN ? AND ?)c GROUP BY destinationid");
    pairs = new ArrayList<ADTValuePair>();
    pairs.add( new ADTValuePair( getTimestampDataType(), context.getBeginSnap().getSnapTime() ) );
    pairs.add( new ADTValuePair( getTimestampDataType(), context.getEndSnap().getSnapTime() ) );
    pairs.add( new ADTValuePair( getTimestampDataType(), context.getBeginSnap().getSnapTime() ) );
    pairs.add( new ADTValuePair( getTimestampDataType(), context.getEndSnap().getSnapTime() ) );
    pairs.add( new ADTValuePair( getTimestampDataType(), context.getBeginSnap().getSnapTime() ) );
    pairs.add( new ADTValuePair( getTimestampDataType(), context.getEndSnap().getSnapTime() ) );
    pairs.add( new ADTValuePair( getTimestampDataType(), context.getBeginSnap().getSnapTime() ) );
    pairs.add( new ADTValuePair( getTimestampDataType(), context.getEndSnap().getSnapTime() ) );
    pssh = new PreparedSelectByADTValuePairListHandler( sb.toString(), pairs, 100 );
    classes = new JdbcType[] { JdbcType.INTEGER,
      JdbcType.DECIMAL,
      JdbcType.TIMESTAMP,
      JdbcType.TIMESTAMP,
      JdbcType.TIMESTAMP,
      JdbcType.TIMESTAMP,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL,
      JdbcType.DECIMAL };
    
    results = context.read( classes, pssh, "Messages generated and sent in interval, by destinationid", Arrays.asList( new String[] {messageTableName, messageHistoryTableName} ) );
    List<BasicMessagingAnalysis> generatedAndSentMessagingAnalyses = getBasicMessagingAnalysisObjects(results, destinationNamesById);
    messagingAnalysis.setGeneratedAndSentMessagingAnalyses(generatedAndSentMessagingAnalyses);
  }
  
  /**
   * Converts grouped rows into BasicMessagingAnalysis objects in row order, resolving destination
   * names through the cache shared by the three reads.
   */
  private static List<BasicMessagingAnalysis> getBasicMessagingAnalysisObjects(List<Object[]> results, Map<Integer, String> destinationNamesById) {
    List<BasicMessagingAnalysis> messagingAnalyses = new ArrayList<BasicMessagingAnalysis>();
    for(Object[] row : results) {
      Integer destinationId = (Integer) row[0];
      String destinationName = destinationNamesById.get(destinationId);
      // Names missing from the cache are requested from the QPlexor dependency; only non-null
      // answers are cached, so an unknown id is requested again on each later row.
      if( destinationName == null ) {
        destinationName = PLDependencies.getQPlexor().getDestinationName(destinationId);
        if( destinationName != null ) {
          destinationNamesById.put( destinationId, destinationName );
        }
      }
      BigDecimal count = (BigDecimal) row[1];
      Date minCreationTime = (Date) row[2];
      Date maxCreationTime = (Date) row[3];
      Date minSendTime = (Date) row[4];
      Date maxSendTime = (Date) row[5];
      BigDecimal minDateDiffInSeconds = (BigDecimal) row[6];
      BigDecimal maxDateDiffInSeconds = (BigDecimal) row[7];
      BigDecimal avgDateDiffInSeconds = (BigDecimal) row[8];
      BigDecimal minPayloadLength = (BigDecimal) row[9];
      BigDecimal maxPayloadLength = (BigDecimal) row[10];
      BigDecimal avgPayloadLength = (BigDecimal) row[11];
      BigDecimal numAwaitingSend = (BigDecimal) row[12];
      BigDecimal numInFlight = (BigDecimal) row[13];
      BigDecimal numComplete = (BigDecimal) row[14];
      
      BasicMessagingAnalysis messagingAnalysis = new BasicMessagingAnalysis(destinationId,
        destinationName,
        count,
        minCreationTime,
        maxCreationTime,
        minSendTime,
        maxSendTime,
        getRoundedValue(minDateDiffInSeconds, 3),
        getRoundedValue(maxDateDiffInSeconds, 3),
        getRoundedValue(avgDateDiffInSeconds, 3),
        minPayloadLength,
        maxPayloadLength,
        avgPayloadLength,
        numAwaitingSend,
        numInFlight,
        numComplete);
      messagingAnalyses.add(messagingAnalysis);
    }
    return messagingAnalyses;
  }
  
  /**
   * Rounds to three decimals, half up, and passes null through: 1.23456 becomes 1.235.
   */
  private static BigDecimal getRoundedValue(BigDecimal value, int scale) {
    return value != null ? value.setScale(3, BigDecimal.ROUND_HALF_UP) : null;
  }
  
  /**
   * Every schema-name, data-model and table lookup in this class goes through this accessor.
   */
  private static Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }
  
  /**
   * Key for the table-plus-tablespace map in getIOStatistics. Both fields must be non-null because
   * hashCode and equals dereference them; the caller substitutes "<UNKNOWN>" only for a null table
   * name.
   */
  private static class TableAndTablespaceKey {
    private String _tableName;
    private String _tablespaceName;
    
    public TableAndTablespaceKey(String tableName, String tablespaceName) {
      _tableName = tableName;
      _tablespaceName = tablespaceName;
    }
    
    public String getTableName() {
      return _tableName;
    }

    public String getTablespaceName() {
      return _tablespaceName;
    }
    
    public int hashCode() {
      // Swapped values such as ("A", "B") and ("B", "A") share a hash code; equals still tells
      // them apart by comparing each field separately.
      return _tableName.hashCode() + _tablespaceName.hashCode();
    }

    public boolean equals(Object obj) {
      // Only compared with other keys by the map; the type check runs only when assertions are
      // enabled.
      assert obj instanceof TableAndTablespaceKey;
      TableAndTablespaceKey other = (TableAndTablespaceKey)obj;
      return this._tableName.equals(other.getTableName()) && this._tablespaceName.equals(other.getTablespaceName());
    }
  }
}
