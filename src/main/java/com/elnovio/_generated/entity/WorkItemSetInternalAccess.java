package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.WorkItemSet;

/**
 * Holder for the friend accessor that entity.WorkItemSet registers; it is never instantiated.
 */
public class WorkItemSetInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<WorkItemSet, WorkItemSetInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<WorkItemSet, WorkItemSetInternal>>(WorkItemSet.class);

  private WorkItemSetInternalAccess() {
  }
}
