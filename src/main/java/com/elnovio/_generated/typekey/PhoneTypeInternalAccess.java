package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.PhoneType;

/**
 * Holder for the friend accessor that typekey.PhoneType registers; it is never instantiated.
 */
public class PhoneTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<PhoneType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<PhoneType>>(PhoneType.class);

  private PhoneTypeInternalAccess() {
  }
}
