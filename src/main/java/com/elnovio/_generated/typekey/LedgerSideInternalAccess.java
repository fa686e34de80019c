package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.LedgerSide;

/**
 * Holder for the friend accessor that typekey.LedgerSide registers; it is never instantiated.
 */
public class LedgerSideInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<LedgerSide>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<LedgerSide>>(LedgerSide.class);

  private LedgerSideInternalAccess() {
  }
}
