package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.GroupUser;

/**
 * Holder for the friend accessor that entity.GroupUser registers; it is never instantiated.
 */
public class GroupUserInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<GroupUser, GroupUserInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<GroupUser, GroupUserInternal>>(GroupUser.class);

  private GroupUserInternalAccess() {
  }
}
