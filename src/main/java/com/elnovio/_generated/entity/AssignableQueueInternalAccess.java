package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.AssignableQueue;

/**
 * Holder for the friend accessor that entity.AssignableQueue registers; it is never instantiated.
 */
public class AssignableQueueInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<AssignableQueue, AssignableQueueInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<AssignableQueue, AssignableQueueInternal>>(AssignableQueue.class);

  private AssignableQueueInternalAccess() {
  }
}
