/*
 * Reads Oracle AWR history for the snapshot interval held by an AWR context and loads it into an
 * in-memory OracleInstance model. analyzeIndexUsage runs five reads in a fixed order: segment I/O
 * statistics that become hot objects on snapshots, index operations in captured plans that link
 * queries to indexes, ASH sample counts by action, statement and wait event, statement text, and
 * finally full plan row sources. The earlier passes register OracleQuery objects through addQuery,
 * and later passes look them up with getQuery, so the order of the passes matters. Every read
 * filters snapshots with snap_id greater than the begin ID and at most the end ID.
 */
package com.elnovio.pl.system.database.awr;

import com.elnovio.pl.metadata.datatype.PLDataTypes;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHWaitEvent;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRQueryPlan;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRRowSource;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRSnapshot;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleAction;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleHotObject;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OraclePersistedIndex;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleTable;
import com.elnovio.pl.system.database.oracleinstrumentation.OtherXML;
import com.elnovio.pl.system.database.oracleinstrumentation.OtherXMLType;
import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Holds only static methods and no fields; all state lives in the context passed in and in the
 * OracleInstance being filled.
 */
public class AWRAccessPathAnalysisBuilder {

  /**
   * The context supplies the snapshot bounds, the module-restriction flag, the index-to-table name
   * map and the read method; each returned snap_id is looked up in
   * oracleInstance.getSnapshotsByID() and used without a null check, so that map must already
   * cover the interval. The plan pass at the end keeps rows only for statements registered by the
   * earlier passes.
   */
  static void analyzeIndexUsage( AWRContextBase context, OracleInstance oracleInstance ) {
    String awrQuery;
    List<Object[]> results;

    // The inner query r sums per-segment deltas for each snapshot and keeps only groups where one
    // of six counters is positive. The outer CASE maps index and LOB segments to their owning
    // table. Partition segments look up their block count by partition name, and other segment
    // types get 1. The interval is half-open: begin 100 and end 105 select snapshots 101 through
    // 105.
    awrQuery  = "WITH sys_segs  AS (SELECT owner, segment_name, partition_name, blocks, segment_type FROM dba_segments WHERE owner = '" + getDatabase().getSchemaName() + "') "
          + "SELECT r.snap_id, n.object_name, n.tablespace_name, "
          + "CASE "
          + "WHEN n.object_type = 'TABLE' THEN n.object_name "
          + "WHEN n.object_type = 'TABLE PARTITION' THEN n.object_name "
          + "WHEN n.object_type = 'INDEX' THEN (SELECT table_name FROM dba_indexes WHERE index_name = n.object_name AND owner = n.owner) "
          + "WHEN n.object_type = 'INDEX PARTITION' THEN (SELECT table_name FROM dba_indexes WHERE index_name = n.object_name AND owner = n.owner) "
          + "WHEN n.object_type = 'LOB' THEN (SELECT table_name FROM dba_lobs WHERE segment_name = n.object_name AND owner = n.owner) "
          + "ELSE 'N/A' "
          + "END "
          + "AS Table_name, "
          + "n.object_type, "
          + "r.logical_reads, r.physical_reads, r.physical_writes, r.physical_reads_direct, "
          + "r.physical_writes_direct, r.itl_waits, "
          + "CASE " // Need to know the size of the table, index, or partition to be able to determine whether the optimizer should use an index or not
          + "WHEN n.object_type IN ('TABLE PARTITION', 'INDEX PARTITION') "
          + "THEN (SELECT blocks FROM sys_segs WHERE sys_segs.segment_name = n.object_name AND sys_segs.partition_name = subobject_name AND sys_segs.owner = n.owner AND sys_segs.segment_type = n.object_type) "
          + "WHEN object_type IN ('TABLE', 'INDEX', 'LOB') THEN (SELECT blocks FROM sys_segs WHERE sys_segs.segment_name = n.object_name AND sys_segs.owner = n.owner AND sys_segs.segment_type = n.object_type)  "
          + "ELSE  1  "
          + "END "
          + " AS  actualblockcnt, "
          + "r.buffer_busy_waits, r.chain_row_excess, r.db_block_changes, r.gc_buffer_busy, "
          + "r.gc_cr_blocks_received, gc_cr_blocks_served, r.gc_cu_blocks_received, r.gc_cu_blocks_served, "
          + "r.optimized_physical_reads, n.subobject_name "

          + "FROM dba_hist_seg_stat_obj n, "
          + "(SELECT e.snap_id, e.obj#, e.dataobj#, e.dbid, "
          + "SUM(e.logical_reads_delta) logical_reads, "
          + "SUM(e.physical_reads_delta) physical_reads, "
          + "SUM(e.physical_writes_delta) physical_writes, "
          + "SUM(e.physical_reads_direct_delta) physical_reads_direct, "
          + "SUM(e.physical_writes_direct_delta) physical_writes_direct, "
          + "SUM(e.itl_waits_delta) itl_waits, "
          + "SUM(e.buffer_busy_waits_delta) buffer_busy_waits, "
          + "SUM(e.chain_row_excess_delta) chain_row_excess, "
          + "SUM(e.db_block_changes_delta) db_block_changes, "
          + "SUM(e.gc_buffer_busy_delta) gc_buffer_busy, "
          + "SUM(e.gc_cr_blocks_received_delta) gc_cr_blocks_received, "
          + "SUM(e.gc_cr_blocks_served_delta) gc_cr_blocks_served, "
          + "SUM(e.gc_cu_blocks_received_delta) gc_cu_blocks_received, "
          + "SUM(e.gc_cu_blocks_served_delta) gc_cu_blocks_served, "
          + "SUM(e.optimized_physical_reads_delta) optimized_physical_reads "
          + "FROM dba_hist_seg_stat e "
          + "WHERE e.snap_id  > " + context.getBeginSnapID() + " AND e.snap_id <= " + context.getEndSnapID() + " "
          + "GROUP BY e.snap_id, e.obj#, e.dataobj#, e.dbid "
          + "HAVING SUM(e.logical_reads_delta) > 0 "
          + "OR SUM(e.physical_reads_delta) > 0 "
          + "OR SUM(e.physical_writes_delta) > 0 "
          + "OR SUM(e.physical_reads_direct_delta) > 0 "
          + "OR SUM(e.physical_writes_direct_delta) > 0 "
          + "OR SUM(e.itl_waits_delta) > 0) r "
          + "WHERE n.obj#  = r.obj# "
          + "AND n.dataobj# = r.dataobj# "
          + "AND n.owner = '" + getDatabase().getSchemaName()  + "'";
    // The 22 types follow SELECT order. The block-count column sits between itl_waits and
    // buffer_busy_waits, and subobject_name comes last, matching the reads below.
    results = context.read(
          new GWJdbcType[] {GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.DECIMAL,
          GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL,
          GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL,
          GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.VARCHAR},
          awrQuery,
          "Get i/o statistics by segment from AWR",
          Arrays.asList( new String[] { "dba_segments", "dba_indexes", "dba_lobs", "dba_hist_seg_stat_obj", "dba_hist_seg_stat" } ) );

    // Each row is one segment in one snapshot, with its activity counters for that snapshot.
    for(Object[] row : results)
    {
      // Columns are read strictly in SELECT order, so adding a column means changing the query,
      // the type array and this sequence together.
      int col = 0;
      Integer snapID = (Integer) row[col++];
      AWRSnapshot awrSnapshot = oracleInstance.getSnapshotsByID().get(snapID);

      String objectName = (String) row[col++];
      String tablespaceName = (String) row[col++];
      String tableName  = (String) row[col++];
      // A null result is handled below; segments with no matching table are still recorded as hot
      // objects.
      OracleTable oracleTable = oracleInstance.returnExistingOracleTable(tableName);
      String objectType = (String) row[col++];
      BigDecimal logicalReads = (BigDecimal) row[col++];
      BigDecimal physicalReads = (BigDecimal) row[col++];
      BigDecimal physicalWrites = (BigDecimal) row[col++];
      BigDecimal physicalReadsDirect = (BigDecimal) row[col++];
      BigDecimal physicalWritesDirect = (BigDecimal) row[col++];
      BigDecimal itlWaits = (BigDecimal) row[col++];
      // The block count is read here, between itl_waits and buffer_busy_waits, because that is its
      // position in the SELECT.
      BigDecimal actualBlockCount = (BigDecimal) row[col++];
      BigDecimal bufferBusyWaits = (BigDecimal) row[col++];
      BigDecimal chainRowExcess = (BigDecimal) row[col++];
      BigDecimal dbBlockChanges = (BigDecimal) row[col++];
      BigDecimal gcBufferBusy = (BigDecimal) row[col++];
      BigDecimal gcCRBlocksReceived = (BigDecimal) row[col++];
      BigDecimal gcCRBlocksServed = (BigDecimal) row[col++];
      BigDecimal gcCUBlocksReceived = (BigDecimal) row[col++];
      BigDecimal gcCUBlocksServed = (BigDecimal) row[col++];
      BigDecimal optimizedPhysicalReads = (BigDecimal) row[col++];
      String subobjectName = (String) row[col++];

      OraclePersistedIndex oracleIndex = null;
      // Only segments of type exactly "INDEX" are resolved to an index object; "INDEX PARTITION"
      // rows keep oracleIndex null.
      if (oracleTable != null && objectType.equals("INDEX")) {
        oracleIndex = oracleTable.getIndexByName(objectName);
      }

      // The hot object is attached to its snapshot whether or not its table or index was resolved.
      OracleHotObject hotObject = new OracleHotObject(objectName, subobjectName, tablespaceName, tableName, oracleTable, oracleIndex, objectType, logicalReads, physicalReads, physicalWrites, physicalReadsDirect, physicalWritesDirect, itlWaits, actualBlockCount, bufferBusyWaits, chainRowExcess, dbBlockChanges, gcBufferBusy, gcCRBlocksReceived, gcCRBlocksServed, gcCUBlocksReceived, gcCUBlocksServed, optimizedPhysicalReads);
      awrSnapshot.addHotObject(hotObject);
      // The snapshot ID is recorded on the table, and on the index if present, only when the
      // segment had reads in that snapshot; write-only activity leaves them untouched.
      if (oracleTable != null && hotObject.hasLogicalOrPhysicalReads()) {
        oracleTable.getAwrParticipatingHotObjectSnapIDs().add(snapID);
        if (oracleIndex != null) {
          oracleIndex.getAwrHotObjectSnapIDs().add(snapID);
        }
      }
    }

    // Counts the joined sqlstat and plan rows whose plan operation starts with INDEX, grouped by
    // statement, index name, snapshot, plan hash and action. The statements are limited to the
    // module name given by the database support. Because the join requires s.sql_id = p.sql_id,
    // sql_id is never null in these rows.
    awrQuery = "SELECT s.sql_id, p.object_name, s.snap_id, p.plan_hash_value, s.action, COUNT(*) "
        + "FROM dba_hist_sqlstat S, dba_hist_sql_plan p "
        + "WHERE s.SNAP_ID > " + context.getBeginSnapID() + " AND s.SNAP_ID <= " + context.getEndSnapID() + " "
        + "AND p.operation LIKE 'INDEX%' "
        + "AND s.module = '" + getDatabase().getDBSupport().getModuleName() + "' "
        + "AND s.sql_id = p.sql_id "
        + "AND s.dbid = p.dbid "
        + "AND s.plan_hash_value = p.plan_hash_value "
        + "AND p.object_name IS NOT NULL "
        + "GROUP BY s.sql_id, p.object_name, s.snap_id, p.plan_hash_value, s.action";

    results = context.read(
                  new GWJdbcType[] {GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.DECIMAL,
                                    GWJdbcType.VARCHAR, GWJdbcType.DECIMAL},
                  awrQuery,
                  "Find indexes that were used in query plans captured by AWR",
                  Arrays.asList( new String[] { "dba_hist_sqlstat", "dba_hist_sql_plan" } ) );

    for(Object[] row : results)
    {
      int col = 0;
      String sqlid = (String) row[col++];
      String indexName = (String) row[col++];
      Integer snapID = (Integer) row[col++];
      AWRSnapshot awrSnapshot = oracleInstance.getSnapshotsByID().get(snapID);
      BigDecimal planHashValue = (BigDecimal) row[col++];
      String actionName = (String) row[col++];
      // The action is registered for every row, even when the index later fails to resolve.
      OracleAction action = oracleInstance.addActionForOurModule(actionName);
      BigDecimal count = (BigDecimal) row[col++];

      // With the join above, sqlid is non-null here, so query is non-null where it is used at the
      // bottom of this loop.
      OracleQuery query = sqlid != null ? oracleInstance.addQuery(sqlid, null, oracleInstance.getOurModule(), action) : null;

      // The index is mapped to its table through the context's map; indexes missing from the map
      // or whose table is not in the instance are skipped.
      String tableName = context.getIndexNameToTableNameMap().get(indexName);
      if (tableName != null) {
        OracleTable oracleTable = oracleInstance.returnExistingOracleTable(tableName);
        if (oracleTable != null) {
          // Keeps, per snapshot, the set of plan hashes that touched one of this table's indexes;
          // TreeSet removes repeats when several rows share a plan.
          Set<BigDecimal> participatingPlans = oracleTable.getAWRParticipatingPlans().get(snapID);
          if (participatingPlans == null) {
            participatingPlans = new TreeSet<BigDecimal>();
            oracleTable.getAWRParticipatingPlans().put(snapID, participatingPlans);
          }
          participatingPlans.add(planHashValue);

          OraclePersistedIndex oracleIndex = oracleTable.getIndexByName(indexName);
          if (oracleIndex != null) {
            // The index keeps a per-snapshot map from plan hash to accumulated count, created on
            // first use.
            Map<BigDecimal, BigDecimal> planHashValueCounts = oracleIndex.getAWRPlanHashValuesBySnapID().get(snapID);
            if (planHashValueCounts == null) {
              planHashValueCounts = new HashMap<BigDecimal, BigDecimal>();
              oracleIndex.getAWRPlanHashValuesBySnapID().put(snapID, planHashValueCounts);
            }

            // Several rows can share a snapshot and plan for one index when they differ in sql_id
            // or action. For example, an existing count of 2 for plan 123 and a row count of 3
            // store 5.
            count = planHashValueCounts.containsKey(planHashValue) ? planHashValueCounts.get(planHashValue).add(count) : count;
            planHashValueCounts.put(planHashValue, count);

            // Index and query are linked in both directions, and the query is tied to the snapshot
            // in which it used the index.
            oracleIndex.getAccessingQueries().add(query);
            query.addAccessedIndex(oracleIndex);
            query.addSnapshot(awrSnapshot);
          }
        }
      }
    }

    // Counts ASH samples for the module by snapshot, action, statement and wait event. Groups with
    // a null sql_id or event are kept, so samples without a statement still count toward their
    // action.
    awrQuery = "SELECT snap_id, action, sql_id, event, COUNT(*) "
        + "FROM dba_hist_active_sess_history s "
        + "WHERE s.SNAP_ID > " + context.getBeginSnapID() + " AND s.SNAP_ID <= " + context.getEndSnapID() + " "
        + "AND s.module = '" + getDatabase().getDBSupport().getModuleName() + "' "
        + "GROUP BY snap_id, action, sql_id, event";

    results = context.read(
                  new GWJdbcType[] {GWJdbcType.INTEGER, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.DECIMAL},
                  awrQuery,
                  "Find breakdown of snap_id by (action, sql_id, event)",
                  Arrays.asList( new String[] { "dba_hist_active_session_history" } ) );

    for(Object[] row : results)
    {
      int col = 0;
      Integer snapID = (Integer) row[col++];
      AWRSnapshot awrSnapshot = oracleInstance.getSnapshotsByID().get(snapID);
      String actionName = (String) row[col++];
      // The action is counted for every row. The query and wait event are counted only when their
      // values are present.
      OracleAction action = oracleInstance.addActionForOurModule(actionName);
      String sqlid = (String) row[col++];
      OracleQuery query = sqlid != null ? oracleInstance.addQuery(sqlid, null, oracleInstance.getOurModule(), action) : null;
      String event = (String) row[col++];
      // Looking up the wait event also marks it as found on the instance.
      ASHWaitEvent waitEvent = event != null ? oracleInstance.getASHWaitEventAndMarkAsFound(event) : null;
      BigDecimal count = (BigDecimal) row[col++];

      // The same sample count goes to each tally. For example, a row of snapshot 101, action A,
      // statement X, event E and count 4 adds 4 to X, to E and to A on snapshot 101.
      if (query != null) {
        awrSnapshot.addQueryCount(query, count);
      }
      if (waitEvent != null) {
        awrSnapshot.addWaitEventCount(waitEvent, count);
      }
      awrSnapshot.addActionCount(action, count);
    }


    // UNION takes the distinct statement IDs seen for the module in either ASH or sqlstat during
    // the interval, then joins them to their stored text.
    awrQuery =
          "SELECT u.sql_id, sql_text "
                + "FROM (SELECT sql_id "
                + "FROM dba_hist_active_sess_history "
                + "WHERE sql_id IS NOT NULL "
                + "AND module = '" + getDatabase().getDBSupport().getModuleName() + "' "
                + "AND snap_id > " + context.getBeginSnapID() + " "
                + "AND snap_id <= " + context.getEndSnapID()
                + " UNION "
                + "SELECT sql_id "
                + "FROM dba_hist_sqlstat "
                + "WHERE module = '" + getDatabase().getDBSupport().getModuleName() + "' "
                + "AND snap_id > " + context.getBeginSnapID() + " "
                + "AND snap_id <= " + context.getEndSnapID() + ") u, dba_hist_sqltext t "
                + "WHERE u.sql_id = t.sql_id";

    results = context.read(
                  new GWJdbcType[] {GWJdbcType.VARCHAR, GWJdbcType.VARCHAR},
                  awrQuery,
                  "Get the text for all SQL in interval",
                  Arrays.asList( new String[] { "dba_hist_active_session_history" } ) );

    for(Object[] row : results)
    {
      int col = 0;
      String sqlid = (String) row[col++];
      String text = (String) row[col++];
      // Statements found only in sqlstat without index operations were not registered by the
      // earlier passes, so they are created here with a null action before their text is set.
      OracleQuery query = oracleInstance.getQuery(sqlid);
      if (query == null) {
        query = oracleInstance.addQuery(sqlid, null, oracleInstance.getOurModule(), null);
      }
      query.setQueryText(text);
    }



    // Unlike the earlier reads, this query uses bind placeholders. The module condition is added
    // only when the context restricts on module, so the number of placeholders varies.
    StringBuilder sb = new StringBuilder();
    sb.append("SELECT p.sql_id, p.plan_hash_value, p.id, p.dbid, p.operation, p.options, ")
      .append("       p.object_node, p.object#, p.object_owner, p.object_name, p.object_alias, p.object_type, ")
      .append("       p.optimizer, p.parent_id, p.depth, p.position, p.search_columns, p.cost, p.cardinality, p.bytes, p.other_tag, ")
      .append("       p.partition_start, p.partition_stop, p.partition_id, p.other, p.distribution, p.cpu_cost, p.io_cost, p.temp_space, ")
      .append("       p.access_predicates, p.filter_predicates, p.projection, p.time, p.qblock_name, p.remarks, p.timestamp, p.other_xml ")
      .append("FROM dba_hist_sql_plan p, ");
    sb.append("   (SELECT DISTINCT sql_id, plan_hash_value  FROM dba_hist_sqlstat s ").append("    WHERE ");
    if (context.isRestrictOnModule()) sb.append("module = ? AND ");
    sb.append("snap_id > ? AND snap_id <= ?) s ")
      .append("WHERE s.sql_id = p.sql_id AND s.plan_hash_value = p.plan_hash_value ");
    // This ordering is required: the loop below needs each plan's id 0 row to arrive before its
    // other rows, so that awrQueryPlan refers to the plan those rows belong to.
    sb.append("ORDER BY sql_id, plan_hash_value, id");

    List<String> tablenames = Arrays.asList(new String[]{"dba_hist_sql_plan", "dba_hist_sqlstat"});
    // 37 types, one per selected column in SELECT order; the reads in the loop below follow the
    // same order.
    GWJdbcType[] classes = new GWJdbcType[] {
        GWJdbcType.VARCHAR, GWJdbcType.DECIMAL, GWJdbcType.INTEGER, GWJdbcType.DECIMAL,
        GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.DECIMAL,
        GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.INTEGER,
        GWJdbcType.DECIMAL, GWJdbcType.INTEGER, GWJdbcType.DECIMAL,
        GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.DECIMAL,
        GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.DECIMAL,
        GWJdbcType.DECIMAL, GWJdbcType.DECIMAL, GWJdbcType.VARCHAR,
        GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.DECIMAL,
        GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.TIMESTAMP, GWJdbcType.VARCHAR
    };
    // Values are added in placeholder order: the module name only when restricted, then the begin
    // and end snapshot IDs.
    List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    if (context.isRestrictOnModule()) pairs.add(new ADTValuePair(getShortTextDataType(), getDatabase().getDBSupport().getModuleName()));
    pairs.add(new ADTValuePair(getIntegerDataType(), context.getBeginSnapID()));
    pairs.add(new ADTValuePair(getIntegerDataType(), context.getEndSnapID()));
    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sb.toString(), pairs, 100);
    String queryDesc = "Get all executed query plans from AWR for queries captured during interval";
    results = context.read(classes, pssh, queryDesc, tablenames);

