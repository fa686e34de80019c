package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.PhoneCountryCode;

/**
 * Holder for the friend accessor that typekey.PhoneCountryCode registers; it is never instantiated.
 */
public class PhoneCountryCodeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<PhoneCountryCode>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<PhoneCountryCode>>(PhoneCountryCode.class);

  private PhoneCountryCodeInternalAccess() {
  }
}
