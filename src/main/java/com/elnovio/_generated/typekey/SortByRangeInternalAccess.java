package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.SortByRange;

/**
 * Holder for the friend accessor that typekey.SortByRange registers; it is never instantiated.
 */
public class SortByRangeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<SortByRange>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<SortByRange>>(SortByRange.class);

  private SortByRangeInternalAccess() {
  }
}
