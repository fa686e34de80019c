package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.DateRangeChoiceType;

/**
 * Holder for the friend accessor that typekey.DateRangeChoiceType registers; it is never instantiated.
 */
public class DateRangeChoiceTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<DateRangeChoiceType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<DateRangeChoiceType>>(DateRangeChoiceType.class);

  private DateRangeChoiceTypeInternalAccess() {
  }
}
