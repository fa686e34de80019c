/*
 * Keeps one accessor that pairs DatabaseUpdateStats with DatabaseUpdateStatsInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.DatabaseUpdateStats;

/**
 * Holder for the friend accessor that entity.DatabaseUpdateStats registers; it is never instantiated.
 */
public class DatabaseUpdateStatsInternalAccess {
  /**
   * Initialized once from DatabaseUpdateStats.class, and because it is final and static, every
   * caller shares one instance.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<DatabaseUpdateStats, DatabaseUpdateStatsInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<DatabaseUpdateStats, DatabaseUpdateStatsInternal>>(DatabaseUpdateStats.class);

  /**
   * The constructor is private, so only this class could create an instance.
   */
  private DatabaseUpdateStatsInternalAccess() {
  }
}
