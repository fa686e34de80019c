/*
 * Builds the SQL that reads the counter, occurrence and value columns of
 * sys.dm_exec_query_optimizer_info, with no filter. The column set is filled once when the class
 * loads, passed to the base in the constructor and reused by getQuery, so the select list always
 * matches the declared columns.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

public class QueryOptimizerInfoReader
  extends CatalogTableReaderBase<MicrosoftDMVClientCallback>
  implements MicrosoftCatalogReader
{
  private static final ColumnDefinitions COLUMNS = new ColumnDefinitions();
  static {
    COLUMNS.addColumn("counter");
    COLUMNS.addColumn("occurrence");
    COLUMNS.addColumn("value");
  }

  public QueryOptimizerInfoReader()
  {
    super(COLUMNS);
  }

  @Override
  protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> bindVariables)
  {
    StringBuilder query = new StringBuilder("SELECT");
    COLUMNS.appendSelectList(query);
    // No WHERE clause, so every optimizer counter row is returned.
    query.append(" FROM sys.dm_exec_query_optimizer_info");
    return query.toString();
  }
}
