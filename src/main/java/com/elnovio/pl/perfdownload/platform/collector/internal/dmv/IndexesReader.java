/*
 * Builds the SQL that lists the indexes of user tables, with their filter details and the date of
 * each index's statistics. The client callback can narrow it to chosen tables. The static column
 * set feeds both the base constructor and the select list.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class IndexesReader
  extends CatalogTableReaderBase<MicrosoftDMVClientCallback>
  implements MicrosoftCatalogReader
{
  private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();
  static {
    COLUMNS.addColumn("OBJECT_NAME(object_id)", "TableName");
    COLUMNS.addColumn("object_id", "object_id");
    COLUMNS.addColumn("name", "index_name");
    COLUMNS.addColumn("index_id", "index_id");
    COLUMNS.addColumn("has_filter", "has_filter");
    COLUMNS.addColumn("filter_definition", "filter_definition");
    COLUMNS.addColumn("STATS_DATE(object_id, index_id)", "StatsDate");
  }

  public IndexesReader()
  {
    super(COLUMNS);
  }

  /**
   * Forms SQL query text
   *
   * @param clientCallback supplies the optional filter restricting tables by name
   * @param bindVariables - never used
   */
  @Override
  protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> bindVariables)
  {
    StringBuilder query = new StringBuilder("SELECT");
    COLUMNS.appendSelectList(query);
    query.append(" FROM sys.indexes WHERE objectproperty(object_id, 'IsUserTable') = 1");
    // The callback is given the same OBJECT_NAME expression that fills the TableName column, so
    // the filter matches on table name. A null result means no restriction, and every user table
    // is kept.
    StringBuilder tableNameFilter = clientCallback.getFilterForRestrictingTablesByName("OBJECT_NAME(object_id)");
    if (tableNameFilter != null) {
      // AND is appended with no trailing space, so the filter text must begin with whitespace or
      // the SQL runs together.
      query.append(" AND").append(tableNameFilter);
    }
    return query.toString();
  }
}
