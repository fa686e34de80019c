package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.Country;

/**
 * Holder for the friend accessor that typekey.Country registers; it is never instantiated.
 */
public class CountryInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<Country>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<Country>>(Country.class);

  private CountryInternalAccess() {
  }
}
