/*
 * Builds the SQL that reads every row of sys.dm_os_performance_counters, giving each counter's
 * object, name, instance, raw value and type. The static column set is filled once at class load,
 * passed to the base by the constructor, and written into the select list by getQuery.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class PerformanceCountersReader
  extends CatalogTableReaderBase<MicrosoftDMVClientCallback>
  implements MicrosoftCatalogReader
{
  private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();
  static {
    COLUMNS.addColumn("object_name");
    COLUMNS.addColumn("counter_name");
    COLUMNS.addColumn("instance_name");
    COLUMNS.addColumn("cntr_value");
    COLUMNS.addColumn("cntr_type");
  }

  public PerformanceCountersReader()
  {
    super(COLUMNS);
  }

  @Override
  protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> bindVariables)
  {
    StringBuilder query = new StringBuilder("SELECT");
    COLUMNS.appendSelectList(query);
    // No WHERE clause, so every counter object and instance the server exposes is returned.
    query.append(" FROM sys.dm_os_performance_counters");
    return query.toString();
  }
}
