package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.WorkflowActiveState;

/**
 * Holder for the friend accessor that typekey.WorkflowActiveState registers; it is never instantiated.
 */
public class WorkflowActiveStateInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<WorkflowActiveState>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<WorkflowActiveState>>(WorkflowActiveState.class);

  private WorkflowActiveStateInternalAccess() {
  }
}
