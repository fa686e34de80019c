package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ProcessHistory;

/**
 * Holder for the friend accessor that entity.ProcessHistory registers; it is never instantiated.
 */
public class ProcessHistoryInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<ProcessHistory, ProcessHistoryInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ProcessHistory, ProcessHistoryInternal>>(ProcessHistory.class);

  private ProcessHistoryInternalAccess() {
  }
}
