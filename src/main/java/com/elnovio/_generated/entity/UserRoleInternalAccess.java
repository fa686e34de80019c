package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.UserRole;

/**
 * Holder for the friend accessor that entity.UserRole registers; it is never instantiated.
 */
public class UserRoleInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<UserRole, UserRoleInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<UserRole, UserRoleInternal>>(UserRole.class);

  private UserRoleInternalAccess() {
  }
}
