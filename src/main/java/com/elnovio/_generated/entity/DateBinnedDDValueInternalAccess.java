package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.DateBinnedDDValue;

/**
 * Holder for the friend accessor that entity.DateBinnedDDValue registers; it is never instantiated.
 */
public class DateBinnedDDValueInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<DateBinnedDDValue, DateBinnedDDValueInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<DateBinnedDDValue, DateBinnedDDValueInternal>>(DateBinnedDDValue.class);

  private DateBinnedDDValueInternalAccess() {
  }
}
