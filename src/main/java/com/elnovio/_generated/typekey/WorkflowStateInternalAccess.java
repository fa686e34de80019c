package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.WorkflowState;

/**
 * Holder for the friend accessor that typekey.WorkflowState registers; it is never instantiated.
 */
public class WorkflowStateInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<WorkflowState>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<WorkflowState>>(WorkflowState.class);

  private WorkflowStateInternalAccess() {
  }
}
