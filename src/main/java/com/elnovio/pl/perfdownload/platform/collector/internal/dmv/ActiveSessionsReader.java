/*
 * Builds a SELECT over sys.dm_exec_sessions inner-joined to sys.dm_exec_connections on session_id,
 * with the select list taken from the ColumnDefinitions given to the constructor and an optional
 * WHERE clause supplied by the client callback. Subclasses such as the action and user readers add
 * a grouping column and the aggregates from addCommonColumns to that shared instance first, then
 * call getQuery here and append their own GROUP BY. Columns must therefore be added before this
 * getQuery runs, because it renders whatever the definitions hold at that moment.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

/**
 * Collects some data about active sessions in general
 */
public class ActiveSessionsReader extends CatalogTableReaderBase<MicrosoftDMVClientCallback> implements MicrosoftCatalogReader {
  /**
   * The same instance handed to the base class, so columns a subclass adds to it before calling
   * getQuery appear in the rendered select list.
   */
  private final ColumnDefinitions _columns;

  public ActiveSessionsReader(ColumnDefinitions columns) {
    super(columns);
    _columns = columns;
  }

  @Override
  protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> variables) {
    StringBuilder query = new StringBuilder("SELECT");
    _columns.appendSelectList(query);
    // The inner join leaves out any session that has no matching row in sys.dm_exec_connections,
    // so it is neither counted nor summed.
    query.append(" FROM sys.dm_exec_sessions AS es")
          .append(" INNER JOIN sys.dm_exec_connections AS ec")
          .append(" ON es.session_id = ec.session_id");

    // limit users
    StringBuilder filter = clientCallback.getFilterForActiveSessionsQuery();
    // An empty filter adds no WHERE at all and every joined session is included; a non-empty
    // filter is appended directly after "WHERE", so it must carry its own leading space.
    if (filter.length() > 0) {
      query.append(" WHERE").append(filter);
    }

    // No GROUP BY is added here; callers that use the aggregate columns append it themselves.
    return query.toString();
  }

  /**
   * Adds the aggregates to the given instance and returns that same instance so calls can be
   * chained.
   */
  protected static ColumnDefinitions addCommonColumns(ColumnDefinitions columnDefinitions) {
    columnDefinitions.addColumn("COUNT(ec.session_id)", "session_count");
    columnDefinitions.addColumn("SUM(es.reads)", "reads");
    columnDefinitions.addColumn("SUM(es.logical_reads)", "logical_reads");
    columnDefinitions.addColumn("SUM(es.writes)", "writes");
    // Casting to BIGINT before SUM makes SQL Server compute and return the sum as BIGINT.
    columnDefinitions.addColumn("SUM(CAST(es.cpu_time AS BIGINT))", "cpu_time_in_milliseconds");
    columnDefinitions.addColumn("SUM(CAST(es.total_scheduled_time AS BIGINT))", "total_scheduled_time_in_milliseconds");
    columnDefinitions.addColumn("SUM(CAST(es.total_elapsed_time AS BIGINT))", "total_elapsed_time_in_milliseconds");
    columnDefinitions.addColumn("SUM(es.row_count)", "row_count");
    // The sum is in 8 KB pages: three sessions using 2 pages each give 6, which is 48 KB.
    columnDefinitions.addColumn("SUM(es.memory_usage)", "memory_usage_in_8k_pages");
    columnDefinitions.addColumn("SUM(CAST(ec.num_reads AS BIGINT))", "num_packets_read");
    columnDefinitions.addColumn("SUM(CAST(ec.num_writes AS BIGINT))", "num_packets_written");
    // Each MIN/MAX pair reports the earliest and latest value within one group.
    columnDefinitions.addColumn("MIN(es.login_time)", "min_login_time");
    columnDefinitions.addColumn("MAX(es.login_time)", "max_login_time");
    columnDefinitions.addColumn("MIN(es.last_request_start_time)", "min_last_request_start_time");
    columnDefinitions.addColumn("MAX(es.last_request_start_time)", "max_last_request_start_time");
    columnDefinitions.addColumn("MIN(es.last_request_end_time)", "min_last_request_end_time");
    columnDefinitions.addColumn("MAX(es.last_request_end_time)", "max_last_request_end_time");
    columnDefinitions.addColumn("MIN(ec.connect_time)", "min_connect_time");
    columnDefinitions.addColumn("MAX(ec.connect_time)", "max_connect_time");
    columnDefinitions.addColumn("MIN(ec.last_read)", "min_last_read");
    columnDefinitions.addColumn("MAX(ec.last_read)", "max_last_read");
    columnDefinitions.addColumn("MIN(ec.last_write)", "min_last_write");
    columnDefinitions.addColumn("MAX(ec.last_write)", "max_last_write");
    return columnDefinitions;
  }
}
