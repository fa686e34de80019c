package com.elnovio._generated.typekey;

import com.elnovio.pl.persistence.code.TypeKeyFriendAccess;
import com.elnovio.pl.system.internal.FriendAccessor;

import typekey.PrimaryPhoneType;

/**
 * Holder for the friend accessor that typekey.PrimaryPhoneType registers; it is never instantiated.
 */
public class PrimaryPhoneTypeInternalAccess {
  public static final FriendAccessor<TypeKeyFriendAccess<PrimaryPhoneType>> FRIEND_ACCESSOR = new FriendAccessor<TypeKeyFriendAccess<PrimaryPhoneType>>(PrimaryPhoneType.class);

  private PrimaryPhoneTypeInternalAccess() {
  }
}
