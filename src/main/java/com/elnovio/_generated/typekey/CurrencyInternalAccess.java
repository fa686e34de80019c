package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.Currency;

/**
 * Holder for the friend accessor that typekey.Currency registers; it is never instantiated.
 */
public class CurrencyInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<Currency>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<Currency>>(Currency.class);

  private CurrencyInternalAccess() {
  }
}
