package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.UserRoleConstraint;

/**
 * Holder for the friend accessor that typekey.UserRoleConstraint registers; it is never instantiated.
 */
public class UserRoleConstraintInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<UserRoleConstraint>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<UserRoleConstraint>>(UserRoleConstraint.class);

  private UserRoleConstraintInternalAccess() {
  }
}
