package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.RegionZone;

/**
 * Holder for the friend accessor that entity.RegionZone registers; it is never instantiated.
 */
public class RegionZoneInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<RegionZone, RegionZoneInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<RegionZone, RegionZoneInternal>>(RegionZone.class);

  private RegionZoneInternalAccess() {
  }
}
