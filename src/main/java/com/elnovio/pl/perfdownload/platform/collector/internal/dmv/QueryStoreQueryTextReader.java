/*
 * Builds the SQL for query store query texts, joining through queries and plans down to runtime
 * statistics so the base's interval restriction selects which texts are read. WHERE is left open
 * for addIntervalRestriction.
 */
package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;

import java.util.List;

/**
 * Returns all column values for MS DMV sys.query_store_query_text.
 */
public class QueryStoreQueryTextReader
  extends FetchAllColumnsFromQueryStoreViewBase
  implements MicrosoftCatalogReader
{
  public QueryStoreQueryTextReader()
  {
    super("qsqt");
  }

  @Override
  protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> bindVariables) {
    final String RUNTIMESTATSALIAS = "qsrs";
    StringBuilder query = new StringBuilder("SELECT");
    getColumns().appendSelectList(query);
    query.append(" FROM sys.query_store_query_text ").append(getMainTableAlias())
      .append(" INNER JOIN sys.query_store_query qsq")
      .append(" ON qsqt.query_text_id = qsq.query_text_id")
      .append(" INNER JOIN sys.query_store_plan qsp")
      .append(" ON qsq.query_id = qsp.query_id")
      .append(" INNER JOIN sys.query_store_runtime_stats ").append(RUNTIMESTATSALIAS)
      .append(" ON qsp.plan_id = ").append(RUNTIMESTATSALIAS).append(".plan_id")
      .append(" WHERE");
    addIntervalRestriction(query, RUNTIMESTATSALIAS, clientCallback, bindVariables);
    return query.toString();
  }

}
