/*
 * Builds the SQL for query store plans that have runtime statistics inside the requested interval.
 * WHERE is left open, and the base's addIntervalRestriction writes the condition against the
 * runtime stats alias. bindVariables is passed on so it can add values.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;

import java.util.List;

/**
 * Returns all column values for MS DMV sys.query_store_plan.
 */
public class QueryStorePlanReader
  extends FetchAllColumnsFromQueryStoreViewBase
  implements MicrosoftCatalogReader
{
  public QueryStorePlanReader()
  {
    super("qsp");
  }

  @Override
  protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> bindVariables) {
    final String RUNTIMESTATSALIAS = "qsrs";
    StringBuilder query = new StringBuilder("SELECT");
    getColumns().appendSelectList(query);
    query.append(" FROM sys.query_store_plan ").append(getMainTableAlias())
      .append(" INNER JOIN sys.query_store_runtime_stats ").append(RUNTIMESTATSALIAS)
      .append(" ON qsp.plan_id = ").append(RUNTIMESTATSALIAS).append(".plan_id")
      .append(" WHERE");
    addIntervalRestriction(query, RUNTIMESTATSALIAS, clientCallback, bindVariables);
    return query.toString();
  }

}
