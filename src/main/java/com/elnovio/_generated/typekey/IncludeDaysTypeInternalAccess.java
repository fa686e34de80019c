package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.IncludeDaysType;

/**
 * Holder for the friend accessor that typekey.IncludeDaysType registers; it is never instantiated.
 */
public class IncludeDaysTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<IncludeDaysType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<IncludeDaysType>>(IncludeDaysType.class);

  private IncludeDaysTypeInternalAccess() {
  }
}
