/*
 * Builds an aggregate SQL query over buffer-pool page descriptors, counting cached pages per
 * database, modified flag and page type. The column set is filled once at class load, supplies the
 * select list, and is passed to the base.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class OSBufferDescriptorsReader
  extends CatalogTableReaderBase<MicrosoftDMVClientCallback>
  implements MicrosoftCatalogReader
{
  private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();
  static {
    // database_id 32767 is given the fixed label ResourceDb instead of going through db_name.
    COLUMNS.addColumn("CASE database_id WHEN 32767 THEN 'ResourceDb' ELSE db_name(database_id) END", "dbname");
    COLUMNS.addColumn("COUNT(*)", "cached_pages");
    COLUMNS.addColumn("is_modified");
    COLUMNS.addColumn("page_type");
  }

  public OSBufferDescriptorsReader()
  {
    super(COLUMNS);
  }

  @Override
  protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> bindVariables)
  {
    StringBuilder query = new StringBuilder("SELECT");
    COLUMNS.appendSelectList(query);
    query.append(" FROM sys.dm_os_buffer_descriptors")
      .append(" GROUP by db_name(database_id), database_id, is_modified, page_type");
    return query.toString();
  }
}
