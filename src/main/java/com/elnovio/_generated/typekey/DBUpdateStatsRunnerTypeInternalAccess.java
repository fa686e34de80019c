package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.DBUpdateStatsRunnerType;

/**
 * Holder for the friend accessor that typekey.DBUpdateStatsRunnerType registers; it is never instantiated.
 */
public class DBUpdateStatsRunnerTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<DBUpdateStatsRunnerType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<DBUpdateStatsRunnerType>>(DBUpdateStatsRunnerType.class);

  private DBUpdateStatsRunnerTypeInternalAccess() {
  }
}
