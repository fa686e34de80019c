package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.WorkflowActionType;

/**
 * Holder for the friend accessor that typekey.WorkflowActionType registers; it is never instantiated.
 */
public class WorkflowActionTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<WorkflowActionType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<WorkflowActionType>>(WorkflowActionType.class);

  private WorkflowActionTypeInternalAccess() {
  }
}
