package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.DataChangeStatus;

/**
 * Holder for the friend accessor that typekey.DataChangeStatus registers; it is never instantiated.
 */
public class DataChangeStatusInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<DataChangeStatus>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<DataChangeStatus>>(DataChangeStatus.class);

  private DataChangeStatusInternalAccess() {
  }
}
