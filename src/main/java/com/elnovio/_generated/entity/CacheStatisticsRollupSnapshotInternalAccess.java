/*
 * Supplies one static accessor whose type joins CacheStatisticsRollupSnapshot to
 * CacheStatisticsRollupSnapshotInternal; that internal view extends KeyableBean, not the entity
 * type.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.CacheStatisticsRollupSnapshot;

/**
 * Holder for the friend accessor that entity.CacheStatisticsRollupSnapshot registers; it is never instantiated.
 */
public class CacheStatisticsRollupSnapshotInternalAccess {
  /**
   * Created once on class load from the entity's class literal, matching the first type argument.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<CacheStatisticsRollupSnapshot, CacheStatisticsRollupSnapshotInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<CacheStatisticsRollupSnapshot, CacheStatisticsRollupSnapshotInternal>>(CacheStatisticsRollupSnapshot.class);

  /**
   * Private, so it cannot be instantiated from outside.
   */
  private CacheStatisticsRollupSnapshotInternalAccess() {
  }
}
