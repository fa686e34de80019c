package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.Holiday;

/**
 * Holder for the friend accessor that entity.Holiday registers; it is never instantiated.
 */
public class HolidayInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<Holiday, HolidayInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<Holiday, HolidayInternal>>(Holiday.class);

  private HolidayInternalAccess() {
  }
}
