package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.Workflow;

/**
 * Holder for the friend accessor that entity.Workflow registers; it is never instantiated.
 */
public class WorkflowInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<Workflow, WorkflowInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<Workflow, WorkflowInternal>>(Workflow.class);

  private WorkflowInternalAccess() {
  }
}
