package com.elnovio.pl.domain.community;

import com.elnovio.pl.system.dependency.Startable;

import entity.Group;
import entity.GroupSearchCriteria;
import entity.User;

import gw.api.database.IQueryBeanResult;
import gw.api.database.MultipleMatchesException;
import gw.pl.persistence.core.Key;

import java.util.Collection;
import java.util.Iterator;

import typekey.GroupType;

/**
 * Group finder methods.
 */
public interface GroupFinder extends Startable
{
  /**
   * Retrieves the group having the specified key.
   */
  public Group findById(Key groupId);

  /**
   * Returns a query bean result with all group entities.
   */
  public IQueryBeanResult findAllGroups();

  /**
   * Returns a loaded collection, unlike findByParentId, which returns a query result for the same
   * parent.
   */
  public Collection<Group> findAllChildGroups(Key parentId);

  public IQueryBeanResult findByParentId(Key parentId);

  /**
   * Returns an iterator of keys only, without loaded group entities.
   */
  public Iterator<Key> findIdsByParentAndGroupType(Key rootGroupId,
    GroupType groupType);

  /**
   * Finds all descendant groups of a type at all levels underneath parentId in the group
   * hierarchy, including the parent itself if it is of the same type. The find is unprivileged.
   * 
   * Does NOT follow the special 'Manager' child group relationship.
   */
  public Collection<Group> findDescendantsByParentAndGroupType(Key parentId,
    GroupType groupType);

  /**
   * Bypasses the assignment-root group and returns the true root group.
   */
  public Group findRootGroupForCurrentUser();

  /**
   * Bypasses the assignment-root group and returns the true root group.
   */
  public Group findRootGroup(User user);

  /**
   * Returns all groups of a given group type.
   * @param groupType the type of the groups being searched for.
   * @return A QueryBeanResult with all the groups that were found or null if there are none.
   */
  public IQueryBeanResult findByGroupType(GroupType groupType);

  /**
   * Finds the group having the specified group name.
   */
  public Group findByName(String name) throws MultipleMatchesException;

  /**
   * Both finders take a key and return a query result rather than a single group.
   */
  public IQueryBeanResult findByRegionId(Key regionId);
  public IQueryBeanResult findBySupervisorId(Key supervisorId);

  /**
   * Returns a query bean result with the groups the specified user supervises or manages.
   */
  public IQueryBeanResult findSupervisorOrManagerGroupsByUser(Key userId);

  /**
   * Finds all groups for the specified user.
   * Returns a QueryBeanResult with all the groups of which the  specified user is member
   * or <code>null</code> if no such group exists.
   */
  public IQueryBeanResult findMembershipGroupsByUser(Key userId);

  /**
   * Returns a query bean result with the groups the specified user manages.
   */
  public IQueryBeanResult findManagerGroupsByUser(Key userId);

  /**
   * Returns all groups of which the specified user is a supervisor or member
   * or null if no such group exists.
   * The result will not contain duplicates.
   */
  public IQueryBeanResult findAllGroupsByUser(Key userId);

  /**
   * Takes the User entity, while the other by-user finders here take the user's Key.
   */
  public IQueryBeanResult findLoadFactorGroupsByUser(User user);

  public IQueryBeanResult findBySearchCriteria(GroupSearchCriteria searchCriteria);
  public IQueryBeanResult findVisibleBySearchCriteria(GroupSearchCriteria searchCriteria);

  /**
   * Lookup by public ID string, as opposed to findById, which takes an internal Key.
   */
  public Group findByPublicID(String publicID);

  public IQueryBeanResult findAllGroupsByOrganization(Key organizationId);
}
