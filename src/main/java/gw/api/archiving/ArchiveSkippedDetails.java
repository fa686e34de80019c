/*
 * Reports RootInfo rows skipped during archiving, keyed by their exclude reason, in the same shape
 * as ArchiveExcludedBecauseOfRulesDetails. The base query comes from the summary's
 * createQueryForSkipped. The select columns pair the reason with a count over it, and the overload
 * taking ArchiveDetailsData narrows the base query to one reason.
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
 * Used for collecting statistics about RootInfo whose archiving were skipped.
 *
 * @internal
 */
public final class ArchiveSkippedDetails extends ArchiveDetails
{
  public ArchiveSkippedDetails(ArchiveCountSummary archiveCountSummary)
  {
    super(archiveCountSummary);
  }

  @Override
  public String getLabel()
  {
    return DisplayKey.get("Web.ServerTools.ArchiveInfo.ReasonSkipped");
  }

  @Override
  protected Query getQueryForRootInfos(ArchiveDetailsData data)
  {
    Query queryForRootInfos = getQueryForRootInfos();
    IColumnPropertyInfo excludeReasonColumn = RootInfo.EXCLUDEREASON_DYNPROP.get(queryForRootInfos.getEntityType());
    // Skipped rows keep their reason in the exclude reason column, so filtering on the row's
    // description selects the RootInfo behind a single reason.
    queryForRootInfos.compare(excludeReasonColumn, Relop.Equals, data.getDescription());
    return queryForRootInfos;
  }

  @Override
  protected QueryColumnBeanPath[] getSelectColumns()
  {
    // Unlike the excluded-by-rules variant, the column metadata here comes from this class's own
    // base query, so selection and filtering both rest on createQueryForSkipped.
    QueryImpl queryBuilder = getQueryForRootInfos().getRawQuery();
    IColumnPropertyInfo excludeReasonColumn = RootInfo.EXCLUDEREASON_DYNPROP.get(queryBuilder.getQueryType());
    return new QueryColumnBeanPath[]{
        new QueryColumnBeanPath(excludeReasonColumn),
        new QueryColumnBeanPath(((DBFunctionImpl) DBFunction.Count(excludeReasonColumn)).getSQLFunction(), excludeReasonColumn)
    };
  }

  @Override
  protected Query getQueryForRootInfos()
  {
    return _archiveCountSummary.createQueryForSkipped();
  }

}
