package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.BusinessWeekZone;

/**
 * Holder for the friend accessor that entity.BusinessWeekZone registers; it is never instantiated.
 */
public class BusinessWeekZoneInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<BusinessWeekZone, BusinessWeekZoneInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<BusinessWeekZone, BusinessWeekZoneInternal>>(BusinessWeekZone.class);

  private BusinessWeekZoneInternalAccess() {
  }
}
