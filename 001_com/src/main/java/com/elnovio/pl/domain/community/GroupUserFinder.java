/*
 * Declares group-user queries by user key, by user and group together, and by user search
 * criteria, where a flag sets case-sensitive matching.
 */
package com.elnovio.pl.domain.community;

import com.elnovio.commons.entity.Key;

import gw.api.database.IQueryBeanResult;

public interface GroupUserFinder
{
  public IQueryBeanResult findVisibleByUserName(UserSearchCriteriaBase userSearchCriteria, boolean bCaseSensitive);
  public IQueryBeanResult findMembershipGroupUsersByUser(Key userIdKey);
  public IQueryBeanResult findAllGroupUsersByUser(Key userIdKey);
  /**
   * Returns a single GroupUser, unlike the query results the other methods return.
   */
  public GroupUser findGroupUserByUserAndGroup(Key userIdKey, Key groupIdKey);

  /*
   * Find GroupUser by proximity using the searchCriteria.
   */
  public IQueryBeanResult findByProximity(UserSearchCriteriaBase userSearchCriteria, boolean bCaseSensitive);
}
