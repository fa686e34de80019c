package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.WorkItemSetState;

/**
 * Holder for the friend accessor that typekey.WorkItemSetState registers; it is never instantiated.
 */
public class WorkItemSetStateInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<WorkItemSetState>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<WorkItemSetState>>(WorkItemSetState.class);

  private WorkItemSetStateInternalAccess() {
  }
}
