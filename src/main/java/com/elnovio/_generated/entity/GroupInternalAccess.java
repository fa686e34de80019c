package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.Group;

/**
 * Holder for the friend accessor that entity.Group registers; it is never instantiated.
 */
public class GroupInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<Group, GroupInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<Group, GroupInternal>>(Group.class);

  private GroupInternalAccess() {
  }
}
