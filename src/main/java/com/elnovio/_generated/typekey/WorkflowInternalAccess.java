package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.Workflow;

/**
 * Holder for the friend accessor that typekey.Workflow registers; it is never instantiated.
 */
public class WorkflowInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<Workflow>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<Workflow>>(Workflow.class);

  private WorkflowInternalAccess() {
  }
}
