package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.AddressType;

/**
 * Holder for the friend accessor that typekey.AddressType registers; it is never instantiated.
 */
public class AddressTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<AddressType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<AddressType>>(AddressType.class);

  private AddressTypeInternalAccess() {
  }
}
