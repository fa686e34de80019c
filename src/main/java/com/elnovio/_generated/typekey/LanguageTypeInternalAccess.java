package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.LanguageType;

/**
 * Holder for the friend accessor that typekey.LanguageType registers; it is never instantiated.
 */
public class LanguageTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<LanguageType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<LanguageType>>(LanguageType.class);

  private LanguageTypeInternalAccess() {
  }
}
