package com.elnovio.pl.system.database.awr;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRSnapshot;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleHotObject;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OraclePersistedIndex;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleQuery;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleSysTimeModelStat;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleTable;
import com.elnovio.pl.system.database.oracleinstrumentation.RowSourcePlan;
import com.elnovio.pl.system.database.oracleinstrumentation.RowSourcePlanType;
import com.elnovio.pl.system.database.oracleinstrumentation.VDollarPeekedBindRowSourcePlan;
import com.elnovio.pl.system.database.query.ADTValuePair;
import gw.datatype.JdbcType;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AWRInfoBuilder {
  /**
   * Resolved once, when the class is first loaded; the module filter in
   * getPeekedBindVariablesPlansFromV$Tables binds this value.
   */
  private static String _moduleName = getDatabase().getDBSupport().getModuleName();

  static void getSysTimeModelStatsFromGV$Tables(AWRContext context, IntervalBasedOracleCluster oracleCluster) {

    // Stays null when no "DB time" row is returned, and null is then what every stat receives as
    // its base.
    BigDecimal dbTime = null;

    // Time model values are in microseconds, so dividing by 1,000,000 gives seconds, e.g.
    // 2,500,000 becomes 2.5.
    final String query = "SELECT inst_id, stat_name, value/1000000 FROM gv$sys_time_model";
    final String description = "Get the sys time model statistics (in seconds) from the GV$ tables for all instances";

    final List<Object[]> results = context.read(
      new JdbcType[]{
        JdbcType.INTEGER,
        JdbcType.VARCHAR,
        JdbcType.DECIMAL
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
        // With several instances, this holds the "DB time" of whichever instance's row came last,
        // and that one value is used as the base for every instance.
        dbTime = value;
        sysTimeModelStat.setDbTime(true);
      } else if (statName.equals("CPU time")) {
        sysTimeModelStat.setCpuTime(true);
      }

      instance.addV$SysTimeModeStats(sysTimeModelStat);
    }

    // the DB time value is only known after all rows are read, so the percentages are set in a second pass
    for (final OracleInstance instance : oracleCluster.getAllOracleInstances()) {
      for (final OracleSysTimeModelStat stat : instance.getV$SysTimeModelStats()) {
        stat.setPercentOfDBTime(dbTime);
      }
    }

  }

  static void getPeekedBindVariablesPlansFromV$Tables(AWRContext context, OracleInstance oracleInstance)
  {
    String sql = "SELECT s.sql_id, t.* FROM (SELECT DISTINCT sql_id FROM dba_hist_sqlstat WHERE ";
    if (context.isRestrictOnModule()) {
      sql += "module = ? AND ";
    }

    // The interval excludes the begin snapshot and includes the end one. For example, begin 10 and
    // end 12 covers snapshots 11 and 12.
    sql += "snap_id > ? AND snap_id <= ? ) s, " +
        "TABLE(DBMS_XPLAN.DISPLAY_CURSOR(s.sql_id,null,'PEEKED_BINDS OUTLINE ALIAS ALLSTATS')) t ";

    final List<ADTValuePair> pairs = new ArrayList<ADTValuePair>();
    // Binds are positional, so the module value must be added first, and only when the module
    // placeholder was appended to the SQL.
    if (context.isRestrictOnModule()){
      pairs.add(new ADTValuePair(getShortTextDataType(), _moduleName));
    }
    pairs.add(new ADTValuePair(getIntegerDataType(), context.getBeginSnapID()));
    pairs.add(new ADTValuePair(getIntegerDataType(), context.getEndSnapID()));

    PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(sql, pairs, 100);
    final String desc = "Get peeked bind variables from V$ tables for all query plans " + (context.isRestrictOnModule() ? "from module '"+_moduleName+"' " : "") + "captured by AWR during interval";
    // Each row is a sql_id and one line of its plan text, in the order DISPLAY_CURSOR returns
    // them.
    final List<Object[]> results = context.read(
      new JdbcType[]{
        JdbcType.VARCHAR,
        JdbcType.VARCHAR
      },
      pssh,
      desc,
      Arrays.asList("dba_hist_sqlstat", "DBMS_XPLAN.DISPLAY_CURSOR")
    );

    addRowSourcePlansToQueries(oracleInstance, results, RowSourcePlanType.PEEKED_BINDS_V$);

  }

  /**
   * Rows for one sql_id must arrive next to each other. A new query and plan are started each time
   * sql_id differs from the previous row, so a sql_id that reappears later gets addQuery called a
   * second time. For example, rows A,A,B,A give three plans.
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
        // The current plan is completed before the next one starts, so every plan except the last
        // is completed here.
        rsp.complete();
        oracleQuery = oracleInstance.addQuery(sqlid, null, oracleInstance.getOurModule(), null);
        rsp = getNewRowSourcePlan(rspt);
        oracleQuery.addRowSourcePlan(rsp);
        oracleQuery.markFoundInV$Tables();
      }
      rsp.addLine(plan);
    }
    // rsp is still null only when results is empty; the last plan is completed here.
    if (rsp != null ) {
      rsp.complete();
    }
  } // addRowSourcePlansToQueries(OracleInstance, List<Object[]>, RowSourcePlanType)

  private static RowSourcePlan getNewRowSourcePlan(RowSourcePlanType rspt)
  {
    RowSourcePlan rsp = null;
    // Only PEEKED_BINDS_V$ is expected. The assert is checked only with assertions enabled;
    // otherwise every type gets a VDollarPeekedBindRowSourcePlan.
    assert rspt.equals(RowSourcePlanType.PEEKED_BINDS_V$);
    rsp = new VDollarPeekedBindRowSourcePlan();
    return rsp;
  } // getNewRowSourcePlan(RowSourcePlanType)

  private static void getRawIOStatisticsFromGV$Tables (AWRContext context, IntervalBasedOracleCluster oracleCluster)
  {
    final Collection<String> accessedTableNames = new ArrayList<String>();
    final String query = getIOStatisticsFromGV$Query(accessedTableNames);

    final String description = "Get i/o statistics by segment from GV$ tables";
    // The 22 types must follow the select list of getIOStatisticsFromGV$Query. They are inst_id,
    // four text columns, 16 numbers with actualblockcnt as the seventh, and subobject_name last.
    final List<Object[]> rawResults = context.read(
      new JdbcType[]{
        JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR,
        JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL,
        JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL,
        JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL,
        JdbcType.DECIMAL, JdbcType.VARCHAR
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
      // tableName may be null or 'UNEXPECTED_OBJECT_TYPE' when the query could not map the segment
      // to a table, so oracleTable can be null.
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

      final OracleHotObject hotObject = new OracleHotObject(objectName, subobjectName, tablespaceName, tableName, 
          oracleTable, oracleIndex, objectType, logicalReads, physicalReads, physicalWrites, 
          physicalReadsDirect, physicalWritesDirect, itlWaits, actualBlockCount, bufferBusyWaits,
          chainRowExcess, dbBlockChanges, gcBufferBusy, gcCRBlocksReceived, gcCRBlocksServed,
          gcCUBlocksReceived, gcCUBlocksServed, optimizedPhysicalReads);

      oracleInstance.addV$IOStatistics(hotObject);
    }

  }

  protected static void getIOStatisticsFromAWR (AWRContext context, IntervalBasedOracleCluster oracleCluster)
  {
    final Collection<String> accessedTableNames = new ArrayList<String>();
    final String query = getIOStatisticsFromAWRQuery(context,accessedTableNames);

    final String description = "Get i/o statistics by segment from AWR";
    // The 23 types must follow the column order of getIOStatisticsFromAWRQuery, with the snapshot
    // id first and the instance id second.
    final List<Object[]> rawResults = context.read(
      new JdbcType[]{
        JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR,
        JdbcType.VARCHAR, JdbcType.DECIMAL, JdbcType.DECIMAL,  JdbcType.DECIMAL, JdbcType.DECIMAL,
        JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL,
        JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL,
        JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.VARCHAR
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
      final AWRSnapshot awrSnapshot = (AWRSnapshot) oracleInstance.getSnapshotsByID().get(snapID);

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
      
      // Every row is kept per snapshot, and is also folded into a per-instance total below.
      awrSnapshot.addHotObject( hotObject );

      // aggregate the statistics per object name and instance over all snapshots
      Map<String, OracleHotObject> hotObjectsByName = hotObjectsByNameAndInstance.get(oracleInstance);
      if ( hotObjectsByName == null ) {
        hotObjectsByName = new HashMap<String, OracleHotObject>();
        hotObjectsByNameAndInstance.put(oracleInstance, hotObjectsByName);
      }
      // The aggregate is keyed by object name alone, so all partitions of an object, and rows of
      // any type that share that name, add into one entry.
      OracleHotObject aggregatedObject = hotObjectsByName.get(objectName);
      if ( aggregatedObject == null ) {
        // A partitioned object's total covers every partition, so it is labelled as such before
        // the aggregate copy is taken.
        if (subobjectName != null) {
          hotObject.setSubobjectName("ALL PARTITIONS");
        }
        aggregatedObject = hotObject.getInstanceForAggregation();
        // The aggregate is registered with the instance only on first sight; later rows reach it
        // through aggregate().
        oracleInstance.addAWRIOStatistics(aggregatedObject);
        hotObjectsByName.put(objectName, aggregatedObject);
      }
      else {
        aggregatedObject.aggregate(hotObject);
      }

    }

  }

  /**
   * Pivots gv$segment_statistics into one row per instance, object and partition, with one summed
   * column per statistic. Rows whose first six statistics are all zero are dropped, even if the
   * later ones are not.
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

    // These must name every table the query reads; the caller passes them to context.read with the
    // query.
    accessedTableNames.add("dba_indexes");
    accessedTableNames.add("dba_lobs");
    accessedTableNames.add("dba_segments");
    accessedTableNames.add("gv$segment_statistics");

    return awrQuery;
  }

}
