package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.HolidayTag;

/**
 * Holder for the friend accessor that entity.HolidayTag registers; it is never instantiated.
 */
public class HolidayTagInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<HolidayTag, HolidayTagInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<HolidayTag, HolidayTagInternal>>(HolidayTag.class);

  private HolidayTagInternalAccess() {
  }
}
