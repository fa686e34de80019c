package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.WorkflowActionLog;

/**
 * Holder for the friend accessor that entity.WorkflowActionLog registers; it is never instantiated.
 */
public class WorkflowActionLogInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<WorkflowActionLog, WorkflowActionLogInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<WorkflowActionLog, WorkflowActionLogInternal>>(WorkflowActionLog.class);

  private WorkflowActionLogInternalAccess() {
  }
}
