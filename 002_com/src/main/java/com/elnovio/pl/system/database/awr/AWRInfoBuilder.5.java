package com.elnovio.pl.system.database.awr;

import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHWaitEvent;
import com.elnovio.pl.system.database.oracleinstrumentation.AWROutline;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryResourceUsage;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleAction;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OraclePersistedTable;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.SQLIDActionASHIOWaitEvent;
import com.elnovio.pl.system.database.query.ADTValuePair;
import gw.datatype.JdbcType;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class AWRInfoBuilder {
  /**
   * Resolved once when the class is initialized and used for every module filter and description
   * afterwards.
   */
  private static String _moduleName = getDatabase().getDBSupport().getModuleName();

  public static final BigDecimal DECIMAL_1000 = new BigDecimal(1000);
  /**
   * Collect wait events from ASH for user i/o and enqueues by SQL ID, action, event and object,
   * and attach them to queries, actions and tables
   */
  static void getEstimatedDBTimeBySQLIDActionWaitEventAndObjectForIO(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
      StringBuilder sb = new StringBuilder();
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
        // The module placeholder, when present, comes before the two snapshot placeholders here,
        // so the bind list below must add the module first. The resource-usage query puts it last
        // instead.
        sb.append( "SNAP_ID > ? AND SNAP_ID <= ? AND (wait_class = 'User I/O' OR EVENT LIKE 'enq:%') " )
        .append("GROUP BY instance_number, sql_id, ")
        .append("(CASE WHEN INSTR(action,'-') > 0 THEN SUBSTR(action, 1, INSTR(action,'-')-1) ELSE action END), ")
        .append("event, session_state, o.object_name, o.object_type, (CASE WHEN wait_class = 'User I/O' THEN p3 ELSE 0 END)");
      List<ADTValuePair> pairs = new ArrayList<>();
      // Bind values must follow the placeholder order of the SQL above: module (only when
      // restricted), then begin snapshot, then end snapshot.
      if(context.isRestrictOnModule()){
        pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
      }
      pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getBeginSnapID()));
      pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getEndSnapID()));

      PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sb.toString(), pairs, 100);

      String desc = "Drill down on user i/o and enqueues.  Get DB time for user i/o and enqueue wait events from ASH, aggregated by (sql_id, action, event, session_state, object_name, p3)" + (context.isRestrictOnModule() ? ", for module '" + _moduleName + "'" : "") + " for the interval";

      // The twelve JdbcTypes must match the SELECT column order: instance, sql_id, action, event,
      // state, object name, object type, p3, count, min, max, avg.
      List<Object[]> ashResults = context.read(new JdbcType[] {JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL}, pssh, desc, Arrays.asList(new String[] {"dba_hist_active_sess_history", "user_objects"}));
      for (Object[] row : ashResults) {
        Integer instanceID = (Integer) row[0];
        OracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID);

        String actionName = (String) row[2];
        OracleAction action = (actionName != null) ? oracleInstance.getActionForOurModule(actionName) : null;

        String sqlid = (String) row[1];
        OracleQuery oracleQuery = (sqlid != null) ? oracleInstance.addQuery(sqlid, null, oracleInstance.getOurModule(), action) : null;

        String eventName = (String) row[3];
        String sessionState = (String) row[4];
        ASHWaitEvent event = oracleInstance.getASHWaitEventAndMarkAsFound(eventName);
        String objectName = (String) row[5];
        String objectType = (String) row[6];
        BigDecimal numBlocks = (BigDecimal) row[7];

        String tableName = null;
        OraclePersistedTable oraclePersistedTable = null;
        if (objectType != null) {
          // Only tables, materialized views and indexes resolve to a table name. An index missing
          // from the index-to-table map, a LOB or any other type leaves tableName null.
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
        if (tableName != null) {
          oraclePersistedTable = oracleInstance.returnExistingOracleTable(tableName);
          // A name that is not a known table is tried as a materialized view.
          if (oraclePersistedTable == null) {
            oraclePersistedTable = oracleInstance.returnExistingOracleMViewImpl(tableName);
          }
        }

        // DB time is the ASH sample count scaled by the context ratio, e.g. 12 samples with a
        // ratio of 10 give 120.
        BigDecimal dbTime = (BigDecimal) row[8];
        dbTime = dbTime.multiply(context.getAshDiskFilterRatio());
        BigDecimal minTimeWaited = (BigDecimal) row[9];
        // Divides time_waited by 1000 to three decimals, rounding half up, e.g. 2500 becomes 2.500
        // and 1234567 becomes 1234.567.
        minTimeWaited = minTimeWaited.divide(DECIMAL_1000, 3, RoundingMode.HALF_UP);
        BigDecimal maxTimeWaited = (BigDecimal) row[10];
        maxTimeWaited = maxTimeWaited.divide(DECIMAL_1000, 3, RoundingMode.HALF_UP);
        BigDecimal avgTimeWaited = (BigDecimal) row[11];
        avgTimeWaited = avgTimeWaited.divide(DECIMAL_1000, 3, RoundingMode.HALF_UP);

        // One event object is shared by the query, the action and the table. Each of them receives
        // it only when non-null.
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
  
  public static void setDBTimeForAllQueries(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    for (OracleInstance instance : oracleCluster.getAllOracleInstances()) {
      for (OracleQuery query : instance.getQueries()) {
        // Replaces any earlier DB time with the wait-event count times the ratio, e.g. 7 events
        // with a ratio of 10 give 70. Wait events must already be attached for this to be
        // non-zero.
        query.setDBTime(new BigDecimal(query.getNumWaitEvents()).multiply(context.getAshDiskFilterRatio()));
      }
    }
  }

  /**
   * For each SQL in the range, get consumption by plan
   */
  static void getResourceUsageByParsingAction(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
    String awrQuery;
    // These indexes must match the column order of the SELECT below (25 columns, plan_hash_value
    // last) and the JdbcType array passed to read.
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
    // Here the module placeholder follows the snapshot bounds, so its bind value is appended after
    // them below.
    if(context.isRestrictOnModule()) {
      awrQuery = awrQuery + " AND S.module = ?";
    }
    // Rows with a null sql_id are excluded here, and grouping by plan_hash_value gives one row per
    // instance, sql_id, profile and plan.
    awrQuery = awrQuery + " AND s.sql_id IS NOT NULL " +
            "GROUP BY s.instance_number, sql_id, sql_profile, plan_hash_value";

    List<ADTValuePair> pairs = new ArrayList<>();
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getBeginSnapID()));
    pairs.add(new ADTValuePair(getIntegerDataType(), oracleCluster.getEndSnapID()));

    if(context.isRestrictOnModule()){
      pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
    }

    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(awrQuery, pairs, 100);

    String desc = "Get resource usage from AWR for every query" + (context.isRestrictOnModule() ? " from module '" + _moduleName + "'" : "") + " in interval";
    List<Object[]> awrResults = context.read(new JdbcType[] {JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL,
                    JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL,
                    JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL,
                    JdbcType.DECIMAL, JdbcType.DECIMAL },
            pssh, desc, Arrays.asList(new String[] {"DBA_HIST_SQLSTAT"}));

      for (Object[] row : awrResults) {
        Integer instanceID = (Integer) row[INSTANCE_NUMBER_INDEX];
        OracleInstance oracleInstance = oracleCluster.getOracleInstance(instanceID);
        String sqlid = (String) row[SQLID_INDEX];

        // getQuery only looks up queries already registered on the instance. Rows for sql_ids not
        // known there are read but their usage is never attached.
        OracleQuery oracleQuery = (sqlid != null) ? oracleInstance.getQuery(sqlid) : null;
        String sqlProfile = (String) row[SQL_PROFILE];
        List<AWROutline> outlines;

        if (oracleQuery != null) {
          outlines = oracleQuery.getAWROutlines();
        } else {
          outlines = Collections.emptyList();
        }
        // Only the first AWR outline of the query is attached, and none when the query has no
        // outlines or is unknown.
        AWROutline awrOutline = outlines.size() > 0 ? outlines.get(0) : null;

        BigDecimal cpuTime = (BigDecimal) row[NUM_CPU_TIME];
        // Divides by 1000 to three decimals, rounding half-even, e.g. 1234567 becomes 1234.567.
        // The same conversion is applied to each time column below.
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
        // Version count is averaged across snapshots, not summed like the delta columns.
        BigDecimal versionCount = (BigDecimal) row[NUM_VERSION_COUNT];
        BigDecimal numOptimizedPhysicalReads = (BigDecimal) row[NUM_OPTIMIZED_PHYSICAL_READS];
        BigDecimal numCellUncompressedBytes = (BigDecimal) row[NUM_CELL_UNCOMPRESSED_BYTES];
        BigDecimal numIOOffloadReturnBytes = (BigDecimal) row[NUM_IO_OFFLOAD_RETURN_BYTES];
        BigDecimal numIOInterconnectBytes = (BigDecimal) row[NUM_IO_INTERCONNECT_BYTES];
        BigDecimal planHashValue = (BigDecimal) row[PLAN_HASH_VALUE_INDEX];

        AWRQueryResourceUsage awrqru = new AWRQueryResourceUsage(sqlProfile, awrOutline, numExecutions, numLoadsDelta, numLoadsTotal, numDiskReads, numBufferGets,
                numDirectWrites, cpuTimeInMilliSeconds, elapsedTimeInMilliSeconds, userIOInMilliseconds,
                concurrencyTimeInMilliseconds, applicationTimeInMilliseconds, clusterTimeInMilliseconds,
                javaTimeInMilliseconds, plsqlTimeInMilliseconds, numRowsProcessed, numInvalidations, versionCount,
                numOptimizedPhysicalReads, numCellUncompressedBytes, numIOOffloadReturnBytes, numIOInterconnectBytes);

      if (oracleQuery != null) {
        // Usage is stored per plan hash value.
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
    String awrQuery;
    // Segment block counts come from this CTE. When restricted to the module, it holds only the
    // schema's segments, and the same owner filter is applied to the outer query below.
    awrQuery = "WITH sys_segs AS (\n" +
              "SELECT owner, segment_name, partition_name, blocks, segment_type FROM dba_segments \n";
    if(context.isRestrictOnModule()){
      awrQuery = awrQuery + " WHERE owner = '" + getDatabase().getSchemaName() + "'";
    }
    awrQuery = awrQuery + ") ";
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
    if(context.isRestrictOnModule()) {
      awrQuery = awrQuery + " AND n.owner = '" + getDatabase().getSchemaName() + "'";
    }
    // Adds to the caller's collection as a side effect; whether repeated calls add duplicates
    // depends on the collection passed in.
    accessedTableNames.add("dba_indexes");
    accessedTableNames.add("dba_lobs");
    accessedTableNames.add("dba_segments");
    accessedTableNames.add("dba_hist_seg_stat_obj");
    accessedTableNames.add("dba_hist_seg_stat");
    return awrQuery;
  }
}
