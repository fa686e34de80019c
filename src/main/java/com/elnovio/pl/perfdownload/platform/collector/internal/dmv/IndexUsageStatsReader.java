/*
 * Builds the SQL that reads per-index seek, scan, lookup and update counters for user tables of
 * the connected database. The column set is filled once at class load and handed to the base by
 * the constructor, and getQuery reuses it for the select list, so the declared and selected
 * columns match.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class IndexUsageStatsReader
    extends CatalogTableReaderBase<MicrosoftDMVClientCallback>
    implements MicrosoftCatalogReader
{
  private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();
  static {
    COLUMNS.addColumn("object_name(object_id)", "object_name");
    COLUMNS.addColumn("object_id");
    COLUMNS.addColumn("index_id");
    COLUMNS.addColumn("user_seeks");
    COLUMNS.addColumn("user_scans");
    COLUMNS.addColumn("user_lookups");
    COLUMNS.addColumn("user_updates");
  }

  public IndexUsageStatsReader()
  {
    super(COLUMNS);
  }

  @Override
  protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> bindVariables)
  {
    StringBuilder query = new StringBuilder("SELECT");
    COLUMNS.appendSelectList(query);
    // The usage view holds rows for every database on the server, so database_id = db_id() keeps
    // the connected one only, and the objectproperty check drops objects that are not user tables.
    query.append(" FROM sys.dm_db_index_usage_stats WHERE database_id = db_id() AND objectproperty(object_id, 'IsUserTable') = 1");
    return query.toString();
  }
}
