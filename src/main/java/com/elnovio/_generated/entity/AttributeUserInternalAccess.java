package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.AttributeUser;

/**
 * Holder for the friend accessor that entity.AttributeUser registers; it is never instantiated.
 */
public class AttributeUserInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<AttributeUser, AttributeUserInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<AttributeUser, AttributeUserInternal>>(AttributeUser.class);

  private AttributeUserInternalAccess() {
  }
}
