package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.DataChange;

/**
 * Holder for the friend accessor that entity.DataChange registers; it is never instantiated.
 */
public class DataChangeInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<DataChange, DataChangeInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<DataChange, DataChangeInternal>>(DataChange.class);

  private DataChangeInternalAccess() {
  }
}
