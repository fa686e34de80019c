package com.elnovio._generated.entity;

import com.elnovio.pl.persistence.code.InstantiableEntityFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import entity.ExchangeRate;

/**
 * Holder for the friend accessor that entity.ExchangeRate registers; it is never instantiated.
 */
public class ExchangeRateInternalAccess {
  public static final FriendAccessor<InstantiableEntityFriendAccess<ExchangeRate, ExchangeRateInternal>> FRIEND_ACCESSOR = new FriendAccessor<InstantiableEntityFriendAccess<ExchangeRate, ExchangeRateInternal>>(ExchangeRate.class);

  private ExchangeRateInternalAccess() {
  }
}
