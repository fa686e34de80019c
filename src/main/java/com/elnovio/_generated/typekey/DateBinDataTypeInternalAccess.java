package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.DateBinDataType;

/**
 * Holder for the friend accessor that typekey.DateBinDataType registers; it is never instantiated.
 */
public class DateBinDataTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<DateBinDataType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<DateBinDataType>>(DateBinDataType.class);

  private DateBinDataTypeInternalAccess() {
  }
}
