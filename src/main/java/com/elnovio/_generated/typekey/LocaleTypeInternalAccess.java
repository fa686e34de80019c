package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.LocaleType;

/**
 * Holder for the friend accessor that typekey.LocaleType registers; it is never instantiated.
 */
public class LocaleTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<LocaleType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<LocaleType>>(LocaleType.class);

  private LocaleTypeInternalAccess() {
  }
}
