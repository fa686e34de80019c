package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.HistoryType;

/**
 * Holder for the friend accessor that typekey.HistoryType registers; it is never instantiated.
 */
public class HistoryTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<HistoryType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<HistoryType>>(HistoryType.class);

  private HistoryTypeInternalAccess() {
  }
}
