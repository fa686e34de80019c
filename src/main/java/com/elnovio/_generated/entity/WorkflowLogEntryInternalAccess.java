package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.WorkflowLogEntry;

/**
 * Holder for the friend accessor that entity.WorkflowLogEntry registers; it is never instantiated.
 */
public class WorkflowLogEntryInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<WorkflowLogEntry, WorkflowLogEntryInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<WorkflowLogEntry, WorkflowLogEntryInternal>>(WorkflowLogEntry.class);

  private WorkflowLogEntryInternalAccess() {
  }
}
