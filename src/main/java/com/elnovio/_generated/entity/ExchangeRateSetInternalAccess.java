package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ExchangeRateSet;

/**
 * Holder for the friend accessor that entity.ExchangeRateSet registers; it is never instantiated.
 */
public class ExchangeRateSetInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<ExchangeRateSet, ExchangeRateSetInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ExchangeRateSet, ExchangeRateSetInternal>>(ExchangeRateSet.class);

  private ExchangeRateSetInternalAccess() {
  }
}
