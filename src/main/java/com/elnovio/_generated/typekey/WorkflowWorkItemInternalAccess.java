package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.WorkflowWorkItem;

/**
 * Holder for the friend accessor that typekey.WorkflowWorkItem registers; it is never instantiated.
 */
public class WorkflowWorkItemInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<WorkflowWorkItem>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<WorkflowWorkItem>>(WorkflowWorkItem.class);

  private WorkflowWorkItemInternalAccess() {
  }
}
