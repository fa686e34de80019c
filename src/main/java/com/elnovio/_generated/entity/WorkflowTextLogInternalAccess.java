package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.WorkflowTextLog;

/**
 * Holder for the friend accessor that entity.WorkflowTextLog registers; it is never instantiated.
 */
public class WorkflowTextLogInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<WorkflowTextLog, WorkflowTextLogInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<WorkflowTextLog, WorkflowTextLogInternal>>(WorkflowTextLog.class);

  private WorkflowTextLogInternalAccess() {
  }
}
