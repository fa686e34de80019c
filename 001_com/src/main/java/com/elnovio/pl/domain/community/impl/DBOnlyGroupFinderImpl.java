/*
 * Answers group lookups by building database queries over the group entity and returning their
 * result processors, or loaded groups where a single group is asked for. Each query starts from
 * the group type and adds restrictions on the group table itself, or on group-user or group-region
 * rows reached through a reverse join. Hierarchy lookups reuse one parent-list query:
 * findAllChildGroups feeds the ids of each level back in to fetch the next level. Root lookups try
 * the user's first membership group, then the carrier organization, then a group with no parent.
 * The start and stop hooks do nothing and the class keeps no fields, so callers need no particular
 * call order.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.domain.assignment.GroupRegion;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupFinder;
import com.elnovio.pl.domain.community.GroupSearchCriteriaBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.tl.GroupType;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.dependency.Startable;
import com.elnovio.pl.system.query.Finder;

import gw.api.community.PublicGroupFinder;
import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DBOnlyGroupFinderImpl extends Finder implements GroupFinder, PublicGroupFinder, Startable, ImInUrData {

  @Override
  public void start() throws Exception {
    // NO-OP
  }

  @Override
  public void stop() throws Exception {
    // NO-OP
  }

  @Override
  public GroupBase findById(Key id) {
    // The key is loaded through the shared entity source and cast, so a key for a bean that is not
    // a group raises ClassCastException here.
    return (GroupBase) PLDependencies.getCommonDependencies().getEntitySource().loadBean(id);
  }

  @Override
  public IQueryBeanResult findAllGroups() {
    return baseGetAllInstances(GroupBase.TYPE.get());
  }

  /**
   * The single parent id is wrapped in a one-element set so the same IN-clause query serves both
   * one parent and a whole level of parents.
   */
  @Override
  public IQueryBeanResult findByParentId(Key parentGroupID) {
    //find all groups where GroupProp is parentID 
    return findByParentIdList(Collections.singleton(parentGroupID));
  }

  /**
   *  Find all groups for the specified parent ID list
   */
  protected IQueryBeanResult findByParentIdList(Collection ids) {
    Query q = new QueryImpl<>(GroupBase.TYPE.get());
    // The collection becomes an array for an IN clause, so a group matches when its parent is any
    // of the given ids.
    q.getPrimaryTableObject().getRestriction().compareValueListWithInClause(GroupBase.PARENT_PROP.get(), ids.toArray());

    IQueryBeanResult qp = q.getProcessor();
    // Name ordering means each hierarchy level comes back sorted by group name.
    qp.orderBy(GroupBase.NAME_PROP.get());
    return qp;
  }

  /**
   * Helper method to find the root group.  If there is a user, 
   * then this will use the first group that this user is a member of 
   * to find its root group.  If no user or no groups, the root group
   * is looked up without regard to any user.
   */
  @Override
  public GroupBase findRootGroup(UserBase user) {
    if (user == null) {
      return findRootGroupWithoutUser();
    }
    //find all groups the user is a member of 
    IQueryBeanResult qp = findMembershipGroupsByUser(user.getId());
    // Only the first membership group is used. The membership query sets no ordering, so for a
    // user in several groups the root comes from whichever row is returned first.
    GroupBase group = (GroupBase)qp.getFirstResult();
    // A user who belongs to no group is handled like a missing user.
    if (group == null) {
      return findRootGroupWithoutUser();
    }
    // The root is found by walking up from the membership group rather than by another query.
    return group.getRootGroup();
  }

  /**
   * Finds the root of the group hierarchy, without regard to any user. At least
   * one group must exist in the system, so this should always return a group.
   * @return the root group in the system, or <code>null</code> if no groups found
   */
  private GroupBase findRootGroupWithoutUser() {
      
    OrganizationBase carrier = PLDependencies.getOrganizationFinder().findCarrierOrganization();
     
    // When a carrier organization exists, its root group is preferred over searching the group
    // table.
    if (carrier != null) {
      return carrier.getRootGroup();
    }

    // if we don't have an organization object yet then we must do the hard way 
    Query q = new QueryImpl<>(GroupBase.TYPE.get());
    // Only groups with no parent match, and the single expected match is taken as the root.
    q.getPrimaryTableObject().getRestriction().compareEquals(GroupBase.PARENT_PROP.get(), null, false);
    return (GroupBase) q.getProcessor().getOnlyResult();
  }

  @Override
  public GroupBase findByPublicId(String publicId) {
    // Resolves the public id through the shared core finder. findByPublicID below resolves it
    // through the inherited Finder helper instead.
    return (GroupBase) PLDependencies.getCoreFinder().baseFindByPublicId(GroupBase.TYPE.get(), publicId);
  }

  @Override
  public Collection<GroupBase> findAllChildGroups(Key groupId) {
    // Collects descendants level by level. For example, if R has children A and B and A has child
    // C, the first call returns A and B, the next returns C, the next returns nothing, and the
    // result is A, B, C. The starting group itself is never included.
    Collection<GroupBase> groups = new ArrayList<GroupBase>();
    //walk down the hierarchy one level at a time
    Collection<GroupBase> subGroups = findChildGroupsOfParents(Collections.singleton(groupId));
    // The loop stops only when a level has no children, so it relies on the parent links having no
    // cycles.
    while (subGroups.size() > 0) {
      groups.addAll(subGroups);
      // The ids of the whole current level go into one IN-clause query rather than one query per
      // group.
      subGroups = findChildGroupsOfParents(this.getIdsForBeans(subGroups));
    }
    return groups;
  }

  @Override
  public Iterator<Key> findIdsByParentAndGroupType(Key parentGroupID, GroupType groupType) {    
    Query q = new QueryImpl<>(GroupBase.TYPE.get());

    // The parent and group type restrictions are combined, so only direct children of that type
    // match. Only their keys are returned, through the key iterator.
    q.getPrimaryTableObject().getRestriction().compareEquals(GroupBase.PARENT_PROP.get(), parentGroupID, true);
    q.getPrimaryTableObject().getRestriction().compareEquals(GroupBase.GROUPTYPE_PROP.get(), groupType, false);

    IQueryBeanResult processor = q.getProcessor();
    return processor.keyIterator();
  }

  @Override
  public Collection<GroupBase> findDescendantsByParentAndGroupType(Key parentGroupID, GroupType groupType) {
    // Unlike findIdsByParentAndGroupType, this loads the whole subtree and filters by type in
    // memory, so it finds matches at every depth, at a cost that grows with the subtree size.
    Collection<GroupBase> allChildren = findAllChildGroups(parentGroupID);
    Collection<GroupBase> result = new ArrayList<GroupBase>();
    for (GroupBase groupBase : allChildren) {
      if (groupBase.getGroupType().equals(groupType)) {
        result.add(groupBase);
      }
    }
    return result;
  }

  @Override
  public GroupBase findRootGroupForCurrentUser() {
    // The current user may be null, in which case findRootGroup falls back to the lookup that
    // ignores users.
    UserBase user = PLDependencies.getCommonDependencies().getCurrentUser();
    return findRootGroup(user);
  }
  
  @Override
  public IQueryBeanResult findByGroupType(GroupType groupType) {
    Query q = new QueryImpl<>(GroupBase.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(GroupBase.GROUPTYPE_PROP.get(), groupType, false);
    return q.getProcessor();
  }
  
  @Override
  public GroupBase findByName(String name) {
    Query q = new QueryImpl<>(GroupBase.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(GroupBase.NAME_PROP.get(), name, false);
    return (GroupBase) q.getProcessor().getOnlyResult();
  }

  @Override
  public IQueryBeanResult findByRegionId(Key regionId) {
    Query q = new QueryImpl<>(GroupBase.TYPE.get());
    // The reverse join reaches the group-region rows that point at each group, so the region
    // restriction selects groups linked to that region.
    TableObject groupRegion = q.getPrimaryTableObject().reverseJoin(GroupRegion.GROUP_PROP.get());
    groupRegion.getRestriction().compareEquals(GroupRegion.REGION_PROP.get(), regionId, true);
    return q.getProcessor();
  }

  @Override
  public IQueryBeanResult findBySupervisorId(Key userID) {
    Query q = new QueryImpl<>(GroupBase.TYPE.get());
    q.getPrimaryTableObject().getRestriction().compareEquals(GroupBase.SUPERVISOR_PROP.get(), userID, true);
    return q.getProcessor();
  }
  
  /**
   * Helper method to convert any collection of persistent objects into
   * a collection of IDs to those objects.
   */  
  protected Collection getIdsForBeans(Collection beans) { 
    // Every element must be a KeyableBean or the cast throws. The ids are kept in the iteration
    // order of the beans.
    List list = new ArrayList();    
    Iterator iterator = beans.iterator();
    while (iterator.hasNext()) {
      KeyableBean bean = (KeyableBean)iterator.next();
      list.add(bean.getId());
    }
    return list;
  }
  
  /**
   * Returns the child groups of the Collection of group IDs passed to it
   */     
  protected Collection<GroupBase> findChildGroupsOfParents(Collection parentIds) {

   //find all groups where GroupProp is parentID 
    IQueryBeanResult byParentId = findByParentIdList(parentIds);
    // This cache setting is applied to each level fetched during the hierarchy walk in
    // findAllChildGroups.
    byParentId.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
    // The results are copied into a list so the caller can check its size and pass it back in for
    // the next level.
    return CollectionUtil.buildListFromIterator(byParentId.iterator());
  }

  @Override
  public IQueryBeanResult findMembershipGroupsByUser(Key userId) {
    Query q = new QueryImpl<>(GroupBase.TYPE.get());
    TableObject groupUser = q.getPrimaryTableObject().reverseJoin(GroupUser.GROUP_PROP.get());
    // Group-user rows must have the member flag set and belong to the given user, so groups where
    // the user is only a manager are excluded.
    groupUser.getRestriction().compareEquals(GroupUser.MEMBER_PROP.get(), Boolean.TRUE, false);
    groupUser.getRestriction().compareEquals(GroupUser.USER_PROP.get(), userId, true);
    return q.getProcessor();
  }

  @Override
  public IQueryBeanResult findManagerGroupsByUser(Key userId) {
    Query q = new QueryImpl<>(GroupBase.TYPE.get());
    TableObject groupUser = q.getPrimaryTableObject().reverseJoin(GroupUser.GROUP_PROP.get());
    // Same join as the membership query, but keyed on the manager flag instead of the member flag.
    groupUser.getRestriction().compareEquals(GroupUser.MANAGER_PROP.get(), Boolean.TRUE, false);
    groupUser.getRestriction().compareEquals(GroupUser.USER_PROP.get(), userId, true);
    return q.getProcessor();
  }

  @Override
  public IQueryBeanResult findSupervisorOrManagerGroupsByUser(Key userId) {
    Query lhs = new QueryImpl<>(GroupBase.TYPE.get());
    // The left side finds groups the user manages through a group-user subquery, the right side
    // finds groups the user supervises, and the union returns groups matching either.
    TableObject groupUser = lhs.getPrimaryTableObject().getRestriction().reverseJoinThroughSubquery(GroupUser.GROUP_PROP.get());
    groupUser.getRestriction().compareEquals(GroupUser.MANAGER_PROP.get(), Boolean.TRUE, false);
    groupUser.getRestriction().compareEquals(GroupUser.USER_PROP.get(), userId, true);

    Query rhs = new QueryImpl<>(GroupBase.TYPE.get());
    rhs.getPrimaryTableObject().getRestriction().compareEquals(GroupBase.SUPERVISOR_PROP.get(), userId, true);

    return lhs.union(rhs).getProcessor();
  }
  
  @Override
  public IQueryBeanResult findAllGroupsByUser(Key userId) {
    Query q = new QueryImpl<>(GroupBase.TYPE.get());
    TableObject groupUser = q.getPrimaryTableObject().reverseJoin(GroupUser.GROUP_PROP.get());
    // No flag is checked, so any group-user row for the user counts, whatever its role.
    groupUser.getRestriction().compareEquals(GroupUser.USER_PROP.get(), userId, true);
    return q.getProcessor();
  }
  
  
  @Override
  public IQueryBeanResult findLoadFactorGroupsByUser(UserBase user) {
    Query q = new QueryImpl<>(GroupBase.TYPE.get());
    TableObject groupUser = q.getPrimaryTableObject().reverseJoin(GroupUser.GROUP_PROP.get());

    // Only group-user rows that have a load factor type set count. The user is dereferenced for
    // its id, so a null user is not accepted here.
    groupUser.getRestriction().compare(GroupUser.LOADFACTORTYPE_PROP.get(), Relop.NE_RELOP, null, false);
    groupUser.getRestriction().compareEquals(GroupUser.USER_PROP.get(), user.getId(), true);

    return q.getProcessor();
  }

  @Override
  public IQueryBeanResult findBySearchCriteria(GroupSearchCriteriaBase criteria) {
    return createFindBySearchCriteriaQuery(criteria).getProcessor();
  }
  
  /**
   *  Builds a group query restricted by the criteria passed in.
   */  
  protected Query createFindBySearchCriteriaQuery(GroupSearchCriteriaBase criteria) { 
    Query q = new QueryImpl<>(GroupBase.TYPE.get());
    // The criteria object adds its own restrictions to the group table before the query runs.
    criteria.addCriteria(q.getPrimaryTableObject());
    return q;
  }
  
  @Override
  public IQueryBeanResult findVisibleBySearchCriteria(GroupSearchCriteriaBase criteria) { 
    Query q = createFindBySearchCriteriaQuery(criteria);
    // The current user is dereferenced directly here, so this method needs a logged-in user,
    // unlike findRootGroupForCurrentUser.
    UserBase currentUser = PLDependencies.getCommonDependencies().getCurrentUser();    
    // The user's security restriction is added on top of the search criteria, so only groups
    // visible to that user are returned.
    currentUser.applySecurityRestrictionOnGroup(q.getPrimaryTableObject().getRestriction());
    return q.getProcessor();
  }

  @Override
  public GroupBase findByPublicID(String publicId) {
    return (GroupBase) baseFindByPublicId(GroupBase.TYPE.get(), publicId);
  }

  @Override
  public IQueryBeanResult findAllGroupsByOrganization(Key id) {
    Query q = new QueryImpl<>(GroupBase.TYPE.get());
    // Matches groups whose organization reference equals the given key.
    q.getPrimaryTableObject().getRestriction().compareEquals(GroupBase.ORGANIZATION_PROP.get(), id, false);
    return q.getProcessor();
  }
}
