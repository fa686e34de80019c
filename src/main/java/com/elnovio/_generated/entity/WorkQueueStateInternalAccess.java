package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.WorkQueueState;

/**
 * Holder for the friend accessor that entity.WorkQueueState registers; it is never instantiated.
 */
public class WorkQueueStateInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<WorkQueueState, WorkQueueStateInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<WorkQueueState, WorkQueueStateInternal>>(WorkQueueState.class);

  private WorkQueueStateInternalAccess() {
  }
}
