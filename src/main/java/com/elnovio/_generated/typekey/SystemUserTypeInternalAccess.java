package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.SystemUserType;

/**
 * Holder for the friend accessor that typekey.SystemUserType registers; it is never instantiated.
 */
public class SystemUserTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<SystemUserType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<SystemUserType>>(SystemUserType.class);

  private SystemUserTypeInternalAccess() {
  }
}
