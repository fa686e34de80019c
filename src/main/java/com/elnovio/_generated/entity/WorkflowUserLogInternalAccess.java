package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.WorkflowUserLog;

/**
 * Holder for the friend accessor that entity.WorkflowUserLog registers; it is never instantiated.
 */
public class WorkflowUserLogInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<WorkflowUserLog, WorkflowUserLogInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<WorkflowUserLog, WorkflowUserLogInternal>>(WorkflowUserLog.class);

  private WorkflowUserLogInternalAccess() {
  }
}
