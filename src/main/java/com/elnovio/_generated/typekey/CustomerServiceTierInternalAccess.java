package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.CustomerServiceTier;

/**
 * Holder for the friend accessor that typekey.CustomerServiceTier registers; it is never instantiated.
 */
public class CustomerServiceTierInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<CustomerServiceTier>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<CustomerServiceTier>>(CustomerServiceTier.class);

  private CustomerServiceTierInternalAccess() {
  }
}
