package com.elnovio.pl.domain.community;

import entity.GroupUser;
import entity.UserSearchCriteria;

import gw.api.database.IQueryBeanResult;
import gw.pl.persistence.core.Key;

/**
 * GroupUser finder methods.
 */
public interface GroupUserFinder
{
  /**
   * Returns a query result bean for GroupUser,
   * from users matching the search criteria,
   * also satisfying visibility constraint.
   */
  public IQueryBeanResult<GroupUser> findVisibleByUserName(UserSearchCriteria searchCriteria, boolean visibleOnly);

  /**
   * Returns an IQueryBeanResult resultset consisting of all GroupUser
   * entities for which the specified user is a member (i.e. not a supervisor),
   * or null if such group user entities do not exist.
   */
  public IQueryBeanResult<GroupUser> findMembershipGroupUsersByUser(Key userId);

  /**
   * Returns an IQueryBeanResult consisting of all GroupUser
   * entities for which the specified user is a supervisor or member,
   * or null if such group user entities do not exist.
   * The result entity list be an IQueryBeanResult containing no duplicates.
   */
  public IQueryBeanResult<GroupUser> findAllGroupUsersByUser(Key userId);

  /**
   * Returns the group user for the specified user Id and group Id,
   * or null if no such group user exists.
   */
  public GroupUser findGroupUserByUserAndGroup(Key userId, Key groupId);

  /**
   * Returns the group users matching the proximity search criteria.
   */
  public IQueryBeanResult<GroupUser> findByProximity(UserSearchCriteria searchCriteria, boolean visibleOnly);

}