    // Carries the plan being assembled from one row to the next, and is replaced at each id 0 row.
    AWRQueryPlan awrQueryPlan = null;
    for(Object[] row : results)
    {
      int col = 0;
      String sqlid = (String) row[col++];
      OracleQuery oracleQuery = oracleInstance.getQuery(sqlid);
      // Rows of statements not registered by the earlier passes are skipped, whole plans at a time.
      if (oracleQuery == null) continue;
      BigDecimal planHashValue = (BigDecimal) row[col++];
      // Plan line IDs start at 0 for the root line of each plan.
      int rowSourceID = (Integer) row[col++];
      BigDecimal dbid = (BigDecimal) row[col++];
      String operation = (String) row[col++];
      String options = (String) row[col++];
      String objectNode = (String) row[col++];
      BigDecimal objectNumber = (BigDecimal) row[col++];
      String objectOwner = (String) row[col++];
      String objectName = (String) row[col++];
      String objectAlias = (String) row[col++];
      String objectType = (String) row[col++];
      String optimizer = (String) row[col++];
      Integer parentID = (Integer) row[col++];
      int depth = (Integer) row[col++];
      BigDecimal position = (BigDecimal) row[col++];
      int searchColumns = (Integer) row[col++];
      BigDecimal cost = (BigDecimal) row[col++];
      BigDecimal cardinality = (BigDecimal) row[col++];
      BigDecimal bytes = (BigDecimal) row[col++];
      String otherTag = (String) row[col++];

      String partitionStart = (String) row[col++];
      String partitionStop = (String) row[col++];
      BigDecimal partitionID = (BigDecimal) row[col++];
      String other = (String) row[col++];
      String distribution = (String) row[col++];
      BigDecimal cpuCost = (BigDecimal) row[col++];
      BigDecimal ioCost = (BigDecimal) row[col++];
      BigDecimal tempSpace = (BigDecimal) row[col++];
      String accessPredicates = (String) row[col++];
      String filterPredicates = (String) row[col++];
      String projection = (String) row[col++];
      BigDecimal time = (BigDecimal) row[col++];
      String qblockName = (String) row[col++];
      String remarks = (String) row[col++];
      Date timestamp = (Date) row[col++];
      String otherXMLString = (String) row[col++];


      assert oracleQuery != null;

      // The root line starts a new plan: it marks the statement as found in AWR, creates the
      // OtherXML that later lines append to, and registers the plan on the statement for this
      // interval.
      if (rowSourceID == 0) {
        oracleQuery.markFoundInAWR();
        OtherXML otherXML = new OtherXML(OtherXMLType.OTHER_XML_AWR);
        oracleQuery.addOtherXML(otherXML);
        awrQueryPlan = new AWRQueryPlan(planHashValue, dbid, timestamp, otherXML);
        awrQueryPlan.setOracleQuery(oracleQuery);
        oracleQuery.addAWRQueryPlanForInterval(awrQueryPlan);
      }

      // Checks, when assertions are enabled, that this row belongs to the plan opened by the last
      // id 0 row, using timestamp equality.
      assert awrQueryPlan != null && timestamp.equals(awrQueryPlan.getTimestamp());

      // Only lines with a non-null other_xml value add text to the plan's OtherXML.
      if (otherXMLString != null) { awrQueryPlan.getOtherXML().addLine(otherXMLString);}

      // Every plan line, the root included, becomes a row source linked to its plan in both
      // directions.
      AWRRowSource rowSource = new AWRRowSource(rowSourceID, operation, options, objectNode, objectNumber, objectOwner, objectName, objectAlias, objectType, optimizer, parentID, depth, position, searchColumns, cost, cardinality, bytes, otherTag, partitionStart, partitionStop, partitionID, other, distribution, cpuCost, ioCost, tempSpace, accessPredicates, filterPredicates, projection, time, qblockName, remarks);
      awrQueryPlan.addRowSource(rowSource);
      rowSource.setAWRQueryPlan(awrQueryPlan);

    }
  }

  /**
   * Data type for the snapshot ID bind values.
   */
  private static IDataType getIntegerDataType() {
    return PLDataTypes.integer();
  }

  /**
   * Data type for the module name bind value.
   */
  private static IDataType getShortTextDataType() {
    return PLDataTypes.shorttext();
  }

  /**
   * Provides the schema name and the module name used in the queries above.
   */
  private static Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }


}
