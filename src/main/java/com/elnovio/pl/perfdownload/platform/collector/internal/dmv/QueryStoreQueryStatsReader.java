/*
 * Aggregates Query Store runtime statistics per query over the interval range given by the client
 * callback. A second common table expression sums wait time per query, and both results are joined
 * to the query and query text views. The reader runs only when the base class's shouldExecute
 * allows it. Parameter values are appended to variables in the same order as their placeholders
 * appear in the SQL.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;

import java.util.List;

/**
 * Aggregates QueryStore runtime and wait statistics per query over the collected intervals,
 * ordered by total elapsed time.
 */
public class QueryStoreQueryStatsReader extends FetchAllColumnsFromQueryStoreViewBase implements MicrosoftCatalogReader {

  public QueryStoreQueryStatsReader() {
    // "qsrs" becomes the runtime statistics alias. getQuery writes its own select list instead of
    // rendering the inherited qsrs.* column definition.
    super("qsrs");
  }

  @Override
  protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> variables) {
    // The wait-stats expression needs its own alias because addIntervalRestriction writes its
    // filter against whichever alias it is given.
    String tableAlias = "qsws";   // Make it different than the 'qsrs' of the parent class
    StringBuilder query = new StringBuilder("WITH runtime_stats_aggregation AS");
    // Query Store durations are in microseconds. The total divides by 1000000 to give seconds, and
    // the average and extremes divide by 1000 to give milliseconds. Example: one interval with 2
    // executions averaging 1000 and another with 3 averaging 2000 give (2000+6000)/5 = 1600, shown
    // as 1.6 ms.
    query.append(" (SELECT query_id,")
          .append(" SUM(").append(getMainTableAlias()).append(".count_executions) execution_count,")
          .append(" ROUND(CONVERT(float, SUM(").append(getMainTableAlias()).append(".count_executions*avg_duration)/1000000), 2) total_elapsed_time,")
          .append(" ROUND(CONVERT(float, (SUM(").append(getMainTableAlias()).append(".count_executions*").append(getMainTableAlias()).append(".avg_duration)/SUM(").append(getMainTableAlias()).append(".count_executions))/1000), 2) avg_elapsed_time_in_milliseconds,")
          .append(" ROUND(CONVERT(float, MAX(").append(getMainTableAlias()).append(".max_duration))/1000, 2) max_elapsed_time_in_milliseconds,")
          .append(" ROUND(CONVERT(float, MIN(").append(getMainTableAlias()).append(".min_duration))/1000, 3) min_elapsed_time_in_milliseconds,")
          .append(" SUM(").append(getMainTableAlias()).append(".count_executions*").append(getMainTableAlias()).append(".avg_logical_io_reads) total_logical_reads,")
          .append(" SUM(").append(getMainTableAlias()).append(".count_executions*").append(getMainTableAlias()).append(".avg_physical_io_reads) total_physical_reads,")
          .append(" SUM(").append(getMainTableAlias()).append(".count_executions*").append(getMainTableAlias()).append(".avg_rowcount) total_rows,")
          .append(" COUNT(DISTINCT qsp.plan_id) num_plans,")
          .append(" COUNT(DISTINCT runtime_stats_interval_id) intervals,")
          .append(" MIN(").append(getMainTableAlias()).append(".first_execution_time) first_execution_time,")
          .append(" MAX(").append(getMainTableAlias()).append(".last_execution_time) last_execution_time,")
          .append(" MAX(").append(getMainTableAlias()).append(".max_dop) max_dop,")
          .append(" SUM(").append(getMainTableAlias()).append(".count_executions*").append(getMainTableAlias()).append(".avg_logical_io_writes) total_logical_writes")
          .append(" FROM sys.query_store_runtime_stats ").append(getMainTableAlias()).append(" INNER JOIN sys.query_store_plan qsp ON ").append(getMainTableAlias()).append(".plan_id=qsp.plan_id WHERE ");
    // Equal begin and end IDs, such as 7 and 7, yield "= ?" with one value added. IDs 5 and 8
    // yield "BETWEEN ? AND ?", adding 5 and then 8.
    addIntervalRestriction(query, getMainTableAlias(), clientCallback, variables);
    // Wait time per query uses the same interval range; the milliseconds are divided by 1000 to
    // give seconds.
    query.append(" GROUP BY qsp.query_id),")
          .append(" total_waits AS (SELECT qsp.query_id, ")
          .append("ROUND(CONVERT(float, SUM(total_query_wait_time_ms))/1000, 2) total_query_wait_time")
          .append(" FROM SYS.query_store_wait_stats ").append(tableAlias).append(" INNER JOIN sys.query_store_plan qsp ON ").append(tableAlias).append(".plan_id=qsp.plan_id WHERE ");
    // This runs second so its values follow the runtime ones in variables, matching the order of
    // the placeholders in the SQL.
    addIntervalRestriction(query, tableAlias, clientCallback, variables);
    // The LEFT JOIN keeps queries that have no wait rows and gives them a NULL
    // total_query_wait_time. The ordering puts the query with the highest total elapsed time
    // first.
    query.append(" GROUP BY qsp.query_id)")
          .append(" SELECT qsqt.query_sql_text querytext, qsqt.query_text_id, runtime_stats_aggregation.*, total_waits.total_query_wait_time")
          .append(" FROM runtime_stats_aggregation")
          .append(" INNER JOIN sys.query_store_query qsq ON (qsq.query_id=runtime_stats_aggregation.query_id)")
          .append(" INNER JOIN sys.query_store_query_text qsqt ON (qsqt.query_text_id=qsq.query_text_id)")
          .append(" LEFT JOIN total_waits ON (total_waits.query_id=runtime_stats_aggregation.query_id)")
          .append(" ORDER BY runtime_stats_aggregation.total_elapsed_time DESC");
    return query.toString();
  }
}
