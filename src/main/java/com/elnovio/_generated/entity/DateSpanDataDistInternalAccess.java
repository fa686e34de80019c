package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.DateSpanDataDist;

/**
 * Holder for the friend accessor that entity.DateSpanDataDist registers; it is never instantiated.
 */
public class DateSpanDataDistInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<DateSpanDataDist, DateSpanDataDistInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<DateSpanDataDist, DateSpanDataDistInternal>>(DateSpanDataDist.class);

  private DateSpanDataDistInternalAccess() {
  }
}
