/*
 * Exposes one shared friend accessor for DateBinnedDDDateBin, built from that entity's Class
 * object and typed to pair it with its DateBinnedDDDateBinInternal view.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.DateBinnedDDDateBin;

/**
 * Holder for the friend accessor that entity.DateBinnedDDDateBin registers; it is never instantiated.
 */
public class DateBinnedDDDateBinInternalAccess {
  /**
   * Being static final, it is created once during class initialization and every caller reads that
   * same instance.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<DateBinnedDDDateBin, DateBinnedDDDateBinInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<DateBinnedDDDateBin, DateBinnedDDDateBinInternal>>(DateBinnedDDDateBin.class);

  /**
   * Private and empty, so no other class can construct or subclass this holder.
   */
  private DateBinnedDDDateBinInternalAccess() {
  }
}
