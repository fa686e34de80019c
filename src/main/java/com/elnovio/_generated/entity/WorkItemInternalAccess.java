package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.WorkItem;

/**
 * Holder for the friend accessor that entity.WorkItem registers; it is never instantiated.
 */
public class WorkItemInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<WorkItem, WorkItemInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<WorkItem, WorkItemInternal>>(WorkItem.class);

  private WorkItemInternalAccess() {
  }
}
