package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.NamePrefix;

/**
 * Holder for the friend accessor that typekey.NamePrefix registers; it is never instantiated.
 */
public class NamePrefixInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<NamePrefix>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<NamePrefix>>(NamePrefix.class);

  private NamePrefixInternalAccess() {
  }
}
