package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.PrimaryColor;

/**
 * Holder for the friend accessor that typekey.PrimaryColor registers; it is never instantiated.
 */
public class PrimaryColorInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<PrimaryColor>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<PrimaryColor>>(PrimaryColor.class);

  private PrimaryColorInternalAccess() {
  }
}
