package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.History;

/**
 * Holder for the friend accessor that typekey.History registers; it is never instantiated.
 */
public class HistoryInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<History>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<History>>(History.class);

  private HistoryInternalAccess() {
  }
}
