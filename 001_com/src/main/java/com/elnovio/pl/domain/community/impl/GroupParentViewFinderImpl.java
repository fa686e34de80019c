/*
 * Answers questions about group parentage by querying GroupParentView beans, which carry a group's
 * parent ID. Each method builds its own QueryImpl on that type, adds at most one equality
 * restriction, and returns the query processor or a value read from it.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupParentView;
import com.elnovio.pl.domain.community.PublicGroupParentViewFinder;
import com.elnovio.pl.system.database.impl.QueryImpl;

import gw.api.database.IQueryBeanResult;

public class GroupParentViewFinderImpl implements PublicGroupParentViewFinder
{
  public IQueryBeanResult findAllInOrganization (Key organizationId)
  {
    QueryImpl query = new QueryImpl(GroupParentView.TYPE.get());
    query.getPrimaryTableObject().getRestriction().compareEquals(GroupBase.ORGANIZATION_PROP.get(), organizationId, true);
    return query.getProcessor();
  }

  public IQueryBeanResult findAll ()
  {
    QueryImpl query = new QueryImpl(GroupParentView.TYPE.get());
    return query.getProcessor();
  }

  public Key findParent (Key groupId)
  {
    QueryImpl query = new QueryImpl(GroupParentView.TYPE.get());
    query.getPrimaryTableObject().getRestriction().compareEquals(GroupBase.ID_PROP.get(), groupId, true);
    IQueryBeanResult result = query.getProcessor();
    GroupParentView group = (GroupParentView) result.getOnlyResult();
    // A group with no matching view row gives a null parent key here instead of an exception.
    return (group!=null)?group.getParentID():null;
  }
}
