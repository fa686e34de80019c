package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.History;

/**
 * Holder for the friend accessor that entity.History registers; it is never instantiated.
 */
public class HistoryInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<History, HistoryInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<History, HistoryInternal>>(History.class);

  private HistoryInternalAccess() {
  }
}
