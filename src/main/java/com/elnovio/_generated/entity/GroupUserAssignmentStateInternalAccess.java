/*
 * Holds a single static accessor that links entity.GroupUserAssignmentState to
 * GroupUserAssignmentStateInternal.
 */
package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.GroupUserAssignmentState;

/**
 * Holder for the friend accessor that entity.GroupUserAssignmentState registers; it is never instantiated.
 */
public class GroupUserAssignmentStateInternalAccess {
  /**
   * Built at class initialization from GroupUserAssignmentState.class; the generic arguments pair
   * that entity with the internal interface that carries its internal methods.
   */
  public static final FriendAccessor<InstantiableEntityFriendAccess<GroupUserAssignmentState, GroupUserAssignmentStateInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<GroupUserAssignmentState, GroupUserAssignmentStateInternal>>(GroupUserAssignmentState.class);

  /**
   * Private, so no instance can be created outside this class.
   */
  private GroupUserAssignmentStateInternalAccess() {
  }
}
