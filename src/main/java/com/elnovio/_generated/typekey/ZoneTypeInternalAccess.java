package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.ZoneType;

/**
 * Holder for the friend accessor that typekey.ZoneType registers; it is never instantiated.
 */
public class ZoneTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<ZoneType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<ZoneType>>(ZoneType.class);

  private ZoneTypeInternalAccess() {
  }
}
