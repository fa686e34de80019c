/*
 * Builds the SQL for sys.query_store_runtime_stats, leaving WHERE open so the base's
 * addIntervalRestriction writes the interval condition, with bindVariables passed through.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;

import java.util.List;

/**
 * Returns all column values for MS DMV sys.query_store_runtime_stats.
 */
public class QueryStoreRuntimeStatsReader
  extends FetchAllColumnsFromQueryStoreViewBase
  implements MicrosoftCatalogReader
{
  public QueryStoreRuntimeStatsReader()
  {
    super("qsrs");
  }

  @Override
  protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> bindVariables) {
    StringBuilder query = new StringBuilder("SELECT");
    getColumns().appendSelectList(query);
    query.append(" FROM sys.query_store_runtime_stats ").append(getMainTableAlias())
      .append(" WHERE");
    // The runtime stats view is the main table here, so its own alias is the one restricted.
    addIntervalRestriction(query, getMainTableAlias(), clientCallback, bindVariables);
    return query.toString();
  }

}
