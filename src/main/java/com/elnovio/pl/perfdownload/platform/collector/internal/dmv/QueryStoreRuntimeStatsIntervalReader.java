/*
 * Builds the SQL for sys.query_store_runtime_stats_interval, leaving WHERE open so the base's
 * addIntervalRestriction can write the time condition, with bindVariables passed through.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;

import java.util.List;

/**
 * Returns all column values for MS DMV sys.query_store_runtime_stats_interval.
 */
public class QueryStoreRuntimeStatsIntervalReader
  extends FetchAllColumnsFromQueryStoreViewBase
  implements MicrosoftCatalogReader
{
  public QueryStoreRuntimeStatsIntervalReader()
  {
    super("qsrsi");
  }

  @Override
  protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> bindVariables) {
    StringBuilder query = new StringBuilder("SELECT");
    getColumns().appendSelectList(query);
    query.append(" FROM sys.query_store_runtime_stats_interval ").append(getMainTableAlias())
      .append(" WHERE");
    // Here the restriction is applied to the interval view itself, through its own main alias
    // rather than a joined runtime stats alias.
    addIntervalRestriction(query, getMainTableAlias(), clientCallback, bindVariables);
    return query.toString();
  }

}
