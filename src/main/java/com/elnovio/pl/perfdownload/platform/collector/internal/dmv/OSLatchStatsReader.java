/*
 * Builds the SQL that reads latch wait statistics from sys.dm_os_latch_stats with no filter, so
 * every latch class row is returned. The four columns are defined once at class load and passed to
 * the base in the constructor. getQuery then writes the same set into the select list, so the
 * requested and declared columns stay in step.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class OSLatchStatsReader
  extends CatalogTableReaderBase<MicrosoftDMVClientCallback>
  implements MicrosoftCatalogReader
{
  private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();
  static {
    COLUMNS.addColumn("latch_class");
    COLUMNS.addColumn("waiting_requests_count");
    COLUMNS.addColumn("wait_time_ms");
    COLUMNS.addColumn("max_wait_time_ms");
  }

  public OSLatchStatsReader()
  {
    super(COLUMNS);
  }

  @Override
  protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> bindVariables)
  {
    StringBuilder query = new StringBuilder("SELECT");
    COLUMNS.appendSelectList(query);
    query.append(" FROM sys.dm_os_latch_stats");
    return query.toString();
  }
}
