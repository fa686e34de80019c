package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.PurgeType;

/**
 * Holder for the friend accessor that typekey.PurgeType registers; it is never instantiated.
 */
public class PurgeTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<PurgeType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<PurgeType>>(PurgeType.class);

  private PurgeTypeInternalAccess() {
  }
}
