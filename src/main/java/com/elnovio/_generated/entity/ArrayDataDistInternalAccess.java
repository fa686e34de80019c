package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ArrayDataDist;

/**
 * Holder for the friend accessor that entity.ArrayDataDist registers; it is never instantiated.
 */
public class ArrayDataDistInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<ArrayDataDist, ArrayDataDistInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ArrayDataDist, ArrayDataDistInternal>>(ArrayDataDist.class);

  private ArrayDataDistInternalAccess() {
  }
}
