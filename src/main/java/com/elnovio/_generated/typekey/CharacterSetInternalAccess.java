package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.CharacterSet;

/**
 * Holder for the friend accessor that typekey.CharacterSet registers; it is never instantiated.
 */
public class CharacterSetInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<CharacterSet>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<CharacterSet>>(CharacterSet.class);

  private CharacterSetInternalAccess() {
  }
}
