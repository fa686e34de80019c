/*
 * Declares startable group queries by key, name, public ID, parent, type, region, supervisor,
 * organization, user relationship and search criteria. Most return an IQueryBeanResult for callers
 * to iterate, and a few return a single group, a collection of groups, or an iterator of keys.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.system.exception.MultipleMatchesException;
import com.elnovio.pl.domain.community.tl.GroupType;
import com.elnovio.pl.system.dependency.Startable;

import gw.api.database.IQueryBeanResult;

import java.util.Collection;
import java.util.Iterator;

public interface GroupFinder
    extends Startable
{
  public GroupBase findById(Key groupIdKey);

  public IQueryBeanResult findAllGroups();

  /**
   * Returns a loaded collection of groups rather than a query result, unlike findByParentId.
   */
  public Collection<GroupBase> findAllChildGroups(Key groupIdKey);

  public IQueryBeanResult findByParentId(Key parentIdKey);

  public Iterator<Key> findIdsByParentAndGroupType(Key parentIdKey, GroupType groupType);

  public Collection<GroupBase> findDescendantsByParentAndGroupType(Key parentGroupId, GroupType groupType);
  
  /**
   * The root group is found either for the current user or for a user passed in explicitly.
   */
  public GroupBase findRootGroupForCurrentUser();

  public GroupBase findRootGroup(UserBase userBase);

  public IQueryBeanResult findByGroupType(GroupType groupType);

  public GroupBase findByName(String groupName)
      throws MultipleMatchesException;

  public IQueryBeanResult findByRegionId(Key region);

  public IQueryBeanResult findBySupervisorId(Key supervisorIdKey);

  public IQueryBeanResult findSupervisorOrManagerGroupsByUser(Key userIdKey);

  public IQueryBeanResult findMembershipGroupsByUser(Key userIdKey);

  public IQueryBeanResult findManagerGroupsByUser(Key userIdKey);

  public IQueryBeanResult findAllGroupsByUser(Key userIdKey);

  /**
   * Unlike the other per-user lookups, which take a user key, this one finds load-factor groups
   * from a loaded user.
   */
  public IQueryBeanResult findLoadFactorGroupsByUser(UserBase userBase);

  public IQueryBeanResult findBySearchCriteria(GroupSearchCriteriaBase groupSearchCriteria);

  public IQueryBeanResult findVisibleBySearchCriteria(GroupSearchCriteriaBase groupSearchCriteria);

  public GroupBase findByPublicID(String aPublicID);

  public IQueryBeanResult findAllGroupsByOrganization(Key organizationIDKey);
}
