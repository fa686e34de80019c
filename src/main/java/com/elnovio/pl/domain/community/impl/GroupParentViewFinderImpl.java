/*
 * Singleton finder that builds queries over GroupParentView rows: all of them, those of one
 * organization, or the single row for one group, from which the parent key is read.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.PublicGroupParentViewFinder;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Group;
import entity.GroupParentView;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

public class GroupParentViewFinderImpl implements PublicGroupParentViewFinder {
  /**
   * Created eagerly once; the private constructor keeps it the only instance.
   */
  private static final GroupParentViewFinderImpl INSTANCE = new GroupParentViewFinderImpl();

  private GroupParentViewFinderImpl() {
  }

  public static GroupParentViewFinderImpl getInstance() {
    return INSTANCE;
  }

  public IQueryBeanResult findAllInOrganization(Key organizationId) {
    QueryImpl query = new QueryImpl(GroupParentView.TYPE.get());
    query.getPrimaryTableObject().getRestriction().compareEquals(Group.ORGANIZATION_PROP.get(), organizationId, true);
    return query.getProcessor();
  }

  public IQueryBeanResult findAll() {
    return (new QueryImpl(GroupParentView.TYPE.get())).getProcessor();
  }

  public Key findParent(Key groupId) {
    QueryImpl query = new QueryImpl(GroupParentView.TYPE.get());
    query.getPrimaryTableObject().getRestriction().compareEquals(Group.ID_PROP.get(), groupId, true);
    IQueryBeanResult processor = query.getProcessor();
    // At most one view row is expected per group ID; when no row matches, null is returned.
    GroupParentView groupParentView = (GroupParentView)processor.getAtMostOneRow();
    return groupParentView != null ? InternalMethods.asGroupParentViewInternal(groupParentView).getParentID() : null;
  }
}
