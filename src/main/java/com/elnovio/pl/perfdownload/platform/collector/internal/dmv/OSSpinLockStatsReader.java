/*
 * Builds the SQL that reads spinlock statistics (collisions, spins, sleep time, backoffs) from
 * sys.dm_os_spinlock_stats. The column set is filled once when the class loads, is shared by all
 * instances and is handed to the base through the constructor. getQuery turns the same set into
 * the select list, so adding a column here changes both in one place.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class OSSpinLockStatsReader
  extends CatalogTableReaderBase<MicrosoftDMVClientCallback>
  implements MicrosoftCatalogReader
{
  private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();
  static {
    COLUMNS.addColumn("name");
    COLUMNS.addColumn("collisions");
    COLUMNS.addColumn("spins");
    COLUMNS.addColumn("spins_per_collision");
    COLUMNS.addColumn("sleep_time");
    COLUMNS.addColumn("backoffs");
  }

  public OSSpinLockStatsReader()
  {
    super(COLUMNS);
  }

  @Override
  protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> bindVariables)
  {
    StringBuilder query = new StringBuilder("SELECT");
    COLUMNS.appendSelectList(query);
    // No WHERE clause, so every spinlock the view reports comes back.
    query.append(" FROM sys.dm_os_spinlock_stats");
    return query.toString();
  }
}
