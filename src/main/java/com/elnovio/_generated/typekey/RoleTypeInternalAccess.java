package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.RoleType;

/**
 * Holder for the friend accessor that typekey.RoleType registers; it is never instantiated.
 */
public class RoleTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<RoleType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<RoleType>>(RoleType.class);

  private RoleTypeInternalAccess() {
  }
}
