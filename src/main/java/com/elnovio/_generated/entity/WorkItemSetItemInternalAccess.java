package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.WorkItemSetItem;

/**
 * Holder for the friend accessor that entity.WorkItemSetItem registers; it is never instantiated.
 */
public class WorkItemSetItemInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<WorkItemSetItem, WorkItemSetItemInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<WorkItemSetItem, WorkItemSetItemInternal>>(WorkItemSetItem.class);

  private WorkItemSetItemInternalAccess() {
  }
}
