/*
 * An entity proxy for an ArchiveFailure. It finds the root infos whose archive failure is this
 * owner, counts them, returns a leading slice of them, and resets them to their pre-archived
 * state. All three operations share one query that is ordered by ID and fetched in chunks of 20
 * rows. The count is computed at most once per proxy instance.
 */
package com.elnovio.pl.domain.archiving.impl;

import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.impl.ResultSetChunkingProcessor;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.ArchiveFailure;
import entity.KeyableBean;
import entity.RootInfo;

import gw.api.database.IQueryBeanResult;
import gw.api.database.Queries;
import gw.api.database.Relop;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the ArchiveFailureInternalMethods interface for the ArchiveFailure entity.
 */
public class ArchiveFailureImpl extends AbstractKeyableBeanProxy implements ArchiveFailureInternalMethods {
  public ArchiveFailureImpl(ArchiveFailure owner) {
    super(owner);
  }

  @Override
  protected ArchiveFailure getOwner() {
    return (ArchiveFailure) super.getOwner();
  }

  /**
   * The value -1 marks "not counted yet". After the first query, later calls return the stored
   * count without querying again.
   */
  private int _count = -1;

  @Override
  public int getFailureCount() {
    if (_count == -1) {
      _count = getAllRootInfosWithFailure().getCount();
    }
    return _count;
  }

  @Override
  public List<RootInfo> getFirstRootInfosWithFailure(int maxToFetch) {
    IQueryBeanResult<RootInfo> result = getAllRootInfosWithFailure();

    List<RootInfo> rootInfos = new ArrayList<>();

    Iterator<RootInfo> iterator = result.iterator();
    // A limit of NO_LIMIT_FOR_FETCH (0) takes every row. Otherwise the loop stops at the limit, so
    // 3 with 10 matches returns the 3 lowest IDs. A negative limit returns an empty list.
    while ((maxToFetch == NO_LIMIT_FOR_FETCH || rootInfos.size() < maxToFetch) && iterator.hasNext()) {
      rootInfos.add(iterator.next());
    }

    return rootInfos;
  }

  private IQueryBeanResult<RootInfo> getAllRootInfosWithFailure() {
    IEntityType rootInfoType = PLDependencies.getDomainGraphSupport().getRootInfoType();
    IQueryBeanResult<RootInfo> result = Queries.<RootInfo>createQuery(rootInfoType)
            .compare(RootInfo.ARCHIVEFAILURE_DYNPROP.get(rootInfoType), Relop.Equals, getOwner())
            .select();
    // Ordering by ID makes "first" a stable choice across calls.
    result.orderBy(KeyableBean.ID_DYNPROP.get(rootInfoType));
    // Rows are fetched in chunks of 20.
    InternalMethods.asIQueryResultInternal(result).setChunkingProcessor(new ResultSetChunkingProcessor(20));
    return result;
  }

  @Override
  public void clearFailures() {
    Bundle bundle = new EntityBundleImpl();
    for (RootInfo rootInfo : getAllRootInfosWithFailure()) {
      // The bean returned by add is the one the bundle tracks, so the reset must be applied to it
      // rather than to the queried copy.
      rootInfo = bundle.add(rootInfo);
      rootInfo.resetToPreArchivedState();
    }
    // A single commit saves every reset together.
    bundle.commit();
  }
}
