package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ArchiveWorkItem;

/**
 * Holder for the friend accessor that entity.ArchiveWorkItem registers; it is never instantiated.
 */
public class ArchiveWorkItemInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<ArchiveWorkItem, ArchiveWorkItemInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ArchiveWorkItem, ArchiveWorkItemInternal>>(ArchiveWorkItem.class);

  private ArchiveWorkItemInternalAccess() {
  }
}
