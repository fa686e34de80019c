/*
 * Holds a single static accessor that links entity.GroupAssignmentState to
 * GroupAssignmentStateInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.GroupAssignmentState;

/**
 * Holder for the friend accessor that entity.GroupAssignmentState registers; it is never instantiated.
 */
public class GroupAssignmentStateInternalAccess {
  /**
   * Built once, at class initialization, from the entity class; the type arguments pair
   * GroupAssignmentState with its internal interface.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<GroupAssignmentState, GroupAssignmentStateInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<GroupAssignmentState, GroupAssignmentStateInternal>>(GroupAssignmentState.class);

  /**
   * Private, so callers reach only the static field.
   */
  private GroupAssignmentStateInternalAccess() {
  }
}
