package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.DataGenActionType;

/**
 * Holder for the friend accessor that typekey.DataGenActionType registers; it is never instantiated.
 */
public class DataGenActionTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<DataGenActionType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<DataGenActionType>>(DataGenActionType.class);

  private DataGenActionTypeInternalAccess() {
  }
}
