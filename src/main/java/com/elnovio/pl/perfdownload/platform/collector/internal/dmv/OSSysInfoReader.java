/*
 * Builds the SQL that reads host and instance facts from sys.dm_os_sys_info: CPU and scheduler
 * counts, memory sizes, start time, affinity, time source and virtualization type. A single static
 * column set, filled at class load, is handed to the base in the constructor and reused by
 * getQuery for the select list.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class OSSysInfoReader
  extends CatalogTableReaderBase<MicrosoftDMVClientCallback>
  implements MicrosoftCatalogReader
{
  /**
   * Each entry names a view column directly. A name the connected server does not recognise makes
   * the whole statement fail, so adding or removing entries changes which servers this reader can
   * query.
   */
  private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();
  static {
    COLUMNS.addColumn("cpu_ticks");
    COLUMNS.addColumn("ms_ticks");
    COLUMNS.addColumn("cpu_count");
    COLUMNS.addColumn("hyperthread_ratio");
    COLUMNS.addColumn("physical_memory_kb");
    COLUMNS.addColumn("virtual_memory_kb");
    COLUMNS.addColumn("committed_kb");
    COLUMNS.addColumn("committed_target_kb");
    COLUMNS.addColumn("visible_target_kb");
    COLUMNS.addColumn("stack_size_in_bytes");
    COLUMNS.addColumn("os_quantum");
    COLUMNS.addColumn("os_error_mode");
    COLUMNS.addColumn("os_priority_class");
    COLUMNS.addColumn("max_workers_count");
    COLUMNS.addColumn("scheduler_count");
    COLUMNS.addColumn("scheduler_total_count");
    COLUMNS.addColumn("deadlock_monitor_serial_number");
    COLUMNS.addColumn("sqlserver_start_time_ms_ticks");
    COLUMNS.addColumn("sqlserver_start_time");
    COLUMNS.addColumn("affinity_type");
    COLUMNS.addColumn("affinity_type_desc");
    COLUMNS.addColumn("process_kernel_time_ms");
    COLUMNS.addColumn("process_user_time_ms");
    COLUMNS.addColumn("time_source");
    COLUMNS.addColumn("time_source_desc");
    COLUMNS.addColumn("virtual_machine_type");
    COLUMNS.addColumn("virtual_machine_type_desc");
  }

  public OSSysInfoReader()
  {
    super(COLUMNS);
  }

  @Override
  protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> bindVariables)
  {
    StringBuilder query = new StringBuilder("SELECT");
    COLUMNS.appendSelectList(query);
    // No filter is needed: the view describes the instance as a whole.
    query.append(" FROM sys.dm_os_sys_info");
    return query.toString();
  }
}
