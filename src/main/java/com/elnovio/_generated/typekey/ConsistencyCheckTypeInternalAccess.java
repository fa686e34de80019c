package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ConsistencyCheckType;

/**
 * Holder for the friend accessor that typekey.ConsistencyCheckType registers; it is never instantiated.
 */
public class ConsistencyCheckTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ConsistencyCheckType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ConsistencyCheckType>>(ConsistencyCheckType.class);

  private ConsistencyCheckTypeInternalAccess() {
  }
}
