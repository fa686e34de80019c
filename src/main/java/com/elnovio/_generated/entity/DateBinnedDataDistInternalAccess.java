/*
 * Publishes a single friend accessor for DateBinnedDataDist, keyed on its Class object and
 * parameterized with the public type and its DateBinnedDataDistInternal view.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.DateBinnedDataDist;

/**
 * Holder for the friend accessor that entity.DateBinnedDataDist registers; it is never instantiated.
 */
public class DateBinnedDataDistInternalAccess {
  /**
   * It is initialized once, when this class is first initialized, and all readers share it.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<DateBinnedDataDist, DateBinnedDataDistInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<DateBinnedDataDist, DateBinnedDataDistInternal>>(DateBinnedDataDist.class);

  /**
   * No other class can call this constructor.
   */
  private DateBinnedDataDistInternalAccess() {
  }
}
