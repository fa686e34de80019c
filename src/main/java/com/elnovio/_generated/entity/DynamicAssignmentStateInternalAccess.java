/*
 * Holds one friend accessor for DynamicAssignmentState, created from its Class object and typed
 * with that entity and DynamicAssignmentStateInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.DynamicAssignmentState;

/**
 * Holder for the friend accessor that entity.DynamicAssignmentState registers; it is never instantiated.
 */
public class DynamicAssignmentStateInternalAccess {
  /**
   * Static final, so it is built once at class initialization and never reassigned.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<DynamicAssignmentState, DynamicAssignmentStateInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<DynamicAssignmentState, DynamicAssignmentStateInternal>>(DynamicAssignmentState.class);

  /**
   * The private constructor keeps the holder static-only.
   */
  private DynamicAssignmentStateInternalAccess() {
  }
}
