package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.StandardWorkItem;

/**
 * Holder for the friend accessor that entity.StandardWorkItem registers; it is never instantiated.
 */
public class StandardWorkItemInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<StandardWorkItem, StandardWorkItemInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<StandardWorkItem, StandardWorkItemInternal>>(StandardWorkItem.class);

  private StandardWorkItemInternalAccess() {
  }
}
