package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.DataGenInfo;

/**
 * Holder for the friend accessor that entity.DataGenInfo registers; it is never instantiated.
 */
public class DataGenInfoInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<DataGenInfo, DataGenInfoInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<DataGenInfo, DataGenInfoInternal>>(DataGenInfo.class);

  private DataGenInfoInternalAccess() {
  }
}
