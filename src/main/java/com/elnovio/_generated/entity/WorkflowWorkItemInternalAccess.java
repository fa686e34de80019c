package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.WorkflowWorkItem;

/**
 * Holder for the friend accessor that entity.WorkflowWorkItem registers; it is never instantiated.
 */
public class WorkflowWorkItemInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<WorkflowWorkItem, WorkflowWorkItemInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<WorkflowWorkItem, WorkflowWorkItemInternal>>(WorkflowWorkItem.class);

  private WorkflowWorkItemInternalAccess() {
  }
}
