package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.TableUpdateStats;

/**
 * Holder for the friend accessor that entity.TableUpdateStats registers; it is never instantiated.
 */
public class TableUpdateStatsInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<TableUpdateStats, TableUpdateStatsInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<TableUpdateStats, TableUpdateStatsInternal>>(TableUpdateStats.class);

  private TableUpdateStatsInternalAccess() {
  }
}
