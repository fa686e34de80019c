package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.UserGroupStats;

/**
 * Holder for the friend accessor that entity.UserGroupStats registers; it is never instantiated.
 */
public class UserGroupStatsInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<UserGroupStats, UserGroupStatsInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<UserGroupStats, UserGroupStatsInternal>>(UserGroupStats.class);

  private UserGroupStatsInternalAccess() {
  }
}
