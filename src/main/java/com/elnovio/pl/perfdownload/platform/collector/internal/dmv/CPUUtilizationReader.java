/*
 * Reads recent SQL Server scheduler-monitor health records from the ring buffer and extracts CPU,
 * memory and paging figures from each record's XML. The query is a two-statement batch. It first
 * stores the current tick time in milliseconds in @ts_now, and the Event_Time column then uses it
 * to turn each record's relative timestamp into a wall-clock time.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class CPUUtilizationReader extends CatalogTableReaderBase<MicrosoftDMVClientCallback> implements MicrosoftCatalogReader
{
  private static final ColumnDefinitions COLUMNS;

  static
  {
    COLUMNS = new ColumnDefinitions();
    COLUMNS.addColumn("record.value('(./Record/@id)[1]', 'int')", "record_id");
    COLUMNS.addColumn("record.value('(./Record/SchedulerMonitorEvent/SystemHealth/SystemIdle)[1]', 'bigint')",
      "SystemIdle");
    COLUMNS.addColumn(
      "record.value('(./Record/SchedulerMonitorEvent/SystemHealth/ProcessUtilization)[1]', 'bigint')",
      "SQLProcessUtilization");
    COLUMNS.addColumn("record.value('(./Record/SchedulerMonitorEvent/SystemHealth/UserModeTime)[1]', 'bigint')",
      "UserModeTime");
    COLUMNS.addColumn("record.value('(./Record/SchedulerMonitorEvent/SystemHealth/KernelModeTime)[1]', 'bigint')",
      "KernelModeTime");
    COLUMNS.addColumn("record.value('(./Record/SchedulerMonitorEvent/SystemHealth/PageFaults)[1]', 'bigint')",
      "PageFaults");
    COLUMNS.addColumn(
      "record.value('(./Record/SchedulerMonitorEvent/SystemHealth/WorkingSetDelta)[1]', 'bigint')",
      "WorkingSetDelta");
    COLUMNS.addColumn(
      "record.value('(./Record/SchedulerMonitorEvent/SystemHealth/MemoryUtilization)[1]', 'decimal')",
      "MemoryUtilization");
    // Subtracts each record's age in milliseconds from the current time. A record whose timestamp
    // is 60,000 below @ts_now is dated one minute before SYSDATETIME().
    COLUMNS.addColumn("DATEADD(ms, -1 * (@ts_now - [timestamp]), SYSDATETIME())", "Event_Time");
    // The raw XML record is returned alongside the extracted values.
    COLUMNS.addColumn("record");
  }

  public CPUUtilizationReader()
  {
    super(COLUMNS);
  }

  @Override
  protected String getQuery(final MicrosoftDMVClientCallback clientCallback, final List<Object> variables)
  {
    StringBuilder query = new StringBuilder();

    // cpu_ticks/ms_ticks gives ticks per millisecond, and dividing cpu_ticks by that yields
    // milliseconds on the ring buffer's timestamp scale. For example, 5,000,000 ticks with
    // ms_ticks 5,000 gives 1,000 ticks per ms and a result of 5,000.
    query.append("DECLARE @ts_now bigint = (SELECT cpu_ticks/(cpu_ticks/ms_ticks) FROM sys.dm_os_sys_info);");
    // The TOP row count comes from the callback and is written directly into the SQL text.
    query.append("SELECT TOP(").append(clientCallback.getNumMinutesForCPUUtilization()).append(")");

    COLUMNS.appendSelectList(query);

    // The inner query converts to XML only the scheduler-monitor entries whose text contains
    // SystemHealth, so the paths read above apply to those entries.
    query.append(
      " FROM (SELECT [timestamp], CONVERT(xml, record) AS [record] FROM sys.dm_os_ring_buffers WHERE ring_buffer_type = N'RING_BUFFER_SCHEDULER_MONITOR' AND record LIKE '%<SystemHealth>%') AS x");
    // Newest records first, so TOP keeps the most recent minutes.
    query.append(" ORDER BY [timestamp] DESC");

    return query.toString();
  }
}
