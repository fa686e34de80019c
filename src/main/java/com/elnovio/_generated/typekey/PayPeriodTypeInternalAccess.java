package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.PayPeriodType;

/**
 * Holder for the friend accessor that typekey.PayPeriodType registers; it is never instantiated.
 */
public class PayPeriodTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<PayPeriodType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<PayPeriodType>>(PayPeriodType.class);

  private PayPeriodTypeInternalAccess() {
  }
}
