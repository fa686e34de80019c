package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.HolidayZone;

/**
 * Holder for the friend accessor that entity.HolidayZone registers; it is never instantiated.
 */
public class HolidayZoneInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<HolidayZone, HolidayZoneInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<HolidayZone, HolidayZoneInternal>>(HolidayZone.class);

  private HolidayZoneInternalAccess() {
  }
}
