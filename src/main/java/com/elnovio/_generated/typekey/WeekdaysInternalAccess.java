package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.Weekdays;

/**
 * Holder for the friend accessor that typekey.Weekdays registers; it is never instantiated.
 */
public class WeekdaysInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<Weekdays>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<Weekdays>>(Weekdays.class);

  private WeekdaysInternalAccess() {
  }
}
