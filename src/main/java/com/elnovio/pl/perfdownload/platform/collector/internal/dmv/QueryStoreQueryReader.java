/*
 * Builds the SQL for query store queries, reaching runtime statistics through their plans so the
 * base's interval restriction can be applied. WHERE is left open for addIntervalRestriction, which
 * receives bindVariables.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;

import java.util.List;

/**
 * Returns all column values for MS DMV sys.query_store_query.
 */
public class QueryStoreQueryReader
  extends FetchAllColumnsFromQueryStoreViewBase
  implements MicrosoftCatalogReader
{
  public QueryStoreQueryReader()
  {
    super("qsq");
  }

  @Override
  protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> bindVariables) {
    final String RUNTIMESTATSALIAS = "qsrs";
    StringBuilder query = new StringBuilder("SELECT");
    getColumns().appendSelectList(query);
    query.append(" FROM sys.query_store_query ").append(getMainTableAlias())
      .append(" INNER JOIN sys.query_store_plan qsp")
      .append(" ON qsq.query_id = qsp.query_id")
      .append(" INNER JOIN sys.query_store_runtime_stats ").append(RUNTIMESTATSALIAS)
      .append(" ON qsp.plan_id = ").append(RUNTIMESTATSALIAS).append(".plan_id")
      .append(" WHERE");
    addIntervalRestriction(query, RUNTIMESTATSALIAS, clientCallback, bindVariables);
    return query.toString();
  }

}
