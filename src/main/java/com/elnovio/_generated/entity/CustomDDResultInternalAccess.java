package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.CustomDDResult;

/**
 * Holder for the friend accessor that entity.CustomDDResult registers; it is never instantiated.
 */
public class CustomDDResultInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<CustomDDResult, CustomDDResultInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<CustomDDResult, CustomDDResultInternal>>(CustomDDResult.class);

  private CustomDDResultInternalAccess() {
  }
}
