package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.GeocodeStatus;

/**
 * Holder for the friend accessor that typekey.GeocodeStatus registers; it is never instantiated.
 */
public class GeocodeStatusInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<GeocodeStatus>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<GeocodeStatus>>(GeocodeStatus.class);

  private GeocodeStatusInternalAccess() {
  }
}
