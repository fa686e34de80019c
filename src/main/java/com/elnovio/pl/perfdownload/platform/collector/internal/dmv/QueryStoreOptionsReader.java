/*
 * Builds the SQL for sys.database_query_store_options, using the base class for the column list
 * and the main table alias, and applying no filter.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;

import java.util.List;

/**
 * Returns all column values for MS DMV sys.database_query_store_options.
 */
public class QueryStoreOptionsReader
  extends FetchAllColumnsFromQueryStoreViewBase
  implements MicrosoftCatalogReader
{
  public QueryStoreOptionsReader()
  {
    // qso becomes the main table alias, which getQuery writes after the view name.
    super("qso");
  }

  @Override
  protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> bindVariables)
  {
    StringBuilder query = new StringBuilder("SELECT");
    getColumns().appendSelectList(query);
    query.append(" FROM sys.database_query_store_options ").append(getMainTableAlias());
    return query.toString();
  }

}
