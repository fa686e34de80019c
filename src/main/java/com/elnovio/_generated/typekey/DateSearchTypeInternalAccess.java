package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.DateSearchType;

/**
 * Holder for the friend accessor that typekey.DateSearchType registers; it is never instantiated.
 */
public class DateSearchTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<DateSearchType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<DateSearchType>>(DateSearchType.class);

  private DateSearchTypeInternalAccess() {
  }
}
