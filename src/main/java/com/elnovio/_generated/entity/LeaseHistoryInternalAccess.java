package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.LeaseHistory;

/**
 * Holder for the friend accessor that entity.LeaseHistory registers; it is never instantiated.
 */
public class LeaseHistoryInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<LeaseHistory, LeaseHistoryInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<LeaseHistory, LeaseHistoryInternal>>(LeaseHistory.class);

  private LeaseHistoryInternalAccess() {
  }
}
