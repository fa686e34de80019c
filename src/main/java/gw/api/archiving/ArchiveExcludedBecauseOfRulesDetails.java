/*
 * Reports RootInfo rows that rules excluded from archiving, keyed by their exclude reason. The
 * parameterless getQueryForRootInfos() takes its base query from the shared ArchiveCountSummary.
 * getSelectColumns pairs the exclude reason column with a count over that same column. The
 * overload taking ArchiveDetailsData narrows the base query to the rows whose exclude reason
 * equals that data's description.
 */
package gw.api.archiving;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.query.impl.DBFunctionImpl;

import entity.RootInfo;

import gw.api.database.DBFunction;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.api.locale.DisplayKey;
import gw.entity.IColumnPropertyInfo;

/**
 * Used for collecting statistics about RootInfo whose archiving was excluded because of rules.
 *
 * @internal
 */
public final class ArchiveExcludedBecauseOfRulesDetails extends ArchiveDetails
{
  public ArchiveExcludedBecauseOfRulesDetails(ArchiveCountSummary archiveCountSummary)
  {
    super(archiveCountSummary);
  }

  @Override
  public String getLabel()
  {
    return DisplayKey.get("Web.ServerTools.ArchiveInfo.ReasonExcludeBecauseOfRules");
  }

  @Override
  protected Query getQueryForRootInfos(ArchiveDetailsData data)
  {
    Query queryForRootInfos = getQueryForRootInfos();
    // The exclude reason property is resolved for the entity type the query actually runs on, not
    // for a fixed type.
    IColumnPropertyInfo excludeReasonColumn = RootInfo.EXCLUDEREASON_DYNPROP.get(queryForRootInfos.getEntityType());
    queryForRootInfos.compare(excludeReasonColumn, Relop.Equals, data.getDescription());
    return queryForRootInfos;
  }

  @Override
  protected QueryColumnBeanPath[] getSelectColumns()
  {
    // A fresh excluded-by-rules query is built here only to read its raw query type, so the column
    // metadata matches the query that getQueryForRootInfos returns.
    QueryImpl queryBuilder = _archiveCountSummary.createQueryForExcludedBecauseOfRules().getRawQuery();
    IColumnPropertyInfo excludeReasonColumn = RootInfo.EXCLUDEREASON_DYNPROP.get(queryBuilder.getQueryType());
    // The first column is the reason itself and the second is the SQL count function applied to
    // that same column; the cast to DBFunctionImpl is what exposes the SQL function object.
    return new QueryColumnBeanPath[]{
        new QueryColumnBeanPath(excludeReasonColumn),
        new QueryColumnBeanPath(((DBFunctionImpl) DBFunction.Count(excludeReasonColumn)).getSQLFunction(), excludeReasonColumn)
    };
  }

  @Override
  protected Query getQueryForRootInfos()
  {
    return _archiveCountSummary.createQueryForExcludedBecauseOfRules();
  }

}
