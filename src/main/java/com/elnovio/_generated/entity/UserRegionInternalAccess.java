package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.UserRegion;

/**
 * Holder for the friend accessor that entity.UserRegion registers; it is never instantiated.
 */
public class UserRegionInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<UserRegion, UserRegionInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<UserRegion, UserRegionInternal>>(UserRegion.class);

  private UserRegionInternalAccess() {
  }
}
