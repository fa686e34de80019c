package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ProximitySearchStatus;

/**
 * Holder for the friend accessor that typekey.ProximitySearchStatus registers; it is never instantiated.
 */
public class ProximitySearchStatusInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ProximitySearchStatus>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ProximitySearchStatus>>(ProximitySearchStatus.class);

  private ProximitySearchStatusInternalAccess() {
  }
}
