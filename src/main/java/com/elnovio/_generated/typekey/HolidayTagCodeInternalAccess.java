package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.HolidayTagCode;

/**
 * Holder for the friend accessor that typekey.HolidayTagCode registers; it is never instantiated.
 */
public class HolidayTagCodeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<HolidayTagCode>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<HolidayTagCode>>(HolidayTagCode.class);

  private HolidayTagCodeInternalAccess() {
  }
}
