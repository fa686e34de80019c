package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.FXRateMarket;

/**
 * Holder for the friend accessor that typekey.FXRateMarket registers; it is never instantiated.
 */
public class FXRateMarketInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<FXRateMarket>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<FXRateMarket>>(FXRateMarket.class);

  private FXRateMarketInternalAccess() {
  }
}
