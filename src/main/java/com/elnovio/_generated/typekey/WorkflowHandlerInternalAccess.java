package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.WorkflowHandler;

/**
 * Holder for the friend accessor that typekey.WorkflowHandler registers; it is never instantiated.
 */
public class WorkflowHandlerInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<WorkflowHandler>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<WorkflowHandler>>(WorkflowHandler.class);

  private WorkflowHandlerInternalAccess() {
  }
}
