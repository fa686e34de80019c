package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.EntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.UserRoleOwner;

/**
 * Holder for the friend accessor that entity.UserRoleOwner registers; it is never instantiated.
 */
public class UserRoleOwnerInternalAccess {
  public static final FriendAccessor<EntityFriendAccess<UserRoleOwner, UserRoleOwnerInternal>> FRIEND_ACCESSOR = new FriendAccessor<EntityFriendAccess<UserRoleOwner, UserRoleOwnerInternal>>(UserRoleOwner.class);

  private UserRoleOwnerInternalAccess() {
  }
}
