package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.SystemPermissionType;

/**
 * Holder for the friend accessor that typekey.SystemPermissionType registers; it is never instantiated.
 */
public class SystemPermissionTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<SystemPermissionType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<SystemPermissionType>>(SystemPermissionType.class);

  private SystemPermissionTypeInternalAccess() {
  }
}
