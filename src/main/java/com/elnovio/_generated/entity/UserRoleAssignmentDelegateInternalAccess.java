/*
 * Holds one static accessor typed with UserRoleAssignmentDelegate and
 * UserRoleAssignmentDelegateInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.UserRoleAssignmentDelegate;

/**
 * Holder for the friend accessor that entity.UserRoleAssignmentDelegate registers; it is never instantiated.
 */
public class UserRoleAssignmentDelegateInternalAccess {
  /**
   * Constructed once from UserRoleAssignmentDelegate.class during class initialization; static and
   * final, so this one instance serves all callers.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<UserRoleAssignmentDelegate, UserRoleAssignmentDelegateInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<UserRoleAssignmentDelegate, UserRoleAssignmentDelegateInternal>>(UserRoleAssignmentDelegate.class);

  /**
   * The only constructor is private and empty, so the static field is the sole thing the class
   * offers.
   */
  private UserRoleAssignmentDelegateInternalAccess() {
  }
}
