/*
 * Keeps one static accessor whose type joins ConsistencyCheckWorkItem with
 * ConsistencyCheckWorkItemInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ConsistencyCheckWorkItem;

/**
 * Holder for the friend accessor that entity.ConsistencyCheckWorkItem registers; it is never instantiated.
 */
public class ConsistencyCheckWorkItemInternalAccess {
  /**
   * Initialized once on class load from the entity's class literal, which must match the first
   * type argument.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<ConsistencyCheckWorkItem, ConsistencyCheckWorkItemInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ConsistencyCheckWorkItem, ConsistencyCheckWorkItemInternal>>(ConsistencyCheckWorkItem.class);

  /**
   * Private, so no other class can make an instance.
   */
  private ConsistencyCheckWorkItemInternalAccess() {
  }
}
