package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.WorkItemStatusType;

/**
 * Holder for the friend accessor that typekey.WorkItemStatusType registers; it is never instantiated.
 */
public class WorkItemStatusTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<WorkItemStatusType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<WorkItemStatusType>>(WorkItemStatusType.class);

  private WorkItemStatusTypeInternalAccess() {
  }
}
