/*
 * Answers lookups of Group rows by building queries over the Group table, and most methods hand
 * back the query result unrun so callers can iterate it, order it or count it. Filters are added
 * to the query's primary table object. Joins to GroupUser or GroupRegion use reverse joins, so
 * membership, manager, region and load-factor rows narrow the groups returned. Descendant lookups
 * query one tree level at a time by a list of parent IDs and stop when a level comes back empty.
 * Root lookup tries the user's first membership group, then the carrier organization's root, then
 * the group that has no parent.
 */
package com.elnovio.pl.domain.community.impl;

import com.google.common.collect.Lists;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.community.GroupFinder;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.query.Finder;

import entity.Group;
import entity.GroupRegion;
import entity.GroupSearchCriteria;
import entity.GroupUser;
import entity.KeyableBean;
import entity.Organization;
import entity.User;

import gw.api.community.PublicGroupFinder;
import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import typekey.GroupType;

public class DBOnlyGroupFinderImpl extends Finder<Group>
    implements GroupFinder, PublicGroupFinder, Startable, ImInUrData
{
  public void start() throws Exception
  {
  }

  public void stop() throws Exception
  {
  }

  public Group findById(Key id)
  {
    return (Group) PLDependencies.getCommonDependencies().getEntitySource().loadBean(id);
  }

  public IQueryBeanResult<Group> findAllGroups()
  {
    return baseGetAllInstances(Group.TYPE.get());
  }

    /**
   * Find direct child groups of the given parent.
   */
  public IQueryBeanResult<Group> findByParentId(Key parentGroupID)
  {
    // Wraps the single ID in a one-element set so the IN-clause query is reused, which gives
    // name-ordered results, unlike findGroupIdsByParentId.
    return findByParentIdList(Collections.singleton(parentGroupID));
  }

  /**
   * Find IDs of direct child groups of the given parent.
   */
  public Iterator<Key> findGroupIdsByParentId(Key parentGroupID)
  {
    Query<Group> q = new QueryImpl<Group>(Group.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(Group.PARENT_PROP.get(), parentGroupID, true);

    IQueryBeanResult<Group> processor = q.getProcessor();
    // Only keys are produced and no ordering is applied, so callers get IDs in whatever order the
    // database returns them.
    return processor.keyIterator();
  }

  /**
   * Internal implementation method.
   */
  protected IQueryBeanResult<Group> findByParentIdList(Collection ids)
  {
    Query<Group> q = new QueryImpl<Group>(Group.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareValueListWithInClause(Group.PARENT_PROP.get(), ids.toArray());

    IQueryBeanResult<Group> qp = q.getProcessor();
    // Ordering is set on the result before it is returned, so every caller, including the
    // descendant walk, sees each level sorted by name.
    qp.orderBy(Group.NAME_PROP.get());
    return qp;
  }

  public Group findRootGroup(User user)
  {
    if (user == null) {
      return findRootGroupWithoutUser();
    }
    // Only the first membership group the query yields is used, and its root is returned; a user
    // with no membership falls back just as a null user does.
    IQueryBeanResult<Group> qp = findMembershipGroupsByUser(user.getID());
    Group group = qp.getFirstResult();
    if (group == null) {
      return findRootGroupWithoutUser();
    }
    return group.getRootGroup();
  }

  private Group findRootGroupWithoutUser()
  {
    // A carrier organization's root group wins; the parentless-group query runs only when no
    // carrier organization is found.
    Organization carrier = PLDependencies.getOrganizationFinder().findCarrierOrganization();
    if (carrier != null)
    {
      return carrier.getRootGroup();
    }
    Query<Group> q = new QueryImpl<Group>(Group.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(Group.PARENT_PROP.get(), null, false);
    return q.getProcessor().getAtMostOneRow();
  }

  public Group findByPublicId(String publicId)
  {
    // Delegates to the core finder, while findByPublicID further down uses the inherited
    // baseFindByPublicId; both return a Group.
    return (Group) PLDependencies.getCoreFinder().baseFindByPublicId(Group.TYPE.get(), publicId);
  }

  /**
   * @return Leaf groups will return an empty set.  An empty tree returns an empty set as well.  This includes all descendants, not just direct children
   */
  public Collection<Group> findAllChildGroups(Key groupId)
  {
    Collection<Group> groups = new ArrayList<Group>();
    // Walks the tree one level per query and excludes the starting group itself. Example: A has
    // children B and C, and B has child D. The first query returns [B, C], then the children of
    // {B, C} give [D], then the children of {D} give nothing, so the result is [B, C, D].
    Collection<Group> subGroups = findChildGroupsOfParents(Collections.singleton(groupId));

    while (subGroups.size() > 0)
    {
      groups.addAll(subGroups);
      subGroups = findChildGroupsOfParents(getIdsForBeans(subGroups));
    }

    return groups;
  }

  public Iterator<Key> findIdsByParentAndGroupType(Key parentGroupID, GroupType groupType)
  {
    Query<Group> q = new QueryImpl<Group>(Group.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(Group.PARENT_PROP.get(), parentGroupID, true);
    q.getPrimaryTableObject().getRestriction().compareEquals(Group.GROUPTYPE_PROP.get(), groupType, false);

    IQueryBeanResult<Group> processor = q.getProcessor();
    return processor.keyIterator();
  }

  public Collection<Group> findDescendantsByParentAndGroupType(Key parentGroupID, GroupType groupType)
  {
    // Loads the whole subtree through findAllChildGroups and filters it in memory, so the cost is
    // that of the full descendant walk whatever the type.
    Collection<Group> allChildren = findAllChildGroups(parentGroupID);
    Collection<Group> result = new ArrayList<Group>();
    for (Group groupBase : allChildren) {
      if (groupBase.getGroupType().equals(groupType)) {
        result.add(groupBase);
      }
    }

    return result;
  }

  public Group findRootGroupForCurrentUser()
  {
    // The current user may be null, and findRootGroup then uses its no-user fallback.
    User user = PLDependencies.getCommonDependencies().getCurrentUser();
    return findRootGroup(user);
  }

  public IQueryBeanResult<Group> findByGroupType(GroupType groupType)
  {
    Query<Group> q = new QueryImpl<Group>(Group.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(Group.GROUPTYPE_PROP.get(), groupType, false);
    return q.getProcessor();
  }

  public Group findByName(String name)
  {
    Query<Group> q = new QueryImpl<Group>(Group.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(Group.NAME_PROP.get(), name, false);
    return q.getProcessor().getAtMostOneRow();
  }

  public IQueryBeanResult<Group> findByRegionId(Key regionId)
  {
    Query<Group> q = new QueryImpl<Group>(Group.TYPE.get());
    // Reverse-joins from Group to the GroupRegion rows that point at it, so a group is returned
    // when any of its region links matches regionId.
    q.getPrimaryTableObject().reverseJoin(GroupRegion.GROUP_PROP.get()).getRestriction().compareEquals(GroupRegion.REGION_PROP.get(), regionId, true);
    return q.getProcessor();
  }

  public IQueryBeanResult<Group> findBySupervisorId(Key userID)
  {
    Query<Group> q = new QueryImpl<Group>(Group.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(Group.SUPERVISOR_PROP.get(), userID, true);
    return q.getProcessor();
  }

  public IQueryBeanResult<Group> findMembershipGroupsByUser(Key userId)
  {
    Query<Group> q = new QueryImpl<Group>(Group.TYPE.get());
    TableObject groupUser = q.getPrimaryTableObject().reverseJoin(GroupUser.GROUP_PROP.get());
    // Only GroupUser rows flagged as member count, so a user linked to a group only as manager is
    // not returned here.
    groupUser.getRestriction().compareEquals(GroupUser.MEMBER_PROP.get(), true, false);
    groupUser.getRestriction().compareEquals(GroupUser.USER_PROP.get(), userId, true);
    return q.getProcessor();
  }

  public IQueryBeanResult<Group> findManagerGroupsByUser(Key userId)
  {
    Query<Group> q = new QueryImpl<Group>(Group.TYPE.get());
    TableObject groupUser = q.getPrimaryTableObject().reverseJoin(GroupUser.GROUP_PROP.get());
    groupUser.getRestriction().compareEquals(GroupUser.MANAGER_PROP.get(), true, false);
    groupUser.getRestriction().compareEquals(GroupUser.USER_PROP.get(), userId, true);
    return q.getProcessor();
  }
  
  public IQueryBeanResult<Group> findSupervisorOrManagerGroupsByUser(Key userId)
  {
    Query<Group> lhs = new QueryImpl<Group>(Group.TYPE.get());
    // The manager side joins through a subquery so it can be unioned with the supervisor query
    // below. The union returns groups the user manages or supervises.
    TableObject groupUser = lhs.getPrimaryTableObject().getRestriction().reverseJoinThroughSubquery(GroupUser.GROUP_PROP.get());
    groupUser.getRestriction().compareEquals(GroupUser.MANAGER_PROP.get(), true, false);
    groupUser.getRestriction().compareEquals(GroupUser.USER_PROP.get(), userId, true);

    Query<Group> rhs = new QueryImpl<Group>(Group.TYPE.get());
    rhs.getPrimaryTableObject().getRestriction().compareEquals(Group.SUPERVISOR_PROP.get(), userId, true);

    return lhs.union(rhs).getProcessor();
  }

  public IQueryBeanResult<Group> findAllGroupsByUser(Key userId)
  {
    Query<Group> q = new QueryImpl<Group>(Group.TYPE.get());
    TableObject groupUser = q.getPrimaryTableObject().reverseJoin(GroupUser.GROUP_PROP.get());
    // No flag is checked, so any GroupUser link between the user and a group qualifies.
    groupUser.getRestriction().compareEquals(GroupUser.USER_PROP.get(), userId, true);
    return q.getProcessor();
  }

  public IQueryBeanResult<Group> findLoadFactorGroupsByUser(User user)
  {
    Query<Group> q = new QueryImpl<Group>(Group.TYPE.get());
    TableObject groupUser = q.getPrimaryTableObject().reverseJoin(GroupUser.GROUP_PROP.get());
    // Keeps only links whose load-factor type is set. user must not be null because its ID is
    // read.
    groupUser.getRestriction().compare(GroupUser.LOADFACTORTYPE_PROP.get(), Relop.NE_RELOP, null, false);
    groupUser.getRestriction().compareEquals(GroupUser.USER_PROP.get(), user.getID(), true);
    return q.getProcessor();
  }

  protected Collection getIdsForBeans(Collection beans)
  {
    List<Key> list = new ArrayList<Key>();
    for (final Object obj : beans)
    {
      // Each element must be a KeyableBean, or the cast throws a ClassCastException.
      KeyableBean bean = (KeyableBean) obj;
      list.add(bean.getID());
    }
    return list;
  }

  protected Collection<Group> findChildGroupsOfParents(Collection parentIds)
  {
    IQueryBeanResult<Group> byParentId = findByParentIdList(parentIds);
    // Loads go through and update the global bean cache, and Lists.newArrayList runs the query
    // now, so the caller's size check sees the real count of this level.
    byParentId.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
    return Lists.newArrayList(byParentId);
  }

  public IQueryBeanResult<Group> findBySearchCriteria(GroupSearchCriteria criteria)
  {
    Query<Group> q = createFindBySearchCriteriaQuery(criteria);
    return q.getProcessor();
  }

  /**
   * Internal method that makes the query object (but does not run it)
   */
  protected Query<Group> createFindBySearchCriteriaQuery(GroupSearchCriteria criteria)
  {
    Query<Group> q = new QueryImpl<Group>(Group.TYPE.get());
    // The criteria are converted to their internal form and write their own restrictions onto the
    // primary table; nothing runs until getProcessor is called.
    InternalMethods.asGroupSearchCriteriaInternal(criteria).addCriteria(q.getPrimaryTableObject());
    return q;
  }
  
  public IQueryBeanResult<Group> findVisibleBySearchCriteria(GroupSearchCriteria criteria)
  {
    Query<Group> q = createFindBySearchCriteriaQuery(criteria);
    User currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
    // The current user's security restriction is added on top of the search criteria, so only
    // groups visible to that user match.
    InternalMethods.asUserInternal(currentUser).applySecurityRestrictionOnGroup(q.getPrimaryTableObject().getRestriction());
    return q.getProcessor();
  }

  public Group findByPublicID(String publicId)
  {
    return baseFindByPublicId(Group.TYPE.get(), publicId);
  }

  public IQueryBeanResult<Group> findAllGroupsByOrganization(Key id)
  {
    Query<Group> q = new QueryImpl<Group>(Group.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(Group.ORGANIZATION_PROP.get(), id, false);
    return q.getProcessor();
  }


}
