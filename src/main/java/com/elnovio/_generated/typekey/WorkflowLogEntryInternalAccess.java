package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.WorkflowLogEntry;

/**
 * Holder for the friend accessor that typekey.WorkflowLogEntry registers; it is never instantiated.
 */
public class WorkflowLogEntryInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<WorkflowLogEntry>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<WorkflowLogEntry>>(WorkflowLogEntry.class);

  private WorkflowLogEntryInternalAccess() {
  }
}
