package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.WorkflowTriggerKey;

/**
 * Holder for the friend accessor that typekey.WorkflowTriggerKey registers; it is never instantiated.
 */
public class WorkflowTriggerKeyInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<WorkflowTriggerKey>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<WorkflowTriggerKey>>(WorkflowTriggerKey.class);

  private WorkflowTriggerKeyInternalAccess() {
  }
}
