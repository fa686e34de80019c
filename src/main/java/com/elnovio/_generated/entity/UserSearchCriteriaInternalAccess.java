/*
 * Gives internal code one static place to reach the UserSearchCriteria friend accessor.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.UserSearchCriteria;

/**
 * Holder for the friend accessor that entity.UserSearchCriteria registers; it is never instantiated.
 */
public class UserSearchCriteriaInternalAccess {
  /**
   * Built once when the class initializes; the type arguments tie the public UserSearchCriteria
   * type to its internal interface.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<UserSearchCriteria, UserSearchCriteriaInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<UserSearchCriteria, UserSearchCriteriaInternal>>(UserSearchCriteria.class);

  private UserSearchCriteriaInternalAccess() {
  }
}
