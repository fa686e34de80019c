/*
 * Builds the SQL Server query that joins the session and connection DMVs on session_id and selects
 * a column set supplied by the caller. The client callback can add a filter. Subclasses pass a
 * column set that ends with addCommonColumns and append their own GROUP BY. Because those common
 * columns are aggregates, every non-aggregated column a subclass adds must also appear in its
 * grouping.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class ActiveSessionsReader extends CatalogTableReaderBase<MicrosoftDMVClientCallback> implements MicrosoftCatalogReader
{
  /**
   * Holds the same definitions given to the base class, kept here to render the select list.
   */
  private ColumnDefinitions _columns;

  public ActiveSessionsReader(final ColumnDefinitions columns)
  {
    super(columns);

    _columns = columns;
  }

  @Override
  protected String getQuery(final MicrosoftDMVClientCallback clientCallback, final List<Object> variables)
  {
    StringBuilder query = new StringBuilder("SELECT");

    _columns.appendSelectList(query);

    query.append(" FROM sys.dm_exec_sessions AS es INNER JOIN sys.dm_exec_connections AS ec ON es.session_id = ec.session_id");

    // The filter is added only when non-empty. It is appended straight after WHERE with no space
    // between, so the callback's text must begin with its own leading space.
    StringBuilder filter = clientCallback.getFilterForActiveSessionsQuery();

    if (filter.length() > 0) {
      query.append(" WHERE").append(filter);
    }

    return query.toString();
  }

  /**
   * Appends the shared aggregate columns to the given definitions and returns the same object, so
   * callers add their grouping columns first and these follow. Counters that can pass the int
   * range are cast to BIGINT before SUM, so the totals do not overflow.
   */
  protected static ColumnDefinitions addCommonColumns(
    final ColumnDefinitions columnDefinitions)
  {
    columnDefinitions.addColumn("COUNT(ec.session_id)", "session_count");

    columnDefinitions.addColumn("SUM(es.reads)", "reads");
    columnDefinitions.addColumn("SUM(es.logical_reads)", "logical_reads");
    columnDefinitions.addColumn("SUM(es.writes)", "writes");

    columnDefinitions.addColumn("SUM(CAST(es.cpu_time AS BIGINT))", "cpu_time_in_milliseconds");
    columnDefinitions.addColumn("SUM(CAST(es.total_scheduled_time AS BIGINT))",
      "total_scheduled_time_in_milliseconds");
    columnDefinitions.addColumn("SUM(CAST(es.total_elapsed_time AS BIGINT))", "total_elapsed_time_in_milliseconds");

    columnDefinitions.addColumn("SUM(es.row_count)", "row_count");
    // memory_usage is a count of 8 KB pages, and the alias keeps that unit rather than converting
    // to bytes.
    columnDefinitions.addColumn("SUM(es.memory_usage)", "memory_usage_in_8k_pages");

    columnDefinitions.addColumn("SUM(CAST(ec.num_reads AS BIGINT))", "num_packets_read");
    columnDefinitions.addColumn("SUM(CAST(ec.num_writes AS BIGINT))", "num_packets_written");

    // Each MIN/MAX pair gives the earliest and latest timestamp within a group.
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
