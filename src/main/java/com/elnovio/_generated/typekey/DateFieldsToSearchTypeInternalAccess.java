package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.DateFieldsToSearchType;

/**
 * Holder for the friend accessor that typekey.DateFieldsToSearchType registers; it is never instantiated.
 */
public class DateFieldsToSearchTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<DateFieldsToSearchType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<DateFieldsToSearchType>>(DateFieldsToSearchType.class);

  private DateFieldsToSearchTypeInternalAccess() {
  }
}
