package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.Address;

/**
 * Holder for the friend accessor that typekey.Address registers; it is never instantiated.
 */
public class AddressInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<Address>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<Address>>(Address.class);

  private AddressInternalAccess() {
  }
}
