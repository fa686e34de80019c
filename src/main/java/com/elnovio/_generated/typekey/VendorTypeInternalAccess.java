package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.VendorType;

/**
 * Holder for the friend accessor that typekey.VendorType registers; it is never instantiated.
 */
public class VendorTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<VendorType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<VendorType>>(VendorType.class);

  private VendorTypeInternalAccess() {
  }
}
