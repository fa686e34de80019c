package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.CustomHistoryType;

/**
 * Holder for the friend accessor that typekey.CustomHistoryType registers; it is never instantiated.
 */
public class CustomHistoryTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<CustomHistoryType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<CustomHistoryType>>(CustomHistoryType.class);

  private CustomHistoryTypeInternalAccess() {
  }
}
