package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.User;

/**
 * Holder for the friend accessor that entity.User registers; it is never instantiated.
 */
public class UserInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<User, UserInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<User, UserInternal>>(User.class);

  private UserInternalAccess() {
  }
}
