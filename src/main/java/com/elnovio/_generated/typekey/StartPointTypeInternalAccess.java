package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.StartPointType;

/**
 * Holder for the friend accessor that typekey.StartPointType registers; it is never instantiated.
 */
public class StartPointTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<StartPointType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<StartPointType>>(StartPointType.class);

  private StartPointTypeInternalAccess() {
  }
}
