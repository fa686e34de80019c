package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.TimeZoneType;

/**
 * Holder for the friend accessor that typekey.TimeZoneType registers; it is never instantiated.
 */
public class TimeZoneTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<TimeZoneType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<TimeZoneType>>(TimeZoneType.class);

  private TimeZoneTypeInternalAccess() {
  }
}
