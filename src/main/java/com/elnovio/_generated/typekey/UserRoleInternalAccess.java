package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.UserRole;

/**
 * Holder for the friend accessor that typekey.UserRole registers; it is never instantiated.
 */
public class UserRoleInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<UserRole>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<UserRole>>(UserRole.class);

  private UserRoleInternalAccess() {
  }
}
