package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.NameSuffix;

/**
 * Holder for the friend accessor that typekey.NameSuffix registers; it is never instantiated.
 */
public class NameSuffixInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<NameSuffix>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<NameSuffix>>(NameSuffix.class);

  private NameSuffixInternalAccess() {
  }
}
