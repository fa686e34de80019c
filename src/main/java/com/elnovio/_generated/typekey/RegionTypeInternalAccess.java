package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.RegionType;

/**
 * Holder for the friend accessor that typekey.RegionType registers; it is never instantiated.
 */
public class RegionTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<RegionType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<RegionType>>(RegionType.class);

  private RegionTypeInternalAccess() {
  }
}
