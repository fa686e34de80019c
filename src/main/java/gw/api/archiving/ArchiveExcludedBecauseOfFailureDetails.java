package gw.api.archiving;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.query.impl.DBFunctionImpl;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.ArchiveFailure;
import entity.RootInfo;

import gw.api.database.DBFunction;
import gw.api.database.IQueryResult;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.QueryRow;
import gw.api.database.Relop;
import gw.api.locale.DisplayKey;
import gw.entity.ILinkPropertyInfo;
import gw.pl.persistence.core.Bundle;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Contains information and helper methods for getting the details of the items excluded because of failure.
 * This group by query is against the {@link ArchiveFailure}
 */
public final class ArchiveExcludedBecauseOfFailureDetails
    extends ArchiveDetails {

  public ArchiveExcludedBecauseOfFailureDetails(ArchiveCountSummary archiveCountSummary) {
    super(archiveCountSummary);
  }

  public String getLabel() {
    return DisplayKey.get("Web.ServerTools.ArchiveInfo.ReasonExcludeBecauseOfFailure");
  }

  @Override
  protected Query getQueryForRootInfos(ArchiveDetailsData data) {
    final Query failureQuery = Queries.createQuery(ArchiveFailure.TYPE.get());
    failureQuery.compare(ArchiveFailure.ARCHIVEFAILURE_PROP.get(), Relop.Equals, data.getDescription());
    ArchiveFailure archiveFailure = (ArchiveFailure) failureQuery.select().getAtMostOneRow();

    final Query query = getQueryForRootInfos();

    // only look at items that have archive failure FK set to archiveFailure
    final ILinkPropertyInfo archiveFailureProperty = RootInfo.ARCHIVEFAILURE_DYNPROP.get(query.getEntityType());
    query.compare(archiveFailureProperty, Relop.Equals, archiveFailure);

    return query;
  }

  @Override
  protected QueryColumnBeanPath[] getSelectColumns() {
    QueryImpl queryImpl = getQueryForRootInfos().getRawQuery();
    final ILinkPropertyInfo archiveFailureProperty = RootInfo.ARCHIVEFAILURE_DYNPROP.get(queryImpl.getQueryType());
    return new QueryColumnBeanPath[]{
        new QueryColumnBeanPath(archiveFailureProperty), new QueryColumnBeanPath(
        ((DBFunctionImpl) DBFunction.Count(archiveFailureProperty)).getSQLFunction(), archiveFailureProperty)};
  }

  @Override
  protected Query getQueryForRootInfos() {
    return _archiveCountSummary.createQueryForExcludedBecauseOfFailure();
  }

  @Override
  public List<ArchiveDetailsData> getDetailsData() {
    final Map<Key, Integer> map = new HashMap<Key, Integer>();

    QueryImpl rawQuery = getQueryForRootInfos().getRawQuery();
    IQueryResult result = rawQuery.select(getSelectColumns());
    for (final Iterator iter = result.iterator(); iter.hasNext();) {
      final QueryRow queryRow = (QueryRow) iter.next();
      map.put((Key) queryRow.getColumn(0), (Integer) queryRow.getColumn(1));
    }

    Bundle bundle = new EntityBundleImpl();
    final List<ArchiveFailure> failures = InternalMethods.asBundleInternal(bundle).loadBeans(map.keySet());
    assert failures.size() == map.size() : "Expected to have same number of failures as values returned: " + failures.size() + " vs " + map.size();
    final ArrayList<ArchiveDetailsData> list = new ArrayList<ArchiveDetailsData>();

    for (final ArchiveFailure failure : failures) {
      list.add(new ArchiveDetailsData(this, failure.getArchiveFailure(), map.get(failure.getID())));
    }
    return list;
  }

}
