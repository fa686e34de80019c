package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

/**
 * Reads out the overall wait stats. This tells us how many times a certain wait_type has been hit
 * and how much cumulative wait time is against that type.
 */
public class WaitStatsReader extends CatalogTableReaderBase<MicrosoftDMVClientCallback> implements MicrosoftCatalogReader {

  private static final ColumnDefinitions COLUMNS;

  static {
    COLUMNS = new ColumnDefinitions();
    COLUMNS.addColumn("wait_type");
    COLUMNS.addColumn("waiting_tasks_count");
    COLUMNS.addColumn("wait_time_ms");
    // This is a maximum, not a total, so unlike the other counters it cannot be summed or
    // differenced.
    COLUMNS.addColumn("max_wait_time_ms");
    COLUMNS.addColumn("signal_wait_time_ms");
  }

  public WaitStatsReader() {
    super(COLUMNS);
  }

  @Override
  protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> variables) {
    StringBuilder query = new StringBuilder("SELECT");
    COLUMNS.appendSelectList(query);

    // Every wait type is returned unfiltered. The values are cumulative since the server started
    // or the stats were last cleared, so a rate needs two snapshots.
    query.append(" FROM sys.dm_os_wait_stats");

    return query.toString();
  }
}
