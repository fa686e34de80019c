package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.FrozenSet;

/**
 * Holder for the friend accessor that entity.FrozenSet registers; it is never instantiated.
 */
public class FrozenSetInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<FrozenSet, FrozenSetInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<FrozenSet, FrozenSetInternal>>(FrozenSet.class);

  private FrozenSetInternalAccess() {
  }
}
