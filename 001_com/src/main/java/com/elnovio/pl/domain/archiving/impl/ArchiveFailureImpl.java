package com.elnovio.pl.domain.archiving.impl;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.archiving.ArchiveFailure;
import com.elnovio.pl.domain.archiving.gen.ArchiveFailureStub;
import com.elnovio.pl.domain.extract.RootInfo;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.database.IQueryBeanResult;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.entity.IEntityType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * see {@link ArchiveFailure ArchiveFailure}
 */
public class ArchiveFailureImpl extends ArchiveFailureStub implements ArchiveFailure
{
  /**
   * -1 means not yet queried. The cached count is never refreshed, so root infos cleared or added
   * later are not reflected.
   */
  private int _count = -1;

  /**
   * On the first call, queries the db for the number of root infos that have this failure. Subsequent calls return the cached value.
   * @return the number of root infos with this failure
   */
  
  @Override
  public int getFailureCount()
  {
    if (_count == -1)
    {
      _count = getAllRootInfosWithFailure().getCount();
    }
    return _count;
  }

  /**
   * Returns at most maxToFetch root infos in ID order. 0 returns all of them, and a negative value
   * returns an empty list.
   */
  @Override
  public List<RootInfo> getFirstRootInfosWithFailure(int maxToFetch)
  {
    IQueryBeanResult<RootInfo> result = getAllRootInfosWithFailure();
    List<RootInfo> rootInfos = new ArrayList<RootInfo>();
    Iterator<RootInfo> iterator = result.iterator();
    // a maxToFetch of 0 means no limit
    while ((maxToFetch == 0 || rootInfos.size() < maxToFetch) && iterator.hasNext())
      rootInfos.add(iterator.next());
    return rootInfos;
  }

  private IQueryBeanResult<RootInfo> getAllRootInfosWithFailure()
  {

    IEntityType rootInfoType = PLDependencies.getDomainGraphSupport().getRootInfoType();
    Query<RootInfo> qry = new Query<RootInfo>(rootInfoType);
    qry.compare(RootInfo.ARCHIVEFAILURE_DYNPROP.get(rootInfoType), Relop.Equals, this);
    IQueryBeanResult<RootInfo> result = qry.select();
    // Ordering by ID makes the first N root infos the same on every call.
    result.orderBy(KeyableBean.ID_DYNPROP.get(rootInfoType));

    // fetch the results in chunks of 20
    result.setChunkingProcessor(new ResultSetChunkingProcessor(20));
    return result;

  }

  
  @Override
  public void clearFailures()
  {
    EntityBundle bundle = new EntityBundleImpl();
    for (RootInfo ri : this.getAllRootInfosWithFailure())
    {
      // The reset is applied to the instance returned by add, which is the one this bundle
      // commits.
      ri = (RootInfo) bundle.add((KeyableBean) ri);
      ri.resetToPreArchivedState();
    }
    // All resets are committed together in one bundle. _count is not reset afterwards.
    bundle.commit();
  }

}
