package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.UnitOfDistance;

/**
 * Holder for the friend accessor that typekey.UnitOfDistance registers; it is never instantiated.
 */
public class UnitOfDistanceInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<UnitOfDistance>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<UnitOfDistance>>(UnitOfDistance.class);

  private UnitOfDistanceInternalAccess() {
  }
}
