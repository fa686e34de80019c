package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ArraySizeCntDD;

/**
 * Holder for the friend accessor that entity.ArraySizeCntDD registers; it is never instantiated.
 */
public class ArraySizeCntDDInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<ArraySizeCntDD, ArraySizeCntDDInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ArraySizeCntDD, ArraySizeCntDDInternal>>(ArraySizeCntDD.class);

  private ArraySizeCntDDInternalAccess() {
  }
}
