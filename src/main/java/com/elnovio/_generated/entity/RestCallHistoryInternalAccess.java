package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.RestCallHistory;

/**
 * Holder for the friend accessor that entity.RestCallHistory registers; it is never instantiated.
 */
public class RestCallHistoryInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<RestCallHistory, RestCallHistoryInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<RestCallHistory, RestCallHistoryInternal>>(RestCallHistory.class);

  private RestCallHistoryInternalAccess() {
  }
}
