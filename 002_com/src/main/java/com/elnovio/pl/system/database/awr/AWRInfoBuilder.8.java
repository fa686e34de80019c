package com.elnovio.pl.system.database.awr;

import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.PreparedSelectByADTValuePairListHandler;
import com.elnovio.pl.system.database.datamodel.statistics.DatabaseStatistics;
import com.elnovio.pl.system.database.dbmsinstrumentation.BatchProcessAnalysis;
import com.elnovio.pl.system.database.dbmsinstrumentation.HistoryAnalysis;
import com.elnovio.pl.system.database.dbmsinstrumentation.OverallMessagingAnalysis;
import com.elnovio.pl.system.database.dbmsinstrumentation.WorkerAnalysis;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRSnapshot;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleIntervalResizeInfo;
import com.elnovio.pl.system.database.query.ADTValuePair;

import gw.api.database.TableStatistics;
import gw.datatype.JdbcType;
import gw.util.CiHashMap;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Static loaders that fill an OracleCluster from AWR history views for the inclusive snapshot
 * range held by the context, plus loaders for the related application-side analyses over the
 * matching time window.
 */
public class AWRInfoBuilder {

    /**
     * Adds every memory resize operation recorded in the snapshot range to the interval-based view
     * of its instance. Rows arrive ordered by snap_id, start_time and parameter, so each instance
     * receives them in that order.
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
        // Both bounds are inclusive. Unlike the delta loaders, this method does not drop rows at
        // the begin snapshot, so resize operations recorded there are kept.
        pairs.add(new ADTValuePair(getIntegerDataType(), Integer.valueOf(context.getBeginSnapID())));
        pairs.add(new ADTValuePair(getIntegerDataType(), Integer.valueOf(context.getEndSnapID())));
        PreparedSelectByADTValuePairListHandler pssh = new PreparedSelectByADTValuePairListHandler(query, pairs, 100);

        String desc = "Get info from dba_hist_memory_resize_ops captured by AWR during interval";

        // The types are positional and must match the fifteen selected columns one to one, because
        // the casts below index rows by the same positions. Only instance_number is INTEGER, so it
        // can be used directly as the instance ID.
        JdbcType[] jdbcTypes = new JdbcType[]{
                JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.TIMESTAMP, JdbcType.TIMESTAMP,
                JdbcType.DECIMAL, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.VARCHAR, JdbcType.DECIMAL,
                JdbcType.DECIMAL};

        List<Object[]> results = context.read(jdbcTypes, pssh, desc, Arrays.asList("dba_hist_memory_resize_ops"));

        for (Object[] row : results) {
            Integer instanceID = (Integer) row[2];
            OracleInstance instance = cluster.getOracleInstance(instanceID);
            OracleIntervalResizeInfo resizeInfo = new OracleIntervalResizeInfo((BigDecimal) row[0], (BigDecimal) row[1], instanceID,
                    (String) row[3], (String) row[4], (Date) row[5], (Date) row[6], (BigDecimal) row[7], (String) row[8], (String) row[9],
                    (BigDecimal) row[10], (BigDecimal) row[11], (String) row[12], (BigDecimal) row[13], (BigDecimal) row[14]);
            instance.asIntervalBasedInstance().addOracleIntervalResizeInfo(resizeInfo);
        }
    }

    /**
     * Stores per-snapshot deltas of each dba_hist_sysstat statistic and aggregates them per
     * instance.
     */
    static void getStatisticsFromDbaHistSysstat(AWRContextBase context, OracleCluster cluster) {

        // The ORDER BY inside LAG uses the same keys as the outer ORDER BY, so each delta is the
        // value minus the same statistic's value at the preceding snapshot of the same instance.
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

        List<Object[]> results = context.read(new JdbcType[]{JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.DECIMAL, JdbcType.DECIMAL}, pssh, desc, Arrays.asList("dba_hist_sysstat"));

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
            // The instance must already hold a snapshot for every snap id after the begin one up
            // to the end one. Otherwise get returns null and the add call below throws.
            AWRSnapshot snapshot = (AWRSnapshot) instance.getSnapshotsByID().get(snapID);
            // stat_name
            String statName = (String) row[2];
            // value - LAG(value)
            BigDecimal delta = (BigDecimal) row[4];
            // The snapshot keeps the delta for its own interval, while the instance sums the
            // deltas over the whole range.
            snapshot.addSysstat(statName, delta);
            instance.aggregateSysstat(statName, delta);
        }
    }

    /**
     * Stores per-snapshot deltas of wait count and wait time for each class and aggregates them
     * per instance.
     */
    static void getStatisticsFromDbaHistWaitstat(AWRContextBase context, OracleCluster cluster) {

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

        List<Object[]> results = context.read(new JdbcType[]{JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL}, pssh, desc, Arrays.asList("dba_hist_waitstat"));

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
            AWRSnapshot snapshot = (AWRSnapshot) instance.getSnapshotsByID().get(snapID);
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
            snapshot.addWaitstat(className, waitCountDelta, timeDelta);
            instance.aggregateWaitstat(className, waitCountDelta, timeDelta);
        }
    }

    /**
     * Stores per-snapshot deltas of each time-model statistic and aggregates them per instance.
     */
    static void getStatisticsFromDbaHistSysTimeModel(AWRContextBase context, OracleCluster cluster) {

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

        List<Object[]> results = context.read(new JdbcType[]{JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.VARCHAR, JdbcType.DECIMAL, JdbcType.DECIMAL}, pssh, desc, Arrays.asList("dba_hist_sys_time_model"));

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
            AWRSnapshot snapshot = (AWRSnapshot) instance.getSnapshotsByID().get(snapID);
            // stat_name
            String statName = (String) row[2];
            // value - LAG(value)
            BigDecimal delta = (BigDecimal) row[4];
            snapshot.addSysTimeModelDelta(statName, delta);
            instance.aggregateSysTimeModelDelta(statName, delta);
        }
    }

    /**
     * Stores SQL summary values and their deltas from one snapshot to the next, for each instance.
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

        List<Object[]> results = context.read(new JdbcType[]{JdbcType.INTEGER, JdbcType.INTEGER, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL, JdbcType.DECIMAL}, pssh, desc, Arrays.asList("dba_hist_sql_summary"));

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
            AWRSnapshot snapshot = (AWRSnapshot) instance.getSnapshotsByID().get(snapID);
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
            // The SQL summary is stored only on the snapshot, with no instance-level aggregate,
            // and keeps both the raw values and their deltas.
            snapshot.addSqlSummary(totalSql, totalSqlDelta,
                    totalSqlMem, totalSqlMemDelta,
                    singleUseSql, singleUseSqlDelta,
                    singleUseSqlMem, singleUseSqlMemDelta);
        }
    }

    /**
     * Stores the database statistics in the context and indexes the table statistics by table
     * name. If two entries share a name, the later one replaces the earlier one in the map.
     */
    static void getDatabaseStatistics(AWRContext context) {
        DatabaseStatistics databaseStatistics = getDatabase().getDBCatalogSupport().getDatabaseStatistics(false, null);
        context.setDatabaseStatistics(databaseStatistics);
        CiHashMap<String, TableStatistics> tableStatisticsByName = context.getTableStatisticsByName();
        TableStatistics[] tableCatalogStatisticsOrderedByName = databaseStatistics.getTableCatalogStatisticsOrderedByName(0);
        for (TableStatistics tableStatistics : tableCatalogStatisticsOrderedByName) {
            String tableName = tableStatistics.getTable().getName();
            tableStatisticsByName.put(tableName, tableStatistics);
        }
    }

    /**
     * Both the batch process and worker analyses use the same offset interval bounds, so they
     * cover the same time window as each other.
     */
    static void getConcurrentBatchProcessInfo(AWRContext context, OracleCluster oracleCluster) {
        for (BatchProcessAnalysis bpa : getDatabase().getDBInstrumentationSupport().getBatchProcessAnalyses(context, context.getOffsetedBeginIntervalTimeAsTimestamp(), context.getOffsetedEndIntervalTimeAsTimestamp())) {
            oracleCluster.addConcurrentBatchProcessAnalysis(bpa);
        }
        for (WorkerAnalysis wa : getDatabase().getDBInstrumentationSupport().getWorkerAnalyses(context, context.getOffsetedBeginIntervalTimeAsTimestamp(), context.getOffsetedEndIntervalTimeAsTimestamp())) {
            oracleCluster.addConcurrentWorkerAnalysis(wa);
        }
    }

    /**
     * Uses the offset interval bounds, matching the window used for the batch process and worker
     * analyses.
     */
    static void getConcurrentHistoryInfo(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
        HistoryAnalysis historyAnalysis = getDatabase().getDBInstrumentationSupport().getHistoryAnalysis(context, context.getOffsetedBeginIntervalTimeAsTimestamp(), context.getOffsetedEndIntervalTimeAsTimestamp());
        oracleCluster.setHistoryAnalysis(historyAnalysis);
    }

    /**
     * The messaging analysis uses the same offset window and replaces any analysis already set on
     * the cluster.
     */
    static void getConcurrentMessagingInfo(AWRContext context, IntervalBasedOracleCluster oracleCluster) {
        OverallMessagingAnalysis overallMessagingAnalysis = getDatabase().getDBInstrumentationSupport().getConcurrentMessagingInfo(context, context.getOffsetedBeginIntervalTimeAsTimestamp(), context.getOffsetedEndIntervalTimeAsTimestamp());
        oracleCluster.setConcurrentMessagingAnalysis(overallMessagingAnalysis);
    }

    private static Database getDatabase() {
        return DatabaseDependencies.getDatabase();
    }

}
