package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.DataGenStatusType;

/**
 * Holder for the friend accessor that typekey.DataGenStatusType registers; it is never instantiated.
 */
public class DataGenStatusTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<DataGenStatusType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<DataGenStatusType>>(DataGenStatusType.class);

  private DataGenStatusTypeInternalAccess() {
  }
}
