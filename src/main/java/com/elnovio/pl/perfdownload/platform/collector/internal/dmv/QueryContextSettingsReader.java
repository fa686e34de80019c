/*
 * Builds the SQL for sys.query_context_settings, taking the column list and the main table alias
 * from the query store base class; with no WHERE clause, every row is read.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;

import java.util.List;

/**
 * Returns all columns of MS DMV sys.query_context_settings.
 */
public class QueryContextSettingsReader
  extends FetchAllColumnsFromQueryStoreViewBase
  implements MicrosoftCatalogReader
{
  public QueryContextSettingsReader()
  {
    // qcs becomes the main table alias, which getQuery writes after the view name.
    super("qcs");
  }

  @Override
  protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> bindVariables)
  {
    StringBuilder query = new StringBuilder("SELECT");
    getColumns().appendSelectList(query);
    query.append(" FROM sys.query_context_settings ").append(getMainTableAlias());
    return query.toString();
  }

}
