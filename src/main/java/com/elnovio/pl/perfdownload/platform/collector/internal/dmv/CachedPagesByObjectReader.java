/*
 * Summarises the current database's buffer pool by object and index, counting the cached pages
 * each one holds. It joins buffer descriptors to partitions through allocation units.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class CachedPagesByObjectReader extends CatalogTableReaderBase<MicrosoftDMVClientCallback> implements MicrosoftCatalogReader
{
  private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();

  static
  {
    COLUMNS.addColumn("OBJECT_NAME(p.[object_id])", "object_name");
    COLUMNS.addColumn("p.[object_id]", "object_id");
    COLUMNS.addColumn("p.index_id", "index_id");
    // Each buffer descriptor is one 8 KB page, so 128 pages make 1 MB. Integer division rounds
    // down, so 300 pages give 2.
    COLUMNS.addColumn("COUNT(*)/128", "buffer_size_MB");
    COLUMNS.addColumn("COUNT(*)", "buffer_count");
  }

  public CachedPagesByObjectReader()
  {
    super(COLUMNS);
  }

  @Override
  protected String getQuery(final MicrosoftDMVClientCallback clientCallback, final List<Object> variables)
  {
    StringBuilder query = new StringBuilder("SELECT");

    COLUMNS.appendSelectList(query);

    // Buffers map to allocation units, and allocation units map to partitions through container_id
    // matching hobt_id.
    query.append(
      " FROM sys.allocation_units AS a INNER JOIN sys.dm_os_buffer_descriptors AS b ON a.allocation_unit_id = b.allocation_unit_id INNER JOIN sys.partitions AS p ON a.container_id = p.hobt_id");
    // DB_ID() limits the rows to the connection's current database, and object ids of 100 or below
    // are excluded. OBJECT_NAME is allowed in the select list because its argument is a grouped
    // column.
    query.append(" WHERE b.database_id = DB_ID() AND p.[object_id] > 100 GROUP BY p.[object_id], p.index_id");

    return query.toString();
  }
}
